/*
 * Runs on each alarm. It reads the reminder's extras and the stored sound, builds a PendingIntent
 * that opens the app, makes sure a channel exists for that sound, and posts the notification under
 * the reminder's id. Any exception is printed, and no notification is posted.
 */
package com.velradex.diary.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.velradex.diary.R;
import com.velradex.diary.activities.SplashActivity;

/**
 * Receives the reminder alarms set through AlarmManager, with the extras "message" (the reminder's
 * title) and "notification_id", and posts the reminder's notification. The sound is the one stored
 * under "notification_uri" by the notification sound screen, else the default notification sound.
 */
public class MyReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("message");
            // When the extra is missing, the id is 0 and reminders without one share it.
            int notificationId = intent.getIntExtra("notification_id", 0);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String notificationUri = preferences.getString("notification_uri", null);
            // A stored value is used as given; only a missing one falls back to the system
            // default.
            Uri sound = notificationUri != null ? Uri.parse(notificationUri)
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Tapping the notification opens the app from its start.
            Intent openIntent = new Intent(context, SplashActivity.class);
            // Using the notification id as the request code gives each reminder its own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing one with the same id.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                    openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel keeps the sound it was made with, so each sound gets a channel of its own.
            String channelId = "reminders " + sound;
            // Before Android O there are no channels, and the builder's setSound below sets the
            // sound instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.reminders), NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                // This runs on every alarm; calling it with an id that already exists reuses that
                // channel.
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.diary_app_icon)
                    .setContentTitle(message)
                    .setSound(sound)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            // Posting again with the same id replaces that reminder's earlier notification.
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
