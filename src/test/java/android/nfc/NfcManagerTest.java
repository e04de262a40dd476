/*
 * Checks that an NfcManager created while NFC hardware is absent still finds the adapter once the
 * hardware and the NFC feature appear, and then keeps returning that same adapter. The class is
 * loaded through ProjectClassLoader and called by reflection.
 */
package android.nfc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.syteza.internal.ProjectClassLoader;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcManagerTest {

    @Test
    public void managerMadeBeforeNfcFindsTheAdapterLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Class<?> managerClass = ProjectClassLoader.load("android.nfc.NfcManager");
        Object manager = managerClass.getConstructor(Context.class).newInstance(app);
        Method getDefaultAdapter = managerClass.getMethod("getDefaultAdapter");
        // There is no adapter yet, so the call returns null rather than failing.
        assertNull(getDefaultAdapter.invoke(manager));

        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = (NfcAdapter) getDefaultAdapter.invoke(manager);
        assertNotNull(adapter);
        // The second call returns the very instance found the first time, so the found adapter is
        // kept and reused.
        assertSame(adapter, getDefaultAdapter.invoke(manager));
    }
}
