/*
 * Gathers statistics for a hotspot session as it ends. It tracks which client MACs are connected
 * now and the peak number connected at once, keeps a de-duplicated list of every client seen
 * (reported as OUIs), and records each distinct Bluetooth state seen while its receiver is
 * registered. fillCheckinData adds these to the base-class event and subtracts a start-of-session
 * stats object's timestamp and byte fields to give duration and traffic. startBtListen opens a
 * session's Bluetooth tracking and clean closes it, resetting the lists and the peak count.
 * mMaxClientCnt, mBtTracker and mNwType are static, so every instance shares them.
 */
package com.motorola.android.wifi;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class MhsOffStats extends CommonStatsAbstractClass {

    public MhsOffStats(Context context) {
        super(context, "MHS_OFF", "1.0");
        mContext = context;
    }

    /**
     * Peak size of mCurrentClientMacList since the last clean; it only rises in
     * updateClientConnection and returns to 0 in clean.
     */
    public static int mMaxClientCnt = 0;
    /**
     * Duplicates are filtered with contains, so what counts as the same client depends on
     * MacString's equals.
     */
    private ArrayList<MacString> mUniqueClientMacList = new ArrayList<MacString>();
    private ArrayList<String> mCurrentClientMacList = new ArrayList<String>();
    private ArrayList<String> mBtStatesList = new ArrayList<String>();
    private StringBuilder mBtStates;
    public static boolean mBtTracker = false;
    private String mBtstate = null;
    private Context mContext;

    private String TAG = "MhsOffStats";
    // this one is to report NW type during MHS sesssion
    public static String mNwType = null;

    private int getUniqueClientCount() {
        return mUniqueClientMacList.size();
    }

    /**
     * Adds the client MAC to the unique client list if it is not there yet
     */
    public void setUniqueClientCount(String mBssid) {
        if (!mUniqueClientMacList.contains(new MacString(mBssid)))
            mUniqueClientMacList.add(new MacString(mBssid));
    }

    /**
     * On connect a MAC is added once; on disconnect its first entry is removed. An unknown MAC
     * makes indexOf return -1, and remove(-1) throws IndexOutOfBoundsException, which is caught,
     * so the disconnect is ignored. Example: connect A, connect B gives size 2 and peak 2;
     * disconnect A gives size 1 and the peak stays 2.
     */
    public void updateClientConnection(boolean mState, String mBssid) {

        if (mState) {
            if (!mCurrentClientMacList.contains(mBssid)) {
                mCurrentClientMacList.add(mBssid);
                Log.d(TAG, "Add: " + mBssid);
            }
        } else {
            Log.d(TAG, "Remove: " + mBssid);
            try {
                mCurrentClientMacList.remove(mCurrentClientMacList.indexOf(mBssid));
            } catch (IndexOutOfBoundsException ex) {
                Log.d(TAG, "IndexOutOfBoundsException at: " + ex);
            }
        }

        if (mMaxClientCnt < mCurrentClientMacList.size())
            mMaxClientCnt = mCurrentClientMacList.size();

        Log.d(TAG, "MaxClientCnt: " + mCurrentClientMacList.size());
    }

    /**
     * ArrayList.toString gives "[a, b]", and stripping the brackets leaves "a, b", with the space
     * after each comma kept.
     */
    private String extractMacStringFromList(ArrayList<String> macList) {
        return macList.toString().replace("[", "").replace("]", "");
    }

    /**
     * Computes the OUI [xx:xx:xx] from client MAC string list and returns an
     * array list of Oui for each client MAC.
     *
     * @return: Array list of OUI
     */
    public ArrayList<String> getUniqueClientOuiList() {

        ArrayList<String> mResult = new ArrayList<>();

        // add each client's Oui to the mResult array list
        if (!mUniqueClientMacList.isEmpty()) {
            // One OUI per unique MAC in first-seen order; two clients with the same prefix give
            // the same OUI twice, because OUIs are not de-duplicated.
            for (Iterator<MacString> i = mUniqueClientMacList.iterator(); i.hasNext();) {

                mResult.add(i.next().toOui());
            }
        }
        Log.d(TAG, "OUI List: " + mResult);
        return mResult;
    }

    /**
     * The current state is read only when the adapter is enabled. getConnectionState returns
     * connection states rather than adapter states, which is why setBtstate maps both kinds.
     */
    public void startBtListen() {

        mBtTracker = true;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBtReceiver, filter);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()) {
                int state = adapter.getConnectionState();
                setBtstate(state);
            }
        }

        Log.d(TAG, "startbtlisten - registered");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets clean call this even if startBtListen never ran.
     */
    public void stopBtListen() {

        mBtTracker = false;
        try {
            mContext.unregisterReceiver(mBtReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Caught exception: " + e);
        }
        Log.d(TAG, "startbtlisten - UNregistered");
    }

    private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to ERROR, which matches no case in setBtstate.
                int state = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                setBtstate(state);
            }
        }
    };

    /**
     * A value that matches no case leaves mBtstate as it was. The list keeps each state string
     * once, in first-seen order.
     */
    public void setBtstate(int state) {

        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                mBtstate = "OFF";
                break;
            case BluetoothAdapter.STATE_ON:
                mBtstate = "ON";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                mBtstate = "TURNING_ON";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                mBtstate = "TURNING_OFF";
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                mBtstate = "CONNECTED";
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                mBtstate = "CONNECTING";
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                mBtstate = "DISCONNECTED";
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                mBtstate = "DISCONNECTING";
                break;
        }

        if (!mBtStatesList.contains(mBtstate))
            mBtStatesList.add(mBtstate);

        Log.d(TAG, "BT listener: +" + mBtStatesList.toString());
    }

    /**
     * Joins the recorded states with commas and then drains the list, so a second call before new
     * states arrive returns "empty". Example: ["ON", "CONNECTED"] gives "ON,CONNECTED"; only the
     * first entry matches get(0) because entries are unique.
     */
    public String getBtStates() {

        if (!mBtStatesList.isEmpty()) {
            mBtStates = new StringBuilder();

            // concatenate Bt states
            for (String mEach : mBtStatesList) {
                if (mEach.equals(mBtStatesList.get(0))) {
                    mBtStates.append(mEach);
                } else {
                    mBtStates.append(",").append(mEach);
                }
            }
            mBtStatesList.clear();
            return mBtStates.toString();
        } else
            return "empty";
    }

    @Override
    public void clean() {
        clearConfChangePkg();
        mCurrentClientMacList.clear();
        stopBtListen();
        // mMaxClientCnt is static, so this resets the peak for every instance.
        mMaxClientCnt = 0;
        mUniqueClientMacList.clear();
        mBtStatesList.clear();
        Log.d(TAG, "MhsOffStats cleaned.");
    }

    /**
     * startStats supplies the session start. dur, rx_cnt and tx_cnt are this object's base-class
     * values minus startStats' values; for example, an end rx of 5000 and a start rx of 1000 give
     * 4000. getBtStates drains the state list, so a second event would report "empty".
     */
    public CheckinEvent fillCheckinData(CommonStatsAbstractClass startStats) {
        CheckinEvent event = super.fillCheckinData();

        event.setValue("max_clnt_cnt", mMaxClientCnt);
        event.setValue("nw_types", mNwType);
        event.setValue("bt_st", getBtStates());
        event.setValue("dur", (mEventTimeStamp - startStats.mEventTimeStamp));
        event.setValue("rx_cnt", (mRxBytes - startStats.mRxBytes));
        event.setValue("tx_cnt", (mTxBytes - startStats.mTxBytes));
        event.setValue("clnt_cnt", getUniqueClientCount());
        event.setValue("clnt_oui_id", extractMacStringFromList(getUniqueClientOuiList()));

        return event;
    }

}
