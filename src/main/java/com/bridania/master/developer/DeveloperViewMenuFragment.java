/*
 * Shows the configured app ID and three buttons that hand navigation to the host activity.
 * onAttach requires the activity to implement all three callback interfaces and stores it under
 * each one, and onClick forwards each button to its matching callback. onViewCreated also installs
 * the fragment's toolbar as the activity's action bar, with a tinted back arrow.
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
import com.bridania.master.config.PrefsRegistry;

/**
 * Developer menu leading to the general, presence and social details
 */
public class DeveloperViewMenuFragment extends BaseFragment{

    private TextView appIdValueTextView;
    private Toolbar toolbar;

    /**
     * Each detail button is forwarded to one of these; what happens next is decided by the
     * activity.
     */
    public interface GeneralDetailsCallback {
        void onGeneralDetailsClicked();
    }

    public interface PresenceDetailsCallback {
        void onPresenceDetailsClicked();
    }

    public interface SocialDetailsCallback {
        void onSocialDetailsClicked();
    }

    private DeveloperViewMenuFragment.GeneralDetailsCallback generalDetailsCallback;
    private DeveloperViewMenuFragment.PresenceDetailsCallback presenceDetailsCallback;
    private DeveloperViewMenuFragment.SocialDetailsCallback socialDetailsCallback;

    /**
     * Uses the Activity overload of onAttach. The same activity is stored in all three callback
     * fields.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Each cast is checked separately, so the rethrown exception's message names the first
        // callback the activity lacks, and the attach stops there.
        try {
            this.generalDetailsCallback = (DeveloperViewMenuFragment.GeneralDetailsCallback) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnClickGeneralDetailsCallback");
        }

        try {
            this.presenceDetailsCallback = (DeveloperViewMenuFragment.PresenceDetailsCallback) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceDetailsCallback");
        }

        try {
            this.socialDetailsCallback = (DeveloperViewMenuFragment.SocialDetailsCallback) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnClickSocialDetailsCallback");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.developer_view_menu_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appIdValueTextView = (TextView) view.findViewById(R.id.app_id_value_textview);
        // Appending an empty string turns whatever getAppId returns into text for setText.
        appIdValueTextView.setText(PrefsRegistry.getConfig().getAppId() + "");

        // These ids are dispatched in onClick below.
        setClickListeners(R.id.general_details_button);
        setClickListeners(R.id.presence_details_button);
        setClickListeners(R.id.social_details_button);

        // The fragment's own toolbar replaces the activity's action bar each time the view is
        // created, so the up arrow set below applies to it.
        toolbar = (Toolbar) view.findViewById(R.id.developer_view_menu_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.general_details_button) {
            // The callbacks are set in onAttach, so they are non-null whenever the fragment is
            // attached.
            generalDetailsCallback.onGeneralDetailsClicked();
        } else if (id == R.id.presence_details_button) {
            presenceDetailsCallback.onPresenceDetailsClicked();
        } else if (id == R.id.social_details_button) {
            socialDetailsCallback.onSocialDetailsClicked();
        } else {
            // Any other id goes to BaseFragment.
            super.onClick(view);
        }
    }
}
