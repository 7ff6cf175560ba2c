/*
 * Holds the editor's current colour, alpha and font in fields; the alpha bar, the colour swatches
 * and the font buttons change them, and showColor and showLook apply them to the text field. The
 * constructor reads the panel's views from the activity's layout and calls reset, so those ids
 * must exist before it runs. Done passes the trimmed text and the three values to the listener,
 * and hiding the panel also hides the keyboard.
 */
package com.pelratra.studio.videotogif.watermark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.R;

/**
 * Label editor panel (panel_label): text, colour, alpha and font. The text field shows the
 * chosen look. Done hands the values to the LabelListener; the panel's buttons reach onClick
 * through GifActivity.onClickGifActivity.
 */
public class LabelController {

    private GifActivity activity;
    private LabelListener listener;
    private View panel;
    private EditText textView;
    private SeekBar alphaBar;
    private int color, alpha, fontId;

    public LabelController(GifActivity activity, LabelListener listener) {
        this.activity = activity;
        this.listener = listener;
        panel = activity.findViewById(R.id.label_panel);
        textView = (EditText) activity.findViewById(R.id.label_text);
        alphaBar = (SeekBar) activity.findViewById(R.id.label_alpha);
        // This listener also fires when the code itself sets the progress, as setLabel does.
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the colour is applied here, so the font file is not read again on each
                // move.
                alpha = progress;
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        reset();
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The keyboard is closed because the text field may still have focus when the panel goes.
        if (!visible) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    /**
     * Fills the editor with a label's values; alpha is 0 to 255, fontId the index of
     * assets/fonts/font_NN.ttf.
     */
    public void setLabel(String text, int color, int alpha, int fontId) {
        // Colour and font are stored before setProgress, because the bar's listener calls
        // showColor, which reads the colour.
        this.color = color;
        this.fontId = fontId;
        textView.setText(text);
        alphaBar.setProgress(alpha);
        // Set again by hand because the bar reports no change when the new progress equals its
        // current one.
        this.alpha = alpha;
        showLook();
    }

    /** An empty white opaque label in the first font. */
    public void reset() {
        setLabel("", Color.WHITE, 255, 0);
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        switch (v.getId()) {
            case R.id.btn_label_done:
                String text = textView.getText().toString().trim();
                // An empty label has nothing to draw, so it is not created.
                if (text.length() > 0) {
                    listener.onLabelCreated(text, color, alpha, fontId);
                    // With empty text the panel stays open; after Done the editor keeps its values
                    // and is not reset.
                    setVisible(false);
                }
                break;
            case R.id.btn_label_cancel:
                setVisible(false);
                break;
            default:
                // Colour swatches carry their colour as the tag, font buttons their index.
                if (tag instanceof String && ((String) tag).startsWith("#")) {
                    // A tag such as "#FF0000" becomes the colour; any other string tag is read as
                    // a font index, and a view without a string tag changes nothing but still
                    // reapplies the look.
                    color = Color.parseColor((String) tag);
                } else if (tag instanceof String) {
                    fontId = Integer.parseInt((String) tag);
                }
                showLook();
                break;
        }
    }

    private void showLook() {
        showColor();
        // The font file is read only here, not on every move of the alpha bar
        try {
            // For example fontId 3 reads fonts/font_03.ttf; if the asset cannot be loaded, the
            // field falls back to the default typeface.
            textView.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                    String.format("fonts/font_%02d.ttf", fontId)));
        } catch (RuntimeException e) {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    private void showColor() {
        // The bar's alpha replaces whatever alpha the colour had.
        textView.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public interface LabelListener {
        void onLabelCreated(String text, int color, int alpha, int fontId);
    }
}
