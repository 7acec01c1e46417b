/*
 * Lists game categories for a bundle, optionally narrowed by a type string.
 * generateParameterBundle always sets BUNDLE scope with the given id and adds "type" only when it
 * is non-null. unpackParamBundle reads that key back into type, which ListGameCategoryFragment
 * fetches through getType for its category request. Under USER scope the action bar shows the
 * my-game-categories title, and the activity's own item selection always throws.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class ListGameCategoryActivity extends GTListActivity {

	private static final String KEY_TYPE = "type";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The factories here always set BUNDLE scope, so USER arrives only through extras built
		// another way.
		if( getScopeType() == APIConnector.ListScope.USER ) {
			this.setABTitle(this.getString(R.string.title_my_game_categories));			
		}
	}
	
	public static Bundle generateParameterBundle(String bundleId) {
		return generateParameterBundle(bundleId, null);
	}
	
	public static Bundle generateParameterBundle(String bundleId, String type) {
		Bundle paramBundle = GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId);
		
		// A null type leaves the key out, so type stays null after unpacking and the request is
		// sent with a null type.
		if( type != null ) {
			paramBundle.putString(KEY_TYPE, type);		
		}
		
		return paramBundle;
	}
	
	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		// If the base unpack fails, false is returned before type is read.
		if( !super.unpackParamBundle(bundle) ) return false;
		
		if( bundle.containsKey(KEY_TYPE) ) {
			type = bundle.getString(KEY_TYPE);
		}
		
		return true;
	}

	@Override
	protected void setupFragments(FragmentManager fm) {
		super.setupFragments(fm);
		setContentView(R.layout.list_game_category);
	}
	
	public void onListItemSelected(MultiMap item) throws NegligentParentException {
		throw new NegligentParentException();
	}
	
	/**
	 * Null unless the extras held "type".
	 */
	protected String type = null; 
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
