/*
 * Checks ApplicationInfoUtils lookups by caller uid, package name and process id against the
 * simulated package and activity managers. install registers a package with one uid, the given
 * flags and a single signature, and maps the uid back to the package; CBSLoaderTest reuses it. The
 * test expects system status to follow FLAG_SYSTEM and an unknown uid to give false. It expects a
 * signature comparison to fail when either package is missing, and an unknown pid to give an empty
 * string.
 */
package com.motorola.android.internal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInfoUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void install(Application app, String name, int uid, int flags, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers the uid-to-package mapping that the uid-based checks below look up; without it
        // a uid resolves to no package.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, name);
    }

    @Test
    public void callerLookups() {
        install(app, "com.example.system", 10010, ApplicationInfo.FLAG_SYSTEM, "aa01");
        install(app, "com.example.app", 10011, 0, "bb02");
        install(app, "com.example.peer", 10012, 0, "bb02");
        ApplicationInfoUtils utils = new ApplicationInfoUtils(app);

        assertTrue(utils.isSystemApp(10010));
        assertFalse(utils.isSystemApp(10011));
        assertFalse(utils.isSystemApp(19999));
        assertArrayEquals(new String[] {"com.example.app"}, utils.getPackagesforUid(10011));
        // The app and the peer share the signature "bb02", so the comparison holds; the system
        // package is signed with "aa01" and does not match.
        assertTrue(utils.CompareAnySignature("com.example.app", "com.example.peer"));
        assertFalse(utils.CompareAnySignature("com.example.app", "com.example.system"));
        assertFalse(utils.CompareAnySignature("com.example.gone", "com.example.peer"));

        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                List.of(new RunningAppProcessInfo("com.example.app", 4242, null)));
        assertEquals("com.example.app", utils.getFirstPackageNamefromPID(4242));
        // Pid 4243 matches no running process, and the expected result is an empty string, not
        // null.
        assertEquals("", utils.getFirstPackageNamefromPID(4243));
    }
}
