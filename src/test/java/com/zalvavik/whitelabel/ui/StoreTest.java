/*
 * Exercises the leaderboard, team, store, purchase and reward screens under Robolectric against
 * server data, signing in as users whose point totals the assertions rely on. The helpers get a
 * tab's ListView from the ViewPager adapter's fragment reference map once that fragment has a
 * view, find the disabled separator row between the main board and the own board, read which
 * drawable resource an ImageView was created from, and call the widget endpoint through API with a
 * Reply to read available points. Buying and redeeming change server state that later steps of the
 * same test read back.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J47 leaderboards, J48 teams, J49 store, J50 purchases, J51 rewards. */
public class StoreTest extends AppTestCase {

    /**
     * Checks the number of data rows: footer views are subtracted from the adapter count before
     * comparing with rows.
     */
    private static ListView list(Activity activity, int rows) throws Exception {
        ListView lv = list(activity);
        assertEquals(rows, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        return lv;
    }

    /** The list of a leaderboard tab, created when the tab is shown. */
    private static ListView board(ViewPager pager, final int tab) throws Exception {
        final GTPagerAdapter adapter = (GTPagerAdapter) pager.getAdapter();
        // A fragment can be in the map before its view exists, and without the view there is no
        // list to return, so both must be non-null.
        waitFor(() -> adapter.getFragmentFromReferenceMap(tab) != null
                && adapter.getFragmentFromReferenceMap(tab).getView() != null);
        return list(adapter.getFragmentFromReferenceMap(tab).getView());
    }

    /** Position of the separator between the main board and the own board. */
    private static int separator(ListView lv) {
        // Builds the row at each position and returns the first whose separator image is visible.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (row(lv, i, R.id.imgSeparator).getVisibility() == View.VISIBLE) {
                // The separator must also not be clickable, which the adapter reports through
                // isEnabled.
                assertEquals(false, lv.getAdapter().isEnabled(i));
                return i;
            }
        }
        // Fails the test when no row shows a separator.
        throw new AssertionError("no separator");
    }

    @Test
    public void allTimeBoardRanksUsersByPointsAndDailyTabFiltersByDay() throws Exception {
        signIn("bob@example.com", "bob123");
        Reply claim = new Reply();
        // Bob completes challenge 101 with the text "Hello", earning the points that the comment
        // below adds up.
        new API(claim, new String[0]).doClaim("101", "Hello", null, null, null, null, null, null, false, false, null);
        claim.await(); // Bob: 15 + 10 points, all of today's

        ListScoreActivity activity = open(ListScoreActivity.class,
                ListScoreActivity.generateParameterBundle(ListScope.BUNDLE, "1", null));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The first child of the tab strip holds the tab views; index 2 is the "Today" tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Today", ((TextView) tabs.getChildAt(2)).getText().toString());

        ListView allTime = board(pager, 0);
        // Rank, name and points for each row of the all-time board, highest points first; Bob's 25
        // comes from the claim just made.
        String[][] expected = {{"1", "Alice Andersen", "540"}, {"2", "Carol Cho", "220"}, {"3", "Dave Dahl", "90"},
                {"4", "Bob Berg", "25"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], rowText(allTime, i, R.id.txtScoreRank));
            assertEquals(expected[i][1], rowText(allTime, i, R.id.txtScoreUserName));
            assertEquals(expected[i][2], rowText(allTime, i, R.id.txtScorePoints));
        }
        assertEquals(View.VISIBLE, row(allTime, 0, R.id.imgScoreCrown).getVisibility());
        assertEquals("Red Foxes", rowText(allTime, 0, R.id.txtScoreUserDescription));
        assertEquals("Bob Berg", rowText(allTime, separator(allTime) + 2, R.id.txtScoreUserName)); // Dave, Bob, next

        // Position 1 is Carol, whose profile opens with id "3".
        allTime.performItemClick(null, 1, 0);
        assertEquals("3", nextStarted(activity, UserProfileActivity.class).getStringExtra("activity.objectId"));

        // Clicking the third tab selects page 2, whose fragment is created only then, so board()
        // waits for it.
        tabs.getChildAt(2).performClick();
        ListView daily = board(pager, 2);
        assertEquals("Bob Berg", rowText(daily, 0, R.id.txtScoreUserName));
        assertEquals("10", rowText(daily, 0, R.id.txtScorePoints));
        // Rows of users with no points today hide the points block.
        assertEquals(View.GONE, row(daily, 1, R.id.ltScorePoints).getVisibility()); // no points today
        // On the daily board Bob's own entry comes right after the separator.
        assertEquals("Bob Berg", rowText(daily, separator(daily) + 1, R.id.txtScoreUserName));
    }

    @Test
    public void teamBoardRanksTeams() throws Exception {
        signIn("alice@example.com", "alice123");
        // The third parameter is "52", the Blue Owls' id as the team search test shows, and the
        // own board below shows Blue Owls rather than Red Foxes, the team on Alice's all-time row.
        ListScoreActivity activity = open(ListScoreActivity.class,
                ListScoreActivity.generateParameterBundle(ListScope.BUNDLE, "1", "52"));

        ListView teams = board((ViewPager) activity.findViewById(R.id.pager), 0);
        assertEquals("Red Foxes", rowText(teams, 0, R.id.txtScoreUserName));
        // A team's points are the sum of its members' points.
        assertEquals("760", rowText(teams, 0, R.id.txtScorePoints)); // Alice 540 + Carol 220
        assertEquals("Blue Owls", rowText(teams, 1, R.id.txtScoreUserName));
        int own = separator(teams) + 1;
        // The own board holds one row, so the list ends right after it.
        assertEquals(own + 1, teams.getAdapter().getCount() - teams.getFooterViewsCount()); // the own team only
        assertEquals("2", rowText(teams, own, R.id.txtScoreRank));
        assertEquals("Blue Owls", rowText(teams, own, R.id.txtScoreUserName));

        teams.performItemClick(null, 0, 0);
        assertEquals("51", nextStarted(activity, TeamProfileActivity.class).getStringExtra("activity.objectId"));
    }

    @Test
    public void teamSearchListsTheMatchingTeamsOnly() throws Exception {
        signIn("alice@example.com", "alice123");
        App.setBundleId(1);
        // The intent carries only the SearchManager query, which then also becomes the action bar
        // title.
        ListTeamActivity activity = open(ListTeamActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "owl"));

        ListView lv = list(activity, 1);
        assertEquals("Blue Owls", rowText(lv, 0, R.id.txtTeamName));
        assertEquals("owl", activity.getSupportActionBar().getTitle());

        lv.performItemClick(null, 0, 0);
        assertEquals("52", nextStarted(activity, TeamProfileActivity.class).getStringExtra("activity.objectId"));
    }

    @Test
    public void buyingAnItemLowersThePointsOnTheHomeHeaderAndListsItInPurchases() throws Exception {
        signIn("alice@example.com", "alice123"); // 540 points, 50 of them spent
        App.setMasterId(0);
        App.setBundleId(1);
        // setup() takes the activity through create, start and resume, so the home fragment's view
        // exists when it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView points = (TextView) fragment(main, R.id.ltHome).getView().findViewById(R.id.txtHomePoints);
        // 540 points less the 50 already spent gives 490.
        waitFor(() -> points.getText().toString().equals("490 points"));

        ListView lv = list(open(ListStoreActivity.class, ListStoreActivity.generateParameterBundle(ListScope.BUNDLE, "1")), 4);
        assertEquals("Sticker", rowText(lv, 0, R.id.txtStoreItemName));
        // Price and remaining stock share one text view.
        assertEquals("50 points (10 left)", rowText(lv, 0, R.id.txtStoreItemPriceQty));

        lv.performItemClick(null, 0, 0);
        waitFor(() -> points.getText().toString().equals("440 points")); // 490 left, less 50
        // The stock shown drops from 10 to 9 with the purchase.
        waitFor(() -> rowText(lv, 0, R.id.txtStoreItemPriceQty).equals("50 points (9 left)"));
        // The widget call reads the available points back, so the 440 is checked at the server
        // too, not just on screen.
        assertEquals(440, widget().getInt(WidgetUpdateHandler.POINTS_AVAILABLE));

        // Two purchases follow: the earlier one behind the 50 spent points and the one just made,
        // both a Sticker.
        ListView purchases = list(open(ListPurchasesActivity.class, ListPurchasesActivity.generateParameterBundle("1")), 2);
        assertEquals("Sticker", rowText(purchases, 0, R.id.txtPurchaseName));
        assertEquals("Sticker", rowText(purchases, 1, R.id.txtPurchaseName));
    }

    @Test
    public void buyingWithTooFewPointsIsRefusedWithTheServersMessage() throws Exception {
        signIn("bob@example.com", "bob123"); // 15 points
        ListView lv = list(open(ListStoreActivity.class, ListStoreActivity.generateParameterBundle(ListScope.BUNDLE, "1")), 4);

        lv.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused purchase shows the server's message in a toast.
        assertEquals("Not enough points: Sticker costs 50, you have 15", ShadowToast.getTextOfLatestToast());
        // The failed purchase leaves Bob's points at 15.
        assertEquals(15, widget().getInt(WidgetUpdateHandler.POINTS_AVAILABLE));
    }

    @Test
    public void redeemingMarksThePurchaseRedeemedAndASecondRedeemIsRefused() throws Exception {
        signIn("alice@example.com", "alice123");
        final ListView lv = list(open(ListPurchasesActivity.class, ListPurchasesActivity.generateParameterBundle("1")), 1);
        // An unredeemed purchase hides the redeem status.
        assertEquals(View.GONE, row(lv, 0, R.id.txtPurchaseRedeemStatus).getVisibility());

        lv.performItemClick(null, 0, 0);
        waitFor(() -> row(lv, 0, R.id.txtPurchaseRedeemStatus).getVisibility() == View.VISIBLE);
        assertEquals("Redeemed just now", rowText(lv, 0, R.id.txtPurchaseRedeemStatus));
        // A successful redeem shows no toast; only the status text changes.
        assertNull(ShadowToast.getTextOfLatestToast());

        lv.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The second tap is refused and the toast carries the server's message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This item was already redeemed on "));

        ListView again = list(open(ListPurchasesActivity.class, ListPurchasesActivity.generateParameterBundle("1")), 1);
        // Reopened, the row shows a stored redeem time instead of "just now".
        assertTrue(rowText(again, 0, R.id.txtPurchaseRedeemStatus).startsWith("Redeemed 20"));
    }

    @Test
    public void aPurchaseWithoutAPictureShowsThePlaceholderInARowThatShowedAPicture() throws Exception {
        signIn("carol@example.com", "carol123");
        App.setBundleId(1);
        // Carol's two purchases: the Sticker, which has a picture, and then the Mug.
        final ListView lv = list(open(ListPurchasesActivity.class, ListPurchasesActivity.generateParameterBundle("3")), 2);
        assertEquals("Mug", rowText(lv, 1, R.id.txtPurchaseName)); // the Mug has no picture

        int placeholder = R.drawable.placeholder_reward_loading;
        // Advances the main looper in 100 ms steps until the first visible row's image is no
        // longer the loading placeholder.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames run, the Sticker's picture arrives
            return lv.getChildCount() > 0 && drawableRes(lv.getChildAt(0), R.id.imgPurchase) != placeholder;
        });
        // Passing row 0's view as the convertView builds the Mug row in a view that already shows
        // a picture, so the assertion checks that the picture is reset to the placeholder.
        View recycled = lv.getAdapter().getView(1, lv.getChildAt(0), lv);
        assertEquals(placeholder, drawableRes(recycled, R.id.imgPurchase));
    }

    @Test
    public void rewardsListShowsEarnedAndLockedRewards() throws Exception {
        signIn("bob@example.com", "bob123");
        // User "3" is Carol, viewed while signed in as Bob; the list holds three rewards.
        ListView lv = list(open(ListRewardActivity.class, ListRewardActivity.generateParameterBundle(ListScope.USER, "3")), 3);

        assertEquals("First Steps", rowText(lv, 0, R.id.txtRewardName));
        assertEquals("Quiz Master", rowText(lv, 1, R.id.txtRewardName));
        assertEquals("Surveyor", rowText(lv, 2, R.id.txtRewardName));
        int locked = R.drawable.placeholder_reward_locked;
        // A reward not yet earned shows the locked placeholder.
        assertEquals(locked, drawableRes(lv, 0));
        assertNotEquals(locked, drawableRes(lv, 1)); // Carol earned "Quiz Master"
        assertEquals(locked, drawableRes(lv, 2));
    }

    private static int drawableRes(ListView lv, int position) {
        return drawableRes(lv.getAdapter().getView(position, null, lv), R.id.imgReward);
    }

    private static int drawableRes(View row, int id) {
        ImageView image = (ImageView) row.findViewById(id);
        // Returns 0 when the image has no drawable; 0 is never a valid resource id, so it can't
        // equal a placeholder.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The home header's widget call: GET users/{me}/widget. */
    private static MultiMap widget() throws Exception {
        Reply reply = new Reply();
        // PROJECTION names the fields read from the reply, such as POINTS_AVAILABLE.
        new API(reply, WidgetUpdateHandler.PROJECTION).getWidget();
        MultiMap result = reply.await();
        assertEquals(200, result.getInt("code")); // as the home header's handler takes it
        return result;
    }
}
