/*
 * Shows a paged list of users who follow, or are followed by, someone, depending on a flag read
 * from the hosting activity during creation. The flag picks the action bar title, the empty-list
 * text and the direction of the list request. Tapping a row opens that user's profile, and a row's
 * follow button hides itself and sends a follow request.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;

import java.util.List;

public class ListFollowerFragment extends GTListFragment {
	protected boolean viewFollowing = false;
	
	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_followers);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast requires the parent to be a ListFollowerActivity; any other host throws
		// ClassCastException.
		viewFollowing = ((ListFollowerActivity) parent).isViewFollowing();
		
		if( viewFollowing ) {
			listParent.setABTitle(getString(R.string.title_following));
		} else {
			listParent.setABTitle(getString(R.string.title_followers));
		}
	}
	
	/**
	 * Ignores the item and always returns an empty Bundle.
	 */
	public static Bundle generateItemDisplayBundle(MultiMap item) {
		return new Bundle();
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_user_follower_list);
	}

	@Override
	protected String getDefaultEmptyText() {
		return viewFollowing ? getString(R.string.txt_empty_following) : getString(R.string.txt_empty_followers);
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading_follower);
	}

	@Override
	protected int getDefaultItemLimit() {
		return getResources().getInteger(R.integer.setting_itemlimit_follower);
	}

	@Override
	protected boolean getData() {
		// The follower request is sent only when the base step succeeds, and that same result is
		// returned.
		boolean success = super.getData();
		if( success ) {
			// The flag selects following versus followers; the scope type and id come from the
			// list parent.
			api.getUserFollowerList(viewFollowing, listParent.getScopeType(), listParent.getScopeId());
		}
		return success;
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> items) {
		return new FollowerAdapter(parent, R.layout.listitem_follower, items, getDataProjectionArray(), this);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onListItemSelected(MultiMap item) {
		String objectId = item.getString(FollowerAdapter.ID);
		gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(objectId));
		
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		final int id = view.getId();
		// Views whose tag is not a list item are ignored; for the rest the tag holds the row
		// position as an Integer.
		if( !isListItem(view.getTag()) ) return;
		
        ListView lv = getListView();
		int position = ((Integer)view.getTag());
		MultiMap listItem = (MultiMap)lv.getItemAtPosition(position);
		
		if( listItem == null ) return;
		switch( id ) {
		case R.id.btUserFollow:
			// Rows with no ID send no follow request.
			if( listItem.getString(FollowerAdapter.ID) == null ) { break; }
			FollowerAdapter adapter = (FollowerAdapter)getListAdapter();
			adapter.hideFollowButton(position);
			api.doFollow(listItem.getString(FollowerAdapter.ID));
			// The row is marked as followed right after the request call, without checking any
			// result.
			adapter.updateFollowStatus(position, true);
			break;
		}
	}
	
}
