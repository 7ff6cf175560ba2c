/*
 * Turns a video range, a GIF file or a list of image files into a stream of bitmaps with delays,
 * decoding on a background thread. Each load* method only builds a Job and stores it in job,
 * replacing any job not yet started. start() takes that job, picks the listener and runs Job.run
 * on a new thread, which reports through the shared active field. When run returns or throws, a
 * main-thread post clears running and calls onFinish with the outcome. A loadSticker job is the
 * exception: it gets no progress listener and reports only to the bitmap listener.
 */
package com.pelratra.studio.videotogif.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.imagepicker.model.ImageItem;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.Logger;

import pl.droidsonroids.gif.GifDrawable;

import java.util.ArrayList;

/**
 * Loads frames off the main thread. A load* call queues one load; start() runs it. The progress
 * listener's onStart and onFinish run on the main thread, onInfo and onFrame on the loader's
 * thread, where onFrame's last value is the progress in percent.
 */
public class GifProcessor {
    private static final String TAG = "processor.log";
    // Frame step taken from a video, and the delay of image frames, in ms
    private static final int VIDEO_DELAY = 100;
    private static final int IMAGE_DELAY = 200;
    // Longest side of the common size of images
    private static final int MAX_SIZE = 480;

    /**
     * Main-thread handler: onFinish and the sticker's onLoaded are posted here so they run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;
    private BitmapListener bitmapListener;
    /**
     * Listener the running job reports to. start() sets it before the thread begins, and sets it
     * to null for a sticker load, whose job never reads it.
     */
    private ProgressListener active;
    /**
     * The queued load, consumed by start(); a second load* call before start() replaces the first.
     */
    private Job job;
    /**
     * True from start() until the main-thread post that comes just before onFinish; isRunning
     * reports it.
     */
    private volatile boolean running;

    public GifProcessor(GifActivity activity) {
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setBitmapListener(BitmapListener listener) {
        bitmapListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Frames between start and end (seconds) every VIDEO_DELAY ms, at most AppUtils.maxFrame of
     * them, cut to the crop box (video pixels; a box outside the frame leaves it whole).
     */
    public void loadVideo(int mode, final int start, final int end, final Rect crop, final String path) {
        job = new Job() {
            @Override
            public boolean run() throws Exception {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // Seconds to milliseconds: start 2 and end 5 give a range of 3000.
                    long range = (end - start) * 1000L;
                    // One frame per VIDEO_DELAY ms, capped: 3000 / 100 = 30 frames, or maxFrame if
                    // that is smaller. An end not after start gives a count of 0 or less, so no
                    // frame is read.
                    int count = (int) Math.min(range / VIDEO_DELAY, AppUtils.maxFrame);
                    // When the cap cuts the count, the step widens so the frames still span the
                    // whole range: 3000 ms over 20 frames puts them 150 ms apart. The guard avoids
                    // dividing by zero.
                    long step = count > 0 ? range / count : VIDEO_DELAY;
                    active.onInfo(0, count);
                    for (int i = 0; i < count; i++) {
                        // Time in microseconds, as getFrameAtTime takes it: frame 1 of the example
                        // sits at (2000 + 150) * 1000 = 2,150,000. OPTION_CLOSEST asks for the
                        // frame at that time rather than a nearby key frame.
                        Bitmap bm = retriever.getFrameAtTime((start * 1000L + i * step) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                        // A copy, because intersect shrinks the rectangle it is called on, and
                        // crop must stay intact for the next frame.
                        Rect box = new Rect(crop);
                        // intersect clips the box to the frame and returns false when they do not
                        // overlap, in which case the whole frame is passed on. A null frame is
                        // passed on as null.
                        if (bm != null && box.intersect(0, 0, bm.getWidth(), bm.getHeight())) {
                            bm = Bitmap.createBitmap(bm, box.left, box.top, box.width(), box.height());
                        }
                        // The step is reported as the frame's delay; progress for 3 frames runs
                        // 33, 66, 100.
                        active.onFrame(bm, (int) step, (i + 1) * 100 / count);
                    }
                } finally {
                    // Released in finally so a failed read still frees the retriever; the
                    // exception still reaches start(), which ends the load as failed.
                    retriever.release();
                }
                return true;
            }
        };
    }

    /**
     * Every frame of a GIF file with its delay.
     */
    public void loadGif(int mode, final String path) {
        job = new Job() {
            @Override
            public boolean run() throws Exception {
                // A file that is not a GIF throws, and the load fails
                GifDrawable gif = new GifDrawable(path);
                int count = gif.getNumberOfFrames();
                active.onInfo(0, count);
                for (int i = 0; i < count; i++) {
                    // The drawable keeps its frame bitmap, so each frame is copied out
                    gif.seekToFrame(i);
                    // getFrameDuration gives frame i's own delay in ms, so uneven GIF timing is
                    // kept.
                    active.onFrame(gif.getCurrentFrame().copy(Bitmap.Config.ARGB_8888, false), gif.getFrameDuration(i), (i + 1) * 100 / count);
                }
                gif.recycle();
                return true;
            }
        };
    }

    /**
     * Loads a GIF exactly as loadGif does.
     */
    public void loadMoreGif(int mode, String path) {
        loadGif(mode, path);
    }

    /**
     * Image files scaled to a common size: the first image's, within MAX_SIZE.
     */
    public void loadImages(int mode, ArrayList<ImageItem> list) {
        // Width and height 0 let the first decoded image set the size for the rest.
        loadMoreImages(mode, list, 0, 0);
    }

    /**
     * Image files, each scaled to fit width x height (0 x 0: the first image's size).
     */
    public void loadMoreImages(int mode, final ArrayList<ImageItem> list, final int width, final int height) {
        job = new Job() {
            @Override
            public boolean run() {
                int count = list == null ? 0 : list.size();
                // Local copies, because the parameters are final. Once set from the first decoded
                // image, they stay fixed for the rest of the list.
                int w = width, h = height;
                active.onInfo(0, count);
                for (int i = 0; i < count; i++) {
                    // A file that fails to decode gives null, which is still reported as a frame;
                    // w stays 0 so the next image that decodes sets the size.
                    Bitmap bm = decode(list.get(i).path, w, h);
                    // When a fixed width and height are passed in, w is not 0 and every image fits
                    // that box.
                    if (bm != null && w == 0) {
                        w = bm.getWidth();
                        h = bm.getHeight();
                    }
                    // count is at least 1 inside the loop, so the percentage never divides by
                    // zero.
                    active.onFrame(bm, IMAGE_DELAY, (i + 1) * 100 / count);
                }
                return true;
            }
        };
    }

    /**
     * The first picked image, handed to the bitmap listener on the main thread.
     */
    public void loadSticker(final ArrayList<ImageItem> list) {
        job = new Job() {
            @Override
            public boolean run() {
                // Decoded on the loader thread, within MAX_SIZE.
                final Bitmap bm = list.isEmpty() ? null : decode(list.get(0).path, 0, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // null when the file could not be decoded: the listener hides the progress
                        bitmapListener.onLoaded(bm);
                    }
                });
                // The return value reaches only start(), which has no progress listener to tell
                // for a sticker job.
                return bm != null;
            }
        };
        // This load reports to the bitmap listener only
        job.sticker = true;
    }

    /**
     * Decodes an image scaled to fit width x height, or within MAX_SIZE when width is 0.
     */
    private static Bitmap decode(String path, int width, int height) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) return null;
        // Fitting takes the smaller ratio so both sides fit: an 800x800 image into 480x240 gets
        // min(0.6, 0.3) = 0.3 and becomes 240x240, and a smaller image is enlarged. With width 0
        // it only shrinks: 1000x500 gets min(1, 480/1000) = 0.48 and becomes 480x240, while
        // 300x200 stays as is.
        float scale = width > 0 ? Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight())
                : Math.min(1f, (float) MAX_SIZE / Math.max(bm.getWidth(), bm.getHeight()));
        // Math.max(1, …) keeps each side at least one pixel for very thin images, as
        // createScaledBitmap needs positive sizes.
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
    }

    /**
     * Runs the queued load on its own thread.
     */
    public void start() {
        // Takes and clears the queued job so a load runs once; calling start() without a new load*
        // call does nothing.
        final Job current = job;
        job = null;
        if (current == null) return;
        running = true;
        // A sticker load gets no progress listener: active becomes null and no onStart or onFinish
        // is sent.
        final ProgressListener listener = current.sticker ? null : progressListener;
        active = listener;
        // onStart runs on the caller's thread before the worker starts, so it comes before every
        // onInfo and onFrame.
        if (listener != null) listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    done = current.run();
                } catch (Exception e) {
                    Logger.log(TAG, "load failed: " + e);
                    done = false;
                }
                final boolean result = done;
                // Posted so that onFinish runs on the main thread after every frame has been
                // reported.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before onFinish, so isRunning is already false inside it.
                        running = false;
                        if (listener != null) listener.onFinish(result);
                    }
                });
            }
        }).start();
    }

    /**
     * A queued load; sticker marks loads that report only to the bitmap listener.
     */
    private abstract static class Job {
        boolean sticker;

        /**
         * Returns whether the load succeeded; start() counts an exception as failure.
         */
        abstract boolean run() throws Exception;
    }

    public interface ProgressListener {
        void onStart();

        /**
         * As sent here, index is always 0 and total is the number of frames to expect.
         */
        void onInfo(int index, int total);

        void onFrame(Bitmap bm, int delay, int progress);

        void onFinish(Boolean done);
    }

    public interface BitmapListener {
        void onLoaded(Bitmap bm);
    }
}
