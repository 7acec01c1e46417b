package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.service.AppFirebaseInstanceIdService;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.service.location.LocationService;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.session.AppUiLifecycleHelper;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.util.MemUtil;

/**
 * Base android.app.Activity component.
 */
public abstract class GTBaseActivity extends AppCompatActivity implements AppSession.StatusCallback, SessionStateListener {

    /*** fields ***/

    protected AppUiLifecycleHelper uiHelper;
    protected boolean isResumed = false;
    protected boolean delaySessionCheck = false;
    protected Fragment[] fragments;
    private boolean locationServiceBound = false;
    private int currentlySelectedFragIdx;
    private boolean sessionValidated = false;
    private boolean delayPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!delaySessionCheck) {
            uiHelper = new AppUiLifecycleHelper(this, this);
            uiHelper.onCreate(savedInstanceState);
        }

        if (savedInstanceState != null) {
            String fragIdxKey = "fragment.parent.currentlySelectedFragIdx";
            if (savedInstanceState.containsKey(fragIdxKey)) {
                currentlySelectedFragIdx = savedInstanceState.getInt(fragIdxKey);
            }
        }

        initializeFragments();

        Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    private void initializeFragments() {
        FragmentManager fm = getSupportFragmentManager();
        setupFragments(fm);

        /* hide all fragments and show the selected one */
        if (fragments != null && fragments.length > 0) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment f : fragments) {
                transaction.hide(f);
            }
            if (currentlySelectedFragIdx >= 0 && currentlySelectedFragIdx < fragments.length) {
                transaction.show(fragments[currentlySelectedFragIdx]);
            }
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        App.sendAnalyticsScreenNameHit(getAnalyticsScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (uiHelper != null) {
            uiHelper.onResume();
        }

        // restart services
        isResumed = true;
        boolean backFromBackground = App.isWasInBackground();
        App.endActivityBackgroundTransitionScan();
        if (backFromBackground) {
            bindAppResumeLocationUpdateService();
            if (AppSession.curSessionKey() == null) {
                delayPopup = true;
            } else {
                bindPopupService();
            }
        }

        App.beginSessionAutosaveProcess();

        /* release memory */
        MemUtil.releaseMem();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        isResumed = true;

        /*****************************************************************************************
         * initiate session check if necessary
         *****************************************************************************************/
        if (!delaySessionCheck) {
            initiateSessionCheckAsync();
        }
    }

    /**
     * initiate session check operation with default session check callback.
     * See {@link #initiateSessionCheckAsync(com.zalvavik.whitelabel.session.AppSession.StatusCallback)}.
     */
    protected void initiateSessionCheckAsync() {
        initiateSessionCheckAsync(this);
    }

    /**
     * initiate session check operation in a new thread set to run in background when applicable.
     */
    protected void initiateSessionCheckAsync(final AppSession.StatusCallback sessionCheckCallback) {
        showLoadingFragment();
        AsyncTaskExecutor ate = new AsyncTaskExecutor(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (sessionCheckCallback != null) {
                    AppSession.checkSessionOnResumingActivity(getApplicationContext(), sessionCheckCallback);
                }
                return null;
            }
        }, true);

        ate.execute(new Void[0]);
    }

    /**
     * display loading fragment while background session check takes place
     */
    protected void showLoadingFragment() {

    }

    @Override
    public void onPause() {
        super.onPause();

        if (uiHelper != null) {
            uiHelper.onPause();
        }

        // stop services
        isResumed = false;
        sessionValidated = false;
        App.beginActivityBackgroundTransitionScan(new Runnable() {
            @Override
            public void run() {
                App.endSessionAutosaveProcess();
            }
        });
        unbindAppResumeLocationUpdateService();
        unbindPopupService();

        /* clean up */
        MemUtil.releaseMem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (uiHelper != null) {
            /* pass on only the lower 16 bits of the request code */
            uiHelper.onActivityResult(requestCode % 65536, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uiHelper != null) {
            uiHelper.onSaveInstanceState(outState);
        }
        String fragIdxKey = "fragment.parent.currentlySelectedFragIdx";
        outState.putInt(fragIdxKey, currentlySelectedFragIdx);
    }

    protected abstract void setupFragments(FragmentManager fm);

    public void showFragment(int fragmentIndex) {
        showFragment(fragmentIndex, false);
    }

    public void showFragment(int fragmentIndex, boolean addToBackStack) {
        showFragment(fragmentIndex, addToBackStack, false);
    }

    public void showFragment(int fragmentIndex, boolean addToBackStack, boolean allowStateLoss) {
        if (fragments != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (currentlySelectedFragIdx >= 0 && currentlySelectedFragIdx < fragments.length) {
                transaction.hide(fragments[currentlySelectedFragIdx]);
            }

            if (fragmentIndex >= 0 && fragmentIndex < fragments.length) {
                transaction.show(fragments[fragmentIndex]);
            }

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }

            currentlySelectedFragIdx = fragmentIndex;
        }
    }

    protected void gotoActivity(Class<? extends Activity> target) {
        gotoActivity(target, null);
    }

    protected void gotoActivity(Class<? extends Activity> target, Bundle extras) {
        gotoActivity(target, extras, false, 0, null);
    }

    /**
     * Start the activity with <code>target</code> class. The started activity is expected to return a result.
     * @param target
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity
     *                    exits.
     * @see #startActivityForResult
     */
    protected void gotoActivity(Class<? extends Activity> target, int requestCode) {
        gotoActivity(target, requestCode, null);
    }

    /**
     * Start the activity with <code>target</code> class. The started activity is expected to return a result.
     * @param target
     * @param requestCode
     * @param options Additional options for how the Activity should be started.
     * @see #startActivityForResult
     */
    private void gotoActivity(Class<? extends Activity> target, int requestCode, Bundle options) {
        gotoActivity(target, null, true, requestCode, options);
    }

    /**
     * Start the activity with <code>target</code> class, which can receive information from the
     * calling activity with the data provided in <code>extras</code>. The started activity is
     * expected to return a result.
     * @param target
     * @param extras
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity
     *                    exits.
     * @see #startActivityForResult
     */
    protected void gotoActivity(Class<? extends Activity> target, Bundle extras, int requestCode) {
        gotoActivity(target, extras, true, requestCode, null);
    }

    /**
     * Start the activity with <code>target</code> class, which can receive information from the
     * calling activity with the data provided in <code>extras</code>. If <code>forResult</code> is
     * set, the started activity is expected to return a result.
     * @param target
     * @param extras
     * @param forResult
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity
     *                    exits.
     * @see #startActivityForResult
     */
    private void gotoActivity(Class<? extends Activity> target, Bundle extras,
                              boolean forResult, int requestCode, Bundle options) {
        Intent intent = new Intent(this, target);
        if (extras != null) { intent.putExtras(extras); }

        if (forResult) {
            assert (options == null);
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    protected String[] getStringArray(int arrayResourceId) {
        return getResources().getStringArray(arrayResourceId);
    }

    protected String getQuantityString(int pluralsResourceId, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(pluralsResourceId, quantity, formatArgs);
    }

    public void showDialog(DialogFragment dialogFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        dialogFragment.show(fragmentManager, "dialog");
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception e, AppSession.SessionType sessionType) {
        if (isResumed) {
            if (e != null) {
                App.resolveException(GTException.wrapException(e));
            }

            // start the popup service if it was delayed on resume
            if (delayPopup) {
                bindPopupService();
                delayPopup = false;
            }

            if (uiHelper != null && uiHelper.getSessionType() != sessionType) {
                uiHelper.setSessionType(sessionType);
            }

            if (!(this instanceof MainActivity)) {
                // if current state is not "opened", return user to main screen
                if (!state.isOpened()) {
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
    }

    @Override
    public void call(final AppSession appSession, final Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appSession != null) {
                    onSessionStateChange(appSession.getState(), exception, appSession.getType());
                    if (appSession.getSessionKey() != null && !sessionValidated) {
                        API api = new API(new AppSession.ValidateSessionHandler(appSession, GTBaseActivity.this),
                                getStringArray(R.array.projection_validate_session));

                        api.doValidateSession();

                        sessionValidated = true;

                        AppFirebaseInstanceIdService.submitNewTokenToServer();
                    }
                }
            }
        });
    }

    /**
     * Mark the location update service as bound to the activity.
     */
    private void bindAppResumeLocationUpdateService() {
        if (LocationService.isLocationServicesOn()) {
            if (!locationServiceBound) {
                locationServiceBound = true;
            }
        }
    }

    /**
     * Mark the location update service as unbound from the activity.
     */
    private void unbindAppResumeLocationUpdateService() {
        if (locationServiceBound) {
            locationServiceBound = false;
        }
    }

    /**
     * Start the popup service.
     */
    public void bindPopupService() {
        startService(new Intent(this, PopupService.class));
    }

    /**
     * Stop the popup service.
     */
    private void unbindPopupService() {
        stopService(new Intent(this, PopupService.class));
    }
}
