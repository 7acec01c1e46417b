/*
 * Shows another user's profile and lets the viewer follow them. getData takes the user ID from
 * detailParent and asks api for that user, and displayData fills the layout from the returned
 * MultiMap. onClick opens the claim, reward, follower and team screens, or sends a follow request
 * whose reply reaches FollowUserHandler and then updateFollowStatus. objectId is shared between
 * getData and onClick. currentFollowStatus and the two button backgrounds are set in displayData
 * and read in updateFollowStatus, so displayData must run before a follow reply can redraw the
 * button correctly.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment of user profile
 */
public class UserProfileFragment extends GTDataFragment {
    /**
     * Background for the button while the viewer is not following; it stays 0 until displayData
     * assigns it.
     */
    private int btnFollowBgResId;
    /**
     * Background for the button while the viewer is following; it is assigned together with
     * btnFollowBgResId in displayData.
     */
    private int btnFollowingBgResId;
    /**
     * Follow state the button currently shows. displayData reads it from the response, and
     * updateFollowStatus flips it only after the server confirms the change.
     */
    private boolean currentFollowStatus;
    /**
     * ID of the viewed user, set in getData and passed to doFollow and to every list screen opened
     * from onClick.
     */
    private String objectId;

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_user_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass result is not used. The inflated layout is returned unattached because
        // the fragment manager adds it to container itself.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    protected String[] getDataProjectionArray() {
        // Projection for the user request, read from a string-array resource.
        return getStringArray(R.array.projection_get_user_profile);
    }

    @Override
    protected boolean getData() {
        // The request is only sent when the superclass reports success, and that same flag is
        // returned.
        boolean success = super.getData();

        if (success) {

            // The object ID is supplied by the activity.
            objectId = detailParent.getObjectId();

            // A missing ID sends no request and reports an APIException through handleException,
            // but getData still returns true.
            if (objectId != null) {
                api.getUser(objectId);
            } else {
                handleException(new APIException(this.getClass() + ": User ID not supplied"));
            }

        }
        return success;
    }

    @Override
    public void displayData(MultiMap data) {
        // Each getNext call takes the next name from fields, so the order of these declarations
        // decides which name each variable holds; reordering them would mismatch every field read
        // below.
        super.displayData(data);
        // Data field names
        String ID = fields.getNext(), NAME = fields.getNext(),
                GIVEN_NAME = fields.getNext(), MID_NAME = fields.getNext(),
                FAM_NAME = fields.getNext(), PHOTO_LRG = fields.getNext(),
                CLAIM_NO = fields.getNext(), FOLLOWING_STR = fields.getNext(),
                FOLLOWER_NO = fields.getNext(), FOLLOWING_NO = fields.getNext(),
                POINTS = fields.getNext(), FACEBOOK_ID = fields.getNext(),
                FOLLOWED_STR = fields.getNext(), TWITTER_SCREENNAME = fields.getNext(),
                TEAM = fields.getNext(), TEAM_ID = fields.getNext(),
                TEAM_IMAGE = fields.getNext(), TEAM_NAME = fields.getNext(),
                TEAM_PHOTO = fields.getNext(), TEAM_MEMBERS = fields.getNext(),
                TEAM_MEMBERS_PHOTO = fields.getNext(), TEAM_ACHIEVEMENTS = fields.getNext(),
                ITEM_PHOTOS = fields.getNext(), ITEM_PHOTO_SML = fields.getNext(),
                FOLLOWING_PHOTOS = fields.getNext(), FOLLOWING_PHOTO_SML = fields.getNext(),
                FOLLOWERS_PHOTOS = fields.getNext(), FOLLOWERS_PHOTO_SML = fields.getNext(),
                LAST_UPDATE_DATE = fields.getNext(), EXAM_RESULT = fields.getNext();
        // An empty response, or one without ID, leaves the views exactly as they were.
        if ((data == null) || data.isEmpty() || !data.containsKey(ID)) {
            return;
        }

        View rootView = getView();

        // getView returns null before the view exists or after it is destroyed, and a response
        // arriving then is dropped.
        if (rootView == null) {
            return;
        }

        // The user avatar and the team avatar share this placeholder.
        final int profilePlaceholderResId = R.drawable.placeholder_user_avatar;
        // These backgrounds are stored in fields rather than locals so updateFollowStatus can
        // reuse them after a follow reply.
        btnFollowBgResId = R.drawable.btn_cta_rounded;
        btnFollowingBgResId = R.drawable.btn_cta_down_rounded;

        ImageView imgUserProfileAvatar = (ImageView) rootView.findViewById(R.id.imgUserProfileAvatar);
        TextView txtUserProfileName = (TextView) rootView.findViewById(R.id.txtUserProfileUserName);
        TextView txtUserProfilePoints = (TextView) rootView.findViewById(R.id.txtUserProfilePoints);
        TextView txtUserProfileClaims = (TextView) rootView.findViewById(R.id.txtUserProfileClaims);
        View ltUserProfileClaims = rootView.findViewById(R.id.ltUserProfileClaims);

        TextView txtUserProfileRewardNum = (TextView) rootView.findViewById(R.id.txtUserProfileRewardNum);
        TextView txtUserProfileFollowingNum = (TextView) rootView.findViewById(R.id.txtUserProfileFollowingNum);
        TextView txtUserProfileFollowerNum = (TextView) rootView.findViewById(R.id.txtUserProfileFollowerNum);

        // Populate profile rewards
        ImageView[] rewards = new ImageView[4];
        // Four reward slots, filled by index in the rewards loop below.
        if (rewards != null) {
            rewards[0] = (ImageView) rootView.findViewById(R.id.imgProfileReward1);
            rewards[1] = (ImageView) rootView.findViewById(R.id.imgProfileReward2);
            rewards[2] = (ImageView) rootView.findViewById(R.id.imgProfileReward3);
            rewards[3] = (ImageView) rootView.findViewById(R.id.imgProfileReward4);
        }

        // Populate profile following
        ImageView[] followingProfiles = new ImageView[5];
        // Five following slots; the following loop binds into indices 0 to 3 at most.
        if (followingProfiles != null) {
            followingProfiles[0] = (ImageView) rootView.findViewById(R.id.imgProfileFollowing1);
            followingProfiles[1] = (ImageView) rootView.findViewById(R.id.imgProfileFollowing2);
            followingProfiles[2] = (ImageView) rootView.findViewById(R.id.imgProfileFollowing3);
            followingProfiles[3] = (ImageView) rootView.findViewById(R.id.imgProfileFollowing4);
            followingProfiles[4] = (ImageView) rootView.findViewById(R.id.imgProfileFollowing5);
        }

        // Populate profile follower
        ImageView[] followerProfiles = new ImageView[5];
        if (followerProfiles != null) {
            followerProfiles[0] = (ImageView) rootView.findViewById(R.id.imgProfileFollower1);
            followerProfiles[1] = (ImageView) rootView.findViewById(R.id.imgProfileFollower2);
            followerProfiles[2] = (ImageView) rootView.findViewById(R.id.imgProfileFollower3);
            followerProfiles[3] = (ImageView) rootView.findViewById(R.id.imgProfileFollower4);
            followerProfiles[4] = (ImageView) rootView.findViewById(R.id.imgProfileFollower5);
        }

        // The avatar is only bound for a non-empty URL; otherwise the view keeps what it already
        // shows.
        if (imgUserProfileAvatar != null) {
            String photoLarge = data.getString(PHOTO_LRG);
            if(!TextUtils.isEmpty(photoLarge)) {
                DisplayUtil.bindUrlImage(imgUserProfileAvatar, photoLarge, profilePlaceholderResId);
            }
        }

        if(txtUserProfileName != null) {
            String name = data.getString(NAME);
            txtUserProfileName.setText(name);
        }

        if (txtUserProfilePoints != null) {
            String text = data.getString(POINTS);
            txtUserProfilePoints.setText(text);
        }

        if (txtUserProfileClaims != null) {
            String claimNo = data.getString(CLAIM_NO);
            txtUserProfileClaims.setText(claimNo);
        }

        // Tapping the claims row opens ListClaimActivity scoped to this user.
        if (ltUserProfileClaims != null) {
            ltUserProfileClaims.setClickable(true);
            ltUserProfileClaims.setOnClickListener(this);
        }

        // Hide follow button if it is own user
        String id = data.getString(ID);
        // The follow row is hidden when the profile ID equals the signed-in user's ID, ignoring
        // case. With no signed-in user the follow button is always set up.
        String userId = AppSession.curUserId();
        if (userId != null && id.equalsIgnoreCase(userId)) {
            View rltUserFollowStatus = rootView.findViewById(R.id.rltUserFollowStatus);
            rltUserFollowStatus.setVisibility(View.GONE);
        } else {
            // Set up the follow button
            final TextView btUserFollowStatus = (TextView) rootView.findViewById(R.id.btUserFollowStatus);
            if(btUserFollowStatus != null) {
                btUserFollowStatus.setOnClickListener(this);
                // A true value shows the "following" text on btnFollowingBgResId. A false value
                // shows "follow" on btnFollowBgResId.
                currentFollowStatus = data.getBoolean(FOLLOWED_STR);
                int backgroundResId = btnFollowBgResId;
                int stringResId = R.string.txt_userprofile_btn_follow;
                if (currentFollowStatus) {
                    backgroundResId = btnFollowingBgResId;
                    stringResId = R.string.txt_userprofile_btn_following;
                }
                btUserFollowStatus.setBackgroundResource(backgroundResId);
                btUserFollowStatus.setText(getString(stringResId));
            }

        }

        // Team profile button
        ViewGroup ltTeam = (ViewGroup) rootView.findViewById (R.id.ltUserTeam);
        ImageView imgTeamAvatar = (ImageView) rootView.findViewById (R.id.imgTeamAvatar);
        TextView txtTeamName = (TextView) rootView.findViewById (R.id.txtTeamName);
        // UI elements are always initialize at the once so this if is applicable for all
        if (ltTeam != null && imgTeamAvatar != null && txtTeamName != null) {
            ltTeam.setVisibility(View.GONE);
            MultiMap team = data.getMap(TEAM);
            if(team != null) {
                final int teamId = team.getInt(TEAM_ID);
                if (teamId > 0) {
                    ltTeam.setVisibility(View.VISIBLE);
                    ltTeam.setOnClickListener(this);
                    // The team ID is stored as an Integer tag, which onClick checks before opening
                    // the team profile.
                    ltTeam.setTag(R.id.key_id, teamId);
                    String teamImage = team.getString(TEAM_IMAGE);
                    if (!TextUtils.isEmpty(teamImage)) {
                        DisplayUtil.bindUrlImage(imgTeamAvatar, teamImage, profilePlaceholderResId);
                    }
                    ComponentUtil.setText(txtTeamName, team, TEAM_NAME);
                }
            }
        }

        // Check for exam result
        String examResult = data.getString(EXAM_RESULT);
        // Any non-null result, even an empty string, shows the extra layout; null hides it.
        boolean hasExamResult = (examResult != null) ? true : false;
        ComponentUtil.setVisibility(rootView.findViewById(R.id.ltUserExtra), hasExamResult ? View.VISIBLE : View.GONE);
        if (hasExamResult) {
            ComponentUtil.setText((TextView) rootView.findViewById(R.id.txUserExamResults), examResult);
        }

        if (txtUserProfileRewardNum != null) {
            txtUserProfileRewardNum.setText(getString(R.string.txt_userprofile_rewards));
        }

        // Display the user's latest few rewards
        List<MultiMap> rewardPhotos = data.getList(ITEM_PHOTOS);
        View ltUserRewards = rootView.findViewById(R.id.ltUserRewards);
        View ltProfileEmptyRewards = rootView.findViewById(R.id.ltProfileEmptyRewards);
        // A null list shows the empty placeholder. An empty but non-null list shows the rewards
        // row with no images bound and still makes it clickable.
        if(ltUserRewards != null && ltProfileEmptyRewards != null) {
            if (rewardPhotos == null) {
                ltUserRewards.setVisibility(View.GONE);
                ltProfileEmptyRewards.setVisibility(View.VISIBLE);
            } else {
                ltUserRewards.setVisibility(View.VISIBLE);
                ltUserRewards.setOnClickListener(this);

                ltProfileEmptyRewards.setVisibility(View.GONE);
                MultiMap item;
                String itemPhoto;
                // The loop binds at most four photos. For example, six rewards give min(6, 4) = 4
                // images, and two rewards fill slots 0 and 1 only.
                for(int i = 0, loopSize = Math.min(rewardPhotos.size(), 4);
                    i < loopSize; i ++) {
                    item = rewardPhotos.get(i);
                    itemPhoto = item.getString(ITEM_PHOTO_SML);
                    if(!TextUtils.isEmpty(itemPhoto)) {
                        // Entries with an empty small-photo URL are skipped, so that slot keeps
                        // its previous image.
                        DisplayUtil.bindUrlImage(rewards[i], itemPhoto);
                    }
                }

            }
        }

        final int followingCount = data.getInt(FOLLOWING_NO);
        if (txtUserProfileFollowingNum != null) {
            // The count is formatted into the following label as a plain argument.
            txtUserProfileFollowingNum.setText(String.format(getString(R.string.txt_userprofile_following), followingCount));
        }

        // Display the user's latest four followings' avatar
        List<MultiMap> followingPhotos = data.getList(FOLLOWING_PHOTOS);
        View ltUserFollowing = rootView.findViewById(R.id.ltUserFollowing);
        View ltProfileEmptyFollowing = rootView.findViewById(R.id.ltProfileEmptyFollowing);
        if(ltUserFollowing != null && ltProfileEmptyFollowing != null) {
            if (followingPhotos == null) {
                ltUserFollowing.setVisibility(View.GONE);
                ltProfileEmptyFollowing.setVisibility(View.VISIBLE);
            } else {
                ltUserFollowing.setVisibility(View.VISIBLE);
                ltProfileEmptyFollowing.setVisibility(View.GONE);
                MultiMap item;
                String itemPhoto;
                // The loop binds at most four avatars, one per slot index.
                for(int i = 0, loopSize = Math.min(followingPhotos.size(), 4);
                    i < loopSize; i ++) {
                    item = followingPhotos.get(i);
                    itemPhoto = item.getString(FOLLOWING_PHOTO_SML);
                    if(!TextUtils.isEmpty(itemPhoto)) {
                        DisplayUtil.bindUrlImage(followingProfiles[i], itemPhoto);
                    }
                }
            }
            // The following row only responds to taps when the count is positive. With a count of
            // 0 it is hidden, even if a photo list arrived.
            if (followingCount > 0) {
                ltUserFollowing.setOnClickListener(this);
            } else {
                ltUserFollowing.setVisibility(View.GONE);
            }
        }

        final int followerCount = data.getInt(FOLLOWER_NO);
        if (txtUserProfileFollowerNum != null) {
            // The follower count selects the plural form and is also the format argument, so 1 and
            // 5 can use different wording.
            txtUserProfileFollowerNum.setText(getQuantityString(R.plurals.txt_userprofile_followers,
                    followerCount, followerCount));
        }

        // Display the user's latest four followers' avatar
        List<MultiMap> followerPhotos = data.getList(FOLLOWERS_PHOTOS);
        View ltUserFollowers = rootView.findViewById(R.id.ltUserFollowers);
        View ltProfileEmptyFollowers = rootView.findViewById(R.id.ltProfileEmptyFollowers);
        if(ltUserFollowers != null && ltProfileEmptyFollowers != null) {
            if (followerPhotos == null) {
                ltUserFollowers.setVisibility(View.GONE);
                ltProfileEmptyFollowers.setVisibility(View.VISIBLE);
            } else {
                ltUserFollowers.setVisibility(View.VISIBLE);
                ltProfileEmptyFollowers.setVisibility(View.GONE);
                MultiMap item;
                String itemPhoto;
                // The loop binds at most four follower avatars, in list order.
                for(int i = 0, loopSize = Math.min(followerPhotos.size(), 4);
                    i < loopSize; i ++) {
                    item = followerPhotos.get(i);
                    itemPhoto = item.getString(FOLLOWERS_PHOTO_SML);
                    if(!TextUtils.isEmpty(itemPhoto)) {
                        DisplayUtil.bindUrlImage(followerProfiles[i], itemPhoto);
                    }
                }
            }
            // As with following, a follower count of 0 hides the row and leaves it without a click
            // listener.
            if (followerCount > 0) {
                ltUserFollowers.setOnClickListener(this);
            } else {
                ltUserFollowers.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every list screen is scoped to USER with objectId, so they all show data for the viewed
        // profile.
        int id = view.getId();
        switch(id) {
            case R.id.ltUserProfileClaims:
                gotoActivity(ListClaimActivity.class,
                        ListClaimActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId)
                );
                break;
            case R.id.btUserFollowStatus:
                // The button is hidden first so it cannot be pressed again while the request is
                // pending. The handler shows it again once a reply carrying an error or a result
                // arrives.
                hideFollowButton(); // Hide the button.
                // The handler holds the fragment only weakly, so a late reply does not keep a
                // destroyed fragment alive.
                new API(new FollowUserHandler(this), getStringArray(R.array.projection_follow)).doFollow(objectId);
                break;
            case R.id.ltUserRewards:
                gotoActivity(ListRewardActivity.class,
                        ListRewardActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId)
                );
                break;
            case R.id.ltUserFollowing:
                // True opens the list of users this user follows; the follower case below passes
                // false.
                gotoActivity(ListFollowerActivity.class,
                        ListFollowerActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId, true)
                );
                break;
            case R.id.ltUserFollowers:
                gotoActivity(ListFollowerActivity.class,
                        ListFollowerActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId, false)
                );
                break;
            case R.id.ltUserTeam:
                // The tag comes from displayData; anything other than an Integer opens nothing.
                Object teamIdTag = view.getTag(R.id.key_id);
                if(teamIdTag instanceof Integer) {
                    gotoActivity(TeamProfileActivity.class,
                            TeamProfileActivity.generateParameterBundle(String.valueOf(teamIdTag))
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the surrounding views do not move while
     * a request is pending.
     */
    public void hideFollowButton() {
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.btUserFollowStatus).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On true the stored state flips and the button is redrawn. For example, if following, it
     * switches to the "follow" text on btnFollowBgResId. On false the state and look stay as they
     * were, and the button becomes visible in both cases.
     */
    public void updateFollowStatus(boolean result) {
        View rootView = getView();
        if (rootView != null) {
            if (result) { // Follow state changed on the server
                TextView btn = (TextView) rootView.findViewById(R.id.btUserFollowStatus);
                currentFollowStatus = !currentFollowStatus;
                int backgroundResId = btnFollowBgResId;
                int stringResId = R.string.txt_userprofile_btn_follow;
                if (currentFollowStatus) {
                    backgroundResId = btnFollowingBgResId;
                    stringResId = R.string.txt_userprofile_btn_following;
                }
                btn.setBackgroundResource(backgroundResId);
                btn.setText(getString(stringResId));
            }
            // Show the button again
            rootView.findViewById(R.id.btUserFollowStatus).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the follow reply and passes it to the fragment, if the fragment still exists.
     */
    private static class FollowUserHandler extends PauseHandler {
        private final WeakReference<UserProfileFragment> fragmentWR;

        FollowUserHandler(UserProfileFragment fragment) {
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message message) {
            // Always process, especially error
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            UserProfileFragment fragment = fragmentWR.get();
            // The message is dropped if it has no bundle or the fragment has been collected; in
            // that case the button stays hidden.
            if(message == null || message.getData() == null || fragment == null) {
                return;
            }
            // The error and the result are read from separate bundle keys and handled
            // independently of each other.
            Exception e = (Exception) message.getData().getSerializable("error");
            if(e != null) {
                fragment.handleException(e);
                fragment.updateFollowStatus(false); // Enable button.
            }
            MultiMap result = (MultiMap) message.getData().getSerializable("result");
            if (result != null) {
                int code = result.getInt(C.api.keyName.code);
                // Any code other than success shows the server's error text as a toast, when one
                // is present, and keeps the previous follow state.
                if (code == C.api.resultCode.success) {
                    fragment.updateFollowStatus(true);
                } else {
                    String error = result.getString(C.api.keyName.error);
                    if (error != null) {
                        App.toastMsg(error);
                    }
                    fragment.updateFollowStatus(false); // Enable button and keep state.
                }
            }
        }
    }

}
