/*
 * Shows a list of games scoped to a bundle or a user, and carries an optional map of string
 * filters in the launch extras. Callers build those extras with generateParameterBundle, which
 * adds the filters under "list.filters" to the base list parameters. onCreate unpacks the extras
 * before the base onCreate runs, and fragments then read the filters through getFilters. On every
 * resume, the fragment in gameFrgList is told to refresh its cards if it is a ListGameFragment,
 * and a config flag decides whether a search item appears in the menu.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

import java.io.Serializable;
import java.util.Map;

public class ListGameActivity extends GTListActivity {

	/**
	 * Filter key that ListGameCategoryFragment uses when it puts a category id into the filter map
	 * it sends here.
	 */
	public static final String FILTER_CATEGORY = C.connection.url.filter.category;
	
	/**
	 * Analytics
	 */
	@Override
	protected String getAnalyticsScreenName() {
		// Stays null for any scope other than BUNDLE or USER.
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
	protected void setupFragments(FragmentManager fm) {
		super.setupFragments(fm);
		setContentView(R.layout.list_game);
	}
	
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId) {
		// The shorter overloads pass null for the title or filters they lack, and all of them end
		// in the four-argument version.
		return generateParameterBundle(scopeType, objectId, null, null);
	}
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId, String title) {
		return generateParameterBundle(scopeType, objectId, title, null);
	}
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId, Map<String,String> filters) {
		return generateParameterBundle(scopeType, objectId, null, filters);	
	}
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId, String title, Map<String,String> filters) {
		Bundle bundle = GTListActivity.generateParameterBundle(scopeType, objectId, title);
		
		// A HashMap passes this check, but a map that is not Serializable is dropped without
		// notice, so the activity opens with filters left null.
		if( filters != null && filters instanceof Serializable ) {
			bundle.putSerializable("list.filters", (Serializable)filters);
		}
		
		return bundle;
	}
	
	/**
	 * Null unless the launch extras held "list.filters".
	 */
	protected Map<String,String> filters = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Unpacked before super.onCreate, so filters is already set while the base onCreate runs.
		unpackParamBundle(getIntent().getExtras());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		// When the base unpack fails, the filters are not read and false is passed back.
		if( !super.unpackParamBundle(bundle) ) return false;
		if( bundle.containsKey("list.filters") ) {
			// Unchecked cast that depends on the writer having stored a Map<String,String>, as
			// generateParameterBundle does.
			filters = (Map<String,String>)bundle.getSerializable("list.filters");
		}
		
		return true;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The search item is inflated only when the constant config flag allows it.
		if( C.optionsMenu.allowChallengeSearch ) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.menu_search_challenges, menu);
		}
				
		// Returns true so the menu is shown whether or not the search item was added.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		
		switch(item.getItemId()) {
		case R.id.option_search_challenges:
			// Starts the activity's search, and the item counts as handled.
			onSearchRequested();
			break;
		default:
			// Every other item is left to the base class, and its result is returned.
			retValue = super.onOptionsItemSelected(item);
		}
		
		return retValue;
	}
	
	public Map<String,String> getFilters() { return filters; }

	/**
	 * The activity does not handle item selection itself: any call throws
	 * NegligentParentException.
	 */
	public void onListItemSelected(MultiMap item) throws NegligentParentException {
		throw new NegligentParentException();
	}
	
	////////////////////////////////////////////////////////////////////////
	/////////////////////////  Activity Lifecycle  /////////////////////////
	////////////////////////////////////////////////////////////////////////

	@Override
    public void onResume() {
		super.onResume();
		
    	// Runs on each resume, including the first one after creation, so the cards are refreshed
    	// again after returning from another screen.
    	FragmentManager fm = getSupportFragmentManager();
    	if( fm != null ) {
    		Fragment childFrag = fm.findFragmentById(R.id.gameFrgList);
    		// The instanceof test also covers the case where no fragment is found under
    		// gameFrgList.
    		if( childFrag instanceof ListGameFragment ) {
    			((ListGameFragment)childFrag).forceRefreshCards();
    		}
    	}
	}
}
