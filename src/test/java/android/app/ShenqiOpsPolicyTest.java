/*
 * Checks how ShenqiOpsPolicy picks default app-op modes and states for packages. It covers the
 * built-in whitelists, the CTS and system-app exceptions, and then the values read from a policy
 * XML file. setUp installs one user app and two system apps in the shadow package manager, writes
 * a policy file into a temporary folder, points the policy's mFile at it and calls readPolicy, so
 * every test starts from that file's contents. Rewriting the file and calling readPolicy again
 * replaces what was loaded.
 */
package android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShenqiOpsPolicyTest {

    /**
     * Op codes kept as plain ints; the tests only depend on how the policy groups and lists them.
     */
    private static final int OP_COARSE_LOCATION = 0;
    private static final int OP_POST_NOTIFICATION = 11;
    private static final int OP_READ_SMS = 14;
    private static final int OP_FLOATING_WINDOW = 24;
    private static final int OP_CAMERA = 26;
    private static final int OP_GET_USAGE_STATS = 43;
    private static final int OP_UNGROUPED = 3;
    /**
     * Local name for the mode value 4 that getDefaultMode is expected to return for the
     * notification op below.
     */
    private static final int ASK = 4;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private ShenqiOpsPolicy policy;

    /**
     * The file sets a user-app default of 2, a location group value of 4 for user apps, and a
     * camera entry of 1 for com.example.app. Each note's lan attribute is the current default
     * country, so the notes match whatever locale the test runs in. note2 lets a test change the
     * second note's text and check that it replaces the first note for the same language.
     */
    private String policyXml(String note2) {
        String lan = Locale.getDefault().getCountry();
        return "<appops-policy>\n"
                + " <user-app permission=\"2\">\n"
                + "  <perms name=\"location\" permission=\"4\"/>\n"
                + " </user-app>\n"
                + " <application>\n"
                + "  <pkg name=\"com.example.app\" type=\"user-app\">\n"
                + "   <perms name=\"camera\" permission=\"1\">\n"
                + "    <note lan=\"" + lan + "\" value=\"first\"/>\n"
                + "    <note lan=\"" + lan + "\" value=\"" + note2 + "\"/>\n"
                + "   </perms>\n"
                + "  </pkg>\n"
                + " </application>\n"
                + "</appops-policy>\n";
    }

    /**
     * Flags 0 makes a user app and FLAG_SYSTEM makes a system app, and getDefaultMode treats the
     * two differently.
     */
    private void installApp(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installApp("com.example.app", 0);
        installApp("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        installApp("sina.mobile.tianqitong", ApplicationInfo.FLAG_SYSTEM);
        // The device's fixed paths don't exist here, so the policy starts with no file; the host's
        // reload path then points it at the file that was written.
        policy = new ShenqiOpsPolicy(context);
        File file = tmp.newFile("shenqi_appops_policy.xml");
        Files.write(file.toPath(), policyXml("second").getBytes(StandardCharsets.UTF_8));
        policy.mFile = file;
        policy.readPolicy();
    }

    @Test
    public void defaultModeFollowsTheCodesOrder() {
        int allowed = AppOpsManager.MODE_ALLOWED;
        int ignored = AppOpsManager.MODE_IGNORED;
        int errored = AppOpsManager.MODE_ERRORED;
        // built-in per-op whitelists allow
        assertEquals(allowed, policy.getDefaultMode(OP_GET_USAGE_STATS, ignored, "com.syteza.xlog"));
        assertEquals(allowed, policy.getDefaultMode(OP_FLOATING_WINDOW, ignored, "com.sogou.wallpaper"));
        // an op without a group keeps its mode
        assertEquals(errored, policy.getDefaultMode(OP_UNGROUPED, errored, "com.example.app"));
        // CTS packages keep their mode
        assertEquals(ignored, policy.getDefaultMode(OP_CAMERA, ignored, "android.media.cts"));
        // system apps keep theirs, except the blacklisted floating window
        assertEquals(errored, policy.getDefaultMode(OP_CAMERA, errored, "com.example.sys"));
        // A system app on the floating-window blacklist gets MODE_IGNORED even though allowed was
        // passed in.
        assertEquals(ignored, policy.getDefaultMode(OP_FLOATING_WINDOW, allowed, "sina.mobile.tianqitong"));
        // then the policy: the package's own entry, the group default, the user-app default
        assertEquals(allowed, policy.getDefaultMode(OP_CAMERA, ignored, "com.example.app"));
        assertEquals(ignored, policy.getDefaultMode(OP_COARSE_LOCATION, allowed, "com.example.app"));
        assertEquals(ASK, policy.getDefaultMode(OP_POST_NOTIFICATION, allowed, "com.example.app"));

        // An unlisted user app gets the location group's value 4 instead of the 1 that was passed
        // in.
        assertEquals(4, policy.getDefaultState(OP_COARSE_LOCATION, 1, "com.example.other"));
        // Some ops map to a fixed set of alias codes; an op without aliases, such as camera,
        // returns null.
        assertArrayEquals(new int[] {21, 14, 22, 15, 55}, policy.getOpCodeAlias(OP_READ_SMS));
        assertNull(policy.getOpCodeAlias(OP_CAMERA));
        assertTrue(policy.isCtsPkg("com.android.cts.verifier"));
        assertFalse(policy.isCtsPkg("com.example.app"));
    }

    @Test
    public void reloadTakesEffectAndALaterNoteReplacesTheFirst() throws Exception {
        // the reload after a start without any file is what the policy answers from
        assertEquals(1, policy.getDefaultState(OP_CAMERA, 4, "com.example.app"));
        assertEquals("second", policy.getNote(OP_CAMERA, "com.example.app"));

        Files.write(policy.mFile.toPath(), policyXml("third").getBytes(StandardCharsets.UTF_8));
        policy.readPolicy();
        assertEquals("third", policy.getNote(OP_CAMERA, "com.example.app"));

        // a rewrite without the package and the location default leaves neither behind
        Files.write(policy.mFile.toPath(), "<appops-policy/>".getBytes(StandardCharsets.UTF_8));
        policy.readPolicy();
        // After the empty rewrite, both calls return the passed-in default, which shows readPolicy
        // dropped the earlier package entry and group default instead of merging with them.
        assertEquals(4, policy.getDefaultState(OP_CAMERA, 4, "com.example.app"));
        assertEquals(1, policy.getDefaultState(OP_COARSE_LOCATION, 1, "com.example.app"));
    }

    @Test
    public void opModeWithoutEntryOrGroupDefaultIsTheUserAppDefault() {
        // The op mode is looked up in this order: the package's own entry (1), then the group
        // default (4), then the user-app default (2) for a package that has neither.
        assertEquals(1, policy.getOpModeLocked(OP_CAMERA, "com.example.app"));
        assertEquals(4, policy.getOpModeLocked(OP_COARSE_LOCATION, "com.example.other"));
        assertEquals(2, policy.getOpModeLocked(OP_CAMERA, "com.example.other"));
    }
}
