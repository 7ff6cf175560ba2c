/*
 * Draws a dark grey full circle, a white arc for the progress from the top going clockwise, and
 * the whole percent as text in the middle. setProgress and setMax only store the value and
 * invalidate, so onDraw reads both on the next frame.
 */
package com.pelratra.studio.videotogif.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the loading progress and shows it in percent.
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int max = 100;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * A new load starts from an empty ring.
     */
    public void setLoading(boolean loading) {
        // false leaves the ring as it is.
        if (loading) setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, and the oval is inset by a whole stroke so the thick
        // line, centred on its path, stays inside the view.
        float stroke = getWidth() / 10f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.WHITE);
        // The sweep is a share of 360 degrees; 25 of 100 gives 90 degrees, starting at -90, which
        // is the top. max must not be zero.
        canvas.drawArc(ring, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 5f);
        // Integer division truncates, so 2 of 3 shows "66%"; lowering the baseline by a third of
        // the text size puts the digits roughly at the vertical centre.
        canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
