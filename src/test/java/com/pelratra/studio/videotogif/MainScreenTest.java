package com.pelratra.studio.videotogif;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.pelratra.studio.videotogif.shareupload.ShareManager;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.view.dialog.ActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 gallery and detail pager, J4 detail actions, J5 selection snackbar, J7 start dialogs and
 * language, on GIFs the test writes into AppUtils.saveFolder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private File older, newer;

    /** A GIF of the given size and frame count, each frame a flat colour. */
    static File writeGif(File file, int width, int height, int frames) {
        file.getParentFile().mkdirs();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(file.getPath());
        encoder.setDelay(100);
        for (int i = 0; i < frames; i++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int p = 0; p < width * height; p++) image.setRGB(p % width, p / width, 0x3060C0 + i * 0x400000);
            encoder.addFrame(image);
        }
        encoder.finish();
        return file;
    }

    /** Idles the main looper until the condition holds (background work posts back to it). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static ActivityController<MainActivity> startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static View cell(Activity activity, int grid, int position) {
        return ((GridView) activity.findViewById(grid)).getChildAt(position);
    }

    /** Width of a cell's image: the GIF's own once loaded, the placeholder's (8) before. */
    static int thumbWidth(Activity activity, int grid, int position) {
        View cell = cell(activity, grid, position);
        return cell == null ? -1 : ((ImageView) cell).getDrawable().getIntrinsicWidth();
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 100, 0));
    }

    @Before
    public void setUp() {
        AppUtils.initSettings(RuntimeEnvironment.getApplication());
        older = writeGif(new File(AppUtils.saveFolder, "older.gif"), 30, 20, 3);
        older.setLastModified(System.currentTimeMillis() - 60000);
        newer = writeGif(new File(AppUtils.saveFolder, "newer.gif"), 40, 10, 2);
    }

    @Test
    public void galleryOpensDetailSwipesAndBackClosesThenAsksToExit() throws Exception {
        final MainActivity main = startMain().get();
        assertEquals(2, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return thumbWidth(main, R.id.gallery_grid, 1) == 30;
            }
        });

        cell(main, R.id.gallery_grid, 0).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_detail_viewpager);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_detail_preview).getVisibility());
        // Newest first: the page shows newer.gif (40x10), a swipe moves to older.gif (30x20).
        assertEquals(40, pageGif(pager).getIntrinsicWidth());
        swipe(pager, 300, 20);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(30, pageGif(pager).getIntrinsicWidth());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, main.findViewById(R.id.main_detail_preview).getVisibility());
        main.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    private static GifDrawable pageGif(ViewPager pager) {
        return (GifDrawable) ((ImageView) pager.findViewById(R.id.main_gif_preview)).getDrawable();
    }

    @Test
    public void detailShowsInfoEditsSharesAndDeletes() throws Exception {
        MainActivity main = startMain().get();
        cell(main, R.id.gallery_grid, 1).performClick();

        main.findViewById(R.id.action_bar_button_detail).performClick();
        assertEquals("older.gif", text(main, R.id.more_detail_title));
        assertEquals("30x20", text(main, R.id.more_detail_resolution));
        assertEquals("3", text(main, R.id.more_detail_number_of_frame));
        assertEquals(AppUtils.saveFolder, text(main, R.id.more_detail_path));
        assertTrue(text(main, R.id.more_detail_size).endsWith("MB"));

        main.findViewById(R.id.btn_item_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(251, edit.getIntExtra("mode", 0));
        assertEquals(older.getPath(), edit.getStringExtra("path"));

        main.findViewById(R.id.btn_item_share).performClick();
        ActionMenu menu = (ActionMenu) ShadowDialog.getLatestDialog();
        ViewGroup targets = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, targets.getChildCount());
        targets.getChildAt(0).performClick();
        assertSends(main, older);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());

        // Delete asks first; the last item closes the detail.
        for (File file : new File[]{older, newer}) {
            main.findViewById(R.id.btn_item_delete).performClick();
            click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertFalse(file.exists());
        }
        assertEquals(0, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.main_detail_preview).getVisibility());
    }

    /** Presses a dialog button (its handler runs through the main looper). */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last started activity is a share (ACTION_SEND, image/gif) of the file. */
    static void assertSends(Activity activity, File file) {
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ShareManager.REQUEST_CODE, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void snackbarCancelsOrDeletesTheSelection() {
        MainActivity main = startMain().get();
        View snackbar = main.findViewById(R.id.snackbar_layout);
        cell(main, R.id.gallery_grid, 0).performLongClick();
        cell(main, R.id.gallery_grid, 1).performClick();
        assertEquals(View.VISIBLE, snackbar.getVisibility());
        assertEquals("2 selected", text(main, R.id.snackbar_text));
        main.findViewById(R.id.btn_snackbar_cancel).performClick();
        assertEquals(View.GONE, snackbar.getVisibility());
        assertTrue(older.exists() && newer.exists());

        // Back ends a selection too.
        cell(main, R.id.gallery_grid, 0).performLongClick();
        main.onBackPressed();
        assertEquals(View.GONE, snackbar.getVisibility());

        cell(main, R.id.gallery_grid, 1).performLongClick();
        main.findViewById(R.id.btn_snackbar_delete).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());
        assertEquals(View.GONE, snackbar.getVisibility());
    }

    @Test
    public void whatsNewUntilAcknowledgedThenRatePromptAndLanguageRestart() {
        ActivityController<MainActivity> first = startMain();
        AlertDialog whatsNew = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(whatsNew).getTitle().toString().contains("4.4.7"));
        first.pause().stop().restart().resume();
        assertTrue(ShadowDialog.getLatestDialog() != whatsNew);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        click(again, DialogInterface.BUTTON_POSITIVE);

        // Acknowledged: the rate prompt shows once its 20 launches are reached.
        for (int i = 0; i < 17; i++) first.pause().stop().restart().resume();
        assertTrue(ShadowDialog.getLatestDialog() == again);
        first.pause().stop().restart().resume();
        assertEquals("Rate this app", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        MainActivity main = first.get();
        assertEquals(AppUtils.language, main.getResources().getConfiguration().locale.getLanguage());
        String language = AppUtils.language;
        AppUtils.language = "fr";
        try {
            first.pause().resume();
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        } finally {
            AppUtils.language = language;
        }
    }
}
