// Stand-in for the device's sensor hub: the vendor modality service behind IModalityService, which
// the host hands out as a ModalityManager for getSystemService("modality"). It keeps the registered
// listeners with their masks and parameters, and lets a caller push status, transitions and
// movement events to them, as the hub does when its algorithms report.
package com.syteza.stubs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.motorola.slpc.IAccumulatedMovementListener;
import com.motorola.slpc.IModalityListener;
import com.motorola.slpc.IModalityService;
import com.motorola.slpc.IMovementListener;
import com.motorola.slpc.IOrientationListener;
import com.motorola.slpc.IStatusListener;
import com.motorola.slpc.IStowedListener;
import com.motorola.slpc.IVehicleListener;
import com.motorola.slpc.ModalityManager;
import com.motorola.slpc.Transition;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SensorHubService extends IModalityService.Stub {
    public static final int STATUS = 0, MODALITY = 1, ORIENTATION = 2, STOWED = 3, MOVEMENT = 4,
            ACCUMULATED = 5, VEHICLE = 6;

    /** One registered listener: its state mask and the parameters it was added with. */
    public static final class Registration {
        public final IInterface listener;
        public int mask;
        public final long[] args;
        int accumTime;
        int accumDistance;

        Registration(IInterface listener, int mask, long... args) {
            this.listener = listener;
            this.mask = mask;
            this.args = args;
        }
    }

    private final List<Map<IBinder, Registration>> mRegs = new ArrayList<>();
    private int mStatus = ModalityManager.STATUS_AVAILABLE;
    private Transition mModality = new Transition();
    private Transition mOrientation = new Transition();
    private Transition mStowed = new Transition();
    private boolean mDead;

    public SensorHubService() {
        for (int i = 0; i <= VEHICLE; i++) mRegs.add(new LinkedHashMap<>());
    }

    /**
     * Registers a ModalityManager over a new hub as the context's "modality" service, handing it
     * the hub as the host's service registry does: through IModalityService.Stub.asInterface.
     */
    public static SensorHubService install(Context context) {
        SensorHubService hub = new SensorHubService();
        Context base = context;
        while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
        ShadowContextImpl shadow = Shadow.extract(base);
        shadow.setSystemService("modality",
                new ModalityManager(context, IModalityService.Stub.asInterface(hub), context.getMainLooper()));
        return hub;
    }

    /** From now on every call fails as a call to a dead binder does. */
    public void kill() {
        mDead = true;
    }

    public synchronized List<Registration> registrations(int kind) {
        return new ArrayList<>(mRegs.get(kind).values());
    }

    // ---- events the hub reports ----

    public void setStatus(int status) throws RemoteException {
        mStatus = status;
        for (Registration r : registrations(STATUS)) ((IStatusListener) r.listener).onStatusChange(status);
    }

    public void pushModality(Transition t) throws RemoteException {
        mModality = t;
        for (Registration r : matching(MODALITY, t)) ((IModalityListener) r.listener).onModalityChange(t);
    }

    public void pushOrientation(Transition t) throws RemoteException {
        mOrientation = t;
        for (Registration r : matching(ORIENTATION, t)) ((IOrientationListener) r.listener).onOrientationChange(t);
    }

    public void pushStowed(Transition t) throws RemoteException {
        mStowed = t;
        for (Registration r : matching(STOWED, t)) ((IStowedListener) r.listener).onStowedChange(t);
    }

    public void pushMovement(boolean start) throws RemoteException {
        for (Registration r : registrations(MOVEMENT)) {
            if (start) ((IMovementListener) r.listener).onStartMovement();
            else ((IMovementListener) r.listener).onEndMovement();
        }
    }

    /** Adds time and distance to every accumulating listener and notifies it. */
    public void pushAccumulatedMovement(int time, int distance) throws RemoteException {
        for (Registration r : registrations(ACCUMULATED)) {
            r.accumTime += time;
            r.accumDistance += distance;
            ((IAccumulatedMovementListener) r.listener).onAccumulatedMovement();
        }
    }

    public void pushVehicle(boolean start) throws RemoteException {
        for (Registration r : registrations(VEHICLE)) {
            if (start) ((IVehicleListener) r.listener).onStartVehicle();
            else ((IVehicleListener) r.listener).onEndVehicle();
        }
    }

    /** Listeners whose mask holds the state left or the state entered. */
    private List<Registration> matching(int kind, Transition t) {
        List<Registration> out = new ArrayList<>();
        for (Registration r : registrations(kind)) {
            if ((r.mask & (t.getOldState() | t.getNewState())) != 0) out.add(r);
        }
        return out;
    }

    // ---- IModalityService ----

    private synchronized boolean add(int kind, IInterface l, int mask, long... args) throws RemoteException {
        checkAlive();
        Registration old = mRegs.get(kind).get(l.asBinder());
        mRegs.get(kind).put(l.asBinder(), new Registration(l, mask | (old != null ? old.mask : 0), args));
        return true;
    }

    private synchronized void remove(int kind, IInterface l, int mask) throws RemoteException {
        checkAlive();
        Registration r = mRegs.get(kind).get(l.asBinder());
        if (r != null && (r.mask &= ~mask) == 0) mRegs.get(kind).remove(l.asBinder());
    }

    private void checkAlive() throws RemoteException {
        if (mDead) throw new DeadObjectException();
    }

    public boolean addStatusListener(IStatusListener l) throws RemoteException {
        return add(STATUS, l, 0);
    }

    public void removeStatusListener(IStatusListener l) throws RemoteException {
        remove(STATUS, l, ~0);
    }

    public int getStatus() throws RemoteException {
        checkAlive();
        return mStatus;
    }

    public boolean addModalityListener(IModalityListener l, int modalities, long start, long end) throws RemoteException {
        return add(MODALITY, l, modalities, start, end);
    }

    public void removeModalityListener(IModalityListener l, int modalities) throws RemoteException {
        remove(MODALITY, l, modalities);
    }

    public Transition getModality() throws RemoteException {
        checkAlive();
        return mModality;
    }

    public boolean addOrientationListener(IOrientationListener l, int orientations, long start, long end) throws RemoteException {
        return add(ORIENTATION, l, orientations, start, end);
    }

    public void removeOrientationListener(IOrientationListener l, int orientations) throws RemoteException {
        remove(ORIENTATION, l, orientations);
    }

    public Transition getOrientation() throws RemoteException {
        checkAlive();
        return mOrientation;
    }

    public boolean addStowedListener(IStowedListener l, int stowedStates, long start, long end) throws RemoteException {
        return add(STOWED, l, stowedStates, start, end);
    }

    public void removeStowedListener(IStowedListener l, int stowedStates) throws RemoteException {
        remove(STOWED, l, stowedStates);
    }

    public Transition getStowed() throws RemoteException {
        checkAlive();
        return mStowed;
    }

    public boolean addMovementListener(IMovementListener l, long start, long end) throws RemoteException {
        return add(MOVEMENT, l, 0, start, end);
    }

    public void removeMovementListener(IMovementListener l) throws RemoteException {
        remove(MOVEMENT, l, ~0);
    }

    public boolean addAccumulatedMovementListener(IAccumulatedMovementListener l, int accumTime, int travelDist,
            int notifyHoldOff) throws RemoteException {
        return add(ACCUMULATED, l, 0, accumTime, travelDist, notifyHoldOff);
    }

    public void removeAccumulatedMovementListener(IAccumulatedMovementListener l) throws RemoteException {
        remove(ACCUMULATED, l, ~0);
    }

    public synchronized int getAccumulatedTime(IAccumulatedMovementListener l) throws RemoteException {
        checkAlive();
        Registration r = mRegs.get(ACCUMULATED).get(l.asBinder());
        return r != null ? r.accumTime : 0;
    }

    public synchronized int getAccumulatedDistance(IAccumulatedMovementListener l) throws RemoteException {
        checkAlive();
        Registration r = mRegs.get(ACCUMULATED).get(l.asBinder());
        return r != null ? r.accumDistance : 0;
    }

    public boolean addVehicleListener(IVehicleListener l) throws RemoteException {
        return add(VEHICLE, l, 0);
    }

    public void removeVehicleListener(IVehicleListener l) throws RemoteException {
        remove(VEHICLE, l, ~0);
    }
}
