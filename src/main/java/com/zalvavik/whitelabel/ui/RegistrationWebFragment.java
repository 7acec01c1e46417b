/*
 * Handles the callback that ends the registration page. A password parameter replaces the cached
 * password and requests an automatic login, and a completed parameter marks the current session's
 * registration as complete. Both can appear in one callback. In every case the parent activity
 * closes and the callback counts as handled.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebFragment;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.Map;

/**
 * Shows the registration page; its callback completes the registration of the signed-in user.
 */
public class RegistrationWebFragment extends GTCallbackWebFragment {

    @Override
    public boolean handleCallbackUrl(String callbackUrl, Map<String, String> params) {
        if (params.containsKey(C.connection.url.callback.password)) {
            AppSession.changeCachedPassword(params.get(C.connection.url.callback.password));
            AppSession.setTriggerAutoLogin(true);
        }
        if (params.containsKey(C.connection.url.callback.completed)) {
            AppSession.curSessionSetRegistrationComplete(true);
        }
        parent.finish();
        return true;
    }
}
