/*
 * A TextView styled in code as a settings row: 16dp padding, 16sp text centred vertically,
 * clickable and focusable so that it takes taps and keyboard focus.
 */
package com.pelratra.studio.videotogif.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tappable row of the settings screen, showing the text the layout gives it.
 */
public class SettingsPreference extends TextView {

    public SettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 16dp to pixels, e.g. 32 at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setClickable(true);
        setFocusable(true);
    }
}
