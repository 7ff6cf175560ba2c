/*
 * Starts the app as the launcher would and saves a picture of the main screen. The splash activity
 * is built from the package's launch intent, its delayed start is let run, and the started intent
 * builds MainActivity. That activity gets the storage grant before it is started, resumed and
 * shown. The method asserts nothing and only prints what it started.
 */
package com.pelratra.studio.videotogif;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host as Android does: the launcher activity, then the main screen once
 * storage is granted as the system dialog would. Writes target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advancing the paused main looper by 1100 ms lets the splash's delayed start of the next
        // activity run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Robolectric does not answer permission requests itself, so the grant is set in the
        // shadow first and then delivered to the activity with request code 101.
        shadowOf(app).grantPermissions(storage);
        controller.get().onRequestPermissionsResult(101, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        // Measures and lays out the decor by hand at exactly 1080x1920, the size of the bitmap, so
        // the drawing fills it whatever display Robolectric emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Started " + splash.getClass().getSimpleName() + " -> now showing "
                + main.getClass().getName() + " (finishing: " + main.isFinishing() + "), screen written to "
                + out.getAbsolutePath());
    }
}
