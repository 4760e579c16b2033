/*
 * Sends locally stored, unsubmitted questionnaire answers to the backend and marks them done. The
 * constructor calls execute immediately, so creating an instance runs the whole job synchronously
 * on the caller's thread. execute finds open questionnaire ids, merges their answers into one
 * key/value map, and posts it as JSON. On HTTP 200 it marks the questionnaires submitted, deletes
 * their answers in one batch, and pushes user storage. When no answers are pending, it instead
 * pushes user storage only if the user's entspannungsLogsSended flag is still false.
 */
package com.brisaro.charite.backend;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.persistence.UserStorage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAnswerExecutor {
    private static final String TAG = SubmitAnswerExecutor.class.getName();
    private Context mContext;

    public SubmitAnswerExecutor(Context context) {
        mContext = context;
        execute();
    }

    private void execute() {

        // The ids are gathered first because the answer query runs once per id; with no ids the
        // answer map stays empty.
        List<Long> questionnaireIds = findUnsubmittedQuestionaireIds(mContext);
        Map<String, String> answers = findUnsubmittedAnswers(mContext, questionnaireIds);

        if(answers.size() > 0)
        {
            // answers
            JSONObject answersJson = generateJSON(answers);

            try {

                Log.d(TAG, "Post: " + answersJson);

                int statusCode = postAnswers(answersJson);

                Log.d(TAG, "Response " + statusCode);

                // Only 200 counts as success; any other status leaves the rows untouched, so the
                // next run sends them again.
                if (statusCode == 200) {
                    // If the batch throws, submitData is skipped; each exception below is only
                    // printed, never rethrown.
                    updateLocalDb(questionnaireIds, answers);
                    UserStorage.submitData(mContext);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called after every attempt, whether it succeeded, got a non-200 status or hit a
            // caught exception.
            User user = ((ChariteApplication) mContext.getApplicationContext()).getUser();
            user.answersTriedToSend();

            // Returning here means the entspannungsLogsSended branch below runs only on a call
            // that found no answers.
            return;
        }


        /**
         * Update UserStorage
          */
        try {
            User user = ChariteApplication.instance.getUser();
            // The flag becomes true only after a 200, so a failed push is retried on the next run.
            if(!user.entspannungsLogsSended())
            {
                Log.d(TAG, "submitData");
                int statusCode = UserStorage.submitData(mContext);

                if(statusCode == 200)
                {
                    user.setEntspannungsLogsSended(true);
                }
                else
                {
                    Log.w(TAG, "submit failed");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static List<Long> findUnsubmittedQuestionaireIds(Context context) {
        List<Long> questionnaireIds = new ArrayList<Long>();

        // questionnaires
        String[] questionnaireProjection = {"_id", "name"};
        // Selects questionnaires with submitted 0 and open_group_id -1; the arguments are passed
        // as strings.
        String questionnaireWhere = "submitted=? AND open_group_id=?";
        String[] questionnaireArgs = {"0", "-1"};
        Cursor questionnaireCursor = context.getContentResolver()
                .query(Contract.Questionnaire.CONTENT_URI, questionnaireProjection, questionnaireWhere, questionnaireArgs, null);

        if (questionnaireCursor.moveToFirst()) {
            do {
                Long questionnaireId = questionnaireCursor.getLong(questionnaireCursor.getColumnIndex("_id"));
                Log.d("Questionnaire", "QuestionnaireId " + questionnaireId);
                questionnaireIds.add(questionnaireId);
            } while (questionnaireCursor.moveToNext());
        }
        questionnaireCursor.close();

        return questionnaireIds;
    }

    public static Map<String, String> findUnsubmittedAnswers(Context context, List<Long> questionnaireIds) {
        Map<String, String> answers = new HashMap<String, String>();

        for (Long questionnaireId : questionnaireIds) {
            // answers
            String[] answerProjection = {"answer_key", "answer_value"};
            // Answers with a null questionnaire_id match for every id, and answers without any
            // open questionnaire are never sent because no query runs.
            String answerWhere = "questionnaire_id=? OR questionnaire_id IS null";
            Cursor answersCursor = context.getContentResolver()
                    .query(Contract.Answer.CONTENT_URI, answerProjection, answerWhere, new String[]{questionnaireId + ""}, null);

            if (answersCursor.moveToFirst()) {
                do {
                    String answerKey = answersCursor.getString(answersCursor.getColumnIndex("answer_key"));
                    String answerValue = answersCursor.getString(answersCursor.getColumnIndex("answer_value"));

                    // Keys are merged across questionnaires, so a repeated answer_key keeps the
                    // value from the last row read; for example, two questionnaires that both hold
                    // "q1" produce one entry.
                    answers.put(answerKey, answerValue);

                } while (answersCursor.moveToNext());
            }
            answersCursor.close();
        }

        return answers;
    }

    /**
     * Builds {"answers":[{"elementId":key,"elementValue":value},...]} in HashMap iteration order;
     * on a JSONException the partly filled object is returned.
     */
    private JSONObject generateJSON(Map<String, String> answers) {
        JSONObject finalObject = new JSONObject();
        JSONArray answersJSON = new JSONArray();

        try {

            for (Map.Entry<String, String> entry : answers.entrySet()) {

                JSONObject answerJSON = new JSONObject();
                answerJSON.put("elementId", entry.getKey());
                answerJSON.put("elementValue", entry.getValue());
                answersJSON.put(answerJSON);
            }

            finalObject.put("answers", answersJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalObject;
    }

    /**
     * The response body is not read and the Response is closed; only the status code is used.
     */
    private int postAnswers(JSONObject json) throws IOException {
        Response response = ChariteApi.getInstance().submitAnswers(json.toString());
        response.close();
        // The status code is already held by the Response, so reading it after close still works.
        return response.code();
    }

    private void updateLocalDb(List<Long> questionnaireIds, Map<String, String> answerCodes) throws OperationApplicationException, RemoteException
    {
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

        for (Long questionnaireId : questionnaireIds) {

            String[] questionnaireIdArgs = {questionnaireId+""};
            // Uses the same selection as findUnsubmittedAnswers, so the delete removes the rows
            // that were read, including the null-questionnaire ones.
            String answersQuestionnaireWhere = "questionnaire_id=? OR questionnaire_id IS null";

            ContentValues values = new ContentValues();
            values.put("submitted", 1);


            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Contract.Questionnaire.CONTENT_URI);
            builder.withSelection("_id=?", questionnaireIdArgs);
            builder.withValues(values);
            cpo.add(builder.build());

            // Delete the answers of that questionnaire
            builder = ContentProviderOperation.newDelete(Contract.Answer.CONTENT_URI);
            builder.withSelection(answersQuestionnaireWhere, questionnaireIdArgs);
            cpo.add(builder.build());
        }

        // All updates and deletes go to the provider in a single applyBatch call, addressed by the
        // authority from ChariteApplication.
        mContext.getContentResolver().applyBatch(ChariteApplication.getContentProviderAutentification(), cpo);
    }
}
