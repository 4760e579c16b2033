/*
 * Sets up process-wide state when the app starts. On creation it publishes itself in the static
 * instance field, schedules alarms once on first run, derives the locked state from whether the
 * user has a password hash, and starts ChariteService to submit pending answers when a network is
 * connected. Activities report pause and resume so that a pause longer than three seconds re-locks
 * a protected app. The static instance must be set by onCreate before getPrefs or other classes
 * that read it are used.
 */
package com.brisaro.charite.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brisaro.charite.backend.ChariteService;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.receiver.AlarmSetter;

import java.util.HashMap;
import java.util.Map;

public class ChariteApplication extends Application {

    public enum AppVersionType {
        LIVE,
        BETA,
        DEV
    }

    protected String TAG = getClass().getSimpleName();

    /**
     * Stays null if the package lookup in setAppVersionTypeFromPackageName fails.
     */
    public AppVersionType appVersionType;

    public static final String NOTIFICATION_ANSWERS_NOT_SENT = "answers_not_sent";
    public static final String NOTIFICATION_QUESTIONNAIRE_TAG = "questionnaire";
    public static final String NOTIFICATION_AKUPRESSUR_TAG = "akupressur";
    public static final String NOTIFICATION_ENTSPANNUNG_TAG = "entspannung_tag";
    public static final String NOTIFICATION_DIARY_TAG = "diary";
    public static final String NOTIFICATION_DANDQ_TAG = "dandq";
    public static final String NOTIFICATION_PERIOD_BEGIN_TAG =  "period_begin";
    public static final String NOTIFICATION_PERIOD_END_TAG =  "period_end";



    /**
     * Read statically by getPrefs, ChariteApi's interceptor and SubmitAnswerExecutor, so those
     * depend on onCreate having run.
     */
    public static ChariteApplication instance;
    private SharedPreferences prefs;
    private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private boolean bAppInBackground = true;
    private boolean bPinDlgDisplayed = false;
    /**
     * Zero means no pause has been recorded yet, and onActivityResumed then skips the lock check.
     */
    private long mActivityPausedTime = 0;


    private User mUser;
    private boolean bAppLocked;

    public void onCreate () {
        super.onCreate();
        instance = this;
        Log.i ("Charite", "Application created");
        // The firstrun flag lives in this preferences file, which is a different file from the one
        // getPrefs returns.
        prefs = getSharedPreferences("com.brisaro.charite", Context.MODE_PRIVATE);
        // The default is true, so only a fresh install sets alarms; commit writes synchronously,
        // so the flag is saved before startup continues.
        if (prefs.getBoolean("firstrun", true)) {
            Log.i ("Charite", "First Run");
            AlarmSetter.setAlarm(this);
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        // mUser is still null here, so getUser creates it; later code such as onActivityResumed
        // uses the field directly.
        mUser = getUser();
        if (mUser.getPasswordHash() != null) {
            bAppLocked = true;
        }
        else {
            bAppLocked = false;
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo yields null when no network exists, and submission starts only in
        // the CONNECTED state.
        if (ni != null) {
            if (ni.getState() == NetworkInfo.State.CONNECTED) {
                Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), ChariteService.class);
                // The "call" extra selects the branch in ChariteService.onHandleIntent.
                intent.putExtra("call", ChariteService.SUBMIT_ANSWERS);
                getApplicationContext().startService(intent);
                Log.i("Connection", "connected");
            }
        }

        setAppVersionTypeFromPackageName();

    }

    private void setAppVersionTypeFromPackageName() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // dev is tested before beta, so a name containing both maps to DEV; a name containing
            // neither, such as "com.x.charite", maps to LIVE.
            if(pInfo.packageName.toLowerCase().contains("dev")) {
                appVersionType = AppVersionType.DEV;
            }
            else if(pInfo.packageName.toLowerCase().contains("beta")) {
                appVersionType = AppVersionType.BETA;
            }
            else {
                appVersionType = AppVersionType.LIVE;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Charite", "Unable to get PackageName");
            e.printStackTrace();
        }
    }

    /**
     * This is the authority string that SubmitAnswerExecutor passes to applyBatch.
     */
    public static String getContentProviderAutentification() {
        return "com.quarovel.charite.hws.ChariteContentProvider";
    }

    public Typeface getTypeface(String fontName) {
        return null;
    }

    /**
     * The User is created on first request and reused afterwards.
     */
    public User getUser() {
        if (mUser == null) {
            mUser = new User(this);
        }
        return mUser;
    }


    public void onActivityPaused () {
        mActivityPausedTime = System.currentTimeMillis();
        bAppInBackground = true;
    }

    public void onActivityResumed () {
        long currentTimeWhenResumed = System.currentTimeMillis();
        bAppInBackground = false;
        if (mActivityPausedTime != 0) {
            long pauseTime = currentTimeWhenResumed - mActivityPausedTime;
            // Example: paused at 10000 ms and resumed at 14000 ms gives 4000 > 3000, which locks
            // the app. A shorter pause leaves the state unchanged, because this method never
            // unlocks.
            if (pauseTime > 3000) {
                if (mUser.getPasswordHash() != null) {
                    lockApp(true);
                }
            }

        }
    }

    /**
     * Passing false is the only way to unlock.
     */
    public void lockApp(boolean locked) {
        bAppLocked = locked;
    }

    public boolean isLocked()
    {
        return bAppLocked;
    }

    public boolean isAppInBackground() {
        return bAppInBackground;
    }

    /**
     * Only stores the flag; callers decide what it means.
     */
    public void setPinlockDialogDisplayed(boolean displayed) {
        bPinDlgDisplayed = displayed;
    }

    public boolean isPinDlgDisplayed() {
        return bPinDlgDisplayed;
    }

    /**
     * Reads a different file than the one onCreate uses for firstrun.
     */
    public static SharedPreferences getPrefs() {
        return instance.getSharedPreferences("lws_hws_charte", MODE_PRIVATE);
    }
}
