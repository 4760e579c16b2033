package com.brisaro.charite.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

import com.brisaro.charite.application.ChariteApplication;

/**
 * Single source of content URIs, MIME types and column names shared by the provider, the schema in
 * DBHelper and the persist tasks; changing a string here changes the database schema too.
 */
public class Contract
{
	// The authority of the app's content provider
	public static final String CONTENT_AUTHORITY = ChariteApplication.getContentProviderAutentification();
	// Base URI. (content://<authority>)
	private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	// Path component for "entspannung"-type resources.
	public static final String ENTSPANNUNG_PATH = "entspannung";
	// Columns supported by "entspannung" records.
	interface EntspannungColumns
	{
		public static final String _ID = "_id";
		public static final String DATE = "date";
		public static final String START = "start";
		public static final String END = "end";
		public static final String AUDIO = "audio";
	}

	// Path component for "accupressure"-type resources.
	public static final String ACCUPRESSURE_PATH = "accupressure";
	// Columns supported by "accupressure" records.
	interface AccupressureColumns
	{
		public static final String _ID = "_id";
		public static final String ACCUPRESSURE_DATE = "accupressure_date";
		public static final String MINUTES = "minutes";
		/**
		 * The stored column name is spelled "repititions"; the constant name differs, so raw SQL
		 * or existing data must use the column string as written.
		 */
		public static final String REPETITIONS = "repititions";
	}

	// Path component for "period"-type resources.
	public static final String PERIOD_PATH = "periods";
	// Columns supported by "period" records.
	interface PeriodColumns
	{
		public static final String _ID = "_id";
		public static final String ACTIVE = "active";
		/**
		 * Column is "number", not "period_number"; questionnaire rows link to it through their own
		 * "period_number" column.
		 */
		public static final String PERIOD_NUMBER = "number";
		public static final String BEGIN_DATE = "begin_date";
		public static final String END_DATE = "end_date";
	}

	// Path component for "answer"-type resources.
	public static final String ANSWER_PATH = "answers";
	// Columns supported by "answer" records.
	interface AnswerColumns
	{
		public static final String _ID = "_id";
		public static final String ANSWER_KEY = "answer_key";
		public static final String ANSWER_VALUE = "answer_value";
		public static final String QUESTIONNAIRE_ID = "questionnaire_id";
	}

	// Path component for "questionnaire"-type resources.
	public static final String QUESTIONNAIRE_PATH = "questionnaires";
	// Columns supported by "questionnaire" records.
	interface QuestionnaireColumns
	{
		public static final String _ID = "_id";
		/**
		 * Index of the question group to reopen, or -1 once the last group is finished.
		 */
		public static final String OPEN_GROUP_ID = "open_group_id";
		public static final String NAME = "name";
		public static final String DAY = "day";
		public static final String SUBMITTED = "submitted";
		public static final String PERIOD_NUMBER = "period_number";
	}

	/**
	 * Each resource class inherits its column constants from the matching interface, so callers
	 * write Contract.Entspannung.DATE instead of naming the interface.
	 */
	public static class Entspannung implements EntspannungColumns
	{
		// fully qualified URI for "entspannung" resources.
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(ENTSPANNUNG_PATH).build();

		// MIME type for lists of entries.
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.smf.entspannung";

		// MIME type for individual entries.
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.smf.entspannung";
	}

	public static class Accupressure implements AccupressureColumns
	{
		// fully qualified URI for "accupressure" resources.
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(ACCUPRESSURE_PATH).build();

		// MIME type for lists of entries.
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.smf.accupressure";

		// MIME type for individual entries.
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.smf.accupressure";
	}

	public static class Period implements PeriodColumns
	{
		// fully qualified URI for "period" resources.
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PERIOD_PATH).build();

		// MIME type for lists of entries.
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.smf.period";

		// MIME type for individual entries.
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.smf.period";
	}

	public static class Answer implements AnswerColumns
	{
		// fully qualified URI for "answer" resources.
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(ANSWER_PATH).build();

		// MIME type for lists of entries.
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.smf.answer";

		// MIME type for individual entries.
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.smf.answer";
	}

	public static class Questionnaire implements QuestionnaireColumns
	{
		// fully qualified URI for "questionnaire" resources.
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(QUESTIONNAIRE_PATH).build();

		// MIME type for lists of entries.
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.smf.questionnaire";

		// MIME type for individual entries.
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.smf.questionnaire";

		// Fully qualified URI for a single questionnaire.
		public static Uri getItemUri(int id)
		{
			return ContentUris.withAppendedId(CONTENT_URI, id);
		}
	}
}
