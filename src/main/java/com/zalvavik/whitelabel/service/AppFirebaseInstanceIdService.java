/*
 * Stores each new Firebase push token in App and sends it to the server when a user is signed in
 * and App marks the token as changed. The reply is handled on the main looper, where only a
 * success code clears the changed flag. Until then, any later call to submitNewTokenToServer sends
 * the token again.
 */
package com.zalvavik.whitelabel.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the server's copy of this device's push token up to date.
 */
public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        App.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        submitNewTokenToServer();
    }

    /**
     * Sends the device token to the server when it changed since it was last sent.
     */
    public static void submitNewTokenToServer() {
        // Sends nothing while signed out, when there is no token, or when App's flag says the last
        // successful send already holds this token.
        String deviceToken = App.getDeviceToken();
        if (AppSession.isLoggedIn() && deviceToken != null && App.isDeviceTokenChanged()) {
            Map<String, String> updateData = new HashMap<String, String>();
            updateData.put(C.connection.url.param.deviceToken, deviceToken);
            // An empty projection, as only the reply's code is read.
            new API(new UpdateUserHandler(), new String[0]).doUpdateUser(updateData);
        }
    }

    private static class UpdateUserHandler extends Handler {

        UpdateUserHandler() {
            // Replies are handled on the main thread, whatever thread sent the request.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            MultiMap resultMap = (MultiMap) msg.getData().getSerializable("result");
            if (resultMap != null && resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                App.setDeviceTokenChanged(false);
            }
        }
    }
}
