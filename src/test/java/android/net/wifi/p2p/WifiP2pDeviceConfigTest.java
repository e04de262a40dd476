/*
 * Checks that every field of WifiP2pDeviceConfig survives a write to and read from a Parcel, and
 * also a pass through the copy constructor, comparing each public field with assertEquals.
 */
package android.net.wifi.p2p;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiP2pDeviceConfigTest {

    private static void assertSameFields(WifiP2pDeviceConfig expected, WifiP2pDeviceConfig actual) {
        assertEquals(expected.deviceName, actual.deviceName);
        assertEquals(expected.deviceBand, actual.deviceBand);
        assertEquals(expected.deviceLimit, actual.deviceLimit);
        assertEquals(expected.deviceTimeout, actual.deviceTimeout);
        assertEquals(expected.p2pAutoConnect, actual.p2pAutoConnect);
    }

    @Test
    public void survivesParcelAndCopy() {
        WifiP2pDeviceConfig config = new WifiP2pDeviceConfig();
        config.deviceName = "printer";
        config.deviceBand = 1;
        config.deviceLimit = 3;
        config.deviceTimeout = 60;
        config.p2pAutoConnect = 1;

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so rewinding to 0 lets
        // createFromParcel read from the first field.
        parcel.setDataPosition(0);
        assertSameFields(config, WifiP2pDeviceConfig.CREATOR.createFromParcel(parcel));
        // Returns the parcel to the pool once it has been read.
        parcel.recycle();

        assertSameFields(config, new WifiP2pDeviceConfig(config));
    }
}
