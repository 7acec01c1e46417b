/*
 * Binds game category rows in a list adapter. A static block reads the column keys from a
 * projection array resource. getView lets the base adapter supply the row view, then fills its
 * icon and title from the MultiMap at that position. The icon comes from a URL when the stored
 * path is non-empty, and otherwise from a default drawable.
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
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class GameCategoryAdapter extends GTListAdapter {

    /**
     * The keys are set by successive getNext calls, so reordering those calls changes which
     * projection entry each constant holds.
     */
    public static final String ID, TITLE, DESCRIPTION, ICON;
    /**
     * This drawable serves both as the placeholder during URL loading and as the image when no
     * icon path exists.
     */
    private int placeholderProfileResId;

    static {
        // Read projections
        ProjectionList fields = new ProjectionList(R.array.projection_get_game_category_list, 1);
        ID = fields.getNext();
        TITLE = fields.getNext();
        DESCRIPTION = fields.getNext();
        ICON = fields.getNext();
    }

    public GameCategoryAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray) {
        super(context, viewResourceId, items, projectionArray);
        // Set fields
        placeholderProfileResId = R.drawable.default_game_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get global elements setted
        View itemView = super.getView(position, convertView, parent);
        // A null row from the base adapter is passed through with no binding.
        if (itemView == null) return null;
        // Get referent item selected from a list data source
        MultiMap listItem = items.get(position);

        // Get elements
        ImageView imgIcon = (ImageView) ViewHolder.get(itemView, R.id.imgGCatIcon);
        TextView txtTitle = (TextView) ViewHolder.get(itemView, R.id.txtGCatTitle);

        // The icon and title views are each null-checked, so layouts that lack either one still
        // bind the other.
        if (imgIcon != null) {
            // Load game category icon
            String iconPath = listItem.getString(ICON);
            // Loading image from server
            boolean isValidPath = !TextUtils.isEmpty(iconPath);

            // TextUtils.isEmpty treats both null and an empty path as invalid, which sends the row
            // to the placeholder.
            if (isValidPath) {
                // Load async
                DisplayUtil.bindUrlImage(imgIcon, iconPath, placeholderProfileResId);
            } else {
                // Load placeholder
                DisplayUtil.bindResourceImage(imgIcon, placeholderProfileResId);
            }
            // Set position tag (referring data source)
            imgIcon.setTag(position);
        }

        if (txtTitle != null) {
            String title = listItem.getString(TITLE);
            txtTitle.setText(title);
        }

        return itemView;
    }

}
