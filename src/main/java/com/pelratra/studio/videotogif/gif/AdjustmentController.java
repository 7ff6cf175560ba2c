/*
 * Keeps four SeekBars in step with a crop rectangle. setAdjustment turns the edges into the
 * distance each side trims from the canvas, and the getters turn the bar positions back into
 * edges. Every bar change rewrites the info text with the crop's origin and size. The canvas size
 * is learned from the crops passed in, so setAdjustment must first receive the uncropped
 * rectangle.
 */
package com.pelratra.studio.videotogif.gif;

import android.graphics.Rect;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;

/**
 * The crop panel. Its four bars say how many canvas pixels each edge cuts off the frames;
 * GifActivity's apply button hands the resulting edges to GifFrames.applyAdjustment.
 */
public class AdjustmentController {

    private final GifActivity activity;
    private final View panel;
    private final TextView infoText;
    private final SeekBar leftBar, topBar, rightBar, bottomBar;
    // Canvas size of the frames
    private int width, height;

    public AdjustmentController(GifActivity activity) {
        this.activity = activity;
        panel = activity.findViewById(R.id.adjustment_panel);
        infoText = (TextView) activity.findViewById(R.id.adjustment_info);
        leftBar = (SeekBar) activity.findViewById(R.id.adjustment_left);
        topBar = (SeekBar) activity.findViewById(R.id.adjustment_top);
        rightBar = (SeekBar) activity.findViewById(R.id.adjustment_right);
        bottomBar = (SeekBar) activity.findViewById(R.id.adjustment_bottom);
        // One listener serves all four bars; any change, from the user or from setProgress,
        // refreshes the info text.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        leftBar.setOnSeekBarChangeListener(listener);
        topBar.setOnSeekBarChangeListener(listener);
        rightBar.setOnSeekBarChangeListener(listener);
        bottomBar.setOnSeekBarChangeListener(listener);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Shows the current crop of the frames, in canvas pixels
     */
    public void setAdjustment(Rect crop) {
        // The first crop shown is the whole canvas and every later one lies inside it, so the
        // largest edges seen are the canvas size.
        width = Math.max(width, crop.right);
        height = Math.max(height, crop.bottom);
        // Maxima are set before progress because setProgress clamps the value to the current
        // maximum.
        leftBar.setMax(width);
        rightBar.setMax(width);
        topBar.setMax(height);
        bottomBar.setMax(height);
        leftBar.setProgress(crop.left);
        topBar.setProgress(crop.top);
        // The right and bottom bars count pixels trimmed from the far edge. Example: width 400 and
        // crop.right 350 set the right bar to 50, and getCropRight returns 400 - 50 = 350.
        rightBar.setProgress(width - crop.right);
        bottomBar.setProgress(height - crop.bottom);
        showInfo();
    }

    public int getCropLeft() {
        return leftBar.getProgress();
    }

    public int getCropTop() {
        return topBar.getProgress();
    }

    public int getCropRight() {
        return width - rightBar.getProgress();
    }

    public int getCropBottom() {
        return height - bottomBar.getProgress();
    }

    /**
     * Clicks in the panel that GifActivity does not handle itself: reset shows the whole canvas
     */
    public void onClick(View v) {
        if (v.getId() == R.id.adjustment_btn_reset) {
            // Calls setAdjustment with the full canvas, which moves every bar to zero; the frames
            // change only when the apply button hands the edges to GifFrames.
            setAdjustment(new Rect(0, 0, width, height));
        }
    }

    private void showInfo() {
        // Shows left, top, width and height. Example: bars 10, 20, 30, 40 on a 400x300 canvas give
        // right 370 and bottom 260, so the text shows 10, 20, 360, 240.
        infoText.setText(activity.getString(R.string.adjustment_info, getCropLeft(), getCropTop(),
                getCropRight() - getCropLeft(), getCropBottom() - getCropTop()));
    }
}
