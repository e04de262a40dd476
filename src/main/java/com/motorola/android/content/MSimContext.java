/*
 * Gives out, for each SIM subscription id, a Context whose resource configuration carries the MCC
 * and MNC taken from that SIM's operator string, so resources resolve for that SIM. getSimContext
 * is the entry point. It falls back to the wrapped context on a device without multi-SIM or for an
 * invalid id. Otherwise it calls updateSimConfiguration, which creates and caches a configuration
 * context per subId in mSimContextArray and refreshes it when the base configuration has drifted.
 * Both methods synchronize on the instance that owns the cache.
 */
package com.motorola.android.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;

public class MSimContext extends ContextWrapper {
    private static final String LOG_TAG = "MSimContext";
    private Context mContextOriginal;
    /**
     * Cache of per-subscription contexts keyed by subId. Entries are added in
     * updateSimConfiguration and are updated in place afterwards rather than replaced.
     */
    private LongSparseArray <Context> mSimContextArray = new LongSparseArray<Context>();
    private TelephonyManager mTelephonyManager;

    private Configuration createNewPlmnConfiguration(Configuration originalConfig, int subId) {
        String plmn = getSimPlmn(subId);
        Configuration overrideConfig = new Configuration(originalConfig);
        overrideConfig.mcc = getMcc(plmn);
        overrideConfig.mnc = getMnc(plmn);
        // Configuration treats mnc 0 as undefined, so a parsed zero is stored as MNC_ZERO; for
        // example "31000" gives mcc 310 and mnc 0, which becomes MNC_ZERO. An empty operator
        // string also lands here.
        if (overrideConfig.mnc == 0)
            overrideConfig.mnc = Configuration.MNC_ZERO;
        return overrideConfig;
    }

    private int getMcc(String plmn) {
        if (!(TextUtils.isEmpty(plmn))) {
            try {
                // The first three characters are the MCC, e.g. "310260" gives 310.
                return Integer.parseInt(plmn.substring(0, 3));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Error parsing plmn for Mcc");
                return 0;
            }
        } else
            return 0;
    }

    private int getMnc(String plmn) {
        if (!(TextUtils.isEmpty(plmn))) {
            try {
                // Everything after the MCC is the MNC, so "310260" gives 260 and "310026" gives
                // 26.
                return Integer.parseInt(plmn.substring(3));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Error parsing plmn for Mnc");
                return 0;
            }
        } else
            return 0;
    }

    public synchronized Context getSimContext(int subId) {

        /* If device is not a multi-sim phone just return the original context */
        if (!isMultiSimPhone())
            return mContextOriginal;

        /* If subId is invalid return the original context. */
        if (subId <= 0 || subId == Integer.MAX_VALUE) {
            Log.e(LOG_TAG, "MSimContext: Invalid subId in getSimContext(" + subId +
                            "). Returning the original Context");
            return mContextOriginal;
        }

        /* Valid subId, continue */
        updateSimConfiguration(subId);

        // Non-null here, because updateSimConfiguration always creates the entry when none was
        // cached.
        return mSimContextArray.get(subId);
    }

    private int getNumOfPhones() {
        if (mTelephonyManager == null) {
            Log.e(LOG_TAG, "MSimContext getNumOfPhones called while mTelephonyManager is NULL!!");
            return 0;
        }
        return mTelephonyManager.getPhoneCount();
    }

    /**
     * Returns false without a TelephonyManager, which makes getSimContext hand back the wrapped
     * context.
     */
    private boolean isMultiSimPhone() {
        if (mTelephonyManager == null) {
            Log.e(LOG_TAG, "MSimContext isMultiSim called while mTelephonyManager is NULL!!");
            return false;
        }
        return mTelephonyManager.isMultiSimEnabled();
    }

    public MSimContext(Context originalContext) {
        super(originalContext);
        mContextOriginal = originalContext;
        // Looked up once; it may be null, and every telephony helper checks for that.
        mTelephonyManager =
                (TelephonyManager) mContextOriginal.getSystemService(Context.TELEPHONY_SERVICE);

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Creating the MSimContext for Package: " +
            originalContext.getPackageName());
        }
    }

    private synchronized void updateSimConfiguration(int subId) {
        Configuration originalConfig = mContextOriginal.getResources().getConfiguration();
        Configuration currentConfig = null;
        Context subContext = mSimContextArray.get(subId);
        // 1 is nonzero and also differs from 2, so a missing context can never take the skip
        // branch below.
        int configDelta = 1; //Need to create new config for subId unless a context exists

        if (subContext != null) {
            currentConfig = subContext.getResources().getConfiguration();
            // diff returns a bitmask of the fields that differ, where CONFIG_MCC is 1 and
            // CONFIG_MNC is 2.
            configDelta = originalConfig.diff(currentConfig);
        }

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "updateSimConfiguration(" + subId +
                      ") delta: " + configDelta);
        }
        if (configDelta != 0) {
            String plmn = getSimPlmn(subId);
            int newSimMcc = getMcc(plmn);
            int newSimMnc = getMnc(plmn);
            // With no cached context, the old values are 0.
            int oldSimMcc = (currentConfig == null) ?
                    0 : currentConfig.mcc;
            int oldSimMnc = (currentConfig == null) ?
                    0 : currentConfig.mnc;

            // Skip the update only when the delta is just the mnc bit and mcc/mnc are unchanged
            if ((newSimMcc != oldSimMcc) || (newSimMnc != oldSimMnc) ||
                    (configDelta != 2)) {
                // Built from the current base configuration, so other changes such as locale carry
                // over and only mcc/mnc are overridden. Skip case: the base has 310/260, the
                // cached context has 310/410 and the SIM still reads "310410", so the delta is 2,
                // the values match, and nothing is rebuilt.
                Configuration newSimConfig = createNewPlmnConfiguration(originalConfig, subId);

                // Create only on first use; later passes update the existing context's Resources
                // at the end of this block.
                if (mSimContextArray.get(subId) == null) {
                    Context newSimContext =
                            mContextOriginal.createConfigurationContext(newSimConfig);
                    mSimContextArray.put(subId, newSimContext);
                }

                // The base display metrics are reused so that only the configuration changes.
                DisplayMetrics metrics = mContextOriginal.getResources().getDisplayMetrics();

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "SubId(" + subId + ") current Config (" +
                        currentConfig);
                    Log.d(LOG_TAG, "Updating SubId(" + subId + ") with new Configuration (" +
                        newSimConfig.toString() + ")");
                }

                mSimContextArray.get(subId).getResources().updateConfiguration(newSimConfig,
                        metrics);
            }
        }
    }

    private String getSimPlmn(int subId) {
        if (mTelephonyManager == null) {
            Log.e(LOG_TAG, "MSimContext getSimPlmn called while mTelephonyManager is NULL!!");
            // getMcc and getMnc turn the empty string into 0.
            return "";
        }
        return mTelephonyManager.getSimOperator(subId);
    }

    public Resources getResources(int subId) {
        return getSimContext(subId).getResources();
    }
}
