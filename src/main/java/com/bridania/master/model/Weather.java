/*
 * Caches weather readings in the Weathers table, one row per Epoch value, covering conditions,
 * current temperature, daily high and low, a pop figure, sunrise, sunset and city. The nested
 * reader declares the table and parsers and rebuilds an instance from a cursor row, while
 * dropTable clears stored rows through the Database helper. Conditions, temperatures, pop, icon,
 * city and epoch are public, while the clock and sun times stay private and are set only by
 * fromCursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Weather extends Model {
    public final static ModelReader schema = new Weather.WeatherTable();

    public String conditions;
    /**
     * The boxed Double, unlike the long fields, can hold null.
     */
    public Double currentTemp;
    /**
     * The names mark the high and low as Fahrenheit; they are whole numbers stored as INTEGER.
     */
    public long highFahrenheit, lowFahrenheit, epoch, pop;
    public String icon, city;

    /**
     * Each time is split into separate hour and minute columns rather than kept as one timestamp.
     */
    private long currentTimeHour, currentTimeMinute;
    private long sunriseHour, sunriseMinute;
    private long sunsetHour, sunsetMinute;

    public static void dropTable(final Database db) {
        // The cast to String selects the deleteRows overload that takes a String as its second
        // argument.
        db.deleteRows("Weathers", (String) null);
    }

    @Override
    public final long getItemId() {
        // Epoch is the primary key, so it doubles as the item id, and two readings with the same
        // Epoch cannot both be stored.
        return epoch;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.WEATHERS;
    }

    private static final class WeatherTable extends ModelReader {
        private WeatherTable() {
            registerParser("Epoch", new LongParser("Epoch"));
            registerParser("Conditions", new StringParser("Conditions"));
            registerParser("CurrentTemp", new DoubleParser("CurrentTemp"));
            registerParser("CurrentTimeHour", new LongParser("CurrentTimeHour"));
            registerParser("CurrentTimeMinute", new LongParser("CurrentTimeMinute"));
            registerParser("HighFahrenheit", new LongParser("HighFahrenheit"));
            registerParser("Icon", new StringParser("Icon"));
            registerParser("LowFahrenheit", new LongParser("LowFahrenheit"));
            registerParser("Pop", new LongParser("Pop"));
            registerParser("SunriseHour", new LongParser("SunriseHour"));
            registerParser("SunriseMinute", new LongParser("SunriseMinute"));
            registerParser("SunsetHour", new LongParser("SunsetHour"));
            registerParser("SunsetMinute", new LongParser("SunsetMinute"));
            registerParser("City", new StringParser("City"));
        }

        @Override
        public final String getIdColumn() {
            return "Epoch";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.WEATHERS;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("Weathers");
        }

        @Override
        public final String getCreateTableSql() {
            // CurrentTemp is declared DOUBLE, which SQLite gives REAL affinity, matching the
            // DoubleParser and getDouble used for it.
            return "CREATE TABLE IF NOT EXISTS Weathers(Epoch INTEGER PRIMARY KEY,Conditions TEXT,CurrentTemp DOUBLE,CurrentTimeHour INTEGER,CurrentTimeMinute INTEGER,HighFahrenheit INTEGER,Icon TEXT,LowFahrenheit INTEGER,Pop INTEGER,SunriseHour INTEGER,SunriseMinute INTEGER,SunsetHour INTEGER,SunsetMinute INTEGER,City TEXT)";
        }

        @Override
        public final String getTableName() {
            return "Weathers";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            Weather weather = new Weather();
            weather.epoch = getLong(c, "Epoch");
            weather.conditions = getString(c, "Conditions");
            weather.currentTemp = getDouble(c, "CurrentTemp");
            weather.currentTimeHour = getLong(c, "CurrentTimeHour");
            weather.currentTimeMinute = getLong(c, "CurrentTimeMinute");
            weather.highFahrenheit = getLong(c, "HighFahrenheit");
            weather.icon = getString(c, "Icon");
            weather.lowFahrenheit = getLong(c, "LowFahrenheit");
            weather.pop = getLong(c, "Pop");
            weather.sunriseHour = getLong(c, "SunriseHour");
            weather.sunriseMinute = getLong(c, "SunriseMinute");
            weather.sunsetHour = getLong(c, "SunsetHour");
            weather.sunsetMinute = getLong(c, "SunsetMinute");
            weather.city = getString(c, "City");
            return weather;
        }
    }
}
