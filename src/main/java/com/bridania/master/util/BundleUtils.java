package com.bridania.master.util;

import android.os.Bundle;

/**
 * Typed reads of intent extras and fragment arguments; any of the bundles may be null.
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /** The value under key in the first bundle that holds it, else def. */
    @SuppressWarnings("unchecked")
    public static <T> T getOrDefault(String key, T def, Bundle... bundles) {
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                if (bundle != null && bundle.containsKey(key)) {
                    return (T) bundle.get(key);
                }
            }
        }
        return def;
    }

    /** The value under key in the first bundle that holds it; throws when none does. */
    @SuppressWarnings("unchecked")
    public static <T> T getRequired(String key, Bundle... bundles) {
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                if (bundle != null && bundle.containsKey(key)) {
                    return (T) bundle.get(key);
                }
            }
        }
        throw new IllegalArgumentException("Missing required value: " + key);
    }
}
