package com.zalvavik.whitelabel.service;

// SKELETON: compiles only; its issue writes the real class.
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
public class PopupService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
