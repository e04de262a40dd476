/*
 * Fills a preference list slot with a fixed placeholder layout that the user cannot select. Every
 * constructor chains down to the four-argument one, which stores the context used later for
 * inflation.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.internal.R;

/**
 * This Preference provides an empty placeholder for invisible preferences.
 */
public class PlaceHolderPreference extends Preference {

    private Context mContext;

    /** @hide */
    public PlaceHolderPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Marking the row non-selectable means the list does not treat it as an item the user can
        // pick.
        setSelectable(false);
    }

    /** @hide */
    public PlaceHolderPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /** @hide */
    public PlaceHolderPreference(Context context, AttributeSet attrs) {
        // Passing 0 as the default style attribute means no theme style is applied by default.
        this(context, attrs, 0);
    }

    /** @hide */
    public PlaceHolderPreference(Context context) {
        this(context, null);
    }

    /** @hide */
   @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The fixed layout is inflated regardless of any layout resource set on the preference,
        // and attachToRoot is false so the list can attach the row itself.
        return inflater.inflate(R.layout.preference_placeholder_xui,
                parent, false);
    }

    /** @hide */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
