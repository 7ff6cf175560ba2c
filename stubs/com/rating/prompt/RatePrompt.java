/*
 * Stand-in for the RateThisApp-style rating prompt: counts launches and keeps the install date in
 * SharedPreferences; once either reaches its Config criterion the "rate this app" dialog shows
 * (rate opens the store page, later starts counting again, no thanks stops it for good).
 */
package com.rating.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatePrompt {

    private static final String PREFS = "rate_prompt";
    private static Config config = new Config(7, 10);

    /** The criteria: days since install, or number of launches. */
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

    /** Counts a launch; the first one records the install date. */
    public static void onStart(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1);
        if (!prefs.contains("install_date")) editor.putLong("install_date", System.currentTimeMillis());
        editor.apply();
    }

    /** Shows the dialog when the criteria are met and the user has not opted out; true if shown. */
    public static boolean showRateDialogIfNeeded(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis())) / 86400000L;
        if (prefs.getBoolean("opt_out", false)
                || (days < config.days && prefs.getInt("launches", 0) < config.launches)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("opt_out", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().remove("install_date").putInt("launches", 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("opt_out", true).apply();
                    }
                })
                .show();
        return true;
    }
}
