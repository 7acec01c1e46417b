package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.View;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;

import java.io.Serializable;

/**
 * Abstract activity that have data, bind to an API.
 *
 * Focus on implementing the onCreate, onResume, onSaveInstanceState api with
 * DataUpdateHandler
 *
 */
public abstract class GTDataActivity extends GTDetailActivity implements
        GTDataUpdatable, View.OnClickListener {

    protected MultiMap data;
    protected DataUpdateHandler handler;
    protected API api;

    protected ProjectionList fields;

    protected boolean fetchNow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int contentViewId = getContentViewResourceId();
        if (contentViewId != 0) {
            setContentView(contentViewId);
        }

        // instantiate handler and API
        handler = new DataUpdateHandler(this);
        api = new API(handler, getDataProjectionArray(), useSession());
        fields = new ProjectionList(getDataProjectionArray());

        // restore state if needed
        if (savedInstanceState == null
                || !restoreFromSavedState(savedInstanceState)) {
            // no state to be restored, just fetch data
            fetchNow = getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.onResume();

        // actual data fetching is put here for special cases that it requires extra steps
        // before knowing the data exists (i.e. session is around)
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

    protected abstract String[] getDataProjectionArray();

    /**
     * Where the data fetching actually happens. getData may not perform the fetch immediately because
     * of special cases. For example, some fetches should happen when the session exists. In those cases,
     * getData would simply return false, so we know this fetch has not executed, and actual fetching
     * will happen in onResume
     * @return true if executed fetch
     */
    protected boolean getData() {
        if (api.isUseSession() && !AppSession.isLoggedIn()) {
            return false;
        }

        return true;
    }

    protected MultiMap prepareSavedDataMap() {
        return data;
    }

    /**
     * Restore data and state from saved bundle. This should be called from onCreate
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
            stopLoadingAnimation();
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

    /**
     * @return layout resource to set as content view, or 0 to set none
     */
    protected abstract int getContentViewResourceId();

}
