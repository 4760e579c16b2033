/*
 * Brings the Questionnaire table in line with how far the user is into the study, telling document
 * kinds apart by name prefix. It keeps one tagebuch diary per day, one wochenbuch weekbook per
 * full week, fragebogen follow-ups from days 91 and 182, and an evaluation questionnaire from day
 * 182. updateIfNeeded does nothing without a participant code; it checks the evaluation on every
 * call and the other steps at most once per hour, recording the time in shared preferences. The
 * method is synchronized on the class, so the background-thread variant and direct callers never
 * overlap. Finally, disableDiariesIfNeeded marks older diaries closed.
 */
package com.brisaro.charite.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.model.Diary;
import com.brisaro.charite.model.WeekBook;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddDocumentUtil {
	/**
	 * Preferences key holding the wall-clock millis of the last full update; when absent it reads
	 * as 0, so the first call always runs.
	 */
	private static final String LAST_CHECKED = "AddDocumentUtil_lastChecked";
    public static String TAG = AddDocumentUtil.class.getSimpleName();

    /**
     * Starts a fresh thread on each call; overlapping calls queue on the class lock of
     * updateIfNeeded.
     */
    public static void updateIfNeededInBackground(final ChariteApplication app) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateIfNeeded(app);
            }
        }).start();
    }

    public synchronized static void updateIfNeeded(ChariteApplication app) {
        Log.d(TAG, "updateIfNeeded");
        // data for this function
        User mUser = app.getUser();

        if (mUser.getUserCode() != null && !mUser.getUserCode().equals("")) {
            // Runs before the hourly throttle, so the evaluation check is never held back by it.
            // The result is true only if an evaluation row existed before this call, so the call
            // that inserts it still reports false.
            boolean ready = updateQuestionairesEvaluationIfNeccessary(app, mUser);
            if (ready) {
                Log.d(TAG, "Study is over!");
            }

            SharedPreferences prefs = ChariteApplication.getPrefs();
            long lastCheck = prefs.getLong(LAST_CHECKED, 0);

            // Math.abs also treats a stored time up to an hour in the future as recent. Example: a
            // last check 40 minutes ago gives 2,400,000 ms, which is below 3,600,000, so
            // everything below is skipped.
            if (Math.abs((lastCheck - System.currentTimeMillis())) < TimeUnit.HOURS.toMillis(1)) {
                Log.d(TAG, "skip checking");
                return;
            }
            // The timestamp is written before the updates run, so if one of them throws, the next
            // try still waits out the hour.
            prefs.edit().putLong(LAST_CHECKED, System.currentTimeMillis()).commit();
            updateDiaryListIfNeccessary(app, mUser);
            updateWeekListIfNeccessary(app, mUser);
            updateQuestionairesIfNeccessary(app, mUser);

            // Runs after diaries are added, so freshly inserted rows are also considered for
            // closing.
            disableDiariesIfNeeded(app, mUser);
        }

    }

    private static void updateQuestionairesIfNeccessary(Context context, User mUser) {
        int daysPassed = mUser.getRealDaysPassedFromStudyStarted();
        String group;
        ContentValues values;
        // Counts follow-up questionnaires only; the NOT LIKE excludes evaluation rows, which also
        // start with fragebogen.
        Cursor queCursor = context.getContentResolver().query(Contract.Questionnaire.CONTENT_URI, null,
                "name LIKE ? AND name NOT LIKE ?", new String[]{"fragebogen%", "fragebogen_evaluation%"}, "_id DESC");
        int numQuestionnaires = queCursor.getCount();
        queCursor.close();
        // Both checks use the count taken before any insert. With no follow-ups yet on day 200, n1
        // and n2 are both added in this call; with one existing on day 182, only n2 is added.
        if (numQuestionnaires < 1 && daysPassed >= 91) {
            if (mUser.isInIntervention()) {
                group = "intervention";
            } else {
                group = "wartegruppe";
            }

            values = new ContentValues();
            values.put("name", "fragebogen_n1_" + group);
            values.put("open_group_id", 0);
            values.put("submitted", false);
            context.getContentResolver().insert(Contract.Questionnaire.CONTENT_URI, values);
            Log.d(TAG, "added: fragebogen_1_" + group);
        }

        if (numQuestionnaires < 2 && daysPassed >= 182) {
            if (mUser.isInIntervention()) {
                group = "intervention";
            } else {
                group = "wartegruppe";
            }

            values = new ContentValues();
            values.put("name", "fragebogen_n2_" + group);
            values.put("open_group_id", 0);
            values.put("submitted", false);
            context.getContentResolver().insert(Contract.Questionnaire.CONTENT_URI, values);
            Log.d(TAG, "added: fragebogen_2_" + group);
        }
    }

    private static boolean updateQuestionairesEvaluationIfNeccessary(Context context, User mUser) {
        int daysPassed = mUser.getRealDaysPassedFromStudyStarted();
        Cursor queCursor = context.getContentResolver().query(Contract.Questionnaire.CONTENT_URI, null,
                "name LIKE ?", new String[]{"fragebogen_evaluation%"}, "_id DESC");
        int numQueEvaluation = queCursor.getCount();
        queCursor.close();
        String group;
        ContentValues values;
        if (numQueEvaluation < 1 && daysPassed >= 182) {
            if (mUser.isInIntervention()) {
                group = "intervention";
            } else {
                group = "wartegruppe";
            }

            values = new ContentValues();
            values.put("name", "fragebogen_evaluation_" + group);
            values.put("open_group_id", 0);
            values.put("submitted", false);
            context.getContentResolver().insert(Contract.Questionnaire.CONTENT_URI, values);
            Log.d(TAG, "added: fragebogen_evaluation_" + group);
        }
        return numQueEvaluation > 0;
    }

    // Fuegt der Datenbank die Wochenbuecher hinzu, die für den Benutzer
    // verfuegbar sein sollen.
    private static void updateWeekListIfNeccessary(Context context, User mUser) {
        long today = Util.getToday();
        Cursor weekCursor = context.getContentResolver().query(Contract.Questionnaire.CONTENT_URI, null,
                "name LIKE ?", new String[]{"wochenbuch%"}, "_id DESC");
        // Unlike the questionnaire checks, this uses getDaysPassedFromStudyStarted capped at the
        // study length, and counts only whole weeks, so day 20 gives 2 weekbooks.
        int daysPassed = mUser.getDaysPassedFromStudyStarted();
        if (daysPassed >= User.STUDY_LENGTH_IN_DAYS) {
            daysPassed = User.STUDY_LENGTH_IN_DAYS;
        }
        int weeksPassed = daysPassed / 7;
        int numWeekBooks = weekCursor.getCount();
        if (numWeekBooks == weeksPassed) {
            weekCursor.close();
            return;
        } else if (numWeekBooks > weeksPassed) { //too many weekbooks
            int numToBeDeleted = numWeekBooks - weeksPassed;
            weekCursor.moveToFirst();
            for (int deleted = 0; deleted < numToBeDeleted; deleted++) {
                int id = weekCursor.getInt(weekCursor.getColumnIndex("_id"));
                context.getContentResolver().delete(Contract.Questionnaire.CONTENT_URI,
                        "_id=?",
                        new String[]{id + ""});
                if (!weekCursor.moveToNext()) {
                    break;
                }
            }
        }
        weekCursor.close();

        String group;
        ContentValues values;
        // Appends the missing week numbers in order: with 1 stored and 3 weeks passed, weekbooks 2
        // and 3 are inserted, each storing its week number in day. The date computed from j is
        // used only in the log.
        int i = numWeekBooks;
        for (int j = 0; i < weeksPassed; i++, j += 7) {
            long now = Util.dateByAddingDays(today, -j);
            String day = Util.toString(now);
            Log.d("NavigationActivity", "Add WeekBook " + day);
            if (mUser.isInIntervention()) {
                group = "intervention";
            } else {
                group = "wartegruppe";
            }
            WeekBook weekBook = new WeekBook(null, i + 1, group, 0, i + 1);

            values = new ContentValues();
            values.put("name", weekBook.getName());
            values.put("open_group_id", 0);
            values.put("submitted", false);
            values.put("day", String.valueOf(i + 1));
            context.getContentResolver().insert(Contract.Questionnaire.CONTENT_URI, values);
            Log.d(TAG, "added: " + weekBook.getName());
        }
    }

    // Fuegt der Datenbank die Tagebuecher hinzu, die für den Benutzer
    // verfuegbar sein sollen.
    private static void updateDiaryListIfNeccessary(Context context, User mUser) {
        Cursor diariesCursor = context.getContentResolver().query(Contract.Questionnaire.CONTENT_URI, null,
                "name LIKE ?", new String[]{"tagebuch%"}, "_id DESC");

        // The +1 counts the start day itself, so one diary is expected on day 0; the cap keeps the
        // total at the study length.
        int daysPassed = mUser.getDaysPassedFromStudyStarted() + 1;
        if (daysPassed > User.STUDY_LENGTH_IN_DAYS) {
            daysPassed = User.STUDY_LENGTH_IN_DAYS;
        }
        int numDiaries = diariesCursor.getCount();
        if (numDiaries == daysPassed) {
            diariesCursor.close();
            return;
        } else if (numDiaries > daysPassed) { //too many diaries
            // should never reach this
            int numToBeDeleted = numDiaries - daysPassed;
            // Descending _id order means the newest diaries are removed first.
            diariesCursor.moveToFirst();
            for (int deleted = 0; deleted < numToBeDeleted; deleted++) {
                int id = diariesCursor.getInt(diariesCursor.getColumnIndex("_id"));
                context.getContentResolver().delete(Contract.Questionnaire.CONTENT_URI, "_id=?", new String[]{"" + id});
                if (!diariesCursor.moveToNext()) {
                    break;
                }
            }
        }
        diariesCursor.close();

        String group;
        ContentValues values;
        long today = Util.getToday();
        // Counts down from the highest missing diary number, stepping one day back per row. With 5
        // expected and 3 stored, diary 5 is dated today and diary 4 yesterday. Here day holds a
        // date string, whereas weekbooks store a week number.
        for (int i = daysPassed, j = 0; i > numDiaries; j++, i--) {

            long now = Util.dateByAddingDays(today, -j);
            String day = Util.toString(now);

            if (mUser.isInIntervention()) {
                group = "intervention";
            } else {
                group = "wartegruppe";
            }
            Diary diary = new Diary(null, i, group, 0);
            Log.d("NavigationActivity", "Add Diary " + diary.getDay());

            values = new ContentValues();
            values.put("name", diary.getName());
            values.put("open_group_id", 0);
            values.put("submitted", false);
            values.put("day", day);
            context.getContentResolver().insert(Contract.Questionnaire.CONTENT_URI, values);
            Log.d(TAG, diary.getName());
        }
    }

    /**
     * Reads every diary row back, sorts the rows by Diary's own ordering, and sets open_group_id
     * to -2 on the first daysPassed minus 7 of them. Example: on real day 10 the first three
     * sorted diaries are closed, and before day 8 none are. Rows closed earlier are updated again
     * on each run.
     */
    public static void disableDiariesIfNeeded(Context context, User mUser) {
        List<Diary> diaries = new ArrayList<>();
        // reload diaries from db
        Cursor c = context.getContentResolver().query(Contract.Questionnaire.CONTENT_URI, null,
                "name like ?", new String[]{"tagebuch%"}, "_id");
        // Uses the real day count, like the questionnaire checks, not the count that sized the
        // diary list.
        int daysPassed = mUser.getRealDaysPassedFromStudyStarted();
        ContentValues row;
        while (c.moveToNext()) {
            row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            int id = row.getAsInteger("_id");
            String name = row.getAsString("name");
            String day = row.getAsString("day");
            int openGroupIndex = row.getAsInteger("open_group_id");

            Diary diary = new Diary(name);
            diary.setId(id);
            diary.setOpenGroupIndex(openGroupIndex);
            diary.setDay(day);
            diaries.add(diary);
        }
        c.close();

        Collections.sort(diaries);

        for (int i = 0; i < daysPassed - 7 && i < diaries.size(); i++) {
            Diary diary = diaries.get(i);

            Log.d(TAG, "Tagebuch " + diary.getName() + " wird entfernt.");
            ContentValues values = new ContentValues();
            // -2 marks a closed diary
            values.put("open_group_id", -2);
            context.getContentResolver().update(Contract.Questionnaire.CONTENT_URI, values, "_id=?", new String[]{diary.getId() + ""});
        }
    }
}
