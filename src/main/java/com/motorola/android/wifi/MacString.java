/*
 * Holds a MAC address lowercased once at construction. Equality, hashing and toString all use that
 * stored form, so differently cased spellings behave as one key in sets and maps.
 */
package com.motorola.android.wifi;

import java.util.Locale;

/**
 * A client's MAC address that compares by the address alone, whatever its letter case, so a
 * client that reconnects counts once.
 */
public class MacString {

    private final String mMac;

    public MacString(String mac) {
        // Locale.ROOT keeps the lowercasing independent of the device's language. A null address
        // becomes empty, so it equals an empty one.
        mMac = (mac == null) ? "" : mac.toLowerCase(Locale.ROOT);
    }

    /**
     * The vendor part of the address, its first three octets, e.g. "aa:bb:cc" for
     * "AA:BB:CC:01:02:03". An address shorter than that is returned whole.
     */
    public String toOui() {
        // Only ':' separates octets. An address written with '-' yields one part and is returned
        // whole.
        String[] octets = mMac.split(":");
        if (octets.length < 3) {
            return mMac;
        }
        return octets[0] + ":" + octets[1] + ":" + octets[2];
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof MacString) && mMac.equals(((MacString) o).mMac);
    }

    @Override
    public int hashCode() {
        return mMac.hashCode();
    }

    @Override
    public String toString() {
        return mMac;
    }
}
