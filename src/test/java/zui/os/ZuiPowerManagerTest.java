/*
 * Tests the delayed releases that ZuiPowerManager.WakeLock posts on a main-looper handler for wake
 * locks held by the GMS package. acquireAll takes three locks, each with a release callback that
 * counts into released. The tests then advance Robolectric's paused main looper to see which
 * callbacks ran and when.
 */
package zui.os;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZuiPowerManagerTest {
    private static final String GMS = "com.google.android.gms";
    private final Handler handler = new Handler(getMainLooper());
    /**
     * One counter per lock, in acquireAll's order: the GMS check-in lock, the GMS contacts sync
     * lock, and the other package's check-in lock.
     */
    private final int[] released = new int[3];

    private ZuiPowerManager.WakeLock acquireAll() {
        ZuiPowerManager.WakeLock lock = new ZuiPowerManager(
                RuntimeEnvironment.getApplication(), null, handler).new WakeLock();
        lock.acquire_l(() -> released[0]++, GMS, "Checkin Service");
        lock.acquire_l(() -> released[1]++, GMS, "*sync*/com.android.contacts/account");
        lock.acquire_l(() -> released[2]++, "com.example.mail", "Checkin Service");
        return lock;
    }

    @Test
    public void gmsWakeLocksGetTheirReleasePosted() {
        ZuiPowerManager.WakeLock lock = acquireAll();
        // Advancing 30 s runs only the GMS check-in release; the next 5 minutes, 5 min 30 s in
        // all, also run the sync release; the other package's lock is never released this way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertArrayEquals(new int[] {1, 0, 0}, released);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertArrayEquals(new int[] {1, 1, 0}, released);

        assertTrue(lock.release_l(0, GMS, "*sync*/com.android.contacts/account"));
        assertFalse(lock.release_l(0, "com.example.mail", "Checkin Service"));
    }

    @Test
    public void rowRegionPostsNothing() {
        // With this region value, no release is posted even after 6 minutes, and release_l reports
        // false for the GMS lock too.
        SystemProperties.set("ro.config.zuk.region", "row");
        ZuiPowerManager.WakeLock lock = acquireAll();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertArrayEquals(new int[] {0, 0, 0}, released);
        assertFalse(lock.release_l(0, GMS, "Checkin Service"));
    }
}
