/*
 * Detail screen for claiming a profile. It reports its analytics screen name from a string
 * resource and, as its fragment setup step, sets one layout as the content view.
 */
package com.zalvavik.whitelabel.ui;

import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * ClaimProfileActivity shows the claim profile page.
 * 
 * Extends {@link com.zalvavik.whitelabel.gtbase.GTDetailActivity}.
 * 
 */
public class ClaimProfileActivity extends GTDetailActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_claim_profile);
    }

    @Override
	protected void setupFragments(FragmentManager fm) {
    	setContentView(R.layout.activity_claim_profile);
	}

}
