/*
 * Checks the reminder path: the alarm the app schedules at start must reach ReminderService, and
 * that service must post the diary reminder for an intervention participant only when
 * notifications are on, at most once a day. It also starts ChariteService to submit answers. The
 * service is run synchronously through runService, and the shadowed application and
 * NotificationManager record what it started and posted.
 */
package com.brisaro.charite.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.backend.ChariteService;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.Util;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final User user = ChariteApplication.instance.getUser();

    @Test
    public void firstRunAlarmReachesReminderService() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Clears the services started during setup, so the next started service is the one the
        // alarm led to.
        shadowOf(app).clearStartedServices();
        // Fires the app's next scheduled alarm as the system would. Idling the looper then lets
        // the receiver start the service.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReminderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void diaryReminderForInterventionUserOnceADay() {
        user.setUserCode("INT1001");
        user.setInIntervention(true);
        // The study started three days ago, so the participant is mid-study and a diary is due.
        user.setStudyStartDay(Util.dateByAddingDays(Util.getToday(), -3));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(manager);

        user.enableNotifications(false);
        runService();
        assertEquals(0, notes.size());

        user.enableNotifications(true);
        // Clears the diary sent mark, so the earlier run with notifications off cannot hold back
        // this one.
        user.resetNotificationSent("diary");
        // Empties the started-service list, so the first entry read below comes from this run.
        shadowOf(app).clearStartedServices();
        runService();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ChariteService.class.getName(), sync.getComponent().getClassName());
        // The ChariteService call is passed as an int extra. The default of -1 makes a missing
        // extra fail the check.
        assertEquals(ChariteService.SUBMIT_ANSWERS, sync.getIntExtra("call", -1));
        assertEquals(1, notes.size());
        // The notification is posted under the id of its own string resource.
        Notification note = notes.getNotification(R.string.notification_diary_intervention);
        assertEquals(app.getString(R.string.notification_diary_intervention), note.tickerText);

        manager.cancelAll();
        // After cancelAll a third run on the same day posts nothing, which shows the once-a-day
        // rule.
        runService();
        assertEquals(0, notes.size());
    }

    /**
     * Builds the IntentService and runs handleIntent on the test thread, so its effects are in
     * place when the call returns.
     */
    private void runService() {
        Robolectric.buildIntentService(ReminderService.class, new Intent(app, ReminderService.class)).create().handleIntent();
    }
}
