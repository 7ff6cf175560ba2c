/*
 * Starting a recording takes two steps: startRecording launches the system's screen capture
 * consent, and the activity must pass its onActivityResult on to handleRecordingResult, which then
 * starts RecorderService with the granted result.
 */
package com.pelratra.studio.videotogif.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

/**
 * Starts a screen recording: asks the system for screen capture (request 4242) and, once
 * allowed, hands the permission on to RecorderService.
 */
public class ScreenRecorder {
    public static final int REQUEST_CODE = 4242;

    public static void startRecording(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public static void handleRecordingResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other requests and a refused consent are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(activity, RecorderService.class);
            intent.putExtra(RecorderService.EXTRA_RESULT_CODE, resultCode);
            intent.putExtra(RecorderService.EXTRA_DATA, data);
            // From O, startForegroundService requires the service to call startForeground soon,
            // which RecorderService does first in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        }
    }
}
