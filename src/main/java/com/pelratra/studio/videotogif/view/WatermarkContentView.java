/*
 * Hands all drawing to one listener: onDraw passes its canvas on, and with no listener set the
 * view draws nothing.
 */
package com.pelratra.studio.videotogif.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over the frame view on which the overlays (labels, stickers) are drawn. Whoever owns
 * the overlays sets a DrawListener; invalidate() draws them again.
 */
public class WatermarkContentView extends View {
    private DrawListener listener;

    public interface DrawListener {
        void onDraw(Canvas canvas);
    }

    public WatermarkContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The new listener replaces any earlier one, and the redraw shows its content at once; null
     * clears the layer.
     */
    public void setDrawListener(DrawListener listener) {
        this.listener = listener;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listener != null) listener.onDraw(canvas);
    }
}
