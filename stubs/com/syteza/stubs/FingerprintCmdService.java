// Stands in for the vendor command entry of the host's fingerprint service
// (IZuiFingerprintService.processCmd): keeps the display status and the smart-fingerprint
// behaviours it is sent, answers the self tests as passed (0) and logs every command.
package com.syteza.stubs;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zui.hardware.fingerprint.IZuiFingerprintService;
import zui.hardware.fingerprint.ZuiFingerprintManager;

public class FingerprintCmdService extends IZuiFingerprintService.Stub {
    public final List<Integer> commands = new ArrayList<>();
    public int displayStatus = -1;
    /** "behavior:package" by "userId/fingerId". */
    public final Map<String, String> smartBehaviors = new HashMap<>();

    public int processCmd(IBinder token, int cmd, Bundle data) {
        commands.add(cmd);
        switch (cmd) {
            case ZuiFingerprintManager.ZUK_CMD_NOTIFY_DISPLAY_STATUS:
                displayStatus = data.getInt(ZuiFingerprintManager.KEY_DISPLAY_STATUS);
                return 0;
            case ZuiFingerprintManager.ZUK_CMD_SELF_TEST:
            case ZuiFingerprintManager.ZUK_CMD_CHECK_BOARD_TEST:
                return 0;
            case ZuiFingerprintManager.ZUK_CMD_UPDATE_SMART_FINGERPRINT:
                smartBehaviors.put(data.getInt(ZuiFingerprintManager.KEY_SMART_FP_USERID) + "/"
                        + data.getInt(ZuiFingerprintManager.KEY_SMART_FP_FINGERID),
                        data.getString(ZuiFingerprintManager.KEY_SMART_FP_BEHAVIOR) + ":"
                        + data.getString(ZuiFingerprintManager.KEY_SMART_FP_PKGNAME));
                return 0;
            default:
                return -1;
        }
    }
}
