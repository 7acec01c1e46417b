package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;

import java.io.Serializable;

abstract public class GTDataFragment extends GTBaseFragment implements GTDataUpdatable, SessionStateListener {
    protected GTDetailActivity detailParent;

    protected MultiMap data;
    protected DataUpdateHandler handler;
    protected API api;
    protected ProjectionList fields;
    protected boolean fetchNow = false;

    // true until the first onActivityCreated after creation, reset in onDestroy
    protected boolean isNewlyCreated = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (parent instanceof GTDetailActivity) {
            detailParent = (GTDetailActivity) parent;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // instantiate handler and API
        handler = new DataUpdateHandler(this);
        api = new API(handler, getDataProjectionArray(), useSession());
        fields = new ProjectionList(getDataProjectionArray());
        if (isNewlyCreated) {
            if (savedInstanceState != null && restoreFromSavedState(savedInstanceState)) {
            } else {
                fetchNow = getData();
            }
        }
        isNewlyCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.onResume();

        // actual data fetching is put here for special cases that we need session to be around
        // before actually fetching the data
        if (!fetchNow) {
            fetchNow = getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // put data tracked by this class into the bundle
        MultiMap savedData = prepareSavedDataMap();
        if (savedData != null) {
            outState.putSerializable("data", savedData);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        isNewlyCreated = true;
    }

    protected abstract String[] getDataProjectionArray();

    /**
     * Where the data fetching actually happens. getData may not perform the fetch immediately because
     * of special cases. For example, some fetches should happen when the session exists. In those cases,
     * getData would simply return false, so we know this fetch has not executed, and actual fetching
     * will happen in onResume or onSessionStateChange
     *
     * @return true if executed fetch
     */
    protected boolean getData() {
        if (api.isUseSession() && !AppSession.isLoggedIn()) {
            return false;
        }
        return true;
    }

    /**
     * Give subclass a chance to add additional item to save in saved data map that's saved in
     * onSaveInstanceState
     */
    protected MultiMap prepareSavedDataMap() {
        return data;
    }

    /**
     * Restore data and state from saved bundle. This is called from onActivityCreated
     *
     * @return true if data was restored
     */
    protected boolean restoreFromSavedState(Bundle savedInstanceState) {
        Serializable savedData = savedInstanceState.getSerializable("data");
        boolean dataRestored = false;
        if (savedData != null && savedData instanceof MultiMap) {
            displayData((MultiMap) savedData);
            dataRestored = true;
        }

        return dataRestored;
    }

    /**
     * Default is to use session, but subclass can override this if it doesn't need to
     */
    protected boolean useSession() {
        return true;
    }

    @Override
    public void displayData(MultiMap data) {
        if (data != null) {
            this.data = data;
            if (detailParent != null) {
                detailParent.stopLoadingAnimation();
            }
        }
    }

    @Override
    public void handleException(Exception e) {
        App.resolveException(GTException.wrapException(e));
    }

    @Override
    public void handleAPIError(int statusCode, String errorString) {
        App.resolveAPIError(statusCode, errorString);
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception error,
                                     AppSession.SessionType type) {
        // actual data fetching is put here for special cases that we need session to be around
        // before actually fetching the data
        if (!fetchNow) {
            fetchNow = getData();
        }
    }
}
