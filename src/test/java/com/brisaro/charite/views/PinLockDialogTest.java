/*
 * Tests the four-digit PIN dialog end to end. After a login against a local TestBackend, the user
 * chooses and confirms a new PIN. A stored PIN must unlock the start screen, three wrong tries end
 * the screen, and a pause longer than three seconds relocks the dashboard. enter is the shared
 * helper for typing into the dialog. Because ChariteApplication.instance holds the user and the
 * lock state, each test sets the user's code and PIN hash before it builds the activity.
 */
package com.brisaro.charite.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brisaro.charite.TestBackend;
import com.brisaro.charite.activities.DashboardActivity;
import com.brisaro.charite.activities.LoginActivity;
import com.brisaro.charite.activities.LoginActivityTest;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.SimpleCrypto;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import studybackend.StudyBackend;

@RunWith(RobolectricTestRunner.class)
public class PinLockDialogTest {

    @Test
    public void pinIsCreatedAfterLoginAndMismatchStartsOver() throws Exception {
        // Starts the local backend. The finally block stops it and clears the charite.api
        // property, so neither outlives this test.
        StudyBackend backend = TestBackend.start();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.loginField)).setText("INT1002");
            activity.findViewById(R.id.loginButton).performClick();
            // Login is answered off the main thread, so the test waits for the answer before
            // reading the dialog it opens.
            TestBackend.waitFor(LoginActivityTest.loginAnswered());
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming the question leads to the PIN dialog once the looper has run.
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Dialog pin = ShadowDialog.getLatestDialog();
            enter(pin, "1234");
            // A second entry that differs from the first stores nothing, shows the mismatch toast
            // and sets the title back to choosing a new PIN.
            enter(pin, "5678");
            User user = ChariteApplication.instance.getUser();
            assertNull(user.getPasswordHash());
            assertEquals("Keine \u00dcbereinstimmung. Bitte geben Sie die Pin erneut ein.", ShadowToast.getTextOfLatestToast());
            assertEquals("Bitte w\u00e4hlen Sie eine neue Pin", ((TextView) pin.findViewById(R.id.dialog_title)).getText().toString());

            enter(pin, "1234");
            enter(pin, "1234");
            // The stored hash must equal SimpleCrypto.encrypt of the chosen PIN under the same key
            // the app uses.
            assertEquals(SimpleCrypto.encrypt("PIN_CRYPTO_KEY", "1234"), user.getPasswordHash());
            assertFalse(pin.isShowing());
            assertEquals(DashboardActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.stop();
            System.clearProperty("charite.api");
        }
    }

    @Test
    public void storedPinUnlocksTheStart() throws Exception {
        LoginActivity activity = startLocked();
        // The right PIN unlocks the app and goes on to the dashboard.
        enter(ShadowDialog.getLatestDialog(), "4711");
        assertFalse(ChariteApplication.instance.isLocked());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threeWrongPinsEndTheScreen() throws Exception {
        LoginActivity activity = startLocked();
        Dialog pin = ShadowDialog.getLatestDialog();
        enter(pin, "0000");
        enter(pin, "1111");
        // After two wrong entries the subtitle reads "3. Versuch", the number of the coming try.
        assertEquals("3. Versuch", ((TextView) pin.findViewById(R.id.dialog_subtitle)).getText().toString());
        assertFalse(activity.isFinishing());
        enter(pin, "2222");
        // The third wrong PIN finishes the login screen and leaves the app locked.
        assertTrue(activity.isFinishing());
        assertTrue(ChariteApplication.instance.isLocked());
    }

    /** The application package is instrumented so that its clock is Robolectric's. */
    @Test
    @Config(instrumentedPackages = "com.brisaro.charite.application")
    public void screenRelocksOnlyAfterMoreThanThreeSecondsAway() throws Exception {
        User user = ChariteApplication.instance.getUser();
        user.setUserCode("INT1001");
        user.setPasswordHash(SimpleCrypto.encrypt("PIN_CRYPTO_KEY", "4711"));
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();

        // A 2-second pause keeps the dashboard unlocked. The 4-second pause below must relock it
        // and show the PIN dialog, which the right PIN then closes.
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        controller.resume();
        assertFalse(ChariteApplication.instance.isLocked());

        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        controller.resume();
        assertTrue(ChariteApplication.instance.isLocked());
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        enter(pin, "4711");
        assertFalse(ChariteApplication.instance.isLocked());
        assertFalse(pin.isShowing());
    }

    /** A participant with a stored PIN starts the app: onCreate locks it, the login screen asks. */
    private static LoginActivity startLocked() throws Exception {
        User user = ChariteApplication.instance.getUser();
        user.setUserCode("INT1001");
        user.setPasswordHash(SimpleCrypto.encrypt("PIN_CRYPTO_KEY", "4711"));
        // Runs onCreate again so the application sees the stored hash and starts locked. The login
        // screen then shows the PIN dialog.
        ChariteApplication.instance.onCreate();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Puts one digit into each of the four fields, so digits must have at least 4 characters or
     * substring throws. Idling the looper then runs the dialog's reaction to a full entry before
     * the caller asserts.
     */
    public static void enter(Dialog pin, String digits) {
        int[] ids = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
