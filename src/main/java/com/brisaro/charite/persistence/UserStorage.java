/*
 * Converts participant state between the device and a JSON backup with three parts: userData
 * (study start date and a study-end flag), entspannungLog (relaxation log rows) and
 * currentDiariesAndQuestions (questionnaire file names with sent flags). submitData builds the
 * document from User and the content provider and posts it through ChariteApi. recoverData parses
 * a received document and writes it back through User and content-provider inserts. The fill_ and
 * load_ helpers mirror each other, mapping column names to JSON keys and back.
 */
package com.brisaro.charite.persistence;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.backend.ChariteApi;
import com.brisaro.charite.model.Diary;
import com.brisaro.charite.model.Questionnaire;
import com.brisaro.charite.model.WeekBook;
import com.brisaro.charite.util.Util;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UserStorage {

	private static final String TAG = "UserStorage";

	/**
	 * Accepts either raw JSON or a form body. If any '%' is present, the string is URL-decoded as
	 * UTF-8, and then a leading "jsonDocument=" is stripped.
	 */
	public static void recoverData(Context context, String jsonString) throws IOException {

		User user = ((ChariteApplication) context.getApplicationContext()).getUser();

		if (jsonString.contains("%")) {
			jsonString = URLDecoder.decode(jsonString, "UTF-8");
		}

		if (jsonString.startsWith("jsonDocument")) {
			jsonString = jsonString.replace("jsonDocument=", "");
		}

		Log.d(TAG, "reading user storage: " + jsonString);

		// Any exception from here on, such as a missing userData object, a bad date or a missing
		// key, is logged and swallowed. Rows inserted before the failure remain, and
		// setInitialized(true) runs only when every step succeeds.
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject userdata = root.getJSONObject("userData");
			UserStorage.load_UserData(context, userdata);

			// Both arrays are optional; an absent array simply skips that part.
			JSONArray diariesAndQuestions = root.optJSONArray("currentDiariesAndQuestions");
			if (diariesAndQuestions != null) {
				UserStorage.load_currentDiariesAndQuestions(context, user, diariesAndQuestions);
			}

			JSONArray entspannungsLog = root.optJSONArray("entspannungLog");
			if (entspannungsLog != null) {
				UserStorage.load_EntspannungLog(context, entspannungsLog);
			}

			user.setInitialized(true);

		} catch (Exception e) {
			Log.e("SMF", "ERROR: while trying to parse user storage json data!");
		}
	}

	public static int submitData(Context context) throws JSONException, IOException {

		ContentResolver resolver = context.getContentResolver();

		JSONObject backupJSON = new JSONObject();
		User user = ((ChariteApplication) context.getApplicationContext()).getUser();

		//UserData 
		backupJSON.put("userData", fill_UserData(user));

		// EntspannungLog 
		JSONArray entspannungLogJSON = fill_EntspannungLog(resolver);
		backupJSON.put("entspannungLog", entspannungLogJSON);

		// currentDiariesAndQuestions
		JSONArray currentDiariesAndQuestionsJSON = fill_CurrentDiariesAndQuestionsJSON(context, resolver);
		backupJSON.put("currentDiariesAndQuestions", currentDiariesAndQuestionsJSON);

		String data = backupJSON.toString();
		Log.d(TAG, data);
		// Returns the HTTP status code. The response body is not read here, only closed.
		Response response = ChariteApi.getInstance().submitUserStorage(data);
		response.close();

		return response.code();
	}



	private static JSONObject fill_UserData(User user) throws JSONException {
		JSONObject userDataJSON = new JSONObject();

		// getStudyStartDay saves today as the start when none is stored, so submitting can also
		// fix the start date.
		GregorianCalendar g = Util.getCalendarFromTime(user.getStudyStartDay());
		Date date = g.getTime();

		@SuppressLint("SimpleDateFormat")
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String start_day = format.format(date);

		userDataJSON.put("study_start_date", start_day);
		// isStudyOver runs three content queries to compute this flag.
		userDataJSON.put("studyEnd", user.isStudyOver());
		return userDataJSON;
	}

	private static void load_UserData(Context context, JSONObject user_data) throws ParseException {
		User user = ((ChariteApplication) context.getApplicationContext()).getUser();

		// A missing key yields null, and the stored start date is then left unchanged.
		String study_start_day = user_data.optString("study_start_date", null);
		if (study_start_day != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Parses to local midnight in the default time zone, which is then stored as epoch
			// milliseconds.
			Date startDate = format.parse(study_start_day);

			long start_time = startDate.getTime();

			Log.d(TAG, "Study_start_date: " + Util.toString(start_time) + " from " + study_start_day);

			user.setStudyStartDay(start_time);
		}
	}

	private static JSONArray fill_EntspannungLog(ContentResolver resolver) throws JSONException {
		JSONArray entspannungLogJSON = new JSONArray();
		// Rows are ordered by the date column. The audio column is sent under the key "filename",
		// and load_EntspannungLog maps it back.
		Cursor cursor = resolver.query(Contract.Entspannung.CONTENT_URI, null, null, null, "date");

		// iterate over log values
		if (cursor.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);

				String date = values.getAsString("date");
				String start = values.getAsString("start");
				String end = values.getAsString("end");
				String audio = values.getAsString("audio");

				JSONObject log = new JSONObject();
				log.put("date", date);
				log.put("start", start);
				log.put("end", end);
				log.put("filename", audio);

				entspannungLogJSON.put(log);

			} while (cursor.moveToNext());
		}

		cursor.close();
		return entspannungLogJSON;
	}

	private static void load_EntspannungLog(Context context, JSONArray logs) throws JSONException {
		ContentResolver resolver = context.getContentResolver();

		for (int i = 0; i < logs.length(); i++) {
			JSONObject log = logs.getJSONObject(i);

			// getString throws when any of these four keys is missing, which ends the whole
			// restore.
			String date = log.getString("date");
			String start = log.getString("start");
			String end = log.getString("end");
			String audio = log.getString("filename");

			ContentValues values = new ContentValues();
			values.put( "date", date);
			values.put( "start",  start);
			values.put( "end", end);
			values.put( "audio", audio);

			resolver.insert(Contract.Entspannung.CONTENT_URI, values);
		}

	}

	private static JSONArray fill_CurrentDiariesAndQuestionsJSON(Context context, ContentResolver resolver) throws JSONException {
		JSONArray currentDiariesAndQuestionsJSON = new JSONArray();

		Cursor cursor = resolver.query(Contract.Questionnaire.CONTENT_URI, null, null, null, null);

		// iterate over diaries and questions values
		if (cursor.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);

				JSONObject questionnaireJSON = new JSONObject();

				// Only the value 1 counts as sent; null or any other value becomes false.
				Integer submitted = values.getAsInteger("submitted");
				if (submitted != null && submitted == 1) {
					questionnaireJSON.put("hasBeenSentToServer", true);
				} else {
					questionnaireJSON.put("hasBeenSentToServer", false);
				}

				questionnaireJSON.put("fileName", values.getAsString("name"));
				currentDiariesAndQuestionsJSON.put(questionnaireJSON);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return currentDiariesAndQuestionsJSON;
	}

	private static void load_currentDiariesAndQuestions(Context context, User user, JSONArray diariesAndQuestions) throws JSONException, ParseException {

		for (int i = 0; i < diariesAndQuestions.length(); i++) {
			JSONObject entry = diariesAndQuestions.getJSONObject(i);

			boolean bSentToServer = entry.getBoolean("hasBeenSentToServer");
			String filename = entry.getString("fileName");
			// Stored names have no ".json" suffix, so it is removed before the prefix checks.
			if (filename.endsWith(".json")) {
				filename = filename.replace(".json", "");
			}

			ContentValues cv = new ContentValues();

			if (filename.startsWith("tagebuch")) {
				Diary diary = new Diary(filename);

				cv.put("name", diary.getName());
				cv.put("day", diary.getDay());

				// The diary day is parsed as dd.MM.yyyy, and its interval to today decides the
				// state. A negative interval skips the entry. More than 7 gives -2, which
				// numDiariesAvailable leaves out. Otherwise the value is -1 when sent and 0 when
				// still open; for example, an interval of 3 that was not sent gives 0.
				long day = parseDay(diary.getDay());
				long today = Util.getToday();
				int passed = Util.dayIntervalToDate(day, today);

				if (passed < 0)
					continue;

				if (passed > 7) {
					cv.put("open_group_id", -2);
				} else {
					cv.put("open_group_id", bSentToServer ? -1 : 0);
				}
				cv.put("submitted", bSentToServer);
			}

			else if (filename.startsWith("wochenbuch")) {
				WeekBook weekBook = new WeekBook(filename);

				// Week book n becomes due n*7 days after the study start; id 2 is due after 14
				// days. Entries whose due day is after today are skipped.
				int time = Integer.valueOf(Util.readIdFromFileName(filename)) * 7;
				long day = Util.dateByAddingDays(user.getStudyStartDay(), time);

				if (day > Util.getToday()) continue;

				cv.put("name", weekBook.getName());
				cv.put("day", weekBook.getDay());
				cv.put("open_group_id", bSentToServer ? -1 : 0);
				cv.put("submitted", bSentToServer);
			}

			else if (filename.startsWith("fragebogen_evaluation")) {

				// This branch must come before the plain "fragebogen" check, since that prefix
				// also matches these names. The evaluation is restored only once six months have
				// passed since the study start.
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTimeInMillis(user.getStudyStartDay());
				calendar.add(Calendar.MONTH, 6);

				if (calendar.getTimeInMillis() > Util.getToday()) {
					continue;
				}

				cv.put("name", filename);

				cv.put("open_group_id", bSentToServer ? -1 : 0);
				cv.put("submitted", bSentToServer);
			}

			else if (filename.startsWith("fragebogen")) {

				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTimeInMillis(user.getStudyStartDay());
				// Questionnaire n becomes due n*3 months after the start, so id 2 is due after six
				// months. Entries not yet due are skipped.
				calendar.add(Calendar.MONTH, Integer.valueOf(Util.readIdFromFileName(filename)) * 3);

				if (calendar.getTimeInMillis() > Util.getToday()) {
					continue;
				}

				Questionnaire q = new Questionnaire(filename);

				cv.put("name", q.getName());

				cv.put("open_group_id", bSentToServer ? -1 : 0);
				cv.put("submitted", bSentToServer);
			}

			context.getContentResolver().insert(Contract.Questionnaire.CONTENT_URI, cv);
		}
	}

	/**
	 * Converts a dd.MM.yyyy string to epoch milliseconds at local midnight. It throws
	 * ParseException on any other format.
	 */
	private static long parseDay(String day) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		Date parsed = format.parse(day);
		return parsed.getTime();
	}
}
