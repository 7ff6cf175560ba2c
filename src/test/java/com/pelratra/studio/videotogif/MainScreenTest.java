package com.pelratra.studio.videotogif;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.pelratra.studio.videotogif.util.AppUtils;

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

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gallery and pager, detail actions, selection, start dialogs and language.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private File older, newer;

    /** A GIF of the given size and frame count, flat colours. */
    static File writeGif(File file, int width, int height, int frames) {
        file.getParentFile().mkdirs();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(file.getPath());
        for (int i = 0; i < frames; i++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int p = 0; p < width * height; p++) image.setRGB(p % width, p / width, 0x3060C0 + i * 0x400000);
            encoder.addFrame(image);
        }
        encoder.finish();
        return file;
    }

    /** Idles the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static ActivityController<MainActivity> startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static View cell(Activity activity, int grid, int position) {
        return ((GridView) activity.findViewById(grid)).getChildAt(position);
    }

    /** The GIF's own width once loaded, the placeholder's (8) before. */
    static int thumbWidth(Activity activity, int grid, int position) {
        View cell = cell(activity, grid, position);
        return cell == null ? -1 : ((ImageView) cell).getDrawable().getIntrinsicWidth();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a dialog button (its handler runs through the main looper). */
    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last started activity shares the file (ACTION_SEND, image/gif). */
    static void assertSends(Activity activity, File file) {
        Intent send = shadowOf(activity).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Before
    public void setUp() {
        AppUtils.initSettings(RuntimeEnvironment.getApplication());
        older = writeGif(new File(AppUtils.saveFolder, "older.gif"), 30, 20, 3);
        older.setLastModified(System.currentTimeMillis() - 60000);
        newer = writeGif(new File(AppUtils.saveFolder, "newer.gif"), 40, 10, 2);
    }

    @Test
    public void galleryOpensDetailSwipesAndBackClosesThenAsksToExit() {
        MainActivity main = startMain().get();
        assertEquals(2, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());

        // Newest first: the page shows newer.gif (40x10); a swipe left moves to older.gif.
        cell(main, R.id.gallery_grid, 0).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_detail_viewpager);
        assertEquals(View.VISIBLE, visibility(main, R.id.main_detail_preview));
        assertEquals(40, ((ImageView) pager.findViewById(R.id.main_gif_preview)).getDrawable().getIntrinsicWidth());
        float[] xs = {300, 150, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], xs[i], 100, 0));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(30, ((ImageView) pager.findViewById(R.id.main_gif_preview)).getDrawable().getIntrinsicWidth());

        // Reopened while closing, then closed while opening: the last one holds.
        main.onBackPressed();
        cell(main, R.id.gallery_grid, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(pager.findViewById(R.id.main_gif_preview));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        cell(main, R.id.gallery_grid, 0).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, visibility(main, R.id.main_detail_preview));
        assertEquals(0xfffafafa, ((ColorDrawable) main.findViewById(R.id.layout_addView).getBackground()).getColor());
        main.onBackPressed();
        click(BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void detailShowsInfoEditsSharesAndDeletes() {
        MainActivity main = startMain().get();
        cell(main, R.id.gallery_grid, 1).performClick();

        main.findViewById(R.id.action_bar_button_detail).performClick();
        assertEquals("older.gif", text(main, R.id.more_detail_title));
        assertEquals("30x20", text(main, R.id.more_detail_resolution));
        assertEquals("3", text(main, R.id.more_detail_number_of_frame));
        assertEquals(AppUtils.saveFolder, text(main, R.id.more_detail_path));

        main.findViewById(R.id.btn_item_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(251, edit.getIntExtra("mode", 0));
        assertEquals(older.getPath(), edit.getStringExtra("path"));
        // Back from a save, the gallery lists the new GIF.
        writeGif(new File(AppUtils.saveFolder, "saved.gif"), 8, 8, 1);
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(3, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());

        // Share offers the menu's four targets; the first lets the user choose the app.
        main.findViewById(R.id.btn_item_share).performClick();
        ViewGroup targets = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, targets.getChildCount());
        targets.getChildAt(0).performClick();
        assertSends(main, older);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        // Delete asks first; the last item closes the detail.
        for (File file : new File[]{older, newer}) {
            main.findViewById(R.id.btn_item_delete).performClick();
            click(BUTTON_POSITIVE);
            assertFalse(file.exists());
        }
        assertEquals(1, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());
        assertEquals(View.GONE, visibility(main, R.id.main_detail_preview));
    }

    @Test
    public void snackbarCancelsOrDeletesTheSelection() {
        MainActivity main = startMain().get();
        cell(main, R.id.gallery_grid, 0).performLongClick();
        cell(main, R.id.gallery_grid, 1).performClick();
        assertEquals("2 selected", text(main, R.id.snackbar_text));
        main.findViewById(R.id.btn_snackbar_cancel).performClick();
        assertEquals(View.GONE, visibility(main, R.id.snackbar_layout));
        assertTrue(older.exists() && newer.exists());

        // Back ends a selection too.
        cell(main, R.id.gallery_grid, 0).performLongClick();
        main.onBackPressed();
        assertEquals(View.GONE, visibility(main, R.id.snackbar_layout));

        cell(main, R.id.gallery_grid, 1).performLongClick();
        main.findViewById(R.id.btn_snackbar_delete).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, ((GridView) main.findViewById(R.id.gallery_grid)).getCount());
    }

    @Test
    public void whatsNewUntilAcknowledgedThenRatePromptAndLanguageRestart() {
        ActivityController<MainActivity> controller = startMain();
        AlertDialog whatsNew = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(whatsNew).getTitle().toString().contains("4.4.7"));
        controller.pause().stop().restart().resume();
        assertNotSame(whatsNew, ShadowDialog.getLatestDialog());
        click(BUTTON_POSITIVE);

        // Acknowledged: the rate prompt shows at its 20th launch.
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int launch = 3; launch < 20; launch++) controller.pause().stop().restart().resume();
        assertSame(last, ShadowDialog.getLatestDialog());
        controller.pause().stop().restart().resume();
        assertEquals("Rate this app", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        MainActivity main = controller.get();
        assertEquals(AppUtils.language, main.getResources().getConfiguration().locale.getLanguage());
        String language = AppUtils.language;
        AppUtils.language = "fr";
        try {
            controller.pause().resume();
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        } finally {
            AppUtils.language = language;
        }
    }
}
