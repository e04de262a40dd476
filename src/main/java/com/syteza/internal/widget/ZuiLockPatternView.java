/*
 * Pattern-lock view that draws each cell's inner dot itself and leaves the outer ring and the
 * error animation to a Listener. init must run before drawCircle, startErrorAnim or
 * updateBreathData, because it supplies the paint and listener that those methods use.
 * updateBreathData lets the listener fill mStates, then starts or stops a shared "breathing"
 * animator. That animator rewrites each state's centerScale and invalidates the view, and resets
 * every scale to 1 when it is cancelled or ends. ZuiCellState holds the offsets and scale that
 * drawCircle takes as transX, transY and centerScale.
 */
package com.syteza.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ZuiLockPatternView extends View
{
    private static final String TAG = ZuiLockPatternView.class.getSimpleName();

    public static final long PATTERN_CLEAR_TIMEOUT_MS = 1000L;
    private Paint mPaint;

    private int mInnerDotSize;
    private int mDelayPatternSize = 0;

    private int mPathColorStart;
    private int mPathColorEnd;

    /**
     * Filled by the listener in updateBreathData; the breathing animator mutates these objects in
     * place.
     */
    private List<ZuiCellState> mStates = new ArrayList();
    private ValueAnimator mBreatheAnim;
    private boolean mCheckFinished = false;

    private Listener mListener;

    public static interface Listener {
        void onDrawOuterCircle(Canvas canvas, float x, float y, float radius,
                boolean partOfPattern, float alpha);
        void onStartErrorAnim();
        void onUpdateBreathData(List<ZuiCellState> states);
    }

    /**
     * Per-cell drawing adjustments: an offset of the inner dot from the cell centre and a
     * multiplier on its radius.
     */
    public static class ZuiCellState {
        public float transX = 0.0f;
        public float transY = 0.0f;
        public float centerScale = 1.0f;
    }

    /**
     * CLAMP keeps the end colours past the ends of the segment, so the stroke runs from
     * mPathColorStart at the start point to mPathColorEnd at the end.
     */
    protected LinearGradient getLinearGradient(float startX, float startY, float endX, float endY) {
        return new LinearGradient(startX, startY, endX, endY, mPathColorStart, mPathColorEnd, Shader.TileMode.CLAMP);
    }
    protected void setDelayPatternSize(int delayPatternSize) {
        mDelayPatternSize = delayPatternSize;
    }
    protected int getDelaypatternSize() {
        return mDelayPatternSize;
    }

    protected void setCheckFinished(boolean checkFinished) {
        mCheckFinished = checkFinished;
    }

    protected boolean isCheckFinished() {
        return mCheckFinished;
    }

    public ZuiLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(AttributeSet attrs, int pathColor, Paint paint, Listener listener)
    {
        // mContext is the View's own context field, filled by the super constructor.
        TypedArray a = this.mContext.obtainStyledAttributes(attrs, com.syteza.internal.R.styleable.LockPatternView);
        Resources resources = getResources();

        this.mPathColorStart = resources.getColor(com.syteza.internal.R.color.lock_pattern_view_path_start_color);
        // A colour set in the styled attributes overrides the resource default.
        this.mPathColorStart = a.getColor(5, this.mPathColorStart);

        this.mPathColorEnd = resources.getColor(com.syteza.internal.R.color.lock_pattern_view_path_end_color);
        this.mPathColorEnd = a.getColor(6, this.mPathColorEnd);
        // A caller colour that differs replaces the end colour, and the start colour becomes the
        // same RGB at alpha 20 of 255; for pathColor 0xFF2196F3 the start is 0x142196F3, so the
        // path fades in from almost transparent.
        if (this.mPathColorEnd != pathColor) {
            this.mPathColorEnd = pathColor;
            this.mPathColorStart = Color.argb(20, Color.red(this.mPathColorEnd), Color.green(this.mPathColorEnd), Color.blue(this.mPathColorEnd));
        }
        a.recycle();

        this.mInnerDotSize = getResources().getDimensionPixelSize(com.syteza.internal.R.dimen.lock_pattern_dot_radius);

        this.mPaint = paint;
        // The paint is the caller's object, so these stroke settings also change it for anyone
        // else holding it.
        this.mPaint.setStrokeWidth(2.0f);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);

        this.mListener = listener;
    }

    public void drawCircle(Canvas canvas, float centerX, float centerY,
            float radius, boolean partOfPattern, float alpha,
            float transX, float transY, float centerScale, boolean isInStealthMode) {
        // The ring is drawn with STROKE, then the previous style is restored so the inner dot is
        // drawn with whatever style the caller set.
        Paint.Style saved = this.mPaint.getStyle();
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mListener.onDrawOuterCircle(canvas, centerX, centerY, radius, partOfPattern, alpha);
        this.mPaint.setStyle(saved);

        // Only cells in the pattern get a dot, and none in stealth mode; with a 10 px dot radius
        // and centerScale 1.12 the radius is 11.2 px.
        if ((partOfPattern) && (!isInStealthMode))
            canvas.drawCircle(centerX + transX, centerY + transY, this.mInnerDotSize * centerScale, this.mPaint);
    }

    public void startErrorAnim() {
        this.mListener.onStartErrorAnim();
    }

    /**
     * The listener fills or clears mStates first, and the animator is then started or stopped
     * depending on whether any states were supplied.
     */
    protected void updateBreathData(boolean isInStealthMode) {
        this.mListener.onUpdateBreathData(this.mStates);
        if (!this.mStates.isEmpty())
            startBreathe(isInStealthMode);
        else
            stopBreathe();
    }

    public void startBreathe(final boolean isInStealthMode)
    {
        if (this.mStates.isEmpty()) {
            return;
        }
        // Returns early while the animator is running, so repeated calls do not restart it or
        // reset its phase.
        if ((this.mBreatheAnim != null) && (this.mBreatheAnim.isRunning())) {
            return;
        }

        // The animator and its listeners are built once and reused on later starts.
        if (this.mBreatheAnim == null) {
            // Scales swing between 0.95 and 1.12; with REVERSE and INFINITE, each 1200 ms pass
            // rises and the next falls, until the animator is cancelled.
            this.mBreatheAnim = ValueAnimator.ofFloat(-0.05f, 0.12f);
            this.mBreatheAnim.setDuration(1200);
            this.mBreatheAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            this.mBreatheAnim.setRepeatMode(ValueAnimator.REVERSE);
            this.mBreatheAnim.setRepeatCount(ValueAnimator.INFINITE);

            this.mBreatheAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float valueF = ((Float)animation.getAnimatedValue()).floatValue();
                    for (int i = 0; i < ZuiLockPatternView.this.mStates.size(); i++) {
                        if (!isInStealthMode)
                            ZuiLockPatternView.this.mStates.get(i).centerScale = (1.0f + valueF);
                        else {
                            ZuiLockPatternView.this.mStates.get(i).centerScale = 1.0f;
                        }
                    }
                    ZuiLockPatternView.this.invalidate();
                }
            });
            // Resetting on both cancel and end returns every dot to its normal size however the
            // animation stops.
            this.mBreatheAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    for (int i = 0; i < ZuiLockPatternView.this.mStates.size(); i++)
                        ZuiLockPatternView.this.mStates.get(i).centerScale = 1.0f;
                    ZuiLockPatternView.this.invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    for (int i = 0; i < ZuiLockPatternView.this.mStates.size(); i++)
                        ZuiLockPatternView.this.mStates.get(i).centerScale = 1.0f;
                    ZuiLockPatternView.this.invalidate();
                }
            });
        }

        this.mBreatheAnim.start();
    }

    public void stopBreathe()
    {
        // ValueAnimator.cancel fires onAnimationCancel and then onAnimationEnd, so both reset
        // handlers above run.
        if ((this.mBreatheAnim != null) && (this.mBreatheAnim.isRunning()))
            this.mBreatheAnim.cancel();
    }
}
