/*
 * Defines four public action strings for battery temperature broadcasts, so the code that sends
 * these intents and the code that receives them use the same names.
 */
package com.motorola.internal.intents;

public class BatteryIntents {
    public static final String ACTION_BATTERY_TEMP_ALERT =
        "android.intent.action.BATTERY_TEMP_ALERT";

    public static final String ACTION_BATTERY_TEMP_NORMAL =
        "android.intent.action.BATTERY_TEMP_NORMAL";

    public static final String ACTION_BATTERY_TEMP_HIGH =
        "android.intent.action.BATTERY_TEMP_HIGH";

    public static final String ACTION_BATTERY_COOLDOWN_MODE =
        "android.intent.action.BATTERY_TEMP_COOLDOWN_MODE";
}
