/*
 * Turns the reply to a claim-delete request into local bus events. The request's exception or
 * result arrives in a Message on a pausable handler. An "error" exception or a non-success code
 * raises a failure event for the claim, while a success code sends an analytics hit and raises a
 * completion event. Messages that arrive while paused are kept and handled on resume. The context
 * is held weakly, so once it has been collected any later reply is ignored and no event is raised.
 */
package com.zalvavik.whitelabel.component.callback;

import android.content.Context;
import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteFailedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

import java.lang.ref.WeakReference;

public class ClaimDeleteHandler extends PauseHandler {
    private String claimId;
    private WeakReference<Context> contextWR;

    public ClaimDeleteHandler(String claimId, Context context) {
        this.claimId = claimId;
        this.contextWR = new WeakReference<Context>(context);
    }

    @Override
    protected boolean storeMessage(Message message) {
        // Always buffer, so that the delete outcome still reaches bus listeners after a pause
        // instead of being lost.
        return true;
    }

    @Override
    protected void processMessage(Message message) {
        Context context = contextWR.get();
        if(message != null && message.getData() != null && context != null) {
            LocalEventBus eventBus = LocalEventBus.getInstance(context);
            //error handler
            Exception e = (Exception) message.getData().getSerializable("error");
            // An exception takes precedence, and the "result" entry is not read at all in that
            // case.
            if(e!=null) {
                eventBus.raiseEvent(new ClaimDeleteFailedEvent(this.claimId));
                App.resolveException(GTException.wrapException(e));
            } else {
                //result handler
                MultiMap resultMap = (MultiMap) message.getData().getSerializable("result");
                // A message with neither an error nor a result raises no event at all.
                if(resultMap!=null) {
                    if(resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_claim_delete_finish);
                        eventBus.raiseEvent(new ClaimDeleteCompleteEvent(this.claimId));
                    } else {
                        // The failure event is raised even when the reply carries no error text;
                        // the toast is shown only when there is text.
                        String error = resultMap.getString(C.api.keyName.error);
                        if(error!=null) {
                            App.toastMsg(error);
                        }
                        eventBus.raiseEvent(new ClaimDeleteFailedEvent(this.claimId));
                    }
                }
            }
        }
    }
}
