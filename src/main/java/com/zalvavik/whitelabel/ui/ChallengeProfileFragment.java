/*
 * Shows the detail screen for one challenge and handles what the user can do on it. getData asks
 * the API for either the bundle's bonus challenge or the challenge whose id the detail parent
 * supplies, and displayData binds the returned map to the layout. Before binding,
 * populateDataFromDataMap derives the type, points, image, media and claim inputs from that map.
 * The map keys are static strings that onActivityCreated assigns, so it must run before any data
 * is read. Local counters are adjusted by vote results, accept and claim taps and two event-bus
 * receivers, and the media WebView follows the resume, pause and destroy callbacks.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ChallengeVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.component.view.TintableImageButton;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.TextUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One screen per challenge; the map this class reads is the base class's data field, and the views
 * are looked up again on each displayData call rather than kept, except for the media WebView.
 */
public class ChallengeProfileFragment extends GTDataFragment {
    /**
     * Compared against the media entry's type after lowercasing it, so the server's value may use
     * any case and still select the player-URL rewrite.
     */
    public static final String MEDIA_TYPE_VIMEO = "vimeo";
    public static final String MEDIA_TYPE_WEBSITE = "website";

    /**
     * Data-map keys shared by every instance of this fragment. They stay null until the first
     * onActivityCreated assigns them, so any read of data before that uses null keys.
     */
    private static String ID;
    private static String TITLE;
    private static String CHALLENGE_TYPE;
    private static String CHALLENGE_TYPE_ID;
    private static String PHOTO_ONLY;
    private static String POINTS;
    private static String IMG_LRG;
    private static String IMG_MED;
    private static String IMG_SML;
    private static String IMG_TYPE;
    private static String FOOTNOTE;
    private static String COMPLETION_MESSAGE;
    private static String LATITUDE;
    private static String LONGITUDE;
    private static String EXPIRED_AT;
    private static String UPDATED_AT;
    private static String CREATED_AT;
    private static String REPEAT;
    private static String UNLOCKABLE;
    private static String LOCATION_ONLY;
    private static String EXPIRED;
    private static String RATINGS;
    private static String CLAIM_NO;
    private static String COMMENT_NO;
    private static String LIKE_NO;
    private static String ACCEPTED;
    private static String BOOKMARKED;
    private static String CLAIMED;
    private static String RATED_LIKE;
    private static String CORRECT_ANSWER;
    private static String CLAIM_PHOTOS;
    private static String CLAIM_PHOTOS_CLAIM_ID;
    private static String CLAIM_PHOTOS_PHOTO_LRG;
    private static String CLAIM_PHOTOS_PHOTO_MED;
    private static String CLAIM_PHOTOS_PHOTO_SML;
    private static String CLAIM_PHOTOS_PHOTO_TYPE;
    private static String QUIZ_OPTIONS;
    private static String QUIZ_OPTIONS_ID;
    private static String QUIZ_OPTIONS_TITLE;
    private static String QUIZ_OPTIONS_IMAGE;
    private static String QUIZ_MULTI_SELECT;
    private static String QUIZ_OPTIONS_ANSWER_NO;
    private static String QUIZ_OPTIONS_ANSWERED;
    private static String QUIZ_OPTIONS_CORRECT;
    private static String CORRECT_ANSWER_NO;
    private static String WRONG_ANSWER_NO;
    private static String CORRECT_ANSWER_TITLE;
    private static String FIELDS;
    private static String FIELD_ID;
    private static String FIELD_TITLE;
    private static String FIELD_TYPE;
    private static String FIELD_REQUIRED;
    private static String FIELD_OPTIONS;
    private static String FIELD_OPTION_ID;
    private static String FIELD_OPTION_TITLE;
    private static String MEDIAS;
    private static String MEDIAS_URL;
    private static String MEDIAS_TYPE;

    /**
     * Recreated in each onCreateView and detached in onDestroy; the fields let the old pair be
     * unsubscribed before a new pair replaces them.
     */
    private ChallengeCompleteEventReceiver challengeCompleteEventReceiver;
    private ChallengeCommentCompleteEventReceiver challengeCommentCompleteEventReceiver;

    /**
     * Title, points, footnote, type and image below are all rebuilt from data by
     * populateDataFromDataMap on each displayData pass and handed unchanged to the claim screen.
     */
    private String challengeTitle;
    private int challengePoints;
    private String challengeFootnote;
    private ChallengeType challengeTypeObject;
    private String challengeImage;
    /**
     * Quiz and field inputs are passed through to the claim screen; this class itself only reads
     * the quiz options map again when drawing the breakdown.
     */
    private boolean quizMultiSelect;
    private List<MultiMap> quizOptions;
    private List<MultiMap> multiFields;
    private List<MultiMap> medias;
    /**
     * URL from the first entry of medias, already rewritten to the player form for vimeo entries;
     * loadVideo does nothing while it is null or empty.
     */
    private String embedMedia;
    /**
     * Type string of that same first media entry.
     */
    private String mediaType;


    /**
     * Id sent with every vote, accept, comment, claim and map action. For a regular challenge it
     * comes from the detail parent in getData; for a bonus challenge it is only known once
     * displayData reads it from the response.
     */
    private String objectId;

    /**
     * Kept as strings so the map callback and the map screen see the coordinates of the most
     * recent displayData call.
     */
    private String latitude;
    private String longitude;

    /**
     * Baselines read from the last response. Votes and comments are changed in place by later
     * events, while accepts and claims only have one added when shown and are not stored back.
     */
    private int currentComments;
    private int currentVotes;
    private int currentAccepts;
    private int currentClaims;
    /**
     * Whether the current user has voted; setChallengeVoted flips it on each successful vote call,
     * so the server is expected to toggle the vote too.
     */
    private boolean currentVoteStatus;

    /**
     * Set in displayData and reused by setChallengeVoted to swap the button background after a
     * vote.
     */
    private int btnVoteResId;
    private int btnVotedResId;

    /**
     * Held so onResume, onPause and onDestroy can reload, blank or destroy it; stays null when the
     * layout has no such view or no media was bound.
     */
    private WebView webChallengeMedia;

    @Override
    protected String getAnalyticsScreenName() {
        // Screen name comes from a string resource, so changing it only needs a resource edit.
        return getString(R.string.analytics_key_view_challenge_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscription happens here rather than in onCreate because the view can be recreated
        // while the fragment lives on.
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // A non-null receiver means this is a recreated view; the old receivers are detached first
        // so the bus does not end up delivering each event twice.
        if (challengeCompleteEventReceiver != null) {
            unsubscribeFromEvents();
        }
        challengeCompleteEventReceiver = new ChallengeCompleteEventReceiver(this);
        challengeCommentCompleteEventReceiver = new ChallengeCommentCompleteEventReceiver(this);
        // Needs an attached activity, since subscribeToEvents takes the application context from
        // getActivity().
        subscribeToEvents();
        return inflater.inflate(R.layout.fragment_challenge_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assignment is positional: each constant takes whatever the next call on fields returns,
        // so the order of these lines must follow the projection order. PHOTO_ONLY is read after
        // LOCATION_ONLY here, not in declaration order; moving a line shifts every key after it.
        ID = fields.getNext();
        TITLE = fields.getNext();
        CHALLENGE_TYPE = fields.getNext();
        CHALLENGE_TYPE_ID = fields.getNext();
        POINTS = fields.getNext();
        IMG_LRG = fields.getNext();
        IMG_MED = fields.getNext();
        IMG_SML = fields.getNext();
        IMG_TYPE = fields.getNext();
        FOOTNOTE = fields.getNext();
        COMPLETION_MESSAGE = fields.getNext();
        LATITUDE = fields.getNext();
        LONGITUDE = fields.getNext();
        EXPIRED_AT = fields.getNext();
        UPDATED_AT = fields.getNext();
        CREATED_AT = fields.getNext();
        REPEAT = fields.getNext();
        UNLOCKABLE = fields.getNext();
        LOCATION_ONLY = fields.getNext();
        PHOTO_ONLY = fields.getNext();
        EXPIRED = fields.getNext();
        RATINGS = fields.getNext();
        CLAIM_NO = fields.getNext();
        COMMENT_NO = fields.getNext();
        LIKE_NO = fields.getNext();
        ACCEPTED = fields.getNext();
        BOOKMARKED = fields.getNext();
        CLAIMED = fields.getNext();
        RATED_LIKE = fields.getNext();
        CORRECT_ANSWER = fields.getNext();
        CLAIM_PHOTOS = fields.getNext();
        CLAIM_PHOTOS_CLAIM_ID = fields.getNext();
        CLAIM_PHOTOS_PHOTO_LRG = fields.getNext();
        CLAIM_PHOTOS_PHOTO_MED = fields.getNext();
        CLAIM_PHOTOS_PHOTO_SML = fields.getNext();
        CLAIM_PHOTOS_PHOTO_TYPE = fields.getNext();
        QUIZ_OPTIONS = fields.getNext();
        QUIZ_OPTIONS_ID = fields.getNext();
        QUIZ_OPTIONS_TITLE = fields.getNext();
        QUIZ_OPTIONS_IMAGE = fields.getNext();
        QUIZ_MULTI_SELECT = fields.getNext();
        QUIZ_OPTIONS_ANSWER_NO = fields.getNext();
        QUIZ_OPTIONS_ANSWERED = fields.getNext();
        QUIZ_OPTIONS_CORRECT = fields.getNext();
        CORRECT_ANSWER_NO = fields.getNext();
        WRONG_ANSWER_NO = fields.getNext();
        CORRECT_ANSWER_TITLE = fields.getNext();
        FIELDS = fields.getNext();
        FIELD_ID = fields.getNext();
        FIELD_TITLE = fields.getNext();
        FIELD_TYPE = fields.getNext();
        FIELD_REQUIRED = fields.getNext();
        FIELD_OPTIONS = fields.getNext();
        FIELD_OPTION_ID = fields.getNext();
        FIELD_OPTION_TITLE = fields.getNext();
        MEDIAS = fields.getNext();
        MEDIAS_URL = fields.getNext();
        MEDIAS_TYPE = fields.getNext();
    }

    @Override
    protected String[] getDataProjectionArray() {
        // The projection resource lists the fields requested from the API; the order of its
        // entries is what onActivityCreated walks through.
        return getStringArray(R.array.projection_get_challenge_profile);
    }

    @Override
    protected boolean getData() {
        // Only asks for data when the base step succeeds; the base result is returned unchanged
        // even when the challenge id is missing below.
        boolean success = super.getData();
        if (success) {
            if (isBonusChallenge()) {
                // Bonus challenges are fetched without an id; the id is filled in later from the
                // response in displayData.
                api.getBundleBonusChallenge();
            } else {
                objectId = detailParent.getObjectId();
                if (objectId != null) {
                    api.getChallenge(detailParent.getObjectId());
                } else
                {
                    // Without an id no request is made and the error goes through the same handler
                    // as API failures.
                    handleException(new APIException(getClass()+": Challenge ID not supplied"));
                }
            }
    }
        return success;
    }

    @Override
    public void displayData(MultiMap data) {
        // The base call is made first; the data field read below is expected to hold this response
        // by the time it returns.
        super.displayData(data);

        if(isBonusChallenge())
        {
            // Only bonus challenges take their id from the response, because getData had none to
            // record for them.
            objectId = data.getString(ID);
        }

        // Returns early, skipping all binding, when the fragment has no view yet.
        View rootView = getView();
        if (rootView != null) {
            final int placeholderResId = R.drawable.placeholder_banner_image_loading;
            final int placeholderChallengeNoPhotoResId = R.drawable.placeholder_challenge_photo;
            final int profileChallengeMediaResId = R.drawable.placeholder_media_loading;
            final int profilePlaceholderResId = R.drawable.placeholder_user_avatar;
            btnVoteResId = R.drawable.challenge_btn_vote;
            btnVotedResId = R.drawable.challenge_btn_voted;
            // Must come before any use of challengeTypeObject below, which it sets from the cached
            // enum or from the type id and photo flag.
            populateDataFromDataMap();
            // The cast assumes this fragment is always hosted by ChallengeProfileActivity; the
            // action-bar title follows the challenge type.
            ChallengeProfileActivity activity = (ChallengeProfileActivity) getActivity();
            activity.setABTitle(getString(challengeTypeObject.getTextResourceId()));

            // Unlockables.
            boolean isUnlockable = data.getBoolean(UNLOCKABLE);
            // An unlockable challenge that the user has not accepted shows only the locked panel;
            // every other case shows the general panel. Both panels must exist for either to be
            // switched.
            View ltChallengeProfileLocked = rootView.findViewById(R.id.ltChallengeProfileLocked);
            View ltChallengeProfileGeneral = rootView.findViewById(R.id.ltChallengeProfileGeneral);

            if (ltChallengeProfileGeneral != null && ltChallengeProfileLocked != null) {
                if (isUnlockable && !data.getBoolean(ACCEPTED)) {
                    ltChallengeProfileGeneral.setVisibility(View.GONE);
                    ltChallengeProfileLocked.setVisibility(View.VISIBLE);
                } else {
                    ltChallengeProfileGeneral.setVisibility(View.VISIBLE);
                    ltChallengeProfileLocked.setVisibility(View.GONE);
                }
            }

            // ShowS the challenge profile by default or if it is accepted.
            if (!isUnlockable || (isUnlockable && data.getBoolean(ACCEPTED))) {
                ImageView imgChallengeProfile = (ImageView) rootView.findViewById(R.id.imgChallengeProfile);
                ImageView imgChallengeProfileTypeIcon = (ImageView) rootView.findViewById(R.id.imgChallengeProfileTypeIcon);
                TextView txtChallengeAwardedPoints = (TextView) rootView.findViewById(R.id.txtChallengeAwardedPoints);
                webChallengeMedia = (WebView) rootView.findViewById(R.id.webChallengeMedia);
                TextView txtChallengeProfileTitle = (TextView) rootView.findViewById(R.id.txtChallengeProfileTitle);
                TextView txtChallengeProfileCondition = (TextView) rootView.findViewById(R.id.txtChallengeProfileCondition);
                TextView txtChallengeProfileFootnote = (TextView) rootView.findViewById(R.id.txtChallengeProfileFootnote);
                TextView txtChallengeProfileCommentsCount = (TextView) rootView.findViewById(R.id.txtChallengeProfileCommentsCount);
                TextView txtChallengeProfileCommentsText = (TextView) rootView.findViewById(R.id.txtChallengeProfileCommentsText);
                TextView txtChallengeProfileVotesCount = (TextView) rootView.findViewById(R.id.txtChallengeProfileVotesCount);
                TextView txtChallengeProfileVotesText = (TextView) rootView.findViewById(R.id.txtChallengeProfileVotesText);
                TextView txtChallengeProfileAcceptsCount = (TextView) rootView.findViewById(R.id.txtChallengeProfileAcceptsCount);
                TextView txtChallengeProfileClaimsCount = (TextView) rootView.findViewById(R.id.txtChallengeProfileClaimsCount);
                View ltChallengeProfileVoteButton = rootView.findViewById(R.id.ltChallengeProfileVoteButton);
                View ltCTAButton = rootView.findViewById(R.id.ltChallengeProfileCTAButton);
                if (imgChallengeProfile != null) {
                    // challengeImage is already null when no large image exists, so the no-photo
                    // placeholder is shown instead of loading an empty URL.
                    if (challengeImage != null) {
                        DisplayUtil.bindUrlImage(imgChallengeProfile, challengeImage, placeholderResId);
                    } else {
                        imgChallengeProfile.setImageDrawable(getResources().getDrawable(placeholderChallengeNoPhotoResId));
                    }

                    imgChallengeProfile.setOnClickListener(this);
                }

                // With embedded media, the header image switches to the media-loading placeholder
                // and the transparent WebView is shown over it; the page is loaded through the
                // same loadVideo used on resume.
                if (webChallengeMedia != null && embedMedia != null) {
                    if (imgChallengeProfile != null) {
                        DisplayUtil.bindResourceImage(imgChallengeProfile, profileChallengeMediaResId);
                    }
                    webChallengeMedia.setBackgroundColor(getResources().getColor(R.color.transparent));
                    webChallengeMedia.setVisibility(View.VISIBLE);
                    // The returned WebView replaces the field, so later lifecycle calls act on
                    // whatever activateWebView hands back.
                    webChallengeMedia = DisplayUtil.activateWebView(webChallengeMedia, activity);
                    loadVideo();
                }

                if (imgChallengeProfileTypeIcon != null) {
                    imgChallengeProfileTypeIcon.setImageResource(challengeTypeObject.getIconResourceId());
                }

                // Points show only for types other than poll and info, and only when positive. For
                // example 50 points on a photo challenge shows "+50", while 0 points or any poll
                // hides the label; its text is still set either way.
                ComponentUtil.setVisibility(txtChallengeAwardedPoints,
                        (challengeTypeObject != ChallengeType.POLL && challengeTypeObject != ChallengeType.INFO && challengePoints > 0) ? View.VISIBLE : View.GONE);
                ComponentUtil.setText(txtChallengeAwardedPoints, "+" + challengePoints);

                if (txtChallengeProfileTitle != null) {
                    TextUtil.setLinkableText(txtChallengeProfileTitle, challengeTitle);
                }

                if (txtChallengeProfileFootnote != null) {
                    // An empty or null footnote hides the view instead of leaving a blank line.
                    if (!TextUtils.isEmpty(challengeFootnote)) {
                        TextUtil.setLinkableText(txtChallengeProfileFootnote, challengeFootnote);
                    } else {
                        txtChallengeProfileFootnote.setVisibility(View.GONE);
                    }
                }

                if (txtChallengeProfileCommentsCount != null) {
                    // currentComments becomes the baseline that updateCommentCount later
                    // increments.
                    currentComments = data.getInt(COMMENT_NO);
                    txtChallengeProfileCommentsCount.setText(String.valueOf(currentComments));
                }

                if (txtChallengeProfileCommentsText != null) {
                    txtChallengeProfileCommentsText
                            .setText(getResources().getQuantityString(R.plurals.txt_comments, data.getInt(COMMENT_NO)));
                }

                // Cast without a null check, so the layout is expected to always contain the
                // comment button.
                TintableImageButton btnChallengeProfileComment = (TintableImageButton) rootView.findViewById(R.id.btnChallengeProfileComment);
                btnChallengeProfileComment.setOnClickListener(this);

                // Info challenges.
                if (challengeTypeObject == ChallengeType.INFO) {
                    if (txtChallengeProfileCondition != null) {
                        txtChallengeProfileCondition.setVisibility(View.GONE);
                    }

                    TextView txtChallengeProfileAcceptsText = (TextView) rootView.findViewById(R.id.txtChallengeProfileAcceptsText);
                    TextView txtChallengeProfileClaimsText = (TextView) rootView.findViewById(R.id.txtChallengeProfileClaimsText);

                    if (txtChallengeProfileAcceptsCount != null) {
                        txtChallengeProfileAcceptsCount.setVisibility(View.GONE);
                    }
                    if (txtChallengeProfileClaimsCount != null) {
                        txtChallengeProfileClaimsCount.setVisibility(View.GONE);
                    }
                    if (txtChallengeProfileAcceptsText != null) {
                        txtChallengeProfileAcceptsText.setVisibility(View.GONE);
                    }
                    if (txtChallengeProfileClaimsText != null) {
                        txtChallengeProfileClaimsText.setVisibility(View.GONE);
                    }

                    if (txtChallengeProfileVotesCount != null) {
                        currentVotes = data.getInt(LIKE_NO);
                        txtChallengeProfileVotesCount.setText(String.valueOf(currentVotes));
                    }

                    if (ltCTAButton != null) {
                        ltCTAButton.setVisibility(View.GONE);
                    }

                    if (ltChallengeProfileVoteButton != null) {
                        // The stored vote status decides which of the two backgrounds the vote
                        // button starts with, and setChallengeVoted flips from this value.
                        currentVoteStatus = data.getBoolean(RATED_LIKE);
                        TintableImageButton btnChallengeProfileVote = (TintableImageButton) rootView.findViewById(R.id.btnChallengeProfileVote);
                        if (currentVoteStatus) {
                            btnChallengeProfileVote.setBackgroundDrawable(getResources().getDrawable(btnVotedResId));
                        } else {
                            btnChallengeProfileVote.setBackgroundDrawable(getResources().getDrawable(btnVoteResId));
                        }

                        btnChallengeProfileVote.setOnClickListener(this);
                        ltChallengeProfileVoteButton.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Every non-info type hides the vote counter and shows the repeat condition
                    // plus accept and claim counts.
                    if (txtChallengeProfileVotesCount != null) {
                        txtChallengeProfileVotesCount.setVisibility(View.GONE);
                    }
                    if (txtChallengeProfileVotesText != null) {
                        txtChallengeProfileVotesText.setVisibility(View.GONE);
                    }

                    if (txtChallengeProfileCondition != null) {
                        if (data.getBoolean(REPEAT)) {
                            txtChallengeProfileCondition.setText(getResources().getString(R.string.txt_challenge_repeatable));
                        } else {
                            txtChallengeProfileCondition.setText(getResources().getString(R.string.txt_challenge_nonrepeatable));
                        }
                    }

                    if (txtChallengeProfileAcceptsCount != null) {
                        // The accept count is read from the RATINGS key, not a dedicated accept
                        // key.
                        currentAccepts = data.getInt(RATINGS);
                        txtChallengeProfileAcceptsCount.setText(String.valueOf(currentAccepts));
                    }

                    if (txtChallengeProfileClaimsCount != null) {
                        currentClaims = data.getInt(CLAIM_NO);
                        txtChallengeProfileClaimsCount.setText(String.valueOf(currentClaims));
                    }

                    if (ltCTAButton != null) {
                        // Hidden first so that non-claimable types leave it hidden; only claimable
                        // types make it visible again.
                        ltCTAButton.setVisibility(View.GONE);

                        if (challengeTypeObject.isClaimable()) {
                            ltCTAButton.setVisibility(View.VISIBLE);
                            TextView btnAccept = (TextView) rootView.findViewById(R.id.btnChallengeProfileAccept);
                            TextView btnClaim = (TextView) rootView.findViewById(R.id.btnChallengeProfileClaim);
                            TextView btnExpired = (TextView) rootView.findViewById(R.id.btnChallengeProfileExpired);

                            // Accept and claim share onClick, which tells them apart by view id.
                            btnAccept.setOnClickListener(this);
                            btnClaim.setOnClickListener(this);

                            if (btnAccept != null && btnClaim != null && btnExpired != null) {
                                // All three buttons start hidden with the claim button reset to
                                // enabled, then at most one of them is revealed. Not expired and
                                // accepted shows claim, not expired and not accepted shows accept,
                                // expired shows only the expired button.
                                btnAccept.setVisibility(View.GONE);
                                btnClaim.setVisibility(View.GONE);
                                btnClaim.setEnabled(true);
                                btnExpired.setVisibility(View.GONE);
                                btnClaim.setText(R.string.txt_challenge_btn_claim_challenge);
                                if (!data.getBoolean(EXPIRED)) {
                                    if (data.getBoolean(ACCEPTED)) {
                                        btnClaim.setVisibility(View.VISIBLE);
                                    } else {
                                        btnAccept.setVisibility(View.VISIBLE);
                                    }

                                    // An already claimed challenge still shows its claim button,
                                    // but relabelled as completed and disabled.
                                    if (data.getBoolean(CLAIMED)) {
                                        btnClaim.setText(R.string.txt_challenge_btn_challenge_completed);
                                        btnClaim.setEnabled(false);
                                    }
                                } else {
                                    btnExpired.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    if (ltChallengeProfileVoteButton != null) {
                        ltChallengeProfileVoteButton.setVisibility(View.GONE);
                    }
                }

                // Displays quiz option details.
                if (challengeTypeObject.isOptions()) {
                    // Displays the quiz summary section.
                    View ltChallengeProfileQuizSummarySection = rootView.findViewById(R.id.ltChallengeProfileQuizSummarySection);
                    if (ltChallengeProfileQuizSummarySection != null) {
                        // Displays the quiz results section.
                        View ltChallengeProfileQuizResultsSection = rootView.findViewById(R.id.ltChallengeProfileQuizResultsSection);
                        // Quiz, repeatable quiz and key types show a correct-answer count; only
                        // the two quiz types also show wrong answers.
                        if ((challengeTypeObject == ChallengeType.QUIZ || challengeTypeObject == ChallengeType.QUIZREPEAT || challengeTypeObject == ChallengeType.KEY)
                                && ltChallengeProfileQuizResultsSection != null) {
                            // Displays the number of correct answers.
                            TextView txtChallengeProfileQuizCorrect = (TextView) rootView.findViewById(R.id.txtChallengeProfileQuizCorrect);
                            if (txtChallengeProfileQuizCorrect != null) {
                                int correctAnswers = data.getInt(CORRECT_ANSWER_NO);
                                txtChallengeProfileQuizCorrect.setText(String.valueOf(correctAnswers));
                            }

                            // Displays the number of wrong answers.
                            if (challengeTypeObject == ChallengeType.QUIZ || challengeTypeObject == ChallengeType.QUIZREPEAT) {
                                View ltChallengeProfileQuizWrong = rootView.findViewById(R.id.ltChallengeProfileQuizWrong);
                                TextView txtChallengeProfileQuizWrong = (TextView) rootView.findViewById(R.id.txtChallengeProfileQuizWrong);
                                if (ltChallengeProfileQuizWrong != null && txtChallengeProfileQuizWrong != null) {
                                    int wrongAnswers = data.getInt(WRONG_ANSWER_NO);
                                    txtChallengeProfileQuizWrong.setText(String.valueOf(wrongAnswers));
                                    ltChallengeProfileQuizWrong.setVisibility(View.VISIBLE);
                                }
                            }

                            // Displays the results section.
                            ltChallengeProfileQuizResultsSection.setVisibility(View.VISIBLE);
                        }

                        // If the user attempted the challenge, display their current progress.
                        if (data.getBoolean(CLAIMED)) {
                            if (challengeTypeObject == ChallengeType.QUIZ || challengeTypeObject == ChallengeType.QUIZREPEAT) {
                                View lltChallengeProfileUserProgress = rootView.findViewById(R.id.lltChallengeProfileUserProgress);
                                ImageView imgChallengeProfileUserPhoto = (ImageView) rootView.findViewById(R.id.imgChallengeProfileUserPhoto);
                                TextView txtChallengeProfileQuizProgress = (TextView) rootView.findViewById(R.id.txtChallengeProfileQuizProgress);

                                if (lltChallengeProfileUserProgress != null) {
                                    if (imgChallengeProfileUserPhoto != null) {
                                        DisplayUtil.bindUrlImage(imgChallengeProfileUserPhoto, AppSession.curUserPhoto(), profilePlaceholderResId);
                                    }

                                    if (txtChallengeProfileQuizProgress != null) {
                                        String userProgress = getResources().getString(R.string.txt_challenge_quiz_progress);
                                        // The progress string is a format with one placeholder
                                        // filled by the correct answer's title, then a correct or
                                        // wrong suffix is appended, e.g. the title followed by the
                                        // "correct" string and "!".
                                        userProgress = String.format(userProgress, data.getString(CORRECT_ANSWER_TITLE));
                                        if (data.getBoolean(CORRECT_ANSWER)) {
                                            userProgress += " " + getResources().getString(R.string.txt_challenge_quiz_correct) + "!";
                                        } else {
                                            userProgress += " " + getResources().getString(R.string.txt_challenge_quiz_wrong) + "!";
                                        }
                                        txtChallengeProfileQuizProgress.setText(userProgress);
                                        lltChallengeProfileUserProgress.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Predictions and polls show a per-option breakdown of answer counts
                            // instead of a correct-answer count.
                            if (challengeTypeObject == ChallengeType.PREDICTION || challengeTypeObject == ChallengeType.POLL) {
                                List<MultiMap> quizOptions = data.getList(QUIZ_OPTIONS);
                                ViewGroup ltChallengeProfileQuizBreakdownSection = (ViewGroup) rootView
                                        .findViewById(R.id.ltChallengeProfileQuizBreakdownSection);
                                if (quizOptions != null && ltChallengeProfileQuizBreakdownSection != null) {
                                    // Clearing first keeps a second displayData call from
                                    // appending a second set of rows.
                                    ltChallengeProfileQuizBreakdownSection.removeAllViews();
                                    for (int i = 0; i < quizOptions.size(); i++) {
                                        MultiMap item = quizOptions.get(i);
                                        String title = item.getString(QUIZ_OPTIONS_TITLE);
                                        int answerNo = item.getInt(QUIZ_OPTIONS_ANSWER_NO);
                                        boolean answered = item.getBoolean(QUIZ_OPTIONS_ANSWERED);
                                        boolean correct = item.getBoolean(QUIZ_OPTIONS_CORRECT);

                                        // Populate view from quiz options template.
                                        this.getActivity().getLayoutInflater().inflate(R.layout.quiz_breakdown, ltChallengeProfileQuizBreakdownSection);
                                        View optionButton = ltChallengeProfileQuizBreakdownSection
                                                .getChildAt(ltChallengeProfileQuizBreakdownSection.getChildCount() - 1);

                                        // Populate data and images/masks.
                                        if (optionButton != null) {
                                            // This looks up the user-photo container in the whole
                                            // root view, while the images inside it are looked up
                                            // in the current row.
                                            View rltQuizBreakdownUserPhoto = rootView.findViewById(R.id.rltQuizBreakdownUserPhoto);
                                            TextView txtQuizBreakdownTitle = (TextView) optionButton.findViewById(R.id.txtQuizBreakdownTitle);
                                            TextView txtQuizBreakdownCount = (TextView) optionButton.findViewById(R.id.txtQuizBreakdownCount);

                                            if (rltQuizBreakdownUserPhoto != null) {
                                                ImageView imgQuizBreakdownUserPhoto = (ImageView) optionButton.findViewById(R.id.imgQuizBreakdownUserPhoto);
                                                ImageView imgQuizBreakdownUserPhotoMask = (ImageView) optionButton
                                                        .findViewById(R.id.imgQuizBreakdownUserPhotoMask);

                                                if (imgQuizBreakdownUserPhoto != null) {
                                                    // The user's own photo is shown only on the option
                                                    // they answered, with the correct mask added when
                                                    // that option was right; unanswered rows keep their
                                                    // space but hide photo and mask.
                                                    if (answered) {
                                                        DisplayUtil.bindUrlImage(imgQuizBreakdownUserPhoto, AppSession.curUserPhoto(),
                                                                profilePlaceholderResId);
                                                        ImageView imgQuizBreakdownUserPhotoCorrectMask = (ImageView) optionButton
                                                                .findViewById(R.id.imgQuizBreakdownUserPhotoCorrectMask);
                                                        if (correct && imgQuizBreakdownUserPhotoCorrectMask != null) {
                                                            imgQuizBreakdownUserPhotoCorrectMask.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        imgQuizBreakdownUserPhoto.setVisibility(View.INVISIBLE);
                                                        imgQuizBreakdownUserPhotoMask.setVisibility(View.INVISIBLE);
                                                    }
                                                }

                                                // The correct tick is hidden on wrong options and on
                                                // every poll option, since a poll has no right
                                                // answer.
                                                if (!correct || challengeTypeObject == ChallengeType.POLL) {
                                                    ImageView imgQuizBreakdownCorrect = (ImageView) optionButton.findViewById(R.id.imgQuizBreakdownCorrect);
                                                    if (imgQuizBreakdownCorrect != null) {
                                                        imgQuizBreakdownCorrect.setVisibility(View.INVISIBLE);
                                                    }
                                                }

                                                if (correct && answered) {
                                                    ImageView imgQuizBreakdownUserPhotoCorrectMask = (ImageView) optionButton
                                                            .findViewById(R.id.imgQuizBreakdownUserPhotoCorrectMask);
                                                    if (imgQuizBreakdownUserPhotoCorrectMask != null) {
                                                        imgQuizBreakdownUserPhotoCorrectMask.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }

                                            if (txtQuizBreakdownTitle != null) {
                                                txtQuizBreakdownTitle.setText(title);
                                            }
                                            if (txtQuizBreakdownCount != null) {
                                                // Each row shows how many users chose that option.
                                                txtQuizBreakdownCount.setText(String.valueOf(answerNo));
                                            }
                                        }
                                    }

                                    // Displays the voting breakdown section.
                                    ltChallengeProfileQuizBreakdownSection.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    // Displays options section.
                    ltChallengeProfileQuizSummarySection.setVisibility(View.VISIBLE);
                }

                // Completion message.
                if (data.getBoolean(CLAIMED) && !TextUtils.isEmpty(data.getString(COMPLETION_MESSAGE))) {
                    View ltChallengeProfileCompletionMessageSection = rootView.findViewById(R.id.ltChallengeProfileCompletionMessageSection);
                    TextView txtChallengeProfileCompletionMessage = (TextView) rootView.findViewById(R.id.txtChallengeProfileCompletionMessage);
                    if (ltChallengeProfileCompletionMessageSection != null && txtChallengeProfileCompletionMessage != null) {
                        TextUtil.setLinkableText(txtChallengeProfileCompletionMessage, data.getString(COMPLETION_MESSAGE));
                        ltChallengeProfileCompletionMessageSection.setVisibility(View.VISIBLE);
                    }
                }

                // Displays the challenge location section.
                if (App.isMapsEnabled() && !TextUtils.isEmpty(data.getString(LATITUDE)) && !TextUtils.isEmpty(data.getString(LONGITUDE))) {
                    // displays location section.
                    View ltChallengeProfileLocationSection = rootView.findViewById(R.id.ltChallengeProfileLocationSection);
                    if (ltChallengeProfileLocationSection != null) {
                        FragmentManager fm = getChildFragmentManager();
                        final SupportMapFragment frgPath = (SupportMapFragment) fm
                                .findFragmentById(R.id.frgChallengeProfileLocation);
                        latitude = data.getString(LATITUDE);
                        longitude = data.getString(LONGITUDE);

                        if (frgPath != null && frgPath.getView() != null) {
                            // The map loads asynchronously; the marker and camera move are posted
                            // to the map view's queue so they run after the map is ready and laid
                            // out.
                            frgPath.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(final GoogleMap mapPath) {
                                    frgPath.getView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads the fields at run time, so the coordinates
                                            // from the latest displayData call are used even if
                                            // this callback runs later.
                                            double latitudeNum = Double.parseDouble(ChallengeProfileFragment.this.latitude);
                                            double longitudeNum = Double.parseDouble(ChallengeProfileFragment.this.longitude);
                                            LatLng currLatLng = new LatLng(latitudeNum, longitudeNum);
                                            mapPath.addMarker(new MarkerOptions().position(currLatLng));
                                            // The camera is centred on the marker at the app's
                                            // configured zoom level.
                                            mapPath.moveCamera(CameraUpdateFactory.newLatLngZoom(currLatLng, C.map.zoom));
                                        }
                                    });
                                }
                            });
                        }
                        ltChallengeProfileLocationSection.setVisibility(View.VISIBLE);
                        View ltChallengeProfileLocationOverlay = rootView.findViewById(R.id.ltChallengeProfileLocationOverlay);
                        if (ltChallengeProfileLocationOverlay != null) {
                            // Taps go to an overlay on top of the map, which opens the full map
                            // screen via onClick.
                            ltChallengeProfileLocationOverlay.setOnClickListener(this);
                        }
                    }
                }

                // Photo, normal and the two multifield types show the submissions section, which
                // opens the list of claims when tapped.
                if (challengeTypeObject == ChallengeType.PHOTO || challengeTypeObject == ChallengeType.NORMAL
                        || challengeTypeObject == ChallengeType.MULTIFIELD_PHOTO || challengeTypeObject == ChallengeType.MULTIFIELD) {
                    View ltChallengeProfileSubmissionsSection = rootView.findViewById(R.id.ltChallengeProfileSubmissionsSection);

                    if (ltChallengeProfileSubmissionsSection != null) {
                        int claims = data.getInt(CLAIM_NO);

                        // Displays submission preview images.
                        if ((challengeTypeObject == ChallengeType.PHOTO || challengeTypeObject == ChallengeType.MULTIFIELD_PHOTO) && claims > 0) {
                            View ltChallengeProfileSubmissionsPreviewImages = rootView.findViewById(R.id.ltChallengeProfileSubmissionsPreviewImages);
                            List<MultiMap> claimPhotos = data.getList(CLAIM_PHOTOS);
                            ImageView[] claimPhotoViews = new ImageView[3];
                            if (claimPhotoViews != null) {
                                claimPhotoViews[0] = (ImageView) rootView.findViewById(R.id.imgChallengeProfileClaimPreview1);
                                claimPhotoViews[1] = (ImageView) rootView.findViewById(R.id.imgChallengeProfileClaimPreview2);
                                claimPhotoViews[2] = (ImageView) rootView.findViewById(R.id.imgChallengeProfileClaimPreview3);
                            }

                            // At most three previews are drawn, e.g. five claim photos fill all
                            // three slots and one photo fills only the first. Entries with an
                            // empty small-photo URL leave their slot untouched.
                            for (int i = 0, loopSize = Math.min(claimPhotos.size(), 3); i < loopSize; i++) {
                                MultiMap item = claimPhotos.get(i);
                                String claimPhoto = item.getString(CLAIM_PHOTOS_PHOTO_SML);
                                if (!TextUtils.isEmpty(claimPhoto)) {
                                    DisplayUtil.bindUrlImage(claimPhotoViews[i], claimPhoto, placeholderResId);
                                }
                            }

                            ltChallengeProfileSubmissionsPreviewImages.setVisibility(View.VISIBLE);
                        }

                        ltChallengeProfileSubmissionsSection.setVisibility(View.VISIBLE);
                        ltChallengeProfileSubmissionsSection.setOnClickListener(this);
                    }
                }

                // Rebuilds the menu so the bookmark items reflect the data that was just bound.
                parent.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_challenge, menu);
        // The share group follows an app-wide setting; the two bookmark groups are mutually
        // exclusive and both stay hidden until data has arrived.
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_share, C.optionsMenu.allowSharing);
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_bookmarked, C.optionsMenu.allowBookmarks && data != null && data.getBoolean(BOOKMARKED));
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_unbookmarked, C.optionsMenu.allowBookmarks && data != null && !data.getBoolean(BOOKMARKED));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without data every item, including ones the base class handles, is reported as not
        // handled.
        boolean handled = false;

        if (data != null) {
            int optionId = item.getItemId();
            String challengeId = data.getString(ID);
            boolean bookmarked = data.getBoolean(BOOKMARKED);

            switch (optionId) {
                case R.id.option_challenge_share:
                    startActivity(Intent.createChooser(
                            ShareUtil.createShareIntent(
                                    data.getString(TITLE),
                                    URLHandlerActivity.WebLinkType.CHALLENGE_PROFILE,
                                    challengeId),
                            getString(R.string.txt_sharing_challenge_chooser)));
                    handled = true;
                    break;
                case R.id.option_challenge_bookmark:
                case R.id.option_challenge_unbookmark:
                    boolean bookmark;
                    // Bookmark and unbookmark items take the same path; the new state is the
                    // opposite of the stored flag, not chosen by which item was tapped.
                    if (!bookmarked) {
                        bookmark = true;
                    } else {
                        bookmark = false;
                    }

                    App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_bookmark_start);
                    // The request result only feeds the finish analytics event; the UI does not
                    // wait for it.
                    new API(
                            new EventTrackingHandler(R.string.analytics_key_event_challenge_bookmark_finish),
                            new String[0])
                            .doBookmark(challengeId, bookmark);
                    // The local flag is changed straight away, so the menu rebuilt next shows the
                    // new state even before the server answers.
                    data.putBoolean(BOOKMARKED, bookmark);

                    parent.invalidateOptionsMenu();
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The full-screen viewer gets the large image URL, not the medium one shown in the
            // header.
            case R.id.imgChallengeProfile:
                if (this.data != null) {
                    gotoActivity(ImageViewActivity.class,
                            new ImageViewActivity.ParameterBundleBuilder(data.getString(IMG_LRG))
                                    .build());
                }
                break;
            case R.id.btnChallengeProfileComment:
                gotoActivity(ListCommentActivity.class,
                        ListCommentActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, objectId));
                break;
            case R.id.btnChallengeProfileVote:
                // The vote button is hidden while the request runs, to block repeat taps;
                // setChallengeVoted makes it visible again.
                hideVoteButton();
                App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_vote_start);
                // VoteChallengeHandler receives the outcome and calls back into this fragment
                // through a weak reference.
                new API(new VoteChallengeHandler(this), getStringArray(R.array.projection_vote))
                        .doVote(getString(R.string.type_challenge), objectId);
                break;
            case R.id.ltChallengeProfileLocationOverlay:
                gotoActivity(MapViewActivity.class,
                        MapViewActivity.generateParameterBundle(objectId, latitude, longitude));
                break;
            case R.id.ltChallengeProfileSubmissionsSection:
                gotoActivity(ListClaimActivity.class,
                        ListClaimActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, objectId));
                break;
            case R.id.btnChallengeProfileClaim:
            case R.id.btnChallengeProfileAccept:
                // API-type challenges cannot be accepted or claimed here; both buttons only show
                // an informational dialog whose OK button does nothing.
                if (challengeTypeObject == ChallengeType.API) {
                    new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.dialog_challenge_claim_api_title))
                            .setMessage(getResources().getString(R.string.dialog_challenge_claim_api))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            }).show();
                    break;
                } else if (id == R.id.btnChallengeProfileAccept) {
                    App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_accept_start);
                    new API(new EventTrackingHandler(R.string.analytics_key_event_challenge_accept_finish), new String[0])
                            .doAccept(objectId);

                    setChallengeAccepted();
                }

                if (challengeTypeObject == ChallengeType.QR) {
                    // QR challenges open the scanner for a result instead of the claim screen.
                    gotoActivity(QrScannerActivity.class, QrScannerActivity.generateParameterBundle(-1), true, 452);
                    break;
                } else {
                    // All other types open the claim screen for a result with the fields prepared
                    // by populateDataFromDataMap.
                    gotoActivity(ClaimChallengeActivity.class,
                            new ClaimChallengeActivity.BundleBuilder(objectId).title(challengeTitle).image(challengeImage)
                                    .footnote(challengeFootnote).quizMultiSelect(quizMultiSelect).quizOptions(quizOptions)
                                    .multiFields(multiFields).type(challengeTypeObject).medias(medias)
                                    .build(), true, ClaimChallengeActivity.CLAIM_INTENT);
                    break;
                }
        }
    }

    private void populateDataFromDataMap() {
        // The derived type is cached in the data map under its own key, so later calls reuse it
        // instead of computing it again from the type id and photo flag.
        this.challengeTypeObject = (ChallengeType) this.data.get("challengeTypeEnum");
        if (this.challengeTypeObject == null) {
            int typeId = this.data.getInt(CHALLENGE_TYPE_ID);
            boolean photoOnly = this.data.getBoolean(PHOTO_ONLY);
            this.challengeTypeObject = ChallengeType.from(typeId, photoOnly);
            this.data.put("challengeTypeEnum", this.challengeTypeObject);
        }

        // The configured default applies only when the response has no points key and the type is
        // not personality quiz, multifield, multifield photo or API. For example a photo challenge
        // without points gets the default, while a multifield one without points reads the missing
        // key from the map.
        this.challengePoints =
                (!this.data.containsKey(POINTS) && this.challengeTypeObject != ChallengeType.PERSONALITY_QUIZ
                        && this.challengeTypeObject != ChallengeType.MULTIFIELD && this.challengeTypeObject != ChallengeType.MULTIFIELD_PHOTO && this.challengeTypeObject != ChallengeType.API) ?
                        getResources().getInteger(R.integer.setting_challenge_default_points) : this.data.getInt(POINTS);
        this.challengeTitle = this.data.getString(TITLE);
        this.challengeFootnote = this.data.getString(FOOTNOTE);
        this.quizMultiSelect = this.data.getBoolean(QUIZ_MULTI_SELECT);
        this.quizOptions = this.data.getList(QUIZ_OPTIONS);
        this.multiFields = this.data.getList(FIELDS);
        this.medias = this.data.getList(MEDIAS);
        // Only the first media entry is used; an empty or missing list leaves the media fields at
        // their earlier values.
        if(this.medias!=null && this.medias.size()>0){
            MultiMap singleMedia = this.medias.get(0);
            if(singleMedia!=null){
                this.mediaType = singleMedia.getString(MEDIAS_TYPE);
                this.embedMedia = singleMedia.getString(MEDIAS_URL);
                // Vimeo page links are rewritten to the embeddable player URL.
                if(mediaType.toLowerCase().equals(MEDIA_TYPE_VIMEO)
                   || embedMedia.contains("https://vimeo.com"))
                {
                    // The video id is the text after the last slash, e.g. a page link ending in
                    // /12345 gives 12345. The player form is written back into the media entry, so
                    // the claim screen receives the same URL.
                    String videoId = embedMedia.substring(embedMedia.lastIndexOf('/') + 1, embedMedia.length());
                    embedMedia = "https://player.vimeo.com/video/" + videoId;
                    singleMedia.putString(MEDIAS_URL,embedMedia);
                }

            }
        }

        String imgUrlLrg = this.data.getString(IMG_LRG);
        String imgUrlMed = this.data.getString(IMG_MED);
        // The medium image falls back to the large one when missing, e.g. large set and medium
        // empty gives the large URL. No large image gives null regardless of the medium value,
        // which displayData turns into the no-photo placeholder.
        if (!TextUtils.isEmpty(imgUrlLrg)) {
            if (TextUtils.isEmpty(imgUrlMed)) {
                imgUrlMed = imgUrlLrg;
            }
        } else {
            imgUrlMed = null;
        }
        this.challengeImage = imgUrlMed;
    }

    /**
     * Invisible rather than gone, so the layout keeps the button's space while a vote is in
     * flight.
     */
    public void hideVoteButton() {
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.btnChallengeProfileVote).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called with false after an error, which only shows the button again; true flips the vote
     * state and adjusts the count by one. For example 7 votes not yet voted becomes 8 and voted,
     * and a second success returns to 7.
     */
    public void setChallengeVoted(boolean result) {
        View rootView = getView();
        if (rootView != null) {
            if (result) {
                ImageButton btn = (ImageButton) rootView.findViewById(R.id.btnChallengeProfileVote);
                TextView txt = (TextView) rootView.findViewById(R.id.txtChallengeProfileVotesCount);

                currentVoteStatus = !currentVoteStatus;

                if (currentVoteStatus) {
                    btn.setBackgroundDrawable(getResources().getDrawable(btnVotedResId));
                    currentVotes++;
                } else {
                    btn.setBackgroundDrawable(getResources().getDrawable(btnVoteResId));
                    currentVotes--;
                }

                txt.setText(String.valueOf(currentVotes));

                // Only a successful vote is announced on the event bus.
                raiseVoteCompleteEvent();
            }

            rootView.findViewById(R.id.btnChallengeProfileVote).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the screen as if the accept request had succeeded. The shown count is the response
     * baseline plus one, e.g. 3 becomes 4; currentAccepts itself is not changed.
     */
    public void setChallengeAccepted() {
        View rootView = getView();
        if (rootView != null) {
            TextView btnAccept = (TextView) rootView.findViewById(R.id.btnChallengeProfileAccept);
            TextView btnClaim = (TextView) rootView.findViewById(R.id.btnChallengeProfileClaim);
            if (btnAccept != null) {
                btnAccept.setVisibility(View.GONE);
            }
            if (btnClaim != null) {
                btnClaim.setVisibility(View.VISIBLE);
            }

            TextView txt = (TextView) rootView.findViewById(R.id.txtChallengeProfileAcceptsCount);
            txt.setText(String.valueOf(currentAccepts + 1));
        }
    }

    /**
     * Runs when a ChallengeCompleteEvent arrives: the claim button becomes a disabled completed
     * label and the claim count shows the baseline plus one.
     */
    public void setChallengeClaimed() {
        View rootView = getView();
        if (rootView != null) {
            TextView btnClaim = (TextView) rootView.findViewById(R.id.btnChallengeProfileClaim);
            btnClaim.setText(R.string.txt_challenge_btn_challenge_completed);
            btnClaim.setEnabled(false);

            TextView txt = (TextView) rootView.findViewById(R.id.txtChallengeProfileClaimsCount);
            txt.setText(String.valueOf(currentClaims+1));
        }
    }

    /**
     * Pre-increment stores and shows the new value, e.g. 5 comments become 6, so each later
     * comment event adds another one.
     */
    public void updateCommentCount() {
        View rootView = getView();
        if (rootView != null) {
            TextView txt = (TextView) rootView.findViewById(R.id.txtChallengeProfileCommentsCount);
            txt.setText(String.valueOf(++currentComments));
        }
    }

    /**
     * Both receivers go on the application-wide bus obtained from the activity's application
     * context, so the activity must be attached.
     */
    public void subscribeToEvents() {
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .subscribe(ChallengeCompleteEvent.class, challengeCompleteEventReceiver);
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .subscribe(CommentCompleteEvent.class, challengeCommentCompleteEventReceiver);
    }

    /**
     * Undoes subscribeToEvents; called from onCreateView before new receivers replace the old ones
     * and again in onDestroy.
     */
    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .unsubscribe(challengeCompleteEventReceiver);
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .unsubscribe(challengeCommentCompleteEventReceiver);
    }

    private void raiseVoteCompleteEvent() {
        // Carries this challenge's id so listeners elsewhere can tell which challenge was voted
        // on.
        ChallengeVoteCompleteEvent completeEvent = new ChallengeVoteCompleteEvent(objectId);
        LocalEventBus.getInstance(getActivity().getApplicationContext()).raiseEvent(completeEvent);
    }

    /**
     * Holds the fragment weakly so the bus does not keep it alive; once the fragment is collected
     * the event is dropped.
     */
    private static class ChallengeCompleteEventReceiver extends LocalEventReceiver<ChallengeCompleteEvent> {
        private WeakReference<ChallengeProfileFragment> fragmentWeakReference;

        ChallengeCompleteEventReceiver(ChallengeProfileFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onEvent(ChallengeCompleteEvent event) {
            ChallengeProfileFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.setChallengeClaimed();
            }
        }
    }

    /**
     * Same weak-reference pattern; every comment-complete event on the bus adds one to this
     * screen's comment count, whichever item it was for.
     */
    private static class ChallengeCommentCompleteEventReceiver extends LocalEventReceiver<CommentCompleteEvent> {
        private WeakReference<ChallengeProfileFragment> fragmentWeakReference;

        ChallengeCommentCompleteEventReceiver(ChallengeProfileFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onEvent(CommentCompleteEvent event) {
            ChallengeProfileFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.updateCommentCount();
            }
        }
    }

    @Override
    public void onResume() {
        // Set before the base onResume runs so the base class sees the request to fetch again; the
        // video is reloaded because onPause blanked it.
        fetchNow =true;
        loadVideo();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Loading a blank page stops any playing video when the screen leaves the foreground;
        // onResume loads it again.
        if (webChallengeMedia != null) {
            webChallengeMedia.loadUrl("about:blank");
            webChallengeMedia.freeMemory();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaching the receivers here stops bus events from reaching a destroyed fragment.
        unsubscribeFromEvents();

        if(webChallengeMedia !=null) {
            ((RelativeLayout) webChallengeMedia.getParent()).removeView(webChallengeMedia);
            webChallengeMedia.destroy();
        }
        super.onDestroy();
    }

    /**
     * Receives the vote result on a handler and turns it into UI updates on the fragment, holding
     * the fragment only weakly.
     */
    private static class VoteChallengeHandler extends PauseHandler {
        private final WeakReference<ChallengeProfileFragment> fragmentWR;

        VoteChallengeHandler(ChallengeProfileFragment fragment) {
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message message) {
            // Returns true for every message; what the base handler does with that answer is
            // decided in PauseHandler.
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            ChallengeProfileFragment fragment = fragmentWR.get();
            // Nothing happens when the fragment is already gone or the message carries no bundle.
            if (message != null && message.getData() != null && fragment != null) {
                Exception e = (Exception) message.getData().getSerializable("error");
                // An error is reported and the vote button is shown again without changing the
                // vote state.
                if (e != null) {
                    fragment.handleException(e);
                    fragment.setChallengeVoted(false);
                }

                MultiMap resultMap = (MultiMap) message.getData().getSerializable("result");
                if (resultMap != null) {
                    // A success code flips the vote and updates the count; any other code with an
                    // error text shows it as a toast and restores the button. A non-success result
                    // without error text leaves the button hidden.
                    if (resultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_vote_finish);
                        fragment.setChallengeVoted(true);
                    } else {
                        String error = resultMap.getString(C.api.keyName.error);
                        if (error != null) {
                            App.toastMsg(error);
                            fragment.setChallengeVoted(false);
                        }
                    }
                }
            }
        }
    }

    private boolean isBonusChallenge(){
        // True only when the host is ChallengeProfileActivity and that activity reports a bonus
        // challenge, so other hosts always take the regular id path.
        return (parent instanceof ChallengeProfileActivity && ((ChallengeProfileActivity)parent).isBonusChallenge());
    }

    @Override
    public void handleAPIError(int errCode, String errMsg) {
        // For a bonus challenge a 500 error is treated as the bonus being unavailable: a message
        // is shown and the host activity closes. All other errors go to the base handling.
        if(isBonusChallenge() && errCode==500)
        {
            App.toastMsg(getString(R.string.txt_failure_unavailable_bonuschallenge));
            parent.finish();
        } else {
            super.handleAPIError(errCode,errMsg);
        }
    }

    private void loadVideo() {
        // Does nothing before displayData has set up the WebView or when there is no media URL, so
        // calling it from onResume is harmless then.
        if (webChallengeMedia != null && !TextUtils.isEmpty(embedMedia)) {
            // The page comes from generated HTML built around the embed URL, loaded as UTF-8 text.
            webChallengeMedia.loadData(DisplayUtil.generateVideoPlayingHtml(embedMedia), "text/html", "utf-8");
        }
    }
}
