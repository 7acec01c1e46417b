/*
 * Keeps the signed-in user's session: a session key, user and social IDs, a session type, extras,
 * and a State that combines open, registration and Facebook flags. There are two login paths.
 * doPasswordLogin sends an email login, and continueLogin sends a Facebook login through
 * retrieveFBMe. Both hand an API object a LoginHandler, which calls completeLogin or failLogin on
 * the main thread and then the caller's StatusCallback. packageSession and unpackageSession
 * convert the session to and from a MultiMap, which is stored as a JSON cache file or serialized
 * into an activity Bundle. Setters raise a dirty flag so persistCurrentSession can skip unchanged
 * saves. Static state (the password cache and the loggingIn flag) is guarded by STATIC_LOCK, and
 * the active instance itself lives in App.
 */
package com.zalvavik.whitelabel.session;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.ArrayUtil;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Instances start empty and are filled either by completeLogin from an API result or by
 * unpackageSession from a cache or bundle; instance fields are guarded by the per-object lock,
 * while static state uses STATIC_LOCK.
 */
public class AppSession {    
    
    // Keys for saved bundle and the session cache files
    private static final String  bundleSessionKey = "session";
    
    /**
     * Monitor for loginPasswordCache, loggingIn and the get/set of the active session; it is
     * public, so code outside this class can synchronize on the same object.
     */
    public static final Object STATIC_LOCK = new Object();
    
    // Login timeout
    private static final int LOGIN_TIMEOUT = 350000;
    
    // Login uses two different arrays depending on the function
    private static final String[] loginProjectionArray = ArrayUtil.concatAll(C.api.projection.apiLogin, new String[][] {C.api.projection.apiLoginExtras});
    /**
     * Projection handed to FileUtil.readJSONFile when reading the cache in processSessionCache;
     * packageSession and unpackageSession walk C.api.projection.savedSession in one shared order,
     * so both must change together.
     */
    private static final String[] savedSessionProjectionArray = ArrayUtil.concatAll(C.api.projection.savedSession, new String[][] {C.api.projection.apiLoginExtras});
    
    // Last requested login password & email
    private static LoginPasswordCache loginPasswordCache;
    
    /**
     * Holder for the credentials plus a one-shot flag telling callers an automatic replay is
     * wanted.
     */
    private static class LoginPasswordCache {
        private String email,
        password;
        
        /**
         * Set by callers through AppSession.setTriggerAutoLogin and reset at the start of login(),
         * so one trigger leads to at most one replay.
         */
        private boolean triggerAutoLogin;
        
        private LoginPasswordCache(String email, String password) {
            this.email = email;
            this.password = password;
        }
        
        /**
         * Runs while autoLogin holds STATIC_LOCK; setLoggingIn and initLoginPasswordCache take
         * that monitor again, which Java's reentrant locks allow. The new EMAIL session is made
         * active before the request is sent, but getActiveSession hides it until completeLogin
         * gives it a session key. doPasswordLogin replaces loginPasswordCache with a new object
         * holding the same credentials, so this object's flag is not carried over.
         */
        private void login(StatusCallback callback) {
            this.triggerAutoLogin = false;
            setLoggingIn(true);
            AppSession appSession = new AppSession(AppSession.SessionType.EMAIL);
            App.setActiveSession(appSession);
            appSession.doPasswordLogin(this.email, this.password, callback);
        }

        public boolean isTriggerAutoLogin() {
            return this.triggerAutoLogin;
        }

        public void setTriggerAutoLogin(boolean triggerAutoLogin) {
            this.triggerAutoLogin = triggerAutoLogin;
        }
        
        public void setPassword(String password) {
            this.password = password;
        }
        
        public void setEmail(String email) {
            this.email = email;
        }
    }
    
    /**
     * Wraps the boolean logged in and is nested in AppSession because it is
     * specific to the current session.
     * 
     */
    public static class State {
        /**
         * Session can be manually closed or opened or be affected by
         * Facebook session or API state.
         */
        private boolean open = false;
        
        /**
         * First login anywhere.
         */
        private boolean firstLogin = false;
        
        /**
         * Whether the user completed the registration form.
         */
        private boolean completedRegistration = true;
        
        /**
         * If FB state is explicitly not specified, assume it's open.
         */
        private SessionState fbState;
        
        /**
         * open stays false here, so isOpened is false for a State built this way until
         * setOpen(true), whatever the Facebook state.
         */
        public State(SessionState fbState) {
            this.fbState = fbState;
        }
        
        /**
         * fbState stays null, which isOpened treats as an open Facebook side and isClosed as not
         * closed.
         */
        public State(boolean open) {
            this.open = open;
        }
        
        public State() {
            this(false);
        }
        
        /**
         * True only when open, registration completed, and the Facebook state is null, opened or
         * OPENING. Example: open=true, completed=true, fbState=CREATED gives fbOpen=false, so the
         * result is false.
         */
        public boolean isOpened() {
            boolean notOpened = !open || !completedRegistration,
                    fbOpen = true;
            if (fbState != null) {
                fbOpen = fbState.isOpened() || (fbState == SessionState.OPENING);
            }
            return !(notOpened || !fbOpen);
        }
        
        /**
         * Not the negation of isOpened: with open=true, completed=true and fbState=CREATED,
         * isClosed is false and isOpened is also false, so callers can see a state that is
         * neither.
         */
        public boolean isClosed() {
            boolean fbClosed = false;
            if (fbState != null) {
                fbClosed = fbState.isClosed();
            }
            return !open || fbClosed || !completedRegistration;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
        
        public boolean getOpen() {
            return this.open;
        }

        public boolean isCompletedRegistration() {
            return this.completedRegistration;
        }

        /**
         * Writes the flag only; AppSession.setRegistrationComplete is the path that also marks the
         * session as changed since its last save.
         */
        public void setCompletedRegistration(boolean completedRegistration) {
            this.completedRegistration = completedRegistration;
        }

        public boolean isFirstLogin() {
            return this.firstLogin;
        }

        public void setFirstLogin(boolean firstLogin) {
            this.firstLogin = firstLogin;
        }

        /**
         * Written by AppSession.setFbSession, which stores CLOSED when it is given no Facebook
         * session.
         */
        public void setFBState(SessionState fbState) {
            this.fbState = fbState;
        }

        public SessionState getFBState() {
            return this.fbState;
        }
    }
    
    /**
     * Interface that is used for all callbacks throughout the session.
     * 
     */
    public static interface StatusCallback {
        /**
         * One signature serves success and failure: e is null on success. appSession may be null
         * when the login timeout reports getActiveSession before a key exists.
         */
        public void call(AppSession appSession, Exception e);
    }
    
    /**
     * Handles the responses of the login API calls on the main looper.
     * 
     * This class uses weak references so it doesn't cause leaks. All
     * class references are saved into weak references when created.
     * 
     */
    private static class LoginHandler extends Handler {       
        /**
         * Weak references keep a queued message from holding the session or caller alive; if
         * either is collected before delivery, the message is ignored entirely.
         */
        private final WeakReference<AppSession> mAppSessionWeakReference;
        private final WeakReference<StatusCallback> mStatusCallbackWeakReference;
        
        LoginHandler(AppSession appSession, StatusCallback callback) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // posts the message; the Bundle is expected to carry "error" and/or "result".
            super(Looper.getMainLooper());
            
            mAppSessionWeakReference = new WeakReference<AppSession>(appSession);
            mStatusCallbackWeakReference = new WeakReference<StatusCallback>(callback);
        }
        
        @Override
        public void handleMessage(Message msg) {
            AppSession appSession = mAppSessionWeakReference.get();
            StatusCallback callback = mStatusCallbackWeakReference.get();
            
            if (msg != null && msg.getData() != null && appSession != null && callback != null) {
                // Processing goes on after this branch, so a message carrying both an error and a
                // result goes through failLogin and then through the result handling below.
                Exception e = (Exception)msg.getData().getSerializable("error");
                if (e != null) {
                    appSession.failLogin(new LoginException(e), callback);
                }
                
                MultiMap resultMap = (MultiMap)msg.getData().getSerializable("result");
                if (resultMap != null) {
                    // Only the success code reaches completeLogin; a failure code with no error
                    // string calls neither completeLogin nor failLogin, so the callback is not
                    // called for it.
                    if (resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                        appSession.completeLogin(resultMap, callback);
                    }else {
                        String error = resultMap.getString(C.api.keyName.error);
                        if (error != null) {
                            appSession.failLogin(new LoginException(error), callback);
                        }
                    }
                }
                // Runs after any message that passed the null checks, including failed ones, so a
                // finished attempt always clears the flag the timeout in continueLogin checks.
                setLoggingIn(false);
            }
        }
    }
    
    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates it; that thread must have a looper.
     */
    public static class ValidateSessionHandler extends Handler {
        /**
         * Read from resources when the class loads, so App.getContext() must already return a
         * valid context before this class is first used.
         */
        public static final String[] PROJECTION = App.getContext().getResources().getStringArray(R.array.projection_validate_session);
        
        private static final String BUNDLE_ID, MASTER_ID, USER_ID;
                
        static {
            // Names are taken in array order (bundle, master, user), so the resource array must
            // list them in that order.
            ProjectionList fields = new ProjectionList(PROJECTION);
            
            BUNDLE_ID = fields.getNext();
            MASTER_ID = fields.getNext();
            USER_ID   = fields.getNext();
        }
        
        private final WeakReference<AppSession> mAppSessionWeakReference;
        private final WeakReference<StatusCallback> mStatusCallbackWeakReference;
        
        public ValidateSessionHandler(AppSession appSession, StatusCallback callback) {
            mAppSessionWeakReference = new WeakReference<AppSession>(appSession);
            mStatusCallbackWeakReference = new WeakReference<StatusCallback>(callback);
        }
        
        /**
         * The callback may be null here because logout accepts null.
         */
        @Override
        public void handleMessage(Message msg) {
            AppSession appSession = mAppSessionWeakReference.get();
            StatusCallback callback = mStatusCallbackWeakReference.get();
            
            if (msg != null && msg.getData() != null && appSession != null) {
                Exception e = (Exception)msg.getData().getSerializable("error");
                if (e != null) {
                    App.resolveException(new SessionException(e));
                }
                
                MultiMap resultMap = (MultiMap)msg.getData().getSerializable("result");
                if (resultMap != null) {
                    if (resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                        // Only positive IDs overwrite the values held by App; zero or a negative
                        // value leaves the current ones in place.
                        int masterId = resultMap.getInt(MASTER_ID);
                        if (masterId > 0) {
                            App.setMasterId(masterId);
                        }
                        
                        int bundleId = resultMap.getInt(BUNDLE_ID);
                        if (bundleId > 0) {
                            App.setBundleId(bundleId);
                        } 
                    }else {
                        String error = resultMap.getString(C.api.keyName.error);
                        if (error != null) {
                            App.resolveException(new SessionException(error).surface().makeNoise());
                        }
                        
                        // A non-success result always logs out, even without an error string;
                        // logout acts on whatever getActiveSession returns, not necessarily the
                        // session this handler references.
                        logout(callback);
                    }
                }
            }
        }
    }
    
    /**
     * Describes the auth platform or session type.
     * <p>
     * Current list of types that are currently supported in Zalvavik.
     */
    public static enum SessionType {
        EMAIL,
        FACEBOOK
    }
    
    /**
     * [Thread-Safe, Static] Initialize the login password caches when signing in.
     * <p>
     * Use this method to create the caching mechanism for logging in.
     * 
     * @param email the email associated with the account
     * @param password a non-hashed plain text password associated with the account
     */
    public static void initLoginPasswordCache(String email, String password) {
        // Replaces any earlier cache, so the trigger flag starts false again.
        synchronized (STATIC_LOCK) {
            loginPasswordCache = new LoginPasswordCache(email, password);
        }
    }
    
    /**
     * [Thread-Safe, Static] Clear the login password cache.
     *
     * <p>
     * Use this method to destroy the login password cache. Best used when
     * logging out or resolving errors after login.
     */
    public static void clearLoginPasswordCache() {
        synchronized (STATIC_LOCK) {
            loginPasswordCache = null;
        }
    }
    
    /**
     * Does nothing when no credentials are cached, so it never creates a cache on its own.
     */
    public static void changeCachedPassword(String password) {
        synchronized (STATIC_LOCK) {
            if (loginPasswordCache != null) {
                loginPasswordCache.setPassword(password);
            }
        }
    }
    
    /**
     * [Thread-Safe, Static] Automatically login with saved email and password.
     * <p>
     * Use this method to auto-login with email and password.
     */
    public static void autoLogin(StatusCallback callback) {
        // Without a cache nothing happens and the callback is not called; with one, the lock stays
        // held through the login setup, including App.setActiveSession and the API call.
        synchronized (STATIC_LOCK) {
            if (loginPasswordCache != null) {
                loginPasswordCache.login(callback);
            }
        }
    }
    
    public static boolean isTriggerAutoLogin() {
        synchronized (STATIC_LOCK) {
            return loginPasswordCache != null && loginPasswordCache.isTriggerAutoLogin();
        }
    }
    
    public static void setTriggerAutoLogin(boolean triggerAutoLogin) {
        synchronized (STATIC_LOCK) {
            if (loginPasswordCache != null) {
                loginPasswordCache.setTriggerAutoLogin(triggerAutoLogin);
            }
        }
    }

    /**
     * Needs both a non-empty session key (through getActiveSession) and State.isOpened, so a
     * session with a key but incomplete registration is not logged in.
     */
    public static boolean isLoggedIn() {
        AppSession appSession = getActiveSession();
        return (appSession != null) && appSession.isOpened();
    }
    
    /**
     * Set true by LoginPasswordCache.login and cleared by LoginHandler and by the continueLogin
     * timeout; while it is true, checkSessionOnResumingActivity does nothing and returns null.
     */
    private static boolean loggingIn = false;
    
    public static boolean isLoggingIn() {
        synchronized (STATIC_LOCK) {
            return loggingIn;
        }
    }
    
    public static void setLoggingIn(boolean loggingIn) {
        synchronized (STATIC_LOCK) {
            AppSession.loggingIn = loggingIn;
        }
    }
    
    /**
     * [Thread-Safe, Static] Get the active session if it has a session key.
     * <p>
     * Returns null if there is no active session or its session key is null or empty.
     * 
     * @return the app session
     */
    public static AppSession getActiveSession() {
        // A session whose key is null or "" counts as absent, so a session made active before
        // login completes is invisible to every cur* helper and to persistCurrentSession.
        synchronized (STATIC_LOCK) {    
            AppSession appSession = App.getActiveSession();
            if (appSession == null || appSession.getSessionKey() == null || appSession.getSessionKey().equals("")) {
                appSession = null;
            }
            return appSession;
        }
    }
    
    /**
     * Passes null through to App as well, which clears the active session.
     */
    public static void setActiveSession(AppSession appSession) {
        synchronized (STATIC_LOCK) {    
            App.setActiveSession(appSession);
        }
    }
    
    private SessionType type;
    
    private String userId,
                   userName,
                   userPhoto,
                   sessionKey;
    
    private String facebookId,
                   twitterId;

    /**
     * Dirty flag raised by the setters (through checkAndRegisterIfSessionChanged), setType,
     * setRegistrationComplete and updateExtras, and lowered only by a successful instance
     * saveSession or by setCurSessionChangedSinceLastSave.
     */
    private boolean sessionChangedSinceLastSave;

    /**
     * Can be null after killSession; putExtras then adds nothing to a packaged map.
     */
    private AppSessionExtras extras;
    
    private State state;
    
    /* [Synchronize Lock] Locks object variables in AppSession for atomicity of operations. */
    private final Object lock = new Object();
    
    /**
     * A null type is allowed: the restore paths pass null and fill the type from stored data. The
     * default State is not open, so a new session never reports isOpened.
     */
    public AppSession(SessionType type) {
        this.type = type;
        
        this.callbacks = new ArrayList<StatusCallback>();
        this.state = new State();
    }
    
    public SessionType getType() {
        return this.type;
    }
    
    public static SessionType curSessionType() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getType() : null;
    }
    
    public State getState() {
        synchronized (this.lock) {
            return this.state;
        }
    }
    
    /**
     * Weak, so this object does not keep the Facebook session alive; getFbSession returns null
     * once it is collected or was set to null.
     */
    private WeakReference<Session> fbSessionRef;
    
    /**
     * Gets the Facebook session.
     * 
     * @return the Facebook session, or null if none is set
     */
    public Session getFbSession() {
        synchronized (this.lock) {
            return (this.fbSessionRef != null) ? this.fbSessionRef.get() : null;
        }
    }
    
    public String getSessionKey() {
        synchronized (this.lock) {
            return this.sessionKey;
        }
    }
    
    /**
     * Returns null when there is no active session, and because getActiveSession hides empty keys
     * it never returns "".
     */
    public static String curSessionKey() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getSessionKey() : null;
    }
    
    /**
     * Maps null to "" when emptyString is true; for example, with no active session,
     * curSessionKey(true) gives "" and curSessionKey(false) gives null. The other cur*(boolean)
     * overloads below follow the same pattern.
     */
    public static String curSessionKey(boolean emptyString) {
        String sessionKey = curSessionKey();
        if (emptyString && sessionKey == null) {
            sessionKey = "";
        }
        return sessionKey;
    }

    public String getUserId() {
        synchronized (this.lock) {
            return this.userId;
        }
    }
    
    public static String curUserId() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getUserId() : null;
    }
    
    public static String curUserId(boolean emptyString) {
        String userId = curUserId();
        if (emptyString && userId == null) {
            userId = "";
        }
        return userId;
    }
    
    public String getUserName() {
        synchronized (this.lock) {
            return this.userName;
        }
    }
    
    public static String curUserName() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getUserName() : null;
    }
    
    public static String curUserName(boolean emptyString) {
        String username = curUserName();
        if (emptyString && username == null) {
            username = "";
        }
        return username;
    }

    public String getUserPhoto() {
        synchronized (this.lock) {
            return this.userPhoto;
        }
    }
    
    public static String curUserPhoto() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getUserPhoto() : null;
    }
    
    public static String curUserPhoto(boolean emptyString) {
        String userPhoto = curUserPhoto();
        if (emptyString && userPhoto == null) {
            userPhoto = "";
        }
        return userPhoto;
    }

    public String getFacebookId() {
        synchronized (this.lock) {
            return this.facebookId;
        }
    }
    
    public static String curFacebookId() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getFacebookId() : null;
    }
    
    public static String curFacebookId(boolean emptyString) {
        String facebookId = curFacebookId();
        if (emptyString && facebookId == null) {
            facebookId = "";
        }
        return facebookId;
    }
    
    public String getTwitterId() {
        synchronized (this.lock) {
            return this.twitterId;
        }
    }
    
    public static String curTwitterId() {
        AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getTwitterId() : null;
    }
    
    public static String curTwitterId(boolean emptyString) {
        String twitterId = curTwitterId();
        if (emptyString && twitterId == null) {
            twitterId = "";
        }
        return twitterId;
    }
    
    public AppSessionExtras getExtras() {
        synchronized (this.lock) {
            return this.extras;
        }
    }
    
    /**
     * Delegates to extras.packExtras with the given map; packageSession uses this to append extras
     * to the saved map.
     */
    public void putExtras(MultiMap packageExtras) {
        synchronized (this.lock) {
            if (this.extras != null) {
                this.extras.packExtras(packageExtras);
            }
        }
    }
    
    public static AppSessionExtras curExtras() {
        final AppSession appSession = getActiveSession();
        return appSession != null ? appSession.getExtras() : null;
    }
    
    public void setType(SessionType type) {
        synchronized (this.lock) {
            // Enum values are compared by identity; the flag is only ever raised here, never
            // lowered.
            this.sessionChangedSinceLastSave |= (this.type != type);
            this.type = type;
        }
    }
    
    public void setState(State state) {
        synchronized (this.lock) {
            this.state = state;
        }
    }
    
    public void setFbSession(Session fbSession) {
        synchronized (this.lock) {
            // A null session is still wrapped, so getFbSession returns null; the State then
            // records CLOSED, which makes isClosed true and isOpened false.
            this.fbSessionRef = new WeakReference<Session>(fbSession);
            
            if (fbSession != null) {
                this.state.setFBState(fbSession.getState());
            }else {
                this.state.setFBState(SessionState.CLOSED);
            }
        }
    }
    
    /**
     * Sets the session key for the authenticated session.
     * 
     * @param sessionKey the session key associated with the authenticated session
     */
    public void setSessionKey(String sessionKey) {
        synchronized (this.lock) {
            // The check reads the old value, so it must run before the assignment; the same order
            // holds in each setter below.
            checkAndRegisterIfSessionChanged(this.sessionKey, sessionKey);
            this.sessionKey = sessionKey;
        }
    }

    public void setUserId(String userId) {
        synchronized (this.lock) {
            checkAndRegisterIfSessionChanged(this.userId, userId);
            this.userId = userId;
        }
    }
    
    public void setUserName(String userName) {
        synchronized (this.lock) {
            checkAndRegisterIfSessionChanged(this.userName, userName);
            this.userName = userName;
        }
    }

    public void setUserPhoto(String userPhoto) {
        synchronized (this.lock) {
            checkAndRegisterIfSessionChanged(this.userPhoto, userPhoto);
            this.userPhoto = userPhoto;
        }
    }

    public void setFacebookId(String facebookId) {
        synchronized (this.lock) {
            checkAndRegisterIfSessionChanged(this.facebookId, facebookId);
            this.facebookId = facebookId;
        }
    }
    
    public void setTwitterId(String twitterId) {
        synchronized (this.lock) {
            checkAndRegisterIfSessionChanged(this.twitterId, twitterId);
            this.twitterId = twitterId;
        }
    }
    
    /**
     * Sets the extras for the authenticated session.
     * 
     * @param extras custom extras associated with the authenticated session
     */
    public void setExtras(AppSessionExtras extras) {
        synchronized (this.lock) {
            // Resolves to the Comparable overload, so extras count as changed when compareTo is
            // non-zero or exactly one side is null.
            checkAndRegisterIfSessionChanged(this.extras, extras);
            this.extras = extras;
        }
    }
    
    /**
     * Update the extras if they are different, then save the session to the session cache.
     * 
     * @param newExtras the new extras
     * @return true if it changed, false if it didn't
     */
    public boolean updateExtras(AppSessionExtras newExtras) {
        synchronized (this.lock) {
            // Equal extras return false with no save. On a difference the dirty flag is forced so
            // the save runs, and a failed save is passed to App.resolveException while the method
            // still returns true.
            if (this.extras.compareTo(newExtras) != 0) {
                this.extras = newExtras;
                this.sessionChangedSinceLastSave = true; // This forces a save. 
                
                try {
                    this.saveSession();
                } catch (IOException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.cacheSave, e));
                } catch (JSONException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.cacheSave, e));
                }
                
                return true;
            }else {
                return false;
            }
        }
    }
    
    /**
     * Updates the extras of the active session.
     * 
     * @param newExtras the new extras
     * @return true if there is an active session and its extras changed
     */
    public static boolean curUpdateExtras(AppSessionExtras newExtras) {
        // Returns false when no session with a key is active, without touching any extras.
        final AppSession curSession = getActiveSession();
        return (curSession == null) ? false : curSession.updateExtras(newExtras);
    }
    
    /**
     * Check if the session changed since it was last saved.
     * <p>
     * Flips to true if the extras or any values of the session have been modified 
     * since the last save.</br>
     * Flips to false when the session has been saved.
     * 
     * @return true if the session isn't synced with the saved cache
     */
    public boolean hasChangedSinceLastSave() {
        // Read without the lock, so a concurrent setter may not yet be visible.
        return this.sessionChangedSinceLastSave;
    }

    /**
     * Persists the current session but only when there's a change.
     * <p>
     * If there is a change, persists the session to cache.
     * 
     * @return true if there was an active session and it persisted
     */
    public static boolean persistCurrentSession() {
        return persistCurrentSession(true);
    }
    
    /**
     * Persists the current session.
     * <p>
     * When onlySaveOnChanges is true, persists the session to cache only if there is a change.
     * 
     * @param onlySaveOnChanges true only if updating when hasChangedSinceLastSave is true
     * @return true if there was an active session and it persisted
     */
    public static boolean persistCurrentSession(boolean onlySaveOnChanges) {
        boolean result = false;
        
        final AppSession appSession = getActiveSession();
        // Reduces to "save when not filtering, or when dirty". result becomes true whenever a save
        // was attempted, including one whose failure went to App.resolveException.
        if (appSession != null && ((onlySaveOnChanges && appSession.hasChangedSinceLastSave()) || !onlySaveOnChanges)) {
            try {
                appSession.saveSession();
                LogUtil.log("Session Autosave", "Session saved.");
            } catch (IOException e) {
                App.resolveException(new SessionException(C.exception.session.msg.detail.cacheSave, e));
            } catch (JSONException e) {
                App.resolveException(new SessionException(C.exception.session.msg.detail.cacheSave, e));
            }
            result = true;
        }
        
        return result;
    }
    
    public static AppSession restoreSessionFromCache() {
        // Built with a null type, which unpackageSession then fills from the cache; State stays
        // not open, so callers must open it themselves.
        final AppSession appSession = new AppSession(null);
        
        final boolean success = appSession.processSessionCache();
        if (!success) {
            return null;
        }else {
            return appSession;
        }
    }
    
    public static AppSession checkSessionOnResumingActivity(Context context, StatusCallback callback) {
        // Returns null without calling the callback while a login is running or when there is no
        // context.
        if (!isLoggingIn() && context != null) {
            AppSession appSession = AppSession.getActiveSession();
            // Order of preference: the current active session, then one restored from the cache
            // file, then a new empty session.
            if (appSession == null) {
                /* If there is no apiLogin state, resume from cache. */
                appSession = restoreSessionFromCache();
                if (appSession == null) {
                    /* No cached session either, so start with an empty one. */
                    appSession = new AppSession(null);
                }else {
                    // A restored session is marked open, but isOpened still depends on the
                    // restored registration flag and, for Facebook, the state set below.
                    appSession.getState().setOpen(true);
                }
            }
            
            if (appSession.getType() == SessionType.FACEBOOK) {
                // Reuses the SDK's active session, or otherwise one opened from its token cache;
                // if that also yields null, setFbSession records CLOSED.
                Session fbSession = Session.getActiveSession();
                if (fbSession == null) {
                    fbSession = Session.openActiveSessionFromCache(context);
                }
                appSession.setFbSession(fbSession);
                Session.setActiveSession(fbSession);
            }
            
            // The session is made active even when it is the empty fallback, though
            // getActiveSession keeps hiding it until it has a key.
            AppSession.setActiveSession(appSession);            
            if (callback != null) {
                callback.call(appSession, null);
            }
            
            return appSession;
        }
        return null;
    }
    
    /**
     * Logs the user in to the API using email and password.
     * <p>
     * Creates a cache for calling back in cases like splash.
     * 
     * @param email the email associated with the account
     * @param password a non-hashed plain text password associated with the account
     * @param callback a callback to be triggered on complete
     */
    public void doPasswordLogin(final String email, final String password, final StatusCallback callback) {
        // Credentials are cached first so autoLogin can replay them. This path does not set
        // loggingIn itself; only LoginPasswordCache.login does.
        initLoginPasswordCache(email, password);
        
        LoginHandler loginHandler = new LoginHandler(this, callback);
        // The result reaches LoginHandler, which calls completeLogin or failLogin and then the
        // callback.
        API api = new API(loginHandler, loginProjectionArray);
        api.doEmailLogin(email, password);
    }
    
    /**
     * Entry point for initial login.
     * <p>
     * Checks opening, closed, and errors from opening Facebook.
     * 
     * @param fbSession
     * @param callback
     */
    public void continueLogin(final State state, 
                              Exception e, 
                              final StatusCallback callback,
                              final Session fbSession,
                              boolean sessionOpened) {
        // Timeout the login if its not logged in by then.
        new CountDownTimer(LOGIN_TIMEOUT, LOGIN_TIMEOUT) {
            public void onTick(long millisUntilFinished) {
                /* Timeout not necessary. */
            }
            
            // Runs once after LOGIN_TIMEOUT. If loggingIn is still true, it clears the flag and
            // reports the active session (possibly null) with no error. A timer is started on
            // every call, including for non-Facebook sessions where no request is made.
            public void onFinish() {
                boolean loggingIn = AppSession.isLoggingIn();
                AppSession.setLoggingIn(false);
                if (loggingIn) {
                    callback.call(getActiveSession(), null);
                }
            }
         }.start();
        
        // The handler and API are created for this attempt only; the Facebook paths below route
        // their results and errors through them.
        final LoginHandler loginHandler = new LoginHandler(this, callback);
        final API api = new API(loginHandler, loginProjectionArray);
        final boolean sessionOpenedByUser = sessionOpened;
                
        if (this.type == SessionType.FACEBOOK) {
            // Only FACEBOOK sessions act; state.getFBState() must not be null, since switching on
            // a null enum throws NullPointerException.
            switch (state.getFBState()) {
                case OPENING:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    // The /me request, and the API login after it, happen only when the caller
                    // says the user opened the session, so other opened-state reports do not start
                    // a login.
                    if (sessionOpenedByUser) {
                        retrieveFBMe(fbSession, api);
                    }
                    break;
                case CLOSED_LOGIN_FAILED:
                case CLOSED:
                    // Closed states clear the SDK token and both session references through
                    // killFbSession.
                    killFbSession();
                    break;
                case CREATED:
                default:
                    break;
            }
                    
            // The opening error goes to the API object built with this attempt's LoginHandler, and
            // only for user-opened sessions.
            if (e != null && sessionOpenedByUser) {                
                api.cascadeError(new LoginException(e));
            }
        }
    }
    
    /**
     * Helper method to retrieve Facebook /me info.
     * <p>
     * Callback logs in to the API with the user data, or cascades the Facebook error.
     * 
     * @param fbSession
     * @param api
     */
    private void retrieveFBMe(final Session fbSession, final API api) {
        // Make an API call to get user data and define a 
        // new callback to handle the response.
        Request request = Request.newMeRequest(fbSession, new Request.GraphUserCallback() {
            // Compares by identity with the SDK's current active session, so a reply for a
            // replaced or cleared session is dropped.
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // Ignore responses for a session that is no longer active
                if (fbSession == Session.getActiveSession()) {
                    if (user != null) {
                        // The email is read from the raw graph object under the property name in
                        // C.facebook.graph.email; name and id come from GraphUser.
                        String email = (String)response.getGraphObject().getProperty(C.facebook.graph.email),
                                  name = user.getName(),
                                  userid = user.getId();
                        api.doAPILogin(email, name, userid);
                    }
                    // Checked separately from the user branch, so a response with both a user and
                    // an error starts the API login and also cascades the error.
                    if (response.getError() != null) {
                        api.cascadeError(new LoginException(new FacebookLoginException(response.getError().getErrorMessage())));
                    }
                }
            }
        });
        // Returns at once; onCompleted runs later, when the SDK delivers the response.
        request.executeAsync();
    }
    
    /**
     * A null state reads as not opened.
     */
    public boolean isOpened() {
        synchronized (this.lock) {
            return (this.state != null) && this.state.isOpened();
        }
    }
    
    /**
     * A null state reads as not closed either, so with no State both isOpened and isClosed are
     * false.
     */
    public boolean isClosed() {
        synchronized (this.lock) {
            return (this.state != null) && this.state.isClosed();
        }
    }
    
    /**
     * Differs from !isOpened() only when state is null: then neither an API login nor an open
     * session is reported.
     */
    public boolean requireAPILogin() {
        synchronized (this.lock) {
            return (this.state != null) && !this.state.isOpened();
        }
    }
    
    /**
     * Starts true, so requireRegistrationForm is false until completeLogin finds an incomplete
     * registration and sets it false; resetRegistrationFormDisplayFlag turns it back to true.
     */
    private boolean displayedRegistrationForm = true;
    
    /**
     * True only when registration is incomplete and the form is still pending. Example:
     * completedRegistration=false and displayedRegistrationForm=false give true; after the reset
     * it gives false.
     */
    public boolean requireRegistrationForm() {
        synchronized (this.lock) {
            return !this.state.isCompletedRegistration() && !this.displayedRegistrationForm;
        }
    }
    
    public void resetRegistrationFormDisplayFlag() {
        synchronized (this.lock) {
            this.displayedRegistrationForm = true;
        }
    }
    
    public void setRegistrationComplete(boolean registrationComplete) {
        synchronized (this.lock) {
            // The dirty flag is raised only when the value actually differs from the stored one.
            this.sessionChangedSinceLastSave = this.sessionChangedSinceLastSave || (this.state.isCompletedRegistration() != registrationComplete);
            this.state.setCompletedRegistration(registrationComplete);
        }
    }
    
    public static void curSessionSetRegistrationComplete(boolean registrationComplete) {
        AppSession appSession = getActiveSession();
        if (appSession != null) appSession.setRegistrationComplete(registrationComplete);
    }
    
    /**
     * Guarded by its own monitor; addCallback ignores null and callbacks already present by
     * equals.
     */
    private final List<StatusCallback> callbacks;
    
    public final void addCallback(StatusCallback callback) {
        synchronized (this.callbacks) {
            if ((null != callback) && !this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
        }
    }
    
    public final void removeCallback(StatusCallback callback) {
        synchronized (this.callbacks) {
            this.callbacks.remove(callback);
        }
    }
    
    private void completeLogin(MultiMap resultMap, StatusCallback callback) {
        // The ten names are read in the order of loginProjectionArray; the array must list them in
        // this order for every key to line up.
        ProjectionList loginResultFields = new ProjectionList(loginProjectionArray);
        
        String completedRegistrationKey = loginResultFields.getNext(),
               sessionKeyKey            = loginResultFields.getNext(),
               bundleIdKey              = loginResultFields.getNext(),
               userKey                  = loginResultFields.getNext(),
               userIdKey                = loginResultFields.getNext(),
               userNameKey              = loginResultFields.getNext(),
               userPhotoKey             = loginResultFields.getNext(),
               twitterIdKey             = loginResultFields.getNext(),
               facebookIdKey            = loginResultFields.getNext(),
               firstLoginKey            = loginResultFields.getNext();
        
        // Save all information in the global application state.
        this.setSessionKey(resultMap.getString(sessionKeyKey));
        // Only a positive bundle ID replaces the one held by App.
        if (resultMap.getInt(bundleIdKey) > 0) {
            App.setBundleId(resultMap.getInt(bundleIdKey));
        }

        // Get all information under the user.
        final MultiMap user = resultMap.getMap(userKey);
        this.setUserId(user.getString(userIdKey));
        this.setUserName(user.getString(userNameKey));
        this.setUserPhoto(user.getString(userPhotoKey));
        this.setTwitterId(resultMap.getString(twitterIdKey));
        this.setFacebookId(resultMap.getString(facebookIdKey));
        // Extras are built from the whole result map, so any login field they need must be
        // included through C.api.projection.apiLoginExtras.
        this.setExtras(AppSessionExtras.generateExtras(resultMap));
                
        // The result may report that the registration form was not completed.
        this.state.setCompletedRegistration(true);
        if (resultMap.containsKey(completedRegistrationKey) && !resultMap.getBoolean(completedRegistrationKey) && this.sessionKey != null) {
            this.state.setCompletedRegistration(false);
            this.displayedRegistrationForm = false;
            killFbSession();
        }
        
        // Below the line - Save session and exit login.
        this.state.setOpen(true);
        this.state.setFirstLogin(this.state.isCompletedRegistration() && resultMap.getBoolean(firstLoginKey));
        // The credentials are kept while registration is incomplete, so autoLogin can still replay
        // them.
        if (this.state.isOpened()) {
            clearLoginPasswordCache();
        }
        
        // The session is saved before it becomes active; if the save throws, it is not made
        // active, but the callback still receives it together with a SessionException.
        try {
            this.saveSession();
            setActiveSession(this);
            callback.call(this, null);
        } catch (IOException ioe) {
            callback.call(this, new SessionException(C.exception.session.msg.detail.cacheSave, ioe));
        } catch (JSONException je) {
            callback.call(this, new SessionException(C.exception.session.msg.detail.cacheSave, je));
        }
    }
    
    /**
     * Clears every field and deletes the cache before reporting, so the callback sees an emptied
     * session with the error.
     */
    private void failLogin(Exception e, StatusCallback callback) {
        killSession();
        
        callback.call(this, e);
    }
    
    /**
     * Logs out of the session. The session key is set to null and the saved session is deleted.
     * 
     * @param callback A callback that is called upon completion, may be null.
     */
    public static void logout(StatusCallback callback) {
        // With no active session (including one without a key) nothing happens and the callback is
        // not called.
        AppSession appSession = AppSession.getActiveSession();
        if (appSession != null) {
            appSession.killSession();
            
            if (callback != null) {
                callback.call(appSession, null);
            }
        }
    }
    
    /**
     * Reads bytes written by the static saveSession under the same key and rebuilds the session
     * with Java deserialization of the packaged MultiMap. The callback is only registered, not
     * called, and the result is not made active. Returns null when the bundle or data is missing,
     * or after reporting a failure.
     */
    public static AppSession restoreSession(StatusCallback callback, Bundle savedInstanceState) {
        if (savedInstanceState != null)            {
            byte[] data = savedInstanceState.getByteArray(bundleSessionKey);

            if (data != null) {
                ByteArrayInputStream is = new ByteArrayInputStream(data);

                try {
                    ObjectInputStream ois = new ObjectInputStream(is);
                    MultiMap packagedSession = (MultiMap)ois.readObject();
                    AppSession appSession = new AppSession(null);
                    appSession.unpackageSession(packagedSession);
                    
                    if (callback != null) {
                        appSession.addCallback(callback);
                    }
                    
                    // A Facebook session is attached to whatever the SDK currently holds as
                    // active, which may be null and then recorded as CLOSED.
                    if (appSession.getType() == SessionType.FACEBOOK) {
                        appSession.setFbSession(Session.getActiveSession());
                    }
                    return appSession;
                } catch (ClassNotFoundException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.bundleRestore, e));
                } catch (ClassCastException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.bundleRestore, e));
                } catch (IOException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.bundleRestore, e));
                }
            }
        }
        return null;
    }

    /**
     * A missing, unreadable or unparsable cache returns false with nothing reported, so the caller
     * treats it as no saved session.
     */
    private boolean processSessionCache() {
        boolean result = false;
        
        try {
            final MultiMap savedSession = FileUtil.readJSONFile(AppSession.savedSessionProjectionArray, FileUtil.getCacheFile(bundleSessionKey));
            
            if (savedSession != null) {
                unpackageSession(savedSession);
                result = true;
            }
        } catch (IOException e) {
            // An unreadable cache counts as no saved session.
        } catch (JSONException e) {
            // An unparsable cache counts as no saved session.
        }

        return result;
    }
    
    public static void saveSession(AppSession appSession, Bundle savedInstanceState) {
        // Skips when the bundle already holds a session, so the first write into a given bundle is
        // kept.
        if (savedInstanceState != null && appSession != null && !savedInstanceState.containsKey(bundleSessionKey)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            try {
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(appSession.packageSession());
            } catch (IOException e) {
                App.resolveException(new SessionException(C.exception.session.msg.detail.bundleSave, e));
            }

            // Runs even when serialization failed, storing whatever bytes reached the stream.
            savedInstanceState.putByteArray(bundleSessionKey, os.toByteArray());
        }
    }

    /**
     * The dirty flag is cleared only after the write returns; if the write throws, the flag stays
     * set so a later persistCurrentSession tries again.
     */
    private void saveSession() throws IOException, JSONException {
        synchronized (this.lock) {
            FileUtil.writeToJSONFile(this.packageSession(), FileUtil.getCacheFile(bundleSessionKey));
            this.sessionChangedSinceLastSave = false;
        }
    }
    
    /**
     * Acts on the SDK's active session, not on fbSessionRef; when the SDK holds none, nothing
     * changes, not even this session's State.
     */
    private void killFbSession() {
        Session fbSession = Session.getActiveSession();
        if (fbSession != null) {
            fbSession.closeAndClearTokenInformation();
            
            // Break reference.
            this.setFbSession(null);
            Session.setActiveSession(null);
        }
    }
    
    /**
     * The setters below raise the dirty flag, but with the key now null getActiveSession hides
     * this object, so persistCurrentSession will not rewrite the deleted file. The return value is
     * whether the cache file was deleted.
     */
    private boolean killSession() {
        if (this.type == SessionType.FACEBOOK) {
            killFbSession();
        }
        
        this.state.setOpen(false);
        
        this.setSessionKey(null);
        
        this.setUserId(null);
        this.setUserName(null);
        this.setUserPhoto(null);

        this.setTwitterId(null);
        this.setFacebookId(null);
        
        this.setExtras(null);
        
        // Reset synchronous variables.
        App.resetBundleId();
        App.setDeviceToken(null);
        
        // Delete the saved session from disk
        final File sessionFile = FileUtil.getCacheFile(bundleSessionKey);
        return sessionFile.delete();
    }
    
    /**
     * Must use the same projection and name order as unpackageSession. The bundle ID is stored as
     * a string and the type as its enum name, or null.
     */
    private MultiMap packageSession() {
        ProjectionList savedSessionFields = new ProjectionList(C.api.projection.savedSession);
        
        String sessionKeyKey            = savedSessionFields.getNext(),
               typeKey                  = savedSessionFields.getNext(),
               bundleIdKey              = savedSessionFields.getNext(),
               userIdKey                = savedSessionFields.getNext(),
               userNameKey              = savedSessionFields.getNext(),
               userPhotoKey             = savedSessionFields.getNext(),
               twitterIdKey             = savedSessionFields.getNext(),
               facebookIdKey            = savedSessionFields.getNext(),
               completedRegistrationKey = savedSessionFields.getNext(),
               deviceTokenKey           = savedSessionFields.getNext();
        
        final MultiMap savedSession = new MultiMap();
        savedSession.putString(sessionKeyKey, this.getSessionKey());
        savedSession.putString(typeKey, this.getType() != null ? this.getType().toString() : null);
        savedSession.putString(bundleIdKey, String.valueOf(App.getBundleId()));
        savedSession.putString(userIdKey, this.getUserId());
        savedSession.putString(userNameKey, this.getUserName());
        savedSession.putString(userPhotoKey, this.getUserPhoto());
        savedSession.putString(twitterIdKey, this.getTwitterId());
        savedSession.putString(facebookIdKey, this.getFacebookId());
        // Reads the nested class's private field directly; a null state is stored as not
        // completed.
        savedSession.putBoolean(completedRegistrationKey, (state != null && state.completedRegistration));
        savedSession.putString(deviceTokenKey, App.getDeviceToken());
        
        // Save last portion, packaged extras, as the last field.
        putExtras(savedSession);
        return savedSession;
    }
    
    /**
     * Check if the saved and new value are different, then set changed since last save = true.
     * 
     * @param originalValue the original value stored
     * @param newValue the new value set from the session
     */
    private void checkAndRegisterIfSessionChanged(String originalValue, String newValue) {
        // Null-safe equality: old null and new "a" count as a change, two nulls do not, and "a" to
        // null does.
        boolean isNew = false;
        if (originalValue != null) {
            isNew = !originalValue.equals(newValue);
        }else if (newValue != null){
            isNew = true;
        }
        
        this.sessionChangedSinceLastSave = this.sessionChangedSinceLastSave || isNew;
    }
    
    /**
     * Check if the saved and new value int is different, then set changed since last save = true.
     * 
     * @param originalValue the original value stored
     * @param newValue the new value set from the session
     */
    private void checkAndRegisterIfSessionChanged(int originalValue, int newValue) {
        // Any difference raises the flag; it is never lowered here.
        this.sessionChangedSinceLastSave = this.sessionChangedSinceLastSave || originalValue != newValue;
    }
    
    /**
     * Lets outside code mark the active session as changed for int values it tracks; it does
     * nothing without an active session.
     */
    public static void checkAndRegisterIfCurSessionChangedInt(int originalValue, int newValue) {
        AppSession appSession = getActiveSession();
        if (appSession != null) {
            appSession.checkAndRegisterIfSessionChanged(originalValue, newValue);
        }
    }
    
    /**
     * Check if the saved and new comparable value are different, then set changed since last save = true.
     * 
     * @param originalValue the original value stored
     * @param newValue the new value set from the session
     */
    private <T> void checkAndRegisterIfSessionChanged(Comparable<T> originalValue, T newValue) {
        // A change means compareTo is non-zero, or exactly one side is null.
        boolean isNew = false;
        
        if (originalValue != null) {
            isNew = (originalValue.compareTo(newValue) != 0);
        }else if (newValue != null){
            isNew = true;
        }
        
        this.sessionChangedSinceLastSave = this.sessionChangedSinceLastSave || isNew;
    }
    
    /**
     * Sets or clears the flag on the active session directly, without saving anything.
     */
    public static void setCurSessionChangedSinceLastSave(boolean sessionChangedSinceLastSave) {
        AppSession appSession = getActiveSession();
        if (appSession != null) {
            appSession.sessionChangedSinceLastSave = sessionChangedSinceLastSave;
        }
    }
    
    /**
     * Mirrors packageSession field by field. A fresh session starts with null fields, so restoring
     * any non-null value leaves hasChangedSinceLastSave true.
     */
    private void unpackageSession(MultiMap savedSession) {
        ProjectionList savedSessionFields = new ProjectionList(C.api.projection.savedSession);
        
        String sessionKeyKey            = savedSessionFields.getNext(),
               typeKey                  = savedSessionFields.getNext(),
               bundleIdKey              = savedSessionFields.getNext(),
               userIdKey                = savedSessionFields.getNext(),
               userNameKey              = savedSessionFields.getNext(),
               userPhotoKey             = savedSessionFields.getNext(),
               twitterIdKey             = savedSessionFields.getNext(),
               facebookIdKey            = savedSessionFields.getNext(),
               completedRegistrationKey = savedSessionFields.getNext(),
               deviceTokenKey           = savedSessionFields.getNext();
        
        this.setSessionKey(savedSession.getString(sessionKeyKey));
        // Enum.valueOf throws IllegalArgumentException for a stored name that is not a SessionType
        // constant.
        this.setType(savedSession.getString(typeKey) == null ? null : Enum.valueOf(SessionType.class, savedSession.getString(typeKey)));
        App.setBundleId(ParseUtil.parseIntUnsigned(savedSession.getString(bundleIdKey)));
        this.setUserId(savedSession.getString(userIdKey));
        this.setUserName(savedSession.getString(userNameKey));
        this.setUserPhoto(savedSession.getString(userPhotoKey));
        this.setTwitterId(savedSession.getString(twitterIdKey));
        this.setFacebookId(savedSession.getString(facebookIdKey));
        this.setExtras(AppSessionExtras.generateExtras(savedSession));

        // Goes through setRegistrationComplete, so a stored false also marks the session as
        // changed, because the default is true.
        this.setRegistrationComplete(savedSession.getBoolean(completedRegistrationKey));

        final String deviceToken = savedSession.getString(deviceTokenKey); 
        // A missing token leaves App's current device token as it is rather than clearing it.
        if (deviceToken != null) {
            App.setDeviceToken(deviceToken);
        }
    }
    
    @Override
    public String toString() {
        return "Session:" + "\n" +
                                 "Session Key - " + this.sessionKey + "\n" +
                                 "User ID - " + this.userId + "\n" +
                                 "User Name - " + this.userName + "\n" +
                                 "User Photo URL - " + this.userPhoto + "\n" +
                                 "Facebook ID - " + this.facebookId + "\n" +
                                 "Twitter ID - " + this.twitterId + "\n" +
                                 "Extras - " + extras + "\n\n";
    }

    /**
     * Its messages and flags come from C.exception.login; LoginHandler wraps both thrown errors
     * and API error strings in it.
     */
    public static class LoginException extends GTException {
        public LoginException() {
            super();
        }
        
        public LoginException(String detailMessage) {
            super(detailMessage);
        }
        
        public LoginException(Throwable throwable) {
            super(throwable);
        }
        
        public LoginException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.login.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.login.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            this.setSilent(C.exception.login.silent);
            this.setShouldSendErrorReport(C.exception.login.sendErrorReport);
            this.setShouldSurface(C.exception.login.surface);
        }
        
    }
    
    /**
     * Wraps a Facebook Graph error message; retrieveFBMe nests it inside a LoginException before
     * cascading it.
     */
    public static class FacebookLoginException extends GTException {
        public FacebookLoginException() {
            super();
        }
        
        public FacebookLoginException(String detailMessage) {
            super(detailMessage);
        }
        
        public FacebookLoginException(Throwable throwable) {
            super(throwable);
        }
        
        public FacebookLoginException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.fblogin.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.fblogin.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            this.setSilent(C.exception.fblogin.silent);
            this.setShouldSendErrorReport(C.exception.fblogin.sendErrorReport);
            this.setShouldSurface(C.exception.fblogin.surface);
        }
    }

    /**
     * Used for cache and bundle save or restore failures and for errors from
     * ValidateSessionHandler; its messages and flags come from C.exception.session.
     */
    public static class SessionException extends GTException {
        public SessionException() {
            super();
        }
        
        public SessionException(String detailMessage) {
            super(detailMessage);
        }
        
        public SessionException(Throwable throwable) {
            super(throwable);
        }
        
        public SessionException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.session.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.session.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            this.setSilent(C.exception.session.silent);
            this.setShouldSendErrorReport(C.exception.session.sendErrorReport);
            this.setShouldSurface(C.exception.session.surface);
        }
    }
}
