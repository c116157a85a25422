/*
 * Lists the user's saved menu items and places in one of two modes, to-try or tried, chosen from a
 * spinner in the options menu. Loads are requested through ModelCore.loadAsync with this fragment
 * as the link. attachChild reads saved ids from the user database, keeps only those found in the
 * active app database, and builds a sorted MyMenuData from them. detachChild installs that data in
 * a new adapter. menuMode is the state attachChild reads, so a mode change followed by a load
 * switches the list. The review callbacks update saved state and then run attachChild and
 * detachChild directly on the calling thread.
 */
package com.bridania.master.retail.mymenu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.adapter.ValuedArrayAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.POISave;
import com.bridania.master.saves.Savable;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MyMenuFragment extends BaseListFragment implements ModelNode.ModelNodeLink, ReviewDialogFragment.OnReviewSubmittedListener, ReviewPOIDialogFragment.ReviewListener {

    /**
     * Used both as the log tag and as the key passed to loadAsync.
     */
    public static final String TAG = MyMenuFragment.class.getSimpleName();
    /**
     * These resource ids are the mode values and also the item ids the spinner reports, so
     * onItemSelected can compare them directly.
     */
    private static final int TO_TRY_ID = R.id.my_menu_to_try;
    private static final int TRIED_ID = R.id.my_menu_tried;
    public interface EmptyStateListener {
        void onAddClick();
    }
    /**
     * -1 until the view exists, then TO_TRY_ID or TRIED_ID. Only onCreate sets -1, so a mode
     * chosen earlier survives the view being recreated.
     */
    private int menuMode;
    private FestImageView emptyImage;
    private FestTextView emptyTitle;
    private TextView emptyText;
    private EmptyStateListener emptyListener;

    public interface ReviewListener {
        void onViewReview(long id, Model.ModelType modelType);

        void onClickWriteReview(long id, Model.ModelType modelType);
    }

    private MyMenuAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement EmptyStateListener, because onClick calls it when the
        // empty-state image is tapped.
        emptyListener = getActivityAs(EmptyStateListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // INVALID
        menuMode = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_menu_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // -1 means no mode has been chosen yet, so the list opens in to-try mode.
        if (menuMode == -1) {
            menuMode = TO_TRY_ID;
        }

        // Looked up from the activity rather than from this fragment's view, so these views must
        // be in the activity's hierarchy.
        emptyImage = (FestImageView) getActivity().findViewById(R.id.my_menu_empty_img);
        emptyTitle = (FestTextView) getActivity().findViewById(R.id.my_menu_empty_title);
        emptyText = (TextView) getActivity().findViewById(R.id.my_menu_empty_text);

        FragmentHelper.setOnClickListeners(this, new View[]{emptyImage});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so saves made on other screens appear when the user returns.
        ModelCore.getInstance().loadAsync(TAG, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Also reloads whenever the fragment becomes visible to the user, since becoming
            // visible does not always come with a resume.
            ModelCore.getInstance().loadAsync(TAG, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks other than the empty-state image fall through to the base class.
        if (view.getId() == emptyImage.getId()) {
            emptyListener.onAddClick();
        }

        super.onClick(view);
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long listItemId) {

        Long id;

        // For some reason, both these send you to the POI Page, but one sends an item id and the other sends the mappinid
        if (adapter.getEntry(position).type == Model.ModelType.MAP_PIN_ITEM) {
            MapPinItem item;
            try {
                // For a map pin item, the row id is the item's own id. The detail page is given
                // the item's mapPinId instead, so the model has to be fetched. If the fetch fails,
                // the error is logged and nothing opens.
                item = (MapPinItem) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, listItemId, true);
                id = item.mapPinId;
            }
            catch (Exception e) {
                Log.e(TAG, "Null MapPinitems model returned from id " + listItemId, e);
                return;
            }

            Intent intent = new Intent(getActivity(), ActivityLauncher.getPoiDetailActivity(getActivity()));
            intent.putExtra("poi_id", id);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getActivity(), (ActivityLauncher.getPoiDetailActivity(getActivity())));
            // For a POI entry, the row id already is the POI id, so it is passed on as is.
            intent.putExtra("poi_id", listItemId);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.spinner_menu, menu);

        // The spinner is the action view of the menu item, not a view in the fragment layout.
        Spinner spinner = (Spinner) MenuItemCompat.getActionView((menu.findItem(R.id.menu_spinner)));
        SpinnerStyler.tintSpinner(spinner, getResources());

        String[] entries = getResources().getStringArray(R.array.my_menu_spinner_entries);
        TypedArray ids = getResources().obtainTypedArray(R.array.my_menu_spinner_values);

        // Each value is a resource id. The selection handler matches the reported id against
        // TO_TRY_ID and TRIED_ID, so the values array must contain those ids in the same order as
        // the labels.
        int[] intIds = new int[ids.length()];
        for (int i = 0; i < intIds.length; i++) {
            intIds[i] = ids.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once read, so the ids are copied into a plain array first.
        ids.recycle();

        ValuedArrayAdapter valuedArrayAdapter = new ValuedArrayAdapter(entries, intIds);
        spinner.setAdapter(valuedArrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (id == TO_TRY_ID) {
                    // Only a real mode change starts a load, so picking the current mode again
                    // does not reload. The empty-state image and texts are still set on every
                    // selection.
                    if (menuMode != TO_TRY_ID) {
                        menuMode = TO_TRY_ID;
                        ModelCore.getInstance().loadAsync(TAG, MyMenuFragment.this);
                    }
                    emptyImage.setImageResource(R.drawable.plus_ic_large);
                    emptyTitle.setText(R.string.my_menu_to_try_empty_title);
                    emptyText.setText(R.string.my_menu_to_try_empty_detail_text);
                } else if (id == TRIED_ID) {
                    // Same as the to-try branch: reload only on a change, then show the pencil
                    // empty state.
                    if (menuMode != TRIED_ID) {
                        menuMode = TRIED_ID;
                        ModelCore.getInstance().loadAsync(TAG, MyMenuFragment.this);
                    }
                    emptyImage.setImageResource(R.drawable.pencil_ic_large);
                    emptyTitle.setText(R.string.my_menu_tried_empty_title);
                    emptyText.setText(R.string.my_menu_tried_empty_detail_text);

                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

	@Override
	public final void onReviewSubmitted(long id) {
		// Toggles the map pin item's saved state, then rebuilds the list at once so the row moves
		// between modes.
		new MapPinSave(id).toggle();
        detachChild(getParent());
	}

    @Override
    public final void onReviewAdded(long id) {
        // Flips the menu, tried and dirty flags of the POI's save and stamps it in seconds, so a
        // POI on the to-try list becomes tried.
        POISave save = new POISave(id);
        save.isUserMenu = !save.isUserMenu;
        save.isTried = !save.isTried;
        save.isDirty = !save.isDirty;
        save.timestamp = System.currentTimeMillis() / 1000L;

        ContentValues values = new ContentValues();
        // Booleans are stored as 1 and 0 in the POISaves table.
        values.put("IsDirty", Integer.valueOf(save.isDirty ? 1 : 0));
        values.put("IsUserMenu", Integer.valueOf(save.isUserMenu ? 1 : 0));
        values.put("IsTried", Integer.valueOf(save.isTried ? 1 : 0));

        // Update the existing row if this POI was saved before, otherwise insert a new one
        if (POISave.getAllPoiIds(save.database).contains(save.mapPinId)) {
            save.database.updateRows("POISaves", values, "MapPinId=" + save.mapPinId);
        } else {
            // MapPinId is written only on insert, because the update already selects the row by
            // it.
            values.put("MapPinId", Long.valueOf(save.mapPinId));
            save.database.insertRow("POISaves", values);
        }
        detachChild(getParent());
    }

    @Override
    public final ModelNode getParent() {
        // attachChild never reads its argument, so passing null just rebuilds the data for the
        // current menuMode.
        return attachChild(null);
    }

    @Override
    public final ModelNode attachChild(ModelNode modelNode) {
        // Four id lists of the user's saves come from the user database. Two lists of ids that
        // still exist come from the active app database; they are used below to drop saves whose
        // items are gone.
        Database userDb = DatabaseManager.getUserDatabase();
        final List<Long> userMenuMapPinIds = MapPinSave.getUserMenuMapPinIds(userDb);
        final List<Long> triedMapPinIds = MapPinSave.getTriedMapPinIds(userDb);
        final List<Long> userPoiIds = POISave.getUserMenuPoiIds(userDb);
        final List<Long> triedPoiIds = POISave.getTriedPoiIds(userDb);

        Database appDb = DatabaseManager.getActiveAppDatabase();
        final List<Long> mapPinItemIds = DatabaseQueries.getMapPinItemIds(appDb);
        final List<Long> mapPinIds = DatabaseQueries.getMapPinIds(appDb);

        // Removes any items that were had before from the user menu list, so they do not appear twice.
        for (Long id : triedMapPinIds) {
            // id is a Long, so remove(Object) removes that value rather than an index. The loop
            // iterates the tried list and changes the other list, so iteration is not disturbed.
            // For example, to-try [5, 7, 9] with tried [7] leaves [5, 9].
            if (userMenuMapPinIds.contains(id)) {
                userMenuMapPinIds.remove(id);
            }
        }
        for (Long id : triedPoiIds) {
            if (userPoiIds.contains(id)) {
                userPoiIds.remove(id);
            }
        }

        final MyMenuData data = new MyMenuData();
        data.items = new ArrayList<>();

        // Compares lower-cased names in the US locale, so "apple" sorts before "Banana".
        Comparator comparator = new Comparator<MenuEntry>() {
            @Override
            public int compare(MenuEntry object, MenuEntry object1) {
                return object.name.toLowerCase(Locale.US).compareTo(object1.name.toLowerCase(Locale.US));
            }
        };

        // Any other mode, including -1, leaves the list empty.
        if (menuMode == TO_TRY_ID) {
            for (Long id : userMenuMapPinIds) {
                // Check against valid IDs from active app database
                if (mapPinItemIds.contains(id)) {
                    try {
                        // A map pin item entry needs its POI too, since the POI label becomes the
                        // vendor line. Any exception while loading either one skips the entry
                        // without logging.
                        MapPinItem item = (MapPinItem) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, id, true);
                        POI poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, item.mapPinId, true);
                        data.items.add(new MenuEntry(item, poi));
                    } catch (Exception ignored) {
                    }
                }
            }
            for (Long id : userPoiIds) {
                // Check against valid IDs from active app database
                if (mapPinIds.contains(id)) {
                    try {
                        POI poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, id, true);
                        data.items.add(new MenuEntry(poi));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        else if (menuMode == TRIED_ID) {
            for (Long id : triedMapPinIds) {
                // Check against valid IDs from active app database
                if (mapPinItemIds.contains(id)) {
                    try {
                        MapPinItem item = (MapPinItem) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, id, true);
                        POI poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, item.mapPinId, true);
                        data.items.add(new MenuEntry(item, poi));
                    } catch (Exception ignored) {
                    }
                }
            }
            for (Long id : triedPoiIds) {
                // Check against valid IDs from active app database
                if (mapPinIds.contains(id)) {
                    try {
                        POI poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, id, true);
                        data.items.add(new MenuEntry(poi));
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Both sources go into one list before sorting, so map pin items and POIs are mixed
        // together by name.
        Collections.sort(data.items, comparator);

        return data;
    }

    @Override
    public final void detachChild(final ModelNode node) {
        // The node must be the MyMenuData built by attachChild; any other type fails the cast.
        final MyMenuData data = (MyMenuData) node;

        // Each rebuild makes a new adapter, which setListAdapter swaps in for the old one.
        adapter = new MyMenuAdapter(data, new ReviewListener() {
            @Override
            public final void onClickWriteReview(long id, Model.ModelType type) {
                // MENU_ITEM ids are also loaded as MAP_PIN_ITEM models. The entries built in this
                // class only carry MAP_PIN_ITEM or POI.
                if (type == Model.ModelType.MENU_ITEM || type == Model.ModelType.MAP_PIN_ITEM) {
                    MapPinItem item;
                    try {
                        item = (MapPinItem) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, id, true);
                    } catch (Exception e) {
                        Log.e(TAG, "Null MapPinItems model returned from id " + id, e);
                        return;
                    }

                    ReviewDialogFragment frag = ReviewDialogFragment.newInstance(item, MyMenuFragment.this);
                    frag.show(getFragmentManager(), null);
                }
                else if (type == Model.ModelType.POI) {
                    POI poi;
                    try {
                        poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, id, true);
                    } catch (Exception e) {
                        Log.e(TAG, "Null POI model returned from id " + id, e);
                        return;
                    }

                    // The POI dialog takes the id and label, not the model.
                    ReviewPOIDialogFragment frag = ReviewPOIDialogFragment.newInstance(id, poi.getLabel(), MyMenuFragment.this);
                    frag.show(getFragmentManager(), null);
                }
            }

            @Override
            public final void onViewReview(long id, Model.ModelType modelType) {
                // The dialog picks which kind of save to read from modelType, so the type must
                // match the id.
                ViewMyReviewDialog dialog = ViewMyReviewDialog.newInstance(id, modelType);
                dialog.show(getFragmentManager(), null);
            }
        });

        setListAdapter(adapter);
    }

    /**
     * A non-static inner class, so each entry keeps a reference to this fragment. Its
     * package-visible fields are read by MyMenuAdapter.
     */
    public final class MenuEntry {

        Long itemId;
        Model.ModelType type;
        Savable userState;
        String name;
        String vendor;
        String imageUrl;
        double rating;
        int reviewCount;
        private long updatedAt;
        private boolean isUserMenu;
        private boolean isTried;
        private boolean isDirty;
        double price;

        /**
         * For POI Saves
         */
        public MenuEntry(POI poi) {
            this.itemId = poi.getItemId();
            this.type = Model.ModelType.POI;
            // The POI's save record, keyed by the same id. The adapter asks it whether a review
            // exists.
            this.userState = new POISave(itemId);
            this.name = poi.getLabel();
            this.vendor = poi.getCommonLocation();
            this.imageUrl = poi.getListViewImageUrl();
            this.rating = poi.averageRating;
            this.reviewCount = poi.reviewCount;

            // The flags are copied once, at construction, so they do not follow later changes to
            // the save.
            this.updatedAt = userState.getTimestamp();
            this.isUserMenu = userState.isUserMenu();
            this.isTried = userState.isTried();
            this.isDirty = userState.isDirty();
        }

        /**
         * For MapPin Saves
         */
        public MenuEntry(MapPinItem item, POI poi) {
            this.itemId = item.getItemId();
            this.type = Model.ModelType.MAP_PIN_ITEM;
            // A map pin item's save is keyed by the item id, not by its POI's id.
            this.userState = new MapPinSave(itemId);
            this.price = item.price;
            this.name = item.getName();
            this.vendor = poi.getLabel();
            this.imageUrl = item.listViewImageUrl;
            this.rating = item.averageRating;
            // The review count is narrowed to int for display.
            this.reviewCount = (int) item.numberOfReviews;

            this.updatedAt = userState.getTimestamp();
            this.isUserMenu = userState.isUserMenu();
            this.isTried = userState.isTried();
            this.isDirty = userState.isDirty();
        }
    }
}
