package com.android.core;

/**
 * These constants are inlined at compile time, so changing one requires recompiling every user.
 */
public final class Config {

    /**
     * Whether or not to include vendor-specific software features.
     */
    public static final boolean IS_AMAZON = true;
}
