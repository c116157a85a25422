/*
 * Holds static helpers shared by the forecast screen and its list rows. One maps a condition code
 * from a forecast to a drawable; the other converts whole Fahrenheit degrees to rounded whole
 * Celsius degrees.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bridania.master.R;

public final class WeatherIcons {
	/**
	 * Reads every known condition code from string resources on each call, then tests them in a
	 * fixed order; the first match picks the drawable. The comparisons are case-insensitive, and
	 * p_iconStr must not be null because methods are called on it. A code that matches nothing
	 * returns null, which clears the image view it is set on.
	 */
	public static Drawable getConditionDrawable(String p_iconStr, Context context) {
		Drawable iconDrawable = null;

		String chanceflurries 	= context.getResources().getString(R.string.weather_icon_chanceflurries);
		String chancerain 		= context.getResources().getString(R.string.weather_icon_chancerain);
		String chancesleet 		= context.getResources().getString(R.string.weather_icon_chancesleet);
		String chancesnow 		= context.getResources().getString(R.string.weather_icon_chancesnow);
		String chancestorms 	= context.getResources().getString(R.string.weather_icon_chancestorms);
		String clear 			= context.getResources().getString(R.string.weather_icon_clear);
		String cloudy 			= context.getResources().getString(R.string.weather_icon_cloudy);
		String flurries 		= context.getResources().getString(R.string.weather_icon_flurries);
		String fog 				= context.getResources().getString(R.string.weather_icon_fog);
		String hazy 			= context.getResources().getString(R.string.weather_icon_hazy);
		String mostlycloudy 	= context.getResources().getString(R.string.weather_icon_mostlycloudy);
		String mostlysunny 		= context.getResources().getString(R.string.weather_icon_mostlysunny);
		String partlycloudy 	= context.getResources().getString(R.string.weather_icon_partlycloudy);
		String partlysunny 		= context.getResources().getString(R.string.weather_icon_partlysunny);
		String rain 			= context.getResources().getString(R.string.weather_icon_rain);
		String sleet 			= context.getResources().getString(R.string.weather_icon_sleet);
		String snow 			= context.getResources().getString(R.string.weather_icon_snow);
		String tstorm 			= context.getResources().getString(R.string.weather_icon_tstorm);

		if (p_iconStr.equalsIgnoreCase(chanceflurries)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_chanceflurries_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(chancerain)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_chancerain_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(chancesleet)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_chancesleet_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(chancesnow)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_chancesnow_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(chancestorms)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_chancestorms_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(clear)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_clear_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(cloudy)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_cloudy_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(flurries)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_flurries_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(fog)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_fog_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(hazy)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_hazy_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(mostlycloudy)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_mostlycloudy_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(mostlysunny)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_mostlysunny_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(partlycloudy)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_partlycloudy_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(partlysunny)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_partlysunny_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(rain)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_rain_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(sleet)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_sleet_ic_menu);
		} else if (p_iconStr.equalsIgnoreCase(snow)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_snow_ic_menu);
		} else if (p_iconStr.toLowerCase().contains(tstorm)) {
			iconDrawable = context.getResources().getDrawable(R.drawable.weather_tstorm_ic_menu);
		}

		return iconDrawable;
	}

    /**
     * Computes (F − 32) × 5 / 9 in float and rounds half away from zero. For example, 71 gives
     * 21.67, which rounds to 22; 0 gives −17.78, which rounds to −18; 50 gives exactly 10. Integer
     * input makes the fraction a multiple of 1/9, so exact .5 ties do not arise.
     */
    public static int fahrenheitToCelsius(int fahrenheit){
        float f1 = (float)(fahrenheit-32)*5/9;
        // The int cast truncates toward zero, so the leftover fraction has the same sign as f1.
        // That is why there are two branches: one rounds positives up and the other rounds
        // negatives down.
        int temperatureCelsius = (int)f1;
        if( (f1 - temperatureCelsius) >= 0.5 ) {
            temperatureCelsius = temperatureCelsius + 1;
        } else if( (f1 - temperatureCelsius) <= -0.5 ) {
            temperatureCelsius = temperatureCelsius - 1;
        }
        return temperatureCelsius;
    }
}
