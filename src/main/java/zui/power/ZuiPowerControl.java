/*
 * Lazily creates one shared instance that looks up the "zui_power" binder service and forwards
 * CPU, GPU and display-boost requests to it by package name. The service proxy is cached in a
 * static field when getInstance first builds the instance. If that lookup found nothing, each
 * forwarding method silently does nothing. Remote failures are logged, not thrown.
 */
package zui.power;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class ZuiPowerControl {
    private static final String TAG = "ZuiPowerControl";
    private static ZuiPowerControl sInstance = null;
    private static IZuiPowerControlService sService = null;

    private ZuiPowerControl() {
        sService = getService();
    }

    /**
     * Returns the cached proxy if one exists, otherwise asks ServiceManager. It is called only
     * from the constructor, and the constructor runs once, so a null first lookup is never
     * retried.
     */
    private static IZuiPowerControlService getService() {
        if (sService != null) {
            return sService;
        }
        IBinder b = ServiceManager.getService("zui_power");
        sService = IZuiPowerControlService.Stub.asInterface(b);
        return sService;
    }

    public static ZuiPowerControl getInstance() {
        if (sInstance == null) {
            sInstance = new ZuiPowerControl();
        }
        return sInstance;
    }

    public void cpuBalanceControl(String packageName, boolean hw) {
        try {
            // A null proxy means the "zui_power" lookup returned nothing, so the request is
            // dropped without a log entry.
            if (sService != null) {
                sService.cpuBalanceControl(packageName, hw);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "cpuBalanceControl, RemoteException:" + ex.toString());
        }
    }

    public void gpuBalanceControl(String packageName) {
        try {
            if (sService != null) {
                sService.gpuBalanceControl(packageName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "gpuBalanceControl, RemoteException:" + ex.toString());
        }
    }

    public void setEnableDisplayBoostForPackage(String packageName) {
        try {
            if (sService != null) {
                sService.setEnableDisplayBoostForPackage(packageName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "setEnableDisplayBoostForPackage, RemoteException:" + ex.toString());
        }
    }
}
