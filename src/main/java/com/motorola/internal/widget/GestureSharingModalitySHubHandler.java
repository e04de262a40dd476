/*
 * Relays activity transitions from the ModalityManager system service to gesture sharing as
 * permission-guarded broadcasts, with one listener and one expiry each for walking, running and
 * vehicle. Callers take the single instance from getInstance and call init to receive register and
 * unregister actions. A register intent sets shared durations and the register-all flag, then
 * re-registers each modality whose expiry extra is positive and pushes the current modality. Each
 * transition maps to a string that is sent only when it differs from the last one sent. A
 * transition to any other state also drops expired listeners, and once none remain registered,
 * MODALITY_UNREGISTERED is sent.
 */
package com.motorola.internal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.motorola.slpc.ModalityManager;
import com.motorola.slpc.Transition;

public class GestureSharingModalitySHubHandler {
    private static final String TAG = "GSModalitySHubHandler";

    /**
     * These are the start and end durations given to addModalityListener when the register intent
     * omits them, 60,000 ms each.
     */
    private static final long DEFAULT_START_DURATION = 60000; // 1 min
    private static final long DEFAULT_END_DURATION = 60000; // 1 min

    private Context mContext = null;
    private ModalityManager mModalityMgr = null;

    /**
     * The last modality string broadcast; it starts as no real modality, so the first notification
     * always goes out.
     */
    private String mLastNotified = "";

    /**
     * Absolute wall-clock expiry times in ms; 0 means none is set, and unregisterExpired skips
     * such entries.
     */
    private long mWalkingExpire = 0;
    private long mRunningExpire = 0;
    private long mVehicleExpire = 0;

    /**
     * Rewritten by every register intent and read in register, so it applies to every listener
     * added after that intent.
     */
    private boolean mRegisterAll = false;

    /**
     * Set only when addModalityListener accepted the listener; notifyIfAllUnregistered reads all
     * three.
     */
    private boolean mWalkingRegistered = false;
    private boolean mRunningRegistered = false;
    private boolean mVehicleRegistered = false;

    /**
     * Three separate listener objects let each modality be removed on its own; all three feed
     * handleModalityChange, so their callbacks share its lock and its dedup state.
     */
    private ModalityManager.ModalityListener mModalityWalkingListener = new ModalityManager.ModalityListener() {
        public void onModalityChange(Transition transition) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Walking Listener - State change");
            }
            handleModalityChange(transition);
        }
    };

    private ModalityManager.ModalityListener mModalityRunningListener = new ModalityManager.ModalityListener() {
        public void onModalityChange(Transition transition) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Running Listener - State change");
            }
            handleModalityChange(transition);
        }
    };

    private ModalityManager.ModalityListener mModalityVehicleListener = new ModalityManager.ModalityListener() {
        public void onModalityChange(Transition transition) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Vehicle Listener - State change");
            }
            handleModalityChange(transition);
        }
    };

    /**
     * Runs on the main thread, since init passes no handler.
     */
    private BroadcastReceiver mGestureSharingReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Gesture Sharing Receiver");
            }

            if (intent.getAction().equals("com.motorola.internal.intent.action.GS_REGISTER_SH_MODALITY")) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_GS_REGISTER_SH_MODALITY");
                }

                // Get parameters
                long startDuration = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_SH_START_DURATION",
                                                         DEFAULT_START_DURATION);
                long endDuration = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_SH_END_DURATION",
                                                       DEFAULT_END_DURATION);
                // Defaults to false when absent, so a later intent without this extra turns
                // register-all off for the listeners that intent adds.
                mRegisterAll = intent.getBooleanExtra("com.motorola.internal.intent.extra.GS_MODALITY_SH_REGISTER_ALL", false);

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Start duration: " + startDuration + " - End duration: " + endDuration + " - Register ALL: " + mRegisterAll);
                }

                // Register for each modality
                long curTime = System.currentTimeMillis();

                // Each expiry extra is a duration that defaults to 0, which skips that modality; a
                // positive value becomes an absolute time, e.g. 600,000 gives curTime + 10
                // minutes. A register intent with none of these extras registers nothing.
                long walkingExpire = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_SH_WALKING_EXPIRE", 0);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Walking Expire: " + walkingExpire);
                }
                if (walkingExpire > 0) {
                    registerWalking(curTime+walkingExpire, startDuration, endDuration);
                }

                long runningExpire = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_SH_RUNNING_EXPIRE", 0);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Running Expire: " + runningExpire);
                }
                if (runningExpire > 0) {
                    registerRunning(curTime+runningExpire, startDuration, endDuration);
                }

                long vehicleExpire = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_SH_VEHICLE_EXPIRE", 0);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Vehicle Expire: " + vehicleExpire);
                }
                if (vehicleExpire > 0) {
                    registerVehicle(curTime+vehicleExpire, startDuration, endDuration);
                }
            } else if (intent.getAction().equals("com.motorola.internal.intent.action.GS_UNREGISTER_SH_MODALITY")) {
                // Each call checks whether all three are now unregistered; the dedup in
                // notifyGestureSharing keeps MODALITY_UNREGISTERED from going out more than once
                // in a row.
                unregisterWalking();
                unregisterRunning();
                unregisterVehicle();
            }
        }
    };

    /////////////////////////// Init //////////////////////////////

    private static GestureSharingModalitySHubHandler sInstance = null;
    /**
     * Lazily creates the one instance under the class lock; only the first caller's context is
     * kept.
     */
    public static synchronized GestureSharingModalitySHubHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GestureSharingModalitySHubHandler(context);
        }

        return sInstance;
    }

    private GestureSharingModalitySHubHandler(Context context) {
        mContext = context;
    }

    /**
     * Must run before register intents can arrive; only senders holding the given permission reach
     * the receiver.
     */
    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.internal.intent.action.GS_REGISTER_SH_MODALITY");
        filter.addAction("com.motorola.internal.intent.action.GS_UNREGISTER_SH_MODALITY");

        mContext.registerReceiver(mGestureSharingReceiver, filter, "com.motorola.blast.permission.TRIGGER_BLAST_ACTION", null);
    }

    /////////////////////////// Register //////////////////////////////

    private void registerWalking(long expire, long startDuration, long endDuration) {
        // Unregistering first means the listener is never added twice and the old expiry is
        // dropped. If nothing else is registered, that step already broadcasts
        // MODALITY_UNREGISTERED before the new registration pushes the current modality. The
        // expiry is stored even when registration fails.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Register Walking");
        }

        unregisterWalking();

        mWalkingExpire = expire;
        if (register(ModalityManager.MODALITY_WALKING, mModalityWalkingListener, startDuration, endDuration)) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Walking successfully registered");
            }
            mWalkingRegistered = true;
        }
    }

    /**
     * Follows the same steps as registerWalking, for the running listener and expiry.
     */
    private void registerRunning(long expire, long startDuration, long endDuration) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Register Running");
        }

        unregisterRunning();

        mRunningExpire = expire;
        if (register(ModalityManager.MODALITY_RUNNING, mModalityRunningListener, startDuration, endDuration)) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Running successfully registered");
            }
            mRunningRegistered = true;
        }
    }

    /**
     * Follows the same steps as registerWalking, for the vehicle listener and expiry.
     */
    private void registerVehicle(long expire, long startDuration, long endDuration) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Register Vehicle");
        }

        unregisterVehicle();

        mVehicleExpire = expire;
        if (register(ModalityManager.MODALITY_VEHICLE, mModalityVehicleListener, startDuration, endDuration)) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Vehicle successfully registered");
            }
            mVehicleRegistered = true;
        }
    }

    /////////////////////////// Un-register //////////////////////////////

    private void unregisterWalking() {
        // Also runs when walking was never registered: with no manager yet, the removal is
        // skipped, and the flags are reset regardless.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Unregister Walking");
        }
        if (mModalityMgr != null) {
            mModalityMgr.removeModalityListener(mModalityWalkingListener);
        }
        mWalkingExpire = 0;
        mWalkingRegistered = false;
        // Checked after clearing the flag, so removing the last registered modality reports
        // MODALITY_UNREGISTERED.
        notifyIfAllUnregistered();
    }

    /**
     * Follows the same steps as unregisterWalking, for running.
     */
    private void unregisterRunning() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Unregister Running");
        }
        if (mModalityMgr != null) {
            mModalityMgr.removeModalityListener(mModalityRunningListener);
        }
        mRunningExpire = 0;
        mRunningRegistered = false;
        notifyIfAllUnregistered();
    }

    /**
     * Follows the same steps as unregisterWalking, for vehicle.
     */
    private void unregisterVehicle() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Unregister Vehicle");
        }
        if (mModalityMgr != null) {
            mModalityMgr.removeModalityListener(mModalityVehicleListener);
        }
        mVehicleExpire = 0;
        mVehicleRegistered = false;
        notifyIfAllUnregistered();
    }

    /////////////////////////// Register-Unregister Helper //////////////////////////////

    private boolean register(int modality, ModalityManager.ModalityListener listener, long startDuration, long endDuration) {
        // Returns true only when addModalityListener accepts. The manager is looked up by its
        // service name on first use and cached, so a null lookup is retried on the next
        // registration.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Registering for Modality");
        }

        boolean registration = false;
        if (mModalityMgr == null) {
            mModalityMgr = (ModalityManager)mContext.getSystemService("modality");
        }
        if (mModalityMgr != null) {
            // With register-all, each listener asks for every modality, so one transition may
            // reach several listeners; notifyGestureSharing drops the repeats.
            if (mRegisterAll) {
                // Mask of all modalities
                modality = ModalityManager.MODALITY_ALL;
            }
            registration = mModalityMgr.addModalityListener(listener, modality, startDuration, endDuration);
        }

        if (registration) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality registration SUCCESS");
            }

            // Force handle current modality
            Transition trans = mModalityMgr.getModality();
            // Pushes the current modality right away instead of waiting for a transition. A null
            // result is ignored, and a state other than the three also runs the expiry check.
            handleModalityChange(trans);

            return true;
        } else {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "ERROR - Could not register for Modality");
            }

            return false;
        }
    }

    /////////////////////////// Handle Modality Change //////////////////////////////

    private synchronized void handleModalityChange(Transition transition) {
        // Synchronized because both the listener callbacks and register call it; Java monitors are
        // reentrant, so its calls into the other synchronized methods here do not block on the
        // same thread. Only the transition's new state is read.
        if (transition == null)
            return;

        String gsModality = "";
        int newState = transition.getNewState();
        switch(newState) {
        case ModalityManager.MODALITY_WALKING:
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Change -> WALKING");
            }

            gsModality = "MODALITY_WALKING";

            notifyGestureSharing(gsModality);

            break;
        case ModalityManager.MODALITY_RUNNING:
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Change -> RUNNING");
            }

            gsModality = "MODALITY_RUNNING";

            notifyGestureSharing(gsModality);

            break;
        case ModalityManager.MODALITY_VEHICLE:
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Change -> VEHICLE");
            }

            gsModality = "MODALITY_VEHICLE";

            notifyGestureSharing(gsModality);

            break;
        default:
            // Any other modality is treated as NONE (still)
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Modality Change -> NONE");
            }

            gsModality = "MODALITY_NONE";

            // This branch is the only place where expiry is enforced, so a listener past its
            // expiry stays registered while the user keeps walking, running or driving.
            notifyGestureSharing(gsModality);

            // Also, check if any of our modalities expired
            unregisterExpired();
        }
    }

    /**
     * Drops a modality equal to the last one sent and records the new one before sending; for
     * example, WALKING then WALKING yields one broadcast.
     */
    private synchronized void notifyGestureSharing(String modality) {
        if (modality == null)
            return;

        // Do not notify in case the modality has not changed
        if (modality.equals(mLastNotified)) {
            return;
        }
        mLastNotified = modality;

        // Send notification
        Intent intent = new Intent("com.motorola.internal.intent.action.GS_MODALITY_CHANGE");
        intent.putExtra("com.motorola.internal.intent.action.GS_NEW_MODALITY", modality);
        // Only holders of the trigger permission, which the gesture sharing app uses to register,
        // may read the user's activity state.
        mContext.sendBroadcast(intent, "com.motorola.blast.permission.TRIGGER_BLAST_ACTION");
    }

    /**
     * An expiry of 0 is skipped; otherwise the current time must be strictly later, e.g. an expiry
     * of T + 600,000 ms unregisters at T + 600,001. Each unregister may then broadcast
     * MODALITY_UNREGISTERED right after the MODALITY_NONE just sent.
     */
    private synchronized void unregisterExpired() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Checking expires");
        }

        long curTime = System.currentTimeMillis();

        // Check walking
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Expire walking: " + mWalkingExpire);
        }

        if (mWalkingExpire > 0 && curTime > mWalkingExpire) {
            unregisterWalking();
        }

        // Check running
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Expire running: " + mRunningExpire);
        }

        if (mRunningExpire > 0 && curTime > mRunningExpire) {
            unregisterRunning();
        }

        // Check vehicle
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Expire vehicle: " + mVehicleExpire);
        }
        if (mVehicleExpire > 0 && curTime > mVehicleExpire) {
            unregisterVehicle();
        }
    }

    /**
     * Sends MODALITY_UNREGISTERED when none of the three flags is set; repeated calls send it only
     * once because of the dedup.
     */
    private synchronized void notifyIfAllUnregistered() {
        if (!(mWalkingRegistered || mRunningRegistered || mVehicleRegistered)) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "All Modalities Un-Registered");
            }

            notifyGestureSharing("MODALITY_UNREGISTERED");
        }
    }
}
