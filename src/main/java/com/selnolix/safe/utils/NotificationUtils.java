/*
 * Posts status bar notifications on one high-importance channel, which is created on Android 8 and
 * later when an instance is made. Each notification takes the next number from a static counter,
 * so it appears beside earlier ones instead of replacing them.
 */
package com.selnolix.safe.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selnolix.safe.R;

/**
 * Shows a pushed message in the status bar; tapping it opens the app.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "push";
    private static int sId;

    private final Context mContext;
    private final NotificationManager mManager;

    public NotificationUtils(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** Each call shows a new notification. */
    public void sendNotification(String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (launch != null) {
            // Without a launch intent the notification has no tap action. FLAG_IMMUTABLE is
            // required for PendingIntents on Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The counter is shared by all instances and restarts with the process, giving ids 1, 2, 3
        // and so on.
        mManager.notify(++sId, builder.build());
    }
}
