/*
 * Builds a vertical list of buttons, one per string in the share-target array, each time showMenu
 * runs, sets it as the dialog's content and shows it; a press closes the dialog and reports the
 * button's position.
 */
package com.pelratra.studio.videotogif.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.view.DialogHelper;

/**
 * The share menu: one button per share target (R.array.share_targets). The callback gets the
 * chosen target's index, which ShareManager.share takes.
 */
public class ActionMenu extends Dialog {

    public ActionMenu(Activity activity) {
        super(activity);
        setTitle(R.string.share_to);
    }

    /**
     * Each call rebuilds and replaces the content, and the callback gets the 0-based position in
     * the array.
     */
    public void showMenu(final DialogHelper.DialogCallback callback) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        String[] targets = getContext().getResources().getStringArray(R.array.share_targets);
        for (int i = 0; i < targets.length; i++) {
            // A final copy per pass lets each anonymous listener keep its own index.
            final int target = i;
            Button button = new Button(getContext());
            button.setText(targets[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes first, so it is gone whatever the callback goes on to show.
                    dismiss();
                    callback.onDialogClick(target);
                }
            });
            list.addView(button);
        }
        setContentView(list);
        show();
    }
}
