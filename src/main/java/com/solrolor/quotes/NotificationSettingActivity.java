/*
 * Lets the user pick a daily reminder time and turn it on or off, storing the choice in the
 * "UserInfo" preferences and scheduling or cancelling a repeating wake-up alarm that broadcasts to
 * NotifyServiceActivity. onCreate restores the picker and switch from the stored hour, minute and
 * on-flag. The done button's listener copies the picker values into the hour, minute and amPm
 * fields before calling manageNotification, which reads them, so that order matters. When the
 * switch is off, cancelNotifications clears the alarm and the flag instead, and either path then
 * finishes the activity.
 */
package com.solrolor.quotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TimePicker;

import java.util.Calendar;

public class NotificationSettingActivity extends Activity {
	private TimePicker timePicker;
	private Switch switchButton;
	private int amPm;
	private int hour;
	private int minute;
	private static final String TIME_HOUR = "hour";
	private static final String TIME_MINUTE = "minute";
	private static final String REMINDER_ON = "on";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private PendingIntent pendingIntent;
	private Intent myIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = settings.edit();
		timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setCurrentHour(settings.getInt(TIME_HOUR, 0));
		timePicker.setCurrentMinute(settings.getInt(TIME_MINUTE, 0));
		switchButton = (Switch) findViewById(R.id.switch1);
		// The flag is stored as an int, 1 or 0, and a missing key reads as 0, so the switch starts
		// off on first use.
		switchButton.setChecked(settings.getInt(REMINDER_ON, 0) == 1);
		Button doneButton = (Button) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (switchButton.isChecked()) {
					hour = timePicker.getCurrentHour();
					// For example, hour 15 gives Calendar.PM.
					amPm = Calendar.AM;
					if(hour > 12){
						amPm = Calendar.PM;
					}
					minute = timePicker.getCurrentMinute();
					manageNotification();	
				} else {
					cancelNotifications();
				}
				finish();				
			}
		});
	}
	
	private void cancelNotifications() {
		// Rebuild the alarm's PendingIntent when this activity instance did not schedule it
		if (pendingIntent == null) {
			myIntent = new Intent(NotificationSettingActivity.this, NotifyServiceActivity.class);
			// The same target class, request code 0 and no extras as in manageNotification give an
			// equal intent, so cancel finds the alarm scheduled by an earlier instance.
			pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			editor.putInt(REMINDER_ON, 0);
			editor.commit();
		}
		
	}

	private void manageNotification() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// This only covers an alarm set by this same instance; otherwise the fields are still
		// null.
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
		Calendar now = Calendar.getInstance();
		// Date stays today and only the time of day is replaced; a time already past moves to
		// tomorrow below.
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MINUTE, minute);
		// Convert the 24-hour picker value to the 12-hour field used with AM_PM
		int localHour = hour;
		// For example, 15:30 becomes HOUR 3 with AM_PM Calendar.PM.
		if(hour > 12) {
			localHour = hour - 12;
		}
		now.set(Calendar.HOUR, localHour);
		now.set(Calendar.AM_PM, amPm);
		// A first trigger in the past would fire at once.
		if (!now.after(Calendar.getInstance())) {
			// For example, at 16:00 a choice of 09:15 gives today at 09:15, which is not after
			// now, so the first trigger becomes tomorrow at 09:15.
			now.add(Calendar.DAY_OF_MONTH, 1);
		}
		System.out.println(now.getTime());
		myIntent = new Intent(NotificationSettingActivity.this, NotifyServiceActivity.class);
		pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at wall-clock time even while the device sleeps, then repeats every
		// INTERVAL_DAY after the first trigger.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		// The 24-hour value is stored so that onCreate can restore the picker directly.
		editor.putInt(TIME_HOUR, hour);
		editor.putInt(TIME_MINUTE, minute);
		editor.putInt(REMINDER_ON, 1);
		editor.commit();
	}
}
