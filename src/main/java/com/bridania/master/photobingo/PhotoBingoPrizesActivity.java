/*
 * Hosts the prize list fragment in content_frame with the navigation drawers turned off. The home
 * (Up) item finishes the activity and returns to the screen that started it. All other menu items
 * go to the base class.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class PhotoBingoPrizesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turned off before the fragment is added, so this screen has no drawer navigation.
        setDrawersEnabled( false );

        if ( savedInstanceState == null ) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Hosts the prizes list fragment. Added only on first creation; a recreated screen keeps
            // the restored one.
            transaction.add( R.id.content_frame, Fragment.instantiate( this, PhotoBingoPrizesFragment.class.getName()) );
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        final boolean result;
        switch ( item.getItemId() ) {
            case android.R.id.home:
                // Finishing pops back to the caller instead of building a new parent screen.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected( item );
        }
        return result;
    }
}
