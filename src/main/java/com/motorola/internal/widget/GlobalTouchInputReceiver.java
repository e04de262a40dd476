/*
 * Watches single-finger touches for a downward drag that starts in the upper half of the screen
 * and ends in a thin band at the bottom, then starts a fixed service with the down and up
 * coordinates. The constructor converts the density-independent thresholds to pixels once.
 * onPointerEvent records the start at ACTION_DOWN, rereading the display size, and decides at
 * ACTION_UP using the size read at that down. A gesture counts only if the configuration
 * orientation at the up matches the one at the down.
 */
package com.motorola.internal.widget;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerPolicyConstants;

public final class GlobalTouchInputReceiver implements WindowManagerPolicyConstants.PointerEventListener {

    private static final String TAG = "GlobalTouchInputReceiver";

    private static final String MOTO_ACTION_SERVICE_PACKAGE_NAME = "com.motorola.actions";
    private static final String MOTO_ACTION_SERVICE_CLASS_NAME =
            "com.motorola.actions.microScreen.MicroScreenService";
    private static final String MOTO_ACTION_SERVICE_ACTION =
            "com.motorola.actions.microScreen.MICROSCREEN_INIT_SERVICE";

    private static final String EXTRA_GESTURE_DOWN_X = "downX";
    private static final String EXTRA_GESTURE_DOWN_Y = "downY";
    private static final String EXTRA_GESTURE_UP_X = "upX";
    private static final String EXTRA_GESTURE_UP_Y = "upY";

    /**
     * Both values are in dp and are scaled by density in the constructor.
     */
    private static final int START_GESTURE_POSITION_FROM_HEIGHT = 10;
    private static final int END_GESTURE_THRESHOLD = 10;

    private Context mContext = null;

    /**
     * Stays at -1 until the first accepted down.
     */
    private int mActionDownOrientation = -1;
    private float mDownY;
    private float mDownX;
    private float mUpY;
    private float mUpX;
    private int mEndGestureThreshold;
    private int mStartGesturePositionFromHeight;
    private DisplayMetrics mDisplayMetrics;
    /**
     * True between an accepted down and the next up.
     */
    private boolean mOnGesture;

    public GlobalTouchInputReceiver(Context context) {
        mContext = context;
        mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);

        // With density 3.0 both thresholds become 30 pixels; the cast drops any fraction.
        mEndGestureThreshold = (int) (END_GESTURE_THRESHOLD * mDisplayMetrics.density);
        mStartGesturePositionFromHeight = (int) (START_GESTURE_POSITION_FROM_HEIGHT
                * mDisplayMetrics.density);
    }

    @Override
    public void onPointerEvent(MotionEvent motionEvent) {
        if (motionEvent.isTouchEvent()) {
            // getAction is not masked here, so only the first finger's down and the last finger's
            // up match. Extra fingers' pointer events fall to default.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Read again at each down, so the zones follow the current orientation.
                    ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getRealMetrics(mDisplayMetrics);
                    // The start must lie above the midline by more than the margin: with a height
                    // of 2400 and density 3.0, that means y < 1170.
                    if (motionEvent.getY() <
                            ((mDisplayMetrics.heightPixels / 2)
                                    - mStartGesturePositionFromHeight)) {
                        mDownY = motionEvent.getY();
                        mDownX = motionEvent.getX();
                        // The height was read at this down. A rotation mid-gesture would change
                        // what these coordinates mean, so such gestures are rejected below.
                        mActionDownOrientation = mContext.getResources()
                                .getConfiguration().orientation;
                        mOnGesture = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mOnGesture) {
                        mUpY = motionEvent.getY();
                        mUpX = motionEvent.getX();
                        int actionUpOrientation = mContext.getResources()
                                .getConfiguration().orientation;
                        // The end must fall inside the bottom threshold (y > 2370 in that example)
                        // and the orientation must be unchanged; otherwise the gesture is dropped
                        // without notice.
                        if (mUpY > mDisplayMetrics.heightPixels - mEndGestureThreshold
                                && mActionDownOrientation == actionUpOrientation) {
                            sendMotoActionsIntentService();
                        }
                        // Cleared whether or not the service was started, so the next down starts
                        // afresh.
                        mOnGesture = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds an explicit component intent with an action and the four coordinates as float extras.
     */
    private void sendMotoActionsIntentService() {
        Log.d(TAG, "sendMotoActionsIntentService");
        Intent serviceIntent = new Intent();
        try {
            serviceIntent.setClassName(MOTO_ACTION_SERVICE_PACKAGE_NAME,
                    MOTO_ACTION_SERVICE_CLASS_NAME);
            serviceIntent.setAction(MOTO_ACTION_SERVICE_ACTION);
            serviceIntent.putExtra(EXTRA_GESTURE_DOWN_X, mDownX);
            serviceIntent.putExtra(EXTRA_GESTURE_DOWN_Y, mDownY);
            serviceIntent.putExtra(EXTRA_GESTURE_UP_X, mUpX);
            serviceIntent.putExtra(EXTRA_GESTURE_UP_Y, mUpY);
            mContext.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "SingleHandGestureDetector fail to create the intent, " +
                    "return here.");
        }
    }
}
