/*
 * Shows drink items under two tabs: a gallery of spirits for building a drink, and a list of
 * ready-made drinks. onCreateView reads the items and their context from the fragment arguments,
 * themes the tab buttons, counts both kinds and opens one tab. Each tab click re-runs that tab's
 * setup method against the current items. Spinning the gallery records the selected spirit, and
 * the next-step button hands it, with the non-alcoholic mixers, to the host activity through
 * BuildDrinkListener. Tapping a ready-made drink opens ItemDetailsActivity or shows a toast, and
 * refresh swaps in a new cart and item list.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtils;
import com.valtetro.android.ItemDetailsActivity;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.GalleryItemAdapter;
import com.valtetro.android.adapters.MenuItemAdapter;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

public class BuildDrinkFragment extends Fragment {
    private Venue venue;
    private Counter counter;
    private MenuFragment.CartActionListener cartActionListener;
    private Context context;
    /**
     * Replaced by refresh, and handed to each new MenuItemAdapter and to the details intent.
     */
    public CartInfo cartInfo;
    private MenuItemAdapter menuItemAdapter;
    /**
     * Non-null only after setupBuildDrink found at least one spirit; showBuildDrinkTab uses this
     * to decide whether the next-step button is shown.
     */
    private GalleryItemAdapter galleryAdapter;
    private View contentView;
    private Gallery gallery;
    /**
     * Tallies made in onCreateView: spirits (MIXER with isAlcohol 1) and ready-made drinks
     * (MIXER_BUILT). They choose the first tab and whether the tab buttons appear.
     */
    private int alcoholCount = 0;
    private int preBuiltCount = 0;
    /**
     * Full item list from the "item" argument or the latest refresh; both tabs rebuild from it.
     */
    ArrayList<Item> items;
    public SeatInfo seatInfo;
    /**
     * Rebuilt by each setupBuildDrink call; gallery positions index straight into this list.
     */
    private ArrayList<Item> alcoholItems;
    /**
     * Non-alcoholic MIXER items, passed whole to onDrinkChosen alongside the chosen spirit.
     */
    ArrayList<Item> mixerItems;
    /**
     * Set only when the host activity implements BuildDrinkListener; the next-step click calls it
     * without a null check.
     */
    BuildDrinkListener buildDrinkListener;
    /**
     * Updated by the gallery's selection listener, and cleared when setupBuildDrink finds no
     * spirits.
     */
    Item selectedAlcohol;
    
    final void showBuildDrinkTab() {
        this.contentView.findViewById(R.id.lv).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.alcohol_layout).setVisibility(View.VISIBLE);
        // galleryAdapter is null when the last setup found no spirits, so the next-step button is
        // hidden when there is nothing to pick.
        if (this.galleryAdapter != null) {
            this.contentView.findViewById(R.id.next_step_layout).setVisibility(View.VISIBLE);
        } else {
            this.contentView.findViewById(R.id.next_step_layout).setVisibility(View.GONE);
        }
        this.contentView.findViewById(R.id.tab_build_drink).setSelected(true);
        this.contentView.findViewById(R.id.tab_pre_built).setSelected(false);
    }
    
    final void showPreBuiltTab() {
        this.contentView.findViewById(R.id.lv).setVisibility(View.VISIBLE);
        this.contentView.findViewById(R.id.alcohol_layout).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.next_step_layout).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.tab_build_drink).setSelected(false);
        this.contentView.findViewById(R.id.tab_pre_built).setSelected(true);
    }
    
    final void setupBuildDrink(ArrayList<Item> items) {
        // A null or empty list leaves the previous lists, adapter and selection untouched.
        if (items != null && items.size() > 0) {
            // The lists are recreated on every call, so clicking the tab again does not duplicate
            // entries.
            this.alcoholItems = new ArrayList<>();
            this.mixerItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                // Only MIXER items are split: isAlcohol 1 makes a spirit, and any other value
                // makes a mixer. Items of other types are ignored.
                if ("MIXER".equals(item.type) && item.isAlcohol == 1) {
                    this.alcoholItems.add(item);
                } else if ("MIXER".equals(item.type) && item.isAlcohol != 1) {
                    this.mixerItems.add(item);
                }
            }
            if (this.alcoholItems.size() > 0) {
                this.contentView.findViewById(R.id.next_step_layout).setVisibility(View.VISIBLE);
                this.galleryAdapter = new GalleryItemAdapter(this.context, this.alcoholItems);
                this.gallery.setAdapter(this.galleryAdapter);
                this.gallery.setOnItemSelectedListener(new GallerySelectionListener(this.context));
                // Starts on the middle spirit: with 5 spirits the index is 5 / 2 = 2, and with 4
                // it is also 2.
                this.gallery.setSelection(this.alcoholItems.size() / 2);
                return;
            }
            // No spirits: drop the gallery adapter and the selection so a stale spirit is not
            // passed on, and hide next-step.
            this.galleryAdapter = null;
            this.gallery.setAdapter(null);
            this.selectedAlcohol = null;
            this.contentView.findViewById(R.id.next_step_layout).setVisibility(View.GONE);
        }
    }
    
    final void setupPreBuilt(ArrayList<Item> items) {
        ListView listView = (ListView) this.contentView.findViewById(R.id.lv);
        ArrayList<Item> preBuiltItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if ("MIXER_BUILT".equals(items.get(i).type)) {
                    preBuiltItems.add(items.get(i));
                }
            }
            // With no MIXER_BUILT items nothing changes, so the list view keeps its previous
            // adapter.
            if (preBuiltItems.size() > 0) {
                // A fresh adapter and click listener are made on every call, which is how a
                // refreshed cartInfo reaches the list.
                this.menuItemAdapter = new MenuItemAdapter(this.context, this.venue, this.counter, this.cartActionListener, this.cartInfo);
                listView.setAdapter(this.menuItemAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Item item = (Item) adapterView.getAdapter().getItem(position);
                        // Opens details when the item is available (status 1) and has add-on
                        // items, or whenever showDesc is 1. A status-0 item without showDesc only
                        // shows a toast, and any other case does nothing.
                        if ((item.status == 1 && item.hasAdditionalItems()) || item.showDesc == 1) {
                            Intent intent = new Intent(BuildDrinkFragment.this.context, ItemDetailsActivity.class);
                            intent.putExtra("counter", BuildDrinkFragment.this.counter);
                            intent.putExtra("stadium", BuildDrinkFragment.this.venue);
                            intent.putExtra("seat_info", BuildDrinkFragment.this.seatInfo);
                            intent.putExtra("clicked_item", item);
                            intent.putExtra("cart_info", BuildDrinkFragment.this.cartInfo);
                            // Started from the activity, so the 1023 result goes to the activity's
                            // onActivityResult, not this fragment's. overridePendingTransition(0,
                            // 0) turns off the transition animation.
                            BuildDrinkFragment.this.getActivity().startActivityForResult(intent, 1023);
                            BuildDrinkFragment.this.getActivity().overridePendingTransition(0, 0);
                        } else if (item.status == 0) {
                            Toast.makeText(BuildDrinkFragment.this.context, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                this.menuItemAdapter.setItems(preBuiltItems);
            }
        }
    }
    
    /**
     * Requires onCreateView to have run, since setupPreBuilt reads contentView. Only the
     * ready-made list is rebuilt here; the spirit gallery picks up the new items when its tab is
     * next clicked.
     */
    public final void refresh(CartInfo cInfo, ArrayList<Item> items) {
        this.cartInfo = cInfo;
        this.items = items;
        setupPreBuilt(this.items);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.build_drink_fragment, null);
        this.context = getActivity();
        Bundle args = getArguments();
        // Without arguments every data field stays null and both counts stay 0, so no tab is set
        // up.
        if (args != null) {
            this.items = args.getParcelableArrayList("item");
            this.counter = (Counter) args.getParcelable("counter");
            this.venue = (Venue) args.getParcelable("stadium");
            this.seatInfo = (SeatInfo) args.getParcelable("seat_info");
            this.cartInfo = (CartInfo) args.getParcelable("cart_info");
        }
        if (getActivity() instanceof BuildDrinkListener) {
            this.buildDrinkListener = (BuildDrinkListener) getActivity();
        }
        if (getActivity() instanceof MenuFragment.CartActionListener) {
            this.cartActionListener = (MenuFragment.CartActionListener) getActivity();
        }
        // Theme-attribute colours are set first, and the session settings colours below are then
        // applied to the same two buttons.
        int selectedTextColor = AppUtils.resolveThemeColor(this.context, R.attr.foodTypeTabSelectedTextColor);
        int normalTextColor = AppUtils.resolveThemeColor(this.context, R.attr.foodTypeTabTextColor);
        AppUtils.setButtonTextColors((Button) this.contentView.findViewById(R.id.tab_build_drink), selectedTextColor, normalTextColor);
        AppUtils.setButtonTextColors((Button) this.contentView.findViewById(R.id.tab_pre_built), selectedTextColor, normalTextColor);
        int selectedBackgroundColor = AppUtils.resolveThemeColor(this.context, R.attr.menuSectionSelectedColor);
        int normalBackgroundColor = AppUtils.resolveThemeColor(this.context, R.attr.menuSectionNormalColor);
        AppUtils.setButtonBackgroundColors((Button) this.contentView.findViewById(R.id.tab_build_drink), selectedBackgroundColor, normalBackgroundColor);
        AppUtils.setButtonBackgroundColors((Button) this.contentView.findViewById(R.id.tab_pre_built), selectedBackgroundColor, normalBackgroundColor);
        int sessionSelectedTextColor = SessionManager.getInstance(this.context).settingsLoader.tabs.selectedTextColor;
        int sessionNormalTextColor = SessionManager.getInstance(this.context).settingsLoader.tabs.normalTextColor;
        AppUtils.setButtonTextColors((Button) this.contentView.findViewById(R.id.tab_build_drink), sessionSelectedTextColor, sessionNormalTextColor);
        AppUtils.setButtonTextColors((Button) this.contentView.findViewById(R.id.tab_pre_built), sessionSelectedTextColor, sessionNormalTextColor);
        int sessionSelectedBackgroundColor = SessionManager.getInstance(this.context).settingsLoader.tabs.selectedBackgroundColor;
        int sessionNormalBackgroundColor = SessionManager.getInstance(this.context).settingsLoader.tabs.normalBackgroundColor;
        AppUtils.setButtonBackgroundColors((Button) this.contentView.findViewById(R.id.tab_build_drink), sessionSelectedBackgroundColor, sessionNormalBackgroundColor);
        AppUtils.setButtonBackgroundColors((Button) this.contentView.findViewById(R.id.tab_pre_built), sessionSelectedBackgroundColor, sessionNormalBackgroundColor);
        ((RelativeLayout) this.contentView.findViewById(R.id.rootView)).setBackgroundColor(SessionManager.getInstance(this.context).settingsLoader.general.primaryColor);
        ((TextView) this.contentView.findViewById(R.id.alcohol_name)).setTextColor(SessionManager.getInstance(this.context).settingsLoader.menuItems.primaryColor);
        ((TextView) this.contentView.findViewById(R.id.alcohol_price)).setTextColor(SessionManager.getInstance(this.context).settingsLoader.menuItems.primaryColor);
        AppUtils.setViewThemeBackground((Button) this.contentView.findViewById(R.id.btn_next_step), this.context);
        ((Button) this.contentView.findViewById(R.id.btn_next_step)).setTextColor(SessionManager.getInstance(this.context).settingsLoader.general.buttonTextColor);
        // Count pre-built drinks and spirits that can be mixed into a drink
        if (this.items != null && this.items.size() > 0) {
            for (int y = 0; y < this.items.size(); y++) {
                Item item = this.items.get(y);
                if (item.type != null && item.type.equals("MIXER_BUILT")) {
                    this.preBuiltCount++;
                } else if (item.type != null && item.type.equals("MIXER") && item.isAlcohol == 1) {
                    this.alcoholCount++;
                }
            }
        }
        // The tab buttons appear only when both kinds exist; with one kind, the user stays on the
        // tab chosen below.
        if (this.alcoholCount > 0 && this.preBuiltCount > 0) {
            this.contentView.findViewById(R.id.drinks_buttons).setVisibility(View.VISIBLE);
        } else {
            this.contentView.findViewById(R.id.drinks_buttons).setVisibility(View.GONE);
        }
        // The gallery must be looked up before setupBuildDrink, which sets its adapter.
        this.gallery = (Gallery) this.contentView.findViewById(R.id.gallery);
        // Default state is the build panel. If neither count is above 0, no setup runs and this
        // state stands.
        this.contentView.findViewById(R.id.lv).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.alcohol_layout).setVisibility(View.VISIBLE);
        // Spirits take precedence: when both kinds exist, the build tab opens first.
        if (this.alcoholCount > 0) {
            setupBuildDrink(this.items);
            showBuildDrinkTab();
        } else if (this.preBuiltCount > 0) {
            setupPreBuilt(this.items);
            showPreBuiltTab();
        }
        // Each tab click rebuilds from the current items, so a refresh shows up on the next
        // switch.
        this.contentView.findViewById(R.id.tab_build_drink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BuildDrinkFragment.this.setupBuildDrink(BuildDrinkFragment.this.items);
                BuildDrinkFragment.this.showBuildDrinkTab();
            }
        });
        this.contentView.findViewById(R.id.tab_pre_built).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BuildDrinkFragment.this.setupPreBuilt(BuildDrinkFragment.this.items);
                BuildDrinkFragment.this.showPreBuiltTab();
            }
        });
        this.contentView.findViewById(R.id.btn_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passes the spirit last selected in the gallery and every non-alcoholic mixer.
                BuildDrinkFragment.this.buildDrinkListener.onDrinkChosen(BuildDrinkFragment.this.selectedAlcohol, BuildDrinkFragment.this.mixerItems);
            }
        });
        return this.contentView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    // Animates the centred gallery cover and shows the selected spirit's name and price.
    private final class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
        /**
         * Loaded once and reused for every cover.
         */
        private Animation growAnimation = null;
        /**
         * The cover animated last, remembered so its animation can be cleared when another item is
         * selected.
         */
        private View animatedCover = null;
        
        public GallerySelectionListener(Context context) {
            growAnimation = AnimationUtils.loadAnimation(context, R.anim.grow);
        }
        
        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Failures in clearing or starting the animation are swallowed, so the name and price
            // below are still updated.
            try {
                if (animatedCover != null) {
                    animatedCover.clearAnimation();
                }
            } catch (Exception e) {}
            try {
                view.findViewById(R.id.cover_page).startAnimation(growAnimation);
            } catch (Exception e) {}
            // The texts below index alcoholItems by position, the list the gallery adapter was
            // built from; a cost of 7.5 shows as "$7.50".
            animatedCover = view.findViewById(R.id.cover_page);
            ((TextView) BuildDrinkFragment.this.contentView.findViewById(R.id.alcohol_name))
                    .setText(BuildDrinkFragment.this.alcoholItems.get(position).name);
            ((TextView) BuildDrinkFragment.this.contentView.findViewById(R.id.alcohol_price))
                    .setText("$" + String.format("%.2f", Double.valueOf(BuildDrinkFragment.this.alcoholItems.get(position).cost)));
            // This is the spirit that the next-step button passes on.
            BuildDrinkFragment.this.selectedAlcohol = BuildDrinkFragment.this.alcoholItems.get(position);
        }
        
        @Override
        public final void onNothingSelected(AdapterView<?> parent) {}
    }
    
    /**
     * Implemented by the host activity to receive the chosen spirit and the non-alcoholic mixers.
     */
    public interface BuildDrinkListener {
        void onDrinkChosen(Item alcohol, ArrayList<Item> mixerItems);
    }
}
