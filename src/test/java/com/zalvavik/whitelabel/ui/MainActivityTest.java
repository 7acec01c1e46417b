package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebActivity;
import com.zalvavik.whitelabel.gtbase.GTWebFragment;
import com.zalvavik.whitelabel.service.AppFirebaseInstanceIdService;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.AttachPhotoDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import eu.janmuller.android.simplecropimage.CropImage;

/**
 * Tests of MainActivity and the screens it opens. Tests that set no master or bundle id get the
 * HomeListBundleFragment home, as asserted in the master-home and about tests.
 */
public class MainActivityTest extends AppTestCase {

    private ActivityController<MainActivity> controller;

    /**
     * Builds the activity through setup() and keeps the controller so a test can later pause,
     * resume or recreate it. It returns once the start has settled on either the sign-in layout or
     * a home showing a user name.
     */
    private MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // ".+" needs at least one character, so an empty name field does not yet count as a shown
        // home.
        waitFor(() -> signInShown(main) || homeShows(main, R.id.txtHomeUserName, ".+"));
        return main;
    }

    private static boolean signInShown(MainActivity main) {
        return main.findViewById(R.id.ltLogin).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false rather than throwing while the home fragment has no view or lacks the text
     * view, so it can be polled. String.matches needs the whole text to match, so "490 points"
     * means exactly that text.
     */
    private static boolean homeShows(MainActivity main, int textViewId, String regex) {
        View home = fragment(main, R.id.ltHome).getView();
        TextView text = home == null ? null : (TextView) home.findViewById(textViewId);
        return text != null && text.getText().toString().matches(regex);
    }

    private static void typeAndSignIn(MainActivity main, String email, String password) {
        ((EditText) main.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) main.findViewById(R.id.etLoginPassword)).setText(password);
        main.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signedOutStartShowsSignIn() throws Exception {
        MainActivity main = start();

        assertTrue(signInShown(main));
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void signInShowsTheBundleAppHomeWithNamePointsAndUnreadCount() throws Exception {
        // Set before start(), because the home fragment's type is asserted right after the
        // activity is built.
        App.setMasterId(0);
        App.setBundleId(1);
        final MainActivity main = start();
        assertTrue(fragment(main, R.id.ltHome) instanceof HomeListGameFragment);

        typeAndSignIn(main, "alice@example.com", "alice123");

        // All three texts must match in the same poll, so a partly filled header does not pass.
        waitFor(() -> homeShows(main, R.id.txtHomeUserName, "Alice Andersen")
                && homeShows(main, R.id.txtHomePoints, "490 points")
                && homeShows(main, R.id.txtHomeNotificationsCount, "2"));
        assertFalse(signInShown(main));
        nextStarted(main, TourActivity.class); // her first sign-in
    }

    @Test
    public void withoutMasterOrBundleTheHomeIsPlay() throws Exception {
        App.setMasterId(0);
        App.setBundleId(0);
        final MainActivity main = start();
        assertTrue(fragment(main, R.id.ltHome) instanceof HomeFragment);

        typeAndSignIn(main, "carol@example.com", "carol123");
        waitFor(() -> homeShows(main, R.id.txtHomeUserName, "Carol Cho") && homeShows(main, R.id.txtHomePoints, "220 points"));

        main.findViewById(R.id.btnHomePlay).performClick();
        ListGameActivity games = open(ListGameActivity.class, nextStarted(main, ListGameActivity.class));
        ViewGroup deck = deck(games, 5); // her bundle's hub, cover and three games
        assertEquals("City Quest", text(deck.getChildAt(1), R.id.txtGameListCoverTitle));
        assertEquals("Old Town Hunt", text(deck.getChildAt(2), R.id.txtGameListTitle));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnSignIn() throws Exception {
        MainActivity main = start();

        typeAndSignIn(main, "alice@example.com", "wrong");

        // Waits for a toast first, so contains() is never called on null.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong e-mail or password"));
        assertTrue(signInShown(main));
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void signInToTheMasterHomeShowsTheUnreadCountAndLogOutFromItsMenuReturnsToSignIn() throws Exception {
        final MainActivity main = start();
        assertTrue(fragment(main, R.id.ltHome) instanceof HomeListBundleFragment);
        typeAndSignIn(main, "alice@example.com", "alice123");
        waitFor(() -> !signInShown(main) && homeShows(main, R.id.txtHomeUserName, "Alice Andersen")
                && homeShows(main, R.id.txtHomeNotificationsCount, "2"));

        main.findViewById(R.id.btnHomeOverflow).performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter options = menu.getListView().getAdapter();
        // Picks the item by its label rather than its position. If no item reads "Log out",
        // nothing is clicked.
        for (int i = 0; i < options.getCount(); i++) {
            if ("Log out".equals(options.getItem(i))) {
                shadowOf(menu).clickOnItem(i);
            }
        }

        waitFor(() -> signInShown(main));
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void savedSessionIsRestoredAndValidatedOnResume() throws Exception {
        signIn("carol@example.com", "carol123");
        App.setActiveSession(null); // a new process: only the saved session is left

        final MainActivity main = start();
        assertEquals("Carol Cho", AppSession.curUserName());
        waitFor(() -> homeShows(main, R.id.txtHomeUserName, "Carol Cho"));

        // the server forgets its sessions: the next validation signs the user out
        String domain = App.getContext().getString(R.string.web_url_domain);
        // Takes the port as everything after the first ':' of web_url_domain, e.g.
        // "localhost:8080" gives 8080. A domain written with a scheme would break this. Restarting
        // the server on that port drops its sessions.
        BackendServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        // Resuming is what triggers the validation of the restored session.
        controller.pause().resume();

        waitFor(() -> signInShown(main));
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void incompleteRegistrationOpensTheRegistrationPageWhoseCallbackCompletesIt() throws Exception {
        final MainActivity main = start();
        typeAndSignIn(main, "erin@example.com", "erin123");
        // Signing in an incompletely registered user starts the registration page instead of the
        // home.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent registration = nextStarted(main, RegistrationWebActivity.class);

        RegistrationWebActivity page = open(RegistrationWebActivity.class, registration);
        final WebView webView = (WebView) page.findViewById(R.id.webView);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<form"));

        // a page fragment whose view goes and comes back (as from a back stack) loads into its new WebView
        RegistrationWebFragment second = new RegistrationWebFragment();
        FragmentManager fm = page.getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, second).commit();
        fm.executePendingTransactions();
        // Each transaction is executed at once so the detach really destroys the fragment's view
        // before the attach creates a new one.
        fm.beginTransaction().detach(second).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(second).commit();
        fm.executePendingTransactions();
        final WebView fresh = (WebView) second.getView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(fresh).getLastLoadDataWithBaseURL() != null);

        // Acts as the page navigating to the callback URL. The activity must then finish and leave
        // the user signed in.
        shadowOf(fresh).getWebViewClient().shouldOverrideUrlLoading(fresh,
                RegistrationWebActivity.CALLBACK + "?completed=true&password=erin456");
        assertTrue(page.isFinishing());
        assertTrue(AppSession.isLoggedIn());
    }

    @Test
    public void theRegistrationPagesFileChooserIsAlwaysAnswered() throws Exception {
        signIn("alice@example.com", "alice123");
        Map<String, String> params = new HashMap<String, String>();
        params.put(C.connection.url.param.sessionKey, AppSession.curSessionKey());
        // A copy taken before the bundle is built, so the next assertion catches any change to the
        // caller's map.
        Map<String, String> given = new HashMap<String, String>(params);
        Bundle extras = new GTCallbackWebActivity.ParameterBundleBuilder(C.connection.url.registrationUrl,
                RegistrationWebActivity.CALLBACK).params(params).isPost(true).build();
        ActivityController<RegistrationWebActivity> pageController = Robolectric.buildActivity(RegistrationWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationWebActivity.class).putExtras(extras)).setup();
        RegistrationWebActivity page = pageController.get();
        assertEquals(given, params); // no callback key given: the caller's parameters go as they are
        assertEquals(given, page.getRequestParams());

        // Starts as Uri.EMPTY rather than null, so the later null check proves the callback was
        // called with null and not left uncalled.
        final Uri[] answer = {Uri.EMPTY};
        ValueCallback<Uri> chooser = uri -> answer[0] = uri;
        WebView webView = (WebView) page.findViewById(R.id.webView);
        ((GTWebFragment.GTWebChromeClient) shadowOf(webView).getWebChromeClient()).openFileChooser(chooser);

        // no camera: the error offers the gallery, which is cancelled; the page hears it
        idle();
        DialogFragment error = (DialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag(AttachPhotoDialogFragment.class.getName());
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Delivers a cancelled result for the gallery request.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, answer[0]);

        // the screen recreated while the camera app is in front: its photo is still the one cropped
        installCameraApp();
        ((GTWebFragment.GTWebChromeClient) shadowOf(webView).getWebChromeClient()).openFileChooser(chooser);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        // The camera request is a chooser whose wrapped capture intent carries the output file in
        // EXTRA_OUTPUT. The test writes a 40×30 JPEG there as a camera app would.
        Uri output = ((Intent) camera.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Recreating before the result arrives means the page must keep the output URI across
        // recreation, or the crop request below would point elsewhere.
        pageController.recreate();
        page = pageController.get();
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(output, crop.intent.getParcelableExtra("image-uri"));
        // Runs the cropper on the crop request only to obtain a real result intent to hand back.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    @Test
    public void signInStartsThePopupServiceWhichShowsTheBundleAlertsOnce() throws Exception {
        App.setMasterId(0);
        App.setBundleId(1);
        final MainActivity main = start();
        typeAndSignIn(main, "alice@example.com", "alice123");
        waitFor(() -> AppSession.isLoggedIn());
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        assertEquals(PopupService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // Flags 0, start id 1. The second start below uses a new service instance, so "once" has
        // to hold across instances: the toast count stays at 1.
        Robolectric.buildService(PopupService.class).create().startCommand(0, 1);
        // Also waits for the popup to close, so the next start is not skipped merely because one
        // is still visible.
        waitFor(() -> ShadowToast.shownToastCount() == 1 && !App.isPopupVisible());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome to City Quest"));

        Robolectric.buildService(PopupService.class).create().startCommand(0, 2);
        waitFor(() -> !App.isPopupVisible());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aChangedDeviceTokenIsSentToTheServer() throws Exception {
        App.setDeviceToken(null);
        signIn("alice@example.com", "alice123");
        App.getDeviceToken(); // signed in: registers the device's token as changed
        assertTrue(App.isDeviceTokenChanged());

        AppFirebaseInstanceIdService.submitNewTokenToServer();

        // The changed flag clears only after the token has been submitted.
        waitFor(() -> !App.isDeviceTokenChanged());
    }

    @Test
    public void theSlidingMenuLeadsToTheToDoListAndTheInventoryAndOnlyABundleAppsToItsBonusChallenge() throws Exception {
        MainActivity main = start(); // the master app
        ListView menu = ((MainMenuFragment) fragment(main, R.id.ltMenu)).getListView();
        assertEquals(3, menu.getCount()); // to-do, inventory, invite

        // Items are clicked by position; the view argument may be null.
        menu.performItemClick(null, 0, 0);
        Intent todo = nextStarted(main, ListChallengeActivity.class);
        // Bundles are compared through toString() because Bundle does not override equals.
        assertEquals(ListChallengeActivity.generateParameterBundleForAccepts().toString(), todo.getExtras().toString());

        menu.performItemClick(null, 1, 1);
        nextStarted(main, ListPurchasesActivity.class);

        App.setMasterId(0);
        App.setBundleId(1);
        main = start();
        menu = ((MainMenuFragment) fragment(main, R.id.ltMenu)).getListView();
        // In a bundle app, position 1 is the bonus challenge and the inventory moves to position
        // 2.
        menu.performItemClick(null, 1, 1);
        Intent bonus = nextStarted(main, ChallengeProfileActivity.class);
        assertEquals(ChallengeProfileActivity.generateParameterBundleForBonusChallenge().toString(), bonus.getExtras().toString());
        menu.performItemClick(null, 2, 2);
        nextStarted(main, ListPurchasesActivity.class);
    }

    @Test
    public void aboutOpensTheTourWithItsPages() throws Exception {
        MainActivity main = start();
        ((HomeListBundleFragment) fragment(main, R.id.ltHome)).onOptionMenuItemSelected(R.id.option_about, 0);

        TourActivity activity = open(TourActivity.class, nextStarted(main, TourActivity.class));
        // The tour's pager is the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount()); // setting_tour_page_count
        ImageView first = (ImageView) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(R.drawable.tour_1, shadowOf(first.getDrawable()).getCreatedFromResId());
    }
}
