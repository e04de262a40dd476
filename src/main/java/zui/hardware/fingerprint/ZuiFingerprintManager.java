/*
 * Wraps a fingerprint service object passed in through zuiInit and turns each vendor request into
 * one processCmd call that carries the shared binder token, a command number and an optional
 * Bundle keyed by the KEY_ constants. The context, service and token stored by zuiInit are the
 * only state the other methods share, and getAcquiredString_Zui reads that context for a localized
 * message. A RemoteException is logged and replaced by a fallback result instead of reaching the
 * caller. startFpManager stands apart: it uses only the context it is given to open the
 * fingerprint setup screen.
 */
package zui.hardware.fingerprint;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.syteza.internal.R;

/**
 * Thin client that sends vendor commands to the fingerprint service (processCmd). zuiInit must
 * run first; until then mService is null and every command returns its fallback value without
 * calling the service.
 */
public class ZuiFingerprintManager {
    private static final String TAG = ZuiFingerprintManager.class.getSimpleName();
    /**
     * Command numbers sent as the second argument of processCmd; each of the four command methods
     * sends exactly one of them.
     */
    public static final int ZUK_CMD_NOTIFY_DISPLAY_STATUS   = 0;
    public static final int ZUK_CMD_SELF_TEST               = 1;
    public static final int ZUK_CMD_CHECK_BOARD_TEST        = 2;
    public static final int ZUK_CMD_UPDATE_SMART_FINGERPRINT= 3;

    /**
     * Bundle keys for the data argument of processCmd: the display status goes with command 0, and
     * the four smart-fingerprint keys go with command 3.
     */
    public static final String KEY_DISPLAY_STATUS   = "key_display_status";
    public static final String KEY_SMART_FP_FINGERID= "key_smart_fp_fingerid";
    public static final String KEY_SMART_FP_USERID  = "key_smart_fp_userid";
    public static final String KEY_SMART_FP_BEHAVIOR= "key_smart_fp_behavior";
    public static final String KEY_SMART_FP_PKGNAME = "key_smart_fp_pkgname";

    /**
     * Strings for the behavior and package arguments of updateSmartFpBehavoir; the method passes
     * whatever string it receives without comparing it to these.
     */
    public static final String BEHAVIOR_NONE        = "none";
    public static final String BEHAVIOR_OPEN_APP    = "openApp";
    public static final String BEHAVIOR_ALIPAY_QRCODE = "alipayQRCode";
    public static final String BEHAVIOR_WX_QRCODE= "wxQRCode";
    public static final String BEHAVIOR_WX_SCANNER= "wxScanner";
    public static final String PKG_NAME_NONE        = "none";

    public static final String ACTION_WX_QRCODE = "com.zuk.fingerprint.Intent.ACTION_WX_QRCODE";
    public static final String ACTION_ALIPAY_QRCODE = "com.zuk.fingerprint.Intent.ACTION_ALIPAY_QRCODE";

    public static final String ZUI_CALL_3RD_PERMISSION = "zuk.permission.CALL_3RD_QRCODE";
    public static final String PKG_NAME_ZUI_RESOLVER = "com.syteza.resolver";

    /**
     * Both bases are 1000, so FINGERPRINT_ERROR_KEYGUARD_IS_WORKING and
     * FINGERPRINT_ACQUIRED_VENDOR_LOCKOUT_MODE_TIMING have the same value, 1000.
     */
    private static final int ZUK_FINGERPRINT_ERROR_VENDOR_BASE = 1000;
    private static final int ZUK_FINGERPRINT_ACQUIRED_VENDOR_BASE = 1000;

    public static final int FINGERPRINT_ERROR_KEYGUARD_IS_WORKING = ZUK_FINGERPRINT_ERROR_VENDOR_BASE + 0;
    public static final int FINGERPRINT_ACQUIRED_VENDOR_LOCKOUT_MODE_TIMING = ZUK_FINGERPRINT_ACQUIRED_VENDOR_BASE + 0;
    /**
     * The GX acquired codes count up from their own base of 1100. For example, DUPLICATE_FINGER is
     * 1100 + 5 = 1105, which is the one code getAcquiredString_Zui turns into a message.
     */
    public static final int GX_FINGERPRINT_ACQUIRED_VENDOR_BASE = 1100;
    public static final int GX_FINGERPRINT_ACQUIRED_WAIT_FINGER_INPUT = GX_FINGERPRINT_ACQUIRED_VENDOR_BASE + 1;
    public static final int GX_FINGERPRINT_ACQUIRED_FINGER_DOWN = GX_FINGERPRINT_ACQUIRED_VENDOR_BASE + 2;
    public static final int GX_FINGERPRINT_ACQUIRED_FINGER_UP = GX_FINGERPRINT_ACQUIRED_VENDOR_BASE + 3;
    public static final int GX_FINGERPRINT_ACQUIRED_INPUT_TOO_LONG =GX_FINGERPRINT_ACQUIRED_VENDOR_BASE + 4;
    public static final int GX_FINGERPRINT_ACQUIRED_DUPLICATE_FINGER =GX_FINGERPRINT_ACQUIRED_VENDOR_BASE + 5;
    public static final int GX_FINGERPRINT_ACQUIRED_DUPLICATE_AREA = GX_FINGERPRINT_ACQUIRED_VENDOR_BASE + 6;

    /**
     * Set only by zuiInit; the service and token go into every processCmd call, and the context is
     * read by getAcquiredString_Zui.
     */
    private IZuiFingerprintService mService;
    private Context mContext;
    private IBinder mToken;

    /**
     * The service object is cast without a check, so anything that is not an
     * IZuiFingerprintService throws ClassCastException here.
     */
    public void zuiInit(Context context, Object service, IBinder token) {
        mContext = context;
        mService = (IZuiFingerprintService) service;
        mToken = token;
    }

    public int notifyDisplayStatus(int status) {
        // Stays 0 when the service is missing or the call throws RemoteException, so a return of 0
        // cannot tell a failure from a service answer of 0.
        int result = 0;

        if (mService != null) {
            Bundle data = new Bundle();
            data.putInt(KEY_DISPLAY_STATUS, status);

            try{
                result = mService.processCmd(mToken, ZUK_CMD_NOTIFY_DISPLAY_STATUS, data);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in get_disp_tatus:", e);
            }
        }

        return result;
    }

    public int selftest()
    {
        int result = 0;

        if (mService != null) {
            try{
                // Self test sends no payload, so the Bundle argument is null.
                result = mService.processCmd(mToken, ZUK_CMD_SELF_TEST, null);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in self test: ", e);
            }
        }

        return result;
    }

    public int checkerboardtest()
    {
        int result = 0;

        if (mService != null) {
            try{
                result = mService.processCmd(mToken, ZUK_CMD_CHECK_BOARD_TEST, null);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in checkerboard test: ", e);
            }
        }

        return result;
    }

    /**
     * Packs the finger id, current user id, behavior and package name into one Bundle for command
     * 3. Unlike the other commands, it falls back to -1, both when zuiInit has not run and when
     * the remote call throws.
     */
    public int updateSmartFpBehavoir(int fingerId, String behavior, String pkgName) {

        if (mService != null) {
            Bundle data = new Bundle();
            // placeholder user id, used when the current user cannot be queried
            int userId = UserHandle.USER_NULL;

            // A RuntimeException from the user lookup is logged, and the request still goes out
            // with USER_NULL as its user id.
            try {
                userId = ActivityManager.getCurrentUser();
            } catch (RuntimeException e) {
                Log.w(TAG, "Failed to get current user id\n");
            }

            data.putInt(KEY_SMART_FP_FINGERID, fingerId);
            data.putInt(KEY_SMART_FP_USERID, userId);
            data.putString(KEY_SMART_FP_BEHAVIOR, behavior);
            data.putString(KEY_SMART_FP_PKGNAME, pkgName);

            try {
                return mService.processCmd(mToken, ZUK_CMD_UPDATE_SMART_FINGERPRINT, data);
            } catch (RemoteException e) {
                Log.w(TAG, "Remote exception in checkerboard test: ", e);
            }
        }

        return -1;
    }

    /**
     * Only the GX duplicate-finger code (1105) yields a string; every other code returns null. It
     * reads mContext, so passing 1105 before zuiInit has run throws NullPointerException.
     */
    protected String getAcquiredString_Zui(int acquireInfo) {
        switch (acquireInfo) {
            case GX_FINGERPRINT_ACQUIRED_DUPLICATE_FINGER:
                return mContext.getString(R.string.fingerprint_acquired_duplicate_finger_gx);
            default:
                return null;
        }
    }

    /**
     * Works without zuiInit and uses only the given context. A null context is logged and ignored,
     * and an exception from starting the activity is caught and logged rather than passed to the
     * caller.
     */
    public void startFpManager(Context context) {
        if (null == context) {
            Log.e(TAG, "context = null!");
            return;
        }
        String pkgName = context.getPackageName();
        Log.d(TAG, "pkgName = " + pkgName);
        Intent intent = new Intent("android.settings.FINGERPRINT_SETUP");
        // NEW_TASK is needed because the given context may not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "startActivity failed! ex = " + ex);
        }
    }
}
