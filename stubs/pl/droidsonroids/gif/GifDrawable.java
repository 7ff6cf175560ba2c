/*
 * Stand-in for android-gif-drawable's GifDrawable: a GIF decoded by com.madgag's GifDecoder into
 * one Bitmap per frame, drawn into its bounds and animated at the frames' delays on the main
 * looper.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.madgag.gif.fmsware.GifDecoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Runnable {

    private final Bitmap[] frames;
    private final int[] delays;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    /**
     * False until start() is called, unlike android-gif-drawable, whose animation runs from
     * creation.
     */
    private boolean running;
    private boolean recycled;

    public GifDrawable(String path) throws IOException {
        this(new FileInputStream(path));
    }

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    public GifDrawable(AssetManager assets, String name) throws IOException {
        this(assets.open(name));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        this(new ByteArrayInputStream(bytes));
    }

    /** Decodes every frame; a stream that is not a GIF throws IOException. */
    private GifDrawable(InputStream input) throws IOException {
        GifDecoder decoder = new GifDecoder();
        try {
            if (decoder.read(input) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                throw new IOException("not a GIF");
            }
        } finally {
            input.close();
        }
        frames = new Bitmap[decoder.getFrameCount()];
        delays = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            BufferedImage image = decoder.getFrame(i);
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            frames[i] = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            delays[i] = decoder.getDelay(i);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) canvas.drawBitmap(frames[index], null, getBounds(), paint);
    }

    /** Shows the next frame and waits that frame's delay (at least 10 ms) for the one after. */
    @Override
    public void run() {
        // Loops forever, ignoring the GIF's loop count, unlike android-gif-drawable, which stops
        // after the last loop.
        index = (index + 1) % frames.length;
        invalidateSelf();
        if (running) handler.postDelayed(this, Math.max(delays[index], 10));
    }

    public void start() {
        if (running || recycled) return;
        running = true;
        handler.postDelayed(this, Math.max(delays[index], 10));
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    public void pause() {
        stop();
    }

    public boolean isPlaying() {
        return running;
    }

    /** Seeks to the frame shown at the given time (ms) of a loop. */
    public void seekTo(int position) {
        int frame = 0;
        for (int time = delays[0]; frame < frames.length - 1 && time <= position; time += delays[++frame]) {
        }
        seekToFrame(frame);
    }

    public void seekToFrame(int frame) {
        index = Math.max(0, Math.min(frame, frames.length - 1));
        invalidateSelf();
    }

    /** Stops and frees the frames. */
    public void recycle() {
        stop();
        recycled = true;
        for (Bitmap frame : frames) frame.recycle();
    }

    public boolean isRecycled() {
        return recycled;
    }

    public int getNumberOfFrames() {
        return frames.length;
    }

    /** The delay of a frame, in ms. */
    public int getFrameDuration(int frame) {
        return delays[frame];
    }

    /** The bitmap of the current frame (owned by the drawable; not to be recycled). */
    public Bitmap getCurrentFrame() {
        // Returns the drawable's own bitmap, unlike android-gif-drawable, which returns a copy.
        return frames[index];
    }

    /** Position of the next frame: the current index plus one, so getNumberOfFrames() after the last frame. */
    public int getCurrentFrameIndex() {
        return index + 1;
    }

    @Override
    public int getIntrinsicWidth() {
        return frames[0].getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames[0].getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
