/*
 * Reacts to the reminder broadcast by posting one notification. Tapping it opens MainActivity in a
 * new task with the boolean extra "notification" set to true.
 */
package com.pelratra.studio.videotogif.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelratra.studio.videotogif.MainActivity;
import com.pelratra.studio.videotogif.R;

/**
 * Posts the reminder notification, built as PushNotifier builds its own. Opening it shows the
 * main screen's new-GIF dialog.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Serves as both the notification id and the pending intent's request code, so a later
     * reminder replaces the earlier notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("notification", true);
        // A receiver has no activity task of its own, so starting an activity from its context
        // needs FLAG_ACTIVITY_NEW_TASK.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
        // request code, and FLAG_IMMUTABLE stops the intent from being filled in by whoever sends
        // it.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Icon, title, text, auto-cancel and the intent, then build.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setAutoCancel(true)
                .setContentIntent(pending);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
