/*
 * Drives the survey screen against a local Parse server and checks the answer string it saves.
 * Each test starts a LocalParseServer under the app's Parse id before the activity exists. It
 * either keeps the SurveyStore singleton's survey or replaces it through start(), taps answers
 * with answer(), and reads question() and options() from the views. submitted() waits for the
 * activity to finish and returns the single TNSSurveyComplete object the server received. Its
 * answer_set holds one comma-separated entry per question: 1-based answer positions, "|" between
 * the picks of a multiple-choice question, and an empty entry for a question that was not shown.
 */
package com.ellevo.tnssurvey;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.R;
import com.pelmelix.apprecs.activity.AppQuestActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import parseserver.LocalParseServer;

@RunWith(RobolectricTestRunner.class)
public class TNSSurveyActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalParseServer server;
    private TNSSurveyActivity activity;

    @Before
    public void startServer() throws Exception {
        serve(context.getString(R.string.parse_app_id));
    }

    /** Answers Parse requests from here on as the server of that application. */
    private void serve(String applicationId) throws Exception {
        // Only one server runs at a time; the old one is stopped before a new one starts on the
        // same URL under the given application id.
        if (server != null) server.stop();
        server = new LocalParseServer(context.getString(R.string.parse_server_url), applicationId);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void surveyAnsweredToTheEndIsStoredAndMarkedDone() throws Exception {
        // This test keeps the store's own survey, whose id the stored object shows as 5.
        SurveyStore store = SurveyStore.getInstance(context);
        assertTrue(store.isSurveyAvailable());
        activity = Robolectric.buildActivity(TNSSurveyActivity.class).setup().get();

        assertEquals("How often do you check your battery level?", question());
        answer("A few times a day");
        // The two picks are keys 3 and 4 of the second question; the next question offers exactly
        // these two labels, so its options come from question 2's picks.
        answer("Battery alerts", "Battery history");
        assertEquals(asList("Battery alerts", "Battery history"), options());
        answer("Battery history");
        assertEquals("What would make the battery alerts more useful?", question());
        answer("Quiet hours");
        answer("Yes");

        JSONObject stored = submitted();
        assertTrue(stored.getBoolean("complete"));
        assertEquals("5", stored.getString("survey_id"));
        assertEquals(store.getUuid(), stored.getString("uuid"));
        // Traced: key 2 for the first question, 3|4 for the two picks, 4 for "Battery history",
        // then 4 for "Quiet hours" and 1 for "Yes".
        assertEquals("2,3|4,4,4,1", stored.getString("answer_set"));
        assertTrue(store.survey.completed);
        assertFalse(store.isSurveyAvailable());
        assertTrue(context.getSharedPreferences("tns_survey", 0).getBoolean("survey_5_completed", false));

        // the done screen follows, with survey 5's reward; its Continue opens App Quest
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TNSSurveyDone.class.getName(), next.getComponent().getClassName());
        TNSSurveyDone done = Robolectric.buildActivity(TNSSurveyDone.class, next).setup().get();
        assertEquals(View.VISIBLE, done.findViewById(R.id.third_text).getVisibility());
        done.findViewById(R.id.continue_app_quest).performClick();
        assertEquals(AppQuestActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void displayRulesShowAQuestionWhenAnyListedKeyIsSelected() throws Exception {
        // Rules name question:keys groups in parentheses, joined by "-"; a question shows when any
        // listed key of the named question was picked. With A (key 1) picked, "(1:2)" hides
        // Second, "(1:3)-(1:1, 2)" shows Third through its second group, and "1:1" without
        // parentheses still shows its question.
        start(question("First", 0, "A", "B", "C"),
                withRules(question("Second", 0, "D", "E"), "(1:2)"),
                withRules(question("Third", 0, "F", "G"), "(1:3)-(1:1, 2)"),
                withRules(question("Malformed rule", 0, "H", "I"), "1:1"));

        // Continue with nothing picked leaves the first question on screen.
        answer();
        assertEquals("First", question());
        answer("A");
        assertEquals("Third", question());
        answer("F");
        assertEquals("Malformed rule", question());
        answer("H");

        // Second was never shown, so its entry is empty: 1, empty, 1, 1.
        assertEquals("1,,1,1", submitted().getString("answer_set"));
    }

    @Test
    public void answerSourcesPickTheOptionsShown() throws Exception {
        // The sourced question offers those of its own answers whose keys were picked in question
        // 1, so picking B and D shows b and d.
        SurveyQuestion sourced = question("Sourced", 0, "a", "b", "c", "d");
        sourced.answerSourceQuestion = 1;
        SurveyQuestion alternate = question("Alternate", 0, "Yes", "No", "Maybe");
        // With useAlternateAnswers, the alternate list replaces the shown labels; picking "Yes"
        // still saves key 1, its position in the main list.
        alternate.alternateAnswers = new ArrayList<>(asList("No", "Yes"));
        alternate.useAlternateAnswers = true;
        SurveyQuestion tooFew = question("Too few", 0, "w", "x", "y", "z");
        // Question 2 had a single pick, leaving this question one option; it is skipped without
        // being shown, and its entry stays empty.
        tooFew.answerSourceQuestion = 2;
        // alternate labels that the main list lacks give the key of their position
        SurveyQuestion relabelled = question("Relabelled", 0, "Yes", "No");
        relabelled.alternateAnswers = new ArrayList<>(asList("Sure", "Not really"));
        relabelled.useAlternateAnswers = true;
        SurveyQuestion relabelledBoxes = question("Relabelled boxes", 1, "A", "B", "C");
        relabelledBoxes.alternateAnswers = new ArrayList<>(asList("x", "y", "z"));
        relabelledBoxes.useAlternateAnswers = true;
        start(question("Pick", 1, "A", "B", "C", "D"), sourced, alternate, tooFew, relabelled, relabelledBoxes);

        answer("B", "D");
        assertEquals(asList("b", "d"), options());
        answer("d");
        assertEquals(asList("No", "Yes"), options());
        answer("Yes");
        answer("Not really");
        answer("y", "z");

        // Traced per question: 2|4, 4, 1, empty for the skipped one, 2 for "Not really" at
        // position 2, and 2|3 for y and z.
        assertEquals("2|4,4,1,,2,2|3", submitted().getString("answer_set"));
    }

    @Test
    public void failedSaveKeepsTheSurveyOpenAndContinueSendsItAgain() throws Exception {
        // The server answers as another application, so the save is rejected.
        serve("another-app");
        start(question("Only", 0, "A", "B"));
        answer("B");
        // The save completes off the test thread, so the loop sleeps in 10 ms steps, up to 1000
        // times (about 10 s), idling the main looper until the connection toast appears.
        for (int i = 0; i < 1000 && !context.getString(R.string.connection_required).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(context.getString(R.string.connection_required), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(SurveyStore.getInstance(context).survey.completed);
        // After the failure, the progress screen is hidden again and the survey stays open, so
        // Continue can send it once more.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_screen).getVisibility());

        // The correct server replaces the rejecting one, so the next Continue saves the same
        // answers and completes the survey; "2" is the key of B.
        serve(context.getString(R.string.parse_app_id));
        activity.findViewById(R.id.continue_button).performClick();
        assertEquals("2", submitted().getString("answer_set"));
        assertTrue(SurveyStore.getInstance(context).survey.completed);
    }

    private static SurveyQuestion question(String text, int type, String... answers) {
        SurveyQuestion question = new SurveyQuestion();
        question.question = text;
        question.type = type;
        question.answers = new ArrayList<>(asList(answers));
        return question;
    }

    private static SurveyQuestion withRules(SurveyQuestion question, String rules) {
        question.displayRules = rules;
        return question;
    }

    /**
     * Builds survey id 1 with questions numbered from 1 in the given order, the numbers that
     * display rules and answerSourceQuestion refer to. It replaces the singleton's survey before
     * the activity is built, so the activity built afterwards sees it.
     */
    private void start(SurveyQuestion... questions) {
        Survey survey = new Survey();
        survey.id = 1;
        for (int i = 0; i < questions.length; i++) {
            questions[i].number = i + 1;
            survey.questions.add(questions[i]);
        }
        SurveyStore.getInstance(context).survey = survey;
        activity = Robolectric.buildActivity(TNSSurveyActivity.class).setup().get();
    }

    private String question() {
        return ((TextView) activity.findViewById(R.id.question)).getText().toString();
    }

    /** The options on screen: radio buttons, or the check boxes of the answer rows, by label. */
    private Map<String, CompoundButton> shown() {
        Map<String, CompoundButton> shown = new LinkedHashMap<>();
        if (activity.findViewById(R.id.radio_answers).getVisibility() == View.VISIBLE) {
            // Radio buttons sit in the first child group of radio_holder; check box rows hold the
            // box at index 0 and its label at index 1, and the LinkedHashMap keeps screen order
            // for options().
            ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.radio_holder)).getChildAt(0);
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton radio = (CompoundButton) group.getChildAt(i);
                shown.put(radio.getText().toString(), radio);
            }
        } else {
            ViewGroup rows = activity.findViewById(R.id.check_box_answers);
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(i);
                shown.put(((TextView) row.getChildAt(1)).getText().toString(), (CompoundButton) row.getChildAt(0));
            }
        }
        return shown;
    }

    private List<String> options() {
        return new ArrayList<>(shown().keySet());
    }

    /** Picks the labels, scrolls to the bottom as the user must, and taps Continue. */
    private void answer(String... labels) {
        for (String label : labels) {
            shown().get(label).performClick();
        }
        activity.onBottomReached();
        activity.findViewById(R.id.continue_button).performClick();
        // Idling runs the posted work, so the next question is on screen before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject submitted() throws InterruptedException {
        // Same wait as for the toast, here until the activity finishes after a save; a survey that
        // never finishes fails the assertion after about 10 s.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        List<JSONObject> stored = server.objects("TNSSurveyComplete");
        // Exactly one stored object is expected on the current server, so a duplicate save would
        // fail here.
        assertEquals(1, stored.size());
        return stored.get(0);
    }
}
