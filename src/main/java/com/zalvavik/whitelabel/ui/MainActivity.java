/*
 * The launcher screen, owning a sliding side menu and two fragment slots: a loading fragment from
 * the layout and a home fragment chosen by App.isMaster and App.isBundle. onCreate builds the menu
 * and restores its open state; setupFragments fills the slots and wires the login controls.
 * Session changes arrive in onSessionStateChange. It shows home once the session is open;
 * otherwise it opens registration, triggers auto-login, continues the API login after Facebook, or
 * shows the login form. It then forwards each change it handles to the home fragment.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTSlidingParent;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.component.view.InjectedFBLoginButton;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The launcher: checks the session, then shows sign-in or the home screen the white-label settings select.
 */
public class MainActivity extends GTBaseActivity implements GTSlidingParent, View.OnClickListener {

    /**
     * These are indexes into the fragments array that showFragment selects from.
     */
    private static final int LOADING = 0;
    private static final int HOME = 1;
    private static final int FRAGMENT_COUNT = 2;

    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The menu slides over the activity content, with an empty FrameLayout as its body.
        slidingMenu = new SlidingMenu(this);
        DisplayUtil.assignSlidingMenuDefaults(slidingMenu);
        DisplayUtil.setSlidingMenuWidth(slidingMenu, getResources());
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        FrameLayout menuFrame = new FrameLayout(this);
        // This id gives the menu fragment transaction a container to target.
        menuFrame.setId(R.id.ltMenu);
        slidingMenu.setMenu(menuFrame);
        // On recreation the fragment manager restores the menu fragment, so it is added only on a
        // fresh start. The open state saved in onSaveInstanceState then reopens the menu.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ltMenu, new MainMenuFragment()).commit();
        } else if (savedInstanceState.getBoolean(C.bundleKey.menu.sliding.menuActivated)) {
            slidingMenu.showMenu();
        }
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        setContentView(R.layout.activity_main);

        // Reusing an existing home fragment avoids adding a second one after recreation.
        Fragment home = fm.findFragmentById(R.id.ltHome);
        if (home == null) {
            // A master app gets HomeListBundleFragment; otherwise a bundle app gets
            // HomeListGameFragment; any other app gets HomeFragment.
            home = App.isMaster() ? new HomeListBundleFragment()
                    : App.isBundle() ? new HomeListGameFragment() : new HomeFragment();
            fm.beginTransaction().add(R.id.ltHome, home).commit();
        }

        fragments = new Fragment[FRAGMENT_COUNT];
        // The loading fragment comes from the layout inflated above, so setContentView must run
        // first.
        fragments[LOADING] = fm.findFragmentById(R.id.frgLoading);
        fragments[HOME] = home;

        findViewById(R.id.btnLogin).setOnClickListener(this);
        InjectedFBLoginButton btnLoginFacebook = (InjectedFBLoginButton) findViewById(R.id.btnLoginFacebook);
        // The Facebook button gets the read permissions in C.facebook.permissions, or is hidden
        // when the setting is off.
        if (getResources().getBoolean(R.bool.setting_login_facebook)) {
            btnLoginFacebook.setReadPermissions(Arrays.asList(C.facebook.permissions));
        } else {
            btnLoginFacebook.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showLoadingFragment() {
        super.showLoadingFragment();
        showFragment(LOADING, false, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // The email is trimmed, but the password is sent as typed.
            String email = ((EditText) findViewById(R.id.etLoginEmail)).getText().toString().trim();
            String password = ((EditText) findViewById(R.id.etLoginPassword)).getText().toString();
            // as AppSession's auto-login does: the login reply's handler holds the session weakly
            AppSession.setLoggingIn(true);
            AppSession appSession = new AppSession(AppSession.SessionType.EMAIL);
            // The session is made active before the login starts, so App.getActiveSession returns
            // it in the state changes that follow.
            App.setActiveSession(appSession);
            appSession.doPasswordLogin(email, password, this);
        }
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception e, AppSession.SessionType sessionType) {
        super.onSessionStateChange(state, e, sessionType);
        // Changes that arrive while the activity is not resumed are dropped entirely, including
        // the forward to the home fragment.
        if (!isResumed) {
            return;
        }

        AppSession appSession = App.getActiveSession();
        // Branch order matters. An open session wins, then a pending registration form, then
        // auto-login, then the Facebook continuation. The login form is shown only when none of
        // these applies and no login is running.
        if (state.isOpened()) {
            findViewById(R.id.ltLogin).setVisibility(View.GONE);
            showFragment(HOME, false, true);
            if (state.isFirstLogin() && App.HAS_TOUR) {
                // The flag is cleared before the tour starts, so the tour opens only once per
                // first login.
                state.setFirstLogin(false);
                gotoActivity(TourActivity.class);
            }
        } else if (appSession != null && appSession.requireRegistrationForm()) {
            // Resets the registration form flag, then opens the registration page with the session
            // key and the callback URL parameter.
            appSession.resetRegistrationFormDisplayFlag();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(C.connection.url.param.sessionKey, appSession.getSessionKey());
            gotoActivity(RegistrationWebActivity.class, GTCallbackWebActivity.generateParameterBundle(
                    C.connection.url.registrationUrl, params, null, true,
                    C.connection.url.param.callbackUrl, RegistrationWebActivity.CALLBACK));
        } else if (AppSession.isTriggerAutoLogin()) {
            AppSession.autoLogin(this);
        } else if (sessionType == AppSession.SessionType.FACEBOOK && appSession != null
                && state.getFBState() != null && state.getFBState().isOpened()) {
            // Facebook signed the user in: sign in to the API with the Facebook account
            AppSession.setLoggingIn(true);
            appSession.continueLogin(state, e, this, appSession.getFbSession(), true);
        } else if (!AppSession.isLoggingIn()) {
            // -1 matches neither slot index, so neither fragment is chosen and the login form
            // takes the screen.
            showFragment(-1, false, true);
            findViewById(R.id.ltLogin).setVisibility(View.VISIBLE);
        }

        ((SessionStateListener) fragments[HOME]).onSessionStateChange(state, e, sessionType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button, enabled in onCreate, opens or closes the side menu.
            slidingMenu.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the sliding menu if it is open.
     */
    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public void setABTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This value is read back in onCreate to reopen the menu after recreation.
        outState.putBoolean(C.bundleKey.menu.sliding.menuActivated, slidingMenu.isMenuShowing());
    }
}
