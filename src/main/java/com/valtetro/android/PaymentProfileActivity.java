/*
 * Lets a signed-in user enter, view and replace a saved payment card. In checkout mode it instead
 * collects a card number and expiry and hands them back to the caller. onCreate themes the screen,
 * rejects users without a positive userId, wires the card and expiry fields and the save button,
 * and can fetch the stored profile and show it read-only through showSavedCard. Saving either
 * sends the raw card to savePaymentMethod, or goes through requestBraintreeToken, which passes
 * only the nonce string handed back to its listener on to savePaymentMethod. applyCardTheme
 * restyles the form for the detected card brand, whether from typing or from the saved card type.
 * The progressDialog field is shared by every request, and each callback dismisses whichever
 * dialog it holds when it runs.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.ClientTokenResponse;
import com.valtetro.android.data.CreditCardDetail;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.braintreepayments.api.b_2;
import com.braintreepayments.api.models.a_2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;

import retrofit.client.Response;

/**
 * Relies on fields inherited from MenuBaseActivity: user, venue, cartInfo, seatInfo, menuHolder,
 * beaconsHelper and promoHelper. venue can be replaced by a fetched Venue during a save.
 */
public class PaymentProfileActivity extends MenuBaseActivity {

    /**
     * Holds the last profile returned by getPaymentProfile; the fields the screen actually shows
     * are copied into user instead.
     */
    CreditCardDetail savedProfile;
    /**
     * One loading dialog shared by all requests in this class. Each request overwrites it with a
     * new dialog, so a callback dismisses whatever dialog is current when it runs.
     */
    Dialog progressDialog;
    /**
     * Whether onCreate fetches the stored card from the server. It is read from an intent extra
     * and is true when the extra is absent, so a plain launch fetches.
     */
    private boolean fetchCardOnLoad = true;

    /**
     * True when launched with the checkout extra. Save then returns the entered card to the caller
     * instead of storing it, and the button reads place order.
     */
    boolean checkoutMode;

    /**
     * Order matters here: layout, toolbar and theme come first, then the sign-in check, which
     * returns before any field, listener or fetch is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppUtils.isAppetizeApp(this) && (beaconsHelper != null)) {
            int layoutId = R.layout.add_payment;
            setContentView(layoutId);
        } else {
            setContentView(R.layout.add_payment);
        }
        // Missing extras fall back to their defaults: fetch the card, and not checkout.
        fetchCardOnLoad = getIntent().getBooleanExtra("com.appetizeapp.android.intent_get_card", true);
        checkoutMode = getIntent().getBooleanExtra("checkout", false);

        // The layout's toolbar becomes the support action bar with its title hidden, so only the
        // custom logo and buttons show in it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();

        // The sliding menu gets one pair of mode values, and the app check in AppUtils replaces
        // them with another pair; the values are passed to the menu unchanged.
        menuHolder.slidingMenu.setMode(1);
        menuHolder.slidingMenu.setTouchModeAbove(2);
        if (AppUtils.isAppetizeApp(this)) {
            menuHolder.slidingMenu.setMode(0);
            menuHolder.slidingMenu.setTouchModeAbove(1);
        }
        // The background and all the logo choices below come from the theme held by
        // SessionManager's settingsLoader.
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.theme.backgroundColor);
        findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
        final String logoUrl = SessionManager.getInstance(this).settingsLoader.theme.logoUrl;
        // Logo choice: the bundled black or white logo when useDefaultLogo is set (darkLogo picks
        // black); a remote image when a non-empty logoUrl is given; otherwise a transparent button
        // showing text in logoTextColor.
        if (SessionManager.getInstance(this).settingsLoader.theme.useDefaultLogo) {
            if (SessionManager.getInstance(this).settingsLoader.theme.darkLogo) {
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
            } else {
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
            }
        } else if (!SessionManager.getInstance(this).settingsLoader.theme.useDefaultLogo &&
                (logoUrl != null) && (logoUrl.length() > 0)) {
            // Loading is asynchronous. The button keeps its layout background until
            // onLoadingComplete swaps in the bitmap, and a failed or cancelled load leaves it
            // unchanged.
            ImageLoaderUtils.loadImageWithListener(this, logoUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                // Runs after onCreate has returned, so it looks up the button again rather than
                // capturing it.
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
            ((Button) findViewById(R.id.blacklogo)).setText("Eat/Shop");
            ((Button) findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(this).settingsLoader.theme.logoTextColor);
        }
        // Only the menu button shows in the action bar. The cart and login buttons are hidden,
        // although the cart button still gets a listener and a total below.
        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);

        // The menu button calls the sliding menu's a(). This listener is replaced further down
        // when the app check is false and beaconsHelper is set.
        findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuHolder.slidingMenu.a();
            }
        });
        // The cart button calls b(true) on the sliding menu; it stays hidden on this screen as set
        // above.
        findViewById(R.id.btn_actionbar_cart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuHolder.slidingMenu.b(true);
            }
        });
        // The cart total comes from calculateTotal(this, true, null), formatted with
        // PriceFormatter.dollarFormat and written onto the hidden cart button. The same text is
        // written again after the sign-in check.
        if (cartInfo != null) {
            BigDecimal total = cartInfo.calculateTotal(this, true, null);
            String totalText = PriceFormatter.dollarFormat.format(total);
            ((TextView) findViewById(R.id.btn_actionbar_cart)).setText(totalText);
        }
        // When the app check is false, the header depends on which helper the base class holds.
        // beaconsHelper keeps the menu button with a new listener, promoHelper swaps it for a
        // close button, and with neither the whole toolbar is hidden.
        if (!AppUtils.isAppetizeApp(this)) {
            if (beaconsHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                    }
                });
            } else if (promoHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                    }
                });
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        applyActionBarTheme();

        // Sign-in gate: a null user, a null userId, or a userId whose parsed long value is not
        // above zero ends setup. For example, userId "0" shows the dialog.
        if (user == null || user.userId == null || !(Long.valueOf(user.userId) > 0)) {
            AppUtils.showBlockingErrorDialog(getString(R.string.please_sign_in_to_edit_profile_settings), this,
                    new AppUtils.OkCallback() {
                        @Override
                        public void onOk() {
                            // Confirming the dialog closes the screen, so no card entry is
                            // possible without a valid user.
                            finish();
                        }
                    });
            // Returning here skips all field wiring, the save handler and the profile fetch.
            return;
        } else {
            ((EditText) findViewById(R.id.edit_card_number)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputStyle.textColor);
            ((EditText) findViewById(R.id.edit_exp_month)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputStyle.textColor);
            ((EditText) findViewById(R.id.edit_exp_year)).setTextColor(SessionManager.getInstance(this).settingsLoader.inputStyle.textColor);
            // The modify and save buttons share the theme background and the theme's button text
            // color.
            AppUtils.setViewThemeBackground(((Button) findViewById(R.id.btn_modify)), this);
            ((Button) findViewById(R.id.btn_modify)).setTextColor(SessionManager.getInstance(this).settingsLoader.theme.buttonTextColor);
            AppUtils.setViewThemeBackground(((Button) findViewById(R.id.btn_save)), this);
            ((Button) findViewById(R.id.btn_save)).setTextColor(SessionManager.getInstance(this).settingsLoader.theme.buttonTextColor);
            // Back closes without setting a result, so the caller receives the default cancelled
            // result.
            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            final EditText cardNumberEdit = ((EditText) findViewById(R.id.edit_card_number));
            final EditText expMonthEdit = ((EditText) findViewById(R.id.edit_exp_month));
            final EditText expYearEdit = ((EditText) findViewById(R.id.edit_exp_year));
            // Formats the card number while it is typed and moves focus to the expiry month once
            // it is complete. applyCardTheme runs on every change, including deletions and
            // programmatic setText calls, so the styling always follows the detected brand.
            cardNumberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AppUtils.CardType cardType = AppUtils.CardType.detectCardType(s.toString());
                    applyCardTheme(cardType);
                    // count is the number of characters just inserted, so spaces are only added
                    // while typing forward; deleting never adds one back.
                    if (count > 0) {
                        // AMEX uses 4-6-5 grouping. A space is appended when the text reaches
                        // length 4 or 11: "3782" becomes "3782 ", and after six more digits "3782
                        // 822463" becomes "3782 822463 ". Fifteen digits plus two spaces give
                        // length 17.
                        if ((cardType != null) && (cardType.equals(AppUtils.CardType.AMEX))) {
                            if ((s.length() == 4) || (s.length() == 11)) {
                                // The watcher detaches itself around setText because setText fires
                                // onTextChanged again and would re-enter this method. The cursor
                                // is then put back at the end.
                                cardNumberEdit.removeTextChangedListener(this);
                                s = s + " ";
                                cardNumberEdit.setText(s);
                                cardNumberEdit.setSelection(s.length());
                                cardNumberEdit.addTextChangedListener(this);
                            }
                            // At 17 characters the AMEX number is complete, and focus jumps to the
                            // month field.
                            if ((s.length() == 17) && (expMonthEdit != null)) {
                                expMonthEdit.requestFocus();
                            }
                        } else {
                            // Other brands use 4-4-4-4 grouping, with spaces after lengths 4, 9
                            // and 14, so "4111 1111 1111 1111" reaches 19 characters. A space is
                            // added only when the length lands exactly on one of these values.
                            if ((s.length() == 4) || (s.length() == 9) || (s.length() == 14)) {
                                cardNumberEdit.removeTextChangedListener(this);
                                s = s + " ";
                                cardNumberEdit.setText(s);
                                cardNumberEdit.setSelection(s.length());
                                cardNumberEdit.addTextChangedListener(this);
                            }
                            // At 19 characters (16 digits plus three spaces), focus moves to the
                            // month field.
                            if ((s.length() == 19) && (expMonthEdit != null)) {
                                expMonthEdit.requestFocus();
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Two month characters, such as "04", move focus to the year field; the year field
            // itself has no watcher.
            expMonthEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if ((count > 0) && (s.length() == 2)) {
                        expYearEdit.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The banner logo shows only in checkout mode and only when the session instance
            // enables banners.
            if (checkoutMode && (SessionManager.getInstance(this).instance.showChaseBanners)) {
                findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.banner_logo).setVisibility(View.GONE);
            }
            if (cartInfo != null) {
                BigDecimal total = cartInfo.calculateTotal(this, true, null);
                String totalText = PriceFormatter.dollarFormat.format(total);
                ((TextView) findViewById(R.id.btn_actionbar_cart)).setText(totalText);
            }
            // The label matches what save does: place order in checkout mode, save otherwise.
            if (checkoutMode) {
                ((Button) findViewById(R.id.btn_save)).setText(R.string.place_order);
            } else {
                ((Button) findViewById(R.id.btn_save)).setText(R.string.save);
            }
            // Validates the fields, then either returns the card to the caller in checkout mode or
            // stores it on the server through one of three paths.
            findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spaces added by the watcher are stripped first, so "4111 1111 1111 1111"
                    // becomes sixteen digits.
                    String cardNumber = ((EditText) findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
                    String monthNumber = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString();
                    String yearNumber = ((EditText) findViewById(R.id.edit_exp_year)).getText().toString();

                    // Each of the three fields only has to be non-empty; the content is not
                    // otherwise checked here.
                    if ((cardNumber == null) || (cardNumber.length() <= 0) || (monthNumber == null) || (monthNumber.length() <= 0)
                            || (yearNumber == null) || (yearNumber.length() <= 0)) {
                        DialogUtils.showErrorAlert(PaymentProfileActivity.this, "Please fill empty fields to proceed.");
                        return;
                    }
                    // Checkout mode makes no network call. It returns the digits and "month/year"
                    // as typed (for example "04/25") under the creditCard and expiration_date
                    // extras with RESULT_OK.
                    if (checkoutMode) {
                        String expirationDate = monthNumber + "/" + yearNumber;
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("creditCard", cardNumber);
                        returnIntent.putExtra("expiration_date", expirationDate);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        return;
                    }
                    // The card and expiry are read again into final locals so the asynchronous
                    // callbacks below can capture them.
                    final String finalCardNumber = ((EditText) findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
                    final String finalExpDate = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString() +
                            "/" + ((EditText) findViewById(R.id.edit_exp_year)).getText().toString();

                    // venueId prefers the loaded venue's id, then the session settingsId when it
                    // is above zero, else 0. For example, no venue and settingsId 42 gives 42.
                    final long venueId;
                    if (venue != null) {
                        venueId = venue.id;
                    } else if (SessionManager.getInstance(PaymentProfileActivity.this).instance.settingsId > 0) {
                        venueId = SessionManager.getInstance(PaymentProfileActivity.this).instance.settingsId;
                    } else {
                        venueId = 0;
                    }

                    // A venue id without a loaded Venue leaves useBraintree unknown. The venue is
                    // fetched first, and the save path is chosen in the callback.
                    if ((venueId > 0) && (venue == null)) {
                        progressDialog = LoadingDialog.show(PaymentProfileActivity.this,
                                getString(R.string.loading));
                        // The id is sent as a string together with the session apiToken.
                        ApiClient.getVenueApi(PaymentProfileActivity.this).getVenue(String.valueOf(venueId), SessionManager.getInstance(PaymentProfileActivity.this).instance.apiToken, new ErrorMessageCallback<Venue>() {
                            @Override
                            public void success(Venue result, Response response) {
                                // The fetch dialog is closed before either save path opens its
                                // own.
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                if (result != null) {
                                    // The fetched venue is stored on the activity, so a later save
                                    // skips this fetch and takes the branch further down directly.
                                    venue = result;
                                    // A useBraintree value of 1 routes the card through Braintree
                                    // tokenization. Any other value sends the raw card to
                                    // savePaymentMethod.
                                    if (venue.useBraintree == 1) {
                                        requestBraintreeToken(String.valueOf(venue.id), finalCardNumber, finalExpDate);
                                    } else {
                                        if (venueId > 0) {
                                            savePaymentMethod(String.valueOf(venueId), finalCardNumber, finalExpDate, null);
                                        } else {
                                            savePaymentMethod(null, finalCardNumber, finalExpDate, null);
                                        }
                                    }

                                } else {
                                    // A null body counts as a failure, and the card is not sent.
                                    if ((progressDialog != null) && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    DialogUtils.showErrorAlert(PaymentProfileActivity.this, "Error during retrieving venue info. Please try again.");
                                }
                            }

                            @Override
                            public void onApiError(String parsedErrorMessage) {
                                // On an API error the parsed message is shown and nothing is
                                // stored.
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                DialogUtils.showErrorAlert(PaymentProfileActivity.this, parsedErrorMessage);
                            }
                        });
                    } else if ((venue != null) && (venue.useBraintree == 1)) {
                        // With a loaded venue that uses Braintree, the token is requested straight
                        // away.
                        requestBraintreeToken(String.valueOf(venue.id), finalCardNumber, finalExpDate);
                    } else {
                        // Otherwise the raw card is sent: the venue id as a string when it is
                        // positive, and null when venueId is 0.
                        if (venueId > 0) {
                            savePaymentMethod(String.valueOf(venueId), finalCardNumber, finalExpDate, null);
                        } else {
                            savePaymentMethod(null, finalCardNumber, finalExpDate, null);
                        }
                    }
                }
            });

            if (fetchCardOnLoad) {
                // Signed-out users get no fetch, and the fields stay empty.
                if (User.isLoggedIn(this)) {
                    // A new dialog opens only when none is currently showing; otherwise the one
                    // already on screen is reused.
                    if ((progressDialog == null) || ((progressDialog != null) && !progressDialog.isShowing())) {
                        progressDialog = LoadingDialog.show(this,
                                "Please wait");
                    }
                    // The profile is requested with the user id and the session settingsId, not
                    // the venue id.
                    ApiClient.getUserApi(this).getPaymentProfile(user.userId,
                            String.valueOf(SessionManager.getInstance(this).instance.settingsId), SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<CreditCardDetail>() {
                        @Override
                        public void success(CreditCardDetail result, Response response) {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Only non-empty fields overwrite the user's stored values, so a
                            // partial profile keeps older values for the rest.
                            if (result != null) {
                                savedProfile = result;
                                if ((result.cardNumber != null) && (result.cardNumber.length() > 0)) {
                                    user.creditCard = result.cardNumber;
                                }
                                if ((result.expirationDate != null) && (result.expirationDate.length() > 0)) {
                                    user.expirationDate = result.expirationDate;
                                }
                                if ((result.cardType != null) && (result.cardType.length() > 0)) {
                                    user.cardType = result.cardType;
                                }
                                // The user is saved to preferences before showSavedCard reads
                                // these same fields.
                                user.saveToPreferences(PaymentProfileActivity.this);
                                showSavedCard();

                            }
                        }

                        @Override
                        public void onApiError(String parsedErrorMessage) {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            DialogUtils.showErrorAlert(PaymentProfileActivity.this, parsedErrorMessage);
                        }
                    });
                }
            } else {
                // Without a fetch, the card already stored on the user is shown outside checkout
                // mode. In checkout mode the fields stay empty for new entry.
                if (!checkoutMode) {
                    showSavedCard();
                }
            }
        }
    }

    /**
     * Switches the form to a read-only view of the card stored on user. It does nothing unless the
     * user is logged in and cardType, creditCard and expirationDate are all non-empty.
     */
    final void showSavedCard() {
        if (User.isLoggedIn(this) && (user.cardType != null) && (user.cardType.length() > 0)
                && (user.creditCard != null) && (user.creditCard.length() > 0)
                && (user.expirationDate != null) && (user.expirationDate.length() > 0)) {
            // show existing card profile info
            ((TextView) findViewById(R.id.sub_title)).setText(getString(R.string.modify_payment_method));
            // layout_btn is shown and the save button hidden until modify is pressed.
            findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_save).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.edit_card_number)).setText(user.creditCard);
            ((EditText) findViewById(R.id.edit_card_number)).setEnabled(false);
            // The setText on the card field above also ran the typing watcher, so applyCardTheme
            // has already run once with the type detected from that text. The stored type is
            // applied after it. Matching uses the upper-cased name, also accepts "MASTER" for
            // Mastercard, and checks AMEX through isAmex.
            String cardType = user.cardType;
            if (cardType != null) {
                if (cardType.toUpperCase().equals(AppUtils.CardType.MASTERCARD.toString()) ||
                        cardType.toUpperCase().equals("MASTER")) {
                    applyCardTheme(AppUtils.CardType.MASTERCARD);
                } else if (cardType.toUpperCase().equals(AppUtils.CardType.VISA.toString())) {
                    applyCardTheme(AppUtils.CardType.VISA);
                } else if (AppUtils.CardType.isAmex(cardType)) {
                    applyCardTheme(AppUtils.CardType.AMEX);
                } else if (cardType.toUpperCase().equals(AppUtils.CardType.DINERS_CLUB.toString())) {
                    // DINERS_CLUB and JCB are matched here, but applyCardTheme has no styling of
                    // its own for them and falls back to the plain look.
                    applyCardTheme(AppUtils.CardType.DINERS_CLUB);
                } else if (cardType.toUpperCase().equals(AppUtils.CardType.DISCOVER.toString())) {
                    applyCardTheme(AppUtils.CardType.DISCOVER);
                } else if (cardType.toUpperCase().equals(AppUtils.CardType.JCB.toString())) {
                    applyCardTheme(AppUtils.CardType.JCB);
                }
            }
            // The expiry is expected as "month/year". The year shows at most its last two
            // characters, so "04/2025" shows month "04" and year "25", and "04/5" shows year "5".
            // A value without "/" shows whole as the month, with an empty year.
            String[] dateSplit = user.expirationDate.split("/");
            ((EditText) findViewById(R.id.edit_exp_month)).setEnabled(false);
            ((EditText) findViewById(R.id.edit_exp_month)).setText(dateSplit[0]);
            ((EditText) findViewById(R.id.edit_exp_year)).setEnabled(false);
            ((EditText) findViewById(R.id.edit_exp_year)).setText(dateSplit.length > 1 ? dateSplit[1].substring(Math.max(0, dateSplit[1].length() - 2)) : "");

            // Modify clears and re-enables all three fields, swaps the buttons back, and opens the
            // keyboard on the card number, so the whole card must be entered again. Clearing the
            // card field also resets the brand styling through the watcher.
            findViewById(R.id.btn_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText) findViewById(R.id.edit_exp_month)).setEnabled(true);
                    ((EditText) findViewById(R.id.edit_exp_month)).setText("");
                    ((EditText) findViewById(R.id.edit_exp_year)).setEnabled(true);
                    ((EditText) findViewById(R.id.edit_exp_year)).setText("");
                    ((EditText) findViewById(R.id.edit_card_number)).setEnabled(true);
                    ((EditText) findViewById(R.id.edit_card_number)).setText("");
                    ((EditText) findViewById(R.id.edit_card_number)).requestFocus();
                    // This reverses the button swap made when the saved card was shown, so the
                    // save handler is reachable again.
                    findViewById(R.id.layout_btn).setVisibility(View.GONE);
                    findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
                    {
                        // The keyboard is requested for the card field right after requestFocus,
                        // so it appears without a tap; flag 0 passes no extra options.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(((EditText) findViewById(R.id.edit_card_number)), 0);
                    }
                }
            });
        }
    }

    /**
     * Gets a client token for the user and venue, then passes it to b_2.a with a callback. On
     * success, the callback hands the card to the object it receives, and the nonce string
     * returned to its listener goes to savePaymentMethod without the card number or expiry.
     */
    final void requestBraintreeToken(final String venueId, final String finalCardNumber,
                               final String finalExpDate) {
        // This dialog replaces the shared one and is dismissed in each of the outcomes below.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading));
        ApiClient.getUserApi(this).getBraintreeToken(user.userId, venueId, SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<ClientTokenResponse>() {
            @Override
            public void success(ClientTokenResponse clientToken, Response response) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A response with success set to false is handled like an API error, with a fixed
                // message.
                if (clientToken.success) {
                    // A second dialog covers the b_2.a step until its callback runs.
                    progressDialog = LoadingDialog.show(PaymentProfileActivity.this, "Please wait.");
                    b_2.a(PaymentProfileActivity.this, clientToken.clientToken, new b_2.a_2() {
                        @Override
                        public void a(boolean success, b_2 braintreeFragment) {
                            // On success, the card number and "month/year" expiry go into an a_2
                            // built with a(...) and b(...).
                            if (success) {
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                a_2 cardBuilder = new a_2()
                                        .a(finalCardNumber)
                                        .b(finalExpDate);
                                // The nonce listener is registered before the builder is passed on
                                // with a(cardBuilder). The nonce is saved with the same venue id
                                // and null card fields.
                                braintreeFragment.a(new b_2.f() {
                                    @Override
                                    public void a(String nonce) {
                                        savePaymentMethod(venueId, null, null, nonce);
                                    }
                                });
                                braintreeFragment.a(cardBuilder);
                            } else {
                                // A failed setup shows the same message as a failed token request.
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                DialogUtils.showErrorAlert(PaymentProfileActivity.this, "Error during retrieving payment token");
                            }
                        }
                    });
                } else {
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showErrorAlert(PaymentProfileActivity.this, "Error during retrieving payment token");
                }
            }

            @Override
            public void onApiError(String parsedErrorMessage) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showErrorAlert(PaymentProfileActivity.this, parsedErrorMessage);
            }
        });
    }

    /**
     * Sends the payment method for the current user. On success it updates the locally stored
     * card, broadcasts the change, and finishes with the user as the result. Callers pass either
     * raw card data with a null token, or a token with null card fields; the payment type sent is
     * "braintree" exactly when token is non-null.
     */
    final void savePaymentMethod(final String venueId, String finalCardNumber,
                                    String finalExpDate, final String token) {
        // Opening a dialog here replaces progressDialog, including any left by
        // requestBraintreeToken.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading));

        ApiClient.getUserApi(this).savePaymentMethod(user.userId,
                venueId, (token != null) ? "braintree" : null,
                token, finalCardNumber, finalExpDate, SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<Object>() {
                    @Override
                    public void success(Object result, Response response) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The stored summary is rebuilt from what is still in the fields, not from
                        // the arguments, so it is the same whether the card or a nonce was sent.
                        // The card text still contains its grouping spaces.
                        String cardNumber = ((EditText) findViewById(R.id.edit_card_number)).getText().toString();
                        String expDate = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString() +
                                "/" + ((EditText) findViewById(R.id.edit_exp_year)).getText().toString();
                        if (SessionManager.getInstance(PaymentProfileActivity.this).instance.appetizeLogEnabled) {
                            String logMessage = "Update payment successful with card XXXX" + cardNumber.substring((cardNumber.length() - 4));
                        }
                        // Only the last four characters are kept, masked: "4111 1111 1111 1234" is
                        // stored as "XXXX1234". A card text of four or fewer characters leaves the
                        // old value.
                        if ((cardNumber != null) && (cardNumber.length() > 4)) {
                            user.creditCard = "XXXX" + cardNumber.substring(cardNumber.length() - 4);
                        }
                        // The expiry is rebuilt as month/year, so "04" and "25" give "04/25".
                        // Anything shorter than four characters, such as "4/5", keeps the old
                        // value.
                        if ((expDate != null) && (expDate.length() >= 4)) {
                            user.expirationDate = expDate;
                        }
                        // Only the six listed brands overwrite cardType; a number whose type is
                        // not one of them keeps the previous brand.
                        AppUtils.CardType cardType = AppUtils.CardType.detectCardType(cardNumber);
                        if (AppUtils.CardType.MASTERCARD.equals(cardType)) {
                            user.cardType = AppUtils.CardType.MASTERCARD.toString();
                        } else if (AppUtils.CardType.VISA.equals(cardType)) {
                            user.cardType = AppUtils.CardType.VISA.toString();
                        } else if (AppUtils.CardType.AMEX.equals(cardType)) {
                            user.cardType = AppUtils.CardType.AMEX.toString();
                        } else if (AppUtils.CardType.DINERS_CLUB.equals(cardType)) {
                            user.cardType = AppUtils.CardType.DINERS_CLUB.toString();
                        } else if (AppUtils.CardType.DISCOVER.equals(cardType)) {
                            user.cardType = AppUtils.CardType.DISCOVER.toString();
                        } else if (AppUtils.CardType.JCB.equals(cardType)) {
                            user.cardType = AppUtils.CardType.JCB.toString();
                        }
                        // The user is saved first, then the local user_updated broadcast is sent
                        // and the updated user returned with RESULT_OK.
                        user.saveToPreferences(PaymentProfileActivity.this);

                        Intent intent = new Intent("com.appetizeapp.android.user_updated");
                        LocalBroadcastManager.getInstance(PaymentProfileActivity.this).sendBroadcast(intent);

                        Intent returnIntent = new Intent();
                        // putExtra with a User compiles only if User is Parcelable or
                        // Serializable, so it must stay one of them.
                        returnIntent.putExtra("USER", user);
                        setResult(RESULT_OK, returnIntent);

                        finish();
                    }

                    @Override
                    public void onApiError(String parsedErrorMessage) {
                        // On failure only the parsed message is shown; the user and the fields are
                        // left as they are, so the save can be retried.
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean verboseLogging = SessionManager.getInstance(PaymentProfileActivity.this).instance.appetizeLogEnabled;

                        DialogUtils.showErrorAlert(PaymentProfileActivity.this, parsedErrorMessage);
                    }
                });
    }

    /**
     * Builds a new filled drawable with 4dp corners, converted to pixels by
     * AppUtils.dipToPxScaled. A fresh instance per call gives each field its own background.
     */
    private GradientDrawable createRoundedBackground(int backgroundColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(AppUtils.dipToPxScaled(4, this));
        return gradientDrawable;
    }

    /**
     * Styles the form for one card brand. VISA, MASTERCARD, AMEX and DISCOVER each get their brand
     * background and white logo, with the details label hidden and gray field backgrounds. Any
     * other value, including null, DINERS_CLUB and JCB, restores the gray layout with the label
     * shown and fields in the input border color.
     */
    private void applyCardTheme(AppUtils.CardType cardType) {
        if (AppUtils.CardType.VISA.equals(cardType)) {
            ((EditText) findViewById(R.id.edit_card_number)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_month)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_year)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_visa_blue);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.visa_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);
        } else if (AppUtils.CardType.MASTERCARD.equals(cardType)) {
            ((EditText) findViewById(R.id.edit_card_number)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_month)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_year)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_master_yellow);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.mastercard_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);
        } else if (AppUtils.CardType.AMEX.equals(cardType)) {
            ((EditText) findViewById(R.id.edit_card_number)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_month)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_year)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_amex_blue);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.amex_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);
        } else if (AppUtils.CardType.DISCOVER.equals(cardType)) {
            ((EditText) findViewById(R.id.edit_card_number)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_month)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            ((EditText) findViewById(R.id.edit_exp_year)).setBackgroundDrawable(
                    createRoundedBackground(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_discover_orange);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.discover_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_gray_bg);
            findViewById(R.id.image_payment_type).setVisibility(View.GONE);
            findViewById(R.id.label_payment_details).setVisibility(View.VISIBLE);

            ((EditText) findViewById(R.id.edit_card_number)).setBackgroundDrawable(
                    createRoundedBackground(SessionManager.getInstance(this).settingsLoader.inputStyle.borderColor));
            ((EditText) findViewById(R.id.edit_exp_month)).setBackgroundDrawable(
                    createRoundedBackground(SessionManager.getInstance(this).settingsLoader.inputStyle.borderColor));
            ((EditText) findViewById(R.id.edit_exp_year)).setBackgroundDrawable(
                    createRoundedBackground(SessionManager.getInstance(this).settingsLoader.inputStyle.borderColor));
        }
        TextView subTitle = ((TextView) findViewById(R.id.sub_title));
        // Every call rewrites sub_title, including calls made from showSavedCard. It shows the
        // bold AMEX thank-you text only when the session flag is set and the type is AMEX;
        // otherwise it shows the add payment method text in regular gray.
        if (SessionManager.getInstance(this).instance.shouldAmexCardReduceFee && (AppUtils.CardType.AMEX.equals(cardType))) {
            subTitle.setText(R.string.amex_card_thanks_string);
            subTitle.setTextColor(getResources().getColor(R.color.amex_thank_text_color_payment_profile));
            subTitle.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            subTitle.setText(R.string.add_payment_method);
            subTitle.setTextColor(getResources().getColor(R.color.transaprent_gray));
            subTitle.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Both MenuBaseActivity hooks are left empty on this screen.
     */
    @Override
    protected final void onTouchStart() {

    }

    @Override
    protected final void onMenuClosed() {

    }

    /**
     * Finishes with no exit animation, since overridePendingTransition(0, 0) turns the transition
     * off.
     */
    @Override
    protected final void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Cart updates only replace the stored cartInfo; the total text written in onCreate is not
     * recomputed.
     */
    @Override
    protected final void setCartInfo(CartInfo mCartInfo) {
        this.cartInfo = mCartInfo;
    }

    @Override
    public final void onCartInfoChanged(CartInfo newInfo) {
        this.cartInfo = newInfo;
    }

    /**
     * Stores the seat info on the inherited field; nothing in this class reads it.
     */
    @Override
    protected final void setSeatInfo(SeatInfo seatInfo) {
        this.seatInfo = seatInfo;
    }

    /**
     * Calls the sliding menu's a() only when its c() returns true.
     */
    @Override
    public final void closeCart() {
        if (menuHolder.slidingMenu.c()) {
            menuHolder.slidingMenu.a();
        }
    }
}
