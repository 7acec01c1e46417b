/*
 * Hosts the follower list and sets its layout. It stores a boolean that chooses whether followed
 * accounts are listed rather than followers. The flag is written into the launch bundle and read
 * back from the activity's intent.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Class to represent list of followers as Activity object
 *
 *
 */
public class ListFollowerActivity extends GTListActivity {
    /**
     * Extra key for the following flag, used in the launch bundle and the intent.
     */
    private static final String VIEW_FOLLOWING = "listFollower.viewFollowing";

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_followers);
	}

	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId, boolean viewFollowing) {
		// Adds the flag to the base scope bundle; for example, viewFollowing true makes
		// isViewFollowing return true once the activity starts with this bundle.
		Bundle paramBundle = GTListActivity.generateParameterBundle(scopeType, objectId);
		paramBundle.putBoolean(VIEW_FOLLOWING, viewFollowing);
		return paramBundle;
	}
	
	@Override
	protected void setupFragments(FragmentManager fm) {
		super.setupFragments(fm);
		// The follower layout is set after the base class has prepared the fragments.
		setContentView(R.layout.list_follower);
	}
	
	@Override
	public void onListItemSelected(MultiMap item) throws NegligentParentException {
		// Rows are not opened through the activity, so this call always throws.
		throw new NegligentParentException();
	}

    public void setViewFollowing(boolean viewFollowing) {
        // Writes to the current intent, so later calls to isViewFollowing see the new value.
        getIntent().putExtra(VIEW_FOLLOWING, viewFollowing);
    }

    public boolean isViewFollowing() {
        // Returns false when the extra was never set.
        return getIntent().getBooleanExtra(VIEW_FOLLOWING, false);
    }
}
