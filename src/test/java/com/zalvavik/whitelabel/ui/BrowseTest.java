/*
 * Drives the browsing screens under Robolectric against the local server: the bundle list,
 * categories, the game deck, joining a game, the game screen's challenges and chat, the comment
 * list with paging, and the horizontal game list. A typical test signs in, opens a screen, waits
 * for rows or cards, clicks something, and checks the intent of the activity started next. The
 * helpers list and rows wait for and count list data, up performs a game screen's Up, and server
 * and serverHasComment read the server over HTTP to confirm what the app's calls left there.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Bundles, categories, the game deck, joining a game and the game screen's chat (jobs J08–J15, J55). */
public class BrowseTest extends AppTestCase {

    /** Waits until the list of the screen (or of the given root) has at least n rows. */
    private static ListView list(final View root, final int n) throws Exception {
        // The platform's standard list id is used, so the same lookup works on an activity's
        // content root and on a fragment's view.
        final ListView lv = (ListView) root.findViewById(android.R.id.list);
        // The adapter is only set once a reply has arrived, so it is checked for null before rows
        // is called.
        waitFor(() -> lv.getAdapter() != null && rows(lv) >= n);
        return lv;
    }

    private static int rows(ListView lv) {
        // The wrapped adapter counts data rows only, so a page of 20 comments plus its See more
        // footer counts 20, not 21.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A read of the replacement server, to see what the app's calls left there. */
    private static JSONObject server(String path) throws Exception {
        // The signed-in user's session key goes along so the server answers as that user;
        // "games/21/comments" reads /api/games/21/comments.json.
        URL url = new URL("http://localhost:18080/api/" + path + ".json?session_key=" + AppSession.curSessionKey());
        // try-with-resources closes the stream even when reading or parsing fails.
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static boolean serverHasComment(String path, String message) throws Exception {
        // True only if some item's message equals the text exactly; an empty list gives false.
        JSONArray list = server(path).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (message.equals(list.getJSONObject(i).getString("message"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bundlesOfTheMasterAreListedAndOneOpensItsGames() throws Exception {
        signIn("alice@example.com", "alice123");
        ActivityController<ListBundleActivity> controller = Robolectric.buildActivity(ListBundleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListBundleActivity.class)
                        .putExtras(ListBundleActivity.generateParameterBundle(ListScope.MASTER, "1"))).setup();
        ListBundleActivity activity = controller.get();
        // Waiting for two rows means both bundles of master 1 have arrived before their titles are
        // read.
        ListView lv = list(activity.findViewById(android.R.id.content), 2);

        assertEquals(2, rows(lv));
        assertEquals("City Quest", rowText(lv, 0, R.id.rltBItemTitle));
        assertEquals("Nature Trail", rowText(lv, 1, R.id.rltBItemTitle));

        // Position 1 is the second row, so the game list must open for bundle "2" with BUNDLE
        // scope.
        lv.performItemClick(null, 1, 0);
        Intent games = nextStarted(activity, ListGameActivity.class);
        assertEquals(ListScope.BUNDLE, games.getSerializableExtra("list.scopeType"));
        assertEquals("2", games.getStringExtra("list.scopeId"));

        // the list's view goes (as on a back stack), then the screen keeps its state
        FragmentManager fm = activity.getSupportFragmentManager();
        // The list fragment is detached and its pending transaction run first, so the pause, stop
        // and state save below happen while the fragment has no view; the test passes if none of
        // them throws.
        fm.beginTransaction().detach(fm.findFragmentById(R.id.frgBundleList)).commit();
        fm.executePendingTransactions();
        controller.pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void aGamesUpLeadsToTheCategoriesWhereOneFiltersTheDeckToItsGamesUnderItsCover() throws Exception {
        signIn("alice@example.com", "alice123");
        // Resetting the category to 0 means the category assertion later can only pass if opening
        // the filtered deck stores it.
        App.setCategoryId(0); // none chosen yet
        ListGameActivity bundleDeck = open(ListGameActivity.class,
                ListGameActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        // On this deck child 0 is the hub, child 1 the bundle's cover and child 2 the first game,
        // whose button opens the game screen.
        deck(bundleDeck, 5).getChildAt(2).findViewById(R.id.btnGameListCta).performClick();
        // The intent returned by the game's Up leads to the categories screen, which is then
        // opened from it.
        ListGameCategoryActivity categories = open(ListGameCategoryActivity.class, up(nextStarted(bundleDeck, GameActivity.class)));
        ListView lv = list(categories.findViewById(android.R.id.content), 2);
        assertEquals("Old Town", rowText(lv, 0, R.id.txtGCatTitle));
        assertEquals("Harbour", rowText(lv, 1, R.id.txtGCatTitle));

        lv.performItemClick(null, 1, 0);
        Intent intent = nextStarted(categories, ListGameActivity.class);
        // Row 1 is Harbour, so the filters map in the started intent must carry category id "12".
        assertEquals("12", ((Map<?, ?>) intent.getSerializableExtra("list.filters")).get("category_id"));

        ListGameActivity games = open(ListGameActivity.class, intent);
        ViewGroup deck = deck(games, 3); // leading buffer, category cover, one game
        // Opening the filtered deck stores its category in App, so the 0 set above became 12.
        assertEquals(12, App.getCategoryId());
        assertEquals("Harbour", text(deck.getChildAt(1), R.id.txtGameListCoverTitle));
        assertEquals("Harbour Secrets", text(deck.getChildAt(2), R.id.txtGameListTitle));

        deck.getChildAt(2).findViewById(R.id.btnGameListCta).performClick();
        Intent back = up(nextStarted(games, GameActivity.class));
        assertEquals(ListGameActivity.class.getName(), back.getComponent().getClassName());
        // Up from a game opened on the filtered deck must return to the deck with the same extras,
        // filters included; the bundles are compared through their string form.
        assertEquals(intent.getExtras().toString(), back.getExtras().toString());
    }

    /** Opens the game and takes its Up, which finishes it and starts the screen above it on top of what is below. */
    private static Intent up(Intent game) {
        GameActivity activity = open(GameActivity.class, game);
        // Clicking the home item is the action bar's Up.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        Intent target = shadowOf(activity).getNextStartedActivity();
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks just that flag, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return target;
    }

    @Test
    public void theDeckShowsTheBundlesGamesWithProgressAndState() throws Exception {
        signIn("alice@example.com", "alice123");
        ListGameActivity activity = open(ListGameActivity.class,
                ListGameActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        ViewGroup deck = deck(activity, 5); // hub, bundle cover, three games

        assertEquals(1, App.getBundleId());
        assertEquals("City Quest", text(deck.getChildAt(1), R.id.txtGameListCoverTitle));
        // Children 2 to 4 are the three games in the order the deck shows them.
        View oldTown = deck.getChildAt(2), harbour = deck.getChildAt(3), race = deck.getChildAt(4);
        assertEquals("Old Town Hunt", text(oldTown, R.id.txtGameListTitle));
        assertEquals("2/14 challenges", text(oldTown, R.id.txtGameListProgressBarText));
        assertEquals("Continue", text(oldTown, R.id.btnGameListCta));
        assertEquals("0/2 challenges", text(harbour, R.id.txtGameListProgressBarText));
        assertEquals("Expired", text(race, R.id.btnGameListCta));
        // An expired game's button has no click listener, so tapping it starts nothing.
        assertFalse(race.findViewById(R.id.btnGameListCta).hasOnClickListeners());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgHomeTeamPhoto).getVisibility()); // Alice is a Red Fox

        // The hub's activity button opens the claim list scoped to the bundle shown, id "1".
        deck.getChildAt(0).findViewById(R.id.btnHomeActivity).performClick();
        assertEquals("1", nextStarted(activity, ListClaimActivity.class).getStringExtra("list.scopeId"));

        // a drag let go nearer the fourth card than the third snaps to the fourth
        HorizontalScrollView scroll = (HorizontalScrollView) activity.findViewById(R.id.svHomeScreen);
        // step is the distance from one card's left edge to the next's, e.g. 300 px.
        int step = harbour.getLeft() - oldTown.getLeft();
        // Scrolling to 2 steps plus 6/10 of a step leaves the view nearer the fourth card; with a
        // step of 300 that is 780, between 600 and 900.
        scroll.scrollTo(2 * step + step * 6 / 10, 0);
        // The touch release is what sets off the snap.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling the main looper for a second lets the snap scroll run to its end before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The nearest card edge is 3 steps, e.g. 900 for a step of 300.
        assertEquals(3 * step, scroll.getScrollX());
    }

    @Test
    public void joiningAGameOpensItsChallengesAndTheServerCountsThePlayer() throws Exception {
        signIn("bob@example.com", "bob123");
        ListGameActivity deckScreen = open(ListGameActivity.class,
                ListGameActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        ViewGroup deck = deck(deckScreen, 5);
        // For this account the second game shows Locked and, as with Expired, its button has no
        // click listener.
        assertEquals("Locked", text(deck.getChildAt(3), R.id.btnGameListCta));
        assertFalse(deck.getChildAt(3).findViewById(R.id.btnGameListCta).hasOnClickListeners());
        TextView cta = (TextView) deck.getChildAt(2).findViewById(R.id.btnGameListCta);
        assertEquals("Start now", cta.getText().toString());

        cta.performClick();
        // The button reads Continue right after the click, before the server has been checked.
        assertEquals("Continue", cta.getText().toString());
        Intent game = nextStarted(deckScreen, GameActivity.class);
        assertEquals("21", game.getStringExtra("activity.objectId"));
        // The server's game list must show the first game as joined for this account once the
        // app's join call has reached it.
        waitFor(() -> server("bundles/1/games").getJSONArray("list").getJSONObject(0).getBoolean("joined"));

        GameActivity activity = open(GameActivity.class, game);
        assertEquals("Challenges", activity.getSupportActionBar().getTitle().toString());
        // The game screen opens on its challenges fragment with the chat fragment hidden.
        assertTrue(fragment(activity, R.id.frgChat).isHidden());
        View challenges = fragment(activity, R.id.frgChallenges).getView();
        assertTrue(challenges.isShown());
        ListView lv = list(challenges, 1);
        assertTrue(rows(lv) > 0);

        // The QR scanner menu item must start QrScannerActivity.
        shadowOf(activity).clickMenuItem(R.id.option_qrscanner);
        nextStarted(activity, QrScannerActivity.class);
    }

    @Test
    public void aChatMessageIsPostedAndShownInTheGamesChat() throws Exception {
        signIn("alice@example.com", "alice123");
        GameActivity activity = open(GameActivity.class, GTDetailActivity.generateParameterBundle("21"));
        activity.findViewById(R.id.btnShowChat).performClick();
        // The chat button swaps the fragments and the title; idling runs the pending work so both
        // can be checked.
        idle();
        assertEquals("Chat", activity.getSupportActionBar().getTitle().toString());
        View chat = fragment(activity, R.id.frgChat).getView();
        assertTrue(chat.isShown());
        // Two comments are on the server before this one is posted.
        ListView lv = list(chat, 2);

        EditText field = (EditText) chat.findViewById(R.id.etTypeComment);
        field.setText("Meet at the fountain & the tower");
        chat.findViewById(R.id.btPostComment).performClick();
        // The server is checked first, then the list is waited on for a third row, so the row
        // asserts below read the refreshed list.
        waitFor(() -> serverHasComment("games/21/comments", "Meet at the fountain & the tower"));
        list(chat, 3);
        // The new comment is row 0, so the list puts the newest first, shown under the signed-in
        // user's name.
        assertEquals("Meet at the fountain & the tower", rowText(lv, 0, R.id.txtCommentText));
        assertEquals("Alice Andersen", rowText(lv, 0, R.id.txtCommentUserName));
        // The text field is emptied after a successful post.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aBlankChatMessageIsRefusedWithAToast() throws Exception {
        signIn("alice@example.com", "alice123");
        ListCommentActivity activity = open(ListCommentActivity.class,
                GTListActivity.generateParameterBundle(ListScope.GAME, "21"));
        ListView lv = list(activity.findViewById(android.R.id.content), 2);

        ((EditText) activity.findViewById(R.id.etTypeComment)).setText("   ");
        // Text of spaces only counts as blank, so the click must not reach the server.
        activity.findViewById(R.id.btPostComment).performClick();
        idle();

        assertEquals(activity.getString(R.string.txt_error_blank_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(lv));
        // Both the screen and the server still have 2 comments, so nothing was posted.
        assertEquals(2, server("games/21/comments").getJSONArray("list").length());
    }

    @Test
    public void aCommentListWithoutScopeOpensAndItsPostIsRefusedByTheServer() throws Exception {
        signIn("alice@example.com", "alice123");
        // An empty bundle leaves the screen without scope type or id; it must still open.
        ListCommentActivity activity = open(ListCommentActivity.class, new Bundle());

        ((EditText) activity.findViewById(R.id.etTypeComment)).setText("Hello");
        activity.findViewById(R.id.btPostComment).performClick();
        // The post goes to the server without a scope, and the server's error text comes back as a
        // toast.
        waitFor(() -> "Unknown type: null".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aListWithMoreShowsSeeMoreWhichLoadsThePageAfter() throws Exception {
        signIn("alice@example.com", "alice123");
        // Twenty comments are posted straight through the API; with the two already there the game
        // ends up with 22.
        for (int i = 0; i < 20; i++) {
            new API(new EventTrackingHandler(0), new String[0]).doComment("game", "21", "note" + i);
        }
        // The screen is opened only once the server holds all 22, so the page sizes below are
        // fixed.
        waitFor(() -> server("games/21/comments").getJSONArray("list").length() == 22);

        ListCommentActivity activity = open(ListCommentActivity.class,
                GTListActivity.generateParameterBundle(ListScope.GAME, "21"));
        // The first page holds 20 rows, leaving 2 for the next page.
        ListView lv = list(activity.findViewById(android.R.id.content), 20);
        assertEquals(20, rows(lv));
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        // The footer is the adapter's last position, since the adapter counts headers and footers
        // as well as rows.
        View footer = adapter.getView(adapter.getCount() - 1, null, lv);
        View seeMore = footer.findViewById(R.id.btnSeeMore);
        assertEquals(View.VISIBLE, seeMore.getVisibility());

        seeMore.performClick();
        // After See more the list grows to 22, with the second page's rows added to the first
        // page's.
        list(activity.findViewById(android.R.id.content), 22);
        assertEquals(22, rows(lv));
        assertEquals(0, lv.getFooterViewsCount()); // the second page says no more
    }

    @Test
    public void theHorizontalGameListReadsTheGameListInTheDecksOrder() throws Exception {
        signIn("bob@example.com", "bob123");
        Map<String, String> forest = new HashMap<String, String>();
        // Category 13 of bundle 2 narrows the list to that category's cover and its one game.
        forest.put(ListGameActivity.FILTER_CATEGORY, "13");
        ListGameHorizontalScrollActivity activity = open(ListGameHorizontalScrollActivity.class,
                ListGameHorizontalScrollActivity.generateParameterBundle(ListScope.BUNDLE, "2", forest));
        final ViewGroup scroll = (ViewGroup) activity.findViewById(R.id.svGameListItems);
        waitFor(() -> scroll.getChildCount() > 0);
        // The cards sit in the scroll view's first child, not in the scroll view itself.
        ViewGroup cards = (ViewGroup) scroll.getChildAt(0);
        assertEquals(2, cards.getChildCount()); // the category's cover (categories as silos) and its game
        assertEquals("Forest", text(cards.getChildAt(0), R.id.txtGameListCoverTitle));
        assertEquals("Forest Walk", text(cards.getChildAt(1), R.id.txtGameListTitle));
        assertEquals("0/1 challenges", text(cards.getChildAt(1), R.id.txtGameListProgressBarText));

        // The game card's button must open the game screen for game "24".
        cards.getChildAt(1).findViewById(R.id.btGameListCta).performClick();
        assertEquals("24", nextStarted(activity, GameActivity.class).getStringExtra("activity.objectId"));
    }
}
