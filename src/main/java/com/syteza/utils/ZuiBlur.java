/*
 * Front end for blurring bitmaps and drawables that picks an implementation from a blur-type code.
 * Every switch has only a default branch, so any type value, including BLUR_TYPE_GAUSSIAN,
 * forwards to the ZuiGaussianBlur method of the same name with the same arguments. The overloads
 * differ only in whether a radius or a Context is passed through. The two mask methods take the
 * type from a ZuiBlurParams object and return null when it is absent.
 */
package com.syteza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ZuiBlur {
    public static final int BLUR_TYPE_GAUSSIAN = 0;

    public static Bitmap generateBlurredBitmap(Bitmap srcBmp, int blurType) {
        // With no case labels, blurType is never compared and every value lands in default.
        switch (blurType) {
        default:
            return ZuiGaussianBlur.generateBlurredBitmap(srcBmp);
        }
    }

    /**
     * The radius is forwarded unchanged; no range check happens here.
     */
    public static Bitmap generateBlurredBitmap(Bitmap srcBmp,
            int radius, int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.generateBlurredBitmap(srcBmp, radius);
        }
    }

    public static BitmapDrawable generateBlurredDrawable(
            Context context, BitmapDrawable srcDrawable, int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.generateBlurredDrawable(context,
                    srcDrawable);
        }
    }

    public static BitmapDrawable generateBlurredDrawable(
            Context context, BitmapDrawable srcDrawable,
            int radius, int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.generateBlurredDrawable(context,
                    srcDrawable, radius);
        }
    }

    public static BitmapDrawable convertBlurDrawable(BitmapDrawable drawable, int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.convertBlurDrawable(drawable);
        }
    }

    public static BitmapDrawable convertBlurDrawable(BitmapDrawable srcDrawable, int radius,
            int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.convertBlurDrawable(srcDrawable, radius);
        }
    }

    public static BitmapDrawable generateBlurDrawableByDefault(
            Context context, BitmapDrawable srcDrawable, int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.generateBlurDrawableByDefault(context, srcDrawable);
        }
    }

    public static BitmapDrawable convertBlurDrawableByDefault(BitmapDrawable srcDrawable, int blurType) {
        switch (blurType) {
        default:
            return ZuiGaussianBlur.convertBlurDrawableByDefault(srcDrawable);
        }
    }

    /**
     * Takes no blur type and always forwards straight to the Gaussian helper.
     */
    public static BitmapDrawable generateBlackMaskDrawable(Context context, BitmapDrawable srcDrawable) {
        return ZuiGaussianBlur.generateBlackMaskDrawable(context, srcDrawable);
    }

    public static BitmapDrawable generateBlurredDrawableWithMask(
            Context context, BitmapDrawable srcDrawable, ZuiBlurParams params) {
        // A null params returns null before params.blurType is read, so no exception is raised
        // here.
        if (null == params)
            return null;
        // The type comes from params rather than from a separate argument, but it is still ignored
        // by the default-only switch.
        switch (params.blurType) {
        default:
            return ZuiGaussianBlur.generateBlurredDrawableWithMask(context,
                    srcDrawable, params);
        }
    }

    public static BitmapDrawable convertBlurDrawableWithMask(BitmapDrawable drawable, ZuiBlurParams params) {
        if (null == params)
            return null;
        // Same null rule as generateBlurredDrawableWithMask; params are passed on whole so the
        // helper can read the radius and mask colour.
        switch (params.blurType) {
        default:
            return ZuiGaussianBlur.convertBlurDrawableWithMask(drawable, params);
        }
    }
}
