/*
 * Fetches the alerts once per start command when a user is signed in and no popup is showing, then
 * stops itself right away. App's popup-visible flag is raised before the request and lowered by
 * AlertsHandler once the reply is handled. AlertsHandler toasts each alert whose id has not been
 * shown in this process. It reads the fields by the names in the same projection array the request
 * uses.
 */
package com.zalvavik.whitelabel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the current bundle's alerts, each once, while no other popup is visible.
 */
public class PopupService extends Service {

    /**
     * Static, so shown ids stay remembered for the life of the process, across service starts.
     */
    private static final Set<String> shownAlertIds = new HashSet<String>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppSession.isLoggedIn() && !App.isPopupVisible()) {
            // Raised before the request, so a second start during the fetch sends no request of
            // its own.
            App.setPopupVisible(true);
            new API(new AlertsHandler(), getResources().getStringArray(R.array.projection_get_alerts)).getAlerts();
        }
        stopSelf(startId); // the alerts arrive on the main looper without the service
        // With START_NOT_STICKY the system does not restart a killed service, so each fetch comes
        // from an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static class AlertsHandler extends Handler {
        private static final String ID, TITLE, MESSAGE;

        static {
            // Field names come from projection_get_alerts in order. That array must list the list
            // key first, then id, title and message.
            ProjectionList fields = new ProjectionList(App.getContext().getResources().getStringArray(R.array.projection_get_alerts));
            fields.getNext(); // the list
            ID = fields.getNext();
            TITLE = fields.getNext();
            MESSAGE = fields.getNext();
        }

        AlertsHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            MultiMap resultMap = (MultiMap) msg.getData().getSerializable("result");
            if (resultMap != null && resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                List<MultiMap> alerts = resultMap.getList(App.getContext().getString(R.string.key_list));
                if (alerts != null) {
                    for (MultiMap alert : alerts) {
                        // add returns false for an id already in the set, so a repeated alert is
                        // skipped.
                        if (shownAlertIds.add(alert.getString(ID))) {
                            App.toastMsg(alert.getString(TITLE) + "\n" + alert.getString(MESSAGE), Toast.LENGTH_LONG);
                        }
                    }
                }
            }
            // Lowered whatever the reply, including a failed or empty one, so the next start can
            // fetch again.
            App.setPopupVisible(false);
        }
    }
}
