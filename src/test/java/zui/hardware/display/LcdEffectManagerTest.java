/*
 * Tests that LcdEffectManager passes display settings and PP modes through to the "lcd_effect"
 * service, using the in-memory LcdEffectService stub in its place, so a value read back proves it
 * reached the stub. Before every test, setUp clears the manager's cached instance and service.
 * Each test then installs a stub, or leaves it out on purpose. The assertions pin the result
 * codes: 0 for success, -2 for a value refused before any service call, -3 when there is no
 * service and -4 when the binder call fails.
 */
package zui.hardware.display;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;

import com.syteza.stubs.LcdEffectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LcdEffectManagerTest {
    private LcdEffectManager manager;

    @Before
    public void setUp() {
        // Robolectric does not reset static fields of the code under test between tests, so
        // without these two lines a singleton or service proxy cached by an earlier test would
        // leak into the next.
        ReflectionHelpers.setStaticField(LcdEffectManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LcdEffectManager.class, "mService", null);
        manager = LcdEffectManager.getInstance();
    }

    @Test
    public void settingsAndPPModeReachTheService() {
        new LcdEffectService(3).install();
        assertEquals(0, manager.setSaturationMode(LcdEffectManager.SATURATION_MODE_SRGB));
        assertEquals(0, manager.setTemperatureMode(LcdEffectManager.TEMPERATURE_MODE_H_1));
        assertEquals(0, manager.setCareEyesStatus(1));
        assertEquals(0, manager.setCabcStatus(1));
        assertEquals(0, manager.setCabcStatusInternal(1));
        assertEquals(0, manager.setSunlightStatus(1));
        assertEquals(0, manager.setAutoSunlightStatus(1));
        assertEquals(0, manager.setImageEnhanceStatus(1));
        // Each getter reads back what the stub stored from the matching setter above.
        assertEquals(1, manager.getSaturationMode());
        assertEquals(2, manager.getTemperatureMode());
        // ANDing the six statuses gives 1 only if every one was stored as 1; a single 0 makes the
        // result 0.
        assertEquals(1, manager.getCareEyesStatus() & manager.getCabcStatus()
                & manager.getCabcStatusInternal() & manager.getSunlightStatus()
                & manager.getAutoSunlightStatus() & manager.getImageEnhanceStatus());

        // 3 is the count given to the stub's constructor; the stub accepts modes 0 to count - 1,
        // so 2 below is the highest valid mode.
        assertEquals(3, manager.queryPPModeNumber());
        assertEquals(0, manager.setDisplayPPMode(2, LcdEffectManager.PPMODE_FLAG_BOOTUP));
        assertEquals(2, manager.getDisplayPPMode(LcdEffectManager.PPMODE_FLAG_BOOTUP));
        // Only the bootup entry was set, so the active lookup finds nothing in the stub's map and
        // gets its default 0.
        assertEquals(0, manager.getDisplayPPMode(LcdEffectManager.PPMODE_FLAG_ACTIVE));
    }

    @Test
    public void outOfRangeValuesAreRejectedBeforeTheService() {
        new LcdEffectService(3).install();
        // Moves the stub off its initial temperature 1, so the reads below can tell a refused call
        // from one that reached the service.
        manager.setTemperatureMode(0);
        assertEquals(-2, manager.setTemperatureMode(3));
        assertEquals(-2, manager.setSaturationMode(2));
        assertEquals(-2, manager.setCareEyesStatus(-1));
        // The stub alone would take flag 4 and return 0 after storing nothing, since it looks only
        // at the two low bits, so this -2 comes from the manager; for flag 0 below the stub would
        // likewise answer 0.
        assertEquals(-2, manager.setDisplayPPMode(1, 4));
        assertEquals(-2, manager.getDisplayPPMode(0));
        // Both still read 0, so the refused 3 and 2 never reached the stub.
        assertEquals(0, manager.getTemperatureMode());
        assertEquals(0, manager.getSaturationMode());
    }

    @Test
    public void noServiceGivesMinusThree() {
        // No stub is installed and setUp cleared any cached service, so a getter and a setter both
        // answer -3.
        assertEquals(-3, manager.getSaturationMode());
        assertEquals(-3, manager.setDisplayPPMode(1, LcdEffectManager.PPMODE_FLAG_ACTIVE));
        new LcdEffectService(3).install();   // the next call looks again
        assertEquals(3, manager.queryPPModeNumber());
    }

    @Test
    public void remoteExceptionGivesMinusFour() {
        // Every transaction on this Binder throws DeadObjectException, a RemoteException; a plain
        // Binder has no local interface, so asInterface wraps it in a proxy that calls through it.
        Binder dead = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                throw new DeadObjectException();
            }
        };
        // the cached proxy's remote service has died
        ReflectionHelpers.setStaticField(LcdEffectManager.class, "mService",
                ILcdEffectManager.Stub.asInterface(dead));
        // With this failing proxy cached, a getter and a setter both report -4.
        assertEquals(-4, manager.getTemperatureMode());
        assertEquals(-4, manager.setDisplayPPMode(1, LcdEffectManager.PPMODE_FLAG_ACTIVE));
    }
}
