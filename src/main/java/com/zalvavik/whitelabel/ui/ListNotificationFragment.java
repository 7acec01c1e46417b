/*
 * Lists the user's notifications and opens the matching detail screen when one is tapped. onCreate
 * fills the static type labels from string resources. getData asks the base class first and, only
 * if that succeeds, requests the user's notifications from the API. Rows are drawn by a
 * NotificationAdapter built with the same projection array used to describe the data.
 * onListItemSelected reads the item's id and type and picks the target activity from the type.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.NotificationAdapter;

import java.util.List;

public class ListNotificationFragment extends GTListFragment { 
	/**
	 * These four statics are shared by every instance and stay null until some instance's onCreate
	 * has run.
	 */
	static public String TYPE_USER, TYPE_CLAIM, TYPE_CHALLENGE, TYPE_GAME;
	
	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_notifications);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TYPE_USER = getString(R.string.type_user);
		TYPE_CLAIM = getString(R.string.type_claim);
		TYPE_CHALLENGE = getString(R.string.type_challenge);
		TYPE_GAME = getString(R.string.type_game);
	}
	
	/**
	 * Returns an empty Bundle whatever the item holds.
	 */
	public static Bundle generateItemDisplayBundle(MultiMap item) {
		return new Bundle();
	}
	
	@Override
	protected String[] getDataProjectionArray() {		
		return getStringArray(R.array.projection_get_notification_list);
	}
	
	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_notifications);
	}
	
	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading_notifications);
	}
	
	@Override
	protected int getDefaultItemLimit() {
		return this.getResources().getInteger(R.integer.setting_itemlimit_notifications);
	}
	
	@Override
	protected boolean getData() {
		// The notification request is made only when the base class reports success, and that same
		// result is returned.
		boolean success = super.getData();
		
		if (success) {
			api.getUserNotifications();
		}
		
		return success;
	}
	
	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> items) {
		// Passing getDataProjectionArray() gives the adapter the same column list that defines the
		// fetched data.
		return new NotificationAdapter(parent, R.layout.listitem_notification, items, getDataProjectionArray(), this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onListItemSelected(MultiMap item) {
		final String objectId = item.getString(NotificationAdapter.ID);
		final String type = item.getString(NotificationAdapter.TYPE);
		
		// A null type, or one matching none of the four branches, causes no navigation. Games use
		// the generic GTDetailActivity bundle, and each other type uses its own activity's bundle.
		if (type != null) {
			if (type.equals(NotificationAdapter.TYPE_GAME)) {
				gotoActivity(GameActivity.class, GTDetailActivity.generateParameterBundle(objectId));
				
			} else if (type.equals(NotificationAdapter.TYPE_CHALLENGE)) {
				gotoActivity(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(objectId));
				
			} else if (type.equals(NotificationAdapter.TYPE_CLAIM)) {
				gotoActivity(ClaimProfileActivity.class, ClaimProfileActivity.generateParameterBundle(objectId));
				
			} else if (type.equals(NotificationAdapter.TYPE_USER)) {
				gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(objectId));
			}
		}
	}
}
