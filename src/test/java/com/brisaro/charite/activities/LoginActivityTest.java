/*
 * Tests the login against the backend replacement from TestBackend and against servers that fail.
 * Each network test points charite.api at a server, types a code with the login helper, and waits
 * with TestBackend.waitFor until the login answers with a toast or a dialog. The After method
 * stops any backend and clears the property, so no test reaches another test's server.
 * loginAnswered is public because Start waits with the same condition.
 */
package com.brisaro.charite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;

import com.brisaro.charite.TestBackend;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.Util;
import com.quarovel.charite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import studybackend.StudyBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept in a field so the After method can stop it even when a test fails midway.
     */
    private StudyBackend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
        System.clearProperty("charite.api");
    }

    @Test
    public void launcherOpensLoginScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // The first launcher match must be LoginActivity, the screen Start also resolves and
        // opens.
        assertEquals(LoginActivity.class.getName(), name);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.loginField);
        Button button = (Button) activity.findViewById(R.id.loginButton);
        assertEquals(activity.getString(R.string.login_field_prefill), field.getText().toString());
        // isShown holds only when the button and all its ancestors are visible.
        assertTrue(button.isShown());
    }

    @Test
    public void listedCodeLogsInAndLeadsToDashboard() throws Exception {
        backend = TestBackend.start();
        // The backend runs before the login, so the code is checked against its participant list.
        LoginActivity activity = login("INT1001");
        TestBackend.waitFor(loginAnswered());

        User user = ChariteApplication.instance.getUser();
        assertEquals("INT1001", user.getUserCode());
        // INT1001 must put the user in the intervention group; WAR2001 in the restore test must
        // not.
        assertTrue(user.isInIntervention());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button declines the PIN question; only then does the login go on to the
        // dashboard.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted, so the activity start is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself, so back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCodeIsRefusedAndFiveFailuresLockOut() throws Exception {
        backend = TestBackend.start();
        // A code absent from the participant list; the same activity and field text are reused for
        // every retry.
        LoginActivity activity = login("NOBODY");
        TestBackend.waitFor(toastShown(activity.getString(R.string.usercode_invalid)));
        // Four more refusals make five in all; ShadowToast.reset clears the last toast, so each
        // wait sees a fresh one rather than the earlier toast with the same text.
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            activity.findViewById(R.id.loginButton).performClick();
            TestBackend.waitFor(toastShown(activity.getString(R.string.usercode_invalid)));
        }
        ShadowToast.reset();
        // The sixth try must be refused with the lockout toast instead.
        activity.findViewById(R.id.loginButton).performClick();
        TestBackend.waitFor(toastShown(activity.getString(R.string.too_many_logins)));
        // None of the refused tries may store a user code.
        assertEquals(null, ChariteApplication.instance.getUser().getUserCode());
    }

    @Test
    public void storedBackupIsRestored() throws Exception {
        backend = TestBackend.start();
        long start = Util.dateByAddingDays(Util.getToday(), -3);
        // The backup is posted to the storage path under WAR2001's basic credentials before the
        // login, so the login finds and restores it; its start date is the day three days ago in
        // yyyy-MM-dd form.
        String backup = "{\"userData\":{\"study_start_date\":\""
                + new SimpleDateFormat("yyyy-MM-dd").format(start) + "\",\"studyEnd\":false},"
                + "\"currentDiariesAndQuestions\":[{\"hasBeenSentToServer\":true,\"fileName\":\"tagebuch_n1.json\"}],"
                + "\"entspannungLog\":[]}";
        new OkHttpClient().newCall(new Request.Builder()
                .url(backend.baseUrl() + RuntimeEnvironment.getApplication().getString(R.string.api_user_storage_url))
                .header("Authorization", Credentials.basic("WAR2001", "WAR2001"))
                .post(RequestBody.create(MediaType.parse("application/json"), backup)).build()).execute().close();

        login("WAR2001");
        TestBackend.waitFor(loginAnswered());

        User user = ChariteApplication.instance.getUser();
        // The posted date keeps only the day, so this compares the restored value with the
        // original millisecond value from dateByAddingDays.
        assertEquals(start, user.getStudyStartDay());
        assertTrue(!user.isInIntervention());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The diary marked hasBeenSentToServer in the backup must come back with submitted set to
        // 1, looked up by its name without the .json ending.
        Cursor cursor = resolver.query(Contract.Questionnaire.CONTENT_URI, new String[]{"submitted"},
                "name=?", new String[]{"tagebuch_n1"}, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void noServerShowsConnectionProblem() throws Exception {
        // Nothing is expected to listen on loopback port 1, so the login fails with the connection
        // problem toast.
        System.setProperty("charite.api", "http://127.0.0.1:1");
        login("INT1001");
        TestBackend.waitFor(toastShown("Verbindungsproblem"));
    }

    @Test
    public void loginDroppedAfterRestoreShowsConnectionProblem() throws Exception {
        final String storagePath = RuntimeEnvironment.getApplication().getString(R.string.api_user_storage_url);
        // Port 0 lets the system pick a free port, which is read back below to build the
        // charite.api address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The storage path answers with an empty JSON object; every other path, the login
        // included, is closed with no response at all.
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals(storagePath)) {
                // The length 2 matches the two bytes of the body written next.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
            }
            exchange.close(); // the login gets no answer: the connection drops
        });
        server.start();
        try {
            System.setProperty("charite.api", "http://127.0.0.1:" + server.getAddress().getPort());
            login("INT1001");
            TestBackend.waitFor(toastShown("Verbindungsproblem"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Returns as soon as the button is clicked, before the login has answered; callers wait for
     * the result themselves.
     */
    private static LoginActivity login(String code) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginField)).setText(code);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    /** The login's result: the question whether to create a PIN, or a toast. */
    public static Callable<Boolean> loginAnswered() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // A ProgressDialog is also an AlertDialog and shows while the login runs, so it is
                // excluded; only another showing dialog or any toast counts as the answer.
                return ShadowToast.getLatestToast() != null
                        || (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing());
            }
        };
    }

    private static Callable<Boolean> toastShown(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any toast the latest text is null, so equals returns false and the wait
                // goes on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
