/*
 * Checks that Robolectric starts the manifest's App and that App reads its master id, bundle id,
 * master flag and sharing flag from resources, and that the web base is the local server on port
 * 18080.
 */
package com.zalvavik.whitelabel.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppTest extends AppTestCase {

    @Test
    public void manifestAppStartsAndReadsItsSettingsFromResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(App.getContext().getResources().getInteger(R.integer.setting_master_bundle_no), App.getMasterId());
        assertEquals(App.getContext().getResources().getInteger(R.integer.setting_bundle_no), App.getBundleId());
        assertTrue(App.isMaster());
        assertTrue(App.isSharingEnabled());
        // The tests that open URLs by hand use the same host and port, so they and the app reach
        // one server.
        assertEquals("http://localhost:18080/", C.connection.url.webbase);
    }
}
