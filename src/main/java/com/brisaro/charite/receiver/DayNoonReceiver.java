package com.brisaro.charite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the daily alarm that AlarmSetter schedules and hands the work to ReminderService.
 */
public class DayNoonReceiver extends BroadcastReceiver {

	public static final String CHECK_ACTION = "com.brisaro.charite.receiver.DayNoonReceiver.CHECK";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("DayNoonReceiver", "received " + intent.getAction());
		// Other actions are only logged. The work goes to ReminderService because onReceive must
		// return quickly.
		if (CHECK_ACTION.equals(intent.getAction())) {
			context.startService(new Intent(context, ReminderService.class));
		}
	}
}
