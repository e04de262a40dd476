/*
 * Checks that ZuiDisplayPowerRequest's copyFrom, equals and toString all cover its three
 * brightness fields: a request set to 120, 80 and true differs from a fresh one until copied into
 * it.
 */
package zui.hardware.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zui.hardware.display.ZuiDisplayManagerInternal.ZuiDisplayPowerRequest;

@RunWith(RobolectricTestRunner.class)
public class ZuiDisplayManagerInternalTest {
    @Test
    public void copyEqualsAndToStringCoverTheBrightnessFields() {
        ZuiDisplayPowerRequest request = new ZuiDisplayPowerRequest();
        request.actualBrightnessWhenUserSet = 120;
        request.newBrightnessWhenUserSet = 80;
        request.turningTemporaryScreenBrightness = true;
        ZuiDisplayPowerRequest copy = new ZuiDisplayPowerRequest();
        assertFalse(copy.equals(request));

        copy.copyFrom(request);
        assertTrue(copy.equals(request));
        // The expected text starts with ", " and lists the three fields in this order, so any
        // change to toString's format or field order must update it.
        assertEquals(", actualBrightnessWhenUserSet=120, newBrightnessWhenUserSet=80"
                + ", turningTemporaryScreenBrightness=true", copy.toString());
    }
}
