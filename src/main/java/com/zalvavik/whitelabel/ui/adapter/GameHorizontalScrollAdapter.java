/*
 * Builds each list row as a horizontally scrolling strip of cards, each one screen wide: an
 * optional cover card from the row's bundle map, followed by one card per game in the row's list.
 * Row data are MultiMaps read through static key names that the constructor takes from the
 * projection in a fixed order. getView records the screen width in a field before the two inflate
 * helpers use it to size every card. It then swaps the new strip into the row's
 * CustomHorizontalScrollView. Game cards carry position and id tags for the shared click listener,
 * and updateJoinStatus flips a game's joined flag and redraws the list so its call-to-action
 * button changes state.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.view.CustomHorizontalScrollView;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.util.List;

public class GameHorizontalScrollAdapter extends GTListAdapter {

    /**
     * These keys are static, so every instance shares them, and the most recently constructed
     * adapter's projection sets them for all.
     */
    static String ID;
    static String TITLE;
    static String DESCRIPTION;
    static String EXPIRED_AT;
    static String CREATED_AT;
    static String BANNER;
    static String ICON;
    static String PRIVATE;
    static String UNLOCKABLE;
    static String EXPIRED;
    static String CHALLENGE_NO;
    static String CLAIM_NO;
    static String PLAYER_NO;
    static String JOINED;
    static String CHALLENGE_COMPLETED;
    static String BUNDLE_DATA;
    static String BUNDLE_TITLE;
    static String BUNDLE_DESCRIPTION;
    static String BUNDLE_ID;
    static String BUNDLE_IMAGE;
    static String BUNDLE_PRIVATE;
    static String LIST_DATA;

    /**
     * Resource Ids to use for layout and default views
     */
    private View.OnClickListener onClickListener;
    private int placeholderGameResId;
    private int placeholderGameNoPhotoResId;
    private int placeholderBundleResId;
    private int btnGameStartTextResId;
    private int btnGameContinueTextResId;
    private int btnGameCompletedTextResId;
    private int btnGameExpiredTextResId;
    private int btnGameLockedTextResId;
    private int btnCtaColorResId, btnInactiveColorResId;

    /**
     * Screen width in pixels, refreshed on each getView call and read by both inflate helpers for
     * each card's width; it stays zero until the first getView.
     */
    private int screenWidth;



    public GameHorizontalScrollAdapter(Context context, int viewResourceId,
                                       List<MultiMap> items, String[] projectionArray,
                                       View.OnClickListener onClickListener) {

        super(context, viewResourceId, items, projectionArray, false);
        this.onClickListener = onClickListener;

        // Config to Resource Ids
        placeholderGameResId = R.drawable.placeholder_banner_image_loading;
        placeholderGameNoPhotoResId = R.drawable.placeholder_game_banner;
        placeholderBundleResId = R.drawable.default_game_icon;
        btnGameStartTextResId = R.string.txt_game_btn_start;
        btnGameContinueTextResId = R.string.txt_game_btn_continue;
        btnGameCompletedTextResId = R.string.txt_game_btn_completed;
        btnGameExpiredTextResId = R.string.txt_game_btn_expired;
        btnGameLockedTextResId = R.string.txt_game_btn_locked;
        btnCtaColorResId = R.color.btn_cta;
        btnInactiveColorResId = R.color.btn_inactive;

        // Keys are taken one by one from fields, so the projection must list the bundle keys, then
        // the list key, then the per-game keys, in exactly this order; moving any of these lines
        // shifts every key after it.
        BUNDLE_DATA = fields.getNext();
        BUNDLE_TITLE = fields.getNext();
        BUNDLE_DESCRIPTION = fields.getNext();
        BUNDLE_ID = fields.getNext();
        BUNDLE_IMAGE = fields.getNext();
        BUNDLE_PRIVATE = fields.getNext();
        LIST_DATA = fields.getNext();
        ID = fields.getNext();
        TITLE = fields.getNext();
        DESCRIPTION = fields.getNext();
        EXPIRED_AT = fields.getNext();
        CREATED_AT = fields.getNext();
        BANNER = fields.getNext();
        ICON = fields.getNext();
        PRIVATE = fields.getNext();
        UNLOCKABLE = fields.getNext();
        EXPIRED = fields.getNext();
        CHALLENGE_NO = fields.getNext();
        CLAIM_NO = fields.getNext();
        PLAYER_NO = fields.getNext();
        JOINED = fields.getNext();
        CHALLENGE_COMPLETED = fields.getNext();

    }


    /*** --------------------------------------
     *                MAIN METHODS
     * ---------------------------------------- */


    /**
     * Get the default view for a list item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view comes from the base adapter; a null there is passed straight back without
        // building any cards.
        View view = super.getView(position, convertView, parent);
        if (view == null) {return null;}

        MultiMap item = items.get(position);

        // Game cards
        LinearLayout ltGameCards = new LinearLayout(context);
        // A fresh LinearLayout (horizontal by default) is built on every call, so cards are never
        // shared between rows or calls.
        ltGameCards.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Screen width
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // This must be set before any card is inflated, because both helpers read the field for
        // the card width.
        screenWidth = dm.widthPixels;

        // Setup inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Game list cover
        MultiMap bundleData;
        // The cover goes in first, so when present it is child 0 and the game cards follow it.
        if ((bundleData = item.getMap(this.BUNDLE_DATA)) != null) {
            ltGameCards.addView(inflateGameListCover(inflater, bundleData));
        }

        // Base list
        List<MultiMap> gameListData;
        if ((gameListData = item.getList(this.LIST_DATA)) != null && gameListData.size() > 0) {

            // Each game card
            MultiMap gameData;
            for (int i = 0; i < gameListData.size(); i++) {
                gameData = gameListData.get(i);
                // The loop index i becomes the card's position tag, which is the gamePosition that
                // updateJoinStatus expects.
                ltGameCards.addView(inflateGameListItem(inflater, gameData, i));
            }
        }

        // Update perspective horizontal scroll: the cover, when there is one, is among the cards
        CustomHorizontalScrollView svGameListItems = (CustomHorizontalScrollView) ViewHolder.get(view, R.id.svGameListItems);
        int totalItems = ltGameCards.getChildCount();
        // The count includes the cover when one was added; for example, a cover plus four games
        // gives 5.
        svGameListItems.setMaxItem(totalItems);

        // Clear previously added cards before adding the new ones
        if (svGameListItems.getChildCount() > 0) {
            // When the row view already holds a strip from an earlier call, that strip is dropped
            // so only the new cards show.
            svGameListItems.removeAllViews();
        }
        svGameListItems.addView(ltGameCards);

        return view;
    }



    /*** --------------------------------------
     *                HELPER METHODS
     * ---------------------------------------- */


    /**
     * Inflate the game list cover card
     */
    private View inflateGameListCover(LayoutInflater inflater, MultiMap data) {
        // The view is inflated without a parent, so the root's layout params are not applied; the
        // explicit params below give the card the screen width and full height.
        View view = inflater.inflate(R.layout.sublayout_game_cover, null);
        if (view == null) {
            return null;
        }

        // Setting up the width of each game
        view.setLayoutParams(new ViewGroup.LayoutParams(
                screenWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setMinimumWidth(screenWidth);

        ImageView imgGameListCoverIcon = ((ImageView) view.findViewById(R.id.imgGameListCoverIcon));
        TextView txtGameListCoverTitle = ((TextView) view.findViewById(R.id.txtGameListCoverTitle));
        TextView txtGameListCoverDescription = ((TextView) view.findViewById(R.id.txtGameListCoverDescription));

        String image = data.getString(BUNDLE_IMAGE);

        // Game image
        if (imgGameListCoverIcon != null) {
            // The placeholder is set first so the icon never stays blank or stale while the URL
            // image loads.
            imgGameListCoverIcon.setImageDrawable(res.getDrawable(placeholderBundleResId));

            if (!TextUtils.isEmpty(image)) {
                DisplayUtil.bindUrlImage(imgGameListCoverIcon, image, placeholderBundleResId);
            } else {
                imgGameListCoverIcon.setImageDrawable(res.getDrawable(placeholderBundleResId));
            }
        }

        // Game title
        String title = data.getString(BUNDLE_TITLE);
        // Title and description are set as given, with no empty check, unlike the game cards.
        if (txtGameListCoverTitle != null) {
            txtGameListCoverTitle.setText(title);
        }

        // Game Description
        String description = data.getString(BUNDLE_DESCRIPTION);
        if (txtGameListCoverDescription != null) {
            txtGameListCoverDescription.setText(description);
        }

        return view;
    }


    /**
     * Inflate a game list item card
     */
    private View inflateGameListItem(LayoutInflater inflater, MultiMap data, int position) {
        View view = inflater.inflate(R.layout.sublayout_game_list, null);
        if (view == null) {return null;}

        // Setting up the width of each game
        view.setLayoutParams(new ViewGroup.LayoutParams(
                screenWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setMinimumWidth(screenWidth);

        // Game id
        int gameId = Integer.parseInt(data.getString(ID));

        // Join status
        boolean isJoined = data.getBoolean(JOINED);

        // Setup card tags
        View ltGameListItem = view.findViewById(R.id.ltGameListItem);
        // Only joined games get tags on the card container; gameId above comes from
        // Integer.parseInt, which throws on a missing or non-numeric id.
        if (ltGameListItem != null && isJoined) {
            ltGameListItem.setTag(R.id.key_position, position);
            ltGameListItem.setTag(R.id.key_id, gameId);
        }
        // Game title
        TextView txtTitle = ((TextView) view.findViewById(R.id.txtGameListTitle));
        // Description
        TextView txtDescription = ((TextView) view.findViewById(R.id.txtGameListDescription));

        // The title is always tagged and clickable, whatever the join state.
        if (txtTitle != null) {
            txtTitle.setText(data.getString(TITLE));
            txtTitle.setTag(R.id.key_position, position);
            txtTitle.setTag(R.id.key_id, gameId);
            txtTitle.setOnClickListener(this.onClickListener);
        }

        // Process description
        if (txtDescription != null) {
            String gameDescription = data.getString(DESCRIPTION);
            // Only a non-empty description is made linkable, tagged and clickable; otherwise GONE
            // removes it from the layout so it takes no space.
            if (!TextUtils.isEmpty(gameDescription)) {
                txtDescription.setText(gameDescription);
                TextUtil.setLinkableText(txtDescription, gameDescription);
                txtDescription.setTag(R.id.key_position, position);
                txtDescription.setTag(R.id.key_id, gameId);
                txtDescription.setOnClickListener(this.onClickListener);
                txtDescription.setVisibility(View.VISIBLE);
            } else {
                txtDescription.setVisibility(View.GONE);
            }
        }

        // Game banner
        ImageView imgGameListBanner = (ImageView) view.findViewById(R.id.imgGameListBanner);
        if (imgGameListBanner != null) {
            // The loading placeholder is set first; the no-photo placeholder replaces it only when
            // there is no banner URL.
            imgGameListBanner.setImageDrawable(res.getDrawable(placeholderGameResId));

            String banner;
            // Only a banner with a URL is tagged and clickable.
            if (!TextUtils.isEmpty((banner = data.getString(BANNER, true)))) {
                DisplayUtil.bindUrlImage(imgGameListBanner, banner, placeholderGameResId);
                imgGameListBanner.setTag(R.id.key_position, position);
                imgGameListBanner.setTag(R.id.key_id, gameId);
                imgGameListBanner.setOnClickListener(this.onClickListener);
            } else {
                // Set placeholder if no url
                imgGameListBanner.setImageDrawable(res.getDrawable(placeholderGameNoPhotoResId));
            }
        }

        // Challenge insights data
        int no_challenges = data.getInt(CHALLENGE_NO);
        // The completed count is compared with the total below, both for the progress width and
        // for the Completed label.
        int no_user_challenges = data.getInt(CHALLENGE_COMPLETED);

        View ltGameListProgressBar = view.findViewById(R.id.ltGameListProgressBar);
        TextView txtGameListProgressBarText = (TextView) view.findViewById(R.id.txtGameListProgressBarText);
        if (ltGameListProgressBar != null && txtGameListProgressBarText != null) {
            // Challenge's percentage done
            int progressBarWidth = getProgressBarWidth(no_user_challenges, no_challenges);
            // The width is in pixels from getProgressBarWidth; for example, 3 of 5 challenges on a
            // 1080-pixel display gives 609, and requestLayout applies it.
            ltGameListProgressBar.getLayoutParams().width = progressBarWidth; // in pixels
            ltGameListProgressBar.requestLayout();

            // Insight data
            txtGameListProgressBarText.setText(no_user_challenges+"/"+no_challenges+" "+res.getString(R.string.txt_game_kpi_challenges));
        }

        // Setting up the CTA button
        Button btGameListCta = (Button) view.findViewById(R.id.btGameListCta);
        if (btGameListCta != null) {
            // button status vars
            boolean isUnlockable = data.getBoolean(UNLOCKABLE);
            boolean isPrivate = data.getBoolean(PRIVATE);
            boolean isExpired = data.getBoolean(EXPIRED);

            // Current status
            btGameListCta.setBackgroundResource(btnCtaColorResId);

            // Branch order sets priority: joined wins over expired, and a game that is unlockable
            // or private shows Locked only when it is neither joined nor expired.
            if (isJoined) {
                // Equal counts count as completed, including 0 of 0 for a game with no challenges.
                if (no_user_challenges == no_challenges) {
                    btGameListCta.setText(btnGameCompletedTextResId);
                    btGameListCta.setContentDescription(res.getString(R.string.contentdesc_game_completed));

                } else {
                    btGameListCta.setText(btnGameContinueTextResId);
                    btGameListCta.setContentDescription(res.getString(R.string.contentdesc_game_continue));
                }
                btGameListCta.setTag(R.id.key_position, position);
                btGameListCta.setTag(R.id.key_id, gameId);
                // key_authorized is 1 here for a joined game and 0 in the start branch, so the
                // click carries which case it came from.
                btGameListCta.setTag(R.id.key_authorized, 1);
                btGameListCta.setOnClickListener(this.onClickListener);

            } else if (isExpired) {
                // Expired and locked buttons get no tags and no click listener here.
                btGameListCta.setText(btnGameExpiredTextResId);
                btGameListCta.setBackgroundResource(btnInactiveColorResId);
                btGameListCta.setContentDescription(res.getString(R.string.contentdesc_game_expired));

            } else if (!isUnlockable && !isPrivate){
                btGameListCta.setText(btnGameStartTextResId);
                btGameListCta.setContentDescription(res.getString(R.string.contentdesc_game_startnow));
                btGameListCta.setTag(R.id.key_position, position);
                btGameListCta.setTag(R.id.key_id, gameId);
                btGameListCta.setTag(R.id.key_authorized, 0);
                btGameListCta.setOnClickListener(this.onClickListener);

            } else {
                btGameListCta.setText(btnGameLockedTextResId);
                btGameListCta.setBackgroundResource(btnInactiveColorResId);
                btGameListCta.setContentDescription(res.getString(R.string.contentdesc_game_locked));
            }
        }

        return view;
    }


    /**
     * Calculate the width of the progress bar
     */
    public int getProgressBarWidth(int completed, int total) {
        // Calculate the width of the entire screen
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Unlike the screenWidth field, this reads the default display through the App context.
        int screenWidth = display.getWidth();
        // 64 pixels are taken off for the margins; for example, 1080 leaves 1016.
        int baseProgressBarWidth = screenWidth - 64; // total adjustments for left and right margins

        // Calculate the amount of progress done for member
        double fraction = (double) completed / (double) total; // get 0.00X of progress bar total
        // For example, 3 of 5 gives 1016 * 0.6 = 609.6, truncated to 609; a total of 0 with 0 done
        // gives NaN, which the int cast turns into 0, and a positive count over 0 gives Infinity,
        // which casts to Integer.MAX_VALUE.
        return (int) (baseProgressBarWidth * fraction);
    }


    /**
     * Update the join status of a game: the one at gamePosition (its cards' key_position tag) in the row at position
     */
    public void updateJoinStatus(int position, int gamePosition) {
        // Toggle the join status boolean
        MultiMap item = items.get(position);
        if (item != null) {
            List<MultiMap> gameListData;
            if ((gameListData = item.getList(this.LIST_DATA)) != null) {
                // gamePosition indexes the game list directly, matching the i passed to
                // inflateGameListItem; an out-of-range index makes get throw.
                MultiMap gameData = gameListData.get(gamePosition);
                gameData.put(JOINED, !gameData.getBoolean(JOINED));
                // This redraws the rows, so getView rebuilds the cards and the button picks its
                // label from the flipped flag.
                notifyDataSetChanged();
            }
        }
    }

}
