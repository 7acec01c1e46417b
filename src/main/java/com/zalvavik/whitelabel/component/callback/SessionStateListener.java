/*
 * Callback notified with the new session state, its session type and any exception that came with
 * the change.
 */
package com.zalvavik.whitelabel.component.callback;

import com.zalvavik.whitelabel.session.AppSession;

public interface SessionStateListener {
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionType);
}
