/*
 * Drives a BottomToolBar that has five items and bottomBarItemMaxCount of 2. The bar shows A and B
 * plus a "more" button in a third slot and keeps C, D and E for a pop-up menu. Taps are real
 * DOWN/UP touch events at the centre of a slot, and the menu is reached through the list in the
 * latest dialog. The tests check slot layout and colours, that taps report item ids while the
 * "more" slot and disabled items report none, how removing items rebuilds or drops the overflow,
 * and that the menu closes on hide and on detach.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomToolBarTest {

    /**
     * Ids 101 to 105 become items A to E; 104, which is D, is created disabled.
     */
    private static final int[] IDS = {101, 102, 103, 104, 105};

    private Activity mActivity;
    private BottomToolBar mBar;
    private final List<Integer> mSelected = new ArrayList<>();

    /** A bar of items A-E with D disabled, at most two items plus "more" (slot 4 set to 2). */
    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bottomBarItemMaxCount, "2").build();
        mBar = new BottomToolBar(mActivity, attrs);
        for (int i = 0; i < IDS.length; i++) {
            BottomBarItem item = new BottomBarItem(mActivity);
            item.setId(IDS[i]);
            item.setText(String.valueOf((char) ('A' + i)));
            item.setEnabled(IDS[i] != 104);
            mBar.addView(item);
        }
        // As LayoutInflater ends a <BottomToolBar> element.
        mBar.onFinishInflate();
        mBar.setOnSelectionChangeListener((bar, id) -> mSelected.add(id));
        mActivity.setContentView(mBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling lets layout run, so the bar has a width before tapSlot divides it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapSlot(int slot, int slots) {
        // Integer division: a 480-pixel bar with 3 slots gives slotWidth 160, so slot 1 is tapped
        // at x = 240.
        int slotWidth = mBar.getWidth() / slots;
        tapAt(slot * slotWidth + slotWidth / 2f);
    }

    private void tapAt(float x) {
        float y = mBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        mBar.dispatchTouchEvent(down);
        mBar.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Lets posted clicks and menu changes run before the caller asserts.
        idle();
    }

    private static ListView findList(View view) {
        // Empty lists are skipped so they do not end the search; the walk is depth-first and the
        // first match wins.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ListView menuList() {
        return findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void clickRow(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        // A new row view is built for the click instead of looking up a child the dialog laid out.
        list.performItemClick(adapter.getView(position, null, list), position,
                adapter.getItemId(position));
        idle();
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void overflowGoesToMoreMenuAndTapsReportIds() {
        View more = mBar.getChildAt(2);
        assertEquals(R.id.bottom_bar_more, more.getId());
        int slotWidth = mBar.getWidth() / 3;
        // "more" sits in the third of three equal slots, with half a slot of slack allowed on its
        // left edge.
        assertTrue(more.getLeft() >= 2 * slotWidth - slotWidth / 2);
        assertTrue(more.getRight() <= mBar.getWidth());
        // Overflow item C stays a child of the bar but is placed beyond its right edge.
        assertTrue(mBar.findViewById(103).getLeft() >= mBar.getWidth());
        // Slot 1 (item text colours, from the default style) and slot 5 (disabled colour).
        assertEquals(0xFF212121, ((BottomBarItem) mBar.getChildAt(0)).getCurrentTextColor());
        assertEquals(mActivity.getColor(R.color.bottom_toolbar_item_text_disabled),
                ((BottomBarItem) mBar.findViewById(104)).getCurrentTextColor());

        tapSlot(1, 3);
        assertEquals(List.of(102), mSelected);

        tapSlot(2, 3);
        // The "more" slot opens the menu and reports no selection.
        assertTrue(mBar.isPopMenuShowing());
        assertEquals(List.of(102), mSelected);
        ListView list = menuList();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("C", rowText(list, 0));
        assertEquals("E", rowText(list, 2));

        clickRow(list, 1); // D is disabled
        assertEquals(List.of(102), mSelected);
        assertTrue(mBar.isPopMenuShowing());

        clickRow(list, 2);
        assertEquals(List.of(102, 105), mSelected);
        assertFalse(mBar.isPopMenuShowing());
    }

    @Test
    public void tapsPastTheLastSlotPickNoOverflowItem() {
        // Inside the bar's right margin, past the "more" slot.
        tapAt(mBar.getWidth() - 2);
        assertEquals(List.of(), mSelected);
    }

    @Test
    public void removeItemByIdRebuildsOverflow() {
        mBar.removeItemById(103);
        idle();
        // Five children remain (A, B, "more", D and E), because overflow items stay children of
        // the bar.
        assertEquals(5, mBar.getChildCount());
        tapSlot(2, 3);
        ListView list = menuList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("D", rowText(list, 0));
        mBar.closePopMenu();

        mBar.removeItemById(104);
        mBar.removeItemById(105);
        idle();
        // With only A and B left nothing overflows, so "more" is removed and the bar goes back to
        // two slots, where slot 1 is B.
        assertEquals(2, mBar.getChildCount());
        assertNull(mBar.findViewById(R.id.bottom_bar_more));
        tapSlot(1, 2);
        assertEquals(List.of(102), mSelected);
    }

    @Test
    public void menuClosesOnHideAndOnDetach() {
        tapSlot(2, 3);
        assertTrue(mBar.isPopMenuShowing());
        mBar.setVisibility(View.GONE);
        // Hiding the bar closes the open menu at once, before any idle.
        assertFalse(mBar.isPopMenuShowing());

        mBar.setVisibility(View.VISIBLE);
        idle();
        tapSlot(2, 3);
        assertTrue(mBar.isPopMenuShowing());
        ((ViewGroup) mBar.getParent()).removeView(mBar);
        assertFalse(mBar.isPopMenuShowing());
    }
}
