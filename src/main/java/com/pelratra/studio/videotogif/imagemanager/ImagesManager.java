/*
 * Wraps the images-manager panel of GifActivity's layout and finds its panel, loading view,
 * thumbnail row and count text once. The row gets one square ImageView per frame. The count text
 * is read from the row's child count, so callers add items and then call notifyDataChanged;
 * setFrames does both after clearing the row.
 */
package com.pelratra.studio.videotogif.imagemanager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.gif.GifFrames;

/**
 * The images manager: the frames as a row of thumbnails, with buttons to add images or a GIF's
 * frames (handled by GifActivity) and a loading state while they are decoded.
 */
public class ImagesManager {

    private final GifActivity activity;
    private final View panel, loadingView;
    private final LinearLayout listLayout;
    private final TextView countText;

    public ImagesManager(GifActivity activity) {
        this.activity = activity;
        panel = activity.findViewById(R.id.images_manager);
        loadingView = activity.findViewById(R.id.images_loading);
        listLayout = (LinearLayout) activity.findViewById(R.id.images_list);
        countText = (TextView) activity.findViewById(R.id.images_count);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists the thumbnails of all loaded frames
     */
    public void setFrames(GifFrames frames) {
        listLayout.removeAllViews();
        for (int i = 0; i < frames.size(); i++) addItem(frames.get(i).image);
        notifyDataChanged();
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a frame's thumbnail to the row; notifyDataChanged then updates the count
     */
    public void addItem(Bitmap thumbnail) {
        // The row's layout height sets the side of each square cell, so it needs a fixed pixel
        // height rather than the negative wrap or match constants.
        int size = listLayout.getLayoutParams().height;
        ImageView view = new ImageView(activity);
        // CENTER_CROP fills the square and cuts the longer side of a non-square frame.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(thumbnail);
        listLayout.addView(view, new LinearLayout.LayoutParams(size, size));
    }

    public void notifyDataChanged() {
        // The count comes from the row itself, so it always matches the thumbnails shown.
        countText.setText(activity.getString(R.string.images_count, listLayout.getChildCount()));
    }

    public void release() {
        // Drops the thumbnail views and their bitmap references.
        listLayout.removeAllViews();
    }
}
