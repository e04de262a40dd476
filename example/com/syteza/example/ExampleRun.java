package com.syteza.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs ExampleActivity in its host (Robolectric), as a user would use it, and prints each step.
 * Started by the README's command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < activity.mBar.getChildCount(); i++) {
            View item = activity.mBar.getChildAt(i);
            if (item.getRight() <= activity.mBar.getWidth()) {
                bar.append(' ').append(((TextView) item).getText());
            }
        }
        System.out.println("Tool bar:" + bar);

        Bitmap screen = screenshot();

        activity.mDateButton.performClick();
        idle();
        System.out.println("Date picker: " + activity.mDatePicker.getYear() + "-"
                + activity.mDatePicker.getMonth() + "-" + activity.mDatePicker.getDayOfMonth());
        screen = screenshot();
        activity.mDatePicker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println(activity.mStatus.getText());

        File png = new File("target/example-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Draws each window on the screen, the latest on top, with its dim behind it. */
    private static Bitmap screenshot() {
        Bitmap screen = null;
        Canvas canvas = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (screen == null) {
                screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(screen);
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // Placed as the window manager places it: gravity and offset within the screen.
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, at);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
