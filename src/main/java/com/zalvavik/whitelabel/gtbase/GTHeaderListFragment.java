package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.callback.StrongReferenceDataUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;

import java.io.Serializable;

abstract public class GTHeaderListFragment extends GTListFragment {
    private static final String HEADER_DATA = "list.header.data";
    protected API headerApi;
    protected DataUpdateHandler headerHandler;
    protected MultiMap headerData;
    protected View mHeaderView;

    public class ListHeaderDataUpdatable implements GTDataUpdatable {

        @Override
        public void displayData(MultiMap data) {
            headerData = data;
            displayHeaderData(data);
        }

        @Override
        public void handleException(Exception e) {
            GTHeaderListFragment.this.handleException(e);
        }

        @Override
        public void handleAPIError(int statusCode, String errorString) {
            GTHeaderListFragment.this.handleAPIError(statusCode, errorString);
        }
    }

    @Override
    protected void onNewlyCreated(Bundle savedInstanceState) {
        // The handler and API are created before super.onNewlyCreated, so they already exist
        // during that call.
        headerHandler = new StrongReferenceDataUpdateHandler(new ListHeaderDataUpdatable());
        headerApi = new API(headerHandler, getHeaderDataProjectionArray(), useSession());

        super.onNewlyCreated(savedInstanceState);
        if (hasHeader()) {
            // Header data that is already set, for example restored, is used in preference to the
            // initial data.
            prepareHeader(headerData != null ? headerData : getHeaderListInitialData());
        }

        // mHeaderView stays null when hasHeader() is false or the header was already found in the
        // list. In that case nothing is added.
        if (mHeaderView != null) {
            ListView lv = getListView();
            if (lv != null) {
                lv.addHeaderView(mHeaderView);
            }
        }
    }

    @Override
    public void onResume() {
        // The header handler is resumed before super and paused before super.
        headerHandler.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        headerHandler.onPause();
        super.onPause();
    }

    protected boolean hasHeader() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save header data
        if (headerData != null) {
            outState.putSerializable(HEADER_DATA, headerData);
        }
    }

    /**
     * Restores list data and, if that succeeded, header data
     */
    protected boolean restoreFromSavedState(Bundle savedInstanceState) {
        boolean dataRestored = false;
        // Header data is restored only when the list data was restored. The method returns false
        // if the list came back but the header data did not.
        if (super.restoreFromSavedState(savedInstanceState)) {
            // also need to restore header data
            Serializable savedData = savedInstanceState.getSerializable(HEADER_DATA);
            if (savedData != null && savedData instanceof MultiMap) {
                headerData = (MultiMap) savedData;
                displayHeaderData(headerData);
                dataRestored = true;
            }
        }

        return dataRestored;
    }
    /// ===================== Header stuffs ==========================
    public abstract String[] getHeaderDataProjectionArray();

    /**
     * Prepares header with the given data and displays it
     *
     * @param data a MultiMap of used header data
     */
    protected void prepareHeader(MultiMap data) {
        headerData = data;
        // The header counts as present when its element id is found in the ListView. This keeps
        // the header from being inflated a second time.
        if (!isHeaderAdded()) {
            // not yet inflated
            mHeaderView = makeHeader(parent.getLayoutInflater());
        }
        // header view is inflated
        displayHeaderData(headerData);
    }

    /**
     * @return true if is already added
     */
    protected boolean isHeaderAdded() {
        boolean isHeaderAdded = false;
        ListView lv = getListView();
        if (lv != null) {
            // The lookup goes through the ListView's own views, so the header is found only once
            // it has been added.
            View headerElement = lv.findViewById(getHeaderLayoutElementId());
            if (headerElement != null) {
                isHeaderAdded = true;
            }
        }
        return isHeaderAdded;
    }

    public abstract int getHeaderLayoutId();

    public abstract MultiMap getHeaderListInitialData();

    /**
     * Get resource id against which can be found to determine header's view existence. Typically it's
     * a ViewGroup for all the header elements that needs to be displayed. For example if you have a
     * RelativeLayout as the main structure of your header layout, return it ( R.id.foo_relativelayout).
     *
     * @return the id to lookup
     */
    public abstract int getHeaderLayoutElementId();

    /**
     * Put logic for processing header data and displaying it
     *
     * @param data a MultiMap of used header data
     */
    public abstract void displayHeaderData(MultiMap data);

    protected View makeHeader(LayoutInflater inflater) {
        View headerView = null;
        // A null inflater yields a null header, and then no header view is added.
        if (inflater != null) {
            // header not yet inflated
            headerView = inflater.inflate(getHeaderLayoutId(), null);
        }
        return headerView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (isHeaderAdded()) {
            // offset the original position
            if (position == 0) {
                return;
            } else {
                position--;
            }
        }
        // keep going
        super.onListItemClick(l, v, position, id);
    }

}
