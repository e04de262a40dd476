/*
 * Constants for the hotspot metrics code. It holds the check-in tag, event IDs and versions, the
 * short field keys written into CheckinEvent records, and the label values stored under those
 * keys. Many field keys are also MetricName rows in MhsDailyStats's SoftApMetrics table. If such a
 * value changes, lookups stop finding the old rows, and fresh rows are inserted beside them. The
 * private constructor throws, so the class is never instantiated.
 */
package com.motorola.android.wifi;

/**
 * This class contain all the constants used by MHS Metrics Framework
 */
public class MhsConstants {

    /**
     * When true, MhsDailyStats logs the merged client OUI list on every hotspot-off record.
     */
    public static final boolean DBG = true;

    /**
     * First argument of each CheckinEvent built in these classes.
     */
    public static final String TAG_WIFI_L1 = "MOT_WIFI_L1";

    /**
     * Event versions passed to CheckinEvent. MhsDailyStats sends VERSION_MHS_DAILY with its daily
     * event.
     */
    public static final String VERSION_MHS_ON = "1.0";
    public static final String VERSION_MHS_OFF = "1.0";
    public static final String VERSION_MHS_DAILY = "1.0";

    /**
     * Event IDs. They become the tag of the CheckinEvent, and MHS_DAILY is the one the daily
     * record uses.
     */
    public static final String TAG_ID_MHS_ON = "MHS_ON";
    public static final String TAG_ID_MHS_OFF = "MHS_OFF";
    public static final String TAG_ID_MHS_DAILY = "MHS_DAILY";

    /* Mobile Hotspot On */
    /* Statistics tags */
    public static final String TAG_MHSON_CHANNEL_LOAD_24ghz = "load_24";
    /**
     * Field keys for the hotspot-on event: channel load per band and the chosen channel.
     */
    public static final String TAG_MHSON_CHANNEL_LOAD_5ghz = "load_5";
    public static final String TAG_MHSON_CHANNEL_CHOSEN = "chan";

    /* Mobile Hotspot Off Statistics tags */
    public static final String TAG_MHSOFF_MAX_CLIENT_COUNT = "max_clnt_cnt";
    /**
     * Field keys for the hotspot-off event.
     */
    public static final String TAG_MHSOFF_NETWORK_TYPES = "nw_types";
    public static final String TAG_MHSOFF_BLUETOOTH_STATES = "bt_st";

    /* Mobile Hotspot Daily Statistics */
    public static final String TAG_MHSDAILY_COUNT_ON = "on_cnt";
    /**
     * Daily counters, kept as long rows in SoftApMetrics and reset to 0 by cleandB.
     */
    public static final String TAG_MHSDAILY_COUNT_OFF = "off_cnt";
    public static final String TAG_MHSDAILY_COUNT_ON_SUCCESS = "on_scss_cnt";
    /**
     * Stored as a string row, not a long. It defaults to and is reset to "true".
     */
    public static final String TAG_MHSDAILY_PROVISION_CHECK = "prov_check";
    public static final String TAG_MHSDAILY_COUNT_ENTITLEMENT_FAIL = "enttl_fail_cnt";

    /* Statistics common tags */
    public static final String TAG_MHSONOFF_SECURITY = "sec";
    /**
     * Keys filled by CommonStatsAbstractClass.fillCheckinData from the shared static configuration
     * fields.
     */
    public static final String TAG_MHSONOFF_BAND = "band";
    public static final String TAG_MHSONOFF_TIMEOUT = "tout";
    public static final String TAG_MHSONOFF_MAC_FILTER = "mac_filter";
    public static final String TAG_MHSONOFF_DHCP_CHANGE = "dhcp_change";
    public static final String TAG_MHSONOFF_CONFIG_CHANGE = "cnf_change";
    public static final String TAG_MHSONOFF_CONFIG_CHANGE_PACKAGE = "cnf_change_pkg";
    public static final String TAG_MHSONOFF_TRIGGER_PACKAGE = "pkg";

    /* Off and daily statistics common tags */
    public static final String TAG_MHSOFFDAILY_DURATION = "dur";
    /**
     * Both row names and event keys in MhsDailyStats. dur adds up elapsedRealtime differences in
     * milliseconds, and tx_cnt and rx_cnt add up wlan0 byte deltas.
     */
    public static final String TAG_MHSOFFDAILY_UPLINK_BYTE_COUNT = "tx_cnt";
    public static final String TAG_MHSOFFDAILY_DOWNLINK_BYTE_COUNT = "rx_cnt";
    /**
     * clnt_cnt is not stored. It is computed when the event is built, by counting the
     * comma-separated entries stored under clnt_oui_id.
     */
    public static final String TAG_MHSOFFDAILY_CLIENT_COUNT = "clnt_cnt";
    public static final String TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID = "clnt_oui_id";

    /* Mobile Hotspot APIs */
    public static final int MHS_ON = 1;
    /**
     * Integer codes for the on, off and daily record kinds.
     */
    public static final int MHS_OFF = 2;
    public static final int MHS_DAILY = 3;

    /**
     * Key strings for the record version of each kind.
     */
    public static final String MHS_ON_STAT_VERSION = "metrics.mhson.version";
    public static final String MHS_OFF_STAT_VERSION = "metrics.mhsoff.version";
    public static final String MHS_DAILY_STAT_VERSION = "metrics.mhsdaily.version";

    public static final int MHSMETRICS_LOG_MHSMETRICS_EVENT = 1;

    /* Mobile Hotspot Constants */
    public static final String BAND_24GHZ = "24G";
    /**
     * Band labels set by setBand. "NA" covers any band code other than 0 or 1.
     */
    public static final String BAND_5GHZ = "5G";
    public static final String FAILED_TOGET = "NA";

    /**
     * Security labels for the hotspot.
     */
    public static final String SECURITY_NONE = "Open";
    public static final String SECURITY_WPA2 = "Wpa2";
    public static final String SECURITY_OTHER = "OTHER";

    public static final String DHCP_CHANGE_DEFAULT = "Default";
    public static final String DHCP_CHANGE_NONDEFAULT = "Nondefault";
    public static final String DHCP_CHANGE_INVALID = "Invalid";

    /**
     * setConfChange maps code 1 to SSID, 2 to Password and 3 to Both.
     */
    public static final String CONF_CHANGE_SSID = "SSID";
    public static final String CONF_CHANGE_PASSWORD = "Password";
    public static final String CONF_CHANGE_BOTH = "Both";
    /**
     * Default of the shared mConfChange field, and the label for code 0.
     */
    public static final String CONF_CHANGE_NONE = "None";

    public static final String WIFI_LOAD_EMPTY = "empty";
    /**
     * Returned by getConfChangePkg when no package has been recorded.
     */
    public static final String CONF_CHANGE_PKG_EMPTY = "empty";

    /**
     * Bluetooth adapter power states, then connection states, as reported text.
     */
    public static final String BT_STATE_ON = "ON";
    public static final String BT_STATE_TURNING_ON = "TURNING_ON";
    public static final String BT_STATE_OFF = "OFF";
    public static final String BT_STATE_TURNING_OFF = "TURNING_OFF";

    public static final String BT_STATE_DISCONNECTED = "DISCONNECTED";
    public static final String BT_STATE_DISCONNECTING = "DISCONNECTING";
    public static final String BT_STATE_CONNECTED = "CONNECTED";
    public static final String BT_STATE_CONNECTING = "CONNECTING";

    /**
     * Network type labels. The unknown label is sent exactly as written.
     */
    public static final String NW_TYPE_2G = "2G";
    public static final String NW_TYPE_3G = "3G";
    public static final String NW_TYPE_4G = "4G";
    public static final String NW_TYPE_UNKNOWN = "UKNOWN";
    public static final String NW_TYPE_DISCONNECTED = "DISCONNECTED";

    /**
     * Interface whose TrafficStats byte counts initCounters reads.
     */
    public static final String MHS_INTERFACE_NAME = "wlan0";
    public static final String ENTITLEMENT_CHECK_PKG_NAME = "com.motorola.service.vzw.entitlement";

    public static final String MHS_DAILY_CHECKIN = "checkin_mhsstats_daily_MOT_WIFI_L1";
    public static final int ENTITLEMENT_CHECK_STATE_NONE = 0;
    /**
     * Row name seeded to 0 by the MhsDailyStats constructor when it is missing. cleandB does not
     * reset it.
     */
    public static final String LAST_DAILY_CHECKIN_TIME = "daily_tstamp";
    /**
     * 24*60*60*1000 = 86,400,000 ms. It is computed in int, which fits, and then widened to long.
     */
    public static final long ONE_WHOLE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Hotspot state codes 10 to 14. These fields are not final, so code can reassign them.
     */
    public static int WIFI_AP_STATE_DISABLING = 10;
    public static int WIFI_AP_STATE_DISABLED = 11;
    public static int WIFI_AP_STATE_ENABLING = 12;
    public static int WIFI_AP_STATE_ENABLED = 13;
    public static int WIFI_AP_STATE_FAILED = 14;

    /* Constructor */
    private MhsConstants() {
        // Throwing stops even reflective construction from making an instance.
        throw new AssertionError();
    }
}
