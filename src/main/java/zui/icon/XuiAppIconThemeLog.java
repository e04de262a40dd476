/*
 * Logs icon-theme messages under one tag as "class;method;message". log always writes; log_debug
 * writes only when the compile-time constant DEBUG is true, and it is false.
 */
package zui.icon;

import android.util.Log;

public class XuiAppIconThemeLog {
    private static final String TAG = "XuiAppIconTheme";

    public static final boolean DEBUG = false;

    public static final void log(String className, String methodName, String message) {
        Log.d(TAG, className + ";" + methodName + ";" + message);
    }

    public static final void log_debug(String className, String methodName, String message) {
        if (DEBUG) {
            Log.d(TAG, className + ";" + methodName + ";" + message);
        }
    }
}
