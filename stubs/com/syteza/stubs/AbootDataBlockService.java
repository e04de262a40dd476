// Stands in for the host's "aboot_data_block" persistent data block service
// (IPersistentDataBlockService): keeps the written block and the OEM unlock flag in memory.
package com.syteza.stubs;

import android.service.persistentdata.IPersistentDataBlockService;

import org.robolectric.shadows.ShadowServiceManager;

public class AbootDataBlockService extends IPersistentDataBlockService.Stub {
    private final int mMaxSize;
    private byte[] mBlock = new byte[0];
    private boolean mOemUnlock;

    public AbootDataBlockService(int maxSize) {
        mMaxSize = maxSize;
    }

    /** Registers this service as "aboot_data_block" and returns it. */
    public AbootDataBlockService install() {
        ShadowServiceManager.addBinderService("aboot_data_block",
                IPersistentDataBlockService.class, this);
        return this;
    }

    // Like the host's service: a block past the maximum is refused with minus the maximum.
    public int write(byte[] data) {
        if (data.length > mMaxSize) {
            return -mMaxSize;
        }
        mBlock = data.clone();
        return data.length;
    }

    public byte[] read() { return mBlock.clone(); }
    public void wipe() { mBlock = new byte[0]; mOemUnlock = false; }
    public int getDataBlockSize() { return mBlock.length; }
    public long getMaximumDataBlockSize() { return mMaxSize; }
    public void setOemUnlockEnabled(boolean enabled) { mOemUnlock = enabled; }
    public boolean getOemUnlockEnabled() { return mOemUnlock; }
    public int getFlashLockState() { return mOemUnlock ? 0 : 1; }
    public boolean hasFrpCredentialHandle() { return false; }
    public String getPersistentDataPackageName() { return null; }
    public boolean isFactoryResetProtectionActive() { return false; }
    public boolean deactivateFactoryResetProtection(byte[] secret) { return false; }
    public boolean setFactoryResetProtectionSecret(byte[] secret) { return false; }
}
