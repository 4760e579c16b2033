/*
 * Settings screen where the user switches diary and week book reminders on or off, changes the
 * reminder time, and turns a PIN lock on, off or changes the PIN. Settings are read from and saved
 * through the shared User held by ChariteApplication, so each checkbox starts from the stored
 * state. Each row layout acts as a toggle: tapping it flips its checkbox and saves the new value.
 * The PIN checkbox is always re-read from whether a password hash is stored, and
 * refreshPinlockButton switches the change-PIN button and the dividers to match. A crash test
 * button, enabled through DebugHelper, can throw on purpose.
 */
package com.brisaro.charite.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.receiver.AlarmSetter;
import com.brisaro.charite.util.DebugHelper;
import com.brisaro.charite.views.PinLockDialog;
import com.brisaro.charite.views.TimePickerDialog;

public class SettingsActivity extends NavigationActivity {

	private View mFocusReceiver;
	private CheckBox mNotificationCb_diary;
	private CheckBox mNotificationCb_week;
	private CheckBox mPinlockCb;
	private User mUser;
	private View mPinlockLayout;
	private View mNotificationLayout_diary;
	private View mNotificationLayout_week;
	private Button mPinlockBtn;
	private LinearLayout mDividerPinlock;
	private LinearLayout mDividerPinlockBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.settings);
		setActionBarTitle("Einstellungen");

		mUser = ((ChariteApplication) getApplication()).getUser();

		mFocusReceiver = findViewById(R.id.focus_receiver);
		// Gives the starting focus to this view rather than to another focusable widget.
		mFocusReceiver.requestFocus();

		// Benachrichtigungen Tagebuch

		mNotificationCb_diary = (CheckBox) findViewById(R.id.settings_notification_diary_cb);
		mNotificationCb_diary.setChecked(mUser.notificationsEnabledDiary());

		mNotificationLayout_diary = findViewById(R.id.settings_notification_dairy_layout);
		mNotificationLayout_diary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips the checkbox first and then saves its new state, so the stored value and
				// the toast both follow the checkbox.
				mNotificationCb_diary.setChecked(!mNotificationCb_diary.isChecked());
				mUser.enableNotificationsDiary(mNotificationCb_diary.isChecked());

				Toast.makeText(SettingsActivity.this,
						"Erinnerungen Tagebuch wurden " + (mNotificationCb_diary.isChecked() ? "aktiviert" : "deaktiviert"), Toast.LENGTH_SHORT).show();
			}
		});

		// Benachrichtigungen Wochenbuch

		mNotificationCb_week = (CheckBox) findViewById(R.id.settings_notification_week_cb);
		mNotificationCb_week.setChecked(mUser.notificationsEnabledWeekbook());

		mNotificationLayout_week = findViewById(R.id.settings_notification_week_layout);
		mNotificationLayout_week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mNotificationCb_week.setChecked(!mNotificationCb_week.isChecked());
				mUser.enableNotificationsWeekbook(mNotificationCb_week.isChecked());

				Toast.makeText(SettingsActivity.this, "Erinnerungen Wochenbuch wurden " + (mNotificationCb_week.isChecked() ? "aktiviert" : "deaktiviert"),
						Toast.LENGTH_SHORT).show();
			}
		});

		TextView time = (TextView) findViewById(R.id.settings_notification_time);
		int hours = mUser.getHoursOfNotifications();
		int minutes = mUser.getMinutesOfNotifications();
		// Pads the minutes to two digits but not the hours: 8 and 5 show as "8:05", while 20 and
		// 30 show as "20:30".
		if (minutes < 10) {
			time.setText(hours + ":0" + minutes);
		} else {
			time.setText(hours + ":" + minutes);
		}

		findViewById(R.id.settings_change_notification_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TimePickerDialog d = new TimePickerDialog(SettingsActivity.this);
				// Runs on any dismissal of the dialog: it re-reads the time from mUser, redraws it
				// with the same padding and re-arms the reminder alarm through AlarmSetter.
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						TextView time = (TextView) findViewById(R.id.settings_notification_time);
						int hours = mUser.getHoursOfNotifications();
						int minutes = mUser.getMinutesOfNotifications();
						if (minutes < 10) {
							time.setText(hours + ":0" + minutes);
						} else {
							time.setText(hours + ":" + minutes);
						}
						AlarmSetter.setAlarm(ChariteApplication.instance);
					}
				});
				d.show();
			}
		});

		// Pinlock

		mPinlockCb = (CheckBox) findViewById(R.id.settings_pinlock_cb);
		// The PIN lock counts as on exactly when a password hash is stored.
		mPinlockCb.setChecked(mUser.getPasswordHash() != null);

		mPinlockLayout = findViewById(R.id.settings_pinlock_layout);
		mPinlockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unchecked means no PIN is set yet, so the dialog asks for a new one; checked
				// means the dialog checks the current PIN before removing it.
				final boolean newPassword = !mPinlockCb.isChecked();

				PinLockDialog dialog = new PinLockDialog(SettingsActivity.this, newPassword, new PinLockDialog.PinDialogResponse() {
					@Override
					public void getResponse(boolean status) {
						if (status) {
							// Eingabe richtig

							if (!newPassword) {
								// A correct PIN while disabling clears the stored hash; when a new
								// PIN is being set, nothing more is done here.
								mUser.setPasswordHash(null);
								Toast.makeText(SettingsActivity.this, "Ihre Pin wurde erfolgreich deaktiviert", Toast.LENGTH_LONG).show();
							}
						}

						// Re-syncs from the stored hash for any status, so after a failed check
						// the checkbox still matches the stored state.
						mPinlockCb.setChecked(mUser.getPasswordHash() != null);
						refreshPinlockButton();
					}
				});
				dialog.show();
			}
		});

		mPinlockBtn = (Button) findViewById(R.id.settings_pinlock_btn);
		mDividerPinlock = (LinearLayout) findViewById(R.id.divider_pinlock);
		mDividerPinlockBottom = (LinearLayout) findViewById(R.id.divider_pinlock_bottom);
		mPinlockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens in new-PIN mode; only a success toast follows, and the checkbox is left
				// alone because a PIN stays set.
				PinLockDialog dialog = new PinLockDialog(SettingsActivity.this, true, new PinLockDialog.PinDialogResponse() {
					@Override
					public void getResponse(boolean status) {
						if (status) {
							// Eingabe richtig
							Toast.makeText(SettingsActivity.this, "Ihre PIN wurde erfolgreich geändert", Toast.LENGTH_LONG).show();
						}
					}
				});
				dialog.show();
			}
		});

		// crash test
		if (DebugHelper.useCrashText(mApp)) {
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			Button btnCrashTesxt = (Button) findViewById(R.id.btn_crash_test);
			// The tag counts taps, starting from 0.
			btnCrashTesxt.setTag(0);
			btnCrashTesxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button btn = ((Button) v);
					// Taps raise the tag from 0 up to 6; the seventh tap finds 6, shows the
					// confirmation and resets the count, so each dialog takes seven taps.
					if ((Integer) btn.getTag() >= 6) {
						dialogBuilder.setTitle("Crash Test").setMessage("Willst du wirklich einen Crash der App herbeiführen und diese damit \"beenden\"?")
								.setCancelable(false).setNegativeButton(":-/ lieber nicht", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).setPositiveButton(":-) let it crash", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// Thrown on the UI thread from the click handler, which
										// ends the app; the message marks it as a test crash.
										throw new RuntimeException("Testing crash report");
									}
								}).show();
						btn.setTag(0);
					} else {
						int i = (Integer) btn.getTag();
						btn.setTag(i + 1);
					}
				}
			});
		}

		// Must run after mPinlockBtn and both dividers are assigned above, because it uses them to
		// match the starting checkbox state.
		refreshPinlockButton();
	}

	private void refreshPinlockButton() {
		// Checked shows the change button with the bottom divider; unchecked hides the button and
		// shows the other divider instead.
		if (mPinlockCb.isChecked()) {
			mPinlockBtn.setVisibility(View.VISIBLE);
			mDividerPinlock.setVisibility(View.GONE);
			mDividerPinlockBottom.setVisibility(View.VISIBLE);
		} else {
			mPinlockBtn.setVisibility(View.GONE);
			mDividerPinlock.setVisibility(View.VISIBLE);
			mDividerPinlockBottom.setVisibility(View.GONE);
		}
	}
}
