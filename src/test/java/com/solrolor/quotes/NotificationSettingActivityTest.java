/*
 * Robolectric tests of the reminder settings screen, opened through the main screen's information
 * button. choose sets the time picker and the switch and presses Done; the tests then read the
 * next alarm scheduled on the shadow AlarmManager and the values saved in the UserInfo
 * preferences. With the switch on, Done must leave a daily RTC_WAKEUP alarm at the next occurrence
 * of the chosen time, aimed at NotifyServiceActivity; with it off, no alarm may remain. Firing the
 * alarm's PendingIntent must post a notification that opens the main screen.
 */
package com.solrolor.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

	private static Activity openSettings(Activity main) {
		main.findViewById(R.id.informationButton).performClick();
		// The settings screen is started for a result, so its intent comes from the for-result
		// record.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(NotificationSettingActivity.class, intent).setup().get();
	}

	private static void choose(Activity settings, int hour, int minute, boolean on) {
		TimePicker picker = (TimePicker) settings.findViewById(R.id.timePicker1);
		// The picker takes the hour in 24-hour form, for example 15 for 3 pm.
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		((Switch) settings.findViewById(R.id.switch1)).setChecked(on);
		settings.findViewById(R.id.doneButton).performClick();
	}

	private static ScheduledAlarm alarm(Context context) {
		// Null when no alarm is scheduled, which the switch-off test relies on.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The alarm comes at the next hour:minute, today or else tomorrow. */
	private static void assertAlarmAt(Context context, int hour, int minute) {
		// For a choice of 15:30 made at 16:00, the trigger is tomorrow at 15:30: it is after now,
		// and one day earlier it is not.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm(context).triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		// The trigger falls exactly on the minute, with zero seconds.
		assertEquals(0, at.get(Calendar.SECOND));
		Calendar now = Calendar.getInstance();
		assertTrue(at.after(now));
		at.add(Calendar.DAY_OF_MONTH, -1);
		assertFalse(at.after(now));
	}

	@Test
	public void doneWithTheSwitchOnSchedulesADailyAlarm() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		Activity settings = openSettings(main);
		choose(settings, 15, 30, true);

		ScheduledAlarm alarm = alarm(main);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertAlarmAt(main, 15, 30);
		assertEquals(NotifyServiceActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		SharedPreferences prefs = main.getSharedPreferences("UserInfo", 0);
		assertEquals(15, prefs.getInt("hour", -1));
		assertEquals(30, prefs.getInt("minute", -1));
		// The switch is saved as an int, 1 for on and 0 for off.
		assertEquals(1, prefs.getInt("on", -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void morningAndNoonTimesKeepTheirHour() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		// 9:05 and 12:10 check that a morning hour and noon reach the alarm unchanged, each
		// replacing the previous alarm.
		choose(openSettings(main), 9, 5, true);
		assertAlarmAt(main, 9, 5);
		choose(openSettings(main), 12, 10, true);
		assertAlarmAt(main, 12, 10);
	}

	@Test
	public void aTimeAlreadyPastTodayComesTomorrow() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		Calendar now = Calendar.getInstance();
		// The current minute has already begun by the time Done is pressed, so assertAlarmAt
		// requires the alarm to be tomorrow at that time.
		choose(openSettings(main), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
		assertAlarmAt(main, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	@Test
	public void reopeningShowsTheSavedReminder() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		choose(openSettings(main), 15, 30, true);
		Activity settings = openSettings(main);
		TimePicker picker = (TimePicker) settings.findViewById(R.id.timePicker1);
		assertEquals(15, (int) picker.getCurrentHour());
		assertEquals(30, (int) picker.getCurrentMinute());
		assertTrue(((Switch) settings.findViewById(R.id.switch1)).isChecked());
	}

	@Test
	public void switchingOffCancelsTheAlarm() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		choose(openSettings(main), 15, 30, true);
		Activity settings = openSettings(main);
		choose(settings, 15, 30, false);
		assertNull(alarm(main));
		assertEquals(0, main.getSharedPreferences("UserInfo", 0).getInt("on", -1));
		assertFalse(((Switch) openSettings(main).findViewById(R.id.switch1)).isChecked());
	}

	@Test
	public void theAlarmPostsANotificationThatOpensTheMainScreen() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		choose(openSettings(main), 15, 30, true);
		// Sending the alarm's PendingIntent starts its target, and idling the looper lets it post
		// the notification.
		alarm(main).operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(NotifyServiceActivity.AMM1_NOTIFICATION_ID);
		assertEquals("Muttinantha Maatu", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DisplayQuoteActivity.class.getName(), opens.getComponent().getClassName());
	}
}
