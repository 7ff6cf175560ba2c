/*
 * Holds an overlay's geometry and drawing. Subclasses supply the bitmap or GIF and drawFrame. The
 * base draws the layer rotated about the centre of its bounds, hit-tests a touch by turning it
 * back into the unrotated bounds, and handles moving, turning and resizing from a corner drag.
 * pivot tracks the centre of rect and is reset after each change; anchor is the last touch point
 * of a handle drag. The playback hooks are empty and release only drops the bitmap, for subclasses
 * to extend.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Base of the items drawn over the frames. rect is the unrotated bounds in the view's
 * coordinates, turned by rotation (degrees) around its centre; container is the area the frame
 * fills. The item shows on the frames from startFrame to lastFrame.
 */
public abstract class Overlay {

    protected Context context;
    protected Bitmap bitmap;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected RectF container;
    protected RectF rect = new RectF();
    protected PointF pivot = new PointF();
    protected PointF anchor = new PointF();
    protected float offsetY, margin, rotation;
    protected int minSize, maxSize;
    protected boolean scalable;
    // 4 = image sticker, 5 = GIF sticker, 6 = label (see GifActivity.getStickerItems)
    public int type;
    public int startFrame = 0;
    public int lastFrame = Integer.MAX_VALUE;

    /** view is the OverlayView that holds the item. */
    public Overlay(Context context, OverlayView view) {
        this.context = context;
        // Ten density-independent pixels, converted to screen pixels.
        margin = 10 * context.getResources().getDisplayMetrics().density;
    }

    protected void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    protected void initBounds(RectF containerRect) {
        // A copy, so later changes to the caller's rectangle do not move the container.
        container = containerRect == null ? null : new RectF(containerRect);
    }

    protected void applyBounds(RectF bounds) {
        rect.set(bounds);
        pivot.set(rect.centerX(), rect.centerY());
    }

    public boolean isActive(int frame) {
        // Both ends are inclusive; with the default lastFrame, the item shows on every frame from
        // startFrame on.
        return frame >= startFrame && frame <= lastFrame;
    }

    public abstract void drawFrame(int frame, Canvas canvas);

    protected void drawLayer(int frame, Canvas canvas, Bitmap layer) {
        if (layer == null || layer.isRecycled() || !isActive(frame)) return;
        canvas.save();
        // The rotation is applied to the canvas, not the bitmap, and restore undoes it so later
        // drawing is not turned.
        canvas.rotate(rotation, rect.centerX(), rect.centerY());
        canvas.drawBitmap(layer, null, rect, paint);
        canvas.restore();
    }

    /** Draws the GIF's current frame. */
    protected void drawLayer(int frame, Canvas canvas, GifDrawable gif) {
        if (gif != null && !gif.isRecycled()) drawLayer(frame, canvas, gif.getCurrentFrame());
    }

    /** True when (x, y) lies inside the turned bounds. */
    public boolean contains(float x, float y) {
        // Turning the touch back by -rotation puts it in the unrotated frame of rect, where a
        // plain contains test is enough.
        PointF p = rotatePoint(x, y, -rotation, rect.centerX(), rect.centerY());
        return rect.contains(p.x, p.y);
    }

    /** A corner of the turned bounds: 0 top-left, 1 bottom-right. */
    public PointF corner(int which) {
        // Gives the top-left for 0 and the bottom-right otherwise, turned by rotation so it
        // matches the drawn bounds.
        return rotatePoint(which == 0 ? rect.left : rect.right, which == 0 ? rect.top : rect.bottom,
                rotation, rect.centerX(), rect.centerY());
    }

    public void move(float dx, float dy) {
        rect.offset(dx, dy);
        pivot.set(rect.centerX(), rect.centerY());
    }

    /** The corner handle was dragged to (x, y) from anchor: turn and resize around the centre. */
    public void dragHandle(float x, float y) {
        pivot.set(rect.centerX(), rect.centerY());
        // The turn is the change in the touch's angle around the centre. An anchor straight right
        // of the centre and a touch straight below it give 90 - 0 = 90 degrees, clockwise on
        // screen since y grows downwards.
        rotation += (float) Math.toDegrees(Math.atan2(y - pivot.y, x - pivot.x)
                - Math.atan2(anchor.y - pivot.y, anchor.x - pivot.x));
        if (scalable) {
            stretch(x, y);
        } else {
            scale(x, y);
        }
        // anchor must hold the handle's touch point before the first call; each call moves it to
        // the new point, so the next call measures only the new change.
        anchor.set(x, y);
    }

    /** Stretches the bounds towards (x, y); the plain form resizes evenly. */
    protected void stretch(float x, float y) {
        scale(x, y);
    }

    /** Resizes evenly by the change of distance from the centre, within minSize and maxSize. */
    protected void scale(float x, float y) {
        double from = Math.hypot(anchor.x - pivot.x, anchor.y - pivot.y);
        // An anchor within a pixel of the centre is ignored, which keeps the ratio below from
        // growing without bound.
        if (from < 1) return;
        // Ratio of the new to the old distance from the centre: going from 100 to 150 px gives
        // 1.5, so a 200x100 rect becomes 300x150 about the same centre.
        float f = (float) (Math.hypot(x - pivot.x, y - pivot.y) / from);
        float w = rect.width() * f / 2, h = rect.height() * f / 2;
        // The new size is applied only when its short side stays above minSize and its long side
        // below maxSize; otherwise the rect is left unchanged.
        if (Math.min(w, h) * 2 > minSize && Math.max(w, h) * 2 < maxSize) {
            rect.set(pivot.x - w, pivot.y - h, pivot.x + w, pivot.y + h);
        }
    }

    public PointF rotatePoint(float x, float y, float degrees, float px, float py) {
        double r = Math.toRadians(degrees);
        float dx = x - px, dy = y - py;
        // Rotation about (px, py); positive degrees turn clockwise on screen, since y points down.
        return new PointF((float) (px + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (py + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    /** Maps the bounds from the old container to the new one, as when the frames are cropped. */
    public void remap(RectF from, RectF to) {
        // Scales each edge's offset from the old container's corner: from (0,0,1000,1000) to
        // (0,0,500,500), a rect (100,100,300,300) becomes (50,50,150,150).
        float sx = to.width() / from.width(), sy = to.height() / from.height();
        rect.set(to.left + (rect.left - from.left) * sx, to.top + (rect.top - from.top) * sy,
                to.left + (rect.right - from.left) * sx, to.top + (rect.bottom - from.top) * sy);
        container = new RectF(to);
        pivot.set(rect.centerX(), rect.centerY());
    }

    public void seekTo(int frame) {
    }

    public void onTick(int frame) {
    }

    public void pause() {
    }

    public void syncTo(int frame) {
    }

    public void resume() {
    }

    public void release() {
        // Drops only the reference to the bitmap.
        bitmap = null;
    }
}
