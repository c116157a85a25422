/*
 * Shows the receipt screen after an order is placed, filled from the venue, counter, seat and cart
 * objects passed in the launching intent. onCreate runs once and sets up everything: it themes the
 * toolbar, picks the card logo, and shows either a seat-delivery line or a pickup line. It then
 * works out the promo strike-through price, bundle savings and final total, and wires the Done and
 * email buttons. The cart's items go to the inner CartAdapter, whose rows use the static
 * getItemText helper for their name lines. SessionManager supplies both the theme colours and the
 * feature flags that hide or show sections.
 */
package com.valtetro.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.card.EmailConfirmListener;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

public class ConfirmationActivity extends BaseActivity {
    private Venue venue;
    private Counter counter;
    /**
     * Package-private and read again inside the email button's click listener, so it must stay
     * assigned after onCreate for that handler to work.
     */
    CartInfo cartInfo = null;
    private SeatInfo seatInfo;
    private ListView listView;
    private CartAdapter adapter;
    /**
     * Card type from the intent extra, used only for the displayed total; the logo uses the cart's
     * own card type through a local of the same name.
     */
    private String cardType;

    // Builds either the item name line (joined with linked items) or the "with ..." line of additional items.
    private static String getItemText(ItemCart cartItem, boolean withName) {
        String text = null;
        StringBuilder additionalBuilder = new StringBuilder();
        StringBuilder linkedBuilder = new StringBuilder();
        String additionalTexts;
        // Names are joined with ", " only between entries, so ["Ice", "Lime"] becomes "Ice, Lime"
        // with no trailing separator; an empty or null list leaves the text null rather than
        // empty.
        if (cartItem.additionalItems != null && cartItem.additionalItems.size() > 0) {
            for (int i = 0; i < cartItem.additionalItems.size(); i++) {
                additionalBuilder.append(cartItem.additionalItems.get(i).itemName);
                if (i < cartItem.additionalItems.size() - 1) {
                    additionalBuilder.append(", ");
                }
            }
            additionalTexts = additionalBuilder.toString();
        } else {
            additionalTexts = null;
        }
        String linkedTexts;
        if (cartItem.subItems != null && cartItem.subItems.size() > 0) {
            for (int i = 0; i < cartItem.subItems.size(); i++) {
                linkedBuilder.append(cartItem.subItems.get(i).name);
                if (i < cartItem.subItems.size() - 1) {
                    linkedBuilder.append(", ");
                }
            }
            linkedTexts = linkedBuilder.toString();
        } else {
            linkedTexts = null;
        }
        // With withName true the result is never null: for item "Burger" with sub-items ["Fries",
        // "Soda"] it is "Burger and Fries, Soda". With withName false it is "with ..." or null
        // when there are no additional items.
        if (withName) {
            text = linkedTexts != null ? cartItem.item.name + " and " + linkedTexts : cartItem.item.name;
        } else if (additionalTexts != null) {
            text = "with " + additionalTexts;
        }
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation);

        // Keys must match those the launcher uses; venue, counter and cartInfo are dereferenced
        // below without null checks, so all three extras are required, while seat_info may be
        // absent.
        counter = getIntent().getParcelableExtra("counter");
        venue = getIntent().getParcelableExtra("stadium");
        seatInfo = getIntent().getParcelableExtra("seat_info");
        cartInfo = getIntent().getParcelableExtra("cart_info");
        cardType = getIntent().getStringExtra("card_type");

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        // Colours come from the session's action-bar theme; the toolbar's menu, cart and login
        // buttons are hidden so only the confirmation label shows.
        findViewById(R.id.main_root).setBackgroundColor(
                SessionManager.getInstance(this).settingsLoader.actionBarTheme.secondaryBackgroundColor);
        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.label_order_confirmation).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.label_order_confirmation)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.actionBarTheme.textColor);
        applyActionBarTheme();
        // A missing or empty image URL is passed on as null, with the same stub drawable given in
        // both calls.
        if (venue.imageUrl != null && venue.imageUrl.length() > 0) {
            ImageLoaderUtils.displayImage(this, venue.imageUrl,
                    (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        } else {
            ImageLoaderUtils.displayImage(this, null, (ImageView) findViewById(R.id.venue_image),
                    R.drawable.event_stub);
        }
        // The header block with the venue image is shown or hidden by a per-instance setting.
        if (SessionManager.getInstance(this).instance.shouldShowConfirmationScreenHeader) {
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_layout).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.orderId)).setText(cartInfo.confirmationCode);
        ((TextView) findViewById(R.id.card_number)).setText("" + cartInfo.cardLastFour);
        // This local shadows the cardType field, so the logo follows the type stored on the cart,
        // not the one from the intent.
        String cardType = cartInfo.cardType;
        User usr = new User(this);

        if (cardType != null && cardType.length() > 0) {
            ((ImageView) findViewById(R.id.card_logo)).setVisibility(View.VISIBLE);

            // Branches are tested in order with case-insensitive matching and the first match sets
            // the logo; "MASTER" is accepted as an extra alias, and any type that matches no
            // branch hides the logo.
            if (cardType.equalsIgnoreCase(AppUtils.CardType.MASTERCARD.toString()) || cardType
                    .equalsIgnoreCase("MASTER")) {
                ((ImageView) findViewById(R.id.card_logo)).setBackgroundResource(
                        R.drawable.mastercard);
            } else if (AppUtils.CardType.isAmex(cardType)) {
                ((ImageView) findViewById(R.id.card_logo)).setBackgroundResource(R.drawable.amex);
            } else if (cardType.equalsIgnoreCase(AppUtils.CardType.VISA.toString())) {
                ((ImageView) findViewById(R.id.card_logo)).setBackgroundResource(R.drawable.visa);
            } else if (cardType.equalsIgnoreCase(AppUtils.CardType.DINERS_CLUB.toString())) {
                ((ImageView) findViewById(R.id.card_logo)).setBackgroundResource(
                        R.drawable.diners_club);
            } else if (cardType.equalsIgnoreCase(AppUtils.CardType.DINERS_CLUB.toString())) {
                ((ImageView) findViewById(R.id.card_logo)).setBackgroundResource(
                        R.drawable.discover);
            } else if (cardType.equalsIgnoreCase(AppUtils.CardType.JCB.toString())) {
                ((ImageView) findViewById(R.id.card_logo)).setBackgroundResource(R.drawable.jcb);
            } else {
                ((ImageView) findViewById(R.id.card_logo)).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) findViewById(R.id.card_logo)).setVisibility(View.GONE);
        }
        // A fastPassLane of 0 means delivery to the seat; any other value switches the screen to
        // pickup mode and hides the delivery and seat lines.
        if (counter.fastPassLane == 0) {
            // For waitMinutes = 15 the delivery_time resource is formatted with 15; zero or
            // negative waits fall back to a fixed label.
            if (counter.waitMinutes > 0) {
                String deliveryText = String.format(
                        getResources().getString(R.string.delivery_time), counter.waitMinutes);
                ((TextView) findViewById(R.id.deliveryTime)).setText(deliveryText);
            } else {
                String deliveryText = "Delivering to";
                ((TextView) findViewById(R.id.deliveryTime)).setText(deliveryText);
            }
            ((TextView) findViewById(R.id.seat)).setVisibility(View.VISIBLE);
            // Seat text joins four parts with "/", for example "L1/101/C/5". Without seat info the
            // delivery line stays visible only when a positive wait is shown.
            if (seatInfo != null) {
                ((TextView) findViewById(R.id.seat)).setText(
                        seatInfo.levelName + "/" + seatInfo.sectionName + "/" + seatInfo.rowName
                                + "/" + seatInfo.seatName);
            } else {
                if (counter.waitMinutes > 0) {
                    ((TextView) findViewById(R.id.deliveryTime)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.deliveryTime)).setVisibility(View.GONE);
                }
            }
            ((TextView) findViewById(R.id.pickup_info)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.pickup_info)).setVisibility(View.VISIBLE);
            // With no pickup location the label keeps whatever text the layout gave it.
            if (counter.pickupLocation != null && counter.pickupLocation.length() > 0) {
                ((TextView) findViewById(R.id.pickup_info)).setText(
                        "Pickup at: " + counter.pickupLocation);
            }
            ((TextView) findViewById(R.id.deliveryTime)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.seat)).setVisibility(View.GONE);
        }

        if (cartInfo != null) {
            boolean isAmexCard=AppUtils.CardType.isAmex(cartInfo.cardType);

        }
        // When the fee-waiver flag is on, the waived fee is shown as a percent or a dollar amount.
        // With feeInPercent = 1 and a fee of 3.5, the int cast gives "3%"; otherwise a fee of 1.5
        // gives "$1.50".
        if (SessionManager.getInstance(this).instance.shouldAmexCardReduceFee) {
            findViewById(R.id.amex_thanks_layout).setVisibility(View.VISIBLE);
            if (counter.feeInPercent == 1) {
                String per = String.valueOf((int) counter.convinceFee) + "%";
                ((TextView) findViewById(R.id.fee_waived_value)).setText(
                        String.format(getString(R.string.amex_fee_waived_string), per));
            } else {
                String per = String.format("$%.2f", counter.convinceFee);

                ((TextView) findViewById(R.id.fee_waived_value)).setText(
                        String.format(getString(R.string.amex_fee_waived_string), per));
            }
        } else {
            findViewById(R.id.amex_thanks_layout).setVisibility(View.GONE);
        }
        // The cart JSON is parsed again on each call; a missing, null or unreadable
        // original_subtotal leaves discountValue null, which hides the strike-through price.
        String discountValue = null;
        if (cartInfo.parseCartJson() != null && (!cartInfo.parseCartJson().isNull(
                "original_subtotal"))) {
            try {
                discountValue = cartInfo.parseCartJson().getString("original_subtotal");
            } catch (JSONException e) {
                e.printStackTrace();
                discountValue = null;
            }
        }
        if (discountValue != null) {
            // new BigDecimal throws NumberFormatException if the stored subtotal is not numeric
            // text.
            BigDecimal totalBD = new BigDecimal(discountValue);
            // The comparison uses a total computed with a null card type, while the displayed
            // total passes the intent's card type. An original of 25.00 against a total of 20.00
            // shows "$25.00" struck through; equal or lower originals hide it.
            if (totalBD.compareTo(cartInfo.calculateTotal(this, false, null)) > 0) {
                TextView textView = ((TextView) findViewById(R.id.total_amount_before_promo));
                textView.setVisibility(View.VISIBLE);
                textView.setText("$" + String.format("%.2f", totalBD));
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                findViewById(R.id.total_amount_before_promo).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.total_amount_before_promo).setVisibility(View.GONE);
        }
        // Savings add, for each bundle entry, its original bundle cost minus its total price,
        // clamped at zero: entries 12.00 vs 10.00 and 8.00 vs 9.00 give 2.00 + 0, shown as "You
        // have saved $2.00". Quantity is not part of this sum.
        if (cartInfo.getBundleItems() != null) {
            ((TextView) findViewById(R.id.saved_amount_value)).setVisibility(View.VISIBLE);
            double saveamount = 0;
            for (ItemCart cartItem : cartInfo.getBundleItems()) {
                double val = (cartItem.item.originalBundleCost) - cartItem.getTotalPrice();
                if ((val < 0)) {
                    val = 0;
                }
                saveamount = saveamount + val;
            }
            ((TextView) findViewById(R.id.saved_amount_value)).setText(
                    "You have saved $" + String.format("%.2f", saveamount));
        } else {
            ((TextView) findViewById(R.id.saved_amount_value)).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.total_value)).setText("$" + String.format("%.2f",
                cartInfo.calculateTotal(this, false, this.cardType).doubleValue()));
        ((TextView) findViewById(R.id.total_value)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.highlightTextColor);
        ((TextView) findViewById(R.id.label_total)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.highlightTextColor);
        findViewById(R.id.layout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing and then passing 0, 0 to overridePendingTransition closes the screen
                // with no exit animation, the same as the back button does.
                ConfirmationActivity.this.finish();
                ConfirmationActivity.this.overridePendingTransition(0, 0);
            }
        });

        // A per-instance flag decides whether the email button is shown; when shown, each tap
        // builds a fresh dialog.
        if (SessionManager.getInstance(this).instance.shouldShowEmailButtonOnConfirmationScreen) {
            findViewById(R.id.layout_send_email_btn).setVisibility(View.VISIBLE);

            findViewById(R.id.layout_send_email_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmationActivity activity = ConfirmationActivity.this;
                            // The dialog sends by the cart's order id, not by the confirmation
                            // code shown on screen.
                            String orderId = cartInfo.orderId;
                            View dialogView = LayoutInflater.from(activity).inflate(
                                    R.layout.send_email_dialog, null);
                            // The dialog is built on a light AppCompat theme wrapper; the title
                            // feature is removed before show(), since window features must be
                            // requested before the dialog's content is set up.
                            Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                                    R.style.AlertDialog_AppCompat_Light)).setView(dialogView).create();
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            SessionManager.getInstance(activity);
                            String storedEmail = SessionManager.getContactDetail(activity,
                                    SessionManager.StoringType.UserEmailStoringType);
                            EditText emailInput = (EditText) dialogView.findViewById(R.id.email_address);
                            // The address field is pre-filled from the stored contact email only
                            // when one exists, so the user can send without typing.
                            if (storedEmail != null && storedEmail.length() > 0) {
                                emailInput.setText(storedEmail);
                            }
                            // EmailConfirmListener gets the input field, activity, order id and
                            // dialog, so confirming is handled outside this class.
                            dialogView.findViewById(R.id.confirm_button).setOnClickListener(
                                    new EmailConfirmListener(emailInput, activity, orderId, dialog));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    });
        } else {
            findViewById(R.id.layout_send_email_btn).setVisibility(View.GONE);
        }

        if (SessionManager.getInstance(this).instance.showChaseBanners) {
            findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.banner_logo).setVisibility(View.GONE);
        }
        // The list shows cartInfo.items as they are; the adapter reads from that same list.
        listView = (ListView) findViewById(R.id.list);
        adapter = new CartAdapter(this, cartInfo.items);

        listView.setAdapter(adapter);

        ((RelativeLayout) findViewById(R.id.rootConfirm)).setBackgroundColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.backgroundColor);
        ((LinearLayout) findViewById(R.id.bottom_layout)).setBackgroundColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.backgroundColor);
        ((TextView) findViewById(R.id.orderId)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.textColor);
        ((TextView) findViewById(R.id.deliveryTime)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.textColor);
        ((TextView) findViewById(R.id.seat)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.textColor);
        ((TextView) findViewById(R.id.pickup_info)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.textColor);

        // Done and email buttons share the themed background and the action-bar button text
        // colour.
        AppUtils.setViewThemeBackground((RelativeLayout) findViewById(R.id.layout_done), this);
        ((TextView) findViewById(R.id.btn_done)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.actionBarTheme.buttonTextColor);

        AppUtils.setViewThemeBackground((RelativeLayout) findViewById(R.id.layout_send_email_btn),
                this);
        ((TextView) findViewById(R.id.btn_send_email)).setTextColor(
                SessionManager.getInstance(this).settingsLoader.actionBarTheme.buttonTextColor);
        listView.setBackgroundColor(
                SessionManager.getInstance(this).settingsLoader.pageTheme.secondaryBackgroundColor);
    }

    /**
     * Suppresses the exit animation for back navigation, matching the Done button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Passes 0 as the layout resource to ArrayAdapter because getView inflates its own row layout
     * and never uses the default.
     */
    private final class CartAdapter extends ArrayAdapter<ItemCart> {

        private LayoutInflater inflater;

        private Context context;

        public CartAdapter(Context cntx, ArrayList<ItemCart> cartItems) {
            super(cntx, 0, cartItems);
            context = cntx;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and given a ViewHolder in its tag only when
            // convertView is null, so the background colour is set once per inflated row, while
            // text and colours are reset on every bind.
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.row_confirm_cart_item, parent, false);
                view.setBackgroundColor(
                        SessionManager.getInstance(ConfirmationActivity.this).settingsLoader.pageTheme.secondaryBackgroundColor);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setTextColor(
                    SessionManager.getInstance(ConfirmationActivity.this).settingsLoader.pageTheme.itemTextColor);
            Item item = getItem(position).item;
            // The name line comes from getItemText with withName true; the additional-items line
            // below is built inline and yields the same "with ..." text as getItemText with
            // withName false.
            String itemName = getItemText(getItem(position), true);
            holder.name.setText(itemName);
            String additionalTexts = null;
            ItemCart mCartItem;
            mCartItem = getItem(position);
            StringBuilder builder = new StringBuilder();

            if (mCartItem.additionalItems != null &&
                    mCartItem.additionalItems.size() > 0) {
                for (int i = 0; i < mCartItem.additionalItems.size(); i++) {
                    builder.append(mCartItem.additionalItems.get(i).itemName);
                    if (i < mCartItem.additionalItems.size() - 1) {
                        builder.append(", ");
                    }
                }
                additionalTexts = builder.toString();
            }

            if (additionalTexts != null) {
                additionalTexts = "with " + additionalTexts;
            }

            // The extra line is hidden when there are no additional items, so recycled rows don't
            // keep a previous item's text.
            if (additionalTexts == null || additionalTexts.length() <= 0) {
                holder.additionalItems.setVisibility(View.GONE);
            } else {
                holder.additionalItems.setVisibility(View.VISIBLE);
                holder.additionalItems.setText(additionalTexts);
                holder.additionalItems.setTextColor(
                        SessionManager.getInstance(ConfirmationActivity.this).settingsLoader.pageTheme.itemTextColor);
            }

            // Row cost is the unit total times quantity, so a 4.50 item ordered twice shows
            // "$9.00".
            double price = getItem(position).getTotalPrice()
                    * getItem(position).quantity;
            holder.cost.setText("$" + String.format("%.2f", price));
            holder.cost.setTextColor(
                    SessionManager.getInstance(ConfirmationActivity.this).settingsLoader.pageTheme.itemTextColor);
            holder.count.setText("" + getItem(position).quantity);

            // Non-mixer items with images use the first image URL; mixers use their icon URL or a
            // blank bottle drawable; everything else loads a local icon from item.image. item.type
            // must be non-null here, since equals is called on it.
            if (item.images != null && item.images.size() > 0 && !item.type.equals("MIXER")) {
                ImageLoaderUtils.displayImage(ConfirmationActivity.this, item.images.get(0).image,
                        holder.image, 0);
            } else if (item.type.equals("MIXER")) {
                if (item.mixerIconUrl != null && item.mixerIconUrl.length() > 0) {
                    ImageLoaderUtils.displayImage(ConfirmationActivity.this, item.mixerIconUrl,
                            holder.image, 0);
                } else {

                    holder.image.setImageResource(R.drawable.blank_bottle_yellow);
                }
            } else {
                holder.image.setImageDrawable(
                        AppUtils.loadIconDrawable(item.image, ConfirmationActivity.this));
            }

            return view;
        }

        /**
         * Caches the five row views found at inflation so rebinding skips repeated findViewById
         * lookups.
         */
        private final class ViewHolder {
            public ImageView image;
            public TextView name, cost, count, additionalItems;

            public ViewHolder(View base) {
                this.name = (TextView) base.findViewById(R.id.item_name);
                this.cost = (TextView) base.findViewById(R.id.item_cost);
                this.count = (TextView) base.findViewById(R.id.item_count);
                this.additionalItems = (TextView) base.findViewById(R.id.additional_items);
                this.image = (ImageView) base.findViewById(R.id.item_image);
            }
        }
    }

}
