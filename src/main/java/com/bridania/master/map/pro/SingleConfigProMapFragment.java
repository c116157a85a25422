/*
 * Shows a pin-filter caddy for one map configuration read from the fragment arguments, and offers
 * a map update at most once per saved state. The update check can start from onViewCreated when
 * the fragment is already visible, or from setUserVisibleHint once the view exists;
 * hasCheckedUpdate, kept in instance state, stops it from running twice. populatePinTypes builds
 * one caddy row per pin group. Groups without members toggle one filter, and groups with members
 * expand into sub-rows whose toggles redraw the parent row. Checkbox bitmaps are cached and then
 * recycled in onDestroy. Accepting the update prompt downloads the map, then reloads the
 * configuration, the camera and the pins.
 */
package com.bridania.master.map.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.map.update.MapDownloader;
import com.bridania.master.map.update.MapUpdateChecker;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Pro map fragment backed by a single map configuration, with a pin caddy for
 * filtering pin categories and a check for map updates.
 */
public abstract class SingleConfigProMapFragment extends ProRootMapFragment {

    /**
     * The update prompt now on screen. It is kept so it can be dismissed before a new prompt is
     * shown and when the view is destroyed.
     */
    private AlertDialog updateDialog;

    // hold into the tasks for updating the map, so we can cancel if user navigates away from the view
    protected MapUpdateChecker updateTask;

    /**
     * progressRoot is null when the layout has no progress views. progressBar and progressText are
     * only assigned when it is present, so callbacks check progressRoot before using any of them.
     */
    private View progressRoot;
    private ProgressBar progressBar;
    private TextView progressText;

    protected MapConfiguration mapConfiguration;
    /**
     * Keyed by pin type title for tinted check images, plus the single key "x" for the unchecked
     * image that all rows share.
     */
    private HashMap<String,Bitmap> bitmapCache;
    private boolean singleMap;
    /**
     * setUserVisibleHint can arrive before the view exists. This flag lets it start the update
     * check only after the progress views and configuration have been set up.
     */
    private boolean viewCreated = false;
    /**
     * Mirrors the last visibility hint. It gates the update check, caddy population and pin
     * reloading.
     */
    public boolean userVisible = false;
    /**
     * Set as soon as a check starts, not when it ends, so a failed or unanswered check is not
     * repeated.
     */
    private boolean hasCheckedUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // single_map defaults to false when absent and controls the top-left overlay in
        // configureOverlay. The zoom, center and grouping getters below all read mapConfiguration.
        singleMap = BundleUtils.getOrDefault("single_map", false, getArguments());
        mapConfiguration = (MapConfiguration) BundleUtils.getRequired("map_configuration", getArguments());


        this.bitmapCache = new HashMap<String, Bitmap>();

        progressRoot = view.findViewById(R.id.progressRoot);
        // The progress views are optional in the layout. The download callbacks check progressRoot
        // for null before touching any of them.
        if(progressRoot != null) {
            progressRoot.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            // Only the progress layer of the bar's LayerDrawable is tinted, using the nav bar text
            // colour, so the background layer keeps its own look. SRC_ATOP keeps the drawable's
            // own alpha.
            LayerDrawable progressLayer = (LayerDrawable)progressBar.getProgressDrawable();
            Drawable drawable = progressLayer.findDrawableByLayerId(android.R.id.progress);
            int accentColor = ThemeColors.getNavBarTextColor(getActivity());

            drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

            progressText = (TextView) view.findViewById(R.id.progressText);
        }

        // Restoring the flag means a rotation or recreation does not prompt for the update again.
        if (savedInstanceState != null) {
            hasCheckedUpdate = savedInstanceState.getBoolean("has_checked_update");
        }

        viewCreated = true;

        //check for map updates
        if (userVisible && !hasCheckedUpdate) {
                checkForMapUpdate();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected final void configureOverlay(View view) {
        view.findViewById(R.id.overlay_top_left).setVisibility(singleMap ? View.INVISIBLE: View.VISIBLE);
    }

    @Override
    protected final float getDefaultZoom() {
        return mapConfiguration.getZoom();
    }

    @Override
    protected final LatLng getDefaultCenter() {
        return mapConfiguration.getCenter();
    }

    @Override
    protected final void applyPinVisibility() {
        // Only the clustering path has work to do here; without pin grouping this does nothing.
        if (mapConfiguration.pinGroupingEnabled) {
            pinManager.updateClusters();
        }
    }

    @Override
    protected final void addSelectedCategory() {
        // tappedView is set by a category row's click listener when that row's title matches
        // savedPinName, so this rebinds that row's header.
        bindCategoryHeader(new MapPinManager.PinHolder(MapPinManager.savedPinName, tappedView));
    }

    @Override
    protected final void clearPinTypes() {
        LinearLayout pinTypeHolder = (LinearLayout) getRootView().findViewById(R.id.pin_types_holder);
        pinTypeHolder.removeAllViews();
    }

    @Override
    protected final void populatePinTypes() {
        // Nothing is built while the fragment is hidden; the caddy is rebuilt from scratch each
        // time, so old rows are removed first.
        if(userVisible) {
            LinearLayout pinTypeHolder = (LinearLayout) getRootView().findViewById(R.id.pin_types_holder);
            pinTypeHolder.removeAllViews();

            final List<MapPinManager.PinGroup> pinGroups = pinManager.getGroups();
            final LayoutInflater inflater = LayoutInflater.from(getActivity());


            // Drops every group whose title equals any excluded entry. An iterator is used so
            // removing while looping does not throw ConcurrentModificationException.
            String[] exclusions = getResources().getStringArray(R.array.map_excluded_categories);
            if (exclusions.length != 0) {
                for (String exclude : exclusions) {
                    Iterator<MapPinManager.PinGroup> iterator = pinGroups.iterator();
                    while (iterator.hasNext()) {
                        MapPinManager.PinGroup group = iterator.next();
                        if (exclude.equals(group.pin.title)) iterator.remove();
                    }
                }
            }

            for (final MapPinManager.PinGroup pinGroup : pinGroups) {
                LinearLayout catViewPin;
                // A group with no members is shown as a single row that acts as its own toggle.
                if (!pinGroup.hasMembers())   {
                    catViewPin = inflatePinCaddyItem(inflater);
                    pinGroup.pin.view = catViewPin;
                    bindPinHolder(pinGroup.pin);
                    catViewPin.setTag(pinGroup.pin.title);
                    catViewPin.setOnClickListener(new View.OnClickListener() {
                        /**
                         * Called when a view has been clicked.
                         *
                         * @param v The view that was clicked.
                         */
                        @Override
                        public final void onClick(View v) {
                            final String category = (String) v.getTag();
                            // Flips this category's filter. With grouping the clusters are
                            // recomputed; otherwise only this category's pins are refiltered.
                            pinManager.setFilterOn(category, !pinManager.isFilterOn(category));
                            if (mapConfiguration.pinGroupingEnabled) {
                                pinManager.updateClusters();
                            } else {
                                pinManager.applyFilter(category);
                            }

                            // Keeps the row for the saved pin category so addSelectedCategory can
                            // rebind it later.
                            if (MapPinManager.savedPinName.equalsIgnoreCase(category)) {
                                tappedView = v;
                            }
                            bindPinHolder(pinGroup.pin);
                        }
                    });
                } else {
                    // A group with members gets a header row plus a container of sub-rows.
                    catViewPin = (LinearLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
                    pinGroup.pin.view = catViewPin;
                    // hide true with arrow false always collapses the container, so groups start
                    // closed with the down arrow.
                    updateCategoryState(pinGroup, true, false);
                    catViewPin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // With both flags false, the click opens a closed container and closes
                            // an open one.
                            updateCategoryState(pinGroup, false, false);
                        }
                    });

                    catViewPin.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View v) {
                            final List<MapPinManager.PinHolder> members = pinGroup.members;

                            // anyOff becomes true as soon as one member's filter is on, and then
                            // every member is turned off; if none are on, every member is turned
                            // on. For example, with A on and B off, both end up off.
                            boolean anyOff = false;
                            for (MapPinManager.PinHolder member : members) {
                                if (pinManager.isFilterOn(member.title)) {
                                    anyOff = true;
                                    break;
                                }

                            }
                            for (final MapPinManager.PinHolder member : members) {

                                pinManager.setFilterOn(member.title, !anyOff);
                                bindPinType(member, pinGroup.pin.color);
                            }

                            // arrow true forces the container open, so the sub-rows stay visible
                            // after a long press. The clusters are then recomputed whether or not
                            // grouping is enabled.
                            updateCategoryState(pinGroup, false, true);
                            pinManager.updateClusters();
                            return true;
                        }
                    });

                    ViewGroup pinTypeContainer = (ViewGroup) catViewPin.findViewById(R.id.pin_type_container);

                    // Pin type
                    for (final MapPinManager.PinHolder pinType : pinGroup.members) {
                        // One sub-row per member. bindPinType sets its tag to the member's title,
                        // and the click listener reads that tag back.
                        RelativeLayout pinTypeRoot = (RelativeLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_sub_item, null);
                        pinType.view = pinTypeRoot;
                        bindPinType(pinType, pinGroup.pin.color);

                        pinTypeRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                String pinTag = (String) v.getTag();
                                pinManager.setFilterOn(pinTag, !pinManager.isFilterOn(pinTag));
                                if (mapConfiguration.pinGroupingEnabled) {
                                    pinManager.updateClusters();
                                } else {
                                    pinManager.applyFilter(pinTag);
                                }
                                // We have to update everything to keep the parent checkbox in sync with children.
                                updateCategoryState(pinGroup, false, true);
                                bindPinType(pinType, pinGroup.pin.color);
                            }
                        });
                        // Now that it's bound, make sure pinGroup.members references the node created.
                        String type = pinType.title;
                        for (MapPinManager.PinHolder member : pinGroup.members) {
                            if (member.title.equals(type)) {
                                member.view = pinTypeRoot;
                                break;
                            }
                        }
                        pinTypeContainer.addView(pinTypeRoot);
                    }
                }
                pinTypeHolder.addView(catViewPin);
            }
            // The legend, caddy buttons and parking buttons are added after all pin groups, in
            // that order.
            addCategoryViews(pinTypeHolder, inflater);

            ImageView sponsored = new ImageView(getActivity());
            sponsored.setImageResource(R.drawable.map_sponsor);
            // The sponsor image is always created but only added last, and only when the event
            // preference enables it.
            if (PrefsRegistry.getEventPrefs().getResBoolean(R.bool.MP_PIN_CADDY_SPONSER_ENABLED))
                pinTypeHolder.addView(sponsored);

        }

    }

    public void addCategoryViews(LinearLayout categoryViewHolder, LayoutInflater inflater) {
        addLegend(categoryViewHolder, inflater);
        addCaddyButtons(categoryViewHolder, inflater);
        addParkingButtons(categoryViewHolder, inflater);
    }

    public LinearLayout inflateCategoryView(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
    }

    @Override
    protected LinearLayout inflatePinCaddyItem(LayoutInflater inflater) {
        return inflateCategoryView(inflater);
    }

    @Override
    protected void bindPinHolder(MapPinManager.PinHolder pinHolder) {
        bindCategoryHeader(pinHolder);
    }

    /**
     * A title equal to "null" in any case shows as UNCATEGORIZED; other titles are upper-cased in
     * the default locale. The arrow is hidden because these rows have no sub-rows. The swatch
     * shows the category colour when its filter is on and the disabled colour otherwise.
     */
    public void bindCategoryHeader(MapPinManager.PinHolder category) {
        View catViewPin = category.view;
        TextView categoryText = (TextView) catViewPin.findViewById(R.id.pin_category_name);
        View categoryColor = catViewPin.findViewById(R.id.pin_category_color);
        ImageView categoryArrow = (ImageView) catViewPin.findViewById(R.id.map_category_arrow);
        categoryText.setText(category.title.equalsIgnoreCase("null") ? "UNCATEGORIZED" : category.title.toUpperCase(Locale.getDefault()));

        catViewPin.setTag(category.title);
        categoryArrow.setVisibility(View.GONE);
        if (pinManager.isFilterOn(category.title)) {
            categoryText.setTextColor(Color.WHITE);
            categoryColor.setBackgroundColor(category.color);
        } else {
            categoryText.setTextColor(Color.LTGRAY);
            int catDisabledColor = getResources().getColor(R.color.map_color_disabled);
            categoryColor.setBackgroundColor(catDisabledColor);
        }
    }

    /**
     * The swatch is disabled only when every member's filter is off; a group with no members
     * counts as all off. The container opens when arrow is true, or when it is not visible and
     * hide is false; every other case closes it. For example, clicking an open group (visible,
     * hide false, arrow false) closes it.
     */
    protected final void updateCategoryState(final MapPinManager.PinGroup group, boolean hide, boolean arrow) {
        View catViewPin = group.pin.view;
        TextView categoryText = (TextView) catViewPin.findViewById(R.id.pin_category_name);
        ViewGroup pinTypeContainer = (ViewGroup) catViewPin.findViewById(R.id.pin_type_container);
        ImageView categoryArrow = (ImageView) catViewPin.findViewById(R.id.map_category_arrow);
        View categoryColor = catViewPin.findViewById(R.id.pin_category_color);

        categoryText.setText(group.pin.title.equalsIgnoreCase("null") ? "UNCATEGORIZED" : group.pin.title.toUpperCase(Locale.getDefault()));

        boolean allOff = true;
        for (MapPinManager.PinHolder pinType : group.members) {
            if (pinManager.isFilterOn(pinType.title)) {
                allOff = false;
                break;
            }
        }
        if (allOff) {
            categoryColor.setBackgroundColor(getResources().getColor(R.color.map_color_disabled));
        } else {
            categoryColor.setBackgroundColor(group.pin.color);
        }
        if (arrow || (pinTypeContainer.getVisibility() != View.VISIBLE && !hide)) {
            categoryArrow.setImageResource(R.drawable.map_caddy_arrow_up);
            pinTypeContainer.setVisibility(View.VISIBLE);
        } else {
            categoryArrow.setImageResource(R.drawable.map_caddy_arrow);
            pinTypeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An enabled type shows its title in the category colour and a blank check image tinted by
     * renderPin, cached by title. A disabled type shows grey text and the shared "x" image.
     * Because the cache key is only the title, the first colour rendered for a title is reused.
     */
    protected final void bindPinType(MapPinManager.PinHolder pinType, int categoryColor) {
        View pinTypeRoot = pinType.view;
        TextView categoryText = (TextView) pinTypeRoot.findViewById(R.id.pin_sub_type_name);
        ImageView checkbox = (ImageView) pinTypeRoot.findViewById(R.id.pin_type_check);
        categoryText.setText(pinType.title.equalsIgnoreCase("null") ? "UNCATEGORIZED" : pinType.title.toUpperCase(Locale.getDefault()));
        pinTypeRoot.setTag(pinType.title);

        if (pinManager.isFilterOn(pinType.title)) {
            categoryText.setTextColor(categoryColor);

            Bitmap bitmap;
            if (bitmapCache.containsKey(pinType.title)) {
                bitmap = bitmapCache.get(pinType.title);
            } else {
                Bitmap bk = BitmapFactory.decodeResource(getResources(), R.drawable.map_check_blank);
                bitmap = MapPinManager.renderPin(bk, categoryColor, null, null);
                bitmapCache.put(pinType.title, bitmap);
                // The decoded blank image is recycled; only the rendered result is kept in the
                // cache.
                bk.recycle();
            }
            checkbox.setImageBitmap(bitmap);
        } else {
            categoryText.setTextColor(Color.LTGRAY);

            Bitmap bk;
            if (bitmapCache.containsKey("x")) {
                bk = bitmapCache.get("x");
            } else {
                bk = BitmapFactory.decodeResource(getResources(), R.drawable.map_caddy_x);
                bitmapCache.put("x", bk);
            }
            checkbox.setImageBitmap(bk);
        }
    }


    @Override
    public void onMapUpdated() {
    }


    @Override
    public void onDestroyView() {
        // Only a running checker is cancelled. Its listener tests isCancelled before showing a
        // prompt, and the open prompt is dismissed so it does not outlive the view.
        if(updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancel(true);
        }

        if(updateDialog != null) {
            updateDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Recycles every cached bitmap not already recycled, including the shared "x" image, then
        // swaps in an empty map so no recycled bitmap is looked up again. System.gc only asks the
        // runtime to collect.
        if(bitmapCache != null) {
            for(String s:bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(s);
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache = new HashMap<String, Bitmap>();
            System.gc();
        }
        super.onDestroy();
    }

    private void checkForMapUpdate() {
        // Marked before the task runs, so later visibility changes or a recreated view do not
        // start a second check.
        hasCheckedUpdate = true;

        // The checker is built once and reused; the status test below starts it only while it is
        // neither running nor finished, since an AsyncTask can only be executed once.
        if(updateTask == null) {
            updateTask = new MapUpdateChecker(new MapUpdateChecker.UpdateListener() {
                @Override
                public final void onUpdateChecked(boolean updateAvailable) {
                    // final make sure we have display
                    if(updateAvailable && getActivity() != null) {
                        AlertDialog.Builder updateBuilder = new AlertDialog.Builder(getActivity());

                        updateBuilder.setTitle(getString(R.string.map_update_title));
                        updateBuilder.setMessage(R.string.map_update_message);
                        updateBuilder.setPositiveButton(
                                getString(R.string.settings_update_btn_txt),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // start by showing the update progress
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if(progressRoot != null) {
                                                    progressRoot.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });

                                        // When the download completes, the progress views are
                                        // hidden and the update is loaded before the camera moves,
                                        // so getCenter and getZoom give the updated values; pins
                                        // are then reloaded.
                                        MapDownloader mapUpdater = new MapDownloader(new MapDownloader.DownloadListener() {
                                            @Override
                                            public final void onDownloadComplete() {
                                                if(getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            if(progressRoot != null) {
                                                                progressRoot.setVisibility(View.GONE);
                                                            }
                                                            mapConfiguration.loadUpdate();
                                                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapConfiguration.getCenter(), mapConfiguration.getZoom()));
                                                            reloadPins(true);
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public final void onProgress(final int progress) {
                                                // Callbacks after the fragment detaches are dropped
                                                // because getActivity returns null. The bar's
                                                // maximum is set to 100, so progress is taken as a
                                                // percentage.
                                                if(getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            if(progressRoot != null) {
                                                                progressBar.setMax(100);
                                                                progressBar.setProgress(progress);
                                                                progressText.setText(getString(R.string.map_updating_map));
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }, mapConfiguration);

                                        AppUtils.executeAsyncTask(mapUpdater, new Object[0]);
                                    }
                                });

                        // A button with a null listener still closes the dialog and does nothing
                        // else.
                        updateBuilder.setNegativeButton(getString(R.string.general_cancel), null);
                        // A cancelled checker shows nothing, and any earlier prompt is dismissed
                        // first so only one prompt is ever open.
                        if(!updateTask.isCancelled()) {
                            if(updateDialog != null) {
                                updateDialog.dismiss();
                            }
                            updateDialog = updateBuilder.show();
                        }
                    }
                }
            }, mapConfiguration);
        }

        if(updateTask.getStatus() != AsyncTask.Status.FINISHED && updateTask.getStatus() != AsyncTask.Status.RUNNING) {
            AppUtils.executeAsyncTask(updateTask);
        }
    }

    @Override
    public void onFragmentVisible() {
        // Pins are reloaded only while the fragment is marked visible.
        if (userVisible) {
            reloadPins(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the update flag is saved; everything else is rebuilt from the arguments when the
        // view is recreated.
        outState.putBoolean("has_checked_update", hasCheckedUpdate);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated, so the fields used below may not be set yet.
        userVisible = isVisibleToUser;

        if (userVisible) {
            // go ahead and perform update check here if needed
            if((!(mapConfiguration == null) && viewCreated && !hasCheckedUpdate)) {
                checkForMapUpdate();
            }

            // The map is refreshed every time the fragment becomes visible, whether or not an
            // update check ran.
            refreshMap();
        }

    }
}
