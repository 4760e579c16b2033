/*
 * Drives the settings screen in Robolectric through three user paths: switching reminders off and
 * moving the reminder time, turning the PIN on and off, and the hidden crash button. Each test
 * builds a fresh activity and then checks the shared User object, the views and the shadowed
 * system services. The PIN test reuses PinLockDialogTest.enter, which fills the four digit fields
 * and runs the main looper.
 */
package com.brisaro.charite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.receiver.DayNoonReceiver;
import com.brisaro.charite.views.PinLockDialogTest;
import com.brisaro.charite.views.TimePickerDialog;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Read from the application instance when the test object is built, so the assertions see
     * whatever the screen stored for the current user.
     */
    private final User user = ChariteApplication.instance.getUser();

    @Test
    public void remindersAndTimeAreStoredAndTheAlarmMoves() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One click on each row is expected to switch its reminder off, so both flags below must
        // read false afterwards.
        activity.findViewById(R.id.settings_notification_dairy_layout).performClick();
        activity.findViewById(R.id.settings_notification_week_layout).performClick();
        assertFalse(user.notificationsEnabledDiary());
        assertFalse(user.notificationsEnabledWeekbook());
        assertFalse(((CheckBox) activity.findViewById(R.id.settings_notification_diary_cb)).isChecked());
        TextView time = (TextView) activity.findViewById(R.id.settings_notification_time);
        // The default reminder time is noon.
        assertEquals("12:00", time.getText().toString());

        // The time row opens the project's TimePickerDialog, which Robolectric records as the
        // latest dialog.
        activity.findViewById(R.id.settings_change_notification_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimePickerDialog);
        ((TimePickerDialog) dialog).setTitle("Erinnerung");
        assertEquals("Erinnerung", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.picker_1)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.picker_2)).setValue(5);
        // picker_1 gives the hour and picker_2 the minute, so 7 and 5 must show as "7:05": the
        // hour is not padded and the minute is padded to two digits.
        dialog.findViewById(R.id.btn_ok).performClick();
        // Runs the work posted by the OK handler before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, user.getHoursOfNotifications());
        assertEquals(5, user.getMinutesOfNotifications());
        assertEquals("7:05", time.getText().toString());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // A single alarm means the new time replaced the earlier one instead of adding a second.
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The trigger must lie ahead, so if 7:05 has already passed today the alarm falls on 7:05
        // tomorrow.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The PendingIntent's saved Intent shows which receiver and action fire at that time.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DayNoonReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(DayNoonReceiver.CHECK_ACTION, fired.getAction());
    }

    @Test
    public void pinRowEnablesAndDisablesThePin() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox box = (CheckBox) activity.findViewById(R.id.settings_pinlock_cb);
        View change = activity.findViewById(R.id.settings_pinlock_btn);
        // The change-PIN button stays hidden while no PIN is set.
        assertEquals(View.GONE, change.getVisibility());

        activity.findViewById(R.id.settings_pinlock_layout).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // The first entry picks the PIN and the second confirms it. Only a match stores the hash.
        PinLockDialogTest.enter(pin, "1234");
        PinLockDialogTest.enter(pin, "1234");
        assertTrue(user.getPasswordHash() != null);
        assertTrue(box.isChecked());
        assertEquals(View.VISIBLE, change.getVisibility());

        activity.findViewById(R.id.settings_pinlock_layout).performClick();
        // With a PIN set, one correct entry removes it and hides the change button again.
        PinLockDialogTest.enter(ShadowDialog.getLatestDialog(), "1234");
        assertNull(user.getPasswordHash());
        assertFalse(box.isChecked());
        assertEquals(View.GONE, change.getVisibility());
    }

    @Test
    public void seventhTapOnCrashTestOpensTheDialogThatThrows() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View button = activity.findViewById(R.id.btn_crash_test);
        // The first six taps must not open anything. Only the seventh shows the dialog.
        for (int i = 0; i < 6; i++) {
            button.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The crash can be thrown by the click itself or by work it posts to the looper. Either
        // way it must carry the expected message, and reaching fail means nothing was thrown.
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("no crash");
        } catch (RuntimeException e) {
            assertEquals("Testing crash report", e.getMessage());
        }
    }
}
