package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ScoreAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One leaderboard tab: the main board, a separator, then the board around the user. The filter (null = all-time,
 * else a {@link com.zalvavik.whitelabel.constant.C.leaderboardFilterType}) is kept in the arguments.
 */
public class ListScoreFragment extends GTListFragment {

    /** Argument keys */
    protected static final String FILTER = "listScore.filter";

    public ListScoreFragment withFilter(String filter) {
        putArgument(FILTER, filter);
        return this;
    }

    /** Only before the fragment is added (the pager adapters call the with... methods on a new fragment). */
    protected void putArgument(String key, String value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(key, value);
    }

    protected String getArgument(String key) {
        Bundle args = getArguments();
        return (args != null) ? args.getString(key) : null;
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_score_list);
    }

    @Override
    protected boolean getData() {
        boolean success = super.getData();
        if (success) {
            api.getScoreList(listParent.getScopeType(), listParent.getScopeId(), getArgument(FILTER),
                    getUserPointTypes());
        }
        return success;
    }

    /**
     * @return the parameters that pick the own board; null = the current user's
     */
    protected Map<String, String> getUserPointTypes() {
        return null;
    }

    protected String getMainBoardName() {
        return ScoreAdapter.MAIN_BOARD;
    }

    protected String getOwnBoardName() {
        return ScoreAdapter.USER_BOARD;
    }

    /**
     * The reply holds two boards and no list: show them as one list, the own board after a separator row.
     */
    @Override
    public void displayData(MultiMap data) {
        String listKey = getString(R.string.key_list);
        if (!data.containsKey(listKey)) {
            List<MultiMap> items = new ArrayList<MultiMap>();
            List<MultiMap> mainBoard = data.getList(getMainBoardName());
            List<MultiMap> ownBoard = data.getList(getOwnBoardName());
            if (mainBoard != null) {
                items.addAll(mainBoard);
            }
            if (ownBoard != null) {
                MultiMap separator = new MultiMap();
                separator.putBoolean(ScoreAdapter.SEPARATOR, true);
                items.add(separator);
                items.addAll(ownBoard);
            }
            data.putList(listKey, items);
        }
        super.displayData(data);
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new ScoreAdapter(parent, R.layout.listitem_score, items, getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(item.getString(ScoreAdapter.USER_ID)));
    }
}
