/*
 * Shows the merchandise items from an item list passed in by the host, with an optional horizontal
 * row of category tabs that filters that list. Arguments supply the items, counter, venue, seat
 * and cart, and populateViews keeps only MERCH items, builds the tabs from their level-1 category
 * groups and binds a fresh MenuItemAdapter. Pull-to-refresh asks the host, when it is a
 * SelectionListener, to reload items, recounts item types onto the venue and runs populateViews
 * again; setCartAndItems does the same for outside updates. The fragment and the inner
 * CategoryAdapter share selectedCategory and merchItems, so the tabs and the list stay in step.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.DummyGetItemsActivity;
import com.valtetro.android.ItemDetailsActivity;
import com.valtetro.android.MainActivity;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.MenuItemAdapter;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CategoryGroupLevel;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

public class MerchFragment extends Fragment {

    /**
     * Name of the extra tab that collectCategories adds for merch items without category groups;
     * the tab click compares against it case-insensitively.
     */
    public static String otherCategory = "Other";
    Venue venue;
    public SeatInfo seatInfo;
    private Context context;
    private View view;
    /**
     * Full item list of every type; it is forwarded whole to ItemDetailsActivity, while merchItems
     * holds the MERCH-only subset that populateViews rebuilds on each call.
     */
    ArrayList<Item> items;
    ArrayList<Item> merchItems;
    public CartInfo cartInfo;
    private ListView listView;
    private Counter counter;
    private MenuFragment.CartActionListener menuListener;
    MenuItemAdapter itemAdapter;
    CategoryAdapter categoryAdapter;
    /**
     * Tab the user last tapped, or null; setCategories uses it to keep the highlight across
     * rebuilds, and a refresh clears it.
     */
    CategoryGroupLevel selectedCategory;
    SwipeRefreshLayout swipeRefresh;
    DummyGetItemsActivity.SelectionListener dummyListener;
    private RecyclerView categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.merch_fragment, null);
        context = getActivity();

        // Without arguments items stays null, so populateViews shows nothing until setCartAndItems
        // or a refresh supplies items.
        Bundle b = getArguments();
        if (b != null) {
            items = b.getParcelableArrayList("item");
            counter = (Counter) b.getParcelable("counter");
            venue = b.getParcelable("stadium");
            seatInfo = b.getParcelable("seat_info");
            cartInfo = b.getParcelable("cart_info");
        }

        // Each listener is set only when the host activity implements that interface; otherwise it
        // stays null.
        if (getActivity() instanceof MenuFragment.CartActionListener)
            menuListener = (MenuFragment.CartActionListener) getActivity();

        if (getActivity() instanceof DummyGetItemsActivity.SelectionListener)
            dummyListener = (DummyGetItemsActivity.SelectionListener) getActivity();

        populateViews();

        // listView is looked up here as well, since populateViews assigns it only when items is
        // non-empty.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setBackgroundColor(SessionManager.getInstance(getActivity()).settingsLoader.appSettings.textColor);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.merch_swipe_refresh_layout);
        // The refresh does work only when the host implements SelectionListener, which delivers
        // the new venue and items through ItemsLoadedListener.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (dummyListener != null) {
                    dummyListener.onSelected(new MainActivity.ItemsLoadedListener() {

                        @Override
                        public void onItemsLoaded(Venue venue, ArrayList<Item> items) {
                            // Clearing the selection first makes setCategories drop any
                            // highlighted tab, so the list starts unfiltered after a reload.
                            selectedCategory = null;
                            MerchFragment.this.items = items;
                            MerchFragment.this.venue = venue;
                            int foodCount = 0;
                            int drinkCount = 0;
                            int mixerCount = 0;
                            int merchCount = 0;
                            int bundleCount = 0;
                            // Per item, displayOrder becomes the number of additional items (0
                            // when null), and the type counts are tallied; DRINK counts only items
                            // whose isAlcohol is not 1. Example: FOOD, DRINK with isAlcohol 1,
                            // DRINK with isAlcohol 0, MERCH gives food 1, drink 1, merch 1.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).additionalItems != null) {
                                    items.get(i).displayOrder = items.get(i).additionalItems.size();
                                } else {
                                    items.get(i).displayOrder = 0;
                                }
                                int isAlcohol = items.get(i).isAlcohol;
                                if ("MIXER".equals(items.get(i).type))
                                    mixerCount++;

                                if ("FOOD".equals(items.get(i).type))
                                    foodCount++;

                                if ("DRINK".equals(items.get(i).type) && items.get(i).isAlcohol != 1)
                                    drinkCount++;

                                if ("MERCH".equals(items.get(i).type))
                                    merchCount++;

                                if ("BUNDLE".equals(items.get(i).type))
                                    bundleCount++;

                            }
                            // The counts are written onto the venue just received, which
                            // populateViews then hands to the new MenuItemAdapter.
                            MerchFragment.this.venue.mixerCount = mixerCount;
                            MerchFragment.this.venue.foodCount = foodCount;
                            MerchFragment.this.venue.drinkCount = drinkCount;
                            MerchFragment.this.venue.merchCount = merchCount;
                            MerchFragment.this.venue.bundleCount = bundleCount;
                            populateViews();
                            swipeRefresh.setRefreshing(false);

                            // The host is told onToggled(false) when merch exists and
                            // onToggled(true) when there is none.
                            if (MerchFragment.this.venue.merchCount > 0) {
                                dummyListener.onToggled(false);
                            }else
                            {
                                dummyListener.onToggled(true);
                            }

                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when items is null or empty, leaving the views from the previous call in place.
     */
    final void populateViews() {
        if (items != null && items.size() > 0) {
            if (SessionManager.getInstance(getActivity()).instance.showChaseBanners)
                view.findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.banner_logo).setVisibility(View.GONE);

            // Rebuilt on each call, so the tabs and the list always reflect the current items.
            merchItems = new ArrayList<Item>();
            for (int i = 0; i < items.size(); i++) {
                if ("MERCH".equals(items.get(i).type))
                    merchItems.add(items.get(i));
            }

            categoryList = (RecyclerView) view.findViewById(R.id.category_horizontal_list);

            ArrayList<CategoryGroupLevel> categories = collectCategories();
            // The tab row appears only with two or more categories; a single category, including a
            // lone "Other", hides it.
            if (categories != null && categories.size() > 1) {
                categoryList.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                categoryList.setLayoutManager(layoutManager);
                // The adapter is kept across calls so that setCategories can restore the
                // highlighted tab by matching selectedCategory.
                if (categoryAdapter == null) {
                    categoryAdapter = new CategoryAdapter(categories);
                    categoryList.setAdapter(categoryAdapter);
                } else {
                    categoryAdapter.setCategories(categories);
                }

                // Both arguments are the screen width, so tabs share the full width when they fit.
                categoryAdapter.calculateItemWidth(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenWidth(getActivity()));
                categoryAdapter.notifyDataSetChanged();

            } else {
                categoryList.setVisibility(View.GONE);
            }

            listView = (ListView) view.findViewById(R.id.list);
            // A new adapter is created on each call and given the unfiltered merchItems, even when
            // a tab is highlighted.
            itemAdapter = new MenuItemAdapter(context, venue, counter, menuListener, cartInfo);
            listView.setAdapter(itemAdapter);
            itemAdapter.setItems(merchItems);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Item item = itemAdapter.getItemAt(position);
                    // Only items with isClickable 1 that need an additional choice open
                    // ItemDetailsActivity; other taps are ignored here.
                    if (item.isClickable == 1) {
                        if (item.requiresAdditionalChoice()) {
                            Intent intent = new Intent(context, ItemDetailsActivity.class);
                            intent.putExtra("counter", counter);
                            intent.putExtra("stadium", venue);
                            intent.putExtra("seat_info", seatInfo);
                            intent.putParcelableArrayListExtra("item", items);
                            intent.putExtra("clicked_item", (Parcelable) item);
                            intent.putExtra("cart_info", cartInfo);
                            // Started from the activity, so the result with request code 1023
                            // reaches the activity.
                            getActivity().startActivityForResult(intent, 1023);
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the cart and the full item list and rebuilds the views; selectedCategory is kept,
     * so the highlighted tab survives when it still exists.
     */
    public final void setCartAndItems(CartInfo cartInfo, ArrayList<Item> items) {
        this.cartInfo = cartInfo;
        this.items = items;
        populateViews();
    }

    /**
     * Tab strip adapter; selectedPosition marks the highlighted tab, and a click filters
     * merchItems into itemAdapter.
     */
    public final class CategoryAdapter extends RecyclerView.Adapter {

        ArrayList<CategoryGroupLevel> categories;
        /**
         * -1 means no tab is highlighted.
         */
        int selectedPosition = -1;
        int minWidth;
        int itemWidth;

        public CategoryAdapter(ArrayList<CategoryGroupLevel> categories) {
            this.categories = categories;
            // Minimum tab width: 100 dp scaled to pixels.
            minWidth = AppUtils.dipToPxScaled(100, getActivity());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.category_row, null);
            CategoryViewHolder categoryViewHolder = new CategoryViewHolder(layout);
            return categoryViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     final int position) {

            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.nameView.setText(categories.get(position).name.toUpperCase());
            highlightRow(categoryViewHolder, position);

            // Posted so the width is set once the view has layout params from its parent.
            categoryViewHolder.nameView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryViewHolder.nameView.getLayoutParams();
                    params.width = itemWidth;
                    categoryViewHolder.nameView.setLayoutParams(params);
                }
            });

            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap highlights the tab and filters merch: a named category keeps items
                    // whose categoryGroupsLevel1 contains it, while "Other" keeps items with a
                    // null or empty categoryName. Example: tapping "Hats" keeps only items listing
                    // Hats among their level-1 groups.
                    selectedPosition = position;
                    highlightRow(categoryViewHolder, position);
                    selectedCategory = categories.get(position);
                    ArrayList<Item> items = null;
                    if (selectedCategory != null) {
                        items = new ArrayList<Item>();
                        for (Item item : merchItems) {
                            if (!selectedCategory.name.equalsIgnoreCase(otherCategory)) {
                                if (item.categoryGroupsLevel1 != null && item.categoryGroupsLevel1.contains(selectedCategory))
                                    items.add(item);
                            } else {
                                if (item.categoryName == null || item.categoryName.length() == 0)
                                    items.add(item);
                            }
                        }
                    } else {
                        items = merchItems;
                    }
                    itemAdapter.setItems(items);
                    itemAdapter.notifyDataSetChanged();
                    // Rebinds all tabs so the tab highlighted before loses its colours.
                    categoryAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories != null ? categories.size() : 0;
        }

        /**
         * With n tabs and minWidth m, tabs get screenWidth / n when n * m is under screenWidth,
         * otherwise m and the strip scrolls. Example: m = 300 px, 3 tabs, 1080 px screen: 900 <
         * 1080, so each tab is 360 px; with 4 tabs, 1200 ≥ 1080, so 300 px.
         */
        public void calculateItemWidth(int actionBarWidth, int screenWidth) {

            if (categories.size() * minWidth < screenWidth) {
                itemWidth = actionBarWidth / categories.size();
            } else {
                itemWidth = minWidth;
            }

        }

        public void setCategories(ArrayList<CategoryGroupLevel> categories) {
            this.categories = categories;
            // Relies on CategoryGroupLevel equality to find the same tab in the new list; if it is
            // gone, both the highlight and the fragment's selection are cleared.
            if (MerchFragment.this.selectedCategory != null && categories.contains(MerchFragment.this.selectedCategory)) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).equals(MerchFragment.this.selectedCategory)) {
                        selectedPosition = i;
                        break;
                    }
                }
            } else {
                selectedPosition = -1;
                selectedCategory = null;
            }
        }

        /**
         * Colours come from the app settings: focus colours for the selected tab, normal colours
         * for the others.
         */
        void highlightRow(final CategoryViewHolder categoryViewHolder, int position) {
            if (position == selectedPosition) {
                categoryViewHolder.nameView.setTextColor(SessionManager.getInstance(getActivity()).settingsLoader.appSettings.categoryFocusTextColor);
                categoryViewHolder.categoryContainer.setBackgroundColor(SessionManager.getInstance(getActivity()).settingsLoader.appSettings.categoryFocusBgColor);
            } else {
                categoryViewHolder.nameView.setTextColor(SessionManager.getInstance(getActivity()).settingsLoader.appSettings.categoryTextColor);
                categoryViewHolder.categoryContainer.setBackgroundColor(SessionManager.getInstance(getActivity()).settingsLoader.appSettings.categoryBgColor);
            }
        }
    }

    /**
     * Holds the container and the name text view of one tab row.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout categoryContainer;
        public TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryContainer = (LinearLayout) itemView.findViewById(R.id.category_view);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
        }
    }


    /**
     * Collects distinct level-1 groups in order of first appearance across merchItems, then
     * appends "Other" if any item has none. Example: items with [Hats], [Shirts, Hats] and none
     * give Hats, Shirts, Other. Returns null when merchItems is empty.
     */
    private ArrayList<CategoryGroupLevel> collectCategories() {
        ArrayList<CategoryGroupLevel> categories = null;
        boolean anyUncategorized = false;

        for (Item i : merchItems) {
            ArrayList<CategoryGroupLevel> selCats = i.categoryGroupsLevel1;
            if (selCats != null && selCats.size() > 0) {
                if (categories == null) {
                    categories = new ArrayList<CategoryGroupLevel>();
                }

                for (CategoryGroupLevel c : selCats) {
                    // Duplicate removal depends on CategoryGroupLevel.equals.
                    if (!categories.contains(c))
                        categories.add(c);
                }
            } else {
                if (categories == null) {
                    categories = new ArrayList<CategoryGroupLevel>();
                }
                anyUncategorized = true;
            }
        }

        if (anyUncategorized)
            categories.add(new CategoryGroupLevel(otherCategory));

        return categories;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
