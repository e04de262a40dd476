/*
 * Checks that ZuiDataCollectorUtils sends each tracked event as an explicit broadcast to a fixed
 * receiver component, with the event packed in a bundle under "xui_sys_bundle_key". It also checks
 * that XuiAppIconThemeLog writes its parts as one log line.
 */
package zui.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.List;

import zui.icon.XuiAppIconThemeLog;

@RunWith(RobolectricTestRunner.class)
public class ZuiDataCollectorUtilsTest {
    @Test
    public void eventsGoOutAsExplicitBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        ZuiDataCollectorUtils utils = new ZuiDataCollectorUtils();
        // With a null handler the broadcast goes out at once, so exactly one intent is recorded
        // right after the call.
        utils.trackXuiSysEvent(app, null, "camera", "open", "rear", 7);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(new ComponentName("com.syteza.xuisys", "com.syteza.xuisys.ActionReceiver"),
                sent.get(0).getComponent());
        Bundle data = sent.get(0).getBundleExtra("xui_sys_bundle_key");
        assertEquals("camera/open/rear/7", data.getString("CATEGORY") + "/"
                + data.getString("ACTION") + "/" + data.getString("LABEL") + "/" + data.getInt("VALUE"));

        // A LinkedHashMap keeps insertion order, so the key and value arrays below come out
        // pairwise aligned, mode with night and zoom with 2.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mode", "night");
        params.put("zoom", "2");
        // Given a handler, this event is posted to the main looper instead: the count stays 1
        // until the looper is idled, and the new intent then sits at index 1.
        utils.trackXuiSysEventWithParams(app, new Handler(getMainLooper()), "camera", "shot", null, 1,
                params);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        shadowOf(getMainLooper()).idle();
        data = shadowOf(app).getBroadcastIntents().get(1).getBundleExtra("xui_sys_bundle_key");
        assertArrayEquals(new String[] {"mode", "zoom"}, data.getStringArray("KEY_ARRAY"));
        assertArrayEquals(new String[] {"night", "2"}, data.getStringArray("VALUE_ARRAY"));

        XuiAppIconThemeLog.log("IconLoader", "load", "done");
        // The three parts are joined with ";" and logged under the tag "XuiAppIconTheme".
        assertEquals("IconLoader;load;done", ShadowLog.getLogsForTag("XuiAppIconTheme").get(0).msg);
    }
}
