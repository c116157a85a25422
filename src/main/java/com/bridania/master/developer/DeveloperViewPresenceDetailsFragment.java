/*
 * Shows a developer screen of four read-only values in text views, taken from the account prefs
 * index and three AppUtils getters, and forwards a tap on its beacon logs button to the host
 * activity. onAttach stores the host as a BeaconLogsListener. onViewCreated fills the views,
 * registers the button and sets up the toolbar. onClick then uses the stored callback, so
 * attachment must come before any click. The host must be an AppCompatActivity that implements
 * BeaconLogsListener.
 */
package com.bridania.master.developer;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.IndexedPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;

public class DeveloperViewPresenceDetailsFragment extends BaseFragment {

    String tag = DeveloperViewPresenceDetailsFragment.class.getSimpleName();

    private TextView appIdView, expoIdView, endpointView, tokenView;
    private String appId, expoId, endpoint, token;
    private Toolbar toolbar;
    private BeaconLogsListener callback;

    /**
     * Contract the host activity must fulfil; openBeaconLogs is called once for each tap on the
     * logs button.
     */
    public interface BeaconLogsListener {
        void openBeaconLogs();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message that includes the activity's toString, so
            // the crash names the host that lacks the interface.
            callback = (BeaconLogsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnClickPresenceLogsCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_presence_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IndexedPrefs prefs = PrefsRegistry.getAccountPrefs();

        appIdView = (TextView) view.findViewById(R.id.details_app_id_value_textview);
        expoIdView = (TextView) view.findViewById(R.id.details_expo_id_value_textview);
        endpointView = (TextView) view.findViewById(R.id.details_presence_endpoint_value_textview);
        tokenView = (TextView) view.findViewById(R.id.details_presence_token_value_textview);

        // The numeric sources go through String.valueOf, so an index of 0 shows as the text 0
        // instead of being taken as a string resource id by setText.
        appId = String.valueOf(prefs.index);
        expoId = String.valueOf(AppUtils.getSyncInterval());
        endpoint = AppUtils.getApiBaseUrl();
        token = AppUtils.getAuthHeader();

        appIdView.setText(appId);
        expoIdView.setText(expoId);
        endpointView.setText(endpoint);
        tokenView.setText(token);

        // Only this one button id is registered, and onClick checks the same id before calling
        // back.
        setClickListeners(new int[]{R.id.presence_details_beacon_logs_button});

        toolbar = (Toolbar) view.findViewById(R.id.developer_view_presence_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The back arrow is tinted with SRC_ATOP so its opaque pixels take nav_bar_text_color.
        // setSupportActionBar above must run first, because the two calls below act on the action
        // bar that the toolbar has just become.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.presence_details_beacon_logs_button) {
            callback.openBeaconLogs();
        }
    }
}
