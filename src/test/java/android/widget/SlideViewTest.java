/*
 * Robolectric tests for SlideView and SlideViewEx on their own, outside any list. newSlideView
 * configures its params with the merge layout, the "Delete" text and a selector that is red when
 * pressed and white otherwise. Each view is added to mRoot, the activity's content frame, and
 * layout() idles the looper so measure and layout finish before the tests read any geometry.
 * SlideView gestures are fed to onRequireTouchEvent as events in the view's own coordinates. The
 * SlideViewEx tests pass events at global-rect coordinates to checkForFixedView and watch the lock
 * it sets on the slide view.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideViewTest {

    private Activity mActivity;
    /**
     * Content frame that holds each view under test.
     */
    private FrameLayout mRoot;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mActivity.setContentView(mRoot);
    }

    private SlideView newSlideView(View content) {
        SlideView.SlideViewParams params = new SlideView.SlideViewParams(mActivity);
        params.setLayoutResource(R.layout.slide_view_merge);
        params.setShowText(true);
        params.setText("Delete");
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.RED));
        selector.addState(new int[0], new ColorDrawable(Color.WHITE));
        params.setSelector(selector);
        // Null attributes, so the look comes from params alone.
        SlideView slideView = new SlideView(mActivity, null, params);
        slideView.setContentView(content);
        return slideView;
    }

    private static TextView row(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        // Rows 60 px high, the minimum height the SlideViewEx test checks for.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        return view;
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, so every event starts from the current clock.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static int menuWidth(Activity activity) {
        return activity.getResources().getDimensionPixelSize(R.dimen.listview_x_left_menu_width);
    }

    @Test
    public void slideViewWithoutParamsInflatesTheDefaultRow() {
        // With no params, the default row is inflated, including a CheckBox.
        SlideView slideView = new SlideView(mActivity);
        View content = row(mActivity, "plain");
        slideView.setContentView(content);
        mRoot.addView(slideView);
        layout();
        assertSame(content, slideView.getContentView());
        assertTrue(content.isShown());
        assertTrue(slideView.findViewById(R.id.slideview_check) instanceof CheckBox);
    }

    @Test
    public void slideViewSlidesOpenShowsItsItemAndShrinks() {
        SlideView slideView = newSlideView(row(mActivity, "row"));
        // A 300 px width puts the touches at x = 250 near the right edge.
        mRoot.addView(slideView, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout();
        List<Integer> statuses = new ArrayList<>();
        slideView.setOnSlideListener((view, status) -> statuses.add(status));
        View[] clicked = new View[1];
        slideView.setOnSlideOutItemClickListener(v -> clicked[0] = v);
        View content = slideView.findViewById(R.id.slideview_content);
        int width = menuWidth(mActivity);

        // The DOWN is not taken, but a 30 px move to the left is taken and scrolls the content 30
        // px.
        assertFalse(slideView.onRequireTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 30)));
        assertTrue(slideView.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 220, 30)));
        // A mostly vertical move leaves the scroll alone.
        slideView.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 215, 60));
        assertEquals(30, content.getScrollX());
        // A move to x = 0 is 250 px, more than the item, so the scroll stops at the item width.
        slideView.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 60));
        assertEquals(width, content.getScrollX());
        slideView.onRequireTouchEvent(event(MotionEvent.ACTION_UP, 0, 60));
        assertEquals(SlideView.SLIDE_STATUS_ON, slideView.getSlidingStatus());
        assertEquals(List.of(SlideView.SLIDE_STATUS_START_SCROLL, SlideView.SLIDE_STATUS_ON), statuses);

        // The clickable item is the RelativeLayout around the title; a click at its center is
        // handled and reports the title view.
        Rect item = new Rect();
        assertTrue(slideView.findViewById(R.id.slideview_title).getParent() instanceof RelativeLayout);
        ((View) slideView.findViewById(R.id.slideview_title).getParent()).getGlobalVisibleRect(item);
        assertTrue(slideView.handleSlideOutItemClick(item.centerX(), item.centerY()));
        assertSame(slideView.findViewById(R.id.slideview_title), clicked[0]);

        // shrink(false) followed by computeScroll leaves the content back at 0 and the status OFF.
        slideView.shrink(false);
        slideView.computeScroll();
        assertEquals(0, content.getScrollX());
        assertEquals(SlideView.SLIDE_STATUS_OFF, slideView.getSlidingStatus());

        // A release short of three quarters of the item closes the row.
        slideView.onRequireTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 30));
        // Half the item width, which is short of three quarters.
        slideView.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 250 - width / 2, 30));
        slideView.onRequireTouchEvent(event(MotionEvent.ACTION_UP, 250 - width / 2, 30));
        assertEquals(SlideView.SLIDE_STATUS_OFF, slideView.getSlidingStatus());
        // A fixed row ignores drags.
        slideView.setViewFixed(true);
        assertFalse(slideView.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 30)));
        // The closing scroll has not been stepped with computeScroll, so the content still sits at
        // width / 2, and the fixed row's move leaves it there.
        assertEquals(width / 2, content.getScrollX());
    }

    @Test
    public void slideViewChecksDrawsDividerAndShowsPress() {
        SlideView slideView = newSlideView(row(mActivity, "row"));
        mRoot.addView(slideView);
        layout();
        // Position passed to the checked listener.
        slideView.setViewPosition(4);
        int[] checked = {-1, 0};
        slideView.setOnViewCheckedChangedListener((v, position, isChecked) -> {
            checked[0] = position;
            checked[1] = isChecked ? 1 : 0;
        });
        CheckBox box = slideView.findViewById(R.id.slideview_check);
        // While the check item is hidden, setViewChecked does not check the box.
        slideView.setViewChecked(true);
        assertFalse(box.isChecked());
        slideView.showCheckItem(true);
        assertEquals(View.VISIBLE, box.getVisibility());
        slideView.setViewChecked(true);
        assertTrue(slideView.isViewChecked());
        assertEquals(4, checked[0]);
        assertEquals(1, checked[1]);
        // Hiding the check item also clears the checked state.
        slideView.showCheckItem(false);
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(slideView.isViewChecked());

        StateListDrawable divider = new StateListDrawable();
        Drawable pressedLine = new ColorDrawable(Color.BLUE);
        divider.addState(new int[] {android.R.attr.state_pressed}, pressedLine);
        divider.addState(new int[0], new ColorDrawable(Color.GRAY));
        slideView.setDivider(divider);
        ImageView dividerView = slideView.findViewById(R.id.divider);
        assertEquals(View.VISIBLE, dividerView.getVisibility());
        boolean[] pressed = new boolean[1];
        // Pressing reports to the listener, shows the divider's pressed drawable and switches the
        // background selector to red.
        slideView.setOnViewPressedistener((v, isPressed) -> pressed[0] = isPressed);
        slideView.setPressed(true);
        assertTrue(pressed[0]);
        assertSame(pressedLine, dividerView.getDrawable());
        assertEquals(Color.RED, ((ColorDrawable) slideView.getBackground()).getColor());
        slideView.setPressed(false);
        assertEquals(Color.WHITE, ((ColorDrawable) slideView.getBackground()).getColor());
        // A null divider hides the divider view.
        slideView.setDivider(null);
        assertEquals(View.GONE, dividerView.getVisibility());
    }

    @Test
    public void spacersOfTheRowLayoutTakeHeightAndBackground() {
        SlideView slideView = newSlideView(row(mActivity, "row"));
        mRoot.addView(slideView);
        layout();
        // Half of the height goes to the top spacer and half to the bottom spacer: 10 becomes 5
        // and 5.
        slideView.setSpaceHeight(10);
        assertEquals(5, slideView.findViewById(R.id.slideview_space).getLayoutParams().height);
        assertEquals(5, slideView.findViewById(R.id.slideview_down_space).getLayoutParams().height);
        View old = new View(mActivity);
        old.setBackground(new ColorDrawable(Color.GREEN));
        // updateBackground copies the given view's background onto the spacer.
        slideView.updateBackground(old);
        assertEquals(Color.GREEN,
                ((ColorDrawable) slideView.findViewById(R.id.slideview_space).getBackground()).getColor());
    }

    @Test
    public void slideViewExStacksChildrenWithoutLayoutParams() {
        // Children added without LayoutParams stack vertically, so the slide view starts where the
        // fixed view ends.
        SlideViewEx row = new SlideViewEx(mActivity);
        TextView fixed = new TextView(mActivity);
        fixed.setText("fixed");
        row.addFixedView(fixed);
        SlideView slideView = newSlideView(row(mActivity, "row"));
        row.addSlideView(slideView);
        mRoot.addView(row, new FrameLayout.LayoutParams(300, 200));
        layout();
        assertEquals(fixed.getBottom(), slideView.getTop());
        assertTrue(slideView.getHeight() >= 60);
    }

    @Test
    public void slideViewExLocksSlidingWhileTouchIsOnFixedView() {
        SlideViewEx row = new SlideViewEx(mActivity);
        TextView fixed = row(mActivity, "fixed");
        row.addFixedView(fixed);
        SlideView slideView = newSlideView(row(mActivity, "row"));
        row.addSlideView(slideView);
        mRoot.addView(row, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout();
        assertSame(fixed, row.getChildAt(0));
        assertSame(slideView, row.getChildAt(1));
        Rect fixedRect = new Rect();
        fixed.getGlobalVisibleRect(fixedRect);
        Rect slideRect = new Rect();
        slideView.getGlobalVisibleRect(slideRect);

        MotionEvent down = event(MotionEvent.ACTION_DOWN, fixedRect.centerX(), fixedRect.centerY());
        // A DOWN on the fixed view returns FIXED, locks the slide view and makes the touch invalid
        // for sliding.
        assertEquals(SlideViewEx.VIEW_STATE_FIXED, row.checkForFixedView(down));
        assertTrue(slideView.isViewFixed());
        assertFalse(row.isTouchEventValid(down));
        // A move that stays on the fixed view changes nothing, and the lock holds.
        MotionEvent inside = event(MotionEvent.ACTION_MOVE, fixedRect.centerX() - 20, fixedRect.centerY());
        assertEquals(SlideViewEx.VIEW_STATE_NO_CHANGE, row.checkForFixedView(inside));
        assertTrue(slideView.isViewFixed());
        // A move onto the sliding part returns ALLOW_SLIDE and releases the lock.
        MotionEvent out = event(MotionEvent.ACTION_MOVE, slideRect.centerX(), slideRect.centerY());
        assertEquals(SlideViewEx.VIEW_STATE_ALLOW_SLIDE, row.checkForFixedView(out));
        assertFalse(slideView.isViewFixed());

        // Locks the row again so the UP can be shown to release it.
        row.checkForFixedView(down);
        assertEquals(SlideViewEx.VIEW_STATE_ALLOW_SLIDE,
                row.checkForFixedView(event(MotionEvent.ACTION_UP, fixedRect.centerX(), fixedRect.centerY())));
        assertFalse(slideView.isViewFixed());
        // A DOWN on the sliding part leaves it free.
        assertEquals(SlideViewEx.VIEW_STATE_NO_CHANGE, row.checkForFixedView(
                event(MotionEvent.ACTION_DOWN, slideRect.centerX(), slideRect.centerY())));
        assertFalse(slideView.isViewFixed());
    }
}
