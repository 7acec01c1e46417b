/*
 * Drives the claim screens end to end under Robolectric. Each test signs in, opens an activity
 * with a scope bundle, waits until the list fragment's adapter holds the expected items, then
 * clicks views and checks rows, dialogs, toasts and started intents. The static helpers at the
 * bottom read adapter items, find the paging footer button, find a shown dialog fragment and read
 * its option labels, and post claims straight through API with a main-looper Handler that counts
 * replies. The tests keep no state of their own but rely on the server's data, such as bundle 1
 * starting with five claims.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ClaimAdapter;
import com.zalvavik.whitelabel.ui.adapter.GalleryAdapter;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Claims feed, gallery and claim profile (J26, J31-J38) against the replacement server; signed in as Alice (user 1). */
public class ClaimsTest extends AppTestCase {

    @Test
    public void bundleFeedListsItsClaimsAndPages() throws Exception {
        signIn("alice@example.com", "alice123");
        postDailyQuizClaims(16); // bundle 1 then holds 21 claims, one more than a page
        // The BUNDLE scope with id "1" limits the feed to that bundle's claims; without a trailing
        // flag the feed, not the gallery, is the fragment in view.
        ListClaimActivity activity = open(ListClaimActivity.class, ListClaimActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        final ListClaimFragment feed = fragment(activity, R.id.frgClaimFeed);
        // The adapter is null until the fragment attaches one, so the null check has to come
        // before the count; 20 items is one full page.
        waitFor(() -> items(feed) != null && items(feed).size() == 20);
        assertEquals("Activity", activity.getSupportActionBar().getTitle().toString());
        // Item 0 is one of the quiz claims just posted, so its row shows Alice's name, the quiz
        // title and the quiz block.
        View quizRow = row(feed, items(feed).get(0).getString(ClaimAdapter.ID));
        assertEquals("Alice Andersen", text(quizRow, R.id.txtClaimUserName));
        assertEquals("completed Daily quiz", text(quizRow, R.id.txtClaimChallengeTitle));
        assertEquals(View.VISIBLE, quizRow.findViewById(R.id.rltClaimChallengeQuiz).getVisibility());

        // The see-more button sits in the list's footer; clicking it loads the next page, which
        // holds only the one remaining claim, so the count goes from 20 to 21.
        seeMoreButton(feed).performClick();
        waitFor(() -> items(feed).size() == 21);
        // The last item after paging is claim 601, so the 16 new quiz claims come ahead of it in
        // the feed's order.
        assertEquals("601", items(feed).get(20).getString(ClaimAdapter.ID));
        assertEquals("+20", text(row(feed, "601"), R.id.txtClaimPoints));

        feed.onRefresh(); // pull to refresh starts again from the first page
        // The count drops back from 21 to 20, so a refresh replaces the loaded pages instead of
        // appending to them.
        waitFor(() -> items(feed).size() == 20);
    }

    @Test
    public void galleryShowsOnlyPhotoClaimsAndSwitchesWithTheFeed() throws Exception {
        signIn("alice@example.com", "alice123");
        // The trailing true opens the activity on the gallery: the assertions below find the
        // gallery shown and the feed hidden.
        ListClaimActivity activity = open(ListClaimActivity.class, ListClaimActivity.generateParameterBundle(ListScope.BUNDLE, "1", true));
        final GalleryFragment gallery = fragment(activity, R.id.frgClaimPhotos);
        final ListClaimFragment feed = fragment(activity, R.id.frgClaimFeed);
        // Both fragments load at once, the gallery with the 2 photo claims and the feed with all 5
        // claims of the bundle.
        waitFor(() -> items(gallery) != null && items(gallery).size() == 2 && items(feed) != null && items(feed).size() == 5);
        assertEquals("602", items(gallery).get(0).getString(GalleryAdapter.ID));
        assertEquals("601", items(gallery).get(1).getString(GalleryAdapter.ID));
        assertFalse(gallery.isHidden());
        assertTrue(feed.isHidden());

        // Row 0 is built straight from the adapter, so its child views can be read and clicked
        // without a layout pass.
        ViewGroup bucket = (ViewGroup) gallery.getListAdapter().getView(0, null, gallery.getListView());
        assertEquals("1", text(bucket, R.id.txtVoteCount)); // 602 carries Alice's own like
        bucket.findViewById(R.id.imgGalleryItem).performClick();
        assertEquals("602", nextStarted(activity, ClaimProfileActivity.class).getStringExtra("activity.objectId"));

        // Each menu option shows one fragment and hides the other; the switch is awaited, not
        // checked at once.
        shadowOf(activity).clickMenuItem(R.id.option_feed);
        waitFor(() -> !feed.isHidden() && gallery.isHidden());
        shadowOf(activity).clickMenuItem(R.id.option_photos);
        waitFor(() -> feed.isHidden() && !gallery.isHidden());

        GalleryActivity all = open(GalleryActivity.class, new Bundle()); // no scope: every photo claim
        final GalleryFragment grid = fragment(all, R.id.frgGallery);
        waitFor(() -> items(grid) != null && items(grid).size() == 2);

        ListClaimActivity anyScope = open(ListClaimActivity.class, new Bundle()); // no scope: every claim
        final ListClaimFragment every = fragment(anyScope, R.id.frgClaimFeed);
        waitFor(() -> items(every) != null && items(every).size() == 5);
    }

    @Test
    public void votingOnAClaimTogglesItsCountAndTheGalleryTile() throws Exception {
        signIn("alice@example.com", "alice123");
        ListClaimActivity activity = open(ListClaimActivity.class, ListClaimActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        final ListClaimFragment feed = fragment(activity, R.id.frgClaimFeed);
        final GalleryFragment gallery = fragment(activity, R.id.frgClaimPhotos);
        waitFor(() -> items(feed) != null && items(feed).size() == 5 && items(gallery) != null && items(gallery).size() == 2);
        // The feed and the gallery hold separate MultiMap items for claim 601; looking up both
        // lets the test check that a vote cast in the feed also updates the gallery tile.
        final MultiMap claim = ((ClaimAdapter) feed.getTypedListAdapter()).getItemById("601");
        final MultiMap tile = ((GalleryAdapter) gallery.getTypedListAdapter()).getItemById("601");
        assertEquals("2 votes", text(row(feed, "601"), R.id.txtClaimVotes));

        // Claim 601 starts at 2 votes and is not liked by Alice, so one click likes it: the row
        // reads 3 votes and both items flip RATED_LIKE.
        row(feed, "601").findViewById(R.id.btClaimVote).performClick();
        waitFor(() -> claim.getBoolean(ClaimAdapter.RATED_LIKE) && tile.getInt(GalleryAdapter.LIKE_NO) == 3);
        assertEquals("3 votes", text(row(feed, "601"), R.id.txtClaimVotes));
        assertTrue(tile.getBoolean(GalleryAdapter.RATED_LIKE));

        row(feed, "601").findViewById(R.id.btClaimVote).performClick(); // a second vote takes the like back
        waitFor(() -> !claim.getBoolean(ClaimAdapter.RATED_LIKE) && tile.getInt(GalleryAdapter.LIKE_NO) == 2);
        assertEquals("2 votes", text(row(feed, "601"), R.id.txtClaimVotes));
    }

    @Test
    public void deletingOwnClaimRemovesItFromFeedAndServer() throws Exception {
        signIn("alice@example.com", "alice123");
        ListClaimActivity activity = open(ListClaimActivity.class, ListClaimActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        final ListClaimFragment feed = fragment(activity, R.id.frgClaimFeed);
        waitFor(() -> items(feed) != null && items(feed).size() == 5);

        row(feed, "602").findViewById(R.id.btClaimOverflow).performClick(); // Carol's claim: no delete
        // options() turns the dialog's list into labels, so "[Share]" means exactly one entry.
        assertEquals("[Share]", options(activity).toString());
        // dialog() returns the first shown OptionMenuDialogFragment, so this one is closed before
        // the next overflow click opens another.
        dialog(activity, OptionMenuDialogFragment.class).dismiss();

        // Claim 603 is Alice's own, so its menu also offers Delete.
        row(feed, "603").findViewById(R.id.btClaimOverflow).performClick();
        assertEquals("[Share, Delete]", options(activity).toString());
        // Item 1 is Delete, as the label list just checked; the confirmation dialog it opens is
        // picked up after idle().
        shadowOf((AlertDialog) dialog(activity, OptionMenuDialogFragment.class).getDialog()).clickOnItem(1);
        idle();
        AlertDialog confirm = (AlertDialog) dialog(activity, ConfirmDialogFragment.class).getDialog();
        assertEquals("Delete this claim?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes the claim, so the feed drops from 5 to 4 items and its adapter no
        // longer has 603.
        waitFor(() -> items(feed).size() == 4);
        assertNull(((ClaimAdapter) feed.getTypedListAdapter()).getItemById("603"));

        // Opening the deleted claim's profile by id: the adapter is set but stays empty, and the
        // server's 404 text ends the latest toast.
        ClaimProfileActivity gone = open(ClaimProfileActivity.class, GTDetailActivity.generateParameterBundle("603"));
        final ListClaimFragment profile = fragment(gone, R.id.frgClaimProfile);
        waitFor(() -> items(profile) != null);
        assertTrue(items(profile).isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("404: Claim not found"));
    }

    @Test
    public void deletingOwnClaimFromItsProfileClosesTheProfile() throws Exception {
        signIn("alice@example.com", "alice123");
        ClaimProfileActivity activity = open(ClaimProfileActivity.class, GTDetailActivity.generateParameterBundle("601"));
        final ListClaimFragment profile = fragment(activity, R.id.frgClaimProfile);
        waitFor(() -> items(profile) != null && items(profile).size() == 1);
        row(profile, "601").findViewById(R.id.btClaimOverflow).performClick();
        // Item 1 is Delete here too; confirming it from the profile finishes the activity instead
        // of removing a row.
        shadowOf((AlertDialog) dialog(activity, OptionMenuDialogFragment.class).getDialog()).clickOnItem(1);
        idle();
        ((AlertDialog) dialog(activity, ConfirmDialogFragment.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Completion deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void claimProfileOpenedByIdShowsThatClaimAndLeadsOn() throws Exception {
        signIn("alice@example.com", "alice123");
        // Claim 605 is Dave's survey claim; its row carries three multifield entries, the one at
        // index 1 being the age answer.
        ClaimProfileActivity activity = open(ClaimProfileActivity.class, GTDetailActivity.generateParameterBundle("605"));
        final ListClaimFragment profile = fragment(activity, R.id.frgClaimProfile);
        waitFor(() -> items(profile) != null && items(profile).size() == 1);
        View row = row(profile, "605");
        assertEquals("Dave Dahl", text(row, R.id.txtClaimUserName));
        assertEquals("completed Visitor survey", text(row, R.id.txtClaimChallengeTitle));
        ViewGroup entries = (ViewGroup) row.findViewById(R.id.ltClaimMultifield);
        assertEquals(3, entries.getChildCount());
        assertEquals("Age", text(entries.getChildAt(1), R.id.txtClaimFieldTitle));
        assertEquals("31", text(entries.getChildAt(1), R.id.txtClaimFieldContent));

        // Each of these views starts a different screen: the title opens challenge 109, the name
        // opens user 4, and the chat button opens the comment list scoped to claim 605.
        row.findViewById(R.id.txtClaimChallengeTitle).performClick();
        assertStarted(activity, ChallengeProfileActivity.class, "activity.objectId", "109");
        row.findViewById(R.id.txtClaimUserName).performClick();
        assertStarted(activity, UserProfileActivity.class, "activity.objectId", "4");
        row.findViewById(R.id.btClaimChat).performClick();
        assertStarted(activity, ListCommentActivity.class, "list.scopeId", "605");

        // Item 0 is Share: it starts a chooser that wraps a share intent whose text ends with the
        // claim id.
        row.findViewById(R.id.btClaimOverflow).performClick();
        shadowOf((AlertDialog) dialog(activity, OptionMenuDialogFragment.class).getDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("=605"));
    }

    @Test
    public void challengeRowClaimsCountOpensTheChallengesClaims() throws Exception {
        signIn("alice@example.com", "alice123");
        // The game scope lists the challenges of game 21; the rows are awaited before challenge
        // 102's row is used.
        ListChallengeActivity activity = open(ListChallengeActivity.class, ListChallengeActivity.generateParameterBundle(ListScope.GAME, "21"));
        final ListChallengeFragment list = fragment(activity, R.id.frgChallengeList);
        waitFor(() -> items(list) != null && !items(list).isEmpty());
        // The claims count area of a challenge row opens the claim list scoped to that challenge,
        // passing scope type and id as extras.
        row(list, "102").findViewById(R.id.ltChallengeClaims).performClick();
        Intent claims = nextStarted(activity, ListClaimActivity.class);
        assertEquals(ListScope.CHALLENGE, claims.getSerializableExtra("list.scopeType"));
        assertEquals("102", claims.getStringExtra("list.scopeId"));
    }

    // helpers

    private static List<MultiMap> items(GTListFragment fragment) {
        // Null while no adapter is attached, which is why each waitFor condition checks for null
        // before reading sizes.
        GTListAdapter adapter = fragment.getTypedListAdapter();
        return adapter == null ? null : adapter.getItems();
    }

    private static View seeMoreButton(GTListFragment fragment) {
        // The footer is the last position of the ListView's own adapter; a ListView with footer
        // views wraps its adapter in a HeaderViewListAdapter, which the assertion checks.
        ListAdapter adapter = fragment.getListView().getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, fragment.getListView());
        assertTrue(adapter instanceof HeaderViewListAdapter);
        return footer.findViewById(R.id.btnSeeMore);
    }

    private static <D extends DialogFragment> D dialog(FragmentActivity activity, Class<D> type) {
        // Pending main-looper work runs first, so a dialog opened by the last click is attached
        // before the search.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments still being removed are skipped, so a dismissed dialog of the same type is
            // not returned.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return type.cast(f);
            }
        }
        // Fails the test when no matching dialog is shown.
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static List<String> options(FragmentActivity activity) {
        // Labels come from String.valueOf on each adapter item, so a list of them prints as
        // "[Share, Delete]".
        ListAdapter adapter = ((AlertDialog) dialog(activity, OptionMenuDialogFragment.class).getDialog()).getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i)));
        }
        return names;
    }

    private static void assertStarted(Activity from, Class<? extends Activity> type, String extra, String value) {
        // The extra is compared as text, so a non-string id still matches, and a missing extra
        // reads "null".
        assertEquals(value, String.valueOf(nextStarted(from, type).getExtras().get(extra)));
    }

    /** Completes the repeatable "Daily quiz" (challenge 111, bundle 1) n times through the app's own API. */
    private static void postDailyQuizClaims(final int n) throws Exception {
        // Counts replies across all n calls; the counter is atomic because the lambda given to
        // waitFor reads it.
        final AtomicInteger replies = new AtomicInteger();
        // The Handler is bound to the main looper, so handleMessage runs when that looper is
        // driven, and every message it gets counts as one reply, whatever its content.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replies.incrementAndGet();
            }
        };
        for (int i = 0; i < n; i++) {
            new API(handler, new String[0]).doClaim("111", null, "1111", null, null, null, null, null, false, false, null);
        }
        // Returns once n messages have arrived, one per doClaim call.
        waitFor(() -> replies.get() == n);
    }
}
