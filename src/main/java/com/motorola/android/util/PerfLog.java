package com.motorola.android.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * A utility class to trace the performance of a task as a sequence of steps.
 * The class is not designed to be thread safe.
 */
public class PerfLog {
    static final String TAG = "PerfLog";

    /**
     * All stored times are System.nanoTime() in milliseconds, so only differences between them
     * mean anything, not wall-clock time.
     */
    private static final long NANOS_PER_MS = 1000000;   // nanoseconds to milliseconds.

    // Configuration

    static final int PERF_SAMPLES = 100; // buffer the last set of samples.

    static final int PRINT_TEMP_SIZE = 80; // initial size of the print buffer.
    
    // State    
    long mSampleStart = 0;  // Timer for the current performance sample.
    long mSampleEnd = 0;    // Last timer value reported

    long[] mSampleStarts;    // Sample start times.(in milliseconds).
    long[] mSampleEnds;      // Sample end times. (in milliseconds).
    StringBuilder[] mSampleInfos; // Sample information, if any.
    StringBuilder mSampleInfo = null;  // Sample information of the current sample.
    /**
     * Kept below PERF_SAMPLES between calls: reaching it triggers flushSamples(), which resets it
     * to 0.
     */
    int mSampleIndex = 0; // Position to add samples.

    public boolean mEnabled = false; // Performance sampling enabled.
    public String mId; // id for this sampler.

    // Log printing:
    // Capture in a single byte array to allow to be re-used for all logging.
    ByteArrayOutputStream mTempStream;     // used in printf
    PrintStream mTempPrintStream;
    
    public PerfLog(String filename) {
        if (filename != null) {
            mId = filename;
        } else {
            // A null filename gives an empty id, so log lines never print "null".
            mId = "";
        }
    }

    /**
     * Enables profiling on the existence of a configured file name.
     *
     * @param context A non-null context.
     * @param filename The name of the file to check for.
     */
    public void enableOnFileExists(Context context, String filename) {
        try {
            File filesFile = new File(context.getFilesDir(), filename);
            File localFile = new File("/data/local", filename);

            if ((filesFile != null && filesFile.exists()) ||
                (localFile != null && localFile.exists()))  {
                // Only this method sets mEnabled to true. Removing the file later does not disable
                // profiling.
                mEnabled = true;
                Log.d(TAG, "Logging enabled: " + mId);
            }
        } catch (Exception ex) {
            // Do nothing.
        }
    }

    /**
     * Starts a sample that will be complete on the next event.
     */
    public void startSample(boolean append) {
        startSample(System.nanoTime() / NANOS_PER_MS, append);
    }

    /**
     * Starts a sample at the time given. 
     * While a sample is active, a later start time replaces it only when appending.
     */
    public void startSample(long start, boolean append) {
        // Ignore calls to add to an ongoing sample if the start time
        // is before the last one, or to start a sample that is already
        // started and extended.
        if (mEnabled && (!sampleStarted() || (append && start > mSampleStart))) {
            // Starts only when enabled and either no sample is active or an append carries a later
            // start. The start is clamped to the last end: last end 1000 and start 990 give 1000,
            // so samples never overlap.
            try {
                // Don't start before the end time of the last sample.
                mSampleStart = mSampleEnd > start ? mSampleEnd : start;
                if (mSampleInfo != null && mSampleInfo.length() > 0) {
                    // Separate the info of the restarted sample.
                    mSampleInfo.append(":");
                }
            } catch (Exception ex) {
                Log.d(TAG, "Error collecting performance measurements: " + mId + ex);
                // On any error disable profiling consistently until reset.
                mEnabled = false;
            }
        }
    }
    
    /**
     * Cancels a sample that will not be completed.
     */
    public void cancelSample() {
        // 0 is the "no active sample" marker that sampleStarted() tests.
        mSampleStart = 0;
        if (mSampleInfo != null) {
            mSampleInfo.setLength(0);
        }
    }

    /**
     * Returns if a performance sample is active.
     */
    public boolean sampleStarted() {
        return mSampleStart != 0;
    }

    /**
     * Finishes the sample and buffers its data, flushing the buffer to the log
     * when it is full.
     */
    public void finishSample() {
        if (mEnabled) {
            try {
                long astart = mSampleStart;
                long anow = System.nanoTime() / NANOS_PER_MS;

                // The sample is still recorded with start 0, so its duration is the raw timer
                // value.
                if (astart == 0) {
                    Log.d(TAG, "Performance sample finish without start");
                }

                mSampleEnd = anow;
                mSampleStart = 0; // close. clear start.

                // Step 1: Buffer the data.
                if (null == mSampleStarts) {
                    // Buffers are allocated lazily on the first finished sample.
                    mSampleStarts = new long[PERF_SAMPLES];
                    mSampleEnds = new long[PERF_SAMPLES];
                    mSampleInfos = new StringBuilder[PERF_SAMPLES];
                }
                mSampleStarts[mSampleIndex] = astart;
                mSampleEnds[mSampleIndex] = anow;
                // The builder is stored by reference, not copied. Slot and current info share it
                // until the next line replaces mSampleInfo.
                mSampleInfos[mSampleIndex] = mSampleInfo;
                ++mSampleIndex;

                // Step 2: if full, dump the data to the log.
                if (mSampleIndex >= PERF_SAMPLES) {
                    // After a flush mSampleIndex is 0, so the next line reads slot 0, never past
                    // the array.
                    flushSamples();
                }

                // Step 3: Reuse the builder of the next slot, if any, cleared to zero length.
                mSampleInfo = mSampleInfos[mSampleIndex];
                if (mSampleInfo != null) {
                    mSampleInfo.setLength(0);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Error collecting performance measurements: " + mId + ex);
                // On any error disable profiling consistently until reset.
                mEnabled = false;
            }
        }
    }
    
    /**
     * Adds a string to the sample information.
     */
    public void addSampleInfo(String info) {
        if (mEnabled) {
            try {
                if (mSampleInfo == null) {
                    // Later calls append with no separator; only a restart inserts ":".
                    mSampleInfo = new StringBuilder(info);
                } else {
                    mSampleInfo.append(info);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Error adding sample info: " + mId + ex);
            }
        }
    }

    /**
     * Flushes the buffered performance data to the log.
     */
    public void flushSamples() {
        // Nothing is printed while disabled or with no samples buffered.
        if (mEnabled && mSampleIndex > 0) {
            try {
                final long dstart = System.nanoTime() / NANOS_PER_MS;
                if (mTempStream == null) {
                    // One stream is created and reused for every line. It is reset before each
                    // printf so each Log.d gets only its own row.
                    mTempStream = new ByteArrayOutputStream(PRINT_TEMP_SIZE);
                    mTempPrintStream = new PrintStream(mTempStream);
                }
                final ByteArrayOutputStream bs = mTempStream;
                final PrintStream ps = mTempPrintStream;
                long max = 0; // long in-case the value is excessive (avoid overflow)
                // Welford's running mean and variance. For durations 2 and 4: mean goes 2, then 3,
                // and m2 goes 0, then 2, so the stddev is sqrt(2/1) ≈ 1.41.
                double n = 0, mean = 0, m2 = 0; // Running variance
                Log.d(TAG, "Dumping: " + mId); // Start on a new line
                Log.d(TAG, "   Frame, Duration,    Start,      End, Info");
                for (int i = 0; i < mSampleIndex; ++i) {
                    final long duration = mSampleEnds[i] - mSampleStarts[i];
                    // Variance calculation
                    n += 1;
                    final double delta = duration - mean;
                    mean += delta / n;
                    m2 += delta * (duration - mean);
                    // Find max
                    if (duration > max) {
                        max = duration;
                    }
                    bs.reset();
                    ps.printf("   %5d, %8d, %8d, %8d", i, duration, mSampleStarts[i], mSampleEnds[i]);
                    final StringBuilder info = mSampleInfos[i];
                    if (info != null && info.length() > 0) {
                        ps.append(", ").append(info);
                    }
                    ps.append("\n");
                    Log.d(TAG, bs.toString());
                }
                // Sample standard deviation (n-1). With fewer than two samples it is reported as
                // 0.
                final double stddev = (n < 2) ? 0 : Math.sqrt(m2 / (n-1));
                bs.reset();
                ps.printf("Average=%.2f, Max=%d, Stddev=%.2f : %s", mean, max, stddev, mId);
                Log.d(TAG, bs.toString());
                // Move the start of a running sample later by the time spent doing the logging.
                if (0 != mSampleStart) {
                    // Shifts an active sample's start by the time spent logging so that time is
                    // not counted. When called from finishSample() no sample is active.
                    mSampleStart += (System.nanoTime() / NANOS_PER_MS - dstart);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Failed while writing log: " + mId + ex);
            } finally {
                // Reset even when logging fails, so those samples are dropped rather than retried.
                // Array contents are overwritten, not cleared.
                mSampleIndex = 0;
            }
        }
    }
}
