/*
 * Lays out children as a LinearLayout whose width can be capped, and reports when its first or
 * last child becomes pressed. Callers set a cap with setMaxWidth, which triggers a new layout.
 * Pressed-state changes of the edge children reach the listener through childDrawableStateChanged.
 * dispatchTouchEvent sends one reset call when each gesture ends.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A LinearLayout with an optional maximum width that reports the pressed state of its first and
 * last child, so that a container can draw matching edges beside them.
 */
public class SlideLinearLayout extends LinearLayout {

    /**
     * type 0: the left (first) edge child, 1: the right (last) edge child, 2: back to the initial
     * state when the touch ends (child null, pressed false).
     */
    public interface OnEdgeChildStateChangedListener {
        void onPressedStateChanged(View child, boolean pressed, int type);
    }

    /**
     * A value of zero or less means no cap, and onMeasure leaves the parent's width spec
     * untouched.
     */
    private int mMaxWidth;
    private OnEdgeChildStateChangedListener mOnEdgeChildStateChangedListener;

    public SlideLinearLayout(Context context) {
        super(context);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    public void setOnEdgeChildStateChangedListener(OnEdgeChildStateChangedListener listener) {
        mOnEdgeChildStateChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Worked example with a cap of 600: EXACTLY 800 becomes EXACTLY 600, AT_MOST 800 becomes
        // AT_MOST 600, UNSPECIFIED becomes AT_MOST 600, and AT_MOST 500 is left unchanged because
        // it already fits.
        if (mMaxWidth > 0 && (mode == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(widthMeasureSpec) > mMaxWidth)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Every child's drawable state change passes here, its pressed state included. */
    @Override
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        if (mOnEdgeChildStateChangedListener == null) {
            return;
        }
        int count = getChildCount();
        // With a single child, that child is both first and last, so one state change produces two
        // calls, with type 0 and then type 1.
        if (count > 0 && child == getChildAt(0)) {
            mOnEdgeChildStateChangedListener.onPressedStateChanged(child, child.isPressed(), 0);
        }
        if (count > 0 && child == getChildAt(count - 1)) {
            mOnEdgeChildStateChangedListener.onPressedStateChanged(child, child.isPressed(), 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The reset is sent after the children have handled the event, so it follows any
        // pressed-state report caused by the same UP or CANCEL. It is sent whether or not the
        // event was handled.
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (mOnEdgeChildStateChangedListener != null
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mOnEdgeChildStateChangedListener.onPressedStateChanged(null, false, 2);
        }
        return handled;
    }
}
