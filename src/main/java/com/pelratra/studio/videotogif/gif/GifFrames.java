/*
 * Keeps the editable frames in a synchronized list, so the loader thread can append while the UI
 * reads. Each frame keeps its untouched source, and cut derives the shown and saved bitmap from
 * the shared crop rectangle; applyAdjustment recomputes it for every frame. The canvas size is
 * fixed by setSize or by the first frame added, and addImageFrame letterboxes later pictures into
 * the crop box. Seeking changes current and notifies the callback.
 */
package com.pelratra.studio.videotogif.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.pelratra.studio.videotogif.GifActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The frames being edited, with their delays, the current index and the canvas size. The canvas
 * is set by the first frame (or setSize); the crop adjustment, kept in canvas pixels, cuts every
 * frame to the size that getWidth/getHeight report. Frames are added from the loader's thread.
 */
public class GifFrames {
    /**
     * The raw list is used only for ensureCapacity. All other access goes through the synchronized
     * wrapper, whose lock must also be held while iterating, as the loops below do.
     */
    private final ArrayList<GifFrame> frames = new ArrayList<>();
    private final List<GifFrame> list = Collections.synchronizedList(frames);
    private final GifActivity.EditCallback callback;
    // Canvas size of the sources, and the crop adjustment inside it
    private int canvasWidth, canvasHeight;
    private final Rect crop = new Rect();
    /**
     * Package-private index of the frame being shown; setCurrentIndex is the path that also
     * notifies the callback.
     */
    int current;

    public GifFrames(GifActivity.EditCallback callback) {
        this.callback = callback;
    }

    public int size() {
        return list.size();
    }

    public GifFrame get(int index) {
        return list.get(index);
    }

    public int getWidth() {
        return crop.width();
    }

    public int getHeight() {
        return crop.height();
    }

    public int getDelay(int index) {
        return list.get(index).delay;
    }

    /**
     * Sets every frame's delay, as the speed control does.
     */
    public void setDelay(int delay) {
        synchronized (list) {
            for (GifFrame frame : list) frame.delay = delay;
        }
    }

    public int getCurrentIndex() {
        return current;
    }

    /**
     * Seeks to a frame; the playback shows it through the callback's onFrameSelected.
     */
    public void setCurrentIndex(int index) {
        // An unchanged or out-of-range index is ignored, so the callback fires only on a real
        // move.
        if (index == current || index < 0 || index >= list.size()) return;
        current = index;
        callback.onFrameSelected(index);
    }

    /**
     * The loader tells how many frames are coming, so room is made for them.
     */
    public void setFrameInfo(int index, int total) {
        synchronized (list) {
            // index + total is the final frame count; the list lock is held because ArrayList
            // itself is not thread-safe.
            frames.ensureCapacity(index + total);
        }
    }

    public void setSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        // Setting the size also resets the crop to the whole canvas.
        crop.set(0, 0, width, height);
    }

    /**
     * Adds a frame as it is; the first one sets the canvas size.
     */
    public void addFrame(Bitmap bm, int delay) {
        add(bm, delay);
    }

    /**
     * Adds a picture fitted into the canvas and returns its frame.
     */
    public GifFrame addImageFrame(Bitmap bm, int delay) {
        // Taking the canvas size from the picture first makes fit return the first picture
        // unchanged.
        if (canvasWidth == 0) setSize(bm.getWidth(), bm.getHeight());
        return add(fit(bm), delay);
    }

    public void addSingleImageFrame(Bitmap bm, int delay) {
        addImageFrame(bm, delay);
    }

    private GifFrame add(Bitmap bm, int delay) {
        // canvasWidth 0 means no size has been set, so the first frame's dimensions become the
        // canvas.
        if (canvasWidth == 0) setSize(bm.getWidth(), bm.getHeight());
        GifFrame frame = new GifFrame(bm, delay);
        // The GifFrame constructor sets bitmap to source; here it is replaced by a cropped copy
        // when a crop is set.
        frame.bitmap = cut(bm);
        list.add(frame);
        return frame;
    }

    /**
     * Centres a picture in the crop box of a black canvas-sized bitmap, keeping its proportions.
     */
    private Bitmap fit(Bitmap bm) {
        // A canvas-sized picture is used as it is, with no copy and no letterboxing.
        if (bm.getWidth() == canvasWidth && bm.getHeight() == canvasHeight) return bm;
        Bitmap out = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        // Example: crop (0, 0, 400, 300) and an 800x400 picture give scale = min(0.5, 0.75) = 0.5.
        // The picture is drawn at 400x200 with top 50, leaving black bands above and below.
        float scale = Math.min((float) crop.width() / bm.getWidth(), (float) crop.height() / bm.getHeight());
        int w = Math.round(bm.getWidth() * scale), h = Math.round(bm.getHeight() * scale);
        int left = crop.left + (crop.width() - w) / 2, top = crop.top + (crop.height() - h) / 2;
        canvas.drawBitmap(bm, null, new Rect(left, top, left + w, top + h), null);
        return out;
    }

    private Bitmap cut(Bitmap source) {
        // An uncropped frame shares its source bitmap, which GifFrame.recycle then frees only
        // once.
        if (crop.left == 0 && crop.top == 0 && crop.width() == source.getWidth() && crop.height() == source.getHeight()) {
            return source;
        }
        // The crop lies inside the canvas, because applyAdjustment clamps it there.
        return Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
    }

    /**
     * The frame as it is saved, at getWidth() x getHeight().
     */
    public Bitmap getBitmap(int index) {
        return list.get(index).bitmap;
    }

    /**
     * The frame as it is shown; the same picture as getBitmap.
     */
    public Bitmap getDisplayBitmap(int index) {
        return getBitmap(index);
    }

    /**
     * Crops every frame to the given edges, in canvas pixels. An empty box is ignored.
     */
    public void applyAdjustment(int left, int top, int right, int bottom) {
        // Edges are clamped to the canvas. Example: left -5 and right 500 on a 400-wide canvas
        // become 0 and 400.
        Rect box = new Rect(Math.max(0, left), Math.max(0, top), Math.min(canvasWidth, right), Math.min(canvasHeight, bottom));
        // A box of zero or negative size leaves the old crop and the frames unchanged.
        if (box.width() <= 0 || box.height() <= 0) return;
        crop.set(box);
        synchronized (list) {
            // Every cut starts from the source, so crops never compound, and widening the box
            // again brings pixels back.
            for (GifFrame frame : list) frame.bitmap = cut(frame.source);
        }
    }

    /**
     * The current crop in canvas pixels; (0, 0, canvas width, canvas height) when uncropped.
     */
    public Rect getAdjustment() {
        // Returns a copy, so callers cannot change the crop except through applyAdjustment.
        return new Rect(crop);
    }

    public void release() {
        synchronized (list) {
            // recycle frees every bitmap, so no frame may be drawn afterwards; the list is emptied
            // under the same lock.
            for (GifFrame frame : list) frame.recycle();
            list.clear();
        }
    }
}
