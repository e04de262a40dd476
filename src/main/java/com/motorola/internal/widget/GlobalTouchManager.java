/*
 * Turns the global touch receiver on and off to follow a secure setting. init stores the
 * window-manager functions and context, then creates an observer that registers on the setting for
 * all users and applies its current value at once. Every later change applies the value again. A
 * value of 1 registers a fresh GlobalTouchInputReceiver on the default display; any other value,
 * including the default 0 when the setting is unset, unregisters it.
 */
package com.motorola.internal.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;

import com.android.server.policy.WindowManagerPolicy;
import com.motorola.android.provider.MotorolaSettings;

public class GlobalTouchManager {
    private static final String TAG = "GlobalTouchManager";

    private GlobalTouchInputReceiver mGlobalTouchInputReceiver = null;
    private WindowManagerPolicy.WindowManagerFuncs mWindowManagerFuncs = null;
    private Context mContext = null;
    private GlobalTouchListenerObserver mGlobalTouchListenerObserver;

    /**
     * Created lazily by getInstance while it holds the class lock.
     */
    private static GlobalTouchManager mInstance = null;

    private GlobalTouchManager() {
        // Prevent external instantiation
    }

    public static synchronized GlobalTouchManager getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalTouchManager();
        }
        return mInstance;
    }

    public void init(WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs,
                     Context context) {
        mWindowManagerFuncs = windowManagerFuncs;
        mContext = context;
        mGlobalTouchListenerObserver = new GlobalTouchListenerObserver(null);
        mGlobalTouchListenerObserver.observe();
    }

    private void enableGlobalTouchInputReceiver() {
        Log.d(TAG, "enableGlobalTouchInputReceiver");
        // Enabling replaces rather than reuses the receiver, so the new one rereads the display
        // metrics and thresholds, and at most one stays registered.
        if (mGlobalTouchInputReceiver != null) {
            disableGlobalTouchInputReceiver();
        }

        // Without window-manager functions nothing is registered and the field stays null.
        if (mWindowManagerFuncs != null) {
            mGlobalTouchInputReceiver = new GlobalTouchInputReceiver(mContext);
            mWindowManagerFuncs.registerPointerEventListener(mGlobalTouchInputReceiver,
                    Display.DEFAULT_DISPLAY);
        }
    }

    private void disableGlobalTouchInputReceiver() {
        Log.d(TAG, "disableGlobalTouchInputReceiver");
        if (mGlobalTouchInputReceiver != null) {
            mWindowManagerFuncs.unregisterPointerEventListener(mGlobalTouchInputReceiver,
                    Display.DEFAULT_DISPLAY);
            mGlobalTouchInputReceiver = null;
        }
    }

    class GlobalTouchListenerObserver extends ContentObserver {
        GlobalTouchListenerObserver(Handler handler) {
            super(handler);
        }

        void observe() {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(MotorolaSettings.Secure.getUriFor(
                                "global_touch_listener"), false, this,
                                UserHandle.USER_ALL);
            // Applies the current value at once, so the receiver state is correct before any
            // change arrives.
            updateGlobalTouchListener();
        }

        @Override
        public void onChange(boolean selfChange) {
            updateGlobalTouchListener();
        }
    }

    private void updateGlobalTouchListener() {
        ContentResolver resolver = mContext.getContentResolver();
        // Changes are observed for all users, but the value is read for the current user, so a
        // change by any user reapplies the current user's value.
        int globalTouchListener = MotorolaSettings.Secure.getIntForUser(resolver,
                "global_touch_listener", 0, UserHandle.USER_CURRENT);
        if (globalTouchListener == 1) {
            enableGlobalTouchInputReceiver();
        } else {
            disableGlobalTouchInputReceiver();
        }
    }
}
