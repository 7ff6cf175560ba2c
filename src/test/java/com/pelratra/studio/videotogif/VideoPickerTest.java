/*
 * Tests VideoPicker on a clip that exists only as metadata registered with
 * ShadowMediaMetadataRetriever. The first test picks start and end times from NumberPicker
 * dialogs, drags the crop box and checks the intent that applying sends to GifActivity. Other
 * tests cover the help dialog shown automatically on the first open only, how the picker reacts to
 * the editor's result, and opening from a shared file URI or with no path at all. open and pick
 * idle the main looper so posted work has run before the checks.
 */
package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelratra.studio.videotogif.view.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trim, crop and help in the video picker, then the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {
    /**
     * Used both as the video_url extra and as the metadata source key, so the picker's metadata
     * lookups find the registered values.
     */
    private static final String PATH = "/sdcard/clip.mp4";

    @Before
    public void registerVideo() {
        // What the device's decoder gives for the file: 10 s of 64x48 video.
        DataSource source = DataSource.toDataSource(PATH);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle then runs
     * what was posted.
     */
    private VideoPicker open(Intent intent) {
        VideoPicker picker = Robolectric.buildActivity(VideoPicker.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** Opens a time picker, checks its range, picks a value (shown as mm:ss) and presses OK. */
    private void pick(VideoPicker picker, int id, int min, int max, int value) {
        picker.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker numbers = (NumberPicker) shadowOf(dialog).getView();
        assertEquals(min, numbers.getMinValue());
        assertEquals(max, numbers.getMaxValue());
        numbers.setValue(value);
        // The check builds the text as 00:0 plus the value, so pick works only for values 0 to 9.
        assertEquals("00:0" + value, ((TextView) numbers.getChildAt(0)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void trimAndCropReachTheEditor() {
        VideoPicker picker = open(new Intent().putExtra("video_url", PATH));
        // End ranges over start..duration, then start over 0..end.
        pick(picker, R.id.tv_end_time, 0, 10, 7);
        pick(picker, R.id.tv_start_time, 0, 7, 3);

        // Drag the box's top-left corner 16x8 video pixels inward.
        View crop = picker.findViewById(R.id.crop_video_view);
        // The 64x48 video is fitted inside the crop view, keeping its shape, and centred. For a
        // 640x400 view, scale is min(10, 8.33) = 8.33, the picture is 533x400 and its top-left
        // corner sits at (53.3, 0). Moving that corner by 16 and 8 video pixels times scale leaves
        // a box from 16,8 to 64,48 in video pixels.
        float scale = Math.min(crop.getWidth() / 64f, crop.getHeight() / 48f);
        float x = (crop.getWidth() - 64 * scale) / 2, y = (crop.getHeight() - 48 * scale) / 2;
        touch(crop, MotionEvent.ACTION_DOWN, x, y);
        touch(crop, MotionEvent.ACTION_MOVE, x + 16 * scale, y + 8 * scale);
        touch(crop, MotionEvent.ACTION_UP, x + 16 * scale, y + 8 * scale);

        picker.findViewById(R.id.btn_video_apply).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets mode 250, the path, start and end in seconds, and the crop box in video
        // pixels.
        assertEquals(250, editor.getIntExtra("mode", 0));
        assertEquals(PATH, editor.getStringExtra("path"));
        assertEquals(3, editor.getIntExtra("start", -1));
        assertEquals(7, editor.getIntExtra("end", -1));
        float[] box = {editor.getFloatExtra("left", -1), editor.getFloatExtra("top", -1),
                editor.getFloatExtra("right", -1), editor.getFloatExtra("bottom", -1)};
        assertArrayEquals(new float[]{16, 8, 64, 48}, box, 0);
    }

    @Test
    public void helpShowsAutomaticallyOnceAndFromItsButton() {
        VideoPicker first = open(new Intent().putExtra("video_url", PATH));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // reset clears the recorded latest dialog, so the null below shows that the second open
        // showed no help.
        ShadowDialog.reset();
        open(new Intent().putExtra("video_url", PATH));
        assertNull(ShadowDialog.getLatestDialog());
        first.findViewById(R.id.btn_video_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editorOkClosesThePickerAnyOtherResultPlaysAgain() {
        VideoPicker picker = open(new Intent().putExtra("video_url", PATH));
        ShadowVideoView video = shadowOf((MyVideoView) picker.findViewById(R.id.videoView));
        picker.findViewById(R.id.btn_video_apply).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        // Starting the editor stops playback. A cancelled result plays again and keeps the picker
        // open, while an OK result finishes it with RESULT_OK.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        shadowOf(picker).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(picker.isFinishing());

        shadowOf(picker).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void sharedVideoOpensCancelFinishesAndNoPathCloses() {
        // A file URI shared with ACTION_SEND gives the same path as the video_url extra.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + PATH));
        VideoPicker shared = open(share);
        assertEquals(PATH, shadowOf((MyVideoView) shared.findViewById(R.id.videoView)).getVideoPath());
        shared.findViewById(R.id.btn_video_cancel).performClick();
        assertTrue(shared.isFinishing());

        // With no path at all, the picker finishes at once and shows the not_support_this_video
        // toast.
        VideoPicker none = open(new Intent());
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.not_support_this_video), ShadowToast.getTextOfLatestToast());
    }
}
