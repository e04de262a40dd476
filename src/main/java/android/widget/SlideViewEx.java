/*
 * Hosts one fixed view and one SlideView in a vertical LinearLayout, and hit-tests touch events
 * against the fixed view's visible bounds. Setting a new fixed or slide view replaces the one held
 * before. checkForFixedView switches the SlideView's fixed flag over a gesture: a down inside the
 * fixed view pins it, and a move outside, an up or a cancel releases it. isTouchEventValid reports
 * whether a touch falls outside the fixed view. Both hit tests write the same scratch rectangle.
 */
package android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideViewEx extends LinearLayout {

    /**
     * Return codes of checkForFixedView; NO_CHANGE means the SlideView's fixed flag was left as it
     * was.
     */
    public static final int VIEW_STATE_NO_CHANGE = 0;
    public static final int VIEW_STATE_FIXED = 1;
    public static final int VIEW_STATE_ALLOW_SLIDE = 2;

    private static final String TAG = "SlideViewEx";
    private SlideView mSlideView;
    private View mFixedView;
    private View mSourceView;
    /**
     * Scratch rectangle reused by both hit tests so no Rect is allocated per event; it holds the
     * fixed view's last measured visible bounds.
     */
    private Rect mRect = new Rect();


    public SlideViewEx(Context context) {
        this(context, null);
    }

    public SlideViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewEx(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SlideViewEx(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public void setSourceView(View view) {
        mSourceView = view;
    }

    public View getSourceView() {
        return mSourceView;
    }

    /**
     * The new view goes at the end of the vertical stack, so a fixed view replaced after a slide
     * view was added ends up below it.
     */
    public void addFixedView(View view) {
        addViewInternal(view, mFixedView, false);
        mFixedView = view;
    }

    public View getFixedView() {
        return mFixedView;
    }

    public void addSlideView(View view) {
        addViewInternal(view, mSlideView, false);
        // The view must be a SlideView or null, since it is cast after being added.
        mSlideView = (SlideView) view;
    }

    public SlideView getSlideView() {
        return mSlideView;
    }

    /**
     * Returns NO_CHANGE when either view is missing, on a down outside the fixed view, or on a
     * move inside it. Example: fixed bounds (0,0)-(1080,200), down at (100,50) gives FIXED, then a
     * move to (100,300) gives ALLOW_SLIDE.
     */
    public int checkForFixedView (MotionEvent ev) {
        int check = VIEW_STATE_NO_CHANGE;
        if (mSlideView == null || mFixedView == null) {
            return check;
        }

        mFixedView.getGlobalVisibleRect(mRect);
        boolean isContained = mRect.contains((int)ev.getRawX(), (int)ev.getRawY());
        // getAction is not masked, so secondary-pointer actions match no case and return
        // NO_CHANGE.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(isContained) {
                    check = VIEW_STATE_FIXED;
                    Log.d(TAG, "checkForFixedView:view is set to fixed view");
                    mSlideView.setViewFixed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isContained) {
                    check = VIEW_STATE_ALLOW_SLIDE;
                    Log.d(TAG, "checkForFixedView:view is set to slide view");
                    mSlideView.setViewFixed(false);
                }
                break;
            // The end of a gesture always releases the slide view, wherever the finger is.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "checkForFixedView:view is set to slide view");
                mSlideView.setViewFixed(false);
                check = VIEW_STATE_ALLOW_SLIDE;
                break;
        }
        return check;
    }

    /**
     * True when there is no fixed view or the raw touch point lies outside its visible rectangle.
     */
    public boolean isTouchEventValid(MotionEvent ev) {
        boolean isValid = true;
        if (mFixedView == null) {
            return isValid;
        }
        mFixedView.getGlobalVisibleRect(mRect);
        //only handle touch event in slide view
        isValid = !mRect.contains((int)ev.getRawX(), (int)ev.getRawY());

        return isValid;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * viewPtr is the view currently held in that slot. Passing the same view does nothing.
     * Otherwise the old one is removed, and the new one keeps its own layout params or gets
     * MATCH_PARENT by WRAP_CONTENT. Both callers pass top as false, so views are appended.
     */
    private void addViewInternal(View view, View viewPtr, boolean top) {
        if (viewPtr == view) {
            return;
        }
        if (viewPtr != null)
            removeView(viewPtr);
        ViewGroup.LayoutParams lp = null;
        if (view != null) {
            lp = view.getLayoutParams();
        }
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // A view can have only one parent, and addView throws if it is still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        if (top) {
            addView(view, 0, lp);
        } else {
            addView(view, lp);
        }
    }
}
