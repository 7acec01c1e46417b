/*
 * Abstract tabbed fragment that hosts a ViewPager driven by a subclass-supplied GTPagerAdapter,
 * with a SlidingTabLayout bound to the pager. Views are built in createView after onViewCreated,
 * and recreateView repeats that on the existing view. An action-bar refresh item switches between
 * a tappable button and a progress bar. A tap asks the adapter to refresh only the page currently
 * shown in the pager.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.view.SlidingTabLayout;
import com.zalvavik.whitelabel.ui.exception.UIException;

public abstract class GTPagerFragment extends GTBaseFragment implements View.OnLongClickListener
{
	/**
	 * Read by setRefreshIcon, which does nothing while this is still null.
	 */
	protected MenuItem mnuRefresh = null;

	private ViewPager mPager;
	private GTPagerAdapter mPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		createView(view);
	}

	protected void createView(View view) {
		// The adapter is built before the pager lookup, so it exists even when the layout lacks a
		// pager; each call builds a new adapter.
		mPagerAdapter = getNewAdapter(getChildFragmentManager());

		mPager = (ViewPager) view.findViewById(R.id.pager);
		// A missing pager is reported and the hosting activity is finished instead of throwing
		// later.
		if (mPager == null) {
			App.resolveException(new UIException("Fragment must contain a view with id: pager"));
			parent.finish();
		}
		else {
			mPager.setAdapter(mPagerAdapter);

			//This SlidingTabLayout is a slightly altered Google material design tool
			//Check the class related to it to find out how to scroll, change scrolling speed
			//and align things
			SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
			if (slidingTabLayout == null) {
				App.resolveException(new UIException("Fragment must contain a view with id: tabs"));
				parent.finish();
			}
			else {
				customizeSlidingTabLayout(slidingTabLayout);
				// Binding happens after customization so the custom tab view is used when the tabs
				// are built.
				slidingTabLayout.setViewPager(mPager);
			}
		}
	}

	/**
	 * Rebuilds the adapter and rebinds tabs on the existing view; before the view exists or after
	 * it is destroyed this is a no-op.
	 */
	protected void recreateView() {
		View view = getView();
		if (view != null) {
			createView(view);
		}
	}

	public void customizeSlidingTabLayout(SlidingTabLayout layout) {
		// Each tab inflates tab_indicator and puts its title in the text1 view.
		layout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
	}

	// The pager-adapter needs a refreshable ListFragment to work properly
	public abstract GTPagerAdapter getNewAdapter(FragmentManager fragmentManager);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_list, menu);

		// The menu starts in the idle state, with the button shown and the progress bar hidden.
		setRefreshIcon(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Manages the appearance of the refresh button
	protected void setRefreshIcon(Boolean refreshing) {
		if(mnuRefresh != null) {
			View refreshView = MenuItemCompat.getActionView(mnuRefresh);
			if(refreshView != null) {
				ImageButton btnRefresh = (ImageButton)refreshView.findViewById(R.id.btnActionBarRefresh);
				ProgressBar prgRefresh = (ProgressBar)refreshView.findViewById(R.id.prgActionBarRefresh);
				if(btnRefresh != null && prgRefresh != null) {
					// Both views are hidden and the click listener cleared first, so exactly one
					// is visible afterwards and taps during a refresh are ignored.
					btnRefresh.setVisibility(View.INVISIBLE);
					btnRefresh.setLongClickable(true);
					// Long press stays active in both states, so the label toast can be shown even
					// while refreshing.
					btnRefresh.setOnLongClickListener(this);
					btnRefresh.setOnClickListener(null);
					prgRefresh.setVisibility(View.INVISIBLE);

					if(refreshing)
						prgRefresh.setVisibility(View.VISIBLE);
					else {
						btnRefresh.setVisibility(View.VISIBLE);
						btnRefresh.setOnClickListener(this);
					}
					MenuItemCompat.setActionView(mnuRefresh, refreshView);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btnActionBarRefresh) {
			refreshCurrent();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if(view.getId() == R.id.btnActionBarRefresh) {
			Toast t = Toast.makeText(parent, getString(R.string.option_refresh), Toast.LENGTH_SHORT);
			// Places the toast near the top right, offset by the button's own width and height.
			t.setGravity(Gravity.TOP | Gravity.RIGHT, view.getWidth(), view.getHeight());
			t.show();
			// Returning true consumes the long press so no click follows it.
			return true;
		}
		return false;
	}

	/**
	 * Refreshes the visible section (if it is a GTListFragment)
	 */
	public void refreshCurrent() {
		// Before createView has run, or when the pager was missing, there is nothing to refresh.
		if(mPagerAdapter != null && mPager != null) {
			mPagerAdapter.refreshPosition(mPager.getCurrentItem());
		}
	}


}
