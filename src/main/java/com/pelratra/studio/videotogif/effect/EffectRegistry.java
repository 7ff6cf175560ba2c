/*
 * Tells whether a clicked view id belongs to one of the six effect buttons, so a click handler can
 * route effect clicks apart from its other buttons.
 */
package com.pelratra.studio.videotogif.effect;

import com.pelratra.studio.videotogif.R;

/**
 * Knows the effects of the effect panel. An effect's id is the view id of its button, so a click
 * on the button can be passed on to GLImageView.setEffect as it is.
 */
public class EffectRegistry {

    /**
     * Any id outside the six listed returns false, including zero or an unknown view.
     */
    public static boolean isEffect(int viewId) {
        switch (viewId) {
            case R.id.effect_normal:
            case R.id.effect_grayscale:
            case R.id.effect_sepia:
            case R.id.effect_invert:
            case R.id.effect_warm:
            case R.id.effect_cool:
                return true;
        }
        return false;
    }
}
