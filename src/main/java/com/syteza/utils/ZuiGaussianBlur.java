/*
 * Turns a bitmap or BitmapDrawable into a blurred copy, optionally tinted with a mask colour.
 * Every public method leads to blur. blur reads the pixels, runs gaussian, rebuilds a bitmap and
 * applies the mask. gaussian runs three boxPass pairs, and each pair blurs rows then columns. The
 * only buffers are the pixel arrays local to each call, so calls share no state. toDrawable wraps
 * the result, taking the density from the bitmap when no Resources are given.
 */
package com.syteza.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

/**
 * Gaussian blur in plain Java over a bitmap's pixels, approximated by three box blurs in each
 * direction. Large radii blur a scaled-down copy that is scaled back up, which looks the same and
 * keeps the cost low. Every result is a new bitmap of the input's size.
 */
public class ZuiGaussianBlur {

    /** Radius used by the methods that take none. */
    private static final int DEFAULT_RADIUS = 25;
    /** Above this radius the bitmap is blurred at a reduced scale. */
    private static final int MAX_DIRECT_RADIUS = 16;
    /** Black laid over the blur by generateBlackMaskDrawable. */
    private static final int BLACK_MASK_COLOR = 0x66000000;

    public static Bitmap generateBlurredBitmap(Bitmap srcBmp) {
        return generateBlurredBitmap(srcBmp, DEFAULT_RADIUS);
    }

    public static Bitmap generateBlurredBitmap(Bitmap srcBmp, int radius) {
        return blur(srcBmp, radius, 0);
    }

    public static BitmapDrawable generateBlurredDrawable(Context context,
            BitmapDrawable srcDrawable) {
        return generateBlurredDrawable(context, srcDrawable, DEFAULT_RADIUS);
    }

    public static BitmapDrawable generateBlurredDrawable(Context context,
            BitmapDrawable srcDrawable, int radius) {
        return toDrawable(context.getResources(), blur(srcDrawable.getBitmap(), radius, 0));
    }

    public static BitmapDrawable convertBlurDrawable(BitmapDrawable drawable) {
        return convertBlurDrawable(drawable, DEFAULT_RADIUS);
    }

    public static BitmapDrawable convertBlurDrawable(BitmapDrawable srcDrawable, int radius) {
        return toDrawable(null, blur(srcDrawable.getBitmap(), radius, 0));
    }

    public static BitmapDrawable generateBlurDrawableByDefault(Context context,
            BitmapDrawable srcDrawable) {
        return generateBlurredDrawable(context, srcDrawable, DEFAULT_RADIUS);
    }

    public static BitmapDrawable convertBlurDrawableByDefault(BitmapDrawable srcDrawable) {
        return convertBlurDrawable(srcDrawable, DEFAULT_RADIUS);
    }

    public static BitmapDrawable generateBlackMaskDrawable(Context context,
            BitmapDrawable srcDrawable) {
        return toDrawable(context.getResources(),
                blur(srcDrawable.getBitmap(), DEFAULT_RADIUS, BLACK_MASK_COLOR));
    }

    public static BitmapDrawable generateBlurredDrawableWithMask(Context context,
            BitmapDrawable srcDrawable, ZuiBlurParams params) {
        return toDrawable(context.getResources(),
                blur(srcDrawable.getBitmap(), params.blurRadius, params.maskColor));
    }

    public static BitmapDrawable convertBlurDrawableWithMask(BitmapDrawable drawable,
            ZuiBlurParams params) {
        return toDrawable(null, blur(drawable.getBitmap(), params.blurRadius, params.maskColor));
    }

    /**
     * Without Resources, the target density is set from the bitmap so the drawable draws at the
     * bitmap's own density rather than a default one.
     */
    private static BitmapDrawable toDrawable(Resources res, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        if (res == null) {
            drawable.setTargetDensity(bitmap.getDensity());
        }
        return drawable;
    }

    /**
     * Blurs src by radius, then lays maskColor over it by its alpha (0 lays nothing).
     */
    private static Bitmap blur(Bitmap src, int radius, int maskColor) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        Bitmap work = src;
        int r = radius;
        if (radius > MAX_DIRECT_RADIUS) {
            float scale = (float) MAX_DIRECT_RADIUS / radius;
            // The floor of 1 keeps a very small bitmap from scaling to zero width or height.
            int w = Math.max(1, Math.round(width * scale));
            int h = Math.max(1, Math.round(height * scale));
            work = Bitmap.createScaledBitmap(src, w, h, true);
            r = MAX_DIRECT_RADIUS;
        }
        final int w = work.getWidth();
        final int h = work.getHeight();
        int[] pixels = new int[w * h];
        work.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or below skips blurring, so the output is an unblurred ARGB_8888 copy.
        if (r > 0) {
            gaussian(pixels, w, h, r);
        }

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (w != width || h != height) {
            out = Bitmap.createScaledBitmap(out, width, height, true);
            pixels = new int[width * height];
            out.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        int maskAlpha = Color.alpha(maskColor);
        // A mask colour whose alpha is 0 leaves the pixels untouched.
        if (maskAlpha != 0) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = blend(pixels[i], maskColor, maskAlpha);
            }
            // setPixels needs a mutable bitmap, so an immutable one is copied first.
            out = out.isMutable() ? out : out.copy(Bitmap.Config.ARGB_8888, true);
            out.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        out.setDensity(src.getDensity());
        return out;
    }

    private static int blend(int pixel, int mask, int alpha) {
        // Example with mask 0x66000000: alpha 102, inv 153. A red channel of 200 becomes
        // (102*0+153*200)/255 = 120, and an opaque pixel's alpha stays (102*255+153*255)/255 =
        // 255.
        int inv = 255 - alpha;
        return Color.argb(
                (alpha * 255 + inv * Color.alpha(pixel)) / 255,
                (alpha * Color.red(mask) + inv * Color.red(pixel)) / 255,
                (alpha * Color.green(mask) + inv * Color.green(pixel)) / 255,
                (alpha * Color.blue(mask) + inv * Color.blue(pixel)) / 255);
    }

    /**
     * Three box blurs whose sizes approximate a Gaussian of sigma radius / 2.
     */
    private static void gaussian(int[] pixels, int w, int h, int radius) {
        // Example: radius 16 gives sigma 8 and wIdeal floor(sqrt(257)) = 16, made odd as 15, so wu
        // = 17. m = round(-96/-64) = 2, so the box widths are 15, 15 and 17, with box radii 7, 7
        // and 8. Radius 1 gives three boxes of width 1, all with box radius 0, so no pass runs.
        double sigma = radius / 2.0;
        int n = 3;
        int wIdeal = (int) Math.floor(Math.sqrt(12 * sigma * sigma / n + 1));
        if (wIdeal % 2 == 0) {
            wIdeal--;
        }
        int wu = wIdeal + 2;
        int m = (int) Math.round((12 * sigma * sigma - n * wIdeal * wIdeal
                - 4 * n * wIdeal - 3 * n) / (-4.0 * wIdeal - 4));
        int[] tmp = new int[pixels.length];
        for (int i = 0; i < n; i++) {
            int boxRadius = ((i < m ? wIdeal : wu) - 1) / 2;
            if (boxRadius > 0) {
                // Rows are blurred from pixels into tmp, then columns from tmp back into pixels,
                // so each iteration ends with its result in pixels for the next one.
                boxPass(pixels, tmp, w, h, boxRadius, true);
                boxPass(tmp, pixels, w, h, boxRadius, false);
            }
        }
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns, edges clamped.
     */
    private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        final int lines = horizontal ? h : w;
        final int len = horizontal ? w : h;
        // Moving to the next element is +1 within a row and +w down a column; start is a row's
        // first index or a column's top index.
        final int step = horizontal ? 1 : w;
        final int span = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            final int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            // Fills the window for position 0. Positions before the edge are clamped, so for r = 2
            // the first pixel is counted three times.
            for (int k = -r; k <= r; k++) {
                int p = src[start + clamp(k, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is averaged by integer division, which truncates. A sum is at most
                // 255 * span, so it cannot overflow an int.
                dst[start + i * step] = ((a / span) << 24) | ((red / span) << 16)
                        | ((g / span) << 8) | (b / span);
                // Slides the window one step by adding the sample entering at i+r+1 and removing
                // the one leaving at i-r, both clamped to the line.
                int in = src[start + clamp(i + r + 1, len) * step];
                int out = src[start + clamp(i - r, len) * step];
                // An unsigned shift is used for alpha so a top byte of 0x80 or more is not read as
                // negative.
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Out-of-range indices repeat the nearest edge sample: -3 gives 0, and len+2 gives len-1.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
