/*
 * Forwards a request's outcome to a weakly held GTDataUpdatable. A transported exception goes to
 * handleException, a success-coded result goes to displayData, and any other code with error text
 * goes to handleAPIError. Paused messages are buffered and replayed on resume. If the updatable
 * has been collected, messages are ignored.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

import java.lang.ref.WeakReference;

public class DataUpdateHandler extends PauseHandler {
    private final WeakReference<GTDataUpdatable> wrUpdatable;

    public DataUpdateHandler(GTDataUpdatable updatable) {
        this.wrUpdatable = new WeakReference<>(updatable);
    }

    @Override
    protected boolean storeMessage(Message message) {
        return true;
    }

    @Override
    protected void processMessage(Message message) {
        GTDataUpdatable updatable = wrUpdatable.get();
        if(message != null && message.getData() != null && updatable != null) {
            //error handler
            Exception e = (Exception) message.getData().getSerializable("error");
            // There is no else branch, so a message that carries both an error and a result
            // triggers both the exception and the result handling.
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
                    // A failure code without error text is dropped, and the updatable is not told
                    // about it.
                    if(error != null)
                        updatable.handleAPIError(errorCode, error);
                }
            }
        }
    }
}
