/*
 * Requests the reward list for the hosting list's scope type and id once the base getData check
 * succeeds. It shows the result through RewardAdapter using the reward projection.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.RewardAdapter;

import java.util.List;

/**
 * Rewards of the list parent's scope; the locked ones show the locked placeholder.
 */
public class ListRewardFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_reward_list);
    }

    @Override
    protected boolean getData() {
        boolean success = super.getData();
        if (success) {
            // The request is sent only when the base check passed, and the same flag is returned
            // to the caller.
            api.getRewardList(listParent.getScopeType(), listParent.getScopeId());
        }
        return success;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        // The adapter also receives this fragment.
        return new RewardAdapter(parent, R.layout.listitem_reward, items, getDataProjectionArray(), this);
    }

    /**
     * Tapping a reward does nothing.
     */
    @Override
    protected void onListItemSelected(MultiMap item) {
    }
}
