/*
 * A VideoView subclass with no added behaviour; its constructor only passes the context and
 * attributes to VideoView.
 */
package com.pelratra.studio.videotogif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video picker's player: a plain VideoView, driven by VideoPickerController.
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
