/*
 * Runs the first diary, tagebuch_n1 with questionnaire id 1, through the questionnaire screen end
 * to end: validation dialogs, answers stored per group in the content provider, the closing dialog
 * and the sync service posting to a StudyBackend from TestBackend. Small helpers read state back:
 * openGroup returns the questionnaire row's open_group_id, which is -1 once the diary is complete.
 * submitted checks the submitted flag, and answers maps each stored key to its value. Storing runs
 * asynchronously, so tests poll with TestBackend.waitFor before reading.
 */
package com.brisaro.charite.activities;

import static com.brisaro.charite.util.AddDocumentUtilTest.startStudy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brisaro.charite.TestBackend;
import com.brisaro.charite.backend.ChariteService;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.views.templates.AnswerViewHolder;
import com.brisaro.charite.views.templates.MultiNumeralSelectView;
import com.brisaro.charite.views.templates.NumeralInputViewDouble;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import studybackend.StudyBackend;

/** The diary (two groups, a required scale, an optional note) filled in, stored and synced. */
@RunWith(RobolectricTestRunner.class)
public class QuestionaireSubmitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<QuestionaireActivity> open(int group) {
        Intent intent = new Intent(app, QuestionaireActivity.class);
        intent.putExtra("id", 1);
        intent.putExtra("name", "tagebuch_n1");
        intent.putExtra("questionGroup", group);
        return Robolectric.buildActivity(QuestionaireActivity.class, intent).setup();
    }

    /**
     * Clicks submit and returns the message of the most recent AlertDialog, the one that click
     * raised.
     */
    private static String submit(QuestionaireActivity a) {
        a.findViewById(R.id.submitButton).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs work the button posted, such as starting the next screen,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int openGroup() {
        Cursor c = app.getContentResolver().query(Contract.Questionnaire.getItemUri(1), null, null, null, null);
        c.moveToFirst();
        int group = c.getInt(c.getColumnIndex("open_group_id"));
        c.close();
        return group;
    }

    private boolean submitted() {
        Cursor c = app.getContentResolver().query(Contract.Questionnaire.getItemUri(1), null, "submitted=1", null, null);
        boolean submitted = c.getCount() == 1;
        c.close();
        return submitted;
    }

    private Map<String, String> answers() {
        Cursor c = app.getContentResolver().query(Contract.Answer.CONTENT_URI, null, null, null, null);
        Map<String, String> answers = new HashMap<String, String>();
        while (c.moveToNext()) {
            answers.put(c.getString(c.getColumnIndex("answer_key")), c.getString(c.getColumnIndex("answer_value")));
        }
        c.close();
        return answers;
    }

    /**
     * Depth-first search returning the first view of the given type in child order, or null if
     * there is none; it has package access because QuestionaireActivityTest uses it too.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void diaryIsValidatedStoredPerGroupAndSynced() throws Exception {
        // The user code set here is the key the backend files answers under, read back at the end
        // through answersOf.
        startStudy(0, true).setUserCode("INT1001");
        StudyBackend backend = TestBackend.start();
        QuestionaireActivity a = open(0).get();

        assertEquals("Bitte beantworten Sie die Frage Frage 1", submit(a)); // required scale empty
        click(AlertDialog.BUTTON_POSITIVE);
        // Positive on the missing-answer dialog only closes it, so no next screen may start.
        assertNull(shadowOf(a).getNextStartedActivity());

        find(a.findViewById(R.id.root), MultiNumeralSelectView.class).setValue("5");
        assertTrue(submit(a).contains("trotzdem fortfahren")); // yes/no left empty: asks
        click(AlertDialog.BUTTON_NEGATIVE); // "Weiter"
        Intent next = shadowOf(a).getNextStartedActivity();
        // Continuing past the empty yes/no moves to group 1 and records 1 as the open group.
        assertEquals(1, next.getIntExtra("questionGroup", -1));
        // The task writes open_group_id first and the answers last: wait for the answers.
        TestBackend.waitFor(() -> "5".equals(answers().get("tb_1_beschwerden")));
        assertEquals(1, openGroup());

        QuestionaireActivity b = Robolectric.buildActivity(QuestionaireActivity.class, next).setup().get();
        NumeralInputViewDouble sleep = find(b.findViewById(R.id.root), NumeralInputViewDouble.class);
        submit(b); // sleep left empty: marked, asks whether to finish
        click(AlertDialog.BUTTON_POSITIVE); // "Abbrechen"
        // The empty answer is marked on the divider held by the view's AnswerViewHolder tag;
        // setting both values must hide the marker again without another submit.
        View marker = ((AnswerViewHolder) sleep.getTag()).getDivider().findViewById(R.id.marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        sleep.setValues("7", "30"); // typed as a soft keyboard does, without key events
        assertEquals(View.INVISIBLE, marker.getVisibility());
        // Clearing earlier service starts makes the next one found the sync this submit triggers.
        shadowOf(app).clearStartedServices();
        assertTrue(submit(b).startsWith("Vielen Dank")); // the empty note is optional
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Completing the last group sets open_group_id to -1, and the answers stay stored until
        // the sync.
        assertEquals(-1, openGroup());
        assertEquals("7", answers().get("tb_1_schlaf_std"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // Runs the sync directly: afterwards the backend holds one upload for INT1001 with the
        // stored scale answer, the questionnaire is marked submitted and the local answers are
        // deleted.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ChariteService.SUBMIT_ANSWERS, sync.getIntExtra("call", -1));
        Robolectric.buildIntentService(ChariteService.class, sync).create().handleIntent();
        assertEquals(1, backend.answersOf("INT1001").size());
        assertTrue(backend.answersOf("INT1001").get(0).contains("{\"elementId\":\"tb_1_beschwerden\",\"elementValue\":\"5\"}"));
        assertTrue(submitted());
        assertEquals(0, answers().size());
        assertTrue(backend.storageOf("INT1001").contains("{\"hasBeenSentToServer\":true,\"fileName\":\"tagebuch_n1\"}"));
        backend.stop();
    }

    @Test
    public void homeKeepsTheGroupAndBackReturns() throws Exception {
        startStudy(0, true);
        ActivityController<QuestionaireActivity> controller = open(1);
        QuestionaireActivity a = controller.get();
        find(a.findViewById(R.id.root), NumeralInputViewDouble.class).setValues("7", "30");
        controller.pause().stop(); // Home
        // Stopping the screen stores what was typed and keeps group 1 open.
        TestBackend.waitFor(() -> "7".equals(answers().get("tb_1_schlaf_std")));
        assertEquals(1, openGroup());

        // restart and resume bring back the same instance a, and a submit from it completes the
        // diary with the newer values.
        controller.restart().resume();
        find(a.findViewById(R.id.root), NumeralInputViewDouble.class).setValues("8", "15");
        submit(a);
        TestBackend.waitFor(() -> "8".equals(answers().get("tb_1_schlaf_std")));
        assertEquals(-1, openGroup());

        // Back from group 1 starts the screen for group 0.
        QuestionaireActivity second = open(1).get();
        second.onBackPressed();
        assertEquals(0, shadowOf(second).getNextStartedActivity().getIntExtra("questionGroup", -1));
    }

    @Test
    public void syncKeepsEverythingOnAnotherStatus() throws Exception {
        startStudy(0, true); // code P001 is not listed: the replacement answers 401
        StudyBackend backend = TestBackend.start();
        // Seeds a completed diary with one answer so the sync has something to send.
        ContentValues done = new ContentValues();
        done.put("open_group_id", -1);
        app.getContentResolver().update(Contract.Questionnaire.getItemUri(1), done, null, null);
        ContentValues answer = new ContentValues();
        answer.put("answer_key", "tb_1_beschwerden");
        answer.put("answer_value", "5");
        answer.put("questionnaire_id", 1);
        app.getContentResolver().insert(Contract.Answer.CONTENT_URI, answer);
        Intent intent = new Intent(app, ChariteService.class).putExtra("call", ChariteService.SUBMIT_ANSWERS);

        // When the backend rejects the code, the sync must leave local state as it was: open group
        // -1, not submitted, answer kept.
        Robolectric.buildIntentService(ChariteService.class, intent).create().handleIntent();
        assertEquals(-1, openGroup());
        assertFalse(submitted());
        assertEquals("5", answers().get("tb_1_beschwerden"));
        backend.stop();
    }
}
