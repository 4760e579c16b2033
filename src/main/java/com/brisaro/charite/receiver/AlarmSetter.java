/*
 * Keeps one daily wake-up alarm that broadcasts the CHECK action to DayNoonReceiver at the user's
 * chosen notification hour and minute. Any broadcast this receiver gets, and any direct call to
 * setAlarm, cancels the previous alarm. It then schedules a new one that starts at the next such
 * time and repeats every day.
 */
package com.brisaro.charite.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmSetter extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ReminderService.DEBUG){
			Toast.makeText(context, "Alarmsetter", Toast.LENGTH_SHORT).show();
		}

		Log.d("AlarmSetter", "setAlarms");

		setAlarm(context);
	}

	
	// --------------------- Setting/Getting Alarm Times ---------------------------
	

	public static void setAlarm(Context context) {
		String TAG = "AlarmSetter";
        String CHECK_ACTION = "com.brisaro.charite.receiver.DayNoonReceiver.CHECK";
		Log.d(TAG, "Set Alarm");

		Intent cIntent = new Intent(context,DayNoonReceiver.class);
		cIntent.setAction(CHECK_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                cIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent first means rescheduling replaces the old alarm
        // instead of adding a second one.
        am.cancel(pi);
        long intervall_time = AlarmManager.INTERVAL_DAY;
        long notification_time = getNotificationTime();

        am.setRepeating(AlarmManager.RTC_WAKEUP, notification_time, intervall_time, pi);
	} 

	public static long getNotificationTime() {
		User mUser = ChariteApplication.instance.getUser();
		Calendar c = (Calendar) Calendar.getInstance().clone();
		
		c.set(Calendar.HOUR_OF_DAY, mUser.getHoursOfNotifications());
		c.set(Calendar.MINUTE, mUser.getMinutesOfNotifications());

		Calendar now = new GregorianCalendar();
		// If today's slot has already passed, it moves to tomorrow: with 08:30 set and 09:10 now,
		// the first alarm fires at 08:30 the next day.
		if (now.after(c)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return c.getTimeInMillis();
	}
}
