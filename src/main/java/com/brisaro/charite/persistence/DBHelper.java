/*
 * Creates and versions the SQLite database for the five record kinds the content provider serves,
 * building each table from the column-name constants in Contract so the SQL and the provider agree
 * on names. SQLiteOpenHelper calls onCreate the first time the database file is opened and
 * onUpgrade when the stored version is older than DATABASE_VERSION. Upgrading drops and rebuilds
 * every table, so all stored periods, questionnaires, answers and session logs are lost.
 */
package com.brisaro.charite.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	// Database tables
	public static final String QUESTIONNAIRE_TABLE_NAME = "questionnaire";
	public static final String ANSWER_TABLE_NAME = "answer";
	public static final String PERIOD_TABLE_NAME = "period";
	public static final String ACCUPRESSURE_TABLE_NAME = "accupressure";
	public static final String ENTSPANNUNG_TABLE_NAME = "entspannung";
	private static final String DATABASE_NAME = "charite.db";
	// Database version
	private static final int DATABASE_VERSION = 22;

	/**
	 * The null cursor factory makes queries return the default cursor type.
	 */
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A questionnaire's period_number points at a period's number column, not at the period's
		// _id.
		db.execSQL("CREATE TABLE " + PERIOD_TABLE_NAME + "(" + Contract.PeriodColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Contract.PeriodColumns.ACTIVE + " INTEGER(1), " + Contract.PeriodColumns.PERIOD_NUMBER + " INTEGER, "+ Contract.PeriodColumns.BEGIN_DATE + " DATE, " + Contract.PeriodColumns.END_DATE + " DATE"+");");
		db.execSQL("CREATE TABLE " + QUESTIONNAIRE_TABLE_NAME + "(" + Contract.QuestionnaireColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +Contract.QuestionnaireColumns.OPEN_GROUP_ID + " INTEGER, " + Contract.QuestionnaireColumns.NAME + " TEXT, " + Contract.QuestionnaireColumns.DAY + " TEST,"+ Contract.QuestionnaireColumns.SUBMITTED + " INTEGER(1), " + Contract.QuestionnaireColumns.PERIOD_NUMBER + " INTEGER" +", FOREIGN KEY("+Contract.QuestionnaireColumns.PERIOD_NUMBER+") REFERENCES "+PERIOD_TABLE_NAME+"("+Contract.PeriodColumns.PERIOD_NUMBER+")"+ ");");
		// Each answer row is tied to its questionnaire through questionnaire_id, which matches the
		// questionnaire's _id.
		db.execSQL("CREATE TABLE " + ANSWER_TABLE_NAME + "(" + Contract.AnswerColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +Contract.AnswerColumns.ANSWER_KEY + " TEXT, " + Contract.AnswerColumns.ANSWER_VALUE + " TEXT, "+ Contract.AnswerColumns.QUESTIONNAIRE_ID + " INTEGER" +", FOREIGN KEY("+Contract.AnswerColumns.QUESTIONNAIRE_ID+") REFERENCES "+QUESTIONNAIRE_TABLE_NAME+"("+Contract.QuestionnaireColumns._ID+")"+ ");");
		// Every accupressure column is NOT NULL, so an insert that leaves out the date, minutes or
		// repetitions value is rejected.
		db.execSQL("CREATE TABLE " + ACCUPRESSURE_TABLE_NAME + "(" + 
			Contract.AccupressureColumns._ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			Contract.AccupressureColumns.ACCUPRESSURE_DATE 	+ " TEXT NOT NULL, " +
			Contract.AccupressureColumns.MINUTES 			+ " INTEGER NOT NULL, " +
			Contract.AccupressureColumns.REPETITIONS 		+ " INTEGER NOT NULL" +
		");");

		// Date, start and end are kept as text; PersistEntspannungTask writes them as "yyyy-MM-dd"
		// and "HH:mm:ss" strings.
		db.execSQL("CREATE TABLE "+ENTSPANNUNG_TABLE_NAME+"("+
			Contract.Entspannung._ID 	+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			Contract.Entspannung.DATE 	+ " TEXT NOT NULL, " +
			Contract.Entspannung.START 	+ " TEXT NOT NULL, " +
			Contract.Entspannung.END 	+ " TEXT NOT NULL," +
			Contract.Entspannung.AUDIO 	+ " TEXT NOT NULL" +
		");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// No data is migrated: each table is dropped if present, and onCreate then rebuilds them
		// empty with the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + QUESTIONNAIRE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + ANSWER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PERIOD_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + ACCUPRESSURE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + ENTSPANNUNG_TABLE_NAME);
		onCreate(db);
	}
}
