/*
 * Checks ZuiLockPatternView's choice of path colours in init, its drawCircle and its breathing
 * animation, reading private fields by reflection. Recorder stands in as the listener. It notes
 * each outer-circle radius the view hands over and, when asked for breath data, fills the view's
 * list with as many fresh cell states as its cells field says.
 */
package com.syteza.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.syteza.internal.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZuiLockPatternViewTest {

    static class Recorder implements ZuiLockPatternView.Listener {
        final List<Float> outerRadii = new ArrayList<>();
        int cells;

        @Override
        public void onDrawOuterCircle(Canvas canvas, float x, float y, float radius,
                boolean partOfPattern, float alpha) {
            outerRadii.add(radius);
        }

        @Override
        public void onStartErrorAnim() {
        }

        @Override
        public void onUpdateBreathData(List<ZuiLockPatternView.ZuiCellState> states) {
            // The list filled here is the view's own mStates, which the test reads back after
            // updateBreathData.
            for (int i = 0; i < cells; i++) states.add(new ZuiLockPatternView.ZuiCellState());
        }
    }

    private static int color(ZuiLockPatternView view, String name) throws Exception {
        Field field = ZuiLockPatternView.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads an int field by name, such as the path colours that init chose.
        return field.getInt(view);
    }

    @Test
    public void initReadsColoursAndDrawsTheScaledInnerDotAndBreathes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pathStartColor, "#ff112233")
                .addAttribute(R.attr.pathEndColor, "#ff445566")
                .build();
        ZuiLockPatternView view = new ZuiLockPatternView(activity, attrs);
        Recorder listener = new Recorder();
        Paint paint = new Paint();
        view.init(attrs, 0xff445566, paint, listener);
        // slots 5 and 6 replace the resource colours; the caller's colour equals the end colour
        assertEquals(0xff112233, color(view, "mPathColorStart"));
        assertEquals(0xff445566, color(view, "mPathColorEnd"));

        view.init(attrs, Color.RED, paint, listener);
        assertEquals(Color.RED, color(view, "mPathColorEnd"));
        // Any other colour becomes the end colour, and the start colour is that colour at alpha
        // 20, here Color.argb(20, 255, 0, 0).
        assertEquals(Color.argb(20, 255, 0, 0), color(view, "mPathColorStart"));

        // Without attributes, passing the resource end colour leaves the start colour at its
        // resource value.
        view.init(null, activity.getColor(R.color.lock_pattern_view_path_end_color), paint, listener);
        assertEquals(activity.getColor(R.color.lock_pattern_view_path_start_color),
                color(view, "mPathColorStart"));

        final List<Float> innerRadii = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint p) {
                innerRadii.add(radius);
            }
        };
        int dot = activity.getResources().getDimensionPixelSize(R.dimen.lock_pattern_dot_radius);
        // The outer radius of 30 and the centre scale of 1.5 are the same each time; only the
        // part-of-pattern flag and the last flag change.
        view.drawCircle(canvas, 10, 10, 30, true, 1f, 0, 0, 1.5f, false);
        view.drawCircle(canvas, 10, 10, 30, true, 1f, 0, 0, 1.5f, true);
        view.drawCircle(canvas, 10, 10, 30, false, 1f, 0, 0, 1.5f, false);
        assertEquals(List.of(30f, 30f, 30f), listener.outerRadii);
        // All three calls hand the outer circle to the listener. Only the first, part of the
        // pattern with the last flag false, draws the inner dot on the canvas, at the dot radius
        // times 1.5.
        assertEquals(List.of(dot * 1.5f), innerRadii);

        listener.cells = 2;
        Field field = ZuiLockPatternView.class.getDeclaredField("mStates");
        field.setAccessible(true);
        // Fills the two cell states through the listener and starts mBreatheAnim.
        view.updateBreathData(false);
        @SuppressWarnings("unchecked")
        List<ZuiLockPatternView.ZuiCellState> cells =
                (List<ZuiLockPatternView.ZuiCellState>) field.get(view);
        Field anim = ZuiLockPatternView.class.getDeclaredField("mBreatheAnim");
        anim.setAccessible(true);
        ValueAnimator breathe = (ValueAnimator) anim.get(view);
        assertTrue(breathe.isStarted());
        breathe.setCurrentPlayTime(600);
        // At 600 ms into the animation, the centre scale has moved off 1 and both cells share it.
        assertTrue(cells.get(0).centerScale != 1f);
        assertEquals(cells.get(0).centerScale, cells.get(1).centerScale, 0f);
        view.stopBreathe();
        // stopBreathe puts every cell back to scale 1.
        assertEquals(1f, cells.get(0).centerScale, 0f);
        assertEquals(1f, cells.get(1).centerScale, 0f);
    }
}
