/*
 * Shows a one-tap ordering screen for alcoholic drinks at a venue counter. Items come from the
 * launching intent and are filtered to plain alcoholic drinks. Plus and minus buttons in each row
 * change the item's inCart count and add or remove a matching entry in the shared CartInfo. The
 * instant-order button then moves through login, a saved-card prompt or the payment profile
 * screen, a phone prompt and cart submission. On success it opens the confirmation screen and
 * zeroes every count. Pull-to-refresh reloads the item list from the venue API, and a phone-state
 * permission request serves DialogUtils' phone lookup.
 */
package com.valtetro.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CheckoutEventDescriptor;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit.client.Response;

/**
 * Implements CheckoutHost so DialogUtils can ask this activity for the device phone number through
 * requestPhone while the customer is entering a phone number.
 */
public class FastOrderActivity extends BaseActivity implements DialogUtils.CheckoutHost {
    /**
     * Request codes let onActivityResult tell the login screen's result from the payment profile
     * screen's result; they only need to differ from each other.
     */
    private static final int REQUEST_LOGIN = 3001;
    private static final int REQUEST_PAYMENT_PROFILE = 35;

    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the READ_PHONE_STATE request
     * made in requestPhone.
     */
    private static final int PHONE_STATE_PERMISSION_CODE = 77;

    /**
     * Rows bind by position into this list, so it must change only together with
     * adapter.notifyDataSetChanged. It can be null when no item passes getDrinkItems, which
     * getCount treats as an empty list.
     */
    ArrayList<Item> items;

    ItemAdapter adapter;
    Venue venue;
    Counter counter;
    /**
     * Created once in onCreate and kept in step with the rows: every plus or minus tap adds or
     * removes one ItemCart here and changes that Item's inCart. It is handed to the payment
     * profile and confirmation screens and reset after a successful order.
     */
    CartInfo cartInfo;
    SeatInfo seatInfo;
    /**
     * Assigned when an order is submitted and dismissed in both the success and error callbacks,
     * each of which checks that it exists and is showing.
     */
    Dialog progressDialog;

    SwipeRefreshLayout swipeRefresh;
    private ProgressBar spinner;
    private LinearLayout instantOrderButton;
    private Button logoutButton;
    private ListView listView;
    private TextView totalText;
    private ImageView flashIcon;
    private TextView instantOrderText;
    private ImageView bannerLogo;

    /**
     * Holds the caller between requestPhone and the permission result. It is nulled after one
     * delivery, so a later permission result with nothing pending does nothing.
     */
    private DialogUtils.PhoneNumberCallback phoneNumberCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_order);

        // Extras use the keys "item", "stadium", "counter" and "seat_info". Later code in
        // onCreate, the refresh handler and checkout reads venue and counter fields with no null
        // check, so the launching intent is expected to supply both.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            items = bundle.getParcelableArrayList("item");
            venue = bundle.getParcelable("stadium");
            counter = bundle.getParcelable("counter");
            seatInfo = bundle.getParcelable("seat_info");
        }

        // The cart starts with no tip chosen and is tied to the venue, counter and seat, which
        // calculateTotal, calculateFee and submitCheckout then work from.
        cartInfo = new CartInfo(CartInfo.TipOption.NOT_SELECTED, venue, counter, seatInfo);

        listView = (ListView) findViewById(R.id.fast_item_list);
        instantOrderButton = (LinearLayout) findViewById(R.id.btn_instant_order);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        totalText = (TextView) findViewById(R.id.total_text);
        bannerLogo = (ImageView) findViewById(R.id.banner_logo);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        flashIcon = (ImageView) findViewById(R.id.flash_icon);
        instantOrderText = (TextView) findViewById(R.id.instant_order_text);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();

        // Every colour on this screen comes from the theme objects in SessionManager's
        // settingsLoader, split into the appTheme, fastOrderTheme and checkoutTheme groups.
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.appTheme.backgroundColor);

        findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_back_action_bar).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_back_action_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The logo button takes one of three forms. With the default logo it gets the black or
        // white bundled drawable, chosen by blackLogo. With a non-empty custom URL the image is
        // loaded asynchronously and set as the background. Otherwise the background is transparent
        // and the button shows the text "Eat" in the theme's logo text colour.
        String logogImageUrl = SessionManager.getInstance(this).settingsLoader.appTheme.logoImageUrl;
        if (SessionManager.getInstance(this).settingsLoader.appTheme.useDefaultLogo) {
            if (SessionManager.getInstance(this).settingsLoader.appTheme.blackLogo) {
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
            } else {
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
            }
        } else if (!SessionManager.getInstance(this).settingsLoader.appTheme.useDefaultLogo && logogImageUrl != null && logogImageUrl.length() > 0) {
            // Only onLoadingComplete acts. If loading fails or is cancelled, the button keeps the
            // background it had from the layout.
            ImageLoaderUtils.loadImageWithListener(this, logogImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ((Button) findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
            ((Button) findViewById(R.id.blacklogo)).setText("Eat");
            ((Button) findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(this).settingsLoader.appTheme.logoTextColor);
        }

        // The menu, cart and login buttons are hidden on this screen, leaving back navigation and
        // the logo in the action bar.
        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);

        applyActionBarTheme();

        findViewById(R.id.main_layout).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.fastOrderTheme.backgroundColor);
        ((TextView) findViewById(R.id.total_text)).setTextColor(SessionManager.getInstance(this).settingsLoader.fastOrderTheme.totalTextColor);

        // From LOLLIPOP_MR1 on, the two-argument getDrawable is called with a null theme. Earlier
        // versions use the one-argument overload. The same split recurs in ItemAdapter's
        // constructor.
        Drawable d = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            d = getResources().getDrawable(R.drawable.flash);
        } else {
            d = getResources().getDrawable(R.drawable.flash, null);
        }
        // The flash icon and the instant-order label both take the app accent colour, so the order
        // button's icon and text match.
        d.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.appTheme.accentColor));
        flashIcon.setImageDrawable(d);

        instantOrderText.setTextColor(SessionManager.getInstance(this).settingsLoader.appTheme.accentColor);

        // The intent's list is filtered before the adapter is attached, so the rows only ever show
        // items that pass getDrinkItems.
        items = getDrinkItems();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        menuHolder.slidingMenu.setMode(1);
        menuHolder.slidingMenu.setTouchModeAbove(2);

        // A complete seat selection sends level, section and row ids along with venue and counter.
        // Otherwise only the venue and counter are sent. Both paths stop the refresh spinner in
        // success and in error.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (seatInfo != null && seatInfo.isComplete()) {
                    ApiClient.getVenueApi(FastOrderActivity.this).getAllItemsWithSeat(String.valueOf(venue.id),
                                                                                     String.valueOf(seatInfo.levelId),
                                                                                     String.valueOf(seatInfo.sectionId),
                                                                                     String.valueOf(seatInfo.rowId),
                                                                                     String.valueOf(counter.counterId),
                                                                                     SessionManager.getInstance(FastOrderActivity.this).instance.apiToken,
                                                                                     new ErrorMessageCallback<ArrayList<Item>>() {
                                                                                         @Override
                                                                                         public void success(ArrayList<Item> items, Response response) {
                                                                                             swipeRefresh.setRefreshing(false);
                                                                                             // The raw response goes into the field first because
                                                                                             // getDrinkItems reads the field; the filtered result
                                                                                             // then replaces it. Swapping the two lines would
                                                                                             // filter the old list.
                                                                                             FastOrderActivity.this.items = items;
                                                                                             FastOrderActivity.this.items = getDrinkItems();
                                                                                             adapter.notifyDataSetChanged();
                                                                                         }

                                                                                         @Override
                                                                                         public void onApiError(String errorMessage) {
                                                                                             // On error the previous list stays on screen, and
                                                                                             // the API's message is shown in an alert.
                                                                                             swipeRefresh.setRefreshing(false);
                                                                                             DialogUtils.showErrorAlert(FastOrderActivity.this, errorMessage);
                                                                                         }
                                                                                     });
                } else {
                    ApiClient.getVenueApi(FastOrderActivity.this).getAllItemsWithoutSeat(String.valueOf(venue.id),
                                                                                        String.valueOf(counter.counterId),
                                                                                        SessionManager.getInstance(FastOrderActivity.this).instance.apiToken,

                                                                                        new ErrorMessageCallback<ArrayList<Item>>() {
                                                                                            @Override
                                                                                            public void success(ArrayList<Item> items, Response response) {
                                                                                                swipeRefresh.setRefreshing(false);
                                                                                                FastOrderActivity.this.items = items;
                                                                                                FastOrderActivity.this.items = getDrinkItems();
                                                                                                adapter.notifyDataSetChanged();
                                                                                            }

                                                                                            @Override
                                                                                            public void onApiError(String errorMessage) {
                                                                                                swipeRefresh.setRefreshing(false);
                                                                                                DialogUtils.showErrorAlert(FastOrderActivity.this, errorMessage);
                                                                                            }
                                                                                        });
                }
            }
        });


        // The button is only enabled while updateTotalText sees a positive cart total, so checkout
        // runs with at least one priced item in the cart.
        instantOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkout();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout, both the logout button and the total text are refreshed, because
                // the total text names the stored card and hasSavedPayment reads the current user.
                User.logout(FastOrderActivity.this);
                updateLogoutVisibility();
                updateTotalText();
            }
        });

        // Both buttons get rounded, themed backgrounds; GradientDrawable's corner radius is given
        // in pixels.
        GradientDrawable gLogout = new GradientDrawable();
        gLogout.setColor(SessionManager.getInstance(this).settingsLoader.fastOrderTheme.logoutButtonColor);
        gLogout.setCornerRadius(8f);
        logoutButton.setBackgroundDrawable(gLogout);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(SessionManager.getInstance(this).settingsLoader.checkoutTheme.buttonColor);
        shape.setCornerRadius(8f);
        instantOrderButton.setBackgroundDrawable(shape);

        //load counter photo
        ImageLoaderUtils.displayImageWithListener(this, counter.quickOrderImage, bannerLogo, R.drawable.account_info_background, new ImageLoadingListener() {
            // Every callback of this listener is empty. The counter's quick-order image fills the
            // banner, and account_info_background is passed as the placeholder resource.
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Runs once the views and the cart exist, so the logout button and total reflect the login
        // state and cart at launch.
        updateLogoutVisibility();
        updateTotalText();
    }

    @Override
    public void onBackPressed() {
        // With items in the cart, leaving asks for confirmation. Yes finishes the activity and No
        // keeps the screen. An empty cart goes straight to the normal back behaviour.
        if (cartInfo != null && cartInfo.items.size() > 0) {
            AppUtils.showYesNoDialog(getString(R.string.items_in_the_cart), this, new AppUtils.ConfirmCallback() {
                @Override
                public void onPositive() {
                    FastOrderActivity.this.finish();
                }

                @Override
                public void onNegative() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Keeps an item only when its type equals "DRINK" ignoring case, isAlcohol is 1 and
     * requireAdditional is 0. For example, a DRINK with isAlcohol 1 and requireAdditional 0 is
     * kept, while a DRINK with isAlcohol 0, or a FOOD item, is skipped. The list is created only
     * on the first match, so the method returns null rather than an empty list when nothing
     * qualifies.
     */
    ArrayList<Item> getDrinkItems() {
        ArrayList<Item> drinks = null;
        for (Item item : items) {
            if (!item.type.equalsIgnoreCase("DRINK") || item.isAlcohol != 1 || item.requireAdditional != 0) {
                continue;
            }
            if (drinks == null) {
                drinks = new ArrayList<Item>();
            }
            drinks.add(item);
        }
        return drinks;
    }

    /**
     * Checkout proceeds in stages. A guest is sent to LoginActivity, and a RESULT_OK from there
     * comes back through onActivityResult, which calls checkout again. A logged-in user with a
     * saved card is asked whether to use it: yes submits with null card details, and no opens the
     * payment profile. Without a saved card the payment profile opens directly.
     */
    void checkout() {
        if (!User.isLoggedIn(this)) {
            Intent i = new Intent(FastOrderActivity.this, LoginActivity.class);
            i.putExtra("venue_id", venue.id);
            i.putExtra("checkout", true);
            startActivityForResult(i, REQUEST_LOGIN);
            return;
        }

        if (hasSavedPayment()) {

            DialogUtils.showUseSavedCardDialog(this, new User(this).creditCard, new DialogUtils.CheckoutCallback() {
                @Override
                public void onPositive() {
                    submitOrder(null, null);
                }

                @Override
                public void onNegative() {
                    openPaymentProfile();
                }
            });

        } else {
            openPaymentProfile();
        }
    }

    /**
     * A null creditCard and expirationDate mean the saved card is used, which is the path from the
     * saved-card dialog. A card entered on the payment profile screen arrives through
     * onActivityResult. Each call, including a retry, asks for the phone number again before
     * submitting.
     */
    private void submitOrder(final String creditCard, final String expirationDate) {
        DialogUtils.requestCustomerPhone(FastOrderActivity.this, new DialogUtils.MobileCallback() {
            @Override
            public void onPhoneEntered(String mobile) {
                // A non-empty number is stored as the user's mobile contact detail, and the
                // success path reads that value back. Empty or null input is not stored, but
                // submission still goes ahead.
                if (mobile != null && mobile.length() > 0) {
                    SessionManager.getInstance(FastOrderActivity.this);
                    SessionManager.storeContactDetail(FastOrderActivity.this, SessionManager.StoringType.UserMobileStoringType, mobile);
                }

                FastOrderActivity.this.progressDialog = LoadingDialog.show(FastOrderActivity.this, getString(R.string.please_wait));

                // The card type is derived from the number only when a new card is supplied. For
                // the saved-card path all three card arguments reach submitCheckout as null.
                String type = null;
                if (creditCard != null) {
                    type = AppUtils.CardType.detectCardType(creditCard).toString();
                }

                // This user object is updated in the success callback with the card, expiry and
                // contact details, then saved and passed to the confirmation screen.
                final User user = new User(FastOrderActivity.this);
                cartInfo.submitCheckout(FastOrderActivity.this, creditCard, expirationDate, type, new CartInfo.CartCallback() {
                    @Override
                    public void onSuccess() {
                        if (FastOrderActivity.this.progressDialog != null && FastOrderActivity.this.progressDialog.isShowing()) {
                            FastOrderActivity.this.progressDialog.dismiss();
                        }

                        // The checkout descriptor is only built when SessionManager has a
                        // listener. Its label is the current time in the
                        // "yyyy-MM-dd'T'HH:mm:ss'Z'" pattern using the device's default time zone.
                        if (SessionManager.getInstance(FastOrderActivity.this).listener != null) {
                            User user = new User(FastOrderActivity.this);
                            CheckoutEventDescriptor descriptor = new CheckoutEventDescriptor();
                            descriptor.total = cartInfo.calculateTotal(FastOrderActivity.this, false, null).doubleValue();
                            descriptor.endMillis = Long.valueOf(user.userId);
                            descriptor.startMillis = counter.counterId;

                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            descriptor.label = dateFormat.format(date);
                        }


                        // Any stored promo code is cleared once the order succeeds.
                        Prefs.putString(FastOrderActivity.this, "promo_code", "");
                        Intent intent = new Intent(FastOrderActivity.this, ConfirmationActivity.class);

                        // Only the last four digits are kept, behind "XXXX". For example, a
                        // 16-digit number ending in 1234 is stored as "XXXX1234", along with the
                        // detected card type. With the saved-card path this block is skipped and
                        // the stored card stays as it was.
                        if (creditCard != null && creditCard.length() > 0) {
                            user.cardType = AppUtils.CardType.detectCardType(creditCard).toString();
                            user.creditCard = "XXXX" + creditCard.substring(creditCard.length() - 4);
                        }

                        if (expirationDate != null && expirationDate.length() > 0) {
                            user.expirationDate = expirationDate;
                        }

                        // Non-empty stored email and mobile contact details overwrite the user's
                        // secondary email and mobile before the user is saved.
                        SessionManager.getInstance(FastOrderActivity.this);
                        String email = SessionManager.getContactDetail(FastOrderActivity.this, SessionManager.StoringType.UserEmailStoringType);
                        SessionManager.getInstance(FastOrderActivity.this);
                        String mobile = SessionManager.getContactDetail(FastOrderActivity.this, SessionManager.StoringType.UserMobileStoringType);
                        if (email != null && email.length() > 0) {
                            user.secondaryEmail = email;
                        }
                        if (mobile != null && mobile.length() > 0) {
                            user.mobile = mobile;
                        }
                        // The user is saved before the confirmation screen starts, so the masked
                        // card and contact details persist for later orders.
                        user.saveToPreferences(FastOrderActivity.this);

                        intent.putExtra("stadium", venue);
                        intent.putExtra("counter", counter);
                        intent.putExtra("seat_info", seatInfo);
                        intent.putExtra("cart_info", cartInfo);
                        intent.putExtra("USER", user);

                        // The confirmation screen receives the cart in the intent before the reset
                        // on the next line empties it.
                        startActivity(intent);
                        cartInfo.reset();

                        User currentUser = new User(FastOrderActivity.this);
                        // A fresh User is read here, and when its type is 1 its stored preferences
                        // are cleared after the order.
                        if (currentUser.getUserType() == 1) {
                            currentUser.clearPreferences(FastOrderActivity.this);
                        }

                        // The completion broadcast carries cartInfo as it stands after the reset
                        // above, for in-app receivers registered with LocalBroadcastManager.
                        Intent updateIntent = new Intent("com.appetizeapp.android.checkout_complete");
                        updateIntent.putExtra("cart_info", cartInfo);
                        LocalBroadcastManager.getInstance(FastOrderActivity.this).sendBroadcast(updateIntent);

                        //order completed, reset all items
                        for (Item item : items) {
                            // Every row's count returns to zero to match the emptied cart, so all
                            // minus buttons become disabled on the next bind.
                            item.inCart = 0;
                        }

                        //restore cart
                        cartInfo.reset();
                        // With the cart empty the total is zero, so updateTotalText disables the
                        // order button and hides the total text.
                        updateTotalText();
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On failure the dialog is dismissed and a retry is offered. Retry calls
                        // submitOrder again with the same card details. Cancelling does nothing,
                        // so the cart and counts stay as they were.
                        if (FastOrderActivity.this.progressDialog != null && FastOrderActivity.this.progressDialog.isShowing()) {
                            FastOrderActivity.this.progressDialog.dismiss();
                        }
                        DialogUtils.showRetryDialog(FastOrderActivity.this, errorMessage, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitOrder(creditCard, expirationDate);
                                    }
                                },

                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                });
                    }
                });
            }
        }, this);
    }

    /**
     * The payment screen gets the venue, counter, seat and cart. The intent_get_card extra is
     * false and checkout is true. A RESULT_OK answer must carry the "creditCard" and
     * "expiration_date" extras that onActivityResult reads.
     */
    void openPaymentProfile() {
        Intent intent = new Intent(FastOrderActivity.this, PaymentProfileActivity.class);
        intent.putExtra("stadium", venue);
        intent.putExtra("counter", counter);
        intent.putExtra("seat_info", seatInfo);
        intent.putExtra("cart_info", cartInfo);
        intent.putExtra("com.appetizeapp.android.intent_get_card", false);
        intent.putExtra("checkout", true);

        startActivityForResult(intent, REQUEST_PAYMENT_PROFILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only RESULT_OK is handled; a cancelled login or payment screen leaves this screen
        // unchanged. After either screen, the total and the logout button are refreshed, because
        // login state and the saved card may have changed.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                updateTotalText();
                updateLogoutVisibility();
                checkout();
            } else if (requestCode == REQUEST_PAYMENT_PROFILE) {
                String creditCard = data.getStringExtra("creditCard");
                String expirationDate = data.getStringExtra("expiration_date");
                updateTotalText();
                updateLogoutVisibility();
                submitOrder(creditCard, expirationDate);
            }
        }
    }

    @Override
    public void requestPhone(DialogUtils.PhoneNumberCallback callback) {
        // The callback is stored before the request because the answer arrives later in
        // onRequestPermissionsResult, not as a return value.
        phoneNumberCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PHONE_STATE_PERMISSION_CODE:
                if (phoneNumberCallback != null) {
                    // The current permission state is checked rather than grantResults. When it is
                    // denied, the caller receives an empty string. When granted, the SIM's line
                    // number is passed on as the TelephonyManager returns it.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        phoneNumberCallback.onPhoneReceived("");
                    } else {
                        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String phone = mgr.getLine1Number();
                        phoneNumberCallback.onPhoneReceived(phone);
                    }
                    phoneNumberCallback = null;
                }
                break;
        }
    }

    /**
     * Adding is refused with an unavailable toast unless status is 1. Otherwise inCart goes up by
     * one and one ItemCart is added, so three taps on an item give inCart 3 and three cart
     * entries. Removing lowers inCart but never below zero, and removes one cart entry. Either way
     * the total and all rows are refreshed.
     */
    private void changeItemCount(boolean increase, Item item) {

        int count = item.inCart;
        if (increase) {
            if (item.status != 1) {
                Toast.makeText(this, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                count++;

                item.inCart = count;
                //add to cart
                ItemCart itemCart = new ItemCart(item, null, null, null, null);
                cartInfo.addItem(itemCart);
                updateTotalText();
            }

        } else {
            count--;
            if (count <= 0) {
                item.inCart = 0;
            } else {
                item.inCart = count;
            }

            //remove 1 item from cart
            ItemCart itemCart = new ItemCart(item, null, null, null, null);
            // The remove call runs whatever the previous count was. At zero, the minus button is
            // disabled by updateButtonState, which keeps this path from being reached from the UI.
            cartInfo.removeItem(itemCart);
            updateTotalText();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * A saved card needs a non-empty card type and a stored number of at least four characters.
     * updateTotalText relies on that length when it takes the last four characters.
     */
    private boolean hasSavedPayment() {
        User user = new User(FastOrderActivity.this);

        return user.cardType != null && user.cardType.length() > 0 && user.creditCard != null && user.creditCard.length() >= 4;
    }

    /**
     * Logout is shown only while a user is logged in. It is refreshed on launch, after logout and
     * after returning from login or payment.
     */
    void updateLogoutVisibility() {

        if (User.isLoggedIn(this)) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * A total of zero or less disables ordering and hides the text. Otherwise the text reads, for
     * example, "Total with fee of 12.50" when the counter has fee 1 and a positive fee, or "Total
     * of 12.50". With a saved card, " will be billed instantly to " plus the card type and last
     * four digits is appended. String.format here uses the device's default locale for the decimal
     * separator.
     */
    void updateTotalText() {
        if (cartInfo.calculateTotal(FastOrderActivity.this, true, null).compareTo(BigDecimal.ZERO) <= 0) {
            instantOrderButton.setEnabled(false);
            totalText.setVisibility(View.INVISIBLE);
        } else {
            instantOrderButton.setEnabled(true);
            totalText.setVisibility(View.VISIBLE);
            String total = "";
            // The total is computed again with the same arguments as the check above and formatted
            // to two decimal places, so 12.5 becomes 12.50.
            BigDecimal totalAmount = cartInfo.calculateTotal(FastOrderActivity.this, true, null);

            User user = new User(FastOrderActivity.this);
            String creditCard = null;
            if (hasSavedPayment()) {
                creditCard = user.cardType + " " + user.creditCard.substring(user.creditCard.length() - 4);
            }

            if (counter != null && counter.fee == 1 && cartInfo.calculateFee(this, true, null).compareTo(BigDecimal.ZERO) > 0) {
                total = String.format("Total with fee of %.2f", totalAmount);

            } else {
                total = String.format("Total of %.2f", totalAmount);
            }

            if (creditCard == null || creditCard.length() <= 0) {
                totalText.setText(total);
            } else {
                totalText.setText(total + " will be billed instantly to " + creditCard);
            }
        }
    }

    /**
     * Builds the tinted drawables once and shares them across all rows. Rows bind by position into
     * the activity's items field and route taps to changeItemCount.
     */
    private final class ItemAdapter extends BaseAdapter {
        private Drawable minusIcon;
        private Drawable addIcon;
        private Drawable addBackground;
        private Drawable removeIcon;
        private Drawable removeBackground;

        /**
         * Uses the same resource as addBackground but is tinted with the remove-button colour. It
         * is shown behind the minus icon while the row has items in the cart.
         */
        private Drawable addBackgroundAlt;

        public ItemAdapter() {
            ColorFilter addButtonFilter = AppUtils.createTintFilter(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.addButtonColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                addIcon = getResources().getDrawable(R.drawable.ic_list_add, null);
            } else {
                addIcon = getResources().getDrawable(R.drawable.ic_list_add);
            }
            addIcon.setColorFilter(addButtonFilter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                addBackground = getResources().getDrawable(R.drawable.add_background_fast_beer, null);
            } else {
                addBackground = getResources().getDrawable(R.drawable.add_background_fast_beer);
            }
            addBackground.setColorFilter(addButtonFilter);

            // The disabled icon and the disabled background take the same theme colour,
            // disabledButtonColor, through two separate filters.
            ColorFilter disabledIconFilter = AppUtils.createTintFilter(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.disabledButtonColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                removeIcon = getResources().getDrawable(R.drawable.minus_red, null);
            } else {
                removeIcon = getResources().getDrawable(R.drawable.minus_red);
            }
            removeIcon.setColorFilter(disabledIconFilter);

            ColorFilter disabledBackgroundFilter = AppUtils.createTintFilter(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.disabledButtonColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                removeBackground = getResources().getDrawable(R.drawable.remove_background_fast_beer, null);
            } else {
                removeBackground = getResources().getDrawable(R.drawable.remove_background_fast_beer);
            }
            removeBackground.setColorFilter(disabledBackgroundFilter);

            ColorFilter removeButtonFilter = AppUtils.createTintFilter(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.removeButtonColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                minusIcon = getResources().getDrawable(R.drawable.minus, null);
            } else {
                minusIcon = getResources().getDrawable(R.drawable.minus);
            }
            minusIcon.setColorFilter(removeButtonFilter);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                addBackgroundAlt = getResources().getDrawable(R.drawable.add_background_fast_beer, null);
            } else {
                addBackgroundAlt = getResources().getDrawable(R.drawable.add_background_fast_beer);
            }
            addBackgroundAlt.setColorFilter(removeButtonFilter);
        }

        @Override
        public int getCount() {
            // A null list, meaning no qualifying drinks, shows as an empty list instead of
            // failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the list can be replaced wholesale on refresh.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // The row background and the plus icon are the same for every row, so they are set
            // only when a row is first inflated. Recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(FastOrderActivity.this).inflate(R.layout.fast_item_row, null);
                convertView.setBackgroundColor(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.rowBackgroundColor);
                holder = new ViewHolder(convertView);
                holder.btnAdd.setImageDrawable(addIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are re-created on every bind so they capture this row's current position
            // and holder. Sold-out items show a toast. Mixer-built or alcoholic items need the
            // flag from AppUtils: without it a warning dialog asks first and adds the item only if
            // enableFlag returns true. With the flag, the counter's drink limit is checked before
            // adding. All other items are added directly.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Item item = items.get(position);
                    if (item.soldOut == 1) {
                        Toast.makeText(FastOrderActivity.this, R.string.item_soldout, Toast.LENGTH_SHORT).show();
                    } else if (("MIXER_BUILT".equals(item.type) || item.isAlcohol == 1)) {
                        if (!AppUtils.isFlagEnabled(FastOrderActivity.this)) {
                            DialogUtils.showWarningDialog(FastOrderActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean flagEnabled = AppUtils.enableFlag(FastOrderActivity.this);
                                    if (flagEnabled) {
                                        changeItemCount(true, item);
                                    }
                                }
                            });
                        } else if (AppUtils.isCartOverLimit(FastOrderActivity.this, counter, cartInfo)) {
                            DialogUtils.showDrinkLimitDialog(FastOrderActivity.this, counter, cartInfo);
                        } else {
                            changeItemCount(true, item);
                        }
                    } else {
                        changeItemCount(true, item);
                    }
                    // The remove button is updated right away. In the warning-dialog path the item
                    // is added later, and the notifyDataSetChanged in changeItemCount rebinds the
                    // rows, which updates the button again.
                    updateButtonState(position, holder.btnRemove);
                }
            });

            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing one unit needs no checks, because the button is disabled whenever
                    // the count is zero.
                    Item item = items.get(position);
                    changeItemCount(false, item);
                    updateButtonState(position, holder.btnRemove);
                }
            });


            // Prices always use an English-locale dollar format, so a cost of 7.5 shows as "$7.50"
            // whatever the device locale.
            holder.itemPrice.setText(String.format(Locale.ENGLISH, "$%.2f", items.get(position).cost));
            holder.itemCount.setText(String.valueOf(items.get(position).inCart));

            holder.itemCount.setTextColor(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.itemTextColor);
            holder.itemPrice.setTextColor(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.itemTextColor);
            holder.divider.setBackgroundColor(SessionManager.getInstance(FastOrderActivity.this).settingsLoader.fastOrderTheme.dividerColor);


            // Each row except the last shows a divider, so the list ends without a trailing line.
            if (position != items.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            updateButtonState(position, holder.btnRemove);

            // The first image's URL is used when the item has at least one image with a non-null
            // URL. Otherwise null is passed along with the icon_default placeholder resource.
            String imageUrl = items.get(position).images != null && items.get(position).images.size() > 0 && items.get(position).images.get(0).image != null ? items.get(position).images.get(0).image : null;
            ImageLoaderUtils.displayImageWithListener(FastOrderActivity.this, imageUrl, holder.itemImage, R.drawable.icon_default, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return convertView;
        }

        /**
         * A row with items in the cart gets an enabled minus button with the remove-colour icon
         * and background. A row with none gets a disabled button with the disabled-colour icon and
         * background. Below JELLY_BEAN the older setBackgroundDrawable is used.
         */
        private void updateButtonState(int row, ImageButton btnRemove) {
            //update button stage
            if (items.get(row).inCart > 0) {
                btnRemove.setEnabled(true);
                btnRemove.setImageDrawable(minusIcon);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    btnRemove.setBackgroundDrawable(addBackgroundAlt);
                } else {
                    btnRemove.setBackground(addBackgroundAlt);
                }
            } else {
                btnRemove.setEnabled(false);
                btnRemove.setImageDrawable(removeIcon);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    btnRemove.setBackgroundDrawable(removeBackground);
                } else {
                    btnRemove.setBackground(removeBackground);
                }
            }
        }

        /**
         * Caches the row's child views found once at inflation, so rebinding a recycled row needs
         * no further view lookups.
         */
        public final class ViewHolder {
            ImageButton btnAdd;
            ImageButton btnRemove;
            TextView itemCount;
            ImageView itemImage;
            TextView itemPrice;
            View divider;
            ProgressBar spinner;

            public ViewHolder(View view) {
                btnAdd = (ImageButton) view.findViewById(R.id.btn_add);
                btnRemove = (ImageButton) view.findViewById(R.id.btn_remove);
                itemCount = (TextView) view.findViewById(R.id.item_count);
                itemImage = (ImageView) view.findViewById(R.id.item_image);
                itemPrice = (TextView) view.findViewById(R.id.item_price);
                divider = view.findViewById(R.id.divider);
                spinner = (ProgressBar) view.findViewById(R.id.spinner);
            }
        }
    }
}
