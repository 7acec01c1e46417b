package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.util.List;

/**
 * Model used in the game list. It is basically just an extension of the {@link GTListAdapter} model, which just sets
 * on the view once the {@link #getView(int, View, ViewGroup)} method has been called.
 */
public class GameAdapter extends GTListAdapter {

    /**
     * Fields to display.
     */
    public static String ID, TITLE, DESCRIPTION, EXPIRED_AT, CREATED_AT, BANNER, ICON, PRIVATE, UNLOCKABLE, EXPIRED,
            CHALLENGE_NO, CLAIM_NO, PLAYER_NO, JOINED, CHALLENGE_COMPLETED;
    /**
     * Button click listener.
     */
    private View.OnClickListener onClickListener;
    /**
     * Placeholder game
     */
    private int placeholderGameResId, placeholderGameNoPhotoResId;
    private int btnGameStartTextResId, btnGameContinueTextResId, btnGameCompletedTextResId, btnGameExpiredTextResId, btnGameLockedTextResId;
    private int btnCtaColorResId, btnInactiveColorResId;

    public GameAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray, View.OnClickListener onClickListener) {
        super(context, viewResourceId, items, projectionArray);
        // Set click listener
        this.onClickListener = onClickListener;
        // Set fields
        placeholderGameResId = R.drawable.placeholder_banner_image_loading;
        placeholderGameNoPhotoResId = R.drawable.placeholder_game_banner;
        btnGameStartTextResId = R.string.txt_game_btn_start;
        btnGameContinueTextResId = R.string.txt_game_btn_continue;
        btnGameCompletedTextResId = R.string.txt_game_btn_completed;
        btnGameExpiredTextResId = R.string.txt_game_btn_expired;
        btnGameLockedTextResId = R.string.txt_game_btn_locked;
        btnCtaColorResId = R.color.btn_cta;
        btnInactiveColorResId = R.color.btn_inactive;
        // Read projections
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

    /**
     * This function is called within the call to {@link #getView(int, View, ViewGroup)}.
     */
    @Override
    protected View setupView(int position, View convertView, ViewGroup parent) {
        // Grab view
        View itemView = super.setupView(position, convertView, parent);
        // Set my custom click listener
        Button btGItemCta = (Button) ViewHolder.get(itemView, R.id.btGItemCta);
        // The listener is shared by all rows. The row is identified by the button's tag, which
        // getView sets.
        if (btGItemCta != null) {
            btGItemCta.setOnClickListener(onClickListener);
        }
        return itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get global elements setted
        View itemView = super.getView(position, convertView, parent);
        // If the base class returns no view, there is nothing to bind.
        if (itemView == null) return null;
        // Get referent item selected from a list data source
        MultiMap listItem = items.get(position);
        // Get common flags
        boolean isJoined = listItem.getBoolean(JOINED);
        //region Tag item
        // Global
        View lltGItemBase = ViewHolder.get(itemView, R.id.lltGItemBase);
        // Only joined games get a position tag on the row base.
        if (lltGItemBase != null && isJoined) {
            lltGItemBase.setTag(position);
        }
        //endregion
        //region Text fields
        // Get UI elements
        TextView txtTitle = (TextView) ViewHolder.get(itemView, R.id.txtGItemTitle);
        TextView txtDescription = (TextView) ViewHolder.get(itemView, R.id.txtGItemDescription);
        // Title
        if (txtTitle != null) {
            txtTitle.setText(listItem.getString(TITLE));
            txtTitle.setTag(position);
        }
        // Description
        if (txtDescription != null) {
            // Retrieve description from listItem
            String desc = listItem.getString(DESCRIPTION);
            // An empty or null description hides the view, so no blank line is left in the row.
            boolean isValidString = !TextUtils.isEmpty(desc);
            if (isValidString) {
                txtDescription.setText(desc);
                // Convert text to linkable
                TextUtil.setLinkableText(txtDescription, desc);
                // Set position tag (referring data source)
                txtDescription.setTag(position);
                txtDescription.setVisibility(View.VISIBLE);
            } else {
                // Hide
                txtDescription.setVisibility(View.GONE);
            }
        }
        //endregion
        //region Images
        // Get UI
        ImageView imgGItemBanner = (ImageView) ViewHolder.get(itemView, R.id.imgGItemBanner);
        if (imgGItemBanner != null) {
            // Set default loading banner image
            imgGItemBanner.setImageDrawable(res.getDrawable(placeholderGameResId));
            // File Path
            String imagePath = listItem.getString(BANNER, true);
            // Loading image from server
            boolean isValidString = !TextUtils.isEmpty(imagePath);
            if (isValidString) {
                // Load async
                DisplayUtil.bindUrlImage(imgGItemBanner, imagePath, placeholderGameResId);
                // Set position tag (referring data source)
                imgGItemBanner.setTag(position);
            } else {
                // Not path to use. Set image not available
                imgGItemBanner.setImageDrawable(res.getDrawable(placeholderGameNoPhotoResId));
            }
        }
        //endregion
        //region ProgressBar
        // Get KPI
        int no_challenges = listItem.getInt(CHALLENGE_NO);
        int no_user_challenges = listItem.getInt(CHALLENGE_COMPLETED);
        // Setup progress bar
        View lltProgressBar = ViewHolder.get(itemView, R.id.lltProgressBar);
        TextView txtProgressBarText = (TextView) ViewHolder.get(itemView, R.id.txtProgressBarText);
        if (lltProgressBar != null && txtProgressBarText != null) {
            int w = getProgressBarWidth(no_user_challenges, no_challenges);
            // Changing the layout params alone has no visible effect until requestLayout() runs.
            lltProgressBar.getLayoutParams().width = w;
            lltProgressBar.requestLayout();
            txtProgressBarText.setText(no_user_challenges + "/" + no_challenges + " " + res.getString(R.string.txt_game_kpi_challenges));
        }
        //endregion
        //region Current game status
        // Setup cta button
        Button btGItemCta = (Button) ViewHolder.get(itemView, R.id.btGItemCta);
        if (btGItemCta != null) {
            // Set common fields
            boolean isUnlockable = listItem.getBoolean(UNLOCKABLE);
            boolean isPrivate = listItem.getBoolean(PRIVATE);
            boolean isExpired = listItem.getBoolean(EXPIRED);
            // LOGIC
            // Set default color, and no position until the game is known to be playable
            btGItemCta.setBackgroundResource(btnCtaColorResId);
            // Recycled rows keep the previous row's tag, so it is cleared here. Only joined and
            // startable games get a position back, so a click handler can tell a playable button
            // by a non-null tag.
            btGItemCta.setTag(null);
            // Change information depending
            if (isJoined) {
                // If user completed all game challenges, change text to completed
                if (no_user_challenges == no_challenges) {
                    btGItemCta.setText(btnGameCompletedTextResId);
                    btGItemCta.setContentDescription(res.getString(R.string.contentdesc_game_completed));
                } else {
                    btGItemCta.setText(btnGameContinueTextResId);
                    btGItemCta.setContentDescription(res.getString(R.string.contentdesc_game_continue));
                }
                // Set position tag (referring data source)
                btGItemCta.setTag(position);
            } else if (isExpired) {
                btGItemCta.setText(btnGameExpiredTextResId);
                // Change color
                btGItemCta.setBackgroundResource(btnInactiveColorResId);
                btGItemCta.setContentDescription(res.getString(R.string.contentdesc_game_expired));
            } else if (isUnlockable || isPrivate) {
                btGItemCta.setText(btnGameLockedTextResId);
                // Change color
                btGItemCta.setBackgroundResource(btnInactiveColorResId);
                btGItemCta.setContentDescription(res.getString(R.string.contentdesc_game_locked));
            } else {
                btGItemCta.setText(btnGameStartTextResId);
                btGItemCta.setContentDescription(res.getString(R.string.contentdesc_game_startnow));
                // Set position tag (referring data source)
                btGItemCta.setTag(position);
            }
        }
        //endregion

        return itemView;
    }

    /**
     * Calculates progress bar proportional width value using KPI stats.
     *
     * @param no_user_completed Completed challenges.
     * @param no_challenges     Number of game challenges.
     *
     * @return progress bar width value, in pixels.
     */
    public int getProgressBarWidth(int no_user_completed, int no_challenges) {
        // Load screen width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The screen width is in pixels, so the returned width is too and can go straight into the
        // layout params.
        int screenW = display.getWidth();
        // Calculate proportional value
        int barMaxWidth = screenW - 64;
        // Rule of three: the maximum width is split among the game challenges, scaled by the completed count
        double p = 0;
        // With zero completed the width stays 0 and no division is done.
        if (no_user_completed != 0) {
            p = no_user_completed / ((double) no_challenges);
        }
        return (int) (barMaxWidth * p);
    }

    /**
     * Updates game join status.
     *
     * @param position Adapter position.
     * @param result   Join result (TRUE if success, otherwise FALSE).
     */
    public void updateJoinedStatus(int position, boolean result) {
        MultiMap g = (MultiMap) getItem(position);
        // This toggles the flag rather than setting it, so the same call serves both joining and
        // leaving. A failed result, or an item without the key, leaves the data unchanged, but the
        // list is still refreshed.
        if (result && g.containsKey(JOINED)) {
            // Change join status
            g.putBoolean(JOINED, !g.getBoolean(JOINED));
        }
        // Refresh list
        notifyDataSetChanged();
    }

    /**
     * Increment current user progress.
     *
     * @param position Adapter position.
     */
    public void updateProgress(int position) {
        MultiMap g = (MultiMap) getItem(position);
        // Adds one to the completed count. This is not capped against the challenge total. An item
        // without the key is left unchanged.
        if (g.containsKey(CHALLENGE_COMPLETED)) {
            int new_completed = g.getInt(CHALLENGE_COMPLETED) + 1;
            g.putInt(CHALLENGE_COMPLETED, new_completed);
        }
        // Refresh list
        notifyDataSetChanged();
    }

}
