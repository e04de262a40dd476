/*
 * Drives the static Kpi6paTop logger under Robolectric. ShadowKpiNativeLog collects native output
 * in its printed list, and ShadowLog collects Android log lines by tag. Each test starts from the
 * state that setUp forces through reflection, then checks which calls reach the Android log, the
 * native log or the checkin store at a given DEBUG_6PA_KPI level. The launch test relies on
 * Robolectric's clock standing still, so times read inside the logger and in the test agree to the
 * millisecond.
 */
package com.motorola.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import com.syteza.stubs.CheckinStoreProvider;
import com.syteza.stubs.ShadowKpiNativeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKpiNativeLog.class)
public class Kpi6paTopTest {

    private CheckinStoreProvider store;

    @Before
    public void setUp() {
        store = CheckinStoreProvider.install();
        ShadowKpiNativeLog.printed.clear();
        // Kpi6paTop keeps these in static fields, which outlive a single test, so the sampler list
        // and the collected launch stats are reset before each one. Setting the library flag to
        // true lets code that checks it go on to the shadowed native log.
        ReflectionHelpers.setStaticField(Kpi6paTop.class, "listKpi6paTop", new ArrayList<>());
        ReflectionHelpers.setStaticField(Kpi6paTop.class, "mLaunchStats", null);
        ReflectionHelpers.setStaticField(Kpi6paTop.class, "mLibKpiLoaded", true);
        Kpi6paTop.DEBUG_6PA_KPI = Kpi6paTop.KPI_LOG_LEVEL_4;
    }

    private static int logs(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void launchMilestones_areLoggedAndSavedAsStats() {
        ComponentName comp = new ComponentName("com.example", "com.example.Main");
        Kpi6paTop.setContext(RuntimeEnvironment.getApplication());

        Kpi6paTop.log(Kpi6paTop.Tag.AMS1A, new Intent("go"));
        Kpi6paTop.log(Kpi6paTop.Tag.AMS101, comp);
        Kpi6paTop.log(Kpi6paTop.Tag.AMS102, "com.example");
        // The clock doesn't advance by itself, so this end time lies exactly 250 ms after any time
        // the earlier calls read. That is the cold_avg and cold_max the checkin row expects.
        Kpi6paTop.log(Kpi6paTop.Tag.AMS8, comp, SystemClock.uptimeMillis() + 250);
        assertEquals(1, logs("KPI-6PA-AMS-1"));
        assertTrue(ShadowLog.getLogsForTag("KPI-6PA-RES-1").get(0).msg
                .matches("\\d+ startActivity IM:(\\d+, \\d+)? IS:(\\d+, \\d+)?"));
        assertEquals(1, logs("KPI-6PA-AMS-8"));
        assertTrue(ShadowKpiNativeLog.printed.get(0).startsWith("AMS1A cpu="));

        // The checkin row is looked for only after the context is cleared, the step this test
        // relies on to write the collected stats. comps=1 and cold_cnt=1 show the four calls
        // counted as one cold launch of com.example/.Main.
        Kpi6paTop.setContext(null);
        List<String> rows = store.events(LaunchCheckinHandler.CHECKIN_TAG);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(
                "comps=1;][ID=com.example/.Main;cold_cnt=1;cold_avg=250;cold_max=250;]"));
    }

    @Test
    public void levels_gateLogsAndNativeSampling() {
        Kpi6paTop.DEBUG_6PA_KPI = Kpi6paTop.KPI_LOG_LEVEL_2;
        Kpi6paTop.log(Kpi6paTop.Tag.WMS2, "anim", "animator");
        Kpi6paTop.log(Kpi6paTop.Tag.AT1, "token");
        Kpi6paTop.log(Kpi6paTop.Tag.AT2, "info");
        assertEquals(0, logs("KPI-6PA-WMS-2"));
        assertEquals(1, logs("KPI-6PA-AT-1"));
        assertEquals(0, logs("KPI-6PA-AT-2"));
        // Only AT1 reaches the Android log at level 2, yet two of the three calls still reach the
        // native log.
        assertEquals(2, ShadowKpiNativeLog.printed.size());

        ArrayList<String> args = new ArrayList<>(Arrays.asList("--runtime", "--nice-name=com.x"));
        assertEquals("com.x", Kpi6paTop.Kpi6paZy1(args));
        Kpi6paTop.DEBUG_6PA_KPI = Kpi6paTop.KPI_LOG_LEVEL_0;
        // At level 0 the same arguments give null instead of the value after --nice-name=.
        assertNull(Kpi6paTop.Kpi6paZy1(args));
    }

    @Test
    public void topSampler_startsAppendsAndPrintsOnce() {
        Kpi6paTop top = Kpi6paTop.make("launch");
        assertSame(top, Kpi6paTop.make("launch"));
        assertSame(top, Kpi6paTop.get("launch"));

        top.start(true, "intent");
        top.append();
        top.print();
        // The second print adds nothing: there are two entries in all, the second being the sample
        // line for the single append.
        top.print();
        assertEquals(2, ShadowKpiNativeLog.printed.size());
        assertTrue(ShadowKpiNativeLog.printed.get(1), ShadowKpiNativeLog.printed.get(1)
                .matches("sample 1: t=\\d+ cpu=-?\\d+ threads=-?\\d+"));

        top.start(false, "again");
        top.print();
        // After a restart, one more print adds exactly one entry.
        assertEquals(3, ShadowKpiNativeLog.printed.size());

        assertTrue(Kpi6paTop.remove("launch"));
        assertNull(Kpi6paTop.get("launch"));
        // remove reports whether the name was registered, so a second call gives false.
        assertFalse(Kpi6paTop.remove("launch"));
    }
}
