/*
 * Drives MSimContext on a simulated phone whose SIM operator is set through a system property.
 * dualSim sets two phone slots, installs a subscription map with subscription 1 in slot 0, and
 * sets the operator numeric before it builds the context. The tests expect getSimContext to return
 * the application itself on a single-SIM phone or for subscription 0, which is absent from the
 * map. For a mapped subscription they expect a context whose configuration carries the operator's
 * MCC and MNC, cached once per subscription.
 */
package com.motorola.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.syteza.stubs.SubscriptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MSimContextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // A dual-SIM phone whose subscription 1 sits in slot 0 with the given operator.
    private MSimContext dualSim(String operator) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        SubscriptionService.install(Map.of(1, 0));
        SystemProperties.set("gsm.sim.operator.numeric", operator);
        return new MSimContext(app);
    }

    @Test
    public void simContextCarriesTheOperatorsMccAndMnc() {
        assertSame(app, new MSimContext(app).getSimContext(1));   // single SIM

        // The six-digit numeric "310260" is split into MCC 310 and MNC 260, as the assertions
        // below expect.
        MSimContext context = dualSim("310260");
        assertSame(app, context.getSimContext(0));
        Configuration config = context.getResources(1).getConfiguration();
        assertEquals(310, config.mcc);
        assertEquals(260, config.mnc);
        assertSame(context.getSimContext(1), context.getSimContext(1));
    }

    @Test
    public void cachedSimContextFollowsAnOperatorChange() {
        MSimContext context = dualSim("310260");
        Context sim = context.getSimContext(1);
        // Only the property changes, and the cached object is expected to stay the same yet read
        // the new operator. "46000" gives MCC 460 and an MNC of zero, which Configuration reports
        // as MNC_ZERO rather than 0.
        SystemProperties.set("gsm.sim.operator.numeric", "46000");

        assertSame(sim, context.getSimContext(1));
        assertEquals(460, sim.getResources().getConfiguration().mcc);
        assertEquals(Configuration.MNC_ZERO, sim.getResources().getConfiguration().mnc);
    }
}
