/*
 * Loads the teams of the host's scope, filtered by the host's search keywords, and shows them
 * through TeamAdapter. Tapping a team opens its profile by id.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.TeamAdapter;

import java.util.List;

/**
 * Teams of the list parent's scope, filtered by the search keywords of {@link ListTeamActivity}; a team opens its
 * profile.
 */
public class ListTeamFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_team_list);
    }

    @Override
    protected boolean getData() {
        boolean success = super.getData();
        if (success) {
            // The cast requires a ListTeamActivity host; the keywords are null when the host was
            // not started by a search.
            api.getTeamList(listParent.getScopeType(), listParent.getScopeId(), ((ListTeamActivity) parent).getKeywords());
        }
        return success;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        // The adapter also receives this fragment.
        return new TeamAdapter(parent, R.layout.listitem_team, items, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        // The tapped row's TeamAdapter.ID value becomes the profile's team id.
        gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(item.getString(TeamAdapter.ID)));
    }
}
