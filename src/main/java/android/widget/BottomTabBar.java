/*
 * Turns raw touches into item presses on its own. It intercepts every event, presses the child
 * found at the down position, drops the press when the finger leaves the bar and, on release,
 * reports the selection of the item that is still pressed. The touch-rect list grows and shrinks
 * with the children, and an item listener given to the bar reaches both current and later
 * BottomBarItem children.
 */
package android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Horizontal bar of {@link BottomBarItem}s. The bar takes every touch itself: a touch is mapped to
 * a child through mChildrenRectList, which holds one touch rect per child index (horizontally in
 * the parent's coordinates, vertically in the bar's own); the child is pressed and, when the touch
 * ends there, reports its selection to the bar's item listener.
 */
public class BottomTabBar extends LinearLayout {

    /**
     * Interface to listen for the item chosen on the bar.
     */
    public interface OnSelectionChangeListener {

        void onSelectionChanged(BottomTabBar bar, int id);
    }

    protected int mLeftWidth;
    protected int mRightWidth;
    protected int mDividerHeight;

    protected final ArrayList<Rect> mChildrenRectList = new ArrayList<Rect>();
    protected final Rect mTmpContainerRect = new Rect();
    protected final Rect mTmpChildRect = new Rect();
    protected final Rect mBorderRect = new Rect();

    protected OnSelectionChangeListener mOnSelectionChangeListener;

    private BottomBarItem.OnSelectedListener mChildOnSelectedListener;
    private View mPressedChild;

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set after super applies the attributes, so the bar is always horizontal whatever the
        // attributes say.
        setOrientation(HORIZONTAL);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * Sets the listener of every BottomBarItem child, the ones added later included.
     */
    public void setChildOnSelectedChangeListener(BottomBarItem.OnSelectedListener listener) {
        mChildOnSelectedListener = listener;
        // A null listener also clears the listener of every current item.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarItem) {
                ((BottomBarItem) child).setOnSelectedListener(listener);
            }
        }
    }

    public void removeItemById(int id) {
        // Removes only the first child with that id, and does nothing when no child matches.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // One empty rect per added child keeps the list as long as the child count.
        mChildrenRectList.add(new Rect());
        if (child instanceof BottomBarItem && mChildOnSelectedListener != null) {
            ((BottomBarItem) child).setOnSelectedListener(mChildOnSelectedListener);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Dropping one entry per removed child keeps the list length equal to the child count.
        mChildrenRectList.remove(mChildrenRectList.size() - 1);
        if (child == mPressedChild) {
            // Forgets a removed pressed child so that a later release does not report it.
            mPressedChild = null;
        }
    }

    /**
     * Whether a move or cancel takes the touch out of the bar, which drops the pressed item.
     */
    protected boolean isMovingOutTouchArea(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        // Bounds are half-open: on a bar 360 px wide, x = 359 is inside and x = 360 is outside.
        return event.getX() < 0 || event.getX() >= getWidth()
                || event.getY() < 0 || event.getY() >= getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always true, so children never see touches and every event of a gesture reaches
        // onTouchEvent below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any press left over from an earlier gesture before looking for the new
                // child.
                releasePressedChild();
                View child = findTouchedChild(event);
                if (child != null) {
                    mPressedChild = child;
                    child.setPressed(true);
                }
                // Returning true for the down keeps the rest of the gesture coming here, even when
                // no child was hit.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isMovingOutTouchArea(event)) {
                    // A dropped press is not restored when the finger comes back; only a new down
                    // presses again.
                    releasePressedChild();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Read before release clears the field; an item whose press was dropped by moving
                // out reports nothing.
                View pressed = mPressedChild;
                releasePressedChild();
                if (pressed instanceof BottomBarItem) {
                    ((BottomBarItem) pressed).performSelected(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // isMovingOutTouchArea is always true for a cancel, so a cancel always drops the
                // press.
                if (isMovingOutTouchArea(event)) {
                    releasePressedChild();
                }
                return true;
            default:
                return true;
        }
    }

    private void releasePressedChild() {
        if (mPressedChild != null) {
            mPressedChild.setPressed(false);
            mPressedChild = null;
        }
    }

    private View findTouchedChild(MotionEvent event) {
        // x is shifted into the parent's coordinates to match the stored rects, while y stays in
        // the bar's own coordinates.
        final int x = (int) event.getX() + getLeft();
        final int y = (int) event.getY();
        // Taking the smaller of the two counts guards against the list and the children being out
        // of step.
        final int count = Math.min(getChildCount(), mChildrenRectList.size());
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Hidden or disabled children are never pressed; when rects overlap, the child with
            // the lowest index wins.
            if (child.getVisibility() == VISIBLE && child.isEnabled()
                    && mChildrenRectList.get(i).contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
