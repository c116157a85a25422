/*
 * Holds the styling values Jackson maps from the "styles" object of the configuration JSON in
 * ConfigurationManager.parseStyles, where keys with no matching field are ignored and absent ones
 * leave their field null. An IOException while mapping any field makes parseStyles return null, so
 * the listener gets onFailure; a parsed object is stored in SessionManager's settingsLoader.
 */
package com.valtetro.android.config;

import com.valtetro.android.model.IntOctetAlt;
import com.valtetro.android.model.IntPairAlt;
import com.valtetro.android.model.IntNonet;
import com.valtetro.android.model.IntSextet;
import com.valtetro.android.model.IntNonetAlt;
import com.valtetro.android.model.IntQuartet;
import com.valtetro.android.model.IntPairTwo;
import com.valtetro.android.model.MixedSettings;
import com.valtetro.android.model.IntBlock15;
import com.valtetro.android.model.IntQuintet;
import com.valtetro.android.model.IntOctet;
import com.valtetro.android.model.IntDuo;
import com.valtetro.android.model.IntPair;

/**
 * Class holding all of the styling configuration values
 *
 */
public class StylesConfig {

    /**
     * Each public field binds to the JSON key of the same name, so renaming a field changes which
     * key it reads.
     */
    public StyleGroup colorScheme;

    public IntBlock15 fontScheme;

    public StyleGroup buttonStyle;

    public IntOctet textStyle;

    public IntDuo imageStyle;

    public IntQuartet toolbarStyle;

    public IntOctetAlt dialogStyle;

    public IntPair errorStyle;

    public StyleGroup listStyle;

    public IntPairAlt cardStyle;

    public IntSextet tabStyle;

    public StyleGroup inputStyle;

    public IntNonetAlt spacingStyle;


    /**
     * Style groups under the names the screens read them by.
     */
    public StyleGroup actionBarTheme, appStyle, appTheme, appearance, branding, buttonColors, buttonTheme, cartColors, checkoutTheme, colors, config, eventTheme, fastOrderTheme, formTheme, general, headerStyle, inputTheme, itemStyle, listColors, listTheme, mainColors, mainTheme, menuItems, messageStyle, pageTheme, screenStyle, seatColors, settings, tabColors, tabs, textTheme, theme, titleStyle, appSettings, orderViewSettings;

}
