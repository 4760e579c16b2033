/*
 * Runs for each delivered intent to submit pending answers and post the day's study reminders,
 * skipping users without a participant code or before the study's first day. With an active
 * connection it starts ChariteService to submit answers. Then, while the study runs and the user's
 * sent-today flag is unset, it refreshes stored documents through AddDocumentUtil. If
 * notifications are enabled, it posts diary, weekly and three-month questionnaire reminders
 * through sendNotification, which opens the diary or questionnaire overview.
 */
package com.brisaro.charite.receiver;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quarovel.charite.R;
import com.brisaro.charite.activities.DashboardActivity;
import com.brisaro.charite.activities.DiaryOverviewActivity;
import com.brisaro.charite.activities.QuestionaireOverviewActivity;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.backend.ChariteService;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.AddDocumentUtil;
import com.brisaro.charite.util.Util;

import java.util.GregorianCalendar;

public class ReminderService extends IntentService {
	/**
	 * Also passed to the IntentService constructor, which uses it to name the worker thread.
	 */
	public static String TAG = ReminderService.class.getSimpleName();
	/**
	 * Shared switch: when true, both this service and AlarmSetter show debug toasts.
	 */
	public static boolean DEBUG = false;

	/**
	 * Chooses which overview activity a posted notification opens.
	 */
	private enum SurveyType {
		Questionnaire, Diary
	}

	public ReminderService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("DayNoonReceiver", "DayNoonReceiver called");
		
		ChariteApplication mApp = (ChariteApplication) getApplicationContext();
		User mUser = mApp.getUser(); 
		
		if (DEBUG){
			Toast.makeText(this, "broadcastreceiver", Toast.LENGTH_SHORT).show();
		}
		// check internet!
		if (mUser.getUserCode() == null || mUser.getUserCode().equals("") || mUser.getDaysPassedFromStudyStarted() <= 0) {
			Log.d(TAG, "skipped: Login-Needed");
		} else {
		    // Submission runs on every qualifying call that has a connection, independent of the
		    // once-a-day gate below.
		    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
		        // connected to the internet
	        	Intent in;
				in = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ChariteService.class);
				in.putExtra("call", ChariteService.SUBMIT_ANSWERS);
				getApplicationContext().startService(in);
				Log.i("Connection", "connected");
		    }

		    // The flag is set before any work, so later calls on the same day skip the document
		    // refresh and all reminders.
		    if (!mUser.isStudyOver() && !mUser.diaryNotificationSentToday()) {
			    mUser.setDiaryNotificationSent();
				// Documents are refreshed first so the diary, weekbook and questionnaire counts
				// checked below include anything that became due today.
				AddDocumentUtil.updateIfNeeded((ChariteApplication)getApplicationContext());

				long today = Util.getToday();
				long startDay = mUser.getStudyStartDay();
				// dif is the whole number of days since the study start; at 14, 14 % 7 == 0, so
				// the weekly branch is checked.
				int dif = Util.dayIntervalToDate(startDay, today);
				
				Log.d(TAG, "StartDay: " + Util.toString(startDay) + " -> Now: " + Util.toString(today) + " -> dif: " + dif);
				
				// send messages
				if(mUser.notificationsEnabled()){
					if (mUser.numDiariesAvailable() > 0 && mUser.notificationsEnabledDiary()) {
							if (mUser.isInIntervention()) {
							sendNotification(this, DashboardActivity.class, R.string.notification_diary_intervention,
									SurveyType.Diary);
						} else {
							sendNotification(this, DashboardActivity.class, R.string.notification_diary_wartegruppe,
									SurveyType.Diary);
						}
					} 
					
				// if a week is present
					if (dif % 7 == 0 && mUser.notificationsEnabledWeekbook()) { 
							// if questionnaire available
							if (mUser.numQuestionnairesAvailable() > 0) {
								// and if week-book available
								if (mUser.numWeekBooksAvailable() > 0) {
									// Both weekly variants and the weekbook-only case open the
									// questionnaire overview; only the message text differs.
									sendNotification(this, DashboardActivity.class, R.string.notification_questionnaire_and_weekbook,
											SurveyType.Questionnaire);
								} else {
									sendNotification(this, DashboardActivity.class, R.string.notification_questionnaire,
											SurveyType.Questionnaire);
								}
							// in case none questionnaire is available
							} else {
								// but if there is a week-book
								if (mUser.numWeekBooksAvailable() > 0) {
									sendNotification(this, DashboardActivity.class, R.string.notification_weekbook,
											SurveyType.Questionnaire);
								}
							}
					}
					
					// n1-questionnaire at a certain time (exactly 3 month), once it is there:
					// AddDocumentUtil adds it from day 91, which can come after three months (89 days).
					GregorianCalendar g = new GregorianCalendar();
					g.clear();
					g.setTimeInMillis(startDay);
					// Adding calendar months clamps to the month's end, so a start of 30 Nov gives
					// 28 or 29 Feb; the reminder fires only if that instant equals today exactly.
					g.add(GregorianCalendar.MONTH, 3);
					// If the weekly branch already posted notification_questionnaire today, this
					// repost replaces it, because sendNotification uses the text resource as the
					// notification id.
					if(g.getTimeInMillis() == today && mUser.numQuestionnairesAvailable() > 0){
						sendNotification(this, DashboardActivity.class, R.string.notification_questionnaire,
								SurveyType.Questionnaire);
					}
				}
			}
	    }
	}
	
	/**
	 * Builds a notification with a custom RemoteViews layout showing the text; it is cancelled on
	 * tap and blinks the LED in the theme colour. The text resource doubles as the notification
	 * id, so different messages stack while a repeated message replaces its earlier copy.
	 */
	public void sendNotification(Context context, Class<? extends Activity> clazz, int textRes, SurveyType type) {
		String text = context.getString(textRes);
		Log.d(TAG, "Send: " + text);
		
		NotificationManager notMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "Charité", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		
		Intent redirectIntent;
		// A null type fails both checks and falls through to the diary overview.
		if (type == SurveyType.Diary) {
			redirectIntent = new Intent(context, DiaryOverviewActivity.class);
		} else if (type == SurveyType.Questionnaire) {
			redirectIntent = new Intent(context, QuestionaireOverviewActivity.class);
		} else {
			redirectIntent = new Intent(context, DiaryOverviewActivity.class);
		}
		contentView.setTextViewText(R.id.text, context.getString(textRes));
		notification.contentView = contentView;
		notification.tickerText = context.getString(textRes);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, redirectIntent, 0);
		notification.contentIntent = pendingIntent;

		notification.ledARGB = context.getResources().getColor(
				R.color.theme_color);
		// LED pattern: 100 ms on, then 10 s off.
		notification.ledOnMS = 100;
		notification.ledOffMS = 10000;
		notMngr.notify(textRes, notification);
	}
}
