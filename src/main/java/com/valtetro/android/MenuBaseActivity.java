/*
 * Base for screens that share a sliding side menu and a cart drawer: onCreate sets up the menu
 * depending on the app check, reads venue, counter, seat, items and cart from the launching
 * intent, and hands them to a CartFragment placed in the right drawer. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, handles login, logout, user-update and
 * beacon start/stop actions by rebuilding the User, refreshing the menu entries and updating the
 * cart fragment. The cart fragment reports back through the CartListener methods, which store the
 * new cart, seat, counter or user in the shared fields and forward some of them to abstract hooks
 * that subclasses implement. Helper checks scan the item list for food, merch or mixer types.
 */
package com.valtetro.android;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.PromoItem;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.markers.Marker;
import com.valtetro.android.markers.Sentinel;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit.client.Response;

/**
 * Subclasses implement five hooks: exitActivity, setCartInfo, setSeatInfo, onMenuClosed and
 * onTouchStart, each called from the points noted on it below.
 */
public abstract class MenuBaseActivity extends BaseActivity implements CartFragment.CartListener {

	/**
	 * Venue of this activity
	 */
	protected Venue venue;
	/**
	 * COUNTER of this activity
	 */
	protected Counter counter;
	/**
	 * seat information
	 */
	protected SeatInfo seatInfo;
	/**
	 * items passed to this activity
	 */
	protected ArrayList<Item> items;
	/**
	 * cache helper
	 */
	protected Sentinel beaconsHelper;
	/**
	 * Set, like beaconsHelper, only in the second branch of onCreate; it stays null when the app
	 * check is true.
	 */
	protected Marker promoHelper;
	protected User user = null;
	/**
	 * Replaced each time the cart fragment reports an update, and passed on in the intents this
	 * class sends to the recent orders and account screens.
	 */
	protected CartInfo cartInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only this branch sets left_menu, which holds the sign-in, account and beacon entries, so
		// updateAuthViews is called here and, in the receiver, behind the same check; the other
		// branch sets an empty layout and picks up the two session helpers instead.
		if (AppUtils.isAppetizeApp(this)) {
			setMenuLayout(R.layout.left_menu);
			menuHolder.slidingMenu.setBehindOffset(AppUtils.dipToPx(80, this));
			menuHolder.slidingMenu.setShadowWidth(10);
			menuHolder.slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

			menuHolder.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menuHolder.slidingMenu.setBehindOffset(AppUtils.dipToPx(50, this));
			menuHolder.slidingMenu.setShadowWidth(10);
			updateAuthViews();
		} else {
			// These helpers stay null in the first branch, so code reading them must check for
			// null, as the receiver does for beaconsHelper.
			beaconsHelper = SessionManager.getInstance(MenuBaseActivity.this).cache;
			promoHelper = SessionManager.getInstance(MenuBaseActivity.this).sessionStore;
			setMenuLayout(R.layout.empty_layout);

			menuHolder.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			menuHolder.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			menuHolder.slidingMenu.setMode(SlidingMenu.RIGHT);
			menuHolder.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			menuHolder.slidingMenu.setBehindOffset(AppUtils.dipToPx(50, this));
			menuHolder.slidingMenu.setShadowWidth(10);
		}
		menuHolder.slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {

			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and set as the secondary menu; the cart fragment is later
		// placed into the view with id right_drawer_layout.
		View mRight = inflater.inflate(R.layout.right_drawer_layout, null);

		menuHolder.slidingMenu.setSecondaryMenu(mRight);

		// Any of these extras may be absent, leaving its field null; only cartInfo gets a fallback
		// below. The keys match the ones this class uses when it starts RecentOrdersActivity and
		// AccountInfoActivity, so the cart state carries from screen to screen.
		counter = getIntent().getParcelableExtra("counter");
		venue = getIntent().getParcelableExtra("stadium");
		seatInfo = getIntent().getParcelableExtra("seat_info");
		items = getIntent().getParcelableArrayListExtra("item");
		cartInfo = getIntent().getParcelableExtra("cart_info");
		// Built fresh here, so it is not null when the fragment arguments are filled; the receiver
		// and onUserChanged replace it later.
		user = new User(this);
		// listen for user and advertising actions
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.appetizeapp.android.login");
		filter.addAction("com.appetizeapp.android.logout");
		filter.addAction("com.appetizeapp.android.user_updated");
		filter.addAction("com.appetizeapp.android.stop_advertise");
		filter.addAction("com.appetizeapp.android.start_advertise");
		// Paired with unregisterReceiver in onDestroy; LocalBroadcastManager keeps a reference to
		// the receiver, and through it to this activity, until it is removed.
		broadcastManager.registerReceiver(userActionReceiver, filter);
		
		BeaconAdvertiser.getInstance(this);
		// A cart passed in the intent is kept as it is; otherwise a new one starts with no tip
		// chosen and the current venue, counter and seat.
		if (cartInfo == null) {
			cartInfo = new CartInfo(CartInfo.TipOption.NOT_SELECTED, venue, counter,
					seatInfo);
		}
		Fragment mFragment = new CartFragment();
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArrayList("item", items);
		mBundle.putParcelable("stadium", venue);
		mBundle.putParcelable("counter", counter);
		mBundle.putParcelable("seat_info", seatInfo);
		mBundle.putParcelable("cart_info", cartInfo);
		if (user != null)
			mBundle.putParcelable("USER", user);
		mFragment.setArguments(mBundle);

		// The tag is the class simple name so the receiver can find this fragment again with
		// findFragmentByTag; commitAllowingStateLoss lets the commit run even after state has been
		// saved, at the cost that this transaction may not be restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_drawer_layout, mFragment,
						CartFragment.class.getSimpleName()).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration from onCreate before the subclass hook onTouchStart runs.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(userActionReceiver);
		onTouchStart();
	}
	/**
	 * shows the menu entries that fit the login state and sets their click handlers
	 */
	protected final void updateAuthViews() {

		// Logged in: hide sign-in and sign-up with their view98 and view99 neighbors and show
		// recent orders, account settings and logout; the beacon toggle is hidden in both states.
		if (User.isLoggedIn(this)) {
			findViewById(R.id.sign_in).setVisibility(View.GONE);
			findViewById(R.id.sign_up).setVisibility(View.GONE);
			findViewById(R.id.view98).setVisibility(View.GONE);
			findViewById(R.id.view99).setVisibility(View.GONE);

			findViewById(R.id.recent_orders).setVisibility(View.VISIBLE);
			findViewById(R.id.view01).setVisibility(View.VISIBLE);
			findViewById(R.id.account_settings).setVisibility(View.VISIBLE);
			findViewById(R.id.view02).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.toggle_beacons).setVisibility(View.GONE);

		} else {

			findViewById(R.id.sign_in).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_up).setVisibility(View.VISIBLE);
			findViewById(R.id.view98).setVisibility(View.VISIBLE);
			findViewById(R.id.view99).setVisibility(View.VISIBLE);

			findViewById(R.id.recent_orders).setVisibility(View.GONE);
			findViewById(R.id.view01).setVisibility(View.GONE);
			findViewById(R.id.account_settings).setVisibility(View.GONE);
			findViewById(R.id.view02).setVisibility(View.GONE);
			findViewById(R.id.btn_logout).setVisibility(View.GONE);
			findViewById(R.id.toggle_beacons).setVisibility(View.GONE);
			findViewById(R.id.view099).setVisibility(View.GONE);
		}

		/**
		 * click Sign in button
		 */
		findViewById(R.id.sign_in).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MenuBaseActivity.this,
						LoginActivity.class));
				// The zero arguments turn off the transition animation for the new screen.
				overridePendingTransition(0, 0);
			}
		});
		/**
		 * click sign up button
		 */
		findViewById(R.id.sign_up).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MenuBaseActivity.this,
						SignupActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		/**
		 * go events page
		 */
		findViewById(R.id.events_btn).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// Unlike the recent orders and account entries, events and venues start
						// without extras, so the cart state is not passed on.
						Intent mIntent = new Intent(MenuBaseActivity.this,
								EventsActivity.class);
						startActivity(mIntent);
					}
				});
		/**
		 * go venues page
		 */
		findViewById(R.id.venues_btn).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						Intent mIntent = new Intent(MenuBaseActivity.this,
								VenuesActivity.class);
						startActivity(mIntent);
					}
				});
		/**
		 * recent order activity
		 */
		findViewById(R.id.recent_orders).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {

						// When this screen already is a RecentOrdersActivity no new one is started
						// and the slidingMenu call runs instead.
						if (!(MenuBaseActivity.this instanceof RecentOrdersActivity)) {

							Intent mIntent = new Intent(MenuBaseActivity.this,
									RecentOrdersActivity.class);

							// Sends the current venue, seat, counter and cart under the keys
							// onCreate reads, so the next screen rebuilds the same cart.
							mIntent.putExtra("stadium", venue);
							mIntent.putExtra("seat_info", seatInfo);
							mIntent.putExtra("counter", counter);
							mIntent.putExtra("cart_info", cartInfo);
							startActivity(mIntent);

							overridePendingTransition(0, 0);

						} else {

							menuHolder.slidingMenu.a();
						}

					}
				});
		/**
		 * AccountInfoActivity to set user data
		 */
		findViewById(R.id.account_settings).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {

						// Same guard as the recent orders entry, checked against
						// AccountInfoActivity.
						if (!(MenuBaseActivity.this instanceof AccountInfoActivity)) {

							Intent mIntent = new Intent(MenuBaseActivity.this,
									AccountInfoActivity.class);

							mIntent.putExtra("stadium", venue);
							mIntent.putExtra("seat_info", seatInfo);
							mIntent.putExtra("counter", counter);
							mIntent.putExtra("cart_info", cartInfo);
							startActivity(mIntent);

							overridePendingTransition(0, 0);

						} else {

							menuHolder.slidingMenu.a();
						}

					}
				});
		findViewById(R.id.billing).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});
		/**
		 * SupportActivity
		 */
		findViewById(R.id.support).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent mIntent = new Intent(MenuBaseActivity.this,
						SupportActivity.class);

				startActivity(mIntent);
				overridePendingTransition(0, 0);
			}
		});
		/**
		 * log out
		 */
		findViewById(R.id.btn_logout).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						logout();
					}
				});
		/**
		 * toggle beacon advertising
		 */
		findViewById(R.id.toggle_beacons).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {

						// The saved preference, not the advertiser, decides the current state; it
						// defaults to false, so the first tap tries to start advertising.
						boolean mIsAdvertising = PreferenceManager
								.getDefaultSharedPreferences(MenuBaseActivity.this)
								.getBoolean("is_beacon_advertising", false);

						if (mIsAdvertising) {
							BeaconAdvertiser.getInstance(MenuBaseActivity.this)
									.stopAdvertising();

							Prefs.putBoolean(MenuBaseActivity.this,
									"is_beacon_advertising", false);
							((TextView) findViewById(R.id.beacons_status))
									.setText("OFF");

							// Every receiver registered for this action, including this activity's
							// own, sets the label to OFF again.
							Intent mStopIntent = new Intent(
									"com.appetizeapp.android.stop_advertise");
							LocalBroadcastManager.getInstance(MenuBaseActivity.this).sendBroadcast(
									mStopIntent);

						} else {

							// check whether bluetooth is enabled
							BeaconAdvertiser mBeaconAdvertiser = BeaconAdvertiser
									.getInstance(MenuBaseActivity.this);
							boolean mIsBluetoothEnabled;
							// Bluetooth state is read through the advertiser's own context; when
							// it is off a short toast is shown and advertising is not started.
							if (!((BluetoothManager) mBeaconAdvertiser.context
									.getSystemService(Context.BLUETOOTH_SERVICE))
									.getAdapter().isEnabled()) {
								Toast.makeText(mBeaconAdvertiser.context,
										"Bluetooth not enabled",
										Toast.LENGTH_SHORT).show();
								mIsBluetoothEnabled = false;
							} else {
								mIsBluetoothEnabled = true;
							}

							// mIsAdvertising is always false in this branch, so only the Bluetooth
							// check decides here. The start broadcast is sent straight away,
							// before the listener reports success or failure, so the label can
							// show ON before onAdvertiseFailed turns it back to OFF.
							if (mIsBluetoothEnabled && !mIsAdvertising) {
								// start advertising
								BeaconAdvertiser
										.getInstance(MenuBaseActivity.this)
										.startAdvertising(
												new BeaconAdvertiser.AdvertiseListener() {

													@Override
													public void onAdvertiseFailed() {
														((TextView) findViewById(R.id.beacons_status))
																.setText("OFF");
														// Records the failure so the next tap takes the
														// start branch again.
														Prefs.putBoolean(
																MenuBaseActivity.this,
																"is_beacon_advertising",
																false);
													}

													@Override
													public void onAdvertiseStarted() {
														// A successful start also clears the first_time flag
														// and records advertising as on, so the next tap
														// takes the stop branch.
														Prefs.putBoolean(
																MenuBaseActivity.this,
																"first_time",
																false);
														Prefs.putBoolean(
																MenuBaseActivity.this,
																"is_beacon_advertising",
																true);
														((TextView) findViewById(R.id.beacons_status))
																.setText("ON");
													}
												});

								Intent mStartIntent = new Intent(
										"com.appetizeapp.android.start_advertise");
								LocalBroadcastManager.getInstance(MenuBaseActivity.this).sendBroadcast(
										mStartIntent);
							}
						}

						menuHolder.slidingMenu.a();
					}
				});
	}

	/**
	 * Broadcasts the logout action.
	 */
	protected final void logout() {
		// Only sends the broadcast; clearing preferences, exitActivity and the cart refresh happen
		// in userActionReceiver when it receives this action.
		Intent mIntent = new Intent("com.appetizeapp.android.logout");
		LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
	}
	/**
	 * Shows the text exactly as the cart fragment passes it, while onCartUpdated computes and
	 * formats the total itself.
	 */
	@Override
	public void onTotalChanged(String mStringValue) {
		((TextView) findViewById(R.id.btn_actionbar_cart)).setText(mStringValue);
	}

	/**
	 * fetches the active promo code of the user and stores it
	 */
	protected final void fetchPromoCode() 
	{
		// Needs user and the session apiToken; the receiver calls this on login only after user
		// has been rebuilt, so the new user id is sent.
		ApiClient.getUserApi(this).getActivePromoList(user.userId, false,
						SessionManager.getInstance(this).instance.apiToken,
						new ErrorMessageCallback() {


							public void onApiError(String error) {
								
							}


							public void success(Object result, Response response) {
								@SuppressWarnings("unchecked")
								ArrayList<PromoItem> mPromoList = (ArrayList<PromoItem>) result;
								// Only the first promo in the list is saved under promo_code; a
								// null or empty list, or an API error, makes no Prefs call at all.
								if (mPromoList != null && mPromoList.size() > 0) {
									StringBuilder mBuilder = new StringBuilder();
									mBuilder.append("PromoCode for this user: ");
									mBuilder.append(mPromoList.get(0).promoCode);
									Prefs.putString(MenuBaseActivity.this,
											"promo_code",
											mPromoList.get(0).promoCode);

								}
							}
						});
	}
	/**
	 * stores the new cart info and shows its total
	 * @param mCartInfo
	 */
	@Override
	public void onCartUpdated(CartInfo mCartInfo) 
	{

		// The field is set first because calculateTotal is called on it; the total is formatted
		// with PriceFormatter.dollarFormat for the cart label, then the cart is handed to the
		// subclass through setCartInfo.
		cartInfo = mCartInfo;
		BigDecimal mTotal = cartInfo.calculateTotal(this, true, null);
		StringBuilder mBuilder = new StringBuilder(PriceFormatter.dollarFormat.format(mTotal));
		((TextView) findViewById(R.id.btn_actionbar_cart)).setText(mBuilder.toString());
		setCartInfo(mCartInfo);

	}
	/**
	 * stores the new seat info and passes it on
	 * @param newSeatInfo
	 */
	@Override
	public final void onSeatChanged(SeatInfo newSeatInfo) 
	{
		// Stores the seat, then forwards it to the subclass hook setSeatInfo.
		seatInfo = newSeatInfo;
		setSeatInfo(newSeatInfo);
		StringBuilder mBuilders = new StringBuilder();
		mBuilders.append(seatInfo);

	}
	/**
	 * does this order has Food OR Drink items?
	 */
	protected final boolean hasFoodOrDrinkItems() {

		// Returns true at the first item whose type is FOOD, DRINK or BUNDLE; a null list gives
		// false. Example: types MERCH then DRINK return true at the second item, while MERCH alone
		// returns false.
		if (items != null) {
			for (Item item : items) 
			{
				if (item.type.equals("FOOD")|| item.type.equals("DRINK")
						|| item.type.equals("BUNDLE")) 
				{
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * does this order has Merch items?
	 */
	protected static boolean hasMerchItems(ArrayList<Item> itemList) {
		// Static and takes the list as a parameter, so it can check any list, not only the items
		// field; a null list or one with no MERCH item gives false.
		if (itemList != null) {
			for (Item item : itemList) 
			{
				if (item.type.equals("MERCH")) 
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * has Mixer items OR built items?
	 */
	protected final boolean hasMixerItems() {
		// A MIXER item counts only when isAlcohol is 1, while MIXER_BUILT counts whatever its
		// isAlcohol. Example: MIXER with isAlcohol 0 followed by MIXER_BUILT returns true at the
		// second item; that MIXER alone returns false.
		if (items != null) 
		{
			for (Item item : items) 
			{
				if (item.type.equals("MIXER")) 
				{
					if (item.isAlcohol == 1)
						return true;

				}

				if (item.type.equals("MIXER_BUILT"))
					return true;

			}
		}

		return false;
	}
	/**
	 * Called by the receiver on logout, after the user's preferences are cleared and the menu
	 * entries refreshed.
	 */
	protected abstract void exitActivity();

	/**
	 * Called from onCartUpdated after the field and the cart label are updated.
	 */
	protected abstract void setCartInfo(CartInfo cartInfo);
	
	/**
	 * Called from onSeatChanged after the field is updated.
	 */
	protected abstract void setSeatInfo(SeatInfo seatInfo);

	/**
	 * Called by the receiver on login, after the user and the menu entries are refreshed.
	 */
	protected abstract void onMenuClosed();
	
	/**
	 * Called from onDestroy after the receiver is unregistered.
	 */
	protected abstract void onTouchStart();
	/**
	 * receiver
	 */
	private BroadcastReceiver userActionReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Login: rebuilds user from stored state, refreshes the menu entries only where
			// left_menu was set, gives the cart fragment a fresh User and redraws its buttons and
			// totals, then loads the promo code for the new user.
			if ("com.appetizeapp.android.login".equals(action)) {
				user = new User(MenuBaseActivity.this);
				if (AppUtils.isAppetizeApp(MenuBaseActivity.this))
					updateAuthViews();
				onMenuClosed();
				Fragment cartFragment = getSupportFragmentManager()
						.findFragmentByTag(CartFragment.class.getSimpleName());
				if (cartFragment != null) {
					((CartFragment) cartFragment).user = new User(
							((CartFragment) cartFragment).context);
					((CartFragment) cartFragment).updateCheckoutButtons();
					((CartFragment) cartFragment).updateEditCartButton();
					((CartFragment) cartFragment).updateTotals();
				}
				fetchPromoCode();
				if (beaconsHelper != null) {
				}
			} else if ("com.appetizeapp.android.logout".equals(action)) {
				// Preferences are cleared through the current user before the menu entries are
				// refreshed and exitActivity runs; the cart fragment then gets a User built after
				// the clear.
				StringBuilder builder = new StringBuilder();
				builder.append(user);
				user.clearPreferences(MenuBaseActivity.this
						.getApplicationContext());
				if (AppUtils.isAppetizeApp(MenuBaseActivity.this))
					updateAuthViews();
				exitActivity();
				Fragment cartFragment = getSupportFragmentManager()
						.findFragmentByTag(CartFragment.class.getSimpleName());
				if (cartFragment != null) {
					((CartFragment) cartFragment).user = new User(
							((CartFragment) cartFragment).context);
					((CartFragment) cartFragment).updateCheckoutButtons();
					((CartFragment) cartFragment).updateEditCartButton();
					((CartFragment) cartFragment).updateTotals();
				}

				if (menuHolder.slidingMenu.c())
					menuHolder.slidingMenu.a();

				if (beaconsHelper != null) {
				}

			} else if ("com.appetizeapp.android.user_updated".equals(action)) {
				// User update only rebuilds the user objects; the menu entries and the cart
				// buttons and totals are not redrawn.
				user = new User(MenuBaseActivity.this);
				Fragment cartFragment = getSupportFragmentManager()
						.findFragmentByTag(CartFragment.class.getSimpleName());
				if (cartFragment != null)
					((CartFragment) cartFragment).user = new User(
							((CartFragment) cartFragment).context);

			} else if ("com.appetizeapp.android.stop_advertise".equals(action)) {
				((TextView) findViewById(R.id.beacons_status))
						.setText("OFF");

			} else if ("com.appetizeapp.android.start_advertise".equals(action)) {
				((TextView) findViewById(R.id.beacons_status))
						.setText("ON");

			}
		}
	};
	@Override
	public void onUserChanged(User user) {
		// Replaces the user with the one the cart fragment reports; the fragment's own user field
		// is not touched here.
		this.user = user;
	}
	@Override
	public final void onCounterChanged(Counter counter) {
		// Stored for the intents this class sends later; no view is updated.
		this.counter = counter;

	}
	@Override
	public final void onOrderPlaced() {
		if (menuHolder.slidingMenu.c()) 
		{
			menuHolder.slidingMenu.a();
		}
	}
}
