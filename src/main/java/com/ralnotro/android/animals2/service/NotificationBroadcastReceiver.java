/*
 * Posts the daily reminder notification whenever its broadcast arrives, first creating its channel
 * on Android versions that need one. Tapping the notification opens MainActivity and clears it.
 */
package com.ralnotro.android.animals2.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralnotro.android.animals2.R;
import com.ralnotro.android.animals2.activity.MainActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating a channel whose ID already exists does not
        // add a duplicate, so it is done on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions;
        // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 0 and replaces
        // its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed ID 1 means a new reminder replaces an earlier unread one instead of adding
        // another.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_channel))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
