/*
 * Drives ListViewX edit mode and its long-press float menu with real touch sequences. The adapter
 * has 30 rows of 50-pixel TextViews, with an optional 40-pixel header and footer. mEditListener
 * logs every edit-mode callback into mCalls and keeps the edit bar view in mBar, where the tests
 * read its title and buttons. All touches share mDownTime, so each MOVE and UP belongs to the last
 * DOWN. Time moves forward through idleFor in 16 ms frames so animations and long-press timeouts
 * fire. The tests cover entering and leaving edit mode, the select-all bar, drag checking with
 * auto-scroll, the batch-remove animation, and the float menu with its mask colour.
 */
package android.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FloatDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.syteza.internal.R;
import com.syteza.stubs.DialogServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewXEditTest {

    /**
     * Height in pixels of every adapter row, fixed through its layout params.
     */
    private static final int ROW_HEIGHT = 50;

    private Activity mActivity;
    private ListViewX mList;
    /**
     * The adapter reads this on every getCount, so tests change it before they notify the adapter.
     */
    private int mRowCount = 30;
    /**
     * Set on each DOWN and reused by later events so they form one gesture.
     */
    private long mDownTime;
    private final List<String> mCalls = new ArrayList<>();
    private View mBar;
    /**
     * Copy of the checks passed to onExitEditMode, inspected after the list has cleared its own
     * checks.
     */
    private boolean[] mExitChecks;

    /** Records every edit-mode callback; titles are customized from three checked rows on. */
    private final ListViewX.OnEditModeStateListener mEditListener =
            new ListViewX.OnEditModeStateListener() {
        @Override
        public void onItemCheckedChanged(ListView listview, int position, long id,
                boolean checked) {
            mCalls.add("item " + position + " " + checked);
        }

        @Override
        public void onMultiItemCheckedChanged(ListView listview, boolean[] checkedItems) {
            mCalls.add("multi " + count(checkedItems));
        }

        @Override
        public void onPrepareEditMode(ListView listview, boolean[] checkedItems) {
            mCalls.add("prepare " + count(checkedItems));
        }

        @Override
        public void onExitEditMode(ListView listview, boolean[] checkedItems) {
            mExitChecks = checkedItems.clone();
            mCalls.add("exit");
        }

        @Override
        public String getCustomizedTitle(ListView listView, int checkedItemsCount) {
            // Returning null keeps the default "N selected" title; only a count of three gets the
            // custom text.
            return checkedItemsCount == 3 ? "Three picked" : null;
        }

        @Override
        public void prepareCustomizedTitle(ListView listView, View titleView) {
            // The view handed over is the edit bar, kept so barText can find its title and
            // buttons.
            mBar = titleView;
        }
    };

    private static int count(boolean[] checks) {
        int n = 0;
        for (boolean c : checks) {
            n += c ? 1 : 0;
        }
        return n;
    }

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity; the window then gets focus before any
        // touch or key is sent.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        mActivity = controller.get();
        DialogServices.install(mActivity);
    }

    private void show(String mode, boolean header, boolean footer) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.listviewXMode, mode).build();
        show(new ListViewX(mActivity, attrs), header, footer);
    }

    private void show(ListViewX list, boolean header, boolean footer) {
        mList = list;
        // A header takes a list position, which is why row() adds the header count.
        if (header) {
            mList.addHeaderView(text("header", 40));
        }
        if (footer) {
            mList.addFooterView(text("footer", 40));
        }
        mList.setOnEditModeStateListener(mEditListener);
        mList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mRowCount;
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
            public View getView(int position, View convertView, ViewGroup parent) {
                // ListViewX wraps each returned view in a SlideView, which is why row() can cast
                // its children.
                return text("row " + position, ROW_HEIGHT);
            }
        });
        mActivity.setContentView(mList);
        idle();
    }

    private TextView text(String s, int height) {
        TextView view = new TextView(mActivity);
        view.setText(s);
        // AbsListView.LayoutParams fix the height, so the list lays out rows at exactly that size.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height));
        return view;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        // Steps the clock in frames of at most 16 ms: idleFor(50) runs 16, 16, 16 and then 2, so
        // animators see every frame rather than one jump.
        for (long left = ms; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
        mList.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Waiting past the pressed-state duration lets the delayed unpress and click run before
        // the caller asserts.
        idleFor(ViewConfiguration.getPressedStateDuration() + 10);
    }

    private void longPress(int position) {
        float y = centerY(position);
        // The press lands 20 pixels from the right edge, clear of the check region at the row's
        // left.
        touch(MotionEvent.ACTION_DOWN, mList.getWidth() - 20, y);
        // The wait covers the tap timeout plus the long-press timeout, with 50 ms to spare, so the
        // long press fires while the finger is still down.
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
        touch(MotionEvent.ACTION_UP, mList.getWidth() - 20, y);
        idleFor(ViewConfiguration.getPressedStateDuration() + 10);
    }

    private SlideView row(int position) {
        // Turns an adapter position into a child index: with one header and first visible position
        // 0, position 2 is child 3.
        return (SlideView) mList.getChildAt(position + mList.getHeaderViewsCount()
                - mList.getFirstVisiblePosition());
    }

    private float centerY(int position) {
        View row = row(position);
        return row.getTop() + row.getHeight() / 2f;
    }

    private String barText(int id) {
        return ((TextView) mBar.findViewById(id)).getText().toString();
    }

    /** Enters edit mode through the API and lets the check boxes slide in. */
    private void edit() {
        mList.startEditMode();
        idleFor(400);
    }

    @Test
    public void longPressEntersEditModeTapsToggleRowsAndBackLeaves() {
        show("longPressEditMode", true, false);
        longPress(2);
        idleFor(400);

        // The long-pressed row is already checked when onPrepareEditMode runs, so the callback
        // reports one.
        assertEquals("prepare 1", mCalls.get(0));
        assertTrue(mBar.isAttachedToWindow());
        assertEquals("1 selected", barText(R.id.listviewx_edit_title));
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.slideview_check).getVisibility());
        assertTrue(mList.isItemChecked(2));

        // A tap right of the check region toggles the row instead of clicking it.
        tap(mList.getWidth() - 20, centerY(4));
        assertTrue(mList.isItemChecked(4));
        assertEquals("item 4 true", mCalls.get(mCalls.size() - 1));
        assertEquals("2 selected", barText(R.id.listviewx_edit_title));
        mList.setItemChecked(6, true);
        // At three checked rows getCustomizedTitle returns its text, which replaces "N selected".
        assertEquals("Three picked", barText(R.id.listviewx_edit_title));
        assertEquals(3, mList.getCheckedItemCount());
        // SparseBooleanArray keeps its keys sorted, so the positions come back as 2, 4, 6 in
        // order.
        SparseBooleanArray positions = mList.getCheckedItemPositions();
        assertEquals(3, positions.size());
        assertArrayEquals(new int[] {2, 4, 6},
                new int[] {positions.keyAt(0), positions.keyAt(1), positions.keyAt(2)});

        mList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back leaves edit mode; 200 ms lets the check boxes slide out before the rows are
        // inspected.
        idleFor(200);
        assertEquals("exit", mCalls.get(mCalls.size() - 1));
        // The exit callback still sees the checks, although the list clears them right after.
        assertTrue(mExitChecks[2] && mExitChecks[4] && mExitChecks[6]);
        assertFalse(mBar.isAttachedToWindow());
        assertFalse(mList.isItemChecked(2));
        assertEquals(View.GONE, row(4).findViewById(R.id.slideview_check).getVisibility());
    }

    @Test
    public void longPressInEditModeDoesNotReachTheApp() {
        int[] appLongClicks = {0};
        mList = new ListViewX(mActivity);
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            appLongClicks[0]++;
            return true;
        });
        show(mList, false, false);
        edit();
        // Slip: the layout after entering edit mode gave long click back to the list.
        longPress(3);
        // The app's long-click listener must not run in edit mode; the long press checks row 3
        // instead.
        assertEquals(0, appLongClicks[0]);
        assertTrue(mList.isItemChecked(3));
    }

    @Test
    public void editBarSelectsAllDeselectsAllAndCancels() {
        show("normal", true, false);
        edit();
        assertEquals("No items selected", barText(R.id.listviewx_edit_title));
        TextView selectAll = mBar.findViewById(R.id.listviewx_select_all);
        assertEquals("Select all", selectAll.getText().toString());

        selectAll.performClick();
        // Select all checks every adapter row (30, with the header not counted) and reports once
        // through onMultiItemCheckedChanged.
        assertEquals(mRowCount, mList.getCheckedItemCount());
        assertTrue(mList.isItemChecked(0));
        assertEquals(mRowCount + " selected", barText(R.id.listviewx_edit_title));
        assertEquals("Deselect all", selectAll.getText().toString());
        assertEquals("multi " + mRowCount, mCalls.get(mCalls.size() - 1));

        // A second press of the same button, now labelled Deselect all, clears every check.
        selectAll.performClick();
        assertEquals(0, mList.getCheckedItemCount());
        assertFalse(mList.isItemChecked(0));
        assertEquals("Select all", selectAll.getText().toString());

        mBar.findViewById(R.id.listviewx_cancel).performClick();
        idle();
        assertEquals("exit", mCalls.get(mCalls.size() - 1));
        assertFalse(mBar.isAttachedToWindow());

        // A bar that the app builds and shows itself labels its button from the start.
        ListViewXEditBar bar = new ListViewXEditBar(mList, R.layout.listview_x_edit_bar);
        bar.show();
        mBar = bar.getView();
        assertEquals("Select all", barText(R.id.listviewx_select_all));
        bar.close();
    }

    @Test
    public void dragInCheckRegionChecksRowsItPassesAndScrollsAtTheEnd() {
        show("normal", false, false);
        edit();
        // Half of the check region's width, measured from the left, puts the finger inside the
        // region on every row.
        float x = row(1).getCheckedRegion() / 2f;
        assertTrue(x > 0);

        touch(MotionEvent.ACTION_DOWN, x, centerY(1));
        for (int p = 2; p <= 3; p++) {
            // Each row that the finger moves into during the drag becomes checked.
            touch(MotionEvent.ACTION_MOVE, x, centerY(p));
        }
        touch(MotionEvent.ACTION_UP, x, centerY(3));
        idle();
        assertEquals(3, mList.getCheckedItemCount());
        assertTrue(mList.isItemChecked(1) && mList.isItemChecked(2) && mList.isItemChecked(3));
        // The UP that ends the drag gives no click that would toggle row 3 back; row 4 was not
        // reached.
        assertFalse(mList.isItemChecked(4));

        // A drag that reaches the last visible row scrolls the list on.
        int last = mList.getLastVisiblePosition();
        // The drag starts two rows above the last visible row and ends on it, which starts
        // scrolling; 500 ms lets the scroll run.
        touch(MotionEvent.ACTION_DOWN, x, centerY(last - 2));
        touch(MotionEvent.ACTION_MOVE, x, centerY(last - 1));
        touch(MotionEvent.ACTION_MOVE, x, centerY(last));
        idleFor(500);
        touch(MotionEvent.ACTION_UP, x, mList.getHeight() - 5);
        idle();
        assertTrue(mList.getLastVisiblePosition() > last);
        assertTrue(mList.isItemChecked(last - 2) && mList.isItemChecked(last));
    }

    @Test
    public void batchRemoveSlidesCheckedRowsOutAndMovesTheRestUpWithAFooterOnScreen() {
        // Five rows and a 40-pixel footer keep the whole list on screen, so the footer is laid out
        // while rows animate.
        mRowCount = 5;
        show("normal", false, true);
        edit();
        mList.setItemChecked(1, true);
        mList.setItemChecked(3, true);

        mList.startBatchRemoveAnimation();
        // Slip: the push-in read a check slot for the footer too and threw.
        idleFor(800);
        // Checked rows slide right by their full width.
        assertEquals(row(1).getWidth(), row(1).getTranslationX(), 0.5f);
        assertEquals(row(3).getWidth(), row(3).getTranslationX(), 0.5f);
        assertEquals(0, row(0).getTranslationY(), 0.5f);
        // Each row moves up by its own height (divider included) per checked row above it.
        assertEquals(-row(2).getHeight(), row(2).getTranslationY(), 0.5f);
        // Row 4 has two checked rows above it (1 and 3), so it moves up twice its height; row 2
        // has only row 1 above it.
        assertEquals(-2 * row(4).getHeight(), row(4).getTranslationY(), 0.5f);

        // The app removes the checked rows and leaves edit mode: rebound rows show in place.
        mRowCount = 3;
        // Edit mode stops before the adapter shrinks to three rows, and the rebind that follows
        // must reset translation and alpha.
        mList.stopEditMode();
        ((BaseAdapter) mList.getWrappedAdapter()).notifyDataSetChanged();
        idleFor(400);
        for (int p = 0; p < mRowCount; p++) {
            assertEquals(0, row(p).getTranslationX(), 0.5f);
            assertEquals(0, row(p).getTranslationY(), 0.5f);
            assertEquals(1, row(p).getAlpha(), 0.01f);
        }
    }

    @Test
    public void longPressShowsFloatMenuAtThePressedRowAndReportsTheChoice() {
        List<String> menu = new ArrayList<>();
        DialogInterface[] shown = new DialogInterface[1];
        show("longPressFloatMenu", true, false);
        // The click listener gets the menu index and the list position of the long-pressed row.
        mList.setFloatMenuItems(new CharSequence[] {"Copy", "Delete"},
                (dialog, which, position) -> menu.add("click " + which + " " + position));
        mList.setOnFloatMenuShowListener((dialog, showing, position) -> {
            shown[0] = dialog;
            menu.add((showing ? "show " : "hide ") + position);
        });

        longPress(3);
        FloatDialog dialog = (FloatDialog) shown[0];
        assertEquals("show 3", menu.get(0));
        assertTrue(dialog.isShowing());
        // The pressed row stays pressed while its menu is up and is released when the menu closes.
        assertTrue(row(3).isPressed());

        ListView items = dialog.getListView();
        // Choosing item 1 (Delete) for row 3 reports "click 1 3", then dismisses the dialog, which
        // fires the hide callback.
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle();
        assertEquals("click 1 3", menu.get(1));
        assertFalse(dialog.isShowing());
        assertEquals("hide 3", menu.get(menu.size() - 1));
        assertFalse(row(3).isPressed());

        // A menu adapter builds the menu for each pressed row; dismissFloatMenu closes it.
        List<Object> events = new ArrayList<>();
        show("longPressFloatMenu", false, false);
        // With a MenuAdapter the menu is built again on every long press, with the pressed row as
        // its anchor view.
        mList.setFloatMenuAdapter(new FloatDialog.MenuAdapter() {
            @Override
            public void onCreateFloatDialog(Menu m, View archorView) {
                events.add(archorView);
                m.add("Open");
            }

            @Override
            public void onFloatDialogItemSelected(MenuItem item) {
                events.add(item.getTitle());
            }
        });
        mList.setOnFloatMenuShowListener((d, showing, position) -> shown[0] = d);
        longPress(5);
        assertSame(row(5), events.get(0));
        dialog = (FloatDialog) shown[0];
        // A null view is passed; the selection still reaches onFloatDialogItemSelected with the
        // item's title.
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Open", events.get(1));
        longPress(6);
        assertSame(row(6), events.get(2));
        mList.dismissFloatMenu();
        idle();
        assertFalse(((FloatDialog) shown[0]).isShowing());
    }

    @Test
    public void maskColourShowsOnEveryLongPressOfTheCachedMenu() {
        // Any distinct colour works, since maskShown looks for exactly this value.
        int mask = 0x80FF0000;
        show("longPressFloatMenu", false, false);
        mList.setFloatMenuAdapter(new ArrayAdapter<>(mActivity,
                android.R.layout.simple_list_item_1, new String[] {"Copy"}),
                (dialog, which, position) -> { });
        mList.setListItemMaskBackgroundColor(mask);
        // Two rounds: the menu is cached after the first long press, and the mask must still show
        // on the second.
        for (int i = 0; i < 2; i++) {
            longPress(2);
            assertTrue("mask on long press " + (i + 1), maskShown(mask));
            mList.dismissFloatMenu();
            idle();
            assertFalse(maskShown(mask));
        }
    }

    private static boolean maskShown(int color) {
        // Searches every root view that WindowManagerGlobal holds, dialog windows included.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (hasBackground(root, color)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasBackground(View view, int color) {
        // Depth-first; a view matches only if its background is a ColorDrawable of exactly that
        // colour.
        if (view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasBackground(group.getChildAt(i), color)) {
                    return true;
                }
            }
        }
        return false;
    }
}
