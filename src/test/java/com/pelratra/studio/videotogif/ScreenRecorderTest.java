/*
 * Walks the screen-recording flow on Robolectric. setUp opens the main screen through
 * MainScreenTest.startMain, and chooseRecorder taps the new-GIF button and then the recorder entry
 * of its dialog. captureGranted builds the answer the system gives to a capture request. The main
 * test feeds that answer back, builds the RecorderService from the recorded start intent and
 * presses the button found in the window manager to stop. It then follows the reopen intent into a
 * new MainActivity, which forwards the recording to VideoPicker. The second test shows that the
 * overlay permission is requested before the capture request when it is missing.
 */
package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.pelratra.studio.videotogif.recorder.RecorderService;
import com.pelratra.studio.videotogif.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording the screen from the new-GIF dialog, then the video picker on the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Runs the main looper after startup so that work posted during launch is done before a test
     * taps anything.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = MainScreenTest.startMain();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Which request the activity starts after the recorder entry depends on the overlay flag, so
     * tests set ShadowSettings.setCanDrawOverlays first; idling lets that request be recorded.
     */
    private void chooseRecorder() {
        main.findViewById(R.id.btn_new).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_gif_recorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to the capture request: OK with a projection token. */
    private static Intent captureGranted() {
        // Every call on the proxy answers false for boolean methods, 0 for int methods and null
        // otherwise, so code holding the projection can call it with no system service behind it.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
                    }
                });
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface on the token return the proxy, so turning the
        // binder into an IMediaProjection needs no real remote object.
        token.attachInterface((IMediaProjection) projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void recordingStopsIntoTheVideoPicker() {
        ShadowSettings.setCanDrawOverlays(true);
        chooseRecorder();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4242, capture.requestCode);

        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, captureGranted());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records startService, so the service is built by hand from the recorded
        // intent and taken through onCreate and onStartCommand with start id 1.
        RecorderService service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        assertTrue(RecorderService.isRunning);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The video folder is kept while recording.
        controller.pause().stop().destroy();
        assertTrue(new File(AppUtils.getVideoFolder()).isDirectory());

        // The stop control is looked up among the views added to the window manager. Every Button
        // there is clicked, after which the service must have stopped itself and cleared
        // isRunning.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        assertFalse(RecorderService.isRunning);
        assertTrue(shadowOf(service).isStoppedBySelf());

        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // The reopen intent carries the recording's path, which has to lie under the video folder.
        String video = reopen.getStringExtra("screen_recorder_url");
        assertTrue(video.startsWith(AppUtils.getVideoFolder()));
        // setup() runs the full lifecycle of a second MainActivity built from that intent; it must
        // pass the same path on to VideoPicker as video_url.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        Intent picker = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoPicker.class.getName(), picker.getComponent().getClassName());
        assertEquals(video, picker.getStringExtra("video_url"));
    }

    @Test
    public void withoutOverlayPermissionItIsAskedFirst() {
        // The overlay flag stays false while the OK result arrives, so the capture request with
        // code 4242 follows from that result alone.
        ShadowSettings.setCanDrawOverlays(false);
        chooseRecorder();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1110, ask.requestCode);

        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(4242, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
