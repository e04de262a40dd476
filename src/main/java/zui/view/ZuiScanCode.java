/*
 * Collects integer scan-code constants for hardware and gesture inputs, including hall-sensor,
 * fingerprint-slide, navigation, volume, camera and power inputs.
 */
package zui.view;

public class ZuiScanCode {
    public static final int HALL_NEAR = 220;
    public static final int HALL_AWAY = 221;
    public static final int BACK = 158;
    public static final int DPAD_LEFT = 105;
    public static final int DPAD_RIGHT = 106;
    public static final int FP_SLIDE_RIGHT = 249;
    public static final int FP_SLIDE_LEFT = 254;
    public static final int HOME_VIRTUAL = 183;
    public static final int VOLUME_UP = 115;
    public static final int HOME_HW = 102;
    public static final int FOCUS = 528;
    public static final int CAMERA = 766;
    public static final int POWER = 116;
    public static final int VOLUME_DOWN = 114;
    /**
     * This uses the same number, 542, as ZuiKeyEvent.KEYCODE_BLACK_SCREEN_DOUBLE_TAP.
     */
    public static final int BLACK_SCREEN_DOUBLE_TAP = 542;
}
