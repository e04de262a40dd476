/*
 * Infers whether the user is still, moving or in a vehicle from the speed between successive
 * network location fixes, and broadcasts the result as a modality string guarded by a permission.
 * Callers take the single instance from getInstance and call init, which listens for register and
 * unregister actions from permission holders. Registering reads an interval, speed thresholds and
 * an expiry from the intent and requests updates. Each fix checks the expiry, derives a speed from
 * the stored previous fix and hands a state to handleModalityState, which broadcasts only on
 * change. Unregistering stops updates, clears the stored fix and reports the unregistered state.
 */
package com.motorola.internal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Acts as its own LocationListener, so the object passed to requestLocationUpdates is the same one
 * that removeUpdates later cancels.
 */
public class GestureSharingModalityLocHandler implements LocationListener {
    private static final String TAG = "-GSModalityLocHandler";

    private static final long SECOND = 1000;
    private static final long MINUTE = 60000;

    /**
     * Thresholds are in metres per second, because speed is distanceBetween metres over elapsed
     * seconds; a speed must strictly exceed a threshold to count.
     */
    private static final float DEFAULT_MIN_SPEED_VEHICLE = 6.0f;
    private static final float DEFAULT_MIN_SPEED_MOVING = 2.0f;

    /**
     * Two minutes, or 120,000 ms, requested as the minimum time between network fixes when the
     * register intent omits an interval.
     */
    private static final long DEFAULT_LOCATION_UPDATES_INTERVAL = 2*MINUTE;

    /**
     * Three hours: 3 * 60 * 60,000 = 10,800,000 ms, added to the current time when the register
     * intent omits an expiry.
     */
    private static final long DEFAULT_REGISTRATION_EXPIRE = 3*60*MINUTE;

    /**
     * UNKNOWN is both the starting state and the state set on unregister; handleModalityState
     * turns it into MODALITY_UNREGISTERED, as it does any state while not registered.
     */
    public enum ModalityState {
        UNKNOWN,
        NONE,
        MOVING,
        VEHICLE,
    }

    /**
     * Runs on the main thread, since init passes no handler; a register intent overwrites the
     * interval and thresholds before register runs.
     */
    private BroadcastReceiver mGestureSharingReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Gesture Sharing Receiver");
            }

            if (intent.getAction().equals("com.motorola.internal.intent.action.GS_REGISTER_LOC_MODALITY")) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_GS_REGISTER_LOC_MODALITY");
                }

                // Get parameters
                mLocationUpdatesInterval = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_LOC_UPDATES_INTERVAL",
                                                               DEFAULT_LOCATION_UPDATES_INTERVAL);
                // Missing extras fall back to the defaults, so each register intent resets any
                // value it omits; the thresholds apply from the next fix even when already
                // registered.
                mMinSpeedVehicle = intent.getFloatExtra("com.motorola.internal.intent.extra.GS_MODALITY_LOC_MIN_VEHICLE_SPEED",
                                                            DEFAULT_MIN_SPEED_VEHICLE);
                mMinSpeedMoving = intent.getFloatExtra("com.motorola.internal.intent.extra.GS_LOC_MODALITY_LOC_MIN_MOVING_SPEED",
                                                       DEFAULT_MIN_SPEED_MOVING);
                // A duration in milliseconds, not a timestamp; register adds it to the current
                // time.
                long registrationExpire = intent.getLongExtra("com.motorola.internal.intent.extra.GS_MODALITY_LOC_REG_EXPIRE",
                                                              DEFAULT_REGISTRATION_EXPIRE);

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Updates interval: " + mLocationUpdatesInterval + " - Min Vehicle Speed: " + mMinSpeedVehicle +
                          " - Min Moving Speed: " + mMinSpeedMoving + " - Reg Expire: " + registrationExpire);
                }

                register(registrationExpire);
            } else if (intent.getAction().equals("com.motorola.internal.intent.action.GS_UNREGISTER_LOC_MODALITY")) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ACTION_GS_UNREGISTER_LOC_MODALITY");
                }

                unRegister();
            }
        }
    };

    /**
     * Wall-clock arrival time in ms of the previous fix; 0 means there is no previous fix, so the
     * next fix only becomes the baseline.
     */
    private long mLastLocatoinTime = 0;
    private double mLastLatitude = 0;
    private double mLastLongitude = 0;

    /**
     * The interval reaches the location manager only on a fresh registration; a register intent
     * while already registered stores it without requesting updates again.
     */
    private long mLocationUpdatesInterval = DEFAULT_LOCATION_UPDATES_INTERVAL;
    private float mMinSpeedVehicle = DEFAULT_MIN_SPEED_VEHICLE;
    private float mMinSpeedMoving = DEFAULT_MIN_SPEED_MOVING;

    /**
     * Set only after requestLocationUpdates returns without throwing; it gates both the expiry
     * check and the modality mapping.
     */
    private boolean mIsRegistered = false;
    /**
     * Absolute wall-clock time in ms after which the next fix unregisters; it means nothing while
     * not registered.
     */
    private long mRegisterExpireTime = 0;

    private Context mContext = null;

    /**
     * The last state given to handleModalityState, used to drop repeats so that only transitions
     * are broadcast.
     */
    private ModalityState mLastState = ModalityState.UNKNOWN;

    private static GestureSharingModalityLocHandler sInstance = null;
    /**
     * Lazily creates the one instance under the class lock; the context from the first call is
     * kept and later contexts are ignored.
     */
    public static synchronized GestureSharingModalityLocHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GestureSharingModalityLocHandler(context);
        }

        return sInstance;
    }

    private GestureSharingModalityLocHandler(Context context) {
        mContext = context;
    }

    /**
     * Must run before any register intent can arrive; the permission argument means only senders
     * holding it reach the receiver.
     */
    public void init() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Init Modality Location Listener");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.internal.intent.action.GS_REGISTER_LOC_MODALITY");
        filter.addAction("com.motorola.internal.intent.action.GS_UNREGISTER_LOC_MODALITY");

        mContext.registerReceiver(mGestureSharingReceiver, filter, "com.motorola.blast.permission.TRIGGER_BLAST_ACTION", null);
    }

    private void register(long registrationExpire) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Registering Location Listener");
        }

        // Check if we are already registered
        if (mIsRegistered) {
            // A repeat register only moves the expiry out from now, e.g. to now + 10,800,000 ms
            // with the default; updates are not requested again.
            mRegisterExpireTime = System.currentTimeMillis() + registrationExpire;

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Already registered. Extending expire time to " + mRegisterExpireTime);
            }

            return;
        }

        // Register
        LocationManager locationManager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // With no location service nothing is requested, mIsRegistered stays false, and no expiry
        // or broadcast follows.
        if (locationManager != null) {
            try {
                // A minimum distance of 0 means fixes are throttled by time alone.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mLocationUpdatesInterval,
                                                       0, this);
                mIsRegistered = true;
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ERROR - Could not register for location updates. " +
                          e.toString());
                }
                mIsRegistered = false;
            }
        }

        if (mIsRegistered) {
            mRegisterExpireTime = System.currentTimeMillis() + registrationExpire;

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Successfully registered. Reg will expire at " + mRegisterExpireTime);
            }
        }
    }

    /**
     * Reached from the unregister action or from an expired registration in onLocationChanged; it
     * runs its steps even when not registered.
     */
    private void unRegister() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Un-registering Location Listener");
        }

        // Unregister
        LocationManager locationManager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        // Reset data
        mIsRegistered = false;
        // Clearing the stored fix makes the first fix of a later registration a baseline rather
        // than a speed sample spanning the gap.
        mLastLocatoinTime = 0;
        mLastLatitude = 0;
        mLastLongitude = 0;

        // Sends MODALITY_UNREGISTERED unless the last state is already UNKNOWN; an unregister
        // before any speed was ever computed sends nothing.
        handleModalityState(ModalityState.UNKNOWN);
    }

    /**
     * The mapping also reads mIsRegistered, so a state handled while not registered is reported as
     * MODALITY_UNREGISTERED.
     */
    private void handleModalityState(ModalityState newState) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Handle Modality State: " + newState.name());
        }

        if (newState == mLastState) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Already in this state - ignoring");
            }
            return;
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Changing state (" + mLastState.name() + " -> " + newState.name() + ")");
        }
        mLastState = newState;

        // Convert state to input for GestureSharing
        String gsModality = null;
        // MOVING is reported as MODALITY_WALKING; the remaining registered state, NONE, becomes
        // MODALITY_NONE.
        if (mIsRegistered && newState != ModalityState.UNKNOWN) {
            if (newState == ModalityState.VEHICLE) {
                gsModality = "MODALITY_VEHICLE";
            } else if (newState == ModalityState.MOVING) {
                gsModality = "MODALITY_WALKING";
            } else {
                gsModality = "MODALITY_NONE";
            }
        } else {
            gsModality = "MODALITY_UNREGISTERED";
        }

        Intent intent = new Intent("com.motorola.internal.intent.action.GS_MODALITY_CHANGE");
        intent.putExtra("com.motorola.internal.intent.action.GS_NEW_MODALITY", gsModality);
        // Only holders of the trigger permission, which the gesture sharing app uses to register,
        // may read the user's activity state.
        mContext.sendBroadcast(intent, "com.motorola.blast.permission.TRIGGER_BLAST_ACTION");
    }

    public void onLocationChanged(Location location) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onLocationChanged invoked");
        }

        if (location == null)
            return;

        // Get location
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Location update received: (" + latitude + ", " + longitude + ")");
        }

        // Speed uses the wall-clock arrival time, not the fix's own timestamp, so delivery delays
        // count as elapsed time.
        long newLocationTime = System.currentTimeMillis();

        // Check if we have expired
        if (mIsRegistered) {
            // Expiry is checked only when a fix arrives; if fixes stop, updates stay requested
            // past the expiry time.
            if (newLocationTime > mRegisterExpireTime) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Registration expired - unregistering");
                }
                unRegister();
                // Returning here skips storing this fix, because unRegister has just cleared the
                // baseline.
                return;
            }
        }

        // Check speed
        if (mLastLocatoinTime != 0) {
            // The first fix after registration skips this block and only becomes the baseline;
            // distanceBetween writes the distance in metres into the first slot.
            float results[] = new float[1];
            Location.distanceBetween(mLastLatitude, mLastLongitude, latitude, longitude, results);

            // Elapsed time between the arrival times in fractional seconds. With the default
            // interval, 120,700 ms gives 120.7 s, and 900 m over 120.7 s is about 7.46 m/s, which
            // exceeds 6.0 and reads as VEHICLE.
            float diffInSeconds = (newLocationTime - mLastLocatoinTime) / 1000f;

            // Calculate speed
            float speed = results[0] / diffInSeconds;

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Distance: " + results[0] + " - Time Diff (sec): " + diffInSeconds + " - Speed: " + speed);
            }

            // Check if speed is auto
            if (speed > mMinSpeedVehicle) {
                // The comparisons are strict, so exactly 6.0 m/s falls to MOVING. Two fixes in the
                // same millisecond give a zero divisor: any distance makes the speed infinite,
                // which reads as VEHICLE, while zero distance gives NaN, which fails both tests
                // and yields NONE.
                handleModalityState(ModalityState.VEHICLE);
            } else if (speed > mMinSpeedMoving) {
                // For example, 400 m over 120 s is about 3.33 m/s, which is above 2.0 but not
                // above 6.0.
                handleModalityState(ModalityState.MOVING);
            } else {
                // For example, 100 m over 120 s is about 0.83 m/s, which is at or below 2.0.
                handleModalityState(ModalityState.NONE);
            }
        }

        // Stored after every fix that passes the expiry check, so each speed covers only the
        // latest interval.
        mLastLocatoinTime = newLocationTime;
        mLastLatitude = latitude;
        mLastLongitude = longitude;
    }

    /**
     * The provider callbacks only log; a disabled provider neither changes the reported state nor
     * unregisters.
     */
    public void onProviderDisabled(String provider) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onProviderDisabled invoked");
        }
    }

    public void onProviderEnabled(String provider) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onProviderEnabled invoked");
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onStatusChanged invoked - Status: " + status);
        }
    }
}
