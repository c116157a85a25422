package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.web.WebActivity;

/**
 * Wrapper activity that holds all Parking list content.
 */
public class ParkingListActivity extends BaseActivity implements ParkingListFragment.WeatherCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set from a resource id, and the fragment is attached when the activity is
        // created.
        setDrawersEnabled(false);
        setTitle(R.string.map_parking_tag);

        // These are the support FragmentManager's transaction methods under short names: begin,
        // add and commit. The fragment is added on first create only, not on recreation.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, ParkingListFragment.class.getName()));

            ft.commit();
        }
    }

    @Override
    public void onClickWeather() {

        Intent weatherIntent = new Intent(ParkingListActivity.this, WebActivity.class);
        // The target URL is passed to WebActivity under the "webview_url" key.
        weatherIntent.putExtra("webview_url", "http://links.example/weather");
        startActivity(weatherIntent);
    }
}
