/*
 * Coordinates hotspot metrics through a single shared instance. reportOn fills and publishes the
 * start-of-session event, starts network-type and Bluetooth listening, and records the session to
 * the daily stats. reportOff publishes the end-of-session event using mMhsOnStats as the start,
 * records it, then clears and stops listening. Events are built on the caller's thread and
 * published by a Handler on a background HandlerThread. A receiver registered at construction
 * drives the daily cycle: the daily action reports, shutdown cancels the repeating alarm, and boot
 * reschedules it and reports at once when more than ONE_WHOLE_DAY has passed since the stored
 * timestamp.
 */
package com.motorola.android.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;
import com.motorola.android.provider.MotorolaSettings;

import java.util.ArrayList;
import java.util.Calendar;

public final class SoftApMetrics {

    private static final String TAG = "SoftApMetrics";

    private SoftApMetrics() {
        Log.d(TAG, "SoftApMetrics  obj created");
    }

    public enum MhsStats {
        MhsOnStats,
        MhsOffStats,
        Uknown,
        MhsDailyStats;
    }

    private static SoftApMetrics mSoftApMetrics = null;
    private static Context mContext;
    private MetricsHandler mWorkHandler = null;
    private HandlerThread mWorkThread = null;
    public static MhsOnStats mMhsOnStats;
    public static MhsOffStats mMhsOffStats;
    public static MhsDailyStats mMhsDailyStats;
    /**
     * Configuration from the last reportOn. The next reportOn compares against it to score
     * changes, and clearCachedConfig drops it.
     */
    private WifiConfiguration mConf = null;

    /**
     * Distinct network-type labels in first-seen order; getNwTypes drains it.
     */
    private ArrayList<String> mNwTypeList = new ArrayList<String>();
    private StringBuilder mNwTypes;
    private String mNwType = null;
    private String mOuiHolder = null;
    private TelephonyManager tMgr;

    private long lastMhsonTstamp = 0;
    private long lastMhsoffTstamp = 0;

    // checkin Telapsed variables
    private long mTxOffBytes = 0L;
    private long mTxOnBytes = 0L;
    private long mRxOffBytes = 0L;
    private long mRxOnBytes = 0L;

    // daily checkin use
    private long mTxDailyBytes = 0L;
    private long mRxDailyBytes = 0L;
    private long lastMhsDailyTelapsed = 0L;
    private String APN_CHECK_STATE = "APN_CHECK_STATE";

    // daily checkin -- PI and ALARMMANAGER
    private PendingIntent mPi;
    private AlarmManager mAlarmManager;

    private SoftApMetrics mLocalSoftApMetrics = null;

    /**
     * PhoneStateListener
     *
     * Collects the data network types seen while listening.
     */
    public PhoneStateListener listener = new PhoneStateListener() {
        // The type is read only on DATA_CONNECTED. NETWORK_TYPE_UNKNOWN falls through to default
        // after setting "UKNOWN". A type outside the cases leaves mNwType at its previous label,
        // and the contains check keeps that label from being added twice. Example: LTE, then a
        // disconnect, then LTE again gives ["4G", "DISCONNECTED"].
        public void onDataConnectionStateChanged(int state) {
            if (state == TelephonyManager.DATA_CONNECTED) {
                switch (tMgr.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        mNwType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        mNwType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        mNwType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        mNwType = "UKNOWN";
                    default:
                        break;
                }
            } else if (state == TelephonyManager.DATA_DISCONNECTED) {
                mNwType = "DISCONNECTED";
            }
            if (mNwType != null && !mNwType.isEmpty()) {
                if (!mNwTypeList.contains(mNwType)) {
                    mNwTypeList.add(mNwType);
                }
            }
            Log.d(TAG, ": Registering PhoneStateListener: " + mNwType + "state 0 when Disconencted: " + state);
        }
    };


    /**
     * Creates the daily stats and the daily receiver before the worker thread exists, so a
     * broadcast that arrives early still reaches reportDaily. That report is queued through
     * mWorkHandler, which logCheckinEvent reads.
     */
    private SoftApMetrics(Context context) {
        mContext = context;
        tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkin_mhsstats_daily_MOT_WIFI_L1");
        mIntentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        mIntentFilter.addAction("android.intent.action.BOOT_COMPLETED");

        mMhsDailyStats = new MhsDailyStats(mContext);
        mContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "DailyReceiver received" + intent.toString());
                if (intent != null) {
                    String action = intent.getAction();
                    Log.d(TAG, "DailyReceiver action received" + action);
                    if (action.equals("checkin_mhsstats_daily_MOT_WIFI_L1")) {
                        reportDaily();
                    } else if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
                        cancelCheckinAlarm(mContext);
                    } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                        setCheckinAlarm(mContext);
                        // daily_tstamp holds wall-clock milliseconds written by reportDaily. With
                        // the default 0, the difference is far more than a day, so the first boot
                        // reports at once.
                        lastMhsDailyTelapsed = mMhsDailyStats.getLongKey("daily_tstamp", 0l);
                        Log.d(TAG, "Time from lastcheckin : " + (System.currentTimeMillis() - lastMhsDailyTelapsed));
                        // more than a day since the last daily checkin
                        if ((System.currentTimeMillis() - lastMhsDailyTelapsed) > MhsConstants.ONE_WHOLE_DAY) {
                            reportDaily();
                        }
                    }

                }
            }
        }, mIntentFilter);

        // start the thread
        mWorkThread = new HandlerThread("SoftApMetricsWorkerThread", Process.THREAD_PRIORITY_BACKGROUND);
        // start must come before getLooper, which waits until the thread's looper exists;
        // MetricsHandler needs that looper.
        mWorkThread.start();
        mWorkHandler = new MetricsHandler(mWorkThread.getLooper());
    }

    /**
     * The first caller's context builds the instance. Later calls only fill in stats objects that
     * are still null. mMhsDailyStats is normally set already by the constructor.
     */
    public static SoftApMetrics getInstance(Context context) {
        if (mSoftApMetrics == null)
            mSoftApMetrics = new SoftApMetrics(context);

        if (mSoftApMetrics != null && mMhsOnStats == null)
            mMhsOnStats = new MhsOnStats(context);
        if (mSoftApMetrics != null && mMhsOffStats == null)
            mMhsOffStats = new MhsOffStats(context);
        if (mSoftApMetrics != null && mMhsDailyStats == null)
            mMhsDailyStats = new MhsDailyStats(context);
        return mSoftApMetrics;
    }

    //set alarm
    //24hour checkin 12:00:00 am
    private void setCheckinAlarm(Context context) {
        // The trigger is today's local midnight plus INTERVAL_DAY, which is the next midnight;
        // called at 15:30, it first fires at 00:00 the next day. cancel first replaces any earlier
        // schedule, and RTC with an inexact repeat does not wake the device.
        Intent mIntent = new Intent("checkin_mhsstats_daily_MOT_WIFI_L1");
        PendingIntent mPi = PendingIntent.getBroadcast(context, 0, mIntent, 0);
        Calendar mTriggerTime = Calendar.getInstance();
        mTriggerTime.set(Calendar.HOUR_OF_DAY, 00);
        mTriggerTime.set(Calendar.MINUTE, 00);
        mTriggerTime.set(Calendar.SECOND, 0);
        mTriggerTime.set(Calendar.MILLISECOND, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mPi);
        am.setInexactRepeating(AlarmManager.RTC, mTriggerTime.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, mPi);
    }

    private void cancelCheckinAlarm(Context context) {
        Intent mIntent = new Intent("checkin_mhsstats_daily_MOT_WIFI_L1");
        // The action and request code 0 are the same as in setCheckinAlarm, so the PendingIntent
        // matches the scheduled one and cancel removes it.
        PendingIntent mPi = PendingIntent.getBroadcast(context, 0, mIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mPi);
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Publishing is handed to the worker thread. If the singleton has not been created, the event
     * is dropped.
     */
    private void logCheckinEvent(CheckinEvent event) {
        if (mSoftApMetrics != null) {
            Message msg = Message.obtain(mWorkHandler, MetricsHandler.MSG_DELIVER_CHECKIN_EVENT, event);
            msg.sendToTarget();
        }
    }

    public void reportOn(WifiConfiguration wifiApConfig, int apChannel) {

        // cache config change updates
        mMhsOnStats.setConfig(wifiApConfig, apChannel);
        if (isConfigCached()) {
            mMhsOnStats.setConfChange(getConfigChanged(wifiApConfig));
        } else {
            mMhsOnStats.setConfChange(0);
        }
        mMhsOnStats.initCounters();
        mConf = wifiApConfig;

        // using phone state listener to get N/W type
        setNwTypeListen(true);
        mMhsOffStats.startBtListen();

        // sending entitlement status with daily for diag
        if (mMhsOnStats.mPkg != null)
            if (!mMhsOnStats.mPkg.equals("com.motorola.service.vzw.entitlement"))
                mMhsDailyStats.setStringKey("prov_check", "false");

        // report checkin event
        logCheckinEvent(mMhsOnStats.fillCheckinData());

        // record mhs on stats in durable format
        mMhsDailyStats.recordMhsOn(mMhsOnStats);

        // reportOff later passes mMhsOnStats as the session start, so the values it uses are read
        // after this clean.
        mMhsOnStats.clean();

    }

    /**
     * initCounters captures the end values before the event is filled. getNwTypes drains the
     * network-type list before listening stops. clean also unregisters the Bluetooth receiver.
     */
    public void reportOff(int apChannel) {

        // successful off ~ end of mhs on stats
        mMhsOffStats.initCounters();
        mMhsOffStats.mNwType = getNwTypes();
        logCheckinEvent(mMhsOffStats.fillCheckinData(mMhsOnStats));

        // record mhs off stats in durable format
        mMhsDailyStats.recordMhsOff(mMhsOffStats);

        mMhsOffStats.clean();
        setNwTypeListen(false);
    }

    public void reportDaily() {

        // The timestamp is written before publishing, so the boot check measures time from this
        // report.
        mMhsDailyStats.setLongKey("daily_tstamp", System.currentTimeMillis());
        logCheckinEvent(mMhsDailyStats.fillCheckinData());

        // clear the values post checkin
        mMhsDailyStats.clean();

    }

    public void setOnCount() {
        // Read, increment, write; a key that is absent counts as 0, so the first call stores 1.
        mMhsDailyStats.setLongKey("on_cnt", (mMhsDailyStats.getLongKey("on_cnt", 0l)) + 1);
    }

    /**
     * A setting of 0 adds one failure. A setting of 1 removes one failure, but never takes the
     * count below 0. Any other value changes nothing. Example: stored 2 with value 1 gives 1;
     * stored 0 with value 1 stays 0.
     */
    public void entitleFailCount() {

        int mValue = MotorolaSettings.Secure.getInt(mContext.getContentResolver(), APN_CHECK_STATE, 0);
        long mPastValue = mMhsDailyStats.getLongKey("enttl_fail_cnt", 0L);

        if (mValue == 0) {
            mMhsDailyStats.setLongKey("enttl_fail_cnt", (mMhsDailyStats.getLongKey("enttl_fail_cnt", 0l)) + 1);
            Log.d(TAG, "Entitlemnt Failed" + MotorolaSettings.Secure.getInt(
                    mContext.getContentResolver(), APN_CHECK_STATE, 0));
        }
        if (mValue == 1) {
            // set the value again -1 upon success on fail count
            // need to check not negative count
            if (mPastValue != 0) {
                mMhsDailyStats.setLongKey("enttl_fail_cnt", (mPastValue - 1));
            }
            Log.d(TAG, "Entitlemnt Succeeded..." + MotorolaSettings.Secure.getInt(
                    mContext.getContentResolver(), APN_CHECK_STATE, 0));
        }
    }

    private boolean isConfigCached() {
        return mConf != null;
    }

    public void clearCachedConfig() {
        mConf = null;
    }

    /**
     * Scores a change as 2 when the auth type differs, or when both are WPA2_PSK with different
     * keys, then adds 1 when the SSID differs; the result is 0 to 3. Example: same auth with a new
     * SSID gives 1, and a new auth with a new SSID gives 3.
     */
    public int getConfigChanged(WifiConfiguration mWc) {
        if (mConf == null) {
            return 0;
        }
        int mChange = 0;

        String mSsidLocal = this.mConf.SSID.toString();
        int mPskLocalType = this.mConf.getAuthType();
        String mSsidCurrent = mWc.SSID.toString();
        int mPskCurrentType = mWc.getAuthType();

        // case 1: pwd type changed
        if (mPskLocalType != mPskCurrentType) {
            mChange = 2;
        }
        // case 2: same pwd type w/ crypt, still value changed
        else if (mPskCurrentType == WifiConfiguration.KeyMgmt.WPA2_PSK) {
            String mPskLocal = this.mConf.preSharedKey.toString();
            String mPskCurrent = mWc.preSharedKey.toString();

            if (!mPskLocal.equals(mPskCurrent)) {
                mChange = 2;
            }
        }
        // case 3: ssid name change
        if (!mSsidLocal.equals(mSsidCurrent)) {
            mChange++;
        }

        return mChange;
    }

    /**
     * Method that builds N/W type string
     *
     * @return
     */
    private String getNwTypes() {

        // Comma-joins and drains the labels; with none collected it returns "NoSim". Example:
        // ["4G", "DISCONNECTED"] gives "4G,DISCONNECTED".
        if (mNwTypeList != null && !mNwTypeList.isEmpty()) {
            mNwTypes = new StringBuilder();

            // concatenate nw type
            for (String mEach : mNwTypeList) {
                if (mEach.equals(mNwTypeList.get(0))) {
                    mNwTypes.append(mEach);
                } else {
                    mNwTypes.append(",").append(mEach);
                }
            }
            //clear nw types
            mNwTypeList.clear();
            return mNwTypes.toString();
        } else {
            return "NoSim";
        }
    }

    /**
     * Switches listeners on N/W type
     *
     * @param mSwitch : true/false on on-off
     */
    private void setNwTypeListen(boolean mSwitch) {

        TelephonyManager tMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (!mSwitch) {
            // LISTEN_NONE stops every callback to this listener, so mNwTypeList stops growing
            // after reportOff.
            tMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
            Log.d(TAG, " : Stopped listening NWtype");
        } else {

            tMgr.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            Log.d(TAG, " : started listening NWtype");
        }
    }

    class MetricsHandler extends Handler {

        MetricsHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker thread. Any exception from publishing is caught and printed, so one
         * bad event does not end the looper.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELIVER_CHECKIN_EVENT:
                    try {
                        CheckinEvent ce = (CheckinEvent) msg.obj;
                        Log.v(TAG,
                                "TAG: " + ce.getTagName() + ", value: "
                                        + ce.serializeEvent().toString());
                        ce.publish(mContext.getContentResolver());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }

        private static final int MSG_DELIVER_CHECKIN_EVENT = 1;
    }

}
