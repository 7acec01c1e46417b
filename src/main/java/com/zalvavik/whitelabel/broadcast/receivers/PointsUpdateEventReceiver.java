/*
 * Pushes point values from a PointsUpdateEvent into a weakly held GTWidgetUpdatable and does
 * nothing once it is collected; the event's two flags pick which setters run.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;

import java.lang.ref.WeakReference;

public class PointsUpdateEventReceiver extends LocalEventReceiver<PointsUpdateEvent> {

    private WeakReference<GTWidgetUpdatable> wrUpdatable;

    public PointsUpdateEventReceiver(GTWidgetUpdatable updatable) {
        super();
        this.wrUpdatable = new WeakReference<>(updatable);

    }

    @Override
    public void onEvent(PointsUpdateEvent event) {
        GTWidgetUpdatable updatable = this.wrUpdatable.get();
        if (updatable != null) {
            // With isBoth false and isRemaining false only setPoints runs; with isRemaining true
            // only setPointsRemaining runs; with isBoth true both run, whatever isRemaining is.
            if (event.isBoth() || !event.isRemaining()) {
                updatable.setPoints(event.getNewPoints());
            }
            if (event.isBoth() || event.isRemaining()) {
                updatable.setPointsRemaining(event.getNewPointsRemaining());
            }
        }
    }
}
