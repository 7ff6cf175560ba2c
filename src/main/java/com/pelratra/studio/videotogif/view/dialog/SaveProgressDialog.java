/*
 * Builds its layout in code: a text line above a horizontal bar, with padding. Each setter only
 * forwards to one of these views, so a caller sets the maximum before updating progress and turns
 * loading off to show real values.
 */
package com.pelratra.studio.videotogif.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the save's progress: a message and a bar of the frames encoded so far. While loading
 * the bar runs without a value.
 */
public class SaveProgressDialog extends Dialog {
    private final TextView message;
    private final ProgressBar bar;

    public SaveProgressDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16 dp in pixels; at density 2 that is 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        message = new TextView(activity);
        // The horizontal style attribute makes this a bar and not the default spinner.
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(message);
        layout.addView(bar);
        setContentView(layout);
    }

    public void setMessageText(String text) {
        message.setText(text);
    }

    public void setMaxProgress(int max) {
        bar.setMax(max);
    }

    public void setLoading(boolean loading) {
        bar.setIndeterminate(loading);
    }

    public void updateProgress(int value) {
        bar.setProgress(value);
    }
}
