/*
 * Application subclass that keeps process-wide state in static fields: build settings read from
 * resources in onCreate, the session, the device token, location and UI flags, plus analytics and
 * toast helpers built on them. Many static methods rely on onCreate having run, since the context
 * and the analytics clients are set there. Analytics hits go to Google Analytics, Firebase or
 * both, depending on the flags in C.analytics. Two Timer-based processes share STATIC_LOCK: a
 * periodic session autosave, and a one-shot 2000 ms scan that decides whether the app went to the
 * background between activities.
 */
package com.zalvavik.whitelabel.component;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.analytics.TrackerCache;
import com.zalvavik.whitelabel.analytics.TrackerCacheKey;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.MemUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.okhttp.OkHttpClient;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class App extends Application {

    /**
     * Read from resources in onCreate, and HAS_TOUR is derived from it.
     */
    public static int TOUR_PAGE_COUNT;
    public static boolean HAS_TOUR;
    /**
     * One-shot delay: if the background transition scan is not ended within 2000 ms, the app is
     * treated as having gone to the background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    /**
     * Cast to long before multiplying: 5 * 60 * 1000 gives 300000 ms, which is both the first
     * delay and the period of the autosave timer.
     */
    private static final long SESSION_AUTOSAVE_INTERVAL_MS = (long) 5 * 60 * 1000;
    /**
     * Changed only under STATIC_LOCK. While true, beginSessionAutosaveProcess returns without
     * starting a second timer, until endSessionAutosaveProcess clears it.
     */
    private static boolean sessionAutosaveTimerStarted;
    private static Timer mSessionAutosaveTimer;
    private static TimerTask mSessionAutosaveTimerTask;
    /**
     * Stays true from begin until endActivityBackgroundTransitionScan, even after the task has
     * fired, so no new scan starts in between.
     */
    private static boolean activityTransitionTimerStarted;
    private static Timer mActivityTransitionTimer;
    private static TimerTask mActivityTransitionTimerTask;
    private static AppSession activeSession;
    private static boolean isZalvavik;
    private static boolean isMaster;
    private static int masterId;
    private static boolean isBundle;
    private static int bundleId;
    private static boolean isSharingEnabled;
    private static boolean isMapsEnabled;
    private static boolean isFrontCameraEnabled;
    private static String deviceToken;
    /**
     * Sticky while logged in: once setDeviceToken sets it, it stays true until
     * setDeviceTokenChanged(false) clears it.
     */
    private static boolean deviceTokenChanged;
    /**
     * Set in onCreate. getContext and resetBundleId read it, so they work only after onCreate has
     * run.
     */
    private static Context mContext;
    private static boolean triggerAutoFacebookLogin;
    private static int categoryId;
    private static boolean usingCategoriesAsSilos;
    private static Location currentLocation;
    private static boolean isInPrivateBundle;
    /**
     * The single Toast that toastMsgOnce creates lazily and then reuses.
     */
    private static Toast mToast;
    private static boolean popupVisible = false;
    private static boolean cancelledOnGooglePlayServicesError = false;
    public static boolean wasInBackground = false;
    public static boolean stopSendToBackgroundCheck = false;
    private static String appPackage;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built only when Google Analytics is enabled, so getTracker needs that flag on;
     * mFirebaseAnalytics is likewise set only when Firebase analytics is enabled.
     */
    private static TrackerCache analyticsTrackers;
    /**
     * Guards the start and stop sequences of both timers and the flags that go with them.
     */
    private static final Object STATIC_LOCK = new Object();

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        // The process starts marked as coming from the background, so the first foreground check
        // sees wasInBackground true.
        setWasInBackground(true);
        // Route java.net.URL connections through OkHttp
        OkHttpClient okHttpClient = new OkHttpClient();
        // The JVM accepts a URL stream handler factory only once per process; a second call throws
        // an Error.
        URL.setURLStreamHandlerFactory(okHttpClient);
        // Some setters below also derive flags: setMasterId recomputes isMaster, and setBundleId
        // recomputes isBundle after reporting the change from the initial 0 to the configured
        // number to AppSession.
        setZalvavik(getResources().getBoolean(R.bool.setting_is_zalvavik));
        setMasterId(getResources().getInteger(R.integer.setting_master_bundle_no));

        setBundleId(getResources().getInteger(R.integer.setting_bundle_no));
        TOUR_PAGE_COUNT = getContext().getResources().getInteger(R.integer.setting_tour_page_count);
        // For example, a page count of 3 gives true and 0 gives false.
        HAS_TOUR = TOUR_PAGE_COUNT > 0;
        setUsingCategoriesAsSilos(getResources().getBoolean(R.bool.setting_using_categories_as_silos));
        setSharingEnabled(getResources().getBoolean(R.bool.setting_sharing_enabled));
        setFrontCameraEnabled(getResources().getBoolean(R.bool.setting_front_camera_enabled));
        setMapsEnabled(getResources().getBoolean(R.bool.setting_maps_enabled));
        setSharingEnabled(getResources().getBoolean(R.bool.setting_sharing_enabled));
        // The configured suffix from resources is appended to a fixed prefix to form the full
        // package name.
        setAppPackage("com.zalvavik." + App.getContext().getString(R.string.app_package));
        // Set up analytics
        if (C.analytics.useGoogleAnalytics) {
            analyticsTrackers = new TrackerCache(getContext());
        }
        if (C.analytics.useFirebaseAnalytics) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        }

    }

    /**
     * Resolves through the context saved in onCreate; before onCreate, mContext is null and this
     * throws NullPointerException.
     */
    public static Context getContext() {

        return mContext.getApplicationContext();
    }

    public static AppSession getActiveSession() {
        synchronized (AppSession.STATIC_LOCK) {
            return activeSession;
        }
    }

    public static void setActiveSession(AppSession session) {
        activeSession = session;
    }

    /**
     * Gets the default {@link com.google.android.gms.analytics.Tracker}
     * for this {@link Application}.
     *
     * @return tracker
     */
    public static Tracker getAppTracker() {
        return getTracker(TrackerCacheKey.APP_TRACKER);
    }

    /**
     * Reads the cached tracker for the key under the cache's own lock. analyticsTrackers is null
     * unless Google Analytics is enabled, so call this only when that flag is on.
     */
    public static Tracker getTracker(TrackerCacheKey trackerKey) {
        synchronized (analyticsTrackers.LOCK) {
            return analyticsTrackers.getTracker(trackerKey);
        }
    }

    private static GoogleAnalytics getGoogleAnalytics() {
        return GoogleAnalytics.getInstance(getContext());
    }

    // TODO - Make configurable in child...
    public static String getFirebaseEventNameForScreenType(String screenType) {
        return FirebaseAnalytics.Event.ADD_TO_CART;
    }

    // TODO - Make configurable in child...
    public static String getFirebaseEventNameForActionType(String actionType) {
        return FirebaseAnalytics.Event.BEGIN_CHECKOUT;
    }

    /**
     * Null or empty names are ignored. Otherwise a screen view goes to every enabled backend: for
     * Google, the tracker's screen name is set before the hit is sent.
     */
    public static void sendAnalyticsScreenNameHit(String screenName) {
        if (screenName != null && !screenName.equals("")) {
            if (C.analytics.useGoogleAnalytics) {
                // Get tracker.
                Tracker t = getAppTracker();
                // Set screen name.
                t.setScreenName(screenName);
                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
                LogUtil.log("Google Analytics", "screenName = " + screenName);
            }

            if (C.analytics.useFirebaseAnalytics) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screenName);
                // The screen name becomes the content-type parameter. The event name comes from
                // getFirebaseEventNameForScreenType, which returns ADD_TO_CART for any input.
                String eventName = getFirebaseEventNameForScreenType(screenName);
                mFirebaseAnalytics.logEvent(eventName, params);
                LogUtil.log("Firebase Analytics", "Event = " + eventName + "; screenName = " + screenName);
            }
        }
    }

    public static void sendAnalyticsEventActionHit(int eventActionResId) {
        sendAnalyticsEventActionHit(eventActionResId, null, null);
    }

    public static void sendAnalyticsEventActionHit(String eventAction) {
        sendAnalyticsEventActionHit(eventAction, null, null);
    }

    /**
     * Resolves the resource id to its string, then delegates with the same label and category.
     */
    public static void sendAnalyticsEventActionHit(int eventActionResId, String eventLabel, String eventCategory) {
        String eventAction = getContext().getString(eventActionResId);
        sendAnalyticsEventActionHit(eventAction, eventLabel, eventCategory);
    }

    /**
     * A null or empty action drops the hit. A null category falls back to the button category
     * string from resources before either backend is used.
     */
    public static void sendAnalyticsEventActionHit(String eventAction, String eventLabel, String eventCategory) {
        if (eventAction != null && !eventAction.equals("")) {
            if (eventCategory == null) {
                eventCategory = getContext().getString(R.string.analytics_key_event_category_button);
            }
            if (C.analytics.useGoogleAnalytics) {
                // Get tracker.
                Tracker t = getAppTracker();
                HitBuilders.EventBuilder evtBld = new HitBuilders.EventBuilder()
                        .setCategory(eventCategory)
                        .setAction(eventAction);
                // The Google hit gets a label only when one is given.
                if (eventLabel != null) {
                    evtBld.setLabel(eventLabel);
                }

                t.send(evtBld.build());
                LogUtil.log("Google Analytics",
                        "eventAction = " + eventAction +
                                "; eventLabel = " + eventLabel +
                                "; eventCategory = " + eventCategory);
            }

            if (C.analytics.useFirebaseAnalytics) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventAction);
                // Unlike the Google hit, the label is put into the bundle even when it is null.
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLabel);
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventCategory);
                String eventName = getFirebaseEventNameForActionType(eventAction);
                mFirebaseAnalytics.logEvent(eventName, params);
                LogUtil.log("Firebase Analytics",
                        "Event = " + eventName +
                                "; eventAction = " + eventAction +
                                "; eventLabel = " + eventLabel +
                                "; eventCategory = " + eventCategory);
            }
        }
    }

    /**
     * Handling is left entirely to the exception's own resolve method.
     */
    public static void resolveException(GTException e) {
        e.resolve();
    }

    /**
     * Null messages and any message containing "session" are skipped. For example, code 500 with
     * "timeout" resolves an APIException reading "500: timeout" with detail shown.
     */
    public static void resolveAPIError(int errorCode, String errMsg) {
        if (errMsg != null && !errMsg.contains("session")) {
            resolveException(new APIException(errorCode + ": " + errMsg).showDetail());
        }
    }

    public static void toastMsg(String msg) {
        toastMsg(msg, Toast.LENGTH_SHORT);
    }

    public static void toastMsg(String msg, int duration) {
        Toast.makeText(getContext(), msg, duration).show();
    }

    public static void toastMsgOnce(String msg) {
        toastMsgOnce(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Reuses one Toast: it is created on the first call, then every call updates its text and
     * duration and shows it again, instead of making a new toast each time.
     */
    public static void toastMsgOnce(String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), msg, duration);
        }
        mToast.setText(msg);
        mToast.setDuration(duration);
        mToast.show();
    }

    public static boolean isZalvavik() {
        return isZalvavik;
    }

    public static void setZalvavik(boolean isZalvavikParam) {
        isZalvavik = isZalvavikParam;
    }

    public static boolean isMaster() {
        return isMaster;
    }

    public static void setMaster(boolean isMaster) {
        App.isMaster = isMaster;
    }

    public static boolean isBundle() {
        return isBundle;
    }

    public static void setBundle(boolean isBundle) {
        App.isBundle = isBundle;
    }

    public static int getMasterId() {
        return masterId;
    }

    /**
     * Setting the id also recomputes isMaster from it.
     */
    public static void setMasterId(int masterId) {

        App.masterId = masterId;
        resetIsMasterFlag();
    }

    public static int getBundleId() {
        return bundleId;
    }

    /**
     * The old number is passed to AppSession before it is overwritten, so both values are
     * available for the comparison.
     */
    public static void setBundleId(int newBundleNo) {
        AppSession.checkAndRegisterIfCurSessionChangedInt(App.bundleId, newBundleNo);
        App.bundleId = newBundleNo;
        resetIsBundleFlag();
    }

    public static String getDeviceToken() {
        return getDeviceToken(false);
    }

    /**
     * Always fetches the current Firebase token. When logged out, that token is returned as is and
     * not stored. When logged in, it goes through setDeviceToken and the stored token is returned;
     * if showErrorStringIfNull is true and the stored token is null, a fixed placeholder text is
     * returned instead.
     */
    public static String getDeviceToken(boolean showErrorStringIfNull) {
        String curDeviceToken = FirebaseInstanceId.getInstance().getToken();
        if (AppSession.isLoggedIn()) { // Logged in - check for updated token
            setDeviceToken(curDeviceToken);
            LogUtil.log("App.getDeviceToken()", "Device Token = " + deviceToken);
            curDeviceToken = (!showErrorStringIfNull || deviceToken != null) ? deviceToken : "Android deviceToken: " + "null";
        }
        return curDeviceToken;
    }

    /**
     * When logged out, the value is just stored. When logged in, a change is recorded in
     * deviceTokenChanged, and the session is marked as changed so the next save includes the
     * token.
     */
    public static void setDeviceToken(String deviceToken) {
        if (!AppSession.isLoggedIn()) { // No session yet - just set value - don't register change
            App.deviceToken = deviceToken;
        } else {
            if (App.deviceToken != null) {
                // For example, stored "a" and incoming "b" sets the flag, while stored "a" and
                // incoming "a" leaves it as it was.
                deviceTokenChanged = deviceTokenChanged || !App.deviceToken.equals(deviceToken);
            } else {
                // Null to null counts as no change; null to any value counts as a change.
                deviceTokenChanged = deviceTokenChanged || deviceToken != null;
            }
            // Because the flag is sticky, once it is true every later logged-in call overwrites
            // the token and marks the session changed again.
            if (deviceTokenChanged) {
                App.deviceToken = deviceToken;
                AppSession.setCurSessionChangedSinceLastSave(true); // Register session changed
                LogUtil.log("App.setDeviceToken()", "Device Token changed");
            }
        }
    }

    public static boolean isDeviceTokenChanged() {
        return deviceTokenChanged;
    }

    public static void setDeviceTokenChanged(boolean deviceTokenChanged) {
        App.deviceTokenChanged = deviceTokenChanged;
    }

    public static boolean isSharingEnabled() {
        return isSharingEnabled;
    }

    public static void setSharingEnabled(boolean isSharingEnabled) {
        App.isSharingEnabled = isSharingEnabled;
    }

    public static boolean isInPrivateBundle() {
        return isInPrivateBundle;
    }

    public static void setIsInPrivateBundle(boolean isInPrivateBundle) {
        App.isInPrivateBundle = isInPrivateBundle;
    }

    public static boolean isMapsEnabled() {
        return isMapsEnabled;
    }

    public static void setMapsEnabled(boolean mapsEnabled) {
        App.isMapsEnabled = mapsEnabled;
    }

    public static boolean isFrontCameraEnabled() {
        return isFrontCameraEnabled;
    }

    public static void setFrontCameraEnabled(boolean frontCameraEnabled) {
        App.isFrontCameraEnabled = frontCameraEnabled;
    }

    public static String getAppPackage() {
        return appPackage;
    }

    public static void setAppPackage(String packageName) {
        App.appPackage = packageName;
    }

    /**
     * Restores the configured bundle number through setBundleId, so the isBundle flag and the
     * session change check follow as well.
     */
    public static void resetBundleId() {
        setBundleId(mContext.getResources().getInteger(R.integer.setting_bundle_no));
    }

    /**
     * A positive id means master; 0 or a negative id means not master.
     */
    public static void resetIsMasterFlag() {
        if (masterId > 0) {
            setMaster(true);
        } else {
            setMaster(false);
        }
    }

    /**
     * Same rule for bundleId: positive means bundle, 0 or negative means not.
     */
    public static void resetIsBundleFlag() {
        if (bundleId > 0) {
            setBundle(true);
        } else {
            setBundle(false);
        }
    }

    public static int getCategoryId() {
        return categoryId;
    }

    public static void setCategoryId(int categoryId) {
        App.categoryId = categoryId;
    }

    public static boolean isUsingCategoriesAsSilos() {
        return usingCategoriesAsSilos;
    }

    public static void setUsingCategoriesAsSilos(boolean usingCategoriesAsSilos) {
        App.usingCategoriesAsSilos = usingCategoriesAsSilos;
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location currentLocationParam) {
        currentLocation = currentLocationParam;
    }

    public static boolean isPopupVisible() {
        return popupVisible;
    }

    public static void setPopupVisible(boolean popupVisible) {
        App.popupVisible = popupVisible;
    }

    public static boolean isWasInBackground() {
        return wasInBackground;
    }

    public static void setWasInBackground(boolean isInBackground) {
        App.wasInBackground = isInBackground;
    }

    public static boolean isCancelledOnGooglePlayServicesError() {
        return cancelledOnGooglePlayServicesError;
    }

    public static void setCancelledOnGooglePlayServicesError(boolean cancelledOnGooglePlayServicesError) {
        App.cancelledOnGooglePlayServicesError = cancelledOnGooglePlayServicesError;
    }

    public static boolean isStopSendToBackgroundCheck() {
        return stopSendToBackgroundCheck;
    }

    public static void setStopSendToBackgroundCheck(boolean stopSendToBackgroundCheck) {
        App.stopSendToBackgroundCheck = stopSendToBackgroundCheck;
    }

    public static boolean isTriggerAutoFacebookLogin() {
        return triggerAutoFacebookLogin;
    }

    public static void setTriggerAutoFacebookLogin(boolean triggerAutoFacebookLogin) {
        App.triggerAutoFacebookLogin = triggerAutoFacebookLogin;
    }

    /**
     * Repeat calls while the timer runs return at once. The task runs on the Timer's own thread,
     * first after five minutes and then every five minutes.
     */
    public static void beginSessionAutosaveProcess() {
        synchronized (App.STATIC_LOCK) {
            if (App.sessionAutosaveTimerStarted == true) {
                return;
            }
            App.sessionAutosaveTimerStarted = true;
            App.mSessionAutosaveTimer = new Timer();
            App.mSessionAutosaveTimerTask = new TimerTask() {
                @Override
                public void run() {
                    AppSession.persistCurrentSession();
                }
            };

            App.mSessionAutosaveTimer.schedule(App.mSessionAutosaveTimerTask,
                    SESSION_AUTOSAVE_INTERVAL_MS, SESSION_AUTOSAVE_INTERVAL_MS);
        }
    }

    /**
     * Stops the timer, then saves once immediately so changes since the last tick are kept, then
     * clears the flag so begin can start again.
     */
    public static void endSessionAutosaveProcess() {
        synchronized (App.STATIC_LOCK) {
            App.stopSessionAutosaveTimer();
            AppSession.persistCurrentSession();
            App.sessionAutosaveTimerStarted = false;
        }
    }

    /**
     * Cancels the task and the timer and drops both references; null references are skipped, so a
     * second call does nothing. It takes no lock itself, and endSessionAutosaveProcess calls it
     * while holding STATIC_LOCK.
     */
    public static void stopSessionAutosaveTimer() {
        if (App.mSessionAutosaveTimerTask != null) {
            App.mSessionAutosaveTimerTask.cancel();
        }
        App.mSessionAutosaveTimerTask = null;
        if (App.mSessionAutosaveTimer != null) {
            App.mSessionAutosaveTimer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            App.mSessionAutosaveTimer.purge();
        }
        App.mSessionAutosaveTimer = null;

        MemUtil.releaseMem();
    }

    public static void beginActivityBackgroundTransitionScan() {
        beginActivityBackgroundTransitionScan(null);
    }

    /**
     * Does nothing when the check is switched off or a scan is already pending. Otherwise it
     * schedules a one-shot task 2000 ms later. Unless endActivityBackgroundTransitionScan runs
     * first, the task marks wasInBackground, stops the timer and then runs backgroundTasks, which
     * may be null.
     */
    public static void beginActivityBackgroundTransitionScan(final Runnable backgroundTasks) {
        synchronized (App.STATIC_LOCK) {
            if (App.stopSendToBackgroundCheck == true) return;
            if (App.activityTransitionTimerStarted == true) {
                return;
            }
            App.activityTransitionTimerStarted = true;
            App.mActivityTransitionTimer = new Timer();
            App.mActivityTransitionTimerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (App.STATIC_LOCK) {
                        // The scan may have ended while this waited for the lock
                        if (App.mActivityTransitionTimerTask != this) return;
                        App.setWasInBackground(true);
                        // A Timer may be cancelled from inside its own task; the running task is
                        // then the last one it executes.
                        App.stopActivityTransitionTimer();
                    }
                    // Do background tasks
                    if (backgroundTasks != null) {
                        // Runs outside STATIC_LOCK, so other threads that need the lock are not
                        // held up while these tasks run.
                        backgroundTasks.run();
                    }
                }
            };

            App.mActivityTransitionTimer.schedule(App.mActivityTransitionTimerTask,
                    MAX_ACTIVITY_TRANSITION_TIME_MS);
        }
    }

    /**
     * For example, a begin at 0 ms followed by an end at 1500 ms cancels the task before it fires,
     * so wasInBackground ends false. Clearing the started flag lets the next begin schedule a new
     * task.
     */
    public static void endActivityBackgroundTransitionScan() {
        synchronized (App.STATIC_LOCK) {
            App.stopActivityTransitionTimer();
            // Do Foreground tasks
            App.setWasInBackground(false);
            App.activityTransitionTimerStarted = false;
        }
    }

    /**
     * Same teardown as stopSessionAutosaveTimer, for the transition timer. It takes no lock, and
     * both callers hold STATIC_LOCK when they call it.
     */
    public static void stopActivityTransitionTimer() {
        if (App.mActivityTransitionTimerTask != null) {
            App.mActivityTransitionTimerTask.cancel();
        }
        App.mActivityTransitionTimerTask = null;
        if (App.mActivityTransitionTimer != null) {
            App.mActivityTransitionTimer.cancel();
            App.mActivityTransitionTimer.purge();
        }
        App.mActivityTransitionTimer = null;

        MemUtil.releaseMem();
    }
}
