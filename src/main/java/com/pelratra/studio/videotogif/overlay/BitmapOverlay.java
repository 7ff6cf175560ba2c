/*
 * Shows a caller-supplied bitmap as a fixed-size (non-scalable) overlay. The constructor reads the
 * bitmap's size, sets up the container bounds and then lays the bitmap out, centred horizontally
 * with its shorter side at 120 dp.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelratra.studio.videotogif.util.Logger;

public class BitmapOverlay extends Overlay {

    public int shortSide = 0;

    private int bitmapWidth, bitmapHeight;


    public BitmapOverlay(Context context, OverlayView view, RectF containerRect, Bitmap bitmap) {
        super(context, view);
        // The bitmap must be non-null, because its width and height are read at once.
        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        type = 6;
        setScalable(false);
        initBounds(containerRect);
        layoutBitmap();
    }

    private void layoutBitmap() {
        // Target size of the shorter side, in pixels
        shortSide = (int) (120 * context.getResources().getDisplayMetrics().density);

        // Size limits scale with density; at density 1 they are 20 and 400 pixels.
        minSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        maxSize = (int) (400 * context.getResources().getDisplayMetrics().density);

        // Without a container from initBounds, no bounds are applied, although shortSide and the
        // limits are still set.
        if (container != null) {
            float originX = container.centerX();
            float originY = container.centerY() - offsetY;

            // The shorter side becomes shortSide. For example, a 400x200 bitmap at density 1
            // (shortSide = 120) gives ratio = min(3.33, 1.67) = 1.67, so the size is 240x120.
            float ratio = Math.min((float) bitmapWidth / shortSide, (float) bitmapHeight / shortSide);
            float width = bitmapWidth / ratio;
            float height = bitmapHeight / ratio;


            // Keeps the top edge from rising above the container. For example, top 50, originY 100
            // and height 120 move originY to 170.
            if (originY - height < container.top) {
                originY = container.top + height;
            }

            RectF rect = new RectF(originX - width / 2, originY - height, originX + width / 2, originY);
            applyBounds(rect);

            paint.setColor(0xfffafafa);
            Logger.debug("app.debug", "image = " + rect);
        }
    }

    @Override
    public void drawFrame(int frame, Canvas canvas) {
        super.drawLayer(frame, canvas, bitmap);
    }
}
