/*
 * Tracks wifi connect and disconnect sessions, roaming, data-path stall and PER events, and turns
 * them into checkin events. It also drives a daily statistics report and, on non-user builds,
 * once-a-day dropbox diagnostics for unexpected disconnects. getInstance builds one shared
 * instance plus static stats objects. Callers fill WifiConnStats at connect and WifiDisConnStats
 * at disconnect, then pass them back through logWifiConnection, logWifiDisConnection or
 * logWifiStateChange. buildAndSendCheckinEvent flips the shared wasWifiConnected flag so that
 * connect and disconnect events alternate, then builds and publishes each event on its own new
 * thread. Roaming, stall, PER and daily events are queued to a background HandlerThread through
 * logCheckinEvent, and a daily alarm plus boot and shutdown broadcasts drive reportDaily.
 */
package com.motorola.android.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.syteza.internal.R;
import com.motorola.android.provider.CheckinEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Tracks wifi connect/disconnect sessions and related statistics
 * and generates the checkin events
 */
public final class MotoWifiMetrics {
    private static final String TAG = "WifiMetrics";
    private final static boolean DBG = true;
    /**
     * Any build type other than "user" counts as debug, which enables SSID reporting beyond the
     * carrier whitelist, BSSID reporting and disconnect bug reports.
     */
    private final static boolean DEBUG = !SystemProperties.get("ro.build.type").equals("user");
    /**
     * Tag for every checkin event built in this class; the same suffix appears in the daily alarm
     * action string.
     */
    private final static String TAG_WIFI_L1 = "MOT_WIFI_L1";

    private final static String ID_CONNECT = "CONNECT";
    private final static String ID_DISCONNECT = "DISCONNECT";

    private final static String PARAMETER_SSID = "ssid";
    private final static String PARAMETER_BSSID = "bssid_prefix";
    private final static String PARAMETER_SUPPLICANT_STATE = "supplicant";
    private final static String PARAMETER_RSSI = "rssi";
    private final static String PARAMETER_LINK_SPEED = "link_speed";
    private final static String PARAMETER_BT = "bluetooth";
    /**
     * Connect and disconnect versions are fixed, unlike the roaming, PER and DXE versions, which
     * the metrics.wifi.version system property can override.
     */
    private final static String VERSION_CONNECT = "1.1";
    private final static String VERSION_DISCONNECT = "1.2";

    /**
     * Defaults used only when the metrics.wifi.version system property is unset; one property
     * value replaces all three.
     */
    private final static String VERSION_LFR_EVENT = "1.0";
    private final static String VERSION_PER_EVENT = "0.1";
    private final static String VERSION_DXE_EVENT = "0.1";

    /**
     * Public so callers can store it as a disconnect reason code; it is listed in validReasons, so
     * a disconnect carrying it never produces a dropbox report.
     */
    public final static int AP_SENT_REASON_3 = 401;

    private final static String TAG_ID_DRIVER_DXE_PROBLEM = "WIFI_L2_TX_RX_ISSUE";

    /**
     * The trailing space is part of the tag value as sent.
     */
    private final static String TAG_ID_ROAM_ISSUE = "WIFI_ROAM_ISSUES ";

    private final static String TAG_ID_PER_ISSUE = "WIFI_PER_THRESHOLD";

    /**
     * Keys used by fillCheckinData for the DXE stall, PER and roaming events.
     */
    private final static String TAG_SSID = "wifi_ssid";
    private final static String TAG_BSSID = "wifi_bssid";
    private final static String TAG_RSSI = "wifi_rssi";
    private final static String TAG_DNS = "wifi_dns";
    private final static String TAG_IP_ADDR = "wifi_ipv4";
    private final static String TAG_GW_IP = "wifi_gw_add";
    private final static String TAG_DISPLAY_STATE = "wifi_display_state";
    private final static String TAG_CAPTIVE_PORTAL_STATE = "wifi_cap_port_state";
    private final static String TAG_SECURTY_TYPE = "wifi_security";
    private final static String TAG_DROP_BOX_TIME = "wifi_dropbox_time";

    private final static String TAG_TIME_AFTER_CONN = "wifi_time_after_con";
    private final static String TAG_TOTAL_CONN_TIME = "wifi_total_con_time";

    private final static String TAG_TIME_AFTER_WIFI_ON = "wifi_time_after_turn_on";
    private final static String TAG_TOTAL_WIFI_ON_TIME = "wifi_total_wifi_enabled_time";
    private final static String TAG_TIME_SINCE_LAST_STALL = "wifi_laststall_timegap";
    /**
     * These two keys are added only to disconnect events built in buildAndSendCheckinEvent.
     */
    private final static String TAG_REASON_CODE = "reason_code";
    private final static String TAG_CONNECT_DURATION = "totalduration";

    //message types
    private final static int WIFIMETRICS_LOG_WIFIMETRICS_EVENT = 1;
    /**
     * Both message types are handled by MetricsHandler on the worker thread, in the order they
     * were posted.
     */
    private final static int WIFIMETRICS_LOG_SCAN_PACKAGE = 2;

    private final static String WIFI_STAT_VERSION = "metrics.wifi.version";

    // Dropbox tag for disconnect diagnostics
    private final static String WIFI_DISCONNECT_BUG2GO = "WIFI_CLASS_D_DIAGNOSTICS";
    // Reason codes that are considered expected and do not trigger a bug report
    private final static int[] validReasons = {-1, 0 , 1, 3 , 5, 6, 7, 8, 15, 103, 505, AP_SENT_REASON_3};
    /**
     * Static so the static helpers and inner classes can reach it. It is set by the constructor
     * and replaced by each logWifiStateChange call with a non-null context.
     */
    private static Context mContext;
    // worker thread
    private MetricsHandler mWorkHandler = null;
    private HandlerThread mWorkThread = null;
    // the singleton object
    private static MotoWifiMetrics mWifiMetrics = null;
    // store the last Dxe Lockup timestamp
    private long dxeBlockupTime = 0;
    /**
     * Holds the elapsedRealtime of the last PER report; 0 means none yet, which fillCheckinData
     * reports as a gap of 0.
     */
    private long perReportTime = 0;

    // object to use in full wifi on session
    private static WifiStats mWifiStats;    //wifi stats related to sessions
    /**
     * Public and static, but assigned only in the constructor, which getInstance runs once.
     */
    public static StaDailyStats mStaDailyStats; //wifi daily stats
    private static WifiConnStats mWifiConnStats; // wifi portion of connect stats
    private static WifiDisConnStats mWifiDisConnStats; // wifi portion of disconnect stats
    /**
     * Replaced with a fresh object by every event thread before it samples the interface byte
     * counters.
     */
    private static StartTxRxStats mStartTxRxStats; // start time counts of TX & RX counters for p2p &
                                                   // wlan0

    private static boolean wasWifiConnected = false;

    /**
     * Together with LFR_ROAMING_METRICS, these select which last-report timestamp fillCheckinData
     * reads and updates, and which extra fields it adds.
     */
    private final static int DXE_LOCKUP_ISSUE_TYPE = 1;
    private final static int PER_ISSUE_TYPE = 2;

    // lfr scenario -> roaming details
    // 1) lfr state -> start ,fail due to same bssid, success, fail due to disconnect
    // 2) lfr retries -> number of retries
    // 3) lfr time ->  time taken for handover(roaming)
    private final static String TAG_ROAMING_STATE = "wifi_roaming_state";
    /**
     * Checkin keys for the roaming event: the LfrPreauth state name, the value of roamingPeriod
     * and the count of failed preauths.
     */
    private final static String TAG_ROAM_PERIOD =   "wifi_roam_period";
    private final static String TAG_ROAM_TRIES =    "wifi_roam_aps_count";
    /**
     * Holds the elapsedRealtime of the last roaming report; 0 means none yet.
     */
    private long lfrReportTime = 0;
    /**
     * After PREAUTH_INIT this holds a start timestamp. On a preauth failure or a handover it is
     * overwritten with the elapsed ms since that start, and it is set back to now() after a
     * successful handover.
     */
    private long roamingPeriod = 0;

    private static final int LFR_ROAMING_METRICS = 3;
    /**
     * Counts failed preauths and is reset only after a successful handover, so failures add up
     * across attempts.
     */
    private static int roamRetries = 0;
    /**
     * Filled by updateBssidlist, which keeps the most recently reported BSSID at the end; the
     * handover check and the roaming event's BSSID field both read it.
     */
    ArrayList<String> bssidList = new ArrayList<String>();

    // P2P related stuff
    private static ArrayList<String> p2pStatesList = new ArrayList<String>();
    /**
     * Used as a persistent key-value store for the last daily report time, and closed on shutdown.
     */
    private MhsDailyStats mMhsDailyStats;
    /**
     * Wall-clock ms of the last daily report, read back at boot completion.
     */
    private long lastStaDailyTelapsed = 0;
    // Carrier whitelist
    private Map<String, String> carrierSsid = new HashMap<String, String>();

    /**
     * States set by reportLFRmetrics; a roaming event is published only in Preauth_Failed,
     * Handover_Success, Handover_Failed_Bssid_Mismatch or Handover_Failed_Disconnected.
     */
    public enum LfrPreauth {
        Default,
        Preauth_Init,
        Preauth_Started,
        Preauth_Success,
        Preauth_Failed,
        Handover_Started,
        Handover_Success,
        Handover_Failed_Bssid_Mismatch,
        Handover_Failed_Disconnected
    }

    /**
     * Persists across reportLFRmetrics calls and goes back to Default only after Handover_Success.
     */
    public LfrPreauth mLfrPreauth = LfrPreauth.Default;

    // objects to hold statistics for both full wifi on session and connect session
    // timers are usually in msecs

    public class WifiStats {
        /**
         * All times here are elapsedRealtime ms. turnOnTime and connectedTime mark the start of
         * the current on or connected period, and the FromBoot totals add each period when it
         * ends.
         */
        long turnOnTime;
        long totalTurnOnDurationFromBoot;
        long connectedTime;
        long totalConnectedTimeFromBoot;
        int  numTurnOnsFromBoot;
        int  numTurnOnsFromNewBuild;    //not supported yet
        long totalWifiOnDurationFromNewBuild;   //not supportet yet
        long totalWifiConnectedDurationFromNewBuild; //not supported yet
        /**
         * Set when a connected period starts and cleared when it is added to the total, so each
         * period is counted once.
         */
        boolean isConnectTimeLoggingNeeded;
        boolean screenState;
        /**
         * Last disconnect reason set by callers; checkAndTriggerBug2GO and the disconnect event
         * both read it.
         */
        int reasonCode;
        /**
         * Set by setWifiConnectedState and cleared by checkAndTriggerBug2GO;
         * buildAndSendCheckinEvent reads it first to tell a DHCP renewal failure from a DHCP
         * connection failure.
         */
        boolean wifiConnectedState;

        private WifiStats() {
            turnOnTime = 0;
            totalTurnOnDurationFromBoot = 0;
            connectedTime = 0;
            totalConnectedTimeFromBoot = 0;
            numTurnOnsFromBoot = 0;
            numTurnOnsFromNewBuild = 0;
            totalWifiOnDurationFromNewBuild = 0;
            totalWifiConnectedDurationFromNewBuild = 0;
            isConnectTimeLoggingNeeded = false;
            screenState = true;
            reasonCode = -1; // WIFI_REASON_UNSPECIFIED
            wifiConnectedState = false;
            Log.d(TAG, "WifiStats object created");
        }

        /**
         * Starts a period only when the new state is CONNECTED and info does not already report
         * CONNECTED, so a repeated CONNECTED keeps the original start. Example: connected at 10000
         * ms and disconnected at 70000 ms adds 60000 ms to totalConnectedTimeFromBoot.
         */
        public void updateWifiStatsonNetworkStateChange(NetworkInfo.DetailedState state,
            NetworkInfo info) {
            final long now = SystemClock.elapsedRealtime();
            if(state == NetworkInfo.DetailedState.CONNECTED
                && info.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
                connectedTime = now;
                isConnectTimeLoggingNeeded = true;
            } else if((isConnectTimeLoggingNeeded) && (state == NetworkInfo.DetailedState.DISCONNECTED)) {
                final long duration = now - connectedTime;
                totalConnectedTimeFromBoot += duration;
                Log.d(TAG, "Connected time updated " + totalConnectedTimeFromBoot + " current duration " + duration);
                isConnectTimeLoggingNeeded = false;
            }
        }

        /**
         * ENABLED records the start and counts a turn-on; DISABLED adds timeStamp minus turnOnTime
         * to the total. Any other state is ignored.
         */
        public void updateWifiStatsonStateChange(int wifiState) {
            final long timeStamp = SystemClock.elapsedRealtime();

            if(wifiState == WifiManager.WIFI_STATE_ENABLED) {
                turnOnTime = timeStamp;
                numTurnOnsFromBoot++;
            } else if(wifiState == WifiManager.WIFI_STATE_DISABLED) {
                final long duration = timeStamp - turnOnTime;
                totalTurnOnDurationFromBoot += duration;
            }
        }

        public void updateScreenState(boolean screenOn) {
            screenState = screenOn;
        }

        boolean getScreenState() {
            return screenState;
        }

        public int getReasonCode() {
            return reasonCode;
        }

        public void setReasonCode(int rc) {
            reasonCode = rc;
        }

        public void setWifiConnectedState() {
            wifiConnectedState = true;
        }
    } // WifiStats

    /**
     * One entry per (ssid, reasonCode) pair, used to limit dropbox reports for that pair to one a
     * day.
     */
    private class WifiDisconnectsB2go {
        String ssid;
        int reasonCode;
        long lastReportedTime;
        int skipsSinceLastReport;
        int bestRssi;
        /**
         * Equality uses only ssid and reasonCode, which lets mDisconnectList.indexOf find the
         * stored entry from a freshly built probe object.
         */
        public boolean equals(Object o){
            if(o instanceof WifiDisconnectsB2go) {
                return (ssid.compareTo(((WifiDisconnectsB2go)o).ssid) == 0 &&
                        reasonCode == ((WifiDisconnectsB2go)o).reasonCode);
            }
            return super.equals(o);
        }
    };
    /**
     * Grows by one entry for each new (ssid, reason) pair that passes the report checks; only the
     * constructor clears it.
     */
    private ArrayList<WifiDisconnectsB2go> mDisconnectList = new ArrayList<WifiDisconnectsB2go>();

    //public variables to hold static info connect
    public class WifiConnStats {
        /**
         * Byte fields hold interface totals sampled when the connect event is built; the
         * disconnect event subtracts them from its own samples.
         */
        WifiConfiguration mConfig;
        public String mPkg;
        public long mWifiTxBytes;
        public long mWifiRxBytes;
        public long mP2pTxBytes;
        public long mP2pRxBytes;

        private WifiConnStats() {
            mConfig = new WifiConfiguration();
            mPkg = "Default";
            mWifiTxBytes = 0;
            mWifiRxBytes = 0;
            mP2pTxBytes = 0;
            mP2pRxBytes = 0;

            Log.d(TAG, "WifiConnStats made");
        }

        public WifiConfiguration getConfig() {
            return mConfig;
        }

        public void setConfig(WifiConfiguration mWcf) {
            mConfig = mWcf;
        }

        /**
         * Fixed at 0 here and 1 in WifiDisConnStats.
         */
        public int getConnType = 0;

        /**
         * Called after each disconnect event so the next session starts from defaults with zero
         * counters.
         */
        public void clear() {
            mPkg = "Default";
            mConfig = new WifiConfiguration();
            mWifiTxBytes = 0;
            mWifiRxBytes = 0;
            mP2pTxBytes = 0;
            mP2pRxBytes = 0;
        }
    } // WifiConnStats

    /**
     * Callers fill the package, TDLS and DHCP fields before a disconnect. The event thread fills
     * the byte counters, reason code, SSID, rssi and duration.
     */
    public class WifiDisConnStats {
        WifiConfiguration mConfig;
        public String mPkg;
        public long mWifiTxBytes;
        public long mWifiRxBytes;
        public long mP2pTxBytes;
        public long mP2pRxBytes;
        public boolean isTdlsEnabled;
        public boolean mDhcpSuccess;
        public long mDhcpTimeouts;
        public long mDhcpLease;
        public boolean mIPreachFailure;
        public long mDuration;
        public int mReasonCode;
        public String mSSID;
        public int mRssi;

        private WifiDisConnStats() {
            mConfig = new WifiConfiguration();
            mPkg = "Default";
            isTdlsEnabled = false;
            mWifiTxBytes = 0;
            mWifiRxBytes = 0;
            mP2pTxBytes = 0;
            mP2pRxBytes = 0;
            mDhcpSuccess = false;
            mDhcpTimeouts = 0;
            mDhcpLease = 0;
            mIPreachFailure = false;
            mDuration = 0;
            mReasonCode = -1;
            mSSID = null;
            // -127 dBm stands for no reading, the same start value that checkAndTriggerBug2GO uses
            // for rssiSeries.
            mRssi = -127;
            Log.d(TAG, "WifiDisConnStats made");
        }

        public WifiConfiguration getConfig() {
            return mConfig;
        }

        public void setConfig(WifiConfiguration mWcf) {
            mConfig = mWcf;
        }

        public int getConnType = 1;

        /**
         * mDhcpSuccess, mDhcpTimeouts, mDhcpLease and mDuration are not reset here, so they keep
         * their values until overwritten.
         */
        public void clear() {
            mPkg = "Default";
            mConfig = new WifiConfiguration();
            isTdlsEnabled = false;
            mWifiTxBytes = 0;
            mWifiRxBytes = 0;
            mP2pTxBytes = 0;
            mP2pRxBytes = 0;
            // Pairs with the registration of mP2pReceiver made when a connect event is built.
            mContext.unregisterReceiver(mP2pReceiver);
            mReasonCode = -1;
            mSSID = null;
            mRssi = -127;
            mIPreachFailure = false;
        }
    } // WifiDisConnStats

    /**
     * Private and run once by getInstance. It registers the daily receiver, builds the whitelist
     * and starts the worker thread that logCheckinEvent posts to.
     */
    private MotoWifiMetrics(Context context) {
        mContext = context;

        mStaDailyStats = new StaDailyStats(context);

        // daily checkin alarm, shutdown and boot completed events
        IntentFilter mIntentFilter = new IntentFilter();
        // Must match the Intent action built in setCheckinAlarm and cancelCheckinAlarm, or the
        // alarm would not reach this receiver.
        mIntentFilter.addAction("checkin_stastats_daily_MOT_WIFI_L1");
        mIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
        mIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);

        mMhsDailyStats = new MhsDailyStats(mContext);

        // Carrier ssid list
        carrierSsid.put("carrier_ssid_1", "attwifi");
        // Only the values matter: buildAndSendCheckinEvent checks the unquoted SSID against them
        // with containsValue on user builds.
        carrierSsid.put("carrier_ssid_2", "orange");
        carrierSsid.put("carrier_ssid_3", "xfinitywifi");
        carrierSsid.put("carrier_ssid_4", "Google Starbucks");

        mDisconnectList.clear();

        // The alarm action runs reportDaily. Shutdown cancels the alarm and closes the store. Boot
        // completion re-arms the alarm and reports at once if the last report is older than a day;
        // for example, a report at T followed by a boot at T+30h reports immediately.
        mContext.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context c, Intent i) {
                    Log.d(TAG, "DailyReceiver received" + i.toString());
                    String action;
                    if (i == null) {
                        return;
                    }
                    action = i.getAction();
                    Log.d(TAG, "DailyReceiver action received" + action);

                    if(action.equals("checkin_stastats_daily_MOT_WIFI_L1")) {
                        reportDaily();
                    } else if(action.equals(Intent.ACTION_SHUTDOWN)) {
                        cancelCheckinAlarm(mContext);
                        mMhsDailyStats.closedB();
                    } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                         setCheckinAlarm(mContext);
                        // The default of 0 makes the difference the full wall-clock time, so a
                        // device with no stored value reports at its first boot.
                        lastStaDailyTelapsed =
                            mMhsDailyStats.getLongKey("sta_daily_time", 0L);
                        Log.d(TAG, "Time from lastcheckin : "
                            + (System.currentTimeMillis() - lastStaDailyTelapsed));
                        if ((System.currentTimeMillis() - lastStaDailyTelapsed) >
                            StaConstants.ONE_WHOLE_DAY) {
                            reportDaily();
                        }
                    }
                }
            }
            , mIntentFilter);

        // Publishing and scan recording run serially on this background-priority looper, away from
        // the callers' threads.
        mWorkThread = new HandlerThread("WifiMetricsWorkerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkThread.start();
        mWorkHandler = new MetricsHandler(mWorkThread.getLooper());
    }

    /**
     * Only the first call's context is kept. The three static stats objects are created on the
     * first call and whenever one is still null, each as an inner instance of the singleton.
     */
    public static MotoWifiMetrics getInstance(Context context) {
        if(mWifiMetrics == null) {
            mWifiMetrics = new MotoWifiMetrics(context);
        }

        if((mWifiMetrics != null) && (mWifiStats == null))
            mWifiStats = mWifiMetrics.new WifiStats();

        if((mWifiMetrics != null) && (mWifiConnStats == null))
            mWifiConnStats = mWifiMetrics.new WifiConnStats();

        if((mWifiMetrics != null) && (mWifiDisConnStats == null))
            mWifiDisConnStats = mWifiMetrics.new WifiDisConnStats();

        return mWifiMetrics;
    }

    public WifiStats getWifiStats() {
        return mWifiStats;
    }

    public WifiConnStats getWifiConnStats() {
        return mWifiConnStats;
    }

    public WifiDisConnStats getWifiDisConnStats() {
        return mWifiDisConnStats;
    }

    /**
     * The BSSID OUI is always recorded, but the connect event goes out only when the previous
     * event was not a connect, so duplicate connects are dropped.
     */
    public void logWifiConnection(WifiInfo wifiInfo, WifiConnStats mWifiConnStats) {
        String btState = getBTState();
        Log.d(TAG, "Logging connect with wifiinfo " + wifiInfo);
        mStaDailyStats.updateBSSIDOUI(false, wifiInfo);
        if(!wasWifiConnected)
            buildAndSendCheckinEvent(TAG_WIFI_L1, ID_CONNECT, wifiInfo, mWifiConnStats, btState);
    }

    /**
     * Writes one dropbox entry for a disconnect that followed a full connection, has an unexpected
     * reason code and a usable signal, and occurs on a non-user build with the feature enabled. It
     * allows at most one entry per SSID and reason per day and carries the skip count and best
     * rssi seen in between.
     */
    private void checkAndTriggerBug2GO (WifiInfo wifiInfo) {
        int rssi = wifiInfo.getRssi();
        boolean l3ConnectionFailure = true;
        int bugReports = 0;
        int rssiSeries = -127;

        // Reason codes in the list are expected and do not trigger a report
        for (int validReason : validReasons) {
            // validReasons is scanned linearly; it includes -1, the WifiStats default, so a
            // disconnect with no reason set counts as expected.
            if (validReason == mWifiStats.reasonCode) {
                l3ConnectionFailure = false;
                break;
            }
        }

        // Consumes the flag: if the connection never reached the connected state, the disconnect
        // is treated as an L3 failure and not reported. Otherwise it is cleared, so the next
        // report needs a new setWifiConnectedState.
        if (mWifiStats.wifiConnectedState) {
            mWifiStats.wifiConnectedState = false;
        } else {
            Log.d(TAG, " L3 Connecting issues detected");
            // No need to check for disconnect, since the failure is at L3
            return;
        }

        // Any one of these skips the report. Example: reason 2 (not in validReasons), rssi -60, a
        // non-user build and the resource set to true gets past this check, while the same case at
        // rssi -80 stops here.
        if (!l3ConnectionFailure ||
                (rssi <= -77) ||
                (!DEBUG) ||
                !mContext.getResources().getBoolean(R.bool.wifi_trigger_disconnect_bug2go)) {
            Log.d(TAG, "Not triggering disconnect bug2go " +
                    "reason code=" + mWifiStats.reasonCode +
                    "rssi= " + rssi + "Debug build=" + DEBUG);
            return;
        }
        // Check the last time since the bugreport was triggered
        WifiDisconnectsB2go history = new WifiDisconnectsB2go();
        // The probe has only ssid and reasonCode set, which is all equals compares.
        history.ssid = wifiInfo.getSSID();
        history.reasonCode = mWifiStats.reasonCode;
        int historyIndex = mDisconnectList.indexOf(history);
        // The first disconnect for a new pair reports at once with a skip count of 0, and its own
        // rssi becomes the reported series value.
        if (historyIndex == -1) {
            history.lastReportedTime = System.currentTimeMillis();
            history.bestRssi = rssi;
            history.skipsSinceLastReport = 0;
            mDisconnectList.add(history);
            rssiSeries = rssi;
            bugReports = 0;
        } else {
            history = mDisconnectList.get(historyIndex);
            // bestRssi keeps the strongest rssi among the disconnects of this pair since the last
            // report.
            if (rssi > history.bestRssi) {
                history.bestRssi = rssi;
            }
            // Check for the time from last one and trigger only when 1 day has gone from prev one
            if ((System.currentTimeMillis() - history.lastReportedTime) < StaConstants.ONE_WHOLE_DAY) {
                // Example: a repeat 3 hours after the last report raises the skip count to 1 and
                // returns. One 25 hours after it reports the accumulated skips and best rssi, then
                // resets them.
                history.skipsSinceLastReport++;
                Log.d(TAG, "Not triggering disconnect bug2go for ssid = " + history.ssid +
                        " reason code=" + mWifiStats.reasonCode +
                        " rssi= " + rssi +
                        " for next " + (StaConstants.ONE_WHOLE_DAY - (System.currentTimeMillis() - history.lastReportedTime))/1000 +
                        "seconds" +
                        " skiped reports= " + history.skipsSinceLastReport);
                return;
            } else {
                Log.d(TAG, "Triggering bug2go after" +
                        (System.currentTimeMillis() - history.lastReportedTime)/1000 +
                        " seconds");
            }

            // Add the reports details for debugging
            rssiSeries = history.bestRssi;
            // Copied out before the reset below, so the entry reports the values gathered since
            // the previous report.
            bugReports =  history.skipsSinceLastReport;

            // Reset the skips since last report
            history.lastReportedTime = System.currentTimeMillis();
            // Restarts the one-day window from this report.
            history.skipsSinceLastReport = 0;
            // -127 lets any later reading replace it.
            history.bestRssi = -127;
        }
        String tag = WIFI_DISCONNECT_BUG2GO;
        // Comma-separated fields: the wall-clock date, reason code, current rssi, SSID, skipped
        // reports and best rssi seen while skipping.
        String value = "ts :" + new Date(System.currentTimeMillis()) + "," +
                mWifiStats.reasonCode + "," + rssi + "," +
                wifiInfo.getSSID() + "," + bugReports + "," + rssiSeries;
        DropBoxManager dbox = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        // When dropbox is missing or the tag is disabled, only a log line is written; the history
        // entry has already been updated.
        if (dbox != null && dbox.isTagEnabled(tag)) {
            // Add details to Dropbox
            StringBuilder sb = new StringBuilder(2048);
            sb.append(value + "\n\n");
            dbox.addText(tag, sb.toString());
            Log.d(TAG, "Added Drop box entry - " + tag + " " + value);
        } else {
            Log.d(TAG, "Dropbox tag - " + tag + " not enabled");
        }
    }

    /**
     * Records the OUI, and sends the disconnect event and checks for a dropbox report only when
     * the last event sent was a connect.
     */
    public void logWifiDisConnection(WifiInfo wifiInfo, WifiDisConnStats mWifiDisConnStats) {
        String btState = getBTState();
        Log.e(TAG, "Logging disconnect: wasconencted?<checkin>:<dont checkin>, wifiinfo: " + wifiInfo);
        mStaDailyStats.updateBSSIDOUI(true, wifiInfo);
        // buildAndSendCheckinEvent reads wifiConnectedState on this thread before
        // checkAndTriggerBug2GO clears it, so the event thread sees the value from before the
        // disconnect.
        if(wasWifiConnected) {
            buildAndSendCheckinEvent(TAG_WIFI_L1, ID_DISCONNECT, wifiInfo, mWifiDisConnStats, btState);
            checkAndTriggerBug2GO(wifiInfo);
        }
    }

    /**
     * Returns "na" with no adapter, "off" when it is disabled, and otherwise the connection state
     * name; any other connection state also leaves "na".
     */
    private String getBTState() {
        int conn_state;
        String bt_state = "na";
        BluetoothAdapter adapter = null;

        adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null) {  // this may happen if B.T. is not present
            if(adapter.isEnabled()) {
                conn_state = adapter.getConnectionState();
                switch(conn_state) {
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        bt_state = "disconnected";
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        bt_state = "connecting";
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        bt_state = "connected";
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        bt_state = "disconnecting";
                        break;
                }
            } else {
                bt_state = "off";
            }
        }
        return bt_state;
    }

    /**
     * Does the same gating as the two log methods, but is keyed on NetworkInfo state and does not
     * record the OUI. The generic argument must be a WifiConnStats when CONNECTED and a
     * WifiDisConnStats when DISCONNECTED, or the cast throws; all other states send nothing.
     */
    public <T> void logWifiStateChange(Context context, String   bssid, NetworkInfo network_info,
      LinkProperties link_properties, WifiInfo      wifi_info, T         mWifiCdStats) {
        if(context == null) {
            Log.d(TAG, "logWifiStateChange() called with null Context");
            return;
        }

        if(network_info == null || link_properties == null || wifi_info == null) {
            Log.d(TAG, "logWifiStateChange() called with null network,link_properties, or wifi info");
            return;
        }

        // Replaces the static context used by every other method.
        setContext(context);

        int conn_state;
        String bt_state = "na";
        BluetoothAdapter adapter = null;

        adapter = BluetoothAdapter.getDefaultAdapter();

        if(adapter != null) {  // this may happen if B.T. is not present
            if(adapter.isEnabled()) {
                conn_state = adapter.getConnectionState();
                switch(conn_state) {
                    case BluetoothAdapter.STATE_DISCONNECTED:
                       bt_state = "disconnected";
                       break;
                    case BluetoothAdapter.STATE_CONNECTING:
                       bt_state = "connecting";
                       break;
                    case BluetoothAdapter.STATE_CONNECTED:
                       bt_state = "connected";
                       break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                       bt_state = "disconnecting";
                       break;
                }
            } else {
                bt_state = "off";
            }
        }

        // Only the coarse State is checked, so intermediate states such as CONNECTING produce no
        // event.
        NetworkInfo.State state = network_info.getState();

        if(state == NetworkInfo.State.CONNECTED) {            // wifi connected
            if(!wasWifiConnected) {
                buildAndSendCheckinEvent(TAG_WIFI_L1, ID_CONNECT, wifi_info,
                    (WifiConnStats)mWifiCdStats, bt_state);
            }
        } else if(state == NetworkInfo.State.DISCONNECTED) {  // wifi diconnected
            if(wasWifiConnected) {
                buildAndSendCheckinEvent(TAG_WIFI_L1, ID_DISCONNECT, wifi_info,
                    (WifiDisConnStats)mWifiCdStats, bt_state);
            }
        }
    }

    private static void setContext(Context context) {
        mContext = context;
    }

    /**
     * elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so duration
     * arithmetic stays monotonic.
     */
    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * A new BSSID is appended; a known one swaps places with the last entry so it becomes the
     * last. Example: [A, B, C] with event A gives [C, B, A].
     */
    public void updateBssidlist(String eventBssid) {
        int index = 0;
        String lastBssid = "";
        if (!bssidList.contains(eventBssid)) {
            bssidList.add(eventBssid);
        } else {
            index = bssidList.indexOf(eventBssid);
            lastBssid = bssidList.get(bssidList.size() - 1);
            bssidList.set(bssidList.size() - 1,eventBssid);
            bssidList.set(index, lastBssid);
        }
    }

    // this function sets the alarm

    private void setCheckinAlarm(Context context) {
        // Request code 0 and this action give the same PendingIntent in setCheckinAlarm and
        // cancelCheckinAlarm, so cancel matches it.
        Intent mIntent = new Intent("checkin_stastats_daily_MOT_WIFI_L1");
        PendingIntent mPi = PendingIntent.getBroadcast(context, 0, mIntent, 0);

        // Today's local midnight plus INTERVAL_DAY puts the first alarm at the next midnight, then
        // repeats daily.
        Calendar mTriggerTime = Calendar.getInstance();
        mTriggerTime.set(Calendar.HOUR_OF_DAY, 0);
        mTriggerTime.set(Calendar.MINUTE, 0);
        mTriggerTime.set(Calendar.SECOND, 0);
        mTriggerTime.set(Calendar.MILLISECOND, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels any earlier registration first so a second boot-completed broadcast does not
        // stack alarms.
        am.cancel(mPi);
        // RTC alarms fire by wall-clock time without waking the device, and inexact repeating lets
        // the system shift them.
        am.setInexactRepeating(AlarmManager.RTC, mTriggerTime.getTimeInMillis() +
            AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY, mPi);
    }

    //this function cancels the alarm
    private void cancelCheckinAlarm(Context context) {
        Intent mIntent = new Intent("checkin_stastats_daily_MOT_WIFI_L1");
        PendingIntent mPi = PendingIntent.getBroadcast(context, 0, mIntent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mPi);
    }

    public void reportDaily() {
        // Stored before reporting so the boot-time check measures from this report.
        mMhsDailyStats.setLongKey("sta_daily_time", System.currentTimeMillis());
        logCheckinEvent(mStaDailyStats.fillCheckinData());
        mStaDailyStats.clean();
    }

    /**
     * Splits the driver event on spaces, takes the fifth token as the BSSID, moves mLfrPreauth
     * through preauth and handover states, and publishes a roaming event in the final states. The
     * PREAUTH_INIT test is a separate if, so an event can match it and one branch of the chain
     * below.
     */
    public void reportLFRmetrics(WifiInfo wifiInfo, WifiStats wifiStats, String lfrEvent) {
        String version = SystemProperties.get(WIFI_STAT_VERSION, VERSION_LFR_EVENT);
        String[] splitter = lfrEvent.split(" ");

        // the bssid is the fifth token of the event
        if (splitter.length > 4 && lfrEvent.contains("PREAUTH_INIT")) {
            // Starts a roaming attempt: the BSSID is recorded and roamingPeriod becomes the start
            // timestamp.
            mLfrPreauth = LfrPreauth.Preauth_Init;
            //Adding new BSSID's received in series
            updateBssidlist(splitter[4]);

            // Roaming parameter
            roamingPeriod = now();
            Log.d(TAG,"PREAUTH_STATUS --> TRUE, Retries --> "
                + roamRetries + ",bssid list --> " + bssidList.toString());
        }

        // A successful preauth records the BSSID but does not publish, since Preauth_Success is
        // not among the reported states.
        if (splitter.length > 4 && lfrEvent.contains("PREAUTH_STATUS")
            && lfrEvent.contains("TRUE")) {
            mLfrPreauth = LfrPreauth.Preauth_Success;
            //Adding new BSSID's received in series
            updateBssidlist(splitter[4]);

            Log.d(TAG,"PREAUTH_STATUS --> TRUE, Retries --> "
                + roamRetries + ",bssid list --> " + bssidList.toString());
        } else if (splitter.length > 4 && lfrEvent.contains("PREAUTH_STATUS")
            && lfrEvent.contains("FALSE")) {
            mLfrPreauth = LfrPreauth.Preauth_Failed;
            //Adding new BSSID's received in series
            updateBssidlist(splitter[4]);

            // Roaming parameter
            roamingPeriod = now() - roamingPeriod;
            // Example: PREAUTH_INIT at 5000 ms and a failed status at 5300 ms leave roamingPeriod
            // at 300 and roamRetries one higher.
            roamRetries += 1;
            Log.d(TAG,"PREAUTH_STATUS --> FALSE, Retries --> "
                + roamRetries + ", bssid list --> " + bssidList.toString());
        } else if (splitter.length > 4 && lfrEvent.contains("PREAUTH_HANDOVER")
            && lfrEvent.contains("HANDOVER_CONNECT")) {
            mLfrPreauth = LfrPreauth.Handover_Started;

            //Adding new BSSID's received in series
            updateBssidlist(splitter[4]);

            // Roaming parameter
            roamingPeriod = now() - roamingPeriod;
            // updateBssidlist has just moved splitter[4] to the end, so the last entry is the
            // handover target compared with the current BSSID.
            Log.d(TAG,"Bssid match if: "
                + bssidList.get(bssidList.size() - 1).toLowerCase()
                + " == " + wifiInfo.getBSSID().replace(":", "").toLowerCase());

            if (wifiInfo != null && (mLfrPreauth == LfrPreauth.Handover_Started)) {
                // The driver token has no colons, so the colons are stripped from the platform
                // BSSID and both sides are lower-cased; for example "AABBCCDDEEFF" matches
                // "aa:bb:cc:dd:ee:ff".
                if(bssidList.get(bssidList.size() - 1).toLowerCase().
                    equals(wifiInfo.getBSSID().replace(":", "").toLowerCase())) {
                    mLfrPreauth = LfrPreauth.Handover_Success;
                } else {
                    mLfrPreauth = LfrPreauth.Handover_Failed_Bssid_Mismatch;
                }
                Log.d(TAG,"PREAUTH_HANDOVER --> SUCCESSFUL, Retries --> "
                    + roamRetries + ", bssid list --> " + bssidList.toString());
            }
        } else if (splitter.length > 4 && lfrEvent.contains("PREAUTH_HANDOVER")
            && lfrEvent.contains("HANDOVER_DISCONNECT")) {
            // A disconnect during handover is a final state and is reported below, but it does not
            // reset the BSSID list or the retries.
            mLfrPreauth = LfrPreauth.Handover_Failed_Disconnected;

            //Adding new BSSID's received in series
            updateBssidlist(splitter[4]);

            // Roaming parameter
            roamingPeriod = now() - roamingPeriod;
            Log.d(TAG,"PREAUTH_HANDOVER --> Failed, Retries --> "
                + roamRetries + ",bssid list --> " + bssidList.toString());
        }

        // logs state and details into checkin events
        Log.d(TAG,"Before checkin LFR STATE: " + mLfrPreauth + " bssid: " + wifiInfo.getBSSID());
        // Each call that ends in one of these states publishes an event with the current retries,
        // BSSID list and roamingPeriod.
        if((mLfrPreauth == LfrPreauth.Preauth_Failed)
            || (mLfrPreauth == LfrPreauth.Handover_Success)
            || (mLfrPreauth == LfrPreauth.Handover_Failed_Bssid_Mismatch)
            || (mLfrPreauth == LfrPreauth.Handover_Failed_Disconnected)) {
            CheckinEvent event = new CheckinEvent(TAG_WIFI_L1, TAG_ID_ROAM_ISSUE, version,
                System.currentTimeMillis());
            fillCheckinData(event, wifiStats, LFR_ROAMING_METRICS);
            logCheckinEvent(event);

            // Reset lfr state
            if (mLfrPreauth == LfrPreauth.Handover_Success) {
                // Only a successful handover clears the attempt, so failed attempts keep adding
                // BSSIDs and retries to the next report.
                mLfrPreauth = LfrPreauth.Default;
                bssidList.clear();
                roamRetries = 0;
                roamingPeriod = now();
            }
        }
    }

    /**
     * Builds the event with wall-clock time and lets fillCheckinData read live connection data
     * from WifiManager.
     */
    public void reportDxeStall(WifiInfo wifiInfo, WifiStats wifiStats) {
        String version = SystemProperties.get(WIFI_STAT_VERSION, VERSION_DXE_EVENT);
        CheckinEvent event = new CheckinEvent(TAG_WIFI_L1,
            TAG_ID_DRIVER_DXE_PROBLEM,
            version,System.currentTimeMillis());
        fillCheckinData(event, wifiStats, DXE_LOCKUP_ISSUE_TYPE);
        logCheckinEvent(event);
    }

    /**
     * Same as reportDxeStall but with the PER tag, version and timestamp slot.
     */
    public void reportPERIssue(WifiStats wifiStats) {
        String version = SystemProperties.get(WIFI_STAT_VERSION, VERSION_PER_EVENT);
        CheckinEvent event = new CheckinEvent(TAG_WIFI_L1,
            TAG_ID_PER_ISSUE,
            version,System.currentTimeMillis());
        fillCheckinData(event, wifiStats, PER_ISSUE_TYPE);
        logCheckinEvent(event);
    }

    /**
     * Fills a stall, PER or roaming event from live WifiManager and DHCP info plus wifiStats. It
     * also updates the last-report timestamp that matches stallType.
     */
    private void fillCheckinData(CheckinEvent event, WifiStats wifiStats, int stallType) {
        final long timeStamp = now();

        // collect the current time in send and log out the message
        long timeGapLastEvent = 0;

        String dns;
        String gatewayIP;
        boolean capportalState;

        // Reads live data instead of a caller-supplied WifiInfo, so the values reflect the moment
        // the event is built.
        WifiManager mWifiManager =
          (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();

        if (stallType == DXE_LOCKUP_ISSUE_TYPE) {
            // The first report of a type gives a gap of 0; later ones give the ms since the
            // previous one. Example: DXE reports at 100000 and 160000 ms give 60000 ms, sent as 60
            // after the division below.
            timeGapLastEvent = (dxeBlockupTime == 0) ? dxeBlockupTime : (timeStamp - dxeBlockupTime);
            dxeBlockupTime = timeStamp;
        } else if (stallType == PER_ISSUE_TYPE) {
            timeGapLastEvent = (perReportTime == 0) ? perReportTime : (timeStamp - perReportTime);
            perReportTime = timeStamp;
        } else if (stallType == LFR_ROAMING_METRICS) {
            timeGapLastEvent = (lfrReportTime == 0) ? lfrReportTime : (timeStamp - lfrReportTime);
            lfrReportTime = timeStamp;
        }

        // Get SSID and BSSID
        if(DEBUG) {
            // SSID and BSSID are added only on non-user builds; roaming events carry the whole
            // BSSID list in place of the current BSSID.
            if(wifiInfo == null) {
                event.setValue(TAG_SSID, "none");
                event.setValue(TAG_BSSID,"none");
            } else {
                event.setValue(TAG_SSID, (wifiInfo.getSSID() == null)?"none":wifiInfo.getSSID());
                if (stallType == LFR_ROAMING_METRICS)
                    event.setValue(TAG_BSSID, bssidList.toString()); // add bssid list if lfrmetrics
                else
                    event.setValue(TAG_BSSID, (wifiInfo.getBSSID() == null)?"none":wifiInfo.getBSSID());
            }
        }
        // get rssi
        event.setValue(TAG_RSSI, (wifiInfo == null) ? 0 : wifiInfo.getRssi());

        // get dns1 ip and gateway IP address
        // if dhcpinfo is null add none & dhcpinfo.dns1 contains integerinfo
        if (stallType != LFR_ROAMING_METRICS) {
            // Roaming events skip DNS and gateway. intToInetAddress turns DhcpInfo's packed int
            // address into text.
            dns = (dhcpInfo == null) ? "DNS empty" :
                NetworkUtils.intToInetAddress(dhcpInfo.dns1).getHostAddress();
            event.setValue(TAG_DNS, dns);
            gatewayIP = (dhcpInfo == null) ? "GW_ADDR empty" :
                NetworkUtils.intToInetAddress(dhcpInfo.gateway).getHostAddress();
            event.setValue(TAG_GW_IP, gatewayIP);
        }

        // get captive portal state  - disabled for now
        capportalState = false;
        // Always sent as 0.
        event.setValue(TAG_CAPTIVE_PORTAL_STATE,capportalState?1:0);

        // get display state
        event.setValue(TAG_DISPLAY_STATE, wifiStats.getScreenState());

        // granularity of seconds
        timeGapLastEvent = timeGapLastEvent / 1000;
        // Sent in whole seconds, truncated.
        event.setValue(TAG_TIME_SINCE_LAST_STALL, timeGapLastEvent);
        timeGapLastEvent = timeStamp;

        // Setting roaming parameters..
        if (stallType == LFR_ROAMING_METRICS) {
            // roamingPeriod is sent in ms, unlike the stall gap.
            event.setValue(TAG_ROAM_TRIES, roamRetries);
            event.setValue(TAG_ROAMING_STATE, mLfrPreauth.toString());
            event.setValue(TAG_ROAM_PERIOD, roamingPeriod);
        }
    }

    /**
     * Publishing is done by MetricsHandler, so callers do not block on the content resolver.
     */
    private void logCheckinEvent(CheckinEvent event) {
        // send to the worker thread, which publishes the checkin event

        if(mWifiMetrics != null) {
            Message msg = Message.obtain(mWorkHandler,
                                         WIFIMETRICS_LOG_WIFIMETRICS_EVENT,
                                         event);
            msg.sendToTarget();
        }
    }

    /**
     * Runs the daily-stats update on the worker thread, in order with queued event publishes.
     */
    public void recordScanTrigger(String pkg) {
        if(mWifiMetrics != null) {
            // send to the metrics handler the package that triggered the scan
            Message msg = Message.obtain(mWorkHandler,
                                         WIFIMETRICS_LOG_SCAN_PACKAGE,
                                         pkg);
            msg.sendToTarget();
        }
    }

    /**
     * Sets wasWifiConnected and reads wifiConnectedState on the caller's thread. It then builds,
     * publishes and records one connect or disconnect event on a new thread, so events from quick
     * successive calls can run concurrently.
     */
    private <T> void buildAndSendCheckinEvent(final String   tag,      final String   id,
                         final WifiInfo wifi_info, final T mWifiCdStats, final String   bt_state) {
        ContentResolver cr = mContext.getContentResolver();
        Log.d(TAG,"Building buildAndSendCheckinEvent: " + id);
        // The flag is written here on the caller's thread, so the next connect or disconnect
        // check sees it at once. A connect leaves it true, a disconnect false.
        wasWifiConnected = id.equals(ID_CONNECT);
        // Read before checkAndTriggerBug2GO consumes it on the caller's thread.
        final boolean wasConnectedState = mWifiStats.wifiConnectedState;
        new Thread() {
            // Read once per event from the global WIFI_SCAN_ALWAYS_AVAILABLE setting, where 1
            // means on.
            boolean isScanAlwaysAvailable;
            public void run() {
                int     link_speed;
                int     rssi;
                String  mBand = "";
                String  version = "";
                SupplicantState supplicant_state;
                String    ssid = "";
                String    bssid = "";

                // initCounters writes through getWifiConnStats and getWifiDisConnStats, so the
                // static stats field must point at the passed object before it runs, as the lines
                // below arrange.
                mStartTxRxStats = new StartTxRxStats();
                try {
                    isScanAlwaysAvailable =
                        Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0) == 1;

                    CheckinEvent event;

                    if(id.equals(ID_DISCONNECT)) {
                        // Makes the caller's object the static one, so initCounters and clear
                        // below act on it.
                        mWifiDisConnStats = (WifiDisConnStats)mWifiCdStats;
                        version = VERSION_DISCONNECT;
                        mStartTxRxStats.initCounters(ID_DISCONNECT);//start counts of wlan0 p2p0
                        event = new CheckinEvent(tag, id, version, System.currentTimeMillis());
                        event.setValue("scan_avail", isScanAlwaysAvailable);
                        event.setValue("pkg", mWifiDisConnStats.mPkg);
                        event.setValue("tdls_use", mWifiDisConnStats.isTdlsEnabled);
                        Log.d(TAG,"-------->" + getWifiConnStats().mWifiTxBytes);

                        // Each counter is the bytes moved during the session: the sample at
                        // disconnect minus the sample at connect. Example: wlan0 rx 5,000,000 at
                        // connect and 7,500,000 at disconnect gives 2,500,000.
                        event.setValue("wlan_rx_cnt", mWifiDisConnStats.mWifiRxBytes -
                            getWifiConnStats().mWifiRxBytes);
                        event.setValue("wlan_tx_cnt", mWifiDisConnStats.mWifiTxBytes -
                            getWifiConnStats().mWifiTxBytes);

                        event.setValue("p2p_rx_cnt", mWifiDisConnStats.mP2pRxBytes -
                            getWifiConnStats().mP2pRxBytes);
                        event.setValue("p2p_tx_cnt", mWifiDisConnStats.mP2pTxBytes -
                            getWifiConnStats().mP2pTxBytes);

                        // Drains the P2P states gathered since the connect registered
                        // mP2pReceiver.
                        event.setValue("p2p_states", getP2pStates());
                        event.setValue("mimo_cap", false);
                        event.setValue("dhcp_tout_cnt", mWifiDisConnStats.mDhcpTimeouts);
                        event.setValue("dhcp_ls", mWifiDisConnStats.mDhcpLease);
                    } else {
                        mWifiConnStats = (WifiConnStats)mWifiCdStats;
                        version = VERSION_CONNECT;
                        // Samples the start counters that the next disconnect subtracts from.
                        mStartTxRxStats.initCounters(ID_CONNECT);

                        event = new CheckinEvent(tag, id, version, System.currentTimeMillis());
                        // Maps the stored frequency-band preference, not the band actually in use;
                        // the channel below comes from the live frequency.
                        mBand = getBandStr(Settings.Global.getInt(mContext.getContentResolver(),
                            Settings.Global.WIFI_FREQUENCY_BAND, 0));
                        event.setValue("sec", securityKey(mWifiConnStats.mConfig));
                        event.setValue("ch", freqToChannel(wifi_info.getFrequency()));
                        event.setValue("scan_avail", isScanAlwaysAvailable);
                        event.setValue("band", mBand);
                        event.setValue("pkg", mWifiConnStats.mPkg);
                        // The mode is inferred only from the current link speed.
                        event.setValue("mode", getModeStr(wifi_info.getLinkSpeed()));
                        event.setValue("sim_aka_cnt", 0);

                        // track p2p state changes during the connection
                        IntentFilter mIntentFilter = new IntentFilter();
                        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                        // Stays registered until WifiDisConnStats.clear unregisters it at the next
                        // disconnect.
                        mContext.registerReceiver(mP2pReceiver, mIntentFilter);
                    }

                    ssid = wifi_info.getSSID();
                    bssid = wifi_info.getBSSID();
                    supplicant_state = wifi_info.getSupplicantState();
                    rssi = wifi_info.getRssi();
                    link_speed = wifi_info.getLinkSpeed();

                    if(ssid == null) {
                        ssid = "none";
                    } else {
                        String unquotedSsid = WifiInfo.removeDoubleQuotes(ssid);
                        // User builds report an SSID only when it is on the carrier whitelist.
                        if (!DEBUG && !carrierSsid.containsValue(unquotedSsid)) {
                            // On user builds any SSID outside the whitelist is replaced; a
                            // whitelisted one is sent as returned, with its quotes.
                            ssid = "none";
                        }
                    }
                    event.setValue(PARAMETER_SSID, ssid);

                    if(bssid == null) {
                        bssid = "none";
                    } else
                        bssid = bssid.substring(0, 8);
                    // Without a null BSSID, only the first 8 characters are sent, e.g.
                    // "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc", the vendor prefix.
                    event.setValue(PARAMETER_BSSID,bssid);

                    // SupplicantState may be null
                    StringBuffer sb = new StringBuffer();
                    // A null supplicant state is sent as "none".
                    sb.append(supplicant_state == null ? "none" : supplicant_state);
                    event.setValue(PARAMETER_SUPPLICANT_STATE, sb.toString());
                    event.setValue(PARAMETER_RSSI, rssi);
                    event.setValue(PARAMETER_LINK_SPEED, link_speed);
                    event.setValue(PARAMETER_BT, bt_state);

                    if(id.equals(ID_DISCONNECT)) {
                        // Add the reason code and connection duration
                        event.setValue(TAG_REASON_CODE, mWifiStats.getReasonCode());
                        // The reason, SSID and rssi are copied into the disconnect stats before
                        // recordStaDisconnected reads them and clear resets them.
                        mWifiDisConnStats.mReasonCode = mWifiStats.getReasonCode();
                        mWifiDisConnStats.mSSID = ssid;
                        mWifiDisConnStats.mRssi = rssi;

                        // A duration is sent only when the previous event was a logged connect and
                        // connectedTime is set; both are reset so the duration is counted once.
                        if((isConnectLogged) && (mWifiStats.connectedTime != 0)) {
                            // Example: connectedTime at 30000 ms and now at 120500 ms gives 90500
                            // ms, sent as 90 seconds.
                            final long duration =  now() - mWifiStats.connectedTime;
                            event.setValue(TAG_CONNECT_DURATION, duration/1000);
                            isConnectLogged = false;
                            mWifiStats.connectedTime = 0;
                            mWifiDisConnStats.mDuration = duration/1000;
                        } else {
                            event.setValue(TAG_CONNECT_DURATION, 0);
                            mWifiDisConnStats.mDuration = 0;
                        }

                        // Record dhcp failures
                        if (mWifiDisConnStats.mDhcpTimeouts > 0) {
                            // Timeouts after the link had reached the connected state count as a
                            // renewal disconnect; otherwise they count as failures to connect.
                            if (wasConnectedState) {
                                mStaDailyStats.recordDHCPRenewalDisconnect();
                            } else {
                                mStaDailyStats.recordDHCPConnectionFaiures(mWifiDisConnStats.mDhcpTimeouts);
                            }
                        }
                        // Runs before the clear below, which would reset the fields it reads.
                        mStaDailyStats.recordStaDisconnected(mWifiDisConnStats);

                        // Clear start metrics for next connect session.
                        mWifiDisConnStats.clear();
                        // Also resets the connect-side byte samples so the next session starts
                        // from zero.
                        mWifiConnStats.clear();
                    }

                    // Update Wifi Daily stats when connecting
                    if (id.equals(ID_CONNECT)) {
                        // Recorded before publish, so the daily stats update even if publishing
                        // throws.
                        mStaDailyStats.recordStaConnected(mWifiConnStats);
                    }
                    // The event is published directly from this thread, after the daily stats
                    // are updated.
                    event.publish(cr);

                    // Only a connect event leaves this true, so the next disconnect knows a
                    // session was logged. A disconnect sets it false; a failure before this line
                    // leaves the previous value in place.
                    isConnectLogged = id.equals(ID_CONNECT);
                    Log.d(TAG, "Log event to checkin service, tag=" + event.getTagName()
                        + ",  value=" + event.serializeEvent().toString());
                } catch(Exception e) {
                    // Any failure drops this event and leaves isConnectLogged unchanged.
                    Log.e(TAG, "CheckinEvent exception: " + e.toString());
                }
            }

        }.start();
    }

    /**
     * Written by the event threads; true only after a connect event was published, and read by the
     * next disconnect to decide on a duration.
     */
    private boolean isConnectLogged = false;

    public static int freqToChannel(int freq) {
        int chan = -1;
        if ((freq >= 2412) && (freq <= 2484)) {
            // 2.4 GHz channels start at 2412 MHz in 5 MHz steps, e.g. 2437 gives 6, and 2484 is
            // channel 14. On 5 GHz, 5180 gives (10 / 5) + 34 = 36. Frequencies outside both ranges
            // return -1.
            chan = (freq == 2484) ? 14 : (freq - 2412)/5 + 1;
        } else if ((freq >= 5170) && (freq <= 5825)) {
            chan = (freq - 5170)/5 + 34;
        }
        return chan;
    }

    /**
     * Checks WPA_PSK first, then WPA_EAP, where the EAP method name replaces the key name. It
     * falls back to WEP when the first WEP key is set, and to NONE otherwise; mConfig must not be
     * null.
     */
    public static String securityKey(WifiConfiguration mConfig) {
        String key = null;
        if(mConfig.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            key = WifiConfiguration.KeyMgmt.strings[KeyMgmt.WPA_PSK];
        } else if (mConfig.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
            key = WifiConfiguration.KeyMgmt.strings[KeyMgmt.WPA_EAP];
            /* Add Eap methods */
            WifiEnterpriseConfig mWeConfig = mConfig.enterpriseConfig;
            // Only the listed method indices are looked up in Eap.strings; any other gives
            // "UKNOWN".
            int eapMethod = mWeConfig.getEapMethod();
            switch(eapMethod) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                    key = WifiEnterpriseConfig.Eap.strings[eapMethod];
                    break;
                default:
                    key = "UKNOWN";
                    break;
            }
        } else {
            if (mConfig.wepKeys[0] != null) {
                key = "WEP";
            } else {
                key = WifiConfiguration.KeyMgmt.strings[KeyMgmt.NONE];
            }
         }
        return key;
    }

    /**
     * Values other than the three band constants give "NA".
     */
    public static String getBandStr(int mBand) {
        switch(mBand) {
            case WifiManager.WIFI_FREQUENCY_BAND_AUTO:
                return "AUTO";
            case WifiManager.WIFI_FREQUENCY_BAND_5GHZ:
                return "5G";
            case WifiManager.WIFI_FREQUENCY_BAND_2GHZ:
                return "24G";
        }
        return "NA";
    }

    /**
     * Thresholds are in Mbps and checked from low to high. Example: 72 gives "n", 433 gives "ac",
     * and anything above 780 gives "empty".
     */
    public static String getModeStr(int mLinkSpeed) {
        if (mLinkSpeed <= 11)
            return "b";
        if (mLinkSpeed <= 54)
            return "g";
        if (mLinkSpeed <= 135)
            return "n";
        if (mLinkSpeed <= 780)
            return "ac";

        return "empty";
    }

    /**
     * Joins the gathered states with commas in insertion order and clears the list, or returns
     * "empty" when none were seen. Example: ENABLED then DISABLED gives "ENABLED,DISABLED".
     */
    public static synchronized String getP2pStates() {
        if (!p2pStatesList.isEmpty()) {
            StringBuilder p2pstates = new StringBuilder();
            for (String mEach : p2pStatesList) {
                // The receiver adds each state at most once, so only the first entry equals get(0)
                // and gets no leading comma.
                if (mEach.equals(p2pStatesList.get(0))) {
                    p2pstates.append(mEach);
                } else {
                    p2pstates.append(",").append(mEach);
                }
            }
            // Clearing here means each disconnect reports only the states seen since the previous
            // read.
            p2pStatesList.clear();
            return p2pstates.toString();
        }
        return "empty";
    }

    class StartTxRxStats {
        /**
         * Copies the current wlan0 and p2p0 totals from TrafficStats into the static connect stats
         * for ID_CONNECT, or into the static disconnect stats for any other value.
         */
        public void initCounters(String mState) {
            if(mState.equals(ID_CONNECT)) {
                getWifiConnStats().mWifiTxBytes = TrafficStats.getTxBytes("wlan0");
                getWifiConnStats().mWifiRxBytes = TrafficStats.getRxBytes("wlan0");
                getWifiConnStats().mP2pTxBytes = TrafficStats.getTxBytes("p2p0");
                getWifiConnStats().mP2pRxBytes = TrafficStats.getRxBytes("p2p0");
            } else {
                getWifiDisConnStats().mWifiTxBytes = TrafficStats.getTxBytes("wlan0");
                getWifiDisConnStats().mWifiRxBytes = TrafficStats.getRxBytes("wlan0");
                getWifiDisConnStats().mP2pTxBytes = TrafficStats.getTxBytes("p2p0");
                getWifiDisConnStats().mP2pRxBytes = TrafficStats.getRxBytes("p2p0");
            }
        }
    }

    private final BroadcastReceiver mP2pReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)) {
                    // Only ENABLED and DISABLED are kept, each at most once until the next drain;
                    // other values, including the -1 default, are ignored.
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    // getP2pStates() drains the list on a worker thread under the same lock.
                    synchronized (MotoWifiMetrics.class) {
                        if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                            if (!p2pStatesList.contains("ENABLED"))
                                p2pStatesList.add("ENABLED");
                        } else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED){
                            if (!p2pStatesList.contains("DISABLED"))
                                p2pStatesList.add("DISABLED");
                        }
                    }

                    Log.d(TAG,"P2P state changed - " + state);
                }
            }
        };

    class MetricsHandler extends Handler {

        MetricsHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker looper; unknown message types are ignored.
         */
        public void handleMessage(Message msg) {
            switch(msg.what) {

            case WIFIMETRICS_LOG_WIFIMETRICS_EVENT:
                try {
                    CheckinEvent ce = (CheckinEvent) msg.obj;
                    Log.v(TAG, "Log event to checkin service, tag=" + ce.getTagName()
                          + ",  value=" + ce.serializeEvent().toString());
                    // A publish failure is printed and the event is dropped with no retry.
                    ce.publish(mContext.getContentResolver());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                return;

            case WIFIMETRICS_LOG_SCAN_PACKAGE:
                // The object is the package name passed to recordScanTrigger.
                mStaDailyStats.recordScanTrigger((String)msg.obj);
                return;
            }
        }
    }
}
