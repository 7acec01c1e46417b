/*
 * Binds each scoreboard row: a filter toggle between user and team views, a main board of up to
 * five ranked entries and a segmented board of up to three, all read from one MultiMap per row.
 * The constructor maps the caller's field keys to static key names and allocates static id arrays.
 * getView then reads those keys, fills the slot views found through ViewHolder, and records each
 * shown entry's id in the array for its slot. Whether entries are highlighted and clickable
 * depends on a team-filter flag copied from ListScoreFragmentOld. One click listener serves both
 * the filter labels and the entry slots, and the row position is stored as each view's tag.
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
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.ListScoreFragmentOld;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class OldScoreAdapter extends GTListAdapter {

    /**
     * Key names for the row map and its nested entry maps; they are static, so every construction
     * overwrites them for all instances of this adapter.
     */
    public static String MAIN_BOARD;
    public static String MAIN_BOARD_ALIAS;
    public static String MAIN_BOARD_ID;
    public static String MAIN_BOARD_NAME;
    public static String MAIN_BOARD_PHOTO_LRG;
    public static String MAIN_BOARD_PHOTO_SML;
    public static String MAIN_BOARD_POINTS;
    public static String MAIN_BOARD_RANK;
    public static String USER_BOARD;
    public static String USER_BOARD_ALIAS;
    public static String USER_BOARD_ID;
    public static String USER_BOARD_NAME;
    public static String USER_BOARD_PHOTO_LRG;
    public static String USER_BOARD_PHOTO_SML;
    public static String USER_BOARD_POINTS;
    public static String USER_BOARD_RANK;
    public static String USER_TYPE_ID;

    /**
     * Entry id per filled slot, indexed like the slot views (0 to 4 for the main board, 0 to 2 for
     * the segmented one); shared by all instances and rewritten each time any row is bound.
     */
    public static String[] mainBoardUserId;
    public static String[] userBoardUserId;

    /**
     * Number of slot views laid out for each board; getView never fills more slots than these,
     * however long the lists are.
     */
    private static final int MAX_MAINBOARD_SIZE = 5;
    private static final int MAX_SEGMENTEDBOARD_SIZE = 3;

    /**
     * Copied from ListScoreFragmentOld in getView; when true, entry slots get no click listener
     * and the highlighted entry is matched on the row's USER_TYPE_ID value instead of the session
     * user.
     */
    private boolean filterByTeam = false;
    private View.OnClickListener onClickListener;

    private int placeholderProfileResId;

    public OldScoreAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] fields,
                           View.OnClickListener onClickListener) {
        super(context, viewResourceId, items, fields, false);

        this.onClickListener = onClickListener;
        this.placeholderProfileResId = R.drawable.placeholder_user_avatar;

        // getNext is called once per key in this fixed order, so the caller's fields array must
        // list the keys in exactly this sequence; inserting or reordering one key shifts every key
        // after it.
        MAIN_BOARD = this.fields.getNext();
        MAIN_BOARD_ALIAS = this.fields.getNext();
        MAIN_BOARD_ID = this.fields.getNext();
        MAIN_BOARD_NAME = this.fields.getNext();
        MAIN_BOARD_PHOTO_LRG = this.fields.getNext();
        MAIN_BOARD_PHOTO_SML = this.fields.getNext();
        MAIN_BOARD_POINTS = this.fields.getNext();
        MAIN_BOARD_RANK = this.fields.getNext();
        USER_BOARD = this.fields.getNext();
        USER_BOARD_ALIAS = this.fields.getNext();
        USER_BOARD_ID = this.fields.getNext();
        USER_BOARD_NAME = this.fields.getNext();
        USER_BOARD_PHOTO_LRG = this.fields.getNext();
        USER_BOARD_PHOTO_SML = this.fields.getNext();
        USER_BOARD_POINTS = this.fields.getNext();
        USER_BOARD_RANK = this.fields.getNext();
        USER_TYPE_ID = this.fields.getNext();

        // Allocated anew on each construction, replacing the arrays any earlier instance was
        // filling.
        mainBoardUserId = new String[MAX_MAINBOARD_SIZE];
        userBoardUserId = new String[MAX_SEGMENTEDBOARD_SIZE];
    }

    @Override
    protected View setupView(int position, View convertView, ViewGroup parent) {
        View rowView = super.setupView(position, convertView, parent);

        TextView txtScoreboardUserFilter = (TextView) ViewHolder.get(rowView, R.id.txtScoreboardUserFilter);
        if (txtScoreboardUserFilter != null) {
            txtScoreboardUserFilter.setOnClickListener(onClickListener);
        }

        TextView txtScoreboardTeamFilter = (TextView) ViewHolder.get(rowView, R.id.txtScoreboardTeamFilter);
        if (txtScoreboardTeamFilter != null) {
            txtScoreboardTeamFilter.setOnClickListener(onClickListener);
        }

        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        if (rowView == null) {
            return null;
        }
        else {
            // The row's USER_TYPE_ID value is used twice: it decides whether the filter is shown,
            // and in team mode it picks the entry to highlight. Every view lookup below is
            // null-checked, so a layout missing any of these ids still binds.
            MultiMap map = items.get(position);
            String usrId = map.getString(USER_TYPE_ID);
            List<MultiMap> mainBoard = map.getList(MAIN_BOARD);
            List<MultiMap> segmentedBoard = map.getList(USER_BOARD);

            // Scoreboard Filter
            View rltScoreboardFilter = ViewHolder.get(rowView, R.id.rltScoreboardFilter);
            ImageView imgScoreboardUserSelected = (ImageView) ViewHolder.get(rowView, R.id.imgScoreboardUserSelected);
            ImageView imgScoreboardTeamSelected = (ImageView) ViewHolder.get(rowView, R.id.imgScoreboardTeamSelected);
            TextView txtScoreboardUserFilter = (TextView) ViewHolder.get(rowView, R.id.txtScoreboardUserFilter);
            TextView txtScoreboardTeamFilter = (TextView) ViewHolder.get(rowView, R.id.txtScoreboardTeamFilter);

            if (txtScoreboardUserFilter != null) {
                txtScoreboardUserFilter.setTag(position);
            }

            if (txtScoreboardTeamFilter != null) {
                txtScoreboardTeamFilter.setTag(position);
            }

            if (rltScoreboardFilter != null) {
                // An empty value or "0" hides the whole filter; any other value, for example "7",
                // keeps it and shows the selection mark matching the current filter.
                if (TextUtils.isEmpty(usrId) || usrId.equals("0")) {
                    // hide scoreboard filter
                    rltScoreboardFilter.setVisibility(View.GONE);
                } else {
                    if (imgScoreboardUserSelected == null || imgScoreboardTeamSelected == null) {
                        // do nothing
                    } else {
                        // filterByTeam is refreshed only here; if the filter is hidden or either
                        // mark is missing, the value from the previous bind stays and still
                        // decides the highlighting below.
                        filterByTeam = ListScoreFragmentOld.filterByTeam;
                        if (filterByTeam) {
                            imgScoreboardUserSelected.setVisibility(View.GONE);
                            imgScoreboardTeamSelected.setVisibility(View.VISIBLE);
                        } else {
                            imgScoreboardUserSelected.setVisibility(View.VISIBLE);
                            imgScoreboardTeamSelected.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The empty label is shown only when both lists are absent; an empty but non-null list
            // takes the else branch and fills no slots.
            if (mainBoard == null && segmentedBoard == null) {
                TextView txtScoreEmpty = (TextView) ViewHolder.get(rowView, R.id.txtScoreEmpty);
                if (txtScoreEmpty != null) {
                    txtScoreEmpty.setVisibility(View.VISIBLE);
                }
            } else {

                // Main Board
                View rltMainBoard = ViewHolder.get(rowView, R.id.rltMainBoard);
                // Needs both the container in the layout and a non-null list; otherwise the main
                // board keeps whatever visibility the row view already had.
                if (rltMainBoard != null && mainBoard != null) {
                    // Slot views are gathered into arrays indexed by slot so the loop can address
                    // slot i directly; an id missing from the layout leaves a null entry.
                    View[] rltMainBoardUserArray = new View[MAX_MAINBOARD_SIZE];
                    rltMainBoardUserArray[0] = ViewHolder.get(rowView, R.id.rltMainBoardUser1);
                    rltMainBoardUserArray[1] = ViewHolder.get(rowView, R.id.rltMainBoardUser2);
                    rltMainBoardUserArray[2] = ViewHolder.get(rowView, R.id.rltMainBoardUser3);
                    rltMainBoardUserArray[3] = ViewHolder.get(rowView, R.id.rltMainBoardUser4);
                    rltMainBoardUserArray[4] = ViewHolder.get(rowView, R.id.rltMainBoardUser5);
                    TextView[] txtMainBoardUserRankArray = new TextView[MAX_MAINBOARD_SIZE];
                    txtMainBoardUserRankArray[0] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser1Rank);
                    txtMainBoardUserRankArray[1] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser2Rank);
                    txtMainBoardUserRankArray[2] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser3Rank);
                    txtMainBoardUserRankArray[3] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser4Rank);
                    txtMainBoardUserRankArray[4] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser5Rank);
                    ImageView[] imgMainBoardUserImageArray = new ImageView[MAX_MAINBOARD_SIZE];
                    imgMainBoardUserImageArray[0] = (ImageView) ViewHolder.get(rowView, R.id.imgMainBoardUser1Image);
                    imgMainBoardUserImageArray[1] = (ImageView) ViewHolder.get(rowView, R.id.imgMainBoardUser2Image);
                    imgMainBoardUserImageArray[2] = (ImageView) ViewHolder.get(rowView, R.id.imgMainBoardUser3Image);
                    imgMainBoardUserImageArray[3] = (ImageView) ViewHolder.get(rowView, R.id.imgMainBoardUser4Image);
                    imgMainBoardUserImageArray[4] = (ImageView) ViewHolder.get(rowView, R.id.imgMainBoardUser5Image);
                    TextView[] txtMainBoardUserNameArray = new TextView[MAX_MAINBOARD_SIZE];
                    txtMainBoardUserNameArray[0] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser1Name);
                    txtMainBoardUserNameArray[1] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser2Name);
                    txtMainBoardUserNameArray[2] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser3Name);
                    txtMainBoardUserNameArray[3] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser4Name);
                    txtMainBoardUserNameArray[4] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser5Name);
                    View[] rltMainBoardUserPointsArray = new View[MAX_MAINBOARD_SIZE];
                    rltMainBoardUserPointsArray[0] = ViewHolder.get(rowView, R.id.rltMainBoardUser1Points);
                    rltMainBoardUserPointsArray[1] = ViewHolder.get(rowView, R.id.rltMainBoardUser2Points);
                    rltMainBoardUserPointsArray[2] = ViewHolder.get(rowView, R.id.rltMainBoardUser3Points);
                    rltMainBoardUserPointsArray[3] = ViewHolder.get(rowView, R.id.rltMainBoardUser4Points);
                    rltMainBoardUserPointsArray[4] = ViewHolder.get(rowView, R.id.rltMainBoardUser5Points);
                    TextView[] txtMainBoardUserPointsArray = new TextView[MAX_MAINBOARD_SIZE];
                    txtMainBoardUserPointsArray[0] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser1Points);
                    txtMainBoardUserPointsArray[1] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser2Points);
                    txtMainBoardUserPointsArray[2] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser3Points);
                    txtMainBoardUserPointsArray[3] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser4Points);
                    txtMainBoardUserPointsArray[4] = (TextView) ViewHolder.get(rowView, R.id.txtMainBoardUser5Points);

                    // setup user array data
                    int MAX_MAINBOARD_USERS = Math.min(mainBoard.size(), MAX_MAINBOARD_SIZE);
                    // Example: eight entries fill slots 0 to 4; two entries fill slots 0 and 1 and
                    // leave slots 2 to 4 as they were.
                    for (int i = 0; i < MAX_MAINBOARD_USERS; i++) {
                        MultiMap tempMap = mainBoard.get(i);
                        String userId = tempMap.getString(MAIN_BOARD_ID);
                        String userImage = tempMap.getString(MAIN_BOARD_PHOTO_SML);
                        String userRank = tempMap.getString(MAIN_BOARD_RANK);
                        String userName = tempMap.getString(MAIN_BOARD_NAME);
                        String userPoints = tempMap.getString(MAIN_BOARD_POINTS);

                        // A slot without its container view is skipped entirely, including
                        // recording its id in mainBoardUserId.
                        if (rltMainBoardUserArray[i] != null) {
                            // An empty photo URL leaves the image view as it is; otherwise the URL
                            // is loaded with the avatar placeholder.
                            if (!TextUtils.isEmpty(userImage)) {
                                DisplayUtil.bindUrlImage(imgMainBoardUserImageArray[i], userImage, placeholderProfileResId);
                            }
                            mainBoardUserId[i] = userId;
                            if (txtMainBoardUserRankArray[i] != null) {
                                txtMainBoardUserRankArray[i].setText(userRank);
                            }
                            if (txtMainBoardUserNameArray[i] != null) {
                                txtMainBoardUserNameArray[i].setText(userName);
                            }
                            // Cleared first because a reused convertView can carry a highlight
                            // from an earlier bind; without this a slot could stay gray for a
                            // different entry.
                            rltMainBoardUserArray[i].setBackgroundColor(res.getColor(R.color.transparent)); // no highlight but the current user's
                            // Team mode: the click listener is removed, so tapping an entry does
                            // nothing, and the entry whose id equals the row's USER_TYPE_ID value
                            // is grayed.
                            if (filterByTeam) {
                                rltMainBoardUserArray[i].setOnClickListener(null);
                                if (userId.equals(usrId)) {
                                    rltMainBoardUserArray[i].setBackgroundColor(res.getColor(R.color.lightgray));
                                }
                            } else {
                                // User mode: the slot gets the shared listener and the row
                                // position as tag, and the entry matching AppSession.curUserId()
                                // is grayed.
                                rltMainBoardUserArray[i].setOnClickListener(onClickListener);
                                rltMainBoardUserArray[i].setTag(position);
                                if (AppSession.curUserId().equals(userId)) {
                                    rltMainBoardUserArray[i].setBackgroundColor(res.getColor(R.color.lightgray));
                                }
                            }
                            // Points must parse as an integer; the badge is made visible only
                            // above zero, e.g. "15" shows 15 while "0" leaves the badge's
                            // visibility unchanged.
                            if (Integer.parseInt(userPoints) > 0) {
                                if (rltMainBoardUserPointsArray[i] != null && txtMainBoardUserPointsArray[i] != null) {
                                    rltMainBoardUserPointsArray[i].setVisibility(View.VISIBLE);
                                    txtMainBoardUserPointsArray[i].setText(userPoints);
                                }
                            }
                            rltMainBoardUserArray[i].setVisibility(View.VISIBLE);
                        }
                    }
                    // The board container is shown whenever the list is non-null, even when it has
                    // no entries.
                    rltMainBoard.setVisibility(View.VISIBLE);
                }

                // Segmented Board
                View rltUserBoard = ViewHolder.get(rowView, R.id.rltUserBoard);
                View rltBoardSeparator = ViewHolder.get(rowView, R.id.rltBoardSeparator);
                // Same binding as the main board, limited to three slots, read with the
                // USER_BOARD_* keys and recording ids in userBoardUserId.
                if (rltUserBoard != null && segmentedBoard != null) {
                    View[] rltUserBoardUserArray = new View[MAX_SEGMENTEDBOARD_SIZE];
                    rltUserBoardUserArray[0] = ViewHolder.get(rowView, R.id.rltUserBoardUser1);
                    rltUserBoardUserArray[1] = ViewHolder.get(rowView, R.id.rltUserBoardUser2);
                    rltUserBoardUserArray[2] = ViewHolder.get(rowView, R.id.rltUserBoardUser3);
                    TextView[] txtUserBoardUserRankArray = new TextView[MAX_SEGMENTEDBOARD_SIZE];
                    txtUserBoardUserRankArray[0] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser1Rank);
                    txtUserBoardUserRankArray[1] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser2Rank);
                    txtUserBoardUserRankArray[2] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser3Rank);
                    ImageView[] imgUserBoardUserImageArray = new ImageView[MAX_SEGMENTEDBOARD_SIZE];
                    imgUserBoardUserImageArray[0] = (ImageView) ViewHolder.get(rowView, R.id.imgUserBoardUser1Image);
                    imgUserBoardUserImageArray[1] = (ImageView) ViewHolder.get(rowView, R.id.imgUserBoardUser2Image);
                    imgUserBoardUserImageArray[2] = (ImageView) ViewHolder.get(rowView, R.id.imgUserBoardUser3Image);
                    TextView[] txtUserBoardUserNameArray = new TextView[MAX_SEGMENTEDBOARD_SIZE];
                    txtUserBoardUserNameArray[0] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser1Name);
                    txtUserBoardUserNameArray[1] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser2Name);
                    txtUserBoardUserNameArray[2] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser3Name);
                    View[] rltUserBoardUserPointsArray = new View[MAX_SEGMENTEDBOARD_SIZE];
                    rltUserBoardUserPointsArray[0] = ViewHolder.get(rowView, R.id.rltUserBoardUser1Points);
                    rltUserBoardUserPointsArray[1] = ViewHolder.get(rowView, R.id.rltUserBoardUser2Points);
                    rltUserBoardUserPointsArray[2] = ViewHolder.get(rowView, R.id.rltUserBoardUser3Points);
                    TextView[] txtUserBoardUserPointsArray = new TextView[MAX_SEGMENTEDBOARD_SIZE];
                    txtUserBoardUserPointsArray[0] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser1Points);
                    txtUserBoardUserPointsArray[1] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser2Points);
                    txtUserBoardUserPointsArray[2] = (TextView) ViewHolder.get(rowView, R.id.txtUserBoardUser3Points);

                    // setup user array data
                    int MAX_SEGMENTEDBOARD_USERS = Math.min(segmentedBoard.size(), MAX_SEGMENTEDBOARD_SIZE);
                    // Example: five entries fill slots 0 to 2 only.
                    for (int i = 0; i < MAX_SEGMENTEDBOARD_USERS; i++) {
                        MultiMap tempMap = segmentedBoard.get(i);
                        String userId = tempMap.getString(USER_BOARD_ID);
                        String userImage = tempMap.getString(USER_BOARD_PHOTO_SML);
                        String userRank = tempMap.getString(USER_BOARD_RANK);
                        String userName = tempMap.getString(USER_BOARD_NAME);
                        String userPoints = tempMap.getString(USER_BOARD_POINTS);

                        if (rltUserBoardUserArray[i] != null) {
                            if (!TextUtils.isEmpty(userImage)) {
                                DisplayUtil.bindUrlImage(imgUserBoardUserImageArray[i], userImage, placeholderProfileResId);
                            }
                            userBoardUserId[i] = userId;
                            if (txtUserBoardUserRankArray[i] != null) {
                                txtUserBoardUserRankArray[i].setText(userRank);
                            }
                            if (txtUserBoardUserNameArray[i] != null) {
                                txtUserBoardUserNameArray[i].setText(userName);
                            }
                            rltUserBoardUserArray[i].setBackgroundColor(res.getColor(R.color.transparent)); // no highlight but the current user's
                            if (filterByTeam) {
                                rltUserBoardUserArray[i].setOnClickListener(null);
                                if (userId.equals(usrId)) {
                                    rltUserBoardUserArray[i].setBackgroundColor(res.getColor(R.color.lightgray));
                                }
                            } else {
                                rltUserBoardUserArray[i].setOnClickListener(onClickListener);
                                rltUserBoardUserArray[i].setTag(position);
                                if (AppSession.curUserId().equals(userId)) {
                                    rltUserBoardUserArray[i].setBackgroundColor(res.getColor(R.color.lightgray));
                                }
                            }
                            if (Integer.parseInt(userPoints) > 0) {
                                if (rltUserBoardUserPointsArray[i] != null && txtUserBoardUserPointsArray[i] != null) {
                                    rltUserBoardUserPointsArray[i].setVisibility(View.VISIBLE);
                                    txtUserBoardUserPointsArray[i].setText(userPoints);
                                }
                            }
                            rltUserBoardUserArray[i].setVisibility(View.VISIBLE);
                        }
                    }
                    rltUserBoard.setVisibility(View.VISIBLE);
                    // The separator between the boards appears only together with the segmented
                    // board, so a row with just a main board shows none.
                    if (rltBoardSeparator != null) {
                        rltBoardSeparator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Returned even when no board was bound, for example when the row map holds neither list.
        return rowView;
    }
}
