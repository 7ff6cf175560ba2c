/*
 * Tests the launch path: the splash activity opens MainActivity after a delay unless back was
 * pressed, and MainActivity builds its screen only once storage permission is granted.
 * MainActivity asks for both storage permissions with request code 101 in onCreate. A grant builds
 * the screen and any denial finishes the activity. A refusal on a later start brings up the app's
 * own dialog, which goes away once the grant is found on resume.
 */
package com.pelratra.studio.videotogif;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch and the storage permission gate.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashOpensMainAfterDelayUnlessBackPressed() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // Nothing is started while the splash is only created.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        SplashActivity splash = controller.start().resume().visible().get();
        // 1100 ms of looper time is past the splash delay, so MainActivity must have been started
        // and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<SplashActivity> cancelled = Robolectric.buildActivity(SplashActivity.class).create();
        // Back is pressed before start, and even after 1500 ms, longer than the first wait,
        // nothing is started.
        cancelled.get().onBackPressed();
        cancelled.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(cancelled.get()).getNextStartedActivity());
    }

    @Test
    public void grantBuildsScreenAndDenialFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(main.findViewById(R.id.btn_new));
        // The grant goes into the shadow before the result is delivered, so the permissions are
        // already held while the result is handled.
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(101, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(main.findViewById(R.id.btn_new));
        assertFalse(main.isFinishing());

        MainActivity denied = Robolectric.buildActivity(MainActivity.class).create().get();
        // One denied permission out of two is enough to finish the activity.
        denied.onRequestPermissionsResult(101, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void refusalWithoutRationaleShowsOwnDialogThenGrantBuildsScreen() {
        // The first start asks the system; the next one, refused without rationale, shows the
        // app's own dialog.
        Robolectric.buildActivity(MainActivity.class).create();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(controller.get().findViewById(R.id.btn_new));

        shadowOf(app).grantPermissions(STORAGE);
        // No permission result is delivered here; start and resume find the grant, close the
        // dialog and build the screen.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotNull(controller.get().findViewById(R.id.btn_new));
    }
}
