/*
 * Keeps two rectangles in view coordinates: bounds, where the fitted video sits, and crop, the
 * box, which stays inside bounds. resetCrop recomputes bounds whenever the video size or the view
 * size changes and puts the box back over the whole video. A touch picks a mode on ACTION_DOWN (a
 * corner, move, or none), and each move applies the finger's step through drag. setVideoSize may
 * come before or after layout, since both paths end in resetCrop.
 */
package com.pelratra.studio.videotogif.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A crop box over the video. The video is shown centred and fitted (as VideoView shows it); the
 * user drags the box to move it, or drags a corner to resize it. A tap without a drag is a click.
 * getFinalCrop gives the box in the video's own pixels.
 */
public class CropVideoView extends View {
    /**
     * The corners are 0 to 3, so MOVE and NONE can never be mistaken for a corner.
     */
    private static final int NONE = -1, MOVE = 4;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final RectF bounds = new RectF();
    private final RectF crop = new RectF();
    private final float handle, minSize;
    private final int touchSlop;
    private int videoWidth, videoHeight;
    private int mode = NONE;
    private float lastX, lastY, downX, downY;
    private boolean dragged;

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // handle is how near a corner a touch must land to grab it, and minSize the smallest side
        // the box can be given; both are in dp.
        handle = 24 * density;
        minSize = 32 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A translucent black covers the video outside the box.
        dimPaint.setColor(0x88000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /** The video's size in pixels; the box is reset to the whole video. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        resetCrop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCrop();
    }

    private void resetCrop() {
        bounds.setEmpty();
        // Until both the video's size and the view's size are known, bounds stays empty, so crop
        // is empty and onDraw draws nothing.
        if (videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // This is a fit that keeps the aspect ratio; for example a 1920 x 1080 video in a 1000
            // x 1000 view scales by 0.5208 to 1000 x 562.5, with top 218.75 and bottom 781.25.
            float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
            float w = videoWidth * scale, h = videoHeight * scale;
            bounds.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        // Any box the user has set is lost on every resize or new video.
        crop.set(bounds);
        invalidate();
    }

    /** The box in the video's pixels: the whole video until the view has been laid out. */
    public RectF getFinalCrop() {
        if (bounds.isEmpty()) {
            return new RectF(0, 0, videoWidth, videoHeight);
        }
        // One scale serves both axes, since the fit kept the aspect ratio; for example bounds 1000
        // wide over a 1920 video gives 1.92, so a box edge 100 px into bounds becomes 192.
        float scale = videoWidth / bounds.width();
        return new RectF(Math.round((crop.left - bounds.left) * scale), Math.round((crop.top - bounds.top) * scale),
                Math.round((crop.right - bounds.left) * scale), Math.round((crop.bottom - bounds.top) * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds.isEmpty()) {
            return;
        }
        // The top and bottom strips span the full width; the side strips run only between crop.top
        // and crop.bottom, so no area is dimmed twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, crop.top, dimPaint);
        canvas.drawRect(bounds.left, crop.bottom, bounds.right, bounds.bottom, dimPaint);
        canvas.drawRect(bounds.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, bounds.right, crop.bottom, dimPaint);
        canvas.drawRect(crop, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The mode is chosen once per gesture; a touch outside the box gives NONE, so its
                // moves change nothing but are still consumed.
                mode = findMode(x, y);
                lastX = downX = x;
                lastY = downY = y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // dragged only records whether the finger ever left the slop around the down
                // point, which decides the click; moves within the slop still move the box.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                // The step is measured from the previous event, not from the down point.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A touch that stayed within the slop counts as a tap and runs the view's
                    // click listener.
                    performClick();
                }
                mode = NONE;
                return true;
            // Any other action, such as a cancel, ends the gesture without a click.
            default:
                mode = NONE;
                return true;
        }
    }

    /** Corners 0..3 (left-top, right-top, left-bottom, right-bottom), MOVE inside, NONE outside. */
    private int findMode(float x, float y) {
        // When the box is narrower or shorter than two handles, both opposite edges can match;
        // right and bottom then win, so a touch near the right and bottom edges always gives 1 + 2
        // = 3.
        boolean left = Math.abs(x - crop.left) < handle, right = Math.abs(x - crop.right) < handle;
        boolean top = Math.abs(y - crop.top) < handle, bottom = Math.abs(y - crop.bottom) < handle;
        if ((left || right) && (top || bottom)) {
            return (right ? 1 : 0) + (bottom ? 2 : 0);
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    private void drag(float dx, float dy) {
        if (mode == MOVE) {
            // The step is clamped between the gap to the near edge of bounds (zero or less) and
            // the gap to the far edge; with the box 10 px from bounds.left, a step of -25 becomes
            // -10.
            dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, dx));
            dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, dy));
            crop.offset(dx, dy);
        } else if (mode != NONE) {
            // Bit 0 of the corner number picks the right or left edge, and bit 1 the bottom or
            // top.
            if ((mode & 1) == 0) {
                // The moved edge stops at bounds and never comes closer than minSize to the
                // opposite edge.
                crop.left = Math.max(bounds.left, Math.min(crop.right - minSize, crop.left + dx));
            } else {
                crop.right = Math.min(bounds.right, Math.max(crop.left + minSize, crop.right + dx));
            }
            if ((mode & 2) == 0) {
                crop.top = Math.max(bounds.top, Math.min(crop.bottom - minSize, crop.top + dy));
            } else {
                crop.bottom = Math.min(bounds.bottom, Math.max(crop.top + minSize, crop.bottom + dy));
            }
        }
        invalidate();
    }
}
