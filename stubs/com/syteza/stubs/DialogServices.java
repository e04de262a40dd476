// Stand-in for the host display capture behind the vendor theme service ("themes"): on a device
// system_server hands ThemeManager a screenshot of the display. Here the display is what the
// activity's window draws, so the capture draws that window into a bitmap of the display's size.
package com.syteza.stubs;

import android.app.Activity;
import android.content.res.ThemeManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

public final class DialogServices {

    private DialogServices() {
    }

    /** Registers the theme service for "themes" on the activity's context, as the host does. */
    public static ThemeManager install(Activity activity) {
        ThemeManager manager = new WindowCaptureThemeManager(activity);
        ShadowContextImpl shadow = Shadow.extract(activity.getBaseContext());
        shadow.setSystemService("themes", manager);
        return manager;
    }

    private static final class WindowCaptureThemeManager extends ThemeManager {
        private final Activity mActivity;

        WindowCaptureThemeManager(Activity activity) {
            super(activity);
            mActivity = activity;
        }

        @Override
        protected Bitmap captureDisplay() {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            Bitmap display = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels,
                    Bitmap.Config.ARGB_8888);
            View decor = mActivity.getWindow().getDecorView();
            int[] onScreen = new int[2];
            decor.getLocationOnScreen(onScreen);
            Canvas canvas = new Canvas(display);
            canvas.translate(onScreen[0], onScreen[1]);
            decor.draw(canvas);
            canvas.setBitmap(null);
            return display;
        }
    }
}
