package com.brisaro.charite.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class ChariteContentProvider extends ContentProvider {
  public static String AUTHORITY = "com.brisaro.charite.provider.ChariteContentProvider";

  private DBHelper dbHelper;
  /**
   * Shared by all instances and built once by setUriMatcher; volatile makes the fully built
   * matcher visible to other threads.
   */
  private static volatile UriMatcher uriMatcher;

  // The incoming URI matches the QUESTIONNAIRE URI pattern
  private static final int QUESTIONNAIRE = 100;

  // The incoming URI matches the QUESTIONNAIRE ID URI pattern
  private static final int QUESTIONNAIRE_ID = 110;

  /**
   * Maps column names a query may request to table columns; when the caller passes a null
   * projection, the builder selects every column in the map.
   */
  private static HashMap<String, String> questoinnaireProjectionMap = new HashMap<String, String>();

  static {
    // Identity mappings: names a client requests are the table's own column names.
    questoinnaireProjectionMap.put("_id", "_id");
    questoinnaireProjectionMap.put("name", "name");
    questoinnaireProjectionMap.put("day", "day");
    questoinnaireProjectionMap.put("open_group_id", "open_group_id");
    questoinnaireProjectionMap.put("submitted", "submitted");
    questoinnaireProjectionMap.put("period_number", "period_number");
  }
  
  // The incoming URI matches the ANSWERS URI pattern
  private static final int ANSWERS = 200;

  // The incoming URI matches the ANSWER ID URI pattern
  private static final int ANSWER_ID = 210;


  private static HashMap<String, String> answerProjectionMap;
  
  /*
   * Accupressure table
   */
  
  private static final int ACCUPRESSURE = 400;
  private static final int ACCUPRESSURE_ID = 410;
  
  private static HashMap<String, String> accupressureProjectionMap;

  static {
    accupressureProjectionMap = new HashMap<String, String>();
    accupressureProjectionMap.put("_id", "_id");
    accupressureProjectionMap.put("accupressure_date", "accupressure_date");
    accupressureProjectionMap.put("minutes", "minutes");
    accupressureProjectionMap.put("repititions", "repititions");
  }
  
  /*
   * Period table
   */
  
  // The incoming URI matches the PERIODS URI pattern
  private static final int PERIODS = 300;
  
  // The incoming URI matches the PERIOD ID URI pattern
  private static final int PERIOD_ID = 310;
  
  private static HashMap<String, String> periodProjectionMap;
  
  static {
    periodProjectionMap = new HashMap<String, String>();
    periodProjectionMap.put("_id", "_id");
    periodProjectionMap.put("active", "active");
    periodProjectionMap.put("begin_date", "begin_date");
    periodProjectionMap.put("end_date", "end_date");
    periodProjectionMap.put("number", "number");
  }
  
  /*
   * Entspannungs table
   */

  private static final int ENTSPANNUNG = 500;
  private static final int ENTSPANNUNG_ID = 510;
  
  private static HashMap<String, String> entspannungProjectionMap;
  
  static {
    entspannungProjectionMap = new HashMap<String, String>();
    entspannungProjectionMap.put("_id", "_id");
    entspannungProjectionMap.put("date", "date");
    entspannungProjectionMap.put("start", "start");
    entspannungProjectionMap.put("end", "end");
    entspannungProjectionMap.put("audio", "audio");
  }
  
  
  /**
   * Deletes from the table the URI names, restricted to one _id for single-row URIs, and returns
   * the number of rows removed.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    
    int count = 0;
    // Each entry point repeats this check, so the matcher exists whichever method runs first.
    if (uriMatcher == null) {
      setUriMatcher();
    }
    // There is no default case here: an unmatched URI deletes nothing and returns 0 instead of
    // throwing as the other methods do.
    switch (uriMatcher.match(uri)) {
      case QUESTIONNAIRE:
        // A null selection deletes every row in the table.
        count = db.delete("questionnaire", selection, selectionArgs);
        break;
      case QUESTIONNAIRE_ID:
        // The id from the URI is escaped as an SQL literal. The selection is ANDed in, and
        // selectionArgs bind its placeholders.
        StringBuilder modQuestionnaireSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
          modQuestionnaireSelection.append(" AND " + selection);
        }
        count =
            db.delete("questionnaire", modQuestionnaireSelection.toString(), selectionArgs);
        break;
      case ANSWERS:
        count = db.delete("answer", selection, selectionArgs);
        break;
      case ANSWER_ID:
        StringBuilder modAnswerSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        // For example, ".../answers/7" with selection "submitted = ?" becomes "_id = '7' AND
        // submitted = ?".
        if (!TextUtils.isEmpty(selection)) {
          modAnswerSelection.append(" AND " + selection);
        }
        count = db.delete("answer", modAnswerSelection.toString(), selectionArgs);
        break;
      case PERIODS:
        count = db.delete("period", selection, selectionArgs);
        break;
      case PERIOD_ID:
        StringBuilder modPeriodSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
          modPeriodSelection.append(" AND " + selection);
        }
        count = db.delete("period", modPeriodSelection.toString(), selectionArgs);
        break;
      case ACCUPRESSURE:
        count = db.delete("accupressure", selection, selectionArgs);
        break;
      case ACCUPRESSURE_ID:
        StringBuilder modAccupressureSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
          modAccupressureSelection.append(" AND " + selection);
        }
        count = db.delete("accupressure", modAccupressureSelection.toString(), selectionArgs);
        break;
      case ENTSPANNUNG:
        count = db.delete("entspannung", selection, selectionArgs);
        break;
      case ENTSPANNUNG_ID:
        StringBuilder modEntspannungSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
          modEntspannungSelection.append(" AND " + selection);
        }
        count = db.delete("entspannung", modEntspannungSelection.toString(), selectionArgs);
        break;
    }
    // Notifies even when no rows were deleted, as update does.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
  
  /**
   * Synchronized on the class, so concurrent first callers build the matcher one at a time.
   */
  synchronized public static void setUriMatcher() {

    // Checked again under the lock: a thread that waited while another built the matcher finds it
    // set and does nothing.
    if (uriMatcher == null) {
      
    // Built in a local that hides the field and published only when complete, so a caller that
    // sees the field set finds every pattern.
    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "questionnaires",
        QUESTIONNAIRE);
    // "*" matches any single path segment, so non-numeric ids also reach the single-row case and
    // are compared as quoted text.
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "questionnaires/*",
        QUESTIONNAIRE_ID);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "answers",
        ANSWERS);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "answers/*",
        ANSWER_ID);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "periods",
        PERIODS);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "periods/*",
        PERIOD_ID);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "accupressure",
        ACCUPRESSURE);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "accupressure/*",
        ACCUPRESSURE_ID);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "entspannung",
        ENTSPANNUNG);
    uriMatcher.addURI(Contract.CONTENT_AUTHORITY, "entspannung/*",
        ENTSPANNUNG_ID);
    ChariteContentProvider.uriMatcher = uriMatcher;
    }
  }
  
  @Override
  public String getType(Uri uri) {
    if (uriMatcher == null) {
      setUriMatcher();
    }
    
    switch (uriMatcher.match(uri)) {
      case QUESTIONNAIRE:
        return "vnd.android.cursor.dir/vnd.smf.questionnaire";
      case QUESTIONNAIRE_ID:
        return "vnd.android.cursor.item/vnd.smf.questionnaire";
      case ANSWERS:
        return "vnd.android.cursor.dir/vnd.smf.answer";
      case ANSWER_ID:
        return "vnd.android.cursor.item/vnd.smf.answer";
      case PERIODS:
        return "vnd.android.cursor.dir/vnd.smf.period";
      case PERIOD_ID:
        return "vnd.android.cursor.item/vnd.smf.period";
      case ACCUPRESSURE:
        return "vnd.android.cursor.dir/vnd.smf.accupressure";
      case ACCUPRESSURE_ID:
        return "vnd.android.cursor.item/vnd.smf.accupressure";
      case ENTSPANNUNG:
        return "vnd.android.cursor.dir/vnd.smf.entspannung";
      case ENTSPANNUNG_ID:
        return "vnd.android.cursor.item/vnd.smf.entspannung";
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    if (uriMatcher == null) {
      setUriMatcher();
    }
    
    ContentValues values;
    // The caller's values are copied; null becomes an empty set, which the null-column argument
    // below lets SQLite insert as a row with that column NULL.
    if (initialValues != null) {
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    
    try {

      // Only collection URIs have cases; single-row and unknown URIs fall through to the exception
      // after the try block.
      switch (uriMatcher.match(uri)) {
        case QUESTIONNAIRE:
          long rowQuestionnaireId = db.insertOrThrow("questionnaire", "name",
              values);
          Uri questionnaire =
              ContentUris.withAppendedId(Contract.Questionnaire.CONTENT_URI, rowQuestionnaireId);
          getContext().getContentResolver().notifyChange(uri, null);
          return questionnaire;
        case ANSWERS:
          long rowAnswerId = db.insertOrThrow("answer",
        		  "answer_key", values);
          Uri answer = ContentUris.withAppendedId(Contract.Answer.CONTENT_URI, rowAnswerId);
          getContext().getContentResolver().notifyChange(uri, null);
          return answer;
          
        case PERIODS:
          long rowPeriodId = db.insertOrThrow("period",
      		  "begin_date", values);
          Uri period = ContentUris.withAppendedId(Contract.Period.CONTENT_URI, rowPeriodId);
          getContext().getContentResolver().notifyChange(uri, null);
          return period;
          
        case ACCUPRESSURE:
          long rowAccupressureId = db.insertOrThrow("accupressure",
        		  "accupressure_date", values);
          Uri accupressure = ContentUris.withAppendedId(Contract.Accupressure.CONTENT_URI, rowAccupressureId);
          getContext().getContentResolver().notifyChange(uri, null);
          return accupressure;
        case ENTSPANNUNG:
          long rowEntspannungId = db.insertOrThrow("entspannung",
        		  "date", values);
          Uri entspannung = ContentUris.withAppendedId(Contract.Entspannung.CONTENT_URI, rowEntspannungId);
          getContext().getContentResolver().notifyChange(uri, null);
          return entspannung;
      }
      
    } catch (SQLiteConstraintException e) {
      e.printStackTrace();
      return null;
    }

    // Reached only when no case matched the URI.
    throw new IllegalArgumentException("Unknown URI: " + uri);
  }

  @Override
  public boolean onCreate() {
    // Only constructs the helper; returning true reports that the provider loaded.
    dbHelper = new DBHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    if (uriMatcher == null) {
      setUriMatcher();
    }
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case QUESTIONNAIRE:
        qb.setTables("questionnaire");
        qb.setProjectionMap(questoinnaireProjectionMap);
        break;
      case QUESTIONNAIRE_ID:
        qb.setTables("questionnaire");
        // The builder joins this clause to the caller's selection with AND, so a single-row query
        // can only narrow within that _id.
        qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        qb.setProjectionMap(questoinnaireProjectionMap);
        break;
        

      case ANSWERS:
        qb.setTables("answer");
        qb.setProjectionMap(answerProjectionMap);
        break;
      case ANSWER_ID:
        qb.setTables("answer");
        qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        qb.setProjectionMap(answerProjectionMap);
        break;
        
      case PERIODS:
        qb.setTables("period");
        qb.setProjectionMap(periodProjectionMap);
        break;
      case PERIOD_ID:
        qb.setTables("period");
        qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        qb.setProjectionMap(periodProjectionMap);
        break;
      case ACCUPRESSURE:
          qb.setTables("accupressure");
          qb.setProjectionMap(accupressureProjectionMap);
          break;
      case ACCUPRESSURE_ID:
        qb.setTables("accupressure");
        qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        qb.setProjectionMap(accupressureProjectionMap);
        break;
      case ENTSPANNUNG:
          qb.setTables("entspannung");
          qb.setProjectionMap(entspannungProjectionMap);
          break;
      case ENTSPANNUNG_ID:
        qb.setTables("entspannung");
        qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        qb.setProjectionMap(entspannungProjectionMap);
        break;
      default:
        // Unknown URIs throw before any database is opened.
        throw new IllegalArgumentException("Unkown URI: " + uri);
    }

    SQLiteDatabase db = dbHelper.getReadableDatabase();

    // No grouping or having; sortOrder is passed through, and null leaves the order to SQLite.
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    // Cursors watch their own URI; insert, update and delete notify the URI they were given.
    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  /**
   * Updates rows in the table the URI names and returns the count; this switch has no entspannung
   * cases, so those URIs reach the default and throw.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    if (uriMatcher == null) {
      setUriMatcher();
    }
    int count;

    switch (uriMatcher.match(uri)) {
      case QUESTIONNAIRE:
        count = db.update("questionnaire", values, selection, selectionArgs);
        break;
      case QUESTIONNAIRE_ID:
        StringBuilder modQuestionnaireSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
          modQuestionnaireSelection.append(" AND " + selection);
        }
        count =
            db.update("questionnaire", values, modQuestionnaireSelection.toString(),
                selectionArgs);
        break;
      case ANSWERS:
        count = db.update("answer", values, selection, selectionArgs);
        break;
      case ANSWER_ID:
        StringBuilder modAnswerSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
          modAnswerSelection.append(" AND " + selection);
        }
        count =
            db.update("answer", values, modAnswerSelection.toString(),
                selectionArgs);
        break;
      case PERIODS:
          count = db.update("period", values, selection, selectionArgs);
          break;
      case PERIOD_ID:
        StringBuilder modPeriodSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
        	modPeriodSelection.append(" AND " + selection);
        }
        count =
            db.update("period", values, modPeriodSelection.toString(),
                selectionArgs);
        break;
      case ACCUPRESSURE:
          count = db.update("accupressure", values, selection, selectionArgs);
          break;
      case ACCUPRESSURE_ID:
        StringBuilder modAccupressureSelection =
            new StringBuilder("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        if (!TextUtils.isEmpty(selection)) {
        	modAccupressureSelection.append(" AND " + selection);
        }
        count =
            db.update("accupressure", values, modAccupressureSelection.toString(),
                selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    // Notifies after every matched update, even when no rows changed.
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }
}
