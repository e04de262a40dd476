package android.net.wifi.p2p;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class representing a Wi-Fi P2PService Extension including P2P configuration.
 *
 * {@see WifiP2pManager}
 * {@see WifiP2pDeviceConfig}
 * @hide
 */

public class WifiP2pDeviceConfig implements Parcelable {

    /**
     * Key name only; nothing in this class reads or writes it.
     */
    public static final String PREFERRED_P2P_CONFIGURATION = "preferred_p2p_configuration";

    /** Default P2P device Preferred Config value : AGO Default Operational Band */
    public static final int  P2P_AGO_OPERATION_BAND_DEFAULT_VALUE = 2;

    /** Default P2P device Preferred Config value : AGO Default Max Connected Devices */
    public static final int  P2P_AGO_MAX_CONNECTED_DEVICES_DEFAULT_VALUE = 8;

    /** Default P2P device Preferred Config value : AGO inactivity time(in seconds) Default Value */
    public static final int  P2P_AGO_INACTIVITY_TIME_DEFAULT_VALUE = 900;

    /**
     * Fields are public and mutable. deviceName stays null unless assigned or read from a parcel.
     */
    public String deviceName;
    public int deviceBand;
    public int deviceLimit;
    public int deviceTimeout;
    public int p2pAutoConnect;

    /** @hide */
    public WifiP2pDeviceConfig(){
        // The no-arg constructor starts from the AGO defaults: band 2, 8 devices, 900 seconds,
        // auto-connect 0.
        deviceBand = P2P_AGO_OPERATION_BAND_DEFAULT_VALUE;
        deviceLimit = P2P_AGO_MAX_CONNECTED_DEVICES_DEFAULT_VALUE;
        deviceTimeout = P2P_AGO_INACTIVITY_TIME_DEFAULT_VALUE;
        p2pAutoConnect = 0;
    }

    /** Return the WifiP2P service configuration details in a string format.
     * @return formatted string containing WifiP2P service configuration details
     * @hide
     */

    @Override
    public String toString() {
        // Each field goes on its own line with a leading newline; a null deviceName prints as
        // "null".
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("\n deviceName: ").append(deviceName);
        sbuf.append("\n deviceBand: ").append(deviceBand);
        sbuf.append("\n deviceLimit: ").append(deviceLimit);
        sbuf.append("\n deviceTimeout: ").append(deviceTimeout);
        sbuf.append("\n p2pAutoConnect: ").append(p2pAutoConnect);
        return sbuf.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * WifiP2pDeviceConfig
     * @param source for caller object info to returned Object
     * @hide
     */
    public WifiP2pDeviceConfig(WifiP2pDeviceConfig source) {
        // A null source leaves every int at 0 and deviceName null, not at the AGO defaults,
        // because this constructor does not chain to the no-arg one.
        if (source != null) {
            deviceName = source.deviceName;
            deviceBand = source.deviceBand;
            deviceLimit = source.deviceLimit;
            deviceTimeout = source.deviceTimeout;
            p2pAutoConnect = source.p2pAutoConnect;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly; a new field has to be added in both
        // places at the same position.
        dest.writeString(deviceName);
        dest.writeInt(deviceBand);
        dest.writeInt(deviceLimit);
        dest.writeInt(deviceTimeout);
        dest.writeInt(p2pAutoConnect);
    }

    /** Implement the Parcelable interface */
    public static final Creator<WifiP2pDeviceConfig> CREATOR =
        new Creator<WifiP2pDeviceConfig>() {
            public WifiP2pDeviceConfig createFromParcel(Parcel in) {
                // The defaults set by this constructor are always overwritten by the parcel values
                // read next.
                WifiP2pDeviceConfig config = new WifiP2pDeviceConfig();
                config.deviceName = in.readString();
                config.deviceBand = in.readInt();
                config.deviceLimit = in.readInt();
                config.deviceTimeout = in.readInt();
                config.p2pAutoConnect = in.readInt();
                return config;
            }

            public  WifiP2pDeviceConfig[] newArray(int size) {
                return new WifiP2pDeviceConfig[size];
            }
        };

}
