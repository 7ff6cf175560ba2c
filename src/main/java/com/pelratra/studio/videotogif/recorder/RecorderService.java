/*
 * Runs one screen recording at a time as a foreground service. onStartCommand takes the capture
 * grant that ScreenRecorder passed in and enters the foreground. It then builds the projection,
 * prepares a MediaRecorder writing H.264 MP4, mirrors the screen into a VirtualDisplay on the
 * recorder's surface, and shows the floating stop button. Stopping comes from the button, from the
 * system ending the projection, or from onDestroy; the static isRunning flag lets the first of
 * these do the work while the others return. finishRecording releases the recorder, then the
 * display, then the projection.
 */
package com.pelratra.studio.videotogif.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.pelratra.studio.videotogif.MainActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into an MP4 in the video folder, as a foreground service: MediaProjection
 * mirrors the screen into a VirtualDisplay drawn on MediaRecorder's surface. A small stop button
 * floats over other apps; stopping finishes the file and opens MainActivity with it as
 * "screen_recorder_url".
 */
public class RecorderService extends Service {
    /**
     * Extra keys that ScreenRecorder fills in when it starts the service.
     */
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_DATA = "data";
    private static final int NOTIFICATION_ID = 4242;
    private static final String CHANNEL = "screen_recorder";

    /** True from the start of a recording until it is finished. */
    public static boolean isRunning;

    private MediaProjection projection;
    private VirtualDisplay display;
    private MediaRecorder recorder;
    private View stopButton;
    private String outputPath;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording is ignored, and so is a null intent; START_NOT_STICKY
        // keeps the system from restarting the service.
        if (isRunning || intent == null) {
            return START_NOT_STICKY;
        }
        // The projection may only be had once the service is in the foreground.
        goForeground();
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0),
                (Intent) intent.getParcelableExtra(EXTRA_DATA));
        // A null projection means the grant can't be used, so the service ends.
        if (projection == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The encoder wants even sides.
        int width = metrics.widthPixels & ~1, height = metrics.heightPixels & ~1;
        File folder = new File(AppUtils.getVideoFolder());
        folder.mkdirs();
        // A timestamped name gives each recording its own file.
        outputPath = new File(folder, "record_" + AppUtils.getTimestampName() + ".mp4").getPath();
        recorder = new MediaRecorder();
        // The setters follow the order MediaRecorder requires: source, output format, encoder and
        // its settings, output file, then prepare.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(4000000);
        recorder.setOutputFile(outputPath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            Logger.error("recorder prepare failed: " + e);
            recorder.release();
            projection.stop();
            stopSelf();
            return START_NOT_STICKY;
        }
        // The system may end the projection itself (e.g. from its own notification).
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecording();
            }
        }, new Handler(Looper.getMainLooper()));
        // The display's size and density match the recorder's, so the mirrored screen fills the
        // video.
        display = projection.createVirtualDisplay("screen_recorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        // Set only after start succeeds; stopRecording and onDestroy use it to decide whether
        // there is anything to finish.
        isRunning = true;
        showStopButton();
        return START_NOT_STICKY;
    }

    /**
     * From Android O the notification needs a channel, and from Q the service must declare the
     * media projection foreground type.
     */
    private void goForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.recorder_channel),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.recorder_notification)).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void showStopButton() {
        Button button = new Button(this);
        button.setText(R.string.recorder_stop);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCCD32F2F);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
        // TYPE_APPLICATION_OVERLAY from O, the older phone type before; not focusable, so the app
        // below keeps key input, and the button sits at the top end corner.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(button, params);
        stopButton = button;
    }

    /** Finishes the file and opens it in the app. */
    private void stopRecording() {
        // Returns when the recording is already finished, so the button and the projection
        // callback can both fire without doubling the work.
        if (!isRunning) {
            return;
        }
        // The file is closed before MainActivity is opened with its path.
        finishRecording();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("screen_recorder_url", outputPath);
        // Required to start an activity from a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopForeground(true);
        stopSelf();
    }

    private void finishRecording() {
        // Cleared first, so an onStop that projection.stop() below triggers finds nothing to do.
        isRunning = false;
        if (stopButton != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(stopButton);
            stopButton = null;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: the file stays unreadable.
            Logger.error("recorder stop failed: " + e);
        }
        recorder.release();
        display.release();
        projection.stop();
    }

    @Override
    public void onDestroy() {
        // Destroyed while still recording: the file is finished, but MainActivity is not opened.
        if (isRunning) {
            finishRecording();
        }
        super.onDestroy();
    }
}
