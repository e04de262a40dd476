/*
 * Checks ZuiBlur's blur and mask helpers on real pixels, which NATIVE graphics mode provides. The
 * input is a 40 by 10 bitmap with a hard black-white edge between x = 19 and x = 20, and the red
 * channel is read along row 5.
 */
package com.syteza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZuiBlurTest {

    /** 40 x 10, black on the left half and white on the right. */
    private static Bitmap hardEdge() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static int red(Bitmap bitmap, int x) {
        return Color.red(bitmap.getPixel(x, 5));
    }

    @Test
    public void blurSoftensTheEdgeAndKeepsTheSize() {
        Bitmap src = hardEdge();
        Bitmap blurred = ZuiBlur.generateBlurredBitmap(src, 6, ZuiBlur.BLUR_TYPE_GAUSSIAN);
        assertEquals(40, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // At radius 6 the two pixels beside the edge take greys from both sides, under 128 on the
        // black side and over it on the white side. The ends, 19 or more pixels from the edge,
        // stay pure.
        assertTrue(red(blurred, 19) > 40 && red(blurred, 19) < 128);
        assertTrue(red(blurred, 20) > 128 && red(blurred, 20) < 215);
        assertTrue(red(blurred, 16) < red(blurred, 19));
        assertEquals(0, red(blurred, 0));
        assertEquals(255, red(blurred, 39));
        // The source bitmap is left as it was.
        assertEquals(Color.BLACK, src.getPixel(19, 5));

        // A radius far larger than the bitmap still gives a 40 by 10 result, and now even the ends
        // mix with the other side.
        Bitmap wide = ZuiBlur.generateBlurredBitmap(src, 120, ZuiBlur.BLUR_TYPE_GAUSSIAN);
        assertEquals(40, wide.getWidth());
        assertEquals(10, wide.getHeight());
        assertTrue(red(wide, 0) > 0 && red(wide, 39) < 255);
    }

    @Test
    public void masksBlendOverTheBlur() {
        Context context = RuntimeEnvironment.getApplication();
        BitmapDrawable src = new BitmapDrawable(context.getResources(), hardEdge());
        ZuiBlurParams params = new ZuiBlurParams();
        params.blurRadius = 6;
        // Half-alpha red: over black this gives red of about 255 × 128 / 255 = 128 with no green.
        // Over white, red stays 255 and green falls to about 255 × 127 / 255 = 127.
        params.maskColor = 0x80FF0000;

        Bitmap masked = ZuiBlur.convertBlurDrawableWithMask(src, params).getBitmap();
        assertEquals(40, masked.getWidth());
        int left = masked.getPixel(0, 5);
        assertEquals(128, Color.red(left), 1);
        assertEquals(0, Color.green(left));
        assertEquals(255, Color.red(masked.getPixel(39, 5)));
        assertEquals(127, Color.green(masked.getPixel(39, 5)), 1);

        Bitmap black = ZuiBlur.generateBlackMaskDrawable(context, src).getBitmap();
        Bitmap plain = ZuiBlur.convertBlurDrawableByDefault(src, 0).getBitmap();
        // The black mask darkens the white side by more than 50 compared with a radius-0
        // conversion of the same drawable.
        assertTrue(red(black, 39) < red(plain, 39) - 50);
        assertEquals(40, black.getWidth());

        // Without params, both mask calls return null.
        assertNull(ZuiBlur.generateBlurredDrawableWithMask(context, src, null));
        assertNull(ZuiBlur.convertBlurDrawableWithMask(src, null));
    }
}
