/*
 * Fills bundle list rows: the superclass supplies each row view, then getView loads the icon from
 * its URL, or a placeholder drawable when there is none, sets the title, and tags both views with
 * the row position. Column keys come from the projection array, read once in the constructor.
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

public class BundleAdapter extends GTListAdapter {

  private View.OnClickListener onClickListener;
  /**
   * These keys are static, so each newly built adapter overwrites them for every instance.
   */
  public static String ID, TITLE, DESCRIPTION, ICON, PRIVATE;
  private int placeholderProfileResId;

  public BundleAdapter(
      Context context,
      int viewResourceId,
      List<MultiMap> items,
      String[] projectionArray,
      View.OnClickListener onClickListener) {
    super(context, viewResourceId, items, projectionArray);

    this.onClickListener = onClickListener;

    this.placeholderProfileResId = R.drawable.default_game_icon;

    // Each getNext call yields the next key, so the projection array must list id, title,
    // description, icon and private in this order.
    ID = fields.getNext();
    TITLE = fields.getNext();
    DESCRIPTION = fields.getNext();
    ICON = fields.getNext();
    PRIVATE = fields.getNext();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);

    // A null row from the superclass is passed through unchanged.
    if (view == null) {
      return null;
    }

    MultiMap item = items.get(position);

    ImageView rltBItemIcon = (ImageView) ViewHolder.get(view, R.id.rltBItemIcon);
    TextView rltBItemTitle = (TextView) ViewHolder.get(view, R.id.rltBItemTitle);

    if (rltBItemIcon != null) {
      String icon = item.getString(ICON);
      // Null and empty URLs both get the placeholder, so a recycled row does not keep the previous
      // row's image.
      if (!TextUtils.isEmpty(icon)) {
        DisplayUtil.bindUrlImage(rltBItemIcon, icon, placeholderProfileResId);
      } else {
        DisplayUtil.bindResourceImage(rltBItemIcon, placeholderProfileResId);
      }
      rltBItemIcon.setTag(position);
    }

    if (rltBItemTitle != null) {
      String title = item.getString(TITLE);
      rltBItemTitle.setText(title);
      rltBItemTitle.setTag(position);
    }

    return view;
  }
}
