/*
 * Base for hotspot metrics records. Most configuration fields are static, so every instance of
 * every subclass shares one snapshot: security, band, channel, timeout, MAC filter,
 * configuration-change kind and packages, and the DHCP class. The setters turn raw codes and
 * addresses into MhsConstants labels. fillCheckinData copies the shared fields into a CheckinEvent
 * that uses the instance's own tag and version. initCounters records a per-instance time and wlan0
 * byte snapshot, and a later record subtracts one snapshot from another.
 */
package com.motorola.android.wifi;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;
import android.util.Patterns;

import com.motorola.android.provider.CheckinEvent;

abstract class CommonStatsAbstractClass {

    private static final String TAG = "CommonStatsAbstractClass";

    /**
     * Static, so a setter called on any instance changes the value every other instance reports.
     */
    public static int mChannel;
    public static String mSec;
    public static String mBand;
    public static long mTout;
    public static String mConfChange = MhsConstants.CONF_CHANGE_NONE;
    public static Boolean mFilter = false;
    public static String mPkg;
    public static String mConfChangePkg;
    public static String mDhcpChange;
    public static WifiConfiguration mWifiConfig;
    /**
     * Static, so each new instance replaces the context stored by the last one.
     */
    private static Context mContext;
    private static long mTstamp;
    private static String mNwType;
    /**
     * Set by initCounters. MhsDailyStats subtracts the on-event values from the off-event values
     * to get duration and byte deltas.
     */
    public long mEventTimeStamp;
    public long mTxBytes;
    public long mRxBytes;
    protected String mCheckinEventTag;
    protected String mCheckinEventVersion;
    /**
     * Each instance has its own builder, but the joined text goes into the static mConfChangePkg,
     * so the last instance to append sets it.
     */
    private StringBuilder mSB = new StringBuilder();

    public CommonStatsAbstractClass(Context context) {
        mContext = context;
    }

    public CommonStatsAbstractClass(Context cntx, String stat, String version) {
        mContext = cntx;
        mCheckinEventTag = stat;
        mCheckinEventVersion = version;
    }

    /**
     * Band code 0 gives "24G" and 1 gives "5G". Any other value, for example -1, gives "NA".
     */
    public void setBand(int band) {
        if (band == 0) {
            mBand = MhsConstants.BAND_24GHZ;
        } else if (band == 1) {
            mBand = MhsConstants.BAND_5GHZ;
        } else {
            mBand = MhsConstants.FAILED_TOGET;
        }
    }

    public void setDhcpChange(String gwAdd, String addS, String addE) {
        if (CommonStatsAbstractClass.isValidIP(gwAdd) && CommonStatsAbstractClass.isValidIP(addS)
                && CommonStatsAbstractClass.isValidIP(addE)) {
            CommonStatsAbstractClass.mDhcpChange = MhsConstants.DHCP_CHANGE_NONDEFAULT;
            if (gwAdd.equals("192.168.43.1") && addS.equals("192.168.43.2")) {
                CommonStatsAbstractClass.mDhcpChange = MhsConstants.DHCP_CHANGE_DEFAULT;
            }
        } else {
            CommonStatsAbstractClass.mDhcpChange = MhsConstants.DHCP_CHANGE_INVALID;
        }
    }

    /**
     * Codes outside 0 to 3 leave the last label as it was.
     */
    public void setConfChange(int confChangeKey) {
        switch (confChangeKey) {
            case 0:
                CommonStatsAbstractClass.mConfChange = MhsConstants.CONF_CHANGE_NONE;
                break;
            case 1:
                CommonStatsAbstractClass.mConfChange = MhsConstants.CONF_CHANGE_SSID;
                break;
            case 2:
                CommonStatsAbstractClass.mConfChange = MhsConstants.CONF_CHANGE_PASSWORD;
                break;
            case 3:
                CommonStatsAbstractClass.mConfChange = MhsConstants.CONF_CHANGE_BOTH;
                break;
        }
    }

    /**
     * Packages build up as a comma list: "a" and then "b" give "a,b". A null package adds the text
     * "null".
     */
    public void setConfChangePkg(String pkg) {
        if (mSB != null && mSB.length() != 0) {
            mSB.append(",");
        }
        mSB.append(pkg);
        CommonStatsAbstractClass.mConfChangePkg = mSB.toString();
    }

    /**
     * Both must be reset: if only the static field were cleared, the next append would bring back
     * the old names.
     */
    public void clearConfChangePkg() {
        CommonStatsAbstractClass.mConfChangePkg = null;
        mSB = new StringBuilder();
    }

    public String getConfChangePkg() {
        if (CommonStatsAbstractClass.mConfChangePkg != null) {
            return CommonStatsAbstractClass.mConfChangePkg;
        } else {
            return MhsConstants.CONF_CHANGE_PKG_EMPTY;
        }
    }

    /* set WifiConfiguration */
    public void setConfig(WifiConfiguration config, int channel) {
        // config must be non-null. apBand picks the band label, and getAuthType() indexes
        // KeyMgmt.strings for the security name.
        mWifiConfig = config;
        /* set band */
        setBand(config.apBand);
        /* set Security */
        mSec = WifiConfiguration.KeyMgmt.strings[config.getAuthType()];
        mChannel = channel;
    }

    public static boolean isValidIP(String ip) {
        if (ip != null) {
            // IP_ADDRESS matches dotted IPv4 text. Null is rejected here before the matcher is
            // used.
            return Patterns.IP_ADDRESS.matcher(ip).matches();
        } else {
            return false;
        }
    }

    /**
     * The three overloads skip a null key and pass the value on with its type kept.
     */
    private void setValue(CheckinEvent ce, String k, String v) {
        if (k != null) {
            ce.setValue(k, v);
        }
    }

    private void setValue(CheckinEvent ce, String k, long v) {
        if (k != null) {
            ce.setValue(k, v);
        }
    }

    private void setValue(CheckinEvent ce, String k, boolean v) {
        if (k != null) {
            ce.setValue(k, v);
        }
    }

    abstract void clean();

    /**
     * The event time is wall-clock time. mEventTimeStamp uses elapsedRealtime, so the two are not
     * comparable.
     */
    protected CheckinEvent fillCheckinData() {
        CheckinEvent ce = new CheckinEvent(MhsConstants.TAG_WIFI_L1, mCheckinEventTag,
                mCheckinEventVersion, System.currentTimeMillis());

        setValue(ce, MhsConstants.TAG_MHSONOFF_SECURITY, mSec);
        setValue(ce, MhsConstants.TAG_MHSONOFF_BAND, mBand);
        setValue(ce, MhsConstants.TAG_MHSONOFF_TIMEOUT, mTout);
        setValue(ce, MhsConstants.TAG_MHSONOFF_MAC_FILTER, mFilter.booleanValue());
        setValue(ce, MhsConstants.TAG_MHSONOFF_CONFIG_CHANGE, mConfChange);
        // Reports "empty" when no package has been recorded since the last clear.
        setValue(ce, MhsConstants.TAG_MHSONOFF_CONFIG_CHANGE_PACKAGE, getConfChangePkg());
        setValue(ce, MhsConstants.TAG_MHSONOFF_TRIGGER_PACKAGE, mPkg);

        return ce;
    }

    public void initCounters() {
        // elapsedRealtime runs on through sleep and ignores clock changes, so on/off differences
        // give the true hotspot duration in milliseconds.
        mEventTimeStamp = SystemClock.elapsedRealtime();
        mTxBytes = TrafficStats.getTxBytes(MhsConstants.MHS_INTERFACE_NAME);
        mRxBytes = TrafficStats.getRxBytes(MhsConstants.MHS_INTERFACE_NAME);
    }

}
