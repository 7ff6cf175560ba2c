/*
 * Fills an info panel in the activity layout with details of one GIF file and fades its rows in
 * one after another. show() stores the File that formatSize(), loadGifInfo() and formatDate()
 * read, so those helpers yield text only after show() has run with a non-null path. Resolution and
 * frame count come from decoding the file with GifDrawable, which is recycled straight after.
 */
package com.pelratra.studio.videotogif.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.view.CustomTextView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

public class FileInfoPanel {

    private Context context;

    private File file;

    private View panel;
    private CustomTextView titleView;
    private CustomTextView sizeView;
    private CustomTextView resolutionView;
    private CustomTextView dateView;
    private CustomTextView frameCountView;
    private CustomTextView pathView;
    /**
     * Row containers of the six text views, in top-to-bottom fade order.
     */
    private View[] rows;

    public FileInfoPanel(Context context) {
        this.context = context;
        bindViews();
    }

    public void bindViews() {
        panel = ((Activity) context).findViewById(R.id.main_detail_more_info_gif_layout);
        titleView = (CustomTextView) panel.findViewById(R.id.more_detail_title);
        sizeView = (CustomTextView) panel.findViewById(R.id.more_detail_size);
        resolutionView = (CustomTextView) panel.findViewById(R.id.more_detail_resolution);
        frameCountView = (CustomTextView) panel.findViewById(R.id.more_detail_number_of_frame);
        pathView = (CustomTextView) panel.findViewById(R.id.more_detail_path);
        dateView = (CustomTextView) panel.findViewById(R.id.more_detail_date);
        rows = new View[]{
                (View) titleView.getParent(),
                (View) sizeView.getParent(),
                (View) resolutionView.getParent(),
                (View) frameCountView.getParent(),
                (View) pathView.getParent(),
                (View) dateView.getParent()
        };
    }

    public void show(String gifPath) {
        // A null path leaves the panel as it was, hidden or showing older details.
        if (gifPath == null) return;

        file = new File(gifPath);

        titleView.setText(file.getName());
        sizeView.setText(formatSize());
        loadGifInfo();

        // Shows the parent directory only, as the file name is already in the title.
        pathView.setText(file.getParent());
        dateView.setText(formatDate());
        panel.setVisibility(View.VISIBLE);
        animateRows();
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public void animateRows() {
        // Every row is made transparent first so none is seen before its turn.
        for (View row : rows) {
            row.setAlpha(0.0f);
        }

        for (int i = 0; i < rows.length; i++) {
            final int whichRow = i;
            // Row i starts after i*50 ms: with six rows the last starts at 250 ms and all are
            // opaque by 500 ms.
            rows[i].postDelayed(new Runnable() {
                @Override
                public void run() {
                    rows[whichRow].clearAnimation();
                    // View alpha goes back to 1 because an AlphaAnimation's value is applied on
                    // top of the view's own alpha, which would otherwise keep the row invisible.
                    rows[whichRow].setAlpha(1.0f);
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(250);
                    anim.setFillAfter(true);
                    rows[whichRow].setAnimation(anim);
                }
            }, i * 50);
        }
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public String formatSize() {
        if (file != null) {
            // Bytes divided by 1,048,576 with two decimals: 3,145,728 bytes gives "3.00MB"; the
            // default locale picks the decimal separator.
            float size = file.length() / (1.0f * 1024 * 1024);
            return String.format("%.2fMB", size);
        }
        return "";
    }

    public void loadGifInfo() {
        if (file != null) {
            GifDrawable gifDrawable;
            try {
                gifDrawable = new GifDrawable(file);
                int width, height;
                width = gifDrawable.getIntrinsicWidth();
                height = gifDrawable.getIntrinsicHeight();
                resolutionView.setText(width + "x" + height);
                int count = gifDrawable.getNumberOfFrames();
                frameCountView.setText("" + count);
                gifDrawable.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String formatDate() {
        if (file != null) {
            // lastModified returns 0 for a missing file, which shows as the epoch date.
            return new Date(file.lastModified()).toString();
        }
        return "";
    }
}
