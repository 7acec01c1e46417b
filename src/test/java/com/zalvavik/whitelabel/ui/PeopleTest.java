package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;

import org.junit.Test;


/**
 * Profile, follow, team and notification screens against the test server. Alice is user "1", Carol
 * "3" and Dave "4".
 */
public class PeopleTest extends AppTestCase {

    /** Opens a user's profile and waits until it shows the user. */
    private static UserProfileActivity profile(String userId) throws Exception {
        // Profile data arrives asynchronously, so callers get the activity only once the user name
        // is filled.
        final UserProfileActivity activity = open(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(userId));
        waitFor(() -> text(activity, R.id.txtUserProfileUserName).length() > 0);
        return activity;
    }

    @Test
    public void anotherUsersProfileShowsNamePointsClaimsAndTeam() throws Exception {
        signIn("alice@example.com", "alice123");
        UserProfileActivity activity = profile("3");

        assertEquals("Carol Cho", text(activity, R.id.txtUserProfileUserName));
        assertEquals("220", text(activity, R.id.txtUserProfilePoints));
        assertEquals("2", text(activity, R.id.txtUserProfileClaims));
        assertEquals("Following", text(activity, R.id.btUserFollowStatus)); // Alice follows Carol
        assertEquals("Red Foxes", text(activity, R.id.txtTeamName));

        activity.findViewById(R.id.ltUserTeam).performClick();
        assertEquals("51", nextStarted(activity, TeamProfileActivity.class).getStringExtra("activity.objectId"));
    }

    @Test
    public void ownProfileHasNoFollowButton() throws Exception {
        signIn("alice@example.com", "alice123");
        UserProfileActivity activity = profile("1");

        assertEquals(View.GONE, activity.findViewById(R.id.rltUserFollowStatus).getVisibility());
        assertEquals("2 followers", text(activity, R.id.txtUserProfileFollowerNum));
    }

    @Test
    public void followThenUnfollowChangesTheFollowerCount() throws Exception {
        signIn("alice@example.com", "alice123");
        final UserProfileActivity activity = profile("4");
        assertEquals("0 followers", text(activity, R.id.txtUserProfileFollowerNum));
        final TextView button = (TextView) activity.findViewById(R.id.btUserFollowStatus);
        assertEquals("Follow", button.getText().toString());

        button.performClick();
        // The button hides as soon as it is clicked and reappears only when the follow request has
        // answered.
        assertEquals(View.INVISIBLE, button.getVisibility());
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Following", button.getText().toString());
        // A freshly opened profile re-reads the count, checking the server's count rather than
        // this screen's.
        assertEquals("1 follower", text(profile("4"), R.id.txtUserProfileFollowerNum));

        button.performClick();
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Follow", button.getText().toString());
        assertEquals("0 followers", text(profile("4"), R.id.txtUserProfileFollowerNum));
    }

    @Test
    public void followersListListsWhoFollowsAndFollowsFromTheList() throws Exception {
        signIn("alice@example.com", "alice123");
        Bundle following = ListFollowerActivity.generateParameterBundle(APIConnector.ListScope.USER, "1", true);
        ListFollowerActivity activity = open(ListFollowerActivity.class,
                ListFollowerActivity.generateParameterBundle(APIConnector.ListScope.USER, "1", false));
        final ListView lv = list(activity);

        assertEquals("Followers", activity.getSupportActionBar().getTitle());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Carol Cho", rowText(lv, 0, R.id.txtUserFollowName));
        assertEquals("Following", rowText(lv, 0, R.id.btUserFollow));
        assertEquals("Dave Dahl", rowText(lv, 1, R.id.txtUserFollowName));
        assertEquals("Follow", rowText(lv, 1, R.id.btUserFollow));

        row(lv, 1, R.id.btUserFollow).performClick();
        assertEquals("Following", rowText(lv, 1, R.id.btUserFollow));
        assertEquals("1 follower", text(profile("4"), R.id.txtUserProfileFollowerNum));

        lv.performItemClick(null, 0, 0);
        assertEquals("3", nextStarted(activity, UserProfileActivity.class).getStringExtra("activity.objectId"));

        // while a follow is pending its button stays hidden, however often the row is redrawn
        FollowerAdapter adapter = (FollowerAdapter) ((ListFollowerFragment) fragment(activity, R.id.frgFollowerList)).getListAdapter();
        adapter.hideFollowButton(0);
        // The second getView reuses the view made for row 0, so a recycled view must also keep the
        // button hidden.
        View redrawn = adapter.getView(0, adapter.getView(0, null, lv), lv);
        assertEquals(View.INVISIBLE, redrawn.findViewById(R.id.btUserFollow).getVisibility());

        ListFollowerActivity followed = open(ListFollowerActivity.class, following); // made before the followers list
        assertEquals("Following", followed.getSupportActionBar().getTitle());
        assertEquals("Dave Dahl", rowText(list(followed), 1, R.id.txtUserFollowName));
    }

    @Test
    public void teamProfileListsItsMembers() throws Exception {
        signIn("bob@example.com", "bob123");
        final TeamProfileActivity activity = open(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle("51"));
        final ListView lv = (ListView) activity.findViewById(R.id.lstTeamMembers);
        waitFor(() -> lv.getAdapter() != null);

        assertEquals("Red Foxes", text(activity, R.id.txtTeamName));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Alice Andersen", rowText(lv, 0, R.id.txtUserFollowName));
        assertEquals("Carol Cho", rowText(lv, 1, R.id.txtUserFollowName));

        // Position 1 picks the member; the id argument is not what selects the row.
        lv.performItemClick(null, 1, 0);
        assertEquals("3", nextStarted(activity, UserProfileActivity.class).getStringExtra("activity.objectId"));
    }

    @Test
    public void notificationAboutAClaimOpensThatClaimAndListingClearsTheUnreadCount() throws Exception {
        signIn("alice@example.com", "alice123");
        assertEquals(2, unreadCount());

        ListNotificationActivity activity = open(ListNotificationActivity.class, new Bundle());
        ListView lv = list(activity);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Carol Cho commented on your claim", rowText(lv, 1, R.id.txtNotificationContent));
        // unread in bold: rows 0 and 1 were unread, row 2 read
        Typeface bold = ((TextView) row(lv, 1, R.id.txtNotificationContent)).getTypeface();
        assertEquals(bold, ((TextView) row(lv, 0, R.id.txtNotificationContent)).getTypeface());
        assertNotEquals(bold, ((TextView) row(lv, 2, R.id.txtNotificationContent)).getTypeface());
        View recycled = lv.getAdapter().getView(2, lv.getAdapter().getView(0, null, lv), lv); // an unread row's view
        // A view that showed an unread row, reused for a read row, must lose the bold face.
        assertNotEquals(bold, ((TextView) recycled.findViewById(R.id.txtNotificationContent)).getTypeface());
        // Opening the list marked the notifications read on the server.
        assertEquals(0, unreadCount());

        lv.performItemClick(null, 1, 0);
        assertEquals("601", nextStarted(activity, ClaimProfileActivity.class).getStringExtra("activity.objectId"));
    }

    /** The home header's call: GET notifications/unread. */
    private static int unreadCount() throws Exception {
        // Makes the same request as the home header and returns the count the header would show.
        Reply reply = new Reply();
        new API(reply, App.getContext().getResources()
                .getStringArray(R.array.projection_get_notification_count)).getUserNotificationsCount();
        MultiMap result = reply.await();
        assertEquals(200, result.getInt("code")); // as the home header's handler takes it
        return result.getInt("unread");
    }
}
