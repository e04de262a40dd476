/*
 * Declares the string keys of vendor settings, grouped into System, Secure and Global nested
 * classes that mirror the three tables of android.provider.Settings. The classes hold only
 * constants; values are read and written through the platform Settings API under these key
 * strings.
 */
package zui.provider;

import android.provider.Settings;

public final class ZuiSettings {

    /**
     * Extends NameValueTable, which supplies the NAME and VALUE column names; this class adds only
     * string constants.
     */
    public static final class System extends Settings.NameValueTable {

        public static final String ACTUAL_BRIGHTNESS_WHEN_USER_SET = "actual_brightness_when_user_set";
        public static final String NEW_BRIGHTNESS_WHEN_USER_SET = "new_brightness_when_user_set";
        public static final String ACTUAL_BRIGHTNESS_FROM_SENSOR = "actual_brightness_from_sensor";
        public static final String TEMP_SCREEN_BRIGHTNESS = "temp_screen_brightness";

        public static final String DOUBLE_TAP_ENABLE = "double_tap_enable";
        public static final String GLOVE_MODE_ENABLE = "glove_mode_enable";
        public static final String MENU_BACK_KEY_ENABLE = "menu_back_key_enable";
        public static final String HOME_BUTTON_DOUBLE_TAP_BEHAVIOR = "home_button_double_tap_behavior";
        public static final String HOME_BUTTON_LONG_TOUCH_BEHAVIOR = "home_button_long_touch_behavior";
        public static final String HOME_BUTTON_LONG_PRESS_BEHAVIOR = "home_button_long_press_behavior";
        public static final String HOME_BUTTON_SLIDE_LEFT_RIGHT_BEHAVIOR = "home_button_slide_left_right_behavior";
        public static final String HOME_BUTTON_SLIDE_LEFT_BEHAVIOR = "home_button_slide_left_behavior";
        public static final String HOME_BUTTON_SLIDE_RIGHT_BEHAVIOR = "home_button_slide_right_behavior";
        /**
         * These six constants are values rather than setting names, such as "home" or "sleep", and
         * match the HOME_BUTTON_*_BEHAVIOR keys above.
         */
        public static final String HOME_BUTTON_BEHAVIOR_UNUSE = "unuse";
        public static final String HOME_BUTTON_BEHAVIOR_HOME = "home";
        public static final String HOME_BUTTON_BEHAVIOR_SLEEP = "sleep";
        public static final String HOME_BUTTON_BEHAVIOR_RECENT = "recent";
        public static final String HOME_BUTTON_BEHAVIOR_NOTIFICATION = "notification";
        public static final String HOME_BUTTON_BEHAVIOR_APP = "app";

        public static final String OVERHEAT_MONITOR_ENABLE = "overheat_monitor_enable";
        public static final String OVERHEAT_NOTIFY_ENABLE = "overheat_notify_enable";
        public static final String OVERHEAT_DEBUG_ENABLE = "overheat_debug_enable";

        public static final String WIFI_AUTO_CONNECT_TYPE = "wifi_auto_connect_type";
        /**
         * Here the constant names and their stored strings differ. For example, WLAN_CELLULAR_HINT
         * maps to "wlan_to_cellular_hint" and DATA_TO_WIFI_CONNECT_TYPE maps to
         * "cellular_to_wlan_type". Code that reads the table sees only the string.
         */
        public static final String WLAN_CELLULAR_HINT = "wlan_to_cellular_hint";
        public static final String DATA_TO_WIFI_CONNECT_TYPE = "cellular_to_wlan_type";
        public static final String DISCONNECT_FROM_NETWORK = "disconnect_from_network";
        public static final String NOTIFY_USER_CONNECT_CMCC = "notify_user_when_connect_cmcc";
        public static final String CELLULAR_TO_WLAN_HINT = "cellular_to_wlan_hint";
        public static final String AIRPLANE_WLAN_NEED_WARNING = "airplane_wlan_warning";

        public static final String IS_CMCC_NEED_WARNING = "is_cmcc_warning";
        public static final String IS_WIFI_SETTINGS = "is_wifi_settings";
    }

    /**
     * Keys for the Secure table, which the platform keeps separate from System and stores per
     * user.
     */
    public static final class Secure extends Settings.NameValueTable{
        public static final String ZUK_SCREEN_ON_OFF = "zuk_screen_on_off";
        public static final String SCREEN_OFF_FP_UNLOCK_STATE = "screen_off_fp_unlock_state";
    }

    /**
     * Keys for the Global table, which holds device-wide values shared by all users.
     */
    public static final class Global extends Settings.NameValueTable{
        public static final String SYS_STORAGE_LOW_NOTIFY_TIME="sys_storage_low_notify_time";

        /**
         * Settings key for only support USB 2.0
         */
        public static final String ONLY_SUPPORT_USB_2_0 = "only_support_usb_2_0";
    }
}
