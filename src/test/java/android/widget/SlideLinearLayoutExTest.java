/*
 * A Robolectric test for SlideLinearLayoutEx that builds the layout from attributes, adds two 60
 * px buttons and checks three things: the children end up inside the inner slide layout, the inner
 * layout's width is capped at maxWidth, and the left and right edge images change color while the
 * first or last child is pressed. Touches are sent through the outer layout at points computed
 * from window positions.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.internal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideLinearLayoutExTest {

    private static int color(ImageView image) {
        // The drawable that the image's current state selects, read as a GradientDrawable, and its
        // default color.
        return ((GradientDrawable) image.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** Touches 10 px inside the child's left edge, through the outer layout. */
    private static void touch(View layout, View child, int action) {
        // The child's position in the window minus the layout's, plus 10, gives a point just
        // inside the child in the layout's coordinates.
        int[] l = new int[2];
        int[] c = new int[2];
        layout.getLocationInWindow(l);
        child.getLocationInWindow(c);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action,
                c[0] - l[0] + 10, c[1] - l[1] + 10, 0);
        layout.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void edgeImagesFollowTheEdgeChildrensPressedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxWidth, "100px").build();
        SlideLinearLayoutEx layout = new SlideLinearLayoutEx(activity, attrs);
        Button first = new Button(activity);
        Button last = new Button(activity);
        layout.addView(first, new LinearLayout.LayoutParams(60, 50));
        layout.addView(last, new LinearLayout.LayoutParams(60, 50));
        // WRAP_CONTENT lets the layout's own measurement, and so its maxWidth cap, decide its
        // width.
        activity.setContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        // The theme's default style gives the layout (slot 0); added children go inside it.
        SlideLinearLayout slide = layout.findViewById(R.id.slideLayout);
        assertSame(slide, first.getParent());
        assertSame(slide, last.getParent());
        // The inner layout plus the two edge images.
        assertEquals(3, layout.getChildCount());
        // Max width (slot 1) caps the inner layout below its children's 120 px.
        assertEquals(100, slide.getWidth());

        ImageView left = layout.findViewById(R.id.slide_left_drawable);
        ImageView right = layout.findViewById(R.id.slide_right_drawable);
        int normal = activity.getColor(R.color.slide_edge_normal_xui);
        int pressed = activity.getColor(R.color.slide_edge_pressed_xui);

        // Pressing the first child colors only the left edge; a CANCEL returns it to normal.
        touch(layout, first, MotionEvent.ACTION_DOWN);
        assertEquals(pressed, color(left));
        assertEquals(normal, color(right));
        touch(layout, first, MotionEvent.ACTION_CANCEL);
        assertEquals(normal, color(left));

        // Pressing the last child colors only the right edge; an UP returns it to normal.
        touch(layout, last, MotionEvent.ACTION_DOWN);
        assertEquals(normal, color(left));
        assertEquals(pressed, color(right));
        touch(layout, last, MotionEvent.ACTION_UP);
        assertEquals(normal, color(right));
    }
}
