/*
 * Binds comment rows held as MultiMap items into list row views, and puts a locally built row at
 * the top when a comment-complete event arrives. The constructor fixes the column keys. setupView
 * wires the shared click listener onto the name and photo views, and getView fills them for each
 * position. The event receiver reaches the adapter only between subscribeToEvents and
 * unsubscribeFromEvents, and only while the adapter is still reachable.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentAdapter extends GTListAdapter {

  /**
   * Created once per adapter and handed to the bus on both subscribe and unsubscribe, so the same
   * instance is the one removed.
   */
  private ClaimCommentCompleteEventReceiver claimCommentCompleteEventReceiver;

  private View.OnClickListener onClickListener;

  private int placeholderProfileResId;

  /**
   * The column keys are static, so constructing any CommentAdapter reassigns them for every
   * instance. They stay null until the first constructor runs.
   */
  public static String CREATED_AT;
  public static String ID;
  public static String MESSAGE;
  public static String PHOTO_LRG;
  public static String PHOTO_SML;
  public static String USER_ALIAS;
  public static String USER_ID;
  public static String USER_NAME;

  public CommentAdapter(Context context,
                        int viewResourceId,
                        List<MultiMap> items,
                        String[] projectionArray,
                        View.OnClickListener onClickListener) {
    super(context, viewResourceId, items, projectionArray);

    this.onClickListener = onClickListener;
    claimCommentCompleteEventReceiver = new ClaimCommentCompleteEventReceiver(this);

    placeholderProfileResId = R.drawable.placeholder_user_avatar;

    // Keys are taken one after another from the inherited fields sequence, so these eight
    // assignments must keep this order to line up with it.
    CREATED_AT = fields.getNext();
    ID = fields.getNext();
    MESSAGE = fields.getNext();
    PHOTO_LRG = fields.getNext();
    PHOTO_SML = fields.getNext();
    USER_ALIAS = fields.getNext();
    USER_ID = fields.getNext();
    USER_NAME = fields.getNext();
  }

  @Override
  protected View setupView(int position, View convertView, ViewGroup parent) {
    // One listener serves every row and tells rows apart by the position tag that getView sets.
    convertView = super.setupView(position, convertView, parent);

    TextView txtCommentUserName = ViewHolder.get(convertView, R.id.txtCommentUserName);
    if (txtCommentUserName != null) {
      txtCommentUserName.setOnClickListener(onClickListener);
    }

    ImageView imgCommentUserPhoto = ViewHolder.get(convertView, R.id.imgCommentUserPhoto);
    if (imgCommentUserPhoto != null) {
      imgCommentUserPhoto.setOnClickListener(onClickListener);
    }
    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    convertView = super.getView(position, convertView, parent);

    // A null view from the superclass is returned as is, without binding.
    if (convertView == null) {
      return null;
    }

    MultiMap curItem = items.get(position);

    ImageView imgCommentUserPhoto = ViewHolder.get(convertView, R.id.imgCommentUserPhoto);
    TextView txtCommentUserName = ViewHolder.get(convertView, R.id.txtCommentUserName);
    TextView txtComment = ViewHolder.get(convertView, R.id.txtCommentText);
    TextView txtTime = ViewHolder.get(convertView, R.id.txtCommentTime);

    if (txtCommentUserName != null) {
      txtCommentUserName.setText(curItem.getString(USER_NAME));
      // The tag carries the row position, so the shared click listener can find the matching item.
      txtCommentUserName.setTag(position);
    }

    if (txtTime != null) {
      txtTime.setText(curItem.getString(CREATED_AT));
    }

    if (imgCommentUserPhoto != null) {
      // The photo is reset to the placeholder first so a reused row never keeps the previous
      // item's photo. With an empty URL, the placeholder stays.
      imgCommentUserPhoto.setImageDrawable(res.getDrawable(placeholderProfileResId));
      String imgUrl = curItem.getString(PHOTO_SML);

      if (! TextUtils.isEmpty(imgUrl)) {
        DisplayUtil.bindUrlImage(
            imgCommentUserPhoto, imgUrl, placeholderProfileResId);
      }

      imgCommentUserPhoto.setTag(position);
    }

    if (txtComment != null) {
      txtComment.setText(curItem.getString(MESSAGE));
    }

    return convertView;
  }

  /**
   * Adds a row for the current session user at the top, with a fixed localized timestamp text; ID
   * and USER_ID are left unset. Null or empty text adds nothing. For example, two existing
   * comments become three, with the new one at position 0.
   */
  public void setLatestComment(String latestComment) {
    if (! TextUtils.isEmpty(latestComment)) {
      MultiMap item = new MultiMap();

      item.putString(USER_NAME, AppSession.curUserName());
      item.putString(PHOTO_SML, AppSession.curUserPhoto());
      item.putString(
          CREATED_AT,
          App.getContext().getResources().getString(R.string.txt_latest_comment_timestamp));
      item.putString(MESSAGE, latestComment);

      items.add(0, item);

      notifyDataSetChanged();
    }
  }

  /**
   * Pair this with unsubscribeFromEvents, which removes the same receiver.
   */
  public void subscribeToEvents() {
    LocalEventBus.getInstance(context.getApplicationContext())
        .subscribe(CommentCompleteEvent.class, claimCommentCompleteEventReceiver);
  }

  public void unsubscribeFromEvents() {
    LocalEventBus.getInstance(context.getApplicationContext())
        .unsubscribe(claimCommentCompleteEventReceiver);
  }

  private static class ClaimCommentCompleteEventReceiver
      extends LocalEventReceiver<CommentCompleteEvent> {

    /**
     * Held weakly so a reference to this receiver does not on its own keep the adapter alive. Once
     * the adapter is collected, events are dropped.
     */
    private WeakReference<CommentAdapter> adapterWeakReference;

    ClaimCommentCompleteEventReceiver(CommentAdapter adapter) {
      adapterWeakReference = new WeakReference<>(adapter);
    }

    @Override
    public void onEvent(CommentCompleteEvent event) {

      CommentAdapter adapter = adapterWeakReference.get();
      if (adapter != null) {
        adapter.setLatestComment(event.getLatestComment());
      }
    }
  }
}
