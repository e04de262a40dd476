package com.motorola.android.wifi;

/**
 * Field names and string values for MOT_WIFI_L1 checkin events. The string values are the keys
 * written into events, so changing a value changes the reported field name, while renaming a Java
 * constant does not.
 */
public class StaConstants {

    /**
     * Throwing, not just being private, also stops instantiation through reflection.
     */
    private StaConstants() {
        // cannot be instantiated
        throw new AssertionError();
    }

    // wifi checkin specific constants
    public static final boolean DBG = true;

    // static fields for STA's STA daily checkin events
    public static final String TAG_WIFI_L1 = "MOT_WIFI_L1";
    public static final String VERSION_STA_DAILY = "1.3";
    /**
     * A tag and version of the kind StaAbstractClass's first constructor takes; fillCheckinData
     * files any such pair under TAG_WIFI_L1.
     */
    public static final String TAG_ID_STA_DAILY = "STA_DAILY";

    /** Average DHCP Public Lease | DHCP public lease */
    public static final String TAG_DHCP_LEASE = "dhcp_ls";

    /** Number Of Times DHCP Request Timed Out | DHCP timeout count */
    public static final String TAG_DHCP_TIMEOUT_COUNT = "dhcp_tout_cnt";

    /** Number Of AKA Fallbacks with SIM | SIM AKA fallbacks */
    public static final String TAG_SIM_AKA_FALLBACKS = "sim_aka_cnt";

    /** Wi-Fi Band Used | Band */
    public static final String TAG_BAND = "band";

    /** Current Channel | channel */
    public static final String TAG_CHANNEL = "ch";

    /** Current Security Mode | Security */
    public static final String TAG_SECURITY = "sec";

    /** Current 802.11 Connection Type | Connection type */
    public static final String TAG_MODE = "mode";

    /** Package name associated with the application that initiated wifi connection |package name*/
    public static final String TAG_PACKAGE = "pkg";

    /** If device supports scanning while connected|Static scanning available */
    public static final String TAG_SCANNING_AVAILABLE = "scan_avail";

    /** Total cumulative amount of traffic on wlan0 interface that was transmitted since device added to account|TX Bytes */
    public static final String TAG_WLAN0_UPLINK_BYTE_COUNT = "wlan_tx_cnt";

    /** Total cumulative amount of traffic on wlan0 interface that was received since device added to account|RX Bytes */
    public static final String TAG_WLAN0_DOWNLINK_BYTE_COUNT = "wlan_rx_cnt";

    /** Total cumulative amount of traffic on p2p0 interface that was transmitted since device added to account|P2P TX Bytes */
    public static final String TAG_P2P0_UPLINK_BYTE_COUNT = "p2p_tx_cnt";

    /** Total cumulative amount of traffic on p2p0 interface that was received since device added to account|P2P RX Bytes */
    public static final String TAG_P2P0_DOWNLINK_BYTE_COUNT = "p2p_rx_cnt";

    /** Number of TDLS sessions (one session has only 1 peer; we take only total cumulative or instant count)|TDLS number of sessions */
    public static final String TAG_TDLS_USAGE = "tdls_use";

    public static final String TAG_P2P_STATES = "p2p_states";

    /** Reports if the current AP supports MIMO or Not (SISO)|Mimo capability support */
    public static final String TAG_MIMO_CAPABILITY = "mimo_cap";

    /** Time spent during the last 24 hours when wifi driver was in "CONNECTED" state. ||Wifi duration connected */
    public static final String TAG_DURATION_CONNECTED = "dur_conn";

    /** Time spent during the last 24 hours when wifi driver was in "NOT_CONNECTED" state|Wifi duration idle */
    public static final String TAG_DURATION_IDLE = "dur_idle";

    /** Number of times supplicant CTRL_EVENT_CONNECTION | Wifi connection count */
    public static final String TAG_CONNECTION_COUNT = "con_cnt";

    /** Number of times the the wlan0 interface toggles between supplicant's "roaming" and "disconnected" states|Link disconnection count */
    public static final String TAG_DISCONNECTION_COUNT = "dcon_cnt";

    /** Reason code if the previous DS disconnect is not 0 (Unspecified) | Disconnect reason code */
    public static final String TAG_DS_DISCONNECT_REASONCODE = "ds_dcon_code";

    /** Reports the things like the Weatherman app that cause the device's wifi connection to be disconnected|dealsite disconnect 3rd party package name */
    public static final String TAG_DS_DISCONNECT_3RDPARTY_PKG = "ds_dcon_pkg";

    /** Reports the things like the Weatherman app that cause the device's wifi connection to be disconnected|dealsite connect 3rd party package name */
    public static final String TAG_DS_CONNECT_3RDPARTY_PKG = "ds_con_pkg";

    /** SSID of the Wifi network which the device was connected to when an was disconnection occurred |Dealsite Disconnect SSID*/
    public static final String TAG_DS_DISCONNECT_REASONCODE_SSID = "ds_dcon_code_ssid";

    /** AP MAC to which last in between Dealsite connect and Dealsite disconnect was connected to|Dealsite Connect BSSID */
    public static final String TAG_DS_CONNECT_BSSID = "ds_con_bssid";

    /** Number of times supplicant + association is REJECTED | Reason Association Reject Count*/
    public static final String TAG_ASSOC_REJECT_COUNT = "arc";

    /** Number of times supplicant ROAM fails | Reason Roam Failure Count */
    public static final String TAG_ROAM_FIALURE_COUNT = "rfc";

    /** Number of times Wifi connectivity toggles between NETWORK_CONNECTED and NETWORK_DISCONNECTED based on results of IP reachability test|Reason IP Reachability Lost */
    public static final String TAG_IP_REACHABILITY_DISCON_COUNT = "ipr";

    /** Number of times DriverFailure | Driver Failure Count */
    public static final String TAG_FWK_PER_DISCON_COUNT = "fpd";

    /** Number of DHCP Connection Fail | Dhcp Failure Count */
    public static final String TAG_DHCP_CON_FAIL_COUNT = "dfc";

    /** Number of times the wlan0 interface toggles between supplicant's "roaming" and "disconnected" states after disconnection due to dhcp renewal|Reason DHCP Renewal Failure */
    public static final String TAG_DHCP_RENEWAL_FAIL_DISCON_COUNT = "drf";

    /** The total number of requests made by the framework to the radio to latch DBDC link|DBDC Count */
    public static final String TAG_DBDC_COUNT = "dbdc_cnt";

    /** The success of link latch or DBDC requests expressed as a percentage |DBDC Success rate */
    public static final String TAG_DBDC_SUCCESS_RATE = "dbdc_suc_rt";

    /** Identifies who started the most recent scan |Scan Trigger */
    public static final String TAG_SCAN_TRIGGER = "scan_by";

    /** PNO count : number of times Preferred Network offload (PNO) was turned on | PNO count */
    public static final String TAG_PNO_COUNT = "pno_cnt";

    /** Autojoin scan count (scans generated from Autojoin) (special scans that are initiated to lookup some profile ) | Autojoin Scans */
    public static final String TAG_AUTOJOIN_SCANS = "aj_cnt";

    /** The number of 5 minute durations for which multinetwork is established since screne on|Multinetwork Wlan Duration */
    public static final String TAG_MULTINETWORK_WLAN_DURATION = "mn_wlan_dur";

    /** Contains number of times that the device's Buffered Scan availability was queried|Scanning Available Count */
    public static final String TAG_SCANNING_AVAILABLE_COUNT = "scan_avail_cnt";

    public static final String MHS_DAILY_STAT_VERSION = "metrics.mhsdaily.version";
    public static final int STAMETRICS_LOG_STAMETRICS_EVENT = 3;


    // 24 GHz band
    public static final String BAND_24GHZ = "24G";

    // 5 GHz band
    public static final String BAND_5GHZ = "5G";

    // get failed reporting is 'NA'
    public static final String FAILED_TOGET = "NA";

    // security mode none
    public static final String SECURITY_NONE = "Open";
    // security mode Wapi
    //if we add WAPI support then this should be set to true
    public static final boolean WAPI = false;
    public static final String SECURITY_WPA2 = "Wpa2";
    // security mode None of the above
    public static final String SECURITY_OTHER = "OTHER";

    // 802.11b
    public static final String MODE_B = "b";
    // 802.11g
    public static final String MODE_G = "g";
    // 802.11n
    public static final String MODE_N = "n";
    // 802.11ac
    public static final String MODE_AC = "ac";
    // mode is empty
    public static final String MODE_INVALID = "empty";

    //P2P states that are captured from 3rd party checkin
    public static final String P2P_STATE_ON = "ON";
    public static final String P2P_STATE_TURNING_ON = "TURNING_ON";
    public static final String P2P_STATE_OFF = "OFF";
    public static final String P2P_STATE_TURNING_OFF = "TURNING_OFF";
    public static final String P2P_STATE_DISCONNECTED = "DISCONNECTED";
    public static final String P2P_STATE_DISCONNECTING = "DISCONNECTING";
    public static final String P2P_STATE_CONNECTED = "CONNECTED";
    public static final String P2P_STATE_CONNECTING = "CONNECTING";

    /**
     * Read by StaAbstractClass.initCounters for the wlan and p2p byte baselines; changing a name
     * changes which interface's counters are read.
     */
    public static final String WIFI_INTERFACE_NAME  = "wlan0";
    public static final String P2P_INTERFACE_NAME   = "p2p0";

    /**
     * A literal, not built from TAG_WIFI_L1, although it ends with that value; changing
     * TAG_WIFI_L1 leaves this name as it is.
     */
    public static final String STA_DAILY_CHECKIN = "checkin_stastats_daily_MOT_WIFI_L1";
    /**
     * 86400 seconds times 1000 gives 86,400,000 ms. The product is computed as int and only then
     * widened to long. It fits, but scaling it the same way, e.g. 25 * 86400 * 1000 =
     * 2,160,000,000, would pass Integer.MAX_VALUE and wrap, so such a change needs a long operand
     * like 1000L.
     */
    public static final long ONE_WHOLE_DAY = 86400 * 1000;

    public static final String LAST_STADAILY_CHECKIN_TIME = "sta_daily_time";
}
