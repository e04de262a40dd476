/*
 * Groups preferences under a header. A theme flag chooses between two behaviours: when the flag is
 * off, layout, selectability and binding all fall through to the superclass. When it is on, the
 * constructor reads the layout, spacer and height attributes into fields, which the layout and
 * selectability overrides then return. onBindView then sizes a spacer view based on which text
 * views are visible.
 */
package android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.internal.R;

/**
 * Category is a group of Preferences.
 */
/** @hide */
public class PreferenceCategory extends PreferenceGroup {

    private static final String TAG = "PreferenceCategory";

    /**
     * PreferenceCategory could be customized with flexible layout.
     * below flag will be used:
     */
    private boolean mCustomizedFlag; // true ?  use customized : just refer to super class

    /**
     * Attrs for the customized layout,
     * if the theme does not enable customization, will just follow super class behavior.
     * -------
     * 1. LayoutResource     R.attr.layout
     * 2. NoSelectable         Use minHeight set for calculate selectable
     * 3. Spacer visibility and height when title and summary are hidden
     */

    private int mLayoutId;
    private boolean mSelectable;

    private boolean mShowSpace;
    private int mNoTextHeight;

    private Context mContext;

    /** @hide */
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;

        // The theme flag is read once at construction, so a later theme change does not switch an
        // existing category between modes.
        final TypedArray currentTheme = mContext.obtainStyledAttributes(R.styleable.Theme);
        mCustomizedFlag = currentTheme.getBoolean(326, false);
        currentTheme.recycle();

        // While the super constructor runs, mCustomizedFlag is still false, so any override called
        // from there defers to the superclass.
        if (mCustomizedFlag) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCategory, defStyleAttr, defStyleRes);
            mLayoutId = a.getResourceId(5, -1);

            int layoutId = super.getLayoutResource();
            int categorylayout = a.getResourceId(7, -1);
            // If the base class's layout differs from the category layout attribute, the base
            // class's layout replaces the one read above; if they are equal, mLayoutId keeps that
            // value.
            if (layoutId != categorylayout)
                mLayoutId = layoutId;

            mShowSpace = a.getBoolean(0, false);
            mNoTextHeight = a.getDimensionPixelSize(6, -1);
            int minH = a.getDimensionPixelSize(1, -1);
            // With the default of -1 or any non-positive height, the category is not selectable.
            mSelectable = minH > 0;
            setSelectable(mSelectable);
            a.recycle();
        }
    }

    /** @hide */
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /** @hide */
    public PreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    /** @hide */
    public PreferenceCategory(Context context) {
        this(context, null);
    }

    @Override
    protected boolean onPrepareAddPreference(Preference preference) {
        if (preference instanceof PreferenceCategory) {
            // Nested categories are rejected with an exception before the superclass gets to
            // accept or refuse the child.
            throw new IllegalArgumentException("Cannot add a PreferenceCategory directly to a PreferenceCategory");
        }
        return super.onPrepareAddPreference(preference);
    }

    /**
     * A category should never be enabled nor disabled (otherwise its label would be disabled).
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /** @hide */
    @Override
    public boolean shouldDisableDependents() {
        // This uses the superclass's real enabled state, because isEnabled here always returns
        // false and would otherwise make every dependent disabled.
        return !super.isEnabled();
    }

    // Customized layout support: override 3 methods
    @Override
    public void setLayoutResource(int layoutResId) {
        if (mCustomizedFlag) {
            // In customized mode the superclass's layout is left unchanged, and onCreateView
            // inflates mLayoutId itself.
            mLayoutId = layoutResId;
        } else {
            super.setLayoutResource(layoutResId);
        }
    }

    /** @hide */
    @Override
    public int getLayoutResource() {
        if (mCustomizedFlag) {
            return mLayoutId;
        } else {
            return super.getLayoutResource();
        }
    }

    @Override
    public boolean isSelectable() {
        if (mCustomizedFlag) {
            return mSelectable;
        } else {
            return super.isSelectable();
        }
    }

    /** @hide */
    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing layout attribute leaves mLayoutId at -1, which falls back to the superclass
        // view.
        if (mCustomizedFlag && mLayoutId > 0) {
            return inflater.inflate(mLayoutId, parent, false);
        } else {
            return super.onCreateView(parent);
        }
    }

    /** @hide */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (!mCustomizedFlag) {
            return;
        }

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        View spacer = view.findViewById(R.id.spacer);

        if (spacer == null) {
            return;
        }

        // summary visible
        if ((summaryView != null) && (summaryView.getVisibility() == View.VISIBLE)) {
            // When both summary and title are visible, the spacer is always shown; when only one
            // of them is visible, mShowSpace decides.
            if ((titleView != null) && (titleView.getVisibility() == View.VISIBLE)) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (mShowSpace) {
                    spacer.setVisibility(View.VISIBLE);
                } else {
                    spacer.setVisibility(View.GONE);
                }
            }
        }
        // only title visible
        else if ((titleView != null) && (titleView.getVisibility() == View.VISIBLE)) {
            if (mShowSpace) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.GONE);
            }
        }
        // no text shown: spacer takes the empty layout height
        else {
            // When neither text view is visible, the spacer stays in place so the row keeps a
            // height.
            spacer.setVisibility(View.VISIBLE);

            // The spacer's layout params must be LinearLayout.LayoutParams, or this cast throws.
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) spacer.getLayoutParams();
            // If the height attribute is absent, -1 is assigned, which equals MATCH_PARENT.
            lParams.height = mNoTextHeight;
            spacer.setLayoutParams(lParams);
        }
    }

}
