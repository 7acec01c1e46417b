package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Leaderboards of a list scope in tabs (all-time, monthly, daily), through {@link ScorePagerFragment}; the team
 * boards when a team id is given.
 */
public class ListScoreActivity extends GTListActivity {

    /** Bundle keys */
    private static final String TEAM_ID = "listScore.teamId";

    public static Bundle generateParameterBundle(ListScope scopeType, String scopeId, String teamId) {
        Bundle bundle = GTListActivity.generateParameterBundle(scopeType, scopeId);
        if (teamId != null) {
            bundle.putString(TEAM_ID, teamId);
        }
        return bundle;
    }

    /**
     * Read from the intent: the pager is built while the content view is set, before onCreate unpacks the bundle.
     */
    public String getTeamId() {
        return getIntent().getStringExtra(TEAM_ID);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        setContentView(R.layout.list_score);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        throw new NegligentParentException();
    }
}
