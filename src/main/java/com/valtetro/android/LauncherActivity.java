/*
 * A startup screen that asks for the device location, fetches the event list for it, and hands
 * that list to HomeActivity before closing itself. Events load without coordinates when
 * requestLocation returns false; otherwise they load from the onLocation callback. The last
 * position is saved in Prefs as integer micro-degrees, so a retry after an API error can reuse it.
 */
package com.valtetro.android;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.valtetro.android.card.LocationHelper;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.util.ArrayList;

import retrofit.client.Response;

public class LauncherActivity extends BaseActivity implements LocationHelper.LocationListener {
    private LocationHelper locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.isAppetizeApp(this);
        setContentView(R.layout.launcher_screen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        locationHelper = new LocationHelper(this, this);
        // A true result means a later onLocation call will start the load, so nothing else happens
        // here.
        if (!locationHelper.requestLocation()) {
            Toast.makeText(this, getResources().getString(R.string.loc_disabled), Toast.LENGTH_SHORT).show();
            loadEvents(null, null);
        }
    }

    @Override
    public final void onLocation(Location location) {
        if (location != null) {
            double lng = location.getLongitude();
            double lat = location.getLatitude();

            // Example: a latitude of 40.7128 is stored as 40712800. The int cast drops any digits
            // past the sixth decimal place.
            Prefs.putInt(getApplicationContext(), "my_loc_lat", (int) (lat * 1E6));
            Prefs.putInt(getApplicationContext(), "my_loc_lng", (int) (lng * 1E6));
            loadEvents(lng, lat);
        } else {
            loadEvents(null, null);
        }
    }

    private void loadEvents(Double lng, Double lat) {
        String lngString = null;
        String latString = null;
        // Coordinates are sent only when both are present. Otherwise both strings stay null.
        if (lng != null && lat != null) {
            lngString = String.valueOf(lng);
            latString = String.valueOf(lat);
        }
        // The API takes latitude before longitude, the reverse of loadEvents' own parameter order.
        ApiClient.getVenueApi(this).getEvents(null, SessionManager.getInstance(this).instance.apiToken, latString, lngString, new ErrorMessageCallback() {
            @Override
            public final void success(Object o, Response response) {
                ArrayList eventList = (ArrayList) o;
                // A null result starts nothing, and the launcher stays on screen.
                if (eventList != null) {
                    StringBuilder sbuilder = new StringBuilder();
                    sbuilder.append("eventlist : ");
                    sbuilder.append(eventList.size());
                    Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                    intent.putParcelableArrayListExtra("event", eventList);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public final void onApiError(String errorMessage) {
                AppUtils.showRetryDialog(errorMessage, LauncherActivity.this, new AppUtils.ConfirmCallback() {
                    @Override
                    public final void onPositive() {
                        // A retry reuses the saved location and turns it back into degrees. If
                        // none was saved, it sends null for both.
                        int lat = Prefs.getInt(LauncherActivity.this, "my_loc_lat", Integer.MIN_VALUE);
                        int lng = Prefs.getInt(LauncherActivity.this, "my_loc_lng", Integer.MIN_VALUE);
                        // Integer.MIN_VALUE is the default that marks a missing value. A stored
                        // 40712800 / 1E6 gives back 40.7128, which is passed longitude first.
                        if (lat == Integer.MIN_VALUE || lng == Integer.MIN_VALUE) {
                            loadEvents(null, null);
                        } else {
                            loadEvents(lng / 1E6, lat / 1E6);
                        }
                    }

                    @Override
                    public final void onNegative() {
                        // Declining the retry closes the launcher.
                        finish();
                    }
                });
            }
        });
    }
}
