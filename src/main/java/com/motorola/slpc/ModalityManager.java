package com.motorola.slpc;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public class ModalityManager
{
    private static final String TAG = "ModalityManager";

    //-----------------------------------------------------------
    // globals
    //-----------------------------------------------------------

    private static final boolean DBG = true;

    /**
     * Every public call goes through this binder. Each method catches RemoteException and maps it
     * to a false, zero or default result.
     */
    private IModalityService mService;

    //-----------------------------------------------------------
    // public state constants
    //-----------------------------------------------------------

    public static final int STATUS_UNAVAILABLE = 0;
    public static final int STATUS_AVAILABLE = 1;

    /**
     * Each modality value shares its bit position with the matching SUPPORTED_MODALITY_* flag,
     * which lets addModalityListener test the request mask against the config directly.
     */
    public static final int MODALITY_UNKNOWN     = 1<<0;
    public static final int MODALITY_MOTIONLESS  = 1<<1;
    public static final int MODALITY_MICROMOTION = 1<<2;
    public static final int MODALITY_WALKING     = 1<<3;
    public static final int MODALITY_RUNNING     = 1<<4;
    public static final int MODALITY_VEHICLE     = 1<<5;
    /**
     * Wider than the six defined bits. It is accepted as a request mask, and modalityToString
     * names it "all".
     */
    public static final int MODALITY_ALL         = 0xffff;

    /**
     * Orientation values reuse the low bit positions of the modality values; a mask is read
     * according to the listener it is passed with.
     */
    public static final int ORIENTATION_UNKNOWN        = 1<<0;
    public static final int ORIENTATION_FACE_UP        = 1<<1;
    public static final int ORIENTATION_FACE_DOWN      = 1<<2;
    public static final int ORIENTATION_FACE_SIDEWAYS  = 1<<3;
    public static final int ORIENTATION_ALL            = 0xffff;

    public static final int STOWED_UNKNOWN = 1<<0;
    public static final int STOWED_TRUE    = 1<<1;
    public static final int STOWED_FALSE   = 1<<2;
    public static final int STOWED_ALL     = 0xffff;

    /**
     * A zero mask. It passes the modality support check because no bits are requested.
     */
    public static final int DONT_CARE = 0;

    //-----------------------------------------------------------
    // supported algorithm bits
    //-----------------------------------------------------------

    private static final int SUPPORTED_MODALITY_UNKNOWN      = 1<<0;
    private static final int SUPPORTED_MODALITY_MOTIONLESS   = 1<<1;
    private static final int SUPPORTED_MODALITY_MICROMOTION  = 1<<2;
    private static final int SUPPORTED_MODALITY_WALKING      = 1<<3;
    private static final int SUPPORTED_MODALITY_RUNNING      = 1<<4;
    private static final int SUPPORTED_MODALITY_VEHICLE      = 1<<5;
    /**
     * Bits 0 to 5, one per modality; addAccumulatedMovementListener needs all of them.
     */
    private static final int SUPPORTED_MODALITY_ALL          = 0x3f;

    private static final int SUPPORTED_ENHANCED_VEHICLE      = 1<<8;

    private static final int SUPPORTED_ORIENTATION_FACE_UP_DN = 1<<9;

    private static final int SUPPORTED_STOWED                = 1<<10;
    /**
     * Also used as the all-bits mask when removing a listener from every modality, orientation or
     * stowed state.
     */
    private static final int SUPPORTED_ALL_ALGOS             = 0xffff;

    //-----------------------------------------------------------
    // other constants
    //-----------------------------------------------------------

    // a very large constant as duration
    public static final long DURATION_IGNORE = Long.MAX_VALUE;

    //-----------------------------------------------------------
    // globals
    //-----------------------------------------------------------

    private Context mContext;
    /**
     * Bit set of SUPPORTED_* flags, set once in the constructor and read by every add method's
     * support check.
     */
    private int mSupportedAlgos = 0;
    /**
     * Default delivery looper for the overloads without a looper argument. If it is null,
     * transports fall back to the looper of the thread that registers.
     */
    private Looper mMainLooper = null;

    public ModalityManager(Context ctx, IModalityService s, Looper l)
    {
        mContext = ctx;
        mService = s;
        mMainLooper = l;

        try
        {
            // The config value uses the SUPPORTED_* layout: bits 0 to 5 for modalities, bit 8 for
            // enhanced vehicle, bit 9 for face up/down orientation and bit 10 for stowed. Example:
            // 0x33f enables all six modalities, vehicle and orientation but not stowed, so
            // addStowedListener returns false.
            mSupportedAlgos = mContext.getResources().getInteger(com.syteza.internal.R.integer.config_sensorHubSupportedModality);
        }
        catch (Resources.NotFoundException e)
        {
            Log.e(TAG, "Supported modality config not found. Default to all algos.");
            // With no config every feature check passes, since 0xffff covers bits 0 to 10.
            mSupportedAlgos = SUPPORTED_ALL_ALGOS;
        }
    }

    //-----------------------------------------------------------
    // status listener
    //-----------------------------------------------------------

    private HashMap<StatusListener, StatusListenerTransport> mStatusListeners =
            new HashMap<StatusListener, StatusListenerTransport>();

    /**
     * Binder stub handed to the service. onStatusChange runs on a binder thread and reposts to
     * mStatusHandler.
     */
    private class StatusListenerTransport extends IStatusListener.Stub
    {
        private static final int MSG_STATUS_CHANGED = 1;

        private StatusListener mStatusListener;

        StatusListenerTransport(StatusListener statusListener)
        {
            mStatusListener = statusListener;
        }

        @Override
        public void onStatusChange(int status)
        {
            // Binder calls arrive on a binder thread; posting a message moves the callback onto
            // the handler's looper.
            Message msg = Message.obtain();
            msg.what = MSG_STATUS_CHANGED;
            // The int is boxed to Integer here and unboxed in handleMessage.
            msg.obj = status;

            mStatusHandler.sendMessage(msg);
        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs this
         * transport, which is the thread calling addStatusListener, so status callbacks run there.
         * Status listeners take no looper parameter.
         */
        private final Handler mStatusHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_STATUS_CHANGED:
                        mStatusListener.onStatusChange((Integer) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Register a listener for change in modality engine status
     *
     * @param listener the callback object
     * @return true if the call is successful else false
     */
    public boolean addStatusListener(StatusListener listener)
    {
        // already registered listeners are reported as success
        if (mStatusListeners.get(listener) != null)
            return true;

        // A repeat add returns above before reaching the service, so it makes no new remote
        // registration.
        boolean ret = false;
        try
        {
            StatusListenerTransport t = new StatusListenerTransport(listener);
            ret = mService.addStatusListener(t);
            // Stored only on success, so a failed add leaves no local entry and a later call tries
            // again.
            if (ret)
                mStatusListeners.put(listener, t);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "addStatusListener(): RemoteException", e);
        }
        return ret;
    }

    /**
     * Remove an already registered listener
     *
     * @param listener the callback object to be removed
     */
    public void removeStatusListener(StatusListener listener)
    {
        try
        {
            // Removing first makes a second remove a no-op with no remote call.
            StatusListenerTransport t = mStatusListeners.remove(listener);
            if (t != null)
                mService.removeStatusListener(t);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeStatusListener(): RemoteException", e);
        }
    }

    /**
     * Get current status of the modality engine
     *
     * @return current status
     */
    public int getStatus()
    {
        // Also the value returned when the service call fails.
        int ret = STATUS_UNAVAILABLE;

        try
        {
            ret = mService.getStatus();
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getStatus(): RemoteException", e);
        }

        return ret;
    }

    //-----------------------------------------------------------
    // modality listener
    //-----------------------------------------------------------

    private HashMap<ModalityListener, ModalityListenerTransport> mModalityListeners =
            new HashMap<ModalityListener, ModalityListenerTransport>();

    /**
     * Binder-side wrapper for one ModalityListener. The map keeps one per listener, so add and
     * remove pass the same binder object to the service.
     */
    private class ModalityListenerTransport extends IModalityListener.Stub
    {
        private static final int MSG_MODALITY_CHANGED = 1;

        private ModalityListener mModalityListener;
        private final Handler mModalityListenerHandler;

        ModalityListenerTransport(ModalityListener modalityListener, Looper looper)
        {
            mModalityListener = modalityListener;

            // null Looper defaults to the current thread's looper
            if (looper == null)
            {
                mModalityListenerHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
            else
            {
                mModalityListenerHandler = new Handler(looper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onModalityChange(Transition mt)
        {
            if (DBG) Log.d(TAG, "onModalityChange() -> " + mt.getNewState() + ", package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = MSG_MODALITY_CHANGED;
            msg.obj = mt;

            // sendMessage returns false once the target looper has quit. The event is then lost,
            // and the check below decides whether to unregister.
            boolean ret = mModalityListenerHandler.sendMessage(msg);
            if (!ret)
                removeDeadListener();
        }

        /**
         * Unregisters the listener from every modality only when the delivery looper or its thread
         * is gone. If the thread is still alive the registration stays and only this one event was
         * dropped. Runs on the binder thread that delivered the event.
         */
        private void removeDeadListener()
        {
            // check if the message thread has died
            if (mModalityListenerHandler.getLooper() == null || mModalityListenerHandler.getLooper().getThread() == null ||
                    !mModalityListenerHandler.getLooper().getThread().isAlive())
            {
                Log.e(TAG, "removeDeadListener(): handler thread is dead");

                ModalityManager.this.removeModalityListener(mModalityListener);
            }
            else {
                Log.i(TAG, "removeDeadListener(): handler thread is still alive");
            }
        }

        private void _handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_MODALITY_CHANGED:
                    // The listener gets a new Transition built from the received one, not the
                    // object handed over by the binder call.
                    Transition mt = new Transition((Transition) msg.obj);
                    mModalityListener.onModalityChange(mt);
                    break;
            }
        }
    }

    /**
     * Register a listener for modality changes.
     *
     * @param listener the callback object
     * @param modalities bit field of modalities
     * @param startDuration period in msec that condition is consistently true before its send
     * @param endDuration period in msec that condition is consistently false before its send
     * @param looper thread for delivering callback
     * @return true if the call is successful else false
     */
    public boolean addModalityListener(
            ModalityListener listener, int modalities, long startDuration, long endDuration, Looper looper)
    {
        if (DBG) Log.d(TAG, "\naddModalityListener(), package: " + mContext.getPackageName());

        // Only bits 0 to 5 of the request are checked, and each requested bit must also be set in
        // the supported config; higher bits go to the service unchecked. Since && binds tighter
        // than ||, each line is one bit's test. Example: a request of MODALITY_WALKING |
        // MODALITY_RUNNING (0x18) against a config of 0x0f fails on the running bit and returns
        // false without calling the service. MODALITY_ALL (0xffff) needs all six bits supported,
        // and DONT_CARE (0) always passes.
        if (((modalities & SUPPORTED_MODALITY_UNKNOWN) != 0) && ((mSupportedAlgos & SUPPORTED_MODALITY_UNKNOWN) == 0) ||
            ((modalities & SUPPORTED_MODALITY_MOTIONLESS) != 0) && ((mSupportedAlgos & SUPPORTED_MODALITY_MOTIONLESS) == 0) ||
            ((modalities & SUPPORTED_MODALITY_MICROMOTION) != 0) && ((mSupportedAlgos & SUPPORTED_MODALITY_MICROMOTION) == 0) ||
            ((modalities & SUPPORTED_MODALITY_WALKING) != 0) && ((mSupportedAlgos & SUPPORTED_MODALITY_WALKING) == 0) ||
            ((modalities & SUPPORTED_MODALITY_RUNNING) != 0) && ((mSupportedAlgos & SUPPORTED_MODALITY_RUNNING) == 0) ||
            ((modalities & SUPPORTED_MODALITY_VEHICLE) != 0) && ((mSupportedAlgos & SUPPORTED_MODALITY_VEHICLE) == 0))
        {
            if (DBG) Log.d(TAG, "Unsupported modality");
            return false;
        }

        // clamp negative durations to zero
        if (startDuration < 0) startDuration = 0;
        if (endDuration < 0) endDuration = 0;

        boolean ret = false;
        try
        {
            // The lock spans the lookup, the remote call and the put, so two adds for the same
            // listener cannot both build a new transport.
            synchronized (mModalityListeners)
            {
                // An existing transport is reused, so the service sees the same binder object on a
                // repeat add. In that case the looper argument is ignored and callbacks keep going
                // to the looper chosen at first registration.
                ModalityListenerTransport t = mModalityListeners.get(listener);
                if (t == null)
                    t = new ModalityListenerTransport(listener, looper);

                // The map is written only after the service accepts. A newly built transport that
                // the service rejects is dropped, and a rejected repeat add leaves the old entry
                // in place.
                if (mService.addModalityListener(t, modalities, startDuration, endDuration))
                {
                    if (DBG) Log.d(TAG, "mService.addModalityListener() succeeded");
                    ret = true;
                    mModalityListeners.put(listener, t);
                }
                else
                    if (DBG) Log.d(TAG, "mService.addModalityListener() failed");
            }
        }
        catch (Exception ex)
        {
            // Any exception, not only RemoteException, becomes a false return.
            Log.e(TAG, "addModalityListener(): Exception", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Register a listener for modality changes.
     *
     * @param listener the callback object
     * @param modalities bit field of modalities
     * @param startDuration period in msec that condition is consistently true before its send
     * @param endDuration period in msec that condition is consistently false before its send
     * @return true if the call is successful else false
     */
    public boolean addModalityListener(
            ModalityListener listener, int modalities, long startDuration, long endDuration)
    {
        // deliver callbacks on the main looper
        return addModalityListener(listener, modalities, startDuration, endDuration, mMainLooper);
    }

    /**
     * Remove an already registered listener for certain modalities
     *
     * @param listener the callback object
     * @param modalities bit field of modalities that may already have been registered for
     */
    public void removeModalityListener(ModalityListener listener, int modalities)
    {
        if (DBG) Log.d(TAG, "\nremoveModalityListener(), package: " + mContext.getPackageName());

        try
        {
            // The entry is removed before the remote call, so it is gone locally even if the call
            // throws. It is dropped whatever mask is passed, so after a partial removal the next
            // add builds a new transport.
            synchronized (mModalityListeners)
            {
                ModalityListenerTransport t = mModalityListeners.remove(listener);
                if (t != null)
                    mService.removeModalityListener(t, modalities);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeModalityListener(): RemoteException", e);
        }
    }

    /**
     * Remove an already registered listener for all modalities
     *
     * @param listener the callback object
     */
    public void removeModalityListener(ModalityListener listener)
    {
        // 0xffff covers every modality bit, so the service drops this listener from all of them.
        removeModalityListener(listener, SUPPORTED_ALL_ALGOS);
    }

    /**
     * Return current modality state
     *
     * @return current modality transition object
     */
    public Transition getModality()
    {
        Transition mt = null;

        try
        {
            mt = mService.getModality();
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getModality(): RemoteException", e);
            // On a failed remote call a default Transition is returned and the exception is not
            // rethrown.
            mt = new Transition();
        }

        return mt;
    }

    //-----------------------------------------------------------
    // orientation listener
    //-----------------------------------------------------------

    private HashMap<OrientationListener, OrientationListenerTransport> mOrientationListeners =
            new HashMap<OrientationListener, OrientationListenerTransport>();

    /**
     * Same delivery and dead-thread pattern as ModalityListenerTransport, for orientation events.
     */
    private class OrientationListenerTransport extends IOrientationListener.Stub
    {
        private static final int MSG_ORIENTATION_CHANGED = 1;

        private OrientationListener mOrientationListener;
        private final Handler mOrientationListenerHandler;

        OrientationListenerTransport(OrientationListener orientationListener, Looper looper)
        {
            mOrientationListener = orientationListener;

            // null Looper defaults to the current thread's looper
            if (looper == null)
            {
                mOrientationListenerHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
            else
            {
                mOrientationListenerHandler = new Handler(looper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onOrientationChange(Transition ot)
        {
            if (DBG) Log.d(TAG, "onOrientationChange() -> " + ot.getNewState() + ", package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = MSG_ORIENTATION_CHANGED;
            msg.obj = ot;

            boolean ret = mOrientationListenerHandler.sendMessage(msg);
            if (!ret)
                removeDeadListener();
        }

        private void removeDeadListener()
        {
            // check if the message thread has died
            if (mOrientationListenerHandler.getLooper() == null || mOrientationListenerHandler.getLooper().getThread() == null ||
                    !mOrientationListenerHandler.getLooper().getThread().isAlive())
            {
                Log.e(TAG, "removeDeadListener(): handler thread is dead");

                ModalityManager.this.removeOrientationListener(mOrientationListener);
            }
            else {
                Log.i(TAG, "removeDeadListener(): handler thread is still alive");
            }
        }

        private void _handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ORIENTATION_CHANGED:
                    Transition ot = new Transition((Transition) msg.obj);
                    mOrientationListener.onOrientationChange(ot);
                    break;
            }
        }
    }

    /**
     * Register a listener for device orientation changes.
     *
     * @param listener the callback object
     * @param orientations bit field of supported orientations
     * @param startDuration period in msec that condition is consistently true before its send
     * @param endDuration period in msec that condition is consistently false before its send
     * @return true if the call is successful else false
     */
    public boolean addOrientationListener(
            OrientationListener listener, int orientations, long startDuration, long endDuration, Looper looper)
    {
        if (DBG) Log.d(TAG, "\naddOrientationListener(), package: " + mContext.getPackageName());

        // Only the feature bit is checked; the orientations mask is passed to the service as
        // given.
        if ((mSupportedAlgos & SUPPORTED_ORIENTATION_FACE_UP_DN) == 0)
        {
            if (DBG) Log.d(TAG, "orientation face up/dn not supported");
            return false;
        }

        // clamp negative durations to zero
        if (startDuration < 0) startDuration = 0;
        if (endDuration < 0) endDuration = 0;

        boolean ret = false;
        try
        {
            synchronized (mOrientationListeners)
            {
                OrientationListenerTransport t = mOrientationListeners.get(listener);
                if (t == null)
                    t = new OrientationListenerTransport(listener, looper);

                if (mService.addOrientationListener(t, orientations, startDuration, endDuration))
                {
                    if (DBG) Log.d(TAG, "mService.addOrientationListener() succeeded");
                    ret = true;
                    mOrientationListeners.put(listener, t);
                }
                else
                    if (DBG) Log.d(TAG, "mService.addOrientationListener() failed");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addOrientationListener(): Exception", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Register a listener for device orientation changes.
     *
     * @param listener the callback object
     * @return true if the call is successful else false
     */
    public boolean addOrientationListener(
            OrientationListener listener, int orientations, long startDuration, long endDuration)
    {
        // Uses mMainLooper, like the other overloads without a looper argument.
        return addOrientationListener(listener, orientations, startDuration, endDuration, mMainLooper);
    }

    /**
     * Remove an already registered listener for certain orientations
     *
     * @param listener the callback object
     * @param orientations bit field of orientations that may already have been registered for
     */
    public void removeOrientationListener(OrientationListener listener, int orientations)
    {
        if (DBG) Log.d(TAG, "\nremoveOrientationListener(), package: " + mContext.getPackageName());

        try
        {
            synchronized (mOrientationListeners)
            {
                OrientationListenerTransport t = mOrientationListeners.remove(listener);
                if (t != null)
                    mService.removeOrientationListener(t, orientations);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeOrientationListener(): RemoteException", e);
        }
    }

    /**
     * Remove an already registered listener for all orientations
     *
     * @param listener the callback object
     */
    public void removeOrientationListener(OrientationListener listener)
    {
        // 0xffff covers every orientation bit.
        removeOrientationListener(listener, SUPPORTED_ALL_ALGOS);
    }

    /**
     * Return current orientation state
     *
     * @return current orientation transition object
     */
    public Transition getOrientation()
    {
        Transition ot = null;

        try
        {
            ot = mService.getOrientation();
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getOrientation(): RemoteException", e);
            // As in getModality, a failed call yields a default Transition.
            ot = new Transition();
        }

        return ot;
    }

    //-----------------------------------------------------------
    // stowed listener
    //-----------------------------------------------------------

    private HashMap<StowedListener, StowedListenerTransport> mStowedListeners =
            new HashMap<StowedListener, StowedListenerTransport>();

    /**
     * Same delivery and dead-thread pattern as ModalityListenerTransport, for stowed events.
     */
    private class StowedListenerTransport extends IStowedListener.Stub
    {
        private static final int MSG_STOWED_CHANGED = 1;

        private StowedListener mStowedListener;
        private final Handler mStowedListenerHandler;

        StowedListenerTransport(StowedListener stowedListener, Looper looper)
        {
            mStowedListener = stowedListener;

            // null Looper defaults to the current thread's looper
            if (looper == null)
            {
                mStowedListenerHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
            else
            {
                mStowedListenerHandler = new Handler(looper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onStowedChange(Transition st)
        {
            if (DBG) Log.d(TAG, "onStowedChange() -> " + st.getNewState() + ", package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = MSG_STOWED_CHANGED;
            msg.obj = st;

            boolean ret = mStowedListenerHandler.sendMessage(msg);
            if (!ret)
                removeDeadListener();
        }

        private void removeDeadListener()
        {
            // check if the message thread has died
            if (mStowedListenerHandler.getLooper() == null || mStowedListenerHandler.getLooper().getThread() == null ||
                    !mStowedListenerHandler.getLooper().getThread().isAlive())
            {
                Log.e(TAG, "removeDeadListener(): handler thread is dead");

                ModalityManager.this.removeStowedListener(mStowedListener);
            }
            else {
                Log.i(TAG, "removeDeadListener(): handler thread is still alive");
            }
        }

        private void _handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_STOWED_CHANGED:
                    Transition st = new Transition((Transition) msg.obj);
                    mStowedListener.onStowedChange(st);
                    break;
            }
        }
    }

    /**
     * Register a listener for stowed state changes.
     *
     * @param listener the callback object
     * @param stowedStates bit field of supported stowed states
     * @param startDuration period in msec that condition is consistently true before its send
     * @param endDuration period in msec that condition is consistently false before its send
     * @return true if the call is successful else false
     */
    public boolean addStowedListener(
            StowedListener listener, int stowedStates, long startDuration, long endDuration, Looper looper)
    {
        if (DBG) Log.d(TAG, "\naddStowedListener(), package: " + mContext.getPackageName());

        // Only feature bit 10 is checked; the stowedStates mask is passed to the service as given.
        if ((mSupportedAlgos & SUPPORTED_STOWED) == 0)
        {
            if (DBG) Log.d(TAG, "stowed not supported");
            return false;
        }

        // clamp negative durations to zero
        if (startDuration < 0) startDuration = 0;
        if (endDuration < 0) endDuration = 0;

        boolean ret = false;
        try
        {
            synchronized (mStowedListeners)
            {
                StowedListenerTransport t = mStowedListeners.get(listener);
                if (t == null)
                    t = new StowedListenerTransport(listener, looper);

                if (mService.addStowedListener(t, stowedStates, startDuration, endDuration))
                {
                    if (DBG) Log.d(TAG, "mService.addStowedListener() succeeded");
                    ret = true;
                    mStowedListeners.put(listener, t);
                }
                else
                    if (DBG) Log.d(TAG, "mService.addStowedListener() failed");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addStowedListener(): Exception", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Register a listener for stowed state changes.
     *
     * @param listener the callback object
     * @return true if the call is successful else false
     */
    public boolean addStowedListener(
            StowedListener listener, int stowedStates, long startDuration, long endDuration)
    {
        return addStowedListener(listener, stowedStates, startDuration, endDuration, mMainLooper);
    }


    /**
     * Remove an already registered listener for certain stowed states
     *
     * @param listener the callback object
     * @param stowedStates bit field of stowed states that may already have been registered for
     */
    public void removeStowedListener(StowedListener listener, int stowedStates)
    {
        if (DBG) Log.d(TAG, "\nremoveStowedListener(), package: " + mContext.getPackageName());

        try
        {
            synchronized (mStowedListeners)
            {
                StowedListenerTransport t = mStowedListeners.remove(listener);
                if (t != null)
                    mService.removeStowedListener(t, stowedStates);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeStowedListener(): RemoteException", e);
        }
    }

    public void removeStowedListener(StowedListener listener)
    {
        // 0xffff covers every stowed-state bit.
        removeStowedListener(listener, SUPPORTED_ALL_ALGOS);
    }

    /**
     * Return current stowed state
     *
     * @return current stowed transition object
     */
    public Transition getStowed()
    {
        Transition st = null;

        try
        {
            st = mService.getStowed();
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getStowed(): RemoteException", e);
            // As in getModality, a failed call yields a default Transition.
            st = new Transition();
        }

        return st;
    }

    //-----------------------------------------------------------
    // movement (start/end) listener
    //-----------------------------------------------------------

    private HashMap<MovementListener, MovementListenerTransport> mMovementListeners =
            new HashMap<MovementListener, MovementListenerTransport>();

    /**
     * Same delivery and dead-thread pattern as ModalityListenerTransport. There are two message
     * kinds, and neither carries data.
     */
    private class MovementListenerTransport extends IMovementListener.Stub
    {
        private static final int START_MOVEMENT_MSG = 1;
        private static final int END_MOVEMENT_MSG = 2;

        private MovementListener mMovementListener;
        private final Handler mMovementListenerHandler;

        MovementListenerTransport(MovementListener movementListener, Looper looper)
        {
            mMovementListener = movementListener;

            // null Looper defaults to the current thread's looper
            if (looper == null)
            {
                mMovementListenerHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
            else
            {
                mMovementListenerHandler = new Handler(looper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onStartMovement()
        {
            if (DBG) Log.d(TAG, "onStartMovement(), package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = START_MOVEMENT_MSG;

            // Movement messages carry no payload; start and end differ only by what.
            boolean ret = mMovementListenerHandler.sendMessage(msg);

            // check if the message thread has died
            if (!ret)
                removeDeadListener();
        }

        @Override
        public void onEndMovement()
        {
            if (DBG) Log.d(TAG, "onEndMovement(), package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = END_MOVEMENT_MSG;

            boolean ret = mMovementListenerHandler.sendMessage(msg);

            // check if the message thread has died
            if (!ret)
                removeDeadListener();
        }

        private void removeDeadListener()
        {
            // check if the message thread has died
            if (mMovementListenerHandler.getLooper() == null || mMovementListenerHandler.getLooper().getThread() == null ||
                    !mMovementListenerHandler.getLooper().getThread().isAlive())
            {
                Log.e(TAG, "removeDeadListener(): handler thread is dead");

                ModalityManager.this.removeMovementListener(mMovementListener);
            }
            else {
                Log.i(TAG, "removeDeadListener(): handler thread is still alive");
            }
        }

        private void _handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case START_MOVEMENT_MSG:
                    mMovementListener.onStartMovement();
                    break;

                case END_MOVEMENT_MSG:
                    mMovementListener.onEndMovement();
                    break;
            }
        }
    }

    /**
     * Register a listener for movement start/end change
     *
     * @param listener - the callback object
     * @param startDuration - period in msec that condition is consistently true before its send
     * @param endDuration - period in msec that condition is consistently false before its send
     * @return boolean - true if the call is successful else false
     */
    public boolean addMovementListener(
            MovementListener listener, long startDuration, long endDuration, Looper looper)
    {
        if (DBG) Log.d(TAG, "\naddMovementListener(), package: " + mContext.getPackageName());

        // Movement start/end needs both the motionless and the unknown algorithm; if either is
        // missing the call returns false.
        if (((mSupportedAlgos & SUPPORTED_MODALITY_MOTIONLESS) == 0) ||
            ((mSupportedAlgos & SUPPORTED_MODALITY_UNKNOWN) == 0))
        {
            if (DBG) Log.d(TAG, "meaningful movement not supported");
            return false;
        }

        // clamp negative durations to zero
        if (startDuration < 0) startDuration = 0;
        if (endDuration < 0) endDuration = 0;

        boolean ret = false;
        try
        {
            synchronized (mMovementListeners)
            {
                MovementListenerTransport t = mMovementListeners.get(listener);
                if (t == null)
                    t = new MovementListenerTransport(listener, looper);

                if (mService.addMovementListener(t, startDuration, endDuration))
                {
                    if (DBG) Log.d(TAG, "mService.addMovementListener() succeeded");
                    ret = true;
                    mMovementListeners.put(listener, t);
                }
                else
                    if (DBG) Log.d(TAG, "mService.addMovementListener() failed");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addMovementListener(): Exception", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Register a listener for movement start/end change
     *
     * @param listener - the callback object
     * @param startDuration - period in msec that condition is consistently true before its send
     * @param endDuration - period in msec that condition is consistently false before its send
     * @return boolean - true if the call is successful else false
     */
    public boolean addMovementListener(
            MovementListener listener, long startDuration, long endDuration)
    {
        return addMovementListener(listener, startDuration, endDuration, mMainLooper);
    }

    /**
     * Remove an already registered listener for movement start/end change
     *
     * @param listener - the callback object
     */
    public void removeMovementListener(MovementListener listener)
    {
        if (DBG) Log.d(TAG, "\nremoveMovementListener(), package: " + mContext.getPackageName());

        try
        {
            synchronized (mMovementListeners)
            {
                MovementListenerTransport t = mMovementListeners.remove(listener);
                if (t != null)
                    mService.removeMovementListener(t);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeMovementListener(): RemoteException", e);
        }
    }

    //-----------------------------------------------------------
    // accumulated movement listener
    //-----------------------------------------------------------

    private HashMap<AccumulatedMovementListener, AccumulatedMovementListenerTransport> mAccumMvmtListeners =
            new HashMap<AccumulatedMovementListener, AccumulatedMovementListenerTransport>();

    /**
     * Same delivery and dead-thread pattern as ModalityListenerTransport, with one payload-free
     * message.
     */
    private class AccumulatedMovementListenerTransport extends IAccumulatedMovementListener.Stub
    {
        private static final int MSG_ACCUM_MVMT = 1;

        private AccumulatedMovementListener mAccumMvmtListener;
        private final Handler mAccumMvmtListenerHandler;

        AccumulatedMovementListenerTransport(AccumulatedMovementListener accumMvmtListener, Looper looper)
        {
            mAccumMvmtListener = accumMvmtListener;

            // null Looper defaults to the current thread's looper
            if (looper == null)
            {
                mAccumMvmtListenerHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
            else
            {
                mAccumMvmtListenerHandler = new Handler(looper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onAccumulatedMovement()
        {
            if (DBG) Log.d(TAG, "onAccumulatedMovement(), package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = MSG_ACCUM_MVMT;

            boolean ret = mAccumMvmtListenerHandler.sendMessage(msg);

            // check if the message thread has died
            if (!ret)
                removeDeadListener();
        }

        private void removeDeadListener()
        {
            // check if the message thread has died
            if (mAccumMvmtListenerHandler.getLooper() == null || mAccumMvmtListenerHandler.getLooper().getThread() == null ||
                    !mAccumMvmtListenerHandler.getLooper().getThread().isAlive())
            {
                Log.e(TAG, "removeDeadListener(): handler thread is dead");

                // Removal without a mask; the service is told to drop this transport entirely.
                ModalityManager.this.removeAccumulatedMovementListener(mAccumMvmtListener);
            }
            else {
                Log.i(TAG, "removeDeadListener(): handler thread is still alive");
            }
        }

        private void _handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ACCUM_MVMT:
                    mAccumMvmtListener.onAccumulatedMovement();
                    break;
            }
        }
    }

    /**
     * Register a listener for accumulated movement
     *
     * @param listener - the callback object
     * @param accumTime - accumulated time criterion
     * @param travelDist - accumulated distance criterion
     * @param notifyHoldOff - hold-off before notification
     * @return boolean - true if the call is successful else false
     */
    public boolean addAccumulatedMovementListener(
            AccumulatedMovementListener listener, int accumTime, int travelDist, int notifyHoldOff, Looper looper)
    {
        if (DBG) Log.d(TAG, "\naddAccumulatedMovementListener(), package: " + mContext.getPackageName());

        // Requires all six modality bits. Example: a config of 0x1f, which lacks the vehicle bit,
        // returns false here.
        if ((mSupportedAlgos & SUPPORTED_MODALITY_ALL) != SUPPORTED_MODALITY_ALL)
        {
            if (DBG) Log.d(TAG, "accumulated movement not supported");
            return false;
        }

        // clamp negative params to zero
        if (accumTime < 0) accumTime = 0;
        if (travelDist < 0) travelDist = 0;
        if (notifyHoldOff < 0) notifyHoldOff = 0;

        boolean ret = false;
        try
        {
            synchronized (mAccumMvmtListeners)
            {
                AccumulatedMovementListenerTransport t = mAccumMvmtListeners.get(listener);
                if (t == null)
                    t = new AccumulatedMovementListenerTransport(listener, looper);

                if (mService.addAccumulatedMovementListener(t, accumTime, travelDist, notifyHoldOff))
                {
                    if (DBG) Log.d(TAG, "mService.addAccumulatedMovementListener() succeeded");
                    ret = true;
                    mAccumMvmtListeners.put(listener, t);
                }
                else
                    if (DBG) Log.d(TAG, "mService.addAccumulatedMovementListener() failed");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addAccumulatedMovementListener(): Exception", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Register a listener for accumulated movement
     *
     * @param listener - the callback object
     * @param accumTime - accumulated time criterion
     * @param travelDist - accumulated distance criterion
     * @param notifyHoldOff - hold-off before notification
     * @return boolean - true if the call is successful else false
     */
    public boolean addAccumulatedMovementListener(
            AccumulatedMovementListener listener, int accumTime, int travelDist, int notifyHoldOff)
    {
        return addAccumulatedMovementListener(listener, accumTime, travelDist, notifyHoldOff, mMainLooper);
    }

    /**
     * Remove an already registered listener for accumulated movement
     *
     * @param listener - the callback object
     */
    public void removeAccumulatedMovementListener(AccumulatedMovementListener listener)
    {
        if (DBG) Log.d(TAG, "\nremoveAccumulatedMovementListener(), package: " + mContext.getPackageName());

        try
        {
            synchronized (mAccumMvmtListeners)
            {
                AccumulatedMovementListenerTransport t = mAccumMvmtListeners.remove(listener);
                if (t != null)
                    mService.removeAccumulatedMovementListener(t);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeAccumulatedMovementListener(): RemoteException", e);
        }
    }

    /**
     * Get accumulated time. Only available for a listener registered
     * through addAccumulatedMovementListener().
     *
     * @param listener - the callback object for whom to provide info
     * @return int - accumulated time, 0 if unavailable
     */
    public int getAccumulatedTime(AccumulatedMovementListener listener)
    {
        int v = 0;

        try
        {
            // Only a listener currently in the map is served. 0 is returned both when the listener
            // is not registered and when the remote call fails, so 0 alone does not tell them
            // apart.
            AccumulatedMovementListenerTransport t = mAccumMvmtListeners.get(listener);
            if (t != null)
                v = mService.getAccumulatedTime(t);
            else
                Log.e(TAG, "getAccumulatedTime(): null transport");
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getAccumulatedTime(): RemoteException", e);
        }

        return v;
    }

    /**
     * Get accumulated distance. Only available for a listener registered
     * through addAccumulatedMovementListener().
     *
     * @param listener - the callback object for whom to provide info
     * @return int - accumulated distance, 0 if unavailable
     */
    public int getAccumulatedDistance(AccumulatedMovementListener listener)
    {
        int v = 0;

        try
        {
            // Same lookup rule and 0 fallback as getAccumulatedTime.
            AccumulatedMovementListenerTransport t = mAccumMvmtListeners.get(listener);
            if (t != null)
                v = mService.getAccumulatedDistance(t);
            else
                Log.e(TAG, "getAccumulatedDistance(): null transport");
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getAccumulatedDistance(): RemoteException", e);
        }

        return v;
    }

    /**
     * Convert a modality to its string description
     *
     * @param modality
     * @return string describing the modality
     */
    public static String modalityToString(int modality)
    {
        String ret = "undefined";

        // Matches exact values only, so a combined mask such as 0x18 gives "undefined". 0xffff is
        // the one multi-bit value with a name.
        switch (modality)
        {
            case MODALITY_UNKNOWN:
                ret = "unknown";
                break;

            case MODALITY_MOTIONLESS:
                ret = "motionless";
                break;

            case MODALITY_MICROMOTION:
                ret = "micromotion";
                break;

            case MODALITY_WALKING:
                ret = "walking";
                break;

            case MODALITY_RUNNING:
                ret = "running";
                break;

            case MODALITY_VEHICLE:
                ret = "vehicle";
                break;

            case MODALITY_ALL:
                ret = "all";
                break;
        }

        return ret;
    }

    /**
     * Convert an orientation to its string description
     *
     * @param orientation
     * @return string describing the orientation
     */
    public static String orientationToString(int orientation)
    {
        String ret = "undefined";

        // Same exact-match rule as modalityToString: combined masks other than 0xffff give
        // "undefined".
        switch (orientation)
        {
            case ORIENTATION_UNKNOWN:
                ret = "unknown";
                break;

            case ORIENTATION_FACE_UP:
                ret = "up";
                break;

            case ORIENTATION_FACE_DOWN:
                ret = "down";
                break;

            case ORIENTATION_FACE_SIDEWAYS:
                ret = "sideways";
                break;

            case ORIENTATION_ALL:
                ret = "all";
                break;
        }

        return ret;
    }

    /**
     * Convert a stowed state to its string description
     *
     * @param stowedState
     * @return string describing the stowed state
     */
    public static String stowedToString(int stowedState)
    {
        String ret = "undefined";

        // Same exact-match rule as modalityToString.
        switch (stowedState)
        {
            case STOWED_UNKNOWN:
                ret = "unknown";
                break;

            case STOWED_TRUE:
                ret = "stowed";
                break;

            case STOWED_FALSE:
                ret = "not stowed";
                break;

            case STOWED_ALL:
                ret = "all";
                break;
        }

        return ret;
    }

    //-----------------------------------------------------------
    // enhanced vehicle detection listener
    //-----------------------------------------------------------

    private HashMap<VehicleListener, VehicleListenerTransport> mVehicleListeners =
            new HashMap<VehicleListener, VehicleListenerTransport>();

    /**
     * Same pattern as MovementListenerTransport, for vehicle start and end.
     */
    private class VehicleListenerTransport extends IVehicleListener.Stub
    {
        private static final int START_VEHICLE_MSG = 1;
        private static final int END_VEHICLE_MSG = 2;

        private VehicleListener mVehicleListener;
        private final Handler mVehicleListenerHandler;

        VehicleListenerTransport(VehicleListener vehicleListener, Looper looper)
        {
            mVehicleListener = vehicleListener;

            // null Looper defaults to the current thread's looper
            if (looper == null)
            {
                mVehicleListenerHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
            else
            {
                mVehicleListenerHandler = new Handler(looper)
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onStartVehicle()
        {
            if (DBG) Log.d(TAG, "onStartVehicle(), package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = START_VEHICLE_MSG;

            boolean ret = mVehicleListenerHandler.sendMessage(msg);

            // check if the message thread has died
            if (!ret)
                removeDeadListener();
        }

        @Override
        public void onEndVehicle()
        {
            if (DBG) Log.d(TAG, "onEndVehicle(), package: " + mContext.getPackageName());
            Message msg = Message.obtain();
            msg.what = END_VEHICLE_MSG;

            boolean ret = mVehicleListenerHandler.sendMessage(msg);

            // check if the message thread has died
            if (!ret)
                removeDeadListener();
        }

        private void removeDeadListener()
        {
            // check if the message thread has died
            if (mVehicleListenerHandler.getLooper() == null || mVehicleListenerHandler.getLooper().getThread() == null ||
                    !mVehicleListenerHandler.getLooper().getThread().isAlive())
            {
                Log.e(TAG, "removeDeadListener(): handler thread is dead");

                // Runs on the binder thread and goes through removeVehicleListener, which takes
                // the map lock.
                ModalityManager.this.removeVehicleListener(mVehicleListener);
            }
            else {
                Log.i(TAG, "removeDeadListener(): handler thread is still alive");
            }
        }

        private void _handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case START_VEHICLE_MSG:
                    mVehicleListener.onStartVehicle();
                    break;

                case END_VEHICLE_MSG:
                    mVehicleListener.onEndVehicle();
                    break;
            }
        }
    }

    /**
     * Register a listener for enhanced vehicle detection
     *
     * @param listener - the callback object
     * @param looper - thread for delivering callback
     * @return boolean - true if the call is successful else false
     */
    public boolean addVehicleListener(VehicleListener listener, Looper looper)
    {
        if (DBG) Log.d(TAG, "\naddVehicleListener(), package: " + mContext.getPackageName());

        if ((mSupportedAlgos & SUPPORTED_ENHANCED_VEHICLE) == 0)
        {
            if (DBG) Log.d(TAG, "enhanced vehicle detection not supported");
            return false;
        }

        // Enhanced vehicle detection takes no durations; only the transport is sent to the
        // service.
        boolean ret = false;
        try
        {
            synchronized (mVehicleListeners)
            {
                VehicleListenerTransport t = mVehicleListeners.get(listener);
                if (t == null)
                    t = new VehicleListenerTransport(listener, looper);

                if (mService.addVehicleListener(t))
                {
                    if (DBG) Log.d(TAG, "mService.addVehicleListener() succeeded");
                    ret = true;
                    mVehicleListeners.put(listener, t);
                }
                else
                    if (DBG) Log.d(TAG, "mService.addVehicleListener() failed");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addVehicleListener(): Exception", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Register a listener for enhanced vehicle detection
     *
     * @param listener - the callback object
     * @return boolean - true if the call is successful else false
     */
    public boolean addVehicleListener(VehicleListener listener)
    {
        // Uses mMainLooper, like the other overloads without a looper argument.
        return addVehicleListener(listener, mMainLooper);
    }

    /**
     * Remove an already registered listener for enhanced vehicle detection
     *
     * @param listener - the callback object
     */
    public void removeVehicleListener(VehicleListener listener)
    {
        if (DBG) Log.d(TAG, "\nremoveVehicleListener(), package: " + mContext.getPackageName());

        try
        {
            // Takes the same lock as addVehicleListener, so a removal cannot interleave with an
            // add for the same listener.
            synchronized (mVehicleListeners)
            {
                VehicleListenerTransport t = mVehicleListeners.remove(listener);
                if (t != null)
                    mService.removeVehicleListener(t);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeVehicleListener(): RemoteException", e);
        }
    }

    //-----------------------------------------------------------
    // various interfaces
    //-----------------------------------------------------------

    public interface StatusListener
	{
		/**
		 * Called on the looper of the thread that called addStatusListener.
		 */
		public void onStatusChange(int status);
	}

    public interface ModalityListener
	{
		/**
		 * Called on the looper chosen at registration, with a Transition built for this delivery.
		 */
		public void onModalityChange(Transition mt);
	}

    public interface OrientationListener
	{
		public void onOrientationChange(Transition ot);
	}

    public interface StowedListener
	{
		public void onStowedChange(Transition st);
	}

    public interface MovementListener
	{
		/**
		 * Start and end go through one handler, so they reach the listener in the order the
		 * service sent them.
		 */
		public void onStartMovement();
		public void onEndMovement();
	}

    public interface AccumulatedMovementListener
	{
		public void onAccumulatedMovement();
	}

    public interface VehicleListener
	{
		public void onStartVehicle();
		public void onEndVehicle();
	}
}
