/*
 * Shows one drink with its price and image, lets the user pick a mixer and garnishes while a
 * running total updates, and on confirmation builds an ItemCart that it hands to the hosting
 * activity. The inputs come from the fragment arguments. Opening the mixer list or the garnish
 * picker is delegated to the activity through MixerListener. The chosen mixer and added garnishes
 * reach this fragment only through the public mixerItem and mixerSelected fields and
 * addGarnishView, none of which this class sets or calls itself. availableGarnishes and
 * selectedGarnishes are the shared state: each garnish row's delete button moves its item from the
 * second list back to the first, and the total and visibility are refreshed after every change.
 * The add-to-cart button checks the mixer and garnish rules first, then either a flag and a cart
 * limit, or an alert whose OK and retry listeners repeat the same build-and-submit steps.
 */
package com.valtetro.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class SelectMixerFragment extends Fragment {

    private ArrayList<Item> items;
    /**
     * Mixer choices from the "mixer_item" argument, passed unchanged to the activity when the
     * mixer row is tapped.
     */
    ArrayList<Item> mixerItems;
    /**
     * The drink being configured, read from "selected_item"; it must be non-null because
     * onCreateView dereferences it immediately.
     */
    Item item;
    /**
     * Chosen mixer; null means none, so getTotalCost adds nothing for it and the cart entry gets a
     * null mixer list and an empty mixer table.
     */
    public Item mixerItem;
    Counter counter;
    private Venue venue;
    ArrayList<AdditionalItem> availableGarnishes;
    /**
     * Garnishes the user has added; starts empty, is replaced by addGarnishView, and each entry
     * adds its cost to the total.
     */
    ArrayList<AdditionalItem> selectedGarnishes;
    CartInfo cartInfo;
    SelectMixerFragment.MixerListener mixerListener;
    MenuFragment.CartActionListener menuListener;
    public View rootView;
    public Context context;
    private SeatInfo seatInfo;
    /**
     * Only read in this class; while it stays false, every add-to-cart tap shows the mixer error
     * dialog.
     */
    public boolean mixerSelected = false;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against the
        // container.
        rootView = (ViewGroup) inflater.inflate(R.layout.select_mixer_fragment, null);
        context = getActivity();
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Each value stays null when there are no arguments; with no bundle, the later item
            // dereference fails.
            items = bundle.getParcelableArrayList("item");
            counter = bundle.getParcelable("counter");
            venue = bundle.getParcelable("stadium");
            seatInfo = bundle.getParcelable("seat_info");
            cartInfo = bundle.getParcelable("cart_info");
            item = bundle.getParcelable("selected_item");
            mixerItems = bundle.getParcelableArrayList("mixer_item");
        }

        // A listener field stays null when the activity does not implement that interface, and the
        // click handlers below call it without a check.
        if (getActivity() instanceof MixerListener) {
            mixerListener = (MixerListener) getActivity();
        }

        if (getActivity() instanceof MenuFragment.CartActionListener) {
            menuListener = (MenuFragment.CartActionListener) getActivity();
        }

        selectedGarnishes = new ArrayList<>();

        // Same list object as item.additionalItems, so additions made through either name show in
        // both until addGarnishView swaps in another list.
        availableGarnishes = item.additionalItems;

        //Initialize colors on all the elements

        ((RelativeLayout) rootView.findViewById(R.id.rootSelectMixer)).setBackgroundColor(
            SessionManager.getInstance(context).settingsLoader.theme.backgroundColor);
        ((TextView) rootView.findViewById(R.id.item_name)).setTextColor(
            SessionManager.getInstance(context).settingsLoader.textTheme.textColor);
        ((TextView) rootView.findViewById(R.id.cost)).setTextColor(
            SessionManager.getInstance(context).settingsLoader.textTheme.textColor);
        ((TextView) rootView.findViewById(R.id.label_add_mixer)).setTextColor(
            SessionManager.getInstance(context).settingsLoader.textTheme.accentColor);
        ((TextView) rootView.findViewById(R.id.label_add_garnish)).setTextColor(
            SessionManager.getInstance(context).settingsLoader.textTheme.accentColor);
        ((TextView) rootView.findViewById(R.id.label_add_more_garnish)).setTextColor(
            SessionManager.getInstance(context).settingsLoader.textTheme.accentColor);
        AppUtils.setViewThemeBackground((RelativeLayout)rootView.findViewById(R.id.bt_add_to_cart), context);
        ((Button) rootView.findViewById(R.id.add_to_cart)).setTextColor(
            SessionManager.getInstance(context).settingsLoader.theme.buttonTextColor);
        //End of color initialization

        ((TextView) rootView.findViewById(R.id.item_name)).setText(item.name);
        ((TextView) rootView.findViewById(R.id.cost)).setText(
            "$" + String.format("%.2f", item.cost));

        // A null or empty icon URL skips the loader, hides the spinner and shows the placeholder
        // bottle; otherwise the loader shows the same placeholder while it fetches.
        if (item.mixerIconUrl == null || item.mixerIconUrl.length() <= 0) {
            rootView.findViewById(R.id.appetize_item_details_spinner).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.alcohol_image)).setImageResource(
                R.drawable.blank_bottle_yellow);
        } else {
            ImageLoaderUtils.displayImageWithListener(context, item.mixerIconUrl,
                (ImageView) rootView.findViewById(R.id.alcohol_image),
                R.drawable.blank_bottle_yellow, new ImageLoadingListener() {
                    @Override public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        }
        // Default layout: the first-garnish prompt is shown, and the add-more row and the row
        // container are hidden until a garnish is added.
        rootView.findViewById(R.id.add_garnish_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.add_more_garnish_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.new_garnish_layout).setVisibility(View.GONE);

        // status 1 offers garnishes, status 0 has none available
        if (item.status == 1) {
            // Even with status 1, the prompt hides when the item's garnish list is null or empty;
            // any status other than 1 hides it.
            if (item.additionalItems != null && item.additionalItems.size() > 0)
                rootView.findViewById(R.id.add_garnish_layout).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.add_garnish_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.add_garnish_layout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.add_mixer_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mixerListener.onMixerListRequested(mixerItems);
            }
        });

        // Status 1 with a non-empty list opens the picker, status 0 shows a toast, and any other
        // status does nothing.
        rootView.findViewById(R.id.add_garnish_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (item.status == 1) {
                    if (item.additionalItems != null && item.additionalItems.size() > 0) {
                        mixerListener.onAddMoreGarnish(availableGarnishes, selectedGarnishes);
                    }
                } else if (item.status == 0) {
                    Toast.makeText(context, "Garnish not available..",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((TextView) rootView.findViewById(R.id.total_cost)).setText(
            "$" + String.format("%.2f", getTotalCost()));

        // Checks run in order: mixer chosen, garnish requirement, flag, cart limit; the first
        // failing check shows its dialog and stops.
        rootView.findViewById(R.id.bt_add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!mixerSelected) {
                    DialogUtils.showMessageDialog(context,
                        context.getResources().getString(R.string.mixer_error_title),
                        context.getResources().getString(R.string.mixer_error_message));
                } else {

                    // requireAdditional 0 always passes, 1 passes only with at least one selected
                    // garnish, and any other value fails and shows the garnish error.
                    boolean allowAddToCart = false;
                    if (item.requireAdditional == 0) {
                        allowAddToCart = true;
                    }
                    if (item.requireAdditional == 1) {
                        if (selectedGarnishes != null && selectedGarnishes.size() > 0) {
                            allowAddToCart = true;
                        }
                    }
                    if (allowAddToCart) {

                        // With the flag off, the alert's OK button goes to OkListener, which tries
                        // to enable it and repeats the same steps.
                        if(AppUtils.isFlagEnabled(context)) {

                            if(AppUtils.isCartOverLimit(context, counter, cartInfo)){
                                DialogUtils.showDrinkLimitDialog(context, counter, cartInfo);
                            }else {

                                // Builds two views of the garnishes: a table keyed by itemId with
                                // value true, and a copied list that stays null when nothing is
                                // selected. Two garnishes sharing an itemId make two list entries
                                // but one table key.
                                Hashtable<Long, Boolean> garnishes = new Hashtable<>();
                                ArrayList<AdditionalItem> garnish = null;
                                if (selectedGarnishes != null && selectedGarnishes.size() > 0) {
                                    garnish = new ArrayList<>();
                                    garnish.addAll(selectedGarnishes);
                                }
                                if (garnish != null && garnish.size() > 0) {
                                    for (int iterator = 0; iterator < garnish.size(); iterator++) {
                                        garnishes.put(garnish.get(iterator).itemId, true);
                                    }
                                }

                                // The mixer is packed the same way: a one-element list and a
                                // one-key table, or null and empty when no mixer is chosen.
                                Hashtable<Long, Boolean> mixerItemsHash = new Hashtable<>();
                                ArrayList<Item> mixerArray = null;
                                if (mixerItem != null) {
                                    mixerArray = new ArrayList<>();
                                    mixerArray.add(mixerItem);
                                }
                                if (mixerArray != null && mixerArray.size() > 0) {
                                    for (int iterator = 0; iterator < mixerArray.size();
                                         iterator++) {
                                        mixerItemsHash.put(mixerArray.get(iterator).itemId, true);
                                    }
                                }

                                // The ItemCart receives the drink, both garnish forms and both
                                // mixer forms, in that order.
                                menuListener.onItemRemoved(
                                    new ItemCart(item, garnishes, garnish, mixerItemsHash,
                                        mixerArray));
                                // Runs after the entry is built so that the copied garnish list is
                                // not affected when the selected garnishes are returned and flags
                                // reset.
                                returnAdditionalItems();

                                // Pops only when there is a back-stack entry, leaving this screen
                                // in place otherwise.
                                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }

                            }
                        }else {


                            // The message text comes from the session instance; Cancel simply
                            // closes the dialog.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(R.string.warning)
                                    .setMessage(
                                            SessionManager.getInstance(context).instance.alcoholLimitReachedDialogText).setPositiveButton(R.string.okay, new OkListener())
                                    .setNegativeButton(R.string.cancel, new CancelListener()).show();
                        }


                    } else {
                        DialogUtils.showMessageDialog(context,
                            context.getResources().getString(R.string.garnish_error_title),
                            context.getResources().getString(R.string.garnish_error_message));
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Handles the retry button of the warning dialog: it first calls enableFlag, and only when
     * that returns true does it check the flag. If the flag is still off, it shows another warning
     * with a new RetryListener, so the user can keep retrying; if enableFlag returns false, the
     * tap does nothing.
     */
    private class RetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (AppUtils.enableFlag(getActivity())) {
                if(AppUtils.isFlagEnabled(getActivity())) {

                    // Same cart-limit check and ItemCart build as the add-to-cart handler, without
                    // repeating the mixer and garnish checks, which had passed before the first
                    // dialog opened.
                    if(AppUtils.isCartOverLimit(context, counter, cartInfo)){
                        DialogUtils.showDrinkLimitDialog(context, counter, cartInfo);
                    }else {

                        Hashtable<Long, Boolean> garnishes = new Hashtable<>();
                        ArrayList<AdditionalItem> garnish = null;
                        if (selectedGarnishes != null && selectedGarnishes.size() > 0) {
                            garnish = new ArrayList<>();
                            garnish.addAll(selectedGarnishes);
                        }
                        if (garnish != null && garnish.size() > 0) {
                            for (int iterator = 0; iterator < garnish.size(); iterator++) {
                                garnishes.put(garnish.get(iterator).itemId, true);
                            }
                        }

                        Hashtable<Long, Boolean> mixerItemsHash = new Hashtable<>();
                        ArrayList<Item> mixerArray = null;
                        if (mixerItem != null) {
                            mixerArray = new ArrayList<>();
                            mixerArray.add(mixerItem);
                        }
                        if (mixerArray != null && mixerArray.size() > 0) {
                            for (int iterator = 0; iterator < mixerArray.size();
                                 iterator++) {
                                mixerItemsHash.put(mixerArray.get(iterator).itemId, true);
                            }
                        }

                        menuListener.onItemRemoved(
                            new ItemCart(item, garnishes, garnish, mixerItemsHash,
                                mixerArray));
                        returnAdditionalItems();

                        if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    }
                }else {


                    DialogUtils.showWarningDialog(getContext(), new RetryListener());
                }
            }


        }
    }

    /**
     * Dismisses the alcohol-limit alert through cancel, so no cart change is made.
     */
    private class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * OK handler of the alcohol-limit alert; it follows the same enable, check, build and pop
     * sequence as RetryListener, and a failed flag check opens the retry warning.
     */
    private class OkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (AppUtils.enableFlag(context)) {
                if(AppUtils.isFlagEnabled(getActivity())) {

                    if(AppUtils.isCartOverLimit(context, counter, cartInfo)){
                        DialogUtils.showDrinkLimitDialog(context, counter, cartInfo);
                    }else {

                        Hashtable<Long, Boolean> garnishes = new Hashtable<>();
                        ArrayList<AdditionalItem> garnish = null;
                        if (selectedGarnishes != null && selectedGarnishes.size() > 0) {
                            garnish = new ArrayList<>();
                            garnish.addAll(selectedGarnishes);
                        }
                        if (garnish != null && garnish.size() > 0) {
                            for (int iterator = 0; iterator < garnish.size(); iterator++) {
                                garnishes.put(garnish.get(iterator).itemId, true);
                            }
                        }

                        Hashtable<Long, Boolean> mixerItemsHash = new Hashtable<>();
                        ArrayList<Item> mixerArray = null;
                        if (mixerItem != null) {
                            mixerArray = new ArrayList<>();
                            mixerArray.add(mixerItem);
                        }
                        if (mixerArray != null && mixerArray.size() > 0) {
                            for (int iterator = 0; iterator < mixerArray.size();
                                 iterator++) {
                                mixerItemsHash.put(mixerArray.get(iterator).itemId, true);
                            }
                        }

                        menuListener.onItemRemoved(
                            new ItemCart(item, garnishes, garnish, mixerItemsHash,
                                mixerArray));
                        returnAdditionalItems();

                        if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }


                    }
                }else {

                    DialogUtils.showWarningDialog(getContext(), new RetryListener());
                }



            }
        }
    }

    /**
     * Undoes a finished selection: selected garnishes are appended back to availableGarnishes, and
     * every garnish of the item gets selected set to false. The selected list itself is not
     * cleared.
     */
    public final void returnAdditionalItems() {
        if (selectedGarnishes != null && selectedGarnishes.size() > 0) {
            availableGarnishes.addAll(selectedGarnishes);
        }
        // Resets the flag on every entry of the item's list, not only on those that were selected.
        if (item.additionalItems != null && item.additionalItems.size() > 0) {
            for (int iterator = 0; iterator < item.additionalItems.size(); iterator++) {
                item.additionalItems.get(iterator).selected = false;
            }
        }
    }

    /**
     * Sums the drink cost, the mixer cost when one is chosen, and each selected garnish cost. For
     * example, 8.00 plus a 1.50 mixer plus garnishes of 0.50 and 0.25 gives 10.25; callers round
     * it to two decimals for display.
     */
    public final BigDecimal getTotalCost() {
        BigDecimal cost = new BigDecimal(item.cost);
        if (mixerItem != null) {
            // Restarts from item.cost, which equals adding the mixer to the base value computed
            // just above.
            cost = new BigDecimal(item.cost).add(new BigDecimal(mixerItem.cost));
        }
        if (selectedGarnishes != null) {
            for (int iterator = 0; iterator < selectedGarnishes.size(); iterator++) {
                cost = cost.add(new BigDecimal(selectedGarnishes.get(iterator).cost));
            }
        }
        return cost;
    }

    /**
     * Callbacks the hosting activity implements; this class calls only onMixerListRequested and
     * onAddMoreGarnish.
     */
    public interface MixerListener {

        void onMixerChosen(Item item);

        void onMixerListRequested(ArrayList<Item> items);

        void onAddMoreGarnish(ArrayList<AdditionalItem> availableGarnishes,
            ArrayList<AdditionalItem> selectedGarnishes);

        void onGarnishAdded(AdditionalItem item, ArrayList<AdditionalItem> availableGarnishes,
            ArrayList<AdditionalItem> selectedGarnishes);
    }

    /**
     * Adds one row for a newly chosen garnish. It adopts the caller's two lists as the shared
     * state, refreshes the total, and adds a row with the garnish's icon, name and cost plus a
     * delete button. The item parameter is the garnish, which shadows the drink field of the same
     * name.
     */
    public final void addGarnishView(final AdditionalItem item,
        ArrayList<AdditionalItem> availableGarnishes,
        ArrayList<AdditionalItem> selectedGarnishes) {

        // Stored before the total is computed so that getTotalCost sums the new selected list.
        this.availableGarnishes = availableGarnishes;
        this.selectedGarnishes = selectedGarnishes;
        String cost = String.format("$%.2f", getTotalCost());
        ((TextView) rootView.findViewById(R.id.total_cost)).setText(cost);

        final LinearLayout garnishLayout =
            (LinearLayout) rootView.findViewById(R.id.new_garnish_layout);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row, so adding the same garnish twice produces two rows.
        final View view = inflater.inflate(R.layout.add_garnish_layout, null);

        Drawable drawable = AppUtils.loadIconDrawable(item.imageUrl, context);
        ((ImageView) view.findViewById(R.id.new_garnish_image)).setImageDrawable(drawable);
        ((TextView) view.findViewById(R.id.label_new_garnish)).setText(item.itemName);
        ((TextView) view.findViewById(R.id.label_new_garnish_cost)).setText(String.format("$%.2f", item.cost));
        ((ImageButton) view.findViewById(R.id.btn_delete_garnish)).setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Undo on delete: clears the flag, puts the garnish back into the available
                    // list and removes the first matching entry from the selected list, then
                    // refreshes the total, the row and the visibility. The fields are reached
                    // through SelectMixerFragment.this because the parameters of the same name
                    // hold the lists from the moment the row was added.
                    item.selected = false;
                    SelectMixerFragment.this.availableGarnishes.add(item);
                    SelectMixerFragment.this.selectedGarnishes.remove(item);
                    String cost = String.format("$%.2f", getTotalCost());
                    ((TextView) rootView.findViewById(R.id.total_cost)).setText(cost);
                    garnishLayout.removeView(view);
                    updateGarnishVisibility(view);
                }
            });

        ((RelativeLayout) rootView.findViewById(R.id.add_more_garnish_layout)).setOnClickListener(
            new View.OnClickListener() {
                // Rebound on every call; reading the fields at tap time passes the lists as they
                // are then, not as they were when this row was added.
                @Override public void onClick(View v) {
                    mixerListener.onAddMoreGarnish(SelectMixerFragment.this.availableGarnishes,
                        SelectMixerFragment.this.selectedGarnishes);
                }
            });
        // The row is attached before the visibility update, so the container shown by that update
        // already holds it.
        garnishLayout.addView(view);

        updateGarnishVisibility(view);
    }

    /**
     * Sets which garnish controls are visible from the sizes of the two lists. The divider is
     * changed only inside the given row, not in earlier rows.
     */
    protected final void updateGarnishVisibility(View view) {
        // With no garnish left to add, the add-more row hides and the divider is left as it is.
        // With garnishes left and some selected, both show; with none selected, both hide.
        if (availableGarnishes.size() == 0) {
            ((RelativeLayout) rootView.findViewById(R.id.add_more_garnish_layout)).setVisibility(
                View.GONE);
        } else if (selectedGarnishes.size() != 0) {
            ((RelativeLayout) rootView.findViewById(R.id.add_more_garnish_layout)).setVisibility(
                View.VISIBLE);
            view.findViewById(R.id.viewxx).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.viewxx).setVisibility(View.GONE);
            ((RelativeLayout) rootView.findViewById(R.id.add_more_garnish_layout)).setVisibility(
                View.GONE);
        }

        // Until at least one garnish is selected, the first-garnish prompt replaces the row
        // container; once one is selected, the container replaces the prompt.
        if (selectedGarnishes.size() == 0) {
            ((RelativeLayout) rootView.findViewById(R.id.add_garnish_layout)).setVisibility(
                View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.new_garnish_layout)).setVisibility(
                View.GONE);
        } else {
            ((RelativeLayout) rootView.findViewById(R.id.add_garnish_layout)).setVisibility(
                View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.new_garnish_layout)).setVisibility(
                View.VISIBLE);
        }
    }
}
