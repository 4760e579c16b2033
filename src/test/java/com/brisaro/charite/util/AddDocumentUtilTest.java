/*
 * Checks which questionnaire rows AddDocumentUtil.updateIfNeeded creates for a given study day,
 * and how the provider behind Contract.Questionnaire reports types and changes. startStudy sets up
 * a participant whose study began a given number of days ago and runs the update. names then reads
 * the stored document names in _id order, so the expected lists follow insertion order. startStudy
 * is public so other test classes can build a mid-study participant the same way.
 */
package com.brisaro.charite.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddDocumentUtilTest {

    /** A logged-in participant whose study started the given number of days ago, documents added. */
    public static User startStudy(int daysAgo, boolean intervention) {
        User user = ChariteApplication.instance.getUser();
        user.setUserCode("P001");
        user.setInIntervention(intervention);
        // Moving the start day back by daysAgo places today on that study day, for example 8 gives
        // study day 8.
        user.setStudyStartDay(Util.dateByAddingDays(Util.getToday(), -daysAgo));
        // Creates every document that is due by today for that start day.
        AddDocumentUtil.updateIfNeeded(ChariteApplication.instance);
        return user;
    }

    /**
     * A null selection returns all rows. Sorting by _id lists names in the order they were
     * inserted.
     */
    private static List<String> names(String selection) {
        Cursor c = ChariteApplication.instance.getContentResolver().query(
                Contract.Questionnaire.CONTENT_URI, null, selection, null, "_id");
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }

    @Test
    public void startDayGivesOneDiary() {
        User user = startStudy(0, true);
        // On the start day only the first diary exists.
        assertEquals("[tagebuch_n1]", names(null).toString());
        assertEquals(1, user.numDiariesAvailable());
    }

    @Test
    public void dayEightClosesOldDiariesAndAddsWeekBook() {
        User user = startStudy(8, false);
        // Days 0 through 8 give 9 diaries, of which 7 are still available.
        assertEquals(9, names("name LIKE 'tagebuch%'").size());
        // The rows with open_group_id -2 are exactly these two diaries, listed in _id order.
        assertEquals("[tagebuch_n2, tagebuch_n1]", names("open_group_id = -2").toString());
        assertEquals(7, user.numDiariesAvailable());
        // A participant outside the intervention gets the waiting-group week book.
        assertEquals("[wochenbuch_n1_wartegruppe]", names("name LIKE 'wochenbuch%'").toString());
        assertEquals(0, user.numQuestionnairesAvailable());
    }

    @Test
    public void lastDayAddsQuestionnairesAndEvaluation() {
        User user = startStudy(182, true);
        assertEquals("[fragebogen_evaluation_intervention, fragebogen_n1_intervention, fragebogen_n2_intervention]",
                names("name LIKE 'fragebogen%'").toString());
        assertEquals(26, user.numWeekBooksAvailable());
        // The diary count stops at 182 instead of the 183 that days 0 through 182 would give, and
        // 26 week books match 182 / 7.
        assertEquals(182, names("name LIKE 'tagebuch%'").size());
        assertEquals(6, user.numDiariesAvailable());
    }

    @Test
    public void providerTypesAreListAndItemTypes() {
        ContentResolver resolver = ChariteApplication.instance.getContentResolver();
        // The bare content URI reports the directory type, and an id URI reports the item type.
        assertEquals("vnd.android.cursor.dir/vnd.smf.questionnaire", resolver.getType(Contract.Questionnaire.CONTENT_URI));
        assertEquals(Contract.Questionnaire.CONTENT_ITEM_TYPE, resolver.getType(Contract.Questionnaire.getItemUri(1)));
    }

    @Test
    public void openListCursorHearsInsertAndDelete() {
        ContentResolver resolver = ChariteApplication.instance.getContentResolver();
        Cursor list = resolver.query(Contract.Questionnaire.CONTENT_URI, null, null, null, null);
        // A one-element array so the anonymous observer can count into it.
        final int[] changes = {0};
        // With a null handler, onChange runs on the thread that delivers the notification, and
        // idling the looper lets that happen before each count is checked.
        list.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues values = new ContentValues();
        values.put("name", "tagebuch_n1");
        Uri row = resolver.insert(Contract.Questionnaire.CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle();
        // An insert must notify the open list cursor once, and the delete of that row must notify
        // it again.
        assertEquals(1, changes[0]);
        resolver.delete(row, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
        list.close();
    }
}
