/*
 * Abstract holder of system service name strings; LCD_EFFECT_SERVICE matches the literal name that
 * LcdEffectManager passes to ServiceManager when it looks up its binder.
 */
package zui.content;

public abstract class ZUIContext {
    public static final String LCD_EFFECT_SERVICE = "lcd_effect";
    public static final String ABOOT_DATA_BLOCK_SERVICE = "aboot_data_block";
    public static final String APP_ICON_THEME_SERVICE = "AppIconThemeServices";
    public static final String ZUI_POWER_CONTROL_SERVICE = "zui_power";
    public static final String CAMERA_SONSER_CLIENT_SERVICE = "camera_sensor_client";
    public static final String ZUI_APLOG_CONTROL_SERVICE = "zui_aplog_control_service";

}
