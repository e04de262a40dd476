package com.motorola.internal.intent;

/**
 * Intents that are intended to be used across multiple core components
 * @hide
 */

public class Intents {

    /** @hide */
    public static final String SHOW_KEYGUARD_NOW_ACTION = "com.motorola.internal.intent.SHOW_KEYGUARD_NOW";

    /** @hide */
    static public final String ACTION_DATE_FORMAT_CHANGED = "com.motorola.internal.intent.action.DATE_FORMAT_CHANGED";

    /** @hide */
    static public final String ACTION_TIME_FORMAT_CHANGED = "com.motorola.internal.intent.action.TIME_FORMAT_CHANGED";

    /**
     * Tells that the device has entered or exited Lockdown Mode.
     * @hide
     */
    static public final String ACTION_ACTIVITY_LOCK_DEVICE_MODE =
        "com.motorola.internal.intent.action.ACTIVITY_LOCK_DEVICE_MODE";

    /**
     * Broadcast action: the current voice command should stop.
     * @hide
     */
    static public final String ACTION_VOICE_COMMAND_STOP
            = "com.motorola.internal.intent.action.VOICE_COMMAND_STOP";

   /**
     * Gesture service action to turn on hand gesture sharing.
     *
     * @hide
     */
    static public final String ACTION_ENABLE_GESTURE_SHARING =
            "com.motorola.internal.intent.action.ENABLE_GESTURE_SHARING";

    /**
     * Gesture service action to turn off hand gesture sharing.
     *
     * @hide
     */
    static public final String ACTION_DISABLE_GESTURE_SHARING =
            "com.motorola.internal.intent.action.DISABLE_GESTURE_SHARING";

    /**
     * Broadcast action: gesture service sends this intent when there is
     * a "swipe up" gesture, i.e. swiping finger across touch screen from bottom
     * to top.
     *
     * @hide
     */
    static public final String ACTION_GS_SWIPE_UP =
            "com.motorola.internal.intent.action.GS_SWIPE_UP";

    /**
     * Broadcast action: gesture service sends this intent when there is
     * a "swipe down" gesture, i.e. swiping finger across touch screen from top
     * to bottom.
     *
     * @hide
     */
    static public final String ACTION_GS_SWIPE_DOWN =
            "com.motorola.internal.intent.action.GS_SWIPE_DOWN";

    /**
     * Broadcast action: gesture service sends this intent after receiving
     * {@link #ACTION_ENABLE_GESTURE_SHARING}.
     *
     * @hide
     */
    static public final String ACTION_GS_SCREEN_ON =
            "com.motorola.internal.intent.action.GS_SCREEN_ON";

    /**
     * Broadcast action: gesture service sends this intent after receiving
     * {@link #ACTION_DISABLE_GESTURE_SHARING}.
     *
     * @hide
     */
    static public final String ACTION_GS_SCREEN_OFF =
            "com.motorola.internal.intent.action.GS_SCREEN_OFF";


    /**
     * Broadcast action: the notification view's actions container is
     * completely visible.
     *
     * @hide
     */
    static public final String ACTION_NOTIFICATION_VIEW_FULLY_VISIBLE =
        "com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_VISIBLE";

    /**
     * Broadcast action: the notification view's actions container is no
     * longer completely visible.
     *
     * @hide
     */
    static public final String ACTION_NOTIFICATION_VIEW_FULLY_COLLAPSED =
        "com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_COLLAPSED";

    /*
     * Intents for modality support.
     */

    /**
     * Service action: register a callback for sensor hub modality.
     *
     * @hide
     */
    static public final String ACTION_GS_REGISTER_SH_MODALITY =
            "com.motorola.internal.intent.action.GS_REGISTER_SH_MODALITY";

    /**
     * Service action: unregister a callback for sensor hub modality.
     *
     * @hide
     */
    static public final String ACTION_GS_UNREGISTER_SH_MODALITY =
            "com.motorola.internal.intent.action.GS_UNREGISTER_SH_MODALITY";

    /**
     * Service action: register a callback for location modality.
     *
     * @hide
     */
    static public final String ACTION_GS_REGISTER_LOC_MODALITY =
            "com.motorola.internal.intent.action.GS_REGISTER_LOC_MODALITY";

    /**
     * Service action: unregister a callback for location modality.
     *
     * @hide
     */
    static public final String ACTION_GS_UNREGISTER_LOC_MODALITY =
            "com.motorola.internal.intent.action.GS_UNREGISTER_LOC_MODALITY";


    /**
     * Broadcast action: A callback that is called any time the modality
     * data changes.
     *
     * @hide
     */
    static public final String ACTION_GS_MODALITY_CHANGE =
            "com.motorola.internal.intent.action.GS_MODALITY_CHANGE";


    /**
     * Intent extra: expiry of the walking registration for
     * {@link #ACTION_GS_MODALITY_CHANGE}.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_SH_WALKING_EXPIRE =
            "com.motorola.internal.intent.extra.GS_MODALITY_SH_WALKING_EXPIRE";

    /**
     * Intent extra: expiry of the running registration for
     * {@link #ACTION_GS_MODALITY_CHANGE}.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_SH_RUNNING_EXPIRE =
            "com.motorola.internal.intent.extra.GS_MODALITY_SH_RUNNING_EXPIRE";

    /**
     * Intent extra: expiry of the vehicle registration for
     * {@link #ACTION_GS_MODALITY_CHANGE}.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_SH_VEHICLE_EXPIRE =
            "com.motorola.internal.intent.extra.GS_MODALITY_SH_VEHICLE_EXPIRE";

    /**
     * Intent extra: sensor hub modality start duration.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_SH_START_DURATION =
            "com.motorola.internal.intent.extra.GS_MODALITY_SH_START_DURATION";

    /**
     * Intent extra: sensor hub modality end duration.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_SH_END_DURATION =
            "com.motorola.internal.intent.extra.GS_MODALITY_SH_END_DURATION";

    /**
     * Intent extra: register for all sensor hub modalities.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_SH_REGISTER_ALL =
            "com.motorola.internal.intent.extra.GS_MODALITY_SH_REGISTER_ALL";

    /**
     * Indicates the minimum time between updating location data.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_LOC_UPDATES_INTERVAL
            = "com.motorola.internal.intent.extra.GS_MODALITY_LOC_UPDATES_INTERVAL";

    /**
     * Specifies the minimum speed that a vehicle must be traveling
     * before the app gets reported that the user "is in a vehicle".
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_LOC_MIN_VEHICLE_SPEED
            = "com.motorola.internal.intent.extra.GS_MODALITY_LOC_MIN_VEHICLE_SPEED";


    /**
     * intent extra indicating the minimum speed a device should be moving
     * before the app can be assured they are not stationary.
     *
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_LOC_MIN_MOVING_SPEED
            = "com.motorola.internal.intent.extra.GS_LOC_MODALITY_LOC_MIN_MOVING_SPEED";

    /**
     * @hide
     */
    static public final String EXTRA_GS_MODALITY_LOC_REG_EXPIRE
            = "com.motorola.internal.intent.extra.GS_MODALITY_LOC_REG_EXPIRE";

    /**
     * intent extra indicating the modality has changed to the given value.
     *
     * @hide
     */
    static public final String EXTRA_GS_NEW_MODALITY =
            "com.motorola.internal.intent.action.GS_NEW_MODALITY";

    /**
     * Modality flag indicating the user is walking.
     *
     * @hide
     */
    static public final String GS_MODALITY_WALKING =
            "MODALITY_WALKING";

    /**
     * Modality flag indicating the user is running.
     *
     * @hide
     */
    static public final String GS_MODALITY_RUNNING =
            "MODALITY_RUNNING";

    /**
     * Modality flag indicating the user is inside a moving vehicle.
     *
     * @hide
     */
    static public final String GS_MODALITY_VEHICLE =
            "MODALITY_VEHICLE";

    /**
     * Modality flag indicating none of the detected modalities applies.
     *
     * @hide
     */
    static public final String GS_MODALITY_NONE =
            "MODALITY_NONE";

    /**
     * Modality change event flag indicating that the registration has ended.
     *
     * @hide
     */
    static public final String MODALITY_UNREGISTERED =
            "MODALITY_UNREGISTERED";



    /**
     * notification to indicate that a package the service knows
     * about is no longer installed.
     *
     * @hide
     */
    static public final String ACTION_GS_PACKAGE_REMOVED =
            "com.motorola.internal.intent.action.GS_PACKAGE_REMOVED";

    /**
     * Broadcast action: Happens when the accessibility setting turn on or off
     * @hide
     */
    public static final String ACTION_ACCESSIBILITY_MODE_CHANGED = "com.motorola.internal.intent.action.ACCESSIBILITY_MODE";

    /**
     * Broadcast action: indicates the entry into DeepSleep state.
     * @hide
     */
    static public final String ACTION_DEEPSLEEP = "com.motorola.internal.intent.action.DEEP_SLEEP";

    /**
     * Broadcast action: request the media scanner to scan a folder.
     * @hide
     */
    static public final String ACTION_MEDIA_SCANNER_SCAN_FOLDER =
        "com.motorola.internal.intent.action.MEDIA_SCANNER_SCAN_FOLDER";

    /**
     * Broadcast Action: The storage service has completed a partition
     * mount or unmount.
     * @hide
     */
    public static final String ACTION_MEDIA_MOUNT_COMPLETE = "com.motorola.internal.intent.action.MEDIA_MOUNT_COMPLETE";

    /**
     * Broadcast Action: The screensaver will be unlocked in order to show another screen. This gives
     * an opportunity for apps to save state.
     * @hide
     */
    public static final String ACTION_SCREENSAVER_INTERRUPTED =
            "com.motorola.internal.intent.action.SCREENSAVER_INTERRUPTED";

    /**
     * Broadcast Action: tells the WindowManager to enable/disable the keyguard.
     *
     * @hide
     */
    public static final String ACTION_WEBTOP_KEYGUARD =
        "com.motorola.internal.intent.action.WEBTOP_KEYGUARD";

    /** @hide */
    public static final String EXTRA_MANUAL_LOCK =
        "com.motorola.internal.intent.extra.MANUAL_LOCK";

    /**
     * Broadcast Action: the user has been locked.
     * @hide
     */
    public static final String ACTION_USER_LOCKED =
        "com.motorola.internal.intent.action.USER_LOCKED";

    /**
     * Broadcast action: indicating that a live wallpaper is about to be
     * stopped.
     *
     * @hide
     */
    public static final String ACTION_LIVE_WALLPAPER_DISABLED
                                          = "com.motorola.internal.intent.action.WALLPAPER_DISABLED";
    /**
     * Broadcast action: indicating that the live wallpaper has become active.
     *
     * @hide
     */
    public static final String ACTION_LIVE_WALLPAPER_ENABLED
                                          = "com.motorola.internal.intent.action.WALLPAPER_ENABLED";

    /**
     * Action for intents which are generated when META state is triggered by
     * the keypad.
     *
     * @hide
     */
    public static final String ACTION_LED_META = "com.motorola.intent.action.LED_META";

    /**
     * Extra for {@link #ACTION_LED_META} containing a boolean property,
     * indicating if the META state was triggered by the SHIFT key.
     *
     * @hide
     */
    public static final String LED_SHIFT_ENABLED = "led_shift_enabled";

    /**
     * Extra for {@link #ACTION_LED_META} containing a boolean property,
     * indicating if the META state was triggered by the ALT key.
     *
     * @hide
     */
    public static final String LED_ALT_ENABLED = "led_alt_enabled";

    /**
     * Action indicating basic dock audio plug state
     * @hide
     */
    public static final String ACTION_MOT_BASIC_DOCK_AUDIO_PLUG
            = "com.motorola.internal.intent.action.MOT_BASIC_DOCK_AUDIO_PLUG";

    /**
     * Action indicating USB CAM plug state
     * @hide
     */
    public static final String ACTION_MOT_USB_CAM_PLUG
            = "com.motorola.internal.intent.action.MOT_USB_CAM_PLUG";

    /**
     * Action indicating smart dock SPDIF plug state
     * @hide
     */
    public static final String ACTION_MOT_SMART_DOCK_SPDIF_PLUG
            = "com.motorola.internal.intent.action.MOT_SMART_DOCK_SPDIF_PLUG";


    /** @hide */
    public static final String ACTION_MOT_DOCK_EVENT
            = "com.motorola.internal.intent.action.MOT_DOCK_EVENT";

    /** Action indicating a change of mirror mode state (ON/OFF) */
    public static final String ACTION_MIRROR_PUBLIC_STATE = "com.motorola.intent.action.mirrormodestate";

    /** Action indicating to lock the device remotely */
    public static final String ACTION_REMOTE_LOCK = "com.motorola.intent.action.remotelock";

    /**
     * This extra indicates which dock is connected, if any.
     * <p/>
     * The integer value is {@link #MOT_EXTRA_DOCK_STATE_MOBILE},
     * {@link #MOT_EXTRA_DOCK_STATE_HD}, {@link #MOT_EXTRA_DOCK_STATE_CAR},
     * {@link #MOT_EXTRA_DOCK_STATE_DESK} or
     * {@link #MOT_EXTRA_DOCK_STATE_UNDOCKED} when the device has been undocked.
     */
    static public final String MOT_EXTRA_DOCK_STATE = "com.motorola.internal.intent.extra.DOCK_STATE";

    /** @hide */
    static public final int MOT_EXTRA_DOCK_STATE_UNDOCKED = 0;

    /** @hide */
    static public final int MOT_EXTRA_DOCK_STATE_DESK = 1;

    /** @hide */
    static public final int MOT_EXTRA_DOCK_STATE_CAR = 2;

    /** @hide */
    static public final int MOT_EXTRA_DOCK_STATE_MOBILE = 5;

    /** @hide */
    static public final int MOT_EXTRA_DOCK_STATE_HD = 4;

    /**
     * Broadcast action: global end call.
     * @hide
     */
    public static final String ACTION_GLOBAL_END_CALL = "android.intent.action.GLOBAL_END_CALL";

    /**
     * Trigger status bar to play an animation.
     * Broadcast triggered to Status Bar with play animation parameters.
     * @hide
     */
    public static final String ACTION_STATUSBAR_ANIMATION = "android.intent.action.STATUSBAR_ANIMATION";

    /**
     * Status bar icons animation parameter
     * This boolean extra indicates whether to enable the status bar icons
     * animation or not.
     * @hide
     */
    public static final String EXTRA_STATUSBAR_PLAY_ANIMATION = "android.intent.extra.statusbar_play_animation";

    /**
     * Intent Key to tell how the current device mirror the content.
     *
     * @hide
     */
    public static final String EXTRA_MIRROR_STATE = "mirror";

    /**
     * Intent Key to indicate whether to force landscape mode.
     *
     * @hide
     */
    public static final String EXTRA_MIRROR_LOCK_LANDSCAPE = "lock-landscape";

    /**
     * Broadcast intent for media speaker enable/disable
     * @hide
     */
    public static final String ACTION_MEDIA_SPEAKER_ENABLE =
        "com.motorola.internal.intent.action.MEDIA_SPEAKER_ENABLE";
    /** @hide */
    public static final String ACTION_MEDIA_SPEAKER_STATE_CHANGE =
        "com.motorola.internal.intent.action.MEDIA_SPEAKER_STATE_CHANGE";

    /**
     * Broadcast action: the UICC has been refreshed.
     * @hide
     */
    public static final String ACTION_UICC_REFRESH = "com.motorola.internal.intent.UICC_REFRESH";

    /**
     * Action to trigger Bluetooth.
     * @hide
     */
    public static final String ACTION_TRIGGER_BT_INTENT = "com.motorola.internal.intent.action.TRIGGER_BT";

    /**
     * Broadcast Action: request to install an update package.
     * The intent should have a data URI pointing to the location of a signed {@code .zip} file.
     *
     * @hide
     */
    public static final String ACTION_INSTALL_UPDATE_PACKAGE =
            "com.motorola.internal.intent.action.INSTALL_UPDATE_PACKAGE";

    /**
     * Broadcast Action: display thermal protection status is changed.
     * The intent should have the extra EXTRA_DISPLAY_THERMAL_PROTECTION_ENABLED.
     * @hide
     */
    public static final String ACTION_DISPLAY_THERMAL_PROTECTION =
            "com.motorola.internal.intent.action.DISPLAY_THERMAL_PROTECTION";

    /**
     * A boolean extra indicating whether the display thermal protection is enabled or not.
     * @hide
     */
    public static final String EXTRA_DISPLAY_THERMAL_PROTECTION_ENABLED
        = "com.motorola.internal.intent.extra.DISPLAY_THERMAL_PROTECTION_ENABLED";

    /**
     * An integer extra indicating the current display thermal protection cap percent.
     * @hide
     */
    public static final String EXTRA_DISPLAY_THERMAL_PROTECTION_CAP
        = "com.motorola.internal.intent.extra.DISPLAY_THERMAL_PROTECTION_CAP";

    /**
     * An integer extra indicating the current display thermal protection
     * temperature in Celsius degree.
     * @hide
     */
    public static final String EXTRA_DISPLAY_THERMAL_PROTECTION_TEMP
        = "com.motorola.internal.intent.extra.DISPLAY_THERMAL_PROTECTION_TEMP";

    /**
     * Broadcast Action: display thermal protection warning.
     * @hide
     */
    public static final String ACTION_DISPLAY_THERMAL_PROTECTION_WARNING
            = "com.motorola.internal.intent.action.DISPLAY_THERMAL_PROTECTION_WARNING";

    /**
     * Action to report data stall.
     * @hide
     */
    public static final String ACTION_DATA_STALL_NOTIFICATION
            = "com.motorola.internal.intent.action.DATA_STALL_NOTIFICATION";

    /**
      * Intent extra: The data stall status is an integer.
      * @hide
      */
    public static final String EXTRA_DATA_STALL_STATUS = "com.motorola.internal.intent.extra.DATA_STALL_STATUS";

    /**
      * Intent extra: The data stall cause is an integer.
      * @hide
      */
    public static final String EXTRA_DATA_STALL_CAUSE = "com.motorola.internal.intent.extra.DATA_STALL_CAUSE";

    /**
      * Intent extra: The data stall type is an integer.
      * @hide
      */
    public static final String EXTRA_DATA_STALL_TYPE = "com.motorola.internal.intent.extra.DATA_STALL_TYPE";

    /**
     * Action to report first time radio on.
     * @hide
     */
    public static final String ACTION_FIRST_RADIO_ON= "com.motorola.internal.intent.Intents.FIRST_RADIO_ON";

    /**
     * Action to report first time connectivity connected.
     * @hide
     */
    public static final String ACTION_FIRST_CONNECTIVITY_CONNECTED
        = "com.motorola.internal.intent.Intents.FIRST_CONNECTIVITY_CONNECTED";

    /**
     * This is a secondary boot up complete.
     * @hide
     */
    public static final String ACTION_BOOT_COMPLETED_2 = "com.motorola.internal.intent.Intents.BOOT_COMPLETED_2";

    /**
     * This is a third boot up complete.
     * @hide
     */
    public static final String ACTION_BOOT_COMPLETED_3 = "com.motorola.internal.intent.Intents.BOOT_COMPLETED_3";
    /**
     * This is factory mode starter
     * @hide
     */
    public static final String ACTION_BOOT_MODE_FACTORY = "com.motorola.internal.intent.Intents.BOOT_MODE_FACTORY";

    /**
     * This is BP tools mode starter
     * @hide
     */
    public static final String ACTION_BOOT_MODE_BP_TOOLS = "com.motorola.internal.intent.Intents.BOOT_MODE_BP_TOOLS";

    /**
     * This is charger mode starter
     * @hide
     */
    public static final String ACTION_BOOT_MODE_CHARGER = "com.motorola.internal.intent.Intents.BOOT_MODE_CHARGER";

    /**
     * This is CID suspend mode starter
     * @hide
     */
    public static final String ACTION_BOOT_MODE_CIDSUSPEND = "com.motorola.internal.intent.Intents.BOOT_MODE_CIDTCMD";

    /**
     * Intent in case user changes the password hiding character
     * @hide
     */
    public static final String ACTION_PASSWORD_HIDE_CHAR = "com.motorola.internal.intent.action.MOTO_PASSWD_HIDE_CHAR";

    /**
     * Action to report dock comm service ready.
     * @hide
     */
    public static final String ACTION_DOCKCOMM_READY = "com.motorola.internal.intent.action.DOCKCOMM_READY";
    /**
     * Action to report dock comm service not available.
     * @hide
     */
    public static final String ACTION_DOCKCOMM_NOT_AVAILABLE = "com.motorola.internal.intent.action.DOCKCOMM_NOT_AVAILABLE";
    /**
     * Action to report dock comm battery change.
     * @hide
     */
    public static final String ACTION_DOCKCOMM_BATTERY_CHANGE = "com.motorola.internal.intent.action.LD_BATTERY_CHANGED";
    /**
     * Action to report dock comm brightness change.
     * @hide
     */
    public static final String ACTION_DOCKCOMM_BRIGHTNESS_CHANGE = "com.motorola.internal.intent.action.LD_BRIGHTNESS_CHANGED";

    /** @hide */
    public static final String EXTRA_DOCKCOMM_BATTERY_LEVEL = "battery_level";
    /** @hide */
    public static final String EXTRA_DOCKCOMM_POWER_TYPE = "power_type";
    /** @hide */
    public static final String EXTRA_DOCKCOMM_BRIGHTNESS_LEVEL = "brightness_level";

    /** Lapdock powered by internal battery @hide */
    public static final int LAPDOCK_POWER_INTERNAL = 0;
    /** Lapdock powered externally @hide */
    public static final int LAPDOCK_POWER_EXTERNAL = 1;

    /**
     * Broadcast when battery status changes.
     * @hide
     */
    public static final String ACTION_MOTO_BATTERY_CHANGED
            = "com.motorola.internal.intent.action.MOTO_BATTERY_CHANGED";

    /**
     * Intent key to indicate the wired charge rate of the moto charger.
     *
     * @hide
     */
    public static final String EXTRA_CHARGE_RATE
            = "com.motorola.internal.intent.extra.CHARGE_RATE";

    /**
     * No wired charger currently connected
     * @hide
     */
    public static final int EXTRA_CHARGE_RATE_NONE = 0;

    /**
     * Wired Charger is a normal wall charger
     * @hide
     */
    public static final int EXTRA_CHARGE_RATE_NORMAL = 1;

    /**
     * Wired Charger is a weak charger
     * @hide
     */
    public static final int EXTRA_CHARGE_RATE_WEAK = 2;

    /**
     * Wired charger is a turbo charger
     * @hide
     */
    public static final int EXTRA_CHARGE_RATE_TURBO = 3;
}
