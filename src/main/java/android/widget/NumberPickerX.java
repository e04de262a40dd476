/*
 * Wraps NumberPicker so that the value-change callback receives this NumberPickerX instead of the
 * plain NumberPicker. Callers register the nested listener type, and each platform callback is
 * forwarded to it.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel picker used by the X dialogs. It is a NumberPicker whose change callback reports the
 * NumberPickerX itself to a {@link NumberPickerX.OnValueChangeListener}.
 */
public class NumberPickerX extends NumberPicker {

    /**
     * Interface to listen for changes of the current value.
     */
    public interface OnValueChangeListener {

        /**
         * Called upon a change of the current value by the user; setValue does not call it.
         */
        void onValueChange(NumberPickerX picker, int oldVal, int newVal);
    }

    public NumberPickerX(Context context) {
        super(context);
    }

    public NumberPickerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        // The anonymous adapter forwards to the caller's listener and substitutes the outer
        // NumberPickerX for the platform picker argument. Each call replaces the previously
        // registered adapter, so only the most recent listener is notified.
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerX.this, oldVal, newVal);
            }
        });
    }
}
