/*
 * Builds the app's small dialogs with AlertDialog.Builder and reports the user's choice through
 * one of three callback interfaces. showConfirmDialog turns the platform's button constants into
 * button numbers, and showExitDialog is built on it. showTimePicker fills a NumberPicker with
 * labels from formatTime, and showSaveDialog offers three sizes scaled from the source size. Every
 * builder method calls show() and returns the dialog already on screen, so callers can keep it to
 * dismiss it later.
 */
package com.pelratra.studio.videotogif.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelratra.studio.videotogif.R;

import java.util.Locale;

/**
 * The app's small dialogs. Buttons are numbered 1, 2 and 3 in the order they are given.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onDialogClick(int which);
    }

    public interface StringCallback {
        void onResult(String input);
    }

    public interface DialogItemCallback {
        void onSelected(int width, int height, int quality);
    }

    /**
     * Shows a dialog with up to three buttons; a null title or button is left out. The callback
     * gets the 1-based number of the pressed button.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String button1,
                                           String button2, String button3, boolean cancelable,
                                           final DialogCallback callback) {
        // One listener serves all three buttons, so negating which is the only mapping; for
        // example the negative button's -2 reaches the callback as 2.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3.
                callback.onDialogClick(-which);
            }
        };
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(button1, listener).setNegativeButton(button2, listener)
                .setNeutralButton(button3, listener).show();
    }

    /**
     * Asks whether to leave the app: button 1 stays, button 2 exits.
     */
    public static Dialog showExitDialog(Context context, DialogCallback callback) {
        // The neutral slot gets null, so only two buttons show; closing the dialog with back,
        // which cancelable allows, calls no callback at all.
        return showConfirmDialog(context, null, context.getString(R.string.exit_message),
                context.getString(R.string.cancel), context.getString(R.string.exit), null, true, callback);
    }

    /**
     * Picks a time in seconds between min and max, shown as mm:ss. OK gives the value to the
     * callback.
     */
    public static Dialog showTimePicker(Context context, boolean isStart, int min, int value, int max,
                                        final DialogCallback callback) {
        final NumberPicker picker = new NumberPicker(context);
        // With wrapping off, the wheel stops at min and max instead of running from max back to
        // min.
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setWrapSelectorWheel(false);
        // Shown values, not a Formatter: the middle row's input field keeps only these.
        String[] times = new String[max - min + 1];
        // There is one label per value, at index i - min; for example min 3 and max 5 give
        // "00:03", "00:04" and "00:05".
        for (int i = min; i <= max; i++) times[i - min] = formatTime(i);
        picker.setDisplayedValues(times);
        // The value is set after the range and labels, so it is checked against the final range.
        picker.setValue(value);
        return new AlertDialog.Builder(context)
                .setTitle(isStart ? R.string.time_picker_start : R.string.time_picker_end)
                .setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getValue returns the seconds themselves, not the index of the shown
                        // label.
                        callback.onDialogClick(picker.getValue());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Seconds as mm:ss. */
    public static String formatTime(int second) {
        // 125 gives "02:05"; minutes are not capped at 59, so 3600 gives "60:00". Locale.US keeps
        // ASCII digits whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }

    /**
     * Asks for the output size: the source size, three quarters or half of it. The callback gets
     * 0 x 0 for the source size, and the palette quality (sampling step) for the encoder.
     */
    public static Dialog showSaveDialog(Activity activity, final int width, final int height,
                                        final DialogItemCallback callback) {
        final float[] scales = {1f, 0.75f, 0.5f};
        String[] items = new String[scales.length];
        for (int i = 0; i < scales.length; i++) {
            // The casts truncate; for example 481 x 270 at 0.75 is labelled "360 x 202".
            items[i] = (int) (width * scales[i]) + " x " + (int) (height * scales[i]);
        }
        return new AlertDialog.Builder(activity).setTitle(R.string.save_size).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first row reports 0 x 0 rather than the source size; the other rows
                        // report the same truncated numbers as their labels.
                        int w = which == 0 ? 0 : (int) (width * scales[which]);
                        int h = which == 0 ? 0 : (int) (height * scales[which]);
                        // Every choice passes the same quality, 10.
                        callback.onSelected(w, h, 10);
                    }
                }).show();
    }
}
