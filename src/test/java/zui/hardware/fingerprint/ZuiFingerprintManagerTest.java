/*
 * Drives ZuiFingerprintManager against the FingerprintCmdService stub, which logs every command
 * code and keeps the display status and smart-fingerprint behaviours it receives. It then checks
 * the manager's acquired-message lookup and the activity the manager starts. zuiInit runs first,
 * handing the manager the application, the service and a binder token.
 */
package zui.hardware.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;

import com.syteza.internal.R;
import com.syteza.stubs.FingerprintCmdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZuiFingerprintManagerTest {
    @Test
    public void commandsReachTheFingerprintService() {
        Application app = RuntimeEnvironment.getApplication();
        FingerprintCmdService service = new FingerprintCmdService();
        ZuiFingerprintManager manager = new ZuiFingerprintManager();
        manager.zuiInit(app, service, new Binder());

        assertEquals(0, manager.notifyDisplayStatus(2));
        assertEquals(0, manager.selftest());
        assertEquals(0, manager.checkerboardtest());
        assertEquals(0, manager.updateSmartFpBehavoir(5, ZuiFingerprintManager.BEHAVIOR_OPEN_APP,
                "com.example.notes"));
        // The stub logs codes in call order, so the four calls above must arrive as commands 0, 1,
        // 2 and 3.
        assertEquals(List.of(0, 1, 2, 3), service.commands);
        assertEquals(2, service.displayStatus);
        // The stub keys behaviours by "userId/fingerId", so "0/5" is finger 5 under user 0, stored
        // as "behavior:package".
        assertEquals("openApp:com.example.notes", service.smartBehaviors.get("0/5"));

        assertEquals(app.getString(R.string.fingerprint_acquired_duplicate_finger_gx),
                manager.getAcquiredString_Zui(1105));
        assertNull(manager.getAcquiredString_Zui(1104));

        manager.startFpManager(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.FINGERPRINT_SETUP", started.getAction());
        // Starting an activity from an application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK; the equality check also rules out any other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }
}
