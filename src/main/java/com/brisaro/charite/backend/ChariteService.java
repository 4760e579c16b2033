/*
 * Runs backend work on the IntentService worker thread. It reads the integer "call" extra, and for
 * SUBMIT_ANSWERS it builds a SubmitAnswerExecutor, whose constructor performs the whole submission
 * before returning. Every other value, including LOGIN and a missing extra (-1), does nothing. The
 * static helpers build endpoint URLs by appending resource path strings to the base URL.
 */
package com.brisaro.charite.backend;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarovel.charite.R;

public class ChariteService extends IntentService {
    
    private static final String TAG = "ChariteService";
    public static final int SUBMIT_ANSWERS = 0;
    public static final int LOGIN = 1;
    private static final String HEADER_ACCEPT = "Accept";
    private static final String APPLICATION_JSON = "application/json";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    private static final int SECOND_IN_MILLIS = 1000;

    public ChariteService() {
        super("ChariteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        int call = intent.getIntExtra("call", -1);
        Log.d(TAG, "called with " + call);

        switch (call) {
            case SUBMIT_ANSWERS:
                // The constructor does all the work, so the instance is not kept.
                new SubmitAnswerExecutor(this);
                break;

            default:
                break;
        }
    }

    private static String baseURL(Context context) {
        // The base URL comes from the "charite.api" system property and falls back to the default
        // when the property is unset.
        return System.getProperty("charite.api", "https://api.example");
    }

    public static String urlLogin(Context context) {
        return baseURL(context) + context.getString(R.string.api_login_url);
    }

    public static String urlUserStorage(Context context) {
        return baseURL(context) + context.getString(R.string.api_user_storage_url);
    }

    public static String urlSubmit(Context context) {
        return baseURL(context) + context.getString(R.string.api_submit_url);
    }
}
