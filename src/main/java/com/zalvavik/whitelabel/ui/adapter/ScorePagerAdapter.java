/*
 * Feeds a fragment pager three score-list pages: all-time, monthly and daily. createItem builds a
 * ListScoreFragment for each position, adding a filter for the last two. The titles come from a
 * static array, and getCount is that array's length, so the titles and the createItem cases must
 * stay in the same order.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.ui.ListScoreFragment;

public class ScorePagerAdapter extends GTPagerAdapter {
	
	/**
	 * Resolved once, when the class is first loaded, through the App context, so the titles do not
	 * follow a later locale change.
	 */
	private static final String[] TITLES = new String[] { App.getContext().getString(R.string.title_score_alltime), 
		App.getContext().getString(R.string.title_score_monthly), 
		App.getContext().getString(R.string.title_score_daily) };

	public ScorePagerAdapter(FragmentManager fm) { super(fm); }

	@Override
	protected Fragment createItem(int position) {
		ListScoreFragment fragment = null;
		// Any position other than 0, 1 or 2 falls through and returns null.
		switch (position) {
		case 0:
			fragment = new ListScoreFragment();
			break;
		case 1:
			fragment = new ListScoreFragment().withFilter("monthly");
			break;
		case 2:
			fragment = new ListScoreFragment().withFilter("daily");
			break;
		}
        return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) { return (position < getCount()) ? TITLES[position] : null; }

	@Override
	public int getCount() { return TITLES.length; }

}
