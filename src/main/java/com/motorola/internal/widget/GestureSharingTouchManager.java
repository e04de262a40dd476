/*
 * Sets up gesture sharing as a single shared instance. init stores the window-manager functions
 * and context, registers receivers for screen on/off and package removal, installs a
 * GestureSharingTouchInputReceiver as a pointer listener on the default display, and initialises
 * two modality handlers. Screen on and off broadcasts are relayed as the feature's own screen
 * actions through the stored context. Removal of one specific package, but not its replacement by
 * an update, is relayed as the feature's package-removed action.
 */
package com.motorola.internal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.view.Display;

import com.android.server.policy.WindowManagerPolicy;

public class GestureSharingTouchManager {
    private static final String TAG = "GSTouchManager";

    private GestureSharingTouchInputReceiver mGSTouchInputReceiver = null;

    private WindowManagerPolicy.WindowManagerFuncs mWindowManagerFuncs = null;
    private Context mContext = null;

    /**
     * Created lazily by getInstance while it holds the class lock.
     */
    private static GestureSharingTouchManager mInstance = null;
    /**
     * Static and set by init, so the singleton holds a single pair of handlers.
     */
    private static GestureSharingModalitySHubHandler mModalityHandlerSensorHub = null;
    private static GestureSharingModalityLocHandler mModalityHandlerLocation = null;

    public static synchronized GestureSharingTouchManager getInstance() {
        if (mInstance == null) {
            mInstance = new GestureSharingTouchManager();
        }
        return mInstance;
    }

    public void init(WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs,
            Context context) {
        mWindowManagerFuncs = windowManagerFuncs;
        mContext = context;

        // Register for screen broadcasts
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mScreenReceiver, filter);

        // Register for gs package removed broadcast
        filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package removals carry a package: URI, and a filter without a data scheme does not match
        // intents that carry data.
        filter.addDataScheme("package");
        context.registerReceiver(mPackageRemovedReceiver, filter);

        // Depends on mWindowManagerFuncs stored above; if it is null, no touch receiver is
        // installed.
        enableGSTouchInputReceiver();

        //  Register for modality broadcasts
        mModalityHandlerSensorHub = GestureSharingModalitySHubHandler.getInstance(context);
        mModalityHandlerSensorHub.init();

        mModalityHandlerLocation = GestureSharingModalityLocHandler.getInstance(context);
        mModalityHandlerLocation.init();
    }

    private void enableGSTouchInputReceiver() {
        // Any existing receiver is unregistered first, so repeated enabling leaves at most one
        // listener registered.
        if (mGSTouchInputReceiver != null) {
            disableGSTouchInputReceiver();
        }

        if (mWindowManagerFuncs != null) {
            mGSTouchInputReceiver = new GestureSharingTouchInputReceiver(mContext);
            mWindowManagerFuncs.registerPointerEventListener(mGSTouchInputReceiver,
                    Display.DEFAULT_DISPLAY);
        }
    }

    private void disableGSTouchInputReceiver() {
        if (mGSTouchInputReceiver != null) {
            mWindowManagerFuncs.unregisterPointerEventListener(mGSTouchInputReceiver,
                    Display.DEFAULT_DISPLAY);
            mGSTouchInputReceiver = null;
        }
    }

    private BroadcastReceiver mPackageRemovedReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            Uri uri = intent.getData();
            // For a package: URI the scheme-specific part is the package name; a missing URI gives
            // null, and the check below then fails.
            String pakName = uri != null ? uri.getSchemeSpecificPart() : null;
            // Only if com.motorola.zap uninstalled, not when it is being replaced by an update
            if (pakName != null && pakName.equals("com.motorola.zap")
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Sending ACTION_GS_PACKAGE_REMOVED");
                }
                ctx.sendBroadcast(
                        new Intent("com.motorola.internal.intent.action.GS_PACKAGE_REMOVED"));
            }
        }
    };

    private void handleScreenOn() {
        Intent intent = new Intent("com.motorola.internal.intent.action.GS_SCREEN_ON");
        mContext.sendBroadcast(intent);
    }

    private void handleScreenOff() {
        Intent intent = new Intent("com.motorola.internal.intent.action.GS_SCREEN_OFF");
        mContext.sendBroadcast(intent);
    }

    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches forward to a helper that sends the feature's own action through the
            // context stored by init.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_SCREEN_ON");
                }
                handleScreenOn();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_SCREEN_OFF");
                }
                handleScreenOff();
            }
        }
    };

    private GestureSharingTouchManager() {
        // Prevent external instantiation
    }
}
