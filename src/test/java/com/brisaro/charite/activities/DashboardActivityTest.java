/*
 * Checks the dashboard under three study states prepared by AddDocumentUtilTest.startStudy: the
 * inlay headlines, texts and visibilities, which screen each tap opens, and the sliding navigation
 * drawer. Each test prepares the study data first and only then builds the activity. Two helpers
 * read a TextView's text and click a view, then report the class of the activity that click
 * started.
 */
package com.brisaro.charite.activities;

import static com.brisaro.charite.util.AddDocumentUtilTest.startStudy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.Contract;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private static String text(DashboardActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the name of the screen it starts. */
    private static String opened(DashboardActivity a, int viewId) {
        a.findViewById(viewId).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call sees only the start
        // caused by its own click; a click that starts nothing yields null and a
        // NullPointerException here.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void interventionSeesRelaxationQuestionnairesAndDiaries() {
        startStudy(15, true);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertEquals("Entspannungsübungen", text(a, R.id.inlay1_headline));
        assertEquals("Fragebögen", text(a, R.id.inlay2_headline));
        // The expected text includes the line break, so it must match the dashboard's string
        // character for character.
        assertEquals("Sie haben noch 2 offene\nFragebögen / Wochenbücher", text(a, R.id.inlay2_content));
        assertEquals("Tagebücher", text(a, R.id.inlay3_headline));
        assertEquals("Sie haben noch 7 offene Tagebücher", text(a, R.id.inlay3_content));
        assertEquals(View.GONE, a.findViewById(R.id.inlay_4).getVisibility());
        // With inlay 4 hidden, the bottom divider expected to show is the one under inlay 3, while
        // the one under inlay 1 stays gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.inlay3_divider_bot).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.inlay1_divider_bot).getVisibility());

        assertEquals(EntspannungsActivity.class.getName(), opened(a, R.id.inlay_1));
        assertEquals(QuestionaireOverviewActivity.class.getName(), opened(a, R.id.inlay_2));
        assertEquals(DiaryOverviewActivity.class.getName(), opened(a, R.id.inlay_3));
    }

    @Test
    public void finishedStudyShowsOnlyTheNote() {
        startStudy(200, false);
        // A null selection updates every questionnaire row; open_group_id -1 on all rows is the
        // state this test uses for a finished study.
        ContentValues done = new ContentValues();
        done.put("open_group_id", -1);
        ChariteApplication.instance.getContentResolver().update(Contract.Questionnaire.CONTENT_URI, done, null, null);

        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertEquals("Hinweis", text(a, R.id.inlay1_headline));
        assertEquals("Vielen Dank für Ihre Studienteilnahme! Eine weitere Dokumentation ist nicht mehr erforderlich. "
                + "Die Entspannungsübungen sind ab sofort für Sie freigeschaltet.", text(a, R.id.inlay1_content));
        assertEquals(View.GONE, a.findViewById(R.id.inlay1_button).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.inlay_2).getVisibility());
        // With its button hidden, tapping the inlay itself must start no screen, so nothing is
        // recorded.
        a.findViewById(R.id.inlay_1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // relaxation is unlocked for the waiting group once the study is over
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_entspannung).getVisibility());
        assertEquals(EntspannungsActivity.class.getName(), opened(a, R.id.btn_entspannung));
    }

    @Test
    public void drawerSlidesOpenAndItsButtonsOpenTheirScreens() {
        startStudy(0, false);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View content = a.findViewById(R.id.slideable_content);
        // The closed margin is read before the toggle so the end of the test can check the drawer
        // returns to exactly this position.
        int closed = ((LinearLayout.LayoutParams) content.getLayoutParams()).leftMargin;

        a.findViewById(R.id.nav_toggle_btn).performClick();
        // idleFor advances Robolectric's clock by one second so the slide animation runs to its
        // end before the margin is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((LinearLayout.LayoutParams) content.getLayoutParams()).leftMargin);
        assertEquals(View.GONE, a.findViewById(R.id.btn_questionnaire).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_diary).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_entspannung).getVisibility());

        // The two arrays pair by index, so a button added to one needs its screen at the same
        // position in the other. performClick fires the listener even on the hidden questionnaire
        // button, so that pairing is still checked.
        int[] buttons = {R.id.btn_dashboard, R.id.btn_diary, R.id.btn_questionnaire, R.id.btn_settings,
                R.id.btn_info, R.id.btn_contact};
        Class<?>[] screens = {DashboardActivity.class, DiaryOverviewActivity.class, QuestionaireOverviewActivity.class,
                SettingsActivity.class, InfoActivity.class, ContactActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i].getName(), opened(a, buttons[i]));
        }

        // Only a key-down event is sent, so the drawer has to close on key down for the margin
        // check below to pass.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(closed, ((LinearLayout.LayoutParams) content.getLayoutParams()).leftMargin);
    }
}
