/*
 * Records station connects, disconnects and scan triggers through StaDailyStats, then reads the
 * stored strings back from a separate MhsDailyStats over the same database. The tests check that
 * an entry keyed by a reason code or package name is counted only under its exact key, even when
 * another key contains it. setUp clears the cached SqlLiteHelper so that each test starts from an
 * empty store.
 */
package com.motorola.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StaDailyStatsTest {

    private Context context;
    private StaDailyStats daily;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SqlLiteHelper.class, "mInstance", null);
        daily = new StaDailyStats(context);
    }

    @Test
    public void reasonCode_countsItsOwnEntryOnly() {
        // Reset so that getInstance builds a new MotoWifiMetrics whose connection and
        // disconnection stats carry nothing from an earlier test.
        ReflectionHelpers.setStaticField(MotoWifiMetrics.class, "mWifiMetrics", null);
        MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
        daily.recordStaConnected(metrics.getWifiConnStats());
        MotoWifiMetrics.WifiDisConnStats end = metrics.getWifiDisConnStats();
        end.mRssi = -50;
        end.mReasonCode = 103;
        daily.recordStaDisconnected(end);
        // Reason 103 once and reason 3 twice give "103,1:3,2". Entries are joined by colons and
        // each is written as code,count; the 3 is not folded into 103.
        end.mReasonCode = 3;
        daily.recordStaDisconnected(end);
        daily.recordStaDisconnected(end);

        assertEquals("103,1:3,2", new MhsDailyStats(context).getStringKey("ds_dcon_code", ""));
    }

    @Test
    public void connectAndDisconnectPackages_matchWholeNamesOnly() {
        ReflectionHelpers.setStaticField(MotoWifiMetrics.class, "mWifiMetrics", null);
        MotoWifiMetrics metrics = MotoWifiMetrics.getInstance(context);
        MotoWifiMetrics.WifiConnStats start = metrics.getWifiConnStats();
        MotoWifiMetrics.WifiDisConnStats end = metrics.getWifiDisConnStats();
        // example.app is a suffix of org.example.app. The expected pattern joins entries with $
        // and needs a separate example.app entry. That entry has two comma-separated numbers for
        // its two records, while org.example.app keeps one.
        for (String pkg : new String[] { "org.example.app", "example.app", "example.app" }) {
            start.mPkg = pkg;
            daily.recordStaConnected(start);
            end.mPkg = pkg;
            daily.recordStaDisconnected(end);
        }

        MhsDailyStats store = new MhsDailyStats(context);
        String expected = "org\\.example\\.app:\\d+\\$example\\.app:\\d+,\\d+";
        assertTrue(store.getStringKey("ds_con_pkg", ""),
                store.getStringKey("ds_con_pkg", "").matches(expected));
        assertTrue(store.getStringKey("ds_dcon_pkg", ""),
                store.getStringKey("ds_dcon_pkg", "").matches(expected));
    }

    @Test
    public void scanTrigger_countsWholePackageNamesOnly() {
        // Read as a pattern, com.ab also matches comxab, and ab is a suffix of both names. Each
        // name is recorded 11 times and must come out with its own count of 11.
        for (String pkg : new String[] { "comxab", "com.ab", "ab" }) {
            for (int i = 0; i < 11; i++) {
                daily.recordScanTrigger(pkg);
            }
        }

        assertEquals("comxab,11:com.ab,11:ab,11",
                new MhsDailyStats(context).getStringKey("scan_by", ""));
    }
}
