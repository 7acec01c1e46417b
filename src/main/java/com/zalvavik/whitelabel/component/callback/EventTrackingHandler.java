/*
 * Reports the outcome of a request whose only follow-up is tracking. Exceptions go to the app-wide
 * resolver, a success code sends the analytics hit chosen at construction, and a failure code
 * toasts the server's error text. The handler holds only a resource id, so unlike the sibling
 * handlers it has no referent to check before processing.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * Sends an analytics hit when a tracked request succeeds; API errors are
 * toasted.
 */
public class EventTrackingHandler extends PauseHandler {
    /**
     * String resource id of the analytics action; a value of zero or less sends no hit.
     */
    private int eventActionNameResId;

    public EventTrackingHandler(int eventActionNameResId) {
        this.eventActionNameResId = eventActionNameResId;
    }

    @Override
    protected boolean storeMessage(Message message) {
        return false; //messages arriving while paused are dropped
    }

    @Override
    protected void processMessage(Message message) {
        if(message != null && message.getData() != null) {
            //error handler
            Exception e = (Exception) message.getData().getSerializable("error");
            // The error and the result are handled independently, so one message can reach both
            // the resolver and the toast.
            if(e!=null) {
                App.resolveException(GTException.wrapException(e));
            }

            //result handler
            MultiMap resultMap = (MultiMap) message.getData().getSerializable("result");
            if(resultMap!=null) {
                if(resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                    if(eventActionNameResId > 0) {
                        App.sendAnalyticsEventActionHit(eventActionNameResId);
                    }
                } else {
                    String error = resultMap.getString(C.api.keyName.error);
                    if(error!=null) {
                        App.toastMsg(error);
                    }
                }
            }
        }
    }
}
