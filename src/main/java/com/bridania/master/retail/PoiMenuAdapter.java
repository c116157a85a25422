/*
 * Binds map pin menu items into recycled list rows, showing name, description, price, rating,
 * subtype and an "Added N Times" count. For each row it builds a MapPinSave for the item id, which
 * holds the local menu, tried and review flags. The count, the add button's look and the add
 * button's click behaviour all come from those flags. showAddButtons picks one of two row modes:
 * add button plus count label, or a review button that forwards the item id to reviewListener. The
 * add button either opens the user's existing review, asks for confirmation before toggling a
 * tried item, or toggles the item on the user menu directly.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

/**
 * This class is for displaying a list of vendor menu items with an associated
 * POI.
 */
public final class PoiMenuAdapter extends ArrayAdapter<MapPinItem> {

    protected final LayoutInflater inflater;
    /**
     * Set by the owner after construction; while it is null, review button clicks do nothing.
     */
    public OnReviewRequestedListener reviewListener;
    private Context context;
    /**
     * May be null, in which case tapping the add button of an already reviewed item shows nothing.
     */
    private FragmentManager fragmentManager;
    /**
     * Chosen once per adapter and applied to every row in getView.
     */
    private boolean showAddButtons;

    public PoiMenuAdapter(Context context, List<MapPinItem> menuList, FragmentManager fm, boolean showAddButtons) {
        super(context, R.layout.poi_detail_menu_item, menuList);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.fragmentManager = fm;
        this.showAddButtons = showAddButtons;
    }

    @Override
    public final long getItemId(int position) {
        // Returns the item's own id rather than the position, so ids follow items when the list
        // order changes.
        return getItem(position).getItemId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final View view; // Layout to be returned
        final ViewHolder holder;
        final MapPinItem item;
        final long itemId;

        // DATA SETUP

        if (convertView == null) {
            // Inflated without a parent, so the root layout's own layout params are not applied
            // here.
            view = inflater.inflate(R.layout.poi_detail_menu_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled rows always carry the holder tagged when they were first inflated, so the
            // cast holds for views this adapter created.
            holder = (ViewHolder) view.getTag();
        }

        item = getItem(position);
        itemId = item.getItemId();

        // The image request is issued even for rows whose image view is hidden just below.
        ImageLoader.loadImage(holder.image.getContext(), item.listViewImageUrl, holder.image);

        if (item.hasRelatedItemWithImage()) {
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Counts one extra add when the local save marks the item as on the user's menu, or as
        // tried with isDirty set. For example, tries 4 with isUserMenu true shows "Added 5 Times".
        long numTries = item.tries;

        // A fresh save object is built on every bind, and the click listeners below capture and
        // change this exact instance.
        final MapPinSave save = new MapPinSave(itemId);
        if (save.isUserMenu || (save.isTried && save.isDirty)) {
            numTries++;
        }

        // SETTING INFO

        holder.name.setText(item.getName());

        if (!TextUtils.isEmpty(item.getDescription())) {
            holder.info.setText(item.getDescription());
        } else {
            holder.info.setText(context.getString(R.string.vendor_no_description));
        }

        holder.reviewCount.setText("(" + item.numberOfReviews + ")");

        // Math.round rounds halves up, so an average of 3.5 shows 4 stars and 3.4 shows 3.
        holder.rating.setRating((int) Math.round(item.averageRating));

        if (item.getPriceText() != null) {
            holder.price.setText(item.getPriceText());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            holder.priceHolder.setVisibility(View.VISIBLE);
        } else {
            // priceHolder is made visible again above when the recycled row's new item has a
            // price.
            holder.priceHolder.setVisibility(View.GONE);
        }

        holder.reviewButton.setTag(itemId);
        holder.addButton.setTag(itemId);

        updateAddedCount(holder, numTries);

        // Only one of the add button and review button is shown per row; the "Added" label goes
        // with the add button.
        if (showAddButtons) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.reviewButton.setVisibility(View.GONE);
            holder.addLabel.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.addLabel.setVisibility(View.GONE);
            holder.reviewButton.setVisibility(View.VISIBLE);
        }

        // LISTENERS

        /**
         * This listener adds/removes the item upon clicking.  It also opens the review dialog for already reviewed items.
         */
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A saved review takes priority: the button then opens that review instead of
                // toggling the menu entry.
                if (save.hasKeyAdd()) {
                    if (fragmentManager != null) {
                        ViewMyReviewDialog.newInstance(save.mapPinId, Model.ModelType.MAP_PIN_ITEM).show(fragmentManager, null);
                    }
                } else {
                    // A tried item is toggled only after the user confirms in a dialog. An untried
                    // one is toggled at once and its count recomputed from item.tries, e.g. tries
                    // 2 becomes "Added 3 Times" once on the menu.
                    if (save.isTried) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.my_menu_reviewed_dialog_txt);
                        builder.setPositiveButton(R.string.my_menu_reviewed_dialog_add, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                save.toggle();
                                updateAddButton(holder, save.isUserMenu, save.hasKeyAdd());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.my_menu_reviewed_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        save.toggleUserMenu();
                        updateAddButton(holder, save.isUserMenu, save.hasKeyAdd());
                        updateAddedCount(holder, save.isUserMenu ? item.tries + 1 : item.tries);
                    }
                }
            }
        });

        if (save.hasKeyAdd()) {
            holder.addButtonImage.setImageResource(R.drawable.pencil_ic_small);
            holder.addButtonText.setText(R.string.my_menu_view);
        } else if (save.isTried) {
            holder.addButtonImage.setVisibility(View.GONE);
            holder.addButtonText.setText(R.string.my_menu_reviewed);
        }

        // The review button label switches to the "reviewed" text once a review is saved for this
        // item.
        if (save.hasKeyAdd()) {
            holder.reviewButtonText.setText(parent.getContext().getString(R.string.my_menu_reviewed));
        } else {
            holder.reviewButtonText.setText(parent.getContext().getString(R.string.my_menu_review_btn_txt));
        }
        holder.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // itemId is captured from this bind, so a recycled row reports the item it
                // currently shows.
                if (reviewListener != null) {
                    reviewListener.onReviewRequested(itemId);
                }
            }
        });

        // Runs after the branch above so the final icon, text, colour and background follow from
        // isUserMenu and hasKeyAdd.
        updateAddButton(holder, save.isUserMenu, save.hasKeyAdd());

        // The subtype row is hidden when the item has no type names, which also resets recycled
        // rows.
        if (!TextUtils.isEmpty(item.getItemTypeNames())) {
            holder.subtype.setText(item.getItemTypeNames());
            holder.subtypeHolder.setVisibility(View.VISIBLE);
        } else {
            holder.subtypeHolder.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * A saved review overrides menu state: it always shows the pencil icon and "view" text.
     * Otherwise an on-menu item shows a gray-tinted minus on a gray background, and an off-menu
     * item shows a plus tinted with the account's main colour.
     */
    private void updateAddButton(final ViewHolder holder, final boolean isUserMenu, final boolean hasReview) {
        if (hasReview) {
            holder.addButtonImage.setVisibility(View.VISIBLE);
            holder.addButtonImage.setImageResource(R.drawable.pencil_ic_small);
            holder.addButtonText.setText(R.string.my_menu_view);
            holder.addButton.setBackgroundResource(R.drawable.rectangle_bg_u);
        } else {
            holder.addButtonImage.setVisibility(View.VISIBLE);
            holder.addButtonText.setText(isUserMenu ? R.string.my_menu_remove_btn_txt : R.string.my_menu_add);
            holder.addButtonText.setTextColor(isUserMenu
                    ? context.getResources().getColorStateList(R.color.rectangle_btn_selector_s)
                    : context.getResources().getColorStateList(R.color.rectangle_btn_selector));
            holder.addButtonImage.setImageResource(isUserMenu ? R.drawable.minus_ic_small : R.drawable.plus_ic_small);
            if (isUserMenu) {
                holder.addButtonImage.getDrawable().setColorFilter(context.getResources().getColor(R.color.lt_gray), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.addButtonImage.getDrawable().setColorFilter(PrefsRegistry.getAccountPrefs().getMainColor(), PorterDuff.Mode.SRC_ATOP);
            }
            holder.addButton.setBackgroundResource(isUserMenu
                    ? R.drawable.rectangle_bg_gray
                    : R.drawable.rectangle_bg_u);
        }
    }


    /**
     * Supplies the number of times added as well as the added label to an addedCounts TextView
     *
     * @param holder holder
     * @param added  times added
     */
    private static void updateAddedCount(ViewHolder holder, long added) {
        // Negative counts are clamped to zero, and only exactly 1 uses the singular, so 0 shows
        // "Added 0 Times".
        if (added < 0) {
            added = 0;
        }
        if (added == 1) {
            holder.addLabel.setText("Added 1 Time");
        } else {
            holder.addLabel.setText("Added " + added + " Times");
        }
    }

    /**
     * This class holds references to views with their content.
     */
    private static final class ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView price;
        public TextView reviewCount;
        public TextView info;
        public RatingHolder rating;
        public LinearLayout reviewButton;
        public TextView reviewButtonText;
        public LinearLayout addButton;
        public ImageView addButtonImage;
        public FestTextView addButtonText;
        public TextView addLabel;
        public TextView subtype;
        public View subtypeHolder;
        public View priceHolder;

        /**
         * Constructs a ViewHolder that has references to the relevant
         * containers.
         *
         * @param root View to access its children.
         */
        public ViewHolder(View root) {
            // Lookups run once per inflated row. Each cast requires the row layout to declare that
            // id with a matching view type, or construction throws ClassCastException.
            image = (ImageView) root.findViewById(R.id.poi_detail_menu_img);
            name = (TextView) root.findViewById(R.id.poi_detail_menu_item_name);
            price = (TextView) root.findViewById(R.id.poi_detail_menu_price);
            reviewCount = (TextView) root.findViewById(R.id.poi_detail_menu_reviews);
            info = (TextView) root.findViewById(R.id.poi_detail_menu_info_text);
            rating = (RatingHolder) root.findViewById(R.id.poi_detail_menu_rating);
            reviewButton = (LinearLayout) root.findViewById(R.id.poi_detail_menu_review_btn);
            reviewButtonText = (TextView) root.findViewById(R.id.poi_detail_menu_review_btn_txt);
            addButton = (LinearLayout) root.findViewById(R.id.poi_detail_menu_add_btn);
            addButtonImage = (ImageView) root.findViewById(R.id.poi_detail_menu_add_btn_img);
            addButtonText = (FestTextView) root.findViewById(R.id.poi_detail_menu_add_btn_txt);
            addLabel = (TextView) root.findViewById(R.id.poi_detail_menu_add_lbl);
            subtype = (TextView) root.findViewById(R.id.poi_detail_menu_subtype);
            subtypeHolder = root.findViewById(R.id.poi_detail_menu_subtype_holder);
            priceHolder = root.findViewById(R.id.poi_detail_menu_price_holder);
        }
    }

    /**
     * Fires whenever a review request is made for a particular item.
     */
    public interface OnReviewRequestedListener {
        /**
         * Called when the review button of an item is clicked.
         *
         * @param itemId id
         */
        void onReviewRequested(long itemId);
    }
}
