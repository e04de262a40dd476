// Stands in for the host's "lcd_effect" service (the LCD effect HAL behind ILcdEffectManager):
// keeps each mode and status it is given and reports it back.
package com.syteza.stubs;

import android.util.SparseIntArray;

import org.robolectric.shadows.ShadowServiceManager;

import zui.hardware.display.ILcdEffectManager;

public class LcdEffectService extends ILcdEffectManager.Stub {
    private final int mPPModeNumber;
    private int mSaturation;
    private int mTemperature = 1;
    private int mCareEyes;
    private int mCabc;
    private int mCabcInternal;
    private int mSunlight;
    private int mAutoSunlight;
    private int mImageEnhance;
    // PP mode per flag bit (active, bootup)
    private final SparseIntArray mPPModes = new SparseIntArray();

    public LcdEffectService(int ppModeNumber) {
        mPPModeNumber = ppModeNumber;
    }

    /** Registers this service as "lcd_effect" and returns it. */
    public LcdEffectService install() {
        ShadowServiceManager.addBinderService("lcd_effect", ILcdEffectManager.class, this);
        return this;
    }

    public int setSaturationMode(int mode) { mSaturation = mode; return 0; }
    public int getSaturationMode() { return mSaturation; }
    public int setTemperatureMode(int mode) { mTemperature = mode; return 0; }
    public int getTemperatureMode() { return mTemperature; }
    public int setCareEyesStatus(int status) { mCareEyes = status; return 0; }
    public int getCareEyesStatus() { return mCareEyes; }
    public int setCabcStatus(int custom) { mCabc = custom; return 0; }
    public int getCabcStatus() { return mCabc; }
    public int setCabcStatusInternal(int internal) { mCabcInternal = internal; return 0; }
    public int getCabcStatusInternal() { return mCabcInternal; }
    public int setSunlightStatus(int status) { mSunlight = status; return 0; }
    public int getSunlightStatus() { return mSunlight; }
    public int setAutoSunlightStatus(int auto) { mAutoSunlight = auto; return 0; }
    public int getAutoSunlightStatus() { return mAutoSunlight; }
    public int setImageEnhanceStatus(int status) { mImageEnhance = status; return 0; }
    public int getImageEnhanceStatus() { return mImageEnhance; }
    public int queryPPModeNumber() { return mPPModeNumber; }

    public int setDisplayPPMode(int ppMode, int flag) {
        if (ppMode < 0 || ppMode >= mPPModeNumber) {
            return -2;
        }
        for (int bit = 1; bit <= 2; bit <<= 1) {
            if ((flag & bit) != 0) {
                mPPModes.put(bit, ppMode);
            }
        }
        return 0;
    }

    public int getDisplayPPMode(int flag) {
        return mPPModes.get((flag & 1) != 0 ? 1 : 2, 0);
    }
}
