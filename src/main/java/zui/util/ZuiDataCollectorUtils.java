/*
 * Reports a system event by broadcasting an explicit Intent to a fixed receiver class in a fixed
 * package. trackXuiSysEvent delegates to trackXuiSysEventWithParams with no parameter map. That
 * method packs category, action, label and value, plus optional parallel key and value arrays,
 * into a Bundle nested under one extra. It then sends the broadcast at once, or posts it to the
 * given Handler.
 */
package zui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedHashMap;

public class ZuiDataCollectorUtils {
    private static final String TAG = ZuiDataCollectorUtils.class.getSimpleName();

    private static final String XUI_SYS_PKG = "com.syteza.xuisys";
    private static final String XUI_SYS_CLS = XUI_SYS_PKG + ".ActionReceiver";
    private static final String ACTION_XUI_SYS = "action_zuk_sys_common";
    private static final String XUI_SYS_BUNDLE_KEY = "xui_sys_bundle_key";

    // Intent bundle key for xui sys
    private static final String SYS_CATEGORY_KEY = "CATEGORY";
    private static final String SYS_ACTION_KEY = "ACTION";
    private static final String SYS_LABEL_KEY = "LABEL";
    private static final String SYS_VALUE_KEY = "VALUE";
    private static final String SYS_KEY_ARRAY_KEY = "KEY_ARRAY";
    private static final String SYS_VALUE_ARRAY_KEY = "VALUE_ARRAY";

    /**
     * This is a non-static inner class, so it calls the enclosing instance's sendBroadcast.
     * Posting it moves the send onto the Handler's thread.
     */
    public class XlogBroadcastRunnable implements Runnable {
        private Context mContext;
        private Intent mIntent;

        public XlogBroadcastRunnable(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void run() {
            sendBroadcast(mContext, mIntent);
        }
    };

    /**
     * A null context or intent is silently ignored, so callers still get true from the track
     * methods.
     */
    private void sendBroadcast(Context context, Intent intent) {
        if (null == context || null == intent) {
            return ;
        }
        context.sendBroadcast(intent);
        return ;
    }

    public boolean trackXuiSysEvent(Context context, Handler handler,
                                           final String category, final String action,
                                           final String label, int value) {
        // A null map means no KEY_ARRAY or VALUE_ARRAY entries are added.
        return trackXuiSysEventWithParams(context, handler, category, action, label, value, null);
    }

    public boolean trackXuiSysEventWithParams(Context context, Handler handler,
                                                 final String category, final String action,
                                                 final String label, int value,
                                                 LinkedHashMap<String, String> paramsMap) {
        Intent intent = new Intent(ACTION_XUI_SYS);
        intent.setComponent(new ComponentName(XUI_SYS_PKG, XUI_SYS_CLS));

        Bundle dataBundle = new Bundle();
        intent.putExtra(XUI_SYS_BUNDLE_KEY, dataBundle);
        dataBundle.putString(SYS_CATEGORY_KEY, category);
        dataBundle.putString(SYS_ACTION_KEY, action);
        dataBundle.putString(SYS_LABEL_KEY, label);
        dataBundle.putInt(SYS_VALUE_KEY, value);

        if (null != paramsMap) {
            // Both arrays are sized from the key count, and LinkedHashMap yields keys and values
            // in insertion order. So index i pairs them: {"a"->"1","b"->"2"} gives ["a","b"] and
            // ["1","2"].
            String keyArray[] = new String[paramsMap.keySet().size()];
            String valueArray[] = new String[paramsMap.keySet().size()];
            paramsMap.keySet().toArray(keyArray);
            paramsMap.values().toArray(valueArray);

            Log.d(TAG, "keyArray = " + keyArray);
            Log.d(TAG, "valueArray = " + valueArray);
            dataBundle.putStringArray(SYS_KEY_ARRAY_KEY, keyArray);
            dataBundle.putStringArray(SYS_VALUE_ARRAY_KEY, valueArray);
        }

        // With no Handler, the broadcast goes out synchronously on the caller's thread.
        if (null == handler) {
            sendBroadcast(context, intent);
        } else {
            handler.post(new XlogBroadcastRunnable(context, intent));
        }

        // Always true, even when sendBroadcast skipped a null context.
        return true;
    }


}
