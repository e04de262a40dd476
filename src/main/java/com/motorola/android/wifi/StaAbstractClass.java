/*
 * Base for Wi-Fi station check-in records. Band, channel, scan availability, security, package,
 * configuration and context are static, so every instance shares them. The tag, version,
 * StringBuilder and byte counters belong to each instance. initCounters records the boot-relative
 * time and the transmit and receive byte totals for the wlan0 and p2p0 interfaces. fillCheckinData
 * builds a CheckinEvent under the L1 tag, using the stored tag and version and the current
 * wall-clock time.
 */
package com.motorola.android.wifi;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;

import com.motorola.android.provider.CheckinEvent;

abstract class StaAbstractClass {

    private static final String TAG = "StaAbstractClass";
    private StringBuilder mSB;
    public static String mBand;
    public static int mChannel;
    public static Boolean mScanAvail = false;
    public static String mSec;
    public static String mPkg;
    /**
     * Static, so each constructor call replaces the context seen by all instances.
     */
    private static Context mContext;

    protected String mCheckinEventTag;
    protected String mCheckinEventVersion;

    public long mWifiTxBytes;
    public long mWifiRxBytes;

    public long mP2pTxBytes;
    public long mP2pRxBytes;

    public long mEventTimeStamp;

    public static WifiConfiguration mWifiConfig;
    private static long mTstamp;

    public StaAbstractClass(Context context, String CheckinEventTag, String CheckinEventVersion) {
        mContext = context;
        mSB = new StringBuilder();
        mCheckinEventTag = CheckinEventTag;
        mCheckinEventVersion = CheckinEventVersion;
    }

    /**
     * Leaves the tag and version null, so fillCheckinData then builds its event with null tag and
     * version.
     */
    public StaAbstractClass(Context context) {
        mContext = context;
        mSB = new StringBuilder();
    }

    abstract void clean();

    /**
     * Only 0 and 1 map to a band; any other value gives "NA".
     */
    public void setBand(int band) {
        switch(band) {
            case 0 :
                mBand = StaConstants.BAND_24GHZ;
                break;
            case 1 :
                mBand = StaConstants.BAND_5GHZ;
                break;
            default:
                mBand = StaConstants.FAILED_TOGET;
                break;
        }
    }

    /**
     * The three setValue overloads skip a null tag, so nothing is written for it.
     */
    private void setValue(CheckinEvent mEvent,String tag,String value){
       if (tag!=null)
           mEvent.setValue(tag,value);
    }

    private void setValue(CheckinEvent mEvent,String tag,long value){
       if (tag!=null)
           mEvent.setValue(tag, value);
    }

    private void setValue(CheckinEvent mEvent,String tag,boolean value){
       if (tag!=null)
           mEvent.setValue(tag, value);
    }

    protected CheckinEvent fillCheckinData() {
        return new CheckinEvent(StaConstants.TAG_WIFI_L1, mCheckinEventTag, mCheckinEventVersion, System.currentTimeMillis());
    }

    public void initCounters() {
        // Boot-relative time that wall-clock changes do not affect, unlike the currentTimeMillis
        // stamp in fillCheckinData.
        mEventTimeStamp = SystemClock.elapsedRealtime();
        mWifiTxBytes = TrafficStats.getTxBytes(StaConstants.WIFI_INTERFACE_NAME);
        mWifiRxBytes = TrafficStats.getRxBytes(StaConstants.WIFI_INTERFACE_NAME);
        mP2pTxBytes = TrafficStats.getTxBytes(StaConstants.P2P_INTERFACE_NAME);
        mP2pRxBytes = TrafficStats.getRxBytes(StaConstants.P2P_INTERFACE_NAME);
    }
}
