/*
 * Binds gallery items into buckets of bucketSize cells. Each cell shows a large image tagged with
 * its parsed id and a vote count whose icon marks whether the user voted. Votes are toggled by
 * setClaimVoted. It runs when the click handler calls it directly, or when a
 * ClaimVoteCompleteEvent arrives on the local event bus while the adapter is subscribed.
 * subscribeToEvents and unsubscribeFromEvents should be called as a pair so the bus does not keep
 * delivering to a stale receiver.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ClaimVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTBucketListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends GTBucketListAdapter {

  private View.OnClickListener onClickListener;

  /**
   * Created once per adapter, so subscribe and unsubscribe pass the same receiver instance.
   */
  private ClaimVoteCompleteEventReceiver claimVoteCompleteEventReceiver;

  /**
   * Static keys shared by all instances. Each constructor call overwrites them in the order below.
   */
  public static String IMG_SML;
  public static String IMG_MED;
  public static String IMG_LRG;
  public static String IMG_TYPE;
  public static String ID;
  public static String LIKE_NO;
  public static String RATED_LIKE;
  public static String USER_ID;
  public static String USER_NAME;

  public GalleryAdapter(Context context,
                        int viewResourceId,
                        List<MultiMap> items,
                        String[] projectionArray,
                        View.OnClickListener onClickListener,
                        int bucketSize) {
    super(context, viewResourceId, items, projectionArray, bucketSize);
    this.onClickListener = onClickListener;
    claimVoteCompleteEventReceiver = new ClaimVoteCompleteEventReceiver(this);

    IMG_SML = fields.getNext();
    IMG_MED = fields.getNext();
    IMG_LRG = fields.getNext();
    IMG_TYPE = fields.getNext();
    ID = fields.getNext();
    LIKE_NO = fields.getNext();
    RATED_LIKE = fields.getNext();
    USER_ID = fields.getNext();
    USER_NAME = fields.getNext();
  }

  @Override
  protected View newBucketElement(int position, MultiMap curItem, View convertView) {
    ImageView imgGalleryItem = ViewHolder.get(convertView, R.id.imgGalleryItem);
    if (imgGalleryItem != null) {

      // Clears a recycled cell's old image first, so a cell with an empty URL shows nothing rather
      // than another item's picture.
      imgGalleryItem.setImageDrawable(null);

      String imgUrl = curItem.getString(IMG_LRG, true);

      if (! TextUtils.isEmpty(imgUrl)) {
        DisplayUtil.bindUrlImage(imgGalleryItem, imgUrl);
      }
      // The parsed item id is stored under key_id so the shared click listener can tell which item
      // was tapped.
      imgGalleryItem.setTag(R.id.key_id, ParseUtil.parseIntUnsigned(curItem.getString(ID, true)));
    }

    TextView txtVoteCount = ViewHolder.get(convertView, R.id.txtVoteCount);
    if (txtVoteCount != null) {
      txtVoteCount.setText(String.valueOf(curItem.getInt(LIKE_NO)));

      boolean isLiked = curItem.getBoolean(RATED_LIKE);
      // The icon reflects RATED_LIKE, using the voted drawable when true and the plain votes
      // drawable otherwise.
      int drawableResId = isLiked ? R.drawable.gallery_btn_voted : R.drawable.gallery_btn_votes;
      txtVoteCount.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
    }

    return convertView;
  }

  @Override
  protected View setupBucketElement(int position, View convertView) {
    // Wires the listener to the image only, not the vote count.
    View imgGalleryItem = ViewHolder.get(convertView, R.id.imgGalleryItem);
    ComponentUtil.setOnClickListener(imgGalleryItem, onClickListener);

    return convertView;
  }

  public void subscribeToEvents() {
    // The bus is looked up with the application context, so the same bus instance is reached from
    // both subscribe and unsubscribe.
    LocalEventBus.getInstance(context.getApplicationContext())
        .subscribe(ClaimVoteCompleteEvent.class, claimVoteCompleteEventReceiver);
  }

  public void unsubscribeFromEvents() {
    LocalEventBus.getInstance(context.getApplicationContext())
        .unsubscribe(claimVoteCompleteEventReceiver);
  }

  public void setClaimVoted(String claimId) {
    // A null result from the lookup falls through to the overload, which then does nothing.
    MultiMap item = getItemById(claimId);

    setClaimVoted(item);
  }

  public void setClaimVoted(MultiMap item) {
    if (item != null) {
      int votedCount = item.getInt(LIKE_NO);
      // This toggles the vote. With LIKE_NO 5 and RATED_LIKE false, it becomes 6 and true. With
      // RATED_LIKE true, it becomes 4 and false.
      boolean success = ! item.getBoolean(RATED_LIKE);

      item.putInt(LIKE_NO, votedCount + (success ? 1 : -1));
      item.putBoolean(RATED_LIKE, success);

      notifyDataSetChanged();
    }
  }

  private static class ClaimVoteCompleteEventReceiver
      extends LocalEventReceiver<ClaimVoteCompleteEvent> {

    /**
     * The weak reference keeps the bus's hold on this receiver from keeping the adapter and its
     * context alive.
     */
    private WeakReference<GalleryAdapter> adapterWeakReference;

    private ClaimVoteCompleteEventReceiver(GalleryAdapter adapter) {
      adapterWeakReference = new WeakReference<>(adapter);
    }

    @Override
    public void onEvent(ClaimVoteCompleteEvent event) {

      GalleryAdapter adapter = adapterWeakReference.get();
      // Events arriving after the adapter has been collected are ignored.
      if (adapter != null) {
        adapter.setClaimVoted(event.getClaimId());
      }
    }
  }
}
