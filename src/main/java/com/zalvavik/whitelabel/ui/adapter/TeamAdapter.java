/*
 * Binds team list rows, showing each team's image and name from a MultiMap item. getView lets the
 * base adapter supply or recycle the row, then fills the image from a URL, falling back to a
 * placeholder, and sets the name through the key stored in NAME.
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

public class TeamAdapter extends GTListAdapter {
	
	/**
	 * These are static, and every constructor call overwrites them, so all instances share the
	 * keys of the most recently built adapter.
	 */
	public static String ID, IMAGE, NAME, DESC;

	private View.OnClickListener onClickListener;
	
	public TeamAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray,
			View.OnClickListener onClickListener) {
		super(context, viewResourceId, items, projectionArray);
		this.onClickListener = onClickListener;
		
		// Keys are taken from fields in order: ID first, then IMAGE, NAME and DESC. Reordering the
		// projection changes which column each name reads.
		ID = fields.getNext();
		IMAGE = fields.getNext();
		NAME = fields.getNext();
		DESC = fields.getNext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A null row from the base adapter is passed straight back without binding.
		if (view == null) {
			return null;
		}

		MultiMap map = items.get(position);
		ImageView imgImage = (ImageView) ViewHolder.get(view, R.id.imgTeamImage);
		TextView txtName = (TextView) ViewHolder.get(view, R.id.txtTeamName);
		
		if (imgImage != null) {
			String image = map.getString(IMAGE);
			// A null or empty URL still sets the placeholder explicitly, so a recycled row never
			// keeps a previous team's picture.
			if (!TextUtils.isEmpty(image)) {
				DisplayUtil.bindUrlImage(imgImage, image, R.drawable.placeholder_user_avatar);
			} else {
				DisplayUtil.bindResourceImage(imgImage, R.drawable.placeholder_user_avatar);
			}
		}
		ComponentUtil.setText(txtName, map, NAME);
		return view;
	}

}
