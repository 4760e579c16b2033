package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service's client library, which can no longer be had. register
 * only logs that it was called; no report is collected or sent.
 */
public class CrashManager {

    public static void register(Context context, String appIdentifier) {
        Log.i("CrashManager", "crash reporting stand-in registered");
    }
}
