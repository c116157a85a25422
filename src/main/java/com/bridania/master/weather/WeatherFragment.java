/*
 * Fills the weather screen from the stored forecasts. The first Weather from
 * DatabaseQueries.getWeathers goes into the current-day panel, and the rest go to a
 * WeatherListAdapter. The list has a banner as its header view. onAttach takes the host as
 * listener, onCreateView inflates the banner and the layout, and onViewCreated wires the clicks
 * and fills the views. onClick passes banner taps to the host activity.
 */
package com.bridania.master.weather;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Weather;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment {

	public static interface ClickListener {
		public void onClickWeatherUnderground(View v);
	}

	private static final String TAG = WeatherFragment.class.getSimpleName();

	private ClickListener clickListener;

	List<Weather> forecasts;

	private WeatherListAdapter adapter;

	private ListView listView;

	private View bannerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onClick calls this listener with no null check, so the host activity must implement
		// ClickListener, as WeatherActivity does.
		clickListener = getActivityAs(ClickListener.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The banner is inflated without a parent because it is attached to the list only later,
		// as a header in onViewCreated.
		bannerView = inflater.inflate(R.layout.weather_underground_banner, null);

		return inflater.inflate(R.layout.weather_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)  {
		super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the banner's click handler; onClick then picks the banner out
        // by its view id.
        FragmentHelper.setOnClickListeners(this, new View[]{bannerView});

		forecasts = DatabaseQueries.getWeathers();

		List<Weather> valuesExceptCurrentDay = new ArrayList<>();

		Weather currentDayForecast = null;

		// The first forecast is the current day; the others fill the list
		for (Weather weather : forecasts) {
			// With forecasts A, B, C, A becomes the current day and the list gets B and C. An
			// empty result leaves currentDayForecast null, so the panel keeps its layout defaults
			// and the list is empty.
			if (currentDayForecast == null) {
				currentDayForecast = weather;
			} else {
				valuesExceptCurrentDay.add(weather);
			}
		}

		TextView locationText = (TextView) getView().findViewById(R.id.weather_current_day_location_txt);

		TextView dayText 			= (TextView) getView().findViewById(R.id.weather_current_day_day_txt);
		TextView dateText 			= (TextView) getView().findViewById(R.id.weather_current_day_date_txt);
		TextView tempText 			= (TextView) getView().findViewById(R.id.weather_current_day_temperature_txt);
		ImageView tempImg 			= (ImageView) getView().findViewById(R.id.weather_current_day_condition_img);
		TextView conditionsText 	= (TextView) getView().findViewById(R.id.weather_current_day_condition_txt);
		TextView rainChanceText 	= (TextView) getView().findViewById(R.id.weather_current_day_rain_chance_txt);
		TextView tempHighText 		= (TextView) getView().findViewById(R.id.weather_current_day_temp_high_txt);
		TextView tempLowText 		= (TextView) getView().findViewById(R.id.weather_current_day_temp_low_txt);
		TextView degreeText			= (TextView) getView().findViewById(R.id.weather_current_day_temperature_far);

		if (currentDayForecast != null) {

			long date = currentDayForecast.epoch;

			dayText.setText(AppUtils.formatWeekdayFullFestivalZone(date).toUpperCase());
			dateText.setText(AppUtils.formatDateSlashed(date));
			tempImg.setImageDrawable(WeatherIcons.getConditionDrawable(currentDayForecast.icon, getActivity()));
			conditionsText.setText(currentDayForecast.conditions);
			// The rain chance is shown as the pop value followed by "% " and the localized chance
			// word.
			rainChanceText.setText(currentDayForecast.pop + "% " + getResources().getString(R.string.weather_chance));

			// The high and low are cast from their fields, which drops any fraction: a high of
			// 71.9 becomes 71 before any Celsius conversion.
			int currentTemp = currentDayForecast.currentTemp.intValue();
			int highTemp 	= (int) currentDayForecast.highFahrenheit;
			int lowTemp 	= (int) currentDayForecast.lowFahrenheit;

			// Conversion is applied to the already-truncated Fahrenheit integers, so 71 becomes
			// 22. The unit label is set to "C" only here; in Fahrenheit it keeps whatever text the
			// layout gives it.
			if (PrefsRegistry.getConfig().isShowCelsius()) {
				degreeText.setText("C");

				currentTemp = WeatherIcons.fahrenheitToCelsius(currentTemp);
				highTemp 	= WeatherIcons.fahrenheitToCelsius(highTemp);
				lowTemp 	= WeatherIcons.fahrenheitToCelsius(lowTemp);
			}

			locationText.setText(currentDayForecast.city);

			// The suffix is a small superscript "o" used as a degree mark, followed by the unit
			// letter; Html.fromHtml turns it into styled text. The large current temperature gets
			// no suffix.
			String end = PrefsRegistry.getConfig().isShowCelsius() ? "<sup><small>o</small></sup>C" : "<sup><small>o</small></sup>F";

			tempText.setText(String.valueOf(currentTemp));

			tempHighText.setText(Html.fromHtml(highTemp + end));
			tempLowText.setText(Html.fromHtml(lowTemp + end));

		}

		adapter 	= new WeatherListAdapter(getActivity(), valuesExceptCurrentDay);
		listView 	= (ListView) getView().findViewById(R.id.weather_list);

		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(bannerView);
		listView.setAdapter(adapter);
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weather_underground_banner) {
            clickListener.onClickWeatherUnderground(v);
        }
    }
}
