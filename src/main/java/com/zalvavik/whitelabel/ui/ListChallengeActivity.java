/*
 * Lists challenges for a list scope in one of four modes: keyword search, the current user's
 * accepted challenges, bookmarks, or a plain scope list. The static generateParameterBundle
 * helpers set the flags and keywords, which unpackParamBundle reads back after the base class
 * accepts the bundle. onSaveInstanceState writes the same keys. A search Intent in onCreate
 * overrides the scope with the app's bundle and enables the search menu, and the accepts or
 * bookmarks flag then decides the title. Selecting an item throws NegligentParentException.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Activity to show list of challenges based on a list scope
 */
public class ListChallengeActivity extends GTListActivity {

    /**
     * These keys are used both in parameter bundles and in saved instance state.
     */
    private static final String KEY_KEYWORDS = "keywords";
    private static final String KEY_ACCEPTS = "accepts";
    private static final String KEY_BOOKMARKS = "bookmarks";

    protected String keywords = null;
    protected boolean isSearch = false;
    protected boolean isAccepts = false;
    protected boolean isBookmarks = false;

    @Override
    protected String getAnalyticsScreenName() {
        // Only the accepts list reports an analytics screen name; every other mode returns null.
        return isAccepts() ? getString(R.string.analytics_key_view_todo) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A search Intent replaces any scope from the parameters with BUNDLE scope on
        // App.getBundleId() and titles the screen with the query text.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            isSearch = true;
            keywords = intent.getStringExtra(SearchManager.QUERY);
            setScopeType(APIConnector.ListScope.BUNDLE);
            setScopeId(String.valueOf(App.getBundleId()));
            setABTitle(keywords);
        }

        // This runs after the search branch, so an accepts or bookmarks title replaces the keyword
        // title, and accepts wins if both flags are set.
        if (isAccepts()) {
            setABTitle(getString(R.string.title_accepts));
        } else if (isBookmarks()) {
            setABTitle(getString(R.string.title_bookmarks));
        }
    }

    /**
     * Get param bundle for a list of accepted challenges of the logged in user.
     *
     * @return param bundle constructed
     */
    public static Bundle generateParameterBundleForAccepts() {
        // The accepts list is always scoped to the logged-in user.
        Bundle paramBundle = generateParameterBundle(APIConnector.ListScope.USER,
                AppSession.curUserId());

        paramBundle.putBoolean(KEY_ACCEPTS, true);
        return paramBundle;
    }

    /**
     * Get param bundle for a list of bookmarked challenges within a list scope.
     *
     * @return param bundle constructed
     */
    public static Bundle generateParameterBundleForBookmarks(APIConnector.ListScope scopeType,
            String scopeId) {
        Bundle paramBundle = generateParameterBundle(scopeType, scopeId);

        // The bookmarks flag works with any scope type and id the caller passes.
        paramBundle.putBoolean(KEY_BOOKMARKS, true);
        return paramBundle;
    }

    /**
     * Get param bundle for the keywords.
     *
     * @return param bundle constructed
     */
    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId,
            String keywords) {

        Bundle paramBundle = generateParameterBundle(scopeType, objectId);
        paramBundle.putString(KEY_KEYWORDS, keywords);

        return paramBundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle bundle) {
        if (!super.unpackParamBundle(bundle)) {
            return false;
        }

        // getBoolean returns false for a missing key, so both flags are reset on each unpack,
        // while keywords keep their earlier value unless the key is present.
        isAccepts = bundle.getBoolean(KEY_ACCEPTS);
        isBookmarks = bundle.getBoolean(KEY_BOOKMARKS);
        if (bundle.containsKey(KEY_KEYWORDS)) {
            keywords = bundle.getString(KEY_KEYWORDS);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        if (isSearch) {
            getMenuInflater().inflate(R.menu.menu_search_challenges, menu);
        }
        return isSearch;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int itemId = item.getItemId();
        if (itemId == R.id.option_search_challenges) {
            // The search option opens the system search UI again instead of passing the item to
            // the base class.
            onSearchRequested();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keywords are saved only when non-null, so a restored state never carries a null keyword
        // entry.
        outState.putBoolean(KEY_ACCEPTS, isAccepts);
        outState.putBoolean(KEY_BOOKMARKS, isBookmarks);
        if (keywords != null) {
            outState.putString(KEY_KEYWORDS, keywords);
        }
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        setContentView(R.layout.list_challenge);
    }

    /**
     * Challenge item selection is not handled by this activity
     */
    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Every selection throws, so handling is left to whatever catches
        // NegligentParentException.
        throw new NegligentParentException();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Getters and Setters
    ///////////////////////////////////////////////////////////////////////////

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public boolean isAccepts() {
        return isAccepts;
    }

    public void setAccepts(boolean isAccepts) {
        this.isAccepts = isAccepts;
    }

    public boolean isBookmarks() {
        return isBookmarks;
    }

    public void setBookmarks(boolean isBookmarks) {
        this.isBookmarks = isBookmarks;
    }

}
