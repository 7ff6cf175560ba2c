package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.madgag.gif.fmsware.GifDecoder;
import com.pelratra.studio.videotogif.gif.GifProcessor;
import com.pelratra.studio.videotogif.imagepicker.model.ImageItem;
import com.pelratra.studio.videotogif.overlay.Overlay;
import com.pelratra.studio.videotogif.overlay.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Labels and stickers added in the editor are drawn on the overlay's content bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorOverlayTest {
    private GifActivity activity;
    private OverlayView overlays;

    @Before
    public void setUp() throws Exception {
        new EditorLoadTest().setUp();
        // A 200x150 grey GIF of two frames
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grey.gif");
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(new FileOutputStream(file));
        encoder.setDelay(100);
        for (int i = 0; i < 2; i++) encoder.addFrame(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB));
        encoder.finish();
        activity = EditorLoadTest.open(EditorLoadTest.edit(251, file.getPath()));
        overlays = (OverlayView) EditorLoadTest.field(activity, "watermark");
        for (int i = 0; i < 2000 && !overlays.canAddSticker(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void clickTag(int parentId, String tag) {
        activity.findViewById(parentId).findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Pixels of the content bitmap within 40 of the colour in each channel. */
    private int count(int color) {
        Bitmap bm = overlays.getContentBitmap();
        int n = 0;
        for (int y = 0; y < bm.getHeight(); y++) {
            for (int x = 0; x < bm.getWidth(); x++) {
                int p = bm.getPixel(x, y);
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(color)) < 40
                        && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) n++;
            }
        }
        return n;
    }

    private void tap(Overlay item) {
        PointF a = item.corner(0), b = item.corner(1);
        View view = activity.findViewById(R.id.mask_content_view);
        float x = (a.x + b.x) / 2, y = (a.y + b.y) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void labelIsAddedInItsColourAndEdited() {
        click(R.id.btn_add_label);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.label_panel).getVisibility());
        ((EditText) activity.findViewById(R.id.label_text)).setText("Hello");
        clickTag(R.id.label_panel, "#FFFF0000");
        click(R.id.btn_label_done);
        assertEquals(View.GONE, activity.findViewById(R.id.label_panel).getVisibility());
        assertEquals(1, activity.getStickerItems(6).size());
        assertTrue(count(Color.RED) > 20);
        assertEquals(0, count(Color.BLUE));

        // A tap on the selected label opens it in the editor; a new colour replaces the old one.
        tap(activity.getStickerItems(6).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.label_panel).getVisibility());
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.label_text)).getText().toString());
        clickTag(R.id.label_panel, "#FF0000FF");
        click(R.id.btn_label_done);
        assertEquals(1, activity.getStickerItems(6).size());
        assertTrue(count(Color.BLUE) > 20);
        assertEquals(0, count(Color.RED));
        // The Text button starts a new label
        click(R.id.btn_add_label);
        ((EditText) activity.findViewById(R.id.label_text)).setText("Two");
        click(R.id.btn_label_done);
        assertEquals(2, activity.getStickerItems(6).size());
    }

    @Test
    public void stickersFromThePanelsAreAddedAndDrawn() throws Exception {
        assertEquals(null, overlays.getContentBitmap());
        click(R.id.sub_btn_add_image_sticker);
        // No reward can be had, so the first (lockable) page stays open.
        View pager = activity.findViewById(R.id.image_sticker_pager);
        assertEquals(View.GONE, pager.findViewById(R.id.lock_feature).getVisibility());
        clickTag(R.id.image_sticker_pager, "wow_1");
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(1, activity.getStickerItems(4).size());
        Bitmap art = BitmapFactory.decodeStream(activity.getAssets().open("stickers/wow_1.png"));
        assertTrue(count(art.getPixel(0, 0)) > 100);

        click(R.id.sub_btn_add_gif_sticker);
        clickTag(R.id.gif_sticker_pager, "gif_funny_pig_0");
        assertEquals(1, activity.getStickerItems(5).size());
        GifDecoder gif = new GifDecoder();
        gif.read(activity.getAssets().open("stickers/gif_funny_pig_0.gif"));
        int first = gif.getFrame(0).getRGB(0, 0), second = gif.getFrame(1).getRGB(0, 0);
        assertTrue(count(first) > 100);
        assertEquals(0, count(second));
        // Playing moves the GIF sticker on with the frames.
        click(R.id.btn_play_gif);
        assertTrue(count(second) > 100);
        assertEquals(0, count(first));
    }

    @Test
    public void pickedImageBecomesASticker() throws Exception {
        click(R.id.sub_btn_add_image);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1104, request.requestCode);
        ArrayList<ImageItem> images = new ArrayList<>();
        // A file that cannot be decoded adds nothing and the loading cover goes
        images.add(new ImageItem(1L, "", EditorLoadTest.file("bad.png").getPath(), false));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images));
        GifProcessor processor = (GifProcessor) EditorLoadTest.field(activity, "processor");
        for (int i = 0; i < 2000 && processor.isRunning(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress_layout).getVisibility());
        assertEquals(0, activity.getStickerItems(4).size());
        images.set(0, new ImageItem(1L, "", EditorLoadTest.png("mine.png", 40, 30, Color.MAGENTA).getPath(), false));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images));
        for (int i = 0; i < 2000 && activity.getStickerItems(4).isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.getStickerItems(4).size());
        assertTrue(count(Color.MAGENTA) > 100);
    }
}
