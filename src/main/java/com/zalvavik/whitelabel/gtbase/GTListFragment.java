/*
 * Drives a ListView from paged API results. Each page is appended to a GTListAdapter, and a "See
 * More" footer, a loading animation, a refresh action-bar button and pull-to-refresh are kept in
 * step with it. On first creation the fragment builds a DataUpdateHandler around itself and an API
 * that uses that handler. It then resets paging and either rebuilds the list from the saved bundle
 * or calls getData. The GTDataUpdatable callbacks displayData, handleException and handleAPIError
 * set hasSeeMore and hasFullyLoaded and redraw. Refresh resets the flags, reloads and shows the
 * loading view. Subclasses supply the projection array, the adapter factory and item selection.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.behavior.DefaultLoadingImageBehavior;
import com.zalvavik.whitelabel.component.behavior.DefaultStopLoadingBehavior;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.callback.GTListParent;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.ui.exception.UIException;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * When the created view is an underlying ListView, this class prepares
 * the platform for streamlined interactions with the API.
 */
public abstract class GTListFragment extends ListFragment implements View.OnClickListener, GTDataUpdatable, SessionStateListener, View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * setRefreshIcon returns without effect while this is null.
     */
    protected MenuItem mnuRefresh = null;
    protected MenuItem mnuSlideMenu = null;

    /**
     * Holds the last result of getData. While it is false, onResume and onSessionStateChange call
     * getData again.
     */
    protected boolean fetchNow = false;
    protected API api;
    protected GTBaseActivity parent;
    protected DataUpdateHandler handler;
    protected GTListParent listParent;
    /**
     * When true, the next displayData swaps in a fresh empty adapter before appending, so a
     * refresh drops the old rows. It is cleared after the first displayData and set again by
     * resetFlags.
     */
    private boolean refresh = true;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Read from key_more in every response; decides whether showSeeMoreFooter keeps or removes the
     * footer.
     */
    private boolean hasSeeMore = true;
    /**
     * Until this is true, redrawView keeps the loading animation up and leaves the empty text
     * blank.
     */
    private boolean hasFullyLoaded = false;
    /**
     * Lets onResume restart the animation that onPause stopped when a load is still pending.
     */
    private boolean isLoading = false;
    /**
     * Set back to true in onDestroy, so handler and API are rebuilt only after construction or
     * destruction. A view recreated on the same instance reuses the existing api.
     */
    private boolean isNewlyCreated = true;

    /**
     * Construct view at creation. Uses R.layout.fragment_list.
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.fragment_list, inflater, container);
    }

    protected View createListView(int viewResourceId, LayoutInflater inflater, ViewGroup container) {
        return createListView(viewResourceId, inflater, container, true);
    }

    /**
     * Both imgLoadingBackground and swpList are optional in the layout; each is null-checked
     * before use.
     */
    protected View createListView(int viewResourceId, LayoutInflater inflater, ViewGroup container, boolean hasMenu) {
        setHasOptionsMenu(hasMenu);

        View view = inflater.inflate(viewResourceId, container, false);

        ImageView imgLoadingBackground = (ImageView) view.findViewById(R.id.imgLoadingBackground);
        if (imgLoadingBackground != null) {
            DisplayUtil.bindResourceImage(imgLoadingBackground, R.drawable.loading_background);
        }

        // Setup the pull to refresh swipe layout.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swpList);
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(this);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_list, menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A cast failure is reported and parent stays null. Later code that inflates the footer,
        // shows toasts or builds intents from parent assumes it was set.
        try {
            this.parent = (GTBaseActivity) activity;
        } catch (ClassCastException ex) {
            App.resolveException(new UIException(getClass() + ": Error while attaching to parent", ex));
        }

        // Without a GTListParent activity, onListItemClick falls back to this fragment's own
        // onListItemSelected.
        if (this.parent instanceof GTListParent) {
            this.listParent = (GTListParent) this.parent;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Analytics.
        if (this.parent != null && TextUtils.isEmpty(this.parent.getAnalyticsScreenName())) {
            App.sendAnalyticsScreenNameHit(getAnalyticsScreenName());
        }

        // Draw the default view.
        redrawView();

        if (isNewlyCreated) {
            onNewlyCreated(savedInstanceState);
        }

        isNewlyCreated = false;
    }

    /**
     * Order matters: the API takes the handler, and resetFlags sets paging only once api exists.
     */
    protected void onNewlyCreated(Bundle savedInstanceState) {
        this.handler = new DataUpdateHandler(this);
        this.api = new API(handler, getDataProjectionArray(), useSession());

        resetFlags();

        // Check if there's data to bind first.
        if (savedInstanceState == null || !restoreFromSavedState(savedInstanceState)) {
            this.fetchNow = getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.onResume();

        // fetchNow false means the last getData refused, for example when a session is needed and
        // the user is not logged in, so resuming retries. A load still in flight only needs its
        // animation restarted.
        if (!fetchNow) {
            fetchNow = getData();
        } else if (isLoading) {
            View view = getView();
            if (view != null) {
                ImageView imgLoading = (ImageView) view.findViewById(R.id.animListLoading);
                startLoadingAnimation(imgLoading);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.onPause();

        View view = getView();
        if (view != null) {
            ImageView imgLoading = (ImageView) view.findViewById(R.id.animListLoading);
            stopLoadingAnimation(imgLoading);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Items and scroll position are saved only for a GTListAdapter; the flags and page below
        // are saved in every case.
        ListAdapter la = getListAdapter();
        if (la != null && la instanceof GTListAdapter) {
            GTListAdapter gtla = (GTListAdapter) la;

            MultiMap savedData = prepareSavedDataMap(gtla);
            if (savedData != null) {
                outState.putSerializable("data", savedData);
            }

            // Save the first visible position of the list.
            ListView lv = getView() != null ? getListView() : null;
            if (lv != null) {
                outState.putInt("list.firstVisiblePosition", lv.getFirstVisiblePosition());
            }
        }

        outState.putBoolean("list.fetched", fetchNow);
        outState.putBoolean("list.hasSeeMore", hasSeeMore);

        if (api != null) {
            outState.putInt("list.currentPage", api.getCurrentPage());
        }
    }

    /**
     * Uses the same key_list and key_more keys that displayData reads, so restoreFromSavedState
     * can pass the map straight back to it.
     */
    protected MultiMap prepareSavedDataMap(GTListAdapter adapter) {
        MultiMap savedMap = new MultiMap();

        if (adapter != null) {
            savedMap.putList(getString(R.string.key_list), adapter.getItems());
        }
        savedMap.putBoolean(getString(R.string.key_more), hasSeeMore);

        return savedMap;
    }

    /**
     * Returns true only when a saved MultiMap was found and displayed. The page, hasSeeMore and
     * fetchNow read afterwards overwrite what displayData just set from the map.
     */
    protected boolean restoreFromSavedState(Bundle savedInstanceState) {
        boolean restored = false;

        ListView lv = getListView();
        if (lv != null) {
            // Check if there's data to bind first.
            Serializable savedData = savedInstanceState.getSerializable("data");
            if (savedData != null && savedData instanceof MultiMap) {
                displayData((MultiMap) savedData);

                // Restore the first visible position of the list.
                if (savedInstanceState.containsKey("list.firstVisiblePosition")) {
                    final int selectionIdx = savedInstanceState.getInt("list.firstVisiblePosition");
                    final ListView finalLv = lv;
                    // Posted to the same list after any addItems runnable that displayData posted,
                    // so the selection is applied once the restored rows are in the adapter.
                    lv.post(new Runnable() {
                        @Override
                        public void run() {
                            finalLv.setSelection(selectionIdx);
                        }
                    });
                }

                // Restore the current page count.
                if (savedInstanceState.containsKey("list.currentPage")) {
                    api.setCurrentPage(savedInstanceState.getInt("list.currentPage"));
                }

                hasSeeMore = savedInstanceState.getBoolean("list.hasSeeMore");

                fetchNow = savedInstanceState.getBoolean("list.fetched");

                restored = true;
            }
        }

        return restored;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isNewlyCreated = true;
    }

    // Helper methods.

    /**
     * Return the string for indicating an empty list.
     *
     * @return String
     */
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty);
    }

    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    protected int getDefaultItemLimit() {
        // Used as the page size by resetFlags.
        return getResources().getInteger(R.integer.setting_itemlimit_default);
    }

    /**
     * Start retrieving necessary data here for display later.
     *
     * @return boolean
     */
    protected boolean getData() {
        // True when the API needs no session or the user is logged in; callers store the result in
        // fetchNow.
        return !api.isUseSession() || AppSession.isLoggedIn();
    }

    protected GTListAdapter getNewAdapter() {
        List<MultiMap> emptyList = new ArrayList<MultiMap>();
        return getNewAdapter(emptyList);
    }

    protected boolean useSession() {
        // Override in subclass to not use a session.
        return true;
    }

    /**
     * The empty text stays blank while loading so the empty message does not show before the first
     * response. Once loaded, the animation and any pull-to-refresh spinner are stopped.
     */
    protected void redrawView() {
        String empty = "";
        if (hasFullyLoaded) {
            hideLoadingAnimation();
            empty = getDefaultEmptyText();

            // If we were pulling to refresh, we should stop that now.
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        } else {
            showLoadingAnimation();
        }

        showSeeMoreFooter(hasSeeMore);
        setEmptyText(empty);
    }

    /**
     * Assumes the list's empty view is a TextView.
     */
    protected void setEmptyText(String emptyText) {
        ListView lv = getListView();
        if (lv != null) {
            TextView empty = (TextView) lv.getEmptyView();
            if (empty != null) {
                empty.setText(emptyText);
            }
        }
    }

    protected void setListViewVisibility(int visibility) {
        ListView lv = getListView();
        if (lv != null) {
            lv.setVisibility(visibility);
        }
    }

    protected void setLoadingViewVisibility(View rootView, int visibility) {
        ViewGroup ltListLoading = (ViewGroup) rootView.findViewById(R.id.ltListLoading);
        if (ltListLoading != null) {
            ltListLoading.setVisibility(visibility);
        }
    }

    /**
     * Hides the list, shows ltListLoading and swaps the refresh button for a progress bar;
     * hideLoadingAnimation below reverses each step.
     */
    protected void showLoadingAnimation() {
        setRefreshIcon(true);

        setListViewVisibility(View.GONE);

        // Show the loading backing and image.
        View v = getView();
        if (v != null) {
            ImageView imgLoading = (ImageView) v.findViewById(R.id.animListLoading);
            startLoadingAnimation(imgLoading);

            setLoadingViewVisibility(v, View.VISIBLE);
        }

        isLoading = true;
    }

    protected void startLoadingAnimation(ImageView imgLoading) {
        if (imgLoading != null) {
            // Posting runs the behavior through the image view's message queue rather than inline.
            imgLoading.post(new DefaultLoadingImageBehavior(imgLoading));
        }
    }

    protected void hideLoadingAnimation() {
        isLoading = false;

        setRefreshIcon(false);

        setListViewVisibility(View.VISIBLE);

        // Hide the loading image and backing.
        View v = getView();
        if (v != null) {
            ImageView imgLoading = (ImageView) v.findViewById(R.id.animListLoading);
            stopLoadingAnimation(imgLoading);

            setLoadingViewVisibility(v, View.GONE);
        }
    }

    protected void stopLoadingAnimation(ImageView imgLoading) {
        if (imgLoading != null) {
            imgLoading.post(new DefaultStopLoadingBehavior(imgLoading));
        }
    }

    /**
     * The footer is found by its rltLoadMore id inside the list, so repeated calls never add a
     * second copy. The button is shown again here because onClick hides it when tapped.
     */
    protected void showSeeMoreFooter(boolean show) {
        ListView lv = getListView();
        if (lv != null) {
            ViewGroup rltLoadMore = (ViewGroup) lv.findViewById(R.id.rltLoadMore);

            try {
                if (show) {
                    // Add the 'See More' footer if necessary.
                    if (rltLoadMore == null) {
                        lv.addFooterView(makeSeeMoreFooter(parent.getLayoutInflater()));
                    }

                    // Setup the 'See More' button for the view.
                    ImageButton btnSeeMore = (ImageButton) lv.findViewById(R.id.btnSeeMore);
                    if (btnSeeMore != null) {
                        btnSeeMore.setVisibility(View.VISIBLE);
                        btnSeeMore.setOnClickListener(this);
                    }
                } else {
                    // Remove the 'See More' footer if necessary.
                    if (rltLoadMore != null) {
                        lv.removeFooterView(rltLoadMore);
                    }
                }
            } catch (ClassCastException ex) {
                App.resolveException(new UIException("Failed attaching/removing footer view from list"));
            }
        }
    }

    /**
     * Inflated with no parent so it can be passed to addFooterView.
     */
    protected RelativeLayout makeSeeMoreFooter(LayoutInflater inflater) {
        RelativeLayout rlLoadMore = (RelativeLayout) inflater.inflate(R.layout.load_more, null);

        if (rlLoadMore == null) {
            // Fail gracefully.
            rlLoadMore = null;
        } else {
            // Set up the label for the footer.
            TextView txtLoadingMore = (TextView) rlLoadMore.findViewById(R.id.txtLoadingMore);
            if (txtLoadingMore != null) {
                txtLoadingMore.setText(getDefaultLoadingText());
            }
        }

        return rlLoadMore;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Removes the default refresh button in preference of a loading spinner when an API call is in progress.
     *
     * @param refreshing true if an API call to refresh the list is occurring.
     */
    protected void setRefreshIcon(Boolean refreshing) {
        // Both controls are first made invisible, then one is shown. The click listener is
        // attached only while idle, so refresh cannot be triggered during a load; long click
        // always shows the hint toast. If the action view lacks either id, the method returns
        // without change.
        if (mnuRefresh != null) {
            View refreshView = MenuItemCompat.getActionView(mnuRefresh);
            if (refreshView == null) {
                return;
            }
            ImageButton btnRefresh = (ImageButton) refreshView.findViewById(R.id.btnActionBarRefresh);
            ProgressBar prgRefresh = (ProgressBar) refreshView.findViewById(R.id.prgActionBarRefresh);

            if (btnRefresh == null || prgRefresh == null) {
                return;
            }

            btnRefresh.setVisibility(View.INVISIBLE);
            btnRefresh.setLongClickable(true);
            btnRefresh.setOnLongClickListener(this);
            btnRefresh.setOnClickListener(null);
            prgRefresh.setVisibility(View.INVISIBLE);

            if (refreshing) {
                prgRefresh.setVisibility(View.VISIBLE);
            } else {
                btnRefresh.setVisibility(View.VISIBLE);
                btnRefresh.setOnClickListener(this);
            }

            MenuItemCompat.setActionView(mnuRefresh, refreshView);
        }
    }

    /**
     * Resets necessary flags (we'll now be using refresh mode) and the current page count, and retrieves data.
     */
    public void refresh() {
        // resetFlags sets page 1 and refresh to true, so the reply replaces the adapter.
        // loadPage(0) leaves the page at 1, and showLoadingAnimation then hides the list.
        resetFlags();
        loadPage();
        showLoadingAnimation();
    }

    protected void loadPage() {
        loadPage(0);
    }

    /**
     * A pageNo of 0 or less keeps the current page. For example, See More on page 1 gets 2 from
     * incrementCurrentPage, sets page 2 and calls getData.
     */
    protected void loadPage(int pageNo) {
        if (pageNo > 0) {
            api.setCurrentPage(pageNo);
        }
        fetchNow = getData();
    }

    /**
     * Reset flags.
     */
    protected void resetFlags() {
        this.fetchNow = false;

        // Reset paging.
        if (api != null) {
            api.setCurrentPage(1);
            api.setPageLimit(getDefaultItemLimit());
        }

        this.refresh = true;
        this.hasSeeMore = true;
        this.hasFullyLoaded = false;
    }

    // Menu Events.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        default:
            // Fall back on parent's handler.
            return super.onOptionsItemSelected(item);
        }

    }

    // Event handlers.

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row is looked up by its position in the adapter. The thrown exception is only used
        // to route the click to this fragment's own handler when no list parent exists.
        MultiMap item = (MultiMap) getListAdapter().getItem(position);
        if (item != null) {
            try {
                if (this.listParent == null) {
                    throw new NegligentParentException();
                }

                this.listParent.onListItemSelected(item);
            } catch (NegligentParentException e) {
                onListItemSelected(item);
            }
        }
    }

    /**
     * This should be implemented by the child class that uses this straight away.
     *
     * @param item
     */
    protected abstract void onListItemSelected(MultiMap item);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnSeeMore:
            // Hidden while the next page loads; showSeeMoreFooter makes it visible again on
            // redraw.
            view.setVisibility(View.INVISIBLE);

            loadPage(api.incrementCurrentPage());
            break;
        case R.id.btnActionBarRefresh:
            refresh();
            break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
        case R.id.btnActionBarRefresh:
            Toast t = Toast.makeText(this.parent, getString(R.string.option_refresh), Toast.LENGTH_SHORT);
            // Anchored at the top right and offset by the button's own width and height.
            t.setGravity(Gravity.TOP | Gravity.RIGHT, view.getWidth(), view.getHeight());
            t.show();
            return true;

        default:
            return false;

        }
    }

    // Data callbacks.

    /**
     * Displays data by default. Override in subclass for more complicated displaying.
     *
     * @param data data for display
     */
    @Override
    public void displayData(MultiMap data) {
        // For example, a refresh whose reply has 20 items and key_more true gets a new adapter,
        // those 20 rows and a kept footer. A page 2 reply with key_more false appends its rows and
        // the footer is removed on redraw.
        ListView lv = getListView();
        if (lv != null) {
            // The new adapter goes through the overridden setListAdapter, which adds the footer.
            if (refresh) {
                setListAdapter(getNewAdapter());
            }
            refresh = false;

            List<MultiMap> newItems = data.getList(getString(R.string.key_list));
            // A reply without key_list counts as an empty page.
            if (newItems == null) {
                newItems = new ArrayList<MultiMap>();
            }

            hasSeeMore = data.getBoolean(getString(R.string.key_more));
            hasFullyLoaded = true;

            ListAdapter la = getListAdapter();
            // After a refresh the adapter is the new empty one, so this depends only on whether
            // the reply has items.
            if (newItems.isEmpty() && (la == null || la.isEmpty())) {
                onEmptyListRetrieved();
            }

            if (la != null && la instanceof GTListAdapter) {
                final GTListAdapter gtla = (GTListAdapter) la;

                final List<MultiMap> finalNewItems = newItems;
                // Items are appended on the list's message queue and only then is the view
                // redrawn.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        gtla.addItems(finalNewItems);
                        redrawView();
                    }
                });
            } else {
                // A non-GTListAdapter cannot append, so it is replaced with one holding only this
                // page.
                setListAdapter(getNewAdapter(newItems));
                redrawView();
            }
        }
    }

    protected void onEmptyListRetrieved() {
        // Override if necessary.
    }

    @Override
    public void handleException(Exception e) {
        // The empty map has key_more false, so loading ends and the footer is removed.
        App.resolveException(GTException.wrapException(e));

        // Display an empty list instead.
        displayData(getEmptyListMap());
    }

    /**
     * @param errorCode Error type.
     * @param errorMessage Message explaining what went wrong.
     */
    @Override
    public void handleAPIError(int errorCode, String errorMessage) {
        // Status 500 is not reported through resolveAPIError, but the list is still emptied.
        if (errorCode != 500) {
            App.resolveAPIError(errorCode, errorMessage);
        }

        // Display an empty list instead.
        displayData(getEmptyListMap());
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception e, AppSession.SessionType sessionType) {
        // Retries only when the previous getData returned false.
        if (!fetchNow) {
            fetchNow = getData();
        }
    }

    private MultiMap getEmptyListMap() {
        MultiMap emptyMap = new MultiMap();

        List<MultiMap> emptyList = new ArrayList<MultiMap>();
        emptyMap.putList(getString(R.string.key_list), emptyList);
        emptyMap.putBoolean(getString(R.string.key_more), false);

        return emptyMap;
    }

    // Overrideable methods.

    /**
     * Get the API projection that would display the necessary data.
     *
     * @return String array of related projections.
     */
    protected abstract String[] getDataProjectionArray();

    /**
     * Construct array adapter with the data provided. Used by displayData.
     *
     * @param items data for display
     */
    protected abstract GTListAdapter getNewAdapter(List<MultiMap> items);

    // Utility methods.

    protected void gotoActivity(Class<? extends Activity> target) {
        gotoActivity(target, null);
    }

    protected void gotoActivity(Class<? extends Activity> target, Bundle extras) {
        gotoActivity(target, extras, false, 0);
    }

    protected void gotoActivity(Class<? extends Activity> target, int requestCode) {
        gotoActivity(target, null, true, requestCode);
    }

    /**
     * requestCode is used only when forResult is true; the intent is built from the parent
     * activity.
     */
    protected void gotoActivity(Class<? extends Activity> target, Bundle extras, boolean forResult, int requestCode) {
        Intent intent = new Intent(this.parent, target);

        if (extras != null) {
            intent.putExtras(extras);
        }

        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    protected String[] getStringArray(int arrayResourceId) {
        return getResources().getStringArray(arrayResourceId);
    }

    protected String getQuantityString(int pluralsResourceId, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(pluralsResourceId, quantity, formatArgs);
    }

    protected boolean isListItem(Object tag) {
        // True only for Integer tags.
        return (tag != null && tag instanceof Integer);
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setHasFullyLoaded(boolean hasFullyLoaded) {
        this.hasFullyLoaded = hasFullyLoaded;
    }

    public void setHasSeeMore(boolean hasSeeMore) {
        this.hasSeeMore = hasSeeMore;
    }

    /**
     * Overloaded to provide the additional ability of displaying footer.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        // The footer is added whenever an adapter is set, even if hasSeeMore is false. The next
        // redrawView removes it again according to hasSeeMore.
        if (adapter != null) {
            showSeeMoreFooter(true);
        }
        super.setListAdapter(adapter);
    }

    public <T extends ListAdapter> T getTypedListAdapter() {
        ListAdapter la = super.getListAdapter();
        // Unchecked cast: a wrong T fails with ClassCastException where the result is assigned.
        return (T) la;
    }

    protected String getAnalyticsScreenName() {
        // Override in subclass for custom screen name analytics.
        return null;
    }
}
