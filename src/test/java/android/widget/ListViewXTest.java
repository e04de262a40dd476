/*
 * Robolectric tests that run a ListViewX inside a real activity, send it synthetic touches and
 * check its row wrapping, clicks, slide menus, pull and fling bounce, row animations and the
 * status-bar broadcast. Each test builds the list with create, which sets the mode attribute, the
 * edge hook, the slide listener and the adapter, and then calls attach to set the content view and
 * idle the looper for layout; show does both steps. Every gesture goes through touch, which keeps
 * the DOWN time so that later moves and ups belong to the same gesture. Frames run freely until
 * frameByFrame pauses the choreographer. After that, idleFor moves the clock in 16 ms steps so
 * that translations in mid-animation can be sampled.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewXTest {

    /**
     * Height in px of a plain row and of each half of a split row, so a split row is 100 px tall.
     */
    private static final int ROW_HEIGHT = 50;

    private Activity mActivity;
    private ListViewX mList;
    private Rows mRows;
    private long mDownTime;
    /**
     * Every slide status the list reports, in order, recorded by the listener set in create; tests
     * clear it before checking the next phase.
     */
    private final List<Integer> mSlides = new ArrayList<>();
    /**
     * mEdgeCalls counts onEdgeReached calls on the overridden list, and mEdgePosition keeps the
     * last position passed to it.
     */
    private int mEdgeCalls;
    private int mEdgePosition;

    /** The app's adapter: TextView rows, or split rows whose first child is the fixed part. */
    private static class Rows extends BaseAdapter {
        /**
         * The last view built for each position, indexed by position, so a test can compare a
         * wrapped row's content with the exact view the adapter returned.
         */
        final List<View> views = new ArrayList<>();
        /**
         * Position that isEnabled reports as false; -1 matches no position because positions start
         * at 0.
         */
        int disabled = -1;
        boolean split;

        @Override
        public int getCount() {
            // Thirty rows make the list taller than the screen, so it can scroll to its end and
            // away from the top.
            return 30;
        }

        @Override
        public Object getItem(int position) {
            return "row " + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != disabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so each call builds a new view and views always holds
            // the view currently shown for that position.
            TextView text = new TextView(parent.getContext());
            text.setText("row " + position);
            View row = text;
            if (split) {
                LinearLayout layout = new LinearLayout(parent.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView fixed = new TextView(parent.getContext());
                // The FIX_ITEM_FLAG tag marks this first child as the part that does not slide;
                // the text row is added below it.
                fixed.setTag(ListViewX.FIX_ITEM_FLAG);
                layout.addView(fixed, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
                layout.addView(text, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
                row = layout;
            }
            // The row is 50 px high, or 100 px when split, because each of its two children is
            // ROW_HEIGHT.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    split ? 2 * ROW_HEIGHT : ROW_HEIGHT));
            // Pads the list with nulls so that set cannot go out of range; for example, a first
            // call for position 3 on an empty list adds four nulls and then replaces the last one.
            while (views.size() <= position) {
                views.add(null);
            }
            views.set(position, row);
            return row;
        }
    }

    @Before
    public void setUp() {
        // Frames run without waiting on the clock until a test calls frameByFrame.
        ShadowChoreographer.setPaused(false);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        mActivity = controller.get();
        mRows = new Rows();
    }

    private void show(String mode, boolean header) {
        create(mode, header);
        attach();
    }

    /** Builds the list from XML attributes; styleable slot 0 is the mode string. */
    private void create(String mode, boolean header) {
        // The mode string can combine flags with '|', for example "leftSlideShowItem|rightSlide".
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.listviewXMode, mode).build();
        // Counts each edge callback and then calls super, so the list's own response to reaching
        // an edge still runs.
        mList = new ListViewX(mActivity, attrs) {
            @Override
            public void onEdgeReached(AbsListView view, int position, int velocity) {
                mEdgeCalls++;
                mEdgePosition = position;
                super.onEdgeReached(view, position, velocity);
            }
        };
        // The 40 px header adds one child ahead of the app rows; row() subtracts it again through
        // getHeaderViewsCount.
        if (header) {
            TextView top = new TextView(mActivity);
            top.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            mList.addHeaderView(top);
        }
        mList.setOnSlideListener((view, position, status) -> mSlides.add(status));
        mList.setAdapter(mRows);
    }

    private void attach() {
        // Idling after setContentView runs measure and layout, so the list has children before any
        // call to row() or centerY().
        mActivity.setContentView(mList);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From here on animation frames run only as the clock moves, so they can be watched. */
    private void frameByFrame() {
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock a frame at a time. */
    private void idleFor(long ms) {
        // Steps at most 16 ms at a time; for example, 40 ms becomes steps of 16, 16 and 8, so each
        // frame gets its own turn.
        for (long left = ms; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    private boolean touch(int action, float x, float y) {
        // Event times come from the looper-driven SystemClock; only a DOWN updates mDownTime, and
        // later MOVE and UP events reuse it as their down time.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        int[] window = new int[2];
        mList.getLocationOnScreen(window);
        // Building the event at screen coordinates and then offsetting it back keeps the raw
        // coordinates on screen while getX and getY stay relative to the list.
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x + window[0], y + window[1], 0);
        event.offsetLocation(-window[0], -window[1]);
        boolean handled = mList.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Waiting past the pressed-state duration lets the delayed click and unpress runnables run
        // before the test asserts.
        idleFor(ViewConfiguration.getPressedStateDuration() + 10);
    }

    /** Child of the list for an app position. */
    private View row(int position) {
        // Child index = app position + header count − first visible position; with one header and
        // the list at the top, app position 2 is child 3.
        return mList.getChildAt(position + mList.getHeaderViewsCount()
                - mList.getFirstVisiblePosition());
    }

    private float centerY(int position) {
        View row = row(position);
        // Y in the list's coordinates, as touch() expects.
        return row.getTop() + row.getHeight() / 2f;
    }

    /**
     * The container inside a SlideView that scrolls; its scrollX is how far the row has slid open.
     */
    private static View content(SlideView slideView) {
        return slideView.findViewById(R.id.slideview_content);
    }

    /** Drags a row horizontally from x0 to x1 in three moves and releases it. */
    private void drag(int position, float x0, float x1) {
        // Three equal steps, so the drag exceeds the touch slop before the last move and the row
        // follows the finger.
        float y = centerY(position);
        touch(MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 3; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 3, y);
        }
        touch(MotionEvent.ACTION_UP, x1, y);
    }

    @Test
    public void rowsAreWrappedDrawTheirOwnDividerAndClickWithAppPositionsAndViews() {
        GradientDrawable line = new GradientDrawable();
        line.setSize(10, 3);
        // Row 4 is disabled, so a tap on it must produce no item click.
        mRows.disabled = 4;
        // One-element arrays let the lambdas record values.
        int[] clicked = {-1};
        View[] clickedView = new View[2];
        create("normal", true);
        mList.setDivider(line);
        // The rows draw the divider; the list keeps none of its own.
        assertEquals(0, mList.getDividerHeight());
        mList.setOnItemClickListener((parent, view, position, id) -> {
            clicked[0] = position;
            clickedView[0] = view;
        });
        Object[] longPressed = new Object[1];
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            clickedView[1] = view;
            longPressed[0] = parent.getItemAtPosition(position);
            return true;
        });
        attach();

        // The list puts each row inside a SlideView, but getWrappedAdapter still returns the app's
        // adapter.
        assertSame(mRows, mList.getWrappedAdapter());
        SlideView slideView = (SlideView) row(2);
        assertSame(mRows.views.get(2), slideView.getContentView());
        ImageView divider = slideView.findViewById(R.id.divider);
        assertEquals(View.VISIBLE, divider.getVisibility());
        assertSame(line, divider.getDrawable());

        tap(100, centerY(2));
        assertEquals(2, clicked[0]);
        assertEquals("row 2", ((TextView) clickedView[0]).getText().toString());
        clicked[0] = -1;
        // Tapping the disabled row 4 leaves clicked at -1.
        tap(100, centerY(4));
        assertEquals(-1, clicked[0]);

        touch(MotionEvent.ACTION_DOWN, 100, centerY(3));
        // Holding the press beyond the tap timeout plus the long-press timeout fires the
        // long-click listener before the UP.
        idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        touch(MotionEvent.ACTION_UP, 100, centerY(3));
        assertEquals("row 3", ((TextView) clickedView[1]).getText().toString());
        // The long press reports the same header-less position as a click.
        assertEquals("row 3", longPressed[0]);

        // Idling after hideDivider lets the rows lay out again with their divider hidden.
        mList.hideDivider(true);
        idle();
        assertEquals(View.GONE, ((View) row(2).findViewById(R.id.divider)).getVisibility());
    }

    @Test
    public void leftSlideRevealsItemThatClicksAndClosesAndAnotherRowClosesIt() {
        show("leftSlideShowItem", false);
        // Width of the revealed item, which is the furthest a left slide can scroll the content.
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.listview_x_left_menu_width);
        int[] slideOut = {-1};
        View[] slideOutView = new View[1];
        mList.setOnSlideOutItemClickListener((view, position, id) -> {
            slideOut[0] = position;
            slideOutView[0] = view;
        });
        int[] clicked = {-1};
        mList.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        // Starting 10 px inside the right edge keeps the DOWN on the row.
        float right = mList.getWidth() - 10;

        // A drag of twice the item width leaves scrollX at exactly the width, so the slide stops
        // at the item's edge.
        drag(1, right, right - 2 * width);
        SlideView slideView = (SlideView) row(1);
        assertEquals(width, content(slideView).getScrollX());
        assertEquals(List.of(ListViewX.OnSlideListener.SLIDE_STATUS_START_SCROLL,
                ListViewX.OnSlideListener.SLIDE_STATUS_ON), mSlides);

        // A tap on the revealed item goes to its listener and closes the row, with no row click.
        mSlides.clear();
        tap(right, centerY(1));
        assertEquals(1, slideOut[0]);
        assertSame(mRows.views.get(1), slideOutView[0]);
        assertEquals(List.of(ListViewX.OnSlideListener.SLIDE_STATUS_OFF), mSlides);
        assertEquals(-1, clicked[0]);

        // A release short of three quarters of the item closes the row again.
        drag(2, right, right - width / 2);
        assertEquals(ListViewX.OnSlideListener.SLIDE_STATUS_OFF, (int) mSlides.get(mSlides.size() - 1));

        drag(2, right, right - 2 * width);
        // Re-fetched because the earlier drags may have rebuilt the rows.
        SlideView open = (SlideView) row(2);
        assertEquals(SlideView.SLIDE_STATUS_ON, open.getSlidingStatus());
        mSlides.clear();
        // A tap on another row closes the open one and, per the asserts below, is not delivered as
        // an item click.
        tap(100, centerY(5));
        idleFor(1000);
        // After the clock has run, computeScroll applies the scroller's final position to the
        // content.
        open.computeScroll();
        assertEquals(0, content(open).getScrollX());
        assertEquals(List.of(ListViewX.OnSlideListener.SLIDE_STATUS_OFF), mSlides);
        assertEquals(-1, clicked[0]);
    }

    @Test
    public void rightSlideFromXmlShowsSpaceAndBouncesBack() {
        // Fails while init reads the mode after setting the right-slide space.
        show("leftSlideShowItem|rightSlide", false);
        // Width of the space a right slide shows on the left.
        int space = mActivity.getResources().getDimensionPixelSize(R.dimen.listview_x_left_space_width);
        SlideView slideView = (SlideView) row(1);
        float y = centerY(1);
        touch(MotionEvent.ACTION_DOWN, 50, y);
        // The first move of half the space starts the slide; the second goes three spaces out, but
        // the scroll stops at -space.
        touch(MotionEvent.ACTION_MOVE, 50 + space / 2, y);
        touch(MotionEvent.ACTION_MOVE, 50 + 3 * space, y);
        assertEquals(-space, content(slideView).getScrollX());
        assertEquals(List.of(ListViewX.OnSlideListener.SLIDE_STATUS_START_SCROLL), mSlides);
        // Pausing frames before the UP lets the loop below watch the return animation step by
        // step.
        frameByFrame();
        touch(MotionEvent.ACTION_UP, 50 + 3 * space, y);

        float min = 0;
        float max = 0;
        // Samples translationX over 60 frames (about 960 ms), keeping the lowest and highest
        // values; both start at 0.
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            slideView.computeScroll();
            float t = content(slideView).getTranslationX();
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        // Rushes from the left space past its place, then comes back.
        assertTrue("max " + max, max > 0);
        assertTrue("min " + min, min < -space / 4f);
        assertEquals(0f, content(slideView).getTranslationX(), 0f);
        assertEquals(0, content(slideView).getScrollX());
    }

    @Test
    public void splitRowKeepsFixedPartAndTouchOnItLocksSliding() {
        mRows.split = true;
        show("leftSlideShowItem|splitSlideView", false);
        SlideViewEx row = (SlideViewEx) row(1);
        View fixed = row.getFixedView();
        assertEquals((Object) ListViewX.FIX_ITEM_FLAG, fixed.getTag());
        assertSame(fixed, row.getChildAt(0));
        SlideView slideView = row.getSlideView();
        assertSame(mRows.views.get(1), slideView.getContentView());

        float right = mList.getWidth() - 10;
        // Three px above the bottom of the fixed part, in list coordinates: row top plus the fixed
        // view's bottom inside the row.
        float fixedY = row.getTop() + fixed.getBottom() - 3;
        touch(MotionEvent.ACTION_DOWN, right, fixedY);
        assertTrue(slideView.isViewFixed());
        touch(MotionEvent.ACTION_MOVE, right - 100, fixedY);
        // While the touch stays on the fixed part, a 100 px drag does not move the content.
        assertEquals(0, content(slideView).getScrollX());
        // Leaving the fixed part frees the row for the rest of the drag.
        float slideY = row.getTop() + slideView.getTop() + 3;
        touch(MotionEvent.ACTION_MOVE, right - 100, slideY);
        assertTrue(!slideView.isViewFixed());
        touch(MotionEvent.ACTION_MOVE, right - 160, slideY);
        // Only the 60 px moved after leaving the fixed part count: from right − 100 to right −
        // 160.
        assertEquals(60, content(slideView).getScrollX());
        touch(MotionEvent.ACTION_UP, right - 160, slideY);
    }

    @Test
    public void splitRowTouchedOnItsFixedPartInEditModeStillChecksOnLongPress() {
        mRows.split = true;
        int[] appLongClicks = {0};
        create("splitSlideView", false);
        // Counts app long clicks and returns true; in edit mode this must stay at 0.
        mList.setOnItemLongClickListener((parent, view, position, id) -> ++appLongClicks[0] > 0);
        attach();
        mList.startEditMode();
        // Gives the animation that startEditMode may start time to finish before any touches.
        idleFor(400);
        SlideViewEx row = (SlideViewEx) row(1);
        // A tap on row 1's fixed part comes first, to show that the fixed lock does not stop a
        // later long press on row 2 from checking that row.
        tap(100, row.getTop() + row.getFixedView().getBottom() - 3);

        touch(MotionEvent.ACTION_DOWN, 100, centerY(2));
        idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        touch(MotionEvent.ACTION_UP, 100, centerY(2));
        assertEquals(0, appLongClicks[0]);
        assertTrue(mList.isItemChecked(2));
    }

    @Test
    public void pullAtEitherEndTranslatesByAThirdAndEasesBack() {
        show("normal", false);
        // Largest pull distance.
        int max = mActivity.getResources().getDimensionPixelSize(R.dimen.listview_x_pull_max_distance);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 130);
        touch(MotionEvent.ACTION_MOVE, 100, 160);
        // A 60 px pull at the top moves the list by about 20 px, a third of the finger's travel,
        // without scrolling away from position 0.
        assertEquals(20f, mList.getTranslationY(), 1f);
        assertEquals(0, mList.getFirstVisiblePosition());
        touch(MotionEvent.ACTION_MOVE, 100, 160 + 3 * max);
        // However far the finger goes, the translation stops at a third of the maximum pull
        // distance.
        assertEquals(max / 3f, mList.getTranslationY(), 1f);
        touch(MotionEvent.ACTION_UP, 100, 160 + 3 * max);
        idleFor(1000);
        assertEquals(0f, mList.getTranslationY(), 0f);

        // The rows stagger back after the released pull.
        frameByFrame();
        // bounceAnimation is run directly, one frame at a time, to watch the rows stagger back.
        mList.bounceAnimation();
        idleFor(18 * 16);
        assertEquals(0f, mList.getChildAt(0).getTranslationY(), 0f);
        // After 18 frames the first row has settled, but the fifth is still offset above its
        // place, so later rows lag.
        assertTrue(mList.getChildAt(4).getTranslationY() < 0);
        idleFor(1000);

        // Jumps to the last row so the same pull can be tested at the bottom edge, where the
        // translation is negative.
        mList.setSelection(mRows.getCount() - 1);
        idleFor(100);
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 270);
        touch(MotionEvent.ACTION_MOVE, 100, 240);
        assertEquals(-20f, mList.getTranslationY(), 1f);
        touch(MotionEvent.ACTION_UP, 100, 240);
        idleFor(1000);
        assertEquals(0f, mList.getTranslationY(), 0f);
    }

    @Test
    public void flingIntoTheTopBouncesTheListOnce() {
        show("normal", false);
        // Row 6 at the top, so a downward fling has some distance to scroll before it hits the
        // top.
        mList.setSelectionFromTop(6, 0);
        idle();
        frameByFrame();
        long t = SystemClock.uptimeMillis();
        // Six events 10 ms apart, each 30 px lower: 150 px in 50 ms, fast enough for the UP to
        // start a fling toward the top.
        for (int i = 0; i <= 5; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 100 + 30 * i, 0);
            mList.dispatchTouchEvent(e);
        }
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 250, 0));
        float top = 0;
        // Eighty frames (about 1.3 s) are enough for the fling to reach the top and bounce; the
        // highest translation seen is kept.
        for (int i = 0; i < 80; i++) {
            idleFor(16);
            top = Math.max(top, mList.getTranslationY());
        }
        // The edge is reported once, with the fling's position, and the list ends at the top with
        // no translation left.
        assertEquals(1, mEdgeCalls);
        assertTrue(mEdgePosition > 0);
        assertTrue("top " + top, top > 0);
        assertEquals(0, mList.getFirstVisiblePosition());
        assertEquals(0f, mList.getTranslationY(), 0f);
    }

    @Test
    public void addAndRemoveAnimationsStaggerTheRowsBelow() {
        show("normal", false);
        mList.startAddAnimation(2);
        // The given row animates for 350 ms and the next row for 400 ms, so each row below gets 50
        // ms more, while rows above get no animation.
        assertEquals(350, row(2).getAnimation().getDuration());
        assertEquals(400, row(3).getAnimation().getDuration());
        assertTrue(row(1).getAnimation() == null);
        // Lets the add animation finish before the remove animation starts.
        idleFor(2000);
        // Fails while startRemoveAnimation gives every row the same time.
        mList.startRemoveAnimation(2);
        assertEquals(350, row(2).getAnimation().getDuration());
        assertEquals(400, row(3).getAnimation().getDuration());
    }

    @Test
    public void statusBarClickScrollsToTheTop() {
        show("normal", false);
        mList.setSelection(20);
        idle();
        assertTrue(mList.getFirstVisiblePosition() > 0);
        // Broadcast action the list listens for in order to scroll to the top.
        String action = "com.android.systemui.statusbar.click.event";
        // Android 14 and later refuse a receiver without an export flag; SystemUI sends this one.
        int flags = 0;
        // Finds the flags of the receiver registered for this action.
        for (ShadowApplication.Wrapper receiver
                : shadowOf(mActivity.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(action)) {
                flags = receiver.flags;
            }
        }
        assertEquals(Context.RECEIVER_EXPORTED, flags & Context.RECEIVER_EXPORTED);
        mActivity.sendBroadcast(new Intent(action));
        idle();
        assertEquals(0, mList.getFirstVisiblePosition());
    }

    @Test
    public void pressingARowBelowAHeaderPressesTheDividerOfTheRowAbove() {
        StateListDrawable divider = new StateListDrawable();
        Drawable pressedLine = new ColorDrawable(Color.BLUE);
        divider.addState(new int[] {android.R.attr.state_pressed}, pressedLine);
        divider.addState(new int[0], new ColorDrawable(Color.GRAY));
        create("normal", true);
        mList.setDivider(divider);
        attach();

        // Presses row 3 below the header and waits past the tap timeout so the row becomes
        // pressed.
        touch(MotionEvent.ACTION_DOWN, 100, centerY(3));
        idleFor(ViewConfiguration.getTapTimeout() + 10);
        assertTrue(row(3).isPressed());
        // Row 2's divider, the one above the pressed row, switches to the pressed line, while row
        // 1's divider does not.
        assertSame(pressedLine, ((ImageView) row(2).findViewById(R.id.divider)).getDrawable());
        assertNotSame(pressedLine, ((ImageView) row(1).findViewById(R.id.divider)).getDrawable());
        touch(MotionEvent.ACTION_UP, 100, centerY(3));
    }
}
