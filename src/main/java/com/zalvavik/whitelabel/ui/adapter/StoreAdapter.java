/*
 * Binds store item rows, showing an image, a name and a price line built from each item's
 * MultiMap. The constructor fills the static key names from the base adapter's projection fields,
 * in projection order. Each new instance overwrites these static keys, and every StoreAdapter then
 * reads with them. getView reads values through these keys after the base class supplies the view.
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
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class StoreAdapter extends GTListAdapter {
	
	public static String ID, NAME, IMAGE_LRG, IMAGE_SML, PRICE, QTY_AVAILABLE;
	
	private int placeholderStoreItemResId = R.drawable.placeholder_reward_loading;
	
	public StoreAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray,
			View.OnClickListener onClickListener) {
		super(context, viewResourceId, items, projectionArray);
		
		// The assignment order follows the projection order, not the order in which the fields are
		// declared: ID, IMAGE_LRG, IMAGE_SML, NAME, PRICE, QTY_AVAILABLE.
		ID = fields.getNext();
		IMAGE_LRG = fields.getNext();
		IMAGE_SML = fields.getNext();
		NAME = fields.getNext();
		PRICE = fields.getNext();
		QTY_AVAILABLE = fields.getNext();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view == null) {
			return null;
		}
		
		ImageView imgItem = (ImageView) ViewHolder.get(view, R.id.imgStoreItem);
		TextView txtName = (TextView) ViewHolder.get(view, R.id.txtStoreItemName);
		TextView txtPriceQty = (TextView) ViewHolder.get(view, R.id.txtStoreItemPriceQty);
		
		MultiMap map = items.get(position);
		
		if (imgItem != null) {
			String imgUrl = map.getString(IMAGE_LRG);
			if (!TextUtils.isEmpty(imgUrl)) {
				DisplayUtil.bindUrlImage(imgItem, imgUrl, placeholderStoreItemResId);
			} else {
				imgItem.setImageDrawable(res.getDrawable(placeholderStoreItemResId));
			}
		}
		if (txtName != null) {
			String name = map.getString(NAME);
			txtName.setText(name);
		}
		if (txtPriceQty != null) {
			int price = map.getInt(PRICE);
			// The price selects the plural form and also fills the format argument, so a price of
			// 1 gives the singular points string.
			String priceQty = res.getQuantityString(R.plurals.txt_points_lowercase, 
					price, price);
			// The quantity suffix is appended only when the key is present; a value of 0 still
			// shows.
			if (map.containsKey(QTY_AVAILABLE)) {
				priceQty += " " + res.getString(R.string.txt_store_list_qty_left, map.getInt(QTY_AVAILABLE));
			}
			txtPriceQty.setText(priceQty);
		}
		return view;
	}
}
