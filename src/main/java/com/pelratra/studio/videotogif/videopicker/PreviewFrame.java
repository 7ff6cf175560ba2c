/*
 * Draws a horizontal strip of video thumbnails and dims the parts outside the chosen range.
 * setVideo stores the source, and loadFrames runs both then and from onSizeChanged. It does
 * nothing until both the view size and the video size are known. A background thread fills a fresh
 * Bitmap array cell by cell and requests a redraw after each one. onDraw paints the cells ready so
 * far, then masks and edges placed in proportion to start and end over the duration.
 */
package com.pelratra.studio.videotogif.videopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip of frames taken from the video, with the chosen start..end range left bright and the
 * rest dimmed. Frames are read off the main thread, at whole seconds spread over the duration.
 */
public class PreviewFrame extends View {
    /**
     * Translucent black laid over the parts outside the range.
     */
    private final Paint dimPaint = new Paint();
    private final Paint edgePaint = new Paint();
    private String path;
    /**
     * duration, start and end are in seconds; cellWidth is in pixels and tells onDraw where each
     * cell goes.
     */
    private int duration, start, end, videoWidth, videoHeight, cellWidth;
    /**
     * Replaced as a whole by each load; a thread from an earlier load keeps filling its own array.
     */
    private Bitmap[] frames;

    public PreviewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0xAA000000);
        edgePaint.setColor(Color.WHITE);
        edgePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Duration in seconds; the frames are read once the strip has a size. */
    public void setVideo(String path, int duration, int videoWidth, int videoHeight) {
        this.path = path;
        this.duration = duration;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Only the end moves to the full duration here; start keeps its value until setRange.
        this.end = duration;
        loadFrames();
    }

    /** The chosen range, in seconds. */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    private void loadFrames() {
        final int w = getWidth(), h = getHeight();
        // Returns early until the view is laid out and the video size is known, so whichever of
        // setVideo and onSizeChanged comes last starts the load.
        if (path == null || w == 0 || h == 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // Each cell keeps the video's aspect at the strip's height, e.g. h 100 with 1920x1080
        // gives 192000/1080 = 177 px. The minimum of 1 keeps the division below from being by
        // zero.
        final int cellWidth = Math.max(1, h * videoWidth / videoHeight);
        // Rounds up so a partial last cell covers the remainder, e.g. w 1000 and cell 177 give
        // 1176/177 = 6 cells, spanning 1062 px.
        final Bitmap[] cells = new Bitmap[(w + cellWidth - 1) / cellWidth];
        this.cellWidth = cellWidth;
        // Published before the thread starts, so onDraw can show the empty slots at once.
        frames = cells;
        // A local copy, so a later setVideo does not change the path this thread reads.
        final String source = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source);
                    for (int i = 0; i < cells.length; i++) {
                        // Whole seconds spread over the duration, e.g. duration 10 with 6 cells
                        // gives seconds 0, 1, 3, 5, 6, 8.
                        long second = (long) i * duration / cells.length;
                        // Seconds become microseconds, the unit getFrameAtTime takes;
                        // OPTION_CLOSEST_SYNC takes the nearest sync frame instead of decoding an
                        // exact frame.
                        Bitmap frame = retriever.getFrameAtTime(second * 1000000L,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            // A null frame leaves its cell empty, showing the gray background.
                            cells[i] = Bitmap.createScaledBitmap(frame, cellWidth, h, true);
                        }
                        // postInvalidate because this runs off the main thread; each redraw shows
                        // the cells loaded so far.
                        postInvalidate();
                    }
                } catch (RuntimeException e) {
                    // An unreadable video leaves the strip empty.
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);
        // Read once into a local, so the array cannot be swapped partway through this draw.
        Bitmap[] cells = frames;
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    canvas.drawBitmap(cells[i], i * cellWidth, 0, null);
                }
            }
        }
        // Skipped when the duration is 0, which avoids dividing by zero.
        if (duration > 0) {
            // E.g. width 1000, duration 20, start 5 and end 15 give edges at 250 and 750 px.
            float left = getWidth() * (float) start / duration;
            float right = getWidth() * (float) end / duration;
            canvas.drawRect(0, 0, left, getHeight(), dimPaint);
            canvas.drawRect(right, 0, getWidth(), getHeight(), dimPaint);
            canvas.drawLine(left, 0, left, getHeight(), edgePaint);
            canvas.drawLine(right, 0, right, getHeight(), edgePaint);
        }
    }
}
