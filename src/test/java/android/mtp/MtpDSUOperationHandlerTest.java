/*
 * Drives MtpDSUOperationHandler, which answers device-info queries and passes update operations on
 * to an updater app as broadcasts, then waits for the updater's answering broadcast. The tests
 * play the updater with receivers registered on the application. Each operation runs on a worker
 * thread while the main looper is idled, because the answer can only be delivered on the main
 * looper while the operation blocks. Results reported by the updater are kept by the handler and
 * handed out once.
 */
package android.mtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MtpDSUOperationHandlerTest {
    /**
     * Prefix of every broadcast action in both directions; request and response names are appended
     * to it.
     */
    private static final String PKG = "com.motorola.android.tethered.";
    private static final String EXTRA = MtpDSUCusInterface.EXTRA_ERROR;
    private static final String LOG = MtpDSUCusInterface.EXTRA_UPDATE_RESULT_ERROR_LOG;

    private Application app;
    private MtpDSUOperationHandler handler;
    private final List<Intent> requests = new ArrayList<>();

    @Before
    public void setUp() {
        // The handler is a process-wide singleton, so clearing it gives each test a fresh instance
        // bound to this test's application instead of state left by an earlier test.
        ReflectionHelpers.setStaticField(MtpDSUOperationHandler.class, "mSingleton", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECOVERY);   // the updater's permission
        handler = MtpDSUOperationHandler.singleton(app);
    }

    // The updater app: answers each request action with its response action and error code.
    private void updaterAnswers(String request, String response, int error, String log) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every request the updater receives is kept in arrival order, so tests can index
                // requests by the order in which operations ran.
                requests.add(intent);
                context.sendBroadcast(new Intent(PKG + response).putExtra(EXTRA, error)
                        .putExtra(LOG, log));
            }
        }, new IntentFilter(PKG + request));
    }

    // Runs the operation on another thread, as the MTP server does, while the main looper runs.
    private int cus(int op, String msg, int... params) throws Exception {
        // handleCUSOperations blocks until an answer arrives or it gives up, so calling it on the
        // main thread would stop the looper from ever delivering the answer.
        FutureTask<Integer> task = new FutureTask<>(() -> handler.handleCUSOperations(op, msg, params));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(2);
        }
        return task.get();
    }

    private Intent lastSent() {
        // Returns the latest broadcast sent from the app, the updater's answers included, so
        // checks on it must come right after the step that sent it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void deviceInfoBatteryAndFastboot() {
        SystemProperties.set("ro.build.id", "XYZ.17");
        SystemProperties.set("persist.qe", "qe 0/1");
        SystemProperties.set("ro.carrier", "retus");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("35000001");

        assertEquals("XYZ.17", handler.getDeviceInfo(0x8001));
        assertEquals("NOT_AVAILABLE", handler.getDeviceInfo(0x8002));   // no /proc/bootinfo
        assertEquals(Build.FINGERPRINT, handler.getDeviceInfo(0x8003));
        assertEquals("35000001", handler.getDeviceInfo(0x8007));
        assertEquals("not_rooted", handler.getDeviceInfo(0x8008));
        assertTrue(handler.getDeviceInfo(0x800A).startsWith("Linux version"));
        assertEquals("NOT_AVAILABLE", handler.getDeviceInfo(0x800B));
        assertEquals("retus", handler.getDeviceInfo(0x800D));
        assertNull(handler.getDeviceInfo(0x800E));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 40));
        // The level is scaled to a percentage: 30 * 100 / 40 = 75.
        assertEquals(75, handler.getBatteryLevel());

        handler.switchToFastboot();
        // Switching to fastboot reboots with the reason "bootloader".
        assertEquals(List.of("bootloader"),
                shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
    }

    @Test
    public void cusOperationsReturnTheUpdatersAnswers() throws Exception {
        updaterAnswers("TETHERED_CHECK_UPDATE", "TETHERED_CHECK_UPDATE_RESPONSE",
                MtpDSUCusErrcode.ERR_ALREADY, null);
        updaterAnswers("TETHERED_UPDATE_NOTIFICATION", "TETHERED_UPDATE_NOTIFICATION_RESPONSE",
                MtpDSUCusErrcode.ERR_OK, null);

        // The handler returns the error extra from the updater's answer unchanged.
        assertEquals(MtpDSUCusErrcode.ERR_ALREADY, cus(0x9004, null, 1000));
        assertEquals(MtpDSUCusErrcode.ERR_OK, cus(0x9007, "v2", 1000, 4096));
        // The request sent for 0x9007 is the second one recorded; it carries the second parameter
        // as its size and the message as its version.
        assertEquals(4096, requests.get(1).getIntExtra(MtpDSUCusInterface.EXTRA_SIZE, 0));
        assertEquals("v2", requests.get(1).getStringExtra(MtpDSUCusInterface.EXTRA_KEY_VERSION));

        // the upload was armed: a lost connection tells the updater the copy failed, once
        int before = shadowOf(app).getBroadcastIntents().size();
        handler.connectionDown();
        // The second call sends nothing, so the copy-failure report goes out once per armed
        // upload.
        handler.connectionDown();
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(PKG + "TETHERED_UPDATE_UPLOAD_STATUS", lastSent().getAction());
        assertEquals(MtpDSUCusErrcode.ERR_COPYFAIL, lastSent().getIntExtra(EXTRA, -1));

        // No receiver answers 0x9009 or 0x900B, yet both return ERR_OK.
        assertEquals(MtpDSUCusErrcode.ERR_OK, cus(0x9009, null, 1000));
        assertEquals(MtpDSUCusErrcode.ERR_COPYFAIL, lastSent().getIntExtra(EXTRA, -1));
        assertEquals(MtpDSUCusErrcode.ERR_OK, cus(0x900B, null, 1000));
        // 0x900B sends a status call that carries ERR_CANCEL.
        assertEquals(PKG + "TETHERED_UPDATE_STATUS_CALL", lastSent().getAction());
        assertEquals(MtpDSUCusErrcode.ERR_CANCEL, lastSent().getIntExtra(EXTRA, -1));
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        // With nobody answering, the operation gives up and returns ERR_FAIL; passing 50 instead
        // of 1000 keeps that wait short.
        assertEquals(MtpDSUCusErrcode.ERR_FAIL, cus(0x9004, null, 50));
    }

    @Test
    public void upgradeResultIsStoredAndReadOnce() throws Exception {
        updaterAnswers("TETHERED_UPDATE_UPLOAD_STATUS", "TETHERED_UPDATE_RESULT",
                MtpDSUCusErrcode.ERR_VERIFYFAIL, "bad signature");

        // 0x900A reports an upload status of ERR_OK to the updater. The updater's answer carries
        // the verify failure and a log text, and the handler stores both.
        assertEquals(MtpDSUCusErrcode.ERR_VERIFYFAIL, cus(0x900A, null, 1000, 0));
        assertEquals(MtpDSUCusErrcode.ERR_OK, requests.get(0).getIntExtra(EXTRA, -1));
        // The stored result is handed out once; the next query finds ERR_NONE.
        assertEquals(MtpDSUCusErrcode.ERR_VERIFYFAIL, cus(0x9005, null, 1000));
        assertEquals(MtpDSUCusErrcode.ERR_NONE, cus(0x9005, null, 1000));
        // The log text is likewise returned once and then null.
        assertEquals("bad signature", handler.getUpgradeLogFile());
        assertNull(handler.getUpgradeLogFile());
    }
}
