/*
 * Base activity for a screen about one object, identified by an id and optionally titled. The
 * parameters travel in bundles under activity.objectId and activity.title. generateParameterBundle
 * builds them, onCreate reads them from saved state or else from the launch intent, and
 * onSaveInstanceState writes them back. It also turns on up navigation, with the home item closing
 * the activity, and stopLoadingAnimation hides the loading fragment.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.LoadingFragment;

public abstract class GTDetailActivity extends GTBaseActivity {

    private String objectId;
    private String title;

    public static Bundle generateParameterBundle(String objectId) {
        return generateParameterBundle(objectId, false);
    }

    /**
     * isTitle decides which slot the single string fills; the other is left out of the bundle.
     */
    public static Bundle generateParameterBundle(String titleOrId, boolean isTitle) {
        return isTitle ? generateParameterBundle(null, titleOrId) : generateParameterBundle(titleOrId, null);
    }

    public static Bundle generateParameterBundle(String objectId, String title) {
        Bundle bundle = new Bundle();
        // Null values are omitted, so unpackParamBundle finds no key and keeps the current fields.
        if (objectId != null) {
            bundle.putString("activity.objectId", objectId);
        }
        if (title != null) {
            bundle.putString("activity.title", title);
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority; the intent extras are read only when saved state is null or
        // has no objectId, and a title in the extras then replaces one taken from saved state.
        if (!unpackParamBundle(savedInstanceState)) {
            unpackParamBundle(getIntent().getExtras()); // should only be from call to start activity
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            if (title != null) {
                setABTitle(title, bar);
            }
        }
        // subclass still have to inflate their layout
    }

    /**
     * Reads objectId and title from the bundle.
     *
     * @return true if the bundle contained an objectId
     */
    protected boolean unpackParamBundle(Bundle savedInstanceState) {
        boolean retVal = false;
        // The title is read on its own, but only the presence of the id decides the return value.
        if (savedInstanceState != null && savedInstanceState.containsKey("activity.title")) {
            title = savedInstanceState.getString("activity.title");
        }
        if (savedInstanceState != null && savedInstanceState
                .containsKey("activity.objectId")) {
            objectId = savedInstanceState.getString("activity.objectId");

            retVal = true;
        }

        return retVal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (objectId != null) {
            outState.putString("activity.objectId", objectId);
        }
        if (title != null) {
            outState.putString("activity.title", title);
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Set the title for this activity. Call after onCreate.
     *
     * @param title
     */
    public void setABTitle(String title) {
        setABTitle(title, getSupportActionBar());
    }

    public void setABTitle(String title, ActionBar bar) {
        // Without an action bar the title is not stored either, so onSaveInstanceState will not
        // save it.
        if (bar != null) {
            this.title = title;
            bar.setTitle(title);
        }
    }

    protected void stopLoadingAnimation() {
        FragmentManager fm = getSupportFragmentManager();
        // Looks up the fragment with id frgLoading; in a layout without it this method does
        // nothing.
        LoadingFragment frgLoading = (LoadingFragment) fm.findFragmentById(R.id.frgLoading);
        if (frgLoading != null) {
            frgLoading.stopLoadingAnimation();
            // After its animation stops, the fragment is hidden rather than removed.
            fm.beginTransaction().hide(frgLoading).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
