/*
 * Finds an activity answering a fixed intent action in a package that is either a system app or
 * signed like a reference package, then exposes that package's code and XML config to the caller.
 * getInstance builds one process-wide loader whose PathClassLoader spans the target's APK paths,
 * with the caller's class loader as parent, and registers a package receiver. When the target
 * package is removed or replaced, that receiver clears the cached loader, so the next getInstance
 * call searches again. loadClass and invokeStaticMethod resolve names relative to the target
 * package and return null on failure. getConfigValue parses the activity's config XML once, on its
 * first call.
 */
package com.motorola.android.internal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Class to load classes and config values from a dynamic CBS package
 */
public class CBSLoader {
    private final static String TAG = "CBSLoader";

    /**
     * Context of the target package, not of the caller.
     */
    private Context mContext = null;
    /**
     * Activity whose meta-data points to the config XML.
     */
    private ActivityInfo mActivity;
    /**
     * Stays null until the first getConfigValue call, then holds the parsed name-to-text map.
     */
    private HashMap<String,String> mConfig = null;
    private ClassLoader mClassLoader = null;

    private static final String DYNAMIC_CBS =
             "com.motorola.extensions.intents.ACTION_CBS_LOADER";
    private static final String CBS_CONFIG = "com.motorola.extensions.cbs.config";
    private static final String META_CARRIER = "com.motorola.extensions.cbs.carrier";
    /**
     * Process-wide cache: sInitialized and sLoader are set by getInstance and cleared by the
     * package receiver, and sReceiver is created at most once.
     */
    private static boolean sInitialized = false;
    private static CBSLoader sLoader = null;
    private static BroadcastReceiver sReceiver = null;
    /**
     * A package that is not a system app is accepted only if its signature matches this package's.
     */
    private static final String DEFAULT_MOTO_PKG_REFERENCE = "com.motorola.motosignature.app";

    private CBSLoader(Context context, ActivityInfo mainActivity, ApplicationInfo ai,
            Context callerContext) {
        mContext = context;
        mActivity = mainActivity;
        // Lookups delegate to the caller's class loader first and fall back to the target's paths.
        mClassLoader = new PathClassLoader(makePaths(ai), callerContext.getClassLoader());
    }

    /**
     * Puts shared libraries first, then the base APK, then the splits. For example, base A, splits
     * [B] and libs [L1, L2] give "L2:L1:A:B", because each library is inserted at index 0. A
     * single path is returned without a separator.
     */
    private String makePaths(ApplicationInfo aInfo) {
        String appDir = aInfo.sourceDir;
        String[] splitAppDirs = aInfo.splitSourceDirs;
        String[] sharedLibraries = aInfo.sharedLibraryFiles;

        ArrayList<String> zipPaths = new ArrayList<String>();

        zipPaths.clear();
        zipPaths.add(appDir);
        if (splitAppDirs != null) {
            Collections.addAll(zipPaths, splitAppDirs);
        }
        if (sharedLibraries != null) {
            for (String lib : sharedLibraries) {
                // Skips libraries already present, such as one equal to the base APK.
                if (!zipPaths.contains(lib)) {
                    zipPaths.add(0, lib);
                }
            }
        }
        return ((zipPaths.size() == 1) ? zipPaths.get(0) :
                TextUtils.join(File.pathSeparator, zipPaths));
    }

    public static CBSLoader getInstance(Context context) {
        // Once initialized, the cached loader is returned without a new search, even for a
        // different context.
        if (sInitialized) return sLoader;
        Intent intent = new Intent(DYNAMIC_CBS);
        PackageManager pm = context.getPackageManager();

        // The caller must pass the same system-or-signature check as the target.
        if (!isSystemOrMotoApp(pm, context.getPackageName())) {
            Log.e(TAG, "not a system/moto packages : " + context.getPackageName());
            return null;
        }

        // GET_META_DATA is needed so that loadXmlMetaData can later find the config entry.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        for (ResolveInfo activity : activities) {
            String targetPkgName = activity.activityInfo.packageName;
            if (!isSystemOrMotoApp(pm, targetPkgName)) {
                Log.e(TAG, "not a system/moto packages: " + targetPkgName);
                continue;
            }

            Bundle metaData = activity.activityInfo.metaData;
            Context targetContext = null;
            try {
                // CONTEXT_INCLUDE_CODE is needed so the target's code can be loaded into this
                // process.
                targetContext = context.createPackageContext(targetPkgName,
                        Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                ApplicationInfo appInfo = pm.getApplicationInfo(targetPkgName, 0);
                CBSLoader loader = new CBSLoader(targetContext, activity.activityInfo, appInfo,
                        context);

                // registerReceiver needs sLoader set
                sLoader = loader;
                // Registers only on the first call in the process; on later rebuilds the existing
                // receiver is kept.
                registerReceiver(context);
                if (sReceiver != null) {
                    sInitialized = true;
                } else {
                    // Without a receiver nothing would clear the cache on a package update, so the
                    // loader is returned uncached and the next call searches again.
                    sLoader = null;
                    sInitialized = false;
                }

                // The first qualifying activity, in the order returned by queryIntentActivities,
                // wins.
                return loader;
            } catch (PackageManager.NameNotFoundException exception) {
                // Package should be found
                Log.d(TAG, "fail to find application " + activity.activityInfo.packageName);
                // Moves on to the next candidate activity.
                sInitialized = false;
            }
        }
        return null;
    }

    private static void registerReceiver(Context context) {
        if (sLoader == null) return;

        Context ctx = context.getApplicationContext();
        if (ctx == null) return;

        if (sReceiver == null) {
            sReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // For package broadcasts this is "package:" followed by the package
                            // name.
                            String pkgName = intent.getDataString();
                            String targetPkg = "";
                            if (sLoader != null) {
                                targetPkg = sLoader.getTargetContext().getPackageName();
                            }
                            Log.d(TAG, pkgName + " " + intent.getAction());
                            // Reacts only to the current target package; other packages' updates
                            // are logged and ignored.
                            if (pkgName != null && pkgName.equals("package:" + targetPkg)) {
                                Log.w(TAG, "cbs " + pkgName + " updated/removed");
                                sInitialized = false;
                                // Callers that already hold the old loader keep using it; only new
                                // getInstance calls rebuild.
                                sLoader = null;
                            }
                        }
                    };

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, so without this scheme the filter would
            // match none of them.
            intentFilter.addDataScheme("package");
            // The application context lets the receiver outlive the calling component.
            ctx.registerReceiver(sReceiver, intentFilter);
        }
    }

    private static boolean isSystemOrMotoApp(PackageManager pm, String pkgName) {
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) return true;
            // Any result other than SIGNATURE_MATCH, including an unknown package on either side,
            // rejects the package.
            if (pm.checkSignatures(DEFAULT_MOTO_PKG_REFERENCE, pkgName)
                != PackageManager.SIGNATURE_MATCH) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            // A package that cannot be found is treated as not allowed.
            return false;
        }
    }

    public Context getTargetContext() {
        return mContext;
    }

    public Class<?> loadClass(String className) {
        String pkgName = mContext.getPackageName();
        Log.d(TAG, "loading " + pkgName + "." + className + " in " + mContext.getPackageCodePath());

        Class<?> clz = null;
        try {
            // The class name is relative, e.g. "Foo" in package com.x loads com.x.Foo. A class
            // that is missing returns null.
            clz = mClassLoader.loadClass(pkgName + "." + className);
        } catch (ClassNotFoundException e) {
        }
        return clz;
    }

    /**
     * args are the parameter types for a public method lookup and real_args are passed to it.
     * Because invoke receives a null target, only static methods work. null is returned on lookup
     * or invocation failure, and also when the method returns void or null.
     */
    public Object invokeStaticMethod(String className, String method, Class<?>[] args,
            Object[] real_args) {
        Class<?> cl = loadClass(className);
        if (cl == null) {
            Log.w(TAG, className + " not found in " + mContext.getPackageName());
            return null;
        }

        Method m = null;
        try {
            m = cl.getMethod(method, args);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, method + " not found in " + className);
            return null;
        }

        Object result = null;
        try {
            result = m.invoke(null, real_args);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, method + "invoked with exception");
        } catch (IllegalAccessException e) {
            Log.w(TAG, method + "invoked with exception");
        } catch (InvocationTargetException e) {
            Log.w(TAG, method + "invoked with exception");
        }

        return result;
    }

    public String getConfigValue(String key) {
        XmlResourceParser parser = null;
        if (mConfig == null) {
            mConfig = new HashMap<String, String>();
            // Read only on the first call. If there is no config meta-data, the map stays empty
            // and every key gives null.
            parser = mActivity.loadXmlMetaData(mContext.getPackageManager(), CBS_CONFIG);
            if (parser != null) {
                try {
                    // The root element must be <config>, otherwise the exception handler below
                    // stops parsing.
                    beginDocument(parser, "config");
                    while (true) {
                        nextElement(parser);
                        String tag = parser.getName();
                        // At END_DOCUMENT there is no name, so the loop ends.
                        if (tag == null) break;
                        if (parser.getAttributeCount() == 0) continue;

                        // Only the first attribute counts, and it must be "name". For example,
                        // <item name="foo">bar</item> maps foo to bar.
                        String name = parser.getAttributeName(0);
                        String value = parser.getAttributeValue(0);
                        String text = null;
                        // Consumes one event, and nextElement continues from here. An element with
                        // no direct text maps to null.
                        if (parser.next() == XmlPullParser.TEXT) {
                            text = parser.getText();
                        }
                        if ("name".equalsIgnoreCase(name)) {
                            mConfig.put(value, text);
                        }
                    }
                } catch (XmlPullParserException e) {
                    // Entries parsed before an error are kept, and because mConfig is already
                    // non-null the parse is not retried.
                    Log.e(TAG, "loadMmsSettings caught ", e);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "loadMmsSettings caught ", e);
                } catch (IOException e) {
                    Log.e(TAG, "loadMmsSettings caught ", e);
                } finally {
                    parser.close();
                }
            }
        }
        return mConfig.get(key);

    }

    /**
     * Skips to the first start tag and requires it to have the expected name. A document with no
     * start tag also throws.
     */
    private static final void beginDocument(XmlPullParser parser,
         String firstElementName)
         throws XmlPullParserException, IOException {
      int type;
      while ((type=parser.next()) != XmlPullParser.START_TAG
         && type != XmlPullParser.END_DOCUMENT) {
         ;
      }
      if (type != XmlPullParser.START_TAG) {
         throw new XmlPullParserException("No start tag found");
      }

      if (!parser.getName().equals(firstElementName)) {
         throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                + ", expected " + firstElementName);
      }
    }

    /**
     * Moves to the next start tag at any depth, or stops at END_DOCUMENT, so nested and sibling
     * elements are read as one flat list.
     */
    private static final void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
      int type;
      while ((type=parser.next()) != XmlPullParser.START_TAG
         && type != XmlPullParser.END_DOCUMENT) {
         ;
      }
    }

}
