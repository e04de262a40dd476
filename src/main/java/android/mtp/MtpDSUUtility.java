/*
 * Gathers device facts for MTP queries from system properties, Build fields, /proc files,
 * telephony and the sticky battery broadcast, falling back to NOT_AVAILABLE where a value can be
 * missing. It also keeps the last upgrade result and its error log in a private preferences file.
 * setUpgradeResult writes them, and getUpgradeResult and getUpgradeLogFile each read one value and
 * remove it, so each value is delivered once. A static lock serialises this across all instances,
 * since the broadcast receiver and the handlers each create their own.
 */
package android.mtp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

class MtpDSUUtility {
    private static final String TAG = "MtpDSUUtility";
    private static final String NOT_AVAILABLE = "NOT_AVAILABLE";
    private static final String PREFS_RESULT = "MtpSWUpgradeResultPrefFile";
    private static final String PREFS_KEY_ERRLOG = "MtpSWUpgradeReultLog";
    private static final String PREFS_KEY_RESULT = "MtpSWUpgradeResult";

    private final Context mContext;
    private static Object mLock = new Object();

    public MtpDSUUtility (Context context) {
        mContext = context;
    }

    public void setUpgradeResult(int errcode, String log) {
        synchronized (mLock) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_RESULT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor = editor.putInt(PREFS_KEY_RESULT, errcode);
            // A null log leaves any earlier log in place while the result is replaced.
            if (log != null) {
                editor = editor.putString(PREFS_KEY_ERRLOG, log);
            }
            // commit writes synchronously, so a GET_RESULT issued right after sees the new value.
            editor.commit();
        }
    }

    public int getUpgradeResult() {
        int ret = MtpDSUCusErrcode.ERR_NONE;
        synchronized (mLock) {
            String key = PREFS_KEY_RESULT;
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_RESULT, Context.MODE_PRIVATE);
            try {
                if (prefs != null) {
                    // The value is read before the removal, so if the removal throws, the value
                    // already read is still returned.
                    if (prefs.contains(key)) {
                        ret = prefs.getInt(key, MtpDSUCusErrcode.ERR_NONE);
                        prefs.edit().remove(key).commit();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getUpgradeResult met exception:" +e);
            }
        }
        return ret;
    }

    public String getUpgradeLogFile() {
        String ret = null;
        synchronized (mLock) {
            String key = PREFS_KEY_ERRLOG;
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_RESULT, Context.MODE_PRIVATE);
            try {
                if (prefs != null) {
                    if (prefs.contains(key)) {
                        // Null when no log was stored or the read fails.
                        ret = prefs.getString(key, null);
                        prefs.edit().remove(key).commit();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getUpgradeLogFile met exception:" +e);
            }
        }
        return ret;
    }

    /**
     * Covers codes 32769–32779 only; 32780 and 32781, which MtpDSUOperationHandler.getDeviceInfo
     * answers, return null here like any unknown code.
     */
    public String getInformation(int prop) {
        String ret = null;
        switch (prop) {
            case 32769:
                ret = getBuildId();
                break;
            case 32770:
                ret = getBootloaderVersion();
                break;
            case 32771:
                ret = getFingerPrint();
                break;
            case 32772:
                ret = getBlurVersion();
                break;
            case 32773:
                ret = getAppsVersion();
                break;
            case 32774:
                ret = getDeviceModel();
                break;
            case 32775:
                ret = getDeviceId();
                break;
            case 32776:
                ret = getDeviceRootedState();
                break;
            case 32777:
                ret = getBasebandVersion();
                break;
            case 32778:
                ret = getKernelVersion();
                break;
            case 32779:
                ret = getMediaVersion();
                break;
        }
        return ret;
    }

    public String getKernelVersion() {
        FileReader fReader = null;
        String sVersion = NOT_AVAILABLE;
        try {
            fReader = new FileReader("/proc/version");            
            BufferedReader bReader = new BufferedReader(fReader);
            // Only the first line is kept; an empty file makes readLine return null, so the result
            // is then null rather than NOT_AVAILABLE.
            sVersion = bReader.readLine();
        } catch (Exception e) {
            Log.e(TAG, "getKernelVersion met exception:" + e);
        } finally {
            if (fReader != null) {
                try {
                    fReader.close();
                } catch (Exception e) {
                }
            }
        }
        return sVersion;
    }

    public String getBootloaderVersion() {
        FileReader fReader = null;
        String sVersion = NOT_AVAILABLE;
        final String MBM_START = "MBM_VERSION :";
        final String BL_START = "BL_VERSION :";
        try {
            fReader = new FileReader("/proc/bootinfo");
            BufferedReader bReader = new BufferedReader(fReader);
            String sLine = null;
            // Returns the whole first line that contains either marker, label included; with no
            // match the result stays NOT_AVAILABLE.
            while ((sLine = bReader.readLine()) != null) {
                if (sLine.indexOf(BL_START) != -1) {
                    sVersion = sLine;
                    break;
                } else if (sLine.indexOf(MBM_START) != -1) {
                    sVersion = sLine;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getKernelVersion met exception:" + e);
        } finally {
            if (fReader != null) {
                try {
                    fReader.close();
                } catch (Exception e) {
                }
            }
        }
        return sVersion;
    }

    public String getDeviceRootedState() {
        String qealString = SystemProperties.get("persist.qe", "unknow");
        String ret = null;
        // Only "qe 0/1" and "qe 0/0" count as not rooted; a missing property reads as the default
        // "unknow" and so reports rooted.
        if (qealString.equals("qe 0/1") || qealString.equals("qe 0/0"))
            ret = "not_rooted";
        else
            ret = "rooted";
        return ret;
    }

    public String getDeviceId() {
        String devId = null;
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        devId = telMgr.getDeviceId();
        if (devId == null)
            devId = NOT_AVAILABLE;
        return devId;
    }

    public String getBuildId() {
        return SystemProperties.get("ro.build.id", NOT_AVAILABLE);
    }

    public String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    public String getBlurVersion() {
        return SystemProperties.get("ro.build.version.full", NOT_AVAILABLE);
    }

    public String getMediaVersion() {
        return SystemProperties.get("ro.build.config.version.media",
                NOT_AVAILABLE);
    }

    public String getAppsVersion() {
        return SystemProperties.get("ro.build.config.version.app", NOT_AVAILABLE);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getBasebandVersion() {
        String bbv = Build.getRadioVersion();
        if (bbv == null) {
            bbv = NOT_AVAILABLE;
        }
        return bbv;
    }

    public int getBatteryLevel() {
        int level = 0;
        int scale = 100;
        Intent intent;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky battery intent without registering anything.
        intent = mContext.registerReceiver(null, intentFilter);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        // Integer division to a percentage, e.g. level 45 on scale 50 gives 90; missing extras
        // give 0*100/100 = 0.
        level = ((level * 100) / scale);
        return level;
    }

    public String getProductName() {
        return SystemProperties.get("ro.product.name", NOT_AVAILABLE);
    }

    public String getCarrierName() {
        return SystemProperties.get("ro.carrier", NOT_AVAILABLE);
    }

}
