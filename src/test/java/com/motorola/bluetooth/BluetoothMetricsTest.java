/*
 * Calls the static BluetoothMetrics.logPairing and logProfile with an old and a new state, then
 * checks the tag and event ID of the row that CheckinStoreProvider captured. Success rows use tags
 * ending in _S with ID_..._SUCCESS, and failures use _F with ID_..._FAILURE; the profile (A2DP,
 * HID) or PAIRING is part of the tag. The device is a fixed remote address taken from the default
 * adapter, and its name is set through the shadow.
 */
package com.motorola.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.syteza.stubs.CheckinStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMetricsTest {

    private CheckinStoreProvider store;
    private Context context;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        store = CheckinStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    private List<String> awaitEvents(String tag) throws InterruptedException {
        // The empty prefix matches any row under the tag, and the wait ends at the first one.
        return store.awaitEvents(tag, "", 1);
    }

    @Test
    public void pairingAndProfileTransitions_publishEvents() throws Exception {
        shadowOf(device).setName("Headset");
        // BONDING to BONDED counts as a successful pairing and is published under BT_PAIRING_S.
        BluetoothMetrics.logPairing(context, device, BluetoothDevice.BOND_BONDING,
                BluetoothDevice.BOND_BONDED);
        List<String> rows = awaitEvents("BT_PAIRING_S");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("[ID=ID_PAIRING_SUCCESS;ver=1.0;"));
        // The name comes from the shadowed device; the accessory value is compared exactly as
        // written.
        assertTrue(rows.get(0), rows.get(0).endsWith(";accessory=-16777216;name=Headset;]"));

        BluetoothMetrics.logProfile(context, device, BluetoothProfile.A2DP,
                BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED);
        assertTrue(awaitEvents("BT_A2DP_S").get(0).startsWith("[ID=ID_CONNECTION_SUCCESS;"));
    }

    @Test
    public void failedHidConnection_withoutName_publishesFailure() throws Exception {
        shadowOf(device).setName(null);
        // CONNECTING straight to DISCONNECTED on HID_HOST counts as a failed connection, and
        // BONDING to NONE counts as a failed pairing.
        BluetoothMetrics.logProfile(context, device, BluetoothProfile.HID_HOST,
                BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTED);
        BluetoothMetrics.logPairing(context, device, BluetoothDevice.BOND_BONDING,
                BluetoothDevice.BOND_NONE);

        String hid = awaitEvents("BT_HID_F").get(0);
        assertTrue(hid, hid.startsWith("[ID=ID_CONNECTION_FAILURE;"));
        // A null device name is written as an empty name= value.
        assertTrue(hid, hid.endsWith(";name=;]"));
        assertTrue(awaitEvents("BT_PAIRING_F").get(0).startsWith("[ID=ID_PAIRING_FAILURE;"));
    }
}
