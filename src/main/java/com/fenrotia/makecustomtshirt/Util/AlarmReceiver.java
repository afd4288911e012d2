/*
 * Reads today's date and the stored date as strings and returns early when they match; otherwise
 * it makes sure the reminder channel exists, wraps an intent for the splash screen in a
 * PendingIntent and posts one notification that opens it when tapped and clears itself on the tap.
 */
package com.fenrotia.makecustomtshirt.Util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenrotia.makecustomtshirt.Activities.SplashScreenActivity;
import com.fenrotia.makecustomtshirt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Daily 10:00 alarm set by SplashScreenActivity. Posts a reminder only on a day the app was not
 * opened, that is when today's date differs from the "noti" date the splash screen stored.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dates are compared as strings, so this pattern has to match the one the stored date
        // was written with; with no stored date the default can never equal today, and the
        // reminder is posted.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        String lastOpened = context.getSharedPreferences("noticheck", Context.MODE_PRIVATE).getString("noti", "");
        if (today.equals(lastOpened)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26; creating a channel whose ID already
            // exists leaves the existing one in place, so this can run on every alarm.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent openApp = new Intent(context, SplashScreenActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP reuses a
        // splash screen already in the task and closes what is above it.
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed ID 0 makes a new reminder replace one still showing instead of adding a
        // second.
        notificationManager.notify(0, builder.build());
    }
}
