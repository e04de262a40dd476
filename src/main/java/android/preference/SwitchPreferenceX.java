package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * {@link SwitchPreference} that persists the switch widget's checked changes
 * and forwards them to a {@link CompoundButton.OnCheckedChangeListener}.
 */

public class SwitchPreferenceX extends SwitchPreference
        implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SwitchPreferenceX.class.getSimpleName();
    /**
     * This is the last state seen by this class and is used to skip duplicate persists.
     */
    private boolean mSwitchChecked;
    private CompoundButton.OnCheckedChangeListener mClientListener;

    /** @hide */
    public SwitchPreferenceX(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** @hide */
    public SwitchPreferenceX(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** @hide */
    public SwitchPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @hide */
    public SwitchPreferenceX(Context context) {
        super(context);
    }

    /**
     * Set a client listener.
     *
     * @param listener client listener.
     * @hide
     */
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        mClientListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        /*
         * Persist the new state only when the switch's checked state
         * actually differs from the last known state.
         */
        boolean needPreferenceNotify = mSwitchChecked != isChecked;

        if (needPreferenceNotify) {
            mSwitchChecked = isChecked;
            // This persists the value and updates the checked state the next bind shows.
            setChecked(isChecked);
        }

        /*
         * Notify client listener if it's not null. We always notify it with
         * the same checked state whenever the switch's checked state changes.
         */
        if (mClientListener != null) {
            // The client hears every callback, including ones whose state matched the last known
            // value.
            mClientListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    /** @hide */
    @Override
    protected void onClick() {
        // clicks on the row are ignored; the switch widget handles toggling
        Log.d(TAG, "onClick is called");
    }

    /** @hide */
    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        Switch switchWidget = (Switch) view.findViewById(
                android.R.id.switch_widget);
        if (switchWidget != null) {
            // The widget itself takes taps, since clicks on the row are ignored.
            switchWidget.setClickable(true);
            // The tracked state is reset to the preference value each time the view is created.
            mSwitchChecked = mChecked;
            switchWidget.setChecked(mSwitchChecked);
        }
        return view;
    }

    /** @hide */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View v = view.findViewById(android.R.id.switch_widget);
        // The listener is set after super.onBindView, so it replaces whatever the superclass
        // bound. Checkable widgets that are not Switch get no listener.
        if ((v != null) && (v instanceof Checkable)) {
            if (v instanceof Switch) {
                final Switch switchView = (Switch) v;
                switchView.setOnCheckedChangeListener(this);
            }
        }
    }
}
