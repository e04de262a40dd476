/*
 * Drives MotoWifiMetrics through its connect, disconnect, daily, roaming and stall paths. It
 * checks the checkin events published under tag MOT_WIFI_L1, the daily rows kept in MhsDailyStats
 * and a DropBox entry. setUp forces a userdebug build, installs a fresh event store, and clears
 * the database helper and the class's static singletons, connection flag and roam retry count. It
 * also sets up one connected network whose WifiInfo every test reuses. The tests wait for events
 * through awaitEvents and poll daily rows rather than assume they are written during the call.
 */
package com.motorola.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.DropBoxManager;
import android.os.Looper;

import com.syteza.stubs.CheckinStoreProvider;
import com.syteza.stubs.ShadowDropBoxTags;
import com.syteza.stubs.ShadowInterfaceTrafficStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import sun.misc.Unsafe;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowInterfaceTrafficStats.class, ShadowDropBoxTags.class })
public class MotoWifiMetricsTest {

    private CheckinStoreProvider store;
    private Context context;
    private WifiInfo info;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        store = CheckinStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SqlLiteHelper.class, "mInstance", null);
        for (String field : new String[] { "mWifiMetrics", "mWifiStats", "mWifiConnStats",
                "mWifiDisConnStats" }) {
            ReflectionHelpers.setStaticField(MotoWifiMetrics.class, field, null);
        }
        ReflectionHelpers.setStaticField(MotoWifiMetrics.class, "wasWifiConnected", false);
        ReflectionHelpers.setStaticField(MotoWifiMetrics.class, "roamRetries", 0);
        MotoWifiMetrics.getP2pStates();

        info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        // Only the first three octets, "aa:bb:cc", appear as bssid_prefix in the connect event.
        shadowOf(info).setBSSID("aa:bb:cc:00:11:22");
        shadowOf(info).setRssi(-60);
        // 2437 MHz is 2.4 GHz channel 6, which the connect event reports as ch=6.
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private List<String> awaitEvents(String id, int count) throws InterruptedException {
        // Waits until the store holds count events under MOT_WIFI_L1 whose body starts with this
        // ID, then returns them.
        return store.awaitEvents("MOT_WIFI_L1", "[ID=" + id + ";", count);
    }

    private static WifiConfiguration psk() {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    // count is the running total of CONNECT events, since the store keeps those from earlier
    // sessions in the same test.
    private void connect(MotoWifiMetrics metrics, int count) throws InterruptedException {
        MotoWifiMetrics.WifiConnStats conn = metrics.getWifiConnStats();
        conn.mPkg = "com.example.app";
        conn.setConfig(psk());
        metrics.logWifiConnection(info, conn);
        assertEquals(count, awaitEvents("CONNECT", count).size());
    }

    @Test
    public void connectAndDisconnect_publishEventsAndUpdateDailyRows() throws Exception {
        MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
        ShadowInterfaceTrafficStats.setBytes("wlan0", 10, 20);
        connect(metrics, 1);
        // The disconnect event reports the change between the two byte snapshots: 520 - 20 = 500
        // as wlan_rx_cnt and 110 - 10 = 100 as wlan_tx_cnt.
        ShadowInterfaceTrafficStats.setBytes("wlan0", 110, 520);
        // Reason code 3 appears as reason_code in the disconnect event and as "3,1" in the
        // ds_dcon_code daily row.
        metrics.getWifiStats().setReasonCode(3);
        metrics.logWifiDisConnection(info, metrics.getWifiDisConnStats());

        String connect = awaitEvents("CONNECT", 1).get(0);
        assertTrue(connect, connect.contains(";ver=1.1;"));
        // The bluetooth value varies between runs, so the expected suffix copies whatever follows
        // the last '=' in the event itself.
        assertTrue(connect, connect.endsWith(";sec=WPA_PSK;ch=6;scan_avail=false;band=AUTO;"
                + "pkg=com.example.app;mode=n;sim_aka_cnt=0;ssid=\"home\";bssid_prefix=aa:bb:cc;"
                + "supplicant=COMPLETED;rssi=-60;link_speed=72;bluetooth=" + connect.substring(
                connect.lastIndexOf('=') + 1)));
        String disconnect = awaitEvents("DISCONNECT", 1).get(0);
        // No package was set on the disconnect stats, and the event shows pkg=Default. The P2P
        // counters are zero with no P2P states recorded.
        assertTrue(disconnect, disconnect.contains(";pkg=Default;tdls_use=false;wlan_rx_cnt=500;"
                + "wlan_tx_cnt=100;p2p_rx_cnt=0;p2p_tx_cnt=0;p2p_states=empty;"));
        assertTrue(disconnect, disconnect.endsWith(";reason_code=3;totalduration=0;]"));

        MhsDailyStats rows = new MhsDailyStats(context);
        // Each daily counter reflects the single session, and wlan_rx_cnt matches the event's 500.
        assertEquals(1, rows.getLongKey("con_cnt", 0));
        assertEquals(1, rows.getLongKey("dcon_cnt", 0));
        assertEquals(500, rows.getLongKey("wlan_rx_cnt", 0));
        assertEquals("3,1", rows.getStringKey("ds_dcon_code", ""));
        // ds_con_pkg holds the connecting package, a colon and further data, so only the prefix is
        // checked.
        assertTrue(rows.getStringKey("ds_con_pkg", "").startsWith("com.example.app:"));
    }

    @Test
    public void userBuild_reportsOnlyCarrierSsids() throws Exception {
        // The value is saved so that finally restores it; otherwise later tests in the JVM would
        // run with the user-build setting.
        boolean debug = ReflectionHelpers.getStaticField(MotoWifiMetrics.class, "DEBUG");
        setDebug(false);
        try {
            MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
            connect(metrics, 1);
            metrics.logWifiDisConnection(info, metrics.getWifiDisConnStats());
            assertEquals(1, awaitEvents("DISCONNECT", 1).size());
            // The first session on "home" must report ssid=none in both its events. The SSID then
            // changes to a name that the next connect event shows in clear.
            shadowOf(info).setSSID("attwifi");
            // 2 includes the first session's connect still held in the store.
            connect(metrics, 2);

            List<String> connects = awaitEvents("CONNECT", 2);
            assertTrue(connects.get(0), connects.get(0).contains(";ssid=none;"));
            String disconnect = awaitEvents("DISCONNECT", 1).get(0);
            assertTrue(disconnect, disconnect.contains(";ssid=none;"));
            assertTrue(connects.get(1), connects.get(1).contains(";ssid=\"attwifi\";"));
        } finally {
            setDebug(debug);
        }
    }

    /** DEBUG is a static final read from ro.build.type once, so a user build is set in place. */
    private static void setDebug(boolean debug) throws Exception {
        // Unsafe writes straight into the static field's storage, which Field.set refuses for a
        // static final field.
        Field field = MotoWifiMetrics.class.getDeclaredField("DEBUG");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), debug);
    }

    @Test
    public void dailyAlarm_reportsNonZeroCountersAndClears() throws Exception {
        MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
        // The test expects recordAssocReject to give arc=1 and recordDHCPConnectionFaiures(2) to
        // give dfc=2 in the daily event.
        MotoWifiMetrics.mStaDailyStats.recordAssocReject();
        MotoWifiMetrics.mStaDailyStats.recordDHCPConnectionFaiures(2);
        // Eleven triggers from one package are expected to appear as scan_by=com.a,11.
        for (int i = 0; i < 11; i++) {
            metrics.recordScanTrigger("com.a");
        }
        MhsDailyStats rows = new MhsDailyStats(context);
        // The scan_by row is not assumed to be written during recordScanTrigger. This loop polls
        // for up to 100 × 50 ms = 5 s before the alarm is sent, so the report includes it.
        for (int i = 0; i < 100 && rows.getStringKey("scan_by", "").isEmpty(); i++) {
            Thread.sleep(50);
        }

        // Sending this action and idling the main looper runs the daily receiver, which publishes
        // STA_DAILY and resets the counters.
        context.sendBroadcast(new Intent("checkin_stastats_daily_MOT_WIFI_L1"));
        shadowOf(Looper.getMainLooper()).idle();
        String daily = awaitEvents("STA_DAILY", 1).get(0);
        // Only non-zero counters follow apkvercode; the other daily fields are left out of the
        // event.
        assertTrue(daily, daily.endsWith(";apkvercode=;dfc=2;arc=1;scan_by=com.a,11;]"));
        // arc reads 0 rather than the default -1, so the row is reset in place, not removed.
        assertEquals(0, rows.getLongKey("arc", -1));
    }

    @Test
    public void roamingStallAndPerEvents_carryTheirFields() throws Exception {
        MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
        MotoWifiMetrics.WifiStats stats = metrics.getWifiStats();
        metrics.reportLFRmetrics(info, stats, "lfr evt PREAUTH_INIT x aabbcc001122");
        // Advancing the main looper's clock by 1500 ms between the PREAUTH_INIT and handover lines
        // yields wifi_roam_period=1500, so the roam period is timed on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        metrics.reportLFRmetrics(info, stats,
                "lfr evt PREAUTH_HANDOVER HANDOVER_CONNECT aabbcc001122");
        // The stall event shows the BSSID with colons, as WifiInfo holds it, while the roam event
        // shows the unseparated hex from the log line in brackets.
        metrics.reportDxeStall(info, stats);
        metrics.reportPERIssue(stats);

        // The trailing space is part of the expected ID, since the prefix must be followed
        // directly by ';'.
        String roam = awaitEvents("WIFI_ROAM_ISSUES ", 1).get(0);
        assertTrue(roam, roam.endsWith(";wifi_ssid=\"home\";wifi_bssid=[aabbcc001122];"
                + "wifi_rssi=-60;wifi_cap_port_state=0;wifi_display_state=true;"
                + "wifi_laststall_timegap=0;wifi_roam_aps_count=0;"
                + "wifi_roaming_state=Handover_Success;wifi_roam_period=1500;]"));
        String dxe = awaitEvents("WIFI_L2_TX_RX_ISSUE", 1).get(0);
        assertTrue(dxe, dxe.contains(";ver=0.1;"));
        // With no DNS server or gateway set up, the fields hold the literal texts "DNS empty" and
        // "GW_ADDR empty".
        assertTrue(dxe, dxe.endsWith(";wifi_ssid=\"home\";"
                + "wifi_bssid=aa:bb:cc:00:11:22;wifi_rssi=-60;wifi_dns=DNS empty;"
                + "wifi_gw_add=GW_ADDR empty;wifi_cap_port_state=0;wifi_display_state=true;"
                + "wifi_laststall_timegap=0;]"));
        // Only one PER threshold event is expected; its fields are not checked.
        assertEquals(1, awaitEvents("WIFI_PER_THRESHOLD", 1).size());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void suspiciousDisconnect_addsOneDropBoxEntryADay() throws Exception {
        ShadowDropBoxTags.enableTag("WIFI_CLASS_D_DIAGNOSTICS");
        DropBoxManager dropBox = context.getSystemService(DropBoxManager.class);
        MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
        // Each of two sessions connects, marks the link connected, and disconnects with reason
        // code 2.
        for (int session = 1; session <= 2; session++) {
            connect(metrics, session);
            metrics.getWifiStats().setWifiConnectedState();
            metrics.getWifiStats().setReasonCode(2);
            metrics.logWifiDisConnection(info, metrics.getWifiDisConnStats());
            assertEquals(session, awaitEvents("DISCONNECT", session).size());
        }

        DropBoxManager.Entry entry = dropBox.getNextEntry("WIFI_CLASS_D_DIAGNOSTICS", 0);
        // The entry text ends with reason code 2, RSSI -60 and the quoted SSID, among other
        // fields, followed by a blank line.
        assertTrue(entry.getText(1024), entry.getText(1024).endsWith(",2,-60,\"home\",0,-60\n\n"));
        // No entry is newer than the first one, so the second suspicious disconnect on the same
        // day added nothing.
        assertNull(dropBox.getNextEntry("WIFI_CLASS_D_DIAGNOSTICS", entry.getTimeMillis()));
    }

    @Test
    public void securityKey_namesTheEapMethod() {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
        // For a WPA_EAP configuration, the key names the EAP method instead of the key management
        // type.
        assertEquals("PEAP", MotoWifiMetrics.securityKey(config));
        config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
        assertEquals("TTLS", MotoWifiMetrics.securityKey(config));
        // A PSK configuration must not fall back to "UKNOWN"; the connect event above shows it as
        // WPA_PSK.
        assertFalse(MotoWifiMetrics.securityKey(psk()).equals("UKNOWN"));
    }
}
