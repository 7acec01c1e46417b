/*
 * Passes what a Message bundle carries to a weakly held GTPlaintextResponseRecipient: a
 * serializable "error" entry goes to handleException, and a "result" string goes to
 * handleResponse.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import java.lang.ref.WeakReference;

public class PlaintextResponseHandler extends PauseHandler {
    private final WeakReference<GTPlaintextResponseRecipient> wrRecipient;

    public PlaintextResponseHandler(GTPlaintextResponseRecipient recipient) {
        this.wrRecipient = new WeakReference<GTPlaintextResponseRecipient>(recipient);
    }

    @Override
    protected boolean storeMessage(Message message) {
        // Returns true for every message, whatever it holds.
        return true;
    }

    @Override
    protected void processMessage(Message message) {
        GTPlaintextResponseRecipient recipient = wrRecipient.get();
        if(message != null && message.getData() != null && recipient != null) {
            // The error is dispatched before the result, and both calls happen if the bundle holds
            // both; a missing recipient, message or bundle drops the message silently.
            Exception e = (Exception) message.getData().getSerializable("error");
            if(e!=null) {
                recipient.handleException(e);
            }

            String response = message.getData().getString("result");
            if(response!=null) {
                recipient.handleResponse(response);
            }
        }
    }
}
