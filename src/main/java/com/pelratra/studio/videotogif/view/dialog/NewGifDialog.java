/*
 * A dialog without a title whose layout buttons all share this object as their click listener.
 * onClick finds the pressed button's position in BUTTONS and passes the code at the same position
 * in CODES, so a new source needs an entry in both arrays.
 */
package com.pelratra.studio.videotogif.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.view.DialogHelper;

/**
 * Asks where a new GIF comes from. The callback gets the chosen source's code: 256 camera,
 * 250 gallery video, 255 GIF link, 253 video link, 252 several images, 257 screen recorder.
 */
public class NewGifDialog extends Dialog implements View.OnClickListener {

    /**
     * BUTTONS and CODES run in parallel: the same index pairs a button with its code.
     */
    private static final int[] BUTTONS = {R.id.new_gif_camera, R.id.new_gif_video, R.id.new_gif_gif_link,
            R.id.new_gif_video_link, R.id.new_gif_images, R.id.new_gif_recorder};
    private static final int[] CODES = {256, 250, 255, 253, 252, 257};

    private DialogHelper.DialogCallback callback;

    public NewGifDialog(Activity activity) {
        super(activity);
        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_gif);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void show(DialogHelper.DialogCallback callback) {
        // The callback is kept for onClick, so each show replaces the one from the time before.
        this.callback = callback;
        show();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on any click, even from a view whose id is not in BUTTONS, and then no
        // code is sent.
        dismiss();
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == v.getId()) {
                callback.onDialogClick(CODES[i]);
            }
        }
    }
}
