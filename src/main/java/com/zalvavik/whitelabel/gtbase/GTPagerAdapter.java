package com.zalvavik.whitelabel.gtbase;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class GTPagerAdapter extends CacheFragmentStatePagerAdapter {

	//this is a map that will keep the last Fragment for a position in the ViewPager
	private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();


	public GTPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment item = super.getItem(position);
		mPageReferenceMap.put(position, item);

		return item;
	}

	/**
	 * When overriding this function, call the super!
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}

	/**
	 * Get the fragment that is at the position in the ViewPager
	 *
	 * @param position the position in the ViewPager
	 *
	 * @return the fragment that is at that position
	 */
	public Fragment getFragmentFromReferenceMap(int position) {
		return mPageReferenceMap.get(position);
	}

	/**
	 * Call the refresh function in the fragment for this position
	 *
	 * @param position the position you want to refresh
	 */
	public void refreshPosition(int position) {
		Fragment fragment = getFragmentFromReferenceMap(position);
		if (fragment instanceof GTListFragment) {
			GTListFragment listFragment = (GTListFragment) fragment;
			listFragment.refresh();
		}
	}




}
