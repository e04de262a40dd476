// Stand-in for the DropBox service's tag settings (DropBoxManager.isTagEnabled), which this machine
// lacks: a Robolectric shadow of DropBoxManager (keeping Robolectric's entry store) where a tag is
// enabled once a test enables it, as a device's settings would.
package com.syteza.stubs;

import android.os.DropBoxManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDropBoxManager;

import java.util.HashSet;
import java.util.Set;

@Implements(DropBoxManager.class)
public class ShadowDropBoxTags extends ShadowDropBoxManager {

    private static final Set<String> enabledTags = new HashSet<String>();

    public static void enableTag(String tag) {
        enabledTags.add(tag);
    }

    @Implementation
    protected boolean isTagEnabled(String tag) {
        // A tag stays disabled until enableTag, unlike Android, where tags are enabled unless
        // settings disable them.
        return enabledTags.contains(tag);
    }

    @Resetter
    public static void resetTags() {
        enabledTags.clear();
        ShadowDropBoxManager.reset();
    }
}
