package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

/**
 * A DataUpdateHandler that keeps a strong reference to its updatable while
 * reusing PauseHandler's pausing and message buffering.
 */
public class StrongReferenceDataUpdateHandler extends DataUpdateHandler {
    /**
     * Strong field keeps the updatable reachable even when nothing else refers to it, so results
     * are never lost to collection.
     */
    private final GTDataUpdatable updatable;

    public StrongReferenceDataUpdateHandler(GTDataUpdatable updatable) {
        // The superclass keeps its own weak copy, but this class's processMessage uses only the
        // strong field.
        super(updatable);
        this.updatable = updatable;
    }

    @Override
    protected boolean storeMessage(Message message) {
        return true;
    }

    @Override
    protected void processMessage(Message message) {
        // The updatable must not be null, since it is used without a check once an error or result
        // arrives.
        if(message != null && message.getData() != null) {
            //error handler
            Exception e = (Exception) message.getData().getSerializable("error");
            if(e!=null) {
                //if error, do error handling specific to the item
                updatable.handleException(e);
            }

            //result handler
            MultiMap resultMap = (MultiMap) message.getData().getSerializable("result");
            if(resultMap!=null) {
                int errorCode = resultMap.getInt(C.api.keyName.code);
                if(errorCode == C.api.resultCode.success) {
                    updatable.displayData(resultMap);
                } else {
                    //if errors are returned, do error handling specific to item
                    String error = resultMap.getString(C.api.keyName.error);
                    if(error != null)
                        updatable.handleAPIError(errorCode, error);
                }
            }
        }
    }

    /**
     * Gives callers the updatable this handler keeps alive.
     */
    public GTDataUpdatable getUpdatable() {
        return updatable;
    }
}
