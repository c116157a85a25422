/*
 * Shows one menu item passed in by the launching intent, lets the user pick its add-on options,
 * and returns the chosen item to the caller as an activity result. onCreate styles the screen from
 * the session settings, wires the toolbar, and builds the option picker: inline checkbox rows for
 * most item types, or a dialog list for MERCH items. The checkbox listeners and the dialog adapter
 * both write the selected flag on the item's AdditionalItem objects and then call updateTotalCost,
 * so those flags are the shared state read by the price total and by addToCart. Adding goes from
 * the button handler's validation to addToCart and then finishWithCart, which sets RESULT_OK and
 * closes the screen.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.fragments.CartFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Also acts as the CartFragment.CartListener, so the cart panel can push its total and cart
 * changes back here. The item field is filled in onCreate and must be set before any click handler
 * runs, because every handler reads it.
 */
public class ItemDetailsActivity extends MenuBaseActivity implements CartFragment.CartListener {
    Item item;
    private boolean isSelected;
    /**
     * Holds the inline option rows. The single-choice logic walks its children to uncheck every
     * box.
     */
    LinearLayout optionsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isAppetizeApp(this) || beaconsHelper == null)
            setContentView(R.layout.item_details);
        else {
            int layoutId = R.layout.item_details;
            setContentView(layoutId);
        }

        // Both values come from the starting intent. clicked_item must be present, because nearly
        // every later line dereferences item.
        isSelected = getIntent().getBooleanExtra("selected", false);
        item = getIntent().getParcelableExtra("clicked_item");

        // Copies the inherited venue, counter and seat into cartInfo. addToCart later passes
        // cartInfo to the drink-limit check.
        cartInfo.venue = venue;
        cartInfo.counter = counter;
        cartInfo.seat = seatInfo;

        ((TextView) findViewById(R.id.item_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.itemStyle.nameColor);
        ((TextView) findViewById(R.id.cost)).setTextColor(SessionManager.getInstance(this).settingsLoader.itemStyle.costColor);
        ((TextView) findViewById(R.id.description)).setTextColor(SessionManager.getInstance(this).settingsLoader.itemStyle.descriptionColor);
        AppUtils.setViewThemeBackground((RelativeLayout) findViewById(R.id.bt_add_to_cart), this);
        ((Button) findViewById(R.id.add_to_cart)).setTextColor(SessionManager.getInstance(this).settingsLoader.appStyle.buttonTextColor);
        findViewById(R.id.list).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.itemStyle.backgroundColor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();

        menuHolder.slidingMenu.setTouchModeAbove(1);
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.appStyle.backgroundColor);

        findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
        findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);

        // The logo has three cases: a built-in dark or light drawable, a remote logoUrl loaded
        // into the button background once it arrives, or a plain text title when neither applies.
        String logoUrl = SessionManager.getInstance(this).settingsLoader.appStyle.logoUrl;
        if (SessionManager.getInstance(this).settingsLoader.appStyle.showAppetizeLogo) {
            if (SessionManager.getInstance(this).settingsLoader.appStyle.darkLogo)
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
            else ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
        } else if (!SessionManager.getInstance(this).settingsLoader.appStyle.showAppetizeLogo && logoUrl != null && logoUrl.length() > 0) {
            // Only a completed load changes the button. On failure or cancel it keeps the
            // background set by the layout.
            ImageLoaderUtils.loadImageWithListener(this, logoUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ((Button) findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
            ((Button) findViewById(R.id.blacklogo)).setText("Eat/Shop");
            ((Button) findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(this).settingsLoader.appStyle.titleColor);
        }

        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.VISIBLE);

        Drawable dr;
        // From API 22 on, the getDrawable overload that takes a theme is used, with null as the
        // theme. Older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            dr = getResources().getDrawable(R.drawable.cart_checkout_gray, null);
        } else {
            dr = getResources().getDrawable(R.drawable.cart_checkout_gray);
        }

        dr.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.appStyle.iconColor));
        ((TextView) findViewById(R.id.btn_actionbar_cart)).setCompoundDrawables(dr, null, null, null);

        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);

        findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                menuHolder.slidingMenu.a();
            }
        });

        findViewById(R.id.btn_actionbar_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // If the cart fragment is already attached, its checkout buttons and label are
                // refreshed before the menu call, so the panel opens with the current state.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
                if (fragment != null) {
                    ((CartFragment) fragment).updateCheckoutButtons();
                    ((CartFragment) fragment).updateAmexLabel();
                }
                menuHolder.slidingMenu.b(true);

            }
        });

        // The final else pairs with the inner if chain. The toolbar is hidden only when
        // AppUtils.isAppetizeApp is false and neither beaconsHelper nor promoHelper is set. When
        // isAppetizeApp is true, none of these branches run.
        if (!AppUtils.isAppetizeApp(this))
            if (beaconsHelper != null) {
                findViewById(R.id.actionbar_menu_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                    }
                });
            } else if (promoHelper != null) {
                findViewById(R.id.actionbar_menu_layout).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                    }
                });
            } else ((Toolbar) findViewById(R.id.actionBar)).setVisibility(View.GONE);

        applyActionBarTheme();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bt_add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sold-out check comes before option validation, so a sold-out item only shows
                // the toast. addToCart repeats the check because the warning dialog also re-enters
                // it.
                if (item.soldOut == 1) {
                    Toast.makeText(ItemDetailsActivity.this, R.string.item_soldout, Toast.LENGTH_SHORT).show();
                } else {
                    // Defaults to true, so an item with no additional items always passes
                    // validation.
                    boolean containsValidAdditionalItems = true;

                    if (item.additionalItems != null && item.additionalItems.size() > 0) {
                        boolean optionSelected = false;
                        for (final AdditionalItem additional : item.additionalItems) {
                            if (additional.selected)
                                optionSelected = true;
                        }
                        boolean isFoodOrDrink = "FOOD".equals(item.type) ||
                                item.isAlcohol == 1 ||
                                "MIXER_BUILT".equals(item.type);
                        // requireAdditional 0 passes whatever is selected. A value of 1 passes
                        // only with at least one option selected; for example, 1 with nothing
                        // ticked gives false and the toast. Any other value fails.
                        containsValidAdditionalItems = item.requireAdditional == 0 ||
                                (item.requireAdditional == 1 && optionSelected);
                    }

                    if (containsValidAdditionalItems)
                        addToCart();
                    else Toast.makeText(ItemDetailsActivity.this, "Please select Item.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With no counter image, displayImage still receives a null URL, so the event_stub
        // placeholder is shown.
        if (counter.imageUrl != null && counter.imageUrl.length() > 0) {
            ImageLoaderUtils.displayImage(this, counter.imageUrl, (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        } else {
            ImageLoaderUtils.displayImage(this, null, (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        }
        ((TextView) findViewById(R.id.item_name)).setText(item.name);
        ((TextView) findViewById(R.id.cost)).setText("$" + String.format("%.2f", item.cost));

        // Only the first image is displayed, and the CENTER scale type shows it at its own size.
        if (item.images != null && item.images.size() > 0) {
            ImageLoaderUtils.displayImage(ItemDetailsActivity.this, item.images.get(0).image,
                    (ImageView) findViewById(R.id.item_image), R.drawable.event_stub);
            ((ImageView) findViewById(R.id.item_image)).setScaleType(ImageView.ScaleType.CENTER);
        }

        String description = item.description;
        // The description is shown only when showDesc is 1 and the text is non-empty. Otherwise
        // the view is removed from the layout.
        if (item.showDesc == 1 && !TextUtils.isEmpty(description)) {
            ((TextView) findViewById(R.id.description)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.description)).setText(description);
        } else {
            ((TextView) findViewById(R.id.description)).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.total_cost)).setText("$" + String.format("%.2f", item.cost));
        optionsList = (LinearLayout) findViewById(R.id.list);
        optionsList.setVisibility(View.VISIBLE);
        // item.type must be non-null here. Non-MERCH items get inline checkbox rows. MERCH items
        // instead get a "more options" row that opens a dialog.
        if (!item.type.equalsIgnoreCase("MERCH")) {
            optionsList.setVisibility(View.VISIBLE);
            findViewById(R.id.more_options).setVisibility(View.GONE);
            findViewById(R.id.line01).setVisibility(View.GONE);
            findViewById(R.id.line02).setVisibility(View.GONE);

            if (item.hasAdditionalItems()) {
                // Clears any rows the layout already holds before adding one row per option, in
                // list order.
                optionsList.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < item.additionalItems.size(); i++) {
                    final View layout = inflater.inflate(R.layout.row_add_item, null);
                    final AdditionalItem additional = item.additionalItems.get(i);
                    final String itemName = additional.itemName;
                    final double cost = additional.cost;
                    // The price goes through PriceFormatter.dollarFormat and is then placed into
                    // the list_cost string resource.
                    String costString = getString(R.string.list_cost, PriceFormatter.dollarFormat.format(cost));
                    final boolean selected = additional.selected;

                    ((TextView) layout.findViewById(R.id.list_price)).setTextColor(SessionManager.getInstance(this).settingsLoader.itemStyle.descriptionColor);
                    ((TextView) layout.findViewById(R.id.list_title)).setText(itemName);
                    ((TextView) layout.findViewById(R.id.list_price)).setText(costString);

                    final CheckBox box = ((CheckBox) layout.findViewById(R.id.list_check));
                    // Keeps the option's selected flag and the total in step with the box, both
                    // for user taps and for programmatic setChecked calls.
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (buttonView.isChecked()) {
                                // With restrictSingleModifier set to 1, every row in optionsList
                                // is unchecked; the other rows' own listeners then clear their
                                // options' flags and recompute the total. This box's listener is
                                // detached first, so unchecking and rechecking this box does not
                                // recurse into this method. It is reattached afterwards as this.
                                if (item.restrictSingleModifier == 1) {
                                    for (AdditionalItem other : item.additionalItems)
                                        additional.selected = false;
                                    box.setOnCheckedChangeListener(null);

                                    if (optionsList != null) {
                                        for (int index = 0; index < optionsList.getChildCount(); index++) {
                                            View view = optionsList.getChildAt(index);
                                            ((CheckBox) view.findViewById(R.id.list_check)).setChecked(false);
                                        }
                                    }

                                    box.setChecked(true);
                                    box.setOnCheckedChangeListener(this);
                                }
                                // After any single-choice reset, this option is marked and the
                                // total is recomputed from all flags.
                                additional.selected = true;
                                updateTotalCost();
                            } else {
                                additional.selected = false;
                                updateTotalCost();
                            }
                        }
                    });

                    // Tapping anywhere on the row toggles the box, which routes through the
                    // checkbox listener above.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (box.isChecked())
                                box.setChecked(false);
                            else box.setChecked(true);
                        }
                    });

                    optionsList.addView(layout);
                }
                optionsList.setVisibility(View.VISIBLE);
            } else {
                optionsList.setVisibility(View.GONE);
            }
        } else {
            optionsList.setVisibility(View.GONE);
            if (item.hasAdditionalItems()) {
                findViewById(R.id.more_options).setVisibility(View.VISIBLE);
                findViewById(R.id.line01).setVisibility(View.VISIBLE);
                findViewById(R.id.line02).setVisibility(View.VISIBLE);
                // Each tap builds a new Dialog with a new OptionAdapter over the same list, so
                // choices made in it write straight into item.additionalItems.
                findViewById(R.id.more_options).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(ItemDetailsActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_mixer_list);
                        ((ListView) dialog.findViewById(R.id.lv)).setAdapter(new OptionAdapter(ItemDetailsActivity.this, R.id.text, item.additionalItems, dialog));
                        dialog.show();
                    }
                });
            } else {
                findViewById(R.id.more_options).setVisibility(View.GONE);
                findViewById(R.id.line01).setVisibility(View.GONE);
                findViewById(R.id.line02).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes total_cost from item.cost and the selected flags. It is called only from the
     * option listeners, which exist only when the item has additional items, so additionalItems is
     * non-null here. Example: a cost of 5.00 with selected options at 1.50 and 0.75 shows $7.25
     * when addPriceOverride is 0.
     */
    private void updateTotalCost() {
        // new BigDecimal(double) keeps the exact binary value of the double. The sum is rounded
        // only at the end, when %.2f formats it.
        BigDecimal total = new BigDecimal(item.cost);
        if (item.addPriceOverride == 0) {
            for (AdditionalItem additional : item.additionalItems) {
                if (additional.selected)
                    total = total.add(additional.getCostAsBigDecimal());
            }
        } else {
            // Selected options replace the base price; without a selection the base price stays
            total = new BigDecimal(0.0);
            // With a nonzero addPriceOverride, the same selections show $2.25. With none selected,
            // the display falls back to $5.00.
            boolean optionSelected = false;
            for (AdditionalItem additional : item.additionalItems) {
                if (additional.selected) {
                    total = total.add(additional.getCostAsBigDecimal());
                    optionSelected = true;
                }
            }
            if (!optionSelected)
                total = new BigDecimal(item.cost);
        }
        ((TextView) findViewById(R.id.total_cost)).setText("$" + String.format("%.2f", total.doubleValue()));
    }

    /**
     * Validates, builds an ItemCart from the currently selected options, and hands it to
     * finishWithCart. It may be entered again from the warning dialog below.
     */
    final void addToCart() {
        if (item.soldOut == 1) {
            Toast.makeText(this, R.string.item_soldout, Toast.LENGTH_SHORT).show();
        } else {
            // Only MIXER_BUILT or alcohol items face the two checks below. Other items go straight
            // to building the cart entry.
            if ("MIXER_BUILT".equals(item.type) || item.isAlcohol == 1) {
                boolean isFlag = AppUtils.isFlagEnabled(this);
                if (!isFlag) {
                    // The dialog's handler calls AppUtils.enableFlag and, only if that returns
                    // true, re-enters addToCart, which repeats every check from the top. The
                    // return ends the current call while the dialog is open.
                    DialogUtils.showWarningDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.enableFlag(ItemDetailsActivity.this)) {
                                addToCart();
                            }
                        }
                    });
                    return;
                }
                // The limit check uses counter and the current cartInfo. When the cart is over the
                // limit, the drink-limit dialog is shown and nothing is added.
                if (AppUtils.isCartOverLimit(this, counter, cartInfo)) {
                    DialogUtils.showDrinkLimitDialog(this, counter, cartInfo);
                    return;
                }
            }

            // The map is keyed by itemId to mark the selected options. Two options sharing an
            // itemId share one key, while the list keeps both in their original order.
            Hashtable<Long, Boolean> selectedMixersMap = new Hashtable<>();
            ArrayList<AdditionalItem> additionalItems = new ArrayList<>();
            if (item.additionalItems != null && item.additionalItems.size() > 0) {
                for (int i = 0; i < item.additionalItems.size(); i++) {
                    if (item.additionalItems.get(i).selected) {
                        selectedMixersMap.put(item.additionalItems.get(i).itemId, true);
                        additionalItems.add(item.additionalItems.get(i));
                    }
                }
            }
            ItemCart itemCart = new ItemCart(item, selectedMixersMap, additionalItems, null, null);
            finishWithCart(itemCart);
        }
    }

    /**
     * Increments inCart, clears every option's selected flag, then returns the item and the
     * ItemCart as extras with RESULT_OK. The flags are cleared before putExtra, so the returned
     * item carries no selections.
     */
    private void finishWithCart(ItemCart itemCart) {
        item.inCart = item.inCart + 1;

        if (item.additionalItems != null && item.additionalItems.size() > 0) {
            for (int i = 0; i < item.additionalItems.size(); i++) {
                item.additionalItems.get(i).selected = false;
            }
        }

        Intent data = new Intent();
        data.putExtra("single_item", item);
        data.putExtra("item_cart", itemCart);
        setResult(Activity.RESULT_OK, data);
        finish();
        // Called after finish, overridePendingTransition(0, 0) turns off the exit animation.
        // onBackPressed does the same.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected final void setCartInfo(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    @Override
    protected final void exitActivity() {
    }

    @Override
    protected final void onMenuClosed() {
    }

    @Override
    protected final void onTouchStart() {
    }

    @Override
    protected final void setSeatInfo(SeatInfo seatInfo) {
        this.seatInfo = seatInfo;
    }

    @Override
    public final void onTotalChanged(String total) {
        ((TextView) findViewById(R.id.btn_actionbar_cart)).setText(total);
    }

    @Override
    public final void onCartUpdated(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    @Override
    public final void onCartInfoChanged(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    @Override
    public final void onUserChanged(User u) {
    }

    @Override
    public final void closeCart() {
        if (menuHolder.slidingMenu.c())
            menuHolder.slidingMenu.a();
    }

    /**
     * A single-choice list of option names for the MERCH dialog. Picking one dismisses the dialog,
     * shows the name in label_select_option, makes that option the only selected one, and
     * refreshes the total.
     */
    public final class OptionAdapter extends ArrayAdapter<AdditionalItem> {
        private int selectedIndex = -1;
        private LayoutInflater inflater;
        private Dialog dialog;

        /**
         * values is the item's own additionalItems list, so getItem(position) and
         * item.additionalItems.get(position) refer to the same option.
         */
        public OptionAdapter(Context context, int resource, final ArrayList<AdditionalItem> values, Dialog dialog) {
            super(context, resource, values);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = dialog;
        }

        @Override
        public final View getView(final int position, View cv, ViewGroup parent) {
            // Reuses a recycled row when one is given. The click listener is set again on every
            // bind, so a recycled row always selects the option at its current position.
            if (cv == null)
                cv = inflater.inflate(R.layout.dialog_more_item, null);

            TextView text = (TextView) cv.findViewById(R.id.option_name);
            text.setText(getItem(position).itemName);

            final String itemName = getItem(position).itemName;
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismiss();
                    ((TextView) findViewById(R.id.label_select_option)).setText(itemName);
                    // Clearing every flag and then setting one leaves exactly one option selected.
                    for (AdditionalItem other : item.additionalItems)
                        other.selected = false;
                    item.additionalItems.get(position).selected = true;
                    updateTotalCost();
                }
            });

            return cv;
        }
    }
}
