package com.zalvavik.whitelabel.ui;

import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.gtbase.GTPagerFragment;
import com.zalvavik.whitelabel.ui.adapter.ScorePagerAdapter;
import com.zalvavik.whitelabel.ui.adapter.TeamScorePagerAdapter;

/**
 * The leaderboard tabs of {@link ListScoreActivity}: the users' boards, or the teams' boards when the activity has
 * a team id.
 */
public class ScorePagerFragment extends GTPagerFragment {

    @Override
    public GTPagerAdapter getNewAdapter(FragmentManager fragmentManager) {
        String teamId = ((ListScoreActivity) parent).getTeamId();
        if (teamId != null) {
            return new TeamScorePagerAdapter(fragmentManager, teamId);
        }
        return new ScorePagerAdapter(fragmentManager);
    }
}
