/*
 * Exercises the love prompt end to end under Robolectric. The prompt evaluates its engagement
 * rules and shows a love dialog when they pass, then branches to a rating dialog or a feedback
 * form. It reports each outcome to a listener that this test turns into one string per event in
 * heard. Rule checks and stats writes finish off the main thread, so every step polls with
 * waitFor, which idles the main looper between short sleeps. The rating path is checked against
 * the started store intent and the stored engagement row, and the feedback path against the JSON a
 * local server received.
 */
package app.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import app.exchange.ActivityLifecycleTracker;
import app.feedback.FeedbackDialogFragment;
import engagementrules.CountRule;
import engagementrules.DefaultRule;
import engagementrules.EngagementRule;
import engagementrules.MinLaunchesRule;

import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementManager;
import com.cyronia.quickstocks.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EngagementDialogsTest {

    private AppCompatActivity activity;
    /**
     * Listener events in arrival order, one string each of id, shown, positive and message. Tests
     * wait on its size to know that an outcome was reported.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app records this launch first, so the prompt finds the stats row made.
        ActivityLifecycleTracker.STATS_EXECUTOR.submit(() -> { }).get();
    }

    /** Starts a LovePrompt under a fresh id (the database outlives a test) and waits for the love dialog. */
    private String startPassingPrompt() {
        // A nanoTime id gives a row with no earlier history, which the later assertions that
        // timesShown and timesEngaged equal 1 rely on.
        String id = "test_" + System.nanoTime();
        // This is the passing rule set: a count of 1 and zero minimum launches let the love dialog
        // appear on this first start.
        start(id, new DefaultRule(), new CountRule(1), new MinLaunchesRule(0));
        waitFor(() -> dialog("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG") != null);
        return id;
    }

    /**
     * Builds and starts a prompt with the given rules. The extra map carries the id under
     * EngagementId, which the feedback test later finds in extraInfo as "EngagementId: <id>". The
     * listener's launches argument is dropped.
     */
    private void start(String id, EngagementRule... rules) {
        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        extra.put("EngagementId", id);
        new LovePrompt(id, activity, true).setRules(rules).setExtraProperties(extra)
                .setListener((i, shown, positive, launches, message) ->
                        heard.add(i + " " + shown + " " + positive + " " + message))
                .start();
    }

    /**
     * Returns the dialog of the DialogFragment under tag, or null when no such fragment is added.
     * The waitFor conditions use that null to tell when a dialog has appeared.
     */
    private AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Clicks a button and idles the looper so the click handler and any fragment changes it starts
     * run before returning. It throws NullPointerException if no dialog is shown under tag.
     */
    private void click(String tag, int button) {
        dialog(tag).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
     * results posted from background threads get delivered. The final assertTrue fails the test if
     * the condition never held. Interruption is rethrown unchecked since waitFor declares no
     * checked exceptions.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void promptShowsTheLoveDialogOnlyWhenItsRulesPass() {
        String failing = "test_fail_" + System.nanoTime();
        // A minimum of one million launches can't be met. The listener therefore reports shown
        // false and positive false, with a message starting with the rule's name, and no love
        // dialog is added.
        start(failing, new MinLaunchesRule(1_000_000));
        waitFor(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).startsWith(failing + " false false MinLaunchesRule"));
        assertNull(dialog("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG"));

        String passing = startPassingPrompt();
        // Cancelling counts as shown but not positive, and the event's message names the cancel.
        dialog("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG").cancel();
        waitFor(() -> heard.size() == 2);
        assertEquals(passing + " true false MSLoveDialogGooglePlay: Dialog cancelled", heard.get(1));
    }

    @Test
    public void yesThenRateOpensTheStoreListingAndRecordsIt() throws Exception {
        String id = startPassingPrompt();
        click("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG", DialogInterface.BUTTON_POSITIVE);
        // Yes on the love dialog leads to the rating dialog, which appears asynchronously.
        waitFor(() -> dialog("FRAGMENT_TAG_MSENGAGE_RATING_DIALOG") != null);
        click("FRAGMENT_TAG_MSENGAGE_RATING_DIALOG", DialogInterface.BUTTON_POSITIVE);

        // Rate starts a VIEW intent for the app's store listing. Robolectric records the intent
        // instead of launching it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.cyronia.quickstocks", intent.getDataString());
        waitFor(() -> heard.size() == 1);
        assertEquals(id + " true true MSRatingDialogGooglePlay: Opened rating link", heard.get(0));
        // The stats row is read on a separate single-thread executor. One show, one engagement and
        // lastEngageResult 1 follow from opening the rating link.
        EngagementEntity row = Executors.newSingleThreadExecutor()
                .submit(() -> EngagementManager.getEngagementById(id)).get();
        assertEquals(1, row.timesShown);
        assertEquals(1, row.timesEngaged);
        assertEquals(1, row.lastEngageResult);
    }

    /** Fills the open feedback form, sets its switch, sends it and waits for the server to keep it. */
    private JsonObject send(LocalServer server, String text, String email, boolean emailOn) {
        AlertDialog form = dialog("FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG");
        ((EditText) form.findViewById(R.id.msengage_feedback_input)).setText(text);
        SwitchCompat emailSwitch = form.findViewById(R.id.msengage_feedback_email_switch);
        // The switch is turned on before the address is typed and only then set to emailOn, so the
        // false case covers an address that was entered and then switched off.
        emailSwitch.setChecked(true);
        ((EditText) form.findViewById(R.id.msengage_feedback_email)).setText(email);
        emailSwitch.setChecked(emailOn);
        // Counting before the click lets the wait detect exactly one new message, and only that
        // entry is parsed even when earlier tests left others on the server.
        int received = server.feedback().size();
        click("FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.feedback().size() == received + 1);
        return JsonParser.parseString(server.feedback().get(received)).getAsJsonObject();
    }

    @Test
    public void noOpensTheFeedbackFormWhichSendsTextAndOptedInEmailToTheServer() throws Exception {
        // The server is stopped in finally, so it doesn't outlive a failed assertion.
        LocalServer server = LocalServer.start();
        try {
            String id = startPassingPrompt();
            // No on the love dialog opens the feedback form.
            click("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG", DialogInterface.BUTTON_NEGATIVE);
            waitFor(() -> dialog("FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG") != null);
            JsonObject sent = send(server, "Charts are slow", "me@example.com", true);
            assertEquals("Charts are slow", sent.get("userMessage").getAsString());
            assertEquals("me@example.com", sent.get("userEmail").getAsString());
            // extraInfo is a text rendering of the extra properties that at least contains the
            // EngagementId line.
            assertTrue(sent.get("extraInfo").getAsString().contains("EngagementId: " + id));
            waitFor(() -> heard.size() == 1);
            assertEquals(id + " true false MSNoLoveFeedbackDialog: User sent feedback", heard.get(0));

            // The drawer's form: an address typed and then switched off is not sent.
            LinkedHashMap<String, String> extra = new LinkedHashMap<>();
            extra.put("EngagementId", "NavDrawer_SendFeedback");
            // Opens the same feedback form directly, without a prompt, under its own EngagementId.
            FeedbackDialogFragment.show(activity.getSupportFragmentManager(), extra, false);
            waitFor(() -> dialog("FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG") != null);
            sent = send(server, "More news please", "me@example.com", false);
            assertEquals("More news please", sent.get("userMessage").getAsString());
            // With the switch off, the email field is sent as OptedOut rather than left out or
            // sent as typed.
            assertEquals("OptedOut", sent.get("userEmail").getAsString());
        } finally {
            server.stop();
        }
    }
}
