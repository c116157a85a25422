/*
 * Shows a list of events that are either passed in through the fragment arguments or fetched from
 * the venue API after an optional location lookup. With no events in the arguments, onCreateView
 * shows the spinner and checks location permission. If the permission is granted, or the system
 * grants it at install time, startLocationLookup asks LocationHelper for a fix, and onLocation or
 * the no-request path calls fetchEvents with or without coordinates. A successful fetch refills
 * the shared events list and reports it to the host activity. It then either jumps straight to the
 * first event's detail or venue screen, or rebinds the list. Pull-to-refresh and the error
 * dialog's retry both start again at the permission step.
 */
package com.valtetro.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.card.LocationHelper;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.EventDetail;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit.client.Response;

/**
 * Implements LocationHelper.LocationListener so that the helper created in startLocationLookup can
 * deliver its fix, or null, to onLocation.
 */
public class EventFragment extends Fragment implements LocationHelper.LocationListener {


    /**
     * Set in onCreateView only when the host activity implements EventsListener; each successful
     * fetch hands it the refreshed list.
     */
    private EventsListener listener;
    /**
     * One list instance is shared with the adapter. fetchEvents clears and refills it instead of
     * replacing it, so an adapter already built on it shows the new rows after
     * notifyDataSetChanged.
     */
    private ArrayList<Event> events;

    /**
     * Read from the arguments; when true, a fetch never jumps automatically to the first event,
     * whatever its distance or the list size.
     */
    private boolean blockUsingFirstVenue = false;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept because setupList and setSpinnerVisible look up the refresh layout and
        // the spinner in it later.
        rootView = (ViewGroup) inflater.inflate(R.layout.event_fragment, null);
        // Cached activity used for the adapter, toasts, the API client and intents, including
        // inside callbacks that may run after the fragment has left its activity.
        context = getActivity();

        if (getActivity() instanceof EventFragment.EventsListener) {
            this.listener = (EventFragment.EventsListener) getActivity();
        }

        Bundle bundle = getArguments();
        if(bundle != null){
            events = bundle.getParcelableArrayList("event");
            blockUsingFirstVenue = bundle.getBoolean("block_using_first_venue_on_the_list",false);
        }

        // eventList must be assigned before setupList runs, because setupList attaches the adapter
        // to it.
        eventList = (ListView) rootView.findViewById(R.id.event_list);
        setupList();

        // Events passed in through the arguments are shown as they are; only an empty argument set
        // triggers the permission check, location lookup and fetch.
        if (events == null) {
            setSpinnerVisible(View.VISIBLE);
            requestLocationPermission();
        }
        return rootView;
    }


    private void requestLocationPermission() {

        // From Android M, location permissions are granted at runtime; on older versions they are
        // granted at install time, so the lookup starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasCoarseLocationPermissions = ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Both fine and coarse permissions must be held. Otherwise both are requested with
            // code 43, and this method does not start the lookup in that branch.
            if (!(hasLocationPermission && hasCoarseLocationPermissions)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        43);
            } else {
                //permissions approved
                startLocationLookup();
            }
        } else {
            startLocationLookup();
        }
    }


    /**
     * The helper is created once and reused on every refresh or retry.
     */
    public final void startLocationLookup() {
        if (this.locationHelper == null) {
            this.locationHelper = new LocationHelper(getActivity(), this);
        }

        // Without a pending location request the events are loaded right away, without coordinates
        if (!locationHelper.requestLocation()) {
            // Without a fix, the automatic jump in fetchEvents can only happen when exactly one
            // event comes back.
            locationFound = false;
            fetchEvents(null, null);
        }
    }

     Context context;


    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so the refresh listener is rebound and an existing adapter
        // is told to redraw.
        setupList();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public final void onLocation(Location location) {
        // A null location is treated like no location request at all: events are fetched without
        // coordinates and locationFound is false.
        if (location == null) {
            this.locationFound = false;
            this.fetchEvents(null, null);
        } else {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            this.locationFound = true;
            // fetchEvents takes longitude first, then latitude, which is the reverse of the order
            // it passes them to the API.
            this.fetchEvents(longitude, latitude);
        }
    }

    private ListView eventList;
    private EventListAdapter adapter;

    /**
     * Binds each Event to a row showing its name, venue, formatted date and time, first image and
     * distance. A tap opens the event's detail screen.
     */
    private final class EventListAdapter extends ArrayAdapter<Event> {
        private LayoutInflater inflater;

        public EventListAdapter(Context context, ArrayList<Event> items) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // relying on ArrayAdapter's default.
            super(context, 0, items);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public final View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View view;

            // A recycled row already carries its ViewHolder as a tag, so only newly inflated rows
            // look up their child views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_event_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            view = convertView;
            final Event item = getItem(position);
            holder.nameView.setText(item.eventName);
            holder.stadiumView.setText(item.venueName);
            String d = item.date;
            String t = item.time;
            String dt = d + " " + t;


            // The date part is reformatted for display, so a date given as yyyy-MM-dd is shown as
            // a three-letter month, the day and the year.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            String formatted = "";
            Date date = null;
            try {
                date = format.parse(d);
                formatted = displayFormat.format(date);


            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Date and time are parsed together because the hour pattern needs a full timestamp; a
            // time of 18:30:00 becomes "06:30 PM".
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat hourFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            String timeStr = "";
            try {

                date = timeFormat.parse(dt);
                timeStr = hourFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The time comes first and the date second, giving text such as "06:30 PM, " followed
            // by the formatted date.
            holder.dateView.setText(timeStr + ", " + formatted);

            // Only the first image URL is used; with no URLs the stub drawable is shown instead.
            if (getItem(position).imageUrls != null && getItem(position).imageUrls.size() > 0) {
                // Each row's load shows and hides the fragment-wide spinner, so while several
                // images load, the spinner follows whichever callback ran last.
                ImageLoadingListener listener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSpinnerVisible(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSpinnerVisible(View.GONE);
                        // A failed load puts the event stub drawable in the row's image.
                        ImageLoaderUtils.displayImage(context, null, holder.image, R.drawable.event_stub);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSpinnerVisible(View.GONE);
                        ImageLoaderUtils.displayImage(context, imageUri, holder.image, R.drawable.event_stub);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSpinnerVisible(View.GONE);
                    }
                };

                ImageLoaderUtils.displayImageWithListener(context, item.imageUrls.get(0).image, holder.image, R.drawable.event_stub, listener);
            } else {
                ImageLoaderUtils.displayImage(context, null, holder.image, R.drawable.event_stub);
            }
            // A null or negative distance hides the label with INVISIBLE, which keeps its space in
            // the row layout.
            if (item.distance != null && item.distance >= 0) {
                holder.distanceView.setVisibility(View.VISIBLE);
                String.valueOf(item.distance);
                // Values above 1 show the number, so 2.5 gives "2.5 miles"; values from 0 up to
                // and including 1 show "You are here".
                if (item.distance > 1) {
                    holder.distanceView.setText(item.distance + " miles");
                } else {
                    holder.distanceView.setText("You are here");
                }
            } else {
                holder.distanceView.setVisibility(View.INVISIBLE);
            }

            // The listener is set on every bind so that it captures the item now shown in a
            // recycled row.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opening detail needs a network connection; without one, only a toast is
                    // shown. The event is saved through AppUtils before the activity starts.
                    if (AppUtils
                            .isNetworkConnected(context)) {

                        Intent intent = new Intent(context,
                                EventVenueDetailActivity.class);
                        intent.putExtra("event_selected", item);
                        AppUtils.saveEvent(getActivity(), item);
                        startActivity(intent);
                        // Passing 0 for both animations switches off the transition between
                        // screens.
                        getActivity().overridePendingTransition(0, 0);

                    } else {
                        Toast.makeText(context, "Network not available!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return view;
        }

        /**
         * Holds the five child views of a row so that recycled rows skip findViewById.
         */
        private final class ViewHolder {
            public ImageView image;
            public TextView nameView;
            public TextView stadiumView;
            public TextView distanceView;
            public TextView dateView;

            public ViewHolder(View convertView) {
                this.nameView = (TextView) convertView.findViewById(R.id.event_name);
                this.stadiumView = (TextView) convertView.findViewById(R.id.stadium_name);
                this.image = (ImageView) convertView.findViewById(R.id.event_image);
                this.distanceView = (TextView) convertView.findViewById(R.id.distance);
                this.dateView = (TextView) convertView.findViewById(R.id.date);

            }
        }

    }


    /**
     * Called from onCreateView, onResume and after a fetch that does not jump away. The adapter is
     * created only once, on the first non-empty list; after that, notifyDataSetChanged is enough
     * because it shares the events list.
     */
    private void setupList() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh restarts from the permission check rather than calling fetchEvents, so a
        // new location fix is taken each time.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                EventFragment.this.requestLocationPermission();
            }
        });
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        if (events != null && events.size() > 0 && adapter == null) {
            adapter = new EventListAdapter(context, events);
            eventList.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends both coordinates as strings only when both are present; otherwise the API gets null
     * for both.
     */
    private void fetchEvents(Double longitude, Double latitude) {

        String longitudeStr = null;
        String latitudeStr = null;

        if (longitude != null && latitude != null) {
            longitudeStr = String.valueOf(longitude);
            latitudeStr = String.valueOf(latitude);

        }
        String venueId = null;
        // A positive settingsId limits the request to that venue; zero or less sends a null venue
        // id.
        if (SessionManager.getInstance(getActivity()).instance.settingsId > 0) {
            venueId =  String.valueOf(SessionManager.getInstance(getActivity()).instance.settingsId);
        }

        // The API takes latitude before longitude, unlike this method's parameters.
        ApiClient.getVenueApi(context).getEvents(venueId, SessionManager.getInstance(getActivity()).instance.apiToken, latitudeStr, longitudeStr, new ErrorMessageCallback<ArrayList<Event>>() {


            @Override
            public void success(ArrayList<Event> events, Response response) {


                // The refresh indicator and spinner are stopped before the detached check, because
                // they belong to rootView, which the fragment still holds.
                swipeRefreshLayout.setRefreshing(false);
                setSpinnerVisible(View.GONE);
                // The user may have left before the answer arrived; nothing more is done then.
                if (getActivity() == null) {
                    return;
                }


                // Refilling the existing list keeps it linked to an adapter already built on it;
                // the first fetch creates the list instead.
                if (EventFragment.this.events != null) {
                    EventFragment.this.events.clear();
                    EventFragment.this.events.addAll(events);
                    listener.onEventsChanged(EventFragment.this.events);
                } else {
                    EventFragment.this.events = new ArrayList<>();
                    EventFragment.this.events.addAll(events);
                    listener.onEventsChanged(EventFragment.this.events);
                }

                // Go straight to the first event when it is nearby and soon, or the only one
                if (((locationFound && events != null && events.size() > 0 && isEventSoon(events.get(0))) ||
                        (events != null && events.size() == 1)) && !blockUsingFirstVenue) {


                    // For example, with a location fix and a first event 0.1 away that starts in
                    // two hours, or with a single event and no fix, control reaches this point.
                    // With three events and no fix, it goes to setupList instead.
                    AppUtils.saveEvent(getActivity(), events.get(0));


                    // When directEventDetail is false, the event detail is fetched to route to a
                    // venue screen; otherwise EventVenueDetailActivity opens straight away.
                    if (!SessionManager.getInstance(getActivity()).instance.directEventDetail) {
                        setSpinnerVisible(View.VISIBLE);
                        Event event = events.get(0);

                        ApiClient.getVenueApi(getActivity()).getEventDetail(event.eventId, SessionManager.getInstance(getActivity()).instance.apiToken, new ErrorMessageCallback<EventDetail>() {

                            @Override
                            public void success(EventDetail eventDetail, Response response) {
                                setSpinnerVisible(View.GONE);
                                if (getActivity() == null) {
                                    return;
                                }
                                Intent intent = null;
                                if (eventDetail.venue != null) {
                                    final Venue venue = eventDetail.venue;

                                    // Info-only venues open VenueInfoActivity only when the
                                    // AppUtils check on the activity holds; otherwise they fall
                                    // through to the open-and-vendors test.
                                    if (venue.isInfoOnly() && AppUtils.isAppetizeApp(getActivity())) {
                                        intent = new Intent(context, VenueInfoActivity.class);
                                        intent.putExtra("stadium", venue);
                                        startActivity(intent);
                                        // Without a location fix, the list activity is finished
                                        // after launching, so back does not return to it; with a
                                        // fix, the list stays visible.
                                        if (!locationFound) {
                                            getActivity().finish();
                                        } else {
                                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        }

                                    }else if (venue.isOpen == 1 &&  venue.vendorCount > 0) {
                                        if (venue.seatRequired == 1) {
                                            AppUtils.saveVenue(getActivity(), venue);
                                            intent = new Intent(context, LevelActivity.class);
                                            intent.putExtra("stadium", venue);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, 0);
                                        } else {
                                            AppUtils.saveVenue(getActivity(), venue);
                                            intent = new Intent(context, CountersActivity.class);
                                            intent.putExtra("stadium", venue);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, 0);
                                        }
                                        if (!locationFound) {
                                            getActivity().finish();
                                        } else {
                                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A closed venue only shows a toast naming it, and the
                                        // user stays on this screen.
                                        Toast.makeText(
                                                context,
                                                getString(R.string.closed,
                                                        venue.name),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Event detail without a venue shows a toast and finishes the
                                    // activity.
                                    Toast.makeText(context, getString(R.string.mobile_ordering_close), Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }



                            }

                            @Override
                            public void onApiError(String s) {
                                setSpinnerVisible(View.GONE);
                                if (getActivity() == null) {
                                    return;
                                }
                                AppUtils.showErrorDialog(s, getActivity());
                            }
                        });
                    } else {
                        // The event was already saved before this branch, so only the detail
                        // screen is started here.
                        Intent intent = new Intent(context, EventVenueDetailActivity.class);
                        intent.putExtra("event_selected", events.get(0));
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }

                } else {

                    if (SessionManager.getInstance(getActivity()).instance.appetizeLogEnabled) {
                        if (EventFragment.this.events != null) {
                            if (EventFragment.this.events.size() > 0) {
                                new StringBuilder("Parsed ").append(EventFragment.this.events.size()).append(" Events");
                            }
                        }

                    }
                    // Binds the refreshed list when no automatic jump happened, creating the
                    // adapter if this is the first non-empty result.
                    setupList();
                }

            }


            @Override
            public void onApiError(String s) {
                boolean debugMode = SessionManager.getInstance(getActivity()).instance.appetizeLogEnabled;
                swipeRefreshLayout.setRefreshing(false);
                setSpinnerVisible(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                // A non-empty message gives a dialog with Retry and Cancel, and dismissing it with
                // back also finishes the activity. A null or empty message gives a fixed text
                // whose button finishes the activity.
                if (s != null && s.length() > 0) {

                    FragmentActivity activity = EventFragment.this.getActivity();
                    DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // Retry repeats the whole permission, location and fetch sequence.
                            EventFragment.this.requestLocationPermission();
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            EventFragment.this.getActivity().finish();
                        }
                    };

                    DialogInterface.OnCancelListener dismissListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            EventFragment.this.getActivity().finish();
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.error);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(s);
                    builder.setPositiveButton(R.string.retry, retryListener);
                    builder.setNegativeButton(R.string.cancel, cancelListener);
                    builder.setOnCancelListener(dismissListener);
                    builder.show();
                } else {
                    DialogUtils.showErrorDialog(getActivity(), "No events available right now. Please try again later.", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            EventFragment.this.getActivity().finish();
                        }
                    });
                }
            }
        });

    }

    /**
     * Set before every fetch and read in its success callback, where it decides whether the
     * nearby-and-soon jump applies and whether the activity finishes after a venue screen opens.
     */
    boolean locationFound;
    private LocationHelper locationHelper;
    /**
     * Assigned in setupList and used by the fetch callbacks to stop the refresh indicator and to
     * show the layout again after a jump.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    // True when the event is at most 0.2 away and starts within the next five hours
    private static boolean isEventSoon(Event event) {
        boolean result = true;
        Double distance = event.distance;
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date startDate = null;
        String dateTime;
        if (event.date != null && event.time != null) {
            dateTime = event.date + " " + event.time;

            try {
                startDate = format.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        boolean inWindow = true;
        boolean startsSoon;
        if (startDate != null) {
            // 18000000 ms is five hours. An event starting in two hours gives 7200000 and passes;
            // one that started a minute ago gives a negative value and fails; exactly five hours
            // ahead still passes.
            long millisUntilStart = startDate.getTime() - now.getTime();
            if (millisUntilStart <= 18000000L && millisUntilStart > 0L) {
                startsSoon = inWindow;
            } else {
                startsSoon = false;
            }
        } else {
            startsSoon = false;
        }

        // The distance bound is inclusive, so 0.2 passes and 0.25 fails. A null distance or an
        // unparseable date or time makes the result false.
        if (distance == null || !(distance <= 0.2D) || startDate == null || !startsSoon) {
            result = false;
        }

        return result;
    }

    /**
     * Implemented by the host activity to receive the fragment's own list instance after each
     * successful fetch.
     */
    public interface EventsListener {
        void onEventsChanged(ArrayList<Event> events);
    }

    /**
     * 0 is the value of View.VISIBLE. Any other value, including INVISIBLE, hides the spinner with
     * GONE.
     */
    private void setSpinnerVisible(int visibility) {
        ProgressBar spinner = (ProgressBar) rootView.findViewById(R.id.spinner);
        if (visibility == 0) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

}
