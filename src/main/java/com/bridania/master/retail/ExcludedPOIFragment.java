package com.bridania.master.retail;

import android.content.Context;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.retail.poi.POIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the POIs of the categories that the retail tabs leave out (array poi_excluded_categories), as one id list.
 */
public class ExcludedPOIFragment extends POIFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Database db = DatabaseManager.getActiveAppDatabase();
        List<Long> ids = new ArrayList<>();
        for (String category : context.getResources().getStringArray(R.array.poi_excluded_categories)) {
            Long categoryId = DatabaseQueries.getMapPinCategoryIdByName(db, category);
            if (categoryId != null) {
                ids.addAll(DatabaseQueries.getMapPinIdsByCategory(db, categoryId.intValue()));
            }
        }
        long[] poiIds = new long[ids.size()];
        for (int i = 0; i < poiIds.length; i++) {
            poiIds[i] = ids.get(i);
        }
        Bundle args = new Bundle();
        args.putLongArray("poi_list_id", poiIds);
        setArguments(args);
    }
}
