/*
 * Shows the signed-in user's current orders one at a time. Arrow buttons step between orders, and
 * a second pair of buttons flips a panel between order details and delivery status. The order list
 * and start position come from the fragment arguments. When that list is missing or empty,
 * loadOrders fetches orders from the user API instead; a pull-to-refresh gesture and a Handler
 * poll every 30 seconds also reload them. Loads and navigation share the fields orders, orderIndex
 * and currentOrder, and they finish in bindOrderDetails. That method merges cart lines into
 * display rows, fills in the totals and colours the status steps. The hosting activity hears about
 * new lists and selections through OrderListener.
 */
package com.valtetro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.client.Response;

/**
 * Fragment holding the list and position of the order on screen; most methods read or write the
 * shared fields below rather than passing values.
 */
public class CurrentOrdersFragment extends Fragment {
	private Context context;
	private View contentView;
	/**
	 * List the index points into; each non-empty load result replaces it, while an empty or failed
	 * load leaves it as it was.
	 */
	private ArrayList<Order> orders;
	/**
	 * Order bound to the views; set to orders.get(orderIndex) before each bindOrderDetails call.
	 */
	private Order currentOrder;

	/**
	 * Only created for loads that are not refreshes, so it may be null or stale when a callback
	 * checks it.
	 */
	private Dialog loadingDialog;

	private Venue venue;
	/**
	 * Venue id to image URL, used for the header image when no venue argument was given.
	 */
	private HashMap<Long, String> venueImages;
	private OrderListener listener;
	private SwipeRefreshLayout swipeRefresh;
    /**
     * Size of the list last shown; a load result of the same size keeps the current position, any
     * other size resets it.
     */
    private int orderCount;
	/**
	 * Set by the swipe gesture and the poll before calling loadOrders; it suppresses the loading
	 * dialog and marks the result as a refresh.
	 */
	private boolean refreshing = false;
    private Handler handler;
	/**
	 * Zero-based position in orders; the on-screen counter shows it plus one.
	 */
	private int orderIndex = 0;
    private String timestampPattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Twelve-hour clock with an AM/PM marker, so a parsed 14:05 prints as "02:05 PM".
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
    /**
     * Epoch milliseconds of the last non-empty load; 0 means no known time, and the error path
     * then leaves the "last updated" text alone.
     */
    private long lastUpdateTime = 0;
    /**
     * Poll period in milliseconds, 30 seconds.
     */
    private static final int POLLING_INTERVAL = 30000;

    /**
     * One display row: cart carries the item, its additional items and the unit count, quantity
     * counts how many cart lines merged into the row, and name and cost may combine several
     * grouped items.
     */
    public static final class CartGroup {
		public ItemCart cart;
		public int quantity;
		public String name;
		public double cost;
	}

	/**
	 * Reads the arguments, applies the session theme colours, then binds the given orders or
	 * starts a load that offers a retry on failure. It also starts the poll.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.current_orders_fragment, null);
		context = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Argument keys are "stadium" for the venue, "current_order_list" for the orders and
			// "position" for the starting index.
			venue = bundle.getParcelable("stadium");
			orders = bundle.getParcelableArrayList("current_order_list");
			orderIndex = bundle.getInt("position");
		}
		// listener stays null when the activity does not implement OrderListener.
		if (getActivity() instanceof OrderListener) {
			listener = (OrderListener) getActivity();
		}
		swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.rootView);
		swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
		((RelativeLayout)contentView.findViewById(R.id.rootCurrent)).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.theme.background);
		((TextView)contentView.findViewById(R.id.first_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
		((TextView)contentView.findViewById(R.id.third_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.secondary);
		contentView.findViewById(R.id.line01).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
		contentView.findViewById(R.id.line02).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.secondary);
		((TextView)contentView.findViewById(R.id.order_number_current)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.orderNumber);
		contentView.findViewById(R.id.table_layout).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.tableBackground);
		contentView.findViewById(R.id.current_orders_status).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.tableBackground);
		// The "position" argument must be a valid index into the list, or orders.get throws.
		if(orders!=null&&orders.size()>0){
			venueImages = new HashMap<>();
			currentOrder = orders.get(orderIndex);
			orderCount = orders.size();
			contentView.findViewById(R.id.no_orders).setVisibility(View.GONE);
			contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.order_number_current)).setText(
					String.format(getString(R.string.order_number),
							orderIndex + 1,
							orders.size()));
			// buildVenueImages must run before bindOrderDetails, which looks up the header image
			// in venueImages when no venue argument is set.
			buildVenueImages();
			bindButtons();
			bindOrderDetails();
		} else{
			// Nothing usable was passed in, so orders are fetched; orderCount is still 0 here, so
			// any non-empty result resets the index to 0.
			loadOrders(true);
		}

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Set before loading so no loading dialog appears over the spinner and the success
				// path shows the "last updated" label.
				refreshing = true;
				loadOrders(true);
			}
		});
        // The null check starts only one poll chain per fragment instance, even when the view is
        // created again; onDestroy removes it.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(refreshTask, POLLING_INTERVAL);
        }
		return contentView;
	}

	/**
	 * The first order seen for each venue id supplies the URL; for venue ids 7, 7, 9 the map gets
	 * two entries, and 7 keeps the first order's imageUrl.
	 */
	private void buildVenueImages() {
		venueImages = new HashMap<>();
		for (int i = 0; i < orders.size(); i++) {
			if (!venueImages.containsKey(orders.get(i).venue.venueId)) {
				venueImages.put(orders.get(i).venue.venueId, orders.get(i).venue.imageUrl);
			}
		}
	}
	
	/**
	 * Fetches current orders placed within the last 120 days for the logged-in user, optionally
	 * limited to the venue argument. showRetry decides whether a failure offers a retry dialog.
	 */
	private void loadOrders(final boolean showRetry) {
		User user = new User(context);
		Calendar previousDate = Calendar.getInstance();
		// afterDate is today minus 120 days, formatted as yyyy-MM-dd in the device time zone.
		previousDate.add(Calendar.DATE, -120);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String afterDate = sdf.format(new Date(previousDate.getTimeInMillis()));
		if(!refreshing) {
			loadingDialog = LoadingDialog.show(context, getString(R.string.loading));
		}
		// venueId stays null when no venue argument was given.
		String venueId=null;
		if(venue != null){
			venueId=String.valueOf(venue.id);
		}
		// The request passes the user id, the venue id, the literal status "current", afterDate
		// and the session's API token.
		if (User.isLoggedIn(context)) {
			ApiClient.getUserApi(context).getCurrentOrders(String.valueOf(user.userId), venueId, "current", afterDate,
					SessionManager.getInstance(getActivity()).instance.apiToken,new ErrorMessageCallback<ArrayList<Order>>() {
						@Override
						public void success(ArrayList<Order> result, Response response) {
							ArrayList<Order> orderArray = result;
							// The dialog is dismissed before the activity check, so it closes even
							// if the fragment is gone.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// The user may have left while the orders loaded; nothing is shown then.
							if (getActivity() == null) {
								return;
							}
							// newOrdersLoaded is true only for refresh and poll results. orderCount
							// still holds the size of the list shown, so the new size can be
							// compared with it.
							boolean newOrdersLoaded = false;
							if (refreshing) {
								refreshing = false;
								newOrdersLoaded = true;
								swipeRefresh.setRefreshing(false);
							}
							// Only a non-empty result replaces the shown list; null or empty
							// switches to the "no orders" view.
							if (orderArray != null && orderArray.size() > 0) {
								orders = orderArray;
								// Recorded so a later failed load can say how old the shown data
								// is.
								lastUpdateTime = new Date().getTime();
								listener.onOrdersChanged(orders);
								contentView.findViewById(R.id.no_orders).setVisibility(View.GONE);
								contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
								((RelativeLayout) contentView.findViewById(R.id.scroll_relative)).getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

								// Same size keeps the position. Showing 2 of 3 with a result of 3
								// stays at index 1. A result of 4 moves to index 0 and orderCount
								// becomes 4.
								if (orderCount == orderArray.size()) {
									currentOrder = orderArray.get(orderIndex);
									if (newOrdersLoaded) {
										contentView.findViewById(R.id.order_last_updated).setVisibility(View.VISIBLE);
										((TextView) contentView.findViewById(R.id.order_last_updated)).setText("Last updated a moment ago - Pull down to refresh");
									}
								} else {
									orderIndex = 0;
									currentOrder = orderArray.get(0);
									orderCount = orderArray.size();
								}
								((TextView) contentView.findViewById(R.id.order_number_current)).setText(
										String.format(context.getResources().getString(R.string.order_number),
												orderIndex + 1,
												orderArray.size()));
								// Same order as in onCreateView: the image map first, then the
								// button handlers, then the order views.
								buildVenueImages();
								bindButtons();
								bindOrderDetails();
							} else {
								DisplayMetrics metrics = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
								// The empty view fills the screen height less 100 pixels, so a
								// 1920-pixel-tall display gives 1820.
								int height = metrics.heightPixels - 100;
								(((RelativeLayout) contentView.findViewById(R.id.scroll_relative))).getLayoutParams().height = height;
								((TextView) contentView.findViewById(R.id.no_orders)).setVisibility(View.VISIBLE);
								contentView.findViewById(R.id.layout).setVisibility(View.GONE);
							}
						}

						@Override
						public void onApiError(String error) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (getActivity() == null) {
								return;
							}
							if (refreshing) {
								refreshing = false;
								swipeRefresh.setRefreshing(false);
							}
							if(lastUpdateTime > 0){
								Date now=new Date();
								// Whole minutes since the last success by integer division: 150000
								// ms gives 2 and the "2 minutes" text, 90000 ms gives 1, and under
								// 60000 ms gives "a moment ago".
								int elapsed = (int)(now.getTime()-lastUpdateTime);
								int minutes = elapsed/60000;
								if (minutes == 1) {
									((TextView) contentView.findViewById(R.id.order_last_updated)).setText("Last updated 1 minute ago - Pull down to refresh");
								} else if (minutes > 0) {
									((TextView) contentView.findViewById(R.id.order_last_updated)).setText(String.format("Last updated %s minutes ago - Pull down to refresh", minutes));
								} else {
									((TextView) contentView.findViewById(R.id.order_last_updated)).setText("Last updated a moment ago - Pull down to refresh");
								}
							}
							// The poll passes false, so background failures stay silent. A retry
							// reuses the same flag, and because refreshing is already false, the
							// loading dialog shows again.
							if(showRetry) {
								AppUtils.showRetryDialog("Error",
										context, new AppUtils.ConfirmCallback() {
											@Override
											public void onPositive() {
												loadOrders(showRetry);
											}

											@Override
											public void onNegative() {

											}
										});
							}
						}
					});
		} else{
			// Without a login nothing is requested; confirming the alert finishes the hosting
			// activity.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			alertDialogBuilder.setTitle(R.string.error);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder
					.setMessage("No user logged in. Please log in.")
					.setPositiveButton(R.string.okay,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							getActivity().finish();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	/**
	 * Installs the click handlers. The arrows move between orders; the detail arrows flip the
	 * panel.
	 */
	private void bindButtons() {
		contentView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the first order; each move notifies the listener, clears the update age
				// and hides its label, updates the counter and binds the new order.
				if (orderIndex > 0 ) {
					orderIndex -- ;
					listener.onOrderSelected(orderIndex);
                    lastUpdateTime=0;
		    		contentView.findViewById(R.id.order_last_updated).setVisibility(View.GONE);
		    		((TextView)contentView.findViewById(R.id.order_number_current)).setText(
	            			String.format(getString(R.string.order_number), 
	            						  orderIndex + 1,
	            						  orders.size()));
					currentOrder = orders.get(orderIndex);
					bindOrderDetails();
				}
				
			}
		});
		contentView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the last order, orders.size() - 1.
				if (orderIndex < orders.size() - 1 ) {
					orderIndex ++ ;
					listener.onOrderSelected(orderIndex);
                    lastUpdateTime=0;
		    		contentView.findViewById(R.id.order_last_updated).setVisibility(View.GONE);
		    		((TextView)contentView.findViewById(R.id.order_number_current)).setText(
	            			String.format(getString(R.string.order_number), 
	            						  	orderIndex + 1,
	            						  	orders.size()));
					currentOrder = orders.get(orderIndex);
					bindOrderDetails();
				}
			}
		});
		// Both detail buttons perform the same two-state toggle, so either one swaps to the other
		// panel and its heading.
		contentView.findViewById(R.id.btn_left_detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((LinearLayout)contentView.findViewById(R.id.layout_multiple_order_detail)).getVisibility() == View.VISIBLE ) {
					contentView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.GONE);
					contentView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.VISIBLE);
					((TextView)contentView.findViewById(R.id.label_order_info)).setText(getString(R.string.delivery_status));
				} else {
					contentView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.GONE);
					((TextView)contentView.findViewById(R.id.label_order_info)).setText(getString(R.string.order_details));
				}
			}
		});
		contentView.findViewById(R.id.btn_right_detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((LinearLayout)contentView.findViewById(R.id.layout_multiple_order_detail)).getVisibility() == View.VISIBLE ) {
					contentView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.GONE);
					contentView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.VISIBLE);
					((TextView)contentView.findViewById(R.id.label_order_info)).setText(getString(R.string.delivery_status));
				} else {
					contentView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.GONE);
					((TextView)contentView.findViewById(R.id.label_order_info)).setText(getString(R.string.order_details));
				}
			}
		});
	}
	
	/**
	 * Fills every view for currentOrder: header image, codes, times, seat, merged item rows,
	 * totals and status steps. It expects currentOrder and orderIndex to match orders.
	 */
	private void bindOrderDetails() {
		// A venue argument takes priority; if its URL is null the stub image is shown.
		if(venue != null) {
			if (venue.imageUrl != null) {
				ImageLoaderUtils.displayImage(context, venue.imageUrl,
						(ImageView) contentView.findViewById(R.id.venue_image), R.drawable.event_stub);
			} else {
				ImageLoaderUtils.displayImage(context, null,
						(ImageView) contentView.findViewById(R.id.venue_image), R.drawable.event_stub);
			}
		} else if (venueImages != null && venueImages.containsKey(orders.get(orderIndex).venue.venueId)) {
			String venueImage = venueImages.get(orders.get(orderIndex).venue.venueId);
			if (venueImage != null && venueImage.length() > 0) {
				ImageLoaderUtils.displayImage(context, venueImage,
						(ImageView) contentView.findViewById(R.id.venue_image), R.drawable.event_stub);
			} else {
				ImageLoaderUtils.displayImage(context, null,
						(ImageView) contentView.findViewById(R.id.venue_image), R.drawable.event_stub);
			}
		}
		// The single-order layout is always hidden and the multiple layout used, whatever the
		// order count.
		contentView.findViewById(R.id.layout_single_detail).setVisibility(View.GONE);
		contentView.findViewById(R.id.layout_multiple_detail).setVisibility(View.VISIBLE);
		((TextView)contentView.findViewById(R.id.multiple_confirmation_code)).setText(currentOrder.confirmationCode);
		((TextView)contentView.findViewById(R.id.multiple_order_number)).setText(""+currentOrder.orderId);

		SimpleDateFormat format = new SimpleDateFormat(timestampPattern);
		try {
			// A failed parse skips both time fields, and they keep whatever text they had before;
			// the exception is only printed.
			Date date= format.parse(currentOrder.orderDate);
			String timeD = timeFormat.format(date);
			((TextView) contentView.findViewById(R.id.multiple_order_placed)).setText(timeD);

			int wait = currentOrder.waitTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Target time is placed time plus waitTime minutes, so 01:40 PM with 25 minutes shows
			// 02:05 PM.
			calendar.add(Calendar.MINUTE, wait);
			Date targetDate = calendar.getTime();
			String targetTime = timeFormat.format(targetDate);
			((TextView)contentView.findViewById(R.id.multiple_target_delivery_time)).setText(targetTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The seat row appears only with a non-empty section name. Section "A", row "12", seat
		// "5", level "2" reads "A12/5/2", with no separator after the section.
		if (currentOrder.seatInfo != null &&
				currentOrder.seatInfo.sectionName != null &&
				currentOrder.seatInfo.sectionName.length()>0){
            String seat = currentOrder.seatInfo.sectionName+currentOrder.seatInfo.rowName+"/"+
                    currentOrder.seatInfo.seatName+"/"+currentOrder.seatInfo.levelName;
			((TextView)contentView.findViewById(R.id.multiple_seat)).setText(seat);
			contentView.findViewById(R.id.multiple_seat).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.label_multiple_seat).setVisibility(View.VISIBLE);
		}else {
        	contentView.findViewById(R.id.multiple_seat).setVisibility(View.GONE);
			contentView.findViewById(R.id.label_multiple_seat).setVisibility(View.GONE);
		}
		LinearLayout layoutOrders = (LinearLayout)contentView.findViewById(R.id.layout_item_list);
		// Clears rows from the previous bind so they are not appended twice.
		layoutOrders.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<CartGroup> itemGroups = new ArrayList<>();
        
        // Merge items sharing a group id; count up the same item with the same additional items
        List<ItemCart> orderList = currentOrder.cart;
        // Lines are visited in cart order, and each joins the first matching row or starts a new
        // one, so rows keep first-seen order.
        for (int i = 0; i < orderList.size(); i++) {
        	// A null or -1 groupId means the line is not grouped and goes to the item-and-extras
        	// matching below.
        	if (orderList.get(i).item.groupId != null && orderList.get(i).item.groupId != -1) {
        		boolean add = true;
        		for (int j = 0; j < itemGroups.size(); j++) {
        			if (itemGroups.get(j).cart.item.groupId != null && orderList.get(i).item.groupId != null &&
        					itemGroups.get(j).cart.item.groupId.equals(orderList.get(i).item.groupId)) {
        				// Already found a group, add this item to it
                        BigDecimal total = PriceFormatter.add(
								PriceFormatter.toBigDecimal(itemGroups.get(j).cost),
								PriceFormatter.toBigDecimal(orderList.get(i).item.cost));
        				// Grouped lines form one row. "Burger" at 5.00 and "Fries" at 3.00 with
        				// the same groupId become "Burger and Fries" at 8.00, summed in BigDecimal
        				// and stored back as a double.
        				itemGroups.get(j).name = itemGroups.get(j).name
        														+ " and "
        														+ orderList.get(i).item.name;
        				itemGroups.get(j).cost = total.doubleValue();
        				
        				// Additional items are appended when both lists exist; a group without a
        				// list takes a copy of this item's list.
        				if (orderList.get(i).additionalItems != null &&
        					itemGroups.get(j).cart.additionalItems != null) {
            				// Extras are appended to the row's own list copy made when the row was
            				// created, so the order's list is not extended.
            				for (int k = 0; k < orderList.get(i).additionalItems.size(); k++) {
            					itemGroups.get(j).cart.additionalItems.add(orderList.get(i).additionalItems.get(k));
            				}
        				} else if (itemGroups.get(j).cart.additionalItems == null && orderList.get(i).additionalItems != null) {
        					itemGroups.get(j).cart.additionalItems = new ArrayList<>(orderList.get(i).additionalItems);
        				}
        				
        				// A grouped merge does not change quantity or cart.quantity; the row keeps
        				// the first line's unit count.
        				add = false;
        				break;
        			}
        		}
        		
        		if (add) {
        			// The new row keeps its own name, cost and copy of the additional items, so
        			// later merges into the group leave this cart entry as it is.
        			CartGroup thisItem = new CartGroup();
        			ItemCart thisCart = new ItemCart();
        			thisCart.item = orderList.get(i).item;
        			thisCart.additionalItems = orderList.get(i).additionalItems;
        			thisCart.quantity = orderList.get(i).quantity;
        			if (thisCart.additionalItems != null) {
        				thisCart.additionalItems = new ArrayList<>(thisCart.additionalItems);
        			}
        			
        			thisItem.cart = thisCart;
        			thisItem.name = thisCart.item.name;
        			thisItem.cost = thisCart.item.cost;
        			thisItem.quantity = 1;
        			
        			itemGroups.add(thisItem);
        		}
        	} else {
        		boolean add = true;
        		for (int j = 0; j < itemGroups.size(); j++) {
        			// Ungrouped lines merge only with the same itemId and non-null extras on both
        			// sides; a line with null extras always gets its own row.
        			if (itemGroups.get(j).cart.item.itemId == orderList.get(i).item.itemId &&
        					orderList.get(i).additionalItems != null &&
        					itemGroups.get(j).cart.additionalItems != null) {
        				boolean sameAdditionals = true;
        				
            			// Extras must match in count and in itemId position by position, so
            			// [cheese, bacon] and [bacon, cheese] stay separate rows.
            			if (itemGroups.get(j).cart.additionalItems.size() != orderList.get(i).additionalItems.size()) {
            				sameAdditionals = false;
            			} else {
        					for (int k = 0; k < itemGroups.get(j).cart.additionalItems.size(); k++) {
            					if (itemGroups.get(j).cart.additionalItems.get(k).itemId != orderList.get(i).additionalItems.get(k).itemId) {
            						sameAdditionals = false;
            					}
            				}
            			}
        				
        				if (sameAdditionals) {
        					// quantity counts merged lines while cart.quantity sums units: lines
        					// of 1 and 2 give quantity 2 and cart.quantity 3.
        					itemGroups.get(j).quantity++;
        					itemGroups.get(j).cart.quantity += orderList.get(i).quantity;
        					add = false;
            				break;
        				}
        			}
        		}
        		
        		// The new ungrouped row points at the order's own extras list without copying it.
        		if (add) {
        			CartGroup thisItem = new CartGroup();
        			ItemCart thisCart = new ItemCart();
        			thisCart.item = orderList.get(i).item;
        			thisCart.additionalItems = orderList.get(i).additionalItems;
        			thisCart.quantity = orderList.get(i).quantity;
        			
        			thisItem.cart = thisCart;
        			thisItem.name = thisCart.item.name;
        			thisItem.cost = thisCart.item.cost;
        			thisItem.quantity = 1;
        			
        			itemGroups.add(thisItem);
        		}
        	}
        }

        // One inflated row per merged group, coloured from the session theme.
        for(int i = 0; i < itemGroups.size(); i++) {
        	View view = inflater.inflate(R.layout.row_past_order_list_item, null);
			((TextView)view.findViewById(R.id.item_count)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
			((TextView)view.findViewById(R.id.additional_items)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
			((TextView)view.findViewById(R.id.item_cost)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
			((TextView)view.findViewById(R.id.item_name)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.itemName);
        	// A missing or empty image URL gives the blank icon as the background.
        	if (itemGroups.get(i).cart.item.imageUrl != null &&
        			itemGroups.get(i).cart.item.imageUrl.length() > 0) {
        		ImageLoaderUtils.displayImage(context, itemGroups.get(i).cart.item.imageUrl, (ImageView)view.findViewById(R.id.item_image), R.drawable.icon_blank);
            } else {
        		view.findViewById(R.id.item_image).setBackgroundResource(R.drawable.icon_blank);
            }
        	
			((TextView)view.findViewById(R.id.item_count)).setText(""+itemGroups.get(i).cart.quantity);
            ((TextView)view.findViewById(R.id.item_name)).setText(itemGroups.get(i).name);

            // additionalItemsText returns null when there are no extras, which hides the label.
            // The cost below is the itemPrice unit price times cart.quantity: 5.00 plus extras of
            // 0.50 and 1.00, times 2, prints $13.00.
            String additionalItems = additionalItemsText(itemGroups.get(i).cart);
            if (additionalItems != null) {
            	((TextView)view.findViewById(R.id.additional_items)).setVisibility(View.VISIBLE);
            	((TextView)view.findViewById(R.id.additional_items)).setText(additionalItems);
            } else {
        		((TextView)view.findViewById(R.id.additional_items)).setVisibility(View.GONE);
            }
            
            ((TextView)view.findViewById(R.id.item_cost)).setText("$" + String.format("%.2f", itemPrice(itemGroups.get(i).cart,
            		itemGroups.get(i).cost) * itemGroups.get(i).cart.quantity));
			layoutOrders.addView(view);
        }

        // Subtotal.
		((TextView)contentView.findViewById(R.id.subtotal)).setText("$" + 
				String.format("%.2f", currentOrder.orderSubtotal));

        // If tax is > 0, show the tax line.
        if (currentOrder.orderTax > 0) {
            (contentView.findViewById(R.id.tax_layout)).setVisibility(View.VISIBLE);
            (((TextView) contentView.findViewById(R.id.tax))).
                    setText("$" + String.format("%.2f", currentOrder.orderTax));
            ((TextView) contentView.findViewById(R.id.label_tax)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
    		((TextView) contentView.findViewById(R.id.tax)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
        }
        else {
            (contentView.findViewById(R.id.tax_layout)).setVisibility(View.GONE);
        }
        
        // If fee > 0, show the fee line.
        if (currentOrder.orderFee > 0) {
            (contentView.findViewById(R.id.fee_layout)).setVisibility(View.VISIBLE);
            (((TextView) contentView.findViewById(R.id.fee))).
                    setText("$" + String.format("%.2f",currentOrder.orderFee));
            ((TextView) contentView.findViewById(R.id.label_fee)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
    		((TextView) contentView.findViewById(R.id.fee)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
        }
        else {
            (contentView.findViewById(R.id.fee_layout)).setVisibility(View.GONE);
        }

        // If tip > 0, show Tip line.
        if (currentOrder.orderTip > 0) {
            (contentView.findViewById(R.id.tip_layout)).setVisibility(View.VISIBLE);
            (((TextView) contentView.findViewById(R.id.tip))).
                    setText("$" + String.format("%.2f", currentOrder.orderTip));
            ((TextView) contentView.findViewById(R.id.label_tip)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
    		((TextView) contentView.findViewById(R.id.tip)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
        }
        else {
            (contentView.findViewById(R.id.tip_layout)).setVisibility(View.GONE);
        }

		((TextView)contentView.findViewById(R.id.label_subtotal)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
		((TextView)contentView.findViewById(R.id.subtotal)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
		((TextView)contentView.findViewById(R.id.label_grand_total)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
		((TextView)contentView.findViewById(R.id.grand_total)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.text);
        ((TextView)contentView.findViewById(R.id.grand_total)).setText("$" + 
        		String.format("%.2f", currentOrder.orderTotal));
		
		// compare the current time in the order's time zone with the target delivery time
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An unknown zone id gives GMT. Formatting now and parsing it back with the same formatter
        // and zone gives the current instant cut to whole seconds.
        formatter.setTimeZone(TimeZone.getTimeZone(currentOrder.orderDateTz));
        Date curDate = new Date();
        String date = formatter.format(curDate);
        Date current = null;
		try {
			current = formatter.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When parseDate gives null the status steps keep their previous colours.
		Date orderDate = currentOrder.parseDate();
		if (orderDate != null) {
			// waitTime minutes times 60000 gives milliseconds, so 20 minutes adds 1,200,000 ms; a
			// target still ahead passes true.
			Date targetDate = new Date(orderDate.getTime() + ((currentOrder.waitTime) * 60000));
			// if targetDate > currentTime then that means order is not delivered
			if (targetDate.getTime() > current.getTime())
				updateStatusIcons(true);
			else
				updateStatusIcons(false);
		}
	}
	
	/**
	 * Removing refreshTask stops the poll, which would otherwise keep reposting itself after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
	}

    // Reloads the current orders in the background every polling interval
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // refreshing suppresses the dialog and false suppresses the retry prompt. The task
            // reposts itself right after starting the request, whether or not the request
            // succeeds.
            refreshing = true;
            loadOrders(false);
            handler.postDelayed(this, POLLING_INTERVAL);
        }
    };
    
    // Helper methods
    private static double itemPrice(ItemCart cart, double currentPrice) {
    	// Unit price of a row. With addPriceOverride 1 and at least one extra, the base cost is
    	// dropped and only the extras count: base 8.00 with extras 2.00 and 3.00 gives 5.00,
    	// otherwise 13.00.
    	double newPrice = currentPrice;
    	if (cart.item.addPriceOverride == 1 &&
        	cart.additionalItems != null && cart.additionalItems.size() > 0) {
    		newPrice = 0;
    	}
    	
    	if (cart.additionalItems != null && cart.additionalItems.size() > 0) {
    		for (int k = 0; k < cart.additionalItems.size(); k++) {
    			newPrice += cart.additionalItems.get(k).cost;
    		}
    	}
    	
    	return newPrice;
    }
    
    /**
     * Joins the extra names with ", " after "with ", so ["Cheese", "Bacon"] gives "with Cheese,
     * Bacon"; a null or empty list gives null.
     */
    private static String additionalItemsText(ItemCart cart) {
    	StringBuilder builder = new StringBuilder();
    	String string = null;
    	
    	if (cart.additionalItems != null && cart.additionalItems.size() > 0) {
    		for (int k = 0; k < cart.additionalItems.size(); k++) {
    			builder.append(cart.additionalItems.get(k).itemName);

    			if (k < cart.additionalItems.size() - 1) {
    				builder.append(", ");
    			}
    		}

    		string = builder.toString();
    	}
    	
    	return string != null ?  "with " + string : null;
    }


    /**
     * true means the target delivery time is still ahead. The same tinted tick drawable instance
     * is set on all three images, so its tick-colour filter applies to each.
     */
    private void updateStatusIcons(boolean whichStatus) {
		Drawable tickDrawable;
		// From API 22 the overload taking a theme is used, with null for no theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			tickDrawable = getResources().getDrawable(R.drawable.tick, null);
		} else {
			tickDrawable = getResources().getDrawable(R.drawable.tick);
		}

		tickDrawable.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(context).settingsLoader.colors.tick));

		((ImageView) contentView.findViewById(R.id.first_image)).setImageDrawable(tickDrawable);
		((ImageView) contentView.findViewById(R.id.second_image)).setImageDrawable(tickDrawable);
		((ImageView) contentView.findViewById(R.id.third_image)).setImageDrawable(tickDrawable);

        // Past the target, the first two steps and both lines take the primary colour and the
        // third step the secondary colour. Before it, only the first step is primary, and the
        // second step gets black text with a secondary circle.
        if(!whichStatus){
				((TextView)contentView.findViewById(R.id.first_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
				((TextView)contentView.findViewById(R.id.second_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
				((TextView)contentView.findViewById(R.id.third_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.secondary);
				contentView.findViewById(R.id.line01).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
				contentView.findViewById(R.id.line02).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
				contentView.findViewById(R.id.first_image).setBackgroundDrawable(createStatusCircle(SessionManager.getInstance(context).settingsLoader.colors.primary));
				contentView.findViewById(R.id.second_image).setBackgroundDrawable(createStatusCircle(SessionManager.getInstance(context).settingsLoader.colors.primary));
				contentView.findViewById(R.id.third_image).setBackgroundDrawable(createStatusCircle(SessionManager.getInstance(context).settingsLoader.colors.secondary));
        }else{
			((TextView)contentView.findViewById(R.id.first_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
			((TextView)contentView.findViewById(R.id.second_status)).setTextColor(getResources().getColor(R.color.black_status));
			((TextView)contentView.findViewById(R.id.third_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.colors.secondary);
			contentView.findViewById(R.id.line01).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.primary);
			contentView.findViewById(R.id.line02).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.colors.secondary);
			contentView.findViewById(R.id.first_image).setBackgroundDrawable(createStatusCircle(SessionManager.getInstance(context).settingsLoader.colors.primary));
			contentView.findViewById(R.id.second_image).setBackgroundDrawable(createStatusCircle(SessionManager.getInstance(context).settingsLoader.colors.secondary));
			contentView.findViewById(R.id.third_image).setBackgroundDrawable(createStatusCircle(SessionManager.getInstance(context).settingsLoader.colors.secondary));
        }
	}

	/**
	 * Returns a new 30dp oval filled with the colour, scaled by AppUtils.dipToPxScaled for the
	 * activity's display; each image gets its own instance.
	 */
	private Drawable createStatusCircle(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setSize(AppUtils.dipToPxScaled(30, getActivity()), AppUtils.dipToPxScaled(30, getActivity()));
		drawable.setColor(color);
		return drawable;
	}

	/**
	 * Implemented by the hosting activity. onOrdersChanged receives each non-empty load result,
	 * and onOrderSelected receives the new zero-based index after an arrow press.
	 */
	public interface OrderListener {
		void onOrdersChanged(ArrayList<Order> orders);
		void onOrderSelected(int index);

		void onOrdersRefreshed(ArrayList<Order> orders);
	}
}
