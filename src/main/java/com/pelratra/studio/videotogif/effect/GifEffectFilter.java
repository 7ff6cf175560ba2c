/*
 * Renders the shader's current image through its Paint onto one reusable ARGB_8888 bitmap.
 * setShader must be called before getBitmap returns anything, and once release frees the bitmap,
 * getBitmap returns null.
 */
package com.pelratra.studio.videotogif.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.pelratra.studio.videotogif.opengl.EffectShader;

/**
 * Renders the shader's image through the shader's Paint into one bitmap of a fixed size. The same
 * bitmap is reused by every getBitmap call.
 */
public class GifEffectFilter {

    /**
     * Its size is fixed in the constructor; the canvas clips any part of an image drawn larger
     * than it.
     */
    private Bitmap output;
    private Canvas canvas;
    private EffectShader shader;
    // The effect does not change while frames are rendered, so its paint is made once
    private Paint paint;

    public GifEffectFilter(int width, int height) {
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);
    }

    public void setShader(EffectShader shader) {
        this.shader = shader;
        paint = shader.getPaint();
    }

    /**
     * The shader's current image with the effect applied, or null without an image
     */
    public Bitmap getBitmap() {
        Bitmap image = shader != null ? shader.getImage() : null;
        if (image == null || output == null) return null;
        // The image may not cover the whole bitmap, so clearing first keeps pixels of the previous
        // frame from remaining around it.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The image is drawn at the size given with it
        canvas.drawBitmap(image, null, new Rect(0, 0, shader.getWidth(), shader.getHeight()), paint);
        // Callers get the shared bitmap itself, which the next call overwrites; a frame must be
        // copied to keep it.
        return output;
    }

    public void release() {
        if (output != null && !output.isRecycled()) output.recycle();
        output = null;
        canvas = null;
    }
}
