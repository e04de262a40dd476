/*
 * Starts a flip-in animation whenever the view becomes visible, using the duration and
 * interpolator set beforehand; with the default duration of 0 it never animates.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * A TextView that flips into view, about its x axis, each time it becomes visible, over the set
 * duration and with the set interpolator.
 */
public class AnimTextView extends TextView {

    private long mDuration;
    private Interpolator mInterpolator;

    public AnimTextView(Context context) {
        this(context, null);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback also fires when an ancestor changes visibility; the attached check skips
        // changes made before the view is in a window.
        if (visibility == VISIBLE && mDuration > 0 && isAttachedToWindow()) {
            // Starting edge-on, at 90 degrees, makes each new showing replay the whole flip.
            setRotationX(90f);
            animate().rotationX(0f).setDuration(mDuration).setInterpolator(mInterpolator).start();
        }
    }
}
