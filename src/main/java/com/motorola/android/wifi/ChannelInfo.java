/*
 * Returns a carrier identifier: the ro.carrier system property, or else the global channel_id
 * setting, or else "unknown" when both are unusable.
 */
package com.motorola.android.wifi;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.motorola.android.provider.MotorolaSettings;

public class ChannelInfo {
    protected static final String UNKNOWN = "unknown";
    private static final String KEY_RO_CARRIER = "ro.carrier";
    private static final String KEY_CHANNEL_INFO = "channel_id";
    private static final String NULL = "null";

    public static final String getChannelInfo(Context context) {
        String channel_id = SystemProperties.get(KEY_RO_CARRIER);
        // The checks ignore case, so "NULL" or "Unknown" also count as missing.
        if (TextUtils.isEmpty(channel_id) || UNKNOWN.equalsIgnoreCase(channel_id)
                || NULL.equalsIgnoreCase(channel_id)) {
            channel_id = MotorolaSettings.Global.getString(context.getContentResolver(),
                    KEY_CHANNEL_INFO);
            // The fallback skips the "unknown" check, because any unusable setting value becomes
            // "unknown" anyway.
            if (TextUtils.isEmpty(channel_id) || NULL.equalsIgnoreCase(channel_id)) {
                channel_id = UNKNOWN;
            }
        }
        return channel_id;
    }
}
