/*
 * Shows games in a horizontally scrolling layout on a detail-activity base, and keeps list
 * parameters in its own fields: scope type, scope id and filters. generateParameterBundle builds
 * the detail bundle for objectId and adds each non-null value under a "list." key.
 * unpackParamBundle reads those keys back into fields that the getters expose. setupFragments is
 * overridden to add nothing, and the layout is set in onCreate.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

import java.io.Serializable;
import java.util.Map;

public class ListGameHorizontalScrollActivity extends GTDetailActivity {
	public static final String FILTER_CATEGORY = C.connection.url.filter.category;
	
	/**
	 ********
	 * Analytics
	 ********
	 */
	@Override
	protected String getAnalyticsScreenName() {
		// The scope comes from this class's own field, which unpackParamBundle fills from
		// "list.scopeType".
		String screenName = null;
		switch (getScopeType()) {
		case BUNDLE:
			screenName = getString(R.string.analytics_key_view_list_games);
			break;
		case USER:
			screenName = getString(R.string.analytics_key_view_user_games);
			break;
		}
		return screenName;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set only after the base onCreate has run.
		setContentView(R.layout.activity_gamelist_horizontalscroll);
	}
	
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId) {
		return generateParameterBundle(scopeType, objectId, null);
	}
	
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId, Map<String,String> filters) {
		// objectId serves as both the detail id and the scope id stored below.
		Bundle paramBundle = GTDetailActivity.generateParameterBundle(objectId);
		
		// Null arguments are skipped, so their keys are absent and the matching fields stay null
		// after unpacking.
		if( scopeType != null ) {
			paramBundle.putSerializable("list.scopeType", scopeType);
		}
		if( objectId != null ) {
			paramBundle.putString("list.scopeId", objectId);
		}
		// A map that is not Serializable is dropped, leaving filters null on the new screen.
		if( filters != null && filters instanceof Serializable) {
			paramBundle.putSerializable("list.filters", (Serializable)filters);
		}
				
		return paramBundle;
	}
	
	/**
	 * Each field is null unless its "list." key was present in the extras.
	 */
	protected APIConnector.ListScope scopeType = null;
	protected String scopeId = null;
	protected Map<String,String> filters = null; 
	
	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		// When the base unpack fails, none of the list fields are read.
		if( !super.unpackParamBundle(bundle) ) return false;
		
		if( bundle.containsKey("list.scopeType") ) {
			// Cast that depends on generateParameterBundle having stored a ListScope enum value.
			scopeType = (APIConnector.ListScope)bundle.getSerializable("list.scopeType"); 
		}
		if( bundle.containsKey("list.scopeId") ) {
			scopeId = bundle.getString("list.scopeId");
		}
		if( bundle.containsKey("list.filters") ) {
			// Unchecked cast that depends on the stored map holding string keys and values.
			filters = (Map<String,String>)bundle.getSerializable("list.filters");
		}
		
		return true;
	}
	
	/**
	 * Overridden to add no fragments from code.
	 */
	@Override
	protected void setupFragments(FragmentManager fm) {}
	
	public APIConnector.ListScope getScopeType() { return scopeType; }
	
	public String getScopeId() { return scopeId; }
	
	public Map<String,String> getFilters() { return filters; }
	
}
