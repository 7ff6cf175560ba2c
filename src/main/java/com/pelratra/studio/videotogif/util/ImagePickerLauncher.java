/*
 * Static launchers for the screens a GIF's source comes from. Each one uses
 * startActivityForResult, so the caller receives the result by request code. The image pickers
 * take their code from the caller. Camera, gallery, overlay and settings use the fixed codes 1101,
 * 1109, 1110 and 1108, which the receiving activity's onActivityResult must match.
 */
package com.pelratra.studio.videotogif.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.pelratra.studio.videotogif.SettingsActivity;
import com.pelratra.studio.videotogif.imagepicker.ImagePickerActivity;

/**
 * Starts the screens a new GIF's source comes from: the app's image picker, the camera, the
 * system's video picker, and the settings. Results come back to the caller's onActivityResult.
 */
public class ImagePickerLauncher {

    /**
     * The app's picker for up to max images; the result holds them as "images".
     */
    public static void pickImages(Activity activity, int max, int requestCode) {
        startPicker(activity, max, false, requestCode);
    }

    /**
     * The app's picker listing GIF files only; one may be chosen.
     */
    public static void pickGif(Activity activity, int requestCode) {
        startPicker(activity, 1, true, requestCode);
    }

    private static void startPicker(Activity activity, int max, boolean gif, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        // The limit and the GIF-only flag travel as extras that ImagePickerActivity reads.
        intent.putExtra(ImagePickerActivity.EXTRA_LIMIT, max);
        intent.putExtra(ImagePickerActivity.EXTRA_GIF, gif);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Records a video with the camera app; its Uri comes back with request code 1101.
     */
    public static void launchCamera(Activity activity) {
        // No output location is given, so the camera app decides where to store the recording.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 1101);
    }

    /**
     * Picks a video with the system picker; its Uri comes back with request code 1109.
     */
    public static void launchGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any video MIME type is accepted; the result is a content Uri, not a file path.
        intent.setType("video/*");
        activity.startActivityForResult(intent, 1109);
    }

    /**
     * Opens the system page that lets the app draw over other apps; back comes 1110.
     */
    public static void requestOverlayPermission(Activity activity) {
        // The "package:" Uri opens the overlay page directly at this app's own entry.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1110);
    }

    /**
     * Opens the app's settings. The return (1108) clears the pending ad action on the main screen.
     */
    public static void openSettings(Activity activity) {
        // The request code lets the caller tell the settings return apart from the other results.
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 1108);
    }
}
