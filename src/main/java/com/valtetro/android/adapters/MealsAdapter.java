/*
 * Feeds a list of meal items. Each row shows the item's first image or a fallback icon, and only
 * the last row shows a sponsor terms-of-service footer. setItems stores one list as both the
 * displayed list and the filter source. MealsFilter then replaces the displayed list from that
 * source. Rows keep their child views in a holder stored in the view's tag, and tapping the footer
 * opens the configured terms URL in a browser.
 */
package com.valtetro.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Venue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Custom adapter to show custom menu items
 */
public final class MealsAdapter extends BaseAdapter implements
        Filterable {
    private Context context;
    /**
     * The list rows are drawn from. After filtering it points at the filter result, while
     * filteredItems keeps the list given to setItems.
     */
    private ArrayList<Item> items;
    /**
     * Despite its name, this is the unfiltered source that MealsFilter reads from; setItems makes
     * it the same list object as items.
     */
    private ArrayList<Item> filteredItems;
    private LayoutInflater inflater;

    // Filter to filter menu items based on item type
    private Filter filter;
    private Venue venue;
    private Counter counter;

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so an out-of-range position throws from the list's own get.
        return getItemAt(position);
    }

    /**
     * @param context Context of caller activity
     * @param venue   Venue object which includes venue specific info
     * @param counter Counter object which includes data related to item counters
     */
    public MealsAdapter(Context context, Venue venue, Counter counter) {
        this.context = context;
        this.items = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
        this.venue = venue;
        this.counter = counter;
    }

    /**
     * Set new items to create menu
     *
     * @param items New items list
     */
    public void setItems(ArrayList<Item> items) {
        // Both fields point at one list object, so the next filter starts from the whole list.
        // This method does not notify observers, so the caller must call notifyDataSetChanged.
        this.items = items;
        this.filteredItems = items;
    }

    @Override
    public int getCount() {
        // A null list passed to setItems gives zero rows instead of an exception.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever filtering reorders or drops rows.
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which this adapter
        // leaves at the BaseAdapter default.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder caches the row's child views in the view's tag, so a recycled row skips the
        // findViewById lookups.
        MealViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_meals_item, null);
            holder = new MealViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MealViewHolder) convertView.getTag();
        }
        Item item = getItemAt(position);

        final ProgressBar progressBar = holder.progressBar;

        // loads image
        if (item.images != null && item.images.size() > 0) {
            // Only the first image is shown. Placeholder 0 means no stub drawable is set while
            // loading, for an empty URI or on failure.
            ImageLoaderUtils.displayImageWithListener(context, item.images.get(0).image, holder.imageView, 0, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Cancels any load still pending on the recycled image view, so it cannot overwrite
            // the fallback icon set below.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            progressBar.setVisibility(View.GONE);
            // Falls back to the drawable that AppUtils builds from the item's own image field.
            holder.imageView.setImageDrawable(AppUtils.loadIconDrawable(item.image, context));
        }

        // set TnC
        if (position == (items.size() - 1)) {
            if (SessionManager.getInstance(context).instance.sponsorTermsOfServiceFooterTextForBundlesOffer != null
                    && SessionManager.getInstance(context).instance.sponsorTermsOfServiceFooterTextForBundlesOffer.length() > 0) {
                holder.termsView.setVisibility(View.VISIBLE);
                // Clearing focusability keeps the footer from taking focus away from the row that
                // contains it.
                holder.termsView.setFocusable(false);
                holder.termsView.setFocusableInTouchMode(false);
                holder.termsView.setText(SessionManager
                        .getInstance(context).instance.sponsorTermsOfServiceFooterTextForBundlesOffer);
                if (SessionManager.getInstance(context).instance.sponsorTermsOfServiceUrlStringForBundlesOffer != null
                        && SessionManager.getInstance(context).instance.sponsorTermsOfServiceUrlStringForBundlesOffer.length() > 0) {
                    // The click listener is attached only when a terms URL is set. Otherwise it is
                    // cleared, so a recycled row does not keep a listener from a previous binding.
                    holder.termsView
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    openTermsUrl();
                                }
                            });
                } else {
                    holder.termsView.setOnClickListener(null);
                }
            } else {
                holder.termsView.setVisibility(View.GONE);
            }
        } else {
            holder.termsView.setVisibility(View.GONE);
        }
        return convertView;
    }

    // opens TnC link in browser if configured
    private void openTermsUrl() {
        // The URL is read again when tapped rather than captured when the row was bound, so it
        // reflects the session's current value. FLAG_ACTIVITY_NEW_TASK lets the start work from a
        // non-activity Context. Any exception, such as no app handling the URL, is swallowed and
        // the tap does nothing.
        String termsAndConditionURL = SessionManager.getInstance(context).instance.sponsorTermsOfServiceUrlStringForBundlesOffer;
        try {
            if (termsAndConditionURL != null && termsAndConditionURL.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsAndConditionURL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ee) {
            // do nothing here
        }
    }


    /**
     * Caches the row's image, image spinner and footer text views.
     */
    private final class MealViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public TextView termsView;

        public MealViewHolder(View base) {
            this.imageView = (ImageView) base.findViewById(R.id.meal_image);
            this.progressBar = (ProgressBar) base.findViewById(R.id.image_progress);
            this.termsView = (TextView) base.findViewById(R.id.chase_terms);
        }
    }

    /**
     * Returns the item at the given position in menu list.
     *
     * @param index of the item in menu list.
     */
    public Item getItemAt(int index) {
        // Reads from the current, possibly filtered, list, so an index counts filtered rows, not
        // positions in the setItems list.
        return items.get(index);
    }

    /**
     * Filters menu items based on provided content type of each item
     *
     */
    private final class MealsFilter extends Filter {

        /**
         * The constraint is lowercased, then compared ignoring case. Only "bundle" selects
         * anything: it keeps items whose type equals BUNDLE, and any other non-empty constraint
         * gives an empty list. Example: types [BUNDLE, FOOD, bundle] with constraint "Bundle"
         * become "bundle", keep the first and third items and set count to 2.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // NOTE: this function is *always* called from a background thread, and
            // not the UI thread.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                final ArrayList<Item> list = new ArrayList<>();
                final ArrayList<Item> values = new ArrayList<>();

                synchronized (this) {
                    // The loop works on this copy, so it reads a fixed snapshot of the source
                    // list.
                    values.addAll(filteredItems);
                }

                for (int i = 0; i < values.size(); i++) {
                    final Item value = values.get(i);
                    if ("BUNDLE".equalsIgnoreCase(constraint.toString())) {
                        if (value.type != null && value.type.equalsIgnoreCase(constraint.toString())) {
                            list.add(value);
                        }
                    }
                }

                result.values = list;
                result.count = list.size();
            } else {
                synchronized (this) {
                    // An empty constraint returns the full, unfiltered list.
                    result.values = filteredItems;
                    result.count = filteredItems.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            items = (ArrayList<Item>) results.values;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }

    }

    /**
     * Created on first request and reused, so every filter call goes through one MealsFilter
     * instance.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new MealsFilter();
        return filter;
    }
}
