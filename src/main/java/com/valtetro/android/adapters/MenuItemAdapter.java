/*
 * Feeds the menu list. Each row shows an item's name, formatted price, image, detail indicator and
 * quantity, with add and remove buttons coloured from the session's colour scheme. An add tap goes
 * through onItemTapped, which stops sold-out items. For alcohol or MIXER_BUILT items it also
 * requires a flag that the user enables through a warning dialog, and a cart under the drink
 * limit. Only then does changeQuantity update the item's inCart count and notify the
 * CartActionListener, while a remove tap calls changeQuantity directly. As in MealsAdapter,
 * setItems sets both the displayed and the source list, and MenuFilter narrows the displayed list
 * to food, non-alcoholic drinks or alcohol.
 */
package com.valtetro.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.MenuFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Custom adapter to show menu items
 */
public final class MenuItemAdapter extends BaseAdapter implements
        Filterable {

    /**
     * Package-private so MenuItemRetryListener can hand it to AppUtils.enableFlag when the user
     * retries.
     */
    Context context;
    /**
     * The list rows are drawn from. After filtering it points at the filter result, while
     * filteredItems keeps the list from setItems.
     */
    private ArrayList<Item> items;
    /**
     * The unfiltered source that MenuFilter reads from; setItems makes it the same list object as
     * items.
     */
    private ArrayList<Item> filteredItems;
    private LayoutInflater inflater;


    /**
     * Receives onItemAdded and onItemUpdated from changeQuantity, so it must be set before any add
     * or remove tap.
     */
    private MenuFragment.CartActionListener listener;
    /**
     * Passed with counter to the drink-limit check and the drink-limit dialog in onItemTapped.
     */
    CartInfo cartInfo;

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so an out-of-range position throws from the list's own get.
        return getItemAt(position);
    }

    // Filter to filter menu items based on item type
    private Filter filter;
    private Venue venue;

    Counter counter;

    /**
     * @param context         Context of caller activity
     * @param venue           Venue object which includes venue specific info
     * @param counter         Counter object which includes data related to item counters
     * @param cartActionListener Listener to notify cart actions
     * @param cartInfo        CartInfo object of current cart
     */
    public MenuItemAdapter(Context context, Venue venue, Counter counter,
                           MenuFragment.CartActionListener cartActionListener,
                           CartInfo cartInfo) {
        this.context = context;
        this.items = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
        this.venue = venue;
        this.counter = counter;
        this.listener = cartActionListener;
        this.cartInfo = cartInfo;
    }

    /**
     * Set new items to create menu
     *
     * @param items New items list
     */
    public void setItems(ArrayList<Item> items) {
        // Both fields point at one list object, so the next filter starts from the whole menu.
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
        // The position doubles as the id, so ids change when filtering drops rows.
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
        MenuViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_menu_list_item, null);
            holder = new MenuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        // Color code for the item names
        holder.titleView.setTextColor(SessionManager.getInstance(context).settingsLoader.colorScheme.itemNameColor);

        Item item = getItemAt(position);

        holder.titleView.setText(item.name);

        // The cost goes through the shared dollar formatter, and the result is inserted into the
        // list_cost string resource.
        String price = PriceFormatter.dollarFormat.format(item.cost);
        String costString = context.getString(R.string.list_cost, price);
        holder.priceView.setText(costString);

        final ProgressBar progressBar = holder.imageSpinner;

        // loads image
        if (item.images != null && item.images.size() > 0) {
            // Only the first image is shown. Placeholder 0 means no stub drawable is set while
            // loading, for an empty URI or on failure.
            ImageLoaderUtils.displayImageWithListener(context, item.images.get(0).image, holder.iconView, 0, new ImageLoadingListener() {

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
            // Cancels any load still pending on the recycled icon view, so it cannot overwrite the
            // fallback icon set below.
            ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
            progressBar.setVisibility(View.GONE);
            holder.iconView.setImageDrawable(AppUtils.loadIconDrawable(item.image, context));
        }

        // The indicator shows when showDesc is 1, or when status is 1 and the item has additional
        // items. For example, showDesc 0 and status 1 with additional items shows it, while status
        // 0 with the same items hides it.
        boolean drawIndicator = item.showDesc == 1
                || (item.status == 1 && item.hasAdditionalItems());

        // setting indicator
        holder.indicatorView.setVisibility(drawIndicator ? View.VISIBLE
                : View.INVISIBLE);

        // Items with a non-empty additionalItems list get no quantity controls in the row. The
        // buttons become INVISIBLE and keep their space, while the count is removed from the
        // layout.
        if (item.additionalItems != null && item.additionalItems.size() > 0) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.removeButton.setVisibility(View.INVISIBLE);
            holder.totalView.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.totalView.setVisibility(View.VISIBLE);
        }

        // button background
        AppUtils.setButtonBackground(context, holder.addButton,
                context.getResources().getColor(
                        android.R.color.transparent), context.getResources()
                        .getColor(android.R.color.transparent),
                SessionManager.getInstance(context).settingsLoader.colorScheme.buttonBackgroundColor);

        AppUtils.setButtonBackground(context, holder.removeButton,
                context.getResources().getColor(
                        android.R.color.transparent), context.getResources()
                        .getColor(android.R.color.transparent),
                SessionManager.getInstance(context).settingsLoader.colorScheme.buttonBackgroundColor);

        // One tint filter built from the scheme's button tint colour is applied to both the plus
        // and the minus icon.
        final ColorFilter tintEffect = AppUtils
                .createTintFilter(SessionManager.getInstance(context).settingsLoader.colorScheme.buttonTintColor);
        Drawable addDrawable = context.getResources().getDrawable(
                R.drawable.plus);
        Drawable removeDrawable = context.getResources().getDrawable(
                R.drawable.minus_selected);

        addDrawable.setColorFilter(tintEffect);
        removeDrawable.setColorFilter(tintEffect);

        holder.addButton.setImageDrawable(addDrawable);
        holder.removeButton.setImageDrawable(removeDrawable);

        holder.separatorView.setBackgroundColor(SessionManager
                .getInstance(context).settingsLoader.colorScheme.separatorColor);

        // hide separator line for last row
        if (position == getCount() - 1) {
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }

        // The count is the item's own inCart value, which changeQuantity never lowers below zero.
        int total = getItemAt(position).inCart;

        if (total == 0) {
            holder.totalView.setText("0");
        } else if (total > 0) {
            holder.totalView.setText(String.valueOf(total));
        }
        holder.totalView.setTextColor(SessionManager.getInstance(context)
                .settingsLoader.colorScheme.quantityColor);

        // onclick listeners
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(true, getItemAt(position));
            }
        });

        // Remove skips the onItemTapped checks and calls changeQuantity directly, so lowering a
        // quantity is never blocked.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuantity(false, getItemAt(position));
            }
        });
        return convertView;
    }

    /**
     * Changes the quantity of item and notifies its interface caller.
     *
     * @param increment true if the user wants to add else false.
     * @param item      to perform operation
     */
    void changeQuantity(boolean increment, Item item) {
        int itemCount = item.inCart;
        if (increment) {
            // Only items with status 1 can be increased. Any other status shows the unavailable
            // toast and leaves inCart unchanged, though the list is still refreshed below.
            if (item.status == 1) {
                item.inCart = ++itemCount;
                // The cart entry wraps only the item; the other four constructor arguments are
                // left null.
                listener.onItemAdded(new ItemCart(item, null, null, null, null));
            } else {
                Toast.makeText(context, R.string.item_unavailable,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Decrement clamps at zero: inCart 3 becomes 2, inCart 1 becomes 0 and inCart 0 stays
            // 0. onItemUpdated fires in every case, even when nothing changed.
            if (--itemCount <= 0) {
                item.inCart = 0;
            } else {
                item.inCart = itemCount;
            }
            listener.onItemUpdated(new ItemCart(item, null, null, null, null));
        }
        // The new count is written into the Item itself, so the refresh makes the row read it back
        // on its next bind.
        notifyDataSetChanged();
    }

    // Holder class to show data below
    private final class MenuViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView priceView;
        public ProgressBar imageSpinner;
        public View separatorView;
        public ImageView indicatorView;
        public ImageButton addButton;
        public ImageButton removeButton;
        public TextView totalView;

        public MenuViewHolder(View base) {
            this.iconView = (ImageView) base.findViewById(R.id.list_icon);
            this.titleView = (TextView) base.findViewById(R.id.list_title);
            this.priceView = (TextView) base.findViewById(R.id.list_price);
            this.imageSpinner = (ProgressBar) base.findViewById(R.id.appetize_item_image_spinner);
            this.indicatorView = (ImageView) base.findViewById(R.id.list_indicator);
            this.addButton = (ImageButton) base.findViewById(R.id.list_btn_add);
            this.removeButton = (ImageButton) base
                    .findViewById(R.id.list_btn_remove);
            this.totalView = (TextView) base.findViewById(R.id.list_total);
            this.separatorView = base.findViewById(R.id.separator);
        }
    }

    /**
     * Returns the item at the given position in menu list.
     *
     * @param index of the item in menu list.
     */
    public Item getItemAt(int index) {
        // Reads from the current, possibly filtered, list, so an index counts filtered rows.
        return items.get(index);
    }


    /**
     * Filters menu items based on provided content type of each item
     *
     */
    private final class MenuFilter extends Filter {

        /**
         * The constraint is lowercased and matched ignoring case. "food" keeps FOOD items, and
         * "drink" keeps DRINK items whose isAlcohol is not 1. "alcohol" keeps DRINK items with
         * isAlcohol 1 plus every MIXER_BUILT item. Any other non-empty constraint gives an empty
         * list. Example: [FOOD, DRINK with isAlcohol 0, DRINK with isAlcohol 1, MIXER_BUILT] with
         * "ALCOHOL" keeps the last two, count 2.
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
                    if ("FOOD".equalsIgnoreCase(constraint.toString())) {
                        if (value.type != null
                                && value.type.equalsIgnoreCase(constraint
                                .toString())) {
                            list.add(value);
                        }
                    } else if ("DRINK"
                            .equalsIgnoreCase(constraint.toString())) {
                        if (value.type != null
                                && value.type.equalsIgnoreCase("DRINK")
                                && value.isAlcohol != 1) {
                            list.add(value);
                        }
                    } else if ("ALCOHOL".equalsIgnoreCase(constraint
                            .toString())) {
                        if ((value.type != null
                                && value.type.equalsIgnoreCase("DRINK")
                                && value.isAlcohol == 1)
                                || (value.type != null && value.type
                                .equalsIgnoreCase("MIXER_BUILT"))) {
                            list.add(value);
                        }
                    }
                }

                result.values = list;
                result.count = list.size();
            } else {
                synchronized (this) {
                    // An empty constraint returns the full menu list set in setItems.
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
     * Created on first request and reused, so every filter call goes through one MenuFilter
     * instance.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new MenuFilter();
        return filter;
    }

    /**
     * Runs for add taps and again from MenuItemRetryListener, which calls it only when
     * AppUtils.enableFlag returns true. A retry therefore re-runs every check: sold-out first,
     * then the flag, then the drink limit. Each blocked case shows its toast or dialog and returns
     * without touching the quantity.
     */
    final void onItemTapped(boolean addItem, Item item) {
        if (item.soldOut == 1) {
            Toast.makeText(context, R.string.item_soldout, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if ("MIXER_BUILT".equals(item.type) || item.isAlcohol == 1) {
                if (!AppUtils.isFlagEnabled(context)) {
                    DialogUtils.showWarningDialog(context,
                            new MenuItemRetryListener(this, addItem, item));
                    return;
                } else {
                    if (AppUtils.isCartOverLimit(context, counter, cartInfo)) {
                        DialogUtils.showDrinkLimitDialog(context, counter, cartInfo);
                        return;
                    }
                }
            }
            changeQuantity(addItem, item);
        }
    }
}
