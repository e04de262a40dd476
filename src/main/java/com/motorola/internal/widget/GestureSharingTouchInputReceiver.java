/*
 * Watches raw touch events for a two-finger vertical swipe and broadcasts a swipe-up or swipe-down
 * action when it recognises one. onPointerEvent passes touch events to handleTouchEvent. That
 * method tracks the first and second finger through firstDown and secondDown, sums each finger's
 * movement since the second finger landed, and tests direction, angle, distance and speed on every
 * event. A broadcast receiver registered in the constructor keeps a notification-expanded flag. No
 * swipe is broadcast while that flag is set or when the gesture began too close to the screen
 * edges.
 */
package com.motorola.internal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowManagerPolicyConstants;

public final class GestureSharingTouchInputReceiver implements WindowManagerPolicyConstants.PointerEventListener {
    private static final String TAG = "GSTouchInputReceiver";

    @Override
    public void onPointerEvent(MotionEvent motionEvent) {
        // Only touch events reach the gesture logic; events from other pointer sources are dropped
        // here.
        if (motionEvent.isTouchEvent()) {
            handleTouchEvent(motionEvent);
        }
    }

    /**
     * Wall-clock time in milliseconds when the second finger went down; the swipe speed is
     * measured from this moment.
     */
    private long gestureStartTime = 0;
    // Used to identify two vertical and parallel swipe gesture with two fingers.
    // pointer 0 is the first finger, and pointer 1 is the second finger.
    private float prevPointer0X = 0;
    private float prevPointer0Y = 0;
    private float prevPointer1X = 0;
    private float prevPointer1Y = 0;
    /**
     * Net movement of each finger since the second finger went down, built from per-event deltas
     * and reset to zero at that moment.
     */
    private float accumPointer0X = 0;
    private float accumPointer0Y = 0;
    private float accumPointer1X = 0;
    private float accumPointer1Y = 0;

    /**
     * Movement is tracked only while both flags hold. Lifting any finger, adding a third finger,
     * or completing a swipe clears them, so a new gesture needs a fresh ACTION_DOWN.
     */
    private boolean firstDown = false;
    private boolean secondDown = false;

    private void handleTouchEvent(MotionEvent mevent) {
        final int action =  mevent.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        // Index of the pointer that changed, taken from the action bits: for POINTER_DOWN, 1 is
        // the second finger and 2 is the third.
        int pointerIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        boolean firstMove = false;

        if (maskedAction == MotionEvent.ACTION_DOWN) {
            firstDown = true;
            secondDown = false;
        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN && pointerIdx == 1) {
            // Second pointer is down
            if (firstDown && !secondDown) {
                // Marks this event as the gesture's first sample, so it records start positions
                // instead of adding movement.
                firstMove = true;
                secondDown = true;
                gestureStartTime = System.currentTimeMillis();
                // The sums restart here, so movement made before the second finger landed does not
                // count.
                accumPointer1Y = accumPointer1X = accumPointer0Y = accumPointer0X = 0;
            }
        } else if (maskedAction == MotionEvent.ACTION_UP ||
                maskedAction == MotionEvent.ACTION_POINTER_UP) {
            // Lifting either finger ends the gesture; the finger still down cannot restart it
            // without a new ACTION_DOWN.
            firstDown = secondDown = false;
        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN && pointerIdx == 2) {
            // Third finger down, cancel the gesture
            firstDown = secondDown = false;
        }

        // A pointer count other than two skips tracking but leaves the flags as they are.
        if (firstDown && secondDown && mevent.getPointerCount() == 2) {
            // Only sensitive to two fingers
            if (firstMove) {
                firstMove = false;
                mStartedInAllowedArea = true;
                int screenHeight = getScreenHeight();
                float startY0 = mevent.getY(0);
                float startY1 = mevent.getY(1);
                // In landscape only the top margin is checked. In portrait both fingers must start
                // more than mDiscardNumPixels from the top and the bottom; with a 1920-pixel
                // height that means 80 < y < 1840.
                if (isLandscape()) {
                    mStartedInAllowedArea = (
                            (startY0 > mDiscardNumPixels) && (startY1 > mDiscardNumPixels));
                } else {
                    mStartedInAllowedArea = (
                            (startY0 > mDiscardNumPixels)
                                    && (startY1 > mDiscardNumPixels)
                                    && (startY0 < (screenHeight - mDiscardNumPixels))
                                    && (startY1 < (screenHeight - mDiscardNumPixels)));
                }
            } else {
                // Adds the movement since the previous tracked event; the prev values start at the
                // second-finger-down sample.
                accumPointer0X += mevent.getX(0) - prevPointer0X;
                accumPointer0Y += mevent.getY(0) - prevPointer0Y;
                accumPointer1X += mevent.getX(1) - prevPointer1X;
                accumPointer1Y += mevent.getY(1) - prevPointer1Y;
            }
            prevPointer0X = mevent.getX(0);
            prevPointer0Y = mevent.getY(0);
            prevPointer1X = mevent.getX(1);
            prevPointer1Y = mevent.getY(1);

            long currentTime = System.currentTimeMillis();
            // Accepts when both fingers moved in the same vertical direction (a positive product
            // of the Y sums), each more than 100 pixels, and each within 15 degrees of vertical.
            // tan 15° is about 0.268, so 300 pixels of vertical travel tolerates about 80 of
            // horizontal.
            if ((accumPointer0Y * accumPointer1Y > 0)
                    && (Math.abs(accumPointer0Y) > MIN_DISTANCE_PER_POINTER)
                    && (Math.abs(accumPointer1Y) > MIN_DISTANCE_PER_POINTER)
                    && (Math.abs(accumPointer0Y * TANGENT_OF_ANGLE) > Math.abs(accumPointer0X))
                    && (Math.abs(accumPointer1Y * TANGENT_OF_ANGLE) > Math.abs(accumPointer1X))) {
                // Average vertical travel of the two fingers; a negative value means upward, since
                // screen Y grows downward.
                float yDistance = (accumPointer0Y + accumPointer1Y) / 2;
                // Speed in pixels per second since the gesture started: 250 pixels in 100 ms gives
                // 2500.
                float yVelocity = Math.abs(yDistance / (currentTime - gestureStartTime) * 1000);
                // A short fast swipe (over 200 px at over 2000 px/s) or a long slower one (over
                // 400 px at over 400 px/s) qualifies. 250 px in 100 ms passes the first test; 450
                // px in 1000 ms passes only the second.
                if ((Math.abs(yDistance) > MIN_SHORT_DISTANCE
                        && Math.abs(yVelocity) > SHORT_DISTANCE_MIN_VELOCITY)
                        || (Math.abs(yDistance) > MIN_LONG_DISTANCE
                        && Math.abs(yVelocity) > LONG_DISTANCE_MIN_VELOCITY)) {
                    if (yDistance < 0) {
                        // swipe up
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "** UP **");
                        }
                        // The swipe still ends the gesture below, but nothing is sent if it began
                        // outside the allowed area or the notification view is fully visible.
                        if (mStartedInAllowedArea && !isNotificationExpanded()) {
                            mContext.sendBroadcast(
                                    new Intent("com.motorola.internal.intent.action.GS_SWIPE_UP"));
                        }
                    } else {
                        // swipe down
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "** DOWN **");
                        }
                        if (mStartedInAllowedArea && !isNotificationExpanded()) {
                            mContext.sendBroadcast(
                                    new Intent("com.motorola.internal.intent.action.GS_SWIPE_DOWN"));
                        }
                    }
                    // Clearing the flags stops further broadcasts until both fingers go down
                    // again.
                    firstDown = false;
                    secondDown = false;
                }
            }
        }
    }

    private Context mContext = null;
    private Display mDisplay = null;
    /**
     * Edge margin in pixels for the start-area check.
     */
    private int mDiscardNumPixels = 80;
    /**
     * Decided at the gesture's first sample and kept until the next gesture.
     */
    private boolean mStartedInAllowedArea = true;
    // mNotificationExpanded is used to prevent sending action when Notification Bar is expanded.
    private boolean mNotificationExpanded = false;

    public GestureSharingTouchInputReceiver(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager)
                mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        // Listener for Notification Bar state change
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_VISIBLE");
        filter.addAction("com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_COLLAPSED");
        // With STATUS_BAR as the broadcast permission, only senders that hold that permission are
        // delivered to this receiver.
        context.registerReceiver(mNotificationBarStateReceiver, filter,
                android.Manifest.permission.STATUS_BAR, null);
    }

    private int getScreenHeight() {
        // Returns 0 when mDisplay is null.
        if (mDisplay == null) {
            return 0;
        }
        Point outPoint = new Point();
        mDisplay.getRealSize(outPoint);
        return outPoint.y;
    }

    private boolean isLandscape() {
        // As long as mDisplay is null, return false.
        if (mDisplay == null) {
            return false;
        }

        // Rotation by 90 or 270 degrees counts as landscape.
        int disRotation = mDisplay.getRotation();
        return disRotation == Surface.ROTATION_90 || disRotation == Surface.ROTATION_270;
    }

    /**
     * Both accessors lock this object, because the flag is written from the broadcast receiver and
     * read during touch handling.
     */
    private synchronized void setNotificationExpanded(boolean expand) {
        mNotificationExpanded = expand;
    }

    private synchronized boolean isNotificationExpanded() {
        return mNotificationExpanded;
    }

    private BroadcastReceiver mNotificationBarStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Fully visible sets the flag and fully collapsed clears it; any other action leaves
            // the flag unchanged.
            if (action.equals("com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_VISIBLE")) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_NOTIFICATION_VIEW_FULLY_VISIBLE received");
                }
                setNotificationExpanded(true);
            } else if (action.equals("com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_COLLAPSED")) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_NOTIFICATION_VIEW_FULLY_COLLAPSED received");
                }
                setNotificationExpanded(false);
            }
        }
    };

    // Detecting two-finger swipe gesture
    private static final int SWIPE_ALLOW_ANGLE = 15;
    /**
     * Computed once, about 0.268 for 15 degrees.
     */
    private static final double TANGENT_OF_ANGLE = Math.tan(Math.toRadians(SWIPE_ALLOW_ANGLE));
    private static final float MIN_SHORT_DISTANCE = 200.0f;
    private static final float MIN_LONG_DISTANCE = 400.0f;
    private static final float SHORT_DISTANCE_MIN_VELOCITY = 2000.0f;
    private static final float LONG_DISTANCE_MIN_VELOCITY = 400.0f;
    private static final float MIN_DISTANCE_PER_POINTER = 100.0f;
}
