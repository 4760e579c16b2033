/*
 * Keeps per-participant state in the app's private "charite_settings" SharedPreferences and in a
 * few content-provider tables: the study start date, notification toggles and send time, password
 * hash, participant code, and per-day "viewed" or "notification sent" markers. Day markers are
 * stored as yyyy-MM-dd strings, and the matching *Today checks compare them with today's formatted
 * date, so each marker stops matching once the local day changes. The counts of open diaries, week
 * books and questionnaires come from the Questionnaire table and feed the study-end checks. Every
 * setter commits synchronously before returning.
 */
package com.brisaro.charite.persistence;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class User {

	/**
	 * Study length in days. It caps getDaysPassedFromStudyStarted and is the threshold used by
	 * canUseEntspannung and isStudyOver.
	 */
	public static final int STUDY_LENGTH_IN_DAYS = 182;

	private ChariteApplication mApp;
	private SharedPreferences mSettings;
	private SimpleDateFormat mDateFormatter;

	public User(Application app) {
		// The cast requires the ChariteApplication subclass; any other Application throws
		// ClassCastException here.
		mApp = (ChariteApplication) app;
		init();
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		mSettings = mApp.getSharedPreferences("charite_settings", Context.MODE_PRIVATE);
		// The pattern has no time part, so every stored marker has day granularity and two markers
		// from the same day compare equal.
		mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	}

	public void enableNotificationsDiary(boolean enabled) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("notifications_enabled_diary", enabled);
		edit.commit();
	}

	public boolean notificationsEnabledDiary() {
		// Diary reminders count as on until they are explicitly disabled.
		return mSettings.getBoolean("notifications_enabled_diary", true);
	}

	public void enableNotificationsWeekbook(boolean enabled) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("notifications_enabled_week", enabled);
		edit.commit();
	}

	public boolean notificationsEnabledWeekbook() {
		return mSettings.getBoolean("notifications_enabled_week", true);
	}

	/**
	 * Opens a new period row starting at dateString only when no row has active=1. Otherwise it
	 * only logs and changes nothing.
	 */
	public void startPeriod(String dateString) {
		// The count of all periods is read before the insert and becomes the new row's number.
		// With two earlier periods, the new one gets number 2.
		Cursor periods = mApp.getContentResolver().query(
				Contract.Period.CONTENT_URI, null, null, null, null);

		Cursor c = mApp.getContentResolver().query(
				Contract.Period.CONTENT_URI, null, "active=?", new String[] { "1" }, null);
		if (c.getCount() > 0) {
			Log.d("SMF", "There's a period already running. Call endPeriod(...) first.");
		} else {

			ContentValues cv = new ContentValues();
			cv.put("begin_date", dateString);
			cv.put("active", 1);
			cv.put("number", periods.getCount());

			// clear sent notifications
			SharedPreferences.Editor edit = mSettings.edit();
			// Putting null removes the key, so diaryNotificationSentToday and
			// questionnaireNotificationSentToday read false again once the new period starts.
			edit.putString("notification_diary", null);
			edit.putString("notification_questionnaire", null);
			edit.commit();

			mApp.getContentResolver().insert(Contract.Period.CONTENT_URI, cv);
		}
		periods.close();
		c.close();
	}

	public int numDiariesAvailable() {
		// Counts diary rows whose open_group_id is not negative. UserStorage restores sent diaries
		// as -1 and diaries older than a week as -2, which keeps both out of this count.
		Cursor c = mApp.getContentResolver().query(Contract.Questionnaire.CONTENT_URI,
				null, "name like ? AND open_group_id >= 0", new String[]{"tagebuch%"}, null);
		int ret = c.getCount();
		c.close();
		return ret;
	}
	
	public int numWeekBooksAvailable() {
		Cursor c = mApp.getContentResolver().query(Contract.Questionnaire.CONTENT_URI,
				null, "name like ? AND open_group_id >= 0", new String[]{"wochenbuch%"}, null);
		int ret = c.getCount();
		c.close();
		return ret;
	}
	
	public int numQuestionnairesAvailable() {
		Cursor c = mApp.getContentResolver().query(Contract.Questionnaire.CONTENT_URI,
				null, "name like ? AND open_group_id >= 0", new String[]{"fragebogen%"}, null);
		int ret = c.getCount();
		c.close();
		return ret;
	}
	
	/**
	 * True when at least one Accupressure row carries today's yyyy-MM-dd date.
	 */
	public boolean accupressureDoneToday() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		Cursor c = mApp.getContentResolver().query(
				Contract.Accupressure.CONTENT_URI, null,
				"accupressure_date=?", new String[]{dateString}, null);
		boolean doneToday = c.getCount() > 0;
		c.close();
		return doneToday;
	}

	public void setPasswordHash(String hash) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("password", hash);
		edit.commit();
	}

	public String getPasswordHash() {
		// Null until setPasswordHash has been called.
		return mSettings.getString("password", null);
	}

	public boolean isInitialized() {
		return mSettings.getBoolean("user_initialized", false);
	}

	public void setInitialized(boolean isInitialized) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("user_initialized", isInitialized);
		edit.commit();
	}

	public String getUserCode() {
		return mSettings.getString("participant_code", null);
	}

	public void setUserCode(String userCode) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("participant_code", userCode);
		edit.commit();
	}

	public boolean isInIntervention() {
		return mSettings.getBoolean("in_intervention", false);
	}

	public void setInIntervention(boolean isInIntervention) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("in_intervention", isInIntervention);
		edit.commit();
	}

	public void setEntspannungViewed() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("entspannung_viewed", dateString);
		edit.commit();
	}

	public void setLastDairyLastAdded(long date) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putLong("lastDairySet", date);
		edit.commit();
	}

	/**
	 * Counts days inclusively: the absolute day interval between today and the stored start, plus
	 * one, so the start day itself yields 1. When nothing is stored (value 0), today stands in for
	 * the start and the result is 1. Unlike getDaysPassedFromStudyStarted, this count has no upper
	 * bound.
	 */
	public int getRealDaysPassedFromStudyStarted() {
		long studyStart = mSettings.getLong("studyStartDate", 0);
		if (studyStart == 0) {
			studyStart = Util.getToday();
			setLastDairyLastAdded(studyStart);
		}

		int daysPassed = Math.abs(Util.dayIntervalToDate(Util.getToday(), studyStart)) + 1;
		return daysPassed;
	}

	/**
	 * Uses the same absolute interval without the +1 and clamps it to STUDY_LENGTH_IN_DAYS. An
	 * interval of 200 days returns 182.
	 */
	public int getDaysPassedFromStudyStarted() {
		long studyStart = mSettings.getLong("studyStartDate", 0);
		if (studyStart == 0) {
			studyStart = Util.getToday();
			setLastDairyLastAdded(studyStart);
		}

		int daysPassed = Math.abs(Util.dayIntervalToDate(Util.getToday(), studyStart));
		if (daysPassed > STUDY_LENGTH_IN_DAYS) {
			daysPassed = STUDY_LENGTH_IN_DAYS;
		}
		return daysPassed;
	}

	/**
	 * Fixes the study start lazily: the first call with nothing stored saves today, and later
	 * calls return that saved value.
	 */
	public long getStudyStartDay() {
		long date = mSettings.getLong("studyStartDate", 0);
		if (date == 0) {
			date = Util.getToday();
			setStudyStartDay(date);
		}
		return date;
	}

	public void setStudyStartDay(long date) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putLong("studyStartDate", date);
		edit.commit();
	}

	public boolean entspannungViewedToday() {
		// The empty default never equals a formatted date, so an unset marker reads as not viewed
		// today.
		String dateString = mSettings.getString("entspannung_viewed", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}

	public void setAkuViewed() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("aku_viewed", dateString);
		edit.commit();
	}

	public boolean akuViewedToday() {
		String dateString = mSettings.getString("aku_viewed", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}

	public void setDiaryNotificationSent() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("notification_diary", dateString);
		edit.commit();
	}

	public boolean diaryNotificationSentToday() {
		String dateString = mSettings.getString("notification_diary", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}
	
	/**
	 * Parsing the empty default throws ParseException, which is swallowed here, so null means that
	 * no diary notification date is recorded.
	 */
	public Date diaryNotificationSentDate() {
		String dateString = mSettings.getString("notification_diary", "");
		Date ret = null;
		try {
			ret = mDateFormatter.parse(dateString);
		} catch (ParseException e) {
		}
		return ret;
	}

	public void setQuestionnaireNotificationSent() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("notification_questionnaire", dateString);
		edit.commit();
	}

	public boolean questionnaireNotificationSentToday() {
		String dateString = mSettings.getString("notification_questionnaire", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}
	
	public Date questionnaireNotificationSentDate() {
		String dateString = mSettings.getString("notification_questionnaire", "");
		Date ret = null;
		try {
			ret = mDateFormatter.parse(dateString);
		} catch (ParseException e) {
		}
		return ret;
	}

	public void setAkuNotificationSent() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("notification_aku", dateString);
		edit.commit();
	}

	public void setEntspannungNotificationSent() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("notification_entspannung", dateString);
		edit.commit();
	}

	public boolean akuNotificationSentToday() {
		String dateString = mSettings.getString("notification_aku", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}

	public boolean entspannungNotificationSentToday() {
		String dateString = mSettings.getString("notification_entspannung", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}

	public boolean periodBeginNotificationSentToday() {
		String dateString = mSettings.getString("notification_period_begin", "");
		String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
		return dateString.equals(todayString);
	}

	/**
	 * Returns the date of the last answersTriedToSend call, or null when none is stored.
	 */
	public Date getLastAnswerSentDate() {
		String dateString = mSettings.getString("answers_tried_to_send", "");
		Date ret = null;
		try {
			ret = mDateFormatter.parse(dateString);
		} catch (ParseException e) {
		}
		return ret;
	}

	/**
	 * Formats the parsed date again and compares it with today's string. A null date means false.
	 */
	public boolean internetNotificationSentToday() {
		Date date = getLastAnswerSentDate();

		if (date !=null ) {
			String dateString = mDateFormatter.format(date);
			String todayString = mDateFormatter.format(Calendar.getInstance().getTime());
			return dateString.equals(todayString);
		} else 
		{
			return false;
		}
	}

	public void answersTriedToSend() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("answers_tried_to_send", dateString);
		edit.commit();
	}

	public boolean entspannungsLogsSended() {
		// Defaults to true, so logs count as sent while nothing has been stored.
		return mSettings.getBoolean("logs_sended", true);
	}

	public void setEntspannungsLogsSended(boolean b) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("logs_sended", b);
		edit.commit();
	}

	public void endStudy() {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("study_ended", true);
		edit.commit();
	}

	public boolean canUseEntspannung() {
		// The day part holds from a clamped count of 181 (181 + 1 >= 182). Because the count is
		// clamped at 182, it stays met after the study end. Open diaries do not block this result.
		boolean endDay = (getDaysPassedFromStudyStarted() + 1 >= STUDY_LENGTH_IN_DAYS);
		return endDay
				&& numWeekBooksAvailable() == 0
				&& numQuestionnairesAvailable() == 0;
	}

	public boolean isStudyOver() {
		// Uses the unclamped inclusive count, so the day part holds only once the interval reaches
		// 182 days (182 + 1 > 182). Diaries, week books and questionnaires must then all have no
		// open rows.
		boolean endDay = (getRealDaysPassedFromStudyStarted() > STUDY_LENGTH_IN_DAYS);
		return endDay
				&& numWeekBooksAvailable() == 0
				&& numQuestionnairesAvailable() == 0
				&& numDiariesAvailable() == 0;
	}

	public void setAkuClickedInDashboard() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mDateFormatter.format(date.getTime());
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("dashboard_aku_clicked", dateString);
		edit.commit();
	}

	public Date getAkuClickedInDashboardDate() {
		String dateString = mSettings.getString("dashboard_aku_clicked", "");
		Date ret = null;
		try {
			ret = mDateFormatter.parse(dateString);
		} catch (ParseException e) {
		}
		return ret;
	}

	public boolean akuClickedInDashboardToday() {
		GregorianCalendar date = new GregorianCalendar();
		String dateString = mSettings.getString("dashboard_aku_clicked", "");
		String nowString = mDateFormatter.format(date.getTime());
		// Compares the stored yyyy-MM-dd string with today's. An unset value (empty default) is
		// never equal.
		return dateString.equals(nowString);
	}


	/**
	 * Clears the sent markers for one tag. "dandq" clears both the diary and questionnaire
	 * markers, and an unknown tag changes nothing. tag must not be null, because equals is called
	 * on it.
	 */
	public void resetNotificationSent(String tag) {

		if (tag.equals("akupressur")) {
			SharedPreferences.Editor edit = mSettings.edit();
			edit.putString("notification_aku", null);
			edit.commit();
		}
		else if (tag.equals("dandq")) {
			SharedPreferences.Editor edit = mSettings.edit();
			edit.putString("notification_diary", null);
			edit.putString("notification_questionnaire", null);
			edit.commit();
		}
		else if (tag.equals("diary")) {
			SharedPreferences.Editor edit = mSettings.edit();
			edit.putString("notification_diary", null);
			edit.commit();
		}
		else if (tag.equals("period_begin")) {
			SharedPreferences.Editor edit = mSettings.edit();
			edit.putString("notification_period_begin", null);
			edit.commit();
		}
		else if (tag.equals("period_end")) {
			SharedPreferences.Editor edit = mSettings.edit();
			edit.putString("notification_period_end", null);
			edit.commit();
		}
		else if (tag.equals("questionnaire")) {
			SharedPreferences.Editor edit = mSettings.edit();
			edit.putString("notification_questionnaire", null);
			edit.commit();
		}

	}
	
	public int getHoursOfNotifications() {
		// With nothing stored, the notification time is 12:00: hour 12 from here and minute 0 from
		// getMinutesOfNotifications.
		return mSettings.getInt("hours_of_notification_send", 12);
	}
	
	public void setHoursOfNotifications(int hours) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putInt("hours_of_notification_send", hours);
		edit.commit();
	}
	
	public int getMinutesOfNotifications()
	{
		return mSettings.getInt("minutes_of_notification_send", 0);	
	}
	
	public void setMinutesOfNotifications(int minutes)
	{
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putInt("minutes_of_notification_send", minutes);
		edit.commit();
	}

	public boolean notificationsEnabled() {
		// True when either toggle is on. Both default to on.
		return notificationsEnabledDiary() || notificationsEnabledWeekbook();
	}

	public void enableNotifications(boolean b) {
		// Each toggle is written in its own commit.
		enableNotificationsDiary(b);
		enableNotificationsWeekbook(b);
	}
	
}
