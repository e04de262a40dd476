package com.motorola.android.internal.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * [Internal Use only]
 * @hide 
 */

public class ApplicationInfoUtils {

    private final static String TAG = "ApplicationInfoUtils";
    /**
     * Verbose logging happens only on debuggable builds.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private Context mContext = null;

    /**
     * default constructor.
     *
     * @param context
     */
    public ApplicationInfoUtils(Context context) {
        mContext = context;
    }

    /**
     * Get package name who calls the API.
     *
     * @param pid
     * @return package name
     */
    public String getFirstPackageNamefromPID(int pid) {
        // The result is the process name of the first running process with this pid. It stays ""
        // when none matches or the lookup throws, for example when getRunningAppProcesses returns
        // null.
        String callingPackageName = "";
        List<ActivityManager.RunningAppProcessInfo> processInfo = null;
        ActivityManager activityManager = null;

        try {

            activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            processInfo = activityManager.getRunningAppProcesses();

            for (int i = 0; i < processInfo.size(); i++) {
                if (processInfo.get(i).pid == pid) {
                    callingPackageName = processInfo.get(i).processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DBG)
            Log.v(TAG, "Calling Package Name " + callingPackageName);

        return callingPackageName;
    }

    /**
     * Compares the signatures of a calling application with an application declaring a permission.
     * 
     * @param calling_packageName Package Name of the Calling Process
     * @param permission_packageName Package Name of application declaring an appopriate permission
     *            to access the API.
     * @return true if any signature matches else false
     */
    public boolean CompareAnySignature(String calling_packageName, String permission_packageName) {
        PackageInfo callingApplicationPkgInfo = null, permissionPackagePkgInfo = null;
        boolean signatureMatch = false;

        try {
            callingApplicationPkgInfo = mContext.getPackageManager().getPackageInfo(
                    calling_packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            if (DBG)
                Log.v(TAG, "Package Name Not Found " + calling_packageName);

            // A missing package on either side means no match, never an exception to the caller.
            return signatureMatch;
        }

        try {
            permissionPackagePkgInfo = mContext.getPackageManager().getPackageInfo(
                    permission_packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            if (DBG)
                Log.v(TAG, "Package Name Not Found " + permission_packageName);

            return signatureMatch;
        }

        if (callingApplicationPkgInfo != null && permissionPackagePkgInfo != null) {
            try {
                Signature[] callingAppSignatures = callingApplicationPkgInfo.signatures;
                Signature[] permissionAppSignatures = permissionPackagePkgInfo.signatures;

                // Any single equal pair is enough; the outer loop stops once the inner one has
                // found a match. An empty array on either side gives no match.
                for (int i = 0; i < callingAppSignatures.length; i++) {

                    if (signatureMatch)
                        break;

                    for (int j = 0; j < permissionAppSignatures.length; j++) {
                        if (callingAppSignatures[i].equals(permissionAppSignatures[j])) {
                            signatureMatch = true;
                            break;
                        }
                    }
                }

                // The mismatch is thrown and caught just below, turning it into a logged warning
                // and a false result.
                if (!signatureMatch) {
                    throw new SecurityException("ApplicationInfoUtils Signature Mismatch");
                }

                if (DBG)
                    Log.v(TAG, "Signature Match");

                return true;
            } catch (SecurityException e) {
                Log.w(TAG, "CompareAnySignature, Signature Mismatch");
                return false;
            }
        } else {
            if (DBG)
                Log.v(TAG, "Packageinfo not found");
            return false;
        }

    }

    /**
     * check whether the calling api is from a pre-loaded system application
     * 
     * @param callingUid Uid of the Calling Process
     * @return true if calling package is from pre-loaded system app else false
     */

    public boolean isSystemApp(int callingUid) {
        PackageInfo callingApplicationPkgInfo = null;
        boolean preLoadedSystemApp = false;
        // null or empty means the uid maps to no package, which counts as not a system app.
        String[] packageNames = getPackagesforUid(callingUid);
        if (packageNames == null || packageNames.length == 0) {
            return false;
        }

        // Only the first package of the uid is checked, so for a shared uid the result depends on
        // its position in the array.
        try {
            callingApplicationPkgInfo = mContext.getPackageManager().getPackageInfo(
                    packageNames[0], 0);
            // FLAG_SYSTEM marks apps installed in the system image.
            preLoadedSystemApp = ((callingApplicationPkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (DBG)
                Log.v(TAG, "Package Name for corresponding Uid Not Found");

            e.printStackTrace();
            return false;
        }
        if (DBG) {
            Log.v(TAG, "Is Preloaded App? " + preLoadedSystemApp);
        }
        return preLoadedSystemApp;
    }

    /**
     * get all the packages associated with corresponding uid.
     * 
     * @param callingUid
     * @return string array of packages associated with a particular uid
     */

    public String[] getPackagesforUid(int callingUid) {
        // Returns null when the uid has no packages or the lookup throws; callers have to check
        // for it.
        String[] packageNames = null;
        try {
            packageNames = mContext.getPackageManager().getPackagesForUid(callingUid);
            return (packageNames);
        } catch (Exception e) {
            if (DBG)
                Log.v(TAG, "Packages for corresponding Uid- " + callingUid + "not Found");

            e.printStackTrace();
            return packageNames;
        }
    }

}
