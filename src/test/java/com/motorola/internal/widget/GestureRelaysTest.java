/*
 * Drives two touch managers and two modality handlers with synthetic touches, broadcasts, sensor
 * hub transitions and network location fixes, then checks what they start or broadcast.
 * GlobalTouchManager and GestureSharingTouchManager register pointer listeners on the
 * PointerEventHost stub through its funcs. GlobalTouchManager starts a micro screen service for a
 * qualifying drag. GestureSharingTouchManager relays two-finger swipes and screen, package and
 * modality changes as GS_ broadcasts. The modality handlers register with the SensorHubService
 * stub or the location manager when asked by GS_REGISTER_ broadcasts, and drop their registrations
 * on expiry or unregistration. setUp clears every cached singleton, because the static instances
 * would otherwise keep listeners and registrations from a previous test.
 */
package com.motorola.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.motorola.slpc.ModalityManager;
import com.motorola.slpc.Transition;
import com.syteza.stubs.PointerEventHost;
import com.syteza.stubs.SensorHubService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureRelaysTest {
    /**
     * Common prefix of the internal actions. The relayed broadcasts and the GS_NEW_MODALITY extra
     * are built on it, and relayed() strips it back off.
     */
    private static final String ACTION = "com.motorola.internal.intent.action.";
    private static final String EXTRA = "com.motorola.internal.intent.extra.";
    /**
     * Granted in setUp and denied in one test to show that modality broadcasts reach only holders
     * of this permission.
     */
    private static final String BLAST = "com.motorola.blast.permission.TRIGGER_BLAST_ACTION";

    private Application mApp;
    private PointerEventHost mHost;

    @Before
    public void setUp() throws Exception {
        // The touch managers keep their instance in mInstance and the handlers in sInstance;
        // getDeclaredField throws if a name does not match, which fails setUp.
        for (Class<?> c : new Class<?>[] {GlobalTouchManager.class, GestureSharingTouchManager.class}) {
            resetStatic(c, "mInstance");
        }
        resetStatic(GestureSharingModalitySHubHandler.class, "sInstance");
        resetStatic(GestureSharingModalityLocHandler.class, "sInstance");
        mApp = RuntimeEnvironment.getApplication();
        // The location permissions let the location handler request updates from the network
        // provider.
        shadowOf(mApp).grantPermissions(BLAST, Manifest.permission.STATUS_BAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mHost = new PointerEventHost();
    }

    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        // Broadcast receivers and content observers run on the main looper, so idling delivers
        // them before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        idle();
    }

    /** What the relays broadcast: the action's last part, or the new modality of a change. */
    private List<String> relayed() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            String a = i.getAction();
            // The tests' own GS_REGISTER_ and GS_UNREGISTER_ requests also start with GS_, and the
            // REGISTER check drops them. Panel and screen broadcasts sent by the tests lack the
            // GS_ prefix.
            if (a == null || !a.startsWith(ACTION + "GS_") || a.contains("REGISTER")) continue;
            // Modality changes are listed by their new modality, for example MODALITY_WALKING,
            // instead of by the shared action name.
            String modality = i.getStringExtra(ACTION + "GS_NEW_MODALITY");
            out.add(modality != null ? modality : a.substring(ACTION.length()));
        }
        return out;
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x, y pairs, one pointer per pair, with pointer ids 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers go down at fromY and move together to toY, then lift. */
    private void twoFingerSwipe(float fromY, float toY) {
        mHost.dispatch(touch(MotionEvent.ACTION_DOWN, 100, fromY));
        // The pointer index 1 in the action bits marks the second finger going down.
        mHost.dispatch(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, fromY, 200, fromY));
        float midY = (fromY + toY) / 2;
        mHost.dispatch(touch(MotionEvent.ACTION_MOVE, 102, midY, 202, midY));
        mHost.dispatch(touch(MotionEvent.ACTION_MOVE, 104, toY, 204, toY));
        // The last move backs off 40 px before the lift, yet the swipe is still expected to count
        // in the direction from fromY to toY.
        mHost.dispatch(touch(MotionEvent.ACTION_MOVE, 104, toY - 40, 204, toY - 40));
        mHost.dispatch(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                104, toY, 204, toY));
        mHost.dispatch(touch(MotionEvent.ACTION_UP, 104, toY));
    }

    private Intent location(String action) {
        return new Intent(ACTION + action);
    }

    @Test
    public void globalTouchSettingTogglesListenerAndDragStartsMicroScreen() {
        ContentResolver cr = mApp.getContentResolver();
        // Value 1 enables the listener at init; the test later writes 2 and expects the listener
        // to be removed.
        Settings.Secure.putInt(cr, "global_touch_listener", 1);
        GlobalTouchManager.getInstance().init(mHost.funcs, mApp);
        assertEquals(1, mHost.listeners().size());

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        // The up point is 2 px above the bottom edge of the real display height.
        float bottom = dm.heightPixels - 2;
        // A drag from the lower half starts nothing.
        mHost.dispatch(touch(MotionEvent.ACTION_DOWN, 50, dm.heightPixels * 0.6f));
        mHost.dispatch(touch(MotionEvent.ACTION_UP, 50, bottom));
        assertNull(shadowOf(mApp).getNextStartedService());

        // Down at (40, 60) near the top and up near the bottom: the started service receives both
        // points as the float extras downX, downY, upX and upY.
        mHost.dispatch(touch(MotionEvent.ACTION_DOWN, 40, 60));
        mHost.dispatch(touch(MotionEvent.ACTION_MOVE, 45, dm.heightPixels / 2f));
        mHost.dispatch(touch(MotionEvent.ACTION_UP, 50, bottom));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals("com.motorola.actions.microScreen.MicroScreenService", started.getComponent().getClassName());
        assertEquals("com.motorola.actions.microScreen.MICROSCREEN_INIT_SERVICE", started.getAction());
        assertEquals(List.of(40f, 60f, 50f, bottom), List.of(started.getFloatExtra("downX", 0),
                started.getFloatExtra("downY", 0), started.getFloatExtra("upX", 0), started.getFloatExtra("upY", 0)));

        Settings.Secure.putInt(cr, "global_touch_listener", 2);
        // The change is announced on the setting's URI and the looper is idled, so the manager's
        // observer runs and, for value 2, removes its listener.
        cr.notifyChange(Settings.Secure.getUriFor("global_touch_listener"), null);
        idle();
        assertTrue(mHost.listeners().isEmpty());
    }

    @Test
    public void globalTouchDragAfterRotationUsesTheRotatedHeight() {
        Settings.Secure.putInt(mApp.getContentResolver(), "global_touch_listener", 1);
        GlobalTouchManager.getInstance().init(mHost.funcs, mApp);
        // The switch to landscape happens after init. The drag must end near the new bottom, so
        // the height is read when the touch arrives rather than kept from init.
        RuntimeEnvironment.setQualifiers("+land");
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        mHost.dispatch(touch(MotionEvent.ACTION_DOWN, 40, 60));
        mHost.dispatch(touch(MotionEvent.ACTION_UP, 50, dm.heightPixels - 2));
        assertEquals(dm.heightPixels - 2, shadowOf(mApp).getNextStartedService().getFloatExtra("upY", 0), 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void twoFingerSwipeRelaysOncePerGestureUnlessPanelOpen() {
        SensorHubService.install(mApp);
        GestureSharingTouchManager.getInstance().init(mHost.funcs, mApp);
        assertEquals(1, mHost.listeners().size());
        Point size = new Point();
        ((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        // 450 px: a long swipe, which only has to last under a second.
        float low = size.y - 100, high = size.y - 100 - 450;

        // Bottom to top over 450 px relays one GS_SWIPE_UP.
        twoFingerSwipe(low, high);
        // Starting inside the top margin is not a gesture.
        twoFingerSwipe(40, 500);
        // While the panel is fully visible, the downward swipe relays nothing; once it has
        // collapsed, the same swipe relays GS_SWIPE_DOWN.
        send(new Intent("com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_VISIBLE"));
        twoFingerSwipe(high, low);
        send(new Intent("com.motorola.internal.policy.statusbar.NOTIFICATION_VIEW_FULLY_COLLAPSED"));
        twoFingerSwipe(high, low);
        idle();
        assertEquals(List.of("GS_SWIPE_UP", "GS_SWIPE_DOWN"), relayed());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        // Neither the unrelated package nor the replacing removal relays anything; only the final
        // plain removal relays GS_PACKAGE_REMOVED. Screen off and on are relayed in order before
        // it.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        // An update removes the old copy with EXTRA_REPLACING: the app stays installed.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.motorola.zap"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.motorola.zap")));
        assertEquals(List.of("GS_SWIPE_UP", "GS_SWIPE_DOWN", "GS_SCREEN_OFF", "GS_SCREEN_ON",
                "GS_PACKAGE_REMOVED"), relayed());
    }

    @Test
    public void sensorHubModalitiesRelayedUntilExpiredOrUnregistered() throws Exception {
        SensorHubService hub = SensorHubService.install(mApp);
        GestureSharingTouchManager.getInstance().init(mHost.funcs, mApp);

        // Walking and vehicle each get a registration with start and end durations of 5000 and
        // 7000, and with expiries of 800 ms and 600000 ms respectively.
        send(location("GS_REGISTER_SH_MODALITY")
                .putExtra(EXTRA + "GS_MODALITY_SH_START_DURATION", 5000L)
                .putExtra(EXTRA + "GS_MODALITY_SH_END_DURATION", 7000L)
                .putExtra(EXTRA + "GS_MODALITY_SH_WALKING_EXPIRE", 800L)
                .putExtra(EXTRA + "GS_MODALITY_SH_VEHICLE_EXPIRE", 600000L));
        List<SensorHubService.Registration> regs = hub.registrations(SensorHubService.MODALITY);
        // The registrations appear in the order walking, then vehicle, and each carries the start
        // and end durations as its first two args.
        assertEquals(List.of(ModalityManager.MODALITY_WALKING, ModalityManager.MODALITY_VEHICLE),
                List.of(regs.get(0).mask, regs.get(1).mask));
        assertEquals(List.of(5000L, 7000L), List.of(regs.get(0).args[0], regs.get(0).args[1]));

        hub.pushModality(new Transition(0, 0, ModalityManager.MODALITY_MOTIONLESS,
                ModalityManager.MODALITY_WALKING, 100, false));
        idle();
        // 900 ms is past the 800 ms walking expiry, while the vehicle registration still has most
        // of its 600000 ms left.
        Thread.sleep(900);
        // Back to still after the walking registration expired: walking goes, vehicle stays.
        hub.pushModality(new Transition(0, 0, ModalityManager.MODALITY_WALKING,
                ModalityManager.MODALITY_MOTIONLESS, 100, false));
        idle();
        regs = hub.registrations(SensorHubService.MODALITY);
        assertEquals(1, regs.size());
        assertEquals(ModalityManager.MODALITY_VEHICLE, regs.get(0).mask);

        send(location("GS_REGISTER_SH_MODALITY")
                .putExtra(EXTRA + "GS_MODALITY_SH_REGISTER_ALL", true)
                .putExtra(EXTRA + "GS_MODALITY_SH_RUNNING_EXPIRE", 600000L));
        // REGISTER_ALL adds a registration with the combined mask after the surviving vehicle one,
        // at index 1.
        assertEquals(ModalityManager.MODALITY_ALL, hub.registrations(SensorHubService.MODALITY).get(1).mask);
        hub.pushModality(new Transition(0, 0, ModalityManager.MODALITY_MOTIONLESS,
                ModalityManager.MODALITY_VEHICLE, 100, false));
        idle();

        // Unregistering removes every modality registration at the hub.
        send(location("GS_UNREGISTER_SH_MODALITY"));
        assertTrue(hub.registrations(SensorHubService.MODALITY).isEmpty());
        // The middle entries are the walking transition, the return to still (relayed as
        // MODALITY_NONE) and the vehicle transition. The last entry comes from the unregistration.
        assertEquals(List.of("MODALITY_UNREGISTERED", "MODALITY_NONE", "MODALITY_WALKING", "MODALITY_NONE",
                "MODALITY_VEHICLE", "MODALITY_UNREGISTERED"), relayed());
    }

    @Test
    public void modalityChangesReachOnlyHoldersOfTheTriggerPermission() throws Exception {
        SensorHubService hub = SensorHubService.install(mApp);
        GestureSharingTouchManager.getInstance().init(mHost.funcs, mApp);
        send(location("GS_REGISTER_SH_MODALITY").putExtra(EXTRA + "GS_MODALITY_SH_REGISTER_ALL", true)
                .putExtra(EXTRA + "GS_MODALITY_SH_WALKING_EXPIRE", 600000L));
        List<String> heard = new ArrayList<>();
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra(ACTION + "GS_NEW_MODALITY"));
            }
        }, new IntentFilter(ACTION + "GS_MODALITY_CHANGE"));
        hub.pushModality(new Transition(0, 0, ModalityManager.MODALITY_MOTIONLESS,
                ModalityManager.MODALITY_WALKING, 100, false));
        idle();
        // After the denial the WALKING to VEHICLE change is still broadcast, but it does not reach
        // this receiver, so only the first modality is heard.
        shadowOf(mApp).denyPermissions(BLAST);
        hub.pushModality(new Transition(0, 0, ModalityManager.MODALITY_WALKING,
                ModalityManager.MODALITY_VEHICLE, 100, false));
        idle();
        assertEquals(List.of("MODALITY_WALKING"), heard);
    }

    /**
     * Location is switched on and the network provider enabled, because the handler's updates come
     * from that provider.
     */
    private ShadowLocationManager networkLocation() {
        ShadowLocationManager lm = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    private void fix(ShadowLocationManager lm, double latitude) {
        // Only latitude changes between fixes, with longitude fixed at 10, so each distance
        // follows from the latitude step alone.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(10);
        lm.simulateLocation(l);
        idle();
    }

    @Test
    public void networkFixSpeedsRelayedAsModalitiesUntilExpiry() throws Exception {
        SensorHubService.install(mApp);
        GestureSharingTouchManager.getInstance().init(mHost.funcs, mApp);
        ShadowLocationManager lm = networkLocation();

        // Interval 0 requests every fix. Worked through: 1.1 km in about 0.1 s is far above 50 m/s
        // and gives VEHICLE. 2.2 m in about 0.1 s, roughly 22 m/s, lies between 0.5 and 50 and
        // gives WALKING. No movement gives NONE. The first fix has nothing to compare against and
        // relays nothing.
        send(location("GS_REGISTER_LOC_MODALITY")
                .putExtra(EXTRA + "GS_MODALITY_LOC_UPDATES_INTERVAL", 0L)
                .putExtra(EXTRA + "GS_MODALITY_LOC_MIN_VEHICLE_SPEED", 50f)
                .putExtra(EXTRA + "GS_LOC_MODALITY_LOC_MIN_MOVING_SPEED", 0.5f));
        assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        fix(lm, 45);
        Thread.sleep(100);
        fix(lm, 45.01);     // about 1.1 km
        Thread.sleep(100);
        fix(lm, 45.01002);  // about 2.2 m
        Thread.sleep(100);
        fix(lm, 45.01002);
        // Registering again only moves the expiry, here to 1 ms from now.
        send(location("GS_REGISTER_LOC_MODALITY").putExtra(EXTRA + "GS_MODALITY_LOC_REG_EXPIRE", 1L));
        // After the 1 ms expiry, the next fix is what removes the listener and relays
        // MODALITY_UNREGISTERED.
        Thread.sleep(10);
        fix(lm, 45.01002);
        assertTrue(lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertEquals(List.of("MODALITY_VEHICLE", "MODALITY_WALKING", "MODALITY_NONE", "MODALITY_UNREGISTERED"),
                relayed());
    }

    @Test
    public void fixesUnderASecondApartUseTheFractionalTime() throws Exception {
        // Only the location handler is initialised here, with no touch manager, no sensor hub and
        // no speed thresholds.
        GestureSharingModalityLocHandler.getInstance(mApp).init();
        ShadowLocationManager lm = networkLocation();
        send(location("GS_REGISTER_LOC_MODALITY").putExtra(EXTRA + "GS_MODALITY_LOC_UPDATES_INTERVAL", 0L));
        fix(lm, 45);
        Thread.sleep(300);
        fix(lm, 45.0000045); // half a metre in at least 0.3 s: under 2 m/s
        // The only relay is MODALITY_NONE, so the speed was taken from the 0.3 s gap itself; a
        // count in whole seconds would be 0 for fixes this close together.
        assertEquals(List.of("MODALITY_NONE"), relayed());
    }
}
