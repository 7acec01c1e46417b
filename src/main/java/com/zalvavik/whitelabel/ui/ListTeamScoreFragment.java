/*
 * Reuses ListScoreFragment's loading and merging, but for teams. It sends the team id from its
 * arguments as a request parameter and reads the team boards instead of the user boards. The
 * merged list is therefore the teams board, a separator row, then the given team's board, and
 * tapping a row opens that team's profile.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.adapter.TeamScoreAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One team leaderboard tab: the teams' board, a separator, then the given team's place.
 */
public class ListTeamScoreFragment extends ListScoreFragment {

    /** Argument keys */
    private static final String TEAM_ID = "listScore.teamId";

    public ListTeamScoreFragment withTeamId(String teamId) {
        // The id is stored in the arguments, so this must be called before the fragment is added,
        // as putArgument requires.
        putArgument(TEAM_ID, teamId);
        return this;
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_score_team_list);
    }

    @Override
    protected Map<String, String> getUserPointTypes() {
        Map<String, String> userPointTypes = new HashMap<String, String>();
        // With no team id set, the parameter's value is null.
        userPointTypes.put(C.connection.url.param.teamId, getArgument(TEAM_ID));
        return userPointTypes;
    }

    @Override
    protected String getMainBoardName() {
        // displayData lists this board first.
        return TeamScoreAdapter.MAIN_BOARD;
    }

    @Override
    protected String getOwnBoardName() {
        // displayData puts this board after the separator row.
        return TeamScoreAdapter.TEAM_BOARD;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new TeamScoreAdapter(parent, R.layout.listitem_score, items, getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        // The tapped row's TeamScoreAdapter.TEAM_ID value becomes the profile's team id.
        gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(item.getString(TeamScoreAdapter.TEAM_ID)));
    }
}
