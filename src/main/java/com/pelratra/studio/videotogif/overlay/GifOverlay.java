/*
 * A GIF overlay that passes every argument to AnimatedOverlay unchanged, so it inherits loading,
 * layout and playback.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.graphics.RectF;

public class GifOverlay extends AnimatedOverlay {

    public GifOverlay(Context context, OverlayView view, RectF containerRect, String gifPath, boolean assets) {
        super(context, view, containerRect, gifPath, assets);
    }

}
