/*
 * Shows one past order at a time from a list passed in the fragment arguments, and lets the user
 * step through the orders that share the selected order's venue. onCreateView reads the list and
 * start position, keeps only the same-venue orders and remaps the position into that subset. It
 * then wires the arrow buttons and calls bindOrderDetails, which each navigation click calls again
 * after updating currentIndex and currentOrder together. bindOrderDetails fills the header, times,
 * merged item rows, totals and status steps from currentOrder, using calculateItemPrice and
 * describeModifiers for each row. Theme colors are read from SessionManager at each use.
 */
package com.valtetro.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Order;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShowPastOrderDetailFragment extends Fragment {

	View rootView;
	private Context context;
	/**
	 * Once set, this is the order at currentIndex in orders; both arrow handlers update the two
	 * together before rebinding.
	 */
	Order currentOrder;
	/**
	 * Holds the orders from orderList whose venueId equals the selected order's, in orderList's
	 * order; onCreateView rebuilds it each time it runs.
	 */
	ArrayList<Order> orders;
	/**
	 * Holds the raw "pos" argument, an index into orderList, until onCreateView remaps it to an
	 * index into orders; the arrow handlers keep it between 0 and orders.size() - 1.
	 */
	int currentIndex = 0;
	private ArrayList<Order> orderList;

	/**
	 * Maps venueId to the first imageUrl seen for it among orders; since orders share one venue,
	 * it holds at most one entry.
	 */
	private HashMap<Long, String> venueImageUrls;

	/**
	 * Pattern used to parse Order.orderDate; parse failures are caught inside bindOrderDetails.
	 */
	private String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 12-hour clock with an AM/PM marker, used for both the placed time and the target time.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

	public ShowPastOrderDetailFragment() { }

	/**
	 * One displayed row. cart is a fresh ItemCart whose quantity becomes the shown count. name and
	 * cost are the row's label and base price, combined for grouped items. quantity counts merged
	 * cart entries but is never displayed.
	 */
	public static final class CartLineGroup {
		public ItemCart cart;
		public int quantity;
		public String name;
		public double cost;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.past_orders_detail_fragment, null);
		context = this.getActivity();
		orders = new ArrayList<>();

		// Without arguments orderList stays null, so the block below is skipped and only the
		// themed static views are set up.
		Bundle bundle = this.getArguments();
		if (bundle!= null) {
			orderList = bundle.getParcelableArrayList("past_order_list");
			currentIndex = bundle.getInt("pos");
		}

		((TextView) rootView.findViewById(R.id.first_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);
		((TextView) rootView.findViewById(R.id.third_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.secondaryColor);
		// The first step and its connector start in primaryColor; bindOrderDetails colors the
		// remaining steps only for COMPLETED orders.
		rootView.findViewById(R.id.line01).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);

		((TextView) rootView.findViewById(R.id.order_number)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.titleColor);

		rootView.findViewById(R.id.table_layout).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.theme.backgroundColor);
		rootView.findViewById(R.id.current_orders_status).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.theme.backgroundColor);

		// With a null or empty list, no_orders keeps its layout visibility and none of the buttons
		// get listeners.
		if (orderList != null && orderList.size() > 0) {
			venueImageUrls = new HashMap<>();
			// pos must be a valid index into the full argument list, not the filtered one, or this
			// get throws.
			currentOrder = orderList.get(currentIndex);
			rootView.findViewById(R.id.no_orders).setVisibility(View.GONE);
			// only orders from the same venue as the selected one are browsable
			for (int counter = 0; counter < orderList.size(); counter++) {
				if (currentOrder.venue.venueId == orderList.get(counter).venue.venueId) {
					orders.add(orderList.get(counter));
				}
			}
			// Remaps the position into the subset. Example: pos 3 in a five-order list whose
			// orders 1, 3 and 4 share the venue gives orders of size three and currentIndex 1, so
			// the header is formatted with 2 and 3.
			for (int counter = 0; counter < orders.size(); counter++) {
				if (currentOrder.orderId == orders.get(counter).orderId) {
					currentIndex = counter;
					break;
				}
			}

			((TextView) rootView.findViewById(R.id.order_number)).setText(String.format(getString(R.string.order_number), currentIndex + 1, orders.size()));

			// Built after filtering, so it covers only the venue of orders; bindOrderDetails reads
			// it for the venue image.
			buildVenueImageMap();

			rootView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A click on the first order does nothing; otherwise the header text is
					// updated before the rebind.
					if (currentIndex > 0) {
						currentIndex--;
						((TextView) rootView.findViewById(R.id.order_number)).setText(String.format(getString(R.string.order_number), currentIndex + 1, orders.size()));
						currentOrder = orders.get(currentIndex);
						bindOrderDetails();
					}
				}
			});

			rootView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A click on the last order does nothing, which keeps orders.get(currentIndex)
					// in range.
					if (currentIndex < orders.size() - 1){
						currentIndex++;
						((TextView) rootView.findViewById(R.id.order_number)).setText(String.format(getString(R.string.order_number), currentIndex + 1, orders.size()));
						currentOrder = orders.get(currentIndex);
						bindOrderDetails();
					}
				}
			});

			// Both detail arrows behave the same: each click toggles between the order-detail and
			// delivery-status panels and relabels the header, whichever panel is showing.
			rootView.findViewById(R.id.btn_left_detail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((LinearLayout) rootView.findViewById(R.id.layout_multiple_order_detail)).getVisibility() == View.VISIBLE) {
						rootView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.GONE);
						rootView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.label_order_info)).setText(getString(R.string.delivery_status));
					} else {
						rootView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.GONE);
						((TextView) rootView.findViewById(R.id.label_order_info)).setText(getString(R.string.order_details));
					}
				}
			});
			rootView.findViewById(R.id.btn_right_detail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((LinearLayout) rootView.findViewById(R.id.layout_multiple_order_detail)).getVisibility() == View.VISIBLE) {
						rootView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.GONE);
						rootView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.label_order_info)).setText(getString(R.string.delivery_status));
					} else {
						rootView.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.GONE);
						((TextView) rootView.findViewById(R.id.label_order_info)).setText(getString(R.string.order_details));
					}
				}
			});

			// First bind for the starting order; it is reached only with a non-empty list, so
			// currentOrder is already set.
			bindOrderDetails();
		}

		return rootView;
	}

	/**
	 * Returns a filled oval 30dp across in the given color; each call builds a new drawable, so
	 * each step image gets its own background.
	 */
	private Drawable createCircleDrawable(int colorCode) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setSize(AppUtils.dipToPxScaled(30, getActivity()), AppUtils.dipToPxScaled(30, getActivity()));
		drawable.setColor(colorCode);
		return drawable;
	}

	/**
	 * Keeps the first imageUrl for each venueId; later orders from the same venue do not overwrite
	 * it.
	 */
	private void buildVenueImageMap() {
		venueImageUrls = new HashMap<>();
		for (int i=0; i<orders.size(); i++) {
			if (!venueImageUrls.containsKey(orders.get(i).venue.venueId)) {
				venueImageUrls.put(orders.get(i).venue.venueId, orders.get(i).venue.imageUrl);
			}
		}
	}

	/**
	 * Redraws every part of the detail view from currentOrder and currentIndex, so it must run
	 * after both are updated. The item list is cleared and rebuilt on each call, so repeated calls
	 * do not stack rows.
	 */
	@SuppressLint("SetTextI18n")
	final void bindOrderDetails() {

		// The venue image is set only when the map holds the venue; an empty or null URL passes
		// null, so the loader shows event_stub.
		if (venueImageUrls != null && venueImageUrls.containsKey(orders.get(currentIndex).venue.venueId)) {
			String imageUrl = venueImageUrls.get(orders.get(currentIndex).venue.venueId);
			if (imageUrl != null && imageUrl.length() > 0) {

				ImageLoaderUtils.displayImage(context, imageUrl, ((ImageView) rootView.findViewById(R.id.venue_image)), R.drawable.event_stub);

			} else {
				ImageLoaderUtils.displayImage(context, null, ((ImageView) rootView.findViewById(R.id.venue_image)), R.drawable.event_stub);
			}
		}

		// Every call shows the single-order panel and hides the multiple-order one.
		rootView.findViewById(R.id.layout_single_detail).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.layout_multiple_detail).setVisibility(View.GONE);
		
		((TextView) rootView.findViewById(R.id.single_confirmation_code)).setText(currentOrder.confirmationCode);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
		try {
			// Example: an order placed at 13:45 with waitTime 20 shows 01:45 PM placed and a
			// target of 02:05 PM. If parsing fails, the catch leaves the placed, target and
			// wait-time texts unchanged and binding continues.
			Date orderDate = sdf.parse(currentOrder.orderDate);
			String orderTime = timeFormat.format(orderDate);
			((TextView) rootView.findViewById(R.id.single_order_placed)).setText(orderTime);

			int minutes = currentOrder.waitTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(orderDate);
			calendar.add(Calendar.MINUTE, minutes);
			Date targetDate = calendar.getTime();
			String targetTime = timeFormat.format(targetDate);

			((TextView) rootView.findViewById(R.id.single_target_delivery_time)).setText(targetTime);
			((TextView) rootView.findViewById(R.id.label_single_wait_time)).setText(String.format(getString(R.string.wait_time_for_past_order), currentOrder.waitTime));
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout layoutItemList = (LinearLayout) rootView.findViewById(R.id.layout_item_list);
		// Removes the previous order's rows before rebuilding.
		layoutItemList.removeAllViews();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<ItemCart> cartList = currentOrder.cart;

		// Merges cart entries into display rows in two ways. Entries with a groupId other than
		// null or -1 combine by groupId. All others combine by itemId plus identical modifiers.
		ArrayList<CartLineGroup> groupedList = new ArrayList<>();

		for (int listIndex = 0; listIndex<cartList.size(); listIndex++) {
			// Example: Burger costing 5 and Fries costing 2 with the same groupId become one row,
			// "Burger and Fries", costing 7. The row keeps the first entry's item and quantity, so
			// its image and addPriceOverride come from Burger.
			if (cartList.get(listIndex).item.groupId != null && cartList.get(listIndex).item.groupId != -1) {
				// items sharing a group id are merged into one line with a combined name and price
				boolean isGrouped = false;
				CartLineGroup cartGroup;
				for (int groupedListIndex = 0; groupedListIndex < groupedList.size(); groupedListIndex++) {
					if (groupedList.get(groupedListIndex).cart.item.groupId != null && cartList.get(listIndex).item.groupId != null
							&& groupedList.get(groupedListIndex).cart.item.groupId.equals(cartList.get(listIndex).item.groupId)) {
						isGrouped = true;
						// Sums through PriceFormatter's BigDecimal helpers, then stores the result
						// back on the row as a double.
						BigDecimal sumCart = PriceFormatter.add(
								PriceFormatter.toBigDecimal(groupedList.get(groupedListIndex).cost),
								PriceFormatter.toBigDecimal(cartList.get(listIndex).item.cost));
						groupedList.get(groupedListIndex).name += " and " + cartList.get(listIndex).item.name;
						groupedList.get(groupedListIndex).cost = sumCart.doubleValue();

						// Modifiers are appended when both lists exist; a group without a list
						// takes a copy of the incoming one.
						if (cartList.get(listIndex).additionalItems != null && groupedList.get(groupedListIndex).cart.additionalItems != null) {
							for (int mIndex = 0; mIndex < cartList.get(listIndex).additionalItems.size(); mIndex++) {
								groupedList.get(groupedListIndex).cart.additionalItems.add(cartList.get(listIndex).additionalItems.get(mIndex));
							}
						} else if (groupedList.get(groupedListIndex).cart.additionalItems == null && cartList.get(listIndex).additionalItems != null) {
							groupedList.get(groupedListIndex).cart.additionalItems = new ArrayList<>(cartList.get(listIndex).additionalItems);
						}
						break;
					}
				}

				if (!isGrouped) {
					cartGroup = new CartLineGroup();
					ItemCart newCart = new ItemCart();
					newCart.item = cartList.get(listIndex).item;
					newCart.additionalItems = cartList.get(listIndex).additionalItems;
					newCart.quantity = cartList.get(listIndex).quantity;
					// The modifier list is copied, so later grouped merges append to this row's
					// list rather than to the order's own cart entry.
					if (newCart.additionalItems != null) {
						newCart.additionalItems = new ArrayList<>(newCart.additionalItems);
					}
					cartGroup.cart = newCart;
					cartGroup.name = newCart.item.name;
					cartGroup.cost = newCart.item.cost;
					cartGroup.quantity = 1;
					groupedList.add(cartGroup);
				}
			} else {
				// identical items with the same modifiers are counted on one line
				boolean isAlreadyAdded = false;
				CartLineGroup cartGroup;
				for (int groupedListIndex = 0; groupedListIndex < groupedList.size(); groupedListIndex++) {
					// Entries with a null modifier list on either side never match here, so each
					// such entry gets its own row, even for the same itemId.
					if (groupedList.get(groupedListIndex).cart.item.itemId == cartList.get(listIndex).item.itemId &&
							cartList.get(listIndex).additionalItems != null && groupedList.get(groupedListIndex).cart.additionalItems != null) {
						boolean hasDistinctModifiers = false;
						// Modifiers must match in count and in position by itemId; the same
						// modifiers in a different order produce a separate row.
						if (groupedList.get(groupedListIndex).cart.additionalItems.size() != cartList.get(listIndex).additionalItems.size()) {
							hasDistinctModifiers = true;
						} else {
							for (int mIndex = 0; mIndex < groupedList.get(groupedListIndex).cart.additionalItems.size(); mIndex++) {
								if(groupedList.get(groupedListIndex).cart.additionalItems.get(mIndex).itemId !=cartList.get(listIndex).additionalItems.get(mIndex).itemId) {
									hasDistinctModifiers = true;
								}
							}
						}
						if (!hasDistinctModifiers) {
							isAlreadyAdded = true;
							// On a match the line count grows by one and the entry's quantity is
							// added to cart.quantity, which the count and price shown below use.
							// Two matching entries of quantity 2 give a shown count of 4 and a
							// cost of price times 4.
							groupedList.get(groupedListIndex).quantity++;
							groupedList.get(groupedListIndex).cart.quantity += cartList.get(listIndex).quantity;
							break;
						}
					}
				}
				if (!isAlreadyAdded) {
					cartGroup = new CartLineGroup();
					ItemCart newCart = new ItemCart();
					newCart.item = cartList.get(listIndex).item;
					// Here the modifier list is shared with the order's entry, not copied; merges
					// in this branch change only the counts, never the list.
					newCart.additionalItems = cartList.get(listIndex).additionalItems;
					newCart.quantity = cartList.get(listIndex).quantity;
					cartGroup.cart = newCart;
					cartGroup.name = newCart.item.name;
					cartGroup.cost = newCart.item.cost;
					cartGroup.quantity = 1;
					groupedList.add(cartGroup);
				}

			}
		}

		// Inflates one row per merged entry, themed with textColor and itemNameColor.
		for (int i = 0; i < groupedList.size(); i++) {
			View listItemView;
			listItemView = inflater.inflate(R.layout.row_past_order_list_item, null);

			((TextView) listItemView.findViewById(R.id.item_count)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
			((TextView) listItemView.findViewById(R.id.additional_items)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
			((TextView) listItemView.findViewById(R.id.item_cost)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
			((TextView) listItemView.findViewById(R.id.item_name)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.itemNameColor);

			// Without an image URL the row shows icon_blank as a background instead of loading an
			// image.
			if (groupedList.get(i).cart.item.imageUrl != null && groupedList.get(i).cart.item.imageUrl.length() > 0) {
				ImageLoaderUtils.displayImage(context, groupedList.get(i).cart.item.imageUrl, ((ImageView) listItemView.findViewById(R.id.item_image)), R.drawable.icon_blank);
			} else {
				(listItemView.findViewById(R.id.item_image)).setBackgroundResource(R.drawable.icon_blank);
			}

			((TextView) listItemView.findViewById(R.id.item_count)).setText(groupedList.get(i).cart.quantity + "");
			((TextView) listItemView.findViewById(R.id.item_name)).setText(groupedList.get(i).name);
			// A null result, meaning no modifiers, hides the modifier text. The cost text shown
			// next is calculateItemPrice of the row's cost times cart.quantity: base 4 with
			// modifiers 1 and 0.5 and quantity 2 gives $11.00.
			String additionalItemsList = describeModifiers(groupedList.get(i).cart);
			if (additionalItemsList != null) {
				((TextView) listItemView.findViewById(R.id.additional_items)).setVisibility(View.VISIBLE);
				((TextView) listItemView.findViewById(R.id.additional_items)).setText(additionalItemsList);
			} else {
				((TextView) listItemView.findViewById(R.id.additional_items)).setVisibility(View.GONE);
			}

			((TextView) listItemView.findViewById(R.id.item_cost)).setText("$" + String.format("%.2f", calculateItemPrice(groupedList.get(i).cart, groupedList.get(i).cost) * groupedList.get(i).cart.quantity));

			layoutItemList.addView(listItemView);
		}

		((TextView) rootView.findViewById(R.id.subtotal)).setText("$" + String.format("%.2f", currentOrder.orderSubtotal));
		// Tax, fee and tip rows appear only for amounts above zero and are hidden otherwise.
		// Subtotal and grand total are taken from the order as stored, not recomputed from the row
		// prices above.
		if (currentOrder.orderTax > 0.0) {
			rootView.findViewById(R.id.tax_layout).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tax)).setText("$" + String.format("%.2f", currentOrder.orderTax));
			((TextView) rootView.findViewById(R.id.label_tax)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
			((TextView) rootView.findViewById(R.id.tax)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
		} else {
			rootView.findViewById(R.id.tax_layout).setVisibility(View.GONE);
		}

		if (currentOrder.orderFee > 0.0) {
			rootView.findViewById(R.id.fee_layout).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.fee)).setText("$" + String.format("%.2f", currentOrder.orderFee));
			((TextView) rootView.findViewById(R.id.label_fee)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
			((TextView) rootView.findViewById(R.id.fee)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
		} else {
			rootView.findViewById(R.id.fee_layout).setVisibility(View.GONE);
		}

		if (currentOrder.orderTip > 0.0) {
			rootView.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tip)).setText("$" + String.format("%.2f", currentOrder.orderTip));
			((TextView) rootView.findViewById(R.id.label_fee)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
			((TextView) rootView.findViewById(R.id.fee)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
		} else {
			rootView.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		}

		((TextView) rootView.findViewById(R.id.label_subtotal)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
		((TextView) rootView.findViewById(R.id.subtotal)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
		((TextView) rootView.findViewById(R.id.label_grand_total)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);
		((TextView) rootView.findViewById(R.id.grand_total)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.textColor);

		((TextView) rootView.findViewById(R.id.grand_total)).setText("$" + String.format("%.2f", currentOrder.orderTotal));

		Drawable compatTick;
		// The two-argument getDrawable is used from this API level on, and the single-argument
		// form below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			compatTick = getResources().getDrawable(R.drawable.tick, null);
		} else {
			compatTick = getResources().getDrawable(R.drawable.tick);
		}
		// One tinted drawable instance is set on all three step images.
		compatTick.setColorFilter(AppUtils.createTintFilter(SessionManager.getInstance(context).settingsLoader.theme.accentColor));

		((ImageView) rootView.findViewById(R.id.first_image)).setImageDrawable(compatTick);
		((ImageView) rootView.findViewById(R.id.second_image)).setImageDrawable(compatTick);
		((ImageView) rootView.findViewById(R.id.third_image)).setImageDrawable(compatTick);

		// Each step gets its own primaryColor circle from createCircleDrawable.
		rootView.findViewById(R.id.first_image).setBackgroundDrawable(createCircleDrawable(SessionManager.getInstance(context).settingsLoader.theme.primaryColor));
		rootView.findViewById(R.id.second_image).setBackgroundDrawable(createCircleDrawable(SessionManager.getInstance(context).settingsLoader.theme.primaryColor));
		rootView.findViewById(R.id.third_image).setBackgroundDrawable(createCircleDrawable(SessionManager.getInstance(context).settingsLoader.theme.primaryColor));

		// Only COMPLETED colors all three status labels and both connectors; for other statuses
		// these views keep the colors they already have.
		if (currentOrder.orderStatus.equals("COMPLETED")) {
			((TextView) rootView.findViewById(R.id.first_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);
			((TextView) rootView.findViewById(R.id.second_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);
			((TextView) rootView.findViewById(R.id.third_status)).setTextColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);
			rootView.findViewById(R.id.line01).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);
			rootView.findViewById(R.id.line02).setBackgroundColor(SessionManager.getInstance(context).settingsLoader.theme.primaryColor);
		}

		// REFUNDED replaces the status steps with refunded_text; any other status shows the steps
		// and hides that text.
		if (currentOrder.orderStatus.equals("REFUNDED")) {
			rootView.findViewById(R.id.current_orders_status).setVisibility(View.GONE);
			rootView.findViewById(R.id.refunded_text).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.current_orders_status).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.refunded_text).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a row's unit price: the base cost plus each modifier's cost. When addPriceOverride
	 * is 1 and there is at least one modifier, the base is dropped. Example: cost 4 with modifiers
	 * 1 and 0.5 gives 5.5, or 1.5 with the override. The caller multiplies the result by quantity.
	 */
	private static double calculateItemPrice(ItemCart itemCart, double cost) {
		if (itemCart.item.addPriceOverride == 1) {
			if ((itemCart.additionalItems != null && itemCart.additionalItems.size() > 0)) {
				cost = 0;
			}
		}
		if ((itemCart.additionalItems != null && itemCart.additionalItems.size() > 0)) {
			for (int i=0; i<itemCart.additionalItems.size(); i++) {
				cost += itemCart.additionalItems.get(i).cost;
			}
		}
		return cost;
	}

	/**
	 * Returns "with " followed by the modifiers' itemNames joined with commas, such as "with
	 * Cheese, Bacon". Returns null when the list is null or empty, which the caller uses to hide
	 * the modifier text.
	 */
	private static String describeModifiers(ItemCart itemCart) {
		String modifiers = null;
		StringBuilder modifiersBuilder = new StringBuilder();
		if ((itemCart.additionalItems != null && itemCart.additionalItems.size() > 0)) {
			for (int index = 0; index < itemCart.additionalItems.size(); index++) {
				modifiersBuilder.append(itemCart.additionalItems.get(index).itemName);
				if (index < itemCart.additionalItems.size()-1) {
					modifiersBuilder.append(", ");
				}
			}
			modifiers = modifiersBuilder.toString();
		}

		if (modifiers != null) {
			modifiers = "with " + modifiers;
		}

		return modifiers;
	}
}
