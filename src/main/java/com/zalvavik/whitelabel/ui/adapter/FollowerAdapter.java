/*
 * Shows a list of users, each with a photo, a name and a follow toggle button, and tracks the
 * button's state through the row's MultiMap. The view calls hideFollowButton(position) when a
 * follow request starts; this sets FOLLOW_PROCESSING and getView hides the button. When the
 * request ends, updateFollowStatus(position, isSuccess) clears that flag and sets
 * FOLLOW_PERFORMED. On success it also flips FOLLOWED. The next getView shows the button again and
 * removes FOLLOW_PERFORMED, so that flag is read once.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class FollowerAdapter extends GTListAdapter {

  /**
   * Keys into each row's MultiMap. They are static, so every instance shares them and the last
   * adapter built sets their values.
   */
  public static String FOLLOWED;
  public static String ID;
  public static String NAME;
  public static String PHOTO_LARGE;
  public static String PHOTO_SMALL;

  /**
   * Flags the adapter itself writes into row maps. They never come from the projection.
   */
  public static final String FOLLOW_PERFORMED = "followPerformed";
  public static final String FOLLOW_PROCESSING = "followProcessing";

  private int btnFollowBgResId;
  private int btnFollowingBgResId;
  private View.OnClickListener onClickListener;
  private int placeholderProfileResId;

  public FollowerAdapter(Context context,
                         int viewResourceId,
                         List<MultiMap> items,
                         String[] projectionArray,
                         View.OnClickListener onClickListener) {
    super(context, viewResourceId, items, projectionArray);

    this.onClickListener = onClickListener;

    placeholderProfileResId = R.drawable.placeholder_user_avatar;

    btnFollowBgResId = R.drawable.btn_cta_rounded;
    btnFollowingBgResId = R.drawable.btn_cta_down_rounded;

    // Each key takes the next value from the inherited fields, so the order of these calls decides
    // which key each constant holds.
    ID = fields.getNext();
    NAME = fields.getNext();
    PHOTO_SMALL = fields.getNext();
    PHOTO_LARGE = fields.getNext();
    FOLLOWED = fields.getNext();
  }

  @Override
  protected View setupView(int position, View convertView, ViewGroup parent) {
    // Click wiring happens here, on view setup, not on every bind. The one listener serves all
    // rows and tells them apart by the position tag set in getView.
    convertView = super.setupView(position, convertView, parent);

    View btFollow = ViewHolder.get(convertView, R.id.btUserFollow);
    ComponentUtil.setOnClickListener(btFollow, onClickListener);

    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    convertView = super.getView(position, convertView, parent);

    // Stops here if the base adapter returns no view for this position.
    if (convertView == null) {
      return null;
    }

    MultiMap curItem = items.get(position);
    TextView btFollow = ViewHolder.get(convertView, R.id.btUserFollow);

    ImageView imgPhoto = ViewHolder.get(convertView, R.id.imgUserFollowPhoto);
    TextView txtUserName = ViewHolder.get(convertView, R.id.txtUserFollowName);

    if (imgPhoto != null) {
      String imgUrl = curItem.getString(PHOTO_SMALL);
      if (! TextUtils.isEmpty(imgUrl)) {
        DisplayUtil.bindUrlImage(imgPhoto,
            imgUrl, placeholderProfileResId);
      } else {
        // Without this, a recycled row would keep the previous user's photo when this row has no
        // URL.
        imgPhoto.setImageDrawable(res.getDrawable(placeholderProfileResId));
      }
      imgPhoto.setTag(position);
    }

    if (txtUserName != null) {
      String name = curItem.getString(NAME);
      txtUserName.setText(name);
      txtUserName.setTag(position);
    }

    if (btFollow != null) {
      // The position tag lets the shared click listener call hideFollowButton and
      // updateFollowStatus for the right row.
      btFollow.setTag(position);

      // With FOLLOWED true, the button shows the "following" text on the down background. With
      // false it shows "follow". Without the key, both the button and the progress view are
      // hidden.
      if (curItem.containsKey(FOLLOWED)) {
        boolean isFollower = curItem.getBoolean(FOLLOWED);
        int btBgResId = (isFollower ? btnFollowingBgResId : btnFollowBgResId);
        int txtResId = (isFollower ? R.string.txt_userprofile_btn_following :
            R.string.txt_userprofile_btn_follow);

        btFollow.setBackgroundResource(btBgResId);
        btFollow.setText(res.getString(txtResId));
        btFollow.setVisibility(View.VISIBLE);
        ViewHolder.get(convertView, R.id.prgUserFollow).setVisibility(View.VISIBLE);
      } else {
        btFollow.setVisibility(View.INVISIBLE);
        ViewHolder.get(convertView, R.id.prgUserFollow).setVisibility(View.INVISIBLE);
      }

      // While a request is pending, only the button is hidden, and the progress view stays as set
      // above.
      if (curItem.getBoolean(FOLLOW_PROCESSING)) {
        btFollow.setVisibility(View.INVISIBLE);
      }

      // This shows the button even for a row with no FOLLOWED key. The flag is removed so later
      // binds fall back to the checks above.
      if (curItem.getBoolean(FOLLOW_PERFORMED)) {
        btFollow.setVisibility(View.VISIBLE);
        curItem.remove(FOLLOW_PERFORMED);
      }
    }

    return convertView;
  }

  public void hideFollowButton(int position) {
    ((MultiMap) getItem(position)).putBoolean(FOLLOW_PROCESSING, true);
    notifyDataSetChanged();
  }

  public void updateFollowStatus(int position, boolean isSuccess) {
    MultiMap curItem = (MultiMap) getItem(position);
    curItem.remove(FOLLOW_PROCESSING);
    curItem.putBoolean(FOLLOW_PERFORMED, true);

    // A failed request only clears the pending state, and the label stays as it was. Success flips
    // FOLLOWED, e.g. true to false, so the next bind shows "follow".
    if (isSuccess && curItem.containsKey(FOLLOWED)) {
      boolean isFollower = curItem.getBoolean(FOLLOWED);

      curItem.putBoolean(FOLLOWED, ! isFollower);
    }

    notifyDataSetChanged();
  }
}
