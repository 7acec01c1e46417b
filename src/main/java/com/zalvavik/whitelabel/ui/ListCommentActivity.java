/*
 * Hosts the comment list for a challenge, a claim or a game. It sets the chat title and the
 * comment layout on top of the base list activity. It picks an analytics screen name from the
 * scope.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Class to represent list of comments as Activity object
 *
 *
 */
public class ListCommentActivity extends GTListActivity {
    @Override
    protected String getAnalyticsScreenName() {
        String screenNameKey = null;
        // No scope gives a null screen name; so does any scope other than CHALLENGE or CLAIM.
        if(getScopeType() == null) {
            return screenNameKey;
        }
        switch(getScopeType()) {
            case CHALLENGE:
                screenNameKey = getString(R.string.analytics_key_view_challenge_comments);
                break;
            case CLAIM:
                screenNameKey = getString(R.string.analytics_key_view_claim_comments);
                break;
        }
        return screenNameKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every scope except GAME gets the chat title, including a null scope.
        if(getScopeType() != APIConnector.ListScope.GAME)
            setABTitle(getResources().getString(R.string.title_chat));
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        // The comment layout is set after the base class has prepared the fragments.
        setContentView(R.layout.list_comment);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Comment rows are not opened through the activity, so this call always throws.
        throw new NegligentParentException();
    }
}
