/*
 * Lays out a row of bottom bar items and, once the visible children reach the item limit, inserts
 * a "more" item at that slot and lists every later visible child in a dialog instead of on the
 * bar. updateMoreItemList rebuilds the more item and the shared mMoreItemList after inflation,
 * after removal and on resetBar. onLayout then splits the width among the displayed items and
 * moves the rest off screen. Taps on regular bar items and on dialog rows both reach
 * mOnSelectionChangeListener with the chosen child's id, while the more item opens the dialog. The
 * dialog is created lazily, reused while it exists, and closed on visibility change and on detach.
 */
package android.widget;

import android.app.ActionDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.syteza.internal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BottomToolBar extends BottomTabBar {

    private static final String TAG = "BottomToolBar";
    /**
     * Keys of each row map in mMoreItemList: TEXT holds the label, INDEX holds the child index in
     * this bar as an Integer, and ITEM_ID holds the view id as a Long, which MoreItemAdapter casts
     * back.
     */
    private static final String TEXT = "text";
    private static final String INDEX = "itemIndex";
    private static final String ITEM_ID = "itemId";

    private int mBarHPadding = 0;
    /**
     * Configured item count plus one; the visible child whose running count reaches this value is
     * where the more item is inserted.
     */
    private int mItemMaxCount;
    /**
     * Count of non-GONE children, recomputed by every getMoreItemPosition call; it includes the
     * more item once that item has been added.
     */
    private int mVisibleItemCount;
    /**
     * Display width in pixels, used as the slot width that pushes overflow items off screen.
     */
    private int mScreenWidth;
    private int mItemTextDisabledColor;
    private int mMenuLayoutId;
    /**
     * True while a more item is in the bar; onLayout then divides the width by mItemMaxCount
     * instead of by the visible count.
     */
    private boolean mShowMore = false;

    private ColorStateList mItemTextColor;

    private ActionDialog mPopDialog;

    /**
     * Rows for the dialog list; the same instance is handed to MoreItemAdapter, so clearing and
     * refilling it here changes what the adapter shows.
     */
    private final ArrayList<Map<String, Object>> mMoreItemList = new ArrayList<Map<String, Object>>();

    /**
     * Set when the dialog is built and null until then, so updateMoreItemList only notifies the
     * adapter once a list exists.
     */
    private ListView mMoreItemListView = null;

    /**
     * The more item currently in the bar, or null when the visible items fit.
     */
    private View mMoreView = null;

    private BottomBarItem.OnSelectedListener mChildOnSelectedChangeListener;
    private final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    public BottomToolBar(Context context) {
        this(context, null);
    }

    public BottomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomToolBarStyle);
    }

    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BottomToolBar, defStyleAttr, defStyleRes);

        setBackgroundColor(a
                .getColor(
                        0,
                        getResources()
                                .getColor(R.color.bottom_toolbar_background)));
        // One extra slot is reserved for the "more" item.
        mItemMaxCount =(int) a.getFloat(
                4, getResources()
                .getInteger(R.integer.bottom_bar_tool_bar_item_max_count)) + 1;

        mItemTextColor = a
                .getColorStateList(1);
        mItemTextDisabledColor = a.getColor(
                5,
                getResources().getColor(
                        R.color.bottom_toolbar_item_text_disabled));
        mMenuLayoutId = a
                .getResourceId(
                        2,
                        R.layout.bottom_toolbar_menu_popup);
        a.recycle();

        init(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // Closes the dialog before the bar changes visibility, so no menu stays open over a hidden
        // bar.
        closePopMenu();

        super.setVisibility(visibility);
    }

    @Override
    public void removeItemById(int id) {
        super.removeItemById(id);
        // Removing an item can drop the visible count below the limit or change which child starts
        // the overflow, so the more item and its list are rebuilt.
        updateMoreItemList();
    }

    /**
     * Reset the bottom toolbar.
     */
    public void resetBar() {
        // Overflow is rebuilt before recoloring so that a newly inflated more item also receives
        // the text colors.
        updateMoreItemList();
        updateItemsTextColor();
        invalidate();
    }

    /**
     * Check the menu is shown or not.
     *
     * @return true if menu is shown.
     */
    public boolean isPopMenuShowing() {
        return mPopDialog != null && mPopDialog.isShowing();
    }

    /**
     * Close the pop menu if needed.
     */
    public void closePopMenu() {
        if (mPopDialog != null && mPopDialog.isShowing()) {
            mPopDialog.dismiss();
            // Clearing the field makes showMoreMenu build a new dialog, with a fresh list view,
            // the next time it is needed.
            mPopDialog = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = r - l - getPaddingRight();

        // Slots start after the left padding, the inherited left width and the horizontal margin,
        // and end the same way on the right side.
        final int childLeft = paddingLeft + mLeftWidth + mBarHPadding;
        final int childRight = paddingRight - mRightWidth - mBarHPadding;
        final int childParentTop = getPaddingTop() + mDividerHeight;
        final int childParentBottom = b - t - getPaddingBottom()
                + mDividerHeight;
        int index = 0;

        // Refreshes mVisibleItemCount.
        getMoreItemPosition();
        // Example: with mItemMaxCount 5 and eight visible children (the more item included) the
        // width is split into five slots; without a more item it is split by the visible count,
        // and zero visible children give a slot width of 0.
        int displayItemCount = mShowMore ? mItemMaxCount : mVisibleItemCount;
        int childWidth = displayItemCount > 0 ? (childRight - childLeft)
                / displayItemCount : 0;
        // Touch rects are spaced over the whole bar width less both margins, not over childLeft to
        // childRight, and are offset by l.
        int touchedChildWidth = displayItemCount > 0 ? (r - l - (2 * mBarHPadding))
                / displayItemCount : 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            Rect rect = mChildrenRectList.get(i);
            // Clearing first leaves GONE children, and any child skipped below, with an empty
            // touch rect.
            rect.set(0, 0, 0, 0);
            if (child.getVisibility() != GONE) {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child
                        .getLayoutParams();
                int layoutWidth = child.getMeasuredWidth();
                int layoutHeight = child.getMeasuredHeight();

                // Items beyond the displayed count are pushed off screen.
                if(index >= displayItemCount) {
                    // Example: with 200 px slots and a 1080 px screen, the item at index 5 starts
                    // at childLeft + 5400, past the screen edge; every later item keeps this
                    // width.
                    childWidth = mScreenWidth;
                }
                mTmpContainerRect.left = childLeft + (childWidth * index)
                        + lp.leftMargin;

                mTmpContainerRect.right = childLeft + (childWidth * (index + 1))
                        - lp.rightMargin;

                mTmpContainerRect.top = childParentTop + lp.topMargin;
                mTmpContainerRect.bottom = childParentBottom - lp.bottomMargin;

                // Pressed state touched area. Items pushed off screen keep an empty one; they are
                // picked through the "more" menu.
                if (index < displayItemCount) {
                    rect.set(l + mBarHPadding
                            + touchedChildWidth  * index, 0, l + mBarHPadding
                            + (touchedChildWidth * (index + 1)), b - t);
                }

                // Centers the measured child in the slot after the margins have shrunk it.
                Gravity.apply(Gravity.CENTER, layoutWidth, layoutHeight,
                        mTmpContainerRect, mTmpChildRect);
                child.layout(mTmpChildRect.left, mTmpChildRect.top,
                        mTmpChildRect.right, mTmpChildRect.bottom);

                // index counts only non-GONE children, so GONE children take no slot.
                index = index + 1;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children have been added, so the overflow split sees them; colors
        // come last so that the more item is included.
        updateMoreItemList();
        updateItemsTextColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the dialog before detaching so it does not stay open for a bar that is no
        // longer in a window.
        closePopMenu();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean isMovingOutTouchArea(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Visible rect in local coordinates, compared with the event's local x and y.
            getLocalVisibleRect(mBorderRect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A move counts as leaving when it exits the visible rect or enters either horizontal
            // margin; a cancel always counts, and other actions never do.
            if (!mBorderRect.contains(x, y)
                    || x < (mBorderRect.left + mBarHPadding)
                    || x > (mBorderRect.right - mBarHPadding)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            return true;
        }
        return false;
    }

    private void init(Context context, AttributeSet attrs) {
        // The same tracker instance is later attached to the more item, so regular items and the
        // more item all report through it.
        mChildOnSelectedChangeListener = new SelectedStateTracker();
        setChildOnSelectedChangeListener(mChildOnSelectedChangeListener);
        mBarHPadding = getResources().getDimensionPixelSize(
                R.dimen.bottom_bar_tool_bar_horizontal_margin);

        // The default display's width is read once here at construction.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
    }

    private void updateItemsTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only BottomBarItem children are recolored; other views are skipped.
            if (child instanceof BottomBarItem) {
                ((BottomBarItem) child).setTextColor(mItemTextColor);
                ((BottomBarItem) child)
                        .setTextDisabledColor(mItemTextDisabledColor);
            }
        }
    }

    private String getChildText(View child) {
        // Returns null for a child that is not a BottomBarItem or that has no text, and that null
        // is stored as the row's TEXT.
        String childText = null;
        if (child instanceof BottomBarItem) {
            CharSequence text = ((BottomBarItem) child).getText();
            if (text != null) {
                childText = text.toString();
            }
        }
        return childText;
    }

    private void addList(View view) {
        // The dialog layout's root must be a ListView, because it is cast directly.
        mMoreItemListView = (ListView) view;
        mMoreItemListView.setFocusable(true);
        mMoreItemListView.setFocusableInTouchMode(true);
        mMoreItemListView.setAdapter(new MoreItemAdapter(mMoreItemList));
        mMoreItemListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Log.v(TAG, "onItemClick:id is "+ (int)id);
                        // id is the child view id returned by MoreItemAdapter.getItemId, so
                        // findViewById finds the bar item the row stands for.
                        final View child = findViewById((int)id);
                        // A disabled item leaves the dialog open and is not reported; the adapter
                        // also draws such rows disabled.
                        if (child != null && !child.isEnabled()) {
                            return;
                        }
                        // An id with no matching view still closes the dialog but reports nothing.
                        closePopMenu();
                        if (mOnSelectionChangeListener != null && child != null) {
                            mOnSelectionChangeListener.onSelectionChanged(
                                    BottomToolBar.this, child.getId());
                        }
                    }
                });
    }

    private void showMoreMenu() {
        // Built once and reused; closePopMenu and the no-overflow path in updateMoreItemList clear
        // it so that it is rebuilt.
        if (mPopDialog == null) {
            createMoreDialog();
        }
        mPopDialog.show();
    }

    private void createMoreDialog() {
        View view = LayoutInflater.from(getContext()).inflate(
                mMenuLayoutId, this, false);

        ActionDialog.Builder builder = new ActionDialog.Builder(getContext());
        builder.setNegativeButton(R.string.widget_x_title_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closePopMenu();
            }
        });
        mPopDialog = builder.setView(view).create();
        // The list is wired after the dialog exists; its adapter reads mMoreItemList directly.
        addList(view);
    }

    private void removeMoreView() {

        if (mMoreView != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Matches by id and removes the first child whose id equals the more item's id.
                if (child != null && child.getId() == mMoreView.getId()) {
                    removeViewAt(i);
                    mMoreView = null;
                    break;
                }
            }
        }
    }

    private void updateMoreItemList() {
        // The old more item is removed before counting, so it does not take a visible slot in the
        // new count.
        removeMoreView();
        int position = getMoreItemPosition();
        if (position > -1) {
            mShowMore = true;
            mMoreView = LayoutInflater.from(getContext()).inflate(
                    R.layout.bottom_bar_menu_item, this, false);
            ((BottomBarItem) mMoreView)
                    .setOnSelectedListener(mChildOnSelectedChangeListener);

            // Inserted before the child that reached the limit, without requesting a layout.
            // Example: limit 5 and six visible children at 0 to 5 give position 4; the more item
            // becomes child 4, and the former children 4 and 5, now at 5 and 6, become rows.
            addViewInLayout(mMoreView, position, mLayoutParams);

            mMoreItemList.clear();
            Map<String, Object> item = null;
            View child = null;
            // Starts after the more item, so INDEX records each child's index after the insertion.
            for (int i = position + 1; i < getChildCount(); i++) {
                child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    item = new HashMap<String, Object>();
                    item.put(TEXT, getChildText(child));
                    item.put(INDEX, i);
                    // Stored as a long because getItemId casts it to Long.
                    item.put(ITEM_ID, (long)child.getId());
                    mMoreItemList.add(item);
                }
            }

            if (mMoreItemListView != null) {
                ((MoreItemAdapter) mMoreItemListView.getAdapter())
                        .notifyDataSetInvalidated();
            }
        } else {
            mShowMore = false;
            mMoreItemList.clear();
            // With no overflow the dialog is dismissed and dropped, so a later overflow builds it
            // afresh.
            if (mPopDialog != null && mPopDialog.isShowing()) {
                mPopDialog.dismiss();
            }
            mPopDialog = null;
        }
    }

    private int getMoreItemPosition() {
        View child = null;
        int position = -1;
        // Also refreshes mVisibleItemCount as a side effect, which onLayout relies on.
        mVisibleItemCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                mVisibleItemCount++;
                // Only the first child that brings the count to mItemMaxCount is recorded; -1
                // means the visible children never reached it.
                if (mVisibleItemCount == mItemMaxCount) {
                    position = i;
                }
            }
        }
        return position;
    }

    private int getChildIndex(int moreItemsPosition) {
        Map<String, Object> item = mMoreItemList.get(moreItemsPosition);
        // The stored value is an Integer and is unboxed here.
        return (Integer) item.get(INDEX);
    }

    /**
     * Keeps the row's title view in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView mTitle;
    }

    /**
     * Lists the overflow rows from the shared mMoreItemList, using child view ids as item ids.
     */
    private class MoreItemAdapter extends BaseAdapter {

        private final ArrayList<Map<String, Object>> mDataList;

        public MoreItemAdapter(ArrayList<Map<String, Object>> data) {
            mDataList = data;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            Map<String, Object> item = mDataList.get(position);
            // Returns the stored child view id, which the click listener passes to findViewById.
            return (Long) item.get(ITEM_ID);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            // New rows are inflated and tagged with a holder; recycled rows reuse theirs.
            if (view == null) {
                view = View.inflate(BottomToolBar.this.getContext(),
                            R.layout.select_dialog_item_center_alignment, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) view.findViewById(android.R.id.text1);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.mTitle.setText((String)mDataList.get(position).get(TEXT));
            // A row's enablement mirrors the bar child's enabled state at the moment the row is
            // drawn.
            holder.mTitle.setEnabled(getItemEnableState(position));
            return view;
        }

        private boolean getItemEnableState(int position) {
            // Maps a list row back to its bar child through the stored INDEX; a missing child
            // counts as enabled.
            View item = getChildAt(getChildIndex(position));
            if (item != null) {
                return item.isEnabled();
            }
            return true;
        }
    }

    /**
     * Receives selection changes from every bar item, the more item included.
     */
    private class SelectedStateTracker implements BottomBarItem.OnSelectedListener {

        @Override
        public void onSelected(BottomBarItem item, boolean selected) {
            // Deselection is ignored.
            if (selected) {
                item.setFocused(false);
                // The more item is recognized by its id and opens the dialog instead of reporting
                // a selection.
                if (mMoreView != null
                        && item.getId() == mMoreView.getId()) {
                    showMoreMenu();
                } else {
                    if (mOnSelectionChangeListener != null) {
                        mOnSelectionChangeListener.onSelectionChanged(
                                BottomToolBar.this, item.getId());
                    }
                }
            }
        }
    }
}
