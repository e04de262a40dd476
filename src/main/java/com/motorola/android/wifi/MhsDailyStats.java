/*
 * Adds up daily hotspot use in the SQLite key/value table SoftApMetrics, where each MetricName row
 * holds a LongMetricValue or a StringMetricValue, and turns the totals into an MHS_DAILY check-in
 * event. recordMhsOn counts successful starts and keeps the on-record. recordMhsOff then adds one
 * off, the elapsed time, and rx/tx byte deltas measured against that record, and merges the client
 * OUIs into a unique comma list. A static AtomicBoolean is both the lock around every database
 * access and the open flag. After closedB, reads return their defaults and writes are dropped
 * until opendB runs again. recordMhsOn must run on the same instance before recordMhsOff, because
 * recordMhsOff reads the stored on-record.
 */
package com.motorola.android.wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class MhsDailyStats extends CommonStatsAbstractClass {

    private String TAG = "MhsDailyStats";

    private SqlLiteHelper dbHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Column order matters: getLong(2) reads LongMetricValue and getString(3) reads
     * StringMetricValue.
     */
    private String[] allColumns = {
            "_id", "MetricName",
            "LongMetricValue", "StringMetricValue"
    };
    private Context mContext;
    private MhsOnStats mMhsOnStats;

    /**
     * The database must be open before the isKey and set calls. The two rows are seeded only when
     * missing, so values from an earlier instance survive.
     */
    public MhsDailyStats(Context cntx) {
        super(cntx);
        mContext = cntx;
        dbHelper = SqlLiteHelper.getInstance(cntx);
        opendB();
        if (!isKey(MhsConstants.LAST_DAILY_CHECKIN_TIME)) {
            setLongKey(MhsConstants.LAST_DAILY_CHECKIN_TIME, 0);
        }
        if (!isKey(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID)) {
            setStringKey(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID, "");
        }
    }

    /**
     * Static, so all instances share one monitor and one open/closed flag.
     */
    private static AtomicBoolean mIsDBOpen = new AtomicBoolean(false);

    /**
     * The flag is set only after getWritableDatabase succeeds. If it throws SQLException, the flag
     * keeps its old value.
     */
    public void opendB() throws SQLException {
        synchronized (mIsDBOpen) {
            mDatabase = dbHelper.getWritableDatabase();
            mIsDBOpen.set(true);
        }
    }

    /**
     * The flag is cleared under the lock, so any accessor waiting for the lock sees closed and
     * returns without using the helper.
     */
    public void closedB() {
        synchronized (mIsDBOpen) {
            mIsDBOpen.set(false);
            dbHelper.close();
        }
    }

    /**
     * Upsert by name. isKey takes the same monitor again, which Java allows. An update changes
     * every row with that name, and only the long column, so an existing string value stays.
     */
    public void setLongKey(String mKey, long mValue) {
        synchronized (mIsDBOpen) {
            if (!mIsDBOpen.get()) {
                Log.d(TAG, "Not setting while shutting down" + mKey);
                return;
            }
            ContentValues values = new ContentValues();
            long insertId = 0;
            String[] mKeys = new String[] {
                mKey
            };
            if (isKey(mKey)) {
                values.put("LongMetricValue", mValue);
                insertId = mDatabase.update("SoftApMetrics", values,
                        "MetricName == ?", mKeys);
            } else {
                values.put("MetricName", mKey);
                values.put("LongMetricValue", mValue);

                insertId = mDatabase.insert("SoftApMetrics", null,
                        values);
            }
            Cursor cursor = mDatabase.query("SoftApMetrics",
                    allColumns, "_id = " + insertId, null, null,
                    null, null);
            cursor.close();
        }
    }

    /**
     * String twin of setLongKey. It writes only StringMetricValue, so an existing long value
     * stays.
     */
    public void setStringKey(String mKey, String mValue) {
        synchronized (mIsDBOpen) {
            if (!mIsDBOpen.get()) {
                Log.d(TAG, "Not setting while shutting down" + mKey);
                return;
            }
            ContentValues values = new ContentValues();
            long insertId = 0;
            String[] mKeys = new String[] {
                mKey
            };
            if (isKey(mKey)) {
                values.put("StringMetricValue", mValue);
                insertId = mDatabase.update("SoftApMetrics", values,
                        "MetricName == ?",
                        mKeys);
            } else {
                values.put("MetricName", mKey);
                values.put("StringMetricValue", mValue);
                insertId = mDatabase.insert("SoftApMetrics", null,
                        values);
            }
            Cursor cursor = mDatabase.query("SoftApMetrics",
                    allColumns, "_id = " + insertId, null, null,
                    null, null);
            cursor.close();
        }
    }

    /**
     * Returns false when closed, so callers cannot tell "missing" from "database closed".
     */
    public boolean isKey(String mKey) {
        synchronized (mIsDBOpen) {
            if (!mIsDBOpen.get()) {
                Log.d(TAG, "Not reading Key while shutting down" + mKey);
                return false;
            }
            String[] mKeys = new String[] {
                mKey
            };
            Cursor cursor = mDatabase.query("SoftApMetrics",
                    allColumns,
                    "MetricName == ?", mKeys, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }
    }
    /**
     * With several rows of the same name, the first row the cursor returns wins. With none, or a
     * closed database, mDefaultVal is returned.
     */
    public long getLongKey(String mKey, long mDefaultVal) {
        long mResult;
        synchronized (mIsDBOpen) {
            if (!mIsDBOpen.get()) {
                Log.d(TAG, "Not reading Long while shutting down" + mKey);
                return mDefaultVal;
            }
            String[] mKeys = new String[] {
                mKey
            };
            Cursor cursor = mDatabase.query("SoftApMetrics",
                    allColumns,
                    "MetricName == ?", mKeys, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                mResult = cursor.getLong(2);
            } else {
                mResult = mDefaultVal;
            }
            cursor.close();
            return mResult;
        }
    }

    /**
     * Same lookup as getLongKey, but for column 3. A stored empty string comes back as "", not as
     * the default.
     */
    public String getStringKey(String mKey, String mDefaultVal) {
        String mResult;
        synchronized (mIsDBOpen) {
            if (!mIsDBOpen.get()) {
                Log.d(TAG, "Not reading while shutting down" + mKey);
                return mDefaultVal;
            }
            String[] mKeys = new String[] {
                mKey
            };
            Cursor cursor = mDatabase.query("SoftApMetrics",
                    allColumns,
                    "MetricName == ?", mKeys, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                mResult = cursor.getString(3);
            } else {
                mResult = mDefaultVal;
            }
            cursor.close();
            return mResult;
        }
    }

    /**
     * Resets the daily totals through cleandB.
     */
    @Override
    public void clean() {
        cleandB();
    }

    /**
     * Builds a new event instead of extending the base one, so the shared configuration fields are
     * not sent. Missing rows report 0, and prov_check reports "true".
     */
    @Override
    public CheckinEvent fillCheckinData() {

        /* stats */
        CheckinEvent ce = new CheckinEvent(MhsConstants.TAG_WIFI_L1, MhsConstants.TAG_ID_MHS_DAILY,
                MhsConstants.VERSION_MHS_DAILY, System.currentTimeMillis());

        ce.setValue(MhsConstants.TAG_MHSDAILY_COUNT_ON_SUCCESS, getLongKey(
                MhsConstants.TAG_MHSDAILY_COUNT_ON_SUCCESS, 0));
        ce.setValue(MhsConstants.TAG_MHSDAILY_COUNT_OFF, getLongKey(
                MhsConstants.TAG_MHSDAILY_COUNT_OFF, 0));
        ce.setValue(MhsConstants.TAG_MHSDAILY_COUNT_ON, getLongKey(
                MhsConstants.TAG_MHSDAILY_COUNT_ON, 0));
        ce.setValue(MhsConstants.TAG_MHSDAILY_PROVISION_CHECK, getStringKey(
                MhsConstants.TAG_MHSDAILY_PROVISION_CHECK, "true"));
        ce.setValue(MhsConstants.TAG_MHSDAILY_COUNT_ENTITLEMENT_FAIL, getLongKey(
                MhsConstants.TAG_MHSDAILY_COUNT_ENTITLEMENT_FAIL, 0));
        ce.setValue(MhsConstants.TAG_MHSOFFDAILY_DURATION, getLongKey(
                MhsConstants.TAG_MHSOFFDAILY_DURATION, 0));
        ce.setValue(MhsConstants.TAG_MHSOFFDAILY_DOWNLINK_BYTE_COUNT, getLongKey(
                MhsConstants.TAG_MHSOFFDAILY_DOWNLINK_BYTE_COUNT, 0));
        ce.setValue(MhsConstants.TAG_MHSOFFDAILY_UPLINK_BYTE_COUNT, getLongKey(
                MhsConstants.TAG_MHSOFFDAILY_UPLINK_BYTE_COUNT, 0));

        // For example, stored "aa,bb,cc" gives a count of 3, and "" gives 0. A missing row reports
        // "Empty" with 0, while an empty row reports "".
        String ouiHolder = getStringKey(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID, null);
        int numOfVendors = 0;
        if (ouiHolder != null && ouiHolder.length() > 0) {
            numOfVendors = (ouiHolder.split(",")).length;
        }
        ce.setValue(MhsConstants.TAG_MHSOFFDAILY_CLIENT_COUNT, numOfVendors);
        ce.setValue(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID,
                (ouiHolder == null) ? "Empty" : ouiHolder);
        return ce;
    }

    /**
     * Dedupes through a HashSet, so order is not kept, and it rewrites mHolder in place. List text
     * "[a, b]" becomes "a,b". Removing spaces also strips spaces inside entries.
     */
    private String extractUniqueMacStringFromList(ArrayList<String> mHolder) {
        if (mHolder.isEmpty()) {
            return "";
        }
        HashSet<String> hSet = new HashSet<String>();
        hSet.addAll(mHolder);
        mHolder.clear();
        mHolder.addAll(hSet);
        return mHolder.toString().replace("[", "").replace("]", "").replace(" ", "");
    }

    public void recordMhsOn(MhsOnStats mMhsOnStats) {
        // Each call replaces the kept on-record, so deltas are always taken against the latest
        // start.
        this.mMhsOnStats = mMhsOnStats;
        setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_ON_SUCCESS, getLongKey(
                MhsConstants.TAG_MHSDAILY_COUNT_ON_SUCCESS, 0) + 1);
    }

    /**
     * mMhsOnStats must be set by an earlier recordMhsOn, or this throws NullPointerException. For
     * example, an on-record rx of 1000 and an off rx of 4500 add 3500 to rx_cnt.
     */
    public void recordMhsOff(MhsOffStats endStats) {
        ArrayList<String> mOuiHolder;
        setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_OFF, getLongKey(
                MhsConstants.TAG_MHSDAILY_COUNT_OFF, 0) + 1);
        setLongKey(MhsConstants.TAG_MHSOFFDAILY_DURATION, getLongKey(
                MhsConstants.TAG_MHSOFFDAILY_DURATION, 0)
                + (endStats.mEventTimeStamp - mMhsOnStats.mEventTimeStamp));
        setLongKey(MhsConstants.TAG_MHSOFFDAILY_DOWNLINK_BYTE_COUNT, getLongKey(
                MhsConstants.TAG_MHSOFFDAILY_DOWNLINK_BYTE_COUNT, 0)
                + (endStats.mRxBytes - mMhsOnStats.mRxBytes));
        setLongKey(MhsConstants.TAG_MHSOFFDAILY_UPLINK_BYTE_COUNT, getLongKey(
                MhsConstants.TAG_MHSOFFDAILY_UPLINK_BYTE_COUNT, 0)
                + (endStats.mTxBytes - mMhsOnStats.mTxBytes));

        // For example, stored "aa,bb" plus current [bb, cc] is saved as the three unique entries
        // aa, bb and cc, in HashSet order.
        String storedOuis = (getStringKey(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID, null));
        if (storedOuis != null && !storedOuis.isEmpty()) {
            mOuiHolder = new ArrayList<String>(Arrays.asList(getStringKey(
                    MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID, null)
                    .replace(" ", "").split(",")));
        } else {
            mOuiHolder = new ArrayList<String>();
        }

        ArrayList<String> mCurrentOuiList = endStats.getUniqueClientOuiList();
        mOuiHolder.addAll(mCurrentOuiList);
        if (MhsConstants.DBG)
            Log.d(TAG, "mOuiHolder: " + extractUniqueMacStringFromList(mOuiHolder));
        setStringKey(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID,
                extractUniqueMacStringFromList(mOuiHolder));
    }

    /**
     * Resets every row that fillCheckinData reports, but not daily_tstamp. Each write is dropped
     * silently if the database is closed.
     */
    public void cleandB() {
        setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_ON_SUCCESS, 0);
        setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_OFF, 0);
        setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_ON, 0);
        setStringKey(MhsConstants.TAG_MHSDAILY_PROVISION_CHECK, "true");
        setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_ENTITLEMENT_FAIL, 0);
        setLongKey(MhsConstants.TAG_MHSOFFDAILY_DURATION, 0);
        setLongKey(MhsConstants.TAG_MHSOFFDAILY_DOWNLINK_BYTE_COUNT, 0);
        setLongKey(MhsConstants.TAG_MHSOFFDAILY_UPLINK_BYTE_COUNT, 0);
        setStringKey(MhsConstants.TAG_MHSOFFDAILY_CLIENT_OUI_VENDOR_ID,
                "");
    }
}
