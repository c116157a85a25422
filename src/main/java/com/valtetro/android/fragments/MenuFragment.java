/*
 * Shows a venue menu as one shared item list split into food, non-alcoholic drink, alcohol and
 * bundle categories, with one button per category that filters that list. onCreateView reads the
 * items, counter, venue, seat and cart from the fragment arguments, builds two list adapters over
 * the same list, hides the buttons of empty categories and picks a starting category from the
 * counter's preferred first screen. The selectedCategory string is the state every path shares: it
 * decides which button is marked selected, which of the two swipe-refresh containers is visible
 * and which filter text the adapters receive. Pull-to-refresh asks the host activity for fresh
 * data and reruns the same steps, and onCartUpdated lets the host push changed cart data back in.
 */
package com.valtetro.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtetro.android.AppUtils;
import com.valtetro.android.ChaseMealDialog;
import com.valtetro.android.DummyGetItemsActivity;
import com.valtetro.android.ItemDetailsActivity;
import com.valtetro.android.MainActivity;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.MealsAdapter;
import com.valtetro.android.adapters.MenuItemAdapter;
import com.valtetro.android.card.CardTypeLookup;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

/**
 * The host activity is expected to implement CartActionListener and
 * DummyGetItemsActivity.SelectionListener; when it does not, the item adapter receives a null cart
 * listener and pull-to-refresh does nothing.
 */
public class MenuFragment extends Fragment
{
    /**
     * Root of the inflated layout; every button, list and container lookup goes through it, so it
     * must be set before any category method runs.
     */
    private View menuView;
    /**
     * Cart state handed to the item adapter at creation and to each details screen; onCartUpdated
     * replaces it.
     */
    public CartInfo cartInfo;
    public SeatInfo seatInfo;
    /**
     * The full, unfiltered item list shared by both adapters and by the has* checks; refresh and
     * onCartUpdated replace the whole list rather than edit it.
     */
    ArrayList<Item> items;
    private ListView itemsList;
    Counter counter;
    Venue venue;
    MenuItemAdapter itemAdapter;
    MealsAdapter mealsAdapter;
    SwipeRefreshLayout swipeRefresh;
    SwipeRefreshLayout mealsSwipeRefresh;
    Context context;
    /**
     * Current category: "FOOD", "DRINK", "ALCOHOL", "BUNDLE", or null before one is chosen. The
     * same string is passed as the adapters' filter text, so these exact values are what the
     * filters receive.
     */
    String selectedCategory;
    private ListView mealsList;
    /**
     * The host activity when it implements the listener, else null; pull-to-refresh uses it to
     * reload the data and to report whether food or drinks remain.
     */
    DummyGetItemsActivity.SelectionListener itemsLoader;

    
    /**
     * The host activity when it implements the interface, else null; here it is only handed on to
     * MenuItemAdapter.
     */
    private CartActionListener cartListener;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the view is returned at the end of this method for the host
        // to attach.
        menuView = (ViewGroup) inflater.inflate(R.layout.menu_fragment, null);
        
        context = getActivity();
        
        // These keys are the same ones used for the extras sent to ItemDetailsActivity below.
        // Without arguments every field stays null, so items is null and the category set-up
        // further down is skipped.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            items = bundle.getParcelableArrayList("item");
            counter = bundle.getParcelable("counter");
            venue = bundle.getParcelable("stadium");
            seatInfo = bundle.getParcelable("seat_info");
            cartInfo = bundle.getParcelable("cart_info");
        }
        
        if (getActivity() instanceof MenuFragment.CartActionListener) 
        {
            cartListener = (CartActionListener) getActivity();
        }
        
        if (getActivity() instanceof DummyGetItemsActivity.SelectionListener) 
        {
            itemsLoader = (DummyGetItemsActivity.SelectionListener) getActivity();
        }
        
        itemsList = (ListView) menuView.findViewById(R.id.list);
        // This adapter serves the food, drink and alcohol categories; cartListener may be null
        // here.
        itemAdapter = new MenuItemAdapter(context, venue, counter, cartListener, cartInfo);
        itemsList.setAdapter(itemAdapter);
        itemsList.setOnItemClickListener(itemClickListener);
        itemAdapter.setItems(items);
        
        // The meals list uses a separate adapter over the same items list and is visible only
        // while "BUNDLE" is selected.
        mealsList = (ListView) menuView.findViewById(R.id.meals_list);
        mealsAdapter = new MealsAdapter(context, venue, counter);
        mealsList.setAdapter(mealsAdapter);
        mealsList.setOnItemClickListener(mealClickListener);
        mealsAdapter.setItems(items);
        
        menuView.findViewById(R.id.food_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showFood();
            }
        });
        menuView.findViewById(R.id.drinks_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showDrinks();
            }
        });
        menuView.findViewById(R.id.alcohol_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showAlcohol();
            }
        });
        menuView.findViewById(R.id.meals_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showMeals();
            }
        });
        
        // Alcohol is counted from the items rather than read from the venue: a DRINK with
        // isAlcohol 1 or any MIXER_BUILT item, type compared without case. For example two
        // alcoholic drinks and one MIXER_BUILT give 3; the count only decides whether the alcohol
        // button shows.
        int alcoholCount = 0;
        
        // With no item list the buttons keep their layout visibility and nothing is selected or
        // filtered. Otherwise, while selectedCategory is still null, isSelectionValid is true only
        // when food exists, so a menu without food goes straight to selectDefaultCategory. With
        // food, the counter's firstScreen decides: null or "FOOD" shows food, "ALCOHOL" shows
        // alcohol if an alcoholic DRINK exists, "DRINK" shows drinks, "BUNDLE" shows meals if
        // bundles exist, and anything else falls back on the venue counts.
        if (items != null)
        {
            for (int i=0; i<items.size(); i++)
            {
                Item item = items.get(i);
                if (item != null && item.type != null && ((item.type.equalsIgnoreCase("DRINK") && item.isAlcohol==1) || (item.type.equalsIgnoreCase("MIXER_BUILT"))))
                {
                    alcoholCount++;
                }
                else if (item != null && item.type != null && item.type.equalsIgnoreCase("DRINK"))
                {
                    // Item being non-alcoholic
                    @SuppressWarnings("unused")
					int ie = item.isAlcohol;
                }
            }

            // Update category button visibility
            updateCategoryButtons(alcoholCount);
            
            // Highlight category by default (if any)
            if (!isSelectionValid())
            {
            	// Pick the default category
            	selectDefaultCategory();
            }
            else if ( (counter.firstScreen==null || counter.firstScreen.equals("FOOD")) && hasFood() )
            {
            	// Preferred category is food and food items are available
            	showFood();
            }
            else if ( (counter.firstScreen != null && counter.firstScreen.equals("ALCOHOL")) && hasAlcoholicDrinks() )
            {
            	// Preferred category is Alcohol and Alcohol items are available
            	showAlcohol();
            }
            else if (counter.firstScreen != null && counter.firstScreen.equals("DRINK"))
            {
                // A "DRINK" first screen uses the venue's drinkCount from the arguments, not the
                // item list; with drinkCount 0 it opens the alcohol category instead.
                if (venue.drinkCount>0)
                {
                    showDrinks();
                }
                else
                {
                    showAlcohol();
                }
            }
            else if ( (counter.firstScreen != null && counter.firstScreen.equals("BUNDLE")) && hasBundles() )
            {
                // Preferred category is Bundle and Bundle items are available
            	showMeals();
            }
            else if (venue.foodCount == 0)
            {
            	// Reached when firstScreen names no usable category and the venue's foodCount is
            	// 0; drinks are preferred over alcohol, e.g. foodCount 0 and drinkCount 2 shows
            	// drinks.
            	if (venue.drinkCount>0)
            	{
            		showDrinks();
            	}
            	else
            	{
            		showAlcohol();
            	}
                
            }
            else
            {
                // Food is the last fallback, for example firstScreen "BUNDLE" when the list holds
                // no bundle items.
                showFood();
            }
        }
        
        // Colours come from the session's loaded settings and are applied after the category
        // choice, so they do not depend on which category was picked.
        itemsList.setBackgroundColor(SessionManager.getInstance(getActivity()).settingsLoader.listStyle.backgroundColor);
        
        // Button Text Colors
        int btnTextSelected = SessionManager.getInstance(context).settingsLoader.buttonStyle.textSelected;
        int btnTextUnselected = SessionManager.getInstance(context).settingsLoader.buttonStyle.textUnselected;
        
        // Each category button gets the same selected/unselected text colour pair;
        // highlightCategory itself changes only the buttons' selected flag.
        AppUtils.setButtonTextColors((Button) menuView.findViewById(R.id.food_btn), btnTextSelected, btnTextUnselected);
        AppUtils.setButtonTextColors((Button) menuView.findViewById(R.id.drinks_btn), btnTextSelected, btnTextUnselected);
        AppUtils.setButtonTextColors((Button) menuView.findViewById(R.id.alcohol_btn), btnTextSelected, btnTextUnselected);
        AppUtils.setButtonTextColors((Button) menuView.findViewById(R.id.meals_btn), btnTextSelected, btnTextUnselected);
        
        // Button Background Colors
        int btnBgSelected = SessionManager.getInstance(context).settingsLoader.buttonStyle.bgSelected;
        int btnBgUnselected = SessionManager.getInstance(context).settingsLoader.buttonStyle.bgUnselected;
        
        // Background colours follow the same selected/unselected pairing as the text colours
        // above.
        AppUtils.setButtonBackgroundColors((Button) menuView.findViewById(R.id.food_btn), btnBgSelected, btnBgUnselected);
        AppUtils.setButtonBackgroundColors((Button) menuView.findViewById(R.id.drinks_btn), btnBgSelected, btnBgUnselected);
        AppUtils.setButtonBackgroundColors((Button) menuView.findViewById(R.id.alcohol_btn), btnBgSelected, btnBgUnselected);
        AppUtils.setButtonBackgroundColors((Button) menuView.findViewById(R.id.meals_btn), btnBgSelected, btnBgUnselected);
        
        // View Background Color
        RelativeLayout rootView = (RelativeLayout) menuView.findViewById(R.id.rootView);
        rootView.setBackgroundColor(SessionManager.getInstance(context).settingsLoader.screenStyle.backgroundColor);
        
        // The two containers wrap the item list and the meals list; highlightCategory shows one
        // and hides the other, and each gets its own refresh listener below.
        swipeRefresh = (SwipeRefreshLayout)menuView.findViewById(R.id.swipe_refresh_layout);
        mealsSwipeRefresh = (SwipeRefreshLayout)menuView.findViewById(R.id.meals_swipe_refresh_layout);
        
        // A pull does nothing without itemsLoader; with it, the new data arrives later through
        // onItemsLoaded, which rebuilds all derived state from the new list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
        {
            @Override
            public void onRefresh() 
            {
                if (itemsLoader != null)
                {
                    // onSelected is handed a callback instead of returning data, so every update
                    // below runs only when the host calls onItemsLoaded.
                    itemsLoader.onSelected(new MainActivity.ItemsLoadedListener() 
                    {
                        @Override
                        public void onItemsLoaded(Venue venueData, ArrayList<Item> itemData) 
                        {
                            // Update cart flags for all loaded items
                            for (int j=0; j<itemData.size(); j++)
                            {
                                // Copies the cart flag from the old list onto the new item with
                                // the same itemId, so items already in the cart keep that mark;
                                // e.g. old item 7 with inCart set passes it to new item 7. Each
                                // new item scans the old list up to its first match, and a new
                                // item with no match keeps the inCart value it arrived with.
                                for (int k=0; k<items.size(); k++)
                                {
                                    if (itemData.get(j).itemId == items.get(k).itemId)
                                    {
                                        itemData.get(j).inCart = items.get(k).inCart;
                                        break;
                                    }
                                }
                            }
                            
                        	// The new venue replaces the old one, and its category counts are then
                        	// overwritten from the item list, so button visibility follows the
                        	// items rather than the counts the venue arrived with.
                        	venue = venueData;
                            
                            // Update global counts
                            ArrayList<Item> mItemData = itemData;
                            // From here on the has* checks, later taps and the adapter reload
                            // below all read this new list.
                            items = mItemData;
                            int foodCount = 0;
                            int mixerCount = 0;
                            int drinkCount = 0;
                            int merchCount = 0;
                            int bundleCount = 0;
                            
                            for (int j=0; j<mItemData.size(); j++)
                            {
                                // Count subordinate Items
                                ArrayList<AdditionalItem> additionalItems = mItemData.get(j).additionalItems;
                                if (additionalItems != null)
                                {
                                    // displayOrder becomes the number of additional items, e.g. 3
                                    // add-ons give 3, and 0 when that list is null.
                                    mItemData.get(j).displayOrder = mItemData.get(j).additionalItems.size();
                                }
                                else
                                {
                                    mItemData.get(j).displayOrder = 0;
                                }
                                
                                int ie = mItemData.get(j).isAlcohol;
                                
                                // These type checks are exact-case, and a MIXER_BUILT item adds to
                                // none of these counts.
                                if ("MIXER".equals(mItemData.get(j).type))
                                {
                                    mixerCount++;
                                }
                                if ("FOOD".equals(mItemData.get(j).type))
                                {
                                    foodCount++;
                                }
                                
                                // Non-alcoholic drinks are DRINK items whose isAlcohol is anything
                                // but 1; alcoholic ones are counted separately below.
                                if ("DRINK".equals(mItemData.get(j).type) && mItemData.get(j).isAlcohol != 1)
                                {
                                	drinkCount++;
                                }
                                
                                if ("MERCH".equals(mItemData.get(j).type))
                                {
                                    merchCount++;
                                }
                                
                                if ("BUNDLE".equals(mItemData.get(j).type))
                                {
                                    bundleCount++;
                                }
                            }
                            
                            // These counts feed updateCategoryButtons and the onToggled decision
                            // below.
                            venue.mixerCount = mixerCount;
                            venue.foodCount = foodCount;
                            venue.drinkCount = drinkCount;
                            venue.merchCount = merchCount;
                            venue.bundleCount = bundleCount;
                            
                            // Same alcohol rule as in onCreateView: DRINK with isAlcohol 1 or
                            // MIXER_BUILT, type compared without case.
                            int alcoholCount = 0;
                            if (items != null)
                            {
                                for (int i=0; i<items.size(); i++)
                                {
                                    Item item = items.get(i);
                                    if (item != null && item.type != null && ((item.type.equalsIgnoreCase("DRINK") && item.isAlcohol==1) || (item.type.equalsIgnoreCase("MIXER_BUILT"))))
                                    {
                                        alcoholCount++;
                                    }
                                    else if (item != null && item.type != null && item.type.equalsIgnoreCase("DRINK"))
                                    {
                                        // Item being non-alcoholic
                                        int ie = item.isAlcohol;
                                    }
                                }
                            
                                // Update category button visibility
                                updateCategoryButtons(alcoholCount);
                                
                                // Re-highlight previous selection on refresh
                                if (isSelectionValid())
                                {
                                	// A category that still has items keeps its button and
                                	// container; otherwise selectDefaultCategory picks the first
                                	// non-empty one.
                                	highlightCategory(selectedCategory);
                                }
                                else
                                {
                                	selectDefaultCategory();
                                }
                                
                                // Both adapters get the new list and the current category as
                                // filter text, whichever list is currently visible.
                                itemAdapter.setItems(items);
                                itemAdapter.notifyDataSetChanged();
                                itemAdapter.getFilter().filter(selectedCategory);
                                
                                mealsAdapter.setItems(items);
                                mealsAdapter.notifyDataSetChanged();
                                mealsAdapter.getFilter().filter(selectedCategory);
                                
                                // Both spinners are stopped, whichever container was pulled.
                                mealsSwipeRefresh.setRefreshing(false);
                                swipeRefresh.setRefreshing(false);
                            }

                            // onToggled receives true only when neither food nor non-alcoholic
                            // drinks are counted, e.g. a menu of only bundles and alcohol.
                            if ((venue.foodCount > 0) || (venue.drinkCount > 0))
                            {
                                itemsLoader.onToggled(false);
                            }
                            else
                            {
                                itemsLoader.onToggled(true);
                            }
                        }
                    });
                }
            }
        });
        
        // Runs the same reload steps as the other container's listener; a change to one needs the
        // same change in the other for both pulls to behave alike.
        mealsSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
        {
            @Override
            public void onRefresh() 
            {
                if (itemsLoader != null)
                {
                    itemsLoader.onSelected(new MainActivity.ItemsLoadedListener() 
                    {
                        @Override
                        public void onItemsLoaded(Venue venueData, ArrayList<Item> itemData) 
                        {
                            // Update cart flags for all loaded items
                            for (int j=0; j<itemData.size(); j++)
                            {
                                for (int k=0; k<items.size(); k++)
                                {
                                    if (itemData.get(j).itemId == items.get(k).itemId)
                                    {
                                        itemData.get(j).inCart = items.get(k).inCart;
                                        break;
                                    }
                                }
                            }
                            
                        	venue = venueData;
                            
                            // Update global counts
                            ArrayList<Item> mItemData = itemData;
                            items = mItemData;
                            int foodCount = 0;
                            int mixerCount = 0;
                            int drinkCount = 0;
                            int merchCount = 0;
                            int bundleCount = 0;
                            
                            for (int j=0; j<mItemData.size(); j++)
                            {
                                // Count subordinate Items
                                ArrayList<AdditionalItem> additionalItems = mItemData.get(j).additionalItems;
                                if (additionalItems != null)
                                {
                                    mItemData.get(j).displayOrder = mItemData.get(j).additionalItems.size();
                                }
                                else
                                {
                                    mItemData.get(j).displayOrder = 0;
                                }
                                
                                int ie = mItemData.get(j).isAlcohol;
                                
                                if ("MIXER".equals(mItemData.get(j).type))
                                {
                                    mixerCount++;
                                }
                                if ("FOOD".equals(mItemData.get(j).type))
                                {
                                    foodCount++;
                                }
                                
                                if ("DRINK".equals(mItemData.get(j).type) && mItemData.get(j).isAlcohol != 1)
                                {
                                	drinkCount++;
                                }
                                
                                if ("MERCH".equals(mItemData.get(j).type))
                                {
                                    merchCount++;
                                }
                                
                                if ("BUNDLE".equals(mItemData.get(j).type))
                                {
                                    bundleCount++;
                                }
                            }
                            
                            venue.mixerCount = mixerCount;
                            venue.foodCount = foodCount;
                            venue.drinkCount = drinkCount;
                            venue.merchCount = merchCount;
                            venue.bundleCount = bundleCount;
                            
                            int alcoholCount = 0;
                            if (items != null)
                            {
                                for (int i=0; i<items.size(); i++)
                                {
                                    Item item = items.get(i);
                                    if (item != null && item.type != null && ((item.type.equalsIgnoreCase("DRINK") && item.isAlcohol==1) || (item.type.equalsIgnoreCase("MIXER_BUILT"))))
                                    {
                                        alcoholCount++;
                                    }
                                    else if (item != null && item.type != null && item.type.equalsIgnoreCase("DRINK"))
                                    {
                                        // Item being non-alcoholic
                                        int ie = item.isAlcohol;
                                    }
                                }
                            
                                // Update category button visibility
                                updateCategoryButtons(alcoholCount);
                                
                                // Re-highlight previous selection on refresh
                                if (isSelectionValid())
                                {
                                	highlightCategory(selectedCategory);
                                }
                                else
                                {
                                	selectDefaultCategory();
                                }
                                
                                itemAdapter.setItems(items);
                                itemAdapter.notifyDataSetChanged();
                                itemAdapter.getFilter().filter(selectedCategory);
                                
                                mealsAdapter.setItems(items);
                                mealsAdapter.notifyDataSetChanged();
                                mealsAdapter.getFilter().filter(selectedCategory);
                                
                                mealsSwipeRefresh.setRefreshing(false);
                                swipeRefresh.setRefreshing(false);
                            }

                            if ((venue.foodCount > 0) || (venue.drinkCount > 0))
                            {
                                itemsLoader.onToggled(false);
                            }
                            else
                            {
                                itemsLoader.onToggled(true);
                            }
                        }
                    });
                }
            }
        });
        
        return menuView;
    }
    
    /**
     * Reports whether selectedCategory still has items; null, "FOOD" and "ALL" are all checked as
     * food, and any value not listed here yields false. Example: "ALCOHOL" with only MIXER_BUILT
     * items gives false, because hasAlcoholicDrinks looks only at DRINK items.
     */
    final boolean isSelectionValid()
    {
    	boolean retVal = false;
    	
    	if (selectedCategory == null || selectedCategory.equalsIgnoreCase("FOOD") || selectedCategory.equalsIgnoreCase("ALL"))
    	{
    		// No selection yet, or preferred category is food: valid if Food Items exist
    		retVal = hasFood();
    	}
    	else if (selectedCategory.equalsIgnoreCase("DRINK"))
    	{
    		// Prefered category is drink and it exists in Non-Alcoholic drink Items
    		retVal = hasNonAlcoholicDrinks();
    	}
    	else if (selectedCategory.equalsIgnoreCase("ALCOHOL"))
    	{
    		// Prefered category is alcohol and it exists in Alcoholic drink Items
    		retVal = hasAlcoholicDrinks();
    	}
        else if (selectedCategory.equalsIgnoreCase("BUNDLE"))
        {
            // Prefered category is Bundle and it exists in Bundle Items
            retVal = hasBundles();
        }
    	
    	return retVal;
    }
    
    /**
     * Clears the selection and takes the first non-empty category in the order food, non-alcoholic
     * drinks, alcohol, bundles. When none has items selectedCategory stays null and no button or
     * filter changes. "BUNDLE" is filtered through the meals adapter; every other category goes
     * through the item adapter.
     */
    final void selectDefaultCategory()
    {
    	selectedCategory = null;
    	
    	// 1. Try food first
    	if (hasFood())
    	{
    		selectedCategory = "FOOD";
    	}
    	else if (hasNonAlcoholicDrinks())
    	{
    		selectedCategory = "DRINK";
    	}
    	else if (hasAlcoholicDrinks())
    	{
    		selectedCategory = "ALCOHOL";
    	}
        else if (hasBundles())
        {
            selectedCategory = "BUNDLE";
        }
    	
    	// Now highlight the selected category
    	if (selectedCategory != null && selectedCategory != "BUNDLE")
    	{
        	highlightCategory(selectedCategory);
        	itemAdapter.getFilter().filter(selectedCategory);
    	}
        else if (selectedCategory != null && selectedCategory == "BUNDLE")
        {
            highlightCategory(selectedCategory);
            mealsAdapter.getFilter().filter(selectedCategory);
        }
    }
    
    /**
     * Hides each button whose category is empty and lowers the bar's weight sum so the remaining
     * buttons share its width. The sum starts at 4 and each hidden button subtracts one; e.g. only
     * food and bundles gives 2, and a sum of 1 or 0 hides the bar itself. Without a venue nothing
     * changes.
     */
    private void updateCategoryButtons(int alcoholCount)
    {
        float btnWeightSum = 4;

        // Show only those categories that have associated items
        if (venue != null)
        {
        	if (venue.foodCount > 0)
        	{
                menuView.findViewById(R.id.food_btn).setVisibility(View.VISIBLE);
        	}
        	else
        	{
                menuView.findViewById(R.id.food_btn).setVisibility(View.GONE);
                btnWeightSum--;
        	}
        	
        	if (venue.drinkCount > 0)
        	{
                menuView.findViewById(R.id.drinks_btn).setVisibility(View.VISIBLE);
        	}
        	else
        	{
                menuView.findViewById(R.id.drinks_btn).setVisibility(View.GONE);
                btnWeightSum--;;
        	}
        	
        	// The alcohol button follows the count passed in, while the other three read the
        	// venue's counts.
        	if (alcoholCount > 0)
			{
                menuView.findViewById(R.id.alcohol_btn).setVisibility(View.VISIBLE);
        	}
        	else
        	{
                menuView.findViewById(R.id.alcohol_btn).setVisibility(View.GONE);
                btnWeightSum--;;
        	}

            if (venue.bundleCount > 0)
            {
                menuView.findViewById(R.id.meals_btn).setVisibility(View.VISIBLE);
            }
            else
            {
                menuView.findViewById(R.id.meals_btn).setVisibility(View.GONE);
                btnWeightSum--;
            }

            // Hide the button bar when at most one category is left
            ((LinearLayout)menuView.findViewById(R.id.drinks_buttons)).setWeightSum(btnWeightSum);
            if (((int)btnWeightSum) <= 1)
            {
                menuView.findViewById(R.id.drinks_buttons).setVisibility(View.GONE);
            }
            else
            {
                menuView.findViewById(R.id.drinks_buttons).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Does nothing when food is already selected; otherwise selects it, marks its button and
     * filters the item list. showDrinks and showAlcohol follow the same pattern on the same
     * adapter.
     */
    public final void showFood()
    {		
    	if (selectedCategory == null || !selectedCategory.equals("FOOD"))
    	{
	    	selectedCategory = "FOOD";
	    	
	    	highlightCategory(selectedCategory);
	    	itemAdapter.getFilter().filter(selectedCategory);
    	}
    }
    
    public final void showDrinks()
    {
    	if (selectedCategory == null || !selectedCategory.equals("DRINK"))
    	{
	    	selectedCategory = "DRINK";
	        
	    	highlightCategory(selectedCategory);
	    	itemAdapter.getFilter().filter(selectedCategory);
    	}
    }
    
    public final void showAlcohol()
    {
    	if (selectedCategory == null || !selectedCategory.equals("ALCOHOL"))
    	{
	    	selectedCategory = "ALCOHOL";
	        
	    	highlightCategory(selectedCategory);
	    	itemAdapter.getFilter().filter(selectedCategory);
    	}
    }
    
    /**
     * Bundles are the only category filtered through mealsAdapter, and highlighting "BUNDLE" also
     * swaps the visible container to the meals list.
     */
    public final void showMeals()
    {
        if (selectedCategory == null || !selectedCategory.equals("BUNDLE"))
        {
            selectedCategory = "BUNDLE";

            highlightCategory(selectedCategory);
            mealsAdapter.getFilter().filter(selectedCategory);
        }
    }
    
    /**
     * Marks exactly one of the four buttons selected and shows the container holding the list that
     * category uses: meals for "BUNDLE", items for the rest. A null or unknown category leaves
     * every button and container as it was.
     */
    private void highlightCategory(String category)
    {
    	if ("FOOD".equals(category))
    	{
            ((Button)menuView.findViewById(R.id. food_btn)).setSelected(true);
            ((Button)menuView.findViewById(R.id. drinks_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. alcohol_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. meals_btn)).setSelected(false);

            menuView.findViewById(R.id.swipe_refresh_layout).setVisibility(View.VISIBLE);
            menuView.findViewById(R.id.meals_swipe_refresh_layout).setVisibility(View.GONE);
    	}
    	else if ("DRINK".equals(category))
    	{
            ((Button)menuView.findViewById(R.id. food_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. drinks_btn)).setSelected(true);
            ((Button)menuView.findViewById(R.id. alcohol_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. meals_btn)).setSelected(false);

            menuView.findViewById(R.id.swipe_refresh_layout).setVisibility(View.VISIBLE);
            menuView.findViewById(R.id.meals_swipe_refresh_layout).setVisibility(View.GONE);
    	}
    	else if ("ALCOHOL".equals(category))
    	{
            ((Button)menuView.findViewById(R.id. food_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. drinks_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. alcohol_btn)).setSelected(true);
            ((Button)menuView.findViewById(R.id. meals_btn)).setSelected(false);

            menuView.findViewById(R.id.swipe_refresh_layout).setVisibility(View.VISIBLE);
            menuView.findViewById(R.id.meals_swipe_refresh_layout).setVisibility(View.GONE);
    	}
        else if ("BUNDLE".equals(category))
        {
            ((Button)menuView.findViewById(R.id. food_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. drinks_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. alcohol_btn)).setSelected(false);
            ((Button)menuView.findViewById(R.id. meals_btn)).setSelected(true);

            menuView.findViewById(R.id.swipe_refresh_layout).setVisibility(View.GONE);
            menuView.findViewById(R.id.meals_swipe_refresh_layout).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Called by the host with a new cart and list; replaces both and reloads the adapters. The
     * chain of ifs re-filters the current category: the first branch whose test passes sets
     * selectedCategory to its own value, so every later test fails. E.g. "DRINK" skips the first
     * branch, reapplies the drink filter and stops, while null becomes "FOOD". Unlike the show
     * methods it re-filters even when the category is unchanged, which redraws the shown rows.
     */
    public final void onCartUpdated(CartInfo newCartInfo, ArrayList<Item> itemsUpdated)
    {
        // Sync cart info
        cartInfo = newCartInfo;
        
        // Sync description flags
        items = itemsUpdated;

        itemAdapter.setItems(itemsUpdated);
        itemAdapter.notifyDataSetChanged();
        
        mealsAdapter.setItems(itemsUpdated);
        mealsAdapter.notifyDataSetChanged();

        // Refresh the filters to update view
        if (selectedCategory == null || selectedCategory.equals("FOOD"))
    	{
	    	selectedCategory = "FOOD";

	    	highlightCategory(selectedCategory);
	    	itemAdapter.getFilter().filter(selectedCategory);
    	}
    	if (selectedCategory == null || selectedCategory.equals("DRINK"))
    	{
	    	selectedCategory = "DRINK";
	    	
	    	highlightCategory(selectedCategory);
	    	itemAdapter.getFilter().filter(selectedCategory);
    	}
    	if (selectedCategory == null || selectedCategory.equals("ALCOHOL"))
    	{
	    	selectedCategory = "ALCOHOL";
	    	
	    	highlightCategory(selectedCategory);
	    	itemAdapter.getFilter().filter(selectedCategory);
    	}
        if (selectedCategory == null || selectedCategory.equals("BUNDLE"))
        {
            selectedCategory = "BUNDLE";

            highlightCategory(selectedCategory);
            mealsAdapter.getFilter().filter(selectedCategory);
        }
    }
    
    /**
     * Cart callbacks for adding, removing and updating an ItemCart; the fragment hands the host's
     * implementation to MenuItemAdapter and calls none of them itself.
     */
    public interface CartActionListener 
    {
        public void onItemAdded(ItemCart itemCart);
        public void onItemRemoved(ItemCart itemCart);
        public void onItemUpdated(ItemCart itemCart);
    }
    
    /**
     * True at the first DRINK whose isAlcohol is exactly 0; the type match is case-sensitive here,
     * unlike the alcohol count in onCreateView. False for a null or empty list.
     */
    private boolean hasNonAlcoholicDrinks()
    {
		boolean retVal = false;
		
		if (items != null)
		{
			for (Item i: items)
			{
				if (i.type.equals("DRINK") && i.isAlcohol == 0) 
				{
					retVal = true;
					break;
				}
			}
		}
		
		return retVal;
    }
    
    /**
     * True at the first DRINK with isAlcohol 1; MIXER_BUILT items count toward the alcohol button
     * but not here.
     */
    private boolean hasAlcoholicDrinks()
    {
    	boolean retVal = false;
    	
    	if (items != null)
    	{
			for (Item i: items)
			{
				if (i.type.equals("DRINK")  && i.isAlcohol == 1) 
				{
					retVal = true;
					break;
				}
			}
    	}
    	
    	return retVal;
    }
    
    /**
     * True once any item has type exactly "FOOD"; false for a null or empty list.
     */
    private boolean hasFood()
    {
    	boolean retVal = false;
    	
    	if (items != null)
    	{
			for (Item i: items)
			{
				if (i.type.equals("FOOD")) 
				{
					retVal = true;
					break;
				}
			}
    	}
    	
    	return retVal;
    }

    /**
     * Same scan as hasFood for type "BUNDLE"; isSelectionValid and selectDefaultCategory use it to
     * decide whether the meals list may be shown.
     */
    private boolean hasBundles()
    {
        boolean retVal = false;

        if (items != null)
        {
            for (Item i: items)
            {
                if (i.type.equals("BUNDLE"))
                {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }
    
    /**
     * Opens the details screen for a clickable item that needs an extra choice. It is started from
     * the activity with request code 1023, so the result reaches the activity's onActivityResult
     * rather than this fragment's, and overridePendingTransition(0, 0) turns off the switch
     * animation. An item with status 0 that does not open details shows an unavailable toast; any
     * other tap does nothing here.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
        {
        	Item tempItem = null;
            
            tempItem = itemAdapter.getItemAt(position);
        	
        	if (tempItem.isClickable == 1 && tempItem.requiresAdditionalChoice())
        	{
        		// Customize Option
            	Intent itemDetails = new Intent(context, ItemDetailsActivity.class);
            	
        		// The extras reuse the argument keys read in onCreateView, plus "clicked_item" for
        		// the tapped item.
        		itemDetails.putExtra("counter", counter);
                itemDetails.putExtra("stadium", venue);
        		itemDetails.putExtra("seat_info", seatInfo);
        		itemDetails.putParcelableArrayListExtra("item", items);
        		itemDetails.putExtra("clicked_item", tempItem);
        		itemDetails.putExtra("cart_info", cartInfo);
        		
        	    getActivity().startActivityForResult(itemDetails, 1023);
        	    getActivity().overridePendingTransition( 0, 0);
        	}
            else if (tempItem.status == 0)
            {
                // Item is currently marked unavailable
                Toast.makeText(context, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Tapping a meal first opens a dialog asking for a card number. Its confirm button looks up
     * the brand of the typed number; for the brand this check expects, an item with additional
     * items opens the details screen like a normal item tap, an unavailable item shows a toast,
     * and anything else shows an error dialog. Any other brand shows an error dialog, and the
     * dialog is dismissed in every case.
     */
    private AdapterView.OnItemClickListener mealClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            final Item selectedItem = mealsAdapter.getItemAt(position);;
            ChaseMealDialog chaseDialog = new ChaseMealDialog(context,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The card field is looked up inside the shown dialog, so the dialog's
                            // layout has to contain R.id.chase_credit_card.
                            EditText cardNumberEditText = (EditText) ((AlertDialog)dialog).findViewById(R.id.chase_credit_card);
                            String typedCardNumber = cardNumberEditText.getText().toString();
                            String cardType = CardTypeLookup.detectBrand(typedCardNumber);

                            if(cardType.equals("CHASE"))
                            {
                                if(selectedItem.hasAdditionalItems())
                                {
                                    Intent itemDetails = new Intent(context, ItemDetailsActivity.class);

                                    itemDetails.putExtra("counter", counter);
                                    itemDetails.putExtra("stadium", venue);
                                    itemDetails.putExtra("seat_info", seatInfo);
                                    itemDetails.putParcelableArrayListExtra("item", items);
                                    itemDetails.putExtra("clicked_item", selectedItem);
                                    itemDetails.putExtra("cart_info", cartInfo);

                                    // Same request code and transition as the item list, so both
                                    // paths return to the activity the same way.
                                    getActivity().startActivityForResult(itemDetails, 1023);
                                    getActivity().overridePendingTransition( 0, 0);
                                }
                                else if(selectedItem.status == 0)
                                {
                                    Toast.makeText(context, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    DialogUtils.showMessageDialog(getContext(), "Meals Error" , "Item inactive and has no additional items to it");
                                }
                            }
                            else
                            {
                                DialogUtils.showMessageDialog(getContext(), "Chase Card Error" , "Typed card is not valid Chase Card");
                            }
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The second button only dismisses the dialog; no screen opens and
                            // nothing changes.
                            dialog.dismiss();
                        }
                    });

            // When the dialog object was not created, the tap shows nothing.
            if(chaseDialog.dialog != null)
            {
                chaseDialog.dialog.show();
            }
        }
    };
}
