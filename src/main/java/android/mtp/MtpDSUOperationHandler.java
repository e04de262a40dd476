/*
 * Process-wide entry point for MTP device-update operations. It answers device-property queries
 * through MtpDSUUtility, reboots to the bootloader, reports battery level and forwards update
 * opcodes to MtpDSUCusInterface. The utility and the CUS interface it owns are built from the
 * context given on the first singleton call. connectionDown lets the CUS interface report an
 * unfinished step.
 */
package android.mtp;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

class MtpDSUOperationHandler {
    private static final String TAG = "MtpDSUOperationHandler";
    private static final String NOT_AVAILABLE = "NOT_AVAILABLE";

    private final Context mContext;
    private static volatile MtpDSUOperationHandler mSingleton = null;
    
    private MtpDSUUtility mUtil = null;
    private MtpDSUCusInterface mCusInterface = null;
    private static Object mLock = new Object();

    protected MtpDSUOperationHandler(Context context) {
        mContext = context;
        mUtil = new MtpDSUUtility(context);
        mCusInterface = new MtpDSUCusInterface(context);
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance; contexts passed
     * on later calls are ignored.
     */
    public static MtpDSUOperationHandler singleton(Context context) {
        if (mSingleton == null) {
            synchronized (mLock) {
                if (mSingleton == null)
                    mSingleton = new MtpDSUOperationHandler(context);
            }
        }
        return mSingleton;
    }

    /**
     * Property codes 32769–32781 each select one utility getter; any other code returns null.
     */
    public String getDeviceInfo(int propCode) {
        String ret = null;
        switch (propCode) {
        case 32769:
            ret = mUtil.getBuildId();
            break;
        case 32770:
            ret = mUtil.getBootloaderVersion();
            break;
        case 32771:
            ret = mUtil.getFingerPrint();
            break;
        case 32772:
            ret = mUtil.getBlurVersion();
            break;
        case 32773:
            ret = mUtil.getAppsVersion();
            break;
        case 32774:
            ret = mUtil.getDeviceModel();
            break;
        case 32775:
            ret = mUtil.getDeviceId();
            break;
        case 32776:
            ret = mUtil.getDeviceRootedState();
            break;
        case 32777:
            ret = mUtil.getBasebandVersion();
            break;
        case 32778:
            ret = mUtil.getKernelVersion();
            break;
        case 32779:
            ret = mUtil.getMediaVersion();
            break;
        case 32780:
            ret = mUtil.getProductName();
            break;
        case 32781:
            ret = mUtil.getCarrierName();
            break;
        default:
            ret = null;
        }
        return ret;
    }

    public void switchToFastboot() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        powerManager.reboot("bootloader");
        // Reached only if reboot returns control to this thread.
        Log.e(TAG, "after invoking PowerManager.reboot");
    }

    public int getBatteryLevel() {
        return mUtil.getBatteryLevel();
    }

    public int handleCUSOperations(int op, String msg, int[] params) {
        // 36874 maps to TRIGGER_UPGRADE. Emptying the store first means a later GET_RESULT reports
        // only this upgrade's outcome, or ERR_NONE until the service answers.
        if (op == 36874) {
            // clears any stored upgrade log and result
            mUtil.getUpgradeLogFile();
            mUtil.getUpgradeResult();
        }
        return mCusInterface.handler(op, msg, params);
    }

    public String getUpgradeLogFile() {
        return mUtil.getUpgradeLogFile();
    }

    public void connectionDown() {
        mCusInterface.sendPendingIntent();
    }
}
