/*
 * Exercises CBSLoader, a process-wide singleton. It finds a plug-in package through an intent
 * action, loads its classes, invokes static methods on them, and reads config values from an XML
 * resource named in the resolved component's meta-data. setUp clears its three static fields so
 * each test starts uninitialized. The test first expects getInstance to refuse the caller. It then
 * marks the caller as a system app and installs the plug-in beside a second package with the same
 * signature. Last, it checks that a package-replaced broadcast makes the next getInstance build a
 * new loader.
 */
package com.motorola.android.internal.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class CBSLoaderTest {
    // The plug-in package is named after this test's package, so its classes resolve here.
    private static final String PLUGIN = "com.motorola.android.internal.util";
    /**
     * The test expects values to be found by an element's name attribute at any depth, so "volte"
     * is read from inside the group element.
     */
    private static final String CONFIG_XML =
            "<config><item name=\"carrier\">acme</item><group><flag name=\"volte\">on</flag></group>"
            + "</config>";   // a grouping element without attributes
    private final Application app = RuntimeEnvironment.getApplication();

    public static class Plugin {
        public static String greet(String who) {
            return "hello " + who;
        }
    }

    @Before
    public void setUp() {
        // Without this reset, static state left by an earlier test in the same JVM would make the
        // first null assertion depend on test order.
        ReflectionHelpers.setStaticField(CBSLoader.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(CBSLoader.class, "sLoader", null);
        ReflectionHelpers.setStaticField(CBSLoader.class, "sReceiver", null);
    }

    // The plug-in package's resources: they hand out its meta-data XML.
    private static Resources pluginResources(Resources base) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(CONFIG_XML));
        // XmlResourceParser extends XmlPullParser, so the proxy forwards each call by method name
        // and parameter types to the plain pull parser. close returns null without forwarding,
        // because XmlPullParser has no close method and the lookup would throw.
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(
                CBSLoaderTest.class.getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> method.getName().equals("close") ? null
                        : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes())
                                .invoke(xml, args));
        // getXml ignores the id and always returns the one parser, so any config resource id reads
        // CONFIG_XML.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return parser;
            }
        };
    }

    @Test
    public void loadsThePluginPackage() throws Exception {
        assertNull(CBSLoader.getInstance(app));   // caller neither system nor same-signed
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Sets FLAG_SYSTEM on the test's own package so the caller now passes the check that
        // refused it above.
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM;
        ApplicationInfoUtilsTest.install(app, "com.motorola.motosignature.app", 10020, 0, "cafe");
        ApplicationInfoUtilsTest.install(app, PLUGIN, 10021, 0, "cafe");
        pm.getInternalMutablePackageInfo(PLUGIN).applicationInfo.sourceDir = "/data/app/cbs.apk";
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = PLUGIN;
        resolve.activityInfo.name = PLUGIN + ".Main";
        resolve.activityInfo.applicationInfo = app.getPackageManager().getApplicationInfo(PLUGIN, 0);
        resolve.activityInfo.metaData = new Bundle();
        // The meta-data value only has to be an int, since pluginResources hands out the same
        // parser for every id.
        resolve.activityInfo.metaData.putInt("com.motorola.extensions.cbs.config", 0x7f0e0001);
        pm.addResolveInfoForIntent(
                new Intent("com.motorola.extensions.intents.ACTION_CBS_LOADER"), resolve);

        CBSLoader loader = CBSLoader.getInstance(app);
        assertEquals(PLUGIN, loader.getTargetContext().getPackageName());
        // The resources are swapped after the loader is built, so the getConfigValue calls below
        // only see CONFIG_XML if the loader reads the XML on demand.
        ReflectionHelpers.setField(loader.getTargetContext(), "mResources",
                pluginResources(app.getResources()));
        // assertSame expects the very Class object the test itself uses, not a second copy loaded
        // from the plug-in's source path.
        assertSame(Plugin.class, loader.loadClass("CBSLoaderTest$Plugin"));
        assertEquals("hello cbs", loader.invokeStaticMethod("CBSLoaderTest$Plugin", "greet",
                new Class<?>[] {String.class}, new Object[] {"cbs"}));
        assertEquals("acme", loader.getConfigValue("carrier"));
        assertEquals("on", loader.getConfigValue("volte"));
        assertSame(loader, CBSLoader.getInstance(app));

        // The package URI names the plug-in. Idling the main looper delivers the broadcast, and
        // the receiver must drop the cached loader for getInstance to return a different one.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + PLUGIN)));
        shadowOf(getMainLooper()).idle();
        assertNotSame(loader, CBSLoader.getInstance(app));
    }
}
