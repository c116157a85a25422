package com.bridania.master.retail;

import android.support.v4.app.Fragment;

/**
 * The favorite POIs screen; POI lists subscribe to its RefreshEvent on the EventBus to reload when favorites change.
 */
public class POIFavoritesFragment extends Fragment {

    public static final class RefreshEvent { }
}
