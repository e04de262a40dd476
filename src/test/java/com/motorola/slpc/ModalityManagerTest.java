/*
 * Checks ModalityManager against the SensorHubService stub. The stub records each registration by
 * kind with its feature mask and argument array, and lets the test push events as the hub would.
 * Pushed events are not delivered at once: the manager posts them to the looper given at
 * registration, or to the main looper passed to its constructor, and the test idles that looper to
 * run them. The getters return what the manager last kept from those events, or fall back once the
 * hub is dead. The last two tests put a forwarding Binder between the two sides so every call is
 * marshalled through parcels.
 */
package com.motorola.slpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.syteza.stubs.SensorHubService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModalityManagerTest {
    private final List<String> mEvents = new ArrayList<>();
    private Context mContext;
    private SensorHubService mHub;
    private ModalityManager mManager;
    private HandlerThread mThread;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mHub = new SensorHubService();
        // The main looper becomes the delivery looper for listeners added without one, as the
        // second test shows by idling only that looper.
        mManager = new ModalityManager(mContext, mHub, Looper.getMainLooper());
        // A separate thread gives a looper other than the test thread's, so the first test can
        // tell where a callback ran; tearDown quits it.
        mThread = new HandlerThread("listener");
        mThread.start();
    }

    @After
    public void tearDown() {
        mThread.quit();
    }

    /**
     * Returns the arguments of the first registration of that kind; the tests register at most one
     * listener per kind.
     */
    private static long[] args(SensorHubService hub, int kind) {
        return hub.registrations(kind).get(0).args;
    }

    @Test
    public void modalityChangeReachesListenerOnGivenLooperAsCopy() throws Exception {
        final Transition[] got = new Transition[1];
        final Thread[] on = new Thread[1];
        ModalityManager.ModalityListener l = mt -> { got[0] = mt; on[0] = Thread.currentThread(); };

        // The negative -5 is stored as 0 while 2000 passes through, giving the {0, 2000} checked
        // below; the walking and running flags combine to mask 0x18.
        assertTrue(mManager.addModalityListener(l, ModalityManager.MODALITY_WALKING
                | ModalityManager.MODALITY_RUNNING, -5, 2000, mThread.getLooper()));
        assertEquals(0x18, mHub.registrations(SensorHubService.MODALITY).get(0).mask);
        assertArrayEquals(new long[] {0, 2000}, args(mHub, SensorHubService.MODALITY));

        Transition pushed = new Transition(1000, 2000, ModalityManager.MODALITY_MOTIONLESS,
                ModalityManager.MODALITY_WALKING, 90, false);
        mHub.pushModality(pushed);
        // The callback was only posted; it runs on the listener thread when that looper is idled.
        shadowOf(mThread.getLooper()).idle();

        assertSame(mThread, on[0]);
        // The listener gets a copy of the transition with the same fields, not the object the hub
        // pushed.
        assertNotSame(pushed, got[0]);
        assertEquals(ModalityManager.MODALITY_WALKING, got[0].getNewState());
        assertEquals(90, got[0].getConfidence());
        assertEquals(1000, got[0].getTime());
        // The manager keeps the last delivered transition for getModality.
        assertEquals(ModalityManager.MODALITY_WALKING, mManager.getModality().getNewState());

        mManager.removeModalityListener(l);
        // Removing the only modality listener also drops the registration at the hub.
        assertTrue(mHub.registrations(SensorHubService.MODALITY).isEmpty());
    }

    @Test
    public void eachListenerKindRegistersReceivesAndRemoves() throws Exception {
        ModalityManager.StatusListener status = s -> mEvents.add("status " + s);
        ModalityManager.OrientationListener orientation = t -> mEvents.add("orientation " + t.getNewState());
        ModalityManager.StowedListener stowed = t -> mEvents.add("stowed " + t.getNewState());
        ModalityManager.MovementListener movement = new ModalityManager.MovementListener() {
            public void onStartMovement() { mEvents.add("start movement"); }
            public void onEndMovement() { mEvents.add("end movement"); }
        };
        ModalityManager.AccumulatedMovementListener accumulated = () -> mEvents.add("accumulated");
        ModalityManager.VehicleListener vehicle = new ModalityManager.VehicleListener() {
            public void onStartVehicle() { mEvents.add("start vehicle"); }
            public void onEndVehicle() { mEvents.add("end vehicle"); }
        };

        assertTrue(mManager.addStatusListener(status));
        assertTrue(mManager.addOrientationListener(orientation, ModalityManager.ORIENTATION_FACE_DOWN, 100, -1));
        assertTrue(mManager.addStowedListener(stowed, ModalityManager.STOWED_ALL, -1, 300));
        assertTrue(mManager.addMovementListener(movement, -1, -1));
        assertTrue(mManager.addAccumulatedMovementListener(accumulated, 60, -5, -1));
        assertTrue(mManager.addVehicleListener(vehicle));
        // Every negative argument becomes 0 in the same way: orientation (100, -1) gives {100, 0},
        // stowed (-1, 300) gives {0, 300}, and accumulated (60, -5, -1) gives {60, 0, 0}.
        assertArrayEquals(new long[] {100, 0}, args(mHub, SensorHubService.ORIENTATION));
        assertArrayEquals(new long[] {0, 300}, args(mHub, SensorHubService.STOWED));
        assertArrayEquals(new long[] {0, 0}, args(mHub, SensorHubService.MOVEMENT));
        assertArrayEquals(new long[] {60, 0, 0}, args(mHub, SensorHubService.ACCUMULATED));

        mHub.setStatus(ModalityManager.STATUS_UNAVAILABLE);
        mHub.pushOrientation(new Transition(0, 0, ModalityManager.ORIENTATION_FACE_UP,
                ModalityManager.ORIENTATION_FACE_DOWN, 100, false));
        mHub.pushStowed(new Transition(0, 0, ModalityManager.STOWED_FALSE, ModalityManager.STOWED_TRUE, 100, false));
        mHub.pushMovement(true);
        mHub.pushMovement(false);
        mHub.pushAccumulatedMovement(70, 120);
        mHub.pushVehicle(true);
        mHub.pushVehicle(false);
        // All the pushed events are still queued on the main looper; none has run on the test
        // thread.
        assertTrue(mEvents.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Callbacks run in push order. The numbers in the strings show that STATUS_UNAVAILABLE is
        // 0, ORIENTATION_FACE_DOWN is 4 and STOWED_TRUE is 2.
        assertEquals(List.of("status 0", "orientation 4", "stowed 2", "start movement", "end movement",
                "accumulated", "start vehicle", "end vehicle"), mEvents);

        assertEquals(ModalityManager.STATUS_UNAVAILABLE, mManager.getStatus());
        assertEquals(ModalityManager.ORIENTATION_FACE_DOWN, mManager.getOrientation().getNewState());
        assertEquals(ModalityManager.STOWED_TRUE, mManager.getStowed().getNewState());
        // Time and distance are kept per accumulated-movement listener and are read back by
        // passing that listener.
        assertEquals(70, mManager.getAccumulatedTime(accumulated));
        assertEquals(120, mManager.getAccumulatedDistance(accumulated));

        mManager.removeStatusListener(status);
        mManager.removeOrientationListener(orientation);
        mManager.removeStowedListener(stowed);
        mManager.removeMovementListener(movement);
        mManager.removeAccumulatedMovementListener(accumulated);
        mManager.removeVehicleListener(vehicle);
        for (int kind = SensorHubService.STATUS; kind <= SensorHubService.VEHICLE; kind++) {
            assertTrue(mHub.registrations(kind).isEmpty());
        }
        // Once its listener is removed, the kept time reads 0.
        assertEquals(0, mManager.getAccumulatedTime(accumulated));
    }

    @Test
    public void featureOutsideSupportedMaskFailsWithoutCallingService() {
        // The device reports the six modalities except vehicle, and no other algorithm.
        Context device = new ContextWrapper(mContext) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        // Every integer resource reads 0x1f, so this is the mask the manager gets
                        // for any id it asks for.
                        return 0x1f;
                    }
                };
            }
        };
        ModalityManager manager = new ModalityManager(device, mHub, Looper.getMainLooper());

        // One unsupported flag fails the whole request, even when another flag in it is supported.
        assertFalse(manager.addModalityListener(mt -> { }, ModalityManager.MODALITY_WALKING
                | ModalityManager.MODALITY_VEHICLE, 0, 0));
        assertFalse(manager.addModalityListener(mt -> { }, ModalityManager.MODALITY_ALL, 0, 0));
        assertFalse(manager.addVehicleListener(new ModalityManager.VehicleListener() {
            public void onStartVehicle() { }
            public void onEndVehicle() { }
        }));
        assertFalse(manager.addOrientationListener(t -> { }, ModalityManager.ORIENTATION_ALL, 0, 0));
        assertFalse(manager.addStowedListener(t -> { }, ModalityManager.STOWED_ALL, 0, 0));
        assertFalse(manager.addAccumulatedMovementListener(() -> { }, 1, 1, 1));
        // None of the refused requests reached the hub.
        for (int kind = SensorHubService.STATUS; kind <= SensorHubService.VEHICLE; kind++) {
            assertTrue(mHub.registrations(kind).isEmpty());
        }
        // The same manager still accepts a request that stays inside the mask.
        assertTrue(manager.addModalityListener(mt -> { }, ModalityManager.MODALITY_WALKING, 0, 0));
    }

    @Test
    public void deadServiceGivesFalseZeroOrDefaultTransition() throws Exception {
        ModalityManager.AccumulatedMovementListener accumulated = () -> { };
        assertTrue(mManager.addAccumulatedMovementListener(accumulated, 1, 1, 1));
        mHub.pushModality(new Transition(0, 0, 1, ModalityManager.MODALITY_VEHICLE, 100, false));
        // The hub dies after the listener and the transition are already in place, so only later
        // service calls fail.
        mHub.kill();

        assertFalse(mManager.addStatusListener(s -> { }));
        assertFalse(mManager.addModalityListener(mt -> { }, ModalityManager.MODALITY_WALKING, 0, 0));
        // With the hub dead, the status reads unavailable and the accumulated distance reads 0
        // instead of throwing.
        assertEquals(ModalityManager.STATUS_UNAVAILABLE, mManager.getStatus());
        assertEquals(0, mManager.getAccumulatedDistance(accumulated));
        // The pushed VEHICLE state is not what comes back: with the hub dead, getModality gives a
        // transition whose new state is 1 and whose confidence is 100.
        Transition t = mManager.getModality();
        assertEquals(1, t.getNewState());
        assertEquals(100, t.getConfidence());
    }

    @Test
    public void statesToString() {
        assertEquals("running", ModalityManager.modalityToString(ModalityManager.MODALITY_RUNNING));
        assertEquals("all", ModalityManager.modalityToString(ModalityManager.MODALITY_ALL));
        // 0x18, walking and running together, has no name of its own and maps to "undefined",
        // unlike MODALITY_ALL.
        assertEquals("undefined", ModalityManager.modalityToString(0x18));
        assertEquals("sideways", ModalityManager.orientationToString(ModalityManager.ORIENTATION_FACE_SIDEWAYS));
        assertEquals("not stowed", ModalityManager.stowedToString(ModalityManager.STOWED_FALSE));
    }

    @Test
    public void transitionAndCallbacksCrossTheBinder() throws Exception {
        Transition t = new Transition(1234, 5678, 2, 8, 77, true);
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // Rewinds so the read starts where writeToParcel began.
        p.setDataPosition(0);
        Transition back = Transition.CREATOR.createFromParcel(p);
        p.recycle();
        // The elapsed value comes back as elapsedRealtime() minus the 5678 given. The clock stands
        // still under Robolectric, so the subtraction gives 5678 exactly.
        assertEquals(List.of(1234L, 5678L, 2, 8, 77, true), List.of(back.getTime(),
                SystemClock.elapsedRealtime() - back.getElapsed(),
                back.getOldState(), back.getNewState(), back.getConfidence(), back.isPast()));

        IVehicleListener.Stub vehicle = new IVehicleListener.Stub() {
            public void onStartVehicle() { mEvents.add("start"); }
            public void onEndVehicle() { mEvents.add("end"); }
        };
        IModalityListener.Stub modality = new IModalityListener.Stub() {
            public void onModalityChange(Transition mt) { mEvents.add("modality " + mt.getNewState() + " " + mt.getTime()); }
        };
        // Remote binders: transactions reach the stub only through their parcels.
        IVehicleListener vehicleProxy = IVehicleListener.Stub.asInterface(remote(vehicle));
        IModalityListener modalityProxy = IModalityListener.Stub.asInterface(remote(modality));
        assertNotSame(vehicle, vehicleProxy);
        // asInterface returns a local stub itself; only a binder without that interface attached
        // gets a proxy.
        assertSame(vehicle, IVehicleListener.Stub.asInterface(vehicle));

        vehicleProxy.onStartVehicle();
        vehicleProxy.onEndVehicle();
        modalityProxy.onModalityChange(t);
        // Both vehicle calls and the transition arrive at the stubs in call order, with the
        // transition's new state and time intact.
        assertEquals(List.of("start", "end", "modality 8 1234"), mEvents);
    }

    @Test
    public void serviceCallsCrossTheBinder() throws Exception {
        // The manager below sees only this proxy, so registration, removal and getModality all go
        // through transact to the hub.
        IModalityService proxy = IModalityService.Stub.asInterface(remote(mHub));
        assertNotSame(mHub, proxy);
        ModalityManager manager = new ModalityManager(mContext, proxy, Looper.getMainLooper());
        ModalityManager.ModalityListener l = mt -> mEvents.add("modality " + mt.getNewState() + " " + mt.getTime());

        assertTrue(manager.addModalityListener(l, ModalityManager.MODALITY_RUNNING, 100, 2000, mThread.getLooper()));
        assertEquals(ModalityManager.MODALITY_RUNNING, mHub.registrations(SensorHubService.MODALITY).get(0).mask);
        // Both arguments are non-negative here, so they arrive unchanged.
        assertArrayEquals(new long[] {100, 2000}, args(mHub, SensorHubService.MODALITY));

        mHub.pushModality(new Transition(4321, 0, ModalityManager.MODALITY_WALKING,
                ModalityManager.MODALITY_RUNNING, 80, false));
        shadowOf(mThread.getLooper()).idle();
        assertEquals(List.of("modality " + ModalityManager.MODALITY_RUNNING + " 4321"), mEvents);
        Transition now = manager.getModality();
        // getModality's answer also crosses the binder and matches the pushed transition.
        assertEquals(List.of(4321L, ModalityManager.MODALITY_RUNNING, 80),
                List.of(now.getTime(), now.getNewState(), now.getConfidence()));

        manager.removeModalityListener(l);
        assertTrue(mHub.registrations(SensorHubService.MODALITY).isEmpty());
    }

    /**
     * The wrapper has no interface attached, so queryLocalInterface finds nothing and asInterface
     * builds a proxy. Its onTransact hands the same request and reply parcels to the real stub,
     * whose own onTransact then unmarshals them.
     */
    private static IBinder remote(Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }
}
