/*
 * Builds list rows for DiscoverEntry items, choosing a POI row or an artist row from each entry's
 * model type. In both branches the full model is fetched from ModelCore by the entry's item id.
 * The row is then filled from that model and from account and user preferences. Any exception
 * while filling a row is printed and the partly filled view is still returned, so a missing model
 * leaves a row showing its layout defaults.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.index.DiscoverEntry;
import com.bridania.master.model.Artist;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class LineupAdapter extends ListBaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = LineupAdapter.class.getSimpleName();

    /**
     * Singular and plural like labels, reloaded from resources on each artist row.
     */
    private String likesLabel;
    private String likeLabel;

    private final List<DiscoverEntry> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Constant false, so no row carries a rank prefix; with true, position 0 would read "1. Name".
     */
    private final boolean showRank = false;

    public LineupAdapter(List<DiscoverEntry> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context= context;
    }

    @Override
	public int getCount() {
        return items.size();
    }

    public final DiscoverEntry getDiscoverItem(int arg0) {
        return items.get(arg0);
    }

    @Override
	public Object getItem(int arg0) {
        return getDiscoverItem(arg0);
    }

    @Override
	public long getItemId(int arg0) {
        // The entry's own item id, which getView also uses as the ModelCore key.
        return getDiscoverItem(arg0).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval;

        // Any model type other than POI is treated as an artist and cast to one.
        if (getDiscoverItem(position).getModelType() == Model.ModelType.POI) {
            retval = inflater.inflate(R.layout.poi_list_item, null);
            try {

                ImageView imageView = (ImageView) retval.findViewById(R.id.poi_list_item_image);
                TextView nameView = (TextView) retval.findViewById(R.id.poi_list_item_name);
                TextView locationView = (TextView) retval.findViewById(R.id.poi_list_item_location);

                LinearLayout locationHolder = (LinearLayout) retval.findViewById(R.id.poi_list_item_location_holder);

                // The entry only carries a type and an id; the POI itself comes from ModelCore.
                POI poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, getItemId(position), true);

                String name = poi.getLabel();
                if (showRank) {
                    name = (position + 1) + ". " + name;
                }
                nameView.setText(name);

                String imageUrl = poi.getListViewImageUrl();

                // A null, empty or single-space URL falls back to the bundled default image.
                if (imageUrl == null ||
                        imageUrl.equalsIgnoreCase("") ||
                        imageUrl.equalsIgnoreCase(" ")) {
                    imageView.setImageResource(R.drawable.list_view_default_ic);
                } else {
                    ImageLoader.loadImage(imageView.getContext(), poi.getListViewImageUrl(), imageView);
                }


                String commonLocation = poi.getCommonLocation();

                // The whole location holder is hidden, not just its text, so no empty line
                // remains.
                if(commonLocation == null || commonLocation.equals("")) {
                    locationHolder.setVisibility(View.GONE);
                } else {
                    locationView.setText(commonLocation);
                    locationHolder.setVisibility(View.VISIBLE);
                }


                RatingHolder ratingView = (RatingHolder) retval.findViewById(R.id.list_rating);
                TextView reviewsView = (TextView) retval.findViewById(R.id.list_item_reviews);


                MapPinType pinType = null;
                // A failed pin-type lookup is swallowed and leaves pinType null, which hides
                // rating and reviews just as a non-reviewable type does.
                try {
                    pinType = (MapPinType) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, poi.mapPinTypeId, true);
                } catch (Exception e) {}

                if(pinType == null || pinType.isReviewable == false) {
                    ratingView.setVisibility(View.GONE);
                    reviewsView.setVisibility(View.GONE);
                }else {

                    // The average is rounded to whole stars, so 3.5 becomes 4 and 3.4 becomes 3.
                    ratingView.setRating((int) Math.round(poi.averageRating));
                    int reviewCount =  poi.reviewCount;
                    String reviewsText = "";
                    // The singular label is used only for a count of 1 or a negative count; 0 and
                    // any count of 2 or more take the plural label.
                    if (reviewCount <= 1 && reviewCount != 0) {
                        reviewsText = context.getString(R.string.review_label);
                    } else {
                        reviewsText = context.getString(R.string.reviews_label);
                    }

                    reviewsText = poi.reviewCount + " " + reviewsText;

                    reviewsView.setText(reviewsText);
                }


                // The distance text goes into the price holder views; when it is empty the whole
                // holder is hidden.
                if(!TextUtils.isEmpty(poi.distanceText)) {
                    TextView distanceLabel = (TextView) retval.findViewById(R.id.poi_list_item_price);
                    distanceLabel.setText(poi.distanceText);
                    retval.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.VISIBLE);
                } else {
                    retval.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.GONE);
                }

                TextView subTypesView = (TextView) retval.findViewById(R.id.poi_list_item_sub_types);

                String subTypeNames = poi.getCategoryNames();

                // Sub-types appear only with non-empty text and the account flag both present.
                if (!TextUtils.isEmpty(subTypeNames) && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES)) {
                    subTypesView.setText(subTypeNames);
                    subTypesView.setVisibility(View.VISIBLE);
                } else {
                    subTypesView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Printing and carrying on returns the row as filled so far.
                e.printStackTrace();
            }
        } else {
            retval = inflater.inflate(R.layout.lineup_list_item, null);
            // The holder is tagged onto the freshly inflated view.
            LineupViewHolder holder = new LineupViewHolder(retval);
            retval.setTag(holder);
            try {
                Artist artist = (Artist) ModelCore.getInstance().getModel(Model.ModelType.ARTIST, getItemId(position), true);
                long likeCount = artist.getLikeScore();

                String name = artist.getLabel();
                if (showRank) {
                    name = (position + 1) + ". " + name;
                }
                holder.nameView.setText(name);


                // Scheduled artists take the theme's action bar color; the others take a fixed
                // not-scheduled color.
                if (artist.isScheduled()) {
                    holder.nameView.setTextColor(ThemeColors.getActionBarColor(context));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
                }
                likeLabel = context.getString(R.string.like_label);
                likesLabel = context.getString(R.string.likes_label);
                // Exactly 1 gets the singular label; 0 and every other count get the plural, e.g.
                // 3 followed by the plural label.
                holder.likesView.setText(likeCount + ((likeCount == 1) ? " " + likeLabel : " " + likesLabel));

                ArtistLike artistLike = new ArtistLike(artist.getItemId());
                // ArtistLike is built per row to read whether the user liked this artist, which
                // picks the count's highlight color.
                if (artistLike.isLiked) {
                    holder.likesView.setTextColor(context.getResources().getColor(R.color.main_fest_color));
                } else {
                    holder.likesView.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));
                }

                // The likes view stays invisible when the account disables artist likes or when
                // the inflated layout already has it invisible; otherwise it is shown.
                if (!PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() || holder.likesView.getVisibility() == ImageView.INVISIBLE)
                    holder.likesView.setVisibility(ImageView.INVISIBLE);
                else
                    holder.likesView.setVisibility(ImageView.VISIBLE);

                // The bundled default image is used when the artist's image cannot be loaded.
                ImageLoader.loadImageWithFallback(holder.imageView.getContext(), artist.listViewImage, holder.imageView, R.drawable.list_view_default_ic);

                // The alert icon shows only when the user preferences mark this artist's id.
                if (PrefsRegistry.getUserPrefs().isEventMarked(artist.getItemId())) {
                    holder.alertToggle.setVisibility(View.VISIBLE);
                } else {
                    holder.alertToggle.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retval;
    }

    /**
     * Holds the artist row's child views, each looked up once when the row is created.
     */
    private static final class LineupViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView likesView;

        public ImageView alertToggle;

        public LineupViewHolder(View view) {
            imageView = (ImageView)view.findViewById(R.id.lineup_list_item_image);
            nameView = (TextView)view.findViewById(R.id.lineup_list_item_name);
            likesView = (TextView)view.findViewById(R.id.lineup_list_item_likes);
            alertToggle = (ImageView)view.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }
}
