/*
 * Holds a region check and timed-release rules for wake locks held by the com.google.android.gms
 * package. The constructor reads the region system property once into mIsRow, and the inner
 * WakeLock class consults that flag so its rules apply only outside the row region. acquire_l
 * schedules a caller-supplied releaser on mHandler for matching locks. release_l reports whether a
 * lock passes the same package and tag test.
 */
package zui.os;

import android.content.Context;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.SystemProperties;

public class ZuiPowerManager {
    private static final String TAG = ZuiPowerManager.class.getSimpleName();
    final Context mContext;
    final IPowerManager mService;
    final Handler mHandler;
    boolean mIsRow;

    public class WakeLock {
        public void acquire_l(final Runnable newReleaser, final String packageName,
                final String tag) {
            if (!mIsRow
                    && GMS_PACKAGE.equals(packageName)
                    && GMS_TAG_CHECKIN_SERVICE.equals(tag)) {
                mHandler.postDelayed(newReleaser, GMS_POWER_WAKE_LOCK_DEADLINE_FAST_WAKEUP);
            } else if (!mIsRow
                    && GMS_PACKAGE.equals(packageName)
                    && tag != null && tag.contains(GMS_TAG_SYNC)) {
                mHandler.postDelayed(newReleaser, GMS_POWER_WAKE_LOCK_DEADLINE);
            }
        }

        /**
         * Returns true only for the package and tag pairs that acquire_l schedules a releaser for,
         * and always returns false in the row region.
         */
        public boolean release_l(final int flags, final String packageName, final String tag) {
            if (!mIsRow
                    && GMS_PACKAGE.equals(packageName)
                    && (GMS_TAG_CHECKIN_SERVICE.equals(tag)
                            || (tag != null && tag.contains(GMS_TAG_SYNC)))) {
                return true;
            }
            return false;
        }
        private final String GMS_PACKAGE = "com.google.android.gms";
        private final String GMS_TAG_CHECKIN_SERVICE = "Checkin Service";
        private final String GMS_TAG_SYNC = "*sync*/";
        private final long GMS_POWER_WAKE_LOCK_DEADLINE_FAST_WAKEUP = 30 * android.text.format.DateUtils.SECOND_IN_MILLIS;
        private final long GMS_POWER_WAKE_LOCK_DEADLINE = 5 * android.text.format.DateUtils.MINUTE_IN_MILLIS;
    }

    public ZuiPowerManager(Context ctx, IPowerManager service, Handler handler) {
        mContext = ctx;
        mService = service;
        mHandler = handler;
        // Instance field initializers run before this body, so the region strings declared below
        // are already set here. An unset property defaults to "prc", so only an explicit "row"
        // value turns the wake-lock rules off.
        mIsRow = XUI_REGION_ROW.equals(SystemProperties.get(XUI_REGION_CONFIG, XUI_REGION_PRC));
    }

    private final String XUI_REGION_CONFIG = "ro.config.zuk.region";
    private final String XUI_REGION_PRC = "prc";
    private final String XUI_REGION_ROW = "row";
}
