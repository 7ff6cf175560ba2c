/*
 * Drives the main screen's new-GIF dialog under Robolectric and checks where each source leads.
 * Camera and gallery videos go to VideoPicker, GIF and video links are downloaded from a local
 * HTTP server, picked images go to GifActivity, and the daily reminder leads back to the dialog.
 * Before each test, setUp encodes a one-frame GIF, serves it over loopback and starts
 * MainActivity; tearDown stops the server and restores AppUtils.maxFrame. Tests choose an option
 * through tap(), then read started intents and toasts from the activity and toast shadows. Link
 * tests poll with awaitStart because the download runs off the main thread and posts its result
 * back later.
 */
package com.pelratra.studio.videotogif;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.pelratra.studio.videotogif.alarms.AlarmScheduler;
import com.pelratra.studio.videotogif.imagepicker.ImagePickerActivity;
import com.pelratra.studio.videotogif.imagepicker.model.ImageItem;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.ImagePickerLauncher;
import com.pelratra.studio.videotogif.view.dialog.NewGifDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-GIF dialog's sources, each started from its button, and the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGifTest {

    private Application app;
    private HttpServer server;
    /**
     * Holds the bytes of a 4 by 4 single-frame GIF built in setUp; they are served at /a.gif and
     * compared byte for byte with downloaded files.
     */
    private byte[] gif;
    private MainActivity main;
    /**
     * Read when the test instance is built, before any test lowers the static limit, so tearDown
     * can restore the value other tests expect.
     */
    private int maxFrame = AppUtils.maxFrame;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoder writes into the in-memory stream; finish completes the GIF before
        // toByteArray copies the bytes out.
        encoder.start(out);
        encoder.addFrame(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        encoder.finish();
        gif = out.toByteArray();
        // Serves the GIF at /a.gif and a "video" at /v.mp4; anything else is 404.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single handler at the root context receives every path, so unknown paths reach it and
        // get the 404 branch.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String p = ex.getRequestURI().getPath();
                byte[] body = p.equals("/a.gif") ? gif : p.equals("/v.mp4") ? "video".getBytes() : null;
                // A length of -1 sends the 404 with no body; for a 200 the exact length is
                // declared before the body is written, and close ends the exchange either way.
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        // The server is already up before the main screen starts, so a link entered in any test
        // can resolve.
        main = MainScreenTest.startMain().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
        AppUtils.maxFrame = maxFrame;
    }

    /**
     * setUp bound port 0, so the link must use whatever port the system picked, read back from the
     * running server.
     */
    private String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + path;
    }

    /** Opens the new-GIF dialog with the main screen's button and taps one of its options. */
    private void tap(int option) {
        main.findViewById(R.id.btn_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the button opened no dialog or a different kind, so the option click
        // never lands on a stale dialog.
        assertTrue(dialog instanceof NewGifDialog && dialog.isShowing());
        dialog.findViewById(option).performClick();
        // Drains the main looper so work posted by the click, such as a permission request or a
        // started activity, is recorded before the caller checks.
        idle();
    }

    private void idle() {
        // This runs only tasks already queued on the main looper and never waits for background
        // threads, which is why awaitStart loops around it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a download task: until an activity is started or a toast shows. */
    private Intent awaitStart() throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep each, about 10 s, and stops early once an
        // activity is queued or any toast exists. Idling each round lets results posted back from
        // the download thread run.
        for (int i = 0; i < 500 && shadowOf(main).peekNextStartedActivity() == null
                && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Removes the queued intent so later checks start fresh; returns null when the wait ended
        // on a toast or timed out.
        return shadowOf(main).getNextStartedActivity();
    }

    private void enterLink(String link) {
        // The latest AlertDialog is the link prompt the tap just opened; its field is filled and
        // the positive button pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.link_input)).setText(link);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        // Only the component's class name is compared, because a started intent names the screen
        // rather than holding an instance.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void cameraAsksPermissionThenRecordsIntoVideoPicker() {
        tap(R.id.new_gif_camera);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Without CAMERA held, the option asks for it with request code 102, which Robolectric
        // records as a started permission activity.
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).peekNextStartedActivity().getAction());

        // Robolectric never answers the request itself, so the test grants the permission and then
        // calls the result callback by hand.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(102, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The capture is started for a result under code 1101; the returned video is later matched
        // by that code.
        assertEquals(1101, camera.requestCode);

        // With the permission held, the option goes straight to the camera.
        tap(R.id.new_gif_camera);
        // With the permission now held, no second permission request is queued ahead of the camera
        // intent.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        // Replying through the original camera intent routes the result to code 1101; the file
        // URI's path becomes VideoPicker's video_url extra.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/rec.mp4"))));
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertOpens(VideoPicker.class, picker);
        assertEquals("/sdcard/DCIM/rec.mp4", picker.getStringExtra("video_url"));
    }

    @Test
    public void galleryVideoOpensVideoPickerAndUnresolvableShowsToast() {
        tap(R.id.new_gif_video);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The gallery option starts a for-result pick with code 1109, limited to video types.
        assertEquals(1109, gallery.requestCode);
        assertEquals("video/*", gallery.intent.getType());
        // Empties the queue so the next getNextStartedActivity sees only what the gallery result
        // starts.
        shadowOf(main).clearNextStartedActivities();

        // A file URI resolves straight to its path.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Movies/a.mp4")));
        assertEquals("/sdcard/Movies/a.mp4", shadowOf(main).getNextStartedActivity().getStringExtra("video_url"));

        // A content URI whose provider does not exist cannot be resolved, so nothing starts and
        // the decode_fail toast shows instead.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nobody.here/video/1")));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.decode_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifLinkRefusesEmptyThenOpensEditorOnDownload() throws Exception {
        tap(R.id.new_gif_gif_link);
        // A link of spaces only is refused: the prompt stays open and its field gets an error
        // instead of a download starting.
        enterLink("  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.link_input)).getError());

        // The same prompt is still showing, so enterLink finds it again and submits the working
        // link.
        enterLink(url("/a.gif"));
        Intent editor = awaitStart();
        assertOpens(GifActivity.class, editor);
        assertEquals(255, editor.getIntExtra("mode", -1));
        // Mode 255 and a path to a local file whose bytes equal the served GIF show that the whole
        // body was saved before the editor opened.
        assertArrayEquals(gif, Files.readAllBytes(new File(editor.getStringExtra("path")).toPath()));
    }

    @Test
    public void videoLinkOpensVideoPickerAndDeadLinkShowsToast() throws Exception {
        tap(R.id.new_gif_video_link);
        enterLink(url("/v.mp4"));
        Intent picker = awaitStart();
        assertOpens(VideoPicker.class, picker);
        // The saved file holds exactly the five bytes served at /v.mp4, so video_url names the
        // downloaded copy, not the link.
        assertEquals("video", new String(Files.readAllBytes(new File(picker.getStringExtra("video_url")).toPath())));

        tap(R.id.new_gif_video_link);
        // The server answers 404 for this path; the failed download starts nothing and leaves the
        // decode_fail toast.
        enterLink(url("/gone.mp4"));
        assertNull(awaitStart());
        assertEquals(app.getString(R.string.decode_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerReturnsAtMostTheLimitAndEditorOpensWithThem() throws Exception {
        // Puts three PNGs (one in a subfolder) and one GIF into the public Pictures directory that
        // the picker scans.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        new File(pictures, "trip").mkdirs();
        for (String name : new String[]{"a.png", "b.png", "trip/c.png"}) {
            FileOutputStream out = new FileOutputStream(new File(pictures, name));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        Files.write(new File(pictures, "d.gif").toPath(), gif);
        // A limit of 2 makes the third tap exceed it; tearDown restores the saved value.
        AppUtils.maxFrame = 2;

        tap(R.id.new_gif_images);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1102, request.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent)
                .setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        // Three cells means the picker lists the PNG in trip as well but leaves out d.gif.
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        // The third tap passes the limit and shows picker_limit formatted with 2.
        assertEquals(app.getString(R.string.picker_limit, 2), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed back for request 1102. Main opens GifActivity with mode
        // 252 and only the two accepted images, whose paths point at real files.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertOpens(GifActivity.class, editor);
        assertEquals(252, editor.getIntExtra("mode", -1));
        ArrayList<ImageItem> images = editor.getParcelableArrayListExtra("images");
        assertEquals(2, images.size());
        assertTrue(new File(images.get(0).path).exists());

        // Asked for a GIF, the picker lists the GIF file only.
        ImagePickerLauncher.pickGif(main, 1106);
        ImagePickerActivity gifPicker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // One cell out of the four files written above.
        assertEquals(1, ((GridView) gifPicker.findViewById(R.id.picker_grid)).getCount());
    }

    @Test
    public void reminderIsSetOnceAndItsNotificationOpensTheDialog() {
        // Scheduling leaves exactly one alarm, repeating once a day.
        AlarmScheduler.schedule(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);

        // Firing the alarm by hand runs its receiver; idling lets the posted notification appear.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification's content PendingIntent holds an intent aimed at MainActivity.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertOpens(MainActivity.class, open);

        // Handing that intent to onNewIntent, as happens for an activity already running, must
        // show the new-GIF dialog.
        main.onNewIntent(open);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewGifDialog && dialog.isShowing());
    }
}
