/*
 * A custom View that keeps one bitmap and one effect Paint. setImage and setEffect swap them and
 * invalidate, and onDraw fits the bitmap inside the view, centred, drawing it through the paint.
 */
package com.pelratra.studio.videotogif.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame view: draws the current frame scaled to fit and centred, through the effect's paint.
 */
public class GLImageView extends View {
    /** Effect id meaning no effect */
    public static final int NO_EFFECT = 1056964608;
    private int effect = NO_EFFECT;
    private Paint paint = new EffectShader(NO_EFFECT).getPaint();
    private Bitmap bitmap;
    private final RectF dst = new RectF();

    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
        // The paint is rebuilt only when the effect changes, not on every draw.
        paint = new EffectShader(effect).getPaint();
        invalidate();
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while no frame is set or after the frame was recycled.
        if (bitmap == null || bitmap.isRecycled()) return;
        // Fit scale: a 480x240 frame in a 1080x1920 view gets min(2.25, 8) = 2.25, so it is drawn
        // 1080x540, starting 690 px from the top.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
