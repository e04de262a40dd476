/*
 * Lazily creates one shared SQLiteOpenHelper for a single metrics table. Each row holds a metric
 * name and a long or string value. onCreate builds the table when the database file is first
 * created. onUpgrade drops the table and rebuilds it, so every stored row is lost on a version
 * change.
 */
package com.motorola.android.wifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlLiteHelper extends SQLiteOpenHelper {

    private static SqlLiteHelper mInstance = null;
    public static final String TABLE_MHS_INST = "SoftApMetrics";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KEY = "MetricName";
    public static final String COLUMN_VALUE_LONG = "LongMetricValue";
    public static final String COLUMN_VALUE_STR = "StringMetricValue";

    private static final String DATABASE_NAME = "SapMetrics.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS lets onUpgrade reuse this statement. MetricName has no unique constraint, so
     * the schema allows several rows with the same name.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_MHS_INST + "("
                    + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_KEY + " text not null, "
                    + COLUMN_VALUE_LONG + " integer, " + COLUMN_VALUE_STR + " text);";

    private SqlLiteHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SqlLiteHelper getInstance(Context ctx) {
        if (mInstance == null) {
            // The context from the first call is kept, and later contexts are ignored.
            mInstance = new SqlLiteHelper(ctx);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SqlLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MHS_INST);
        onCreate(db);
    }

}
