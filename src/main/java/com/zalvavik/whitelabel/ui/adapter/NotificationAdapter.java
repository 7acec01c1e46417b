/*
 * Fills each notification row from a MultiMap: a small profile photo or a placeholder, the content
 * text in bold while unread, and the creation time. The constructor loads the four type labels
 * from string resources and takes the eight field keys, in order, from the projection. These are
 * static, so the last constructed adapter sets them for all instances. Each filled view is tagged
 * with its row position.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.view.CustomFontTextView;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class NotificationAdapter extends GTListAdapter {

    /**
     * Public and static, so any class can read the keys and labels set by the most recent adapter.
     */
    public static String ID,
            USER_ID,
            CHALLENGE_ID,
            PHOTO_SMALL,
            CONTENT,
            CREATED_AT,
            READ,
            TYPE,
            TYPE_USER,
            TYPE_CHALLENGE,
            TYPE_CLAIM,
            TYPE_GAME;

    private View.OnClickListener onClickListener;

    private int placeholderProfileResId;



    /**
     * Constructor - Resources for layout and element
     */
    public NotificationAdapter(Context context, int viewResourceId, List<MultiMap> items,
                               String[] projectionArray, View.OnClickListener onClickListener) {
        super(context, viewResourceId, items, projectionArray);

        this.onClickListener = onClickListener;

        placeholderProfileResId = R.drawable.placeholder_user_avatar;

        // The type labels come from resources rather than from fields, so they take no slot in the
        // projection order.
        TYPE_USER = res.getString(R.string.type_user);
        TYPE_CLAIM = res.getString(R.string.type_claim);
        TYPE_CHALLENGE = res.getString(R.string.type_challenge);
        TYPE_GAME = res.getString(R.string.type_game);

        // Each call takes the next key, so the projection must list id, user id, challenge id,
        // photo, content, created-at, read and type in this order.
        ID = fields.getNext();
        USER_ID = fields.getNext();
        CHALLENGE_ID = fields.getNext();
        PHOTO_SMALL = fields.getNext();
        CONTENT = fields.getNext();
        CREATED_AT = fields.getNext();
        READ = fields.getNext();
        TYPE = fields.getNext();
    }



    /**
     * Set up the view for a list item
     */
    @Override
    protected View setupView(int position, View convertView, ViewGroup parent) {
        return super.setupView(position, convertView, parent);
    }



    /**
     * Get the default view for a list item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A null view from the base adapter is returned as is.
        if (view == null) {return null;}

        MultiMap item = items.get(position);

        // Text view and image view
        ImageView imgNotificationPhoto = (ImageView) ViewHolder.get(view, R.id.imgNotificationPhoto);
        CustomFontTextView txtNotificationContent = (CustomFontTextView) ViewHolder.get(view, R.id.txtNotificationContent);
        TextView txtNotificationTime = (TextView) ViewHolder.get(view, R.id.txtNotificationTime);


        // Profile photo
        if (imgNotificationPhoto != null) {
            String photoSmall = item.getString(PHOTO_SMALL);
            if (!TextUtils.isEmpty(photoSmall)) {
                DisplayUtil.bindUrlImage(imgNotificationPhoto, photoSmall, placeholderProfileResId);
            } else {
                imgNotificationPhoto.setImageResource(placeholderProfileResId);
            }
            // All three views are tagged with the bare row position, not with an id.
            imgNotificationPhoto.setTag(position);
        }

        // Content and tag
        if (txtNotificationContent != null) {
            String content = item.getString(CONTENT);
            txtNotificationContent.setText(content);
            txtNotificationContent.setTag(position);
            // Set font to bold if unread, else back to the default
            if (!item.getBoolean(READ)) {
                // Both branches set a font, so a row view that was bold for an unread notification
                // goes back to the default typeface once its item is read.
                txtNotificationContent.setCustomFont(context, res.getString(R.string.font_default_bold));
            } else {
                txtNotificationContent.setTypeface(Typeface.DEFAULT);
            }
        }

        // Time
        if (txtNotificationTime != null) {
            String time = item.getString(CREATED_AT);
            // The creation time is shown exactly as stored, with no formatting.
            txtNotificationTime.setText(time);
            txtNotificationTime.setTag(position);
        }

        return view;
    }
}
