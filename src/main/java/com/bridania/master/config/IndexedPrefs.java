/*
 * Gives each index its own holder by naming it className_index, e.g. "MapPrefs_3", and keeps the
 * index public.
 */
package com.bridania.master.config;

import android.content.Context;

public class IndexedPrefs extends SharedPrefsHolder {

    public int index;

    public IndexedPrefs(Context context, String className, int index) {
        super(context, className + "_" + index);
        this.index = index;
    }

}
