/*
 * Bridges MTP update opcodes to the update service over broadcasts. handler maps an MTP operation
 * code to a CUS opcode. For opcodes that expect an answer, it arms a one-count latch and registers
 * a receiver before handlerInternal sends the request. The receiver stores the reply in mResult
 * and releases the latch, and getCusResponses picks the error code out of it. handlerInternal also
 * arms mPendingIntent, a fallback broadcast that sendPendingIntent delivers if the connection
 * drops mid-update, and clears it when a step ends.
 */
package android.mtp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MtpDSUCusInterface {
    private static final String TAG = "MtpDSUCusInterface";
    private static final String NOT_AVAILABLE = "NOT_AVAILABLE";

    public static final String ACTION_TETHERED_CHECK_UPDATE = "com.motorola.android.tethered.TETHERED_CHECK_UPDATE";
    public static final String EXTRA_REQUEST_ID = "com.motorola.android.tethered.tetheredinterface.TETHERED_EXTRA_REQUEST_ID";
    public static final String EXTRA_ERROR = "com.motorola.android.tethered.tetheredinterface.TETHERED_EXTRA_ERROR";
    public static final String ACTION_TETHERED_CHECK_UPDATE_RESPONSE = "com.motorola.android.tethered.TETHERED_CHECK_UPDATE_RESPONSE";
    public static final String ACTION_TETHERED_UPDATE_NOTIFICATION = "com.motorola.android.tethered.TETHERED_UPDATE_NOTIFICATION";
    public static final String EXTRA_SIZE = "com.motoroal.android.tethered.tetheredinterface.EXTRA_SIZE";
    public static final String EXTRA_KEY_VERSION = "com.motorola.android.tethered.tetheredinterface.TETHERED_EXTRA_KEY_VERSION";
    public static final String ACTION_TETHERED_UPDATE_NOTIFICATION_RESPONSE = "com.motorola.android.tethered.TETHERED_UPDATE_NOTIFICATION_RESPONSE";
    public static final String ACTION_TETHERED_UPDATE_UPLOAD_STATUS = "com.motorola.android.tethered.TETHERED_UPDATE_UPLOAD_STATUS";
    public static final String ACTION_TETHERED_UPDATE_RESULT = "com.motorola.android.tethered.TETHERED_UPDATE_RESULT";
    public static final String EXTRA_UPDATE_RESULT_ERROR_LOG = "com.motorola.android.tethered.tetheredinterface.TETHERED_UPDATE_RESULT_ERROR_LOG";
    public static final String ACTION_TETHERED_UPDATE_STATUS_CALL = "com.motorola.android.tethered.TETHERED_UPDATE_STATUS_CALL";
    private final Context mContext;
    /**
     * Keyed by MTP operation code. A code with no entry yields null, which makes handlerInternal's
     * enum switch throw, so handler returns ERR_FAIL.
     */
    private final HashMap<Integer, MtpDSUCusOpcode> mCodesMap = new HashMap<Integer, MtpDSUCusOpcode> ();
    /**
     * A fresh one-count latch is made for each waiting request; only CUSReceiver counts it down,
     * and only for an action it recognises.
     */
    private CountDownLatch mCDL;
    private CUSReceiver mCUSReceiver = null;
    /**
     * Holds {requestId, error} for a check-update reply and {error} for the other replies;
     * parseCUSResponse reads one slot of it.
     */
    private Object[] mResult;
    // RequestId for all mtp initiated CUS update request
    private static final Long MTP_CUS_REQUEST_ID = 3L;
    /**
     * Fallback broadcast that tells the update service how an unfinished step ended, e.g. copy
     * failure after APPLY_UPLOAD or cancel after TRIGGER_UPGRADE; null when nothing is
     * outstanding.
     */
    private Intent mPendingIntent = null;

    public MtpDSUCusInterface(Context context) {
        mContext = context;
        init();
    }

    // Maps MTP operation codes to CUS opcodes
    private void init() {
        mCodesMap.put(36868, MtpDSUCusOpcode.CHECK_STATUS);
        mCodesMap.put(36871, MtpDSUCusOpcode.APPLY_UPLOAD);
        mCodesMap.put(36874, MtpDSUCusOpcode.TRIGGER_UPGRADE);
        mCodesMap.put(36875, MtpDSUCusOpcode.IN_CALL_CANCEL);
        mCodesMap.put(36869, MtpDSUCusOpcode.GET_RESULT);
        mCodesMap.put(36873, MtpDSUCusOpcode.COPYPACKAGE_FAIL);
        mPendingIntent = null;
    }

    private class CUSReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            boolean succeed = true;
            String action = intent.getAction();
            if (action == null)
                return;
            // Cleared first so an unrecognised action leaves no stale reply behind.
            mResult = null;
            if (action.equals(ACTION_TETHERED_CHECK_UPDATE_RESPONSE)) {
                long requestId = intent.getLongExtra(EXTRA_REQUEST_ID, 0L);
                int result = intent.getIntExtra(EXTRA_ERROR, 0);
                mResult = new Object[]{requestId, result};
            } else if (action.equals(ACTION_TETHERED_UPDATE_NOTIFICATION_RESPONSE)) {
                int ret = intent.getIntExtra(EXTRA_ERROR, 0);
                // A refused upload notification means no copy will follow, so there is nothing
                // left for the copy-failure fallback to report.
                if (ret != 0) {
                    mPendingIntent = null;
                }
                mResult = new Object[]{ret};
            } else if (action.equals(ACTION_TETHERED_UPDATE_RESULT)) {
                int result = intent.getIntExtra(EXTRA_ERROR, 0);
                Object[] ret = new Object[] {result};
                // kept for GET_RESULT and getUpgradeLogFile
                new MtpDSUUtility(mContext).setUpgradeResult(result,
                        intent.getStringExtra(EXTRA_UPDATE_RESULT_ERROR_LOG));

                mResult = ret;
            } else {
                succeed = false;
                Log.e(TAG, "Receive wrong intent from CUS"+action);
            }
            if (succeed) {
                // Only the three reply actions release the waiting handler; any other action
                // leaves it to run to its timeout.
                mCDL.countDown();
            }
        }
    }

    private void registerCUSReceiver(MtpDSUCusOpcode op) {
        mCUSReceiver = new CUSReceiver();
        IntentFilter filter = new IntentFilter();
        // Each waiting opcode listens only for its own reply action, so an unrelated reply cannot
        // release the latch early.
        switch (op) {
        case CHECK_STATUS:
            filter.addAction(ACTION_TETHERED_CHECK_UPDATE_RESPONSE);
            break;
        case APPLY_UPLOAD:
            filter.addAction(ACTION_TETHERED_UPDATE_NOTIFICATION_RESPONSE);
            break;
        case COPYPACKAGE_FAIL:
        case TRIGGER_UPGRADE:
        case IN_CALL_CANCEL:
            filter.addAction(ACTION_TETHERED_UPDATE_RESULT);
            break;
        default:
            break;
        }
        // only the update service, which holds RECOVERY to install the package, may answer
        mContext.registerReceiver(mCUSReceiver, filter, Manifest.permission.RECOVERY, null);
    }

    /**
     * Builds and broadcasts the request for one CUS opcode. It returns ERR_OK or ERR_BADPARAM, or
     * for GET_RESULT the stored upgrade result.
     */
    private int handlerInternal(MtpDSUCusOpcode op, String data, int[] params) {
        int ret = MtpDSUCusErrcode.ERR_OK;
        Intent intent = new Intent();
        switch (op) {
        case CHECK_STATUS:
            intent.setAction(ACTION_TETHERED_CHECK_UPDATE);
            intent.putExtra(EXTRA_REQUEST_ID, MTP_CUS_REQUEST_ID);
            break;
        case APPLY_UPLOAD:
            // params[1] carries the package size and data carries the version key; params[0] is
            // left for handler's timeout.
            if ((data != null) && (params != null) && (params.length >= 2)) {
                int size = params[1];
                intent.setAction(ACTION_TETHERED_UPDATE_NOTIFICATION);
                intent.putExtra(EXTRA_SIZE, size);
                intent.putExtra(EXTRA_KEY_VERSION, data);
                // If the connection drops before the copy completes, sendPendingIntent reports
                // ERR_COPYFAIL for this upload.
                mPendingIntent = new Intent(ACTION_TETHERED_UPDATE_UPLOAD_STATUS);
                mPendingIntent.putExtra(EXTRA_ERROR, MtpDSUCusErrcode.ERR_COPYFAIL);
            } else {
                ret = MtpDSUCusErrcode.ERR_BADPARAM;
            }
            break;
        case COPYPACKAGE_FAIL:
            intent.setAction(ACTION_TETHERED_UPDATE_UPLOAD_STATUS);
            intent.putExtra(EXTRA_ERROR, MtpDSUCusErrcode.ERR_COPYFAIL);
            mPendingIntent = null;
            break;
        case TRIGGER_UPGRADE:
            // params[1] is the upload status: 0 reports the finished upload as ERR_OK, and any
            // other value asks for a retry through the call-status action.
            if (params != null && (params.length >= 2)) {
                int status = params[1];
                if(status == 0) {
                    intent.setAction(ACTION_TETHERED_UPDATE_UPLOAD_STATUS);
                    intent.putExtra(EXTRA_ERROR, MtpDSUCusErrcode.ERR_OK);
                } else {
                    intent.setAction(ACTION_TETHERED_UPDATE_STATUS_CALL);
                    intent.putExtra(EXTRA_ERROR, MtpDSUCusErrcode.ERR_RETRY);
                }
                // From here on, a dropped connection is reported as a cancel.
                mPendingIntent = new Intent(ACTION_TETHERED_UPDATE_STATUS_CALL);
                mPendingIntent.putExtra(EXTRA_ERROR, MtpDSUCusErrcode.ERR_CANCEL);
            } else {
                ret = MtpDSUCusErrcode.ERR_BADPARAM;
            }
            break;
        case IN_CALL_CANCEL:
            intent.setAction(ACTION_TETHERED_UPDATE_STATUS_CALL);
            intent.putExtra(EXTRA_ERROR, MtpDSUCusErrcode.ERR_CANCEL);
            delBOTAFile();
            mPendingIntent = null;
            break;
        case GET_RESULT:
            // Reads and removes the stored result, so a second GET_RESULT with no new upgrade
            // returns ERR_NONE.
            MtpDSUUtility util = new MtpDSUUtility(mContext);
            ret = util.getUpgradeResult();
            break;
        default:
            ret = MtpDSUCusErrcode.ERR_BADPARAM;
            break;
        }
        mContext.sendBroadcast(intent);
        return ret;
    }

    private void delBOTAFile() {
        File fl;
        // Removes every regular file in /cache.
        try {
            fl = new File("/cache");
            File[] fileList = fl.listFiles();
            // listFiles gives null when /cache is missing, is not a directory or cannot be read,
            // and then nothing is deleted; subdirectories are left alone.
            if (fileList != null) {
                for (File f : fileList) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteBOTAFile met exception: e");
        }
    }

    private void unregisterReceiver() {
        if (mCUSReceiver != null) {
            mContext.unregisterReceiver(mCUSReceiver);
            mCUSReceiver = null;
        }
    }

    /*
     * send the intent kept for the case the connection goes down
     */
    public void sendPendingIntent() {
        // Sent at most once, because the field is cleared after sending; each finished step also
        // clears or replaces it.
        if (mPendingIntent != null) {
            mContext.sendBroadcast(mPendingIntent);
            mPendingIntent = null;
        }
    }

    /**
     * Runs one operation synchronously, with params[0] as the reply timeout in milliseconds for
     * waiting opcodes. Example: handler(36868, null, {5000}) maps to CHECK_STATUS, broadcasts with
     * request id 3 and returns the reply's error slot, or ERR_FAIL if no reply arrives within 5000
     * ms.
     */
    public int handler(int op, String data, int[] params) {
        int ret = MtpDSUCusErrcode.ERR_FAIL;
        //in this method, all unhandled exceptions will be treated as MtpDSUCusErrcode.ERR_FAIL
        MtpDSUCusOpcode cusOp = mCodesMap.get(op);
        try {
            // The latch is created before the receiver is registered, and both come before the
            // request is sent, so a fast reply counts down the current latch.
            boolean cusResponse = waitCUSResponse(cusOp);
            if (cusResponse) {
                mCDL = new CountDownLatch(1);
                registerCUSReceiver(cusOp);
            }
            ret = handlerInternal(cusOp, data, params);

            // A request that failed locally, such as ERR_BADPARAM, returns at once without
            // waiting.
            if ((ret == MtpDSUCusErrcode.ERR_OK) && cusResponse) {
                int timeout = params[0];
                if (mCDL.await(timeout, TimeUnit.MILLISECONDS))
                    ret = getCusResponses(cusOp);
                else {
                    Log.e(TAG, "timeout without receiving CUS response in " + timeout + " ms");
                    ret = MtpDSUCusErrcode.ERR_FAIL;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "handler met exception: " + e);
            ret = MtpDSUCusErrcode.ERR_FAIL;
        } finally {
            // Runs on every path, including timeouts and exceptions, so no receiver outlives the
            // call.
            unregisterReceiver();
        }
        return ret;
    }

    /**
     * Check-update replies carry the request id in slot 0, so their error code is in slot 1; every
     * other reply has it in slot 0.
     */
    private int getCusResponses(MtpDSUCusOpcode op) {
        int index = 0;
        switch (op) {
        case CHECK_STATUS:
            index = 1;
            break;
        case APPLY_UPLOAD:
            index = 0;
            break;
        case COPYPACKAGE_FAIL:
        case TRIGGER_UPGRADE:
        case IN_CALL_CANCEL:
            index = 0;
            break;
        default:
            index = 0;
        }
        return parseCUSResponse(index);
    }

    private int parseCUSResponse(int index) {
        int ret = MtpDSUCusErrcode.ERR_FAIL;
        try {
            // A null mResult or a non-Integer slot falls into the catch and gives ERR_FAIL.
            ret = (Integer) mResult[index];
        } catch (Exception e) {
            Log.e(TAG, "parseCUSResponse met exception:" + e);
        }
        return ret;
    }

    /**
     * Only these three opcodes wait for an answer. COPYPACKAGE_FAIL and IN_CALL_CANCEL are sent
     * without waiting, and GET_RESULT is answered from local storage.
     */
    private boolean waitCUSResponse(MtpDSUCusOpcode op) {
        return ((op == MtpDSUCusOpcode.CHECK_STATUS) || (op == MtpDSUCusOpcode.APPLY_UPLOAD)
                || (op == MtpDSUCusOpcode.TRIGGER_UPGRADE));
    }
}
