package com.pelratra.studio.videotogif.imagemanager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.gif.GifFrames;

import java.util.ArrayList;

/**
 * The images manager: the frames as a row of thumbnails, with buttons to add images or a GIF's
 * frames (handled by GifActivity) and a loading state while they are decoded.
 */
public class ImagesManager {

    private final GifActivity activity;
    private final View panel, loadingView;
    private final LinearLayout listLayout;
    private final TextView countText;
    private final ArrayList<Bitmap> items = new ArrayList<>();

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
        items.clear();
        listLayout.removeAllViews();
        for (int i = 0; i < frames.size(); i++) items.add(frames.get(i).image);
        notifyDataChanged();
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a frame's thumbnail; it shows after notifyDataChanged
     */
    public void addItem(Bitmap thumbnail) {
        items.add(thumbnail);
    }

    public void notifyDataChanged() {
        int size = listLayout.getLayoutParams().height;
        // Only the thumbnails not shown yet are added
        for (int i = listLayout.getChildCount(); i < items.size(); i++) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(items.get(i));
            listLayout.addView(view, new LinearLayout.LayoutParams(size, size));
        }
        countText.setText(activity.getString(R.string.images_count, items.size()));
    }

    public void release() {
        items.clear();
        listLayout.removeAllViews();
    }
}
