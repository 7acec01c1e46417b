package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.GalleryAdapter;

import java.util.List;

/**
 * GalleryFragment is a list fragment that displays a 3 column grid layout of images,
 * relying on the {@link GalleryAdapter} to do the real work.
 * 
 * Extends {@link GTListFragment}.
 * 
 */
public class GalleryFragment extends GTListFragment {

    /**
     * Passed to the adapter, which lays out three images per row.
     */
    private static final int NUM_PICS_PER_ROW = 3;

    public static Bundle generateItemDisplayBundle(MultiMap item) {
        Bundle parameters = new Bundle();
        // TODO: Do we want to do anything then when item is selected?
        return parameters;
    }

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_claim_list_images);
	}

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_claim);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading_claims);
    }

    @Override
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_claims_images);
    }

    @Override
    protected boolean getData() {
        // Ensure to call the super version so we retain the same functionality.
        boolean success = super.getData();

        // The claim list request is made only when the base load succeeded.
        if (!success){
        	return success;
        }

    	// Extra bit to fully support the mobile claim list API route. (Listing)
        if (listParent.getScopeType() != null) {
            // Scoped to the parent's scope when it has one; otherwise the claim list is requested
            // without a scope.
            api.getClaimList(listParent.getScopeType(), listParent.getScopeId(), true);
        } else {
            api.getClaimList(null, null, true);
        }

        return success;
    }
    
    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        GalleryAdapter adapter = new GalleryAdapter(
                parent,
                R.layout.listitem_gallery,
                items,
                getDataProjectionArray(),
                this,
                NUM_PICS_PER_ROW);
        // Control the subscription for API events!
        if (adapter != null) {
            // Each new adapter subscribes here, and onDestroy unsubscribes it.
            adapter.subscribeToEvents();
        }
        return adapter;
    }

	@Override
	protected void onListItemSelected(MultiMap item) {
        // Do nothing.
	}

    // Touch Listeners

	@Override
	public void onClick(View v) {
        super.onClick(v);

        int vId = v.getId();

        System.out.println("Tap detected!");

        switch(vId) {
            case R.id.imgGalleryItem:
                // The view must carry an Integer under key_id; unboxing throws if it is missing.
                // Ids of zero or below are ignored.
                int objectId = (Integer) v.getTag(R.id.key_id);
                if (objectId > 0) {
                    System.out.println("Tapped on claim ID: " +objectId);
                    gotoActivity(ClaimProfileActivity.class, GTDetailActivity.generateParameterBundle(String.valueOf(objectId)));
                }
            // Falling through into default is harmless because default only breaks.
            default:
                // Do nothing.
                break;
        }
	}


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The photos menu is only added when hosted by ListClaimActivity.
        if (parent instanceof ListClaimActivity) {
            inflater.inflate(R.menu.menu_list_claim_photos, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId == R.id.option_feed) {
            // Go to the other tab.
            parent.showFragment(ListClaimActivity.NORMAL);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // Activity life cycle + ad hoc

    @Override
    public void onDestroy() {
        // Note: Must unsubscribe the control of the API events here - very important!
        GalleryAdapter adapter = getTypedListAdapter();
        if (adapter != null) {
            // Pairs with the subscribe in getNewAdapter, so the adapter stops receiving API events
            // once the fragment is gone.
            adapter.unsubscribeFromEvents();
        }
        super.onDestroy();
    }

}
