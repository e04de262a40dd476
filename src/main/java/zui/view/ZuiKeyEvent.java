/*
 * Defines extra integer key codes for hall-sensor, fingerprint-slide and screen-off double-tap
 * events. LAST_KEYCODE marks the highest of them.
 */
package zui.view;

public class ZuiKeyEvent {
    public static final int KEYCODE_HALL_NEAR = 450;  //KEYCODE_UNKNOWN         + 450
    public static final int KEYCODE_HALL_AWAY = 451;  //KEYCODE_UNKNOWN         + 451
    public static final int KEYCODE_FP_SLIDE_RIGHT = 454;  //KEYCODE_UNKNOWN         + 454
    public static final int KEYCODE_FP_SLIDE_LEFT = 455;  //KEYCODE_UNKNOWN         + 455
    public static final int KEYCODE_BLACK_SCREEN_DOUBLE_TAP = 542;

    /**
     * Equals 542, the largest value defined here.
     */
    public static final int LAST_KEYCODE  = KEYCODE_BLACK_SCREEN_DOUBLE_TAP;
}
