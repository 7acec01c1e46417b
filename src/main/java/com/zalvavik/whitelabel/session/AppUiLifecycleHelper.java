/*
 * Connects an Activity's lifecycle to AppSession and, when the session type is FACEBOOK, to
 * Facebook's UiLifecycleHelper. Each lifecycle method forwards to fbUiHelper if it exists, then
 * keeps the shared active AppSession in step. It restores the session from the saved bundle in
 * onCreate and saves it in onSaveInstanceState. It adds the status callback on resume and removes
 * it on pause. Facebook session changes go through handleFBSessionCallback, which writes them into
 * the active AppSession and then notifies the callback.
 */
package com.zalvavik.whitelabel.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

// ------------------------------------------------------------------------------------
public class AppUiLifecycleHelper {
	
	// --------------------------------------------------------------------------------
	//  Fields
	// --------------------------------------------------------------------------------
	
	private final Activity activity;
	/**
	 * May be null; each use checks for that first.
	 */
	private final AppSession.StatusCallback callback;
	private UiLifecycleHelper fbUiHelper;
	private AppSession.SessionType sessionType;
	
	
	// --------------------------------------------------------------------------------
	//  Constructor and Initialization
	// --------------------------------------------------------------------------------
	
	// Constructor
	public AppUiLifecycleHelper(Activity activity, AppSession.StatusCallback callback) {
	    this.activity = activity;
	    this.callback = callback;
	}
	
	
	// --------------------------------------------------------------------------------
	//  Properties
	// --------------------------------------------------------------------------------
	
	public AppSession.SessionType getSessionType() {
		return this.sessionType;
	}
	
	/**
	 * The Facebook helper is created only the first time the type becomes FACEBOOK and is kept if
	 * the type changes later. A helper created after onCreate never receives onCreate from this
	 * class.
	 */
	public void setSessionType(AppSession.SessionType sessionType) {
		
		this.sessionType = sessionType;
		
		if (sessionType == AppSession.SessionType.FACEBOOK && fbUiHelper == null) {
			Session.StatusCallback fbCallback = new Session.StatusCallback() {

				@Override public void call(Session session, SessionState state, Exception exception) {
					handleFBSessionCallback(session, state, exception);
				}
				
			};
			fbUiHelper = new UiLifecycleHelper(activity, fbCallback);
		}
	}

	
	// --------------------------------------------------------------------------------
	//  Helpers
	// --------------------------------------------------------------------------------
	
	private void handleFBSessionCallback(Session session, SessionState state, Exception exception) {
		
		// get/create the AppSession
		AppSession appSession = AppSession.getActiveSession();
		// Creates a session if none is active, and brings its type and Facebook session in line
		// with this helper's.
		if (appSession == null) appSession = new AppSession(sessionType);
		if (appSession.getType() != this.sessionType) appSession.setType(this.sessionType);
		
		// set the AppSession
		if (appSession.getFbSession() != session) appSession.setFbSession(session);
		// The session is published as active before the callback runs, so the callback sees the
		// updated state.
		AppSession.setActiveSession(appSession);
		
		if (this.callback == null) return;
		
		// wrap up the exception
		if (exception != null) {
			this.callback.call(appSession, new AppSession.SessionException(exception));
		}
		else {
			this.callback.call(appSession, null);
		}
	}
	
	
	// --------------------------------------------------------------------------------
	//  Life Cycle
	// --------------------------------------------------------------------------------
	
	// onCreate
	public void onCreate(Bundle savedInstanceState) {
		if (this.fbUiHelper != null) this.fbUiHelper.onCreate(savedInstanceState);
		AppSession session = AppSession.getActiveSession();
		// Restores only when no session is active and there is a saved state to restore from.
		if (session == null && savedInstanceState != null) {
			session = AppSession.restoreSession(this.callback, savedInstanceState);
			AppSession.setActiveSession(session);
		}
	}
	
	// onResume
	public void onResume() {
		if (this.fbUiHelper != null) this.fbUiHelper.onResume();
		AppSession session = AppSession.getActiveSession();
		if (session != null && this.callback != null) session.addCallback(this.callback);		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.onActivityResult(requestCode, resultCode, data, null);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback fallback) {
		// An authorize result switches the type to FACEBOOK first, so the helper exists in time to
		// receive this result.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) this.setSessionType(AppSession.SessionType.FACEBOOK);
		if (this.fbUiHelper != null) this.fbUiHelper.onActivityResult(requestCode, resultCode, data, fallback);
	}
	
	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		if (this.fbUiHelper != null) this.fbUiHelper.trackPendingDialogCall(call);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		if (this.fbUiHelper != null) this.fbUiHelper.onSaveInstanceState(outState);
		AppSession.saveSession(AppSession.getActiveSession(), outState);
	}
	
	public void onPause() {
		if (this.fbUiHelper != null) this.fbUiHelper.onPause();
		// Mirrors onResume, so the callback is registered only while the activity is in the
		// foreground.
		if (this.callback != null) {
			AppSession session = AppSession.getActiveSession();
			if (session != null) {
				session.removeCallback(callback);
			}
		}
	}
	
	public void onDestroy() {
		if (this.fbUiHelper != null) this.fbUiHelper.onDestroy();
	}

}
