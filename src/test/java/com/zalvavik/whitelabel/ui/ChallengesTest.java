/*
 * Robolectric tests that drive the challenge screens end to end against a test server, covering
 * keyword search, the profile, the bonus challenge, votes, accepting, bookmarks, shared links, the
 * map, the services error screen, comments and QR claims. Each test signs in with a fixture
 * account, opens screens with intents from their own parameter-bundle factories, and acts through
 * clicks or fragment callbacks. It then checks views, started intents, toasts or the MultiMap
 * items behind a list adapter. Static app state, such as the bundle id and the services-error
 * flag, is reset after use so it cannot leak into a later test. Private helpers at the end wait
 * for a list's first page, read ids or messages from its adapter, and stand in for a camera app or
 * a browser handing over a link.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.gtbase.googleplayservices.GTGooglePlayServicesErrorActivity;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.ui.dialog.DatePickerDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ChallengesTest extends AppTestCase {

    /**
     * Used both as the link expected at the end of the share text and as the link opened by
     * openLink; one test appends a stray "&via=100%" parameter to it.
     */
    private static final String LINK_102 = "http://localhost:18080/challenge?id=102";

    /**
     * JUnit runs this after every test, including failed ones, so a bundle id set by one test
     * cannot change which challenges the next one sees.
     */
    @After
    public void leaveTheBundle() {
        App.resetBundleId(); // static: the next test starts outside any bundle
    }

    @Test
    public void searchByKeywordListsTheMatchingChallengesOnly() throws Exception {
        signIn("alice@example.com", "alice123");
        App.setBundleId(1); // searching from within City Quest
        // setClass sends the search intent straight to the list screen, as the system would
        // deliver it, and the query extra becomes the action bar title checked below.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), ListChallengeActivity.class)
                .putExtra(SearchManager.QUERY, "quiz");
        // The result set is compared as a HashSet, so the order of the listed challenges does not
        // matter.
        ListChallengeActivity activity = open(ListChallengeActivity.class, search);
        assertEquals("quiz", activity.getSupportActionBar().getTitle());
        // "Capital quiz", "Daily quiz" and the statue "Unlocked by the capital quiz"
        assertEquals(new HashSet<>(Arrays.asList("103", "108", "111")), new HashSet<>(ids(loaded(activity))));
    }

    @Test
    public void challengeDetailsShowTitlePointsAndCounts() throws Exception {
        signIn("alice@example.com", "alice123");
        // profile() returns once the title view has text, so the counts read below come from the
        // loaded challenge.
        ChallengeProfileActivity activity = profile("102");
        assertEquals(activity.getString(R.string.txt_challenge_type_photo), activity.getSupportActionBar().getTitle());
        assertEquals("+20", text(activity, R.id.txtChallengeAwardedPoints));
        assertEquals("2", text(activity, R.id.txtChallengeProfileAcceptsCount));
        assertEquals("2", text(activity, R.id.txtChallengeProfileClaimsCount));
        assertEquals("0", text(activity, R.id.txtChallengeProfileCommentsCount));
        // For this photo challenge the submission previews are shown and the vote button is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ltChallengeProfileSubmissionsPreviewImages).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ltChallengeProfileVoteButton).getVisibility());

        // Tapping the challenge image starts the full-screen viewer; only the end of the object id
        // is asserted, so any path before the file name passes.
        activity.findViewById(R.id.imgChallengeProfile).performClick();
        Intent image = nextStarted(activity, ImageViewActivity.class);
        assertTrue(image.getStringExtra("activity.objectId").endsWith("c102.png"));
        Activity full = open(ImageViewActivity.class, image);
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) full.findViewById(R.id.imgImage)).getScaleType()); // pinch zoom

        // Opens the viewer from a parameter bundle that holds only a title.
        ImageViewActivity titled = open(ImageViewActivity.class, GTDetailActivity.generateParameterBundle("Clock tower", true));
        assertEquals("Clock tower", titled.getSupportActionBar().getTitle()); // a title without an object id
    }

    @Test
    public void theBundlesBonusChallengeIsShownAndItsAbsenceClosesTheScreen() throws Exception {
        signIn("alice@example.com", "alice123");
        App.setBundleId(1);
        ChallengeProfileActivity bonus = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundleForBonusChallenge());
        // The bonus bundle factory takes no challenge id, so the bundle id set just above decides
        // which challenge is loaded.
        waitFor(() -> "Bonus: wave at a boat".equals(text(bonus, R.id.txtChallengeProfileTitle)));

        // Bundle 2 has no bonus challenge: the screen must finish by itself and explain why in a
        // toast.
        App.setBundleId(2);
        ChallengeProfileActivity none = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundleForBonusChallenge());
        waitFor(none::isFinishing);
        assertEquals(none.getString(R.string.txt_failure_unavailable_bonuschallenge), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoteOnAnInfoChallengeTogglesItsLikeCount() throws Exception {
        signIn("alice@example.com", "alice123");
        // Game 21 is loaded through the list screen; "113" is an info challenge whose only media
        // is a photo.
        final ListChallengeFragment list = loaded(open(ListChallengeActivity.class,
                ListChallengeActivity.generateParameterBundle(ListScope.GAME, "21")));
        // The same MultiMap is read after each vote, so these checks rely on the adapter updating
        // that item in place rather than replacing it.
        final MultiMap info = adapter(list).getItemById("113");
        assertEquals(0, info.getInt(ChallengeAdapter.LIKE_NO));
        assertEquals(View.VISIBLE, row(list, "113").findViewById(R.id.ltChallengeVoteFooter).getVisibility()); // photo-only, still info

        // The first click likes the challenge, taking the count from 0 to 1, and the second click
        // withdraws the like, taking it back to 0.
        for (final int likes : new int[]{1, 0}) {
            row(list, "113").findViewById(R.id.btnChallengeVote).performClick();
            // While a vote is in flight the button is hidden, which keeps a second tap from
            // sending another vote.
            assertEquals(View.INVISIBLE, row(list, "113").findViewById(R.id.btnChallengeVote).getVisibility());
            // The vote is finished once the adapter removes its VOTE_PROCESSING marker from the
            // item.
            waitFor(() -> !info.containsKey(ChallengeAdapter.VOTE_PROCESSING));
            assertEquals(likes, info.getInt(ChallengeAdapter.LIKE_NO));
            assertEquals(likes == 1, info.getBoolean(ChallengeAdapter.RATED_LIKE));
            assertEquals(String.valueOf(likes), ((TextView) row(list, "113").findViewById(R.id.txtChallengeVotesCount)).getText());
        }

        // on the profile the vote swaps the button's background, as the list row does
        ChallengeProfileActivity profile = profile("113");
        // The list loop ended at 0 likes, so a single vote here makes the count 1.
        final ImageButton vote = (ImageButton) profile.findViewById(R.id.btnChallengeProfileVote);
        vote.performClick();
        // The button is shown again once the vote has been processed.
        waitFor(() -> vote.getVisibility() == View.VISIBLE);
        assertEquals("1", text(profile, R.id.txtChallengeProfileVotesCount));
        // The voted state is shown through the background resource, and no foreground image is
        // set.
        assertEquals(R.drawable.challenge_btn_voted, shadowOf(vote.getBackground()).getCreatedFromResId());
        assertNull(vote.getDrawable());
    }

    @Test
    public void aPickInADialogNoScreenListensForIsIgnored() throws Exception {
        signIn("alice@example.com", "alice123");
        // Neither dialog's result is handled by this screen, and the test passes only if the picks
        // below do not crash it or close it.
        ChallengeProfileActivity activity = profile("102"); // listens for neither
        // An option dialog with one entry, share; the activity looks it up later under the tag
        // "dialog".
        activity.showDialog(OptionMenuDialogFragment.newInstance(
                OptionMenuDialogFragment.OptionMenuBuilder.newInstance().addOption(R.id.option_challenge_share, "Share"), 0));
        // idle() lets the pending fragment transaction run so the dialog exists before it is
        // clicked.
        idle();
        shadowOf((AlertDialog) shownDialog(activity)).clickOnItem(0);
        idle();
        // The date picker dialog then replaces the option dialog under the same tag.
        activity.showDialog(DatePickerDialogFragment.newInstance(5));
        idle();
        ((DatePickerDialog) shownDialog(activity)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void acceptOnTheProfileOpensTheClaimScreenAndPutsItOnTheToDoList() throws Exception {
        // Bob has not accepted challenge 101 yet, so the accept button is available and the count
        // starts at 1.
        signIn("bob@example.com", "bob123");
        ChallengeProfileActivity activity = profile("101");
        assertEquals("1", text(activity, R.id.txtChallengeProfileAcceptsCount));
        activity.findViewById(R.id.btnChallengeProfileAccept).performClick();

        // Accept starts the claim screen for a result rather than a plain activity.
        ShadowActivity.IntentForResult claim = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClaimChallengeActivity.class.getName(), claim.intent.getComponent().getClassName());
        // The support library puts the fragment's index in the upper 16 bits of a request code
        // started from a fragment, so masking with 0xffff recovers the fragment's own code, 451.
        assertEquals(451, claim.requestCode & 0xffff); // from the fragment
        assertEquals("101", claim.intent.getStringExtra("activity.objectId"));
        // The count and the claim button change on the profile straight away, without reopening
        // the screen.
        assertEquals("2", text(activity, R.id.txtChallengeProfileAcceptsCount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChallengeProfileClaim).getVisibility());

        // The to-do list is reopened on every check until the server reports 101 as accepted; its
        // title is asserted each time.
        waitFor(() -> {
            ListChallengeActivity todo = open(ListChallengeActivity.class, ListChallengeActivity.generateParameterBundleForAccepts());
            assertEquals(todo.getString(R.string.title_accepts), todo.getSupportActionBar().getTitle());
            return ids(loaded(todo)).contains("101");
        });
    }

    @Test
    public void bookmarkFromTheProfileThenUnbookmarkFromTheBookmarksList() throws Exception {
        signIn("alice@example.com", "alice123");
        ChallengeProfileActivity activity = profile("101");
        // The options menu belongs to the profile fragment, so it is built and driven through that
        // fragment.
        Fragment fragment = fragment(activity, R.id.frgChallengeProfile);
        Menu menu = menu(activity, fragment);
        assertTrue(menu.findItem(R.id.option_challenge_bookmark).isVisible());
        assertFalse(menu.findItem(R.id.option_challenge_unbookmark).isVisible());

        // The menu is built again after the pick, because a Menu object does not refresh itself
        // when the bookmark state changes.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.option_challenge_bookmark));
        menu = menu(activity, fragment);
        assertFalse(menu.findItem(R.id.option_challenge_bookmark).isVisible());
        assertTrue(menu.findItem(R.id.option_challenge_unbookmark).isVisible());

        // The bookmarks list for bundle 1, whose challenges include 101 and 103.
        final Bundle bookmarks = ListChallengeActivity.generateParameterBundleForBookmarks(ListScope.BUNDLE, "1");
        // The bookmark is saved on the server asynchronously, so the list is reopened until 101
        // shows up.
        waitFor(() -> ids(loaded(open(ListChallengeActivity.class, bookmarks))).contains("101"));

        ListChallengeActivity list = open(ListChallengeActivity.class, bookmarks);
        assertEquals(list.getString(R.string.title_bookmarks), list.getSupportActionBar().getTitle());
        ListChallengeFragment listFragment = loaded(list);
        // Unbookmarks through the list's option-menu callback, using the row position the adapter
        // reports for 101.
        listFragment.onOptionMenuItemSelected(R.id.option_challenge_unbookmark,
                adapter(listFragment).getItemPositionById("101"));
        // The row leaves the local list at once, before the server confirms.
        assertFalse(ids(listFragment).contains("101"));
        waitFor(() -> {
            List<String> ids = ids(loaded(open(ListChallengeActivity.class, bookmarks)));
            // Requiring 103 as well shows that a correct list came back, not an empty one.
            return !ids.contains("101") && ids.contains("103");
        });
    }

    @Test
    public void theSharedLinkOfAChallengeOpensThatChallenge() throws Exception {
        signIn("alice@example.com", "alice123");
        ChallengeProfileActivity activity = profile("102");
        fragment(activity, R.id.frgChallengeProfile).onOptionsItemSelected(new RoboMenuItem(R.id.option_challenge_share));
        // Sharing starts a chooser that wraps the real share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The share text is the challenge title, one space, then the challenge link.
        assertEquals("Snap the clock tower " + LINK_102, share.getStringExtra(Intent.EXTRA_TEXT));

        // Opening the same link through the URL handler must lead back to the same challenge
        // profile.
        Intent opened = openLink(LINK_102);
        assertEquals(ChallengeProfileActivity.class.getName(), opened.getComponent().getClassName());
        ChallengeProfileActivity linked = open(ChallengeProfileActivity.class, opened);
        waitFor(() -> "Snap the clock tower".equals(text(linked, R.id.txtChallengeProfileTitle)));
        // a stray percent sign in another parameter of the link
        assertEquals(ChallengeProfileActivity.class.getName(), openLink(LINK_102 + "&via=100%").getComponent().getClassName());
    }

    @Test
    public void theMapScreenMarksTheLocationAtTheSetZoom() {
        // The challenge id and the coordinates are passed as strings.
        MapViewActivity activity = open(MapViewActivity.class, MapViewActivity.generateParameterBundle("108", "59.91", "10.75"));
        // The one-element array lets the lambda hand out the map; reading it right after
        // getMapAsync relies on the callback having run synchronously here.
        final GoogleMap[] map = new GoogleMap[1];
        this.<SupportMapFragment>fragment(activity, R.id.frgMapView).getMapAsync(m -> map[0] = m);
        assertEquals(59.91, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(10.75, map[0].getCamera().target.longitude, 0);
        // The camera is expected at zoom level 18.
        assertEquals(18f, map[0].getCamera().zoom, 0);
    }

    @Test
    public void aServicesErrorCancelledBeforeClosesItsScreenWithoutADialog() {
        // The flag is read as the screen is created, so it must be set before open().
        App.setCancelledOnGooglePlayServicesError(true);
        GTGooglePlayServicesErrorActivity activity = open(GTGooglePlayServicesErrorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GTGooglePlayServicesErrorActivity.class)
                        .putExtra(GTGooglePlayServicesErrorActivity.DIALOG_TITLE_TAG, "Location Updates")
                        .putExtra(GTGooglePlayServicesErrorActivity.ERROR_TAG, ConnectionResult.SERVICE_MISSING));
        // It is reset before any assertion, so a failing check cannot leave it set for later
        // tests.
        App.setCancelledOnGooglePlayServicesError(false); // static
        assertTrue(activity.isFinishing());
        // No error dialog fragment was added under the dialog title used as its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Location Updates"));
    }

    @Test
    public void aLinkOpenedWhileSignedOutGoesToMain() {
        // No signIn here, so the link handler forwards to the main screen instead of the
        // challenge.
        assertEquals(MainActivity.class.getName(), openLink(LINK_102).getComponent().getClassName());
    }

    @Test
    public void commentsPostedOnAChallengeAreListedAndEachIsCounted() throws Exception {
        signIn("alice@example.com", "alice123");
        // Challenge 103 starts with a single comment, "Tricky one".
        ChallengeProfileActivity activity = profile("103");
        assertEquals("1", text(activity, R.id.txtChallengeProfileCommentsCount));
        activity.findViewById(R.id.btnChallengeProfileComment).performClick();
        // The intent is kept so the comment list can be reopened at the end to check the server's
        // copy.
        final Intent comments = nextStarted(activity, ListCommentActivity.class);

        ListCommentActivity chat = open(ListCommentActivity.class, comments);
        assertEquals(chat.getString(R.string.title_chat), chat.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Tricky one"), messages(loaded(chat)));
        ((EditText) chat.findViewById(R.id.etTypeComment)).setText("Oslo, surely");
        chat.findViewById(R.id.btPostComment).performClick();
        // The input field is cleared as soon as a comment is posted.
        assertEquals("", ((EditText) chat.findViewById(R.id.etTypeComment)).getText().toString());
        // The profile's count goes up while the chat screen is still open: 1 becomes 2, then 3
        // after the second post.
        waitFor(() -> "2".equals(text(activity, R.id.txtChallengeProfileCommentsCount)));
        ((EditText) chat.findViewById(R.id.etTypeComment)).setText("Or Bergen");
        chat.findViewById(R.id.btPostComment).performClick();
        waitFor(() -> "3".equals(text(activity, R.id.txtChallengeProfileCommentsCount)));

        // A fresh comment list is opened until both new messages are reported by the server.
        waitFor(() -> messages(loaded(open(ListCommentActivity.class, comments))).containsAll(Arrays.asList("Oslo, surely", "Or Bergen")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedQrCodeClaimsTheChallengeFromTheList() throws Exception {
        signIn("carol@example.com", "carol123"); // the statue is unlocked for her
        ListChallengeActivity activity = open(ListChallengeActivity.class, ListChallengeActivity.generateParameterBundle(ListScope.GAME, "21"));
        ListChallengeFragment list = loaded(activity);
        // The claim button of this QR challenge starts the scanner for a result, with request code
        // 452 once the fragment bits are masked off.
        row(list, "108").findViewById(R.id.btnChallengeClaim).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(452, scan.requestCode & 0xffff);

        // The QR code holds the challenge link with id 108 and a code parameter.
        QrScannerActivity scanner = takePicture(scan.intent, "http://localhost:18080/challenge?id=108&code=QR-108");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner itself starts the claim screen for challenge 108 as well as returning its
        // result.
        Intent claim = nextStarted(scanner, ClaimChallengeActivity.class);
        assertEquals("108", claim.getStringExtra("activity.objectId"));

        // Hands the scanner's result to the list screen, which then marks the row as completed.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        TextView claimButton = (TextView) row(list, "108").findViewById(R.id.btnChallengeClaim);
        assertEquals(activity.getString(R.string.txt_challenge_btn_challenge_completed), claimButton.getText().toString());

        // the URL entry submits at once; the upload service runs as the system would
        ClaimChallengeService.setClaimInProgress(false);
        // Started activities queue up on the application, so it is drained here; the next one read
        // can then only be the result screen that the upload starts.
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) { }
        open(ClaimChallengeActivity.class, claim);
        // runClaimUpload carries out the claim the scanned entry submitted, and the reply it gets
        // is passed to the result screen as JSON.
        runClaimUpload();
        Intent feedback = app.getNextStartedActivity();
        assertEquals(ClaimFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(30, new JSONObject(feedback.getStringExtra(ClaimChallengeService.CLAIM_RESPONSE)).getInt("points"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWithoutACodeClaimsNothing() throws Exception {
        signIn("carol@example.com", "carol123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrScannerActivity.class);
        // A null code leaves the picture plain white.
        QrScannerActivity scanner = takePicture(intent, null);
        assertEquals(scanner.getString(R.string.txt_qrscanner_no_code), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
        // The scanner starts nothing, so no claim screen opens.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    // helpers

    /** Opens the scanner, lets the camera app write a picture of the code (none when null) and hands it back. */
    private static QrScannerActivity takePicture(Intent intent, String code) throws Exception {
        // installCameraApp gives the image-capture request a target; the scanner's request is then
        // read back from it.
        installCameraApp();
        QrScannerActivity scanner = open(QrScannerActivity.class, intent);
        ShadowActivity.IntentForResult request = shadowOf(scanner).getNextStartedActivityForResult();
        // The chooser is also queued as a plain start; this reads it off so it is not left in the
        // queue.
        shadowOf(scanner).getNextStartedActivity(); // the same chooser
        // The chooser wraps the capture intent, and that intent names the output file in
        // EXTRA_OUTPUT.
        Intent capture = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A white 600x600 canvas; the 400x400 code drawn at offset 100 spans pixels 100 to 499,
        // which leaves a 100-pixel white border on every side.
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (code != null) {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    picture.setPixel(100 + x, 100 + y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        // The picture is written as a quality-90 JPEG to the path the scanner asked for, as a
        // camera app would.
        FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, so the scanner has to read the picture from the file it
        // named.
        shadowOf(scanner).receiveResult(request.intent, Activity.RESULT_OK, null);
        return scanner;
    }

    private static Intent openLink(String link) {
        // A VIEW intent with the BROWSABLE category, as a browser sends it; the resolveActivity
        // check below proves the manifest filter matches it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // the system hands the link to the activity whose filter matches it
        assertEquals(URLHandlerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity handler = open(URLHandlerActivity.class, view);
        // The handler only forwards: it finishes at once and its next started activity is the real
        // target.
        assertTrue(handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }

    private static ChallengeProfileActivity profile(String id) throws Exception {
        final ChallengeProfileActivity activity = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(id));
        // The title being filled is taken as the sign that the challenge has loaded.
        waitFor(() -> text(activity, R.id.txtChallengeProfileTitle).length() > 0);
        return activity;
    }

    /** The list fragment of a list screen, once its first page is in. */
    private static <F extends GTListFragment> F loaded(FragmentActivity activity) throws Exception {
        // Comment lists and challenge lists keep their fragment under different ids; the generic F
        // is inferred from what the caller assigns the result to.
        final F list = fragment(activity, activity instanceof ListCommentActivity ? R.id.frgCommentList : R.id.frgChallengeList);
        // The list view stays hidden until data arrives, so its becoming visible marks the first
        // page.
        waitFor(() -> list.getListView().getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Collects each item's ChallengeAdapter.ID in adapter order; an empty list yields an empty
     * result.
     */
    private static List<String> ids(GTListFragment list) {
        List<String> ids = new ArrayList<>();
        for (MultiMap item : adapter(list).getItems()) {
            ids.add(item.getString(ChallengeAdapter.ID));
        }
        return ids;
    }

    /**
     * Same walk as ids(), reading CommentAdapter.MESSAGE from each item instead.
     */
    private static List<String> messages(GTListFragment list) {
        List<String> messages = new ArrayList<>();
        for (MultiMap item : adapter(list).getItems()) {
            messages.add(item.getString(com.zalvavik.whitelabel.ui.adapter.CommentAdapter.MESSAGE));
        }
        return messages;
    }

    private static GTListAdapter adapter(GTListFragment list) {
        return list.getTypedListAdapter();
    }

    private static Dialog shownDialog(FragmentActivity activity) {
        // Works only for dialogs shown under the tag "dialog"; a missing fragment makes this
        // throw.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static Menu menu(Activity activity, Fragment fragment) {
        // A PopupMenu is used only to get an empty Menu; the title view is just an anchor it
        // requires.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.txtChallengeProfileTitle)).getMenu();
        // The fragment fills the menu with its current options and their visibility, for example
        // bookmark versus unbookmark.
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }
}
