/*
 * Binds a list of claim records, each a MultiMap, to list rows, and keeps those records in step
 * with vote, comment and delete activity. setupView attaches one shared click listener to every
 * clickable child of a row. getView fills the row from its record, chooses the normal/multifield
 * or quiz section from the challenge type id, and caches a ChallengeType in the record. Vote
 * changes arrive through hideVoteButton, failVote and setVotedFromHandler; comment and delete
 * changes arrive through LocalEventBus receivers, which are active only between subscribeToEvents
 * and unsubscribeFromEvents. Each change updates the record and then calls notifyDataSetChanged so
 * visible rows are rebound.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteFailedEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteStartedEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteCompleteEventReceiver;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteFailedEventReceiver;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteStartedEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClaimAdapter extends GTListAdapter implements ClaimDeleteListener
{
    /**
     * Record key under which getView caches the ChallengeType built from the challenge data;
     * isItemDeletable reads the same key, so it sees no type until the row has been bound once.
     */
    public static final String CHALLENGE_TYPE_KEY = "challengeTypeEnum";
    /**
     * Record flag set while a vote request is pending, which makes getView hide the vote button;
     * failVote and setVotedFromHandler remove it.
     */
    public static final String LIKE_PROCESSING = "likeProcessing";
    public static final String LIKE_PERFORMED = "likePerformed";

    /**
     * These key names are static, so every adapter instance shares them and each constructor call
     * overwrites the values left by the previous one.
     */
    public static String CHALLENGE
            , CHALLENGE_TYPE , CHALLENGE_ID , CHALLENGE_TYPE_ID
            , LOCATION_ONLY , PHOTO_ONLY
            , CHALLENGE_TITLE
            , IMG_SML , IMG_MED , IMG_LRG , IMG_TYPE
            , CLAIM_TYPE , COMMENT_NO , CORRECT , CREATED_AT , ID
            , LIKE_NO , CLAIM_TEXT , POINTS , RATED_LIKE , ENTRIES
            , ENTRY_FIELD_TITLE , ENTRY_FIELD_ID , ENTRY_FIELD_TYPE
            , ENTRY_TEXT , ENTRY_OPTION_ID , ENTRY_DATE_TIME
            , USER_ID , USER_NAME , USER_PHOTO_SML , USER_PHOTO_LRG;

    /**
     * Drawable ids shown while a remote image loads, and kept when a record has no image URL.
     */
    private int placeholderClaimResId;
    private int placeholderProfileResId;

    /**
     * One listener serves every clickable child of every row; the row position stored in each
     * view's tag is what distinguishes which row was tapped.
     */
    private View.OnClickListener onClickListener;

    /**
     * The receivers are created once per adapter so that unsubscribeFromEvents can remove the same
     * instances that subscribeToEvents registered.
     */
    private ClaimCommentCompleteEventReceiver claimCommentCompleteEventReceiver;
    private ClaimDeleteStartedEventReceiver claimDeleteStartedEventReceiver;
    private ClaimDeleteCompleteEventReceiver claimDeleteCompleteEventReceiver;
    private ClaimDeleteFailedEventReceiver claimDeleteFailedEventReceiver;

    public ClaimAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray,
                        boolean dataList, View.OnClickListener onClickListener)
    {
        super(context, viewResourceId, items, projectionArray, dataList);

        this.onClickListener = onClickListener;

        claimCommentCompleteEventReceiver = new ClaimCommentCompleteEventReceiver(this);
        claimDeleteStartedEventReceiver = new ClaimDeleteStartedEventReceiver(this);
        claimDeleteCompleteEventReceiver = new ClaimDeleteCompleteEventReceiver(this);
        claimDeleteFailedEventReceiver = new ClaimDeleteFailedEventReceiver(this);

        placeholderClaimResId = R.drawable.placeholder_banner_image_loading;
        placeholderProfileResId = R.drawable.placeholder_user_avatar;

        // Keys are taken from fields in strict sequence, so each constant's value depends on its
        // place here, not on its place in the declaration; for example CHALLENGE_TYPE_ID is
        // fetched before CHALLENGE_ID. Reordering these lines would give every following key a
        // different value.
        CHALLENGE = fields.getNext();
        CHALLENGE_TYPE = fields.getNext();
        CHALLENGE_TYPE_ID = fields.getNext();
        CHALLENGE_ID = fields.getNext();
        LOCATION_ONLY = fields.getNext();
        PHOTO_ONLY = fields.getNext();
        CHALLENGE_TITLE = fields.getNext();
        IMG_SML = fields.getNext();
        IMG_MED = fields.getNext();
        IMG_LRG = fields.getNext();
        IMG_TYPE = fields.getNext();
        CLAIM_TYPE = fields.getNext();
        COMMENT_NO = fields.getNext();
        CORRECT = fields.getNext();
        CREATED_AT = fields.getNext();
        ID = fields.getNext();
        LIKE_NO = fields.getNext();
        CLAIM_TEXT = fields.getNext();
        POINTS = fields.getNext();
        RATED_LIKE = fields.getNext();
        ENTRIES = fields.getNext();
        ENTRY_FIELD_TITLE = fields.getNext();
        ENTRY_FIELD_ID = fields.getNext();
        ENTRY_FIELD_TYPE = fields.getNext();
        ENTRY_TEXT = fields.getNext();
        ENTRY_OPTION_ID = fields.getNext();
        ENTRY_DATE_TIME = fields.getNext();
        USER_ID = fields.getNext();
        USER_NAME = fields.getNext();
        USER_PHOTO_SML = fields.getNext();
        USER_PHOTO_LRG = fields.getNext();
    }

    @Override
    protected View setupView(int position, View convertView, ViewGroup parent)
    {
        // The superclass creates or reuses the row view; this override only attaches the shared
        // click listener to whichever clickable children the layout contains.
        View listItemView = super.setupView(position, convertView, parent);

        ImageView imgUserProfile = (ImageView) ViewHolder.get(listItemView, R.id.imgClaimUserPhoto);
        if (imgUserProfile != null)
        {
            imgUserProfile.setOnClickListener(onClickListener);
        }
        TextView txtUsername = (TextView) ViewHolder.get(listItemView, R.id.txtClaimUserName);
        if(txtUsername != null) {
            txtUsername.setOnClickListener(onClickListener);
        }
        TextView txtClaimChallengeTitle = (TextView) ViewHolder.get(listItemView, R.id.txtClaimChallengeTitle);
        if(txtClaimChallengeTitle != null) {
            txtClaimChallengeTitle.setOnClickListener(onClickListener);
        }
        ImageView imgClaimChallengePhoto = (ImageView) ViewHolder.get(listItemView, R.id.imgClaimChallengePhoto);
        if(imgClaimChallengePhoto != null) {
            imgClaimChallengePhoto.setOnClickListener(onClickListener);
        }
        ImageButton btClaimVote = (ImageButton) ViewHolder.get(listItemView, R.id.btClaimVote);
        if (btClaimVote != null)
        {
            btClaimVote.setOnClickListener(onClickListener);
        }
        ImageButton btClaimChat = (ImageButton) ViewHolder.get(listItemView, R.id.btClaimChat);
        if (btClaimChat != null)
        {
            btClaimChat.setOnClickListener(onClickListener);
        }

        ComponentUtil.setOnClickListener(ViewHolder.get(listItemView, R.id.btClaimOverflow), onClickListener);

        return listItemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A null row from the superclass is passed straight back, with no binding done.
        View view = super.getView(position, convertView, parent);
        if (view == null)
        {
            return null;
        }

        MultiMap item = items.get(position);

        ImageView imgUserProfile = (ImageView) ViewHolder.get(view, R.id.imgClaimUserPhoto);
        TextView txtUsername = (TextView) ViewHolder.get(view, R.id.txtClaimUserName);
        TextView txtClaimTime = (TextView) ViewHolder.get(view, R.id.txtClaimTime);
        TextView txtClaimPoints = (TextView) ViewHolder.get(view, R.id.txtClaimPoints);
        if (imgUserProfile != null)
        {
            // The placeholder is set first, so a recycled row never shows the previous user's
            // photo while the new one loads or when this record has no photo URL.
            imgUserProfile.setImageDrawable(res.getDrawable(placeholderProfileResId));
            String userPhoto = item.getString(USER_PHOTO_SML);
            if (!TextUtils.isEmpty(userPhoto))
            {
                DisplayUtil.bindUrlImage(imgUserProfile, userPhoto, placeholderProfileResId);
            }
            // Storing the position as the tag lets the shared click listener identify the row; the
            // username, title, photo, vote and chat views get the same tag.
            imgUserProfile.setTag(Integer.valueOf(position));
        }
        if (txtUsername != null)
        {
            txtUsername.setText(item.getString(USER_NAME));
            txtUsername.setTag(Integer.valueOf(position));
        }
        if (txtClaimTime != null)
        {
            txtClaimTime.setText(item.getString(CREATED_AT));
        }
        if (txtClaimPoints != null)
        {
            // Points are shown with a leading plus sign, so a stored "10" appears as "+10".
            txtClaimPoints.setText("+" + item.getString(POINTS));
        }

        MultiMap challenge = item.getMap(CHALLENGE);
        // The numeric type id from the nested challenge map decides which sub-layout is shown
        // below, and it also feeds the ChallengeType lookup.
        int typeId = challenge.getInt(CHALLENGE_TYPE_ID);

        ChallengeType challengeTypeObject = (ChallengeType) item.get(CHALLENGE_TYPE_KEY);
        // ChallengeType is built only on the first bind of a record and then stored back into it,
        // so later binds and isItemDeletable reuse the cached object.
        if (challengeTypeObject == null)
        {
            boolean photoOnly = challenge.getBoolean(PHOTO_ONLY);
            challengeTypeObject = ChallengeType.from(typeId, photoOnly);
            item.put(CHALLENGE_TYPE_KEY, challengeTypeObject);
        }

        ImageView imgClaimChallengeTypeIcon = (ImageView) ViewHolder.get(view, R.id.imgClaimChallengeTypeIcon);
        if (imgClaimChallengeTypeIcon != null)
        {
            imgClaimChallengeTypeIcon.setImageResource(challengeTypeObject.getClaimListIconResourceId());
        }

        TextView txtClaimChallengeTitle = (TextView) ViewHolder.get(view, R.id.txtClaimChallengeTitle);
        if (txtClaimChallengeTitle != null)
        {
            String challengeTitle = challenge.getString(CHALLENGE_TITLE);
            String challengeTitlePreText = res.getString(R.string.txt_claims_activity);
            // The title is inserted into a localized format string that is read from resources on
            // every bind.
            String formatChallengeTitle = String.format(challengeTitlePreText, challengeTitle);
            txtClaimChallengeTitle.setText(formatChallengeTitle);
            txtClaimChallengeTitle.setTag(Integer.valueOf(position));
        }

        //hide all sub-layouts
        View rltClaimChallengeNormal = ViewHolder.get(view, R.id.rltClaimChallengeNormal);
        // All sections are hidden first because a recycled row may still show the section of a
        // different challenge type; a type that matches neither branch below ends with none of
        // them visible.
        View rltClaimChallengeQuiz = ViewHolder.get(view, R.id.rltClaimChallengeQuiz);
        View rltClaimChallengePrediction = ViewHolder.get(view, R.id.rltClaimChallengePrediction);
        if (rltClaimChallengeNormal != null)
        {
            rltClaimChallengeNormal.setVisibility(View.GONE);
        }
        if (rltClaimChallengeQuiz != null)
        {
            rltClaimChallengeQuiz.setVisibility(View.GONE);
        }
        if (rltClaimChallengePrediction != null)
        {
            rltClaimChallengePrediction.setVisibility(View.GONE);
        }

        // load the relevant layout depending on the challenge type
        if ((typeId == C.challengeType.normal) || (typeId == C.challengeType.multifield))
        {
            // If the layout has no normal section, getView returns null instead of a row.
            if(rltClaimChallengeNormal == null) {
                return null;
            }
            rltClaimChallengeNormal.setVisibility(View.VISIBLE);

            ImageView imgClaimChallengePhoto = (ImageView) ViewHolder.get(view, R.id.imgClaimChallengePhoto);
            TextView txtClaimText = (TextView) ViewHolder.get(view, R.id.txtClaimText);
            TextView txtClaimVotes = (TextView) ViewHolder.get(view, R.id.txtClaimVotes);
            TextView txtClaimChats = (TextView) ViewHolder.get(view, R.id.txtClaimChats);

            if (txtClaimText != null)
            {
                // A null claim text hides the text view; any non-null text, even an empty one,
                // keeps it visible and linkified.
                String claimText = item.getString(CLAIM_TEXT);
                if (claimText != null)
                {
                    txtClaimText.setText(claimText);
                    TextUtil.setLinkableText(txtClaimText, claimText);
                    txtClaimText.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtClaimText.setVisibility(View.GONE);
                }
            }

            ViewGroup ltMultifield = (ViewGroup)ViewHolder.get(view, R.id.ltClaimMultifield);
            // Entries left by an earlier bind are removed first, because recycled rows would
            // otherwise stack old and new multifield entries.
            ComponentUtil.setVisibility(ltMultifield, View.GONE);
            ltMultifield.removeAllViews();
            if (item.containsKey(ENTRIES))
            {
                List<MultiMap> entries = item.getList(ENTRIES);
                if (entries != null && !entries.isEmpty())
                {
                    ComponentUtil.setVisibility(ltMultifield, View.VISIBLE);
                    for(MultiMap entry : entries)
                    {
                        // Each entry gets its own inflated sub-layout with its field title and
                        // text. Inflating with a null parent returns the sub-layout itself, which
                        // is then added to the container.
                        ViewGroup ltEntry = (ViewGroup)vi.inflate(R.layout.sublayout_claim_field_output_text, null);
                        if (ltEntry != null)
                        {
                            TextView txtTitle = (TextView)ltEntry.findViewById(R.id.txtClaimFieldTitle);
                            ComponentUtil.setText(txtTitle, entry.getString(ENTRY_FIELD_TITLE, true));
                            TextView txtContent = (TextView)ltEntry.findViewById(R.id.txtClaimFieldContent);
                            ComponentUtil.setText(txtContent, entry.getString(ENTRY_TEXT, true));
                            ltMultifield.addView(ltEntry);
                        }
                    }
                }
            }

            if (imgClaimChallengePhoto != null)
            {
                String imgLrg = item.getString(IMG_LRG, true);
                // With no large image URL, both the photo and its expand icon are hidden; with
                // one, both are shown and the photo is tagged with the position.
                if (!TextUtils.isEmpty(imgLrg))
                {
                    DisplayUtil.bindUrlImage(imgClaimChallengePhoto, imgLrg, placeholderClaimResId);
                    imgClaimChallengePhoto.setTag(Integer.valueOf(position));
                    imgClaimChallengePhoto.setVisibility(View.VISIBLE);
                    ComponentUtil.setVisibility(ViewHolder.get(view, R.id.imgExpandPhotoIcon), View.VISIBLE);
                }
                else
                {
                    imgClaimChallengePhoto.setVisibility(View.GONE);
                    ComponentUtil.setVisibility(ViewHolder.get(view, R.id.imgExpandPhotoIcon), View.GONE);
                }
                // The listener is set again here on each bind, in addition to the setup in
                // setupView.
                imgClaimChallengePhoto.setOnClickListener(onClickListener);
            }

            // Both counters are bound only when both views exist. Quantity strings pick the plural
            // form from the count, so a voteCount of 1 selects the singular vote label.
            if (txtClaimVotes != null && txtClaimChats != null)
            {
                int voteCount = item.getInt(LIKE_NO);
                int chatCount = item.getInt(COMMENT_NO);
                txtClaimVotes.setText(res.getQuantityString(R.plurals.txt_claims_kpi_votes, voteCount, voteCount));
                txtClaimChats.setText(res.getQuantityString(R.plurals.txt_claims_kpi_comments, chatCount, chatCount));
            }

            ImageButton btClaimVote = (ImageButton) ViewHolder.get(view, R.id.btClaimVote);
            ImageButton btClaimChat = (ImageButton) ViewHolder.get(view, R.id.btClaimChat);

            if (btClaimVote != null && btClaimChat != null)
            {
                // The button background reflects whether the current user already liked the claim.
                if (item.getBoolean(RATED_LIKE))
                {
                    btClaimVote.setBackgroundDrawable(res.getDrawable(R.drawable.challenge_btn_voted));
                }
                else
                {
                    btClaimVote.setBackgroundDrawable(res.getDrawable(R.drawable.challenge_btn_vote));
                }

                // A pending vote makes the button INVISIBLE rather than GONE, so it keeps its
                // space in the layout.
                if (item.getBoolean(LIKE_PROCESSING))
                {
                    btClaimVote.setVisibility(View.INVISIBLE);
                }
                else
                {
                    btClaimVote.setVisibility(View.VISIBLE);
                }

                btClaimVote.setTag(Integer.valueOf(position));
                btClaimChat.setTag(Integer.valueOf(position));
            }
        }
        else if ((typeId == C.challengeType.quiz) || (typeId == C.challengeType.quizrepeat))
        {
            // As with the normal section, a layout without a quiz section makes getView return
            // null.
            if(rltClaimChallengeQuiz == null) {
                return null;
            }
            
            View lltClaimChallengeQuizCorrect = ViewHolder.get(view, R.id.lltClaimChallengeQuizCorrect);
            View lltClaimChallengeQuizWrong = ViewHolder.get(view, R.id.lltClaimChallengeQuizWrong);
            if ((lltClaimChallengeQuizCorrect != null) && (lltClaimChallengeQuizWrong != null))
            {
                // Both result views are reset before one is shown, so a recycled row never shows
                // both the correct and the wrong result.
                lltClaimChallengeQuizCorrect.setVisibility(View.GONE);
                lltClaimChallengeQuizWrong.setVisibility(View.GONE);

                boolean correct = item.getBoolean(CORRECT);
                if (correct)
                {
                    lltClaimChallengeQuizCorrect.setVisibility(View.VISIBLE);
                }
                else
                {
                    lltClaimChallengeQuizWrong.setVisibility(View.VISIBLE);
                }
            }
            // The quiz section is made visible only after its result has been chosen.
            rltClaimChallengeQuiz.setVisibility(View.VISIBLE);
        }

        // setup item overflow
        View btnOverflow = ViewHolder.get(view, R.id.btClaimOverflow);
        if (btnOverflow != null)
        {
            // The overflow button is tagged with the position as well, so its clicks can be mapped
            // to a record.
            btnOverflow.setTag(position);

            // overflow is shown when sharing is allowed or the item can be deleted
            boolean overflowVisible = ShareUtil.isSharingAllowed() || isItemDeletable(item);
            ComponentUtil.setVisibility(btnOverflow, (overflowVisible) ? View.VISIBLE : View.GONE);
        }

        // check if we are in the process of deleting the item
        boolean deleteProcessing = item.getBoolean(DELETE_PROCESSING);
        // A row whose delete is in progress is disabled and shows the removing label; the flag is
        // read from the record on every bind.
        view.setEnabled(!deleteProcessing);
        ComponentUtil.setVisibility(view, R.id.txtRemoving, (deleteProcessing) ? View.VISIBLE : View.GONE);

        return view;
    }

    // determine whether a claim is deletable
    public boolean isItemDeletable(MultiMap item)
    {
        // A null record, or one whose ChallengeType has not yet been cached by getView, yields
        // false.
        boolean result = false;
        if (item != null)
        {
            // Ownership means the session's current user id equals the record's user id, compared
            // as strings.
            boolean ownedByPlayer = AppSession.curUserId().equals(item.getString(USER_ID));
            ChallengeType challengeTypeObject = (ChallengeType) item.get(CHALLENGE_TYPE_KEY);
            result = ownedByPlayer && challengeTypeObject != null && challengeTypeObject.isDeletable();
        }
        return result;
    }

    public void setCommentCount(String claimId)
    {
        // Looks up the record by claim id; when no record is found, the overload below does
        // nothing.
        setCommentCount(getItemById(claimId));
    }

    public void setCommentCount(MultiMap item)
    {
        if (item != null)
        {
            // Increments the stored count by one instead of setting it, so a claim showing 4
            // comments shows 5 after one completed comment event.
            int currentComments = item.getInt(COMMENT_NO);
            item.putInt(COMMENT_NO, currentComments + 1);
            notifyDataSetChanged();
        }
    }

    public void subscribeToEvents()
    {
        // The application context is used to reach the bus, so subscribing and unsubscribing go to
        // the same bus instance.
        LocalEventBus localEventBus = LocalEventBus.getInstance(context.getApplicationContext());
        localEventBus.subscribe(CommentCompleteEvent.class, claimCommentCompleteEventReceiver);
        localEventBus.subscribe(ClaimDeleteStartedEvent.class, claimDeleteStartedEventReceiver);
        localEventBus.subscribe(ClaimDeleteCompleteEvent.class, claimDeleteCompleteEventReceiver);
        localEventBus.subscribe(ClaimDeleteFailedEvent.class, claimDeleteFailedEventReceiver);
    }

    public void unsubscribeFromEvents()
    {
        LocalEventBus localEventBus = LocalEventBus.getInstance(context.getApplicationContext());
        // Call this when the adapter is no longer in use; until then, comment and delete events
        // keep updating its records.
        localEventBus.unsubscribe(claimCommentCompleteEventReceiver);
        localEventBus.unsubscribe(claimDeleteStartedEventReceiver);
        localEventBus.unsubscribe(claimDeleteCompleteEventReceiver);
        localEventBus.unsubscribe(claimDeleteFailedEventReceiver);
    }

    // mark the claim's vote as processing so its vote button is hidden
    public void hideVoteButton(int position)
    {
        // The item is fetched through getItem and cast, then flagged so the next bind hides its
        // vote button.
        MultiMap multiMap = (MultiMap) getItem(position);
        multiMap.putBoolean(LIKE_PROCESSING, true);
        notifyDataSetChanged();
    }

    public void failVote(int position)
    {
        // Removing the flag, rather than setting it to false, makes getBoolean read the key as
        // absent and show the button again.
        MultiMap multiMap = items.get(position);
        multiMap.remove(LIKE_PROCESSING);
        notifyDataSetChanged();
    }

    //vote was performed, so toggle this claims like status and adjust KPIs accordingly
    public void setVotedFromHandler(int position, int newVotes, int newPoints)
    {
        // A negative argument leaves the stored value unchanged; for example, newVotes -1 with
        // newPoints 12 keeps LIKE_NO and sets POINTS to 12.
        MultiMap multiMap = items.get(position);
        if(newVotes >= 0) {
            multiMap.putInt(LIKE_NO, newVotes);
        }
        if(newPoints >= 0) {
            multiMap.putInt(POINTS, newPoints);
        }
        // The like state is flipped rather than set, so each completed vote toggles between liked
        // and not liked.
        multiMap.putBoolean(RATED_LIKE, !multiMap.getBoolean(RATED_LIKE));
        multiMap.remove(LIKE_PROCESSING);
        // Other subscribers are told that this claim's vote finished, identified by the record's
        // ID value, before the list is refreshed.
        raiseVoteCompleteEvent(multiMap.getString(ID));
        notifyDataSetChanged();
    }

    private void raiseVoteCompleteEvent(String objectId)
    {
        ClaimVoteCompleteEvent completeEvent = new ClaimVoteCompleteEvent(objectId);
        LocalEventBus.getInstance(context.getApplicationContext()).raiseEvent(completeEvent);
    }

    @Override
    public void onClaimDeleteStarted(String claimId)
    {
        // Called with true when the delete starts; onClaimDeleteFailed calls it again with false
        // for the same claim id.
        flagDelete(claimId, true);
    }

    @Override
    public void onClaimDeleted(String claimId)
    {
        // Once the delete succeeds, the record is removed from the list by its claim id.
        deleteItemById(claimId);
    }

    @Override
    public void onClaimDeleteFailed(String claimId)
    {
        flagDelete(claimId, false);
    }

    /**
     * Forwards completed comment events to the adapter as a comment count increment for the
     * event's object id.
     */
    private static class ClaimCommentCompleteEventReceiver extends LocalEventReceiver<CommentCompleteEvent>
    {
        /**
         * Holding the adapter weakly means this receiver does not keep the adapter reachable on
         * its own.
         */
        private WeakReference<ClaimAdapter> adapterWeakReference;

        ClaimCommentCompleteEventReceiver(ClaimAdapter adapter)
        {
            adapterWeakReference = new WeakReference<ClaimAdapter>(adapter);
        }

        @Override
        public void onEvent(CommentCompleteEvent event)
        {
            // If the adapter has already been collected, the event is ignored.
            ClaimAdapter adapter = adapterWeakReference.get();
            if (adapter != null)
            {
                adapter.setCommentCount(event.getObjectId());
            }
        }
    }
}
