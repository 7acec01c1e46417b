/*
 * Lists bundles, choosing the request scope from where the fragment is used. A list parent with a
 * scope type wins; otherwise the hosting activity decides between type-filtered, master-scoped or
 * all bundles. Selecting a bundle first sets the app-wide sharing and private-bundle flags, then
 * opens the game list scoped to that bundle.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.BundleAdapter;

import java.util.List;

/**
 * List of all bundles
 */
public class ListBundleFragment extends GTListFragment {

    /**
     * Generate a item bundle for selecting an item in the list
     *
     * @param item MultiMap containing the items
     * @return an empty Bundle
     */
    public static Bundle generateItemDisplayBundle(MultiMap item) {
        // The item is ignored; the result is always a new empty Bundle.
        return new Bundle();
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_bundle_list);
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_bundles);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading_bundles);
    }

    @Override
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_bundles);
    }

    @Override
    protected boolean getData() {
        // A request is issued only when the superclass reports success; that same flag is returned
        // to the caller.
        boolean success =  super.getData();

        if (success) {
            // Checked in order: parent scope, then ListBundleActivity by type, then MainActivity
            // in master builds by master id, else all bundles. With no activity, no request is
            // made but success is still returned.
            if (listParent != null && listParent.getScopeType() != null) {
                api.getBundleList(listParent.getScopeType(), listParent.getScopeId());
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof ListBundleActivity) {
                        ListBundleActivity listBundleActivity = ((ListBundleActivity) activity);
                        api.getAllBundlesList(listBundleActivity.getType());
                    } else if ((activity instanceof MainActivity) && App.isMaster()) {
                        api.getBundleList(APIConnector.ListScope.MASTER, String.valueOf(App
                                .getMasterId()));
                    } else {
                        api.getAllBundlesList();
                    }
                }
            }
        }

        return success;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        return new BundleAdapter(parent, R.layout.listitem_bundle, data, getDataProjectionArray(),
                this);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        String objectId = item.getString(BundleAdapter.ID);
        // Example: privateBundle true gives setSharingEnabled(false) and
        // setIsInPrivateBundle(true); both flags are set before the game list opens.
        boolean privateBundle = item.getBoolean(BundleAdapter.PRIVATE);

        // Set sharingEnabled to false for private bundles
        App.setSharingEnabled(!privateBundle);
        // set private bundle status
        App.setIsInPrivateBundle(privateBundle);

        gotoActivity(ListGameActivity.class, ListGameActivity.generateParameterBundle(
                APIConnector.ListScope.BUNDLE, objectId));
    }

    @Override
    public void onClick(View view) {

        // Adds nothing; every click goes to the superclass handler.
        super.onClick(view);
    }
}
