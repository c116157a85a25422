/*
 * Hosts the radio history screen as a single fragment in the base activity's content frame, with
 * navigation drawers turned off.
 */
package com.bridania.master.radio.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class RadioHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        // Adds the history fragment into the content frame on first creation; after
        // recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, Fragment.instantiate(this, RadioHistoryFragment.class.getName()));
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes the activity instead of passing the event on to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
