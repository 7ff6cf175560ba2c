/*
 * Shows the help text in an alert dialog and records that the page was seen, in the "help" shared
 * preferences under "page_" plus the page number. wasShown reads the same key, which is false
 * until the dialog for that page has been built.
 */
package com.pelratra.studio.videotogif.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.pelratra.studio.videotogif.R;

/**
 * The help page as a dialog. Showing a page remembers that it was seen, so a screen can show it
 * automatically only once.
 */
public class HelpDialog extends DialogFragment {
    private static final String PREFS = "help";

    public void showHelp(FragmentManager fm, String tag, int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        // The page travels in the arguments so onCreateDialog can read it again after the fragment
        // is recreated.
        setArguments(args);
        show(fm.getFragmentManager(), tag);
    }

    public static boolean wasShown(Context context, int page) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("page_" + page, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int page = getArguments().getInt("page");
        // Marked as seen when the dialog is built; apply writes in the background.
        getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("page_" + page, true).apply();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_page_1)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
