package com.pelratra.studio.videotogif.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelratra.studio.videotogif.R;

/**
 * The app's small dialogs. Buttons are numbered 1, 2 and 3 in the order they are given.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onDialogClick(int which);
    }

    public interface StringCallback {
        void onResult(String input);
    }

    public interface DialogItemCallback {
        void onSelected(int width, int height, int delay);
    }

    /**
     * Shows a dialog with up to three buttons; a null title or button is left out. The callback
     * gets the 1-based number of the pressed button.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String button1,
                                           String button2, String button3, boolean cancelable,
                                           final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (button1 != null) {
            builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onDialogClick(1);
                }
            });
        }
        if (button2 != null) {
            builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onDialogClick(2);
                }
            });
        }
        if (button3 != null) {
            builder.setNeutralButton(button3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onDialogClick(3);
                }
            });
        }
        return builder.show();
    }

    /**
     * Asks whether to leave the app: button 1 stays, button 2 exits.
     */
    public static Dialog showExitDialog(Context context, DialogCallback callback) {
        return showConfirmDialog(context, null, context.getString(R.string.exit_message),
                context.getString(R.string.cancel), context.getString(R.string.exit), null, true, callback);
    }
}
