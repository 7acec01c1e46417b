/*
 * Fragment that lists game categories and takes its projection, empty text, loading text and
 * adapter from resources. getData runs the base step and, only on success, requests categories
 * using the parent's scope type, scope id and type. Selecting a category opens ListGameActivity
 * with BUNDLE scope on the app's bundle id, plus a filter map that holds the category id.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.GameCategoryAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListGameCategoryFragment extends GTListFragment {
	
	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_game_category_list);
	}

	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_game_categories);
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading_categories);
	}
	
	@Override
	protected boolean getData() {
		// The base result decides whether the category request is made at all, and that result is
		// passed back unchanged.
		boolean success = super.getData();
		if( success ) {
			api.getCategoriesList(listParent.getScopeType(), listParent.getScopeId(), getType());
		}
		return success;
	}
	
	private String getType() {
		// When the host is not a ListGameCategoryActivity, type stays null and the request is sent
		// without one.
		String type = null;
		
		if( listParent instanceof ListGameCategoryActivity ) {
			type  = ((ListGameCategoryActivity)listParent).getType();
		}
		
		return type;
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> items) {
		// The adapter gets the same projection array resource that getDataProjectionArray uses for
		// the data request.
		return new GameCategoryAdapter(parent, R.layout.listitem_game_category, items, getDataProjectionArray());
	}

	@Override
	protected void onListItemSelected(MultiMap item) {
		String objectId = item.getString(GameCategoryAdapter.ID);
				
		// A HashMap is Serializable, so it passes the check in
		// ListGameActivity.generateParameterBundle and arrives as "list.filters".
		Map<String,String> filters = new HashMap<String,String>();
		filters.put(ListGameActivity.FILTER_CATEGORY, objectId);
		// The new list takes the app's bundle id as a string, not this list's scope; for example,
		// category id "7" gives a filter map of {FILTER_CATEGORY: "7"}.
		gotoActivity(ListGameActivity.class, ListGameActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId()), filters));
	}
	
}
