/*
 * Reads and writes a check-in content provider through a ContentResolver. Properties are single
 * values keyed by an enum name. Events are rows stamped with the current time. Every method
 * catches provider failures, logs them and reports nothing to the caller, or null where a value is
 * expected, so callers never see an exception.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Client side of the check-in provider, which the check-in app serves: a table of named
 * properties and a table of logged events.
 */
public final class Checkin {
    private static final String TAG = "Checkin";

    public static final String AUTHORITY = "com.motorola.android.provider.checkin";

    private Checkin() {
    }

    /** Settings the check-in service reads and writes, one row per tag. */
    public static final class Properties {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/properties");
        public static final String TAG = "tag";
        public static final String VALUE = "value";

        /**
         * Each constant's name is the key stored in the tag column, so renaming a constant changes
         * which row is read or written.
         */
        public enum Tag {
            PROCESS_TAGS,
            LOG_LEVEL,
        }

        private Properties() {
        }
    }

    /** Logged events: the event's tag, its serialized value and the logging process's tag. */
    public static final class Events {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");
        public static final String TAG = "tag";
        public static final String VALUE = "value";
        public static final String PROCESS_TAG = "process_tag";
        public static final String DATE = "date";

        private Events() {
        }
    }

    /**
     * Returns the stored value of the property, or null when it is unset or the provider cannot
     * be reached.
     */
    public static String getProperty(ContentResolver cr, Properties.Tag tag) {
        Cursor cursor = null;
        try {
            // The tag value is bound as a selection argument, not spliced into the query. Only the
            // first matching row is read.
            cursor = cr.query(Properties.CONTENT_URI, new String[] { Properties.VALUE },
                    Properties.TAG + " = ?", new String[] { tag.toString() }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't read property " + tag, e);
        } finally {
            // This runs on every path, including the early return inside try, so the cursor is
            // always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Stores the value under the property's tag, replacing any earlier value. */
    public static void setProperty(ContentResolver cr, Properties.Tag tag, String value) {
        ContentValues values = new ContentValues();
        values.put(Properties.TAG, tag.toString());
        values.put(Properties.VALUE, value);
        try {
            // The insert's result is ignored, and a failure is only logged, so callers cannot tell
            // whether the value was stored.
            cr.insert(Properties.CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "Can't set property " + tag, e);
        }
    }

    /**
     * Adds an event row. Returns its URI, or null when the provider refused it or cannot be
     * reached.
     */
    public static Uri logEvent(ContentResolver cr, String tag, String value, String processTag) {
        ContentValues values = new ContentValues();
        values.put(Events.TAG, tag);
        values.put(Events.VALUE, value);
        values.put(Events.PROCESS_TAG, processTag);
        // The date is the caller's wall-clock time in milliseconds at the moment of logging.
        values.put(Events.DATE, System.currentTimeMillis());
        try {
            return cr.insert(Events.CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "Can't log event " + tag, e);
            return null;
        }
    }
}
