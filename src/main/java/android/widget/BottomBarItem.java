/*
 * Keeps an enabled text colour and an optional disabled colour, applies whichever one matches the
 * enabled state, and forwards the bar's selection to a single listener.
 */
package android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * An item of a {@link BottomTabBar}: a text label that the bar presses and selects, telling its
 * {@link OnSelectedListener}. A disabled item shows the disabled text colour.
 */
public class BottomBarItem extends TextView {

    /**
     * Interface to listen for the selection of an item.
     */
    public interface OnSelectedListener {

        void onSelected(BottomBarItem item, boolean selected);
    }

    private OnSelectedListener mOnSelectedListener;
    private ColorStateList mItemTextColor;
    private int mTextDisabledColor;
    private boolean mHasTextDisabledColor;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // Stored so that it can be restored when the item is enabled again after showing the
        // disabled colour.
        mItemTextColor = colors;
        updateTextColor();
    }

    public void setTextDisabledColor(int color) {
        mTextDisabledColor = color;
        mHasTextDisabledColor = true;
        updateTextColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateTextColor();
    }

    /**
     * Marks the item as the focused (highlighted) one of its bar.
     */
    public void setFocused(boolean focused) {
        // Uses the view's selected state, so a colour list keyed on that state shows the
        // highlight.
        setSelected(focused);
    }

    /**
     * Called by the bar when a press on this item ends inside it.
     */
    void performSelected(boolean selected) {
        // With no listener set, the selection is dropped.
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(this, selected);
        }
    }

    /**
     * Goes through super.setTextColor so that the override above does not overwrite the stored
     * enabled colour. When neither colour applies, the current colour is left as it is.
     */
    private void updateTextColor() {
        if (!isEnabled() && mHasTextDisabledColor) {
            super.setTextColor(ColorStateList.valueOf(mTextDisabledColor));
        } else if (mItemTextColor != null) {
            super.setTextColor(mItemTextColor);
        }
    }
}
