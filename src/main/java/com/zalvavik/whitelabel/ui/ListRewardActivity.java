/*
 * Sets the rewards layout after the base list setup and does not accept item selections itself.
 */
package com.zalvavik.whitelabel.ui;

import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Rewards of a list scope, earned and locked ({@link ListRewardFragment}).
 */
public class ListRewardActivity extends GTListActivity {

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        // The content view is set only after super.setupFragments has run.
        setContentView(R.layout.list_reward);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Any item selection routed to this activity throws NegligentParentException.
        throw new NegligentParentException();
    }
}
