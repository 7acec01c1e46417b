/*
 * Shows a team's image, name and member list for the object id, which is the team id. getData
 * sends the team request only when the base load succeeds. displayData reads the result as a
 * MultiMap whose keys come, in order, from the projection_get_team_profile array. Tapping a member
 * opens that user's profile using the id field of the follower adapter.
 */
package com.zalvavik.whitelabel.ui;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataActivity;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TeamProfileActivity shows a team (object id = team id): its header and its members. A member opens their profile.
 */
public class TeamProfileActivity extends GTDataActivity implements AdapterView.OnItemClickListener {

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_team_profile;
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_team_profile);
    }

    @Override
    protected boolean getData() {
        // Sends the team request only after a successful base load, and returns the base result
        // unchanged.
        boolean success = super.getData();
        if (success) {
            api.getTeam(getObjectId());
        }
        return success;
    }

    @Override
    public void displayData(MultiMap data) {
        super.displayData(data);
        if (data == null) {
            return;
        }
        // Keys are taken by position from the projection, so the array must list them in this
        // order: team, team image, team name, member list. Reordering it changes which field each
        // name reads.
        fields.resetPosition();
        String TEAM = fields.getNext(), TEAM_IMAGE = fields.getNext(), TEAM_NAME = fields.getNext(),
                LIST = fields.getNext();

        MultiMap team = data.getMap(TEAM);
        if (team != null) {
            String image = team.getString(TEAM_IMAGE);
            // An empty image URL skips binding and leaves the image view as it is.
            if (!TextUtils.isEmpty(image)) {
                DisplayUtil.bindUrlImage((ImageView) findViewById(R.id.imgTeamImage), image, R.drawable.placeholder_user_avatar);
            }
            ComponentUtil.setText((TextView) findViewById(R.id.txtTeamName), team, TEAM_NAME);
        }

        List<MultiMap> members = data.getList(LIST);
        // A missing list becomes empty, so the adapter is still set and the list shows no rows.
        if (members == null) {
            members = new ArrayList<MultiMap>();
        }
        ListView lstTeamMembers = (ListView) findViewById(R.id.lstTeamMembers);
        // Rows are rendered with the follower-list projection, not the team projection.
        lstTeamMembers.setAdapter(new FollowerAdapter(this, R.layout.listitem_team_member, members,
                getStringArray(R.array.projection_get_user_follower_list), null));
        lstTeamMembers.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MultiMap member = (MultiMap) parent.getItemAtPosition(position);
        // Null rows are ignored; otherwise the row's ID field becomes the user profile's object
        // id.
        if (member != null) {
            gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(member.getString(FollowerAdapter.ID)));
        }
    }

    @Override
    public void onClick(View view) {
    }
}
