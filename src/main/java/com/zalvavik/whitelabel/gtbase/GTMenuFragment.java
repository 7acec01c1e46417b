/*
 * A base list fragment for a navigation menu. On attach it keeps the host as a GTBaseActivity.
 * Once the activity exists, it asks the subclass for the menu rows and shows them through a
 * GTMenuAdapter. Selection queries and changes then go through whatever adapter is currently
 * installed.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTSlidingParent;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.exception.UIException;

import java.util.List;

/**
 * Base class for the menu list fragments shown by the parent activity
 */
public abstract class GTMenuFragment extends ListFragment
{
	protected GTBaseActivity parent;
	protected GTSlidingParent slidingParent;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			parent = (GTBaseActivity) activity;
		} catch (ClassCastException e) {
			// If the host is not a GTBaseActivity, the error is reported and parent stays null, so
			// the adapter built in onActivityCreated is given null as its first argument.
			App.resolveException(new UIException(getClass() + ": Error while attaching to parent", e));
		}

		// A null parent fails instanceof, so slidingParent stays null both when the cast failed
		// and when the host does not implement GTSlidingParent.
		if (parent instanceof GTSlidingParent)
			slidingParent = (GTSlidingParent)parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setBackgroundResource(R.color.holo_dark);

		// This runs on every onActivityCreated, so the subclass builds its row list again each
		// time the activity is recreated.
		List<MultiMap> menuItemList = constructMenuItemList();

		GTMenuAdapter adapter = new GTMenuAdapter(parent, menuItemList);
		setListAdapter(adapter);
	}

	abstract protected List<MultiMap> constructMenuItemList();

	public void selectListItem(int position) {
		GTMenuAdapter gtma = getMenuAdapter();
		if(gtma != null)
			gtma.setSelected(position);
	}

	public int getCurrentlySelectedMenuPos() {
		GTMenuAdapter gtma = getMenuAdapter();
		if(gtma != null)
			return gtma.getCurrentlySelectedPos();
		// Before an adapter is set, the result is 0, the same value as when the first row is
		// selected.
		return 0;
	}

	public GTMenuAdapter getMenuAdapter() {
		ListAdapter adapter = getListAdapter();
		// This is null both when no adapter has been set yet and when some other ListAdapter type
		// is installed, so the two methods above treat either case as having no menu.
		if (!(adapter instanceof GTMenuAdapter))
			adapter = null;
		return (GTMenuAdapter)adapter;
	}

}
