/*
 * Builds an image/gif send intent for a file and starts it for a result. A target that names a
 * package goes straight to that app when it is installed; any other target goes through a chooser.
 * The activity hands its results on to handleActivityResult, which logs them, and to
 * handleShareResult, which shows a toast on RESULT_OK.
 */
package com.pelratra.studio.videotogif.shareupload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.util.Logger;

import java.io.File;

/**
 * Sends a GIF file to another app (ACTION_SEND, image/gif). The target is an index of
 * R.array.share_targets: 0 lets the user choose the app, the others name an app's package, used
 * when that app is installed.
 */
public class ShareManager {

    public static final int REQUEST_CODE = 1111;

    /**
     * Index 0 is null, which means the chooser.
     */
    private static final String[] PACKAGES = {null, "com.facebook.orca", "com.whatsapp", "com.twitter.android"};

    private final Activity activity;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void share(int target, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Targets out of range fall back to the chooser as well.
        String pkg = target > 0 && target < PACKAGES.length ? PACKAGES[target] : null;
        // Resolution is checked on a copy, so the chooser path keeps an intent without a package.
        if (pkg != null && activity.getPackageManager().resolveActivity(new Intent(intent).setPackage(pkg), 0) != null) {
            intent.setPackage(pkg);
        } else {
            intent = Intent.createChooser(intent, activity.getString(R.string.share_to));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Sees every activity result first; only the share request is of interest here. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Logger.debug("share", "share result " + resultCode);
        }
    }

    /** A share the other app confirmed is acknowledged with a toast. */
    public void handleShareResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(activity, R.string.share_done, Toast.LENGTH_SHORT).show();
        }
    }
}
