package com.zalvavik.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the replacement server of stubs/backend, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() throws Exception {
        String domain = App.getContext().getString(R.string.web_url_domain);
        // web_url_domain has the form host:port, for example "localhost:8080" gives port 8080.
        // Without a colon, indexOf is -1, the whole string is parsed and parseInt throws.
        BackendServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        // The session state is static, so whatever an earlier test left behind is cleared here.
        AppSession.setActiveSession(null);
        AppSession.setLoggingIn(false);
        AppSession.clearLoginPasswordCache();
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        // App.onCreate installs OkHttp as the JVM-wide URL stream handler factory, which the JVM allows once
        Field factory = URL.class.getDeclaredField("factory");
        // Resetting the private field lets the next test's App.onCreate install the factory again.
        // The cached handlers are cleared so none made by the old factory is reused.
        factory.setAccessible(true);
        factory.set(null, null);
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
    }

    /**
     * Signs in by e-mail and password as the sign-in screen does, and waits for the session.
     */
    protected static AppSession signIn(String email, String password) throws Exception {
        // A one-element array lets the anonymous callback hand the error back to this method.
        final Exception[] failure = new Exception[1];
        AppSession.StatusCallback callback = new AppSession.StatusCallback() {
            @Override
            public void call(AppSession appSession, Exception e) {
                failure[0] = e;
            }
        };
        final AppSession session = new AppSession(AppSession.SessionType.EMAIL);
        session.doPasswordLogin(email, password, callback);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() { // the login handler holds session and callback weakly: keep them reachable here
                return session != null && callback != null && (AppSession.isLoggedIn() || failure[0] != null);
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        // Returns the active session as AppSession reports it, not necessarily the object built
        // above.
        return AppSession.getActiveSession();
    }

    /**
     * Runs the main looper until the condition holds: replies arrive on background threads, then on the main looper.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s. The condition is checked before the deadline, so a condition met
        // on the final pass still returns.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            // The short pause gives background threads time to post their replies.
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // screens

    /** Creates, starts and resumes the activity for the intent. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the lifecycle through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates, starts and resumes the activity with the extras. */
    protected static <T extends Activity> T open(Class<T> type, Bundle extras) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity activity, int id) {
        return (F) activity.getSupportFragmentManager().findFragmentById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity started from the activity, which must be of the expected class. */
    protected static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Waits until the game deck holds its cards: every child but the trailing buffer. */
    protected static ViewGroup deck(final Activity activity, final int cards) throws Exception {
        final ViewGroup deck = (ViewGroup) activity.findViewById(R.id.ltGameCardDeck);
        // The deck keeps one trailing buffer child, so 3 cards means 4 children.
        waitFor(() -> deck.getChildCount() == cards + 1);
        return deck;
    }

    // lists

    /** The list of a list screen once it has rows. */
    protected static ListView list(Activity activity) throws Exception {
        return list(activity.findViewById(android.R.id.content));
    }

    /** The list under root once it has rows (a list screen shows a reply's rows at once). */
    protected static ListView list(final View root) throws Exception {
        waitFor(() -> {
            ListView lv = (ListView) root.findViewById(android.R.id.list);
            // This waits for rows, not just an adapter, since an empty adapter means the reply has
            // not been shown yet.
            return lv != null && lv.getAdapter() != null && !lv.getAdapter().isEmpty();
        });
        return (ListView) root.findViewById(android.R.id.list);
    }

    protected static View row(ListView lv, int position, int id) {
        // A fresh row view is built with no convertView. It is not the view currently on screen.
        return lv.getAdapter().getView(position, null, lv).findViewById(id);
    }

    protected static String rowText(ListView lv, int position, int id) {
        return ((TextView) row(lv, position, id)).getText().toString();
    }

    /** The row of an item, by its id, as the list fragment shows it. */
    protected static View row(GTListFragment list, String itemId) {
        GTListAdapter adapter = list.getTypedListAdapter();
        return adapter.getView(adapter.getItemPositionById(itemId), null, list.getListView());
    }

    // claims

    /** The next started claim upload service, skipping other services (the popup service starts on resume); null if none. */
    protected static Intent nextClaimService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        // getNextStartedService removes each intent it returns, so skipped services are gone for
        // later calls.
        while ((service = app.getNextStartedService()) != null) {
            if (ClaimChallengeService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    /** Waits for the claim form to start the upload service, runs the service as the system would, waits until it is done. */
    protected static Intent runClaimUpload() throws Exception {
        final Intent[] service = new Intent[1];
        // The assignment inside the condition keeps the intent that was found.
        waitFor(() -> (service[0] = nextClaimService()) != null);
        // startCommand gets flags 0 and startId 1.
        Robolectric.buildService(ClaimChallengeService.class, service[0]).create().startCommand(0, 1);
        waitFor(() -> !ClaimChallengeService.isClaimInProgress());
        return service[0];
    }

    // replies and devices

    /** Keeps the last reply an API call delivers to its handler. */
    protected static class Reply extends Handler {
        private Bundle data;

        public Reply() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Keeps only the most recent message. A Reply is meant for one call.
            data = msg.getData();
        }

        public MultiMap await() throws Exception {
            waitFor(() -> data != null);
            // Returns null when the reply carried no result, for example on an error.
            return (MultiMap) data.getSerializable("result");
        }
    }

    /** Gives the device a camera app and the media provider a camera intent with a file output needs. */
    protected static void installCameraApp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both the camera feature and a resolvable capture activity are registered, so capture
        // intents find an app.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The provider is registered under MediaStore.AUTHORITY, where the media calls are
        // addressed.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, as far as a camera intent with a file output needs it (target SDK < 30):
     * the scan keeps the file's Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call with the file Uri of the path passed as arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
