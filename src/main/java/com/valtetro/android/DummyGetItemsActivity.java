/*
 * A loading screen that fetches the item list for one counter from the venue API and then passes
 * it to an ordering screen. onCreate reads the counter, venue and seat info from the launching
 * intent, shows a progress dialog and sets up an action bar with only a back button. onResume
 * starts loadItems once. loadItems picks one of two endpoints by the venue's seat mode, counts
 * item categories into the venue, and forwards everything to FastOrderActivity or MainActivity,
 * finishing itself. When the request fails, it falls back to valid stored offline data or offers a
 * retry that runs loadItems again.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.util.ArrayList;

import retrofit.client.Response;

/**
 * Holds no views of its own beyond the action bar. Its whole job is to wait for the item request
 * and then replace itself with the next screen, or close.
 */
public class DummyGetItemsActivity extends BaseActivity {

    /**
     * Read from the "counter" extra. The seatless branch of loadItems tolerates null here by
     * falling back to the venue's default vendor id. The seat branch dereferences it directly, so
     * it must be present there.
     */
    private Counter counter;
    /**
     * Read from the "seat_info" extra and forwarded unchanged. The seat branch reads its level,
     * section, row and seat ids. Offline saves use -1 as the seat id when it is null.
     */
    private SeatInfo seatInfo;
    /**
     * Read from the "stadium" extra. loadItems writes the category counts into it before
     * forwarding, so the next screen receives the updated counts.
     */
    private Venue venue;
    /**
     * Created in onCreate, dismissed on success or error, and replaced by a fresh dialog before
     * each retry.
     */
    private Dialog progressDialog;
    private boolean selected;
    /**
     * Set before the first request so that later resumes of the same instance skip loading.
     */
    private boolean itemsRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_get_items_layout);
        // These three extra keys are the same keys loadItems uses when it forwards the data. The
        // next screens therefore read them the same way this one does.
        counter = getIntent().getParcelableExtra("counter");
        venue = getIntent().getParcelableExtra("stadium");
        seatInfo = getIntent().getParcelableExtra("seat_info");
        // The counter is stored as soon as the screen opens, before any request is made. It may
        // still be null at this point.
        AppUtils.saveCounter(this, counter);
        selected = getIntent().getBooleanExtra("selected", false);
        // The dialog is shown here, not in loadItems. For that reason the retry path has to show
        // its own dialog before calling loadItems again.
        progressDialog = LoadingDialog.show(DummyGetItemsActivity.this, getString(R.string.please_wait));
        setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        // Hides the menu and login buttons and shows the alternate back button. That button only
        // finishes this screen, with no further cleanup.
        findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.btn_back_action_bar2).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back_action_bar2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DummyGetItemsActivity.this.finish();
            }
        });

        applyActionBarTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Items load on the first resume only. Returning to this screen before it has finished
        // does not trigger another request.
        if (!itemsRequested) {
            itemsRequested = true;
            loadItems();
        }
    }


    /**
     * Callback contract with a toggle notification and a selection notification that hands over a
     * MainActivity.ItemsLoadedListener.
     */
    public interface SelectionListener {
        void onToggled(boolean selected);
        void onSelected(MainActivity.ItemsLoadedListener listener);
    }

    /**
     * Issues one asynchronous item request and does all routing inside its callbacks. On success
     * it may start the next activity and finish. On error it may restore offline data, or show a
     * retry dialog whose positive choice calls this method again.
     */
    private void loadItems() {
        // Seat modes 0 and 2 load the menu without seat details
        if (venue.seatRequired == 0 || venue.seatRequired == 2) {
            // The counter id is sent as text. The counter's own id is preferred; without a
            // counter, the venue's default vendor id is used. For example, if the counter is null
            // and defaultVendorId is 12, the request is sent with "12".
            String counterId;
            if (counter != null) {
                counterId = "" + counter.counterId;
            } else {
                counterId = "" + venue.defaultVendorId;
            }
            // Sends the venue id, the chosen counter id and the session's API token. The callback
            // runs later, so every field it reads is read at response time.
            ApiClient.getVenueApi(this).getAllItemsWithoutSeat(String.valueOf(venue.id),
                    String.valueOf(counterId),
                    SessionManager.getInstance(this).instance.apiToken,
                    new ErrorMessageCallback<ArrayList<Item>>() {
                        @Override
                        public void success(ArrayList<Item> items, Response response) {
                            // An empty list means nothing can be ordered. The else branch shows
                            // the closed message and finishes.
                            if (items.size() > 0) {
                                int countOfMixers = 0;
                                int countOfFood = 0;
                                int countOfDrinks = 0;
                                int countOfMerch = 0;
                                int countOfMeals = 0;
                                int countOfAdditional = 0;
                                int alcoholCount = 0;
                                for (int i = 0; i < items.size(); i++) {
                                    // displayOrder is overwritten with the number of additional
                                    // items. An item with three add-ons gets 3, and an item with a
                                    // null list gets 0.
                                    if (items.get(i).additionalItems != null) {
                                        items.get(i).displayOrder = items.get(i).additionalItems.size();
                                    } else {
                                        items.get(i).displayOrder = 0;
                                    }
                                    // Only alcoholic items of type DRINK count toward
                                    // alcoholCount, and this type match ignores case. The category
                                    // checks below use exact, case-sensitive matches.
                                    if (items.get(i).isAlcohol == 1 && items.get(i).type.equalsIgnoreCase("DRINK")) {
                                        alcoholCount++;
                                    }
                                    if ("MIXER".equals(items.get(i).type)) {
                                        countOfMixers++;
                                    }
                                    if ("FOOD".equals(items.get(i).type)) {
                                        countOfFood++;
                                    }
                                    // Alcoholic drinks are left out here, so any single DRINK item
                                    // lands in either alcoholCount or countOfDrinks, never both.
                                    if ("DRINK".equals(items.get(i).type) && items.get(i).isAlcohol != 1) {
                                        countOfDrinks++;
                                    }
                                    if ("MERCH".equals(items.get(i).type)) {
                                        countOfMerch++;
                                    }
                                    if ("BUNDLE".equals(items.get(i).type)) {
                                        countOfMeals++;
                                    }
                                    // Counts items flagged as needing an additional choice. Only
                                    // the fast-lane routing check below uses this count.
                                    if (items.get(i).requireAdditional == 1) {
                                        countOfAdditional++;
                                    }
                                }
                                // Only five counts are stored on the venue. The alcohol and
                                // additional counts stay local and serve only to pick the
                                // destination.
                                venue.mixerCount = countOfMixers;
                                venue.foodCount = countOfFood;
                                venue.drinkCount = countOfDrinks;
                                venue.merchCount = countOfMerch;
                                venue.bundleCount = countOfMeals;
                                // The dialog is dismissed before either navigating away or showing
                                // the error dialog, so it never sits on top of them.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Intent intent = null;
                                // Fast-lane routing needs a counter with both quickOrderView and
                                // fastPassLane equal to 1. Example: 10 items, 2 alcoholic drinks
                                // and 4 needing additional choices gives 2 > 0 and 4 < 10, so
                                // FastOrderActivity opens. If all 10 needed additional choices,
                                // the error dialog shows instead, intent stays null, and the
                                // screen closes only when the dialog is clicked.
                                if (counter != null && counter.quickOrderView == 1 && counter.fastPassLane == 1) {
                                    if (alcoholCount > 0 && countOfAdditional < items.size()) {
                                        intent = new Intent(DummyGetItemsActivity.this, FastOrderActivity.class);
                                    } else {
                                        DialogUtils.showErrorDialog(DummyGetItemsActivity.this, "No suitable alcohols.", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                DummyGetItemsActivity.this.finish();
                                            }
                                        });
                                    }
                                } else {
                                    // Any other counter, including a null one, goes to the regular
                                    // ordering screen.
                                    intent = new Intent(DummyGetItemsActivity.this, MainActivity.class);
                                }
                                // intent is null only after the error dialog branch. In every
                                // other case the same extras are forwarded and this screen
                                // finishes so Back skips it. overridePendingTransition(0, 0)
                                // removes the switch animation.
                                if (intent != null) {
                                    intent.putExtra("counter", counter);
                                    intent.putExtra("stadium", venue);
                                    intent.putExtra("seat_info", seatInfo);
                                    intent.putParcelableArrayListExtra("item", items);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            } else {
                                // The closed message is filled with the counter's name, or an
                                // empty string when no counter was given.
                                Toast.makeText(DummyGetItemsActivity.this, String.format(getString(R.string.mobile_ordering_close), counter != null ? counter.name : ""), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            // Runs after navigation has already been started, since finish does
                            // not stop this callback. Here the alcohol count includes every
                            // isAlcohol item whatever its type, unlike the routing count.
                            // displayOrder is recomputed to the same values as before.
                            if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.appetizeLogEnabled) {
                                if (items != null && items.size() > 0) {
                                    StringBuilder text = new StringBuilder();
                                    // Each part is appended with no separator. For example, 5
                                    // items with 2 food items gives text starting "Parsed 5
                                    // ItemsParsed 2 Food Items".
                                    text.append("Parsed ").append(items.size()).append(" Items");
                                    int countOfMixers = 0;
                                    int countOfFood = 0;
                                    int countOfDrinks = 0;
                                    int countOfAlcohol = 0;
                                    int countOfMerch = 0;
                                    int countOfMeals = 0;
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).additionalItems != null) {
                                            items.get(i).displayOrder = items.get(i).additionalItems.size();
                                        } else {
                                            items.get(i).displayOrder = 0;
                                        }
                                        if (items.get(i).isAlcohol == 1) {
                                            countOfAlcohol++;
                                        }
                                        if ("MIXER".equals(items.get(i).type)) {
                                            countOfMixers++;
                                        }
                                        if ("FOOD".equals(items.get(i).type)) {
                                            countOfFood++;
                                        }
                                        if ("DRINK".equals(items.get(i).type) && items.get(i).isAlcohol != 1) {
                                            countOfDrinks++;
                                        }
                                        if ("MERCH".equals(items.get(i).type)) {
                                            countOfMerch++;
                                        }
                                        if ("BUNDLE".equals(items.get(i).type)) {
                                            countOfMeals++;
                                        }
                                    }
                                    text.append("Parsed ").append(countOfFood).append(" Food Items");
                                    text.append("Parsed ").append(countOfDrinks).append(" Drink Items");
                                    text.append("Parsed ").append(countOfAlcohol).append(" Alcohol Items");
                                    text.append("Parsed ").append(countOfMixers).append(" Mixer Items");
                                    text.append("Parsed ").append(countOfMerch).append(" Merch Items");
                                    text.append("Parsed ").append(countOfMeals).append(" Meals Items");
                                }
                            }
                            // Items are saved for offline use only when a counter exists and the
                            // session enables offline items. The save is keyed by venue, counter
                            // and seat id, with -1 when there is no seat info.
                            if (counter != null && SessionManager.getInstance(DummyGetItemsActivity.this).instance.itemsOfflineModeEnabled) {
                                AppUtils.saveOfflineItems(DummyGetItemsActivity.this, items,
                                        venue.id, counter.counterId, seatInfo != null ? seatInfo.seatId : -1L);
                                // Optional second step that passes the items as an array to
                                // ItemStoreTask, so their images can be prepared ahead of time.
                                if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.itemsImagesOfflinePreDownloadEnabled) {
                                    Item[] itemArray = items.toArray(new Item[items.size()]);
                                    new ItemStoreTask(DummyGetItemsActivity.this).execute(itemArray);
                                }
                            }
                        }
                        @Override
                        public void onApiError(String errorMessage) {
                            // On error the loading dialog is always closed first, whichever
                            // fallback follows.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.appetizeLogEnabled) {
                            }
                            // The offline check in this branch always uses seat id -1. If valid
                            // stored data exists for this venue and counter, it is restored and
                            // the screen closes without a retry prompt.
                            if (counter != null && SessionManager.getInstance(DummyGetItemsActivity.this).isOfflineDataValid(venue.id, counter.counterId, -1)) {
                                SessionManager.getInstance(DummyGetItemsActivity.this).restoreStoredData(DummyGetItemsActivity.this);
                                finish();
                            } else {
                                // Retrying shows a new loading dialog and calls loadItems
                                // directly. Going through onResume would not help, because
                                // itemsRequested is already true. Declining closes the screen.
                                AppUtils.showRetryDialog(errorMessage, DummyGetItemsActivity.this, new AppUtils.ConfirmCallback() {
                                    @Override
                                    public void onPositive() {
                                        progressDialog = LoadingDialog.show(DummyGetItemsActivity.this, getString(R.string.please_wait));
                                        loadItems();
                                    }

                                    @Override
                                    public void onNegative() {
                                        DummyGetItemsActivity.this.finish();
                                    }
                                });
                            }
                        }
                    });
        } else {
            // Seat-required venues send the seat's level, section and row together with the
            // counter id. Both seatInfo and counter must be non-null on this path.
            ApiClient.getVenueApi(this).getAllItemsWithSeat(String.valueOf(venue.id), String.valueOf(seatInfo.levelId),
                    String.valueOf(seatInfo.sectionId), String.valueOf(seatInfo.rowId),
                    String.valueOf(counter.counterId), SessionManager.getInstance(this).instance.apiToken,
                    new ErrorMessageCallback<ArrayList<Item>>() {
                        @Override
                        public void success(ArrayList<Item> items, Response response) {
                            // Same counting as the seatless branch: countOfAlcohol here matches
                            // alcoholCount there, counting only alcoholic DRINK items.
                            if (items.size() > 0) {
                                int countOfMixers = 0, countOfFood = 0, countOfDrinks = 0, countOfAlcohol = 0, countOfMerch = 0, countOfMeals = 0;
                                int countOfAdditional = 0;
                                for (int i = 0; i < items.size(); i++) {
                                    // Same displayOrder rule: the size of the additional-item
                                    // list, or 0 when the list is null.
                                    if (items.get(i).additionalItems != null) {
                                        items.get(i).displayOrder = items.get(i).additionalItems.size();
                                    } else {
                                        items.get(i).displayOrder = 0;
                                    }
                                    if (items.get(i).isAlcohol == 1 && items.get(i).type.equalsIgnoreCase("DRINK")) {
                                        countOfAlcohol++;
                                    }
                                    if ("MIXER".equals(items.get(i).type)) {
                                        countOfMixers++;
                                    }
                                    if ("FOOD".equals(items.get(i).type)) {
                                        countOfFood++;
                                    }
                                    if ("DRINK".equals(items.get(i).type) && items.get(i).isAlcohol != 1) {
                                        countOfDrinks++;
                                    }
                                    if ("MERCH".equals(items.get(i).type)) {
                                        countOfMerch++;
                                    }
                                    if ("BUNDLE".equals(items.get(i).type)) {
                                        countOfMeals++;
                                    }
                                    if (items.get(i).requireAdditional == 1) {
                                        countOfAdditional++;
                                    }
                                }
                                venue.mixerCount = countOfMixers;
                                venue.foodCount = countOfFood;
                                venue.drinkCount = countOfDrinks;
                                venue.merchCount = countOfMerch;
                                venue.bundleCount = countOfMeals;
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Intent intent =null;
                                // Same routing rule as the seatless branch, but the counter is
                                // read without a null check because this branch already requires
                                // one.
                                if (counter.quickOrderView == 1 && counter.fastPassLane == 1){
                                    if (countOfAlcohol > 0 && countOfAdditional < items.size()) {
                                        intent = new Intent(DummyGetItemsActivity.this, FastOrderActivity.class);
                                    } else {
                                        // The error dialog leaves intent null, so nothing is
                                        // forwarded and the screen waits for the click that
                                        // finishes it.
                                        DialogUtils.showErrorDialog(DummyGetItemsActivity.this, "No suitable alcohols.", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                DummyGetItemsActivity.this.finish();
                                            }
                                        });
                                    }
                                }else{
                                    intent =new Intent(DummyGetItemsActivity.this, MainActivity.class);
                                }
                                // Forwards the same four extras under the same keys as the
                                // seatless branch.
                                if (intent !=null) {
                                    intent.putExtra("counter", counter);
                                    intent.putExtra("stadium", venue);
                                    intent.putExtra("seat_info", seatInfo);
                                    intent.putParcelableArrayListExtra("item", items);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            } else {
                                // The counter's name is read directly here, with no empty-string
                                // fallback.
                                Toast.makeText(DummyGetItemsActivity.this, String.format(getString(R.string.mobile_ordering_close), counter.name), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            // Builds the same diagnostic text as the seatless branch, again
                            // counting every isAlcohol item as alcohol regardless of type.
                            if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.appetizeLogEnabled) {
                                if (items != null && items.size() > 0) {
                                    StringBuilder text = new StringBuilder();
                                    text.append("Parsed ").append(items.size()).append(" Items");
                                    int countOfMixers = 0, countOfFood = 0, countOfDrinks = 0;
                                    int countOfAlcohol = 0, countOfMerch = 0, countOfMeals = 0;
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).additionalItems != null) {
                                            items.get(i).displayOrder = items.get(i).additionalItems.size();
                                        } else {
                                            items.get(i).displayOrder = 0;
                                        }
                                        if (items.get(i).isAlcohol == 1) {
                                            countOfAlcohol++;
                                        }
                                        if ("MIXER".equals(items.get(i).type)) {
                                            countOfMixers++;
                                        }
                                        if ("FOOD".equals(items.get(i).type)) {
                                            countOfFood++;
                                        }
                                        if ("DRINK".equals(items.get(i).type) && items.get(i).isAlcohol != 1) {
                                            countOfDrinks++;
                                        }
                                        if ("MERCH".equals(items.get(i).type)) {
                                            countOfMerch++;
                                        }
                                        if ("BUNDLE".equals(items.get(i).type)) {
                                            countOfMeals++;
                                        }
                                    }
                                    text.append("Parsed ").append(countOfFood).append(" Food Items");
                                    text.append("Parsed ").append(countOfDrinks).append(" Drink Items");
                                    text.append("Parsed ").append(countOfAlcohol).append(" Alcohol Items");
                                    text.append("Parsed ").append(countOfMixers).append(" Mixer Items");
                                    text.append("Parsed ").append(countOfMerch).append(" Merch Items");
                                    text.append("Parsed ").append(countOfMeals).append(" Meals Items");
                                }
                            }
                            // Unlike the seatless branch, this save does not check the counter for
                            // null, since it has already been dereferenced above.
                            if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.itemsOfflineModeEnabled) {
                                AppUtils.saveOfflineItems(DummyGetItemsActivity.this, items,
                                        venue.id, counter.counterId, seatInfo != null ? seatInfo.seatId : -1L);
                                if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.itemsImagesOfflinePreDownloadEnabled) {
                                    Item[] itemArray = items.toArray(new Item[items.size()]);
                                    new ItemStoreTask(DummyGetItemsActivity.this).execute(itemArray);
                                }
                            }
                        }
                        @Override
                        public void onApiError(String errorMessage) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (SessionManager.getInstance(DummyGetItemsActivity.this).instance.appetizeLogEnabled) {
                            }
                            // The offline check here uses the actual seat id rather than -1, so
                            // stored data only matches the same venue, counter and seat.
                            if (SessionManager.getInstance(DummyGetItemsActivity.this).isOfflineDataValid(venue.id, counter.counterId, seatInfo.seatId)) {
                                SessionManager.getInstance(DummyGetItemsActivity.this).restoreStoredData(DummyGetItemsActivity.this);
                                finish();
                            } else {
                                // Same retry contract as the seatless branch: show a fresh dialog
                                // and re-run loadItems, or finish.
                                AppUtils.showRetryDialog(errorMessage, DummyGetItemsActivity.this, new AppUtils.ConfirmCallback() {
                                    @Override
                                    public void onPositive() {
                                        progressDialog = LoadingDialog.show(DummyGetItemsActivity.this, getString(R.string.please_wait));
                                        loadItems();
                                    }

                                    @Override
                                    public void onNegative() {
                                        DummyGetItemsActivity.this.finish();
                                    }
                                });
                            }
                        }
                    });
        }
    }
}
