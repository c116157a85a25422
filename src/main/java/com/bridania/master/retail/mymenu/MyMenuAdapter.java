/*
 * Binds each entry of a MyMenuData list to one row of a list view. Each inflated row keeps a
 * holder of its child views in its tag, so a recycled row is rebound without looking the views up
 * again. The count, item and id methods all read the same items list the adapter was built with,
 * so positions must be within that list. Each row's action button calls the ReviewListener given
 * at construction, choosing view or write by whether the entry's saved state has a review.
 */
package com.bridania.master.retail.mymenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ImageLoader;

public final class MyMenuAdapter extends ListBaseAdapter {

    /**
     * Held by reference, not copied, so the rows always reflect the current contents of its items
     * list.
     */
    private MyMenuData menuData;
    private MyMenuFragment.ReviewListener listener;

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    public MyMenuAdapter(MyMenuData menuData, MyMenuFragment.ReviewListener listener) {
        this.menuData = menuData;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return menuData.items.size();
    }

    public final MyMenuFragment.MenuEntry getEntry(int position) {
        return menuData.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Unboxes the entry's Long id, which becomes the listItemId the fragment gets in
        // onListItemClick.
        return getEntry(position).itemId;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Only a new row is inflated and given a holder. A recycled row brings back the previous
        // entry's values, so every view below is set on every bind.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_menu_list_item, parent, false);
            view.setTag(new ViewHolder(view));
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final MyMenuFragment.MenuEntry entry = menuData.items.get(position);

        holder.name.setText(entry.name);
        holder.vendor.setText(entry.vendor);
        // The cast truncates, so an average of 3.7 shows as 3 stars.
        holder.rating.setRating((int) entry.rating);

        // Starts from the placeholder so a recycled row does not keep the previous entry's picture
        // before ImageLoader is called.
        holder.image.setImageResource(R.drawable.list_view_default_ic);

        // "VIEW" is set when a review exists; otherwise the layout's original label is restored.
        if(entry.userState.hasKeyAdd()) {
            holder.addToMenuText.setText("VIEW");
        } else {
            holder.addToMenuText.setText(holder.defaultAddToMenuText);
        }

        holder.hadButton.setTag(getItemId(position));
        // A new listener is set on each bind because it captures this entry. The review check runs
        // at click time, so a review saved after binding still picks the view callback.
        holder.hadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (entry.userState.hasKeyAdd()) {
                    MyMenuAdapter.this.listener.onViewReview(entry.itemId, entry.type);
                }
                else {
                    MyMenuAdapter.this.listener.onClickWriteReview(entry.itemId, entry.type);
                }
            }
        });

        // Only exactly one gets the singular; 0 gives "0 Reviews".
        if (entry.reviewCount == 1) {
            holder.reviewCount.setText("1 Review");
        }
        else {
            holder.reviewCount.setText(entry.reviewCount + " Reviews");
        }

        ImageLoader.loadImage(holder.image.getContext(), entry.imageUrl, holder.image);

        // A price of 0 hides the price block. POI entries never set a price, so they keep the
        // default 0.0 and never show one.
        if (entry.price != 0) {
            // Two decimals, as the vendor page's prices: 4.5 gives "4.50", 4.25 gives "4.25".
            String formattedPrice = String.format("%.2f", entry.price);
            // The preference is read on every bind, so a change shows on the next redraw.
            boolean showDollarSign = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_SHOW_DOLLAR_SIGN);

            if (showDollarSign) {
                formattedPrice = "$" + formattedPrice;
            }

            holder.price.setText(formattedPrice);
            holder.priceHolder.setVisibility(View.VISIBLE);
        } else {
            holder.priceHolder.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches a row's child views once, at inflation.
     */
    private static final class ViewHolder {

        ImageView image;

        TextView name;
        TextView vendor;
        TextView reviewCount;

        RatingHolder rating;

        TextView price;
        LinearLayout priceHolder;

        LinearLayout hadButton;
        ImageView addToMenuImage;
        TextView addToMenuText;
        CharSequence defaultAddToMenuText;

        public ViewHolder(View root) {
            this.image = (ImageView) root.findViewById(R.id.my_menu_list_item_image);

            this.name = (TextView) root.findViewById(R.id.my_menu_list_item_name);
            this.vendor = (TextView) root.findViewById(R.id.my_menu_list_item_vendor);
            this.reviewCount = (TextView) root.findViewById(R.id.my_menu_reviews_label);

            this.rating = (RatingHolder) root.findViewById(R.id.my_menu_list_item_rating);

            this.price = (TextView) root.findViewById(R.id.poi_list_item_price);
            this.priceHolder = (LinearLayout) root.findViewById(R.id.my_menu_list_item_price_holder);

            this.hadButton = (LinearLayout) root.findViewById(R.id.my_menu_list_item_had_btn);
            this.addToMenuImage = (ImageView) root.findViewById(R.id.poi_detail_add_to_menu_img);
            this.addToMenuText = (TextView) root.findViewById(R.id.poi_detail_add_to_menu_txt);
            // Captured before any bind can set "VIEW", so rows without a review can go back to the
            // layout's own label.
            this.defaultAddToMenuText = this.addToMenuText.getText();
        }
    }
}
