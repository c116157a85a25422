/*
 * Hosts a POIFragment in content_frame with the drawers turned off, passing on the poi_list_id
 * array from the launch intent.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class POIActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the one already added.
        if (savedInstanceState == null) {

            long[] poiListIds = getIntent().getExtras().getLongArray("poi_list_id");

            Bundle args = new Bundle();
            args.putLongArray("poi_list_id", poiListIds);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, POIFragment.class.getName(), args));
            ft.commit();
        }
    }
}
