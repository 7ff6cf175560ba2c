/*
 * A TextView subclass that adds nothing; its one constructor passes the context and XML attributes
 * to TextView.
 */
package com.pelratra.studio.videotogif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used for the rows of the GIF info panel.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
