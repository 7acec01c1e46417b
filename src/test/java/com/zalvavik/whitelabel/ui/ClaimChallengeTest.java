/*
 * Robolectric tests for submitting claims: photo, quiz, key, multi-field and plain text claims, as
 * well as the form's input checks and the progress arithmetic of ClaimProgress. A typical test
 * fills in a ClaimChallengeActivity and submits it. runClaimUpload then runs the upload service,
 * and the outcome is read from the ClaimFeedbackActivity the service starts, or from a
 * notification. The shadow application held in `app` is shared by the tests and by feedback();
 * feedback() takes the next started activity off its queue, so calls must follow the order in
 * which screens were started. Before each test the static claim-in-progress flag is cleared, and
 * map() builds the MultiMap fixtures the forms receive.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.progress.ClaimProgress;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.ui.dialog.AttachPhotoDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClaimChallengeTest extends AppTestCase {

    private ShadowApplication app;

    /**
     * Runs before every test, so `app` always belongs to the current test's application.
     */
    @Before
    public void clearClaimState() {
        app = shadowOf(RuntimeEnvironment.getApplication());
        ClaimChallengeService.setClaimInProgress(false); // static: a failed test must not queue the next one's claim
    }

    /**
     * Builds a MultiMap from alternating key, value arguments; for example map("id", 1, "title",
     * "Red") gives two entries. An odd argument count ends in an out-of-bounds error, and a
     * non-String key ends in a ClassCastException.
     */
    private static MultiMap map(Object... keysAndValues) {
        MultiMap map = new MultiMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Opens the result screen the service started and returns its content. */
    private View feedback() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // started screen.
        Intent started = app.getNextStartedActivity();
        assertEquals(ClaimFeedbackActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = open(ClaimFeedbackActivity.class, started);
        // getRootView returns the whole window, so any view id on the result screen can be looked
        // up from it.
        return activity.findViewById(R.id.lltClaimWithPointsFeedback).getRootView();
    }

    @Test
    public void photoClaimUploadsTheCroppedCameraPhotoAndShowsThePoints() throws Exception {
        signIn("dave@example.com", "dave & co"); // a password with a space and an ampersand
        // the device: a camera app and the jpg mime type
        installCameraApp();
        // The extension-to-type lookup has no entries under the test runtime, so "jpg" is
        // registered for the photo file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

        // The controller is kept so the activity can be recreated later, as on a rotation.
        ActivityController<ClaimChallengeActivity> form = Robolectric.buildActivity(ClaimChallengeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClaimChallengeActivity.class).putExtras(
                        new ClaimChallengeActivity.BundleBuilder("102").title("Snap the clock tower").type(ChallengeType.PHOTO).build())).setup();
        ClaimChallengeActivity activity = form.get();
        // Until a photo is attached only the locked claim button is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.btnClaim).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnClaimLocked).getVisibility());

        activity.findViewById(R.id.btnAttachPhoto).performClick();
        idle();
        DialogFragment choose = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AttachPhotoDialogFragment.class.getName());
        shadowOf((AlertDialog) choose.getDialog()).clickOnItem(0); // camera

        // the camera app writes a 400x300 photo where it was asked to
        ShadowActivity.IntentForResult cameraRequest = shadowOf(activity).getNextStartedActivityForResult();
        // The camera request is a chooser; the capture intent inside it names the output file.
        Intent capture = cameraRequest.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a blank 400x300 JPEG where the camera app was asked to.
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // No result data is returned; the form reads the photo from its own output file.
        shadowOf(activity).receiveResult(cameraRequest.intent, Activity.RESULT_OK, null);

        // the host runs the crop screen it asked for and hands its result back
        ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
        // Creating the crop screen is enough here: by the time create() returns it has already set
        // RESULT_OK.
        Activity crop = Robolectric.buildActivity(
                eu.janmuller.android.simplecropimage.CropImage.class, cropRequest.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        Bitmap square = android.graphics.BitmapFactory.decodeFile(
                ((Uri) cropped.getParcelableExtra("save-image-uri")).getPath());
        // A square crop of a 400x300 photo is limited by the shorter side, giving 300x300.
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);

        activity = form.recreate().get(); // the device turns: the photo stays attached
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnClaim).getVisibility());
        activity.findViewById(R.id.btnClaim).performClick();
        // Submitting closes the form; the upload is left to the service.
        assertTrue(activity.isFinishing());
        Intent service = runClaimUpload();
        // The service intent carries the path of the cropped file to upload.
        assertNotNull(service.getStringExtra(ClaimChallengeActivity.CLAIM_FILE_PATH));

        // peek leaves the intent in the queue, so feedback() can still consume it below.
        Intent result = app.peekNextStartedActivity();
        JSONObject reply = new JSONObject(result.getStringExtra(ClaimChallengeService.CLAIM_RESPONSE));
        assertTrue(reply.getString("imageLarge").endsWith(".jpg")); // the server got the re-encoded JPEG
        View screen = feedback();
        assertEquals("20 points", text(screen, R.id.txtClaimPoints));
        assertEquals("Your photo is in!", text(screen, R.id.txtClaimPointsDesc));
        assertEquals("Nice photo!", text(screen, R.id.txtCompletionMessageText));
    }

    @Test
    public void quizClaimWithTheWrongOptionShowsTheCorrectAnswer() throws Exception {
        signIn("alice@example.com", "alice123");
        // The three quiz options; the form draws one row per option, in this order.
        List<MultiMap> options = Arrays.asList(map("id", "1031", "title", "Oslo"), map("id", "1032", "title", "Bergen"),
                map("id", "1033", "title", "Tromso"));
        ClaimChallengeActivity activity = open(ClaimChallengeActivity.class, new ClaimChallengeActivity.BundleBuilder("103")
                .title("Capital quiz").type(ChallengeType.QUIZ).quizOptions(options).build());
        ViewGroup optionRows = (ViewGroup) activity.findViewById(R.id.ltQuizPredictionClaim);
        assertEquals(3, optionRows.getChildCount());
        // A quiz has no claim button, because picking an option submits it.
        assertEquals(View.GONE, activity.findViewById(R.id.ltClaimButton).getVisibility());

        View bergen = optionRows.getChildAt(1);
        assertEquals("Bergen", text(bergen, R.id.txtClaimOption));
        bergen.performClick();
        idle();
        // Picking an option asks for confirmation in a dialog shown under the tag "dialog".
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent service = runClaimUpload();
        // The option's id, not its title, is what is sent.
        assertEquals("1032", service.getStringExtra(ClaimChallengeActivity.CLAIM_OPTION_ID));

        View screen = feedback();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgClaimQuizWrong).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imgClaimQuizCorrect).getVisibility());
        // The result screen names the correct option, Oslo.
        assertEquals("Oslo", text(screen, R.id.txtClaimQuizAnswerText));
        assertEquals("0 points", text(screen, R.id.txtClaimPoints));
        assertTrue(text(screen, R.id.txtClaimPointsDesc).startsWith("Wrong answer."));
    }

    @Test
    public void keyClaimWithAWrongKeyGetsTheWrongAnswerNotification() throws Exception {
        signIn("alice@example.com", "alice123");
        ClaimChallengeActivity activity = open(ClaimChallengeActivity.class, new ClaimChallengeActivity.BundleBuilder("106")
                .title("The secret word").type(ChallengeType.KEY).build());
        // Key claims take text only, so the photo button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnAttachPhoto).getVisibility());
        ((EditText) activity.findViewById(R.id.etClaimText)).setText("abc"); // short is fine for a key
        activity.findViewById(R.id.btnClaim).performClick();
        runClaimUpload();

        assertNull(app.getNextStartedActivity()); // no result screen
        // The service reports a wrong key through a notification instead of a result screen.
        NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size()); // the progress notification is gone
        Notification wrong = all.get(0);
        assertEquals("Wrong answer", wrong.extras.getString(Notification.EXTRA_TITLE));

        // tapping it toasts the detail
        Intent tap = shadowOf(wrong.contentIntent).getSavedIntent();
        // Building the activity from the notification's saved intent stands in for the tap.
        Activity toast = Robolectric.buildActivity(SimpleToastActivity.class, tap).create().get();
        idle();
        // The activity only shows the toast and finishes.
        assertTrue(toast.isFinishing());
        assertEquals("That is not the right answer. Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiFieldClaimSendsThePickedDateInTheJsonFormat() throws Exception {
        signIn("alice@example.com", "alice123");
        // Four fields of different types with ids 1, 2, 4 and 5; the OPTION field carries its own
        // option list.
        List<MultiMap> fields = new ArrayList<MultiMap>(Arrays.asList(
                map("id", 1, "title", "Name", "type", "TEXT", "required", true),
                map("id", 2, "title", "Age", "type", "INTEGER", "required", true),
                map("id", 4, "title", "Colour", "type", "OPTION", "required", true, "options",
                        new ArrayList<MultiMap>(Arrays.asList(map("id", 1, "title", "Red"), map("id", 2, "title", "Blue")))),
                map("id", 5, "title", "Visit date", "type", "CALENDAR", "required", false)));
        ClaimChallengeActivity activity = open(ClaimChallengeActivity.class, new ClaimChallengeActivity.BundleBuilder("109")
                .title("Visitor survey").type(ChallengeType.MULTIFIELD).multiFields(fields).build());
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.ltMultiFields);
        assertEquals(5, form.getChildCount()); // four fields and the photo button
        ((EditText) form.getChildAt(0).findViewById(R.id.etClaimFieldText)).setText("Alice");
        ((EditText) form.getChildAt(1).findViewById(R.id.etClaimFieldText)).setText("33");
        ((Spinner) form.getChildAt(2).findViewById(R.id.spnClaimFieldOptions)).setSelection(2); // Blue

        // The calendar field opens a date picker under the tag "dialog".
        form.getChildAt(3).findViewById(R.id.btnClaimField).performClick();
        idle();
        CalendarDatePickerDialog picker = (CalendarDatePickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog");
        // The picker's month is zero-based, so 4 is the fifth month, which matches the "05" in the
        // entry sent below.
        picker.onDayOfMonthSelected(2024, 4, 17);
        picker.getView().findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
        idle();
        // After the pick, the field button shows the chosen date in a weekday, day, month, year
        // form.
        assertEquals("Fri, 17 May 2024", text(form.getChildAt(3), R.id.btnClaimField));

        activity.findViewById(R.id.btnClaim).performClick();
        Intent service = runClaimUpload();
        // One entry is sent per field, in form order, each as a field_id and field_entry pair.
        JSONArray entries = new JSONArray(service.getStringExtra(ClaimChallengeActivity.CLAIM_MULTIFIELD_ENTRIES));
        assertEquals(4, entries.length());
        JSONObject date = entries.getJSONObject(3);
        assertEquals(5, date.getInt("field_id"));
        // The optional date field is sent as year-month-day with a midnight time.
        assertEquals("2024-05-17 00:00:00", date.getString("field_entry"));
        // The option field sends the id of the picked option (Blue's id 2), not its title.
        assertEquals("2", entries.getJSONObject(2).getString("field_entry"));

        assertEquals("40 points", text(feedback(), R.id.txtClaimPoints)); // the server took the entries
    }

    @Test
    public void multiFieldFormClearsABadNumberAndRefusesAnEmptyRequiredField() throws Exception {
        signIn("alice@example.com", "alice123");
        List<MultiMap> fields = new ArrayList<MultiMap>(Arrays.asList(
                map("id", 1, "title", "Name", "type", "TEXT", "required", true),
                map("id", 3, "title", "Height (m)", "type", "FLOAT", "required", false)));
        list(open(ListChallengeActivity.class, ListChallengeActivity.generateParameterBundle(APIConnector.ListScope.GAME, "21")));
        List<MultiMap> medias = Arrays.asList(map(ChallengeAdapter.MEDIAS_URL, "https://vimeo.com/76979871",
                ChallengeAdapter.MEDIAS_TYPE, "vimeo")); // keyed as the challenge list it comes from names them
        ClaimChallengeActivity activity = open(ClaimChallengeActivity.class, new ClaimChallengeActivity.BundleBuilder("109")
                .title("Visitor survey").type(ChallengeType.MULTIFIELD).multiFields(fields).medias(medias).build());
        // A media entry of type vimeo makes the form show its web view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webChallengeMedia).getVisibility());
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.ltMultiFields);
        EditText name = (EditText) form.getChildAt(0).findViewById(R.id.etClaimFieldText);
        EditText height = (EditText) form.getChildAt(1).findViewById(R.id.etClaimFieldText);
        // The bad value is typed while the number field has focus, and moving the focus away
        // triggers the check.
        height.requestFocus();
        height.setText("1.2.3");
        name.requestFocus(); // leaving the number field checks it
        idle();
        // An input that is not a number is cleared instead of kept.
        assertEquals("", height.getText().toString());
        assertEquals(1, ShadowToast.shownToastCount()); // only that it is no number
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Please enter a number."));

        // The name is still empty and required, so the claim must be refused.
        activity.findViewById(R.id.btnClaim).performClick();
        // String.valueOf turns a missing toast into "null", so endsWith cannot throw while the
        // condition is polled.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Required field: Name"));
        assertFalse(activity.isFinishing());
        // No claim service was started.
        assertNull(nextClaimService());
    }

    @Test
    public void emptyTextClaimIsRefusedAndNothingIsSent() throws Exception {
        signIn("alice@example.com", "alice123");
        ClaimChallengeActivity activity = open(ClaimChallengeActivity.class, new ClaimChallengeActivity.BundleBuilder("118")
                .title("Hug a tree").type(ChallengeType.NORMAL).build());
        // A plain claim with an empty answer is refused with a toast.
        activity.findViewById(R.id.btnClaim).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Userinput problem, please try again - Please write your answer.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The pause and idle() give any late, asynchronous submit a chance to run, so the check
        // below would catch it.
        Thread.sleep(300);
        idle();
        assertNull(nextClaimService());
    }

    @Test
    public void claimProgressGoesOnceThroughThePhasesUpTo100() {
        // a photo claim: scaling and compressing the photo, writing the request with the file, reading the reply
        final List<Integer> totals = new ArrayList<Integer>();
        ClaimProgress progress = new ClaimProgress();
        // Every reported total is recorded so that the totals can be checked for order afterwards.
        progress.setProgressListener(totals::add);
        progress.setPhaseChangeListener(phase -> { });
        progress.setPhaseProgress(100);
        progress.setPhaseProgress(100);
        progress.setPhaseProgress(5);
        progress.setPhaseProgress(25);
        progress.incrementPhaseProgress(10);
        // The step size is computed from the current phase value, so the increment lands the phase
        // on 95 whatever the earlier calls left.
        progress.incrementPhaseProgress(95 - progress.getPhaseProgress());
        progress.setPhaseProgress(95);
        progress.setPhaseProgress(100);
        progress.setPhaseProgress(20);
        progress.setPhaseProgress(95);
        progress.setPhaseProgress(100);
        progress.getPhaseProgress();
        // Each recorded total must be no smaller than the one before it; on failure the whole list
        // is printed.
        for (int i = 1; i < totals.size(); i++) {
            assertTrue(totals.toString(), totals.get(i - 1) <= totals.get(i));
        }
        // After the last phase reaches 100, the overall total is 100.
        assertEquals(100, progress.getTotalProgress());

        // jumping to the upload counts the phases before it as done
        progress = new ClaimProgress();
        progress.setProgressListener(totals::add);
        // Setting the phase directly skips the earlier phases, which then count as complete.
        progress.setCurrentPhase(ClaimProgress.ClaimProgressPhase.WRITE_TO_STREAM);
        progress.setPhaseProgress(50);
        assertEquals(50, progress.getTotalProgress());
    }

    /** Position of a challenge in a loaded challenge list. */
    private static int positionOf(ListView lv, String challengeId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof MultiMap && challengeId.equals(((MultiMap) item).getString(ChallengeAdapter.ID))) {
                return i;
            }
        }
        // Fails the test with the missing id instead of returning a position.
        throw new AssertionError("challenge " + challengeId + " not listed");
    }

    private static TextView rowView(ListView lv, String challengeId, int id) {
        // The cast assumes the view with the given id is a TextView.
        return (TextView) row(lv, positionOf(lv, challengeId), id);
    }

    @Test
    public void claimedChallengeShowsAsCompletedAndItsUnlockAsAcceptedInTheOpenList() throws Exception {
        signIn("alice@example.com", "alice123");
        Activity challenges = open(ListChallengeActivity.class, ListChallengeActivity.generateParameterBundle(
                APIConnector.ListScope.GAME, "21"));
        ListView lv = list(challenges);
        // Challenge 108 starts out not accepted for Alice.
        assertFalse(((MultiMap) lv.getAdapter().getItem(positionOf(lv, "108"))).getBoolean(ChallengeAdapter.ACCEPTED));

        // "Accept" on the quiz goes straight on to its claim form
        rowView(lv, "103", R.id.btnChallengeAccept).performClick();
        // Accepting the quiz starts its claim form for a result.
        Intent form = shadowOf(challenges).getNextStartedActivityForResult().intent;
        ClaimChallengeActivity activity = open(ClaimChallengeActivity.class, form);
        ((ViewGroup) activity.findViewById(R.id.ltQuizPredictionClaim)).getChildAt(0).performClick(); // Oslo
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Option 0 (Oslo) was confirmed; runClaimUpload sends it and the reply gives 15 points.
        runClaimUpload();
        View screen = feedback();
        assertEquals("15 points", text(screen, R.id.txtClaimPoints));
        assertEquals("Correct! You unlocked a new challenge.", text(screen, R.id.txtClaimPointsDesc));

        // idle() lets the list process the claim result before its rows are read.
        idle();
        TextView claim = rowView(lv, "103", R.id.btnChallengeClaim);
        // The claim button of 103 now shows as completed.
        assertEquals(View.VISIBLE, claim.getVisibility());
        assertEquals(App.getContext().getString(R.string.txt_challenge_btn_challenge_completed), claim.getText().toString());
        // The quiz unlocked 108, which the list now shows as accepted.
        assertTrue(((MultiMap) lv.getAdapter().getItem(positionOf(lv, "108"))).getBoolean(ChallengeAdapter.ACCEPTED));
    }
}
