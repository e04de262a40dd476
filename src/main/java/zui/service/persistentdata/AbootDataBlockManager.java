/*
 * Wraps a PersistentDataBlockManager built from the "aboot_data_block" system service in a lazily
 * created singleton. getInstance looks up the binder once and sets up both the static manager and
 * the instance. Each other method forwards to that manager, or logs and returns a fallback value
 * when the manager is absent.
 */
package zui.service.persistentdata;

import android.os.IBinder;
import android.os.ServiceManager;
import android.service.persistentdata.IPersistentDataBlockService;
import android.service.persistentdata.PersistentDataBlockManager;
import android.util.Slog;

public class AbootDataBlockManager{
	private static final String TAG = AbootDataBlockManager.class.getSimpleName();

	private static AbootDataBlockManager mInstance;

	private static PersistentDataBlockManager m_mPDBM;

	/**
	 * Returns null when the service interface cannot be obtained; mInstance then stays null, so
	 * the next call repeats the lookup.
	 */
	public static AbootDataBlockManager getInstance() {
		if (null == mInstance) {
			IBinder b = ServiceManager.getService("aboot_data_block");
			IPersistentDataBlockService myService =  IPersistentDataBlockService.Stub.asInterface(b);
			if (myService == null) {
				Slog.e(TAG, "getInstance failed!");
				return null;
			}
			// The manager is assigned before mInstance, so an instance returned here always sees a
			// non-null manager.
			m_mPDBM = new PersistentDataBlockManager(myService);
			mInstance = new AbootDataBlockManager();
			Slog.e(TAG, "getInstance ok! Creat");
		}
		return mInstance;
	}

	/**
	 * Returns -1 when there is no manager; otherwise it returns whatever the wrapped manager's
	 * write returns.
	 */
	public int write(byte[] data) {
		if (null == m_mPDBM) {
			Slog.e(TAG, "write failed, mPDBM is null, data = " + data);
			return -1;
		}
		return m_mPDBM.write(data);
	}

	public byte[] read() {
		if (null == m_mPDBM) {
			Slog.e(TAG, "read failed, mPDBM is null");
			return null;
		}
		return m_mPDBM.read();
	}

	public int getDataBlockSize() {
		if (null == m_mPDBM) {
			Slog.e(TAG, "getDataBlockSize failed, mPDBM is null");
			return -1;
		}
		return m_mPDBM.getDataBlockSize();
	}

	/**
	 * Uses -1 as the fallback, widened to long.
	 */
	public long getMaximumDataBlockSize() {
		if (null == m_mPDBM) {
			Slog.e(TAG, "getMaximumDataBlockSize failed, mPDBM is null");
			return -1;
		}
		return m_mPDBM.getMaximumDataBlockSize();
	}

	public void wipe() {
		if (null == m_mPDBM) {
			Slog.e(TAG, "wipe failed, mPDBM is null");
			return;
		}
		m_mPDBM.wipe();
	}

	public void setOemUnlockEnabled(boolean enabled) {
		if (null == m_mPDBM) {
			Slog.e(TAG, "setOemUnlockEnabled failed, mPDBM is null, enabled = " + enabled);
			return;
		}
		m_mPDBM.setOemUnlockEnabled(enabled);
	}

	/**
	 * A missing manager reads as false, which looks the same as unlocking being disabled.
	 */
	public boolean getOemUnlockEnabled() {
		if (null == m_mPDBM) {
			Slog.e(TAG, "getOemUnlockEnabled failed, mPDBM is null");
			return false;
		}
		return m_mPDBM.getOemUnlockEnabled();
	}

}
