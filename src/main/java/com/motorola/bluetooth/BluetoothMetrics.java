/*
 * Turns Bluetooth bond-state and profile connection-state changes into check-in events that record
 * success or failure. The two public entry points ignore calls with a null context or device,
 * store the context in a shared static field, and then decide which transitions count. Reaching
 * connected from connecting or disconnected is a success, and dropping from connecting to
 * disconnected is a failure; pairing follows the same pattern around the bonding state. Each
 * matching transition is published on its own new thread, using the content resolver taken from
 * the stored context.
 */
package com.motorola.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothPbap;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;

public final class BluetoothMetrics {
    private static final String TAG = "BluetoothMetrics";
    private static final boolean DBG = false;

    // Checkin metrics
    private static final String TAG_PREFIX_BT_PAIRING = "BT_PAIRING";
    private static final String TAG_PREFIX_BT_HFP = "BT_HFP";
    private static final String TAG_PREFIX_BT_A2DP = "BT_A2DP";
    private static final String TAG_PREFIX_BT_HID = "BT_HID";
    private static final String TAG_PREFIX_BT_PAN = "BT_PAN";
    private static final String TAG_PREFIX_BT_PBAP = "BT_PBAP";

    /**
     * Appended to a prefix to form the check-in tag, e.g. "BT_HFP" + "_F" gives "BT_HFP_F".
     */
    private static final String TAG_SUFFIX_SUCCESS = "_S";
    private static final String TAG_SUFFIX_FAILURE = "_F";

    private static final String ID_PAIRING_SUCCESS = "ID_PAIRING_SUCCESS";
    private static final String ID_PAIRING_FAILURE = "ID_PAIRING_FAILURE";

    private static final String ID_CONNECTION_SUCCESS = "ID_CONNECTION_SUCCESS";
    private static final String ID_CONNECTION_FAILURE = "ID_CONNECTION_FAILURE";

    private static final String PARAMETER_ACCESSORY = "accessory";
    private static final String PARAMETER_NAME = "name";
    private static final String VERSION_1_0 = "1.0";

    private static final String VERSION = VERSION_1_0;

    /**
     * Shared by all calls and overwritten on every entry; buildAndSendCheckinEvent dereferences
     * it, which is only reached after a non-null context has been stored.
     */
    private static Context mContext;

    private BluetoothMetrics() {
    }

    public static void logPairing(Context context, BluetoothDevice device, int prevState,
            int state) {
        if (context == null) {
            return;
        }
        if (device == null) {
            return;
        }

        setContext(context);

        logPairingStateChange(device, prevState, state);
    }

    public static void logProfile(Context context, BluetoothDevice device, int profile,
            int prevState, int state) {
        if (context == null) {
            return;
        }
        if (device == null) {
            return;
        }

        setContext(context);

        // Only these five profiles are mapped to a tag prefix and their own state constants; any
        // other profile value falls to default and logs nothing.
        switch (profile) {
            case BluetoothProfile.A2DP:
                logProfileStateChange(TAG_PREFIX_BT_A2DP, device,
                        prevState, state,
                        BluetoothA2dp.STATE_CONNECTED,
                        BluetoothA2dp.STATE_CONNECTING,
                        BluetoothA2dp.STATE_DISCONNECTED);
                break;
            case BluetoothProfile.HEADSET:
                logProfileStateChange(TAG_PREFIX_BT_HFP, device,
                        prevState, state,
                        BluetoothHeadset.STATE_CONNECTED,
                        BluetoothHeadset.STATE_CONNECTING,
                        BluetoothHeadset.STATE_DISCONNECTED);
                break;
            case BluetoothProfile.HID_HOST:
                logProfileStateChange(TAG_PREFIX_BT_HID, device,
                        prevState, state,
                        BluetoothHidHost.STATE_CONNECTED,
                        BluetoothHidHost.STATE_CONNECTING,
                        BluetoothHidHost.STATE_DISCONNECTED);
                break;
            case BluetoothProfile.PAN:
                logProfileStateChange(TAG_PREFIX_BT_PAN, device,
                        prevState, state,
                        BluetoothPan.STATE_CONNECTED,
                        BluetoothPan.STATE_CONNECTING,
                        BluetoothPan.STATE_DISCONNECTED);
                break;
            case BluetoothProfile.PBAP:
                logProfileStateChange(TAG_PREFIX_BT_PBAP, device,
                        prevState, state,
                        BluetoothPbap.STATE_CONNECTED,
                        BluetoothPbap.STATE_CONNECTING,
                        BluetoothPbap.STATE_DISCONNECTED);
                break;
            default:
                break;
         }
    }

    private static void setContext(Context context) {
        mContext = context;
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private static void logProfileStateChange(final String tag_prefix,
            final BluetoothDevice device, int prevState, int state,
            int connected_state, int connecting_state, int disconnected_state) {
        // Example: A2DP going from CONNECTING to CONNECTED sends tag "BT_A2DP_S" with
        // ID_CONNECTION_SUCCESS. A normal disconnect from CONNECTED, or a repeated CONNECTED,
        // matches neither branch and sends nothing.
        if (state == connected_state &&
                (prevState == connecting_state || prevState == disconnected_state)) {
            buildAndSendCheckinEvent(tag_prefix + TAG_SUFFIX_SUCCESS, ID_CONNECTION_SUCCESS,
                    device);
        } else if (state == disconnected_state && prevState == connecting_state) {
            buildAndSendCheckinEvent(tag_prefix + TAG_SUFFIX_FAILURE, ID_CONNECTION_FAILURE,
                    device);
        }
    }

    private static void logPairingStateChange(BluetoothDevice device, int prevState, int state) {
        // Only transitions out of BOND_BONDING are reported: BONDING to NONE is "BT_PAIRING_F" and
        // BONDING to BONDED is "BT_PAIRING_S". Removing an existing bond (BONDED to NONE) logs
        // nothing.
        if (state == BluetoothDevice.BOND_NONE) {
            if (prevState == BluetoothDevice.BOND_BONDING) {
                buildAndSendCheckinEvent(TAG_PREFIX_BT_PAIRING + TAG_SUFFIX_FAILURE,
                        ID_PAIRING_FAILURE, device);
            }
        } else if (state == BluetoothDevice.BOND_BONDED) {
            if (prevState == BluetoothDevice.BOND_BONDING) {
                buildAndSendCheckinEvent(TAG_PREFIX_BT_PAIRING + TAG_SUFFIX_SUCCESS,
                        ID_PAIRING_SUCCESS, device);
            }
        }
    }

    private static void buildAndSendCheckinEvent(final String tag, final String id,
            final BluetoothDevice device) {
        // The resolver is read on the calling thread before the worker starts, so a later
        // setContext from another call cannot change which resolver this event is published
        // through.
        final ContentResolver cr = mContext.getContentResolver();
        Thread time_thread = new Thread() {
            public void run() {
                try {
                    // Uses time since boot, including deep sleep, and reads it when the worker
                    // thread runs rather than when the transition was reported.
                    long timestamp = now();
                    CheckinEvent event =
                            new CheckinEvent(tag, id, VERSION, timestamp);
                    BluetoothClass btclass = device.getBluetoothClass();
                    // Devices that report no class are sent as BluetoothClass.ERROR instead of a
                    // device class.
                    int accessory = BluetoothClass.ERROR; // No device class for BluetoothClass
                    if (btclass != null)
                        accessory = btclass.getDeviceClass();
                    event.setValue(PARAMETER_ACCESSORY, accessory);
                    event.setValue(PARAMETER_NAME, device.getName());
                    event.publish(cr);
                } catch (Exception e) {
                    Log.e(TAG, "CheckinEvent exception: " + e.toString());
                }
            }
        };
        time_thread.start();
    }
}
