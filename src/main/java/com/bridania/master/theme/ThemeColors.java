package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.config.PrefsRegistry;

/**
 * Static helpers that resolve theme colors from resources and account preferences.
 */
public final class ThemeColors {
    public static int getNavBarTextColor(Context context) {

        return context.getResources().getColor(AppResources.Color2.nav_bar_text_color);
    }
    public static int getActionBarColor(Context context) {
        // The account flag replaces the account's primary color with a fixed resource color.
        if(PrefsRegistry.getAccountPrefs().getResBoolean(AppResources.BoolRes.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR)) {
            return context.getResources().getColor(AppResources.Color2.lineup_list_item_scheduled);
        } else {
            return PrefsRegistry.getAccountPrefs().getMainColor();
        }
    }
}
