/*
 * Tests MhsDailyStats, a key store for long and string values backed by the shared SqlLiteHelper
 * instance. setUp clears that instance so each test starts with a new database. The tests expect a
 * write to overwrite a value by key and values to be shared across MhsDailyStats objects. After
 * cleandB, the daily counter is zeroed and other keys are kept. A closed store returns defaults
 * and drops writes. ChannelInfo takes its value from the carrier property, then a global setting,
 * then falls back to "unknown".
 */
package com.motorola.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MhsDailyStatsTest {

    private Context context;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(SqlLiteHelper.class, "mInstance", null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void keysStoreReadAndClean() {
        MhsDailyStats stats = new MhsDailyStats(context);
        assertFalse(stats.isKey("k"));
        assertEquals(9L, stats.getLongKey("k", 9L));
        assertEquals("d", stats.getStringKey("s", "d"));

        stats.setLongKey("k", 5L);
        stats.setLongKey("k", 6L);
        stats.setStringKey("s", "v");
        stats.setLongKey(MhsConstants.TAG_MHSDAILY_COUNT_OFF, 3L);
        assertTrue(stats.isKey("k"));
        assertEquals(6L, stats.getLongKey("k", 0L));
        assertEquals("v", stats.getStringKey("s", "d"));
        // A second object reads the same row, so values live in the shared database, not in each
        // object.
        assertEquals(6L, new MhsDailyStats(context).getLongKey("k", 0L));

        stats.cleandB();
        // The counter reads 0, not the default 7, so cleandB zeroes it in place instead of
        // deleting the key, while "k" is untouched.
        assertEquals(0L, stats.getLongKey(MhsConstants.TAG_MHSDAILY_COUNT_OFF, 7L));
        assertEquals(6L, stats.getLongKey("k", 0L));
    }

    @Test
    public void closedStore_readsDefaultsAndDropsWritesUntilOpened() {
        MhsDailyStats stats = new MhsDailyStats(context);
        stats.setLongKey("k", 5L);
        stats.closedB();

        assertFalse(stats.isKey("k"));
        assertEquals(-1L, stats.getLongKey("k", -1L));
        // Writes made while the store is closed are lost: after reopening, "k" still reads 5 and
        // "s" was never stored.
        stats.setLongKey("k", 8L);
        stats.setStringKey("s", "lost");

        stats.opendB();
        assertEquals(5L, stats.getLongKey("k", -1L));
        assertFalse(stats.isKey("s"));
    }

    @Test
    public void channelInfo_prefersCarrierThenSettingThenUnknown() {
        // A carrier value of the literal "NULL" counts as unset, and with no channel_id setting
        // the result falls back to "unknown".
        ShadowSystemProperties.override("ro.carrier", "NULL");
        assertEquals("unknown", ChannelInfo.getChannelInfo(context));

        Settings.Global.putString(context.getContentResolver(), "channel_id", "ch7");
        assertEquals("ch7", ChannelInfo.getChannelInfo(context));

        // A real carrier value is preferred over the channel_id setting.
        ShadowSystemProperties.override("ro.carrier", "retus");
        assertEquals("retus", ChannelInfo.getChannelInfo(context));
    }
}
