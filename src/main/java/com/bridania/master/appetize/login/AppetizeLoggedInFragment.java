/*
 * Shows the logged-in screen, broadcasts a Bluetooth LE beacon while the screen is resumed, and
 * handles logout. onAttach requires the host activity to implement LoggedInCallback. onViewCreated
 * wires the logout button and creates the advertise listener. onResume starts advertising when
 * possible, and onPause always stops it.
 */
package com.bridania.master.appetize.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.valtetro.android.BeaconAdvertiser;
import com.valtetro.android.data.User;

public class AppetizeLoggedInFragment extends BaseAppetizeFragment {

	public interface LoggedInCallback {
		void onLoggedOut();
	}

	private static final String TAG2 = AppetizeLoggedInFragment.class.getSimpleName();

	LoggedInCallback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.callback = requireHost(LoggedInCallback.class);
	}

	public static AppetizeLoggedInFragment newInstance() {
		return new AppetizeLoggedInFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.appetize_logged_in, container, false);
	}

	private TextView logoutButton;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		logoutButton = (TextView) view.findViewById( R.id.appetize_logged_in_logout );
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The user is cleared and advertising stopped before the host is told, so the next
				// screen starts with no session and no beacon running.
				User.logout( getActivity() );
				BeaconAdvertiser.getInstance( getActivity() ).stopAdvertising();
				callback.onLoggedOut();
			}
		});

		sessionListener = new BeaconAdvertiser.AdvertiseListener() {
			@Override
			public final void onAdvertiseStarted() {
				final String tag = TAG2;
			}

			@Override
			public final void onAdvertiseFailed() {
			}
		};
	}

	private BeaconAdvertiser.AdvertiseListener sessionListener;

	@Override
	public void onResume() {
		super.onResume();

		if ( BeaconAdvertiser.getInstance( getActivity() ).isBluetoothLeSupported() ) {
			// The null check covers a resume before onViewCreated has set the listener, and the
			// isAdvertising check prevents a second start.
			if (sessionListener != null && !BeaconAdvertiser.getInstance( getActivity() ).isAdvertising() ) {
				BeaconAdvertiser.getInstance( getActivity() ).startAdvertising(sessionListener);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping on every pause limits advertising to the time this screen is in the foreground.
		BeaconAdvertiser.getInstance( getActivity() ).stopAdvertising();
	}
}
