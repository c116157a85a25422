/*
 * Binds a list of POI objects to list rows, using one of two row layouts chosen once by listType.
 * getView fills the shared parts first: name (optionally numbered), image and location. For the
 * POI list type it then sets the favorite toggle, the rating and review count from the POI's map
 * pin type, the distance text and the subtypes. For any other type it sets the scavenger scan
 * button and a row click that opens the POI detail screen. getItem, getItemId and getView all read
 * the same pois list by position, and the optional listener hears about each favorite toggle.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * Produces views for displaying items {@link POI}.
 *         <p/>
 *         Produces views of 2 types:
 *         <ul>
 *         <li>Rich items</li>
 *         <li>Scavenger items</li>
 *         </ul>
 */
public class POIListAdapter extends ListBaseAdapter {

    /**
     * Created once from the constructor's context and reused to inflate every new row.
     */
    private final LayoutInflater inflater;
    /**
     * Set by the constructor, but getView overwrites it with the map pin type display name on each
     * POI-list row it binds.
     */
    private String cachedSummary;
    /**
     * Compared only against ListType.TYPE_POI_LIST, so any other value, not just
     * TYPE_EXPLORE_LIST, gets the explore layout and the scavenger branch.
     */
    private int listType;
    private Context context;
    /**
     * Only the four-argument constructor sets this; it defaults to false.
     */
    private boolean numbered;
    /**
     * May be null (the four-argument constructor passes null), so every call through it is
     * null-checked.
     */
    public FavoriteListener listener;

    /**
     * Stored as the reference the caller passed, so getCount and getPoi read the caller's list as
     * it is when they run.
     */
    List<POI>	pois;

    private static final String LOG_TAG = POIListAdapter.class.getSimpleName();

    @Override
    public Object getItem(int position) {

        // Returns the POI itself, not a view or id, so callers can cast the result to POI.
        return getPoi(position);
    }

    /**
     * Constant holder for the listType values; its protected constructor keeps outside code from
     * instantiating it.
     */
    public static final class ListType {

        public static final int TYPE_POI_LIST = 1;
        public static final int TYPE_EXPLORE_LIST = 2;

        protected ListType() {}

    }

    /**
     * Called with no arguments after the favorite state of any row's POI has already been flipped
     * on the POI object.
     */
    public interface FavoriteListener {

        void onFavoriteToggled();
    }

    /**
     * Full constructor; the context is kept for colors, strings and starting the detail activity.
     */
    public POIListAdapter(Context context, List<POI> pois, String cachedSummary, int listType, FavoriteListener listener) {
        inflater = LayoutInflater.from(context);
        this.pois = pois;
        this.context = context;
        this.cachedSummary = cachedSummary;
        this.listType = listType;
        this.listener = listener;
    }

    /**
     * Delegates with no summary and no listener, then records whether names get a position prefix.
     */
    public POIListAdapter(Context context, List<POI> pois, int listType, boolean numbered) {
        this(context, pois, null, listType, null);
        this.numbered = numbered;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    private POI getPoi(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..size-1, so callers
        // must pass valid adapter positions.
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the POI's own item id rather than the position, so an id stays tied to its POI when
        // the list order changes.
        return getPoi(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when nothing is recycled; a recycled row is assumed to have this
        // adapter's layout, since listType is fixed per adapter.
        if (convertView == null) {
            if (listType == ListType.TYPE_POI_LIST) {
                convertView = inflater.inflate(R.layout.poi_list_item, null);
            } else {
                convertView = inflater.inflate(R.layout.poi_explore_list_item, null);
            }
        }

        // item's image
        ImageView imageView = (ImageView) convertView.findViewById(R.id.poi_list_item_image);
        ImageView favoriteButton = (ImageView) convertView.findViewById(R.id.poi_favorite_add_button);
        TextView nameView = (TextView)convertView.findViewById(R.id.poi_list_item_name);
        TextView locationView = (TextView)convertView.findViewById(R.id.poi_list_item_location);
        LinearLayout locationHolder = (LinearLayout) convertView.findViewById(R.id.poi_list_item_location_holder);


        // the POI we need a view for
        final POI poi = getPoi(position);

        String debugMessage = "Adapter item " + poi.getItemId();

        // get content for our views
        String label = poi.getLabel();

        if (numbered) {
            // Positions are zero-based, so position 0 with label "Cafe" shows "1. Cafe".
            nameView.setText((position + 1) + ". " + label);
        } else {
            nameView.setText(label);
        }

        // The fallback drawable is used when the POI's list image cannot be loaded.
        ImageLoader.loadImageWithFallback(imageView.getContext(), poi.getListViewImageUrl(), imageView, R.drawable.list_view_default_ic);

        // show the POI's location if it has one, otherwise hide the location holder
        String location = getPoi(position).getCommonLocation();
        // A null or empty location hides the holder. The other branch sets it visible again, so a
        // recycled row that was hidden for a previous POI shows its location.
        if (location == null || location.equals("")) {
            if (locationHolder != null) {
                locationHolder.setVisibility(View.GONE);
            }
        } else {
            if (locationView != null) {
                locationView.setText(location);
                locationHolder.setVisibility(View.VISIBLE);
            }
        }
        
        if (listType == ListType.TYPE_POI_LIST) {
            // When favoriting is disabled in config, this code neither shows nor hides the button,
            // nor does it attach a click listener.
            if (PrefsRegistry.getConfig().getResBoolean(R.bool.POI_FAVORITING_ENABLED)) {
                favoriteButton.setVisibility(View.VISIBLE);
                // A favorited POI shows the check icon with the no-tint color; otherwise the plus
                // icon gets the main color. The tint is applied to the background drawable after
                // it is set.
                if (poi.isFavorited) {
                    favoriteButton.setBackgroundResource(R.drawable.event_detail_check_ic);
                    favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.event_detail_plus_ic);
                    favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP);
                }

                // A new listener is attached on every bind, so it captures this row's current POI
                // even when the view is recycled.
                favoriteButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The clicked view's context is used for strings and analytics; the tint
                        // color comes from the adapter's stored context.
                        final Context context = v.getContext();
                        // The analytics event is sent before the POI's flag is flipped, so the
                        // action string names the change being made. The icon switches to match
                        // the new state.
                        if (poi.isFavorited) {
                            AnalyticsTracker.trackEventWithLabel(context, context.getString(R.string.analytics_category_poi_favorite),
                                    context.getString(R.string.analytics_action_un_favorited), poi.getLabel());
                            favoriteButton.setBackgroundResource(R.drawable.event_detail_plus_ic);
                            favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(POIListAdapter.this.context, R.color.main_fest_color),PorterDuff.Mode.SRC_ATOP);
                            poi.setFavorited(false);
                        } else {
                            AnalyticsTracker.trackEventWithLabel(context, context.getString(R.string.analytics_category_poi_favorite),
                                    context.getString(R.string.analytics_action_favorited), poi.getLabel());
                            favoriteButton.setBackgroundResource(R.drawable.event_detail_check_ic);
                            favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(POIListAdapter.this.context, R.color.rating_star_unselected_no_tint),PorterDuff.Mode.SRC_ATOP);
                            poi.setFavorited(true);
                        }
                        // The listener runs only after the POI's favorited flag has changed.
                        if (listener != null) {
                            listener.onFavoriteToggled();
                        }
                    }
                });
            }

            // only show the rating if the POI's map pin type is reviewable;
            // then display the number of reviews + average rating
            RatingHolder ratingView = (RatingHolder) convertView.findViewById(R.id.list_rating);
            TextView reviewView = (TextView) convertView.findViewById(R.id.list_item_reviews);

            // The map pin type id is passed as a string for the display-name query.
            cachedSummary = DatabaseQueries.getMapPinTypeDisplayNameById(DatabaseManager.getActiveAppDatabase(), String.valueOf(poi.mapPinTypeId));
            MapPinType mapPinType = null;
            // Any failure here leaves mapPinType null, which falls to the branch that hides the
            // rating views.
            try {
                mapPinType = (MapPinType) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, poi.mapPinTypeId, true);
            } catch (Exception e) {
                // do nothing.
            }
            // The else branch hides the views; the reviewable branch sets them back to visible, so
            // a recycled row that was hidden is shown again.
            if (mapPinType != null && mapPinType.isReviewable) {
                ratingView.setVisibility(View.VISIBLE);
                reviewView.setVisibility(View.VISIBLE);
                // set POI rating
                ratingView.setRating((int) Math.round(poi.averageRating));

                // set review text
                String ratingSummary = "";
                int reviewCount = poi.reviewCount;
                // A count of 0 or more than 1 uses the plural label, and exactly 1 uses the
                // singular. For example, 0 shows "0" plus the plural label, and 1 shows "1" plus
                // the singular one.
                if (reviewCount > 1 || reviewCount == 0) {
                    ratingSummary = context.getString(R.string.reviews_label);
                } else {
                    ratingSummary = context.getString(R.string.review_label);
                }

                reviewView.setText(poi.reviewCount + " " + ratingSummary);
            } else {
                // not reviewable
                // turn display off
                ratingView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            }

            // Distance text is written into the price text view only when the POI has some.
            if (!TextUtils.isEmpty(poi.distanceText)) {
                TextView priceView = (TextView) convertView.findViewById(R.id.poi_list_item_price);
                priceView.setText(poi.distanceText);
            }

            // view to display POIs price level
            View priceHolder = convertView.findViewById(R.id.poi_list_item_price_holder);
            // The price holder is hidden on every bind in this branch.
            priceHolder.setVisibility(View.GONE);
            // text view to display subtypes for POI

            TextView subTypes =  (TextView) convertView.findViewById(R.id.poi_list_item_sub_types);
            String categoryNames = poi.getCategoryNames();

            // Subtypes show only when the POI has category names and the account preference allows
            // them. Either failing hides the view, which resets recycled rows.
            if (TextUtils.isEmpty(categoryNames) || !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES)) {
                subTypes.setVisibility(View.GONE);
            } else {
                subTypes.setText(categoryNames);
                subTypes.setVisibility(View.VISIBLE);
            }

        } else {

            // scavenger
            Button scanButton = (Button) convertView.findViewById(R.id.explore_scan_button);
            // The scan button carries the POI's item id as its tag.
            scanButton.setTag(poi.getItemId());

            // Completion is read from ticket prefs by whether this item id has been marked as
            // seen.
            boolean isScavengerScanCompleted = PrefsRegistry.getTicketPrefs().isItemSeen(poi.getItemId());
            // A completed scan gets the complete label with gray styling. Otherwise the button
            // shows the scan label in white on the selector background, and both branches set all
            // three properties so recycled rows are reset.
            if (isScavengerScanCompleted) {
                scanButton.setText(R.string.scavenger_complete);
                scanButton.setTextColor(Color.parseColor("#bbbbbb"));
                scanButton.setBackgroundResource(R.drawable.rectangle_bg_gray);
            } else {
                scanButton.setText(R.string.scavenger_scan);
                scanButton.setTextColor(Color.parseColor("#ffffff"));
                scanButton.setBackgroundResource(R.drawable.fest_shape_selector);
            }

            // In the scavenger branch the whole row opens the detail activity. The activity class
            // comes from ActivityLauncher and the POI id is passed as the "poi_id" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent detailIntent = new Intent(context, ActivityLauncher.getPoiDetailActivity(v.getContext()));
                    detailIntent.putExtra("poi_id", poi.getItemId());
                    context.startActivity(detailIntent);
                }
            });
        }

        return convertView;
    }
}
