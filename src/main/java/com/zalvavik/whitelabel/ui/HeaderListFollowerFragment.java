/*
 * Shows a user's followers, or the users they follow when viewFollowing is set, using the
 * header-list base fragment. The adapter choice, empty text and API request all read
 * viewFollowing, so it should be set before data loads. Tapping a row opens that user's profile,
 * and a row's follow button sends a follow request and marks the row as followed.
 */
package com.zalvavik.whitelabel.ui;

import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTHeaderListFragment;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;
import com.zalvavik.whitelabel.ui.adapter.FollowerHeaderListAdapter;

import java.util.List;

public abstract class HeaderListFollowerFragment extends GTHeaderListFragment {
	/**
	 * False requests the followers list and shows the followers empty text; true requests the
	 * following list and its empty text.
	 */
	protected boolean viewFollowing = false;
	
	@Override
	protected String[] getDataProjectionArray() {
		return this.getStringArray(R.array.projection_get_user_follower_list);
	}
	
	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {
		// Both adapters share the row layout, projection and this fragment as listener; only the
		// header case uses the header-aware one.
		return this.hasHeader() ? new FollowerHeaderListAdapter(this.parent, R.layout.listitem_follower, dataList, this.getDataProjectionArray(), this) :
			new FollowerAdapter(this.parent, R.layout.listitem_follower, dataList, this.getDataProjectionArray(), this);
	}
	
	@Override
	protected String getDefaultEmptyText() {
		return this.viewFollowing ? this.getString(R.string.txt_empty_following) : this.getString(R.string.txt_empty_followers);
	}
	
	@Override
	protected String getDefaultLoadingText() {
		return this.getString(R.string.txt_loading_follower);
	}
	
	@Override
	protected boolean getData() {
		boolean success = super.getData();
		if (success) {
			// Sent only after the base getData succeeds, scoped by listParent's scope type and id;
			// the base result is returned unchanged.
			this.api.getUserFollowerList(this.viewFollowing, this.listParent.getScopeType(), this.listParent.getScopeId());
		}
		return success;
	}
	
	@Override
	protected void onListItemSelected(MultiMap data) {
		String objectId = data.getString(FollowerAdapter.ID);
		this.gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(objectId));
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		int id = view.getId();
		if (this.isListItem(view.getTag())) {
			ListView lv = this.getListView();
			// The tag carries the row index as an Integer; with a header, tag 2 reads ListView
			// item 3.
			int position = (Integer) view.getTag();
			// The header row shifts list positions by one
			MultiMap listItem = (MultiMap) lv.getItemAtPosition(position + (this.hasHeader() ? 1 : 0));
			if (listItem != null) {
				FollowerAdapter adapter = null;
				
				switch (id) {
					case R.id.btUserFollow:
						if (listItem.getString(FollowerAdapter.ID) != null) {
							adapter = (FollowerAdapter) this.getListAdapter();
							// The button is hidden first and the row is marked followed right
							// after doFollow is called; both adapter calls use the unshifted
							// position.
							adapter.hideFollowButton(position);
							this.api.doFollow(listItem.getString(FollowerAdapter.ID));
							adapter.updateFollowStatus(position, true);
						}
						break;
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																										 //
	// 								Methods for getters and setters of member variables						 //
	//																										 //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean isViewFollowing() { return this.viewFollowing; }
	public void setViewFollowing(boolean viewFollowing) { this.viewFollowing = viewFollowing; }
}
