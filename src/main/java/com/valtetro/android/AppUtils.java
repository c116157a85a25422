/*
 * Gathers static helpers the app's screens share, with no state of their own beyond one date
 * format. Cart entries become a flat list of BasicCartItem rows that Jackson writes as snake_case
 * JSON, with mixer rows and option ids drawn from each entry. Venue, counter, seat, event and
 * offline item lists are kept as JSON strings in preferences through Prefs, each with a staging
 * flag and a save time. Other helpers build state-based backgrounds and text colors from fixed or
 * session colors, show callback dialogs, and judge alcohol limits from a counter's settings, the
 * cart's count and a stored per-event total.
 */
package com.valtetro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtetro.android.data.BasicCartItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.type.TypeReference;

import retrofit.client.Response;

public final class AppUtils {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Card brands are matched by a number's prefix only; each regex is anchored and ends in \d*,
	 * so any count of digits after the prefix still matches.
	 */
	public static enum CardType {
		VISA("^4\\d*$", 16), MASTERCARD("^5[1-5]\\d*$", 16), AMEX(
				"^3[47]\\d*$", 15), DINERS_CLUB("^3(?:0[0-5]|[68][0-9])\\d*$",
				14), DISCOVER("^6(?:011|5[0-9]{2})\\d*$", 16), JCB(
				"^(?:2131|1800|35\\d{3})\\d*$", 16);

		/**
		 * Anchored regex applied to the digits-only card number in detectCardType.
		 */
		private final String pattern;
		private final int length;

		private CardType(String pattern, int length) {
			this.pattern = pattern;
			this.length = length;
		}

		/**
		 * True for "AMEX", "AMERICAN EXPRESS" or "AMERICAN_EXPRESS", ignoring case; a null
		 * argument throws rather than returning false.
		 */
		public static final boolean isAmex(String cardType) {
			if (cardType.toUpperCase().equalsIgnoreCase(AMEX.toString()))
				return true;

			if (cardType.equalsIgnoreCase("AMERICAN EXPRESS"))
				return true;

			if (cardType.toUpperCase().equalsIgnoreCase("AMERICAN_EXPRESS"))
				return true;

			return false;
		}

		/**
		 * Non-digits are stripped first, so "4111-1111 1111" is tested as "411111111111" and
		 * matches VISA. Brands are tried in declaration order and the first match wins. An empty
		 * or unmatched number returns null, since every pattern needs at least one leading digit.
		 */
		public static CardType detectCardType(String cardNumber) {
			cardNumber = cardNumber.replaceAll("\\D", "");

			for (CardType cardType : CardType.values()) {
				if (cardNumber.matches(cardType.pattern)) {
					return cardType;
				}
			}
			return null;
		}
	}

	/**
	 * Compares the running package name, ignoring case, against one fixed package id.
	 */
	public static boolean isAppetizeApp(Context context) {
		if (context.getPackageName().equalsIgnoreCase(
				"com.appetizeapp.android"))
			return true;
		return false;
	}

	/**
	 * Copies the text size and color of the session's message style onto s, and fixes padding and
	 * margin at 20.
	 */
	public static void applyTextStyle(Context ctx, c.a.a.a.b_2 s) {
		s.setTextViewId(R.id.text);
		s.textSize = SessionManager.getInstance(ctx).settingsLoader.messageStyle.textSize;
		s.textColor = SessionManager.getInstance(ctx).settingsLoader.messageStyle.textColor;
		s.padding = 20;
		s.margin = 20;
	}

	/**
	 * Writes true under the default-preferences key "21"; commit() writes synchronously and
	 * returns whether the write succeeded.
	 */
	public static boolean enableFlag(Context appContext) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("21", true);
		return editor.commit();
	}

	/**
	 * Same as enableFlag but stores false under key "21".
	 */
	public static boolean disableFlag(Context appContext) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("21", false);
		return editor.commit();
	}

	/**
	 * Reads key "21"; the flag reads false until enableFlag has run.
	 */
	public static boolean isFlagEnabled(Context appContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		return prefs.getBoolean("21", false);
	}

	/**
	 * Returns null when the cart is empty or serialization fails, so callers must handle null as
	 * well as a JSON array string.
	 */
	public static String buildCartJson(
			boolean isDelivery, String venueId,
			ArrayList<ItemCart> itemCart) {

		ArrayList<BasicCartItem> selectedItems = new ArrayList<BasicCartItem>();

		for (int i = 0; i < itemCart.size(); i++) {

			BasicCartItem cartItem = new BasicCartItem();

			// Insert Venue ID
			cartItem.venueId = venueId + "";
			cartItem.quantity = itemCart.get(i).quantity + "";
			cartItem.fastPassLane = isDelivery ? "DELIVERY" : "PICKUP";

			cartItem.groupId = itemCart.get(i).item.groupId + "";
			cartItem.itemName = itemCart.get(i).item.name;
			cartItem.foodId = itemCart.get(i).item.itemId + "";
			// A scheduledTime of -1 marks an entry with no schedule, and the field is then left at
			// its default.
			if (itemCart.get(i).scheduledTime != -1)
				cartItem.scheduledTime = itemCart.get(i).scheduledTime + "";

			if (itemCart.get(i).item.isAlcohol == 1)
				cartItem.alcohol = true;
			else
				cartItem.alcohol = false;

			// Adds the item's mixers as separate entries
			addMixerItems(itemCart.get(i), venueId + "", selectedItems);

			ArrayList<String> items = getOptionIds(itemCart.get(i));
			// additionalItems is left unset rather than set to an empty list when the entry has no
			// options.
			if (items.size() > 0)
				cartItem.additionalItems = items;

			selectedItems.add(cartItem);
		}

		if (!selectedItems.isEmpty()) {

			ObjectMapper mapper = new ObjectMapper();
			try {

				// The naming strategy turns field names like venueId and fastPassLane into
				// venue_id and fast_pass_lane in the JSON.
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);

				String json = mapper.writeValueAsString(selectedItems);
				return json;

			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	/**
	 * The matrix zeroes every input color term, so each output R, G and B is the constant offset
	 * r, g or b while the alpha row passes the source alpha through unchanged.
	 */
	public static ColorFilter createTintFilter(int tintColor) {

		float r = (tintColor & 0xFF0000) / 65535;
		float g = (tintColor & 0xFF00) / 255;
		float b = tintColor & 0xFF;

		float[] array = { 0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0,
				1, 0 };

		ColorMatrix cm = new ColorMatrix(array);

		ColorFilter filter = new ColorMatrixColorFilter(cm);
		return filter;
	}

	/**
	 * Adds one row per sub-item of the entry, each with quantity "1" and the parent's schedule; no
	 * pickup or delivery lane is set on these rows.
	 */
	private static void addMixerItems(ItemCart itemCart,
			String venueId, ArrayList<BasicCartItem> selectedItems) {

		if (itemCart.subItems != null && itemCart.subItems.size() > 0) {

			for (int i = 0; i < itemCart.subItems.size(); i++) {

				BasicCartItem cartItem = new BasicCartItem();

				// Insert Venue ID
				cartItem.venueId = venueId;
				cartItem.groupId = itemCart.subItems.get(i).groupId + "";

				cartItem.quantity = "1";
				cartItem.itemName = itemCart.subItems.get(i).name;
				cartItem.foodId = itemCart.subItems.get(i).itemId + "";

				if (itemCart.scheduledTime != -1)
					cartItem.scheduledTime = itemCart.scheduledTime + "";

				if (itemCart.subItems.get(i).isAlcohol == 1)
					cartItem.alcohol = true;
				else
					cartItem.alcohol = false;

				selectedItems.add(cartItem);

			}
		}

	}

	/**
	 * Stores the venue as JSON together with whether the staging server was active and the save
	 * time in milliseconds, so a reader can judge which server and how old the copy is.
	 */
	public static void saveVenue(Context context, Venue venue) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String venueJson = null;
		// On a serialization error venueJson stays null and is still passed to Prefs.
		try {
			venueJson = m.writeValueAsString(venue);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Prefs.putString(context, "stored_venue_json", venueJson);
		Prefs.putInt(context, "stored_venue_is_stage", SessionManager
				.getInstance(context).instance.useStagingServer ? 1: 0);
		Prefs.putLong(context, "stored_venue_last_saved", new Date()
				.getTime());
	}

	/**
	 * Width in pixels of the default display, taken from Display.getSize.
	 */
	public static int getScreenWidth(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		return width;
	}

	/**
	 * Returns null when nothing is stored or the stored JSON cannot be parsed. Unknown properties
	 * are ignored, so JSON holding fields Venue lacks still loads.
	 */
	public static Venue loadVenue(Context context) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String venueJson = Prefs.getString(context, "stored_venue_json",
				null);
		Venue venue = null;
		if (venueJson != null) {
			try {
				venue = m.readValue(venueJson, Venue.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return venue;
	}

	/**
	 * Same storage scheme as saveVenue, under the stored_counter_ keys.
	 */
	public static void saveCounter(Context context, Counter counter) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String json = null;
		try {
			json = m.writeValueAsString(counter);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Prefs.putString(context, "stored_counter_json", json);
		Prefs.putInt(context, "stored_counter_is_stage", SessionManager
				.getInstance(context).instance.useStagingServer ?1 : 0);
		Prefs.putLong(context, "stored_counter_last_saved", new Date()
				.getTime());
	}

	/**
	 * Returns null when no counter is stored or parsing fails; unknown JSON properties are
	 * ignored.
	 */
	public static Counter loadCounter(Context context) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String json = Prefs.getString(context, "stored_counter_json",
				null);
		Counter counter = null;
		if (json != null) {
			try {
				counter = m.readValue(json, Counter.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return counter;
	}

	/**
	 * Same storage scheme as saveVenue, under the stored_seat_ keys.
	 */
	public static void saveSeat(Context context, SeatInfo seatInfo) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String json = null;
		try {
			json = m.writeValueAsString(seatInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Prefs.putString(context, "stored_seat_json", json);
		Prefs.putInt(context, "stored_seat_is_stage", SessionManager
				.getInstance(context).instance.useStagingServer ? 1 : 0);
		Prefs.putLong(context, "stored_seat_last_saved", new Date()
				.getTime());
	}

	/**
	 * Returns null when no seat is stored or parsing fails; unknown JSON properties are ignored.
	 */
	public static SeatInfo loadSeat(Context context) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String seatInfoJson = Prefs.getString(context,
				"stored_seat_json", null);
		SeatInfo seatInfo = null;
		if (seatInfoJson != null) {
			try {
				seatInfo = m.readValue(seatInfoJson, SeatInfo.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return seatInfo;
	}

	/**
	 * Same storage scheme as saveVenue, under the stored_event_ keys.
	 */
	public static void saveEvent(Context context, Event event) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String eventJson = null;
		try {
			eventJson = m.writeValueAsString(event);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Prefs.putString(context, "stored_event_json", eventJson);
		Prefs.putInt(context, "stored_event_is_stage", SessionManager
				.getInstance(context).instance.useStagingServer ? 1 : 0);
		Prefs.putLong(context, "stored_event_last_saved", new Date()
				.getTime());
	}

	/**
	 * The venue, counter and seat ids are stored beside the item list so a reader can check which
	 * location the saved list belongs to.
	 */
	public static void saveOfflineItems(Context context,
			ArrayList<Item> items, long venueId, long counterId, long seatId) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String json = null;
		try {
			json = m.writeValueAsString(items);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Prefs.putLong(context, "offline_items_venue_id", venueId);
		Prefs.putLong(context, "offline_items_counter_id", counterId);
		Prefs.putLong(context, "offline_items_seat_id", seatId);
		Prefs.putString(context, "offline_items_json_list", json);
		Prefs.putInt(context, "offline_items_is_stage", SessionManager
				.getInstance(context).instance.useStagingServer ? 1 : 0);
		Prefs.putLong(context, "offline_items_last_saved", new Date()
				.getTime());
	}

	public static ArrayList<Item> loadOfflineItems(Context context) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		String itemsJson = Prefs.getString(context, "offline_items_json_list",
				null);
		ArrayList<Item> items = null;
		if (itemsJson != null) {
			try {
				// A TypeReference keeps the generic element type through erasure; reading with
				// ArrayList.class alone would yield maps instead of Item objects.
				items = m.readValue(itemsJson,
						new TypeReference<ArrayList<Item>>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Always returns a list, empty when the entry has no additional items, holding each item id as
	 * a String.
	 */
	private static ArrayList<String> getOptionIds(ItemCart itemCart) {

		ArrayList<String> optionIds = new ArrayList<String>();

		if (itemCart.additionalItems != null && itemCart.additionalItems.size() > 0) {
			for (int i = 0; i < itemCart.additionalItems.size(); i++) {
				optionIds.add(itemCart.additionalItems.get(i).itemId + "");
			}
		}
		return optionIds;
	}

	/**
	 * Resolves a theme attribute to its color int; with resolveRefs true a reference to a color
	 * resource is followed to its final value.
	 */
	public static int resolveThemeColor(Context context, int colorId) {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(colorId, typedValue, true);
		int color = typedValue.data;
		String hex = String.format("#%06X", (0xFFFFFF & color));
		return color;
	}

	/**
	 * StateListDrawable uses the first state set that matches, so the empty set added last is the
	 * fallback. Selected or pressed shows the selected fill, otherwise the regular fill, both with
	 * a 1-unit outline and 4-unit corner radius sized by dipToPxScaled.
	 */
	public static void setButtonBackground(Context context, ImageButton btn,
			int selected, int regular, int outline) {
		StateListDrawable states = new StateListDrawable();
		GradientDrawable stroke = new GradientDrawable();
		GradientDrawable shape = new GradientDrawable();

		stroke.setColor(selected);
		stroke.setStroke(dipToPxScaled(1, context), outline);
		stroke.setCornerRadius(dipToPxScaled(4, context));

		shape.setColor(regular);
		shape.setStroke(dipToPxScaled(1, context), outline);
		shape.setCornerRadius(dipToPxScaled(4, context));

		states.addState(new int[] { android.R.attr.state_selected }, stroke);
		states.addState(new int[] { android.R.attr.state_pressed }, stroke);
		states.addState(new int[] {}, shape);

		btn.setBackgroundDrawable(states);

	}

	/**
	 * Selected or pressed shows the selected color; every other state falls through to regular,
	 * since the empty state set is added last.
	 */
	public static void setButtonBackgroundColors(Button btn, int selected,
			int regular) {
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(selected));
		states.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(selected));
		states.addState(new int[] {}, new ColorDrawable(regular));

		btn.setBackgroundDrawable(states);

	}

	/**
	 * Same as setButtonBackgroundColors but for any View.
	 */
	public static void setViewBackgroundColors(View btn, int selected,
			int regular) {
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(selected));
		states.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(selected));
		states.addState(new int[] {}, new ColorDrawable(regular));

		btn.setBackgroundDrawable(states);

	}



	/**
	 * Colors come from the session's button style at call time. Order decides: selected gives
	 * primary even while pressed, pressed gives secondary, a plain enabled view gives primary, and
	 * the final empty set gives secondary to disabled views.
	 */
	public static void setViewThemeBackground(View btn, Context context) {
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_selected },
				AppUtils.createRoundedDrawable(SessionManager
						.getInstance(context).settingsLoader.buttonStyle.primaryColor));
		states.addState(new int[] { android.R.attr.state_pressed },
				AppUtils.createRoundedDrawable(SessionManager
						.getInstance(context).settingsLoader.buttonStyle.secondaryColor));
		states.addState(
				new int[] { android.R.attr.state_enabled },
				AppUtils.createRoundedDrawable(SessionManager
						.getInstance(context).settingsLoader.buttonStyle.primaryColor));
		states.addState(
				new int[] {},
				AppUtils.createRoundedDrawable(SessionManager
						.getInstance(context).settingsLoader.buttonStyle.secondaryColor));

		btn.setBackgroundDrawable(states);

	}

	/**
	 * The corner radius of 8 is in raw pixels, not converted from dips.
	 */
	private static Drawable createRoundedDrawable(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadius(8);
		shape.setColor(color);

		return shape;
	}

	/**
	 * Entries are checked in order; the empty last set gives regular to any state that is neither
	 * selected nor pressed.
	 */
	public static void setButtonTextColors(Button btn, int selected, int regular) {

		ColorStateList csl = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected },
				new int[] { android.R.attr.state_pressed }, new int[] {} },
		new int[] { selected, selected, regular });

		btn.setTextColor(csl);

	}

	/**
	 * The -state_enabled entry matches any state set lacking state_enabled, so disabled applies
	 * whenever the button is disabled and not selected or pressed.
	 */
	public static void setButtonTextColorStates(Button btn, int selected,
			int enabled, int disabled, int regular) {

		ColorStateList csl = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected },
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled }, new int[] {} },
				new int[] { selected, selected, enabled, disabled, regular });

		btn.setTextColor(csl);

	}

	/**
	 * Retry calls onPositive; Cancel and a back-key or outside-touch cancel both call onNegative,
	 * so callback must not be null.
	 */
	public static void showRetryDialog(String message, Context context, final ConfirmCallback callback){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder .setTitle(R.string.error)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
				        callback.onPositive();
			       }
			   })
			   .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
				        callback.onNegative();
			       }
			   })
			   .setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					 dialog.cancel();
					 callback.onNegative();
				}
				})
			   .show();
	}

	/**
	 * Yes calls onPositive; No and a cancel by back key or outside touch both call onNegative.
	 */
	public static void showYesNoDialog(String message, Context context, final ConfirmCallback callback){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder .setTitle(R.string.warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
				        callback.onPositive();
			       }
			   })
			   .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
				        callback.onNegative();
			       }
			   })
			   .setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					 dialog.cancel();
					 callback.onNegative();
				}
				})
			   .show();
	}
	
	/**
	 * Shows an error with one OK button and no callback; the dialog stays cancelable.
	 */
	public static void showErrorDialog(String message, Context context){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder .setTitle(R.string.error)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
			       }
			   }).show();
	}
	
	/**
	 * setCancelable(false) blocks the back key and outside touches, so OK is the only way out and
	 * onOk is always reached on close.
	 */
	public static void showBlockingErrorDialog(String message, Context context, final OkCallback callback){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder .setTitle(R.string.error)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				        callback.onOk();
			       }
			   }).setCancelable(false)
			           .show();
	}
	
	/**
	 * False when there is no active network as well as when the active one is not connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	
	
	/**
	 * True when the smallest screen width is below 600 dp, for example 360 dp on a typical phone.
	 */
	@SuppressLint("NewApi")
	public static boolean isSmallScreen(Context context) {

		if (context.getResources().getConfiguration().smallestScreenWidthDp < 600)
			return true;
		else
			return false;
	}

	/**
	 * Uses the display density; the cast truncates, so 3 dips at density 1.5 gives 4.5 and then 4
	 * pixels.
	 */
	public static int dipToPx(int dips, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int fpixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dips, metrics);
		return fpixels;
	}

	/**
	 * Scales by the horizontal physical dpi over the 160 dpi baseline: at xdpi 320, 4 dips becomes
	 * round(320 / 160 * 4) = 8 pixels.
	 */
	public static int dipToPxScaled(int dips, Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int scaledPixels = Math.round(displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * dips);
		return scaledPixels;
	}

	/**
	 * Names longer than four characters have their last four stripped as an extension, so
	 * "icon_beer.png" looks up drawable/icon_beer. Shorter or null names fall back to
	 * icon_default. A name with no identifier fails in getDrawable and the method returns null.
	 */
	public static Drawable loadIconDrawable(String menuItemIcon, Context c) {
		String imageName;
		if (menuItemIcon != null && menuItemIcon.length() > 4)
			imageName = menuItemIcon;
		else {
			imageName = "icon_default.png";
		}
		// A name without an extension still loses four characters here, so "beers" becomes "b".
		imageName = imageName.substring(0, imageName.length() - 4);
		imageName = "drawable/" + imageName;
		Resources res = c.getResources();
		Drawable drawable = null;
		try {
			// With a null type argument, getIdentifier accepts the "drawable/name" form built
			// above.
			drawable = res.getDrawable(res.getIdentifier(imageName, null, c
					.getPackageName()));
		} catch (Resources.NotFoundException e) {
		}
		return drawable;
	}
	
	/**
	 * Lines are joined with no separator, so line breaks in the body are lost. On an IOException
	 * the text read so far is returned.
	 */
	public static String readResponseBody(Response response){
		
		StringBuilder out = new StringBuilder();
		BufferedReader rd;
		try {
			rd = new BufferedReader(new InputStreamReader(response.getBody().in()));
		    String line;
		    while ((line = rd.readLine()) != null)
		        out.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return out.toString();
	}
	
	public interface ConfirmCallback {

		public abstract void onPositive();
		public abstract void onNegative();
	}
	
	public interface OkCallback {

		public abstract void onOk();
	}
	
	/**
	 * Shows the dialog_with_msg layout styled with the session button colors. Since finishActivity
	 * is true, OK finishes the host activity before dismissing, so context must be an Activity or
	 * the click throws ClassCastException.
	 */
	public static void showMessageDialog(final Context context, String message) {
		final boolean finishActivity = true;

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_with_msg);

		// set up button
		Button buttonOk = (Button) dialog.findViewById(R.id.btn_ok);

		AppUtils.setViewThemeBackground(buttonOk, context);
		((Button) dialog.findViewById(R.id.btn_ok)).setTextColor(SessionManager
				.getInstance(context).settingsLoader.buttonStyle.textColor);

		TextView textMsg = (TextView) dialog.findViewById(R.id.msg);
		textMsg.setText(message);

		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (finishActivity) {
							((Activity) context).finish();
						}
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	/**
	 * False for a null list; true once any item's type equals "MERCH".
	 */
	public static boolean containsMerch(ArrayList<Item> list) {
		if (list != null) {
			for (Item item : list) {
				if (item.type.equals("MERCH")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A "MIXER" item counts only when it is marked alcoholic, while any "MIXER_BUILT" item counts
	 * regardless.
	 */
	public static boolean containsMixer(ArrayList<Item> list) {
		if (list != null) {
			for (Item item : list) {
				if ( ( item.type.equals("MIXER") && item.isAlcohol == 1) || item.type.equals("MIXER_BUILT")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True once any item is FOOD, DRINK or BUNDLE; false for a null or empty list.
	 */
	public static boolean containsFoodOrDrink(ArrayList<Item> list) {
		if (list != null) {
			for (Item item : list) {
				if (item.type.equals("FOOD") || item.type.equals("DRINK") || item.type.equals("BUNDLE")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * With no alcohol settings on the counter the cart is never over limit. rate == 1 turns on the
	 * per-event check against threshold and count == 1 the per-cart check against limit; either
	 * reaching its limit makes the result true.
	 */
	public static boolean isCartOverLimit(Context context, Counter counter, CartInfo cartInfo) {
		boolean perEventDrinkLimitReached = false;
		boolean atLeastLimitReached = false;
		int alcoholicItemCount = cartInfo.countAlcoholicItems();

		if (counter.alcohol != null) {
			if (counter.alcohol.rate == 1) {
				perEventDrinkLimitReached = AppUtils.isPerEventDrinkLimitReached(
						context, counter.alcohol.threshold, alcoholicItemCount);    			
			}

			if (counter.alcohol.count == 1) {
				atLeastLimitReached = AppUtils.isAtLeast(counter.alcohol.limit, alcoholicItemCount);
			}   		
		} 

		return perEventDrinkLimitReached || atLeastLimitReached;
	}
	
	
	//Checks that alcoholicItemCount is at least the limit 
	public static boolean isAtLeast(int limit, int alcoholicItemCount) {
		return alcoholicItemCount >= limit;
	}	
	

	
	
	//The per-event drink limit is reached if the sum of the alcoholic items saved in preferences
	//and the alcoholic items count in the cart reaches the per-event limit.
	//Once the last alcohol order is older than the time window, the saved count is reset instead.
	
	public static boolean isPerEventDrinkLimitReached(Context context, int limit, int alcoholicItemCount) {
		boolean limitReached = false;

		long now = new Date().getTime();
		long diff = 0;
		long lastAlcoholOrder = Prefs.getLong(context, "per_event_drink_limit_last_alcohol_order"); 
		if (SessionManager.getInstance(context).instance.useStagingServer){
			diff = 15 * 60 * 1000; 
		}
		else {
			diff = 5 * 60 * 60 * 1000; 
		}

		// A stored time of -1 or 0 is never expired, so after a reset the cart's count is added to
		// the stored total, which was set to 0.
		if (lastAlcoholOrder > 0 && now - lastAlcoholOrder > diff) {
			//reset counter
			Prefs.putInt(context, "per_event_drink_limit_quantity", 0);
			Prefs.putLong(context, "per_event_drink_limit_last_alcohol_order", -1L);  
			limitReached = alcoholicItemCount >= limit;
		}
		else {
			int total = Prefs.getInt(context, "per_event_drink_limit_quantity", 0) + alcoholicItemCount; 
			if (total >= limit) {
				limitReached = true;
			}
		}

		return limitReached;
	}
}
