/*
 * Shows claims either as a list, when hosted by a list activity (listParent), or as a single
 * claim, when hosted by a ClaimProfileActivity (profileParent). profileParent is set in onAttach,
 * and it chooses the projection, the API request, the analytics screen name and whether delete
 * events are subscribed. Taps on row views carry the row position in their tag and lead to an
 * image, a challenge, a user, comments, a vote or an overflow menu. Deletion runs from the
 * overflow menu through a confirm dialog to ClaimUtil.deleteClaim, with deleteClaimItem holding
 * the row in between. Completion arrives through the local event bus. A vote reaches the adapter
 * through VoteClaimHandler.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteCompleteEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ClaimAdapter;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.zalvavik.ClaimUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent list of user claims as Fragment object
 *
 *
 */
public class ListClaimFragment extends GTListFragment implements OptionMenuDialogFragment.OptionMenuListener, ConfirmDialogFragment.ConfirmDialogListener, ClaimDeleteListener {
    private static final String DELETE_CLAIM_ITEM = "listClaim.deleteClaimItem";
    /**
     * Set only when the host activity is a ClaimProfileActivity; while null the fragment works in
     * list mode.
     */
    private ClaimProfileActivity profileParent;
    /**
     * Row chosen for deletion, kept between the option menu and the confirm dialog; cleared once
     * the confirmation is handled with an adapter present.
     */
    private MultiMap deleteClaimItem;
    /**
     * Created only in profile mode, with this fragment as its ClaimDeleteListener.
     */
    private ClaimDeleteCompleteEventReceiver claimDeleteCompleteEventReceiver;

    @Override
    protected String getAnalyticsScreenName() {
        // Stays null when neither parent is set, or when the list scope is null or is neither
        // CHALLENGE nor USER.
        String screenNameKey = null;
        if(listParent == null) {
            if(profileParent != null) {
                screenNameKey = getString(R.string.analytics_key_view_claim_profile);
            }
        }
        else if(listParent.getScopeType() != null) {
            switch(listParent.getScopeType()) {
                case CHALLENGE:
                    screenNameKey = getString(R.string.analytics_key_view_challenge_claims);
                    break;
                case USER:
                    screenNameKey = getString(R.string.analytics_key_view_user_claims);
                    break;
            }
        }
        return screenNameKey;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the single-claim profile view listens for delete completion, so onClaimDeleted can
        // close that screen.
        if(profileParent != null) {
            claimDeleteCompleteEventReceiver = new ClaimDeleteCompleteEventReceiver(this);
            subscribeToEvents();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The instanceof guard leaves profileParent null for any other host, which keeps list
        // mode.
        if(parent instanceof ClaimProfileActivity) {
            profileParent = (ClaimProfileActivity) parent;
        }
    }

    /**
     * Creates the parameter bundle for displaying an item.
     *
     * @param item : item that will be viewed by the activity
     * @return an empty bundle
     */
    public static Bundle generateItemDisplayBundle(MultiMap item) {
        return new Bundle();
    }

    @Override
    protected String[] getDataProjectionArray() {
        // A profile host uses the single-claim projection; every other host uses the list
        // projection.
        int projectionId = profileParent != null
                ? R.array.projection_get_claim_profile
                : R.array.projection_get_claim_list;
        return getStringArray(projectionId);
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
        return getResources().getInteger(R.integer.setting_itemlimit_claims);
    }

    @Override
    protected boolean getData() {
        // A request goes out only when the base getData succeeds. A list host asks for a scoped
        // list when a scope type is set, or else for the unscoped list. A profile host asks for
        // one claim by its object id. With neither host no request is made, yet success is still
        // returned.
        boolean success = super.getData();
        if(success) {
            if(listParent != null) {
                if(listParent.getScopeType() != null)
                    api.getClaimList(listParent.getScopeType(), listParent.getScopeId());
                else
                    api.getClaimList();
            }
            else if(profileParent != null) {
                api.getClaim(profileParent.getObjectId());
            }
        }
        return success;
    }

    /**
     * Wrap a single item in a list bundle when there is no list parent
     * @param data : the data bundle to display
     */
    @Override
    public void displayData(MultiMap data) {
        // A single-claim response has no list key. It is wrapped as a one-element list with the
        // more flag false, so the base list code can show it as one row with no further pages.
        if(listParent == null && !data.containsKey(getString(R.string.key_list))) {
            // Build the data bundle manually
            List<MultiMap> wrapperList = new ArrayList<>();
            wrapperList.add(data);
            MultiMap wrapperMap = new MultiMap();
            wrapperMap.putList(getString(R.string.key_list), wrapperList);
            wrapperMap.putBoolean(getString(R.string.key_more), false);

            super.displayData(wrapperMap);
        }
        else {
            super.displayData(data);
        }
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        // The adapter is told whether it sits in list mode; its event subscription is undone in
        // onDestroy.
        ClaimAdapter adapter = new ClaimAdapter(parent,
                R.layout.listitem_claim,
                items,
                getDataProjectionArray(),
                listParent != null,
                this);
        if(adapter != null) {
            adapter.subscribeToEvents();
        }
        return adapter;
    }

    @Override
    protected void onListItemSelected(MultiMap item) { }

    /* onClick(View view) methods & callbacks */

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();

        // Row child views carry their list position as the tag, and the item is read back from the
        // ListView at that position.
        if(isListItem(view.getTag())) {
            ListView lv = getListView();
            int position = (Integer) view.getTag();
            MultiMap listItem = (MultiMap) lv.getItemAtPosition(position);
            if(listItem != null) {
                switch(id) {
                    case R.id.imgClaimChallengePhoto:
                        gotoActivity(ImageViewActivity.class,
                                new ImageViewActivity.ParameterBundleBuilder(listItem.getString(ClaimAdapter.IMG_LRG)).build());
                        break;
                    case R.id.txtClaimChallengeTitle:
                        MultiMap challenge = listItem.getMap(ClaimAdapter.CHALLENGE);
                        // Reads the challenge id from the claim's nested challenge map.
                        String objectId = challenge.getString(ClaimAdapter.CHALLENGE_ID);
                        gotoActivity(ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle(objectId));
                        break;
                    case R.id.btClaimVote:
                        if (listItem.getString(ClaimAdapter.ID) != null) {
                            App.sendAnalyticsEventActionHit(R.string.analytics_key_event_claim_vote_start);

                            // The vote button is hidden at once. VoteClaimHandler later applies
                            // the returned counts, or calls failVote for this same position.
                            ClaimAdapter claimAdapter = (ClaimAdapter) getTypedListAdapter();
                            claimAdapter.hideVoteButton(position);

                            new API(new VoteClaimHandler(this, position),
                                    getStringArray(R.array.projection_vote))
                                    .doVote(getString(R.string.type_claim),
                                            listItem.getString(ClaimAdapter.ID));
                        }
                        break;
                    case R.id.txtClaimUserName:
                    case R.id.imgClaimUserPhoto:
                        if (listItem.getString(ClaimAdapter.USER_ID) != null) {
                            gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(listItem.getString(ClaimAdapter.USER_ID)));
                        }
                        break;
                    case R.id.btClaimChat:
                        if (listItem.getString(ClaimAdapter.ID) != null) {
                            gotoActivity(ListCommentActivity.class,
                                    ListCommentActivity.generateParameterBundle(APIConnector.ListScope.CLAIM, listItem.getString(ClaimAdapter.ID)));
                        }
                        break;
                    case R.id.btClaimOverflow:
                        // The menu appears only if at least one option was added; with sharing off
                        // and a claim that can't be deleted, the tap does nothing.
                        OptionMenuDialogFragment.OptionMenuBuilder menuBuilder = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();
                        boolean overflowVisible = false;

                        if(ShareUtil.isSharingAllowed()) {
                            menuBuilder.addOption(R.id.option_claim_share, getString(R.string.option_claim_share));
                            overflowVisible = true;
                        }

                        ClaimAdapter adapter = (ClaimAdapter)getTypedListAdapter();
                        if(adapter != null && adapter.isItemDeletable(listItem)) {
                            menuBuilder.addOption(R.id.option_claim_delete, getString(R.string.option_claim_delete));
                            overflowVisible = true;
                        }

                        if(overflowVisible) {
                            // The row position travels with the dialog and comes back in
                            // onOptionMenuItemSelected; the target fragment sets this fragment as
                            // the dialog's target.
                            OptionMenuDialogFragment dialogFragment = OptionMenuDialogFragment.newInstance(menuBuilder, position);
                            dialogFragment.setTargetFragment(this, 1);
                            parent.showDialog(dialogFragment);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onOptionMenuItemSelected(int optionId, int position) {
        ClaimAdapter adapter = (ClaimAdapter) getTypedListAdapter();
        if(adapter != null) {
            // The item is looked up again by position through the adapter, not taken from the
            // tapped view.
            MultiMap listItem = adapter.getItemMap(position);
            switch(optionId) {
                case R.id.option_claim_share:
                    ClaimUtil.shareClaim(listItem, parent);
                    break;
                case R.id.option_claim_delete:
                    // Deletability is checked again before the confirm dialog is shown.
                    if (adapter.isItemDeletable(listItem)) {
                        deleteClaimItem = listItem;
                        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                                getString(R.string.txt_claims_dialog_confirm_delete_claim),
                                R.id.dialog_confirm_default);
                        dialogFragment.setTargetFragment(this, 1);
                        parent.showDialog(dialogFragment);
                    }
                    break;
            }
        }
    }

    @Override
    public void dialogConfirm(int dialogId) {
        switch(dialogId) {
            case R.id.dialog_confirm_default:
                // Participant has agreed to delete claim
                if(deleteClaimItem != null) {
                    // Deletability is checked once more against the current adapter before the
                    // delete request is sent; the pending item is cleared whether or not it was
                    // deletable.
                    ClaimAdapter adapter = (ClaimAdapter)getTypedListAdapter();
                    if(adapter != null) {
                        String claimId = deleteClaimItem.getString(ClaimAdapter.ID);
                        boolean deletable = adapter.isItemDeletable(deleteClaimItem);
                        if(deletable) {
                            ClaimUtil.deleteClaim(claimId, parent.getApplicationContext());
                        }
                        deleteClaimItem = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The feed menu is added only in list mode, not on the claim profile.
        if (listParent != null) {
            inflater.inflate(R.menu.menu_list_claim_feed, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The photos option switches the host to its PHOTOS fragment and reports the item as
        // handled; any other id goes to the base class.
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.option_photos:
                parent.showFragment(ListClaimActivity.PHOTOS);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setVotedFromHandler(int position, MultiMap likeResponse) {
        ClaimAdapter claimAdapter = (ClaimAdapter) getTypedListAdapter();
        // A null response leaves the row unchanged; otherwise the new vote count and points from
        // the response are handed to the adapter.
        if (likeResponse != null) {
            int newVotes = likeResponse.getInt(ClaimAdapter.LIKE_NO);
            int points = likeResponse.getInt(ClaimAdapter.POINTS);
            claimAdapter.setVotedFromHandler(position, newVotes, points);
        }
    }

    private void failVote(int position) {
        // Passes the failed vote for this row to the adapter.
        ClaimAdapter claimAdapter = (ClaimAdapter) getTypedListAdapter();
        claimAdapter.failVote(position);
    }

    /**
     * Handles connection to API for vote POST
     *
     *
     */
    private static class VoteClaimHandler extends PauseHandler {
        /**
         * Held weakly so a pending vote request does not keep the fragment alive; if it has been
         * collected, the message is ignored.
         */
        private final WeakReference<ListClaimFragment> fragmentWR;
        /**
         * Row position of the voted claim, fixed when the request starts.
         */
        private final int position;

        VoteClaimHandler(ListClaimFragment fragment, int position) {
            this.fragmentWR = new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void processMessage(Message message) {
            ListClaimFragment fragment = fragmentWR.get();
            if (message != null && message.getData() != null && fragment != null) {
                // The error and the result are checked one after the other. An exception is passed
                // to handleException and the vote is failed for the row.
                Exception e = (Exception) message.getData().getSerializable("error");
                if (e != null) {
                    fragment.handleException(e);
                    fragment.failVote(position);
                }

                MultiMap resultMap = (MultiMap) message.getData().getSerializable("result");
                if (resultMap != null) {
                    // On the success code the finish event is logged and the counts are applied.
                    // Any other code shows the server's error text, if there is one, and fails the
                    // vote.
                    if (resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_claim_vote_finish);

                        fragment.setVotedFromHandler(position, resultMap);
                    } else {
                        String error = resultMap.getString(C.api.keyName.error);

                        if (error != null) {
                            App.toastMsg(error);
                        }
                        fragment.failVote(position);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The adapter and the delete receiver are unsubscribed before super.onDestroy.
        ClaimAdapter adapter = (ClaimAdapter) getTypedListAdapter();
        if(adapter != null) {
            adapter.unsubscribeFromEvents();
        }
        unsubscribeFromEvents();

        super.onDestroy();
    }

    @Override
    public void onClaimDeleteStarted(String claimId) {

    }

    @Override
    public void onClaimDeleted(String claimId) {
        // After a delete completes, a profile host is closed, since its only claim is gone.
        if(profileParent != null) {
            profileParent.finish();
        }
        App.toastMsg("Completion deleted");
    }

    @Override
    public void onClaimDeleteFailed(String claimId) {

    }

    public void subscribeToEvents() {
        // Subscribes through the application context for ClaimDeleteCompleteEvent only.
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(ClaimDeleteCompleteEvent.class, claimDeleteCompleteEventReceiver);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(claimDeleteCompleteEventReceiver);
    }
}
