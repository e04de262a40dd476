/*
 * Implements a list row whose content can be dragged sideways to reveal a title holder on one side
 * and a spring-back space on the other. A host forwards touches to onRequireTouchEvent, which
 * moves the inner content layout by its scrollX, clamped between -mLeftSpaceWidth and
 * mHolderWidth; dragging past fully open translates the content child instead. On release the row
 * snaps open or shut, either through the Scroller (advanced in computeScroll) or, when pulled to
 * the negative side, through a bounce animator. Every scroll change goes through
 * updateSlidingStatus, which turns the offset into OFF, START_SCROLL or ON and notifies the slide
 * listener only when the status changes. An edit mode slides a checkbox in by animating its left
 * margin, and pressed backgrounds come from colours or a selector; params must be applied before
 * sliding, since mHolderWidth stays 0 until then.
 */
package android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ElasticInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.syteza.internal.R;

/**
 * Also acts as the checkbox's own change listener, registered in initView, so check changes are
 * reported together with the row position.
 */
public class SlideView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Status values used by updateSlidingStatus: ON once scrollX reaches mHolderWidth, OFF while
     * scrollX is within the two thresholds, START_SCROLL anywhere else.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private static final String TAG = SlideView.class.getSimpleName();
    private static final boolean DEBUG_OTHERS = false;
    private static final boolean DEBUG_TOUCH = false;

    /**
     * A move only counts as a horizontal slide when |dx| is at least TAN times |dy|.
     */
    private static final int TAN = 2;
    /**
     * Sentinel for "no colour set". Since -1 is the ARGB value 0xFFFFFFFF, opaque white cannot be
     * used as a configured background colour.
     */
    private static final int INVALID_COLOR = -1;
    /**
     * smoothScrollTo lasts |delta| * 2 ms, so settling 150 px takes 300 ms.
     */
    private static final int SHRINK_SPEED_FACTOR = 2;
    private static final int ALPHA_OPAQUE = 255;

    private Context mContext;
    private LinearLayout mViewContent;
    private View mChildView;
    private ImageView mDividerView;
    private Drawable mDivider;
    private View mSpace;
    private View mDownSpace;
    private TextView mTextView;
    private RelativeLayout mHolder;
    private CheckBox mCheckBox;
    private Scroller mScroller;

    private int mSlidingStatus = SLIDE_STATUS_OFF;
    private OnSlideListener mOnSlideListener;
    private OnViewPressedListener mOnViewPressedListener;
    /**
     * Fully open scroll position; updateSlidingStatus reports ON at or beyond it, and release
     * snaps to it.
     */
    private int mHolderWidth;
    /**
     * Furthest negative scrollX allowed while dragging; startBounceAnimation also divides by it to
     * scale the bounce.
     */
    private int mLeftSpaceWidth;
    /**
     * Coordinates from the previous touch event, updated on every handled action so each MOVE
     * measures from the event before it.
     */
    private int mLastX;
    private int mLastY;
    /**
     * While false, setViewChecked is ignored and isViewChecked returns false whatever the checkbox
     * shows.
     */
    private boolean mEditing;
    /**
     * Stays -1 until setViewPosition is called; passed as-is to the checked-change listener.
     */
    private int mPosition = -1;
    private boolean mChecked;
    /**
     * Scroll values inside [-mRightSlideThreshold, mLeftSlideThreshold] count as OFF;
     * onRequireTouchEvent reports sliding once a move leaves that band.
     */
    private int mLeftSlideThreshold;
    private int mRightSlideThreshold;
    private OnViewCheckedChangeListener mCheckedChangeListener;
    /**
     * Reused by every handleSlideOutItemClick call instead of allocating a new Rect.
     */
    private final Rect mHolderRect = new Rect();
    private OnClickListener mOnSlideOutItemClickListener;
    private Drawable mSelector;
    private boolean mFixed;
    private int mOriginalHeight;
    private int mBgColor = INVALID_COLOR;
    private int mBgPressedColor = INVALID_COLOR;
    /**
     * When set, setPressed leaves the background alone but still updates the divider and calls the
     * pressed listener.
     */
    private boolean mLockPressUI;
    private final long SLIDE_TITLE_ANIMATION_DURATION = 1500;
    private final float SLIDE_TITLE_CAMERA_DISTANCE = 1920.0f;

    /**
     * Defaults only; initAnimParams overwrites all six from resources during construction.
     */
    private float BOUNCE_ANIM_DISTANCE = 30.0f;
    private int BOUNCE_ANIM_RUSH_DURATION = 240; //ms
    private int BOUNCE_ANIM_BACK_DURATION = 260; //ms
    private float BOUNCE_ANIM_FACTOR_BASE = 4.0f;
    private int EDIT_ANIM_CHECK_START_MARGIN = -90;
    private int EDIT_ANIM_CHECK_END_MARGIN = 48;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Configuration bundle that updateParams copies into the view. Colours default to
     * INVALID_COLOR so that updateParams leaves the view's colours unchanged, and thresholds
     * default to 0.
     */
    public static class SlideViewParams {
        private int mWidth;
        private int mLeftEmptyWidth;
        private CharSequence mText;
        private Drawable mSelector;
        private int mLayoutId;
        private int mBgColor = INVALID_COLOR;
        private int mBgPressedColor = INVALID_COLOR;
        private int mLeftSlideThreshold = 0;
        private int mRightSlideThreshold = 0;
        private boolean mShowText;

        public SlideViewParams(Context context) {
            // Holder width and left space come from resource dimensions; the layout id stays 0
            // here, so setLayoutResource must be called before passing these params to the
            // constructor.
            mWidth = context.getResources().getDimensionPixelSize(R.dimen.listview_x_left_menu_width);
            mLeftEmptyWidth = context.getResources().getDimensionPixelSize(R.dimen.listview_x_left_space_width);
            mText = null;
        }

        /**
         * This form leaves the left space width and layout id at 0.
         */
        public SlideViewParams(Context context, int width, CharSequence text) {
            mWidth = width;
            mText = text;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int width) {
            mWidth = width;
        }

        public int getLeftSpaceWidth() {
            return mLeftEmptyWidth;
        }

        public void setLeftSpaceWidth(int width) {
            mLeftEmptyWidth = width;
        }

        public CharSequence getText() {
            return mText;
        }

        public void setText(CharSequence text) {
            mText = text;
        }

        public void setSelector(Drawable drawable) {
            mSelector = drawable;
        }

        public Drawable getSelector() {
            return mSelector;
        }

        public void setLayoutResource(int resId) {
            mLayoutId = resId;
        }

        public int getLayoutResource() {
            return mLayoutId;
        }

        /**
         * Either value can be INVALID_COLOR to keep the selector-based look for that state.
         */
        public void setBgColor(int color, int pressedColor) {
            mBgColor = color;
            mBgPressedColor = pressedColor;
        }

        public int getBgColor() {
            return mBgColor;
        }

        public int getBgPressedColor() {
            return mBgPressedColor;
        }

        public void setLeftSlideThreshHold(int threshold) {
            mLeftSlideThreshold = threshold;
        }

        public void setRightSlideThreshHold(int threshold) {
            mRightSlideThreshold = threshold;
        }

        public int getLeftSlideThreshold() {
            return mLeftSlideThreshold;
        }

        public int getRightSlideThreshold() {
            return mRightSlideThreshold;
        }

        public void setShowText(boolean show) {
            mShowText = show;
        }

        public boolean getShowText() {
            return mShowText;
        }
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * initView runs after super so the inflated children attach to this fully built LinearLayout.
     */
    public SlideView(Context context, AttributeSet attrs, SlideViewParams slp) {
        super(context, attrs);
        initView(slp);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setParams(SlideViewParams slp) {
        updateParams(slp);
    }

    /**
     * Replaces the row's content child. Passing null just removes the current one.
     */
    public void setContentView(View view) {
        // Nothing to do if this view is already the content.
        if (mChildView == view) {
            return;
        }
        if (mChildView != null) {
            mViewContent.removeView(mChildView);
        }
        mChildView = view;
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null)
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        // A view that still has a parent is detached first, because ViewGroup.addView throws for a
        // view that already has one.
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        // always add as the first child.
        mViewContent.addView(view, 0, lp);
    }

    public void removeContentView() {
        if (mChildView != null) {
            mViewContent.removeView(mChildView);
            mChildView = null;
        }
    }

    public View getContentView() {
        return mChildView;
    }

    /**
     * Sets the checkbox position at once with no animation: the end margin and visible to show it,
     * the start margin and gone to hide it.
     */
    private void setCheckMargin(boolean isShowItem) {
        int checkMargin;
        if (isShowItem) {
            checkMargin = EDIT_ANIM_CHECK_END_MARGIN;
        } else {
            checkMargin = EDIT_ANIM_CHECK_START_MARGIN;
        }
        MarginLayoutParams margin = (MarginLayoutParams)mCheckBox.getLayoutParams();
        margin.leftMargin = checkMargin;
        mCheckBox.setLayoutParams(margin);
        if (isShowItem) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * While the edit animation runs, only the flag changes; the margin is left to the animator,
     * and mListener hides the box if it ended at the start margin.
     */
    public void showCheckItem(boolean show) {
        mEditing = show;
        if (!mAnimating) {
            setCheckMargin(show);
        }
    }

    /**
     * Shared by every edit-mode animator. It clears mAnimating so showCheckItem can reposition
     * directly again, and hides the checkbox when the margin ended at the hidden position.
     */
    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimating = false;
            if (mCurrentPadding == EDIT_ANIM_CHECK_START_MARGIN) {
                mCheckBox.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Left margin last written through CHECK_PADDING; onAnimationEnd reads it to tell whether the
     * box slid out.
     */
    private int mCurrentPadding = 0;
    private boolean mAnimating = false;

    /**
     * Animator property that stores the value and applies it as the checkbox's left margin, which
     * triggers a relayout on every frame.
     */
    private static Property<SlideView, Integer> CHECK_PADDING = new IntProperty<SlideView>("CheckPadding") {
        @Override
        public Integer get(SlideView object) {
            return object.mCurrentPadding;
        }

        @Override
        public void setValue(SlideView object, int value) {
            object.mCurrentPadding = value;
            MarginLayoutParams margin = (MarginLayoutParams)object.mCheckBox.getLayoutParams();
            margin.leftMargin = value;
            object.mCheckBox.setLayoutParams(margin);
        }
    };

    /**
     * Enter mode makes the box visible first, so its slide from the start margin (default -90) to
     * the end margin (default 48) is seen over 300 ms. Leaving runs the reverse in 150 ms and
     * hides the box only in the end listener.
     */
    public void startEditModeAnimation(boolean start) {
        int moveTo = 0;
        mAnimating = true;
        Interpolator interpolator;
        long duration;
        if (start) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCurrentPadding = EDIT_ANIM_CHECK_START_MARGIN;
            moveTo = EDIT_ANIM_CHECK_END_MARGIN;
            interpolator = new DecelerateInterpolator();
            duration = 300;
        } else {
            mCurrentPadding = EDIT_ANIM_CHECK_END_MARGIN;
            moveTo = EDIT_ANIM_CHECK_START_MARGIN;
            interpolator = new DecelerateInterpolator();
            duration = 150;
        }
        ObjectAnimator animatorPadding = ObjectAnimator.ofInt(this, CHECK_PADDING, mCurrentPadding, moveTo);
        animatorPadding.setDuration(duration);
        animatorPadding.setInterpolator(interpolator);
        animatorPadding.addListener(mListener);
        animatorPadding.start();
    }

    /**
     * Animator property that keeps mTranslateX and the content child's translation in step, so
     * drag handling resumes from the animated value. Needs a content view to be set.
     */
    private static Property<SlideView, Integer> LEFT_SLIDING = new IntProperty<SlideView>("LeftSliding") {
        @Override
        public Integer get(SlideView object) {
            return object.mTranslateX;
        }

        @Override
        public void setValue(SlideView object, int value) {
            object.mTranslateX = value;
            object.mChildView.setTranslationX(value);
        }
    };

    /**
     * Eases the content child's overshoot translation back to 0 over 300 ms, starting from
     * wherever the drag left it.
     */
    public void startLeftSlidingFinishAnimation() {
        ObjectAnimator animatorTrans = ObjectAnimator.ofInt(this, LEFT_SLIDING, mTranslateX, 0);
        animatorTrans.setDuration(300);
        animatorTrans.setInterpolator(new DecelerateInterpolator());
        animatorTrans.start();
    }

    public void setViewChecked(boolean checked) {
        if (mEditing) {
            mCheckBox.setChecked(checked);
        }
    }

    public boolean isViewChecked() {
        if (mEditing) {
            return mCheckBox.isChecked();
        }
        return false;
    }

    public void setViewPosition(int position) {
        mPosition = position;
    }

    public int getViewPosition() {
        return mPosition;
    }

    public void setOnSlideOutItemClickListener(OnClickListener l) {
        mOnSlideOutItemClickListener = l;
    }

    /**
     * Set the call back when the slide status of the SlideView changes.
     * @param onSlideListener
     */
    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    public void setOnViewCheckedChangedListener(OnViewCheckedChangeListener l) {
        mCheckedChangeListener = l;
    }

    public void setOnViewPressedistener(OnViewPressedListener l) {
        mOnViewPressedListener = l;
    }

    /**
     * Does nothing when already closed. Smooth closing takes 2 ms per pixel of scroll.
     */
    public void shrink(boolean smooth) {
        if (mViewContent.getScrollX() != 0) {
            if (smooth) {
                smoothScrollTo(0, 0);
            } else {
                quickScrollTo(0, 0);
            }
        }
    }

    /**
     * The drawable's intrinsic height becomes the divider height; setDividerHeight ignores values
     * of 0 or less, so a drawable without one keeps the previous height.
     */
    public void setDivider(Drawable d) {
        if (d == mDivider)
            return;
        mDivider = d;
        if (d != null) {
            mDividerView.setImageDrawable(d);
            setDividerHeight(mDivider.getIntrinsicHeight());
            mDividerView.setVisibility(View.VISIBLE);
        } else {
            mDividerView.setVisibility(View.GONE);
        }
    }

    public void setDividerHeight(int height) {
        if (height > 0) {
            ViewGroup.LayoutParams lp = mDividerView.getLayoutParams();
            lp.height = height;
            mDividerView.setLayoutParams(lp);
        }
    }

    public int getDividerHeight() {
        ViewGroup.LayoutParams lp = mDividerView.getLayoutParams();
        return lp.height;
    }

    /**
     * @param height total height, split evenly between the upper and lower space
     */
    public void setSpaceHeight(int height) {
        if (mOriginalHeight == 0) {
            mOriginalHeight = getHeight();
        }
        ViewGroup.LayoutParams lp = mSpace.getLayoutParams();
        // The total is split with integer division, so an odd total loses a pixel: 7 gives 3 above
        // and 3 below.
        lp.height = height / 2;
        mSpace.setLayoutParams(lp);
        lp = mDownSpace.getLayoutParams();
        lp.height = height / 2;
        mDownSpace.setLayoutParams(lp);
    }

    public int getSlidingStatus() {
        return mSlidingStatus;
    }

    /**
     * Extra translation of the content child while dragging past fully open. It is never positive
     * and grows by half the finger movement.
     */
    private int mTranslateX = 0;

    /**
     * Handles a touch event forwarded to this view and slides the content accordingly.
     * @param event The MotionEvent object containing full information about the event.
     * @return True if the view is considered sliding after this event, false otherwise.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        int newScrollX = 0;
        boolean ret = false;
        // Read before handling, so the release decision uses the offset reached by the earlier
        // moves.
        int scrollX = mViewContent.getScrollX();

        // Fixed rows ignore touches entirely and do not even record the last coordinates.
        if (mFixed) {
            return ret;
        }

        int dx = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger landing during a settle stops the Scroller, so the drag continues from
                // the current offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dx = x - mLastX;
                int dy = y - mLastY;

                // assume horizontal sliding when tan(alpha) > 2.
                if (Math.abs(dx) < Math.abs(dy) * TAN) {
                    break;
                }
                // The offset moves against the finger: dragging left (dx < 0) increases scrollX
                // toward the open position.
                newScrollX = scrollX - dx;
                if (dx != 0) {
                    // Fully slid open: further movement translates the content view instead.
                    if (scrollX == mHolderWidth
                            && (mTranslateX < 0 || mTranslateX == 0 && dx < 0)) {
                        if (mTranslateX <= -2 * mHolderWidth && dx <= 0)
                            break;
                        mTranslateX += dx / 2;
                        mTranslateX = mTranslateX > 0 ? 0 : mTranslateX;
                        mChildView.setTranslationX(mTranslateX);

                        break;
                    }

                    // Clamp to the allowed range; with mHolderWidth 200 and mLeftSpaceWidth 80, a
                    // computed 230 becomes 200 and -95 becomes -80.
                    if (newScrollX > mHolderWidth) {
                        newScrollX = mHolderWidth;
                    } else if (newScrollX < -mLeftSpaceWidth) {
                        newScrollX = -mLeftSpaceWidth;
                    }
                    scrollTo(newScrollX, 0);
                    updateSlidingStatus(newScrollX);

                    // Reports sliding only once the new offset is outside the OFF band, so small
                    // jitters don't claim the gesture.
                    if (newScrollX > mLeftSlideThreshold || newScrollX < -mRightSlideThreshold) {
                        ret = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // calculate scroll x
                startLeftSlidingFinishAnimation();
                // Snap open only past 75 % of the holder width: with width 200, a scrollX of 151
                // opens and 150 closes to 0.
                if (scrollX - mHolderWidth * 0.75 > 0) {
                    newScrollX = mHolderWidth;

                }

                // A row pulled to the negative side jumps to its target at once and then plays a
                // bounce starting from the pulled distance. For example, scrollX -40 becomes a
                // translation animation starting at +40, so the content appears not to jump.
                if (mViewContent.getScrollX() < 0) {
                    int scrollLeft = mViewContent.getScrollX();
                    quickScrollTo(newScrollX, 0);
                    startBounceAnimation(-scrollLeft);
                } else {
                    smoothScrollTo(newScrollX, 0);
                }
                updateSlidingStatus(newScrollX);
                // After release, true means the row is settling open.
                ret = newScrollX == mHolderWidth;
                break;
        }
        mLastX = x;
        mLastY = y;
        return ret;
    }

    /**
     * Takes coordinates in the same global space that getGlobalVisibleRect fills. Returns true for
     * any hit inside the holder even when no listener is set; the listener receives the title
     * view.
     */
    public boolean handleSlideOutItemClick(int x, int y) {
        boolean ret = false;
        mHolder.getGlobalVisibleRect(mHolderRect);
        if (mHolderRect.contains(x, y)) {
            ret = true;
            if (mOnSlideOutItemClickListener != null) {
                mOnSlideOutItemClickListener.onClick(mTextView);
            }
        }
        return ret;
    }

    /**
     * Right edge of the checkbox in its parent's coordinates, or 0 while it is not shown, so
     * touches left of this can be treated as check taps.
     */
    public int getCheckedRegion() {
        if (mCheckBox.isShown()) {
            return mCheckBox.getRight();
        }
        return 0;
    }

    public boolean isSliding() {
        return mSlidingStatus != SLIDE_STATUS_OFF;
    }

    public void setViewFixed(boolean fixed) {
        mFixed = fixed;
    }

    public boolean isViewFixed() {
        return mFixed;
    }

    /**
     * The old view's current background state is copied through a new drawable from its constant
     * state. mutate() keeps the state lookup from affecting other drawables that share that state,
     * and one new instance is set on both spaces.
     */
    public void updateBackground(View oldView) {
        if (oldView != null) {
            Drawable oldDr = oldView.getBackground();
            if (oldDr != null) {
                Drawable tempDr = oldDr.mutate().getCurrent();
                Drawable oldDrawable = tempDr.getConstantState().newDrawable();
                mSpace.setBackground(oldDrawable);
                mDownSpace.setBackground(oldDrawable);
            }
        }
    }

    /**
     * Each frame while the Scroller runs, this applies its position, updates the status, and posts
     * another invalidate so the next frame comes.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            updateSlidingStatus(mScroller.getCurrX());
            postInvalidate();
        }
    }

    /**
     * Moves mViewContent's scroll rather than this layout's own, so only the inner content slides.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (x >= 0) {
            mViewContent.scrollTo(x, y);
        } else {
            mViewContent.scrollTo(x, y);
        }
    }

    /**
     * Keeps the latest state and forwards it with mPosition, which is -1 unless setViewPosition
     * was called.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mChecked = isChecked;
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChange(buttonView, mPosition, mChecked);
        }
    }

    /**
     * The pressed look applies only while the row is closed; releasing or pressing while open
     * restores the normal background. No background is changed without a selector, but the divider
     * and pressed listener are always updated.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        setDividerState(pressed);
        if (mSelector != null && !mFixed && !mLockPressUI) {
            if (pressed && mSlidingStatus == SLIDE_STATUS_OFF) {

                if (mBgPressedColor != INVALID_COLOR) {
                    setBackgroundColor(mBgPressedColor);
                } else {
                    mSelector.setState(getDrawableState());
                    setBackground(mSelector.getCurrent());
                }
            } else {
                if (mBgColor != INVALID_COLOR) {
                    setBackgroundColor(mBgColor);
                } else {
                    mSelector.setState(new int[0]);
                    setBackground(mSelector.getCurrent());
                }
            }
        }
        if (mOnViewPressedListener != null) {
            mOnViewPressedListener.onPressed(this, pressed);
        }
    }

    /**
     * Pressing an open or moving row leaves the divider in its current state; releasing always
     * restores the enabled state.
     */
    public void setDividerState(boolean pressed) {
        if (pressed && mSlidingStatus != SLIDE_STATUS_OFF) {
            return;
        }
        if (mDivider != null) {
            if (pressed) {
                mDivider.setState(new int[] {
                    android.R.attr.state_pressed
                });
            } else {
                mDivider.setState(new int[] {
                    android.R.attr.state_enabled
                });
            }
            mDividerView.setImageDrawable(mDivider.getCurrent());
        }
    }

    /**
     * Returns null for an opaque configured colour: 0xFF336699 gives null, while 0x80336699 gives
     * a translucent ColorDrawable. Without a configured colour the selector is used, so it must be
     * set in that case.
     */
    public Drawable getBackgroundDrawable(boolean pressed) {
        if (pressed) {
            if (mBgPressedColor != INVALID_COLOR) {
                ColorDrawable drawable = new ColorDrawable(mBgPressedColor);
                if (drawable.getAlpha() == ALPHA_OPAQUE) {
                    return null;
                }
                return drawable;
            }
            mSelector.setState(getDrawableState());
            return mSelector.getCurrent();
        } else {
            if (mBgColor != INVALID_COLOR) {
                ColorDrawable drawable = new ColorDrawable(mBgColor);
                if (drawable.getAlpha() == ALPHA_OPAQUE) {
                    return null;
                }
                return drawable;
            }
            mSelector.setState(new int[0]);
            return mSelector.getCurrent();
        }
    }

    public void lockPressUI(boolean lock) {
        mLockPressUI = lock;
    }

    /**
     * destY is ignored; only the horizontal offset is animated, and invalidate starts the
     * computeScroll loop.
     */
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = mViewContent.getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * SHRINK_SPEED_FACTOR);
        invalidate();
    }

    /**
     * A zero duration makes the Scroller land on the target at the next computeScroll, but the
     * change still goes through updateSlidingStatus there.
     */
    private void quickScrollTo(int destX, int destY) {
        int scrollX = mViewContent.getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, 0);
        invalidate();
    }

    /**
     * Null params change nothing. Colours are only overwritten by valid values, so earlier ones
     * survive, but the selector is always replaced, even by null. The title is hidden unless
     * showText was set.
     */
    private void updateParams(SlideViewParams params) {
        if (params != null) {
            mHolderWidth = params.getWidth();
            mLeftSpaceWidth = params.getLeftSpaceWidth();
            CharSequence text = params.getText();
            if (text != null) {
                mTextView.setText(text);
            }

            mSelector = params.getSelector();
            if (params.getBgColor() != INVALID_COLOR) {
                mBgColor = params.getBgColor();
                setBackgroundColor(mBgColor);
            }
            if (params.getBgPressedColor() != INVALID_COLOR) {
                mBgPressedColor = params.getBgPressedColor();
            }
            mLeftSlideThreshold = params.getLeftSlideThreshold();
            mRightSlideThreshold = params.getRightSlideThreshold();
            if (params.mShowText) {
                mTextView.setVisibility(View.VISIBLE);
            } else {
                mTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bounce factor is read with getFloat, which needs the resource to be typed as a float.
     */
    private void initAnimParams() {
        BOUNCE_ANIM_DISTANCE = mContext.getResources().getDimensionPixelSize(R.dimen.listview_x_bounce_left_distance);
        BOUNCE_ANIM_RUSH_DURATION = mContext.getResources().getInteger(R.integer.config_list_bounce_left_rush_time);
        BOUNCE_ANIM_BACK_DURATION = mContext.getResources().getInteger(R.integer.config_list_bounce_left_back_time);
        BOUNCE_ANIM_FACTOR_BASE = mContext.getResources().getFloat(R.dimen.listview_x_slide_bounce_factor);
        EDIT_ANIM_CHECK_START_MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.listview_x_check_margin);
        EDIT_ANIM_CHECK_END_MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.listview_x_padding);
    }

    /**
     * The view passed in must be an AnimTextView or the cast throws; it gets a 1500 ms duration,
     * an elastic interpolator and a camera distance of 1920.
     */
    private void initAnimTextView(TextView textAnim) {
        ElasticInterpolator interpolator = new ElasticInterpolator((byte)1);
        float p = 2.8f;
        float a = 1.2f;
        interpolator.p(p).a(a);
        AnimTextView animTextView = (AnimTextView)textAnim;
        animTextView.setDuration(SLIDE_TITLE_ANIMATION_DURATION);
        animTextView.setInterpolator(interpolator);
        animTextView.setCameraDistance(SLIDE_TITLE_CAMERA_DISTANCE);
    }

    /**
     * Order matters here: views must be found before updateParams writes to the title, and the
     * title's parent must be a RelativeLayout since it becomes the hit-test holder.
     */
    private void initView(SlideViewParams params) {
        mContext = getContext();
        mScroller = new Scroller(mContext);
        setOrientation(HORIZONTAL);
        View.inflate(mContext, params != null ? params.getLayoutResource() : R.layout.slide_view_merge,
                this);
        mViewContent = (LinearLayout)findViewById(R.id.slideview_content);
        mDividerView = (ImageView)findViewById(R.id.divider);
        mSpace = findViewById(R.id.slideview_space);
        mDownSpace = findViewById(R.id.slideview_down_space);
        mTextView = (TextView)findViewById(R.id.slideview_title);
        mHolder = (RelativeLayout)mTextView.getParent();
        mCheckBox = (CheckBox)findViewById(R.id.slideview_check);
        mCheckBox.setOnCheckedChangeListener(this);
        updateParams(params);
        initAnimParams();
    }

    /**
     * With mHolderWidth 200 and thresholds 20 and 30: 200 is ON, 10 and -25 are OFF, and 100 and
     * -40 are START_SCROLL. The listener fires only on a change, not on every scroll step.
     */
    private void updateSlidingStatus(int scrollX) {
        int newStatus = SLIDE_STATUS_START_SCROLL;
        if (scrollX >= mHolderWidth) {
            newStatus = SLIDE_STATUS_ON;
        } else if (scrollX <= mLeftSlideThreshold && scrollX >= -mRightSlideThreshold) {
            newStatus = SLIDE_STATUS_OFF;
        }

        if (newStatus != mSlidingStatus) {
            mSlidingStatus = newStatus;
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlide(this, mSlidingStatus);
            }
        }
    }

    /**
     * Clears any running view animation, then plays a bounce-interpolated translation from where
     * back to 0 over the platform's medium animation time.
     */
    private void startSlideAnimation(int where) {
        mViewContent.clearAnimation();
        int duration = getContext().getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        Animation trans = new TranslateAnimation(where, 0, 0, 0);
        trans.setInterpolator(new BounceInterpolator());
        trans.setDuration(duration);
        mViewContent.startAnimation(trans);
    }

    /**
     * Rushes from where past rest, then eases back. With mLeftSpaceWidth 100, where 40 and the
     * defaults, distance is 0.4 * 30 = 12 and the factor is 0.4 * 4 = 1.6, so the content goes 40
     * → -12 over the rush time and -12 → 0 over the back time.
     */
    public void startBounceAnimation(int where) {
        AnimatorSet as = new AnimatorSet();
        float dis = BOUNCE_ANIM_DISTANCE;
        float distance = ((float)where / mLeftSpaceWidth) * dis;
        float factor = ((float)where / mLeftSpaceWidth) * BOUNCE_ANIM_FACTOR_BASE;
        Animator a1 = ObjectAnimator.ofFloat(mViewContent,
                View.TRANSLATION_X, where, -distance);
        a1.setDuration(BOUNCE_ANIM_RUSH_DURATION);
        a1.setInterpolator(new DecelerateInterpolator(factor));
        Animator a2 = ObjectAnimator.ofFloat(mViewContent,
                View.TRANSLATION_X, -distance, 0);
        a2.setDuration(BOUNCE_ANIM_BACK_DURATION);
        a2.setInterpolator(new AccelerateDecelerateInterpolator());
        as.play(a1).before(a2);
        as.start();
    }

    /**
     * Called with the new status constant only when the status actually changes.
     */
    public static interface OnSlideListener {
        public void onSlide(View view, int status);
    }

    public interface OnViewCheckedChangeListener {
        public void onCheckedChange(View view, int position, boolean ischecked);
    }

    public interface OnViewPressedListener {
        public void onPressed(View view, boolean pressed);
    }
}
