package com.zalvavik.whitelabel.zz;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.session.AppSession;
import org.junit.Test;

public class BrowseScratchTest extends AppTestCase {
    @Test
    public void first() throws Exception {
        long t = System.currentTimeMillis();
        try {
            signIn("bob@example.com", "bob123");
            System.err.println("SCRATCH ok " + (System.currentTimeMillis() - t));
        } catch (Throwable e) {
            System.err.println("SCRATCH fail " + (System.currentTimeMillis() - t) + " " + e);
            Thread[] ts = new Thread[200]; int n = Thread.enumerate(ts);
            for (int i = 0; i < n; i++) { System.err.println("THREAD " + ts[i].getName()); for (StackTraceElement el : ts[i].getStackTrace()) System.err.println("   " + el); }
            t = System.currentTimeMillis();
            signIn("bob@example.com", "bob123");
            System.err.println("SCRATCH second ok " + (System.currentTimeMillis() - t));
        }
    }
}
