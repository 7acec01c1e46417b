/*
 * Starts whatever activity the manifest declares as launcher and waits until either the login form
 * is visible or a session exists. When an email system property is given and no one is signed in,
 * it types the email and password into the form, clicks login, waits for a session or a toast,
 * then gives the home screen three seconds more. It finishes by printing the visible view tree,
 * with each view's id and text, and the latest toast.
 */
package com.zalvavik.whitelabel.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here (not a test): starts the manifest's launcher activity under Robolectric against the
 * replacement server, signs in when given -Demail and -Dpassword, and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppHost [-Demail=alice@example.com -Dpassword=alice123]
 */
public class AppHost extends AppTestCase {

    @Test
    public void run() throws Exception {
        // The launcher class is read from the manifest's launch intent, so this runs whichever
        // activity that is without naming it here.
        Intent launch = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        final Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // A stored session can skip the login form entirely, so either condition ends the wait.
        waitFor(() -> main.findViewById(R.id.ltLogin).getVisibility() == View.VISIBLE || AppSession.isLoggedIn());

        String email = System.getProperty("email");
        // Without an email property, or with a session already present, nothing is typed and the
        // screen is printed as it opened; a missing password becomes an empty string.
        if (email != null && !AppSession.isLoggedIn()) {
            ((EditText) main.findViewById(R.id.etLoginEmail)).setText(email);
            ((EditText) main.findViewById(R.id.etLoginPassword)).setText(System.getProperty("password", ""));
            main.findViewById(R.id.btnLogin).performClick();
            // A failed login leaves no session but does show a toast, so both end the wait.
            waitFor(() -> AppSession.isLoggedIn() || ShadowToast.getTextOfLatestToast() != null);
            // let the home screen's requests arrive
            long until = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > until);
        }

        System.out.println("== " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView(), "");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        // Returning on any view that is not VISIBLE also skips all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id, whose getId() is not above 0, print no id; a view is only printed
        // when it has an id or is a TextView, but groups are still walked either way.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
