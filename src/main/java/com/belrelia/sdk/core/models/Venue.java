/*
 * Describes a place by its address, coordinates, timezone and image URL, filled from a Gson
 * response map or a database cursor and written back by toContentValues. getVenueTitle builds a
 * display label from the title, city and state, falling back to a string resource when the title
 * is empty.
 */
package com.belrelia.sdk.core.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.R;
import com.belrelia.sdk.core.Settings;
import com.google.gson.internal.LinkedTreeMap;

public class Venue extends BaseModel {

    private String venueId;
    private String title;
    private String address;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    /**
     * Coordinates default to 0.0 and keep that value when the response omits them.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private String timezoneName;
    private String venueImageUrl;

    // == Constructors ==
    public Venue() {}

    /**
     * Column names must match those written by toContentValues, including postalcode without an
     * underscore.
     */
    public Venue(Cursor cursor) {
        this.venueId = cursor.getString(cursor.getColumnIndex("venue_id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.address = cursor.getString(cursor.getColumnIndex("address"));
        this.city = cursor.getString(cursor.getColumnIndex("city"));
        this.country = cursor.getString(cursor.getColumnIndex("country"));
        this.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        this.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        this.state = cursor.getString(cursor.getColumnIndex("state"));
        this.timezoneName = cursor.getString(cursor.getColumnIndex("timezone_name"));
        this.venueImageUrl = cursor.getString(cursor.getColumnIndex("venue_image_url"));
        this.postalCode = cursor.getString(cursor.getColumnIndex("postalcode"));
    }

    /**
     * @param map response map containing all the attributes to be set up
     */
    public Venue(LinkedTreeMap map){

        this.venueId = (String)map.get("venueId");
        this.title   = (String)map.get("title");

        //Fall back to the title when no venue id is given.
        if(this.venueId == null )
            this.venueId = this.title;

        this.address = (String)map.get("address");
        this.city    = (String)map.get("city");
        this.country = (String)map.get("country");

        String long_s = (String)map.get("longitude");
        // Coordinates arrive as strings: "51.5" parses to 51.5, and a non-numeric string throws
        // NumberFormatException.
        if(long_s != null) this.longitude = Double.parseDouble(long_s);

        String lat_s = (String)  map.get("latitude");
        if(lat_s != null) this.latitude = Double.parseDouble(lat_s);

        this.state   = (String)  map.get("state");
        this.timezoneName   = (String)  map.get("timezone");
        // A missing timezone becomes an empty string, so venues built from a map never hold a null
        // timezone name.
        if(this.timezoneName ==  null) this.timezoneName = "";

        // media may be absent, in which case setUpVenueImageUrl leaves venueImageUrl null.
        setUpVenueImageUrl((LinkedTreeMap) map.get("media"));
        this.postalCode = (String)map.get("postalCode");
    }


    // == Getters & Setters ==
    public String getVenueId() {
        return venueId;
    }
    public String getTitle() {
        return title;
    }
    public String getCity() {
        return city;
    }
    public String getState() {
        return state;
    }
    public String getVenueImageUrl() {
        return venueImageUrl;
    }
    public String getTimezoneName() {
        return timezoneName;
    }

    public String getVenueTitle(){

        String venueTitle = getTitle();
        // With title "Hall", city "Leeds" and state empty or null, the result is "Hall, Leeds";
        // city and state are each appended only when non-empty.
        if(venueTitle!= null && venueTitle.length()>0){

            String city = getCity();
            if(city!= null && city.length()>0)
                venueTitle = String.format("%s, %s", venueTitle, city);

            String state = getState();
            if(state!= null && state.length()>0)
                venueTitle = String.format("%s, %s", venueTitle, state);
        }else{

            // An empty or null title ignores city and state entirely and uses the title_venue_tbd
            // string, which needs Settings to hold a context.
            venueTitle = Settings.getInstance().getContext().getResources().getString(R.string.title_venue_tbd);
        }

        return venueTitle;
    }

    //== Private Methods ==

    private void setUpVenueImageUrl(LinkedTreeMap mediaMap){

        if(mediaMap != null){

            // Only the image entry under key "21" is read; its file_name value becomes the venue
            // image URL, and any other media entries are ignored.
            LinkedTreeMap image = (LinkedTreeMap)mediaMap.get("21");
            if(image != null){
                this.venueImageUrl = (String)image.get("file_name");
            }
        }

    }

    // == Database Methods ==

    @Override
    public ContentValues toContentValues () {

        ContentValues values = new ContentValues();
        // venueId may be the title when the response had no venueId, so two such venues sharing a
        // title get the same id.
        values.put("venue_id", this.venueId);
        values.put("title", this.title);
        values.put("address", this.address);
        values.put("city", this.city);
        values.put("country", this.country);
        values.put("latitude", this.latitude);
        values.put("longitude", this.longitude);
        values.put("state", this.state);
        values.put("timezone_name", this.timezoneName);
        values.put("venue_image_url", this.venueImageUrl);
        values.put("postalcode", this.postalCode);

        return values;
    }
}
