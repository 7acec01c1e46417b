/*
 * Hosts the team list and, when started with ACTION_SEARCH, turns itself into a team search over
 * the app's bundle. In that case onCreate stores the query, switches the scope and puts the query
 * in the title. ListTeamFragment then reads the query through getKeywords when it loads.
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
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Teams of a list scope ({@link ListTeamFragment}); also the search target for teams (ACTION_SEARCH, in the bundle).
 */
public class ListTeamActivity extends GTListActivity {

    /**
     * Stays null unless the activity was started by a search.
     */
    protected String keywords = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // For a search, the scope becomes BUNDLE with App.getBundleId as its id, replacing
        // whatever scope the base onCreate set, and the query becomes the action bar title.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            keywords = intent.getStringExtra(SearchManager.QUERY);
            setScopeType(APIConnector.ListScope.BUNDLE);
            setScopeId(String.valueOf(App.getBundleId()));
            setABTitle(keywords);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The search option is added only when C.optionsMenu.allowTeamSearch is set; returning
        // true shows the menu either way.
        if (C.optionsMenu.allowTeamSearch) {
            getMenuInflater().inflate(R.menu.menu_search_teams, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_search_teams) {
            // Starts the platform search request and consumes the click.
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        // The content view is set only after super.setupFragments has run.
        setContentView(R.layout.list_team);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Any item selection routed to this activity throws NegligentParentException.
        throw new NegligentParentException();
    }

    public String getKeywords() {
        return keywords;
    }
}
