/*
 * Renders team leaderboard rows. Each item is either a separator or a score entry. The column keys
 * are static and are read once, in a static block, from two projection resources. getView lets the
 * base adapter supply the row, switches between the separator and score layouts, then fills rank,
 * crown, image, name and points for ranked entries. isEnabled uses the same separator flag, so
 * separator rows cannot be selected.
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
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class TeamScoreAdapter extends GTListAdapter {

	private static final int PLACEHOLDER_PROFILE_RES_ID = R.drawable.placeholder_user_avatar;

	/**
	 * Item flag read with getBoolean. Items carrying it are drawn as separators and disabled.
	 */
	public static final String SEPARATOR = "score.isSeparator";
	
	public static final String IMAGE, TEAM_ID, NAME;
	public static final String POINTS, RANK;
	public static final String MAIN_BOARD, TEAM_BOARD; 
	
	static {
		// Keys are assigned in the array's order: IMAGE, TEAM_ID, NAME, POINTS, RANK. Reordering
		// the resource silently remaps them.
		ProjectionList scoreItemFields = new ProjectionList(R.array.projection_get_score_team_single_item);
		IMAGE = scoreItemFields.getNext();
		TEAM_ID = scoreItemFields.getNext();
		NAME = scoreItemFields.getNext();
		POINTS = scoreItemFields.getNext();
		RANK = scoreItemFields.getNext();
		
		ProjectionList leaderboardFields = new ProjectionList(R.array.projection_get_score_team_list);
		MAIN_BOARD = leaderboardFields.getNext();
		// MAIN_BOARD is the list projection's first entry, but TEAM_BOARD is fetched by fixed
		// index 6, so edits to that array must keep that position.
		TEAM_BOARD = leaderboardFields.get(6);
	}
	
	public TeamScoreAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray) {
		super(context, viewResourceId, items, projectionArray, false);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view == null) {
			return null;
		}
		MultiMap map = items.get(position);
		boolean isSeparator = isSeparator(map);
		
		View ltScore = ViewHolder.get(view, R.id.ltScore);
		View imgSeparator = ViewHolder.get(view, R.id.imgSeparator);
		// Both layouts are hidden first and then only the matching one is shown, resetting
		// recycled rows. Nothing is toggled unless both views exist.
		if (ltScore != null && imgSeparator != null) {
			ltScore.setVisibility(View.GONE);
			imgSeparator.setVisibility(View.GONE);
			((isSeparator) ? imgSeparator : ltScore).setVisibility(View.VISIBLE);
		}
		if (isSeparator) {
			return view;
		}
		
		int rank = map.getInt(RANK);
		// A rank of zero or below hides the score layout too, returning a row with neither layout
		// visible.
		if (rank <= 0) {
			if (ltScore != null) {
				ltScore.setVisibility(View.GONE);
			}
			return view;
		}
		
		// rank
		TextView txtRank = (TextView) ViewHolder.get(view, R.id.txtScoreRank);
		if (txtRank != null) {
			txtRank.setText(String.valueOf(rank));
		}
		View imgCrown = ViewHolder.get(view, R.id.imgScoreCrown);
		if (imgCrown != null) {
			// Set both ways so a recycled first-place row does not keep its crown.
			imgCrown.setVisibility((rank == 1) ? View.VISIBLE : View.GONE);
		}

		// user
		ImageView imgUser = (ImageView) ViewHolder.get(view, R.id.imgScoreUser);
		String userImgUrl = map.getString(IMAGE);
		if (imgUser != null) {
			if (!TextUtils.isEmpty(userImgUrl)) {
				DisplayUtil.bindUrlImage(imgUser, userImgUrl, PLACEHOLDER_PROFILE_RES_ID);
			} else {
				// res is the base adapter's Resources. This path resets the image when the URL is
				// null or empty.
				imgUser.setImageDrawable(res.getDrawable(PLACEHOLDER_PROFILE_RES_ID));
			}
		}
		
		TextView txtName = (TextView) ViewHolder.get(view, R.id.txtScoreUserName);
		if (txtName != null) {
			txtName.setText(map.getString(NAME));
		}
		
		// teams show no description
		ComponentUtil.setVisibility(ViewHolder.get(view, R.id.txtScoreUserDescription), View.GONE);
		
		// points
		boolean pointsVisible = map.containsKey(POINTS);
		int points = map.getInt(POINTS);
		// Points show only when the key is present and the value is positive. For example, a
		// stored 0 hides the points layout.
		pointsVisible &= (points > 0);
		View ltPoints = ViewHolder.get(view, R.id.ltScorePoints);
		if (ltPoints != null) {
			ltPoints.setVisibility(pointsVisible ? View.VISIBLE : View.GONE);
		}
		if (pointsVisible) {
			TextView txtPoints = (TextView) ViewHolder.get(view, R.id.txtScorePoints);
			if (txtPoints != null) {
				txtPoints.setText(String.valueOf(points));
			}
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// A null item counts as enabled. Only flagged separator rows are disabled.
		return (items.get(position) == null) || (!isSeparator(position));
	}
	
	private boolean isSeparator(int position) { return (isSeparator(items.get(position))); }
	/**
	 * A null map is never treated as a separator.
	 */
	private boolean isSeparator(MultiMap map) { return ((map != null && map.getBoolean(SEPARATOR))); }
}
