/*
 * Holds one edited frame's bitmaps and its delay. GifFrames creates it, replaces bitmap when the
 * crop changes, and calls recycle to free all its pictures.
 */
package com.pelratra.studio.videotogif.gif;

import android.graphics.Bitmap;

/**
 * One frame of the GIF being edited: the source picture, the picture shown and saved (the
 * source cut to the crop adjustment), its delay and a small thumbnail for the images manager.
 */
public class GifFrame {
    // Longest side of the thumbnail, in pixels
    private static final int THUMB_SIZE = 96;

    Bitmap source;
    Bitmap bitmap;
    int delay;
    /** Thumbnail shown in the images manager's list */
    public Bitmap image;

    GifFrame(Bitmap source, int delay) {
        this.source = source;
        this.bitmap = source;
        this.delay = delay;
        // The scale is capped at 1 so small frames are never enlarged. Example: a 480x240 source
        // gives 96/480 = 0.2 and a 96x48 thumbnail; Math.max(1, …) keeps a very thin side from
        // reaching zero.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(source.getWidth(), source.getHeight()));
        image = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
                Math.max(1, (int) (source.getHeight() * scale)), true);
    }

    void recycle() {
        // The checks skip any bitmap that is the source object itself, so no bitmap is recycled
        // twice.
        if (bitmap != source) bitmap.recycle();
        source.recycle();
        if (image != source) image.recycle();
    }
}
