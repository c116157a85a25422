/*
 * Runs the photo bingo screen. On first creation it puts one fragment into content_frame: the
 * landing fragment while the "BINGO_01" map flag is unset, otherwise the card fragment. It then
 * serves as the callback target for both fragments. Choosing a card swaps the landing fragment for
 * a card fragment, and a card reset swaps the landing fragment back. Rules and prizes clicks are
 * routed by account preference modes read at click time.
 */
package com.bridania.master.photobingo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.web.WebActivity;

public class PhotoBingoActivity extends BaseActivity implements PhotoBingoFragment.RulesCallback, PhotoBingoLandingFragment.Callbacks {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setTitle( R.string.photobingo_interior_title );

        // A recreated activity gets its fragment back from the fragment manager, so adding here
        // again would stack a second fragment in content_frame.
        if( savedInstanceState == null ) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Show the landing screen until its tutorial has been completed
            if( !PrefsRegistry.getMapPrefs().isFlagSet( "BINGO_01" ) ) {
                transaction.add( R.id.content_frame, PhotoBingoLandingFragment.newInstance() );
            } else {
                transaction.add( R.id.content_frame, PhotoBingoFragment.newInstance() );
            }

            transaction.commit();
        }
    }

    @Override
    public void onClickUseOfficial(View currentView) {
        // The official-card button passes type 0 to the card fragment.
        loadCardFragment(0);
    }

    @Override
    public void onClickUseGenerated(View currentView) {
        // The generated-card button passes type 1.
        loadCardFragment(1);
    }

    private void loadCardFragment( int type ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the landing fragment. No back stack entry is added, so Back does not
        // return to the landing screen.
        transaction.replace( R.id.content_frame, PhotoBingoFragment.newInstance(type) );

        transaction.commit();

    }

    @Override
    public void onClickPrizes(View currentView) {
        // The mode is read from the account preferences on every click. Only ACTIVITY opens the
        // prizes screen; any other mode does nothing here.
        switch ( AppPreferences.ContentMode.fromValue( PrefsRegistry.getAccountPrefs().getResInteger( R.integer.AP_PHOTOBING_PRIZES_MODE ) ) ) {
            case ACTIVITY:
                startActivity( new Intent( this, PhotoBingoPrizesActivity.class ));
                break;
            default:
                break;
        }
    }

    /**
     * Photo Bingo Rules Button Clicked
     */
    @Override
    public final void onRulesClicked() {
        // WEB opens the rules URL from resources in WebActivity, and DIALOG shows the rules layout
        // in a dialog. Any other mode ignores the click.
        switch( AppPreferences.DisplayMode.fromValue( PrefsRegistry.getAccountPrefs().getResInteger( R.integer.AP_PHOTO_BINGO_OFFICIAL_RULES_MODE ) )) {
            case WEB:

                startActivity( WebActivity.createIntent( this,
                        getString( R.string.AP_PHOTO_BINGO_OFFICIAL_RULES_URL), getString( R.string.photo_bingo_official_rules_title ) ));

                break;
            case DIALOG:
                LayoutInflater factory = LayoutInflater.from( this );

                // The layout is inflated with no parent because it is only used as the dialog's
                // content view.
                final View view = factory.inflate( R.layout.photobingo_official_rules_dialog, null );

                final Dialog dialog = new Dialog( this, R.style.Theme_Dialog_Backgroundless );
                dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
                dialog.setContentView( view );
                // Back and outside touches cannot close the dialog, so the cancel button wired
                // below is the only way out.
                dialog.setCancelable( false );

                view.findViewById( R.id.photo_bingo_rules_cancel_btn ).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public final void onClick( View view ) {
                        dialog.cancel();
                    }
                });

                dialog.show();

                break;
            default:
                break;
        }
    }

    @Override
    public final void onCardReset() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Putting the landing fragment back also triggers a new card download, because its
        // onCreate requests cards.
        transaction.replace( R.id.content_frame, PhotoBingoLandingFragment.newInstance() );
        transaction.commit();
    }
}
