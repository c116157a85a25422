/*
 * Runs a cart screen: the item list, tip buttons, a promo code field, the tax, fee and total rows,
 * the checkout and sign-in buttons, and the whole checkout flow behind them. All cart state lives
 * in one CartInfo object, read from the fragment arguments together with the venue, counter, seat
 * and user. Changes to it go out as local broadcasts, and the fragment's own receiver applies
 * them, so the sender refreshes the same way as any other listener. Checkout runs from checkout()
 * through seat or login screens, a phone prompt, saved login or saved card, and then the payment
 * profile or guest payment. Each of those screens returns through onActivityResult, keyed by
 * request code 200, 1001, 2002 or 3001, and ends in placeOrder or the confirmation screen. A host
 * activity that implements CartListener is told of each change.
 */
package com.valtetro.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtils;
import com.valtetro.android.ConfirmationActivity;
import com.valtetro.android.DummyGetItemsActivity;
import com.valtetro.android.GuestPaymentActivity;
import com.valtetro.android.LevelActivity;
import com.valtetro.android.LoginActivity;
import com.valtetro.android.MainActivity;
import com.valtetro.android.PaymentProfileActivity;
import com.valtetro.android.Prefs;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CheckoutEventDescriptor;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * The fragment needs a "cart_info" argument. The tip setup and the adapter in onCreateView read
 * cartInfo without a null check, and most other methods dereference it freely.
 */
public class CartFragment extends Fragment {
    /**
     * Holds the host activity and is set in onCreateView, so it is null before the first view is
     * built. PromoCodeCallback reads it directly for its retry dialog.
     */
    public Context context;
    View rootView;
    ListView cartList;

    /**
     * True between pressing the edit row and pressing Update or Cancel. CartAdapter.getView reads
     * it to decide whether each row shows its divider and its plus and minus buttons.
     */
    public boolean isEditing = false;

    /**
     * The quoted percent sign is a literal, so the value is not multiplied by 100. It shows at
     * most one decimal place: 2.5 gives "2.5%" and 3.0 gives "3%".
     */
    private static final DecimalFormat percentFormat = new DecimalFormat("#.#'%'");
    Venue venue;
    /**
     * Shared cart state. Incoming broadcasts copy into this same object and list rather than
     * replacing it, because cartAdapter is bound to cartInfo.items itself. If the list were
     * swapped for a new one, the adapter would keep showing the old one.
     */
    public CartInfo cartInfo;
    /**
     * May be null. Most of the view updates check for that. checkout(), onActivityResult and the
     * order event code dereference it directly.
     */
    private Counter counter;
    private SeatInfo seatInfo;
    public User user;
    public CartAdapter cartAdapter;
    /**
     * One loading dialog shared by the login and order steps. The callers check isShowing before
     * creating a new one, so a second dialog is not stacked on top of a visible one.
     */
    Dialog progressDialog;

    /**
     * Set only when the host activity implements CartListener. Every call except the one in
     * placeOrder's cancel path is guarded by a null check.
     */
    CartListener listener;
    /**
     * Set when the host implements the selection callback. It is used only after a vendor change,
     * to reload items for the new counter.
     */
    private DummyGetItemsActivity.SelectionListener activityCallback;
    /**
     * Checked after a seat is picked for the same counter. While it is false, the flow goes
     * straight to the phone prompt and payment. Otherwise the login screen opens without a result
     * code.
     */
    private boolean loginRequired = false;

    /**
     * Handles the five local actions registered in onCreate. Every branch that carries a cart
     * copies it into the existing cartInfo, so the adapter's list reference stays valid. Each
     * branch also skips the copy when the incoming cart equals the current one.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sent by completeCheckout after an order. The cart is reset here again, then the edit
            // row, the list and the totals are refreshed so an empty cart is shown.
            if ("com.appetizeapp.android.checkout_complete".equals(action)) {
                cartInfo.reset();
                updateEditCartButton();
                cartAdapter.notifyDataSetChanged();
                updateTotals();
                if (listener != null) {
                    listener.onCartUpdated(cartInfo);
                }
            } else if ("com.appetizeapp.android.edit_cart".equals(action)) {
                // For an edit_cart broadcast only the items are copied. Tip, promo code and cart
                // JSON stay as this fragment had them.
                CartInfo into = intent.getParcelableExtra("cart_info");
                if (!cartInfo.equals(into)) {
                    cartInfo.items.clear();
                    cartInfo.items.addAll(into.items);
                }
                // This branch finishes edit mode after Update. It restores the edit row, the rule
                // and the promo row, shows the normal footer and puts the divider back to 1 pixel,
                // undoing what the edit row click changed.
                rootView.findViewById(R.id.edit_cart_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rule).setVisibility(View.VISIBLE);
                setupPromoCode();
                rootView.findViewById(R.id.before_editing_cart).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.on_editing_cart).setVisibility(View.GONE);
                cartList.setDivider(new ColorDrawable(CartFragment.this.context.getResources().getColor(R.color.light_gray)));
                cartList.setDividerHeight(1);
                // The receiver is registered in onCreate, before onCreateView builds the adapter.
                // That is why the adapter is created here on first use and only refreshed
                // afterwards.
                if (cartAdapter == null) {
                    cartAdapter = new CartAdapter(CartFragment.this.context, cartInfo.items);
                    cartList.setAdapter(cartAdapter);
                } else {
                    cartAdapter.notifyDataSetChanged();
                }
                updateEditCartButton();
                if (listener != null) {
                    listener.onCartUpdated(cartInfo);
                }
                updateTotals();
            } else if ("com.appetizeapp.android.update_cart".equals(action)) {
                // Sent by promo code changes. It copies the items and also the tip rate and
                // option, the promo code and the cart JSON. It leaves the edit-mode views
                // untouched.
                CartInfo into = intent.getParcelableExtra("cart_info");
                if (!cartInfo.equals(into)) {
                    cartInfo.items.clear();
                    cartInfo.items.addAll(into.items);
                    cartInfo.tipRate = into.tipRate;
                    cartInfo.tipOption = into.tipOption;
                    cartInfo.promoCode = into.promoCode;
                    cartInfo.cartJson = into.cartJson;
                }
                updateEditCartButton();
                if (listener != null) {
                    listener.onCartUpdated(cartInfo);
                }
                updateTotals();
            } else if ("com.appetizeapp.android.update_seat_info".equals(action)) {
                // Replaces the seat with the broadcast one, even when the sender was this
                // fragment, then redraws the delivery row and tells the host.
                seatInfo = intent.getParcelableExtra("seat_info");
                updateSeatViews();
                if(listener != null) {
                    listener.onSeatChanged(seatInfo);
                }
            } else if ("com.appetizeapp.android.tip_view".equals(action)){
                // Sent when a tip button is toggled. Unlike update_cart it reports through
                // onCartInfoChanged and does not touch the edit row. The totals are still
                // recomputed so the grand total includes the new tip.
                CartInfo into = intent.getParcelableExtra("cart_info");
                if (!cartInfo.equals(into)) {
                    cartInfo.items.clear();
                    cartInfo.items.addAll(into.items);
                    cartInfo.tipRate = into.tipRate;
                    cartInfo.tipOption = into.tipOption;
                    cartInfo.promoCode = into.promoCode;
                    cartInfo.cartJson = into.cartJson;
                }
                if(listener != null) {
                    listener.onCartInfoChanged(cartInfo);
                }
                updateTotals();

            }
        }
    };

    /**
     * Order matters here. Arguments are read before any view reads the cart, the tip option is
     * settled before updateTipButtons, and the adapter is bound before the closing updateTotals.
     * Listeners that use cartList run only on later clicks, after it is assigned below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /** Inflate the layout for this fragment */
        rootView = (ViewGroup) inflater.inflate(R.layout.cart_fragment, null);
        // Kept as a field because the inner listeners and the adapter use the activity as their
        // Context.
        context = getActivity();

        if (getActivity() instanceof CartListener) {
            listener = (CartListener) getActivity();
        }
        if (getActivity() instanceof DummyGetItemsActivity.SelectionListener) {
            activityCallback = (DummyGetItemsActivity.SelectionListener) getActivity();
        }

        // Without arguments every model field stays null. The cartInfo reads below then fail, so
        // callers must always pass a bundle.
        Bundle args = getArguments();
        if (args != null) {
            counter = args.getParcelable("counter");
            venue = args.getParcelable("stadium");
            cartInfo = args.getParcelable("cart_info");
            seatInfo = args.getParcelable("seat_info");
            user = args.getParcelable("USER");
        }
        ((EditText) rootView.findViewById(R.id.promo_edit_text)).setTextColor(SessionManager.getInstance(context).settingsLoader.cartColors.textColor);
        ((EditText) rootView.findViewById(R.id.promo_edit_text)).setHintTextColor(SessionManager.getInstance(context).settingsLoader.cartColors.textColor);
        AppUtils.setViewThemeBackground((Button) rootView.findViewById(R.id.apply_promo_btn),context);
        ((Button) rootView.findViewById(R.id.apply_promo_btn)).setTextColor(SessionManager.getInstance(context).settingsLoader.buttonColors.textColor);
        AppUtils.setViewThemeBackground((Button) rootView.findViewById(R.id.btn_login), context);
        ((Button) rootView.findViewById(R.id.btn_login)).setTextColor(SessionManager.getInstance(context).settingsLoader.buttonColors.textColor);
        // Rounded checkout background in the configured cart button color. GradientDrawable takes
        // the corner radius in pixels, so this is 8 px rather than 8 dp.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(SessionManager.getInstance(context).settingsLoader.cartColors.buttonColor);
        gd.setCornerRadius(8);
        rootView.findViewById(R.id.btn_checkout).setBackgroundDrawable(gd);
        ((TextView) rootView.findViewById(R.id.checkout_label)).setTextColor(SessionManager.getInstance(context).settingsLoader.buttonColors.textColor);
        ((TextView) rootView.findViewById(R.id.checkout_email_label)).setTextColor(SessionManager.getInstance(context).settingsLoader.buttonColors.textColor);

        // Enters edit mode. It hides the edit row, rule, promo row and normal footer, shows the
        // edit footer with the current total, and widens the list divider to 6 px.
        rootView.findViewById(R.id.edit_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                isEditing = true;
                rootView.findViewById(R.id.edit_cart_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.rule).setVisibility(View.GONE);
                rootView.findViewById(R.id.promo_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.before_editing_cart).setVisibility(View.GONE);
                rootView.findViewById(R.id.on_editing_cart).setVisibility(View.VISIBLE);
                String s = formatTotal(false);
                ((TextView) rootView.findViewById(R.id.total_on_edit)).setText(s);
                cartList.setDivider(new ColorDrawable(context.getResources().getColor(R.color.light_gray)));
                cartList.setDividerHeight(6);
                // Each row's quantity is copied into sortOrder, which holds the pending count
                // while editing. The plus and minus buttons change only sortOrder, so Cancel can
                // drop the edits. For example, a row with quantity 2 starts at sortOrder 2, and
                // one plus press makes it 3 while quantity stays 2 until Update.
                for(int i = 0 ; i < cartInfo.items.size(); i++ ){
                    cartInfo.items.get(i).sortOrder = cartInfo.items.get(i).quantity;
                }
                // Redraws the rows so getView sees isEditing and shows the add and remove buttons.
                cartAdapter.notifyDataSetChanged();
            }
        });

        AppUtils.setViewThemeBackground(rootView.findViewById(R.id.update_cart_layout), getActivity());
        AppUtils.setViewThemeBackground(rootView.findViewById(R.id.cancel_cart_layout), getActivity());

        ((TextView) rootView.findViewById(R.id.btn_cancel)).setTextColor(SessionManager.getInstance(getActivity()).settingsLoader.buttonColors.textColor);
        ((TextView) rootView.findViewById(R.id.btn_update)).setTextColor(SessionManager.getInstance(getActivity()).settingsLoader.buttonColors.textColor);

        // Uses the two-argument getDrawable on newer API levels and the one-argument form before
        // that. The icon is then tinted to the button text color so it matches the label beside
        // it.
        Drawable checkMarkDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkMarkDrawable = getResources().getDrawable(R.drawable.checkmark, null);
        } else {
            checkMarkDrawable = getResources().getDrawable(R.drawable.checkmark);
        }
        checkMarkDrawable.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(getActivity()).settingsLoader.buttonColors.textColor));

        ((TextView) rootView.findViewById(R.id.btn_update)).setCompoundDrawablesWithIntrinsicBounds(checkMarkDrawable, null, null, null);

        Drawable crossDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            crossDrawable = getResources().getDrawable(R.drawable.cancel, null);
        } else {
            crossDrawable = getResources().getDrawable(R.drawable.cancel);
        }
        crossDrawable.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(getActivity()).settingsLoader.buttonColors.textColor));

        ((TextView) rootView.findViewById(R.id.btn_cancel)).setCompoundDrawablesWithIntrinsicBounds(crossDrawable, null, null, null);

        // Commits the edit. Each row's pending sortOrder becomes its quantity, and rows that reach
        // 0 or less are removed through the iterator so the list is not changed under a for-each
        // loop. For example, quantities [2, 1] with pending [3, 0] leave one row of 3. The
        // edit_cart broadcast then comes back to this fragment's receiver, which leaves edit mode.
        rootView.findViewById(R.id.update_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                isEditing = false;
                Iterator<ItemCart> iterator = cartInfo.items.iterator();
                while (iterator.hasNext()) {
                    ItemCart itemCart = iterator.next();
                    itemCart.quantity = itemCart.sortOrder;
                    if (itemCart.quantity <= 0){
                        iterator.remove();
                    }
                }
                Intent intent = new Intent("com.appetizeapp.android.edit_cart");
                intent.putExtra("cart_info", cartInfo);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        // Leaves edit mode without copying sortOrder into quantity, so the committed quantities
        // and the total are unchanged. The stale sortOrder values are overwritten the next time
        // the edit row is pressed.
        rootView.findViewById(R.id.cancel_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                isEditing = false;
                rootView.findViewById(R.id.edit_cart_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rule).setVisibility(View.VISIBLE);
                setupPromoCode();
                rootView.findViewById(R.id.before_editing_cart).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.on_editing_cart).setVisibility(View.GONE);
                cartList.setDivider(new ColorDrawable(context.getResources().getColor(R.color.light_gray)));
                cartList.setDividerHeight(1);
                cartAdapter.notifyDataSetChanged();
            }
        });

        // An empty cart only shows an error. Otherwise checkout() decides between the seat picker,
        // login, seat confirmation and payment.
        rootView.findViewById(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {

                if(!cartInfo.isEmpty()) {
                    checkout();
                } else {
                    DialogUtils.showErrorAlert(context, getString(R.string.error_cart_empty));
                }
            }
        });
        // Works as a toggle. A signed-in user is logged out and the button row, amex label and
        // totals are redrawn. Otherwise LoginActivity opens with code 3001, and a successful
        // return runs checkout again when the cart is not empty.
        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (User.isLoggedIn(getActivity())) {
                    User.logout(getActivity());
                    updateCheckoutButtons();
                    updateAmexLabel();
                    updateTotals();
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("venue_id", String.valueOf(venue.id));
                    intent.putExtra("checkout", true);
                    startActivityForResult(intent, 3001);
                }
            }
        });

        // First pass over the state-dependent views, before the tip and list setup below. All of
        // these only need rootView, cartInfo and the counter, which are set by now.
        updateEditCartButton();
        updateCheckoutButtons();
        updateAmexLabel();
        setupPromoCode();


        // Tip buttons get a rounded outline in one color when selected and another when not.
        // Stroke width and radius are converted from 2 dp and 8 dp.
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(AppUtils.dipToPx(2, getActivity()), SessionManager.getInstance(getActivity()).settingsLoader.cartColors.tipSelectedStrokeColor);
        selectedDrawable.setCornerRadius(AppUtils.dipToPx(8, getActivity()));
        GradientDrawable unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setStroke(AppUtils.dipToPx(2, getActivity()), SessionManager.getInstance(getActivity()).settingsLoader.cartColors.tipStrokeColor);
        unselectedDrawable.setCornerRadius(AppUtils.dipToPx(8, getActivity()));
        // Each button gets its own StateListDrawable. A drawable tracks only one current state, so
        // sharing one would make all three buttons look selected together.
        StateListDrawable tip10Background = new StateListDrawable();
        tip10Background.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        tip10Background.addState(new int[]{-android.R.attr.state_selected}, unselectedDrawable);
        StateListDrawable tip15Background = new StateListDrawable();
        tip15Background.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        tip15Background.addState(new int[]{-android.R.attr.state_selected}, unselectedDrawable);
        StateListDrawable tip20Background = new StateListDrawable();
        tip20Background.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        tip20Background.addState(new int[]{-android.R.attr.state_selected}, unselectedDrawable);


        rootView.findViewById(R.id.layout_btn_tip_10).setBackgroundDrawable(tip10Background);
        rootView.findViewById(R.id.layout_btn_tip_15).setBackgroundDrawable(tip15Background);
        rootView.findViewById(R.id.layout_btn_tip_20).setBackgroundDrawable(tip20Background);

        // The empty state set must come last. A ColorStateList uses the first matching entry, and
        // an empty set matches every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                SessionManager.getInstance(getActivity()).settingsLoader.cartColors.tipSelectedTextColor,
                SessionManager.getInstance(getActivity()).settingsLoader.cartColors.tipTextColor
        };
        ColorStateList cs = new ColorStateList(states, colors);
        ((TextView) rootView.findViewById(R.id.btn_tip_10)).setTextColor(cs);
        ((TextView) rootView.findViewById(R.id.actual_tip_1)).setTextColor(cs);
        ((TextView) rootView.findViewById(R.id.btn_tip_15)).setTextColor(cs);
        ((TextView) rootView.findViewById(R.id.actual_tip_2)).setTextColor(cs);
        ((TextView) rootView.findViewById(R.id.btn_tip_20)).setTextColor(cs);
        ((TextView) rootView.findViewById(R.id.actual_tip_3)).setTextColor(cs);
        // When tipping is on and the session asks for a default tip, ten percent is chosen on
        // every view creation. This replaces any tip carried in the arguments.
        if (counter != null) {
            if (counter.tipEnabled == 1 && SessionManager.getInstance(context).instance.shouldPreselectDefaultTip) {
                cartInfo.tipOption = CartInfo.TipOption.TEN;
                cartInfo.tipRate = 10;
            }
        }

        // The counter's tipEnabled flag decides when a counter is present. Without one, a venue
        // tipStatus of "DISABLE" hides the tip buttons, and any other case shows them.
        if (counter != null) {
            if (counter.tipEnabled != 1)
                rootView.findViewById(R.id.tip_btn_layout).setVisibility(View.GONE);
            else
                rootView.findViewById(R.id.tip_btn_layout).setVisibility(View.VISIBLE);
        }else if (venue != null && venue.tipStatus.equals("DISABLE")) {
            rootView.findViewById(R.id.tip_btn_layout).setVisibility(View.GONE);
        } else
            rootView.findViewById(R.id.tip_btn_layout).setVisibility(View.VISIBLE);

        // Tapping the selected option again clears the tip to NOT_SELECTED with rate 0. Any other
        // tap selects ten percent. The tip_view broadcast that follows is caught by this
        // fragment's own receiver, which recomputes the totals.
        rootView.findViewById(R.id.layout_btn_tip_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cartInfo.tipOption.equals(CartInfo.TipOption.TEN)) {
                    cartInfo.tipOption = CartInfo.TipOption.TEN;
                    cartInfo.tipRate = 10;
                } else {
                    cartInfo.tipOption = CartInfo.TipOption.NOT_SELECTED;
                    cartInfo.tipRate = 0;
                }
                updateTipButtons();
                broadcastTipChange();
            }
        });
        // Same toggle for fifteen percent.
        rootView.findViewById(R.id.layout_btn_tip_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cartInfo.tipOption.equals(CartInfo.TipOption.FIFTEEN)) {
                    cartInfo.tipOption = CartInfo.TipOption.FIFTEEN;
                    cartInfo.tipRate = 15;
                } else {
                    cartInfo.tipOption = CartInfo.TipOption.NOT_SELECTED;
                    cartInfo.tipRate = 0;
                }
                updateTipButtons();
                broadcastTipChange();
            }
        });
        // Same toggle for twenty percent.
        rootView.findViewById(R.id.layout_btn_tip_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cartInfo.tipOption.equals(CartInfo.TipOption.TWENTY)) {
                    cartInfo.tipOption = CartInfo.TipOption.TWENTY;
                    cartInfo.tipRate = 20;
                } else {
                    cartInfo.tipOption = CartInfo.TipOption.NOT_SELECTED;
                    cartInfo.tipRate = 0;
                }
                updateTipButtons();
                broadcastTipChange();
            }
        });
        // Brings the selected state of all nine tip views in line with the option settled above.
        updateTipButtons();

        // The adapter wraps cartInfo.items directly, so in-place changes to that list followed by
        // notifyDataSetChanged are enough to refresh the rows.
        cartList = (ListView) rootView.findViewById(R.id.cart_list);
        cartAdapter = new CartAdapter(context, cartInfo.items);
        cartList.setAdapter(cartAdapter);

        updateTotals();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment does, across any re-creation of its view. The anonymous IntentFilter subclass
        // adds the five actions in its initializer block.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cartReceiver, new IntentFilter() { {
            addAction("com.appetizeapp.android.checkout_complete");
            addAction("com.appetizeapp.android.edit_cart");
            addAction("com.appetizeapp.android.update_cart");
            addAction("com.appetizeapp.android.update_seat_info");
            addAction("com.appetizeapp.android.tip_view");
        } });
    }

    /**
     * Re-syncs the tip selection, promo field and seat row each time the fragment comes back.
     * These may have changed while another screen such as login or the seat picker was in front.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateTipButtons();
        updatePromoCodeViews();
        updateSeatViews();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartReceiver);
        super.onDestroy();
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so all data arrives
     * through arguments instead.
     */
    public CartFragment() { }

    // Builds the item title (with mixers) or the "with ..." modifiers line for a cart row
    static String describeItem(ItemCart itemCart, boolean withName) {
        // Additional items and sub-items are each joined with ", ". A list that is null or empty
        // leaves its string null.
        String modifiers = null;
        if (itemCart.additionalItems != null && itemCart.additionalItems.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < itemCart.additionalItems.size(); i++) {
                builder.append(itemCart.additionalItems.get(i).itemName);
                if (i < itemCart.additionalItems.size() - 1) {
                    builder.append(", ");
                }
            }
            modifiers = builder.toString();
        }
        String mixers = null;
        if (itemCart.subItems != null && itemCart.subItems.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < itemCart.subItems.size(); i++) {
                builder.append(itemCart.subItems.get(i).name);
                if (i < itemCart.subItems.size() - 1) {
                    builder.append(", ");
                }
            }
            mixers = builder.toString();
        }
        // With withName, a cart row named "Soda" with sub-items Lime and Ice gives "Soda and Lime,
        // Ice". Without withName, additional items give "with Extra cheese", and a row with no
        // additional items returns null, which getView treats as hiding that line.
        if (withName) {
            return mixers != null ? itemCart.item.name + " and " + mixers : itemCart.item.name;
        } else if (modifiers != null) {
            return "with " + modifiers;
        }
        return null;
    }

    /**
     * The edit row and the rule above it appear only when there is at least one item. A null cart
     * counts as empty.
     */
    public final void updateEditCartButton(){
        if ((cartInfo != null && cartInfo.items.size() > 0)) {
            rootView.findViewById(R.id.rule).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.edit_cart_layout).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.rule).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_cart_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Visibility of the amex note depends only on the session flag shouldAmexCardReduceFee.
     */
    public final void updateAmexLabel() {
        new User(getActivity());
        if (SessionManager.getInstance(getActivity()).instance.shouldAmexCardReduceFee) {
            rootView.findViewById(R.id.amex_thanks_label).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.amex_thanks_label).setVisibility(View.GONE);
        }
    }

    /**
     * The first test groups as (a complete seat with seatRequired 2) or (seatRequired not 2). So
     * seatRequired 1 with no seat passes, while seatRequired 2 with a missing or incomplete seat
     * opens the seat picker with code 200. Inside, a counter that needs login sends a guest to
     * LoginActivity with code 3001. A venue with seats and a counter that asks for seat
     * confirmation shows a dialog. Its first button pays and its second reopens the seat picker.
     */
    final void checkout() {
        if (seatInfo != null && seatInfo.isComplete() && venue.seatRequired == 2 || venue.seatRequired != 2) {
            if ((counter.loginRequired == 1) && !User.isLoggedIn(getActivity())) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("venue_id", venue.id);
                intent.putExtra("checkout", true);
                startActivityForResult(intent, 3001);
            } else {
                if (venue.seatRequired != 0 && (counter.seatConfirmation != 0 || venue.seatRequired == 0))
                    DialogUtils.showSeatConfirmation(context, seatInfo, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            requestMobileAndPay();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, LevelActivity.class);
                            intent.putExtra("stadium", venue);
                            intent.putExtra("counter", counter);
                            intent.putExtra("checkout", true);
                            startActivityForResult(intent, 200);
                        }
                    });
                else
                    requestMobileAndPay();
            }
        } else {
            Intent intent = new Intent(context, LevelActivity.class);
            intent.putExtra("stadium", venue);
            intent.putExtra("counter", counter);
            intent.putExtra("checkout", true);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Asks for a phone number before paying. The host is passed when it implements CheckoutHost,
     * otherwise null. A non-empty number is stored as the user's mobile contact. Then user types 0
     * and 1 go through the saved login, type 2 goes to the saved card check, and any other type
     * stops here. The user field must be set before this runs.
     */
    private void requestMobileAndPay() {
        DialogUtils.CheckoutHost checkoutHost = null;
        if (getActivity() instanceof DialogUtils.CheckoutHost) {
            checkoutHost = (DialogUtils.CheckoutHost) getActivity();
        }
        if (cartInfo != null)
            DialogUtils.requestCustomerPhone(getActivity(), new DialogUtils.MobileCallback() {
                @Override
                public final void onPhoneEntered(String phone) {
                    if (phone != null && phone.length() > 0) {
                        SessionManager.getInstance(context);
                        SessionManager.storeContactDetail(context, SessionManager.StoringType.UserMobileStoringType, phone);
                    }
                    switch (user.getUserType()) {
                        case 0:
                            payWithSavedLogin();
                            break;
                        case 1:
                            payWithSavedLogin();
                            break;
                        case 2:
                            checkSavedCard();
                            break;
                        default:
                            break;
                    }
                }
            }, checkoutHost);
    }

    /**
     * With no saved login or password the order goes to GuestPaymentActivity with code 2002.
     * Otherwise the user is signed in first, and on success the new user is kept, reported to the
     * host, and checked for a saved card.
     */
    private void payWithSavedLogin() {
        String login = User.getSavedLogin(context);
        String password = User.getSavedPass(context);
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Intent guestPaymentIntent = new Intent(context, GuestPaymentActivity.class);
            guestPaymentIntent.putExtra("stadium", venue);
            guestPaymentIntent.putExtra("counter", counter);
            guestPaymentIntent.putExtra("seat_info", seatInfo);
            guestPaymentIntent.putExtra("cart_info", cartInfo);
            startActivityForResult(guestPaymentIntent, 2002);
        } else {
            if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                progressDialog = LoadingDialog.show(context, getResources().getString(R.string.please_wait));
            }

            // Signs in with the saved credentials; a failure retries through
            // loginWithSavedCredentials.
            SessionManager.logIn(null, User.getSavedLogin(context), User.getSavedPass(context), context, new User.UserCallback() {
                @Override
                public final void onUserLoaded(User user) {
                    CartFragment.this.user = user;
                    if (CartFragment.this.listener != null) {
                        CartFragment.this.listener.onUserChanged(user);
                    }
                    checkSavedCard();
                }

                @Override
                public final void onError(String message) {
                    // A failed sign-in tries once more through loginWithSavedCredentials. That
                    // path goes to the payment profile on success instead of the saved card check.
                    loginWithSavedCredentials();
                }
            });
        }
    }

    /**
     * Second sign-in attempt. On success it dismisses the dialog, updates the user and opens the
     * payment profile. On failure it puts the error message into the formatted string resource and
     * shows a retry dialog whose button does nothing. Missing credentials fall back to guest
     * payment with code 2002.
     */
    private void loginWithSavedCredentials() {
        String login = User.getSavedLogin(context);
        String password = User.getSavedPass(context);
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            SessionManager.logIn(null, login, password, context, new User.UserCallback() {
                @Override
                public final void onUserLoaded(User user) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CartFragment.this.user = user;
                    if (listener != null) {
                        listener.onUserChanged(user);
                    }
                    openPaymentProfile();
                }

                @Override
                public final void onError(String message) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    message = String.format(context.getResources().getString(R.string.appetize_quest_login_failed_at_checkout_message_format), message);
                    DialogUtils.showRetryDialog(context, message, new DialogInterface.OnClickListener(){
                        @Override
                        public final void onClick(DialogInterface dialogInterfaceOnClickListener, int i_1) {
                            /*Do nothing */
                        }
                    },null);
                }
            });
        } else {
            Intent guestPaymentIntent = new Intent(context, GuestPaymentActivity.class);
            guestPaymentIntent.putExtra("stadium", venue);
            guestPaymentIntent.putExtra("counter", counter);
            guestPaymentIntent.putExtra("seat_info", seatInfo);
            guestPaymentIntent.putExtra("cart_info", cartInfo);
            startActivityForResult(guestPaymentIntent, 2002);
        }
    }

    /**
     * Does nothing without a counter. When fastPassLane is 0 the row shows the delivery label and
     * the seat as level/section/row/seat, such as "L1/104/F/12", or "-" with no seat. Any other
     * value shows the pickup location, falling back to the pickup string when that location is
     * null or empty, and blanks the label.
     */
    private void updateSeatViews() {
        if (this.counter != null) {
            ((TextView)rootView.findViewById(R.id.label_order_delivery)).setTextColor(SessionManager.getInstance(getActivity()).settingsLoader.cartColors.seatTextColor);
            ((TextView)rootView.findViewById(R.id.seat)).setTextColor(SessionManager.getInstance(getActivity()).settingsLoader.cartColors.seatTextColor);
            if (this.counter.fastPassLane == 0) {
                ((TextView)rootView.findViewById(R.id.label_order_delivery)).setText(context.getResources().getString(R.string.label_order_delivery));
                if (seatInfo != null) {
                   ((TextView)rootView.findViewById(R.id.seat)).setText(seatInfo.levelName + "/" + seatInfo.sectionName + "/" + seatInfo.rowName + "/" + seatInfo.seatName);

                } else {
                    ((TextView)rootView.findViewById(R.id.seat)).setText("-");
                }
            } else {
                String location = this.counter.pickupLocation;
                if (location == null || location.length() == 0) {
                    location = context.getResources().getString(R.string.label_pickup);
                }
                ((TextView)rootView.findViewById(R.id.label_order_delivery)).setText("");
                ((TextView)rootView.findViewById(R.id.seat)).setText(location);
            }
        }
    }

    /**
     * The counter's promoEnabled flag decides when a counter is present, otherwise the venue's
     * flag does. With neither, the promo row is hidden. Called at view creation and whenever edit
     * mode ends, because entering edit mode hides the promo row.
     */
    final void setupPromoCode() {
        if (counter != null) {
            if (counter.promoEnabled == 1)
                rootView.findViewById(R.id.promo_layout).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.promo_layout).setVisibility(View.GONE);
        } else {
            if (venue != null && venue.promoEnabled == 1)
                rootView.findViewById(R.id.promo_layout).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.promo_layout).setVisibility(View.GONE);
        }
        ((EditText) rootView.findViewById(R.id.promo_edit_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // The apply button is visible only while the field holds at least one character.
                if (s.toString().length() > 0) {
                    rootView.findViewById(R.id.apply_promo_btn).setVisibility(View.VISIBLE);
                } else
                    rootView.findViewById(R.id.apply_promo_btn).setVisibility(View.GONE);
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });

        rootView.findViewById(R.id.apply_promo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A null or empty cart only shows an error. Otherwise applyPromoCode either clears
                // the applied code or sends the typed one.
                if (cartInfo == null || cartInfo.items == null || cartInfo.items.size() <= 0) {
                    DialogUtils.showErrorAlert(getActivity(), "There are no items in cart. Please add some items to use promo code");
                } else {
                    applyPromoCode();
                }
            }
        });
    }

    // Clears an applied promo code, or sends the entered one to be applied
    final void applyPromoCode() {
        // Clearing happens locally with no request. The code is removed from the cart, the field
        // is unlocked, and the update_cart broadcast plus updateTotals remove the discount from
        // the totals.
        if (isPromoCodeApplied()) {
            cartInfo.clearPromoCode();
            updatePromoCodeViews();
            broadcastCartUpdate();
            updateTotals();
        } else {
            if (((EditText) rootView.findViewById(R.id.promo_edit_text)).getText().length() == 0)
                Toast.makeText(context, R.string.promo_code_applying_empty_warning, Toast.LENGTH_LONG).show();
            else {
                // Shows the spinner before the asynchronous request. PromoCodeCallback hides it on
                // both success and error.
                rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                cartInfo.applyPromoCode(context, ((EditText) rootView.findViewById(R.id.promo_edit_text)).getText().toString(), new PromoCodeCallback(this));
            }
        }
    }

    /**
     * The sending fragment also receives this broadcast. Its receiver then redraws the edit row,
     * notifies the host and recomputes the totals.
     */
    final void broadcastCartUpdate() {
        Intent intent = new Intent("com.appetizeapp.android.update_cart");
        intent.putExtra("cart_info", cartInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Delivered back to this fragment as well. The receiver re-reads the seat from the intent,
     * redraws the seat row and calls onSeatChanged.
     */
    private void broadcastSeatInfo() {
        Intent intent = new Intent("com.appetizeapp.android.update_seat_info");
        intent.putExtra("seat_info", seatInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastTipChange() {
        Intent intent = new Intent("com.appetizeapp.android.tip_view");
        intent.putExtra("cart_info", cartInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each branch sets all nine tip views: the frame, the percent label and the amount label for
     * each of the three buttons. Exactly one group ends up selected for TEN, FIFTEEN or TWENTY,
     * and none for NOT_SELECTED. A tip option matching none of these leaves the states as they
     * were.
     */
    final void updateTipButtons() {
        if (cartInfo.tipOption.equals (CartInfo.TipOption.TEN)) {
            rootView.findViewById(R.id.layout_btn_tip_10).setSelected(true);
            rootView.findViewById(R.id.btn_tip_10).setSelected(true);
            rootView.findViewById(R.id.actual_tip_1).setSelected(true);
            rootView.findViewById(R.id.layout_btn_tip_15).setSelected(false);
            rootView.findViewById(R.id.btn_tip_15).setSelected(false);
            rootView.findViewById(R.id.actual_tip_2).setSelected(false);
            rootView.findViewById(R.id.layout_btn_tip_20).setSelected(false);
            rootView.findViewById(R.id.btn_tip_20).setSelected(false);
            rootView.findViewById(R.id.actual_tip_3).setSelected(false);
        } else if (cartInfo.tipOption.equals(CartInfo.TipOption.FIFTEEN)) {
            rootView.findViewById(R.id.layout_btn_tip_10).setSelected(false);
            rootView.findViewById(R.id.btn_tip_10).setSelected(false);
            rootView.findViewById(R.id.actual_tip_1).setSelected(false);
            rootView.findViewById(R.id.layout_btn_tip_15).setSelected(true);
            rootView.findViewById(R.id.btn_tip_15).setSelected(true);
            rootView.findViewById(R.id.actual_tip_2).setSelected(true);
            rootView.findViewById(R.id.layout_btn_tip_20).setSelected(false);
            rootView.findViewById(R.id.btn_tip_20).setSelected(false);
            rootView.findViewById(R.id.actual_tip_3).setSelected(false);
        } else if (cartInfo.tipOption.equals(CartInfo.TipOption.TWENTY)) {
            rootView.findViewById(R.id.layout_btn_tip_10).setSelected(false);
            rootView.findViewById(R.id.btn_tip_10).setSelected(false);
            rootView.findViewById(R.id.actual_tip_1).setSelected(false);
            rootView.findViewById(R.id.layout_btn_tip_15).setSelected(false);
            rootView.findViewById(R.id.btn_tip_15).setSelected(false);
            rootView.findViewById(R.id.actual_tip_2).setSelected(false);
            rootView.findViewById(R.id.layout_btn_tip_20).setSelected(true);
            rootView.findViewById(R.id.btn_tip_20).setSelected(true);
            rootView.findViewById(R.id.actual_tip_3).setSelected(true);
        } else if (cartInfo.tipOption.equals(CartInfo.TipOption.NOT_SELECTED)) {
            rootView.findViewById(R.id.layout_btn_tip_10).setSelected(false);
            rootView.findViewById(R.id.btn_tip_10).setSelected(false);
            rootView.findViewById(R.id.actual_tip_1).setSelected(false);
            rootView.findViewById(R.id.layout_btn_tip_15).setSelected(false);
            rootView.findViewById(R.id.btn_tip_15).setSelected(false);
            rootView.findViewById(R.id.actual_tip_2).setSelected(false);
            rootView.findViewById(R.id.layout_btn_tip_20).setSelected(false);
            rootView.findViewById(R.id.btn_tip_20).setSelected(false);
            rootView.findViewById(R.id.actual_tip_3).setSelected(false);
        }
    }

    /**
     * The labels read "Checkout as" plus the user's email only when the user is signed in and the
     * session enables the email button. That path reads user.email, so user must be set whenever a
     * login exists. The layout weights share one row: 1 and 1 with an 8 dp gap when both buttons
     * show, and weight 2 for a single button.
     */
    public final void updateCheckoutButtons() {
        if (User.isLoggedIn(getActivity()) && SessionManager.getInstance(getActivity()).instance.shouldShowEmailButtonOnConfirmationScreen) {
            ((TextView) rootView.findViewById(R.id.checkout_label)).setText("Checkout as");
            ((TextView) rootView.findViewById(R.id.checkout_email_label)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.checkout_email_label)).setText(user.email);
        } else {
            ((TextView) rootView.findViewById(R.id.checkout_label)).setText("Checkout");
            ((TextView) rootView.findViewById(R.id.checkout_email_label)).setVisibility(View.GONE);
        }
        if (User.isLoggedIn(getActivity())) {
            if (SessionManager.getInstance(getActivity()).instance.shouldUseAppetizeLoginOnCheckout) {
                Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                btnSignin.setText(R.string.signout);
                btnSignin.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                param.weight = 1f;
                btnSignin.setLayoutParams(param);

                LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                llCheckout.setVisibility(View.VISIBLE);
                paramCheckout.weight = 1f;
                paramCheckout.leftMargin = AppUtils.dipToPx(8, getActivity());
                llCheckout.setLayoutParams(paramCheckout);
            } else {
                Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                btnSignin.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                param.weight = 0f;
                btnSignin.setLayoutParams(param);

                LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                llCheckout.setVisibility(View.VISIBLE);
                paramCheckout.weight = 2f;
                paramCheckout.leftMargin = 0;
                llCheckout.setLayoutParams(paramCheckout);
            }
        } else {
            // A guest at a counter that requires login sees only the sign-in button across the
            // full row, and checkout is hidden.
            if (counter != null && counter.loginRequired == 1) {
                Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                btnSignin.setText(R.string.signin);
                btnSignin.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                param.weight = 2f;
                btnSignin.setLayoutParams(param);

                LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                llCheckout.setVisibility(View.GONE);
                paramCheckout.leftMargin = 0;
                paramCheckout.weight = 0f;
                llCheckout.setLayoutParams(paramCheckout);
            } else {
                // A guest at a counter without required login sees sign-in beside checkout only
                // when the session enables the login-at-checkout option.
                if (!SessionManager.getInstance(context).instance.shouldUseAppetizeLoginOnCheckout) {
                    Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                    btnSignin.setText(R.string.signin);
                    btnSignin.setVisibility(View.GONE);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                    param.weight = 0f;
                    btnSignin.setLayoutParams(param);

                    LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                    LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                    llCheckout.setVisibility(View.VISIBLE);
                    paramCheckout.weight = 2f;
                    paramCheckout.leftMargin = 0;
                    llCheckout.setLayoutParams(paramCheckout);
                } else {
                    Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                    btnSignin.setText(R.string.signin);
                    btnSignin.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                    param.weight = 1f;
                    btnSignin.setLayoutParams(param);

                    LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                    LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                    llCheckout.setVisibility(View.VISIBLE);
                    paramCheckout.weight = 1f;
                    paramCheckout.leftMargin = AppUtils.dipToPx(8, getActivity());
                    llCheckout.setLayoutParams(paramCheckout);
                }
            }
        }
        // Runs after the block above and sets both buttons again. A signed-in user gets the
        // sign-out button only when shouldShowLogoutButtonAtCheckout is set. A guest gets checkout
        // alone at full width.
        if (User.isLoggedIn(getActivity())) {
            if (SessionManager.getInstance(getActivity()).instance.shouldShowLogoutButtonAtCheckout) {
                Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                btnSignin.setText(R.string.signout);
                btnSignin.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                param.weight = 1f;
                btnSignin.setLayoutParams(param);

                LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                llCheckout.setVisibility(View.VISIBLE);
                paramCheckout.weight = 1f;
                paramCheckout.leftMargin = AppUtils.dipToPx(8, getActivity());
                llCheckout.setLayoutParams(paramCheckout);
            } else {
                Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
                btnSignin.setText(R.string.signin);
                btnSignin.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
                param.weight = 0f;
                btnSignin.setLayoutParams(param);

                LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
                LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
                llCheckout.setVisibility(View.VISIBLE);
                paramCheckout.weight = 2f;
                paramCheckout.leftMargin = 0;
                llCheckout.setLayoutParams(paramCheckout);
            }
        } else {
            Button btnSignin = (Button) rootView.findViewById(R.id.btn_login);
            btnSignin.setText(R.string.signin);
            btnSignin.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSignin.getLayoutParams();
            param.weight = 0f;
            btnSignin.setLayoutParams(param);

            LinearLayout llCheckout = (LinearLayout) rootView.findViewById(R.id.btn_checkout);
            LinearLayout.LayoutParams paramCheckout = (LinearLayout.LayoutParams) llCheckout.getLayoutParams();
            llCheckout.setVisibility(View.VISIBLE);
            paramCheckout.weight = 2f;
            paramCheckout.leftMargin = 0;
            llCheckout.setLayoutParams(paramCheckout);
        }
    }

    /**
     * Requires a non-null user. A saved card is offered in a dialog: accepting orders with null
     * card data, so the saved card is charged, and declining opens the payment profile. With no
     * saved card the payment profile opens directly. Either way a visible loading dialog is
     * dismissed first.
     */
    private void checkSavedCard() {
        if (!TextUtils.isEmpty(user.creditCard)) {
            if (progressDialog != null)
                progressDialog.dismiss();
            String creditCard = user.creditCard;
            DialogUtils.showUseSavedCardDialog(context, creditCard, new DialogUtils.CheckoutCallback() {
                @Override
                public final void onPositive() {
                    placeOrder(null, null);
                }

                @Override
                public final void onNegative() {
                    openPaymentProfile();
                }
            });

        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            openPaymentProfile();
        }
    }

    /**
     * Opens the payment profile with code 1001. An OK result returns "creditCard" and
     * "expiration_date", which onActivityResult passes to placeOrder.
     */
    final void openPaymentProfile() {
        Intent intent = new Intent(context, PaymentProfileActivity.class);
        intent.putExtra("stadium", venue);
        intent.putExtra("counter", counter);
        intent.putExtra("seat_info", seatInfo);
        intent.putExtra("cart_info", cartInfo);
        intent.putExtra("com.appetizeapp.android.intent_get_card", false);
        intent.putExtra("checkout", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * The card type is detected only for a non-empty number, and is null when the number is
     * unrecognized. The cart then submits the order with the card number, expiry and type, all
     * null for a saved card.
     */
    final void placeOrder(final String cardNumber, final String expirationDate) {
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = LoadingDialog.show(context, getString(R.string.please_wait));
        }

        final String cardType = cardNumber != null && cardNumber.length() > 0 && AppUtils.CardType.detectCardType(cardNumber) != null
                ? AppUtils.CardType.detectCardType(cardNumber).toString() : null;

        cartInfo.submitCheckout(context, cardNumber, expirationDate, cardType, new CartInfo.CartCallback() {
            @Override
            public final void onSuccess() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (SessionManager.getInstance(context).eventTracker != null) {
                    CheckoutEventDescriptor dscr = new CheckoutEventDescriptor();
                    dscr.total = cartInfo.calculateTotal(getActivity(), false, null).doubleValue();
                    dscr.endMillis = Long.valueOf(user.userId);
                    dscr.startMillis = counter.counterId;
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dscr.label = sdf.format(date);
                }
                // Clears the stored promo code after an order, so updatePromoCodeViews does not
                // refill it into the field for the next cart.
                Prefs.putString(context, "promo_code", "");
                Intent intent = new Intent(context, ConfirmationActivity.class);
                // Only the last four digits are kept. For example, 4111111111111111 is saved as
                // "XXXX1111" with the detected card type.
                if (cardNumber != null && cardNumber.length() > 0) {
                    user.cardType = cardType;
                    user.creditCard = "XXXX" + cardNumber.substring(cardNumber.length() - 4);
                }
                if (expirationDate != null && expirationDate.length() > 0)
                    user.expirationDate = expirationDate;
                // The secondary email and mobile entered during checkout are copied onto the user,
                // if non-empty, before it is saved to preferences.
                SessionManager.getInstance(context);
                String secondaryEmail = SessionManager.getContactDetail(context, SessionManager.StoringType.UserEmailStoringType);
                SessionManager.getInstance(context);
                String mobileNo = SessionManager.getContactDetail(context, SessionManager.StoringType.UserMobileStoringType);
                if (secondaryEmail != null && secondaryEmail.length() > 0)
                    user.secondaryEmail = secondaryEmail;
                if (mobileNo != null && mobileNo.length() > 0)
                    user.mobile = mobileNo;
                user.saveToPreferences(getActivity());
                intent.putExtra("stadium", venue);
                intent.putExtra("counter", counter);
                intent.putExtra("seat_info", seatInfo);
                intent.putExtra("cart_info", cartInfo);
                intent.putExtra("USER", user);
                // The confirmation screen is started before completeCheckout resets the cart, so
                // it receives the cart as ordered.
                startActivity(intent);
                completeCheckout();
                if (listener != null) {
                    listener.onOrderPlaced();
                }
            }

            @Override
            public final void onError(String errorMsg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showRetryDialog(context, errorMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The alert's confirm button retries with the same card data as the
                        // failed attempt; null card data means the saved card.
                        placeOrder(cardNumber, expirationDate);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        listener.closeCart();
                    }
                });
            }
        });
    }

    /**
     * Empties the cart. Stored credentials are cleared only for user type 1. The checkout_complete
     * broadcast then makes every receiver, this one included, reset and redraw.
     */
    private void completeCheckout() {
        cartInfo.reset();
        if (user != null)
            if (user.getUserType() == 1) {
                User.clearCredentials(context);
            }
        Intent intent = new Intent("com.appetizeapp.android.checkout_complete");
        intent.putExtra("cart_info", cartInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * With no counter, the convenience line keeps its state from the layout. With fee set to 1 it
     * shows "+ " plus the counter's fee text when present. Otherwise it shows a percent or dollar
     * string; for example, a fee of 2.5 in percent mode becomes "2.5%" inside the
     * convenience_percent string.
     */
    public final void updateTotals() {
        if (counter != null) {
            if (counter.fee == 1) {
                ((TextView) rootView.findViewById(R.id.convenience)).setVisibility(View.VISIBLE);
                if (counter.fee == 1) {
                    if (counter.convinceFee > 0) {

                        if (counter.feeText != null && counter.feeText.length() > 0) {
                            ((TextView) rootView.findViewById(R.id.convenience)).setText("+ " + counter.feeText);
                        } else {
                            if (counter.feeInPercent == 1) {
                                String text = context.getString(R.string.convenience_percent, percentFormat.format(counter.convinceFee));
                                ((TextView) rootView.findViewById(R.id.convenience)).setText(text);
                            } else {
                                String text = context.getString(R.string.convenience_dollar, String.valueOf(counter.convinceFee));
                                ((TextView) rootView.findViewById(R.id.convenience)).setText(text);
                            }
                        }
                    }
                }
            } else
                ((TextView) rootView.findViewById(R.id.convenience)).setVisibility(View.GONE);
        }

        // The tax row appears only for a positive collected tax rate. It is formatted with an
        // English locale as dollars with two decimals, so 1.5 shows as "$1.50" on any device
        // locale.
        if (counter != null && counter.collectedTaxRate > 0) {
            rootView.findViewById(R.id.tax_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tax)).setText(String.format(Locale.ENGLISH, "$%.2f", cartInfo.calculateTax(getActivity(), true)));
        } else
            rootView.findViewById(R.id.tax_layout).setVisibility(View.GONE);

        // The fee row needs fee set to 1 and a positive fee amount, matching the convenience line
        // above.
        if (counter != null && counter.fee == 1 && counter.convinceFee > 0) {
            rootView.findViewById(R.id.fee_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.fee)).setText(String.format(Locale.ENGLISH, "$%.2f", cartInfo.calculateFee(getActivity(), true, null)));
        } else
            rootView.findViewById(R.id.fee_layout).setVisibility(View.GONE);

        // The main total uses the non-grand total. The three tip labels show
        // PriceFormatter.applyPercent of the subtotal with 10, 15 and 20, and the same text goes
        // to the host through onTotalChanged.
        String text = formatTotal(false);
        ((TextView) rootView.findViewById(R.id.total)).setText(text);
        ((TextView) rootView.findViewById(R.id.actual_tip_1)).setText((String.valueOf(PriceFormatter.dollarFormat.format(PriceFormatter.applyPercent(cartInfo.subtotal, new BigDecimal(10))))));
        ((TextView) rootView.findViewById(R.id.actual_tip_2)).setText((String.valueOf(PriceFormatter.dollarFormat.format(PriceFormatter.applyPercent(cartInfo.subtotal, new BigDecimal(15))))));
        ((TextView) rootView.findViewById(R.id.actual_tip_3)).setText((String.valueOf(PriceFormatter.dollarFormat.format(PriceFormatter.applyPercent(cartInfo.subtotal, new BigDecimal(20))))));
        if (listener != null) {
            listener.onTotalChanged(text);
        }
    }

    /**
     * false returns calculateTotal with its flag set to true, which is what the main total and the
     * edit footer's first value show. true returns calculateGrandTotal, which the plus and minus
     * buttons show during editing. The starting zero is replaced in both branches.
     */
    final String formatTotal(boolean grandTotal) {
        BigDecimal value = new BigDecimal(0);
        if (!grandTotal) {
            value = cartInfo.calculateTotal(getActivity(), true, null);
        } else {
            value = cartInfo.calculateGrandTotal(getActivity());
        }
        String text = PriceFormatter.dollarFormat.format(value);
        return text;
    }
    //CHECK PROMO CODE APPLIED
    final boolean isPromoCodeApplied() {
        if (cartInfo != null)
            return cartInfo.hasPromoApplied();
        else
            return false;
    }
    //UPDATE PROMO CODE VIEWS
    public final void updatePromoCodeViews() {
        ((EditText) rootView.findViewById(R.id.promo_edit_text)).setText(cartInfo.promoCode);
        if (isPromoCodeApplied()) {
            rootView.findViewById(R.id.promo_edit_text).setEnabled(false);
            ((Button) rootView.findViewById(R.id.apply_promo_btn)).setText(R.string.promo_code_clear_button_text);
            rootView.findViewById(R.id.discount).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.promo_edit_text).setEnabled(true);
            if (User.isLoggedIn(context)){
                String s = Prefs.getString(context, "promo_code", "");
                if(s != null && s.length() > 0){
                    ((EditText) rootView.findViewById(R.id.promo_edit_text)).setText(s);
                }else if (SessionManager.getInstance(context).defaultPromoCode != null && SessionManager.getInstance(context).defaultPromoCode.length() > 0){
                    ((EditText) rootView.findViewById(R.id.promo_edit_text)).setText(SessionManager.getInstance(context).defaultPromoCode);
                }
            }else if (SessionManager.getInstance(context).defaultPromoCode != null && SessionManager.getInstance(context).defaultPromoCode.length() > 0){
                ((EditText) rootView.findViewById(R.id.promo_edit_text)).setText(SessionManager.getInstance(context).defaultPromoCode);
            }
            ((Button) rootView.findViewById(R.id.apply_promo_btn)).setText(R.string.promo_code_apply_button_text);
            rootView.findViewById(R.id.discount).setVisibility(View.GONE);
        }
        BigDecimal discountAmount = cartInfo.getTotalDiscount();
        String discount = "";
        if (discountAmount != null) {
            discount = PriceFormatter.dollarFormat.format(discountAmount);
        }
        ((TextView) rootView.findViewById(R.id.discount)).setText("-" + discount);
    }

    /**
     * Adapter over the same list object as cartInfo.items. The layout resource passed to super is
     * 0 because getView inflates row_cart_item itself.
     */
    public final class CartAdapter extends ArrayAdapter<ItemCart> {
        private LayoutInflater inflater;
        private Context context;

        public CartAdapter(Context context, ArrayList<ItemCart> items) {
            super(context, 0, items);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are recycled through the view holder, so every text, visibility and click listener
         * is set again on each bind. Otherwise a reused row would keep the previous item's state.
         * The listeners capture this position.
         */
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_cart_item, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.itemName.setTextColor(SessionManager.getInstance(CartFragment.this.context).settingsLoader.listColors.titleColor);
            Item item = getItem(position).item;
            holder.itemName.setText(describeItem(getItem(position), true));
            String additional = describeItem(getItem(position), false);
            if (additional != null && additional.length() > 0) {
                holder.additionalItems.setVisibility(View.VISIBLE);
                holder.additionalItems.setText(additional);
            } else {
                holder.additionalItems.setVisibility(View.GONE);
            }
            // Row cost is unit total price times the committed quantity, rounded to two places.
            // For example, 4.25 × 3 gives "$12.75". It does not follow pending edits, while
            // countLabel shows the pending sortOrder.
            double cost = getItem(position).getTotalPrice() * getItem(position).quantity;
            holder.itemCost.setText("$" + String.format("%.2f", cost));
            holder.itemCount.setText("" + getItem(position).quantity);
            holder.itemCount.setTextColor(SessionManager.getInstance(CartFragment.this.context).settingsLoader.cartColors.itemCountColor);
            holder.countLabel.setText("" + getItem(position).sortOrder);

            // A non-mixer with images shows its first image. A mixer shows its icon URL, or a
            // blank bottle when that URL is missing. Anything else uses the icon from item.image.
            if (item.images != null && item.images.size() > 0 && !item.type.equals("MIXER")) {
                ImageLoaderUtils.displayImage(CartFragment.this.context, item.images.get(0).image, holder.itemImage, 0);
            } else if (item.type.equals("MIXER")) {
                if (item.mixerIconUrl != null && item.mixerIconUrl.length() > 0) {
                    ImageLoaderUtils.displayImage(CartFragment.this.context, item.mixerIconUrl, holder.itemImage, 0);
                } else {
                    holder.itemImage.setImageResource(R.drawable.blank_bottle_yellow);
                }
            } else {
                holder.itemImage.setImageDrawable(AppUtils.loadIconDrawable(item.image, CartFragment.this.context));
            }
            if (isEditing){
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.addRemoveButtons.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
                holder.addRemoveButtons.setVisibility(View.GONE);
            }
            final TextView countLabel = holder.countLabel;
            // Raises only the pending count and shows the grand total in the edit footer. The
            // quantity is unchanged until Update.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = getItem(position).sortOrder + 1;
                    getItem(position).sortOrder = current;
                    countLabel.setText(String.valueOf(current));
                    String text = formatTotal(true);
                    ((TextView) rootView.findViewById(R.id.total_on_edit)).setText(text);
                }
            });
            // The pending count never goes below 0. From 1 one press gives 0, and a further press
            // stays at 0. Rows left at 0 are removed on Update.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = getItem(position).sortOrder - 1;
                    getItem(position).sortOrder = current;
                    if (current <= 0) {
                        countLabel.setText("0");
                        getItem(position).sortOrder = 0;
                    } else {
                        countLabel.setText(String.valueOf(current));
                    }
                    String text = formatTotal(true);
                    ((TextView) rootView.findViewById(R.id.total_on_edit)).setText(text);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        private final class ItemViewHolder {
            public TextView itemName;
            public TextView itemCost;
            public TextView itemCount;
            public TextView additionalItems;
            public ImageView itemImage;
            public View dividerView;
            public LinearLayout addRemoveButtons;
            public ImageButton addButton;
            public ImageButton removeButton;
            public TextView countLabel;

            public ItemViewHolder(View view) {
                itemName = (TextView) view.findViewById(R.id.item_name);
                itemCost = (TextView) view.findViewById(R.id.item_cost);
                itemCount = (TextView) view.findViewById(R.id.item_count);
                additionalItems = (TextView) view.findViewById(R.id.additional_items);
                itemImage = (ImageView) view.findViewById(R.id.item_image);
                dividerView = view.findViewById(R.id.view11);
                addRemoveButtons = (LinearLayout) view.findViewById(R.id.add_remove_btns);
                addButton = (ImageButton) view.findViewById(R.id.list_btn_add);
                removeButton = (ImageButton) view.findViewById(R.id.list_btn_remove);
                countLabel = (TextView) view.findViewById(R.id.label_count);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login with code 3001 may return without data, so only that code is let through with null
        // data. Every other branch reads data, and they run only when data is non-null.
        if (data != null || requestCode == 3001) {
            // After the payment profile returns a card, the button row, amex label and totals are
            // refreshed, then the order is placed with that card.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                String creditCard = data.getStringExtra("creditCard");
                String expiryDate = data.getStringExtra("expiration_date");
                updateCheckoutButtons();
                updateAmexLabel();
                updateTotals();
                placeOrder(creditCard, expiryDate);
            } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                final SeatInfo seatResult = data.getParcelableExtra("seat_info");
                final Counter counterResult = data.getParcelableExtra("counter");
                // A seat at a different counter clears the cart. The dialog lets the user keep the
                // old counter, or adopt the new counter and seat, notify the host and reload
                // items. Once the items load, the new venue is set, the cart is reset and the
                // totals are redrawn. This comparison dereferences the current counter.
                if (counterResult != null && counterResult.counterId != counter.counterId) {
                    // The theme wrapper gives the alert an AppCompat light style regardless of the
                    // activity theme.
                    Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialog_AppCompat_Light)).setTitle(R.string.warning).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            counter = counterResult;
                            seatInfo = seatResult;
                            broadcastSeatInfo();
                            cartInfo.counter = counter;
                            if (listener != null) {
                                listener.onCounterChanged(counter);
                                listener.onSeatChanged(seatResult);
                            }
                            if (activityCallback != null) {
                                activityCallback.onSelected(new MainActivity.ItemsLoadedListener() {
                                    @Override
                                    public final void onItemsLoaded(Venue stadium, ArrayList<Item> items) {
                                        venue = stadium;
                                        cartInfo.reset();
                                        cartAdapter.notifyDataSetChanged();
                                        if (listener != null) {
                                            listener.onCartUpdated(cartInfo);
                                        }
                                        updateTotals();
                                        activityCallback.onToggled(true);
                                    }
                                });
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setMessage("Your cart will be cleared when you change the vendor.").create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    // A seat at the same counter is simply adopted and broadcast, then checkout
                    // continues to the phone prompt, or to login when loginRequired is set.
                    seatInfo = seatResult;
                    broadcastSeatInfo();
                    if (!loginRequired) {
                        requestMobileAndPay();
                    } else {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("venue_id", String.valueOf(venue.id));
                        startActivity(loginIntent);
                    }
                }
            } else if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
                // Guest payment has already placed the order. Its returned user, card type and
                // cart go straight to the confirmation screen, then the cart is completed and
                // closed.
                user = data.getParcelableExtra("USER");
                String cardType = data.getStringExtra("card_type");
                CartInfo returnedCartInfo = data.getParcelableExtra("cart_info");
                Intent confirmationIntent = new Intent(context, ConfirmationActivity.class);
                confirmationIntent.putExtra("stadium", venue);
                confirmationIntent.putExtra("counter", counter);
                confirmationIntent.putExtra("seat_info", seatInfo);
                confirmationIntent.putExtra("cart_info", returnedCartInfo);
                confirmationIntent.putExtra("card_type", cardType);
                startActivity(confirmationIntent);
                completeCheckout();
                if (listener != null) {
                    listener.closeCart();
                }
            } else if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
                // After a successful login the user-dependent views are redrawn, and a non-empty
                // cart goes back through checkout from the start.
                updateCheckoutButtons();
                updateAmexLabel();
                updateTotals();
                if (cartInfo != null && !cartInfo.isEmpty()) {
                    checkout();
                }
            }
        }
        // The superclass is called for every request code, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Host callbacks. onCounterChanged follows a vendor change and onUserChanged follows a
     * sign-in. onTotalChanged comes from updateTotals, and onCartInfoChanged from a tip change.
     * onSeatChanged follows a seat update and onCartUpdated follows the other cart broadcasts.
     * closeCart ends guest checkout or a cancelled retry, and onOrderPlaced follows a card order.
     */
    public interface CartListener {
        void onCounterChanged(Counter counter);

        void onUserChanged(User user);

        void onTotalChanged(String total);

        void onCartInfoChanged(CartInfo cartInfo);

        void onSeatChanged(SeatInfo seatInfo);

        void onCartUpdated(CartInfo cartInfo);

        void closeCart();

        void onOrderPlaced();
    }
}
