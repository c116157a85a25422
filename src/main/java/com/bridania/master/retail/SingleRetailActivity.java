/*
 * Hosts one POIFragment for the POI id passed in the launching intent. The screen title is the map
 * pin category name looked up for that id, and the spinner flag is forwarded to the fragment.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.retail.poi.POIFragment;

public class SingleRetailActivity extends BaseActivity {

    public static String EXTRA_POI_ID = "poi_id";
    public static String EXTRA_SHOW_SPINNER = "show_spinner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras must be non-null here. A missing id defaults to 0, and a missing spinner flag
        // defaults to true.
        long poiId = getIntent().getExtras().getLong(EXTRA_POI_ID, 0);
        boolean showSpinner = getIntent().getExtras().getBoolean(EXTRA_SHOW_SPINNER, true);

        // The same category name is used as the activity title and passed to the fragment.
        String categoryName = DatabaseQueries.getMapPinCategoryName(DatabaseManager.getActiveAppDatabase(), poiId);
        setTitle(categoryName);

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            POIFragment poiFragment = POIFragment.newInstance(categoryName, showSpinner);
            fragmentTransaction.add(R.id.content_frame, poiFragment);

            // The fragment is added only on a fresh start; after a configuration change the restored one is kept.
            fragmentTransaction.commit();
        }
    }
}
