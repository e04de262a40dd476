/*
 * Times one launch at a time and sums its duration per component and per kind. start records the
 * pending component, its start uptime and whether it came from an existing task; newProc and
 * newApp mark it as needing a new process. displayed classifies the launch, adds its uptime minus
 * the start to that component's Stats and clears it; suspend clears it without counting. saveStats
 * turns the totals into one CheckinEvent with a count field and, per component, a Segment holding
 * _cnt, _avg and _max values for each kind. Every entry point is synchronized on the handler, so
 * callbacks from different threads share one consistent pending launch.
 */
package com.motorola.kpi;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;
import com.motorola.data.event.api.Segment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-component launch statistics from the activity manager's launch milestones. A launch runs
 * from start to displayed; it is cold when a new process was started for it, hot when an existing
 * task was brought to front, warm otherwise. saveStats publishes the totals as one check-in event
 * with a segment per component.
 */
class LaunchCheckinHandler {
    private static final String TAG = "LaunchCheckinHandler";

    /**
     * Tag, event name and version passed to every CheckinEvent that saveStats builds.
     */
    static final String CHECKIN_TAG = "MOT_LAUNCH";
    static final String CHECKIN_EVENT = "LAUNCH_STATS";
    static final String CHECKIN_VERSION = "1.0";

    /**
     * Kind names; each becomes the prefix of a segment attribute, as in cold_cnt.
     */
    static final String COLD = "cold";
    static final String WARM = "warm";
    static final String HOT = "hot";

    private static final class Stats {
        /**
         * Maps each kind to an array of count, total duration and maximum duration; kinds keep the
         * order in which they were first seen.
         */
        final Map<String, long[]> byKind = new LinkedHashMap<String, long[]>();

        void add(String kind, long duration) {
            long[] countTotalMax = byKind.get(kind);
            if (countTotalMax == null) {
                countTotalMax = new long[3];
                byKind.put(kind, countTotalMax);
            }
            countTotalMax[0]++;
            countTotalMax[1] += duration;
            countTotalMax[2] = Math.max(countTotalMax[2], duration);
        }
    }

    private final ContentResolver mResolver;
    /**
     * Keyed by ComponentName.flattenToShortString; insertion order fixes the order of the segments
     * in the event.
     */
    private final Map<String, Stats> mStats = new LinkedHashMap<String, Stats>();

    /**
     * The one launch being timed, or null when there is none. start overwrites it, so when
     * launches overlap only the last is kept.
     */
    private ComponentName mPending;
    /**
     * Uptime passed to start; displayed subtracts it from its own uptime argument.
     */
    private long mStartTime;
    private boolean mFromExistingTask;
    private boolean mNewProcess;

    LaunchCheckinHandler(Context context) {
        mResolver = context.getContentResolver();
    }

    /** A launch of comp begins; a launch still pending is dropped. */
    synchronized void start(ComponentName comp, long uptime, boolean fromExistingTask) {
        mPending = comp;
        mStartTime = uptime;
        mFromExistingTask = fromExistingTask;
        // Cleared so that a process started for an earlier launch does not make this one cold.
        mNewProcess = false;
    }

    /** A process was started while a launch was pending: that launch is cold. */
    synchronized void newProc(String processName, long uptime) {
        // Any process start counts while a launch is pending; processName is not compared with the
        // pending component.
        if (mPending != null) {
            mNewProcess = true;
        }
    }

    /** The pending launch's activity is being started in a freshly attached application. */
    synchronized void newApp(ComponentName comp, long uptime) {
        // Unlike newProc, this needs the component to match the pending one.
        if (mPending != null && mPending.equals(comp)) {
            mNewProcess = true;
        }
    }

    /** The pending launch's first frame was drawn: its time is counted. */
    synchronized void displayed(ComponentName comp, long uptime) {
        // Ignored when nothing is pending or a different component is displayed, so a frame from a
        // launch that start has replaced is not counted.
        if (mPending == null || !mPending.equals(comp)) {
            return;
        }
        // Cold takes precedence over hot: a launch from an existing task that still needed a new
        // process counts as cold. Warm is left for the case where neither flag is set.
        String kind = mNewProcess ? COLD : (mFromExistingTask ? HOT : WARM);
        String key = comp.flattenToShortString();
        Stats stats = mStats.get(key);
        if (stats == null) {
            stats = new Stats();
            mStats.put(key, stats);
        }
        // The duration is the difference of the two uptimes: a start at 1000 and a display at 1450
        // add 450 to the total and 1 to the count.
        stats.add(kind, uptime - mStartTime);
        // Cleared so that a repeated displayed call for the same component is not counted twice.
        mPending = null;
    }

    /** The pending launch of comp was interrupted before it was displayed. */
    synchronized void suspend(ComponentName comp, long uptime) {
        if (mPending != null && mPending.equals(comp)) {
            mPending = null;
        }
    }

    /**
     * Publishes the statistics gathered so far, stamped with wallClock, when there are any; reset
     * then clears them.
     */
    synchronized void saveStats(long wallClock, boolean reset) {
        // No event is published when nothing has been gathered.
        if (mStats.isEmpty()) {
            return;
        }
        try {
            CheckinEvent event = new CheckinEvent(CHECKIN_TAG, CHECKIN_EVENT, CHECKIN_VERSION,
                    wallClock);
            // The number of components, which equals the number of segments added below.
            event.setValue("comps", mStats.size());
            for (Map.Entry<String, Stats> entry : mStats.entrySet()) {
                Segment segment = new Segment(entry.getKey());
                for (Map.Entry<String, long[]> kind : entry.getValue().byKind.entrySet()) {
                    long[] countTotalMax = kind.getValue();
                    segment.setValue(kind.getKey() + "_cnt", countTotalMax[0]);
                    // Integer division truncates: a total of 1001 over a count of 2 gives 500. The
                    // count is never 0, because an array exists only after add has incremented it.
                    segment.setValue(kind.getKey() + "_avg", countTotalMax[1] / countTotalMax[0]);
                    segment.setValue(kind.getKey() + "_max", countTotalMax[2]);
                }
                event.addSegment(segment);
            }
            event.publish(mResolver);
        } catch (Exception e) {
            Log.e(TAG, "Can't save launch stats: " + e);
            return;
        }
        // Without a reset the totals keep growing, and each save publishes them in full again.
        if (reset) {
            mStats.clear();
        }
    }
}
