/*
 * Shows a pull-to-refresh list of venues and routes the user into one. Venues come either from the
 * fragment arguments or from the venue API. That API is called with coordinates when location
 * permission is granted and LocationHelper yields a fix, and without them otherwise. Calls run in
 * this order: onCreateView, checkLocationPermission, loadVenues, then onLocation, fetchVenues and
 * the success callback. On success, the first venue may be opened automatically; if not, the list
 * is rebound through refreshList. The shared fields venues, loadingFirstVenue and adapter tie
 * these steps together. Both automatic opening and row taps send a venue to an info, level,
 * counters or event-detail activity depending on its flags.
 */
package com.valtetro.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtils;
import com.valtetro.android.CountersActivity;
import com.valtetro.android.EventVenueDetailActivity;
import com.valtetro.android.LevelActivity;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.VenueInfoActivity;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.card.LocationHelper;
import com.valtetro.android.data.Venue;
import com.valtetro.android.data.VenueResponse;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import retrofit.client.Response;

/**
 * Fragment that displays a list of venues, loading them by location when location permission is granted
 */
public class VenueFragment extends Fragment implements LocationHelper.LocationListener {
    /**
     * The current list; null until it is set from arguments or from an API response, which
     * replaces it outright.
     */
    private ArrayList<Venue> venues;
    private Context context;
    private View rootView;
    /**
     * True only for the fetch started from onCreateView. It enables the nearby auto-open rule and
     * decides whether opening a venue finishes the activity or keeps it visible. Pull-to-refresh
     * and the no-location fallbacks clear it.
     */
    private boolean loadingFirstVenue;
    private ListView listView;
    private VenueAdapter adapter;
    private VenueListener listener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * When set through arguments, the first venue is never opened automatically, even if it is the
     * only one.
     */
    private boolean blockFirstVenue = false;
    /**
     * Created lazily on the first load and reused for later refreshes.
     */
    private LocationHelper locationHelper;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.venue_fragment, null);
        context = getActivity();
        if (getActivity() instanceof VenueListener) {
            listener = (VenueListener) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            venues = bundle.getParcelableArrayList("venue_list");
            // The arguments bundle can supply a ready list under "venue_list" and the auto-open
            // block flag.
            blockFirstVenue = bundle.getBoolean("block_using_first_venue_on_the_list", false);
        }
        // Runs before any fetch so the swipe listener is wired and a passed-in list is shown at
        // once.
        refreshList();
        // A fetch starts only when no list was passed; a passed empty list is shown as is, with no
        // fetch.
        if (venues == null) {
            setSpinnerVisibility(View.VISIBLE);
            loadingFirstVenue = true;
            checkLocationPermission();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the adapter to venues each time the fragment resumes.
        refreshList();
    }


    /**
     * Loads venues if the app has location permission, else requests the location permissions
     */
    private void checkLocationPermission() {
        // Below API 23, permissions are granted at install time, so venues load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean fineLocationPermission = ActivityCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean courseLocationPermission = ActivityCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean locationGranted;
            // Location counts as granted only when both the fine and the coarse permission are
            // held.
            if (fineLocationPermission && courseLocationPermission) {
                locationGranted = true;
            } else {
                locationGranted = false;
            }
            if (!locationGranted) {
                // When either permission is missing, both are requested with request code 43. This
                // method loads nothing on that path.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 43);
            } else {
                loadVenues();
            }
        } else {
            loadVenues();
        }
    }

    /**
     * Fetch venues by determining location if possible else load all the venues
     */
    public final void loadVenues() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivity(), this);
        }
        // If requestLocation returns false, venues are fetched without coordinates, and
        // loadingFirstVenue is cleared because the nearby rule needs a distance. When it returns
        // true, results arrive later through onLocation.
        if (!locationHelper.requestLocation()) {
            loadingFirstVenue = false;
            fetchVenues(null, null);
        }
    }

    /**
     * CallBack for location.
     * @param location location reading
     */
    @Override
    public final void onLocation(Location location) {
        // Coordinates are boxed so that fetchVenues can take null for an unknown location.
        if (location != null) {
            double longitude = location.getLongitude();
            Double longitude_test=longitude;
            double latitude = location.getLatitude();
            Double latitude_test=latitude;
            fetchVenues(latitude_test, longitude_test);
        } else {
            // With no fix, it falls back to the same unfiltered fetch as loadVenues.
            loadingFirstVenue = false;
            fetchVenues(null, null);
        }
    }

    /**
     * Creates or initializes pull to refresh list
     */
    private void refreshList() {
        // This runs from onCreateView, onResume and the non-auto-open success path, so the refresh
        // listener is registered again on every call.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh drops the nearby rule. From then on, opening a venue finishes
                // the activity.
                loadingFirstVenue = false;
                checkLocationPermission();
            }
        });
        refreshLayout.setVisibility(View.VISIBLE);
        // A null or empty list leaves the adapter's contents unchanged.
        if (venues != null && venues.size() > 0) {
            listView = (ListView) rootView.findViewById(R.id.venue_list);
            if (adapter == null) {
                // The list is copied because ArrayAdapter keeps the list it is given, so the later
                // clear() would otherwise empty venues too.
                adapter = new VenueAdapter(context, new ArrayList<Venue>(venues));
                listView.setAdapter(adapter);
            } else {
                adapter.clear();
                adapter.addAll(venues);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches venues for provided location info
     *
     * @param latitude  Latitude
     * @param longitude Longitude
     */
    private void fetchVenues(Double latitude, Double longitude) {
        String longitude_test = null;
        String latitude_test = null;
        // Coordinates are sent only as a pair; if either one is null, both go as null strings.
        if (longitude != null && latitude != null) {
            longitude_test = String.valueOf(longitude);
            latitude_test = String.valueOf(latitude);
        }
        // The request is authenticated with the session's apiToken.
        ApiClient.getVenueApi(context).getVenues(SessionManager.getInstance(getActivity())
                .instance.apiToken, latitude_test, longitude_test, new
                ErrorMessageCallback<VenueResponse>() {
                    @Override
                    public void success(VenueResponse venueResponse, Response response) {
                        // Both the pull-to-refresh indicator and the first-load spinner are
                        // stopped before the response is handled.
                        refreshLayout.setRefreshing(false);
                        setSpinnerVisibility(View.GONE);
                        venues = venueResponse.venues;
                        // The listener hears of every response here; on the list path it is told a
                        // second time below.
                        listener.onVenuesLoaded(venues);
                        if (SessionManager.getInstance(getActivity()).instance.appetizeLogEnabled
                                && venues != null && venues.size() > 0) {
                            new StringBuilder("Parsed ").append(venues.size()).append(" Venues");
                        }
                        // Auto-open needs one of two cases, and blockFirstVenue must be false.
                        // Case one is the initial load with the first venue's distance at most
                        // 0.2. Case two is a response with exactly one venue. For example, an
                        // initial load whose first venue has "0.1" opens it, while a refresh with
                        // 3 venues shows the list.
                        if (((loadingFirstVenue && venues != null && venues.size() > 0 &&
                                isNearby(venues.get(0))) ||
                                venues != null && venues.size() == 1) && !blockFirstVenue) {
                            // When directEventDetail is set, the first venue goes straight to the
                            // event detail screen instead of the routing below.
                            if (!SessionManager.getInstance(getActivity()).instance.directEventDetail) {
                                Venue venue = venues.get(0);
                                // Info-only venues in this app open the info screen, whatever
                                // their open state.
                                if (venue.isInfoOnly() && AppUtils.isAppetizeApp(getActivity())) {
                                    Intent intent = new Intent(context, VenueInfoActivity.class);
                                    intent.putExtra("stadium", venue);
                                    startActivity(intent);
                                    // After the initial load the activity stays open with the list
                                    // visible, so backing out of the venue returns to it.
                                    // Otherwise the activity finishes.
                                    if (!loadingFirstVenue) {
                                        getActivity().finish();
                                    } else {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                } else if (venue.isOpen == 1 && venue.vendorCount > 0) {
                                    if (venue.seatRequired == 1) {
                                        AppUtils.saveVenue(getActivity(), venue);
                                        Intent intent = new Intent(context, LevelActivity.class);
                                        intent.putExtra("stadium", venue);
                                        startActivity(intent);
                                        // overridePendingTransition(0, 0) switches screens with no
                                        // transition animation.
                                        getActivity().overridePendingTransition(0, 0);
                                    } else {
                                        AppUtils.saveVenue(getActivity(), venue);
                                        Intent intent = new Intent(context, CountersActivity.class);
                                        intent.putExtra("stadium", venue);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(0, 0);
                                    }
                                    if (!loadingFirstVenue) {
                                        getActivity().finish();
                                    } else {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Closed venues, or venues with no vendors, only show a toast
                                    // naming the venue and stay on this screen.
                                    Toast.makeText(context, getString(R.string.closed,
                                            venue.name), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent detailIntent = new Intent(context, EventVenueDetailActivity
                                        .class);
                                detailIntent.putExtra("stadium", venues.get(0));
                                startActivity(detailIntent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        } else {
                            // When nothing was auto-opened, the new venues are bound into the
                            // list.
                            refreshLayout.setVisibility(View.VISIBLE);
                            refreshList();
                            listener.onVenuesLoaded(venues);
                        }
                    }

                    @Override
                    public void onApiError(String message) {
                        boolean debugMode = SessionManager.getInstance(getActivity()).instance.appetizeLogEnabled;
                        // On failure the indicators stop and the message appears in an error
                        // dialog; venues keeps its previous value.
                        refreshLayout.setRefreshing(false);
                        setSpinnerVisibility(View.GONE);
                        AppUtils.showErrorDialog(message, context);
                    }
                }
        );
    }

    /**
     * Checks whether the venue's distance is known and at most 0.2
     * @param venue Venue
     * @return 'true' if the venue's distance parses and is at most 0.2
     */
    private static boolean isNearby(Venue venue) {
        // A null distance throws NullPointerException and an unparsable one throws
        // NumberFormatException. Both are caught and leave d null, so the venue is not nearby.
        String distance = venue.distance;
        Double d = null;
        try {
            d = Double.parseDouble(distance);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        // The bound is inclusive: "0.2" is nearby, while "0.25" and "" are not. The list label
        // uses a different bound, 1.0.
        if (d != null && d <= 0.2) {
            return true;
        }
        return false;
    }

    /**
     * Sets Spinner visibility
     *
     * @param visibility View Visibility
     */
    private void setSpinnerVisibility(int visibility) {
        ProgressBar spinner = (ProgressBar) rootView.findViewById(R.id.spinner);
        // Any value other than VISIBLE hides the spinner with GONE, so INVISIBLE is never applied.
        if (visibility == View.VISIBLE) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter for showing a list of venues
     * @see Venue
     */
    private final class VenueAdapter extends ArrayAdapter<Venue> {
        private LayoutInflater inflater;

        public VenueAdapter(Context context, ArrayList<Venue> venues) {
            super(context, 0, venues);
            inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag instead of looking their
            // views up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_venue_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Venue item = getItem(position);

            holder.venueName.setText(item.name);

            String eventDeatil = getItem(position).getEventDetail();
            // Event detail and title are shown only when the detail is non-empty. INVISIBLE keeps
            // their space in the row, so every row has the same height.
            if (eventDeatil != null && eventDeatil.length() > 0) {
                holder.eventName.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.VISIBLE);
                holder.eventName.setText(getItem(position).getEventDetail());
                holder.date.setText(getItem(position).getEventTitle());
            } else {
                holder.eventName.setVisibility(View.INVISIBLE);
                holder.date.setVisibility(View.INVISIBLE);
            }

            // A distance that is missing or does not parse as a float hides the label; 1.0 or
            // less shows "You are here", so e.g. "0.5" does while "2.3" shows "2.3 miles".
            Float miles = null;
            if (item.distance != null) {
                try {
                    miles = Float.parseFloat(item.distance);
                } catch (NumberFormatException e) {
                }
            }
            if (miles != null) {
                holder.distance.setVisibility(View.VISIBLE);
                if (miles > 1.0f) {
                    holder.distance.setText(item.distance + " miles");
                } else {
                    holder.distance.setText("You are here");
                }
            } else {
                holder.distance.setVisibility(View.INVISIBLE);
            }

            // Only isOpen == 0 shows the closed label; any other value hides it.
            if (item.isOpen == 0) {
                holder.closedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.closedLabel.setVisibility(View.INVISIBLE);
            }

            // A null or empty URL shows the event_stub drawable in its place.
            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                ImageLoaderUtils.displayImageWithListener(context, item.imageUrl, holder.venueImage,
                        R.drawable.event_stub, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason
                                    failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap
                                    loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            } else {
                ImageLoaderUtils.displayImage(context, null, holder.venueImage, R.drawable.event_stub);
            }
            // A new listener is set on every bind, so a recycled row always opens the venue now
            // bound at its position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // These branches follow the same routing as the success callback, and
                    // loadingFirstVenue again decides whether the activity finishes.
                    if (item.isInfoOnly() && AppUtils.isAppetizeApp(getActivity())) {
                        Intent intent = new Intent(context, VenueInfoActivity.class);
                        intent.putExtra("stadium", item);
                        startActivity(intent);

                        if (!loadingFirstVenue) {
                            getActivity().finish();
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (item.isOpen == 1 && item.vendorCount > 0) {
                        if (item.seatRequired == 1) {
                            AppUtils.saveVenue(getActivity(), item);
                            Intent intent = new Intent(context, LevelActivity.class);
                            intent.putExtra("stadium", item);
                            startActivity(intent);

                            getActivity().overridePendingTransition(0, 0);
                        } else {
                            AppUtils.saveVenue(getActivity(), item);
                            Intent intent = new Intent(context, CountersActivity.class);
                            intent.putExtra("stadium", item);
                            startActivity(intent);
                            getActivity().overridePendingTransition(0, 0);
                        }
                        if (!loadingFirstVenue) {
                            getActivity().finish();
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.closed, item.name), Toast
                                .LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so each one is found once, when the row is inflated.
         */
        private final class ViewHolder {
            public TextView venueName, eventName, date, distance, closedLabel;
            public ImageView venueImage;

            public ViewHolder(View rootView) {
                venueName = (TextView) rootView.findViewById(R.id.venue_name);
                eventName = (TextView) rootView.findViewById(R.id.event_name);
                venueImage = (ImageView) rootView.findViewById(R.id.venue_image);
                date = (TextView) rootView.findViewById(R.id.date);
                distance = (TextView) rootView.findViewById(R.id.distance);
                closedLabel = (TextView) rootView.findViewById(R.id.closed);
            }
        }
    }

    /**
     * Callback to receive list of venues
     */
    public interface VenueListener {
        /**
         * Called when venues have been loaded
         *
         * @param venues List of venues
         */
        void onVenuesLoaded(ArrayList<Venue> venues);
    }
}
