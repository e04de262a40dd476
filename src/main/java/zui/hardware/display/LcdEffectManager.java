/*
 * One LcdEffectManager is created lazily by getInstance and reused, while the binder proxy is
 * cached in a static field shared by every instance. Each setter checks its argument against the
 * constants below before it looks up the service, and each getter goes straight to the service.
 * The three post-processing mode calls are serialized on one static lock; no other call takes a
 * lock. The restore runnables each read a setting from the service and write the same value back
 * through the matching setter, so they get the same checks and error codes as a direct call.
 */
package zui.hardware.display;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Client wrapper over the "lcd_effect" binder service. Every method returns an int: RESULT_OK, a
 * negative RESULT_ERROR_* code, or the value the service reports. A RemoteException is logged and
 * turned into RESULT_ERROR_REMOTE_EXCEPTION instead of being thrown; while no service is
 * registered, calls return RESULT_ERROR_FEATURE_NOT_SUPPORT.
 */
public class LcdEffectManager {
    private static final String TAG = "LcdEffectManager";

    /**
     * Valid saturation modes are 0 through 1; SATURATION_MODE_MAX is the upper bound
     * setSaturationMode checks and equals SATURATION_MODE_SRGB.
     */
    public static final int SATURATION_MODE_DEAULT = 0;
    public static final int SATURATION_MODE_SRGB   = 1;
    public static final int SATURATION_MODE_MAX    = 1;

    /**
     * Temperature modes run from 0 to 2 with the default in the middle, so the valid range has one
     * step below default and one above; setTemperatureMode checks against MIN and MAX.
     */
    public static final int TEMPERATURE_MODE_L_1    = 0;
    public static final int TEMPERATURE_MODE_DEAULT = 1;
    public static final int TEMPERATURE_MODE_H_1    = 2;
    public static final int TEMPERATURE_MODE_MIN    = 0;
    public static final int TEMPERATURE_MODE_MAX    = 2;

    /**
     * setCareEyesStatus accepts only these two values.
     */
    public static final int CARE_EYES_DISABLE       = 0;
    public static final int CARE_EYES_ENABLE        = 1;

    public static final String ACTION_CARE_EYES   = "ACTION_CARE_EYES";
    public static final String CARE_EYES_STATUS   = "CARE_EYES_STATUS";

    /**
     * The user-facing CABC values and the internal ones below are both 0 and 1, but each pair is
     * checked and sent through its own setter and remote method.
     */
    public static final int CABC_DISABLE            = 0;
    public static final int CABC_ENABLE             = 1;
    public static final String SETTINGS_ITEM_CABC_CUSTOM = "Settings.System.cabccustom";
    public static final int CABC_DISABLE_INTERNAL = 0;
    public static final int CABC_ENABLE_INTERNAL  = 1;

    public static final int SUNLIGHT_DISABLE         = 0;
    public static final int SUNLIGHT_ENABLE          = 1;
    public static final String SETTINGS_ITEM_SUNLIGHT   = "Settings.System.LcdSunlight";

    public static final int AUTO_SUNLIGHT_DISABLE         = 0;
    public static final int AUTO_SUNLIGHT_ENABLE          = 1;

    public static final int IMAGE_ENHANCE_DISABLE         = 0;
    public static final int IMAGE_ENHANCE_ENABLE          = 1;

    /**
     * Bit 0 marks the active mode and bit 1 the boot-up mode, so the mask is 3. A flag with
     * neither bit set is rejected: flag 4 gives 4 & 3 = 0 and returns RESULT_ERROR_INVALID_PARAM,
     * while flag 5 gives 1, passes, and is forwarded whole, bit 2 included.
     */
    public static final int PPMODE_MODE_BASE = 0;
    public static final int PPMODE_FLAG_ACTIVE = 1;
    public static final int PPMODE_FLAG_BOOTUP = 1 << 1;
    private static final int PPMODE_FLAG_MASK = PPMODE_FLAG_ACTIVE | PPMODE_FLAG_BOOTUP;
    /**
     * Static, so setDisplayPPMode, getDisplayPPMode and queryPPModeNumber are serialized across
     * all instances in this process, not just per object.
     */
    private static Object ppmodeLock = new Object();

    /**
     * Errors are negative; a value the service returns passes through unchanged, so callers tell
     * success from failure by sign.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR_HAL = -1;
    public static final int RESULT_ERROR_INVALID_PARAM = -2;
    public static final int RESULT_ERROR_FEATURE_NOT_SUPPORT = -3;
    public static final int RESULT_ERROR_REMOTE_EXCEPTION = -4;
    public static final int RESULT_ERROR_LOCKED_BY_OTHER = -5;

    private static LcdEffectManager mInstance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LcdEffectManager getInstance() {
        if (null == mInstance) {
            mInstance = new LcdEffectManager();
        }
        return mInstance;
    }

    /**
     * Handler() binds to the Looper of the thread that runs this static initializer, that is the
     * thread that first loads the class; Android's Handler() throws if that thread has no Looper.
     * Its switch has only a default branch, so each message is ignored.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * Filled by getService and kept for every later call, shared by all instances.
     */
    private static ILcdEffectManager mService;
    /**
     * Only writes a verbose log entry; it does not contact the service.
     */
    public void noteScreenState(int state) {
        Log.v(TAG, "noteScreenState, state = " + state);
    }

    /**
     * Returns the cached proxy when there is one. Otherwise it looks the binder up by name; when
     * nothing is registered the binder is null, the AIDL asInterface returns null for it, mService
     * stays null, and the lookup is tried again on the next call. Once a proxy is cached it is
     * never replaced, so if the remote side dies, calls keep using it and report
     * RESULT_ERROR_REMOTE_EXCEPTION.
     */
    private static ILcdEffectManager getService() {
        if (mService != null) {
            return mService;
        }
        IBinder b = ServiceManager.getService("lcd_effect");
        mService = ILcdEffectManager.Stub.asInterface(b);
        return mService;
    }

    /**
     * The range check runs before the service lookup, so mode 2 returns RESULT_ERROR_INVALID_PARAM
     * even on a device without the service.
     */
    public int setSaturationMode(int mode) {
        if (mode < SATURATION_MODE_DEAULT || mode > SATURATION_MODE_MAX)
            return RESULT_ERROR_INVALID_PARAM;

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.setSaturationMode(mode);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setSaturationMode", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    /**
     * Returns the service's mode as is, or a negative error code when there is no service or the
     * call fails.
     */
    public int getSaturationMode() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        int ret = RESULT_OK;
        try {
            ret = service.getSaturationMode();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getSaturationMode", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
        return ret;
    }

    /**
     * Writes the mode back only when it differs from default 0. Error codes also differ from 0,
     * but the setter rejects them: a getter result of -3 fails the check -3 < 0 and returns
     * RESULT_ERROR_INVALID_PARAM with no remote call.
     */
    private Runnable mRestoreSaturation = new Runnable() {
        @Override
        public void run() {
            int mode = getSaturationMode();
            if (SATURATION_MODE_DEAULT != mode) {
                setSaturationMode(mode);
            }
        }
    };

    /**
     * Rejects anything outside 0 through 2: mode 3 exceeds MAX 2 and mode -1 is below MIN 0, and
     * neither reaches the service.
     */
    public int setTemperatureMode(int mode) {
        if (mode < TEMPERATURE_MODE_MIN || mode > TEMPERATURE_MODE_MAX) {
            return RESULT_ERROR_INVALID_PARAM;
        }

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        int ret = RESULT_OK;
        try {
            ret = service.setTemperatureMode(mode);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setTemperatureMode", ex);
            ret = RESULT_ERROR_REMOTE_EXCEPTION;
        }

        return ret;
    }

    public int getTemperatureMode() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        int ret = RESULT_OK;
        try {
            ret = service.getTemperatureMode();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getTemperatureMode", ex);
            ret = RESULT_ERROR_REMOTE_EXCEPTION;
        }
        return ret;
    }

    /**
     * Re-applies the current mode even when it is the default; a negative error code from the
     * getter is rejected by the setter's range check without a second remote call.
     */
    private Runnable mRestoreTemperature = new Runnable() {
        @Override
        public void run() {
            setTemperatureMode(getTemperatureMode());
        }
    };

    /**
     * Any value other than 0 or 1, for example 2, returns RESULT_ERROR_INVALID_PARAM before the
     * service is looked up.
     */
    public int setCareEyesStatus(int status) {
        if (status != CARE_EYES_ENABLE && status != CARE_EYES_DISABLE) {
            return RESULT_ERROR_INVALID_PARAM;
        }

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        int ret = RESULT_OK;
        try {
            ret = service.setCareEyesStatus(status);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setCareEyesStatus", ex);
            ret = RESULT_ERROR_REMOTE_EXCEPTION;
        }
        return ret;
    }
    public int getCareEyesStatus() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        int ret = RESULT_OK;
        try {
            ret = service.getCareEyesStatus();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getCareEyesStatus", ex);
            ret = RESULT_ERROR_REMOTE_EXCEPTION;
        }
        return ret;
    }

    /**
     * Same read-then-write pattern; an error code from the getter fails the setter's 0-or-1 check.
     */
    private Runnable mRestoreCareEyes = new Runnable() {
        @Override
        public void run() {
            setCareEyesStatus(getCareEyesStatus());
        }
    };


    /**
     * Sets the user-facing CABC status; the internal status below is stored through separate
     * remote methods.
     */
    public int setCabcStatus(int custom) {
        if (custom != CABC_ENABLE && custom != CABC_DISABLE) {
            return RESULT_ERROR_INVALID_PARAM;
        }

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.setCabcStatus(custom);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setCabcStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    public int getCabcStatus() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.getCabcStatus();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getCabcStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    /**
     * Accepts only CABC_ENABLE_INTERNAL or CABC_DISABLE_INTERNAL and forwards the value to the
     * service's internal setter.
     */
    public int setCabcStatusInternal(int internal) {
        if (internal != CABC_ENABLE_INTERNAL && internal != CABC_DISABLE_INTERNAL) {
            return RESULT_ERROR_INVALID_PARAM;
        }

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.setCabcStatusInternal(internal);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setCabcStatusInternal", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    public int getCabcStatusInternal() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.getCabcStatusInternal();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getCabcStatusInternal", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }

    /**
     * Only 0 or 1 reach the service; other values return RESULT_ERROR_INVALID_PARAM.
     */
    public int setSunlightStatus(int sunlightValue) {
        if (sunlightValue != SUNLIGHT_ENABLE && sunlightValue != SUNLIGHT_DISABLE)
            return RESULT_ERROR_INVALID_PARAM;

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.setSunlightStatus(sunlightValue);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setSunlightStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    public int getSunlightStatus() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.getSunlightStatus();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getSunlightStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }

    /**
     * Re-applies the current sunlight status; a negative getter result is rejected by the setter's
     * check.
     */
    private Runnable mRestoreSunlight = new Runnable() {
        @Override
        public void run() {
            setSunlightStatus(getSunlightStatus());
        }
    };

    /**
     * Only 0 or 1 are accepted; the value is forwarded unchanged to the service.
     */
    public int setAutoSunlightStatus(int auto) {
        if (auto != AUTO_SUNLIGHT_ENABLE && auto != AUTO_SUNLIGHT_DISABLE)
            return RESULT_ERROR_INVALID_PARAM;

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.setAutoSunlightStatus(auto);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setAutoSunlightStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    public int getAutoSunlightStatus() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.getAutoSunlightStatus();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getAutoSunlightStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }

    /**
     * Only 0 or 1 are accepted; other values return RESULT_ERROR_INVALID_PARAM before any lookup.
     */
    public int setImageEnhanceStatus(int enhanceValue) {
        if (enhanceValue != IMAGE_ENHANCE_ENABLE && enhanceValue != IMAGE_ENHANCE_DISABLE) {
            return RESULT_ERROR_INVALID_PARAM;
        }

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.setImageEnhanceStatus(enhanceValue);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setImageEnhanceStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
    public int getImageEnhanceStatus() {
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            return service.getImageEnhanceStatus();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getImageEnhanceStatus", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }

    /**
     * Re-applies the current image enhance status through the checked setter.
     */
    private Runnable mRestoreImageEnhance = new Runnable() {
        @Override
        public void run() {
            setImageEnhanceStatus(getImageEnhanceStatus());
        }
    };

    /**
     * The lock covers only the remote call, not the service lookup, so a missing service returns
     * at once without waiting on other post-processing calls.
     */
    public int queryPPModeNumber() {
        int number;
        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            synchronized (ppmodeLock) {
                number = service.queryPPModeNumber();
            }
            return number;
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in queryPPModeNumber", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }

    /**
     * Only the flag is checked here; ppMode is passed to the service unchecked, and the lock is
     * released when the return leaves the synchronized block.
     */
    public int setDisplayPPMode(int ppMode, int flag) {
        if ((flag & PPMODE_FLAG_MASK) == 0)
            return RESULT_ERROR_INVALID_PARAM;

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            synchronized (ppmodeLock) {
                return service.setDisplayPPMode(ppMode, flag);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in setDisplayPPMode", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }

    /**
     * The flag gets the same mask check as in the setter and is forwarded unchanged; the service's
     * result is returned while the lock is held and released on return.
     */
    public int getDisplayPPMode(int flag) {
        if ((flag & PPMODE_FLAG_MASK) == 0)
            return RESULT_ERROR_INVALID_PARAM;

        ILcdEffectManager service = getService();
        if (service == null) return RESULT_ERROR_FEATURE_NOT_SUPPORT;
        try {
            synchronized (ppmodeLock) {
                return service.getDisplayPPMode(flag);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead object in getDisplayPPMode", ex);
            return RESULT_ERROR_REMOTE_EXCEPTION;
        }
    }
}
