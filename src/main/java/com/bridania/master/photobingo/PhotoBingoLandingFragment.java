/*
 * Shows the photo bingo landing screen and starts the card download when the fragment is created.
 * It wires four buttons and forwards their clicks to the host activity through Callbacks. The two
 * card choices are logged to analytics before being forwarded. The prizes button either goes to
 * the host or toggles an inline prize list, depending on an account boolean.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;

public class PhotoBingoLandingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity must implement these; PhotoBingoActivity does. The landing screen uses all
     * four methods.
     */
    public static interface Callbacks {
        public void onClickUseOfficial( View currentView );
        public void onClickUseGenerated( View currentView );
        public void onClickPrizes( View currentView );
        public void onRulesClicked();
    }

    private LinearLayout prizesList;
    private Callbacks callbacks;

    public static PhotoBingoLandingFragment newInstance() {
        return new PhotoBingoLandingFragment();
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // Taken in onAttach so the reference exists before any view, and therefore any click, is
        // created.
        callbacks = getActivityAs(Callbacks.class);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.photo_bingo_landing_fragment, container, false );
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // If the lookup throws, prizesList stays null, and the inline prize toggle in onClick
        // depends on it.
        try {
            prizesList = (LinearLayout) v.findViewById( R.id.photo_prizes_list );
        } catch ( NoSuchFieldError err ) {
            err.printStackTrace();
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }

        // These four ids are the ones onClick below acts on.
        setClickListeners( R.id.btn_photobingo_official_rules );
        setClickListeners( R.id.btn_photobingo_use_generated_card );
        setClickListeners( R.id.btn_photobingo_use_offical_card );
        setClickListeners( R.id.btn_photobingo_prizes );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Runs on every creation of this fragment, including after a card reset, so each landing
        // display adds a fresh request to the shared queue.
        PhotoBingoCards.requestCards(getActivity());
    }

    @Override
    public void onClick( View view ) {
        super.onClick( view );

        final int viewId = view.getId();

        // Each card choice logs a view event labelled by card type, then hands off to the host.
        if( viewId == R.id.btn_photobingo_use_offical_card ) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_bingo),
                    getString(R.string.analytics_action_view),
                    getString(R.string.analytics_label_officail));
            callbacks.onClickUseOfficial( view );
        } else if( viewId == R.id.btn_photobingo_use_generated_card ) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_bingo),
                    getString(R.string.analytics_action_view),
                    getString(R.string.analytics_label_random));
            callbacks.onClickUseGenerated( view );
        }

        // The ids are distinct, so at most one of these branches runs per click even without else.
        if( viewId == R.id.btn_photobingo_official_rules ) {
            callbacks.onRulesClicked();
        }

        if( viewId == R.id.btn_photobingo_prizes ) {
            // When the account flag is set, the host handles prizes, which PhotoBingoActivity does
            // by mode. Otherwise the list on this screen is toggled.
            if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PHOTOBING_HAS_PRIZES_CALLBACK)) {
                callbacks.onClickPrizes( view );
            } else {
                // VISIBLE becomes INVISIBLE, and INVISIBLE or GONE becomes VISIBLE. INVISIBLE
                // keeps the list's space in the layout.
                switch ( prizesList.getVisibility() ) {
                    case View.VISIBLE:
                        prizesList.setVisibility(View.INVISIBLE);
                        break;
                    case View.INVISIBLE:
                        prizesList.setVisibility(View.VISIBLE);
                        break;
                    default:
                        prizesList.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }
    }
}
