/*
 * Reuses the parent's three titled pages (all-time, monthly, daily), but each page is a
 * ListTeamScoreFragment scoped to the team id given at construction. Positions 1 and 2 add the
 * monthly and daily filters.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.ui.ListScoreFragment;
import com.zalvavik.whitelabel.ui.ListTeamScoreFragment;

public class TeamScorePagerAdapter extends ScorePagerAdapter {
	
	private String teamId;
	
	public TeamScorePagerAdapter(FragmentManager fm, String teamId) {
		super(fm);
		this.teamId = teamId;
	}

	@Override
	protected Fragment createItem(int position) {
		ListScoreFragment fragment = null;
		// Positions outside 0–2 return null, as in the parent.
		switch (position) {
		case 0:
			fragment = new ListTeamScoreFragment().withTeamId(teamId);
			break;
		case 1:
			fragment = new ListTeamScoreFragment().withTeamId(teamId).withFilter("monthly");
			break;
		case 2:
			fragment = new ListTeamScoreFragment().withTeamId(teamId).withFilter("daily");
			break;
		}
        return fragment;
	}

}
