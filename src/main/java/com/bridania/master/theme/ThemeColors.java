/*
 * Resolves theme colors from resources and account preferences. The action bar uses a fixed
 * resource color when the account's override flag is set, and the account's main color otherwise.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;

public final class ThemeColors {
    public static int getNavBarTextColor(Context context) {

        return context.getResources().getColor(R.color.nav_bar_text_color);
    }
    public static int getActionBarColor(Context context) {
        if(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR)) {
            return context.getResources().getColor(R.color.lineup_list_item_scheduled);
        } else {
            return PrefsRegistry.getAccountPrefs().getMainColor();
        }
    }
}
