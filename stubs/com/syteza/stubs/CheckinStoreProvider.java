// Stand-in for the check-in app's content provider (the check-in store), which is not part of this
// project: it keeps the property and event rows that com.motorola.android.provider.Checkin writes,
// in an in-memory SQLite database, and returns them to queries.
package com.syteza.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.motorola.android.provider.Checkin;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CheckinStoreProvider extends ContentProvider {

    private static final String PROPERTIES = "properties";
    private static final String EVENTS = "events";

    private SQLiteOpenHelper mHelper;

    /** Registers a fresh, empty store under the check-in authority, as the host's app would. */
    public static CheckinStoreProvider install() {
        return Robolectric.setupContentProvider(CheckinStoreProvider.class, Checkin.AUTHORITY);
    }

    /** Values of the event rows logged under tag, oldest first. */
    public List<String> events(String tag) {
        List<String> values = new ArrayList<String>();
        try (Cursor c = query(Checkin.Events.CONTENT_URI, new String[] { Checkin.Events.VALUE },
                Checkin.Events.TAG + " = ?", new String[] { tag }, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /**
     * Waits, up to 5 s, until count event rows under tag start with prefix, and returns those
     * found. Events are published from worker threads.
     */
    public List<String> awaitEvents(String tag, String prefix, int count)
            throws InterruptedException {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            rows.clear();
            for (String row : events(tag)) {
                if (row.startsWith(prefix)) {
                    rows.add(row);
                }
            }
            if (rows.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        return rows;
    }

    @Override
    public boolean onCreate() {
        mHelper = new Helper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (PROPERTIES.equals(table) || EVENTS.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PROPERTIES + " (" + Checkin.Properties.TAG
                    + " TEXT PRIMARY KEY, " + Checkin.Properties.VALUE + " TEXT)");
            db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Checkin.Events.TAG + " TEXT, " + Checkin.Events.VALUE + " TEXT, "
                    + Checkin.Events.PROCESS_TAG + " TEXT, " + Checkin.Events.DATE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
