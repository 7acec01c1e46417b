/*
 * Forwards each claim-delete-started event to a ClaimDeleteListener as its claim id; the listener
 * is held weakly, so nothing is called once it has been collected.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteStartedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;

import java.lang.ref.WeakReference;

/**
 * Receiver for Claim Delete Started event
 */
public class ClaimDeleteStartedEventReceiver extends LocalEventReceiver<ClaimDeleteStartedEvent> {

    private WeakReference<ClaimDeleteListener> listenerWR;

    public ClaimDeleteStartedEventReceiver(ClaimDeleteListener listener) {
        this.listenerWR = new WeakReference<>(listener);
    }
    @Override
    public void onEvent(ClaimDeleteStartedEvent event) {
        // Taking one local copy avoids the referent vanishing between the null check and the call.
        ClaimDeleteListener listener = this.listenerWR.get();
        if (listener != null) {
            listener.onClaimDeleteStarted(event.getClaimId());
        }
    }
}
