/*
 * Exercises QuestionaireActivity against the bundled questionnaire JSON assets and its answer
 * widgets under Robolectric. The open helper builds the launch intent the tests share, with the
 * fixed questionnaire id 7 that the inserted answer rows also carry, so stored answers are found
 * when a group is shown. collect walks a view tree gathering visible texts and, on request, the
 * key/value pairs of every IAnswerView, while questionTitles walks a group's JSON for question
 * titles; the tests compare the two. The last test builds answer views from a bare attribute set
 * in a plain Activity to cover them outside the questionnaire screen.
 */
package com.brisaro.charite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisaro.charite.model.Diary;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.templates.FreetextInputView;
import com.brisaro.charite.views.templates.NumeralInputView;
import com.brisaro.charite.views.templates.NumeralInputViewDouble;
import com.brisaro.charite.views.templates.NumeralPickerView;
import com.brisaro.charite.views.templates.NumeralSelectWidget;
import com.brisaro.charite.views.templates.YesNoMaybeView;
import com.brisaro.charite.views.templates.YesNoView;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.quarovel.charite.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class QuestionaireActivityTest {

    /**
     * Asset documents checked by everyDocumentShowsAllItsQuestions; each name goes through
     * Util.getAssetFileName and must parse as JSON holding questionnaire.questiongroups.
     */
    private static final String[] DOCUMENTS = { "tagebuch_n5", "wochenbuch_n3_intervention",
            "wochenbuch_n3_wartegruppe", "fragebogen_n1_intervention", "fragebogen_n2_wartegruppe",
            "fragebogen_evaluation_intervention", "fragebogen_evaluation_wartegruppe" };

    /** Opens a group with the extras the overview lists pass: diaries their date, week books their number. */
    private QuestionaireActivity open(String name, int group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionaireActivity.class);
        intent.putExtra("id", 7);
        intent.putExtra("name", name);
        intent.putExtra("questionGroup", group);
        // new Diary(name).getDay() yields a dotted day string read as day at index 0, month at 1
        // and year at 2; the calendar is cleared first so date_long is local midnight of that day,
        // and the month is lowered by one because GregorianCalendar months count from 0.
        if (name.startsWith("tagebuch")) {
            String day = new Diary(name).getDay();
            String[] ds = day.split("\\.");
            GregorianCalendar date = new GregorianCalendar();
            date.clear();
            date.set(Integer.valueOf(ds[2]), Integer.valueOf(ds[1]) - 1, Integer.valueOf(ds[0]));
            intent.putExtra("date_long", date.getTimeInMillis());
            intent.putExtra("date", day);
        } else if (name.startsWith("wochenbuch")) {
            // Week books get their number from the file name through Util.readIdFromFileName;
            // questionnaires get neither a date nor a number.
            intent.putExtra("number", Util.readIdFromFileName(name));
        }
        return Robolectric.buildActivity(QuestionaireActivity.class, intent).setup().get();
    }

    @Test
    public void everyDocumentShowsAllItsQuestions() throws Exception {
        for (String name : DOCUMENTS) {
            // The \A delimiter matches only at the start of input, so next returns the whole asset
            // as one token.
            String json = new Scanner(RuntimeEnvironment.getApplication().getAssets()
                    .open(Util.getAssetFileName(name)), "UTF-8").useDelimiter("\\A").next();
            JSONArray groups = new JSONObject(json).getJSONObject("questionnaire").getJSONArray("questiongroups");
            // Each group gets its own activity, since the group to show is a launch extra.
            for (int g = 0; g < groups.length(); g++) {
                QuestionaireActivity activity = open(name, g);
                List<String> texts = new ArrayList<String>();
                collect(activity.findViewById(R.id.root), texts, null);
                List<String> titles = new ArrayList<String>();
                questionTitles(groups.getJSONObject(g), titles);
                // Every question title in the JSON, nested ones included, must be among the
                // visible texts; a title in a hidden TextView is skipped by collect and fails this
                // check.
                for (String title : titles) {
                    assertTrue(name + " group " + g + " lacks " + title, texts.contains(title));
                }
                // No visible text may still hold the raw $&i or <br> markers, so any such marker
                // in the assets has to be converted before it reaches a view.
                for (String text : texts) {
                    assertFalse(name + ": " + text, text.contains("$&i") || text.contains("<br>"));
                }
                String title = ((TextView) activity.findViewById(R.id.questionaireTitle)).getText().toString();
                // Diaries and week books must carry the number from their file name in the title;
                // documents starting with fragebogen are exempt.
                if (!name.startsWith("fragebogen")) {
                    assertTrue(name + ": " + title, title.contains(Util.readIdFromFileName(name)));
                }
            }
        }
    }

    @Test
    public void storedAnswersComeBackIntoTheirWidgets() {
        // Each row is a document name, a group index, then alternating answer keys and values; all
        // are stored under questionnaire id 7, the id open passes.
        String[][] answers = {
                { "tagebuch_n5", "0", "tb_5_beschwerden", "7", "tb_5_medikamente", "1",
                        "tb_5_medikament_name", "Ibuprofen", "tb_5_tabletten", "2" },
                { "tagebuch_n5", "1", "tb_5_schlaf_std", "7", "tb_5_schlaf_min", "30" },
                { "wochenbuch_n3_intervention", "0", "wb_i_3_atmung", "1", "wb_i_3_andere", "1",
                        "wb_i_3_andere_text", "Yoga", "wb_i_3_pro_woche", "4" },
                { "wochenbuch_n3_wartegruppe", "0", "wb_w_3_arbeit", "3" },
                { "fragebogen_n1_intervention", "0", "fb_i_1_ruhig", "3", "fb_i_1_schlaf", "5" } };
        for (String[] row : answers) {
            // Starting at 2 and stepping by 2 reads the key/value pairs after the name and group.
            for (int i = 2; i < row.length; i += 2) {
                ContentValues cv = new ContentValues();
                cv.put("answer_key", row[i]);
                cv.put("answer_value", row[i + 1]);
                cv.put("questionnaire_id", 7);
                RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.Answer.CONTENT_URI, cv);
            }
        }
        for (String[] row : answers) {
            QuestionaireActivity activity = open(row[0], Integer.valueOf(row[1]));
            List<String> texts = new ArrayList<String>();
            Map<String, String> values = new HashMap<String, String>();
            collect(activity.findViewById(R.id.root), texts, values);
            for (int i = 2; i < row.length; i += 2) {
                if (row[i].equals("wb_i_3_andere_text")) {
                    // the editable label is a dialog: its text comes back into the item's caption
                    assertTrue(texts.toString(), texts.contains("Andere: Yoga"));
                } else {
                    // Every other key must come back unchanged from some widget's getValues in
                    // that group, e.g. tb_5_tabletten stored as 2 must read 2.
                    assertEquals(row[i], row[i + 1], values.get(row[i]));
                }
            }
        }
    }

    @Test
    public void restoredYesKeepsTheFollowUpClosedUntilNoAndAnswersWithoutFollowUps() {
        // A stored 1 for the yes/no/maybe question must open the screen with its follow-up
        // container collapsed by a negative bottom margin, and a click on no then starts an
        // animation on that container.
        ContentValues cv = new ContentValues();
        cv.put("answer_key", "wb_w_3_arbeit");
        cv.put("answer_value", "1");
        cv.put("questionnaire_id", 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.Answer.CONTENT_URI, cv);
        QuestionaireActivity activity = open("wochenbuch_n3_wartegruppe", 0);
        shadowOf(Looper.getMainLooper()).idle(); // the first layout attaches the follow-up
        YesNoMaybeView view = QuestionaireSubmitTest.find(activity.findViewById(R.id.root), YesNoMaybeView.class);
        View container = view.findViewById(R.id.child_view_container);
        assertTrue(((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin < 0);
        view.findViewById(R.id.no_toggle).performClick();
        assertNotNull(container.getAnimation());

        // Second case: a YesNoView must count as answered after one click on yes.
        activity = open("fragebogen_n2_wartegruppe", 0);
        YesNoView smoking = QuestionaireSubmitTest.find(activity.findViewById(R.id.root), YesNoView.class);
        smoking.findViewById(R.id.yes_toggle).performClick();
        assertFalse(smoking.isEmpty());
    }

    /** Answer views as a layout builds them, before the screen configures them. */
    @Test
    public void answerViewsFromLayoutsFocusMeasureAndCheckTheTouchedNumber() {
        // A bare Activity and an empty AttributeSet give each constructor only what an inflating
        // layout passes; the calls pass as long as focus returns without throwing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        new NumeralInputView(activity, attrs).focus();
        new NumeralInputViewDouble(activity, attrs).focus();
        new NumeralPickerView(activity, attrs).focus();
        new FreetextInputView(activity, attrs).focus();

        FrameLayout row = new FrameLayout(activity);
        row.setPadding(100, 0, 0, 0); // the widget sits off the left edge, as in a matrix row
        NumeralSelectWidget widget = (NumeralSelectWidget) LayoutInflater.from(activity)
                .inflate(R.layout.q_num_sel, row, false);
        row.addView(widget);
        // Width is fixed at 600 px and height left unspecified so the widget decides its own
        // height.
        int width = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        row.measure(width, View.MeasureSpec.UNSPECIFIED); // before setRange
        widget.setRange(0, 10);
        for (int i = 0; i < 2; i++) { // the first pass sizes the buttons
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 600, row.getMeasuredHeight());
        }
        // With range 0 to 10 the child at index 3 is the button expected to select 3; x adds the
        // 100 px padding to put its centre in row coordinates, which assumes the toggle group
        // starts at the widget's left and top edges.
        View three = ((ViewGroup) widget.findViewById(R.id.tgl_grp_numeral_select)).getChildAt(3);
        float x = 100 + three.getLeft() + three.getWidth() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, three.getHeight() / 2f, 0));
        assertEquals(3, widget.getCurrentNumber());
    }

    /**
     * Depth-first walk that adds the text of each shown TextView and, when values is not null,
     * merges every IAnswerView's values into the map, later views overwriting equal keys; isShown
     * also drops views under a hidden ancestor.
     */
    private static void collect(View view, List<String> texts, Map<String, String> values) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (values != null && view instanceof IAnswerView) {
            values.putAll(((IAnswerView) view).getValues());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, values);
            }
        }
    }

    /** Titles of every question node of a group, nested ones included. */
    private static void questionTitles(Object node, List<String> titles) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if ("question".equals(object.optString("type"))) {
                titles.add(object.getString("title"));
            }
            // Only these four keys are followed when descending; question nodes under any other
            // key are not collected.
            for (String key : new String[] { "questions", "child", "childs", "items" }) {
                if (object.has(key)) {
                    questionTitles(object.get(key), titles);
                }
            }
        } else if (node instanceof JSONArray) {
            // Arrays are walked element by element, while strings and numbers end the recursion.
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                questionTitles(((JSONArray) node).get(i), titles);
            }
        }
    }
}
