package com.valtetro.android;

import android.os.Bundle;
import android.widget.Toast;

/**
 * Turns on the pay-at-counter beacon for the logged-in user and reports the outcome.
 */
public class BeaconInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BeaconAdvertiser.getInstance(this).startAdvertising(new BeaconAdvertiser.AdvertiseListener() {
			@Override
			public void onAdvertiseStarted() {
				Prefs.putBoolean(BeaconInfoActivity.this, "is_beacon_advertising", true);
				Toast.makeText(BeaconInfoActivity.this, "Beacons enabled.", Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onAdvertiseFailed() {
				Prefs.putBoolean(BeaconInfoActivity.this, "is_beacon_advertising", false);
				Toast.makeText(BeaconInfoActivity.this, "Bluetooth not enabled", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
