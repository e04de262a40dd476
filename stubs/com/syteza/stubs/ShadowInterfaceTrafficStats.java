// Stand-in for the kernel's per-interface byte counters behind TrafficStats.getTxBytes(iface) and
// getRxBytes(iface), which throw on this machine: a Robolectric shadow of TrafficStats (keeping
// Robolectric's own for the rest) whose counters a test sets per interface, 0 until set.
package com.syteza.stubs;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

@Implements(TrafficStats.class)
public class ShadowInterfaceTrafficStats extends ShadowTrafficStats {

    private static final Map<String, long[]> counters = new HashMap<String, long[]>();

    /** Sets the totals that the interface has sent and received since boot. */
    public static void setBytes(String iface, long txBytes, long rxBytes) {
        counters.put(iface, new long[] { txBytes, rxBytes });
    }

    @Implementation
    protected static long getTxBytes(String iface) {
        long[] c = counters.get(iface);
        return c == null ? 0 : c[0];
    }

    @Implementation
    protected static long getRxBytes(String iface) {
        long[] c = counters.get(iface);
        return c == null ? 0 : c[1];
    }

    @Resetter
    public static void resetCounters() {
        counters.clear();
        ShadowTrafficStats.restoreDefaults();
    }
}
