/*
 * Decides at start-up which venue screen to open. onCreate runs the HomeActivity setup, then sets
 * the title label by helper type. When isAppetizeApp is false and the session holds a positive
 * settingsId, it loads that venue with loadVenue; otherwise it calls showVenueFragment. loadVenue
 * shows a loading dialog and calls the venue API with the session token. On success it opens
 * VenueInfoActivity or EventVenueDetailActivity, or shows a closed message, then finishes. On
 * error it restores cached data when that is valid, or offers a retry.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import retrofit.client.Response;

public class VenuesActivity extends HomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // beaconsHelper takes precedence; with neither helper the label keeps whatever state the
        // parent setup left.
        if (beaconsHelper != null) {
            findViewById(R.id.label_title).setVisibility(View.GONE);
        } else if (promoHelper != null) {
            findViewById(R.id.label_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.label_title)).setText(getString(R.string.venues));
            ((TextView) findViewById(R.id.label_title)). setTextColor(SessionManager.getInstance(this).settingsLoader.colors.mainColor);

        }
        if (!AppUtils.isAppetizeApp(VenuesActivity.this)) {
            long venueId = SessionManager.getInstance(this).instance.settingsId;
            // For example, settingsId 0 skips the network call and shows the fragment instead.
            if (venueId > 0) {
                loadVenue(venueId);
            } else {
                showVenueFragment();
            }
        } else {
            showVenueFragment();
        }
    }

    public final void loadVenue(final long id) {
        // Both callbacks dismiss this dialog before showing any further UI.
        final Dialog dialog = LoadingDialog.show(this, "Please wait.");
        // The id goes to the API as text, so 42 is sent as "42".
        ApiClient.getVenueApi(this).getVenue(String.valueOf(id), SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback() {
            @Override
            public final void success(Object o, Response response) {
                Venue venue = (Venue) o;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (venue != null) {
                    // Info-only venues go to VenueInfoActivity only when isAppetizeApp holds. In
                    // other builds they fall through to the open check, so an info-only venue with
                    // isOpen 1 and vendorCount 3 still opens the detail screen.
                    if (venue.isInfoOnly() && AppUtils.isAppetizeApp(VenuesActivity.this)) {
                        Intent intent = new Intent(VenuesActivity.this, VenueInfoActivity.class);
                        intent.putExtra("stadium", venue);
                        startActivity(intent);
                    } else if (venue.isOpen == 1 && venue.vendorCount > 0) {
                        // The venue is saved only on this path.
                        AppUtils.saveVenue(VenuesActivity.this, venue);
                        Intent intent = new Intent(VenuesActivity.this, EventVenueDetailActivity.class);
                        intent.putExtra("stadium", venue);
                        startActivity(intent);
                        // Passing 0 for both animations disables the transition.
                        overridePendingTransition(0, 0);
                    }else {
                        // Reached when isOpen is not 1 or vendorCount is 0 or less; the message
                        // includes the venue name.
                        Toast.makeText(VenuesActivity.this, getString(R.string.closed, venue.name), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppUtils.showErrorDialog("Error during retrieving data from server. Please try again", VenuesActivity.this);
                }
                // Runs on every success path, including after the error dialog.
                finish();
            }

            @Override
            public final void onApiError(String error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cache validity is checked for the requested id. When it is valid, stored data is
                // restored and the activity finishes without offering a retry.
                if (SessionManager.getInstance(VenuesActivity.this).isCacheValid(id)) {
                    SessionManager.getInstance(VenuesActivity.this).restoreStoredData(VenuesActivity.this);
                    finish();
                } else {
                    AppUtils.showRetryDialog(error, VenuesActivity.this, new AppUtils.ConfirmCallback() {
                        @Override
                        public final void onPositive() {
                            // A retry calls loadVenue again with the same id, which shows a fresh
                            // loading dialog.
                            loadVenue(id);
                        }

                        @Override
                        public final void onNegative() {
                            finish();
                        }
                    });
                }
            }
        });


    }
}
