/*
 * Checks the number, memory-size, parsing and bitmap-decoding helpers against exact expected
 * values.
 */
package com.zalvavik.whitelabel.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.zalvavik.whitelabel.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Utilities that no screen's test reaches.
 */
public class UtilTest extends AppTestCase {

    @Test
    public void powersOfTwoAndMemorySizesAreExact() {
        assertEquals(8, MathUtil.getLargestPowerOf2SmallerThan(10));
        // An exact power of two must come back unchanged, so the bound is inclusive.
        assertEquals(8, MathUtil.getLargestPowerOf2SmallerThan(8));
        // 1610612736 is 1.5 × 1024³ and 2560 is 2.5 × 1024, so sizes are expected in 1024-based
        // units with one decimal.
        assertEquals("1.5GB", MemUtil.parseMem(1610612736L));
        assertEquals("2.5KB", MemUtil.parseMem(2560L));
    }

    @Test
    public void aMissingNumberParsesToTheDefault() {
        assertEquals(-1, ParseUtil.parseIntUnsigned(null));
    }

    @Test
    public void aSampledBitmapDecodesFromAFileStream() throws Exception {
        File png = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Asking for 100×100 from the 400×200 file is expected to halve both sides, not to reach
        // the requested size.
        Bitmap sampled = DisplayUtil.decodeSampledBitmapFromInputStream(new FileInputStream(png), 100, 100);
        assertEquals(200, sampled.getWidth()); // every second pixel
        assertEquals(100, sampled.getHeight());
    }
}
