/*
 * Hosts the ordering screen: it themes an action bar and a row of up to three tabs (menu, drink
 * building, merch) from the SessionManager settings, puts the matching fragment into
 * simple_fragment, and stacks the mixer and garnish pickers on top. Items come from fetchItems,
 * which calls one of two venue endpoints depending on venue.seatRequired, tallies item types into
 * the venue's count fields and hands the list to an ItemsLoadedListener. The inherited fields
 * items, venue, counter, seatInfo and cartInfo go into every fragment's argument bundle, and the
 * cart and seat callbacks find fragments by their class simple name, so every show or add call
 * must keep using that tag. A local broadcast registered between onStart and onStop reselects the
 * default tab after checkout. A permission round trip through requestPhone and
 * onRequestPermissionsResult delivers the line number to a one-shot callback.
 */
package com.valtetro.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.BuildDrinkFragment;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.fragments.MenuFragment;
import com.valtetro.android.fragments.MerchFragment;
import com.valtetro.android.fragments.PickGarnishFragment;
import com.valtetro.android.fragments.PickMixerFragment;
import com.valtetro.android.fragments.SelectMixerFragment;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.valtetro.android.widgets.FlipCardLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

import retrofit.client.Response;

/**
 * Implements the listener interfaces that its fragments and dialogs call back into. Each callback
 * looks up its target fragment by class simple name, so it acts only on the fragment currently
 * attached under that tag and does nothing when that fragment is absent.
 */
public class MainActivity extends MenuBaseActivity implements DummyGetItemsActivity.SelectionListener, DialogUtils.CheckoutHost, BuildDrinkFragment.BuildDrinkListener, MenuFragment.CartActionListener, SelectMixerFragment.MixerListener {

    /**
     * Loading is handed to fetchItems, so the listener runs only after a successful response,
     * possibly after one or more retries, and is never called if the user declines a retry.
     */
    @Override
    public final void onSelected(final ItemsLoadedListener listener) {
        fetchItems(listener);
    }

    /**
     * Holds the one pending phone request; requestPhone sets it and the permission result clears
     * it. A second requestPhone before the result arrives replaces the first callback, which is
     * then never called.
     */
    private DialogUtils.PhoneNumberCallback phoneNumberCallback;

    /**
     * Asks for READ_PHONE_STATE without checking first; the number is read later in
     * onRequestPermissionsResult, which needs the same request code used here.
     */
    @Override
    public final void requestPhone(DialogUtils.PhoneNumberCallback callback) {
        phoneNumberCallback = callback;
        // We have to request permission
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                32);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 32 is the request code passed in requestPhone; both must match.
            case 32:
                // A null callback means the result was not asked for through requestPhone,
                // so it is ignored.
                if (phoneNumberCallback != null) {
                    // Checks the current permission state instead of grantResults, so a grant made
                    // earlier also counts. On grant the line number is passed on exactly as the
                    // platform returns it; otherwise the callback gets an empty string.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // getSystemService is cast to TelephonyManager because TELEPHONY_SERVICE
                        // is the key passed.
                        String phoneNumber = tm.getLine1Number();
                        phoneNumberCallback.onPhoneReceived(phoneNumber);
                    } else {
                        phoneNumberCallback.onPhoneReceived("");
                        // permission was not granted
                    }
                    // Clearing makes the callback one-shot: a later result with code 32 and no new
                    // requestPhone call is ignored by the null check above.
                    phoneNumberCallback = null;
                }
                break;
        }
    }

    /**
     * Listens for the checkout-complete local broadcast and is active only between onStart and
     * onStop. On receipt it calls slidingMenu.a() when slidingMenu.c() returns true, then rebuilds
     * the default tab, which replaces the tab fragment with a new one built from the current items
     * and cartInfo.
     */
    private BroadcastReceiver checkoutReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // The action is compared again even though the filter uses the same string, so a
            // receiver reused with a wider filter still reacts only to this action.
            if ("com.appetizeapp.android.checkout_complete".equals(intent.getAction())) {
                if (menuHolder.slidingMenu.c()) {
                    menuHolder.slidingMenu.a();
                }
                selectDefaultTab(items);
            }
        }
    };

    /**
     * The loading dialog shared by fetchItems and its retry path. Each success and error handler
     * dismisses it when it is showing, and fetchItems dismisses any dialog still showing before it
     * opens a new one.
     */
    Dialog progressDialog;

    /**
     * Rotating browse view; assigned in onCreate from revolving_imageview, and every use there
     * checks it for null.
     */
    FlipCardLayout revolvingImage;

    /**
     * Receives the venue with its type counts already updated, together with the loaded list,
     * which is the same list object that was stored in items.
     */
    public interface ItemsLoadedListener {
        void onItemsLoaded(Venue stadium, ArrayList<Item> items);
    }

    /**
     * Tab icons in normal and selected form, each loaded and tinted once in onCreate with the tab
     * colors; selectTab only swaps which form each button shows.
     */
    private Drawable menuIcon;
    private Drawable buildIcon;
    private Drawable merchIcon;

    private Drawable menuIconSelected;
    private Drawable buildIconSelected;
    private Drawable merchIconSelected;

    /**
     * Builds the screen from state the base class already holds: items, venue and counter are read
     * here by the tab layout, the browse view and the default tab choice, so they need values
     * before this runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // The promo code is requested only for a logged-in user; onDestroy clears the stored
        // promo_code afterwards.
        if (User.isLoggedIn(this)) {
            fetchPromoCode();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().isShowing();
        menuHolder.slidingMenu.setTouchModeAbove(1);

        // Background, logo and text colors all come from the appearance part of the session
        // settings, read again through SessionManager.getInstance at each use.
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.appearance.backgroundColor);
        findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
        String url = SessionManager.getInstance(this).settingsLoader.appearance.logoUrl;

        // Logo choice in order: the bundled small logo, black or white per darkLogo; else a remote
        // logo when logoUrl is non-empty; else a transparent button labeled Eat/Shop in the
        // appearance text color. Example: useDefaultLogo false with an empty logoUrl falls through
        // to the text label.
        if (SessionManager.getInstance(this).settingsLoader.appearance.useDefaultLogo) {
            if (SessionManager.getInstance(this).settingsLoader.appearance.darkLogo)
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
            else
                ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
        } else if (!SessionManager.getInstance(this).settingsLoader.appearance.useDefaultLogo && (url != null && url.length() > 0)) {
            // The remote logo loads asynchronously, so the button keeps its layout background
            // until a listener method runs; failure, cancellation or a null bitmap each set it to
            // transparent.
            ImageLoaderUtils.loadImageWithListener(MainActivity.this, url, new ImageLoadingListener() {

                @Override
                public final void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
                }

                @Override
                public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A completed load can still deliver a null bitmap, so it is checked before
                    // being wrapped in a BitmapDrawable.
                    if (loadedImage == null) {
                        ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
                    } else {
                        ((Button) findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                    }
                }

                @Override
                public final void onLoadingCancelled(String imageUri, View view) {
                    ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
                }
            });
        } else {
            ((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
            ((Button) findViewById(R.id.blacklogo)).setText("Eat/Shop");
            ((Button) findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(this).settingsLoader.appearance.textColor);
        }
        // Menu and cart buttons are shown and login is hidden on this screen; the branch below may
        // change the menu button again.
        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);


        findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Calls slidingMenu.a(), the same call the checkout receiver and closeCart make.
                menuHolder.slidingMenu.a();
            }
        });

        findViewById(R.id.btn_actionbar_cart).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Refreshes the cart fragment's checkout buttons and card label before
                // slidingMenu.b(true) is called; without a cart fragment only that call runs.
                Fragment cartFragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
                if (cartFragment != null) {
                    ((CartFragment) cartFragment).updateCheckoutButtons();
                    ((CartFragment) cartFragment).updateAmexLabel();
                }
                menuHolder.slidingMenu.b(true);
            }
        });

        // When the AppUtils app check is false, the action bar depends on which helper the base
        // class set: with beaconsHelper the menu button stays but its click does nothing; with
        // promoHelper a close button takes its place; with neither, the whole action bar is
        // hidden. beaconsHelper is tested first, so it wins when both are set.
        if (!AppUtils.isAppetizeApp(MainActivity.this)) {
            if (beaconsHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                    }
                });
            } else if (promoHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {

                        // Closing with items in the cart asks for confirmation; only a yes
                        // finishes the activity and a no leaves everything as it was. A null cart
                        // or an empty one finishes at once.
                        if (cartInfo != null && cartInfo.items.size() > 0) {
                            // ask user if really wants to cancel
                            AppUtils.showYesNoDialog(getString(R.string.items_in_the_cart), MainActivity.this,
                                    new AppUtils.ConfirmCallback() {
                                        @Override
                                        public final void onPositive() {
                                            finish();
                                        }

                                        @Override
                                        public final void onNegative() {

                                        }
                                    });
                        } else {
                            // no items in cart, finish activity
                            finish();
                        }
                    }
                });
            } else {
                findViewById(R.id.actionBar).setVisibility(View.GONE);
            }
        }

        // The themed getDrawable overload is used from LOLLIPOP_MR1 on and the one-argument form
        // below it; each icon load below repeats this pattern.
        Drawable cartIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cartIcon = getResources().getDrawable(R.drawable.cart_checkout_gray, null);
        } else {
            cartIcon = getResources().getDrawable(R.drawable.cart_checkout_gray);
        }
        // The cart icon takes the appearance icon color, while the tab icons below take the tab
        // colors.
        cartIcon.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.appearance.iconColor));
        ((TextView) findViewById(R.id.btn_actionbar_cart)).setCompoundDrawablesWithIntrinsicBounds(cartIcon, null, null, null);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            menuIcon = getResources().getDrawable(R.drawable.menu_icon, null);
        } else {
            menuIcon = getResources().getDrawable(R.drawable.menu_icon);
        }
        // Normal icons get the normal tab color and their selected forms get the selected tab
        // color, so selectTab only has to swap drawables.
        menuIcon.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.tabColors.normalColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            menuIconSelected = getResources().getDrawable(R.drawable.menu_icon_selected, null);
        } else {
            menuIconSelected = getResources().getDrawable(R.drawable.menu_icon_selected);
        }
        menuIconSelected.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor));

        // Each separator and tab label receives both the selected and the normal tab color;
        // selectTab later toggles their selected state.
        AppUtils.setViewBackgroundColors(findViewById(R.id.sep11), SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor, SessionManager.getInstance(this).settingsLoader.tabColors.normalColor);
        AppUtils.setButtonTextColors(((Button) findViewById(R.id.btn_menu)), SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor, SessionManager.getInstance(this).settingsLoader.tabColors.normalColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            buildIcon = getResources().getDrawable(R.drawable.build_icon, null);
        } else {
            buildIcon = getResources().getDrawable(R.drawable.build_icon);
        }
        buildIcon.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.tabColors.normalColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            buildIconSelected = getResources().getDrawable(R.drawable.build_icon_selected, null);
        } else {
            buildIconSelected = getResources().getDrawable(R.drawable.build_icon_selected);
        }
        buildIconSelected.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor));
        AppUtils.setViewBackgroundColors(findViewById(R.id.sep12), SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor, SessionManager.getInstance(this).settingsLoader.tabColors.normalColor);
        AppUtils.setButtonTextColors(((Button) findViewById(R.id.btn_drink)), SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor, SessionManager.getInstance(this).settingsLoader.tabColors.normalColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            merchIcon = getResources().getDrawable(R.drawable.merch, null);
        } else {
            merchIcon = getResources().getDrawable(R.drawable.merch);
        }
        // Unlike the other icons, the normal merch icon is tinted with a MULTIPLY color filter
        // instead of AppUtils.createTintFilter, so its result also depends on the drawable's own
        // colors.
        merchIcon.setColorFilter(SessionManager.getInstance(this).settingsLoader.tabColors.normalColor,
                PorterDuff.Mode.MULTIPLY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            merchIconSelected = getResources().getDrawable(R.drawable.merch_selected, null);
        } else {
            merchIconSelected = getResources().getDrawable(R.drawable.merch_selected);
        }
        merchIconSelected.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor));

        AppUtils.setViewBackgroundColors(findViewById(R.id.sep13), SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor, SessionManager.getInstance(this).settingsLoader.tabColors.normalColor);
        AppUtils.setButtonTextColors(((Button) findViewById(R.id.btn_merch)), SessionManager.getInstance(this).settingsLoader.tabColors.selectedColor, SessionManager.getInstance(this).settingsLoader.tabColors.normalColor);

        // Login-dependent views are refreshed from the base class before the venue image and
        // browse view are set up.
        updateAuthViews();

        // A missing or blank counter image URL passes null to the loader, with event_stub as the
        // placeholder resource in both calls.
        if (counter != null && counter.imageUrl != null && counter.imageUrl.length() > 0) {
            ImageLoaderUtils.displayImage(MainActivity.this, counter.imageUrl, (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        } else {
            ImageLoaderUtils.displayImage(MainActivity.this, null, (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        }
        revolvingImage = (FlipCardLayout) findViewById(R.id.revolving_imageview);

        if (revolvingImage != null) {
            // Only items flagged showInBrowse rotate in the browse view; with items null or empty
            // the list stays empty and the view is hidden below.
            ArrayList<Item> browseItems = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {

                    if (items.get(i).showInBrowse) {
                        browseItems.add(items.get(i));
                    }
                }

            }
            LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnLayout.getLayoutParams();
            // The button row's margins follow the browse view: 4dp on the left when it shows, 33dp
            // on both sides when it is gone, converted to pixels by AppUtils.dipToPx.
            if (browseItems.size() > 0) {
                revolvingImage.setVisibility(View.VISIBLE);
                revolvingImage.items = browseItems;
                // advance runs after items is assigned so the view starts on one of the browse
                // items.
                revolvingImage.advance();
                params.setMargins(AppUtils.dipToPx(4, this), 0, 0, 0);

            } else {
                revolvingImage.setVisibility(View.GONE);
                params.setMargins(AppUtils.dipToPx(33, this), 0, AppUtils.dipToPx(33, this), 0);
            }
            btnLayout.setLayoutParams(params);
            // Opens item details for the item currently showing, passing the same state keys the
            // fragments use. Request code 1023 is matched in onActivityResult, which merges the
            // returned item and cart line; overridePendingTransition(0, 0) removes the switch
            // animation.
            revolvingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, ItemDetailsActivity.class);
                    intent.putExtra("counter", counter);
                    intent.putExtra("stadium", venue);
                    intent.putExtra("seat_info", seatInfo);
                    intent.putParcelableArrayListExtra("item", items);
                    intent.putExtra("clicked_item", revolvingImage.getCurrentItem());
                    intent.putExtra("cart_info", cartInfo);
                    startActivityForResult(intent, 1023);
                    overridePendingTransition(0, 0);
                }
            });
        }

        // initViews runs last because it uses the tab buttons and icons prepared above and then
        // shows the default tab.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop; a checkout broadcast sent while
        // the activity is stopped is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(checkoutReceiver,
                new IntentFilter("com.appetizeapp.android.checkout_complete"));

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the activity is not visible

        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkoutReceiver);
    }

    @Override
    protected final void onMenuClosed() {
        // The action bar theme is reapplied only when the AppUtils app check is true; otherwise
        // closing the menu changes nothing here.
        if (AppUtils.isAppetizeApp(this)) {
            applyActionBarTheme();
        }
    }

    /**
     * Leaves the base class exit hook with no action on this screen.
     */
    @Override
    protected final void exitActivity() {

    }

    /**
     * Leaves the base class touch hook with no action on this screen.
     */
    @Override
    protected final void onTouchStart() {

    }

    /**
     * Hides tabs without matching items, binds each tab button to update its icons and replace the
     * tab fragment, then shows the default tab. Calling it again rebinds the listeners and
     * replaces the current tab fragment with a new one.
     */
    private void initViews() {
        updateTabLayout();

        findViewById(R.id.btn_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // selectTab only updates button state and the show call swaps the fragment, so
                // each click needs both.
                selectTab(TabType.TAB_MENU);
                showMenuTab();
            }
        });

        findViewById(R.id.btn_drink_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectTab(TabType.TAB_DRINK);
                showDrinkTab();
            }
        });

        findViewById(R.id.btn_merch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectTab(TabType.TAB_MERCH);
                showMerchTab();
            }
        });

        selectDefaultTab(items);
    }

    /**
     * When the menu opens, the tabs are rebuilt and the default tab is shown again; when it
     * closes, only the tab visibility is refreshed and the current fragment stays.
     */
    @Override
    public final void onToggled(final boolean open) {
        if (open) {
            initViews();
        } else {
            updateTabLayout();
        }
    }

    /**
     * Loads the counter's items and, on success, stores them in items, updates the venue's type
     * counts and notifies the listener, which may be null. On failure it offers a retry that calls
     * this method again with the same listener. venue and counter must be set, and seatInfo too on
     * the seat path.
     */
    private void fetchItems(final ItemsLoadedListener listener) {
        // Any loading dialog still showing, such as the one opened by the retry path, is dismissed
        // before this call opens another and replaces the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = LoadingDialog.show(this, "Please wait.");
        // seatRequired 0 or 2 sends only the venue and counter ids; any other value also sends the
        // seat's level, section and row, so seatInfo must be non-null there.
        if (venue.seatRequired == 0 || venue.seatRequired == 2) {
            ApiClient.getVenueApi(this).getAllItemsWithoutSeat(String.valueOf(venue.id),
                    String.valueOf(counter.counterId), SessionManager.getInstance(this).instance.apiToken,
                    new ErrorMessageCallback() {
                        @Override
                        public final void success(Object o, Response response) {
                            // The callback is untyped, so the body is cast to the item list the
                            // endpoint returns.
                            ArrayList<Item> data = (ArrayList<Item>) o;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // items is replaced before counting, so fragments and lookups created
                            // from now on read the new list.
                            items = data;

                            // countItems runs only when logging is enabled and the list is
                            // non-empty.
                            if (SessionManager.getInstance(MainActivity.this).instance.appetizeLogEnabled && data != null && data.size() > 0) {
                                countItems(items);
                            }

                            // As in the checkout receiver, slidingMenu.a() is called only when
                            // slidingMenu.c() returns true.
                            if (menuHolder.slidingMenu.c()) {
                                menuHolder.slidingMenu.a();
                            }

                            int totalMixerCount = 0;
                            int totalFoodCount = 0;
                            int totalDrinkCount = 0;
                            int totalMerchCount = 0;
                            int totalBundleCount = 0;

                            // Each item's displayOrder becomes its additional item count, 0 when
                            // that list is null. Types are compared exactly, and DRINK counts only
                            // items whose isAlcohol is not 1. Example: FOOD, DRINK with isAlcohol
                            // 1, DRINK with isAlcohol 0 and MIXER give food 1, drink 1, mixer 1,
                            // merch 0, bundle 0.
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).additionalItems != null) {
                                    data.get(i).displayOrder = data.get(i).additionalItems.size();
                                } else {
                                    data.get(i).displayOrder = 0;
                                }
                                if ("MIXER".equals(data.get(i).type)) {
                                    totalMixerCount++;
                                }
                                if ("FOOD".equals(data.get(i).type)) {
                                    totalFoodCount++;
                                }
                                if ("DRINK".equals(data.get(i).type) && data.get(i).isAlcohol != 1) {
                                    totalDrinkCount++;
                                }
                                if ("MERCH".equals(data.get(i).type)) {
                                    totalMerchCount++;
                                }
                                if ("BUNDLE".equals(data.get(i).type)) {
                                    totalBundleCount++;
                                }
                            }

                            // These venue counts drive the choice for legacy counters in
                            // selectDefaultTab and are overwritten on every successful load.
                            venue.mixerCount = totalMixerCount;
                            venue.foodCount = totalFoodCount;
                            venue.drinkCount = totalDrinkCount;
                            venue.merchCount = totalMerchCount;
                            venue.bundleCount = totalBundleCount;

                            // Tabs are not refreshed in this method; any update after loading is
                            // left to the listener.
                            if (listener != null) {
                                listener.onItemsLoaded(venue, data);
                            }
                            // With offline mode on, the list is saved under the venue, counter and
                            // seat id, with -1 passed when there is no seatInfo. Image
                            // pre-download, when enabled, runs in an ItemStoreTask that is given
                            // the items as an array.
                            if (SessionManager.getInstance(MainActivity.this).instance.itemsOfflineModeEnabled) {
                                AppUtils.saveOfflineItems(MainActivity.this, data, venue.id, counter.counterId, seatInfo != null ? seatInfo.seatId : -1);
                                if (SessionManager.getInstance(MainActivity.this).instance.itemsImagesOfflinePreDownloadEnabled) {
                                    new ItemStoreTask(MainActivity.this).execute(data.toArray(new Item[data.size()]));
                                }

                            }
                        }

                        @Override
                        public final void onApiError(String error) {
                            // The loading dialog is dismissed before the retry dialog appears so
                            // the two never show together.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            boolean debugLogging = SessionManager.getInstance(MainActivity.this).instance.appetizeLogEnabled;

                            // A yes shows a loading dialog and calls fetchItems again with the
                            // same listener, which dismisses that dialog at its start and opens
                            // its own. A no leaves items as they were and the listener is not
                            // called.
                            AppUtils.showRetryDialog(error, MainActivity.this, new AppUtils.ConfirmCallback() {
                                @Override
                                public final void onPositive() {
                                    progressDialog = LoadingDialog.show(MainActivity.this, getString(R.string.please_wait));
                                    fetchItems(listener);
                                }

                                @Override
                                public final void onNegative() {

                                }
                            });
                        }
                    });
        } else {
            // Seat path: the same handling as the seatless path, with the seat's level, section
            // and row ids and the counter id sent as strings.
            ApiClient.getVenueApi(MainActivity.this).getAllItemsWithSeat(String.valueOf(venue.id),
                    String.valueOf(seatInfo.levelId), String.valueOf(seatInfo.sectionId),
                    String.valueOf(seatInfo.rowId), String.valueOf(counter.counterId),
                    SessionManager.getInstance(MainActivity.this).instance.apiToken, new ErrorMessageCallback() {
                        @Override
                        public final void success(Object o, Response response) {
                            ArrayList<Item> data = (ArrayList<Item>) o;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            items = data;
                            // The counting, listener and offline steps below match the seatless
                            // path, so a change to one needs the same change in the other.
                            if (SessionManager.getInstance(MainActivity.this).instance.appetizeLogEnabled && data != null && data.size() > 0) {
                                countItems(items);
                            }
                            if (menuHolder.slidingMenu.c()) {
                                menuHolder.slidingMenu.a();
                            }
                            int totalMixerCount = 0;
                            int totalFoodCount = 0;
                            int totalDrinkCount = 0;
                            int totalMerchCount = 0;
                            int totalBundleCount = 0;

                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).additionalItems != null) {
                                    data.get(i).displayOrder = data.get(i).additionalItems.size();
                                } else {
                                    data.get(i).displayOrder = 0;
                                }
                                if ("MIXER".equals(data.get(i).type)) {
                                    totalMixerCount++;
                                }
                                if ("FOOD".equals(data.get(i).type)) {
                                    totalFoodCount++;
                                }
                                if ("DRINK".equals(data.get(i).type) && data.get(i).isAlcohol != 1) {
                                    totalDrinkCount++;
                                }
                                if ("MERCH".equals(data.get(i).type)) {
                                    totalMerchCount++;
                                }
                                if ("BUNDLE".equals(data.get(i).type)) {
                                    totalBundleCount++;
                                }
                            }

                            venue.mixerCount = totalMixerCount;
                            venue.foodCount = totalFoodCount;
                            venue.drinkCount = totalDrinkCount;
                            venue.merchCount = totalMerchCount;
                            venue.bundleCount = totalBundleCount;

                            if (listener != null) {
                                listener.onItemsLoaded(venue, data);
                            }

                            // Offline saving here also passes -1 when seatInfo is null, matching
                            // the seatless path.
                            if (SessionManager.getInstance(MainActivity.this).instance.itemsOfflineModeEnabled) {
                                AppUtils.saveOfflineItems(MainActivity.this, data, venue.id, counter.counterId, seatInfo != null ? seatInfo.seatId : -1);
                                if (SessionManager.getInstance(MainActivity.this).instance.itemsImagesOfflinePreDownloadEnabled) {
                                    new ItemStoreTask(MainActivity.this).execute(data.toArray(new Item[data.size()]));
                                }
                            }
                        }

                        @Override
                        public final void onApiError(String error) {
                            // Same dismissal before the retry dialog as on the seatless path.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            boolean debugLogging = SessionManager.getInstance(MainActivity.this).instance.appetizeLogEnabled;

                            AppUtils.showRetryDialog(error, MainActivity.this, new AppUtils.ConfirmCallback() {
                                @Override
                                public final void onPositive() {
                                    // As on the seatless path, the retry dialog is replaced by the
                                    // one fetchItems opens at its start.
                                    progressDialog = LoadingDialog.show(MainActivity.this, getString(R.string.please_wait));
                                    fetchItems(listener);
                                }

                                @Override
                                public final void onNegative() {

                                }
                            });
                        }
                    });
        }
    }

    // Tallies the item types and stores each item's additional item count
    private static void countItems(ArrayList<Item> data) {
        int itemsInCart = 0;
        int totalMixerCount = 0;
        int totalFoodCount = 0;
        int totalDrinkCount = 0;
        int totalMerchCount = 0;
        int totalBundleCount = 0;

        // Both callers check that the list is non-null and non-empty before calling, since
        // data.size() is read here without a null check.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).additionalItems != null) {
                data.get(i).displayOrder = data.get(i).additionalItems.size();
            } else {
                data.get(i).displayOrder = 0;
            }
            if (data.get(i).isAlcohol == 1) {
                itemsInCart++;
            }
            if ("MIXER".equals(data.get(i).type)) {
                totalMixerCount++;
            }
            if ("FOOD".equals(data.get(i).type)) {
                totalFoodCount++;
            }
            if ("DRINK".equals(data.get(i).type) && data.get(i).isAlcohol != 1) {
                totalDrinkCount++;
            }
            if ("MERCH".equals(data.get(i).type)) {
                totalMerchCount++;
            }
            if ("BUNDLE".equals(data.get(i).type)) {
                totalBundleCount++;
            }
        }
    }

    /**
     * Shows the first tab for the counter, based on its vendorType and the loaded items; it is
     * called from initViews and after checkout. A MERCH vendorType, in any case, needs merch
     * items; a null vendorType chooses by the venue counts; MIXER with mixer items opens the drink
     * tab; any other non-empty type without food or drink gets a blocking error; the rest open the
     * menu tab.
     */
    private void selectDefaultTab(ArrayList<Item> data) {

        // counters of type 1 only offer merch
        if (counter != null && "MERCH".equalsIgnoreCase(counter.vendorType)) {
            // A merch counter with no items, or with no merch items, gets a blocking error whose
            // OK finishes the activity.
            if (data != null && data.size() > 0 && hasMerchItems(data)) {
                selectTab(TabType.TAB_MERCH);
                showMerchTab();
            } else {
                AppUtils.showBlockingErrorDialog(getString(R.string.appetize_vendor_type_server_no_vendors_error_text), this, new AppUtils.OkCallback() {
                    @Override
                    public final void onOk() {
                        finish();
                    }
                });
            }
        } else if (counter.vendorType == null) {
            // legacy vendors
            if ((venue.foodCount > 0 || venue.drinkCount > 0)) {
                // For a null vendorType the venue counts from fetchItems decide: food or drink
                // first, then merch, then mixers. Example: foodCount 0, drinkCount 0 and
                // merchCount 2 open the merch tab. With all counts at zero no tab is selected and
                // no fragment is shown.
                selectTab(TabType.TAB_MENU);
                showMenuTab();
            } else if (venue.merchCount > 0) {
                selectTab(TabType.TAB_MERCH);
                showMerchTab();
            } else if (venue.mixerCount > 0) {
                selectTab(TabType.TAB_DRINK);
                showDrinkTab();
            }
        } else if ("MERCH".equalsIgnoreCase(counter.vendorType) && AppUtils.containsMerch(items)) {
            // versioned vendors
            selectTab(TabType.TAB_MERCH);
            showMerchTab();
        } else if ("MIXER".equalsIgnoreCase(counter.vendorType) && AppUtils.containsMixer(items)) {
            // A MIXER counter that has mixer items opens the drink-building tab.
            selectTab(TabType.TAB_DRINK);
            showDrinkTab();
        } else if (counter.vendorType.length() != 0 && !AppUtils.containsFoodOrDrink(items)) {
            // A non-empty vendorType with no food or drink items gets the same blocking error, and
            // OK finishes the activity; an empty vendorType skips this and opens the menu tab.
            AppUtils.showBlockingErrorDialog(getString(R.string.appetize_vendor_type_server_no_vendors_error_text), this, new AppUtils.OkCallback() {
                @Override
                public final void onOk() {
                    finish();
                }
            });
        } else {
            // default vendor type
            selectTab(TabType.TAB_MENU);
            // Reached by an empty vendorType, or by any other type when food or drink items exist.
            showMenuTab();
        }
    }

    /**
     * Shows only the tabs that have matching items and sets the row's weight sum to the number of
     * visible tabs so they share the width. The row shows only when at least two tabs remain.
     * Example: food and mixers but no merch give 3 - 1 = 2, so the row shows; food alone gives 1
     * and the row is hidden. With venue null nothing changes; with items null the row is hidden.
     */
    private void updateTabLayout() {
        if (venue != null) {
            if (items != null) {
                float weightSum = 3.0f;

                boolean hasFood = hasFoodOrDrinkItems();
                boolean hasMerch = hasMerchItems(items);
                boolean hasMixers = hasMixerItems();

                if (!hasFood) {
                    weightSum -= 1.0f;
                    findViewById(R.id.btn_menu_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_menu_layout).setVisibility(View.VISIBLE);
                }

                if (!hasMixers) {
                    weightSum -= 1.0f;
                    findViewById(R.id.btn_drink_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_drink_layout).setVisibility(View.VISIBLE);
                }

                if (!hasMerch) {
                    weightSum -= 1.0f;
                    // The merch check toggles the btn_merch button itself, while the other two
                    // checks toggle their layouts.
                    findViewById(R.id.btn_merch).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_merch).setVisibility(View.VISIBLE);
                }

                LinearLayout ll = (LinearLayout) findViewById(R.id.btn_layout);

                ll.setWeightSum(weightSum);

                // The cast truncates the float, which is exact here because the sum only steps
                // down by whole numbers from 3.
                if ((int) weightSum > 1) {
                    findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                    return;
                }
            }
            findViewById(R.id.btn_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever fragment is in simple_fragment with a new menu fragment built from the
     * current shared state; its class simple name tag is what the cart, seat and result handlers
     * look it up by.
     */
    final void showMenuTab() {
        ((Button) findViewById(R.id.blacklogo)).setText("Eat");
        Fragment menuFragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("item", items);
        args.putParcelable("counter", counter);
        args.putParcelable("stadium", venue);
        args.putParcelable("seat_info", seatInfo);
        args.putParcelable("cart_info", cartInfo);
        menuFragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.simple_fragment, menuFragment, MenuFragment.class.getSimpleName());
        // commitAllowingStateLoss lets this run after the state is saved, as from the checkout
        // receiver, at the cost of the change being lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the same bundle as the menu tab and also sets the logo text to Eat.
     */
    final void showDrinkTab() {

        ((Button) findViewById(R.id.blacklogo)).setText("Eat");
        BuildDrinkFragment buildDrinkFragment = new BuildDrinkFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("item", items);

        args.putParcelable("counter", counter);
        args.putParcelable("stadium", venue);
        args.putParcelable("seat_info", seatInfo);
        args.putParcelable("cart_info", cartInfo);

        buildDrinkFragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.simple_fragment, buildDrinkFragment, BuildDrinkFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Sets the logo text to Shop and builds the same bundle as the other tabs, with the merch
     * fragment's class name as its tag.
     */
    final void showMerchTab() {
        Fragment merchFragment = new MerchFragment();
        Bundle args = new Bundle();
        ((Button) findViewById(R.id.blacklogo)).setText("Shop");
        args.putParcelableArrayList("item", items);
        args.putParcelable("counter", counter);
        args.putParcelable("stadium", venue);
        args.putParcelable("seat_info", seatInfo);
        args.putParcelable("cart_info", cartInfo);

        merchFragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.simple_fragment, merchFragment, MerchFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Marks one tab button and its separator selected and gives it the selected icon, resetting
     * the other two. Any value other than these three constants, such as TAB_EXTRA, changes
     * nothing.
     */
    public final void selectTab(final int tab) {
        if (tab == TabType.TAB_MENU) {
            findViewById(R.id.btn_menu).setSelected(true);
            findViewById(R.id.btn_drink).setSelected(false);
            findViewById(R.id.btn_merch).setSelected(false);

            ((Button) findViewById(R.id.btn_menu)).setCompoundDrawablesWithIntrinsicBounds(null, menuIconSelected, null, null);
            ((Button) findViewById(R.id.btn_drink)).setCompoundDrawablesWithIntrinsicBounds(null, buildIcon, null, null);
            ((Button) findViewById(R.id.btn_merch)).setCompoundDrawablesWithIntrinsicBounds(null, merchIcon, null, null);
            findViewById(R.id.sep11).setSelected(true);
            findViewById(R.id.sep12).setSelected(false);
            findViewById(R.id.sep13).setSelected(false);

        } else if (tab == TabType.TAB_DRINK) {
            findViewById(R.id.btn_menu).setSelected(false);
            findViewById(R.id.btn_drink).setSelected(true);
            findViewById(R.id.btn_merch).setSelected(false);
            ((Button) findViewById(R.id.btn_menu)).setCompoundDrawablesWithIntrinsicBounds(null, menuIcon, null, null);
            ((Button) findViewById(R.id.btn_drink)).setCompoundDrawablesWithIntrinsicBounds(null, buildIconSelected, null, null);
            ((Button) findViewById(R.id.btn_merch)).setCompoundDrawablesWithIntrinsicBounds(null, merchIcon, null, null);
            findViewById(R.id.sep11).setSelected(false);
            findViewById(R.id.sep12).setSelected(true);
            findViewById(R.id.sep13).setSelected(false);

        } else if (tab == TabType.TAB_MERCH) {
            findViewById(R.id.btn_menu).setSelected(false);
            findViewById(R.id.btn_drink).setSelected(false);
            findViewById(R.id.btn_merch).setSelected(true);
            ((Button) findViewById(R.id.btn_menu)).setCompoundDrawablesWithIntrinsicBounds(null, menuIcon, null, null);
            ((Button) findViewById(R.id.btn_drink)).setCompoundDrawablesWithIntrinsicBounds(null, buildIcon, null, null);
            ((Button) findViewById(R.id.btn_merch)).setCompoundDrawablesWithIntrinsicBounds(null, merchIconSelected, null, null);
            findViewById(R.id.sep11).setSelected(false);
            findViewById(R.id.sep12).setSelected(false);
            findViewById(R.id.sep13).setSelected(true);

        }
    }

    /**
     * Plain int tab ids for selectTab; only menu, drink and merch have branches there.
     */
    public static final class TabType {
        public static final int TAB_EXTRA = 4;
        public static final int TAB_MERCH = 3;
        public static final int TAB_DRINK = 2;
        public static final int TAB_MENU = 1;
        private static final int[] ALL_TABS = new int[]{TabType.TAB_MENU, TabType.TAB_DRINK, TabType.TAB_MERCH, TabType.TAB_EXTRA};

        protected TabType() {
        }
    }

    /**
     * Adds the mixer screen over the drink tab instead of replacing it and puts it on the back
     * stack, so the tab fragment stays underneath; onBackPressed finds it by tag and passes the
     * press to it.
     */
    @Override
    public final void onDrinkChosen(Item drinkItem, ArrayList<Item> mixingItemList) {
        Fragment selectMixerFragment = new SelectMixerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("item", items);

        args.putParcelable("counter", counter);
        args.putParcelable("stadium", venue);
        args.putParcelable("seat_info", seatInfo);
        args.putParcelable("cart_info", cartInfo);

        args.putParcelable("selected_item", drinkItem);
        args.putParcelableArrayList("mixer_item", mixingItemList);

        selectMixerFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Uses the same container as the tab fragments, so lookups by tab tag still find the tab
        // while this screen is on top.
        ft.add(R.id.simple_fragment, selectMixerFragment, SelectMixerFragment.class.getSimpleName());
        ft.addToBackStack(SelectMixerFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * The mixer list goes into full_fragment, a different container from the tab, and is also
     * back-stacked; the choice comes back through onMixerChosen.
     */
    @Override
    public final void onMixerListRequested(ArrayList<Item> mixingItemList) {
        Fragment pickMixerFragment = new PickMixerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("item", items);

        args.putParcelable("counter", counter);
        args.putParcelable("stadium", venue);
        args.putParcelable("seat_info", seatInfo);
        args.putParcelable("cart_info", cartInfo);

        args.putParcelableArrayList("mixer_item", mixingItemList);

        pickMixerFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.full_fragment, pickMixerFragment, PickMixerFragment.class.getSimpleName());
        ft.addToBackStack(PickMixerFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * The garnish picker also goes into full_fragment with both the unselected and the selected
     * lists; the choice comes back through onGarnishAdded.
     */
    @Override
    public final void onAddMoreGarnish(ArrayList<AdditionalItem> unselectedItems, ArrayList<AdditionalItem> selectedItems) {
        Fragment pickGarnishFragment = new PickGarnishFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("item", items);
        args.putParcelable("counter", counter);
        args.putParcelable("stadium", venue);
        args.putParcelable("seat_info", seatInfo);
        args.putParcelable("cart_info", cartInfo);
        args.putParcelableArrayList("unselected_additional_items", unselectedItems);
        args.putParcelableArrayList("selected_additional_items", selectedItems);

        pickGarnishFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.full_fragment, pickGarnishFragment, PickGarnishFragment.class.getSimpleName());
        ft.addToBackStack(PickGarnishFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Writes the chosen mixer straight into the open mixer screen's fields and views; without that
     * fragment the choice is dropped. mixerItem and mixerSelected are set before the total is
     * formatted. Example: a cost of 1.5 shows as $1.50.
     */
    @Override
    public final void onMixerChosen(Item item) {
        SelectMixerFragment f = (SelectMixerFragment) getSupportFragmentManager().findFragmentByTag(SelectMixerFragment.class.getSimpleName());
        if (f != null) {
            f.mixerItem = item;
            f.mixerSelected = true;
            // The add button is hidden and the minus button shown once a mixer is chosen.
            f.rootView.findViewById(R.id.btn_add).setVisibility(View.GONE);
            f.rootView.findViewById(R.id.btn_minus).setVisibility(View.VISIBLE);
            // Prices use the default locale's decimal format.
            String totalCost = String.format("%.2f", f.getTotalCost());
            ((TextView) f.rootView.findViewById(R.id.total_cost)).setText("$" + totalCost);
            f.rootView.findViewById(R.id.mixer_image).setVisibility(View.VISIBLE);
            f.rootView.findViewById(R.id.label_mixer_cost).setVisibility(View.VISIBLE);
            // The first image is used only when its URL is non-empty; otherwise an icon drawable
            // built from the mixer's name is shown.
            if (item.images != null && item.images.size() > 0 && item.images.get(0).image.length() > 0) {
                ImageLoaderUtils.displayImage(f.context, item.images.get(0).image,
                        (ImageView) f.rootView.findViewById(R.id.mixer_image), 0);
            } else {
                ((ImageView) f.rootView.findViewById(R.id.mixer_image))
                        .setImageDrawable(AppUtils.loadIconDrawable(f.mixerItem.name, f.context));
            }
            ((TextView) f.rootView.findViewById(R.id.label_add_mixer)).setText(item.name);
            ((TextView) f.rootView.findViewById(R.id.label_mixer_cost)).setText("$" + String.format("%.2f", item.cost));
        }
    }

    /**
     * Passes the garnish and both lists to the open mixer screen; without it the garnish is
     * dropped.
     */
    @Override
    public final void onGarnishAdded(AdditionalItem garnishItem, ArrayList<AdditionalItem> unselectedAdditionalItems,
                                     ArrayList<AdditionalItem> selectedAdditionalItems) {
        SelectMixerFragment f = (SelectMixerFragment) getSupportFragmentManager().findFragmentByTag(SelectMixerFragment.class.getSimpleName());
        if (f != null) {
            f.addGarnishView(garnishItem, unselectedAdditionalItems, selectedAdditionalItems);
        }

    }

    /**
     * Adds the line to the cart fragment's cart. If the cart reports that it needs a reset, it is
     * reset and its edit button refreshed first, so the new line goes into an empty cart. Without
     * a cart fragment nothing is recorded here.
     */
    @Override
    public final void onItemAdded(ItemCart itemCart) {
        CartFragment cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (cartFragment != null) {
            if (cartFragment.cartInfo.needsReset()) {
                cartFragment.cartInfo.reset();
                cartFragment.updateEditCartButton();
            }
            cartFragment.cartInfo.addItem(itemCart);
            // The adapter, totals and checkout buttons are refreshed after every change so the
            // cart view matches cartInfo.
            cartFragment.cartAdapter.notifyDataSetChanged();
            cartFragment.updateTotals();
            cartFragment.updateCheckoutButtons();
        }
    }

    /**
     * Same reset check and refresh steps as onItemAdded, with the cart's removeItem call in
     * between.
     */
    @Override
    public final void onItemUpdated(ItemCart itemCart) {
        CartFragment cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (cartFragment != null) {
            if (cartFragment.cartInfo.needsReset()) {
                cartFragment.cartInfo.reset();
                cartFragment.updateEditCartButton();
            }
            cartFragment.cartInfo.removeItem(itemCart);
            cartFragment.cartAdapter.notifyDataSetChanged();
            cartFragment.updateTotals();
            cartFragment.updateCheckoutButtons();
        }
    }

    /**
     * Same reset check first; then, for any type other than MIXER_BUILT, the line is appended and
     * the subtotal adjusted by its total price. A line with additional items gets a groupId from 0
     * to 99.
     */
    @Override
    public final void onItemRemoved(ItemCart itemCart) {
        CartFragment cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        if (cartFragment != null) {
            if (cartFragment.cartInfo.needsReset()) {
                cartFragment.cartInfo.reset();
                cartFragment.updateEditCartButton();
            }
            CartInfo cart = cartFragment.cartInfo;
            if (!itemCart.item.type.equals("MIXER_BUILT")) {
                int groupId = new Random().nextInt(100);
                if (itemCart.additionalItems != null && itemCart.additionalItems.size() > 0) {
                    itemCart.item.groupId = groupId;
                }
                cart.items.add(itemCart);
                cart.adjustSubtotal(itemCart.getTotalPrice(), true);
            }
            cartFragment.cartAdapter.notifyDataSetChanged();
            cartFragment.updateTotals();
            cartFragment.updateCheckoutButtons();
        }
    }

    /**
     * Handles the item details result from the browse view: the returned item replaces the first
     * one with the same itemId, the cart line goes through onItemAdded, and the visible tab
     * fragment is refreshed. A cancelled result or a null intent changes nothing here, and the
     * base class still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1023) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {

                    Item singleItem = (Item) data.getParcelableExtra("single_item");
                    ItemCart newItemCart = (ItemCart) data.getParcelableExtra("item_cart");
                    // Only the first match is replaced; with no match items stays as is but the
                    // cart line is still added.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).itemId == singleItem.itemId) {
                            items.set(i, singleItem);
                            break;
                        }
                    }
                    onItemAdded(newItemCart);

                    // Only one tab fragment is expected in simple_fragment, so the lookups stop at
                    // the first found: menu, then merch, then drink building.
                    Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
                    if (menuFragment != null) {
                        ((MenuFragment) menuFragment).onCartUpdated(cartInfo, items);
                    } else {
                        Fragment merchFragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
                        if (merchFragment != null) {
                            ((MerchFragment) merchFragment).setCartAndItems(cartInfo, items);
                        } else {
                            Fragment buildDrinkFragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                            if (buildDrinkFragment != null) {
                                ((BuildDrinkFragment) buildDrinkFragment).refresh(cartInfo, items);
                            }
                        }
                    }

                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open mixer screen takes the press through returnAdditionalItems, and the default back
        // handling is skipped in that case.
        SelectMixerFragment selectFragment = (SelectMixerFragment) getSupportFragmentManager().findFragmentByTag(SelectMixerFragment.class.getSimpleName());
        if (selectFragment != null) {
            selectFragment.returnAdditionalItems();
        } else if (this instanceof MainActivity) {
            if (getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName()) != null
                    || getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName()) != null
                    || getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName()) != null) {

                // With a tab fragment shown and items in the cart, the user must confirm before
                // the activity finishes; a no keeps it open. Otherwise the default back behavior
                // runs.
                if (cartInfo != null && cartInfo.items.size() > 0) {
                    // ask user if really wants to cancel
                    AppUtils.showYesNoDialog(getString(R.string.items_in_the_cart), this,
                            new AppUtils.ConfirmCallback() {
                                @Override
                                public final void onPositive() {
                                    finish();
                                }

                                @Override
                                public final void onNegative() {

                                }
                            });
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the cart total text on the action bar cart button.
     */
    @Override
    public final void onTotalChanged(String text) {
        ((TextView) findViewById(R.id.btn_actionbar_cart)).setText(text);
    }

    /**
     * Resets every item's inCart to 0, then sets it to the quantity of the first cart line with
     * the same itemId and passes the cart and items to the visible tab fragment. Example: items 5
     * and 7 with one cart line for item 7 at quantity 2 leave item 5 at 0 and item 7 at 2. The
     * counts come from the activity's cartInfo field.
     */
    @Override
    public final void setCartInfo(CartInfo info) {

        for(int i=0;i<items.size();i++){
            items.get(i).inCart=0;
        }

        // A null or empty cart list leaves every count at 0.
        if(cartInfo.items!=null && cartInfo.items.size()>0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < cartInfo.items.size(); j++) {
                    if (items.get(i).itemId == cartInfo.items.get(j).item.itemId) {
                        items.get(i).inCart = cartInfo.items.get(j).quantity;
                        break;
                    }
                }
            }
        }

        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if (menuFragment != null) {
            ((MenuFragment) menuFragment).onCartUpdated(cartInfo, items);
        } else {
            Fragment merchFragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
            if (merchFragment != null) {
                ((MerchFragment) merchFragment).setCartAndItems(cartInfo, items);
            } else {
                Fragment buildDrinkFragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                if (buildDrinkFragment != null) {
                    ((BuildDrinkFragment) buildDrinkFragment).refresh(cartInfo, items);
                }
            }
        }

    }

    /**
     * Points the visible tab fragment's cartInfo at the activity's cart, checking menu, merch and
     * drink building in that order.
     */
    @Override
    public final void onCartInfoChanged(CartInfo info) {
        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if (menuFragment != null) {
            ((MenuFragment) menuFragment).cartInfo = cartInfo;
        } else {
            Fragment merchFragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
            if (merchFragment != null) {
                ((MerchFragment) merchFragment).cartInfo = cartInfo;
            } else {
                Fragment buildDrinkFragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                if (buildDrinkFragment != null) {
                    ((BuildDrinkFragment) buildDrinkFragment).cartInfo = cartInfo;
                }
            }
        }
    }

    /**
     * Gives the new seat only to the visible tab fragment, found in the same order.
     */
    @Override
    protected final void setSeatInfo(SeatInfo info) {
        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if (menuFragment != null) {
            ((MenuFragment) menuFragment).seatInfo = info;
        } else {
            Fragment merchFragment = getSupportFragmentManager().findFragmentByTag(MerchFragment.class.getSimpleName());
            if (merchFragment != null) {
                ((MerchFragment) merchFragment).seatInfo = info;
            } else {
                Fragment buildDrinkFragment = getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName());
                if (buildDrinkFragment != null) {
                    ((BuildDrinkFragment) buildDrinkFragment).seatInfo = info;
                }
            }
        }
    }

    /**
     * Stores the new user in the inherited user field.
     */
    @Override
    public final void onUserChanged(User u) {
        user = u;
    }

    /**
     * Same close step as after checkout: slidingMenu.a() runs only when slidingMenu.c() returns
     * true.
     */
    @Override
    public final void closeCart() {
        if (menuHolder.slidingMenu.c()) {
            menuHolder.slidingMenu.a();
        }
    }
 @Override
    public void onDestroy() {
        super.onDestroy();
     // Stores an empty promo_code on every destroy; onCreate fetches the code again only for a
     // logged-in user.
     Prefs.putString(this, "promo_code", "");
    }
}
