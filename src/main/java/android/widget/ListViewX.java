/*
 * Wraps every adapter row in a SlideView, or in a SlideViewEx holding one in split mode, so a row
 * can slide left to expose a slide-out item, show a check column in a long-press edit mode with an
 * edit bar, or open a FloatDialog menu on long press. It also stretches or shifts the list when it
 * is pulled or flung past either end. dispatchTouchEvent offers each event to handleSlidingEvent,
 * then handleOnTouchEvent, and only then to ListView. The touched row is kept in mFocusedPosition
 * and mFocusedItemView for the long-press handler, click handlers and drag-check. mCheckedItems
 * holds check states by adapter position, and the signed mPullDistance drives every pull
 * animation.
 */
package android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FloatDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Log;
import android.util.Property;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.syteza.internal.R;

import java.util.ArrayList;

/**
 * The list registers itself as the listener on every SlideView it creates (slide, slide-out click,
 * press), on the float menu dialog (item click, dismiss) and, in the constructor, on its own
 * scroll events, so all of these callbacks share the fields below.
 */
public class ListViewX extends ListView implements View.OnClickListener,
        DialogInterface.OnClickListener, SlideView.OnSlideListener,
        SlideView.OnViewPressedListener, DialogInterface.OnDismissListener,
        AbsListView.OnScrollListener {

    // Mode ID
    public static final int LIST_MODE_NORMAL = 0x000000;
    /**
     * Each mode is a distinct single bit (bits 0, 4, 12, 16, 20 and 24). The XML mode string ORs
     * several of them together and the is...Mode helpers test them with a mask. LIST_MODE_NORMAL
     * is 0 and so adds no bit.
     */
    public static final int LIST_MODE_LEFT_SLIDE_SHOW_ITEM = 0x000001;
    public static final int LIST_MODE_LONG_PRESS_EDIT_MODE = 0x000010;
    public static final int LIST_MODE_RIGHT_SLIDE = 0x001000;
    public static final int LIST_MODE_RESERVE_LONG_PRESS = 0x010000;
    public static final int LIST_MODE_SPLIT_SLIDE_VIEW = 0x100000;
    public static final int LIST_MODE_LONG_PRESS_FLOAT_MENU = 0x1000000;

    /**
     * Header states are reported to OnSlideLoadingStateListener through updateHeaderViewState, and
     * only when the state actually changes.
     */
    public final static int STATE_HEADER_VIEW_HIDE = 0;
    public final static int STATE_HEADER_VIEW_SLIDING = 1;
    public final static int STATE_HEADER_VIEW_SHOW = 2;

    /**
     * getWrappedSlideView looks this value up with findViewWithTag. A descendant tagged with an
     * Integer equal to it is detached from the row content and placed in the SlideViewEx's fixed
     * part, so it does not move when the row slides.
     */
    public final static int FIX_ITEM_FLAG = 0x11000001;

    private final static String TAG = ListViewX.class.getSimpleName();

    // DBG
    private final static boolean DEBUG_SLIDING = false;
    private final static boolean DEBUG_TOUCH = false;
    private final static boolean DEBUG_ADAPTER = false;
    private final static boolean DEBUG_EDITMODE = false;
    private final static boolean DEBUG_OTHERS = false;

    /**
     * Static, but reassigned from ViewConfiguration in every constructor. It is the delay after
     * which a MESSAGE_LONG_PRESS posted on touch down fires.
     */
    private static long LONG_PRESS_TIMEOUT;

    // Private Message
    private final static int MESSAGE_LONG_PRESS = 1;
    /**
     * Cleans up the content view's press state after a touch sequence that sliding consumed. The
     * handler only acts when arg1 still equals mCurrentPosition.
     */
    private final static int MESSAGE_CLEAN_CHILDVIEW_PRESS = 2;

    /**
     * Delay in milliseconds before MESSAGE_CLEAN_CHILDVIEW_PRESS runs.
     */
    private final static int CLEAN_CHILDVIEW_PRESS_DELAY_TIME = 50;

    // Mode String
    private static final String MODE_STR_NORMAL = "normal";
    /**
     * Accepted tokens for the mode attribute, joined with '|' in XML. "slideLoading" is recognized
     * but sets no bit.
     */
    private static final String MODE_STR_LEFT_SLIDE = "leftSlideShowItem";
    private static final String MODE_STR_EDIT = "longPressEditMode";
    private static final String MODE_STR_RIGHT_SLIDE = "rightSlide";
    private static final String MODE_STR_LOADING = "slideLoading";
    private static final String MODE_STR_RESERVE_LONG_PRESS = "reserveLongPress";
    private static final String MODE_STR_SPLIT_SLIDE_VIEW = "splitSlideView";
    private static final String MODE_STR_LONG_PRESS_FLOAT_MENU = "longPressFloatMenu";

    private static final int SLIDING_INIT = 0;
    private static final int SLIDING_DOWN = 1;
    private static final int SLIDING_UP = 2;

    /**
     * Sentinel for "no customized color" in the background and mask color fields. Because -1 is
     * the int value of opaque white, passing that exact color reads as not set.
     */
    private static final int INVALID_COLOR = -1;

    // Local Const
    private static final long TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Broadcast action listened for while attached. On receipt the list jumps to position 0.
     */
    private static final String STATUSBAR_CLICKED = "com.android.systemui.statusbar.click.event";

    // Context Instance
    private Context mContext;

    // Data
    private ListAdapter mAdapter;

    /**
     * Receives slide-out item clicks forwarded by onClick(View).
     */
    private OnSlideOutItemClickListener mItemClickerListener;
    /**
     * Receives slide status changes from onSlide, and an OFF status when a slide-out item is
     * tapped in handleSlidingEvent.
     */
    private OnSlideListener mItemSlideListener = null;

    /**
     * The SlideView under the latest touch event, or null when that touch is outside the data
     * rows. It is rewritten on every event by handleSlidingEvent.
     */
    private SlideView mFocusedItemView;
    /**
     * Shared settings passed to each SlideView that XAdatper creates: layout, thresholds, text,
     * colors, selector and left space width.
     */
    private SlideView.SlideViewParams mSlideParams;

    /**
     * The row that is slid out or is a candidate for sliding. At most one row is tracked, and
     * touching a different row shrinks it.
     */
    private SlideView mSlidingView;

    /**
     * Bitmask of LIST_MODE_* flags.
     */
    private int mListItemMode;

    /**
     * Adapter position, with headers excluded, of the row under the latest touch, or -1 when the
     * touch missed the data rows. Edit mode pre-checks this row, and drag-check follows it.
     */
    private int mFocusedPosition = -1;
    /**
     * Like mFocusedPosition, but it keeps its last valid value when a touch misses the rows. The
     * long-press and press-clean messages compare their arg1 with it.
     */
    private int mCurrentPosition = -1;

    /**
     * True once a row has accepted a move and started sliding. It stays true while the row is slid
     * out, until a tap, another row or a data change closes it.
     */
    private boolean mSlidingStarted;
    /**
     * Last status reported through onSlide.
     */
    private int mSlidingStatus;

    /**
     * Returned by handleOnTouchEvent, so while it is true dispatchTouchEvent consumes events and
     * ListView never scrolls. Slide start and edit-mode drag-check set it.
     */
    private boolean mLockScrollVertical = false;
    /**
     * Set on a down that arrives while a row is slid out. The rest of that sequence is then
     * consumed, so ListView sees no click.
     */
    private boolean mDropLeftTouchEvent;
    /**
     * True when the current down landed on the row that is already slid out. On up, such a quick
     * tap shrinks the row.
     */
    private boolean mIsTouchDownOnSlideOutItem;

    /**
     * Registered in onAttachedToWindow, unregistered and nulled in onDetachedFromWindow.
     */
    private StatusBarClickReceiver mStatusbarClickReceiver;

    /**
     * Filled by getLocationInWindow to turn list-local touch coordinates into window coordinates
     * for handleSlideOutItemClick.
     */
    private int[] mListOffset = {
            0, 0
    };

    /**
     * Extra pixels added to a row's checked region. In edit mode, a down left of that sum starts
     * drag-check.
     */
    private int CHECK_SLIDING_REGION_RIGHT;

    // Edit mode
    private boolean mInEditMode;
    /**
     * Created on the first showEditScreen and reused afterwards.
     */
    private ListViewXEditBar mEditBar;
    private OnEditModeStateListener mEditModeListener;

    /**
     * Last scroll state from onScrollStateChanged. Sliding and long press are both ignored unless
     * it is SCROLL_STATE_IDLE.
     */
    private int mScrollingState;

    private ColorStateList mCustomizedLeftTextColorsInEditMode;
    private ColorStateList mCustomizedRightTextColorsInEditMode;
    /**
     * Read only in showEditScreen, so a change applies the next time edit mode opens.
     */
    private boolean mShowDividerInEditMode = true;

    /**
     * Long-clickable state captured on attach, restored when a slide ends or edit mode closes.
     */
    private boolean mLongClickable;

    /**
     * Row background colors. INVALID_COLOR means the SlideView's default.
     */
    private int mCustomizedListItemBgColor = INVALID_COLOR;
    private int mCustomizedListItemBgPressedColor = INVALID_COLOR;

    /**
     * Set when startEditMode is called while the list is not shown. onAttachedToWindow then opens
     * edit mode.
     */
    private boolean mPendingEditMode;

    /**
     * -1 in both means show the edit bar at its default place.
     */
    private int mEditBarTop = -1;
    private int mEditBarLeft = -1;

    // Floatmenu
    private OnFloatMenuShowListener mFloatMenuShowListener;
    /**
     * Row position the open float menu belongs to, passed to the show, dismiss and click
     * callbacks.
     */
    private int mFloatmenuPosition = -1;
    /**
     * While true, dispatchTouchEvent swallows every touch.
     */
    private boolean mFloatMenuShowing;

    // Pull list update
    private boolean mPullAnimEnabled = true;

    /**
     * When true, updateDivider strips every row's divider.
     */
    private boolean mHideDivider;

    /**
     * Current STATE_HEADER_VIEW_* value.
     */
    private int mHeaderViewState = STATE_HEADER_VIEW_HIDE;

    private OnSlideLoadingStateListener mSlideLoadingStateListener;

    /**
     * Built once by the first onEdgeReached and reused for every later edge hit.
     */
    private AnimatorSet mScaleAnimsSet;

    // Final value
    private final static int ITEM_SCALE_MAX_DISTANCE = 100;
    /**
     * getScaledDistance caps the edge bounce at about 100 px below 13000 px/s and uses a linear
     * 300 px scale above.
     */
    private final static int ITEM_SCALE_MAX_DISTANCE_FOR_HIGH_SPEED = 300;
    private final static int SCALE_ANIM_DURATION = 150;
    private final static int SCALE_BACK_ANIM_DURATION = 200;
    /**
     * canIntercept reports a pull in progress once |mPullDistance| exceeds this many pixels, which
     * blocks sliding and long press.
     */
    private final static int MIN_PULL_ANIMATION_HEIGHT = 9;

    /**
     * Animator 1 ramps the edge bounce out, animator 2 brings it back, and mScaleAnimsSet plays
     * them in that order.
     */
    private ValueAnimator mScaleItemHeightAnim1;
    private ValueAnimator mScaleItemHeightAnim2;

    /**
     * Peak pull distance of the current edge bounce, computed from fling velocity.
     */
    private int mScaledDistance = 0;

    public ListViewX(Context context) {
        this(context, null);
    }

    public ListViewX(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.listviewXStyle);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // init must run before initAnimParams because it sets mContext, which initAnimParams reads
        // resources from.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
        initAnimParams();

        // Goes to super directly because setOnScrollListener is overridden to store the app's
        // listener. The base list therefore always reports to this class, which tracks
        // mScrollingState and forwards each call.
        super.setOnScrollListener(this);
    }

    /**
     * Set List Item Mode with the value of Mode ID. This function can set Mode
     * like Normal Mode, Left slide, Long press edit and rightSlide etc.
     * LIST_MODE_NORMAL is normal list.<br>
     * LIST_MODE_LEFT_SLIDE_SHOW_ITEM is left slide mode.<br>
     * LIST_MODE_LONG_PRESS_EDIT_MODE is long-press edit mode.<br>
     * LIST_MODE_RIGHT_SLIDE is right slide mode.<br>
     * LIST_MODE_LONG_PRESS_FLOAT_MENU is long-press float menu mode.<br>
     * 
     * @param mode List Item Mode
     * @see #getListItemMode()
     */
    public void setListItemMode(int mode) {
        if (mode == mListItemMode)
            return;

        // Replaces the whole bitmask, unlike XML parsing, which ORs tokens together.
        mListItemMode = mode;

        // Right-slide mode reserves a left space on each row. Every other mode sets it back to 0.
        if (null != mSlideParams) {
            int leftSpaceWidth = 0;
            if (isSlideRightMode()) {
                leftSpaceWidth = mContext.getResources().getDimensionPixelSize(
                        R.dimen.listview_x_left_space_width);
            }

            mSlideParams.setLeftSpaceWidth(leftSpaceWidth);
        }
    }

    /**
     * Return the list Item Mode ID set by user
     * 
     * @return List Item Mode ID.
     * @see #setListItemMode(int)
     */
    public int getListItemMode() {
        return mListItemMode;
    }

    /**
     * Set adapter by API. The function wrap Adapter with XAdatper.
     * 
     * @param adapter adapter need to set to ListViewX
     * @see #getWrappedAdapter()
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter, null included, is wrapped. A wrapper around null reports zero rows and an
        // empty list.
        mAdapter = new XAdatper(adapter);
        super.setAdapter(mAdapter);
    }

    /**
     * Get wrapped adapter set by user
     * 
     * @return original adapter to ListView
     * @see #setAdapter(ListAdapter)
     */
    public ListAdapter getWrappedAdapter() {
        // Returns the adapter the app passed in, which may be null even though mAdapter is a
        // wrapper.
        if (mAdapter == null)
            return mAdapter;
        if (mAdapter instanceof XAdatper) {
            return ((XAdatper) mAdapter).getOriginAdapter();
        }
        return mAdapter;
    }

    /**
     * Set text to show blow a item in slide-out mode
     * 
     * @param text text to the item in slide-out mode
     */
    public void setSlideModeText(CharSequence text) {
        // Stored in the shared SlideView params. Rows read it when they are built.
        mSlideParams.setText(text);
    }

    /**
     * Register a callback to be invoked when an slide-out item occurs a click
     * event.
     * 
     * @param listener The callback that will be invoked.
     */
    public void setOnSlideOutItemClickListener(OnSlideOutItemClickListener listener) {
        mItemClickerListener = listener;
    }

    /**
     * Register a callback to be invoked when an item is left-sliding occurs.
     * 
     * @param listener The callback that will be invoked.
     */
    public void setOnSlideListener(OnSlideListener listener) {
        mItemSlideListener = listener;
    }

    /**
     * Register a callback to be invoked when an item enter into edit mode,
     * items checked status and exit edit mode.
     * 
     * @param listener The callback that will be invoked.
     */
    public void setOnEditModeStateListener(OnEditModeStateListener listener) {
        mEditModeListener = listener;
    }

    /**
     * Register a callback to know that the loading state of the header view
     * of the ListViewX changed.
     *
     * @param listener The callback that will be invoked.
     */
    public void setOnSlideLoadingStateListener(OnSlideLoadingStateListener listener) {
        mSlideLoadingStateListener = listener;
    }

    /**
     * Enter into edit mode
     */
    public void startEditMode() {
        // Has no effect while edit mode is already on. Resetting mFocusedPosition keeps
        // showEditScreen from pre-checking the last touched row.
        if (!mInEditMode) {
            mFocusedPosition = -1;
            // An edit screen cannot be shown while the list is hidden, so the request waits for
            // onAttachedToWindow.
            if (isShown()){
                showEditScreen();
            } else {
                mPendingEditMode = true;
            }
        }
    }

    /**
     * Exit from edit mode
     */
    public void stopEditMode() {
        // Does nothing when edit mode is off.
        closeEditScreen();
    }

    /**
     * Set the text color of the left menuitem in edit mode.
     * 
     * @param colors text color to the left menuitem in edit mode
     */
    public void setLeftTextColorInEditMode(ColorStateList colors) {
        // Stored so a later edit bar can read it through getCustomizedLeftTextColor, and applied
        // now if the bar already exists.
        mCustomizedLeftTextColorsInEditMode = colors;
        if (null != mEditBar) {
            mEditBar.setLeftTextColor(mCustomizedLeftTextColorsInEditMode);
        }
    }

    /**
     * Set the text color of the right menuitem in edit mode.
     * 
     * @param colors text color to the right menuitem in edit mode
     */
    public void setRightTextColorInEditMode(ColorStateList colors) {
        mCustomizedRightTextColorsInEditMode = colors;
        if (null != mEditBar) {
            mEditBar.setRightTextColor(mCustomizedRightTextColorsInEditMode);
        }
    }

    /**
     * Set the enabled state of the left menuitem in edit mode. Only works
     * while the edit bar exists.
     * 
     * @param enabled the enabled state
     */
    public void setLeftButtonEnabledInEditMode(boolean enabled) {
        if (null != mEditBar) {
            mEditBar.setLeftButtonEnabled(enabled);
        }
    }

    /**
     * Set the enabled state of the right menuitem in edit mode. Only works
     * while the edit bar exists.
     * 
     * @param enabled the enabled state
     */
    public void setRightButtonEnabledInEditMode(boolean enabled) {
        if (null != mEditBar) {
            mEditBar.setRightButtonEnabled(enabled);
        }
    }

    /**
     * Set whether the edit bar shows its divider in edit mode.
     * 
     * @param enabled true to show the divider
     */
    public void showDividerInEditMode(boolean enabled) {
        // Takes effect the next time showEditScreen runs.
        mShowDividerInEditMode = enabled;
    }

    /**
     * A value of -1 in either argument means unset. If either value is non-negative,
     * showEditScreen calls show(l, t) instead of show().
     */
    public void setEditModeBarPosition(int l, int t) {
        mEditBarLeft = l;
        mEditBarTop = t;
    }

    /**
     * Stored and pushed to the shared SlideView params.
     */
    public void setListItemBackgroundColor(int bgColor, int bgPressedColor) {
        mCustomizedListItemBgColor = bgColor;
        mCustomizedListItemBgPressedColor = bgPressedColor;
        mSlideParams.setBgColor(mCustomizedListItemBgColor,
                mCustomizedListItemBgPressedColor);
    }

    /**
     * Set the background color for item and float menu.
     * 
     * @param bgColor item's background color
     * @param bgPressedColor item's background pressed color
     * @param maskColor the float menu dialog mask window color
     */
    public void setListItemBackgroundColor(int bgColor,
            int bgPressedColor, int maskColor) {
        setListItemBackgroundColor(bgColor, bgPressedColor);
        // Only the mask color is kept here. It tints the float menu's mask window in
        // showFloatMenu.
        mCustomizedListItemBgMaskColor = maskColor;
    }

    public void setListItemMaskBackgroundColor(int maskColor) {
        mCustomizedListItemBgMaskColor = maskColor;
    }

    /**
     * Set the float menu items by text array resource id
     * 
     * @param menuId text array resource id
     * @param listener called when user chosen the float menu item
     */
    public void setFloatMenuItems(int menuId, OnFloatMenuOnClickListener listener) {
        // The dialog is built at the first showFloatMenu and then reused, so items set after that
        // only apply when a context adapter makes it rebuild.
        Resources res = mContext.getResources();
        mFloatMenuItems = res.getTextArray(menuId);
        mFloatMenuClickListener = listener;
    }

    /**
     * Set the float menu items
     * 
     * @param items text array for float menu items
     * @param listener called when user chosen the float menu item
     */
    public void setFloatMenuItems(CharSequence[] items, OnFloatMenuOnClickListener listener) {
        mFloatMenuItems = items;
        mFloatMenuClickListener = listener;
    }

    /**
     * Set the float menu with the adapter
     * 
     * @param adapter data source for the float menu items
     * @param listener called when user chosen the float menu item
     */
    public void setFloatMenuAdapter(ListAdapter adapter, OnFloatMenuOnClickListener listener) {
        // When both items and this adapter are set, the builder receives the items first and then
        // the adapter.
        mFloatMenuAdapter = adapter;
        mFloatMenuClickListener = listener;
    }

    /**
     * Set the float menu adapter for specific slide view it's data
     * 
     * @param adapter data source for the float menu items
     */
    public void setFloatMenuAdapter(FloatDialog.MenuAdapter adapter) {
        // When set, showFloatMenu builds a new dialog on every show, anchored to the pressed row.
        mFloatMenuContextAdapter = adapter;
    }

    /**
     * Register a callback to be called when the float menu will be shown or
     * dissmiss.
     * 
     * @param listener called when float menu will be shown or dismiss
     */
    public void setOnFloatMenuShowListener(OnFloatMenuShowListener listener) {
        mFloatMenuShowListener = listener;
    }

    /**
     * Force to dismiss the Float menu
     */
    public void dismissFloatMenu() {
        // Does nothing outside float menu mode. A dismiss triggers onDismiss, which clears the
        // pressed row and notifies the show listener.
        if (isLongPressFloatMenu()) {
            if (null != mFloatDlg) {
                mFloatDlg.dismiss();
            }
        }
    }

    /**
     * Returns the number of checked items, excluding the header and footer
     * views. Returns 0 if no check state has been recorded yet.
     */
    @Override
    public int getCheckedItemCount() {
        // Counts true entries in mCheckedItems. The array stays null until edit mode or select-all
        // first allocates it, so the count is 0 before that.
        int count = 0;
        if (mCheckedItems != null)
            count = getCheckItemCount();
        return count;
    }

    /**
     * Returns the checked positions, excluding the header and footer views.
     * 
     * @return A SparseArray containing the positions which is checked, or null
     *         if no item is checked
     */
    @Override
    public SparseBooleanArray getCheckedItemPositions() {
        // Keys are adapter positions with headers excluded. When nothing is checked the result is
        // null, not an empty array.
        SparseBooleanArray checkedPositions = null;
        final int count = getCheckedItemCount();
        if (count > 0) {
            checkedPositions = new SparseBooleanArray(count);
            for (int i = 0; i < getCount() - getHeaderViewsCount()
                    - getFooterViewsCount(); i++) {
                if (mCheckedItems[i]) {
                    checkedPositions.put(i, true);
                }
            }
        }
        return checkedPositions;
    }

    @Override
    public Object getItemAtPosition(int position) {
        // Reads straight from the XAdatper wrapper. Negative positions give null rather than
        // reaching the app's adapter.
        return (mAdapter == null || position < 0) ? null : mAdapter
                .getItem(position);
    }

    @Override
    public long getItemIdAtPosition(int position) {
        // Long.MIN_VALUE marks an unknown id, for a negative position or no adapter.
        return (mAdapter == null || position < 0) ? Long.MIN_VALUE : mAdapter
                .getItemId(position);
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(divider);
        // The drawable is kept for the SlideViews, which draw the dividers themselves, so the
        // list's own divider height stays 0.
        mDivider = divider;
        mDividerHeight = 0;
    }

    /**
     * Translates the SlideView into its content view and the list position into an adapter
     * position. Long-click listeners therefore see the app's own view and index.
     */
    @Override
    boolean performLongPress(View child, int longPressPosition, long longPressId, float x,
            float y) {
        return super.performLongPress(getOriginView(child), getListViewPosition(longPressPosition),
                longPressId, x, y);
    }

    /**
     * Falls back to the wrapper itself when a SlideView has no content view, and returns any other
     * view unchanged.
     */
    protected View getOriginView(View target) {
        View originView = target;
        if (target instanceof SlideView) {
            originView = ((SlideView) target).getContentView();
            if (originView == null) {
                originView = target;
            }
        }
        return originView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleanup runs before the callback, so the listener sees touches already re-enabled and
        // the row no longer pressed.
        floatMenuCleanup();

        if (null != mFloatMenuShowListener) {
            mFloatMenuShowListener.onShow(mFloatDlg, false, mFloatmenuPosition);
        }
    }

    /**
     * Only used in split mode with a SlideViewEx row. While a row is slid out it leaves long-click
     * untouched. Otherwise it disables long-click while the finger is on the fixed part and
     * restores it once that touch ends.
     */
    private void checkForFixedView(MotionEvent event, View sourceView) {
        if(isSplitedSlideView() && sourceView != null && sourceView instanceof SlideViewEx) {
            int result = ((SlideViewEx)sourceView).checkForFixedView(event);
            if (mSlidingView != null) return;
            // FIXED: sliding on the fixed view, ALLOW_SLIDE: sliding on the fixed view ended
            if (result == SlideViewEx.VIEW_STATE_FIXED) {
                setLongClickable(false);
            } else if (result == SlideViewEx.VIEW_STATE_ALLOW_SLIDE) {
                setLongClickable(mLongClickable && !mInEditMode);
            }
        }
    }

    /**
     * Runs for every touch event. It first records which data row is under the finger. Then,
     * outside edit mode, in left-slide mode, with no pull in progress, with window focus and with
     * scrolling idle, it drives the slide state machine. A true return means sliding consumed the
     * event and ListView must not see it.
     */
    private boolean handleSlidingEvent(MotionEvent event) {
        int action = event.getAction();
        int motionPosition = 0;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int itemnum = pointToPosition(x, y);
        View sourceView = null;
        // A touch on a header, a footer or empty space clears the focused row but keeps
        // mCurrentPosition at its last value.
        if (itemnum == INVALID_POSITION || itemnum < getHeaderViewsCount()
                || itemnum >= getCount() - getFooterViewsCount()) {
            mFocusedItemView = null;
            mFocusedPosition = -1;
        } else {
            // Converts the list position to an adapter position by subtracting the header count.
            // The child index is the list position minus the first visible position.
            motionPosition = getListViewPosition(itemnum);
            View item = getChildAt(itemnum - getFirstVisiblePosition());
            sourceView = item;

            mFocusedPosition = motionPosition;
            mFocusedItemView = getSlideView(item);
            mCurrentPosition = motionPosition;
        }
        // Runs in every mode, so split rows update long-click even when left-slide is off.
        checkForFixedView(event, sourceView);
        if (!mInEditMode && isSlideLeftMode() && !canIntercept()
                && hasWindowFocus()) {
            // check if user is scrolling list
            if (mScrollingState != SCROLL_STATE_IDLE) {
                // A scroll or fling in progress wins over sliding, and the event goes on to the
                // normal handling.
                return false;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mIsTouchDownOnSlideOutItem = false;
                    // A row is already slid out, so this whole sequence is consumed
                    // (mDropLeftTouchEvent) whichever row was hit.
                    if (mSlidingStarted) {
                        mDropLeftTouchEvent = true;
                        // Down on a different row closes the open one with animation and unlocks
                        // vertical scroll.
                        if (mSlidingView != mFocusedItemView) {
                            // touched down on another item, shrink the
                            // sliding one back
                            if (mSlidingView != null) {
                                mSlidingView.shrink(true);
                                mSlidingView = null;
                            }
                            mSlidingStarted = false;
                            mLockScrollVertical = false;
                        } else {
                            if (mSlidingView != null) {
                                // we touched down on the item which is in
                                // slide-out status
                                mIsTouchDownOnSlideOutItem = true;

                                // check if the touch event is on slideout item
                                getLocationInWindow(mListOffset);

                                // The hit test needs window coordinates, hence the offset added to
                                // the event's list-local x and y.
                                if (mSlidingView
                                        .handleSlideOutItemClick((int) event
                                                .getX() + mListOffset[0], (int) event
                                                .getY() + mListOffset[1])) {
                                    // the slide-out item is clicked, shrink
                                    // it back
                                    mSlidingView.shrink(false);
                                    // A slide-out item was hit. The row closes at once and
                                    // listeners hear SLIDE_STATUS_OFF with a null view.
                                    mSlidingView = null;
                                    mSlidingStarted = false;
                                    mLockScrollVertical = false;
                                    if (null != mItemSlideListener) {
                                        mItemSlideListener.onSlide(null,
                                                mFocusedPosition,
                                                OnSlideListener.SLIDE_STATUS_OFF);
                                    }
                                } else {
                                    // pass the touch event to the sliding item
                                    mSlidingView.onRequireTouchEvent(event);
                                }
                            }
                        }
                        return true;
                    } else {
                        // Nothing is slid out. The touched row becomes the candidate and receives
                        // the down so it can judge later moves. The method then returns false, so
                        // ListView also starts its press tracking.
                        mDropLeftTouchEvent = false;
                        if (null != mFocusedItemView) {
                            mSlidingView = mFocusedItemView;
                            mSlidingView.onRequireTouchEvent(event);
                        } else {
                            if (mSlidingView != null) {
                                mSlidingView.shrink(false);
                                mSlidingView = null;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // While sliding, the up goes to the row. The row closes when the touch was a
                    // tap shorter than TAP_TIMEOUT and either started on the open row or never
                    // moved it. Tracking also stops once the row reports it is no longer sliding.
                    if (mSlidingStarted) {
                        if (mSlidingView != null) {
                            mSlidingView.onRequireTouchEvent(event);
                            long during = event.getEventTime()
                                    - event.getDownTime();
                            // Example: down at 0 ms and up at 80 ms on the open row, with a 100 ms
                            // tap timeout, counts as a tap and shrinks the row.
                            if (during < TAP_TIMEOUT
                                    && (mIsTouchDownOnSlideOutItem || !mSlidingView
                                            .isSliding())) {
                                mSlidingView.shrink(true);
                                mSlidingStarted = false;
                                mLockScrollVertical = false;
                                mSlidingView = null;
                            } else if (!mSlidingView.isSliding()) {
                                mSlidingStarted = false;
                                mLockScrollVertical = false;
                                mSlidingView = null;
                            }
                        }

                        return true;
                    }

                    // Set only on a down that met an open slide, so the up of that sequence is
                    // consumed too.
                    if (mDropLeftTouchEvent) {
                        // this touch sequence was taken over on down, handle
                        // it by ourself
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The candidate row decides whether this move is a horizontal slide. The first
                    // move it accepts starts sliding.
                    boolean bMoveSlide = false;
                    if (mSlidingView != null) {
                        bMoveSlide = mSlidingView.onRequireTouchEvent(event);
                    }

                    // Once sliding starts, vertical scroll locks and the row's press highlight is
                    // cleared, so the drag cannot end as a click.
                    if (!mSlidingStarted && bMoveSlide) {
                        mSlidingStarted = true;
                        mLockScrollVertical = true;
                        if (null != mSlidingView) {
                            if (mSlidingView.isPressed()) {
                                mSlidingView.setPressed(false);
                            }
                        }
                    } else if (mSlidingStarted) {
                        // After sliding starts, every move is consumed and the content view is
                        // kept unpressed.
                        bMoveSlide = true;
                        if (null != mSlidingView) {
                            if (mSlidingView.isPressed()) {
                                mSlidingView.setPressed(false);
                            }
                            mSlidingView.getContentView().setPressed(false);
                        }
                    }
                    // Consumes moves of a sequence taken over on down, or moves the row accepted
                    // as slides. Other moves fall through to ListView.
                    return mDropLeftTouchEvent || bMoveSlide;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The float menu owns the screen while it is open, so no touch reaches the list.
        if (mFloatMenuShowing) {
            return true;
        }

        if (handleSlidingEvent(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Sliding consumed the sequence. A delayed synthetic cancel clears the content's
                // press, and mTouchMode is reset so ListView does not treat the sequence as a tap
                // or scroll.
                cancelChildViewPressState(mCurrentPosition);
                mTouchMode = TOUCH_MODE_REST;
            }
            return true;
        }

        // True while vertical scroll is locked or an edit-mode drag-check ends. On up or cancel,
        // mTouchMode returns to rest for the same reason.
        if (handleOnTouchEvent(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL)
                mTouchMode = TOUCH_MODE_REST;
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles events sliding did not take: velocity tracking, long-press timing, edit-mode
     * drag-check and pulling at the list ends. Only the active pointer moves the pull, and the
     * baselines follow pointer changes. The return value is mLockScrollVertical except in the two
     * early returns.
     */
    private boolean handleOnTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        // The tracker is obtained on first use and released on up and cancel, so each gesture
        // measures its own velocity.
        acquireVelocityTrackerAndAddMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPullStartX = x;
                mPullStartY = y;

                mLastY = y;
                mPointerId = ev.getPointerId(0);

                // In edit mode, a down inside the check column of a row starts drag-check. Its
                // target state is the opposite of that row's state, and a click sound plays.
                if (mInEditMode) {
                    if (mFocusedItemView != null
                            && x < mFocusedItemView.getCheckedRegion()
                                    + CHECK_SLIDING_REGION_RIGHT) {
                        startEditModeSlidingCheck(mFocusedPosition,
                                mFocusedItemView.isViewChecked());
                        mFocusedItemView.getContentView().playSoundEffect(
                                SoundEffectConstants.CLICK);
                    }
                } else {
                    // The long-press timer is skipped when the mode reserves long press for the
                    // app.
                    if (shouldHandleLongPress()) {
                        startCountForLongPress(mCurrentPosition);
                    }
                }
                break;

            case MotionEvent.ACTION_UP: {
                stopCountForLongPress();
                // The drag-check ends here and the up is consumed, so no item click follows.
                if (mInEditMode && (mEditModeFirstCheckItem != -1)) {
                    stopEditModeSlidingCheck();
                    return true;
                }
                // Releasing a pull animates mPullDistance back to 0, unless an edge bounce is
                // still running.
                if (isPullAnimationAllowed()) {
                    startFinishAnimate();
                }
                // Pixels per second, positive for a downward fling. trackMotionScroll passes it to
                // onEdgeReached when the fling hits an end.
                mVelocityTracker.computeCurrentVelocity(1000);
                mFlingVelocity = (int) mVelocityTracker.getYVelocity();
                releaseVelocityTracker();

                // mLastY is cleared and mPointerId is invalidated, so the next gesture sets fresh
                // baselines on its own down.
                mLastY = 0;
                mPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                stopCountForLongPress();
                if (isPullAnimationAllowed()) {
                    startFinishAnimate();
                }
                releaseVelocityTracker();

                mPointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                // A new finger becomes the active pointer, and the pull is measured from where it
                // landed.
                final int index = ev.getActionIndex();
                final int id = ev.getPointerId(index);
                mPointerId = id;
                mLastY = (int) ev.getY(index);
                mPullStartX = (int) ev.getX(index);
                mPullStartY = (int) ev.getY(index);

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP: {
                // Extracts the index of the lifted pointer from the action bits. If it was the
                // active one, tracking moves to the other of the first two pointers.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mPointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPointerId = ev.getPointerId(newPointerIndex);
                    mPullStartX = (int) ev.getX(newPointerIndex);
                    mPullStartY = (int) ev.getY(newPointerIndex);
                    mLastY = mPullStartY;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Handle scale
                final int pointerIndex = ev.findPointerIndex(mPointerId);
                // The active pointer is not in this event, so the event is consumed without
                // pulling.
                if (pointerIndex == -1) {
                    return true;
                }
                final int x1 = (int) ev.getX(pointerIndex);
                final int y1 = (int) ev.getY(pointerIndex);

                // deltaY is the step since the last move and feeds the pull. The total
                // displacement from the start only decides direction.
                final int deltaY = y1 - mLastY;
                mLastY = y1;

                if (isPullAnimationAllowed()) {
                    final int absYMoved = y1 - mPullStartY;
                    final int absXMoved = x1 - mPullStartX;

                    // Pulls only when the gesture is mostly vertical. Example: start (100,100),
                    // now (110,140), |40| > |10|, so scaleHeight receives this move's delta.
                    if (Math.abs(absYMoved) > Math.abs(absXMoved)) {
                        scaleHeight(deltaY, true);
                    }
                }

                // Each move re-checks the row under the finger during drag-check.
                if (mInEditMode && (mEditModeFirstCheckItem != -1)) {
                    editModeSlidingCheck();
                }
                break;
            }
        }

        // true while a slide or drag-check holds the list, making dispatchTouchEvent consume the
        // event so ListView does not scroll.
        return mLockScrollVertical;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;
        // Adapter position, with headers removed, used for the enabled check, toggling and the
        // app's click callback.
        int pos = getListViewPosition(position);

        // lock touch event from being passed to onItemClick handler of
        // user.
        if (mLockClickEventInEditMode) {
            // A long press that opened edit mode or the float menu, or a drag-check, sets this
            // flag. The one click that follows is swallowed and the flag clears.
            mLockClickEventInEditMode = false;
            return false;
        }

        // Disabled rows never produce a click or a toggle.
        if (!mAdapter.isEnabled(pos)) {
            return false;
        }

        // In edit mode a click toggles the row's check instead of reaching the app.
        if (mInEditMode) {
            setSlideViewChecked(pos);
            view.playSoundEffect(SoundEffectConstants.CLICK);
        } else if (mSlidingStarted) {
            // Clicks are ignored while a row is slid out.
            return false;
        } else {
            SlideView slideView = getSlideView(view);
            // A row whose SlideView reports a fixed view does not pass clicks to the app.
            if ((slideView != null) && (slideView.isViewFixed())) {
                return false;
            }
            // The app receives its own content view and the adapter position.
            handled = super.performItemClick(getOriginView(view), pos, id);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        // The reported view is the open row's content view when one is tracked. The id passed is
        // that view's id.
        if (null != mItemClickerListener) {
            SlideView item = mSlidingView;
            View clickView = v;

            if (null != item) {
                clickView = item.getContentView();
            }

            mItemClickerListener.onSlideOutItemClick(clickView,
                    mFocusedPosition, clickView.getId());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs cleanup first, so touches are re-enabled before the app handles the chosen item.
        floatMenuCleanup();

        if (null != mFloatMenuClickListener) {
            mFloatMenuClickListener.onClick(dialog, which, mFloatmenuPosition);
        }
    }

    @Override
    public void onSlide(View view, int status) {
        // Slide status changes are ignored in edit mode.
        if (!mInEditMode) {
            mSlidingStatus = status;
            switch (status) {
                // When the row closes, long-click returns to the captured baseline.
                case OnSlideListener.SLIDE_STATUS_OFF:
                    setLongClickable(mLongClickable);
                    break;

                // Once a row starts scrolling, the pending long press is cancelled and long-click
                // is disabled, so a slide never turns into a long press.
                case OnSlideListener.SLIDE_STATUS_START_SCROLL:
                    stopCountForLongPress();
                    setLongClickable(false);
                    break;
            }

            // The app receives the row's content view with the focused adapter position.
            if (null != mItemSlideListener)
                mItemSlideListener.onSlide(((SlideView) view).getContentView(), mFocusedPosition, status);
        }
    }

    @Override
    public void onPressed(View view, boolean pressed) {
        // Mirrors a row's press onto the divider of the row above it, so the divider between them
        // follows the highlight. It is skipped for a press that begins while a slide is open.
        if (mCurrentPosition != -1 && !(mSlidingStarted && pressed)){
            // Handle previous item divider state
            int itemPreR = mCurrentPosition + getHeaderViewsCount() - 1;
            // itemPreR is the list position of the row above. Example: 1 header and
            // mCurrentPosition 3 give list position 3, adapter row 2. The first data row has no
            // row above, so nothing changes.
            if(itemPreR >= getHeaderViewsCount()) {
                View itemR = getChildAt(itemPreR - getFirstVisiblePosition());
                SlideView slideViewR = getSlideView(itemR);
                if (slideViewR != null) {
                    slideViewR.setDividerState(pressed);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The registration is guarded, so repeated attaches register only one receiver.
        registerStatusbarClickBroadCast();

        // Captured after attach so slide and edit mode can restore the app's own setting.
        mLongClickable = isLongClickable();

        // Opens an edit mode that was requested while the list was hidden.
        if (mPendingEditMode) {
            mPendingEditMode = false;

            showEditScreen();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Edit mode and the float menu close before detach, so their listeners get their exit
        // callbacks.
        closeEditScreen();
        dismissFloatMenu();

        if (mStatusbarClickReceiver != null) {
            // An IllegalArgumentException from a receiver that is not registered is ignored, and
            // the field is cleared either way.
            try {
                mContext.unregisterReceiver(mStatusbarClickReceiver);
            } catch (IllegalArgumentException e) {
                /* Ignore */
            }
            mStatusbarClickReceiver = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing or gaining focus closes any slid-out row at once and clears all sliding state.
        if (mSlidingView != null) {
            mSlidingView.shrink(false);
            mSlidingView.startLeftSlidingFinishAnimation();
            mSlidingView = null;
            mSlidingStarted = false;
            mLockScrollVertical = false;
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Only works in edit mode, and only on rows currently on screen, because
        // setSlideViewChecked needs the row's view. The position is an adapter position.
        if (mInEditMode && position >= 0 && position < getCount()) {
            setSlideViewChecked(position, value);
        }
    }

    @Override
    public boolean isItemChecked(int position) {
        // Reads the on-screen row's check state, not mCheckedItems. An off-screen row reports
        // false.
        if (mInEditMode && position >= 0 && position < getCount()) {
            View view = getChildAt(position + getHeaderViewsCount()
                    - getFirstVisiblePosition());
            SlideView item = getSlideView(view);
            if (item != null) {
                return item.isViewChecked();
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes edit mode and consumes the key. Every other key follows the normal path.
        if (mInEditMode && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    closeEditScreen();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Register a callback to be invoked when this list Item scroll state
     * change.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // The app's listener is held here instead of in the base list, which keeps reporting to
        // this class. The base scroll notification then reaches the new listener through onScroll.
        mOnScrollListener = l;
        invokeOnItemScrollListener();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept for handleSlidingEvent and the long-press handler, which both act only while idle.
        if (mScrollingState != scrollState) {
            mScrollingState = scrollState;
        }

        if (null != mOnScrollListener) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (null != mOnScrollListener) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /**
     * Maps fling speed to bounce distance in pixels along three curves. Example: 2000 px/s gives
     * 100*(1-0.8²)=36. At 6910 px/s, 100*(1-0.5³)=87. At 20000 px/s, 300*1.0=300. The first two
     * curves meet near 51 and 52 at 3000 px/s.
     */
    private int getScaledDistance(int velocity) {
        int value = 0;
        double distance = 0.0;

        int speed = Math.abs(velocity);
        if (speed < 3000) {
            distance = 1.0 - Math.pow((1.0 - speed / 10000.0), 2.0);
            value = (int) (ITEM_SCALE_MAX_DISTANCE * distance);
        } else if (speed < 13000) {
            distance = 1.0 - Math.pow((1.0 - speed / 13820.0), 3);
            value = (int) (ITEM_SCALE_MAX_DISTANCE * distance);
        } else {
            value = (int) (ITEM_SCALE_MAX_DISTANCE_FOR_HIGH_SPEED * (speed / 20000.0));
        }

        return value;
    }

    public void onEdgeReached(AbsListView view, int position, int velocity) {
        // Called by trackMotionScroll when a fling hits an end. position is the last scroll delta,
        // positive at the top and negative at the bottom.
        if (isPullAnimationAllowed()) {
            mScaledDistance = getScaledDistance(velocity);
            Log.d(TAG, "scaledDistance:" + mScaledDistance +" velocity:" + velocity);

            if (null == mScaleAnimsSet) {
                // Both animators scale mScaledDistance by their animated value into mPullDistance.
                // scaleHeight ignores its position argument when isMove is false, so the value
                // captured on the first call does not matter later.
                mScaleItemHeightAnim1 = ValueAnimator.ofFloat(0.f, 1.f);
                mScaleItemHeightAnim1.setDuration(SCALE_ANIM_DURATION);
                mScaleItemHeightAnim1.setInterpolator(new DecelerateInterpolator());
                mScaleItemHeightAnim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        int distance = (int) (mScaledDistance * value);
                        mPullDistance = distance;

                        scaleHeight(position, false);
                    }
                });

                mScaleItemHeightAnim2 = ValueAnimator.ofFloat(1.f, 0.0f);
                mScaleItemHeightAnim2.setDuration(SCALE_BACK_ANIM_DURATION);
                mScaleItemHeightAnim2.setInterpolator(new DecelerateInterpolator());
                mScaleItemHeightAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        int distance = (int) (mScaledDistance * value);
                        mPullDistance = distance;

                        scaleHeight(position, false);
                    }

                });

                mScaleAnimsSet = new AnimatorSet();
                // Bounce out first, then back. mListener clears mFlinging and the pulling mode
                // when the set ends.
                mScaleAnimsSet.play(mScaleItemHeightAnim1).before(mScaleItemHeightAnim2);
                mScaleAnimsSet.addListener(mListener);
            }

            // The sign sets the pull direction. Example: a 2000 px/s fling into the bottom gives
            // mScaledDistance 36, and mPullDistance runs 0 to -36 and back to 0.
            int boundaryVal = 1;
            if (position < 0) {
                boundaryVal = -1;
            }
            mScaleItemHeightAnim1.setFloatValues(0.f, boundaryVal);
            mScaleItemHeightAnim2.setFloatValues(boundaryVal, 0.f);
            // mFlinging stops scaleHeight from resetting the mode as the distance passes 0, and
            // makes startFinishAnimate wait.
            mFlinging = true;
            mLastPosition = 0;

            // Chooses down, up or push from the delta's sign and which ends are visible. A pull
            // already in progress keeps its mode.
            setPullingMode(position);
            mScaleAnimsSet.start();
        }
    }

    private void enableScroll(boolean enabled) {
        mScrollEnabled = enabled;
    }

    /**
     * The list does not scroll while a pull holds it. A fling that runs into either end hands its
     * delta (positive at the top) and its speed to onEdgeReached.
     */
    @Override
    boolean trackMotionScroll(int deltaY, int incrementalDeltaY) {
        // While a pull has disabled scrolling, motion deltas are dropped and false is returned.
        if (!mScrollEnabled) {
            return false;
        }
        boolean atEdge = super.trackMotionScroll(deltaY, incrementalDeltaY);
        // Only a fling that reaches an end with a non-zero step starts the edge bounce, using the
        // velocity measured on the last up.
        if (atEdge && incrementalDeltaY != 0 && mTouchMode == TOUCH_MODE_FLING) {
            onEdgeReached(this, incrementalDeltaY, mFlingVelocity);
        }
        return atEdge;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // A data change closes any slid-out row and forgets the touched row, because the positions
        // may no longer match.
        initSlidingParams();
        // Resizes the check array to the new row count and keeps entries by index.
        resetCheckStatus();
        if (mInEditMode) {
            if (mEditBar != null) {
                mEditBar.refresh();
            }
        }
    }

    void closeEditScreen() {
        if (mInEditMode) {
            // Long-click returns to the captured baseline, and the listener is called before
            // exitEditMode clears the state.
            setLongClickable(mLongClickable);
            // Delegate the Exit Edit Mode event
            if (null != mEditModeListener) {
                // The listener keeps this array's final contents, because exitEditMode allocates a
                // new one rather than clearing it.
                mEditModeListener.onExitEditMode(this, mCheckedItems);
            }
            mEditBar.close();
            exitEditMode();
        }
    }

    // Selection All/ DeSelection All
    void selectAllListItem(boolean checked) {
        int count = getCount();
        // Every data entry takes the same state, whether or not its row is on screen.
        initCheckStatus(checked);
        // getChildAt returns null past the on-screen children, and getSlideView turns that into
        // null, so only visible rows update their views.
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            SlideView child = getSlideView(item);
            if (child != null)
                child.setViewChecked(checked);
        }

        // The bar title shows the new count, and the listener gets the whole array once instead of
        // one call per row.
        mEditBar.updateTitle(getCheckItemCount());

        if (null != mEditModeListener) {
            mEditModeListener.onMultiItemCheckedChanged(this, mCheckedItems);
        }
    }

    String getEditModeCustomizedTitle(int checkedItemCount) {
        // null when there is no listener or the listener supplies no title.
        String customizedTitle = null;
        if (null != mEditModeListener) {
            customizedTitle = mEditModeListener.getCustomizedTitle(this,
                    checkedItemCount);
        }
        return customizedTitle;
    }

    ColorStateList getCustomizedLeftTextColor() {
        return mCustomizedLeftTextColorsInEditMode;
    }

    ColorStateList getCustomizedRightTextColor() {
        return mCustomizedRightTextColorsInEditMode;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        mContext = context;
        // Created before any other step because the mode parsing, colors and selector below all
        // write into it.
        mSlideParams = new SlideView.SlideViewParams(context);

        mListItemMode = LIST_MODE_NORMAL;

        // Remove original divider
        mDividerHeight = 0;

        // Both colors are still INVALID_COLOR here, so rows use their defaults until
        // setListItemBackgroundColor is called.
        mSlideParams.setBgColor(mCustomizedListItemBgColor,
                mCustomizedListItemBgPressedColor);

        // save original selector
        mSlideParams.setSelector(getSelector());
        // The original selector went into the params so each SlideView draws its own press
        // highlight. The list's selector becomes transparent so it does not draw a second one.
        setSelector(android.R.color.transparent);

        LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

        setHeaderDividersEnabled(false);

        setFocusableInTouchMode(true);

        // The edge glow is switched off. Ends are signalled by the pull and bounce animations
        // instead.
        setOverScrollMode(OVER_SCROLL_NEVER);

        // resource id
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ListViewX, defStyleAttr, defStyleRes);

        // edit tool bar layout
        mEditBarLayoutId = a.getResourceId(3, R.layout.listview_x_edit_bar);

        // check sliding threshold
        CHECK_SLIDING_REGION_RIGHT = a.getDimensionPixelSize(4, 0);

        // Attributes are read by index in styleable order. 5 and 6 are the left and right slide
        // thresholds, 1 the row layout, 3 the edit bar layout, 4 the check-region extra and 0 the
        // mode string.
        int lSlideThreshHold = a.getDimensionPixelSize(5, 0);
        mSlideParams.setLeftSlideThreshHold(lSlideThreshHold);

        int rSlideThreshHold = a.getDimensionPixelSize(6, 0);
        mSlideParams.setRightSlideThreshHold(rSlideThreshHold);

        int slideViewLayout = a.getResourceId(1, R.layout.slide_view_merge);
        mSlideParams.setLayoutResource(slideViewLayout);

        // slide mode string
        initListItemMode(a.getString(0));

        // The TypedArray is recycled only after the last index is read.
        a.recycle();

        // Same left-space rule as setListItemMode, applied to the modes parsed from XML.
        int leftSpaceWidth = 0;
        if (isSlideRightMode()) {
            leftSpaceWidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.listview_x_left_space_width);
        }

        mSlideParams.setLeftSpaceWidth(leftSpaceWidth);

    }

    private void convertStringToListItemMode(String mode) {
        // ORs the matching flag into the mode. Unknown tokens and "slideLoading" change nothing.
        if (MODE_STR_NORMAL.equals(mode)) {
            mListItemMode |= LIST_MODE_NORMAL;
        } else if (MODE_STR_LEFT_SLIDE.equals(mode)) {
            mListItemMode |= LIST_MODE_LEFT_SLIDE_SHOW_ITEM;
        } else if (MODE_STR_EDIT.equals(mode)) {
            mListItemMode |= LIST_MODE_LONG_PRESS_EDIT_MODE;
        } else if (MODE_STR_RIGHT_SLIDE.equals(mode)) {
            mListItemMode |= LIST_MODE_RIGHT_SLIDE;
        } else if (MODE_STR_SPLIT_SLIDE_VIEW.equals(mode)) {
            mListItemMode |= LIST_MODE_SPLIT_SLIDE_VIEW;
        } else if (MODE_STR_RESERVE_LONG_PRESS.equals(mode)) {
            mListItemMode |= LIST_MODE_RESERVE_LONG_PRESS;
        } else if (MODE_STR_LONG_PRESS_FLOAT_MENU.equals(mode)){
            mListItemMode |= LIST_MODE_LONG_PRESS_FLOAT_MENU;
        } else if (MODE_STR_LOADING.equals(mode)) {
            // nothing now
        }
    }

    private void initListItemMode(String modeStr) {
        // Example: "leftSlideShowItem|longPressEditMode" splits into two tokens and gives mode
        // 0x000011.
        String[] modes = modeStr.split("\\|");
        if (modes != null && modes.length > 0) {
            for (int i = 0; i < modes.length; i++) {
                convertStringToListItemMode(modes[i]);
            }
        }

        // The slide-out text shows only in left-slide mode.
        mSlideParams.setShowText(isSlideLeftMode());
    }

    private void initAnimParams() {
        // Resource values replace the field defaults, such as 300 ms base animation time and 150
        // px maximum pull.
        Resources resources = mContext.getResources();
        ITEM_PULL_MAX_DISTANCE = resources.getDimensionPixelSize(R.dimen.listview_x_pull_max_distance);
        ITEM_BASE_ANIM_DURATION = resources.getInteger(R.integer.config_list_item_anim_base_time);
        ITEM_ANIM_OFFSET_TIME = resources.getInteger(R.integer.config_list_item_anim_offset_time);
        ITEM_BATCH_REMOVE_BASE_DURATION = resources.getInteger(R.integer.config_list_batch_remove_base_time);
        ITEM_BATCH_REMOVE_OFFSET_DURATION = resources.getInteger(R.integer.config_list_batch_remove_offset_time);
        HEADER_BACK_ANIM_DURATION = resources.getInteger(R.integer.config_list_header_anim_time);
        BOUNCE_ANIM_RUSH_DURATION = resources.getInteger(R.integer.config_list_bounce_top_rush_time);
        BOUNCE_ANIM_BACK_DURATION = resources.getInteger(R.integer.config_list_bounce_top_back_time);
        BOUNCE_ANIM_DISTANCE = resources.getDimensionPixelSize(R.dimen.listview_x_bounce_top_distance);
    }

    private void initSlidingParams() {
        // Resets all sliding state after a data change. The open row closes without animation, and
        // long-click returns to the baseline unless edit mode holds it off.
        mLockScrollVertical = false;
        mSlidingStarted = false;
        if (null != mSlidingView) {
            mSlidingView.shrink(false);
            mSlidingView = null;
        }

        mFocusedPosition = -1;
        mCurrentPosition = -1;
        mFocusedItemView = null;
        setLongClickable(mLongClickable && !mInEditMode);
    }

    private boolean isSlideLeftMode() {
        return (mListItemMode & LIST_MODE_LEFT_SLIDE_SHOW_ITEM) != 0;
    }

    private boolean isLongPressEditMode() {
        return (mListItemMode & LIST_MODE_LONG_PRESS_EDIT_MODE) != 0;
    }

    private boolean isSlideLoadingMode() {
        // Always false, so the header-view steps guarded by it in mBounceEvent and HEADER_HEIGHT
        // never run.
        return false;
    }

    private boolean isSlideRightMode() {
        return (mListItemMode & LIST_MODE_RIGHT_SLIDE) != 0;
    }

    /**
     * Check if long press should be handled by the list
     * 
     * @return false if long press is reserved by LIST_MODE_RESERVE_LONG_PRESS
     */
    private boolean shouldHandleLongPress() {
        // LIST_MODE_RESERVE_LONG_PRESS leaves long press to the app, and handleOnTouchEvent then
        // posts no timer.
        return (mListItemMode & LIST_MODE_RESERVE_LONG_PRESS) == 0;
    }

    private boolean isSplitedSlideView() {
        return (mListItemMode & LIST_MODE_SPLIT_SLIDE_VIEW) != 0;
    }

    private boolean isLongPressFloatMenu() {
        return (mListItemMode & LIST_MODE_LONG_PRESS_FLOAT_MENU) != 0;
    }

    // handle long click
    private void startCountForLongPress(int position) {
        // Only one timer is pending at a time. arg1 carries the row so the handler can check the
        // finger is still on it.
        if (!mLongPressStarted) {
            mLongPressStarted = true;

            final Message message = mHandler.obtainMessage(MESSAGE_LONG_PRESS);
            message.arg1 = position;

            mHandler.sendMessageDelayed(message, LONG_PRESS_TIMEOUT);
        }
    }

    private void stopCountForLongPress() {
        // Called on up, cancel and slide start, so a long press fires only if the finger stayed
        // down and still.
        mLongPressStarted = false;
        if (mHandler.hasMessages(MESSAGE_LONG_PRESS)) {
            mHandler.removeMessages(MESSAGE_LONG_PRESS);
        }
    }

    /**
     * Reset the divider state of the child items
     */
    private void refreshDividers() {
        // Iterates up to getCount, but getChildAt is null past the on-screen children, so only
        // visible rows have their divider reset.
        for (int i = 0; i < getCount(); i++) {
            SlideView item = getSlideView(getChildAt(i));
            if (item != null) {
                item.setDividerState(false);
            }
        }
    }

    private void showEditScreen() {
        // Any pull returns to rest first, so rows start the edit animation from their normal
        // positions.
        startFinishAnimate();

        mInEditMode = true;
        setLongClickable(false);

        // An open slide closes without animation, and sliding stops.
        if (mSlidingView != null) {
            mSlidingView.shrink(false);
            mSlidingView = null;
        }
        mSlidingStarted = false;
        // A fresh array sized to the data rows. When edit mode comes from a long press, the
        // pressed row starts checked.
        initCheckStatus(false);
        if (mFocusedPosition != -1) {
            mCheckedItems[mFocusedPosition] = true;
        }

        // Called before the bar counts checks, so the listener may pre-check rows in the array it
        // receives.
        if (null != mEditModeListener) {
            mEditModeListener.onPrepareEditMode(this, mCheckedItems);
        }

        startEditModeAnimation(true);

        invalidateViews();
        refreshDividers();

        // The bar is built once with the layout from the styleable and reused on later entries.
        if (mEditBar == null) {
            mEditBar = new ListViewXEditBar(this, mEditBarLayoutId);
        }
        if (null != mEditModeListener) {
            mEditModeListener.prepareCustomizedTitle(this, mEditBar.getView());
        }

        // The bar's title shows the checked count, which may include rows the listener
        // pre-checked.
        mEditBar.showDivider(mShowDividerInEditMode);
        mEditBar.updateTitle(getCheckItemCount());

        // A custom position is used if either coordinate was set through setEditModeBarPosition.
        if (mEditBarTop > -1 || mEditBarLeft > -1) {
            mEditBar.show(mEditBarLeft, mEditBarTop);
        } else {
            mEditBar.show();
        }
    }

    private void exitEditMode() {
        // The flag clears first, so rows rebound by invalidateViews hide their check column.
        mInEditMode = false;
        int count = getCount();
        // Checks are discarded with a fresh all-false array. closeEditScreen already passed the
        // old one to the listener.
        initCheckStatus(false);
        startEditModeAnimation(false);

        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);

            if (getSlideView(item) != null) {
                getSlideView(item).setViewChecked(false);
            }
        }
        invalidateViews();
        refreshDividers();
    }

    private int getCheckItemCount() {
        int checkedCount = 0;

        // Requires a non-null array, which callers reach only after edit mode or select-all
        // allocated it.
        for (int i = 0; i < mCheckedItems.length; i++) {
            if (mCheckedItems[i]) {
                checkedCount++;
            }
        }

        return checkedCount;
    }

    // update view checked status without checking header and footer
    private void updateViewCheckState(SlideView view, int position) {
        // Only data positions inside the array count, and only in edit mode. Outside edit mode the
        // row keeps its state.
        if (mInEditMode && view != null && position >= 0
                && position < getCount() - getHeaderViewsCount() - getFooterViewsCount())
            view.setViewChecked(mCheckedItems[position]);
    }

    // update check status without checking header and footer
    private void updateCheckStatus(SlideView view, int position, boolean checked) {
        // Order: array, row view, bar title, then listener, so the listener sees a consistent
        // count.
        mCheckedItems[position] = checked;

        if (view != null) {
            updateViewCheckState(view, position);
        }
        mEditBar.updateTitle(getCheckItemCount());
        if (null != mEditModeListener) {
            mEditModeListener.onItemCheckedChanged(this, position, view.getId(),
                    mCheckedItems[position]);
        }
    }

    private void setSlideViewChecked(int position) {
        // Toggles from the array's state, guarded to data positions.
        if (position >= 0
                && position < getCount() - getHeaderViewsCount()
                        - getFooterViewsCount())
            setSlideViewChecked(position, !mCheckedItems[position]);
    }

    // set item checked without checking header and footer
    private void setSlideViewChecked(int position, boolean checked) {
        // The adapter position maps to a child index. A row off screen yields null, and then
        // neither the view nor the array changes.
        View view = getChildAt(position + getHeaderViewsCount()
                - getFirstVisiblePosition());
        SlideView item = getSlideView(view);

        // Setting a row to its current state does nothing and notifies no one, so repeated drag
        // moves over one row stay silent.
        if ((item == null) || (item.isViewChecked() == checked)) {
            return;
        }

        updateViewCheckState(item, position);
        updateCheckStatus(item, position, checked);
    }

    private void initCheckStatus(boolean checked) {
        // Example: 12 rows with 1 header and 1 footer give 10 entries, indexed by adapter
        // position.
        int length = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        mCheckedItems = new boolean[length];

        for (int i = 0; i < mCheckedItems.length; i++) {
            mCheckedItems[i] = checked;
        }
    }

    private void resetCheckStatus() {
        // Nothing to resize before any edit mode or select-all.
        if (mCheckedItems == null) {
            return;
        }

        int length = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        boolean[] oldCheckItems = mCheckedItems;
        mCheckedItems = new boolean[length];

        // Entries are copied by index. Example: 5 old entries and 3 rows now keep indexes 0-2.
        // Growing adds unchecked entries at the end.
        for (int i = 0; i < length && i < oldCheckItems.length; i++) {
            mCheckedItems[i] = oldCheckItems[i];
        }
    }

    private void startEditModeSlidingCheck(int focusedPosition, boolean isChecked) {
        // Remembers where the drag began and the state to apply. mLastSlidingDirection 0 means the
        // finger has not changed row yet.
        mEditModeFirstCheckItemState = !isChecked;
        mEditModeFirstCheckItem = focusedPosition;
        mEditModeLastCheckItem = focusedPosition;
        mLockScrollVertical = true;
        mLockClickEventInEditMode = true;
        mLastSlidingDirection = 0;

    }

    private void stopEditModeSlidingCheck() {
        // Stops any auto-scroll the drag started near the list edges.
        if (null != mPositionScroller) {
            mPositionScroller.stop();
        }
        // After a drag, each row from the lower to the higher end gets the target, end excluded.
        // Example: first 2, last 5 set rows 2, 3 and 4. With no row change, only the first row
        // toggles.
        if (0 != mLastSlidingDirection) {
            int start = mEditModeFirstCheckItem;
            int end = mEditModeLastCheckItem;

            if (mEditModeLastCheckItem < mEditModeFirstCheckItem) {
                start = mEditModeLastCheckItem;
                end = mEditModeFirstCheckItem;
            }

            for (int i = start; i < end; i++) {
                setSlideViewChecked(i, mEditModeFirstCheckItemState);
            }
        } else {
            setSlideViewChecked(mFocusedPosition, mEditModeFirstCheckItemState);
        }

        // Clearing the state ends drag-check, releases the scroll lock and allows clicks again.
        mEditModeFirstCheckItemState = false;
        mEditModeFirstCheckItem = -1;
        mEditModeLastCheckItem = -1;
        mLockClickEventInEditMode = false;
        mLockScrollVertical = false;
        mLastSlidingDirection = 0;
    }

    private boolean updateEditModeSlidingStatus() {
        // Direction 1 means the finger moved to a higher position, 2 to a lower one. It returns
        // true only when the direction reverses after a previous move, e.g. 4→5 sets 1, then 5→4
        // sets 2 and returns true.
        int preSlidingDirection = mLastSlidingDirection;

        if (mFocusedPosition != -1 && mEditModeLastCheckItem != mFocusedPosition) {
            if (mEditModeLastCheckItem < mFocusedPosition)
                mLastSlidingDirection = 1;
            else
                mLastSlidingDirection = 2;

            mEditModeLastCheckItem = mFocusedPosition;
        }

        return 0 != preSlidingDirection && preSlidingDirection != mLastSlidingDirection;
    }

    private void editModeSlidingCheck() {
        if (mEditModeFirstCheckItem != -1) {
            // The row under the finger takes the target state if it differs.
            if (mFocusedItemView != null) {
                if (mFocusedItemView.isViewChecked() != mEditModeFirstCheckItemState) {
                    mFocusedItemView.setViewChecked(mEditModeFirstCheckItemState);
                    updateCheckStatus(mFocusedItemView, mFocusedPosition, mEditModeFirstCheckItemState);
                }
            }

            // On reversal the target flips, and the row just passed behind the finger takes the
            // new target. Rows crossed again are restored this way, and the current row follows on
            // the next move.
            if (updateEditModeSlidingStatus()) {
                mEditModeFirstCheckItemState = !mEditModeFirstCheckItemState;
                if (mLastSlidingDirection == 1) {
                    setSlideViewChecked(mFocusedPosition - 1, mEditModeFirstCheckItemState);
                } else if (mLastSlidingDirection == 2) {
                    setSlideViewChecked(mFocusedPosition + 1, mEditModeFirstCheckItemState);
                }
            }

            // Dragging down past the last visible row smooth-scrolls toward the end. position is
            // the list position of the row below the finger.
            if (mLastSlidingDirection == 1) {
                int position = mFocusedPosition + getHeaderViewsCount() + 1;
                if ((position >= getLastVisiblePosition()) && (position + 1 < getCount())) {
                    smoothScrollToPosition(position, getCount());
                }
            } else if (mLastSlidingDirection == 2) {
                // Dragging up above the first visible row scrolls back toward the first data row.
                int position = mFocusedPosition + getHeaderViewsCount() - 1;
                if (position < getFirstVisiblePosition()) {
                    smoothScrollToPosition(position, getHeaderViewsCount());
                }
            }
        }
    }

    private int getListViewPosition(int position) {
        // List position to adapter position. Example: with 1 header, list position 3 is adapter
        // row 2. Header positions come out negative.
        return position - getHeaderViewsCount();
    }

    private void initHeaderView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ListViewX, defStyleAttr, defStyleRes);
        // loading header layout
        int headerLayout = a.getResourceId(2, R.layout.listview_x_loading);
        mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(
                headerLayout, this, false);
        a.recycle();

        measureView(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        hideHeaderView();
        mHeaderView.invalidate();
        addHeaderView(mHeaderView, null, false);
        setSelectionAfterHeaderView();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void updateHeaderView(int delta) {
        int bottom = mHeaderView.getBottom() + delta;

        int paddingTop;
        int state;
        if (bottom >= getTop() + mHeaderViewHeight) {
            paddingTop = 0;
            state = STATE_HEADER_VIEW_SHOW;
        } else {
            state = STATE_HEADER_VIEW_SLIDING;
            paddingTop = mHeaderView.getPaddingTop() + delta;
        }
        mHeaderView.setPadding(0, paddingTop, 0, 0);
        updateHeaderViewState(state);
    }

    private void hideHeaderView() {
        mHeaderView.setPadding(0, -1 * mHeaderViewHeight, 0, 0);
        updateHeaderViewState(STATE_HEADER_VIEW_HIDE);
    }

    private void updateHeaderViewState(int state) {
        if (mHeaderViewState != state) {
            mHeaderViewState = state;
            if (null != mSlideLoadingStateListener) {
                mSlideLoadingStateListener.onSlideLoadingState(this, mHeaderViewState);
            }
        }
    }

    private void registerStatusbarClickBroadCast() {
        // Registers once per attach. RECEIVER_EXPORTED lets the broadcast arrive from another
        // process.
        if (mStatusbarClickReceiver == null) {
            IntentFilter filter = new IntentFilter(STATUSBAR_CLICKED);
            mStatusbarClickReceiver = new StatusBarClickReceiver();
            mContext.registerReceiver(mStatusbarClickReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    // get the SlideView of a list child, unwrapping SlideViewEx in split mode
    private SlideView getSlideView(View view) {
        // A null view gives null. In split mode a bare SlideView is also accepted, while outside
        // split mode a SlideViewEx gives null.
        if (view == null) {
            return null;
        }

        if (isSplitedSlideView()) {
            if (view instanceof SlideViewEx) {
                return ((SlideViewEx) view).getSlideView();
            }
            if (view instanceof SlideView) {
                return (SlideView) view;
            }
        } else if (view instanceof SlideView) {
            return (SlideView) view;
        }
        return null;
    }

    private void cancelChildViewPressState(int position) {
        // Delayed by CLEAN_CHILDVIEW_PRESS_DELAY_TIME. The handler acts only if the finger's row
        // has not changed by then.
        final Message message = mHandler.obtainMessage(MESSAGE_CLEAN_CHILDVIEW_PRESS);
        message.arg1 = position;
        mHandler.sendMessageDelayed(message, CLEAN_CHILDVIEW_PRESS_DELAY_TIME);
    }

    /**
     * Presents the app's adapter to ListView while wrapping each row view. Every data call is
     * forwarded, with neutral answers when no adapter is set: 0 rows, empty, nothing enabled, one
     * view type.
     */
    private class XAdatper implements ListAdapter {

        // Origin adapter
        private ListAdapter mAdapter = null;

        public XAdatper(ListAdapter origin) {
            mAdapter = origin;
        }

        @Override
        public int getCount() {
            if (mAdapter == null) {
                return 0;
            }
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (mAdapter == null) {
                return null;
            }

            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            if (mAdapter == null) {
                return 0;
            }

            return mAdapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (mAdapter == null) {
                return 0;
            }

            return mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mAdapter == null) {
                return null;
            }
            // A rebound row may still carry the batch remove's slide-out, fade or push-in.
            if (convertView != null) {
                convertView.setTranslationX(0);
                convertView.setTranslationY(0);
                convertView.setAlpha(1);
            }
            // The split mode flag is read at bind time, so changing modes affects rows as they are
            // rebound.
            if (ListViewX.this.isSplitedSlideView()) {
                return getWrappedSlideView(position, convertView, parent);
            } else {
                return getSlideView(position, convertView, parent);
            }
        }

        private SlideView createSlideView(View content, int position) {
            // Each new row gets the shared params and reports slides, slide-out clicks and presses
            // back to the list.
            SlideView slideView = new SlideView(
                    ListViewX.this.mContext, null, ListViewX.this.mSlideParams);
            slideView.setContentView(content);
            slideView.setOnSlideOutItemClickListener(ListViewX.this);
            slideView.setOnSlideListener(ListViewX.this);
            slideView.setOnViewPressedistener(ListViewX.this);
            slideView.setViewPosition(position);
            slideView.setDivider(mDivider);
            updateDivider(position, slideView);
            return slideView;
        }

        private View getSlideView(int position, View convertView,
                ViewGroup parent) {
            // convertView must be a SlideView this adapter returned earlier. The app's adapter
            // gets the wrapped content back as its own convertView.
            SlideView slideView = (SlideView)convertView;
            if (null == slideView) {
                slideView = createSlideView(
                        mAdapter.getView(position, slideView, parent), position);
            } else {
                // Outside edit mode a recycled row drops any stale check.
                if (!mInEditMode) {
                    slideView.setViewChecked(false);
                }
                View content = slideView.getContentView();
                if (null != content) {
                    slideView.setContentView(
                            mAdapter.getView(position, content, parent));
                    // Content may change size after rebinding, so a layout pass is requested.
                    slideView.requestLayout();
                }
                // Divider rules depend on neighbors, so they are re-evaluated on each bind.
                updateDivider(position, slideView);
            }

            // The check column tracks edit mode, and the array decides the checked state.
            slideView.showCheckItem(mInEditMode);
            updateViewCheckState(slideView, position);
            return slideView;
        }

        private View getWrappedSlideView(int position, View convertView,
                ViewGroup parent) {
            // convertView must be a SlideViewEx from this adapter. Even on reuse, a new SlideView
            // is built around the rebound source view.
            SlideViewEx slideView = (SlideViewEx)convertView;
            SlideView scrollView = null;
            if (null == slideView) {
                View view = mAdapter.getView(position, convertView, parent);
                slideView = new SlideViewEx(mContext);
                slideView.setSourceView(view);

                // The tagged view must be a direct child of the row content, because only the
                // content's own children are removed here.
                View fixedView = view.findViewWithTag(FIX_ITEM_FLAG);
                if (fixedView != null) {
                    ((ViewGroup)view).removeView(fixedView);
                    slideView.addFixedView(fixedView);
                }

                scrollView = createSlideView(view, position);
                slideView.addSlideView(scrollView);
            } else {
                View view = slideView.getSourceView();
                if (null != view) {
                    // On reuse the fixed view is taken out of the rebound content again and added
                    // back to the SlideViewEx.
                    view = mAdapter.getView(position, view, parent);
                    View fixedView = view.findViewWithTag(FIX_ITEM_FLAG);
                    if (fixedView != null) {
                        ((ViewGroup)view).removeView(fixedView);
                        slideView.addFixedView(fixedView);
                    }
                    scrollView = createSlideView(view, position);
                    slideView.addSlideView(scrollView);
                }
            }
            // scrollView is the inner SlideView just built, which carries the check column.
            scrollView.showCheckItem(mInEditMode);
            updateViewCheckState(scrollView, position);
            return slideView;
        }

        @Override
        public int getViewTypeCount() {
            if (mAdapter == null) {
                return 1;
            }

            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            if (mAdapter == null) {
                return false;
            }

            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            if (mAdapter == null) {
                return true;
            }

            return mAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (mAdapter == null) {
                return false;
            }

            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (mAdapter == null) {
                return false;
            }

            return mAdapter.isEnabled(position);
        }

        /**
         * Get the adapter set by user
         * 
         * @return original adapter
         */
        public ListAdapter getOriginAdapter() {
            return mAdapter;
        }

        private void updateDivider(int position, SlideView slideView) {
            // Hidden dividers win over every other rule.
            if (mHideDivider) {
                slideView.setDivider(null);
            } else {
                int count = getCount();
                // No divider on the last row when footer dividers are off, on a disabled row, or
                // on the row above a disabled one. Example: 5 rows, row 3 disabled, so rows 2 and
                // 3 draw none.
                if ((count > 0 && position == count - 1 && !areFooterDividersEnabled())
                        || !isEnabled(position)
                        || (position + 1 < count && !isEnabled(position + 1))) {
                    slideView.setDivider(null);
                } else {
                    slideView.setDivider(mDivider);
                }
            }
        }
    }

    // handler for long press
    private class LongPressHandler extends Handler {

        /**
         * Runs on the looper of the thread that built the list, by default the UI thread, and
         * never touches views from another thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LONG_PRESS:
                    // The timer flag clears first, so the next down can post a new one whatever
                    // the outcome.
                    mLongPressStarted = false;

                    // A visible or sliding header, or an open slide, cancels the long press.
                    if (mHeaderViewState != STATE_HEADER_VIEW_HIDE ||
                            mSlidingStarted) {
                        // header view would be scrolling, ignore long press
                        break;
                    }

                    // A pull in progress also cancels it.
                    if (canIntercept()) {
                        break;
                    }

                    // check if the long press is still on the touched item
                    if (msg.arg1 == mCurrentPosition
                            && mScrollingState == SCROLL_STATE_IDLE) {
                        // long press are triggered
                        if (mFocusedItemView != null
                                && !mFocusedItemView.isViewFixed()) {
                            // Fires only if the finger stayed on the same idle row, the row is not
                            // fixed and the adapter enables it. The position is an adapter
                            // position.
                            if (mAdapter.isEnabled(mCurrentPosition)) {
                                if (isLongPressEditMode()){
                                    showEditScreen();
                                    // The up that follows would click the row, so that one click
                                    // is suppressed.
                                    mLockClickEventInEditMode = true;
                                } else if (isLongPressFloatMenu()){
                                    startFinishAnimate();
                                    showFloatMenu();
                                    mLockClickEventInEditMode = true;
                                }
                            }
                        }

                    }
                    break;

                case MESSAGE_CLEAN_CHILDVIEW_PRESS:
                    // Only if the finger has not moved to another row since the timer was posted.
                    if (msg.arg1 == mCurrentPosition) {
                        if (mSlidingView != null) {
                            // A synthetic ACTION_CANCEL at (0,0) stops the content view's own
                            // press and click tracking. The event is recycled after use.
                            long eventTime = SystemClock.uptimeMillis();
                            MotionEvent motionEvent = MotionEvent.obtain(
                                    eventTime, eventTime,
                                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
                            mSlidingView.getContentView()
                                    .onTouchEvent(motionEvent);
                            motionEvent.recycle();
                            mSlidingView.getContentView().setPressed(false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class StatusBarClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps to the first list position.
            setSelection(0);
        }

    }

    private void showFloatMenu() {
        Rect anchorRect = new Rect();
        // mFocusedItemView is already a SlideView, so this returns it unchanged. A null anchor,
        // from a touch outside the rows, shows nothing.
        SlideView anchor = getSlideView(mFocusedItemView);
        if (anchor == null) return;
        anchor.getGlobalVisibleRect(anchorRect);

        // true only when a mask color is set. showAtLocation receives the inverse.
        boolean maskBgColorFlag = mCustomizedListItemBgMaskColor != INVALID_COLOR;

        if (null == mFloatDlg) {
            // The first show builds the dialog from whichever sources exist. Items go in first,
            // then the plain adapter, or the context adapter when no plain adapter is set.
            if (null != mFloatMenuAdapter || null != mFloatMenuContextAdapter
                    || null != mFloatMenuItems) {
                FloatDialog.Builder builder = new FloatDialog.Builder(mContext);
                if (null != mFloatMenuItems) {
                    builder.setItems(mFloatMenuItems, this);
                }

                if (null != mFloatMenuAdapter) {
                    builder.setAdapter(mFloatMenuAdapter, this);
                } else if (null != mFloatMenuContextAdapter) {
                    builder.setMenuAdapter(mFloatMenuContextAdapter, anchor);
                }

                if (mCustomizedListItemBgMaskColor != INVALID_COLOR) {
                    Drawable bgDrawable = new ColorDrawable(mCustomizedListItemBgMaskColor);
                    builder.setMaskWindowBackground(bgDrawable);
                }

                builder.setOnDismissListener(this);

                // Kept and reused by later shows unless a context adapter is set.
                mFloatDlg = builder.create();
            } else {
                Log.e(TAG, "Do not show float menu without content!");
                return;
            }
        } else if (null != mFloatMenuContextAdapter) {
            // With a context adapter, every later show builds a new dialog, because the menu
            // depends on the pressed row.
            FloatDialog.Builder builder = new FloatDialog.Builder(mContext);
            builder.setMenuAdapter(mFloatMenuContextAdapter, anchor);

            if (mCustomizedListItemBgMaskColor != INVALID_COLOR) {
                Drawable bgDrawable = new ColorDrawable(mCustomizedListItemBgMaskColor);
                builder.setMaskWindowBackground(bgDrawable);
            }
            builder.setOnDismissListener(this);
            mFloatDlg = builder.create();
        }

        // Recorded before any callback, so show, click and dismiss all report the same row.
        mFloatmenuPosition = mCurrentPosition;
        // Blocks touches in dispatchTouchEvent until floatMenuCleanup clears the flag.
        mFloatMenuShowing = true;
        anchor.setPressed(true);
        // The row stays highlighted while the menu is open, and floatMenuCleanup unlocks it.
        anchor.lockPressUI(true);
        mFloatDlg.showAtLocation(anchor, !maskBgColorFlag);

        if (null != mFloatMenuShowListener) {
            mFloatMenuShowListener.onShow(mFloatDlg, true, mFloatmenuPosition);
        }
    }

    private void floatMenuCleanup() {
        // Runs on both item click and dismiss. It returns the touch mode to rest, releases the
        // row's locked highlight and unpresses it.
        if (mFocusedItemView != null) {
            mTouchMode = TOUCH_MODE_REST;
            mFocusedItemView.lockPressUI(false);
            mFocusedItemView.setPressed(false);
        }

        // Touches flow again, and the click suppression set by the long press clears.
        mFloatMenuShowing = false;
        mLockClickEventInEditMode = false;
    }

    /**
     * Interface definition for a callback to be invoked when the float menu
     * will be shown or dismiss.
     */
    public interface OnFloatMenuShowListener {

        /**
         * Called when the float menu will be shown or dismiss.
         * 
         * @param dialog The menu dialog
         * @param showing true if dialog is showing, otherwise false
         * @param position The item's position
         */
        void onShow(DialogInterface dialog, boolean showing, int position);
    }

    /**
     * Interface definition for a callback to be invoked when a menu item in
     * float menu is clicked.
     */
    public interface OnFloatMenuOnClickListener {
        /**
         * Called when a menu item in float menu is clicked.
         * 
         * @param dialog The float menu dialog that has occurred the menu item
         *            click.
         * @param which The position of the menu item in float menu that was
         *            clicked.
         * @param position The position of the list item the menu belongs to.
         */
        void onClick(DialogInterface dialog, int which, int position);
    }

    /**
     * Interface definition for a callback to be invoked when an item occurs a
     * left-slide event.
     */
    public interface OnSlideListener {
        /** Status is OFF */
        public static final int SLIDE_STATUS_OFF = 0;
        /** Scroller is started */
        public static final int SLIDE_STATUS_START_SCROLL = 1;
        /** Status is ON (shown slide-out item) */
        public static final int SLIDE_STATUS_ON = 2;

        /**
         * Called when an item occurs a left-slide event.
         * 
         * @param view The item view.
         * @param position The item's position.
         * @param status Shown status of this item
         */
        void onSlide(View view, int position, int status);
    }

    /**
     * Interface definition for a callback to be invoked when an slide out item
     * gets clicked.
     */
    public interface OnSlideOutItemClickListener {
        /**
         * Called when an out slide item get clicked
         * 
         * @param view The view that was clicked.
         * @param position The position of the view in the list.
         * @param id The id of the clicked view.
         */
        void onSlideOutItemClick(View view, int position, long id);
    }

    /**
     * Interface definition for a callback to be invoked when an item enter into
     * edit mode, items checked status and exit edit mode.
     */
    public interface OnEditModeStateListener {

        /**
         * Called when an item occurs check status change.
         * 
         * @param listview
         * @param position
         * @param id
         * @param checked
         */
        public void onItemCheckedChanged(ListView listview, int position, long id, boolean checked);

        /**
         * Called when item occurs check status change (include select all and
         * deselect all).
         * 
         * @param listview
         * @param checkedItems
         */
        public void onMultiItemCheckedChanged(ListView listview, boolean[] checkedItems);

        /**
         * Called when item enter into edit mode status.
         * 
         * @param listview
         * @param checkedItems
         */
        public void onPrepareEditMode(ListView listview, boolean[] checkedItems);

        /**
         * Called when item exit from edit mode status
         * 
         * @param listview
         * @param checkedItems
         */
        public void onExitEditMode(ListView listview, boolean[] checkedItems);

        /**
         * Called when the tool bar of edit mode get the select counts. This is
         * for user to customize the title of toolbar with style like
         * ("select(5)")
         * 
         * @param listView
         * @param checkedItemsCount
         */
        public String getCustomizedTitle(ListView listView, int checkedItemsCount);

        /**
         * Called when prepared the tool bar to show. This enable user to
         * customize the title of toolbar
         * 
         * @param listView
         * @param titleView
         */
        public void prepareCustomizedTitle(ListView listView, View titleView);
    }

    /**
     * Callback interface for monitoring the loading state of the header view
     * in its list.
     */
    public interface OnSlideLoadingStateListener {

        /**
         * Called when the ListViewX's header view state changes.
         *
         * @param state the current header view state
         */
        void onSlideLoadingState(View sourceView, int state);
    }

    /**
     * Divisor from pull distance to extra row height in the stretch branch of scaleHeight.
     */
    private final int MAX_ITEM_HEIGHT_RATIO = 40;
    private final int ITEM_PULL_DISTANCE_EACH_MOVE = 12;

    /**
     * Id of the finger the pull follows. INVALID_POINTER_ID between gestures.
     */
    private int mPointerId = MotionEvent.INVALID_POINTER_ID;
    private int mPullStartX;
    private int mPullStartY;
    private int mLastY;
    /**
     * Largest |mPullDistance| in pixels, replaced by a resource in initAnimParams. canPull clamps
     * every pull to it.
     */
    private int ITEM_PULL_MAX_DISTANCE = 150;

    /**
     * Resistance step in canPull. times = |d|/40/50 + 1 with integer division, so it stays 1, and
     * each move adds its full delta, until |d| reaches 2000.
     */
    private final static int INFINITE_PULL_DISTANCE_DECREMENT = 50;
    private final static int MIN_FLING_VELOCITY = 5000;

    /**
     * DOWN pulls the top, UP pulls the bottom, and PUSH is a pull up when both ends are visible.
     * -1 means no pull.
     */
    private final static int PULLING_MODE_DOWN = 0;
    private final static int PULLING_MODE_UP = 1;
    private final static int PULLING_MODE_PUSH = 2;
    private int mPullingMode = -1;
    /**
     * Released after every up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private int mFlingVelocity;
    /**
     * Cleared by setPullingMode for down and up pulls, restored by resetPullingMode. While false,
     * trackMotionScroll ignores scroll deltas.
     */
    private boolean mScrollEnabled = true;

    /**
     * Base duration and per-row stagger for row animations, from resources.
     */
    private int ITEM_BASE_ANIM_DURATION = 300;
    private int ITEM_ANIM_OFFSET_TIME = 50;

    /**
     * Batch remove: each checked row's slide-out takes base plus offset times its order.
     */
    private int ITEM_BATCH_REMOVE_BASE_DURATION = 250;
    private int ITEM_BATCH_REMOVE_OFFSET_DURATION = 30;

    private AbsListView.OnScrollListener mOnScrollListener;

    /**
     * Drag-check target state, applied to rows the finger enters.
     */
    private boolean mEditModeFirstCheckItemState;
    /**
     * Checked state per data row, indexed by adapter position. null until edit mode or select-all
     * allocates it.
     */
    private boolean[] mCheckedItems;
    /**
     * First and last adapter positions of the current drag-check, -1 when none is active.
     */
    private int mEditModeFirstCheckItem = -1;
    private int mEditModeLastCheckItem = -1;

    private int mLastSlidingDirection;
    /**
     * Created at construction and shared by the long-press, press-clean and batch push messages.
     */
    private LongPressHandler mHandler = new LongPressHandler();

    /**
     * Guards startCountForLongPress so one gesture posts only one timer.
     */
    private boolean mLongPressStarted;
    // dialog
    private FloatDialog mFloatDlg;
    // Item after user long press
    private CharSequence[] mFloatMenuItems;
    private OnFloatMenuOnClickListener mFloatMenuClickListener;
    // Float Menu with the adapter
    private ListAdapter mFloatMenuAdapter;
    // Float Menu with the context adapter
    private FloatDialog.MenuAdapter mFloatMenuContextAdapter;
    /**
     * INVALID_COLOR means no mask tint, so the dialog shows with its default mask.
     */
    private int mCustomizedListItemBgMaskColor = INVALID_COLOR;
    // tool bar in edit mode
    private int mEditBarLayoutId;

    // Edit mode
    private boolean mLockClickEventInEditMode;

    private LinearLayout mHeaderView;
    private int mHeaderViewHeight;

    /**
     * The pull-release animator created by createHeaderAnim.
     */
    private ObjectAnimator mHeaderAnim;

    /**
     * True while an edge bounce or release animation owns mPullDistance. mListener clears it when
     * the animation ends.
     */
    private boolean mFlinging;

    /**
     * Up to 4 rows at the pulled end stretch. The arrays keep the original heights of header or
     * footer children per slot, with 0 meaning not saved.
     */
    private int SCALE_HEIGHT_COUNT = 4;
    private int[] mHeaderHeight = new int[SCALE_HEIGHT_COUNT * 2 + 2];
    private int[] mFooterHeight = new int[SCALE_HEIGHT_COUNT * 2 + 2];
    /**
     * Starts false and no method of this class sets it true, so scaleHeight always takes its
     * translation branch.
     */
    private boolean mEnableStretch = false;

    /**
     * Signed pull in pixels: positive for a pull at the top, negative at the bottom, 0 at rest.
     */
    private int mPullDistance;
    /**
     * Last value the HEADER_HEIGHT animation set, used to compute the change per frame.
     */
    private int mLastPosition;

    /**
     * true once the pull passes MIN_PULL_ANIMATION_HEIGHT. Sliding and long press stay out of the
     * way while it holds.
     */
    private boolean canIntercept() {
        return Math.abs(mPullDistance) > MIN_PULL_ANIMATION_HEIGHT;
    }

    /**
     * Pulling is off in edit mode, while a slide or drag-check holds the list, and while the float
     * menu is showing.
     */
    private boolean isPullAnimationAllowed() {
        return mPullAnimEnabled && !mInEditMode && !mLockScrollVertical
                && (null == mFloatDlg || !mFloatDlg.isShowing());
    }

    /**
     * Enabled the pull animation? Sometimes we want to shield some scenes in
     * which has the conflict
     * 
     * @param enabled true to enable, otherwise false
     */
    public void setPullAnimEnabled(boolean enabled) {
        mPullAnimEnabled = enabled;
    }

    public void hideDivider(boolean hide) {
        // invalidateViews rebinds the rows, and updateDivider then drops or restores each divider.
        mHideDivider = hide;
        invalidateViews();
    }

    // item update animation(move item transform down)
    public void startRemoveAnimation(int positionStart) {
        // Skips a start position outside the visible range, including the last visible row.
        if(positionStart >= getLastVisiblePosition()|| positionStart < getFirstVisiblePosition()){
            return;
        }
        ArrayList<Animation> animationList = new ArrayList<Animation>();
        Animation animation;
        // Child index of the first animated row: adapter position plus headers minus the first
        // visible position.
        final int startPosition = positionStart + getHeaderViewsCount()
                - this.getFirstVisiblePosition();
        int time = 0;

        int endPosition = getChildCount();

        for (int i = startPosition; i < endPosition; i++) {
            time++;
            // Each row from there to the bottom starts one own height lower and slides up. The
            // duration grows by one offset per row, e.g. 350, 400 and 450 ms with the defaults.
            animation = new TranslateAnimation(0, 0, getChildAt(i).getHeight(),
                    0);
            animation.setInterpolator(new DecelerateInterpolator(2f));
            animation.setDuration(ITEM_BASE_ANIM_DURATION + ITEM_ANIM_OFFSET_TIME
                    * time);
            animationList.add(animation);
        }

        for (int i = startPosition; i < endPosition; i++) {

            getChildAt(i).startAnimation(animationList.get(i - startPosition));

        }

    }

    // item update animation (move item transform up)
    public void startAddAnimation(int positionStart) {
        // Same range check and indexing as startRemoveAnimation, but the rows start one height
        // higher and slide down.
        if(positionStart >= getLastVisiblePosition()|| positionStart < getFirstVisiblePosition()){
            return;
        }
        ArrayList<Animation> animationList = new ArrayList<Animation>();
        Animation animation;
        final int startPosition = positionStart + getHeaderViewsCount()
                - this.getFirstVisiblePosition();
        int time = 0;

        int endPosition = getChildCount();

        for (int i = startPosition; i < endPosition; i++) {
            time++;
            animation = new TranslateAnimation(0, 0, -getChildAt(i).getHeight(),
                    0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration((ITEM_BASE_ANIM_DURATION + ITEM_ANIM_OFFSET_TIME
                    * time));
            animationList.add(animation);
        }

        for (int i = startPosition; i < endPosition; i++) {

            getChildAt(i).startAnimation(animationList.get(i - startPosition));
        }
    }

    private void setEditModeAnimation() {
        if (getChildCount() <= 0) {
            return;
        }
        Animation animation = new TranslateAnimation(
                -getChildAt(0).getWidth() / 8, 0, 0, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(ITEM_BASE_ANIM_DURATION);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        lac.setDelay(0.03f);
        this.setLayoutAnimation(lac);
    }

    // item edit mode animation
    private void startEditModeAnimation(boolean editMode) {

        // Visits every on-screen child, headers and footers included. Children that are neither
        // kind are skipped.
        View item;
        SlideView child;
        final int startPosition = 0;
        final int endPosition = getChildCount();

        for (int i = startPosition; i < endPosition; i++) {
            item = getChildAt(i);
            child = getSlideView(item);
            // Plain SlideView rows animate their check column. SlideViewEx rows only show or hide
            // it.
            if (item instanceof SlideView) {
                child.startEditModeAnimation(editMode);
            } else if (item instanceof SlideViewEx) {
                child.showCheckItem(editMode);
            }
        }

    }

    // batch remove animation
    public void startBatchRemoveAnimation() {

        // Needs mCheckedItems from edit mode. startPosition is the child index of the first data
        // row on screen, and endPosition stops before any footer.
        int startPosition = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition());
        int endPosition = Math.min(getChildCount(),
                mCheckedItems.length + getHeaderViewsCount() - getFirstVisiblePosition());
        int count = 0;
        AnimatorSet animatorSet = new AnimatorSet();
        // Adapter position of child 0, so child i is adapter row i + firstVisiblePos. Example: 1
        // header, first visible 0, gives -1, and child 1 is row 0.
        int firstVisiblePos = getFirstVisiblePosition() - getHeaderViewsCount();
        ArrayList<Animator> animationList = new ArrayList<Animator>();

        for (int i = startPosition; i < endPosition; i++) {
            // A checked row slides right by its width while fading to 0. The slide's duration
            // grows with how many checked rows came before it.
            if (mCheckedItems[i + firstVisiblePos]) {
                Animator animator = ObjectAnimator.ofFloat(
                        getChildAt(i), View.TRANSLATION_X, 0, getChildAt(i)
                                .getWidth());
                animator.setDuration(ITEM_BATCH_REMOVE_BASE_DURATION
                        + ITEM_BATCH_REMOVE_OFFSET_DURATION * count);
                animatorSet.playTogether(animator);

                animator = ObjectAnimator.ofFloat(getChildAt(i),
                        View.ALPHA, 1, 0);
                animator.setDuration(ITEM_BATCH_REMOVE_BASE_DURATION);
                animatorSet.playTogether(animator);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animationList.add(animatorSet);

                ++count;
            }
        }

        // Nothing checked on screen means nothing to animate or push.
        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            Animator anim = animationList.get(i);
            anim.start();
        }

        // The push-in starts as the last slide-out ends. Example: 3 checked rows, 250 + 30*3 = 340
        // ms with the defaults.
        mHandler.postDelayed(mBatchPushEvent,
                ITEM_BATCH_REMOVE_BASE_DURATION + ITEM_BATCH_REMOVE_OFFSET_DURATION
                        * count);
    }

    /**
     * Posted by startBatchRemoveAnimation on mHandler.
     */
    private final Runnable mBatchPushEvent = new Runnable() {
        @Override
        public void run() {
            startBatchPushInAnimation();
        }
    };

    private void startBatchPushInAnimation() {
        // Same child to adapter index mapping as startBatchRemoveAnimation.
        int startPosition = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition());
        int animCount = 0;
        int firstVisiblePos = getFirstVisiblePosition() - getHeaderViewsCount();
        // Footers on screen have no check slot.
        int endPosition = Math.min(getChildCount(), mCheckedItems.length - firstVisiblePos);
        ArrayList<Animator> animationList = new ArrayList<Animator>();
        int times = 0;

        // times counts the checked rows met so far. Each run of unchecked rows after them moves up
        // by its own height times that count.
        for (int i = startPosition; i < endPosition; i++) {
            if (mCheckedItems[i + firstVisiblePos]) {
                times++;
            } else {
                if (times == 0) {
                    continue;
                } else {
                    int j = i;

                    // move the following unchecked items up by the number of
                    // checked items above them
                    for (; j < endPosition; j++) {
                        // Example: rows a checked, b, c checked, d. b moves up one height and d
                        // two.
                        if (!mCheckedItems[j + firstVisiblePos]) {
                            int viewHeight = getChildAt(j).getHeight();
                            Animator animation = ObjectAnimator
                                    .ofFloat(getChildAt(j), View.TRANSLATION_Y,
                                            0, -viewHeight * times);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animationList.add(animation);

                            ++animCount;
                        } else {
                            break;
                        }
                    }

                    // Resumes the outer loop at the checked row that ended the run.
                    i = j - 1;
                }
            }
        }

        for (int i = 0; i < animCount; i++) {
            Animator anim = animationList.get(i);
            anim.start();
        }
    }

    private void finishAnimateDividerHeight() {
        int startPosition = 0;
        int endPosition = getChildCount();

        View item;
        SlideView slideItem;

        int orgHeight = getDividerHeight();

        for (int i = startPosition; i < endPosition; i++) {
            item = getChildAt(i);
            slideItem = getSlideView(item);
            if (slideItem != null) {
                slideItem.setDividerHeight(orgHeight);
            }
        }

        startRemoveAnimation(getFirstVisiblePosition());
    }

    /**
     * Pull distance at release, recorded by createHeaderAnim. It scales the bounce.
     */
    private int mBounceDistance = 0;
    private int BOUNCE_ANIM_RUSH_DURATION = 50;
    private int BOUNCE_ANIM_BACK_DURATION = 200;
    private int BOUNCE_ANIM_DISTANCE = 30;

    /**
     * Moves every on-screen SlideView row up and back. Headers and footers stay put. All rows rise
     * together, then fall together, with later rows returning more slowly.
     */
    public void bounceAnimation() {
        int startPosition = 0;
        int endPosition = getChildCount();

        View item;
        SlideView slideItem;

        AnimatorSet animSetCollection = new AnimatorSet();
        AnimatorSet.Builder animBuilderGo = null;
        AnimatorSet.Builder animBuilderBack = null;

        AnimatorSet animSetGo = new AnimatorSet();
        AnimatorSet animSetBack = new AnimatorSet();

        int count = 0;

        // Example: a 75 px pull, a 150 px maximum and a 30 px bounce give 75/150*30 = 15 px.
        float bounceDistance = (float) mBounceDistance
                / (float) ITEM_PULL_MAX_DISTANCE * BOUNCE_ANIM_DISTANCE;

        for (int i = startPosition; i < endPosition; i++) {
            item = getChildAt(i);
            slideItem = getSlideView(item);
            if (slideItem != null) {
                Animator rushGo = ObjectAnimator.ofFloat(item,
                        View.TRANSLATION_Y, 0, -bounceDistance);
                rushGo.setDuration(BOUNCE_ANIM_RUSH_DURATION);
                rushGo.setInterpolator(new AccelerateDecelerateInterpolator());

                Animator backGo = ObjectAnimator.ofFloat(item,
                        View.TRANSLATION_Y, -bounceDistance, 0);
                // Each row's return takes longer by ITEM_ANIM_OFFSET_TIME, e.g. 200, 250 and 300
                // ms.
                backGo.setDuration(BOUNCE_ANIM_BACK_DURATION
                        + ITEM_ANIM_OFFSET_TIME * count);
                backGo.setInterpolator(new DecelerateInterpolator());

                if (animBuilderGo == null) {
                    animBuilderGo = animSetGo.play(rushGo);
                } else {
                    animBuilderGo = animBuilderGo.with(rushGo);
                }

                if (animBuilderBack == null) {
                    animBuilderBack = animSetBack.play(backGo);
                } else {
                    animBuilderBack = animBuilderBack.with(backGo);
                }

                count++;
            }
        }

        // The go set ends before the back set starts.
        animSetCollection.play(animSetGo).before(animSetBack);
        animSetCollection.start();
    }

    private final Runnable mBounceEvent = new Runnable() {
        @Override
        public void run() {

            if (mHeaderAnim != null) {
                mHeaderAnim.end();
                mHeaderAnim = null;
            }

            if (isSlideLoadingMode()) {
                if (mHeaderViewState != STATE_HEADER_VIEW_HIDE) {
                    hideHeaderView();
                }
            }
            mPullDistance = 0;
            bounceAnimation();
        }
    };

    private void startFinishAnimate() {

        // No pull to release, or an edge bounce or release animation already running, means
        // nothing new starts.
        if (mPullDistance == 0 || mFlinging) {
            return;
        }

        // Animates mPullDistance back to 0 through HEADER_HEIGHT, and mListener resets the pulling
        // mode at the end.
        createHeaderAnim();
        startHeaderAnim();
    }

    private int HEADER_BACK_ANIM_DURATION = 300;

    /**
     * Obtained lazily. Every event of the gesture is added.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * With isMove, position is a move's delta, and canPull turns it into a new mPullDistance or
     * rejects it. Otherwise an animation has already set mPullDistance and position is not read.
     */
    private void scaleHeight(int position, boolean isMove) {
        int distance = 0;
        boolean isDown = false;
        boolean isUp = false;
        int scaledHeight = 0;

        if (isMove) {
            if (!canPull(position)) {
                return;
            }
        }

        // Translation branch: the whole list shifts by a third of the pull. Example: a 90 px pull
        // moves the list 30 px.
        if (!mEnableStretch || (mPullingMode == PULLING_MODE_PUSH)) {
            int originDistance = (mPullDistance / 3);
            setTranslationY(originDistance);

            // Back at rest with no animation running, the mode and saved heights reset and
            // scrolling resumes.
            if (mPullDistance == 0 && !mFlinging) {
                resetPullingMode();
            }
            return;
        }

        int count = getChildCount();

        // At most SCALE_HEIGHT_COUNT rows stretch, fewer when fewer children exist.
        count = count < SCALE_HEIGHT_COUNT ? count : SCALE_HEIGHT_COUNT;

        int[] itemHeightList = new int[count];

        isDown = mPullingMode == PULLING_MODE_DOWN;
        isUp = mPullingMode == PULLING_MODE_UP;

        distance = this.mPullDistance >= 0 ? this.mPullDistance
                : -this.mPullDistance;

        for (int i = 0; i < count; i++) {
            // distance / 40 is integer division before the 10% step per row. Example: 150 gives 3,
            // then 2, 2 and 2 px.
            scaledHeight = (int) (distance / MAX_ITEM_HEIGHT_RATIO * (1 - i
                    * 0.1));

            itemHeightList[i] = scaledHeight;
        }

        if (isDown) {
            // While pulled, layout stays pinned to the top, or to the bottom below, so the extra
            // height grows away from that end.
            mLayoutMode = this.mPullDistance != 0 ? LAYOUT_FORCE_TOP : LAYOUT_NORMAL;
            if (mPullDistance == 0 && !mFlinging) {
                resetPullingMode();
            }
        }

        if (isUp) {
            mLayoutMode = this.mPullDistance != 0 ? LAYOUT_FORCE_BOTTOM : LAYOUT_NORMAL;
            if (mPullDistance == 0 && !mFlinging) {
                resetPullingMode();
            }
        }

        if (isUp) {
            // Up pulls stretch from the last child upward. A child that is not a SlideView, such
            // as a footer, has its height raised instead.
            for (int i = 0, lastPos = getChildCount() - 1; i < count; i++, lastPos--) {
                final View item = getChildAt(lastPos);
                final SlideView slideItem = getSlideView(item);
                if (itemHeightList[i] >= 0) {
                    if (slideItem != null) {
                        slideItem.setSpaceHeight(itemHeightList[i]);
                    } else {
                        setFooterViewPadding(item, itemHeightList[i], i);
                    }
                }
            }
        } else {
            // Down pulls stretch from the first child. Header children get a height change
            // instead.
            for (int i = 0, child = 0; i < count; i++, child++) {
                final View item = getChildAt(child);
                final SlideView slideItem = getSlideView(item);
                if (itemHeightList[i] >= 0) {
                    if (slideItem != null) {
                        slideItem.setSpaceHeight(itemHeightList[i]);
                    } else {
                        setHeaderViewPadding(itemHeightList[i], i);
                    }
                }
            }
        }
    }

    private boolean isBottom() {
        boolean isBottom = false;
        // With footers, the list is at the bottom when the last footer ends inside the bottom
        // padding and the last position is visible. Without footers, the last child must end
        // there.
        if (getFooterViewsCount() > 0) {
            // getAdapter is a HeaderViewListAdapter whenever footers exist, because ListView wraps
            // the adapter in one.
            FixedViewInfo info = ((HeaderViewListAdapter)getAdapter()).
                    mFooterViewInfos.get(getFooterViewsCount() - 1);
            if (info.view.getBottom() <= getHeight() - getListPaddingBottom()
                    && getLastVisiblePosition() + 1 >= getCount()) {
                isBottom = true;
            }
        } else {
            View view = getChildAt(getChildCount() - 1);
            if (view != null && getFirstVisiblePosition() + getChildCount() == getCount()
                    && view.getBottom() <= getHeight() - getListPaddingBottom()) {
                isBottom = true;
            }
        }
        return isBottom;
    }

    private boolean isTop() {
        boolean isTop = false;
        // Mirror of isBottom: the first header, or first child, starts at or below the top padding
        // while position 0 is visible.
        if (getHeaderViewsCount() > 0) {
            FixedViewInfo info = ((HeaderViewListAdapter)getAdapter()).mHeaderViewInfos.get(0);
            if (info.view.getTop() >= getListPaddingTop() && getFirstVisiblePosition() == 0) {
                isTop = true;
            }
        } else {
            View view = getChildAt(0);
            if (view != null && getFirstVisiblePosition() == 0
                    && view.getTop() >= getListPaddingTop()) {
                isTop = true;
            }
        }
        return isTop;
    }

    private void setPullingMode(int position) {
        // A mode is chosen only at rest (mPullDistance 0), so a running pull keeps its direction
        // even if the delta changes sign.
        if (position > 0 && isTop() && mPullDistance == 0) {
            mPullingMode = PULLING_MODE_DOWN;
            enableScroll(false);
        }

        // Bottom pull only if the top is not also visible. Scrolling stops while it lasts.
        if (position < 0 && isBottom() && mPullDistance == 0 && !isTop()) {
            mPullingMode = PULLING_MODE_UP;
            enableScroll(false);
        }

        // Content fits on screen with both ends visible. Push mode keeps scrolling enabled and
        // only ever translates.
        if (position < 0 && mPullDistance == 0 && isBottom() && isTop()) {
            mPullingMode = PULLING_MODE_PUSH;
        }
    }

    /**
     * Ends a pull: saved heights are forgotten, so the next stretch saves fresh originals, and
     * scrolling resumes.
     */
    private void resetPullingMode() {
        mPullingMode = -1;
        resetHeaderHeight();
        resetFooterHeight();
        enableScroll(true);
    }

    private boolean canPull(int position) {
        // position here is a move's delta, positive when the finger moves down.
        setPullingMode(position);
        boolean isDown = mPullingMode == PULLING_MODE_DOWN;
        boolean isUp = mPullingMode == PULLING_MODE_UP;
        boolean isPush = mPullingMode == PULLING_MODE_PUSH;

        // No mode or a zero delta means no pull.
        if (mPullingMode == -1) {
            return false;
        }
        if (position == 0) {
            return false;
        }

        // At the maximum, a further pull outward is rejected, while a move back still passes.
        if (isDown && mPullDistance >= ITEM_PULL_MAX_DISTANCE && position > 0) {
            return false;
        }

        if (isUp && mPullDistance <= -ITEM_PULL_MAX_DISTANCE && position < 0) {
            return false;
        }
        int times = Math.abs(mPullDistance) / MAX_ITEM_HEIGHT_RATIO
                / INFINITE_PULL_DISTANCE_DECREMENT + 1;

        // Down mode: outward deltas are divided by times, deltas back apply in full, and the
        // result is clamped to [0, max]. Example: max 150, pull 140, delta +20 gives 160, clamped
        // to 150. A delta of -200 gives 0.
        if (isDown && mPullDistance >= 0) {
            if (position > 0) // pull down
            {
                mPullDistance += position / times;
            } else {
                mPullDistance += position;
            }

            if (mPullDistance > ITEM_PULL_MAX_DISTANCE) {
                mPullDistance = ITEM_PULL_MAX_DISTANCE;
            } else if (mPullDistance < 0) {
                mPullDistance = 0;
            }
        }

        // Up and push mirror down mode with the range clamped to [-max, 0].
        if (isUp || isPush) {
            if (position < 0) // pull up or push
            {
                mPullDistance += position / times;
            } else {
                mPullDistance += position;
            }
            if (mPullDistance < -ITEM_PULL_MAX_DISTANCE) {
                mPullDistance = -ITEM_PULL_MAX_DISTANCE;
            } else if (mPullDistance > 0) {
                mPullDistance = 0;
            }
        }

        return true;

    }

    /**
     * Shared by the edge bounce set and the release animator. Only the end callback acts.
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

        // Ending clears mFlinging first, so resetPullingMode can run and later pulls and releases
        // are allowed.
        @Override
        public void onAnimationEnd(Animator animation) {
            mFlinging = false;
            resetPullingMode();
        }
    };

    private void setHeaderHeight(int height, int position) {
        // The original height is saved once per slot, so each stretch adds to it instead of
        // compounding.
        if (mHeaderHeight[position] == 0) {
            mHeaderHeight[position] = height;
        }
    }

    private void resetHeaderHeight() {
        for (int i = 0; i < mHeaderHeight.length; ++i) {
            mHeaderHeight[i] = 0;
        }
    }

    private void setFooterHeight(int height, int position) {
        if (mFooterHeight[position] == 0) {
            mFooterHeight[position] = height;
        }
    }

    private void resetFooterHeight() {
        for (int i = 0; i < mFooterHeight.length; ++i) {
            mFooterHeight[i] = 0;
        }
    }

    private void setHeaderViewPadding(int padding, int position) {
        // Slots are child indexes from the top. The bound check uses mFooterHeight, which has the
        // same length as mHeaderHeight.
        if (position >= 0 && position < mFooterHeight.length) {
            final View view = getChildAt(position);
            // The first call saves the child's current height. Later calls set height to that
            // original plus padding.
            setHeaderHeight(view.getHeight(), position);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = mHeaderHeight[position] + padding;
            view.setLayoutParams(params);
        }
    }

    /**
     * Same as setHeaderViewPadding, but for children counted from the bottom.
     */
    private void setFooterViewPadding(View view, int padding, int position) {
        if (null != view && position >= 0 && position < mFooterHeight.length) {
            setFooterHeight(view.getHeight(), position);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = mFooterHeight[position] + padding;
            view.setLayoutParams(params);
        }
    }

    /**
     * Lets ObjectAnimator drive mPullDistance. get returns the last value set, which keeps the
     * property consistent for the animator.
     */
    private static Property<ListViewX, Integer> HEADER_HEIGHT = new IntProperty<ListViewX>(
            "HeaderHeight") {
        @Override
        public Integer get(ListViewX object) {
            return object.mLastPosition;
        }

        @Override
        public void setValue(ListViewX object, int value) {
            // The change since the last frame. Example: going from 90 toward 0, a frame at 60
            // gives -30, then mPullDistance becomes 60.
            int position = value - object.mLastPosition;
            object.mLastPosition = value;
            object.mPullDistance = value;
            if (object.isSlideLoadingMode()) {
                if (object.mHeaderViewState != STATE_HEADER_VIEW_HIDE) {
                    object.updateHeaderView(position);
                }
            }
            // position is not read when isMove is false, and scaleHeight uses the new
            // mPullDistance.
            object.scaleHeight(position, false);
        }
    };

    private void startFlingAnim(int velocityY) {
        mFlinging = true;

        int highPoint = 0;
        if (mEnableStretch && (mPullingMode != PULLING_MODE_PUSH)) {
            highPoint = mPullDistance + velocityY
                    * HEADER_BACK_ANIM_DURATION / 15000;
        } else {
            highPoint = mPullDistance + velocityY
                    * HEADER_BACK_ANIM_DURATION / 8000;
        }

        mLastPosition = mPullDistance;

        ObjectAnimator animatorGo = ObjectAnimator.ofInt(this, HEADER_HEIGHT,
                new int[] {
                        mPullDistance, highPoint
                });

        animatorGo.setDuration(HEADER_BACK_ANIM_DURATION / 2);
        animatorGo.setInterpolator(new LinearInterpolator());

        ObjectAnimator animatorBack = ObjectAnimator.ofInt(this, HEADER_HEIGHT,
                new int[] {
                        highPoint, 0
                });
        animatorBack.setDuration(HEADER_BACK_ANIM_DURATION);
        animatorBack.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(mListener);
        animSet.play(animatorGo).before(animatorBack);
        animSet.start();

    }

    private void createHeaderAnim() {
        // Records the pull for bounceAnimation. mLastPosition starts at the current pull so the
        // first frame's delta is relative to it.
        mBounceDistance = mPullDistance;
        mLastPosition = mPullDistance;
        // Runs from the current pull to 0 over HEADER_BACK_ANIM_DURATION, slowing near the end.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, HEADER_HEIGHT,
                new int[] {
                        mPullDistance, 0
                });
        animator.setDuration(HEADER_BACK_ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(mListener);
        mHeaderAnim = animator;
    }

    private void startHeaderAnim() {
        // Marks an animation running before start, so repeated release calls are ignored until
        // mListener clears the flag.
        mFlinging = true;
        if (mHeaderAnim != null) {
            mHeaderAnim.start();
        }
    }

}
