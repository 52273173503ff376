/*
 * Counts uses of named features in the per-user java.util.prefs store, allowing each a limited
 * number. Counts persist between runs until clearUsage resets them all.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.preferences.AppConfig;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UsageLimiter {

    public static final Preferences longPrefs = Preferences.userNodeForPackage(Long.class);
    /**
     * Object and Long are both in java.lang, so this is the same node path as longPrefs.
     */
    public static final Preferences objectPrefs = Preferences.userNodeForPackage(Object.class);

    public static void clearUsage() {
        try {
            longPrefs.clear();
        } catch (BackingStoreException e) {
        }
    }

    public static boolean allowUse(final String feature) {
        // tryUse runs first, so a use is counted even when alwaysShowUsageTips is set; with 4
        // hits, counts 0-3 return true and store 1-4, and the fifth call returns false.
        return tryUse(feature, 4) || AppConfig.alwaysShowUsageTips.getValue();
    }

    // counts one more use of the feature; true while the count stays below hits
    public static boolean tryUse(final String feature, final int hits) {
        // Once the count reaches hits it is no longer written, so it never grows past hits.
        int c = longPrefs.getInt(feature, 0);
        if (c < hits) {
            longPrefs.putInt(feature, c + 1);
            return true;
        }
        return false;
    }

}
