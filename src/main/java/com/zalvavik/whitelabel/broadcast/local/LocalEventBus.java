/*
 * Wraps LocalBroadcastManager in a process-wide singleton for in-app events. subscribe registers a
 * receiver for the event class name as the intent action, and raiseEvent broadcasts each event's
 * own intent, so delivery happens only when that intent's action matches.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvavik.whitelabel.broadcast.events.IEvent;

/**
 * Publishing model for internal app events.
 */
public class LocalEventBus {

    /**
     * getInstance sets this before constructing, so the field initializer below can read it. Only
     * the first call's context is ever used.
     */
    private static Context context;
    private static LocalEventBus localEventBus;
    private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

    public static LocalEventBus getInstance(Context context) {
        if (localEventBus == null) {
            LocalEventBus.context = context;
            localEventBus = new LocalEventBus();
        }
        return localEventBus;
    }

    private LocalEventBus() {
    }

    public void subscribe(Class<? extends IEvent> eventClass, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter(eventClass.getName());
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unsubscribe(BroadcastReceiver broadcastReceiver) {
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    public void raiseEvent(IEvent event) {
        localBroadcastManager.sendBroadcast(event.getIntent());
    }
}
