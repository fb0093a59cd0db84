/*
 * Posts the daily reminder each time the alarm broadcast arrives. On Android 8 and later it first
 * makes sure the notification channel exists, then builds a notification whose tap starts
 * MainActivity and posts it under a fixed id, so one reminder shows at a time.
 */
package com.selletro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Receives the daily alarm that MainActivity.notifyForUser sets and posts the reminder, whose tap
 * opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The channel created on API 26 and later and the builder must use this same id, or those
     * versions have no channel to post the reminder to.
     */
    private static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists with this id keeps a
        // single channel, so repeating it on every alarm adds nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 and the explicit MainActivity intent give the same PendingIntent on every
        // alarm. Android 12 and later need a mutability flag on it.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the reminder once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true);
        // With id 1 fixed, a new day's reminder replaces an unread one instead of adding a second.
        manager.notify(1, builder.build());
    }
}
