/*
 * Fills a weakly held widget with the name, small photo, points and available points from a
 * successful reply. Otherwise it toasts the server's error text, and it passes exceptions to the
 * app-wide resolver. The result keys come from a string-array resource that is read once when the
 * class loads. Paused messages are buffered for resume.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

import java.lang.ref.WeakReference;

public class WidgetUpdateHandler extends PauseHandler {
    /**
     * This is read through App.getContext() during static initialization, so the application
     * context must already exist when this class is first touched.
     */
    public static final String[] PROJECTION = App.getContext().getResources().getStringArray(R.array.projection_get_widget_update);
    public static final String NAME, PHOTO_SML, POINTS, POINTS_AVAILABLE;
    static {
        // Each constant takes the value of its own getNext call in this order, so the order of
        // these lines must stay in step with the resource array.
        ProjectionList fields = new ProjectionList(PROJECTION);
        NAME = fields.getNext();
        PHOTO_SML = fields.getNext();
        POINTS = fields.getNext();
        POINTS_AVAILABLE = fields.getNext();
    }
    /**
     * The reference is weak so the widget is not kept alive; once it has been collected, incoming
     * messages are ignored.
     */
    protected WeakReference<GTWidgetUpdatable> wrUpdatable;

    public WidgetUpdateHandler(GTWidgetUpdatable updatable) {
        this.wrUpdatable = new WeakReference<GTWidgetUpdatable>(updatable);
    }

    @Override
    protected boolean storeMessage(Message message) {
        return true;
    }

    @Override
    protected void processMessage(Message message) {
        GTWidgetUpdatable updatable = wrUpdatable.get();
        if(message != null && message.getData() != null && updatable != null) {
            //error handler
            Exception e = (Exception) message.getData().getSerializable("error");
            // The exception goes to the app-wide resolver rather than to the widget, and the
            // result is still read afterward.
            if(e!=null) {
                App.resolveException(GTException.wrapException(e));
            }

            //result handler
            MultiMap resultMap = (MultiMap) message.getData().getSerializable("result");
            if(resultMap!=null) {
                if(resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                    updatable.setName(resultMap.getString(NAME));
                    updatable.setProfilePicture(resultMap.getString(PHOTO_SML));
                    updatable.setPoints(resultMap.getInt(POINTS));
                    updatable.setPointsRemaining(resultMap.getInt(POINTS_AVAILABLE));
                } else {
                    String error = resultMap.getString(C.api.keyName.error);
                    // A failure code without text leaves the widget unchanged and shows nothing.
                    if(error!=null)
                        App.toastMsg(error);
                }
            }
        }
    }
}
