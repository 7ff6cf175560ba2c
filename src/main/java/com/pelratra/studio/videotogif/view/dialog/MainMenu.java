/*
 * Holds only the activity, which it uses to inflate the link layout, read strings and build the
 * dialog. showLinkDialog shows the dialog first and then takes over its OK button, so the button
 * can check the text before the dialog closes.
 */
package com.pelratra.studio.videotogif.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.view.DialogHelper;

/**
 * The main screen's dialogs for making a GIF from a link.
 */
public class MainMenu {

    private final Activity activity;

    public MainMenu(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for a GIF link, or a video link when video is true. An empty link is refused and the
     * dialog stays open; any other text goes to the callback.
     */
    public void showLinkDialog(final DialogHelper.StringCallback callback, boolean video) {
        // The parent is null because the AlertDialog puts the view in its own layout.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_link, null);
        final EditText input = (EditText) view.findViewById(R.id.link_input);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(video ? R.string.link_video_title : R.string.link_gif_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Set after show, so a refused link does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes text of spaces alone count as empty and hands the callback the
                // trimmed link; nothing else about its form is checked.
                String link = input.getText().toString().trim();
                if (link.isEmpty()) {
                    // The error shows on the field itself, and the dialog stays open for another
                    // try.
                    input.setError(activity.getString(R.string.link_empty));
                } else {
                    dialog.dismiss();
                    callback.onResult(link);
                }
            }
        });
    }
}
