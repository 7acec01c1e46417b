package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class MainActivityTest extends AppTestCase {

    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor(() -> signInShown(main) || homeShows(main, R.id.txtHomeUserName, ".+"));
        return main;
    }

    private static boolean signInShown(MainActivity main) {
        return main.findViewById(R.id.ltLogin).getVisibility() == View.VISIBLE;
    }

    private static boolean homeShows(MainActivity main, int textViewId, String regex) {
        View home = main.getSupportFragmentManager().findFragmentById(R.id.ltHome).getView();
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
        App.setMasterId(0);
        App.setBundleId(1);
        final MainActivity main = start();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ltHome) instanceof HomeListGameFragment);

        typeAndSignIn(main, "alice@example.com", "alice123");

        waitFor(() -> homeShows(main, R.id.txtHomeUserName, "Alice Andersen")
                && homeShows(main, R.id.txtHomePoints, "540 points")
                && homeShows(main, R.id.txtHomeNotificationsCount, "2"));
        assertFalse(signInShown(main));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnSignIn() throws Exception {
        MainActivity main = start();

        typeAndSignIn(main, "alice@example.com", "wrong");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong e-mail or password"));
        assertTrue(signInShown(main));
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void logOutFromTheHomeMenuReturnsToSignIn() throws Exception {
        final MainActivity main = start();
        typeAndSignIn(main, "alice@example.com", "alice123");
        waitFor(() -> !signInShown(main) && homeShows(main, R.id.txtHomeUserName, "Alice Andersen"));

        HomeListBundleFragment home = (HomeListBundleFragment) main.getSupportFragmentManager().findFragmentById(R.id.ltHome);
        home.onOptionMenuItemSelected(R.id.option_logout, 0);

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
        BackendServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        controller.pause().resume();

        waitFor(() -> signInShown(main));
        assertFalse(AppSession.isLoggedIn());
    }
}
