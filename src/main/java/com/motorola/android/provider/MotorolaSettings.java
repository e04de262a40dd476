/*
 * Exposes named settings through nested Global and Secure classes. Each method passes its
 * arguments unchanged to the matching method of android.provider.Settings, adding no caching,
 * defaults or checks of its own.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

/**
 * Vendor setting tables. Their keys live in the platform's Global and Secure tables, so a value
 * written through either this class or android.provider.Settings is read back through both.
 */
public final class MotorolaSettings {

    public static final class Global extends Settings.NameValueTable {

        public static String getString(ContentResolver resolver, String name) {
            return Settings.Global.getString(resolver, name);
        }
    }

    public static final class Secure extends Settings.NameValueTable {

        /**
         * Returns def when the setting is missing or its text is not an integer.
         */
        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Secure.getInt(cr, name, def);
        }

        public static int getIntForUser(ContentResolver cr, String name, int def, int userHandle) {
            return Settings.Secure.getIntForUser(cr, name, def, userHandle);
        }

        /**
         * The URI can be given to a ContentObserver to be told when this setting changes.
         */
        public static Uri getUriFor(String name) {
            return Settings.Secure.getUriFor(name);
        }
    }
}
