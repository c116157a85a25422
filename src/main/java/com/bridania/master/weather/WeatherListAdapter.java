/*
 * Adapts a list of Weather forecasts to ListView rows, reusing row views through a ViewHolder
 * stored as each row's tag. Each row shows the weekday, slashed date, high and low with a degree
 * mark, the condition icon and the rain chance. Temperatures follow the same Celsius preference as
 * the current-day panel.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.Weather;
import com.bridania.master.util.AppUtils;

import java.util.List;

public final class WeatherListAdapter extends ListBaseAdapter {
	
    private LayoutInflater 	inflater;
    /**
     * Kept by reference as passed in; the weather fragment passes every forecast except the
     * current day.
     */
    private List<Weather> 	forecasts;
    private Context			context;
    
    public WeatherListAdapter(final Context context, final List<Weather> forecasts) {
    	this.forecasts 	= forecasts;
        this.inflater 	= LayoutInflater.from(context);
        this.context	= context;
    }
    
    public Object getItem(final int position) {
        return forecasts.get(position);
    }
    
    public long getItemId(final int position) {
        // The forecast's epoch serves as the row id, so ids are distinct only while epochs differ.
        return forecasts.get(position).epoch;
    }
    
    public int getCount() {
        return forecasts.size();
    }
    
    /**
     * Caches the row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public TextView dayText;
        public TextView dateText;
        public TextView highText;
        public TextView lowText;
        public ImageView iconView;
        public TextView rainText;
        
        public ViewHolder(View v) {
        	dayText 	= (TextView) 	v.findViewById(R.id.weather_list_item_date_day_txt);
        	dateText 	= (TextView) 	v.findViewById(R.id.weather_list_item_date_txt);
        	highText 	= (TextView) 	v.findViewById(R.id.weather_list_item_temperature_high_txt);
            lowText 	= (TextView) 	v.findViewById(R.id.weather_list_item_temperature_low_txt);
            iconView 	= (ImageView)	v.findViewById(R.id.weather_list_item_temperature_img);
            rainText 	= (TextView) 	v.findViewById(R.id.weather_list_item_rain_chance_txt);
        }
    }
    
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Weather forecast = forecasts.get(position);
        ViewHolder holder;
        
        // A row is inflated and given a holder only when the list offers no recycled view;
        // otherwise the holder is read back from the tag. Every field is set below, so a recycled
        // row never keeps data from its last forecast.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.weather_list_item, null);
            
            holder = new ViewHolder(convertView);
            
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        long date = forecast.epoch;
        
        String day = AppUtils.formatWeekdayFullFestivalZone(date);
        holder.dayText.setText(day.toUpperCase());

        String dateText = AppUtils.formatDateSlashed(date);
        holder.dateText.setText(dateText);
        
        // As in the fragment, the casts drop fractions before conversion, so 71.9°F shows as 71,
        // or as 22 in Celsius.
        int temperatureHigh = (int) forecast.highFahrenheit;
        int temperatureLow 	= (int) forecast.lowFahrenheit;

		if (PrefsRegistry.getConfig().isShowCelsius()) {
			temperatureHigh = WeatherIcons.fahrenheitToCelsius(temperatureHigh);
			temperatureLow = WeatherIcons.fahrenheitToCelsius(temperatureLow);
		}

        // Rows show only the degree mark without a unit letter, unlike the current-day panel.
        holder.highText.setText(Html.fromHtml(temperatureHigh + "<sup><small>o</small></sup>"));
        holder.lowText.setText(Html.fromHtml(temperatureLow + "<sup><small>o</small></sup>"));
        
        Drawable drawable = WeatherIcons.getConditionDrawable(forecast.icon, context);
        holder.iconView.setImageDrawable(drawable);
        // The rain chance is the pop value followed by a percent sign, with no label text.
        holder.rainText.setText(forecast.pop + "%");
        return convertView;
    }
}
