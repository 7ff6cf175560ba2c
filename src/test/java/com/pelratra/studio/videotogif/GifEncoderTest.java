package com.pelratra.studio.videotogif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.madgag.gif.fmsware.GifDecoder;
import com.pelratra.studio.videotogif.encoder.GifEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The native encoder (libkayak): frames, delays, loop count and colours read back by a decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encodesFramesWithDelaysAndColours() throws Exception {
        File out = new File(tmp.getRoot(), "out.gif");
        Bitmap first = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        first.eraseColor(0xFFCC2211);
        // Second frame: blue left half, green right half.
        Bitmap second = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        second.eraseColor(0xFF1133EE);
        Paint paint = new Paint();
        paint.setColor(0xFF22BB44);
        new Canvas(second).drawRect(10, 0, 20, 10, paint);

        GifEncoder encoder = new GifEncoder();
        encoder.open(null, 20, 10, out.getPath());
        encoder.setRepeat(0);
        encoder.setQuality(10);
        assertTrue(encoder.addFrame(first, 100));
        assertTrue(encoder.addFrame(second, 250));
        encoder.close();

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(out)));
        assertEquals(20, decoder.getFrameSize().width);
        assertEquals(10, decoder.getFrameSize().height);
        assertEquals(2, decoder.getFrameCount());
        assertEquals(0, decoder.getLoopCount());
        assertEquals(100, decoder.getDelay(0));
        assertEquals(250, decoder.getDelay(1));
        assertColor(0xCC2211, decoder.getFrame(0).getRGB(15, 5));
        assertColor(0x1133EE, decoder.getFrame(1).getRGB(2, 5));
        assertColor(0x22BB44, decoder.getFrame(1).getRGB(15, 5));
    }

    @Test
    public void unwritablePathFailsAndLeavesNoEncoder() {
        GifEncoder encoder = new GifEncoder();
        try {
            encoder.open(null, 20, 10, new File(tmp.getRoot(), "missing/out.gif").getPath());
            fail();
        } catch (FileNotFoundException expected) {
            // nativeInit returned 0
        }
        assertFalse(encoder.addFrame(new int[200], 100));
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 0xFF, a = (actual >> shift) & 0xFF;
            assertTrue(Integer.toHexString(actual), Math.abs(e - a) <= 4);
        }
    }
}
