// Stand-in for the device's native KPI library (libkpinativelog), which this machine lacks: a
// Robolectric shadow of the natives that com.motorola.kpi.Kpi6paTop declares. It samples this
// process's CPU time and thread count from /proc/self, keeps the samples of each sampler, and logs
// them on print; kpi_native_log logs the CPU time used since the previous call.
package com.syteza.stubs;

import android.util.Log;

import com.motorola.kpi.Kpi6paTop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@Implements(value = Kpi6paTop.class, isInAndroidSdk = false)
public class ShadowKpiNativeLog {
    private static final String LOG_TAG = "KPI-6PA-TOP";

    @RealObject
    private Kpi6paTop realTop;

    private boolean withThreads;
    private final List<String> samples = new ArrayList<String>();

    /** Lines printed by printTopInfo and kpi_native_log, newest last. */
    public static final List<String> printed = new ArrayList<String>();

    /** CPU ticks (user + system) this process has used, or -1 where /proc is not readable. */
    static long cpuTicks() {
        try {
            String stat = new String(Files.readAllBytes(new File("/proc/self/stat").toPath()));
            // Fields after the command name, which is in parentheses: utime and stime are the
            // 12th and 13th of them.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return -1;
        }
    }

    private static int threadCount() {
        String[] tasks = new File("/proc/self/task").list();
        return tasks == null ? -1 : tasks.length;
    }

    private static void print(String line) {
        printed.add(line);
        Log.i(LOG_TAG, line);
    }

    @Implementation
    protected void newTopInfo(int withThreadsInfo) {
        withThreads = withThreadsInfo != 0;
        samples.clear();
        ReflectionHelpers.setField(realTop, "topInfo", System.identityHashCode(this) | 1);
    }

    @Implementation
    protected void clearTopInfo() {
        samples.clear();
    }

    @Implementation
    protected void freeTopInfo() {
        samples.clear();
        ReflectionHelpers.setField(realTop, "topInfo", 0);
    }

    @Implementation
    protected void readTopInfo(long elapsedRealtime) {
        String sample = "t=" + elapsedRealtime + " cpu=" + cpuTicks();
        if (withThreads) {
            sample += " threads=" + threadCount();
        }
        samples.add(sample);
    }

    @Implementation
    protected void printTopInfo() {
        for (int i = 0; i < samples.size(); i++) {
            print("sample " + i + ": " + samples.get(i));
        }
    }

    @Implementation
    protected static long kpi_native_log(String tag, long res_mon) {
        long now = cpuTicks();
        print(tag + " cpu=" + now + " delta=" + (now - res_mon));
        return now;
    }

    @Implementation
    protected static int kpi_native_get_debug_level() {
        return Kpi6paTop.KPI_LOG_LEVEL_0;
    }
}
