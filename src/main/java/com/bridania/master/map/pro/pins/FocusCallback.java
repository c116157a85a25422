/*
 * Camera animation callback that opens the given marker's info window when the animation finishes,
 * and does nothing when it is cancelled.
 */
package com.bridania.master.map.pro.pins;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class FocusCallback implements GoogleMap.CancelableCallback {

	final MapPinManager manager;
	final Marker marker;

	public FocusCallback(MapPinManager manager, Marker marker) {
		this.manager = manager;
		this.marker = marker;
	}

	@Override
	public final void onFinish() {
		marker.showInfoWindow();
	}

	@Override
	public final void onCancel() {
	}
}
