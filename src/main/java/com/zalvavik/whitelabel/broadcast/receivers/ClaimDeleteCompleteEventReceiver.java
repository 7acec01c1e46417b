/*
 * Forwards each claim-delete-complete event to a ClaimDeleteListener as its claim id. The listener
 * is held through a weak reference, so once it has been garbage-collected, events are silently
 * dropped.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;

import java.lang.ref.WeakReference;

/**
 * Receiver for Claim Delete Complete event
 */
public class ClaimDeleteCompleteEventReceiver extends LocalEventReceiver<ClaimDeleteCompleteEvent> {

    private WeakReference<ClaimDeleteListener> listenerWR;

    public ClaimDeleteCompleteEventReceiver(ClaimDeleteListener listener) {
        this.listenerWR = new WeakReference<>(listener);
    }
    @Override
    public void onEvent(ClaimDeleteCompleteEvent event) {
        // Read the reference once into a local so the null check and the call use the same object,
        // even if collection happens in between.
        ClaimDeleteListener listener = this.listenerWR.get();
        if (listener != null) {
            listener.onClaimDeleted(event.getClaimId());
        }
    }
}
