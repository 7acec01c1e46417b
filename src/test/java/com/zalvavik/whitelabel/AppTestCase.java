package com.zalvavik.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the replacement server of stubs/backend, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() throws Exception {
        String domain = App.getContext().getString(R.string.web_url_domain);
        // another test run on this machine may hold the port: wait for it
        for (long deadline = System.currentTimeMillis() + 600000; ; Thread.sleep(200)) {
            try {
                BackendServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
        AppSession.setActiveSession(null);
        AppSession.setLoggingIn(false);
        AppSession.clearLoginPasswordCache();
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        // App.onCreate installs OkHttp as the JVM-wide URL stream handler factory, which the JVM allows once
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
    }

    /**
     * Signs in by e-mail and password as the sign-in screen does, and waits for the session.
     */
    protected static AppSession signIn(String email, String password) throws Exception {
        final Exception[] failure = new Exception[1];
        AppSession.StatusCallback callback = new AppSession.StatusCallback() {
            @Override
            public void call(AppSession appSession, Exception e) {
                failure[0] = e;
            }
        };
        final AppSession session = new AppSession(AppSession.SessionType.EMAIL);
        session.doPasswordLogin(email, password, callback);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() { // the login handler holds session and callback weakly: keep them reachable here
                return session != null && callback != null && (AppSession.isLoggedIn() || failure[0] != null);
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return AppSession.getActiveSession();
    }

    /**
     * Runs the main looper until the condition holds: replies arrive on background threads, then on the main looper.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
