/*
 * Tests CheckinService and CheckinEvent against an event store provider installed fresh in setUp,
 * which records event bodies by tag. The service keeps its log level as a checkin property: it
 * ignores out-of-range values and stores no message below the level. canLog follows the
 * PROCESS_TAGS property. A published event becomes one bracketed record of semicolon-separated
 * fields.
 */
package com.motorola.android.server.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.motorola.android.provider.Checkin;
import com.motorola.android.provider.CheckinEvent;
import com.syteza.stubs.CheckinStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckinServiceTest {

    private CheckinStoreProvider store;
    private ContentResolver cr;

    @Before
    public void setUp() {
        store = CheckinStoreProvider.install();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void logsAtOrAboveStoredLevel() {
        CheckinService service = new CheckinService(RuntimeEnvironment.getApplication());
        assertTrue(service.checkin());
        // With nothing stored, the level starts at 4, which is Log.INFO.
        assertEquals(4, service.getLogLevel());

        service.setLogLevel(Log.WARN);
        // Both 1 and 8 fall outside Log.VERBOSE (2) to Log.ASSERT (7), and the test expects them
        // to leave WARN in place, stored as the string "5".
        service.setLogLevel(1);
        service.setLogLevel(8);
        assertEquals("5", Checkin.getProperty(cr, Checkin.Properties.Tag.LOG_LEVEL));
        assertEquals(Log.WARN, service.getLogLevel());

        service.log(Log.INFO, "T1", "below");
        // log is expected to return the current level, here WARN, and only the ERROR message
        // reaches the store.
        assertEquals(Log.WARN, service.log(Log.ERROR, "T1", "kept"));
        assertEquals(Arrays.asList("kept"), store.events("T1"));
    }

    @Test
    public void canLog_followsProcessTagsProperty() {
        CheckinService service = new CheckinService(RuntimeEnvironment.getApplication());
        // With no PROCESS_TAGS property set, no tag may log.
        assertFalse(service.canLog("app"));

        // A single "." is expected to let any tag log.
        Checkin.setProperty(cr, Checkin.Properties.Tag.PROCESS_TAGS, ".");
        assertTrue(service.canLog("app"));

        // Entries match whole: "bc" is allowed but "b" is not, even though "b" occurs inside the
        // list string.
        Checkin.setProperty(cr, Checkin.Properties.Tag.PROCESS_TAGS, "a,bc");
        assertTrue(service.canLog("bc"));
        assertFalse(service.canLog("b"));
    }

    @Test
    public void checkinEvent_publishesUnderItsTagAndKeepsNullValues() {
        CheckinEvent event = new CheckinEvent("BT_X", "ID_X", "1.0", 42L);
        event.setTimezoneOffset(0);
        event.setValue("name", (String) null);
        event.setValue("n", 3L);
        event.publish(cr);

        // Header fields come first, with unset ones left empty. The null value is written as an
        // empty "name=" field instead of being dropped.
        assertEquals(Arrays.asList("[ID=ID_X;ver=1.0;time=42;timezoneoffset=0;userid=;apkname=;"
                + "apkvercode=;name=;n=3;]"), store.events("BT_X"));
    }
}
