/*
 * Answers the ICheckinService binder calls from two stored checkin properties, a comma-separated
 * list of allowed process tags and a numeric log level, read through the ContentResolver of the
 * constructor's context. The level is cached in _logLevel at construction and refreshed only when
 * getLogLevel runs. log filters against that cached value and forwards accepted messages to
 * Checkin.logEvent, guarded per thread against nested calls.
 */
package com.motorola.android.server.checkin;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.ICheckinService;
import android.util.Log;

import com.motorola.android.provider.Checkin;

/**
 * This class is the implementation of the ICheckinService
 */
public class CheckinService extends ICheckinService.Stub {
    private static final String TAG = "CheckinService";
    private static final boolean LOCAL_LOGV = false;

    private final Context mContext;
    private final ContentResolver mContentResolver;
    private final Handler mHandler;
    /**
     * Log.INFO stays in force whenever the stored property is missing or not a number.
     */
    private int _logLevel = Log.INFO;
    /**
     * Single-character value that canLog compares the stored tag list against to mean that every
     * tag is allowed.
     */
    private String _processTags = ".";

    public CheckinService(Context context) {
        super();
        mContext = context;
        mHandler = new Handler();
        mContentResolver = context.getContentResolver();
        // getLogLevel also stores the parsed value, so log filters with the stored level from the
        // start; if reading fails, INFO stays.
        _logLevel = getLogLevel();
    }

    @Override
    public boolean checkin() {
        // Reports success without doing any work.
        return true;
    }

    @Override
    public boolean canLog(String processTag) {
        try {
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "CheckinService:canLog Application tag to log: " + processTag);

            /**
             * Read the list of process tags for which logging is allowed.
             */
            String allowedProcessTags = Checkin.getProperty(mContentResolver,
                Checkin.Properties.Tag.PROCESS_TAGS);

            /**
             * We found nothing
             */
            if (allowedProcessTags == null) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "CheckinService:canLog No tags configured");
                }
                // A missing property denies every tag rather than allowing all of them.
                return false;
            }

            /**
             * "." means allow every process tag.
             */
            if (allowedProcessTags.length() == 1
                    && allowedProcessTags.equals(_processTags)) {
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, "CheckinService:canLog All Tags Allowed.");
                return true;
            }

            /**
             * Check if this tag is in the comma separated list or not.
             */
            String csAllowedProcessTags = new StringBuilder().append(",").append(
                allowedProcessTags).append(",").toString();
            // Wrapping both sides in commas makes the search match whole entries only: the
            // property "camera,gallery" becomes ",camera,gallery," and the tag "gallery" becomes
            // ",gallery,", which is found, while "gal" gives ",gal," and is not.
            String modifiedProcessTag = new StringBuilder().append(",").append(processTag).append(
                ",").toString();
            if (csAllowedProcessTags.indexOf(modifiedProcessTag) != -1) {
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, "CheckinService:canLog Logging allowed for process tag: "
                        + processTag);
                return true;
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, "CheckinService:canLog Logging blacklisted for process tag: "
                        + allowedProcessTags);
                return false;
            }
        } catch (Exception e) {
            Log.wtf(TAG, "CheckinService:canLog Exception thrown", e);
            return false;
        }
    }

    @Override
    public int getLogLevel() {
        try {
            String level = Checkin.getProperty(mContentResolver, Checkin.Properties.Tag.LOG_LEVEL);
            // parseInt throws on a null or non-numeric value, which leaves the previous cached
            // level in place.
            _logLevel = Integer.parseInt(level);
        } catch (Exception e) {
            // do nothing
        }
        return _logLevel;
    }

    @Override
    public void setLogLevel(int level) {
        // Levels outside VERBOSE..ASSERT are dropped silently; the cached level used by log
        // follows the new value only after the next getLogLevel call.
        if (level < Log.VERBOSE || level > Log.ASSERT)
            return;

        Checkin.setProperty(mContentResolver, Checkin.Properties.Tag.LOG_LEVEL, Integer
                .toString(level));
    }

    /**
     * Reentrancy check for Checkin Log.
     */
    private static final ThreadLocal<Integer> _inLog = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            _value = 0;
            return _value;
        }

        private int _value;
    };

    @Override
    public int log(int level, String tag, String msg) {
        /**
         * Log only if level is at least _logLevel and at most ASSERT
         */
        if (level < _logLevel || level > Log.ASSERT)
            return _logLevel;

        // A nonzero flag means this thread is already inside logEvent below, so a nested call
        // returns without logging.
        int reenter = _inLog.get();
        if (reenter != 0)
            return _logLevel;

        _inLog.set(1);

        try {
            Checkin.logEvent(mContentResolver, tag, msg, "processTags");
        } finally {
            // Cleared in finally so an exception from logEvent does not leave this thread unable
            // to log again.
            _inLog.set(0);
        }
        return _logLevel;
    }
}
