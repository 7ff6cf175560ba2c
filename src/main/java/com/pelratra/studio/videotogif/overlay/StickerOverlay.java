/*
 * Shows a PNG sticker from the app assets as a fixed-size (non-scalable) overlay. The constructor
 * stores the sticker name and sets up the container bounds. It then calls loadSticker, which
 * decodes the sticker, records its pixel size and sets shortSide to 100 dp before layoutSticker
 * places it. layoutSticker centres the sticker horizontally, with its bottom edge offsetY above
 * the container's centre. A sticker that cannot be decoded leaves the bitmap null, and then no
 * layout runs.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelratra.studio.videotogif.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class StickerOverlay extends Overlay {

    public int shortSide = 0;

    public int stickerWidth, stickerHeight;

    public String stickerName;

    public boolean hasSticker() {
        if (bitmap != null) {
            return true;
        }
        return false;
    }

    public StickerOverlay(Context context, String stickerName, RectF containerRect, OverlayView view) {
        super(context, view);
        this.stickerName = stickerName;
        type = 6;
        setScalable(false);
        initBounds(containerRect);
        loadSticker();
    }

    @Override
    public void drawFrame(int frame, Canvas canvas) {
        super.drawLayer(frame, canvas, bitmap);
    }

    public void loadSticker() {
        bitmap = decodeSticker();
        // A failed decode skips sizing and layout, and hasSticker then returns false.
        if (bitmap != null) {
            stickerWidth = bitmap.getWidth();
            stickerHeight = bitmap.getHeight();

            // Target size of the shorter side, in pixels
            shortSide = (int) (100 * context.getResources().getDisplayMetrics().density);
            layoutSticker();
        }
    }

    public Bitmap decodeSticker() {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            // A name of star opens stickers/star.png; a missing file is logged and gives a null
            // bitmap.
            InputStream inputStream = assets.open("stickers/" + stickerName + ".png");
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Depends on loadSticker having set the sticker size and shortSide first; with shortSide still
     * 0 the ratio would be infinite.
     */
    public void layoutSticker() {

        if (container != null) {
            float originX = container.centerX();
            float originY = container.centerY() - offsetY;

            // The shorter side becomes shortSide. For example, a 300x200 sticker at density 1
            // (shortSide = 100) gives ratio = min(3, 2) = 2, so the size is 150x100.
            float ratio = Math.min((float) stickerWidth / shortSide, (float) stickerHeight / shortSide);
            float width = stickerWidth / ratio;
            float height = stickerHeight / ratio;


            // Pushes the sticker down so its top edge does not leave the container.
            if (originY - height < container.top) {
                originY = container.top + height;
            }

            RectF rect = new RectF(originX - width / 2, originY - height, originX + width / 2, originY);
            applyBounds(rect);
            Logger.debug("app.debug", "sticker = " + rect);
        }
    }

}
