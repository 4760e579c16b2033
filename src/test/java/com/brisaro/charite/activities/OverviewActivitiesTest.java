/*
 * Checks, under Robolectric, that the two overview screens build their lists from the study state
 * that startStudy seeds, and that clicking a row starts the questionnaire screen with the right
 * extras. Each test seeds a user and builds the activity through setup so its list is filled. It
 * then reads the row captions with titles, opens a row with open and asserts on the returned
 * Bundle. Expected dates come from Util applied to the user's study start day, so they follow the
 * seeded start rather than a fixed calendar day.
 */
package com.brisaro.charite.activities;

import static com.brisaro.charite.util.AddDocumentUtilTest.startStudy;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaro.charite.util.Util;
import com.brisaro.charite.persistence.User;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivitiesTest {

    /**
     * Reads the text_view caption of each child of questionaire_list in display order; every row
     * is expected to hold such a TextView.
     */
    private static List<String> titles(Activity a) {
        ViewGroup list = (ViewGroup) a.findViewById(R.id.questionaire_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
        }
        return titles;
    }

    /** Clicks the given row and returns the extras of the questionnaire screen it starts. */
    private static Bundle open(Activity a, int row) {
        ((ViewGroup) a.findViewById(R.id.questionaire_list)).getChildAt(row).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each call to open
        // checks the intent of its own click.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionaireActivity.class.getName(), started.getComponent().getClassName());
        return started.getExtras();
    }

    @Test
    public void diaryOverviewListsOpenDiariesAndOpensOne() {
        // startStudy(8, true) is expected to leave seven diary rows, oldest first: the first dated
        // two days after the study start and the last dated today.
        User user = startStudy(8, true);
        Activity a = Robolectric.buildActivity(DiaryOverviewActivity.class).setup().get();

        List<String> titles = titles(a);
        assertEquals(7, titles.size());
        long start = user.getStudyStartDay();
        assertEquals("Tagebuch vom " + Util.toString(Util.dateByAddingDays(start, 2)), titles.get(0));
        assertEquals("Tagebuch vom " + Util.toString(Util.getToday()), titles.get(6));

        // Row 6 is today's diary, expected to open tagebuch_n9 at question group 0 with its date
        // passed both as text and as the millisecond value from Util.getToday.
        Bundle extras = open(a, 6);
        assertEquals("tagebuch_n9", extras.getString(QuestionaireActivity.INTENT_EXTRA_NAME));
        assertEquals(1, extras.getInt(QuestionaireActivity.INTENT_EXTRA_ID)); // added first, newest day down
        assertEquals(Util.toString(Util.getToday()), extras.getString(QuestionaireActivity.INTENT_EXTRA_DATE));
        assertEquals(Util.getToday(), extras.getLong(QuestionaireActivity.INTENT_EXTRA_DATE_LONG));
        assertEquals(0, extras.getInt(QuestionaireActivity.INTENT_EXTRA_QUESTION_GROUP));
    }

    @Test
    public void questionnaireOverviewListsQuestionnairesThenWeekBooks() {
        // 182 study days give 182 / 7 = 26 week books, listed after the three questionnaires; the
        // first is dated start plus 7 days, the last start plus 26 * 7 = 182 days.
        User user = startStudy(182, false);
        Activity a = Robolectric.buildActivity(QuestionaireOverviewActivity.class).setup().get();

        List<String> titles = titles(a);
        assertEquals(3 + 26, titles.size());
        assertEquals("[Fragebogen 1, Fragebogen 2, Evaluationsfragebogen]", titles.subList(0, 3).toString());
        long start = user.getStudyStartDay();
        assertEquals("Wochenbuch vom " + Util.toString(Util.dateByAddingDays(start, 7)), titles.get(3));
        assertEquals("Wochenbuch vom " + Util.toString(Util.dateByAddingDays(start, 26 * 7)), titles.get(28));

        Bundle extras = open(a, 2);
        assertEquals("fragebogen_evaluation_wartegruppe", extras.getString(QuestionaireActivity.INTENT_EXTRA_NAME));
        assertEquals(0, extras.getInt(QuestionaireActivity.INTENT_EXTRA_QUESTION_GROUP));

        // Row 4 is the second week book, so its name ends in n2 and its number extra is the string
        // "2", not an int.
        extras = open(a, 4);
        assertEquals("wochenbuch_n2_wartegruppe", extras.getString(QuestionaireActivity.INTENT_EXTRA_NAME));
        assertEquals("2", extras.getString(QuestionaireActivity.INTENT_EXTRA_NUMBER));
        assertEquals(0, extras.getInt(QuestionaireActivity.INTENT_EXTRA_QUESTION_GROUP));
    }
}
