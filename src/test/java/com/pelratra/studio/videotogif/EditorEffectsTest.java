/*
 * Robolectric tests that open GifActivity on the test GIF through EditorLoadTest's helpers, then
 * drive the editor by clicks and direct seek-bar listener calls, and check both the GifFrames
 * model and the drawn preview. setUp pauses playback so the preview stays on one frame.
 * previewPixel renders the image view into a small bitmap and reads its centre. pick answers the
 * image picker's request and waits until GifProcessor has finished the new frames.
 */
package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratra.studio.videotogif.gif.GifFrames;
import com.pelratra.studio.videotogif.gif.GifProcessor;
import com.pelratra.studio.videotogif.imagepicker.model.ImageItem;
import com.pelratra.studio.videotogif.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.pelratra.studio.videotogif.EditorLoadTest.edit;
import static com.pelratra.studio.videotogif.EditorLoadTest.field;
import static com.pelratra.studio.videotogif.EditorLoadTest.open;
import static com.pelratra.studio.videotogif.EditorLoadTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Effects, speed and frame, the crop, and the images manager of the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorEffectsTest {
    private GifActivity activity;
    private GifFrames frames;

    @Before
    public void setUp() throws Exception {
        // A fresh EditorLoadTest runs its own setUp, since the open, edit, gif and png helpers
        // come from that class.
        new EditorLoadTest().setUp();
        activity = open(edit(251, EditorLoadTest.gif().getPath()));
        // The test keeps the activity's own GifFrames so it can check the delays, the sizes and
        // the bitmaps directly.
        frames = (GifFrames) field(activity, "frames");
        // Paused, the preview stays on one frame
        activity.findViewById(R.id.btn_play_gif).performClick();
    }

    private int previewPixel() {
        View view = activity.findViewById(R.id.gif_imageview);
        // The view gets no real layout pass in the test, so it is laid out by hand at 32 x 24 to
        // match the bitmap.
        view.layout(0, 0, 32, 24);
        Bitmap bm = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bm));
        return bm.getPixel(16, 12);
    }

    /** A seek bar moved by the user. */
    private void drag(int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // setProgress alone reports fromUser as false, so the listener is called again with true
        // to act as a user drag.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void effectButtonChangesThePreview() {
        int before = previewPixel();
        activity.findViewById(R.id.effect_invert).performClick();
        // Invert maps each channel c to 255 - c, so the whole expected colour follows from the
        // pixel before.
        assertEquals(Color.rgb(255 - Color.red(before), 255 - Color.green(before), 255 - Color.blue(before)), previewPixel());
        assertTrue(text(R.id.effect_info).startsWith("Effect: Invert"));
        activity.findViewById(R.id.effect_grayscale).performClick();
        int gray = previewPixel();
        // After grayscale the channels are equal, which the test checks with red against blue.
        assertEquals(Color.red(gray), Color.blue(gray));
    }

    @Test
    public void speedSetsEveryDelayAndFrameSeeks() {
        // The first frame's 100 ms delay reads as speed 900.
        assertEquals(900, ((SeekBar) activity.findViewById(R.id.effect_speed_seekbar)).getProgress());
        // Speed and delay add up to 1000 here: 900 gave 100 ms, so 800 gives 200 ms, and it is set
        // on every frame, not only the current one.
        drag(R.id.effect_speed_seekbar, 800);
        for (int i = 0; i < frames.size(); i++) assertEquals(200, frames.getDelay(i));
        assertEquals("Frame delay: 200 ms", text(R.id.effect_speed_text));
        // The frame bar is 0-based, so 2 is the third and last frame, which the text shows
        // 1-based; that frame is blue at the centre.
        drag(R.id.effect_frame_seekbar, 2);
        assertEquals(2, frames.getCurrentIndex());
        assertEquals(Color.BLUE, previewPixel());
        assertEquals("Frame 3 of 3", text(R.id.effect_frame_text));
    }

    @Test
    public void labelRowSetsItsFrames() {
        activity.findViewById(R.id.btn_add_label).performClick();
        ((EditText) activity.findViewById(R.id.label_text)).setText("HI");
        activity.findViewById(R.id.btn_label_done).performClick();
        // The label gets a row in the effects list, whose first child is its text and whose third
        // child sets its last frame.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.effect_items)).getChildAt(0);
        assertEquals("Label 1: frames 1 to 3", ((TextView) row.getChildAt(0)).getText().toString());
        SeekBar last = (SeekBar) row.getChildAt(2);
        // Progress 1 is a 0-based frame index, so lastFrame becomes 1 and the row reads "to 2".
        shadowOf(last).getOnSeekBarChangeListener().onProgressChanged(last, 1, true);
        assertEquals(1, activity.getStickerItems(6).get(0).lastFrame);
        assertEquals("Label 1: frames 1 to 2", ((TextView) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void cropCutsEveryFrame() throws Exception {
        // The four bars trim the frame; the width goes from 16 to 16 - 2 - 4 = 10, as the last
        // check confirms.
        activity.findViewById(R.id.btn_adjustment).performClick();
        ((SeekBar) activity.findViewById(R.id.adjustment_left)).setProgress(2);
        ((SeekBar) activity.findViewById(R.id.adjustment_top)).setProgress(1);
        ((SeekBar) activity.findViewById(R.id.adjustment_right)).setProgress(4);
        ((SeekBar) activity.findViewById(R.id.adjustment_bottom)).setProgress(3);
        activity.findViewById(R.id.adjustment_btn_apply).performClick();
        assertEquals(10, frames.getWidth());
        assertEquals(8, frames.getHeight());
        for (int i = 0; i < frames.size(); i++) assertEquals(10, frames.getBitmap(i).getWidth());
        assertFalse(activity.findViewById(R.id.adjustment_panel).isShown());
        // An added picture fills the cropped frame, centred on black
        pick(R.id.add_image_manager, png("w.png", 10, 4, Color.RED).getPath());
        // The 10 x 4 red picture is the fourth frame, and on the 10 x 8 frame it is centred on
        // rows 2 to 5, so (5, 3) is red and (5, 7) is black.
        assertEquals(Color.RED, frames.getBitmap(3).getPixel(5, 3));
        assertEquals(Color.BLACK, frames.getBitmap(3).getPixel(5, 7));
        // Opened again, reset brings back the whole frame
        activity.findViewById(R.id.btn_adjustment).performClick();
        activity.findViewById(R.id.adjustment_btn_reset).performClick();
        activity.findViewById(R.id.adjustment_btn_apply).performClick();
        assertEquals(16, frames.getBitmap(0).getWidth());
    }

    /** The picker opened by the button returns the files; waits for their frames. */
    private void pick(int button, String... paths) throws Exception {
        activity.findViewById(button).performClick();
        // The request the button started is taken from the shadow and answered with RESULT_OK and
        // the image list under "images".
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> images = new ArrayList<>();
        for (String path : paths) images.add(new ImageItem(1, "", path, true));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        GifProcessor processor = (GifProcessor) field(activity, "processor");
        // The first pass always runs, since processing may not have started yet; after that it
        // waits in 5 ms steps, about 5 seconds at most, and idling the main looper runs the
        // results posted back.
        for (int i = 0; i < 1000 && (processor.isRunning() || i == 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addedImagesGrowTheListUpToTheLimit() throws Exception {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.images_list);
        activity.findViewById(R.id.btn_manager_images).performClick();
        // The list starts with one row per frame of the three-frame test GIF.
        assertEquals(3, list.getChildCount());
        pick(R.id.add_image_manager, png("a.png", 8, 8, Color.RED).getPath(), png("b.png", 8, 8, Color.GREEN).getPath());
        assertEquals(5, frames.size());
        assertEquals(5, list.getChildCount());
        // The GIF's three frames follow the five already there, making 8, and index 7 is its blue
        // last frame.
        pick(R.id.add_gif_manager, EditorLoadTest.gif().getPath());
        assertEquals(8, list.getChildCount());
        assertEquals(Color.BLUE, frames.getBitmap(7).getPixel(8, 6));
        int max = AppUtils.maxFrame;
        // The limit is lowered to the current count of 8, so one more add is refused with a toast;
        // the static field is restored in finally so later tests see the old value.
        AppUtils.maxFrame = 8;
        try {
            activity.findViewById(R.id.add_image_manager).performClick();
            assertEquals("You can add at most 8 images", ShadowToast.getTextOfLatestToast());
        } finally {
            AppUtils.maxFrame = max;
        }
    }
}
