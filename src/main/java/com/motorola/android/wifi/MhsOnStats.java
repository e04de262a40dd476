/*
 * Holds start-of-session hotspot statistics: the channel, plus per-band AP load strings cut from a
 * static load list that setApLoad copies in. fillCheckinData adds both bands' loads to the
 * base-class event. clean only clears the config-change package, so mApLoad stays until it is
 * replaced, and it is shared by all instances.
 */
package com.motorola.android.wifi;

import android.content.Context;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;

import java.util.ArrayList;

public class MhsOnStats extends CommonStatsAbstractClass {

    public MhsOnStats(Context context) {
        super(context, "MHS_ON", "1.0");
        mContext = context;
    }

    public static ArrayList<Integer> mApLoad = null;
    public static StringBuilder mWifiLoad_24ghz;
    public static StringBuilder mWifiLoad_5ghz;
    private Context mContext;
    private String TAG = "MhsOnStats";

    public void setApLoad(ArrayList<Integer> mApLoadCopy) {
        // Copying means later changes to the caller's list do not alter the stored loads.
        mApLoad = new ArrayList<>(mApLoadCopy);
        Log.d(TAG, "Load Copied: " + mApLoad);
    }

    public String get24ApLoad() {
        return getApLoad(0);
    }

    public String get5ApLoad() {
        return getApLoad(1);
    }

    /**
     * API to construct and get a String representing the wlan load for
     * 2.4/5ghz
     *
     * @param mband : 0 for 2.4ghz, 1 for 5 ghz
     * @return comma separated load values, or "empty"
     */

    public String getApLoad(int mband) {

        String mInvalid = "000000000000000000000000";

        if (mApLoad == null) {
            return "empty";
        }

        // start/end index: 2.4ghz uses entries 1-13, 5ghz the rest
        int[] mIndexArray = (mband == 0 ? new int[]{1, 14} : new int[]{14, mApLoad.size()});

        // The loads' digits run together, e.g. 24 zero loads give mInvalid.
        StringBuilder mDigits = new StringBuilder();
        for (Integer mLoad : mApLoad) {
            mDigits.append(mLoad);
        }
        if (!mDigits.toString().equals(mInvalid)) {
            // A list shorter than 14 makes subList throw IndexOutOfBoundsException, which is
            // caught and gives "empty". A list of exactly 14 gives band 1 the empty sublist, so it
            // returns "" and not "empty". Example: [5, 0, 12] becomes "5,0,12".
            try {
                Log.d(TAG, "Load: " + mApLoad.subList(mIndexArray[0], mIndexArray[1]).toString());
                return mApLoad.subList(mIndexArray[0], mIndexArray[1]).toString().replace("[", "")
                        .replace("]", "").replace(" ", "");
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e);
            }
        }
        return "empty";
    }

    @Override
    public void clean() {
        clearConfChangePkg();
    }

    @Override
    public CheckinEvent fillCheckinData() {
        CheckinEvent event = super.fillCheckinData();

        event.setValue("chan", mChannel);
        event.setValue("load_24", get24ApLoad());
        event.setValue("load_5", get5ApLoad());
        return event;
    }
}
