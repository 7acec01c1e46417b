/*
 * Lists purchased items with image, name and a redemption status, and updates that status live
 * when a redemption event arrives on the local event bus. The constructor maps field keys and
 * subscribes a receiver that holds the adapter only weakly. On an event the receiver finds the
 * purchase by id, writes a USED_AT value into its map and refreshes the list, which makes getView
 * show the status line. The subscription stays on the bus until unsubscribeFromEvents is called.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.PurchasedItemRedemptionEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PurchasesAdapter extends GTListAdapter {

    /**
     * Static keys overwritten by each construction, assigned in the order of the getNext calls
     * below.
     */
    public static String PURCHASE_ID;
    public static String ITEM_ID;
    public static String IMAGE_LRG;
    public static String IMAGE_SML;
    public static String NAME;
    public static String USED_AT;

    private int placeholderPurchasedItemResId;
    private PurchasedItemRedemptionEventReceiver purchasedItemRedemptionEventReceiver;

    public PurchasesAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] fields,
                            View.OnClickListener onClickListener) {
        super(context, viewResourceId, items, fields);

        // The receiver has to exist before subscribeToEvents runs at the end of the constructor.
        this.purchasedItemRedemptionEventReceiver = new PurchasedItemRedemptionEventReceiver(this);

        this.placeholderPurchasedItemResId = R.drawable.placeholder_reward_loading;

        PURCHASE_ID = this.fields.getNext();
        ITEM_ID = this.fields.getNext();
        IMAGE_LRG = this.fields.getNext();
        IMAGE_SML = this.fields.getNext();
        NAME = this.fields.getNext();
        USED_AT = this.fields.getNext();

        subscribeToEvents();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        if (rowView == null) {
            return null;
        }
        else {
            ImageView imgPurchase = (ImageView) ViewHolder.get(rowView, R.id.imgPurchase);
            TextView txtPurchaseName = (TextView) ViewHolder.get(rowView, R.id.txtPurchaseName);
            TextView txtPurchaseRedeemStatus = (TextView) ViewHolder.get(rowView, R.id.txtPurchaseRedeemStatus);

            MultiMap map = items.get(position);

            // An empty URL sets the placeholder directly instead of leaving a reused row's
            // previous image.
            if (imgPurchase != null) {
                String image = map.getString(IMAGE_LRG);
                if (!TextUtils.isEmpty(image)) {
                    DisplayUtil.bindUrlImage(imgPurchase, image, placeholderPurchasedItemResId);
                } else {
                    imgPurchase.setImageDrawable(res.getDrawable(placeholderPurchasedItemResId));
                }
            }
            if (txtPurchaseName != null) {
                String name = map.getString(NAME);
                txtPurchaseName.setText(name);
            }
            if (txtPurchaseRedeemStatus != null) {
                // Hidden first and shown only when the map holds USED_AT, so a reused row drops
                // the status of the item it showed before.
                txtPurchaseRedeemStatus.setVisibility(View.GONE);
                if (map.containsKey(USED_AT)) {
                    txtPurchaseRedeemStatus.setText(context.getString(R.string.txt_purchases_list_redeem_status,
                            map.getString(USED_AT)));
                    txtPurchaseRedeemStatus.setVisibility(View.VISIBLE);
                }
            }
        }

        return rowView;
    }

    /**
     * Supplies PURCHASE_ID as the id key name to the base adapter.
     */
    @Override
    public String getIdKeyName() {
        return PURCHASE_ID;
    }

    private void setRedeemStatus(String purchaseId) {
        setRedeemStatus(purchaseId, null);
    }

    private void setRedeemStatus(String purchaseId, String usedAt) {
        // A null map from the lookup is ignored by the MultiMap overload, so nothing changes and
        // no refresh happens.
        setRedeemStatus(getItemById(purchaseId), usedAt);
    }

    private void setRedeemStatus(int position) {
        setRedeemStatus(position, null);
    }

    private void setRedeemStatus(int position, String usedAt) {
        setRedeemStatus(items.get(position), usedAt);
    }

    /**
     * A null usedAt becomes the localized "just now" text; the value is written into the row map
     * and notifyDataSetChanged redraws, so getView then shows the status line for that item.
     */
    private void setRedeemStatus(MultiMap map, String usedAt) {
        if (usedAt == null) {
            usedAt = context.getString(R.string.txt_just_now_lowercase);
        }

        if (map != null) {
            map.putString(USED_AT, usedAt);
            notifyDataSetChanged();
        }
    }

    public void subscribeToEvents() {
        LocalEventBus.getInstance(context.getApplicationContext()).subscribe(
                PurchasedItemRedemptionEvent.class, purchasedItemRedemptionEventReceiver);
    }

    /**
     * Detaches the receiver; the bus is obtained from the application context, so its lifetime is
     * not tied to this adapter.
     */
    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(context.getApplicationContext()).unsubscribe(purchasedItemRedemptionEventReceiver);
    }

    private static class PurchasedItemRedemptionEventReceiver extends LocalEventReceiver<PurchasedItemRedemptionEvent> {
        /**
         * Held weakly so the subscription on the application-level bus does not keep the adapter
         * alive; once the adapter is collected, events are dropped.
         */
        private WeakReference<PurchasesAdapter> wrAdapter;

        PurchasedItemRedemptionEventReceiver(PurchasesAdapter adapter) {
            this.wrAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void onEvent(PurchasedItemRedemptionEvent event) {
            PurchasesAdapter adapter = wrAdapter.get();
            if (adapter != null) {
                // Only the purchase id is taken from the event, so the status is stamped with the
                // "just now" text rather than a time.
                adapter.setRedeemStatus(event.getPurchaseId());
            }
        }
    }
}
