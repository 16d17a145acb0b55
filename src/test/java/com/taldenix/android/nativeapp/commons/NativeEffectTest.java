/*
 * Checks NativeEffect's filters on tiny bitmaps under Robolectric's native graphics, comparing
 * output pixels with hand-worked values. Images are 3 by 2, built from PIXELS or one colour, and
 * lookup tables are 256 by 1 bitmaps indexed by channel value. Mismatched sizes are expected to
 * give null.
 */
package com.taldenix.android.nativeapp.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The photo filters of ImageEffectActivity, through NativeEffect and the nativeeffectjni library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeEffectTest {

    /**
     * Six colours filling a 3 by 2 image row by row; the first, (10,120,250), is the pixel traced
     * in the table test.
     */
    private static final int[] PIXELS = {
            Color.rgb(10, 120, 250), Color.rgb(200, 30, 90), Color.rgb(0, 0, 0), Color.rgb(255, 255, 255),
            Color.rgb(64, 128, 192), Color.rgb(1, 2, 3) };

    private final NativeEffect effect = new NativeEffect();

    private static Bitmap image(int[] px) {
        // createBitmap reads px row by row, so px needs at least six entries.
        return Bitmap.createBitmap(px, 3, 2, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap filled(int color) {
        int[] px = new int[6];
        java.util.Arrays.fill(px, color);
        return image(px);
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /**
     * Entry i is grey (i,i,i), so each channel looks up its own value unchanged and the filter
     * must return its input.
     */
    private static Bitmap identityTable() {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) {
            t[i] = Color.rgb(i, i, i);
        }
        return Bitmap.createBitmap(t, 256, 1, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void tableMapsEachChannelThroughItsEntry() {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) {
            t[i] = Color.rgb(255 - i, i / 2, 0);
        }
        Bitmap table = Bitmap.createBitmap(t, 256, 1, Bitmap.Config.ARGB_8888);
        int out = pixels(effect.doTableInC(image(PIXELS), table))[0];
        // Each channel reads its own channel of the entry at its value. For (10,120,250), red
        // gives entry 10's red, 255-10 = 245; green gives entry 120's green, 120/2 = 60; and blue
        // gives entry 250's blue, 0.
        assertEquals(Color.rgb(245, 60, 0), out);
        assertArrayEquals(PIXELS, pixels(effect.doTableInC(image(PIXELS), identityTable())));
    }

    @Test
    public void blackAndWhiteMakesTheChannelsEqual() {
        // With a fully transparent overlay only the grey conversion is checked: every pixel must
        // have equal red, green and blue.
        Bitmap clear = filled(Color.TRANSPARENT);
        for (int p : pixels(effect.doBlackWhiteOverlayTableInC(image(PIXELS), identityTable(), clear))) {
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
    }

    @Test
    public void multiplyByWhiteKeepsAndByBlackBlackens() {
        // White keeps every channel, and black turns every pixel opaque black.
        assertArrayEquals(PIXELS, pixels(effect.doMultiplyInC(image(PIXELS), filled(Color.WHITE), 255)));
        for (int p : pixels(effect.doMultiplyInC(image(PIXELS), filled(Color.BLACK), 255))) {
            assertEquals(Color.BLACK, p);
        }
    }

    @Test
    public void screenAndOverlayBlendAsTheStandardFormulas() {
        int base = Color.rgb(100, 100, 100);
        int screened = pixels(effect.doSunshineMask(filled(base), filled(Color.rgb(200, 200, 200))))[0];
        // The screened red channel is compared with the class's own computeScreenChannel, tying
        // the native path to that Java helper.
        assertEquals(effect.computeScreenChannel(100, 200), Color.red(screened));
        // overlay: a dark base multiplies (2ab), a light one screens
        int dark = pixels(effect.doOverlayInC(filled(Color.rgb(50, 50, 50)), filled(Color.rgb(100, 100, 100))))[0];
        // A dark base of 50 multiplies: 2*50*100 = 10000, and 10000/255 gives 39 in integer
        // division.
        assertEquals(2 * 50 * 100 / 255, Color.red(dark));
        int light = pixels(effect.doOverlayInC(filled(Color.rgb(200, 200, 200)), filled(Color.rgb(100, 100, 100))))[0];
        // A light base of 200 screens on the inverted values: 2*55*155 = 17050, 17050/255 = 66,
        // and 255-66 = 189.
        assertEquals(255 - 2 * 55 * 155 / 255, Color.red(light));
    }

    @Test
    public void blurSmoothsAndKeepsFlatImages() {
        int[] px = new int[9];
        px[4] = Color.WHITE;
        for (int i = 0; i < 9; i++) {
            if (i != 4) px[i] = Color.BLACK;
        }
        Bitmap dot = Bitmap.createBitmap(px, 3, 3, Bitmap.Config.ARGB_8888);
        // A lone white pixel among black, blurred with radius 1, keeps 63 of 255 at the centre,
        // about a quarter.
        assertEquals(Color.rgb(63, 63, 63), pixels(effect.doGaussianInC(dot, 1))[4]);
        // A flat grey image has no edges to sharpen, so it must come back unchanged.
        assertArrayEquals(pixels(filled(Color.GRAY)), pixels(effect.doSharpenInC(filled(Color.GRAY), 2)));
    }

    @Test
    public void mismatchedSizesAreRefused() {
        Bitmap small = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A 1 by 1 second image against the 3 by 2 base gives null from both overlay calls.
        assertNull(effect.doOverlayInC(image(PIXELS), small));
        assertNull(effect.doOverlayTableInC(image(PIXELS), small, filled(Color.GRAY)));
    }
}
