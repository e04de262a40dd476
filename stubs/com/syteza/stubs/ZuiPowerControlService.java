// Stands in for the host's "zui_power" service (IZuiPowerControlService): records each request it
// receives, in order, as "cpu:<package>:<hw>", "gpu:<package>" or "boost:<package>".
package com.syteza.stubs;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

import zui.power.IZuiPowerControlService;

public class ZuiPowerControlService extends IZuiPowerControlService.Stub {
    public final List<String> requests = new ArrayList<>();

    /** Registers this service as "zui_power" and returns it. */
    public ZuiPowerControlService install() {
        ShadowServiceManager.addBinderService("zui_power", IZuiPowerControlService.class, this);
        return this;
    }

    public void cpuBalanceControl(String packageName, boolean hw) {
        requests.add("cpu:" + packageName + ":" + hw);
    }

    public void gpuBalanceControl(String packageName) {
        requests.add("gpu:" + packageName);
    }

    public void setEnableDisplayBoostForPackage(String packageName) {
        requests.add("boost:" + packageName);
    }
}
