/*
 * Tracks the one-time intro, tip and per-item seen flags for each index; all start false and are
 * only ever set to true here.
 */
package com.bridania.master.config;

import android.content.Context;

public class PepPrefs extends IndexedPrefs {

    PepPrefs(Context context, int valueHash) {
        super(context, PepPrefs.class.getSimpleName(), valueHash);
    }

    private static final String
            PEP_PREF_001 = "PEP_PREF_001",
            PEP_PREF_002 = "PEP_PREF_002",
            PEP_PREF_003 = "PEP_PREF_003";

    public final void markIntroShown() {
        putBoolean(PEP_PREF_001, true);
    }

    public final boolean isIntroShown() {
        return getBoolean(PEP_PREF_001, false);
    }

    public final void markItemSeen(String itemType) {
        // The key is the base name plus the item type as text, so markItemSeen("5") and
        // isItemSeen(5) use the same entry.
        putBoolean(PEP_PREF_002 + itemType, true);
    }

    public final boolean isItemSeen(long itemType) {
        return getBoolean(PEP_PREF_002 + itemType, false);
    }

    public final void markTipDismissed() {
        putBoolean(PEP_PREF_003, true);
    }

    public final boolean isTipDismissed() {
        return getBoolean(PEP_PREF_003, false);
    }

}
