/*
 * Base for overlays that show an animated GIF on the overlay view. The constructor loads a
 * GifDrawable from assets or a file path and records its intrinsic size. It takes the current
 * frame as the overlay bitmap, stops the drawable's own animation and places the overlay in the
 * container. After that, frames move only through seekTo and syncTo. resume and pause flip a flag
 * that decides whether onTick calls syncTo. A load error leaves the drawable null and hasGif
 * false.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelratra.studio.videotogif.util.Logger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public abstract class AnimatedOverlay extends Overlay {

    public int shortSide = 0;

    private GifDrawable gifDrawable;

    private int gifWidth, gifHeight;

    private boolean playing;

    public boolean hasGif() {
        if (gifDrawable != null) {
            return true;
        }
        return false;
    }

    /**
     * With a null gifPath nothing is loaded and no bounds are laid out.
     */
    public AnimatedOverlay(Context context, OverlayView view, RectF containerRect, String gifPath, boolean assets) {
        super(context, view);
        try {
            if (gifPath != null) {
                if (assets) {
                    gifDrawable = new GifDrawable(this.context.getAssets(), gifPath);
                } else {
                    gifDrawable = new GifDrawable(gifPath);
                }
                gifWidth = gifDrawable.getIntrinsicWidth();
                gifHeight = gifDrawable.getIntrinsicHeight();
                bitmap = gifDrawable.getCurrentFrame();
                // Stopping means the drawable does not advance by itself; the frame shown is then
                // driven only by the overlay's frame calls.
                gifDrawable.stop();
                type = 6;
                setScalable(false);
                initBounds(containerRect);
                layoutGif();
            }

        } catch (IOException e) {
            e.printStackTrace();
            gifDrawable = null;
        }
    }

    /**
     * Sizes scale with screen density. At density 2, shortSide is 240, minSize 40 and maxSize 800
     * pixels.
     */
    private void layoutGif() {
        // Target size of the shorter side, in pixels
        shortSide = (int) (120 * context.getResources().getDisplayMetrics().density);

        minSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        maxSize = (int) (400 * context.getResources().getDisplayMetrics().density);

        if (container != null) {
            float originX = container.centerX();
            // The overlay's bottom edge sits offsetY above the container's vertical centre, and it
            // is centred horizontally.
            float originY = container.centerY() - offsetY;

            // The shorter side becomes shortSide. For example, a 600x300 GIF with shortSide = 240
            // gives ratio = min(2.5, 1.25) = 1.25, so the size is 480x240.
            float ratio = Math.min((float) gifWidth / shortSide, (float) gifHeight / shortSide);
            float width = gifWidth / ratio;
            float height = gifHeight / ratio;


            // Pushes the overlay down so its top stays inside the container. For example, top 0,
            // originY 100 and height 240 give originY 240.
            if (originY - height < container.top) {
                originY = container.top + height;
            }

            RectF rect = new RectF(originX - width / 2, originY - height, originX + width / 2, originY);
            applyBounds(rect);

            paint.setColor(0xfffafafa);
            Logger.debug("app.debug", "GifDrawable = " + rect);
        }
    }

    @Override
    public void seekTo(int frame) {
        if (gifDrawable != null) {
            // Frames outside the overlay's active range leave the GIF where it is.
            if (isActive(frame)) {
                gifDrawable.seekTo(frame);
            }
        }
    }

    @Override
    public void drawFrame(int frame, Canvas canvas) {
        super.drawLayer(frame, canvas, gifDrawable);
    }

    @Override
    public void onTick(int frame) {
        if (playing) {
            syncTo(frame);
        }
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void syncTo(int frame) {
        if (isActive(frame)) {
            // Restart from the beginning past the end or on the last frame
            int position = gifDrawable.getCurrentFrameIndex();
            // A current index inside the frame count is kept, and any other value restarts at 0.
            // On the overlay's lastFrame, playback is forced back to 0, so the next pass loops
            // from the start.
            int offset = position < gifDrawable.getNumberOfFrames() ? position : 0;
            if (frame == lastFrame) {
                offset = 0;
            }
            gifDrawable.seekToFrame(offset);
        }
    }

    @Override
    public void resume() {
        playing = true;
    }

    @Override
    public void release() {
        super.release();
        // Recycling once and then clearing the reference keeps a second release from touching a
        // recycled drawable, and makes hasGif report false.
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
        gifDrawable = null;
    }
}
