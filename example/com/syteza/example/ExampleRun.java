/*
 * Drives ExampleActivity under Robolectric the way a user would and prints what each step shows.
 * After setting up the activity it lists the rows and the tool bar's visible and overflowed items.
 * It then long-presses a row to open the float menu, captures every window into a bitmap and picks
 * a menu item. Finally it opens the date picker, sets a date, confirms it and writes the capture
 * to a PNG. Main-looper tasks run only when the looper is idled, so every user action is followed
 * by idle before its result is read.
 */
package com.syteza.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.internal.R;
import com.syteza.stubs.DialogServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
        // The host's part: the theme service whose screen capture backs the float menu.
        DialogServices.install(activity);
        idle();
        ListView list = activity.mList;
        System.out.println("Rows:" + texts(list));
        StringBuilder bar = new StringBuilder();
        StringBuilder more = new StringBuilder();
        for (int i = 0; i < activity.mBar.getChildCount(); i++) {
            View item = activity.mBar.getChildAt(i);
            (item.getRight() <= activity.mBar.getWidth() ? bar : more)
                    .append(' ').append(((TextView) item).getText());
        }
        System.out.println("Tool bar:" + bar + " (under More:" + more + ")");

        // A long press on the second row brings up the float menu.
        View row = list.getChildAt(1);
        // The touch aims at the middle of the row in the list's own coordinates, so the row's top
        // is added but not its left.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Advancing the clock past the long-press timeout, with 100 ms to spare, lets the pending
        // long-press callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
        // The float menu is the latest dialog shown, and its list is the first ListView found
        // under that dialog's decor view.
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        System.out.println("Float menu:" + texts(menu));
        // Captured now, while the float menu is still up, so the saved image shows it over the
        // activity.
        Bitmap screen = screenshot();

        // Clicks the third menu row, index 2, passing that row's view and its adapter id as a real
        // tap would.
        menu.performItemClick(menu.getChildAt(2), 2, menu.getAdapter().getItemId(2));
        idle();
        System.out.println(activity.mStatus.getText());

        activity.mDateButton.performClick();
        idle();
        System.out.println("Date picker: " + ((TextView) activity.mDatePicker.findViewById(
                R.id.date_picker_dialog_title)).getText());
        // The wheels turned to 8 January 2027, then Complete.
        activity.mDatePicker.updateDate(2027, 0, 8);
        activity.mDatePicker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println(activity.mStatus.getText());

        File png = new File("target/example-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Sends one synthetic event whose down time equals its event time, with no meta state. It is
     * recycled right after dispatch, so the view must not keep a reference to it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The text of each row the list shows. */
    private static String texts(ListView list) {
        StringBuilder texts = new StringBuilder();
        // Only the rows currently laid out as children are listed, not every row the adapter
        // holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(" [").append(text(list.getChildAt(i))).append(']');
        }
        return texts.toString();
    }

    /**
     * Searches depth first and returns the text of the first shown TextView in the tree, or null
     * when there is none; for a list row this is the row's label.
     */
    private static CharSequence text(View view) {
        if (view instanceof TextView && view.isShown()) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth first and returns the first ListView in the tree, the root itself included,
     * or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws each window on the screen, the latest on top, with its dim behind it. */
    private static Bitmap screenshot() {
        // The bitmap takes its size from the first window root, which stands for the full screen;
        // with no windows at all the result is null.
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
                // The dim covers everything drawn so far, and this window is then drawn on top of
                // it; a dimAmount of 0.6, for example, gives alpha 153.
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            // save and restore stop each window's translation from carrying over to the next one.
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
