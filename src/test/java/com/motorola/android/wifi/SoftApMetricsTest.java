/*
 * Drives SoftApMetrics through one hotspot session and one daily report cycle, then reads back the
 * rows that CheckinStoreProvider captured under the MOT_WIFI_L1 tag and the counters kept in
 * MhsDailyStats. SoftApMetrics, SqlLiteHelper and the MhsOnStats/MhsOffStats/MhsDailyStats holders
 * keep state in static fields, and static fields outlive a single test. setUp therefore clears all
 * of them, so each test gets a fresh singleton and empty stats. Traffic is faked per interface
 * with ShadowInterfaceTrafficStats, and broadcasts are delivered by idling the main looper.
 * awaitEvents waits for an expected number of rows instead of reading once.
 */
package com.motorola.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syteza.stubs.CheckinStoreProvider;
import com.syteza.stubs.ShadowInterfaceTrafficStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInterfaceTrafficStats.class)
public class SoftApMetricsTest {

    private CheckinStoreProvider store;
    private Context context;

    @Before
    public void setUp() {
        // Installed before anything publishes, so that every row written by the code under test
        // can be read back through awaitEvents.
        store = CheckinStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        // Without these resets, getInstance would return the previous test's object, and the peak
        // client count and AP load of an earlier session would leak into this session's reports.
        ReflectionHelpers.setStaticField(SqlLiteHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SoftApMetrics.class, "mSoftApMetrics", null);
        SoftApMetrics.mMhsOnStats = null;
        SoftApMetrics.mMhsOffStats = null;
        SoftApMetrics.mMhsDailyStats = null;
        MhsOffStats.mMaxClientCnt = 0;
        MhsOnStats.mApLoad = null;
    }

    /**
     * The match includes the trailing semicolon of "[ID=<id>;", so waiting for MHS_ON cannot be
     * satisfied by a row whose ID merely starts with MHS_ON; count is how many such rows to wait
     * for.
     */
    private List<String> awaitEvents(String id, int count) throws InterruptedException {
        return store.awaitEvents("MOT_WIFI_L1", "[ID=" + id + ";", count);
    }

    /**
     * The config is WPA2-PSK on apBand 0; the MHS_ON row below expects these values to appear as
     * sec=WPA2_PSK and band=24G.
     */
    private static WifiConfiguration wpa2(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = "secret12";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        config.apBand = 0;
        return config;
    }

    @Test
    public void hotspotSession_reportsOnAndOffAndAddsToDailyTotals() throws Exception {
        SoftApMetrics metrics = SoftApMetrics.getInstance(context);
        // These are the baseline counters for wlan0 at switch-on; the off report is expected to
        // carry the differences from this baseline.
        ShadowInterfaceTrafficStats.setBytes("wlan0", 100, 200);
        // The package set here is expected back as pkg= in the MHS_ON row.
        CommonStatsAbstractClass.mPkg = "com.android.settings";
        metrics.reportOn(wpa2("\"ap\""), 6);

        // reportOn is expected to have created the off-stats holder, which collects client data
        // until reportOff.
        MhsOffStats off = SoftApMetrics.mMhsOffStats;
        // Two clients join and one leaves, so the peak is two clients at once; max_clnt_cnt=2
        // checks that peak.
        off.updateClientConnection(true, "AA:BB:CC:00:00:01");
        off.updateClientConnection(true, "DD:EE:FF:00:00:02");
        off.updateClientConnection(false, "AA:BB:CC:00:00:01");
        // Three calls name only two distinct MACs, written in mixed case, and the result is
        // clnt_cnt=2, so the count ignores case. The OUI list keeps the first three octets in
        // lower case: aa:bb:cc and dd:ee:ff.
        off.setUniqueClientCount("AA:BB:CC:00:00:01");
        off.setUniqueClientCount("dd:ee:ff:00:00:02");
        off.setUniqueClientCount("aa:bb:cc:00:00:01");
        // Bluetooth is on during the session; the off row expects bt_st=ON.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // An LTE data connection during the session is expected to show up as nw_types=4G.
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        metrics.listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        // The new counters 1100/5200 against the 100/200 baseline give deltas of 1000 and 5000.
        // The row expects rx_cnt=5000 and tx_cnt=1000, so the second counter is reported as rx and
        // the first as tx.
        ShadowInterfaceTrafficStats.setBytes("wlan0", 1100, 5200);
        metrics.reportOff(6);

        // Only the fixed tail of each row is compared, because the row head and the dur= value
        // depend on timing.
        String on = awaitEvents("MHS_ON", 1).get(0);
        assertTrue(on, on.endsWith(";sec=WPA2_PSK;band=24G;tout=0;mac_filter=false;cnf_change=None;"
                + "cnf_change_pkg=empty;pkg=com.android.settings;chan=6;load_24=empty;load_5=empty;]"));
        String off1 = awaitEvents("MHS_OFF", 1).get(0);
        assertTrue(off1, off1.contains(";max_clnt_cnt=2;nw_types=4G;bt_st=ON;dur="));
        assertTrue(off1, off1.endsWith(";rx_cnt=5000;tx_cnt=1000;clnt_cnt=2;"
                + "clnt_oui_id=aa:bb:cc, dd:ee:ff;]"));

        // The same session also feeds the daily totals: one successful switch-on, one switch-off
        // and the 5000 received bytes.
        MhsDailyStats daily = SoftApMetrics.mMhsDailyStats;
        assertEquals(1, daily.getLongKey("on_scss_cnt", 0));
        assertEquals(1, daily.getLongKey("off_cnt", 0));
        assertEquals(5000, daily.getLongKey("rx_cnt", 0));
        // Both sides are sorted before comparing, so the order in which the daily OUI list is
        // stored does not matter.
        assertEquals("aa:bb:cc,dd:ee:ff", String.join(",", sorted(
                daily.getStringKey("clnt_oui_id", "").split(","))));
    }

    private static List<String> sorted(String[] values) {
        List<String> list = new ArrayList<>(List.of(values));
        Collections.sort(list);
        return list;
    }

    @Test
    public void dailyReport_onBootAlarmAndCounters() throws Exception {
        SoftApMetrics metrics = SoftApMetrics.getInstance(context);
        // The alarm shadow lets the test inspect the repeating alarm that boot completion
        // schedules.
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger time is the coming midnight: today's 00:00 plus 86400000 ms (one
        // day). The alarm repeats every 86400000 ms on the RTC clock.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(midnight.getTimeInMillis() + 86400000L, alarm.getTriggerAtMs());
        assertEquals(86400000L, alarm.getIntervalMs());
        // Boot completion is also expected to publish one MHS_DAILY row straight away.
        assertEquals(1, awaitEvents("MHS_DAILY", 1).size());

        // Of the three entitlement failures, only the one recorded while APN_CHECK_STATE is 1 is
        // expected to count, which gives enttl_fail_cnt=1. The setting is still 1 when the report
        // is built, hence prov_check=true.
        metrics.setOnCount();
        Settings.Secure.putInt(context.getContentResolver(), "APN_CHECK_STATE", 0);
        metrics.entitleFailCount();
        metrics.entitleFailCount();
        Settings.Secure.putInt(context.getContentResolver(), "APN_CHECK_STATE", 1);
        metrics.entitleFailCount();
        // Sending the alarm's broadcast by hand publishes the second MHS_DAILY row. After that
        // row, on_cnt is expected to read back as 0 from the store.
        context.sendBroadcast(new Intent("checkin_mhsstats_daily_MOT_WIFI_L1"));
        shadowOf(Looper.getMainLooper()).idle();

        String daily = awaitEvents("MHS_DAILY", 2).get(1);
        assertTrue(daily, daily.contains(";on_cnt=1;prov_check=true;enttl_fail_cnt=1;"));
        assertEquals(0, SoftApMetrics.mMhsDailyStats.getLongKey("on_cnt", -1));

        // Shutdown is expected to cancel the daily alarm, leaving nothing scheduled.
        context.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void apLoad_allZeroIsEmpty() {
        MhsOnStats on = new MhsOnStats(context);
        // An all-zero load list is reported as "empty" for both bands.
        on.setApLoad(new ArrayList<>(Collections.nCopies(24, 0)));
        assertEquals("empty", on.get24ApLoad());
        assertEquals("empty", on.get5ApLoad());

        ArrayList<Integer> loads = new ArrayList<>(Collections.nCopies(24, 0));
        // A load of 5 at index 1 comes out first in the 13-value 2.4 GHz string, so that string is
        // built from indexes 1 to 13 and leaves index 0 out.
        loads.set(1, 5);
        on.setApLoad(loads);
        assertEquals("5,0,0,0,0,0,0,0,0,0,0,0,0", on.get24ApLoad());
    }
}
