package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.madgag.gif.fmsware.GifDecoder;
import com.pelratra.studio.videotogif.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import static com.pelratra.studio.videotogif.EditorLoadTest.COLORS;
import static com.pelratra.studio.videotogif.EditorLoadTest.edit;
import static com.pelratra.studio.videotogif.EditorLoadTest.gif;
import static com.pelratra.studio.videotogif.EditorLoadTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor saves the GIF into the app's folder and shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    @Before
    public void setUp() {
        new EditorLoadTest().setUp();
    }

    /** Picks a size in the save dialog and waits for the encoder; the saved file, decoded. */
    private GifDecoder save(GifActivity activity, int size) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(size);
        for (int i = 0; i < 2000 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] files = new File(AppUtils.saveFolder).listFiles();
        assertEquals(1, files.length);
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(files[0])));
        return decoder;
    }

    private GifDecoder save(GifActivity activity, int size, int w, int h) throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        GifDecoder decoder = save(activity, size);
        assertEquals(w, decoder.getFrameSize().width);
        assertEquals(h, decoder.getFrameSize().height);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return decoder;
    }

    @Test
    public void savesTheLoadedFrames() throws Exception {
        GifDecoder decoder = save(open(edit(251, gif().getPath())), 0, 16, 12);
        assertEquals(3, decoder.getFrameCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(100 * (i + 1), decoder.getDelay(i));
            assertEquals(COLORS[i], decoder.getFrame(i).getRGB(8, 6));
        }
    }

    @Test
    public void smallerSizeScales() throws Exception {
        GifDecoder decoder = save(open(edit(251, gif().getPath())), 2, 8, 6);
        assertEquals(Color.GREEN, decoder.getFrame(1).getRGB(4, 3));
    }

    @Test
    public void effectAndLabelShowInTheSavedPixels() throws Exception {
        GifActivity activity = open(edit(251, gif(160, 120).getPath()));
        activity.findViewById(R.id.effect_invert).performClick();
        activity.findViewById(R.id.btn_add_label).performClick();
        ((EditText) activity.findViewById(R.id.label_text)).setText("HELLO");
        activity.findViewById(R.id.btn_label_done).performClick();
        // The red frame is saved inverted (cyan), and the white label lightens some of it.
        BufferedImage frame = save(activity, 0, 160, 120).getFrame(0);
        assertEquals(Color.CYAN, frame.getRGB(0, 0));
        int light = 0;
        for (int p = 0; p < 160 * 120; p++) {
            if ((frame.getRGB(p % 160, p / 160) >> 16 & 0xff) > 128) light++;
        }
        assertTrue(light > 0);
    }

    @Test
    public void backAsksThenSaves() throws Exception {
        GifActivity activity = open(edit(251, gif().getPath()));
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Back", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        save(activity, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void shareSavesThenSends() throws Exception {
        GifActivity activity = open(edit(251, gif().getPath()));
        activity.findViewById(R.id.btn_share).performClick();
        // The menu's first target, "Any app"
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        save(activity, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File saved = new File(AppUtils.saveFolder).listFiles()[0];
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
