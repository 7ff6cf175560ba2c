/*
 * Stand-in for the RateThisApp-style rating prompt: counts launches and keeps the first launch's
 * date in SharedPreferences; once either meets its Config criterion, the rate dialog shows (rate
 * opens the store page, later starts counting again, no thanks stops it for good).
 */
package com.rating.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatePrompt {

    private static Config config = new Config(7, 10);

    /** The criteria: days since the first launch, or number of launches. */
    public static class Config {
        final int days;
        final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    public static void init(Config c) {
        config = c;
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("rate_prompt", Activity.MODE_PRIVATE);
    }

    /** Counts a launch; the first one records the date. */
    public static void onStart(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1)
                .putLong("since", prefs.getLong("since", System.currentTimeMillis())).apply();
    }

    /** Shows the dialog when a criterion is met and the user has not opted out. */
    public static void showRateDialogIfNeeded(final Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        long days = (System.currentTimeMillis() - prefs.getLong("since", System.currentTimeMillis())) / 86400000L;
        if (prefs.getBoolean("opt_out", false) || (days < config.days && prefs.getInt("launches", 0) < config.launches)) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().remove("since").remove("launches").apply();
                    return;
                }
                prefs.edit().putBoolean("opt_out", true).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                }
            }
        };
        new AlertDialog.Builder(activity).setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", listener).setNeutralButton("Later", listener)
                .setNegativeButton("No, thanks", listener).show();
    }
}
