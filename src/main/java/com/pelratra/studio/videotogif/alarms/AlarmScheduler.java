/*
 * Registers an inexact daily RTC alarm that sends the broadcast AlarmReceiver handles; it first
 * fires one day after scheduling.
 */
package com.pelratra.studio.videotogif.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the daily reminder that invites the user to make a new GIF.
 */
public class AlarmScheduler {

    /**
     * Sets the repeating alarm once: when its pending intent already exists, nothing changes.
     */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null unless a matching pending intent (same receiver, request
        // code 0) already exists, which marks the alarm as set, so repeated calls keep the
        // original first-fire time.
        if (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an alarm that falls due during sleep fires at the next
        // wake-up.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pending);
    }
}
