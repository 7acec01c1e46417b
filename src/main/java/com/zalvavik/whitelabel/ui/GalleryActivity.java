/*
 * List screen for a gallery. It keeps the base list setup and then sets its own layout, and every
 * item selection throws. The action bar Up button returns to MainActivity, while all other menu
 * items are passed to the base class.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * 
 * Extends {@link GTListActivity}.
 * 
 */
public class GalleryActivity extends GTListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        setContentView(R.layout.list_gallery);
    }

	@Override
	public void onListItemSelected(MultiMap item)
			throws NegligentParentException {
		// Selection is not handled here, so every selected item raises NegligentParentException to
		// the caller.
		throw new NegligentParentException();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            // Respond to the action bar's Up/Home button
            NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

}
