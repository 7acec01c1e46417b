/*
 * Shows the notification list screen: it reports its analytics screen name, lets the base list
 * activity set up fragments before loading the notification layout, and throws
 * NegligentParentException for any item selection passed to it.
 */
package com.zalvavik.whitelabel.ui;

import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class ListNotificationActivity extends GTListActivity { 
	@Override
	protected String getAnalyticsScreenName() {
		return this.getString(R.string.analytics_key_view_notifications);
	}
	
	@Override
	protected void setupFragments(FragmentManager fm) {
		super.setupFragments(fm);
		
		setContentView(R.layout.list_notification);
	}
	
	@Override
	public void onListItemSelected(MultiMap item) throws NegligentParentException {
		throw new NegligentParentException();
	}
}
