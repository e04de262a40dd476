/*
 * Checks that ZuiPowerControl forwards CPU balance, GPU balance and display boost requests to the
 * power control service. The stub records each request as a colon-joined string of kind, package
 * and any flag, and the expected list pins both order and format.
 */
package zui.power;

import static org.junit.Assert.assertEquals;

import com.syteza.stubs.ZuiPowerControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZuiPowerControlTest {
    @Test
    public void requestsReachTheService() {
        // Both statics are cleared so getInstance below builds a new instance instead of reusing
        // an instance or service cached by another test.
        ReflectionHelpers.setStaticField(ZuiPowerControl.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ZuiPowerControl.class, "sService", null);
        ZuiPowerControlService service = new ZuiPowerControlService().install();

        ZuiPowerControl control = ZuiPowerControl.getInstance();
        control.cpuBalanceControl("com.example.game", true);
        control.gpuBalanceControl("com.example.game");
        control.setEnableDisplayBoostForPackage("com.example.video");
        assertEquals(List.of("cpu:com.example.game:true", "gpu:com.example.game",
                "boost:com.example.video"), service.requests);
    }
}
