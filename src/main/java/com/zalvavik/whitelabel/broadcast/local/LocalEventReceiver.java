/*
 * Rebuilds a typed event from a local broadcast: the class-name extra names a second extra holding
 * the serialized event, which is cast to E and handed to onEvent.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvavik.whitelabel.broadcast.events.IEvent;

public abstract class LocalEventReceiver<E extends IEvent> extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String classname = intent.getStringExtra(IEvent.CLASS_NAME);
        E event = (E) intent.getSerializableExtra(classname);
        onEvent(event);

    }

    public abstract void onEvent(E event);
}
