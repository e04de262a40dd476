/*
 * Tests AbootDataBlockManager over the AbootDataBlockService stub, which keeps the block and the
 * OEM unlock flag in memory; setUp clears the cached instance and service so each test starts
 * without either.
 */
package zui.service.persistentdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syteza.stubs.AbootDataBlockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AbootDataBlockManagerTest {
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AbootDataBlockManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AbootDataBlockManager.class, "m_mPDBM", null);
    }

    @Test
    public void blockAndOemUnlockGoThroughTheService() {
        // Before the "aboot_data_block" service is registered, getInstance answers null instead of
        // a manager.
        assertNull(AbootDataBlockManager.getInstance());
        new AbootDataBlockService(64).install();
        AbootDataBlockManager manager = AbootDataBlockManager.getInstance();

        // write returns the stored length, 3 here; 64 below is the maximum passed to the stub's
        // constructor.
        assertEquals(3, manager.write(new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, manager.read());
        assertEquals(3, manager.getDataBlockSize());
        assertEquals(64, manager.getMaximumDataBlockSize());
        manager.setOemUnlockEnabled(true);
        assertTrue(manager.getOemUnlockEnabled());
        // The stub's wipe empties the block and clears the OEM unlock flag, so size 0 and false
        // follow.
        manager.wipe();
        assertEquals(0, manager.getDataBlockSize());
        assertFalse(manager.getOemUnlockEnabled());
    }

    @Test
    public void withoutTheServiceWipeAndSetOemUnlockDoNothing() {
        // Built directly while the service is cleared, the manager has nothing to call: wipe and
        // setOemUnlockEnabled return without error and the flag reads false.
        AbootDataBlockManager manager = new AbootDataBlockManager();
        manager.wipe();
        manager.setOemUnlockEnabled(true);
        assertFalse(manager.getOemUnlockEnabled());
    }
}
