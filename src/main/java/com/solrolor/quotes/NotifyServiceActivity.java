/*
 * Handles the daily alarm broadcast by posting a notification that opens DisplayQuoteActivity when
 * tapped.
 */
package com.solrolor.quotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyServiceActivity extends BroadcastReceiver {

	public static final int AMM1_NOTIFICATION_ID = 101;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context,
				DisplayQuoteActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		Notification noti = new Notification.Builder(context)
				.setContentTitle("Muttinantha Maatu")
				.setContentText("A world of wisdom is waiting for you!")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent).build();
		// With the fixed ID 101, each new alarm replaces the earlier notification instead of
		// adding another one.
		notificationManager.notify(AMM1_NOTIFICATION_ID, noti);
	}

}
