package com.brisaro.charite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quarovel.charite.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import studybackend.StudyBackend;

/**
 * Starts the study backend replacement (stubs/studybackend) on a free loopback port with its
 * participant list and the app's api paths, and points the app's charite.api setting at it.
 */
public class TestBackend {

    public static StudyBackend start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port. The api paths come from the app's own strings,
        // so the replacement answers where the app calls.
        StudyBackend backend = new StudyBackend(new File("stubs/studybackend/participants.txt"), 0,
                context.getString(R.string.api_login_url),
                context.getString(R.string.api_user_storage_url),
                context.getString(R.string.api_submit_url));
        // This is a JVM-wide property, so every later request from the app goes here until it is
        // cleared.
        System.setProperty("charite.api", backend.baseUrl());
        return backend;
    }

    /** Runs the main looper until the condition holds, as background work and its results arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Counted in real sleeps: Robolectric's clock stands still while the main looper idles.
        for (int i = 0; i < 500; i++) {
            // Idles before each check so results posted to the main looper are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // 500 rounds of 20 ms give about 10 s of sleep in all.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
