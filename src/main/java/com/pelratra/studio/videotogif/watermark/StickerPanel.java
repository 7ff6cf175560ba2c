/*
 * Sets up two ViewPagers, each backed by a StickerPagerAdapter on the given fragment manager, and
 * shows or hides each on request. A click on a grid cell passes the cell's tag to the
 * StickerListener and closes that picker. setListener must be called before the first sticker is
 * picked, since the click handlers use the listener without a check.
 */
package com.pelratra.studio.videotogif.watermark;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.view.sticker.StickerPagerAdapter;

/**
 * The two sticker pickers of panel_sticker: pages of image stickers (7 sets) and of GIF stickers
 * (10 sets). A grid cell's tag is its sticker name; a tap on it reaches onImageStickerClick or
 * onGifStickerClick through GifActivity.onClickGifActivity, and the name goes to the listener.
 */
public class StickerPanel {

    private ViewPager imagePager, gifPager;
    private StickerListener listener;

    public StickerPanel(GifActivity activity, FragmentManager fm) {
        imagePager = (ViewPager) activity.findViewById(R.id.image_sticker_pager);
        gifPager = (ViewPager) activity.findViewById(R.id.gif_sticker_pager);
        // Both adapters share the one fragment manager; the page count is the second argument.
        imagePager.setAdapter(new StickerPagerAdapter(fm, 7, 1));
        gifPager.setAdapter(new StickerPagerAdapter(fm, 10, 2));
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public boolean isImageStickerVisible() {
        return imagePager.getVisibility() == View.VISIBLE;
    }

    public void setImageStickerVisible(boolean visible) {
        imagePager.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isGifStickerVisible() {
        return gifPager.getVisibility() == View.VISIBLE;
    }

    public void setGifStickerVisible(boolean visible) {
        gifPager.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A chosen sticker is added and the panel closes. */
    public void onImageStickerClick(View v) {
        // A view without a string tag is ignored, and the picker stays open.
        if (v.getTag() instanceof String) {
            listener.onStickerSelected((String) v.getTag());
            setImageStickerVisible(false);
        }
    }

    public void onGifStickerClick(View v) {
        // The same rule holds here; the name goes to the listener's animated-sticker method.
        if (v.getTag() instanceof String) {
            listener.onAnimatedStickerSelected((String) v.getTag());
            setGifStickerVisible(false);
        }
    }

    public interface StickerListener {
        void onStickerSelected(String code);

        void onAnimatedStickerSelected(String code);
    }
}
