/*
 * Maps an effect id to a colour filter: getPaint builds a fresh Paint with bitmap filtering and,
 * for the known ids, a ColorMatrixColorFilter. setImage stores an image and its drawing size,
 * which callers read back through the getters.
 */
package com.pelratra.studio.videotogif.opengl;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.pelratra.studio.videotogif.R;

/**
 * One colour effect, done with a ColorMatrix on a Paint. The effect id is the view id of the
 * effect's button; any other id (GLImageView.NO_EFFECT, the normal button) draws unchanged.
 */
public class EffectShader {

    private final int effectId;
    private Bitmap image;
    private int width, height;

    public EffectShader(int effectId) {
        this.effectId = effectId;
    }

    /**
     * The image the effect is applied to, drawn at width x height
     */
    public void setImage(Bitmap image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A Paint whose colour filter applies the effect
     */
    public Paint getPaint() {
        // A new Paint on each call, so each caller gets its own; filtering smooths scaled bitmaps.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix matrix = new ColorMatrix();
        switch (effectId) {
            case R.id.effect_grayscale:
                // Saturation 0 turns each pixel into its grey value.
                matrix.setSaturation(0);
                break;
            case R.id.effect_sepia:
                // Grey first, then tint: postConcat applies the scale after desaturation, so a
                // grey of 200 becomes red 200, green 180, blue 140.
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.9f, 0.7f, 1f);
                matrix.postConcat(tint);
                break;
            case R.id.effect_invert:
                // Each colour channel becomes 255 minus itself and alpha is kept, so a pixel (255,
                // 128, 0) turns into (0, 127, 255).
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case R.id.effect_warm:
                // Red up 20% and blue down 20%; results above 255 are clamped.
                matrix.setScale(1.2f, 1f, 0.8f, 1f);
                break;
            case R.id.effect_cool:
                matrix.setScale(0.8f, 1f, 1.2f, 1f);
                break;
            default:
                // Unknown ids get a plain Paint with no colour filter.
                return paint;
        }
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        return paint;
    }
}
