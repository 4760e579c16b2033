package com.brisaro.charite.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.brisaro.charite.backend.ChariteService;

import java.util.Map;

/**
 * Stores one question group's answers and where the questionnaire should resume next time.
 */
public class PersistQuestionGroupTask extends AsyncTask<PersistQuestionGroupTask.Params, String, Void>
{
	public static class Params
	{
		public Map<String, String> values;
		public Context context;
		public String resourceName;
		public int questionnaireId;
		public int questionGroupIndex;
		public int numQuestionGroups;
		public boolean advance;
		public boolean syncWhenDone;
	}

	@Override
	protected Void doInBackground(Params... _params)
	{
		Params params = _params[0];
		Context context = params.context;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values;

		values = new ContentValues();
		// open_group_id rule: not advancing keeps the current index; advancing from the last group
		// gives -1; otherwise index + 1, e.g. group 2 of 5 becomes 3.
		if (!params.advance)
		{
			// If we are not advancing to the next group we want
			// the next time the questionnaire is loaded to stay on this
			// group. Therefore we store under open_group_id
			// the current group's index.
			values.put(Contract.QuestionnaireColumns.OPEN_GROUP_ID, params.questionGroupIndex);
		}
		else if (params.questionGroupIndex == params.numQuestionGroups - 1)
		{
			// Last group done: no group stays open.
			values.put(Contract.QuestionnaireColumns.OPEN_GROUP_ID, -1);
		} 
		else
		{
			// Otherwise we want to insert the next group id of the questionnaire
			// into the database.
			values.put(Contract.QuestionnaireColumns.OPEN_GROUP_ID, params.questionGroupIndex + 1);
		}
		// Record at which group the questionnaire is currently being processed.
		resolver.update(Contract.Questionnaire.CONTENT_URI, values, Contract.QuestionnaireColumns.NAME + " = ?", new String[] { params.resourceName });

		// Inside this group the user filled the following answers:
		// the key identifies the answer and the value is
		// the answer given by the user.
		values = new ContentValues();
		for (String key : params.values.keySet())
		{
			String value = params.values.get(key);
			values.put("answer_key", key);
			values.put("answer_value", value);
			values.put("questionnaire_id", params.questionnaireId);
			// Lookup is by answer_key only, not by questionnaire, so keys must be unique across
			// all questionnaires or another questionnaire's answer is overwritten.
			Cursor testCursor = resolver.query(Contract.Answer.CONTENT_URI, null, Contract.AnswerColumns.ANSWER_KEY + "=?", new String[] { key }, null);

			// If the answer is already in DB we update it,
			// otherwise we create it.
			if (testCursor.getCount() > 0)
			{
				resolver.update(Contract.Answer.CONTENT_URI, values, Contract.AnswerColumns.ANSWER_KEY + "=?", new String[] { key });
			} 
			else
			{
				resolver.insert(Contract.Answer.CONTENT_URI, values);
			}
			testCursor.close();
		}

		if (params.syncWhenDone)
		{
			// The "call" extra selects the service's action; only sent when the caller asked
			// for a sync.
			Intent syncIntent = new Intent(Intent.ACTION_SYNC, null, context, ChariteService.class);
			syncIntent.putExtra("call", ChariteService.SUBMIT_ANSWERS);
			context.startService(syncIntent);
		}

		return null;
	}
}
