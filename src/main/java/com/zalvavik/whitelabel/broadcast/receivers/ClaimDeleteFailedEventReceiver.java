/*
 * Forwards each claim-delete-failed event to a ClaimDeleteListener as its claim id, through a weak
 * reference, so a collected listener simply stops receiving calls.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteFailedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;

import java.lang.ref.WeakReference;

/**
 * Receiver for Claim Delete Failed event
 */
public class ClaimDeleteFailedEventReceiver extends LocalEventReceiver<ClaimDeleteFailedEvent> {

    /**
     * The weak reference keeps this receiver from holding the listener reachable; get() returns
     * null after the listener is collected.
     */
    private WeakReference<ClaimDeleteListener> listenerWR;

    public ClaimDeleteFailedEventReceiver(ClaimDeleteListener listener) {
        this.listenerWR = new WeakReference<>(listener);
    }

    @Override
    public void onEvent(ClaimDeleteFailedEvent event) {
        // A single get() into a local keeps the checked and the called listener the same.
        ClaimDeleteListener listener = this.listenerWR.get();
        if (listener != null) {
            listener.onClaimDeleteFailed(event.getClaimId());
        }
    }
}
