/*
 * Passes all arguments straight to AnimatedOverlay, so loading, layout and playback are inherited.
 */
package com.pelratra.studio.videotogif.overlay;

import android.content.Context;
import android.graphics.RectF;

public class GifUriOverlay extends AnimatedOverlay {
	public GifUriOverlay(Context context, OverlayView view, RectF containerRect, String gifPath, boolean assets) {
		super(context, view, containerRect, gifPath, assets);
	}
}
