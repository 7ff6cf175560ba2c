/*
 * Text overlay that the user can scale. buildLabel inflates the label layout, sets the text, font,
 * colour and size, and then calls rasterize. rasterize draws the measured view into its drawing
 * cache and copies that into an ARGB bitmap with the label alpha applied. It then calls
 * layoutLabel, which sizes the label so its shorter side is 30 dp and places it in the container.
 * updateLabel rebuilds all of this only when a value has changed. stretch resizes the label while
 * keeping its aspect ratio.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.util.Logger;

public class LabelOverlay extends Overlay {

    public int shortSide = 0;

    public int labelPadding = 0;

    public String text;
    public int textColor, labelAlpha, fontIndex;

    private float textSize;

    private View labelView;

    private int labelWidth, labelHeight;

    private Bitmap labelBitmap;

    public LabelOverlay(Context context, OverlayView view, RectF containerRect, String text, int textColor, int labelAlpha, int fontIndex) {
        super(context, view);
        this.text = text;
        this.textColor = textColor;
        this.labelAlpha = labelAlpha;
        this.fontIndex = fontIndex;
        type = 6;
        setScalable(true);
        initBounds(containerRect);
        buildLabel();
    }

    private void buildLabel() {
        // At density 2 this gives 40 before it is passed to setTextSize.
        textSize = 20 * context.getResources().getDisplayMetrics().density;
        labelPadding = (int) (5 * context.getResources().getDisplayMetrics().density);

        labelView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
        labelView.setDrawingCacheEnabled(true);
        TextView textView = (TextView) labelView.findViewById(R.id.text);
        textView.setText(text);
        try {
            // A fontIndex of 3 gives fonts/font_03.ttf. If the asset is missing, the exception is
            // swallowed and the view keeps its default typeface.
            String fontPath = String.format("fonts/font_%02d.ttf", fontIndex);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            textView.setTypeface(typeface);
        } catch (Exception e) {
            // Do nothing
        }
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);

        // A measure spec of 0 is UNSPECIFIED, so the view measures to fit its content.
        labelView.measure(0, 0);

        rasterize();
    }

    @Override
    public void drawFrame(int frame, Canvas canvas) {
        super.drawLayer(frame, canvas, labelBitmap);
    }

    public void updateLabel(String text, int textColor, int labelAlpha, int fontIndex) {
        // The current text must be non-null, because equals is called on it.
        boolean needUpdate = !this.text.equals(text) || this.textColor != textColor || this.labelAlpha != labelAlpha || this.fontIndex != fontIndex;
        this.text = text;
        this.textColor = textColor;
        this.labelAlpha = labelAlpha;
        this.fontIndex = fontIndex;
        if (needUpdate) {
            // A rebuilt label starts unrotated, and rasterize then re-runs layoutLabel, which
            // recentres the label at its default size.
            rotation = 0;
            buildLabel();
        }
    }

    @Override
    protected void stretch(float newX, float newY) {

        // Moves the drag point and the anchor into the label's unrotated frame, so the distances
        // below follow the label's own axes.
        PointF posPt = rotatePoint(newX, newY, -rotation, pivot.x, pivot.y);
        PointF anchorPt = rotatePoint(anchor.x, anchor.y, -rotation, pivot.x, pivot.y);

        float diffX = posPt.x - anchorPt.x;
        float diffY = posPt.y - anchorPt.y;

        float absDiffX = Math.abs(diffX);

        // Keep the aspect ratio while stretching
        diffY = absDiffX * rect.height() / rect.width();
        if (diffX < 0) diffY = -diffY;
        RectF newRect = new RectF(rect.left - diffX, rect.top - diffY, rect.right + diffX, rect.bottom + diffY);

        // The resize is applied only when the height stays strictly between minSize and maxSize
        // and half the width stays below the container width minus margin. Any other drag is
        // ignored.
        if (newRect.height() < maxSize && newRect.height() > minSize && newRect.width() / 2 < container.width() - margin) {
            rect.set(newRect);
        }
    }


    public void rasterize() {
        if (labelView != null) {
            labelView.measure(0, 0);
            labelView.layout(0, 0, labelView.getMeasuredWidth(),
                    labelView.getMeasuredHeight());

            labelView.setAlpha(labelAlpha);

            labelView.setDrawingCacheEnabled(true);
            labelView.buildDrawingCache();

            if (labelView.getDrawingCache() != null) {
                // Copies the cache before destroyDrawingCache below frees it.
                Bitmap labelBm = Bitmap.createBitmap(labelView.getDrawingCache());
                if (labelBm != null) {
                    labelWidth = labelBm.getWidth();
                    labelHeight = labelBm.getHeight();
                    // Redraws the copy through a paint carrying labelAlpha, so the stored bitmap
                    // has that alpha built in.
                    labelBitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(labelBitmap);
                    Paint paint = new Paint();
                    paint.setAlpha(labelAlpha);
                    canvas.drawBitmap(labelBm, 0, 0, paint);
                    Logger.debug("app.debug", "label = " + labelWidth + ", " + labelHeight);

                    layoutLabel();
                }
            }
            // Runs whether or not a cache was produced, leaving the view without a cache between
            // rebuilds.
            labelView.destroyDrawingCache();
            labelView.setDrawingCacheEnabled(false);
        }
    }

    public void layoutLabel() {
        // Target size of the shorter side, in pixels
        shortSide = (int) (30 * context.getResources().getDisplayMetrics().density);

        minSize = (int) (15 * context.getResources().getDisplayMetrics().density);
        // At density 1 the label height may range between 15 and 150 pixels.
        maxSize = (int) (150 * context.getResources().getDisplayMetrics().density);

        if (container != null) {
            float originX = container.centerX();
            float originY = container.centerY() - offsetY;

            // The shorter side becomes shortSide. For example, a 200x40 label at density 1
            // (shortSide = 30) gives ratio = min(6.67, 1.33) = 1.33, so the size is 150x30.
            float ratio = Math.min((float) labelWidth / shortSide, (float) labelHeight / shortSide);
            float width = labelWidth / ratio;
            float height = labelHeight / ratio;


            // Moves the label down so its top edge stays within the container.
            if (originY - height < container.top) {
                originY = container.top + height;
            }

            RectF rect = new RectF(originX - width / 2, originY - height, originX + width / 2, originY);
            applyBounds(rect);
            Logger.debug("app.debug", "label = " + rect);
        }
    }

    /**
     * Stays false when the view produced no drawing cache, because labelBitmap is only set after a
     * successful copy.
     */
    public boolean hasLabel() {
        if (labelBitmap != null) {
            return true;
        }
        return false;
    }
}
