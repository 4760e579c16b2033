/*
 * Saves one finished relaxation session off the main thread: the session's start and end epoch
 * milliseconds are turned into clock-time text and inserted with the audio value as a row under
 * Contract.Entspannung.CONTENT_URI. Nothing is written once the user's study is over or more real
 * days than STUDY_LENGTH_IN_DAYS have passed.
 */
package com.brisaro.charite.persistence;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brisaro.charite.application.ChariteApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersistEntspannungTask extends AsyncTask<PersistEntspannungTask.Params, String, Void>
{
	private String TAG = getClass().getSimpleName();

	public static class Params
	{
		public Context context;
		public long start;
		public long end;
		public String audio;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public Void doInBackground(Params... params2)
	{
		User user = ChariteApplication.instance.getUser();
		if (!user.isStudyOver() && user.getRealDaysPassedFromStudyStarted() <= User.STUDY_LENGTH_IN_DAYS)
		{
			// Only the first Params passed to execute is used.
			Params params = params2[0];

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df_time = new SimpleDateFormat("HH:mm:ss");
			// Times use the device's default time zone; for example, start = 3600000 in a UTC zone
			// becomes "01:00:00".
			GregorianCalendar cal_start = new GregorianCalendar();
			cal_start.setTimeInMillis(params.start);
			String start = df_time.format(cal_start.getTime());
			GregorianCalendar cal_end = new GregorianCalendar();
			cal_end.setTimeInMillis(params.end);
			String end = df_time.format(cal_end.getTime());
			
			Context context 		= params.context;
			// The date is the day the task runs, not the session's start day: a session begun at
			// 23:50 and saved after midnight gets the next day's date.
			String date 			= df.format(new Date());

			Log.d(TAG, "persist entspannung: date="+date+" ; start="+start+" ; end="+end);
	
			// Store today's relaxation session with its start and end time.
			ContentResolver contentResolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Contract.Entspannung.DATE, date);
			values.put(Contract.Entspannung.START, start);
			values.put(Contract.Entspannung.END, end);
			values.put(Contract.Entspannung.AUDIO, params.audio);
			contentResolver.insert(Contract.Entspannung.CONTENT_URI, values);

			// Marks that the relaxation logs have unsent data after each new row.
			user.setEntspannungsLogsSended(false);

			Log.d(TAG, "persist ready");
		}
		return null;
	}
}
