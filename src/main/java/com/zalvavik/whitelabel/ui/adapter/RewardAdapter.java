/*
 * Binds reward rows: earned rewards show their image, or a loading placeholder when no URL is
 * present, and unearned ones show a locked drawable. The name is set in every case, and keys come
 * from the caller's fields in the order of the getNext calls.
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

public class RewardAdapter extends GTListAdapter {

    /**
     * Static, so each construction replaces these keys for all instances.
     */
    public static String EARNED;
    public static String ID;
    public static String IMAGE_LRG;
    public static String IMAGE_SML;
    public static String NAME;

    private int placeholderRewardResId;
    private int rewardLockedResId;

    public RewardAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] fields,
                         View.OnClickListener onClickListener) {
        super(context, viewResourceId, items, fields);

        this.placeholderRewardResId = R.drawable.placeholder_reward_loading;
        this.rewardLockedResId = R.drawable.placeholder_reward_locked;

        EARNED = this.fields.getNext();
        ID = this.fields.getNext();
        IMAGE_LRG = this.fields.getNext();
        IMAGE_SML = this.fields.getNext();
        NAME = this.fields.getNext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        if (rowView == null) {
            return null;
        }
        else {
            ImageView imgReward = (ImageView) ViewHolder.get(rowView, R.id.imgReward);
            TextView txtRewardName = (TextView) ViewHolder.get(rowView, R.id.txtRewardName);

            MultiMap map = items.get(position);

            if (imgReward != null) {
               // EARNED is checked before any URL, so an unearned reward that has an image URL
               // still shows the locked drawable.
               if (map.getBoolean(EARNED)) {
                    String image = map.getString(IMAGE_LRG);
                    if (!TextUtils.isEmpty(image)) {
                        DisplayUtil.bindUrlImage(imgReward, image, placeholderRewardResId);
                    } else {
                        // An empty URL gets the placeholder directly, replacing any image a reused
                        // row held.
                        imgReward.setImageDrawable(res.getDrawable(placeholderRewardResId));
                    }
                } else {
                   imgReward.setImageDrawable(res.getDrawable(rewardLockedResId));
               }
            }
            if (txtRewardName != null) {
                String name = map.getString(NAME);
                txtRewardName.setText(name);
            }
        }

        return rowView;
    }
}
