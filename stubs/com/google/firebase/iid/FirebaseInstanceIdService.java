/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which is not served in a form this pre-AndroidX app can use.
 * A plain service; Firebase would call onTokenRefresh() when the device token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
