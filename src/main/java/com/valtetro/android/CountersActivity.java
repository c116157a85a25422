/*
 * Shows the vendors (Counter objects) for a venue passed in the launching Intent, fetched from the
 * venue API with or without seat details. onResume themes the toolbar and tabs, then either
 * reloads through readIntentExtras and loadVendors, or re-renders counters it already holds
 * through refreshView. A successful load keeps only ACTIVE counters and forwards a lone one
 * straight on. Otherwise refreshView splits counters into delivery and pickup lists by
 * fastPassLane and binds one of them to CounterAdapter. The network callbacks, tab listeners and
 * adapter all read and write the shared fields counters, orderType, selectedCounter, refreshing
 * and checkout.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountersActivity extends BaseActivity {
	/**
	 * Local variables named counterList inside the API callbacks shadow this field, which is why
	 * those callbacks reach it as CountersActivity.this.counterList.
	 */
	ListView counterList;
	private Venue venue;
	private SeatInfo seatInfo;
	/**
	 * Holds only the ACTIVE counters from the last successful load and stays null until then;
	 * onResume reloads while it is null or empty and otherwise only re-renders it.
	 */
	private ArrayList<Counter> counters;
	private Dialog progressDialog;
	/**
	 * Read from the "checkout" extra; when true, a chosen counter is handed back to the caller
	 * with setResult instead of opening the item screen.
	 */
	private boolean checkout;
	/**
	 * Set by the swipe gesture so loadVendors skips the blocking dialog; both success and error
	 * callbacks clear it and stop the swipe spinner.
	 */
	private boolean refreshing;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Read from the "counter" extra; the list builders move the counter with the same counterId to
	 * the top, and the adapter marks its row with the featured views.
	 */
	private Counter selectedCounter;
	/**
	 * Active tab, "DELIVERY" or "PICKUP"; kept as a field so refreshView can restore the same tab
	 * after a resume or reload.
	 */
	String orderType = "DELIVERY";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.counter);

		counterList = (ListView) findViewById(R.id.counter_list);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// The swipe spinner cycles through these four colours while a refresh runs.
		swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

		// The flag is set before readIntentExtras so that loadVendors sees it and keeps the list
		// visible during the reload.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				readIntentExtras();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The toolbar and tab setup runs on every resume, so themes and listeners are reapplied
		// each time the screen returns.
		final Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().isShowing();


		// The shared action bar layout has menu and login buttons that this screen does not use.
		findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
		findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);

		// The tab buttons and the separators under them take the same primary/secondary pair from
		// the session's button theme.
		int buttonPrimaryColor = SessionManager.getInstance(this).settingsLoader.buttonTheme.primaryColor;
		int buttonSecondaryColor = SessionManager.getInstance(this).settingsLoader.buttonTheme.secondaryColor;

		AppUtils.setButtonTextColors((Button) findViewById(R.id.btn_first), buttonPrimaryColor, buttonSecondaryColor);
		AppUtils.setButtonTextColors((Button) findViewById(R.id.btn_second), buttonPrimaryColor, buttonSecondaryColor);

		int separatorPrimaryColor = SessionManager.getInstance(this).settingsLoader.buttonTheme.primaryColor;
		int separatorSecondaryColor = SessionManager.getInstance(this).settingsLoader.buttonTheme.secondaryColor;
		AppUtils.setViewBackgroundColors(findViewById(R.id.sep01), separatorPrimaryColor, separatorSecondaryColor);
		AppUtils.setViewBackgroundColors(findViewById(R.id.sep02), separatorPrimaryColor, separatorSecondaryColor);

		findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.branding.backgroundColor);

		// Starts on the delivery tab to match the default orderType; refreshView later re-syncs
		// the selection with orderType once counters are known.
		findViewById(R.id.btn_first).setSelected(true);
		findViewById(R.id.sep01).setSelected(true);
		((Button) findViewById(R.id.btn_first)).setText("Delivery");
		((Button) findViewById(R.id.btn_second)).setText("Pickup");

		// Switching tabs rebuilds a fresh filtered list and a new adapter rather than filtering
		// the current one, so the selected-counter swap is applied again on each switch.
		findViewById(R.id.btn_first_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderType = "DELIVERY";
				findViewById(R.id.btn_first).setSelected(true);
				findViewById(R.id.btn_second).setSelected(false);
				findViewById(R.id.sep01).setSelected(true);
				findViewById(R.id.sep02).setSelected(false);

				List<Counter> counterTemp = getDeliveryCounters();

				CounterAdapter adapter = new CounterAdapter(CountersActivity.this, counterTemp);
				counterList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});

		// Mirror of the delivery tab handler, using the pickup list and the second button and
		// separator.
		findViewById(R.id.btn_second_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderType = "PICKUP";
				findViewById(R.id.btn_first).setSelected(false);
				findViewById(R.id.btn_second).setSelected(true);
				findViewById(R.id.sep01).setSelected(false);
				findViewById(R.id.sep02).setSelected(true);

				List<Counter> counterTemp = getPickupCounters();

				CounterAdapter adapter = new CounterAdapter(CountersActivity.this, counterTemp);
				counterList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});

		applyActionBarTheme();

		// Example: returning from the item screen with three counters held skips the network and
		// only calls refreshView; a first resume with counters still null triggers a load.
		if (counters == null || counters.size() == 0) {
			readIntentExtras();
		} else {
			refreshView();
		}

	}

	/**
	 * Every call re-reads all four extras from the same launching Intent; without a venue nothing
	 * is requested.
	 */
	private void readIntentExtras() {
		venue = getIntent().getParcelableExtra("stadium");
		seatInfo = getIntent().getParcelableExtra("seat_info");
		checkout = getIntent().getBooleanExtra("checkout", false);
		selectedCounter = getIntent().getParcelableExtra("counter");

		if (venue != null) {
			loadVendors();
		}
	}

	/**
	 * Chooses the seat endpoint only when seatInfo exists and reports isComplete, passing venue,
	 * level, section and row ids as strings plus the session API token; otherwise it asks by venue
	 * alone.
	 */
	private void loadVendors() {

		// A swipe refresh already shows its own spinner, so only first loads and retries show the
		// dialog and hide the list.
		if (!refreshing) {
			progressDialog = LoadingDialog.show(CountersActivity.this, getString(R.string.please_wait));
			counterList.setVisibility(View.INVISIBLE);
		}

		if (seatInfo != null && seatInfo.isComplete()) {
			ApiClient.getVenueApi(CountersActivity.this).getVendorsWithSeat(String.valueOf(venue.id), String.valueOf(seatInfo.levelId),
					String.valueOf(seatInfo.sectionId), String.valueOf(seatInfo.rowId), SessionManager.getInstance(CountersActivity.this).instance.apiToken,
					new ErrorMessageCallback() {

						@Override
						public void success(Object result, retrofit.client.Response response) {
							// The callback hands back an untyped result that is cast to a list of
							// Counter here.
							ArrayList<Counter> counterList = (ArrayList<Counter>) result;

							if (refreshing) {
								refreshing = false;
								swipeRefreshLayout.setRefreshing(false);
							}

							if (SessionManager.getInstance(CountersActivity.this).instance.appetizeLogEnabled) {
								if (counterList != null && counterList.size() > 0) {
									StringBuilder sb = new StringBuilder();
									sb.append("Parsed ").append(counterList.size()).append(" Vendors");
								}
							}

							// A null or empty response counts as all vendors being closed: a toast
							// is shown and the screen finishes.
							if (counterList != null && counterList.size() > 0) {

								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								// Replaces any earlier counters with only the ACTIVE ones; calling
								// equals on the literal also keeps a null statusDescription out
								// without throwing.
								counters = new ArrayList<Counter>();
								for (int i = 0; i < counterList.size(); i++) {
									if ("ACTIVE".equals(counterList.get(i).statusDescription)) {
										counters.add(counterList.get(i));
									}
								}

								boolean redirect = false;
								Counter redirectCounter = null;

								// Exactly one active counter skips the list. Example: five vendors
								// returned with one ACTIVE redirects to it. With zero ACTIVE,
								// refreshView runs on an empty list instead.
								if (counters.size() == 1) {
									redirect = true;
									redirectCounter = counters.get(0);
								}

								if (!redirect) {

									CountersActivity.this.counterList.setVisibility(View.VISIBLE);

									refreshView();
								} else {
									// Outside checkout the lone counter opens the item screen with
									// selected=true. Here counters.size() is 1, so this screen
									// always finishes and leaves the back stack, and
									// overridePendingTransition(0, 0) suppresses the switch
									// animation.
									if (!checkout) {
										Intent intent = new Intent(CountersActivity.this, DummyGetItemsActivity.class);
										intent.putExtra("counter", redirectCounter);
										intent.putExtra("stadium", venue);
										intent.putExtra("seat_info", seatInfo);
										intent.putExtra("selected", true);
										startActivity(intent);
										if (counters.size() <= 1) {
											finish();
										}
										overridePendingTransition(0, 0);
									} else {
										// In checkout mode the counter and seat info go back to
										// the calling activity with RESULT_OK.
										Intent intent = new Intent();
										intent.putExtra("counter", redirectCounter);
										intent.putExtra("seat_info", seatInfo);
										setResult(RESULT_OK, intent);
										finish();
									}
								}

							} else {
								Toast.makeText(CountersActivity.this, "Vendors are currently closed!", Toast.LENGTH_SHORT).show();
								finish();
							}
						}

						@Override
						public void onApiError(String message) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							counterList.setVisibility(View.VISIBLE);

							if (refreshing) {
								refreshing = false;
								swipeRefreshLayout.setRefreshing(false);
							}

							boolean debugMode = SessionManager.getInstance(CountersActivity.this).instance.appetizeLogEnabled;

							// seatInfo cannot be null here because this branch only runs for a
							// complete seat. The offline check takes the venue id, -1L and the
							// seat id; when it passes, stored data is restored and the screen
							// closes.
							if (SessionManager.getInstance(CountersActivity.this).isOfflineDataValid(venue.id, -1L, seatInfo.seatId)) {
								SessionManager.getInstance(CountersActivity.this).restoreStoredData(CountersActivity.this);
								finish();
							} else {
								// Retry calls loadVendors again with refreshing already cleared,
								// so the blocking dialog shows; declining closes the screen.
								AppUtils.showRetryDialog(message, CountersActivity.this, new AppUtils.ConfirmCallback() {
									@Override
									public void onPositive() {
										loadVendors();
									}

									@Override
									public void onNegative() {
										finish();
									}
								});
							}
						}
					});
		} else {
			// Seat-less request; seatInfo may be null or incomplete here but is still forwarded in
			// the outgoing intents.
			ApiClient.getVenueApi(CountersActivity.this).getVendorsWithoutSeat(String.valueOf(venue.id), SessionManager.getInstance(CountersActivity.this).instance.apiToken,
					new ErrorMessageCallback() {

						@Override
						public void success(Object result, retrofit.client.Response response) {
							// Same filtering, single-counter redirect and empty handling as the
							// seat branch above.
							ArrayList<Counter> counterList = (ArrayList<Counter>) result;

							if (refreshing) {
								refreshing = false;
								swipeRefreshLayout.setRefreshing(false);
							}

							if (SessionManager.getInstance(CountersActivity.this).instance.appetizeLogEnabled) {
								if (counterList != null && counterList.size() > 0) {
									StringBuilder sb = new StringBuilder();
									sb.append("Parsed ").append(counterList.size()).append(" Vendors");
								}
							}

							if (counterList != null && counterList.size() > 0) {

								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								counters = new ArrayList<Counter>();
								for (int i = 0; i < counterList.size(); i++) {
									if ("ACTIVE".equals(counterList.get(i).statusDescription)) {
										counters.add(counterList.get(i));
									}
								}

								boolean redirect = false;
								Counter redirectCounter = null;

								if (counters.size() == 1) {
									redirect = true;
									redirectCounter = counters.get(0);
								}

								if (!redirect) {

									CountersActivity.this.counterList.setVisibility(View.VISIBLE);

									refreshView();
								} else {
									if (!checkout) {
										Intent intent = new Intent(CountersActivity.this, DummyGetItemsActivity.class);
										intent.putExtra("counter", redirectCounter);
										intent.putExtra("stadium", venue);
										intent.putExtra("seat_info", seatInfo);
										intent.putExtra("selected", true);
										startActivity(intent);
										if (counters.size() <= 1) {
											finish();
										}
										overridePendingTransition(0, 0);
									} else {
										Intent intent = new Intent();
										intent.putExtra("counter", redirectCounter);
										intent.putExtra("seat_info", seatInfo);
										setResult(RESULT_OK, intent);
										finish();
									}
								}

							} else {
								Toast.makeText(CountersActivity.this, "Vendors are currently closed!", Toast.LENGTH_SHORT).show();
								finish();
							}
						}

						@Override
						public void onApiError(String message) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (refreshing) {
								refreshing = false;
								swipeRefreshLayout.setRefreshing(false);
							}

							counterList.setVisibility(View.VISIBLE);

							boolean debugMode = SessionManager.getInstance(CountersActivity.this).instance.appetizeLogEnabled;

							// Without a seat, the fallback only checks the cache validity for the
							// venue id before restoring stored data.
							if (SessionManager.getInstance(CountersActivity.this).isCacheValid(venue.id)) {
								SessionManager.getInstance(CountersActivity.this).restoreStoredData(CountersActivity.this);
								finish();
							} else {
								AppUtils.showRetryDialog(message, CountersActivity.this, new AppUtils.ConfirmCallback() {
									@Override
									public void onPositive() {
										loadVendors();
									}

									@Override
									public void onNegative() {
										finish();
									}
								});
							}
						}
					});
		}

		// The listener is installed again on every loadVendors call, replacing the previous one.
		// It reads the item from the current adapter, so positions follow whichever tab is bound.
		counterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local shadows the selectedCounter field; a tap never changes the field.
				Counter selectedCounter = ((CounterAdapter) counterList.getAdapter()).getItem(position);

				StringBuilder sb = new StringBuilder();
				sb.append("Selected Counter:\n ").append(selectedCounter.toString());

				// Only ACTIVE counters can be picked; others show the closed message with the
				// counter's name and the screen stays open.
				if (!checkout) {
					if ("ACTIVE".equals(selectedCounter.statusDescription)) {
						Intent intent = new Intent(CountersActivity.this, DummyGetItemsActivity.class);
						intent.putExtra("counter", selectedCounter);
						intent.putExtra("stadium", venue);
						intent.putExtra("seat_info", seatInfo);
						intent.putExtra("selected", false);
						startActivity(intent);
						// With several counters this screen stays in the back stack so the user
						// can come back and pick another; with one it is finished.
						if (counters.size() <= 1) {
							finish();
						}
						overridePendingTransition(0, 0);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.closed, selectedCounter.name), Toast.LENGTH_LONG).show();
					}
				} else {
                    if ("ACTIVE".equals(selectedCounter.statusDescription)) {
                        Intent intent = new Intent();
                        intent.putExtra("counter", selectedCounter);
                        intent.putExtra("seat_info", seatInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.closed, selectedCounter.name), Toast.LENGTH_LONG).show();
                    }
				}

			}
		});
	}

	/**
	 * Does nothing while counters is null. It decides which tabs to show, restores the tab
	 * selection, picks the logo, then binds the list for the current orderType.
	 */
	private void refreshView() {
		if (counters != null) {

			int pickupFlag = 0;
			int deliveryFlag = 0;

			for (int i = 0; i < counters.size(); i++) {
				// Lane 0 or 2 counts as delivery and any other value as pickup; the two list
				// builders and the row label use the same rule. Example: lanes [0, 1, 2] give
				// delivery 2 and pickup 1, so both tabs show.
				if (counters.get(i).fastPassLane != 0 && counters.get(i).fastPassLane != 2) {
					pickupFlag++;
				} else {
					deliveryFlag++;
				}
			}

			boolean showPickup = pickupFlag > 0 ? true : false;
			boolean showDelivery = deliveryFlag > 0 ? true : false;

			// When the selector is on and only one kind exists, orderType is forced to that kind
			// and its separator is hidden, so the list binding below cannot pick an empty tab.
			if (SessionManager.getInstance(CountersActivity.this).instance.showVendorTypeSelector) {
				findViewById(R.id.actionbar_tabs_layout).setVisibility(View.VISIBLE);

				if (showDelivery) {
					findViewById(R.id.btn_first_layout).setVisibility(View.VISIBLE);
					if (!showPickup) {
						orderType = "DELIVERY";
						findViewById(R.id.btn_first).setSelected(true);
						findViewById(R.id.btn_second).setSelected(false);
						findViewById(R.id.sep01).setSelected(true);
						findViewById(R.id.sep02).setSelected(false);
						findViewById(R.id.sep01).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.btn_first_layout).setVisibility(View.GONE);
				}

				if (showPickup) {
					findViewById(R.id.btn_second_layout).setVisibility(View.VISIBLE);
					if (!showDelivery) {
						orderType = "PICKUP";
						findViewById(R.id.btn_first).setSelected(false);
						findViewById(R.id.btn_second).setSelected(true);
						findViewById(R.id.sep01).setSelected(false);
						findViewById(R.id.sep02).setSelected(true);
						findViewById(R.id.sep02).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.btn_second_layout).setVisibility(View.GONE);
				}

				// With both kinds present, both separators show and the tab stored in orderType is
				// reselected, which undoes the delivery default set in onResume.
				if (showPickup && showDelivery) {
					findViewById(R.id.sep01).setVisibility(View.VISIBLE);
					findViewById(R.id.sep02).setVisibility(View.VISIBLE);

					if (orderType == null) {
						orderType = "DELIVERY";
					}

					if (orderType.equalsIgnoreCase("DELIVERY")) {
						findViewById(R.id.btn_first).setSelected(true);
						findViewById(R.id.btn_second).setSelected(false);
						findViewById(R.id.sep01).setSelected(true);
						findViewById(R.id.sep02).setSelected(false);
					} else {
						findViewById(R.id.btn_first).setSelected(false);
						findViewById(R.id.btn_second).setSelected(true);
						findViewById(R.id.sep01).setSelected(false);
						findViewById(R.id.sep02).setSelected(true);
					}
				}

			} else {
				findViewById(R.id.actionbar_tabs_layout).setVisibility(View.GONE);
			}

			// Without the selector, the logo button takes the tab bar's place: a bundled logo when
			// showLogo is set, else a remote logo when logoUrl is non-empty, else a plain text
			// label.
			if (!SessionManager.getInstance(CountersActivity.this).instance.showVendorTypeSelector) {
				findViewById(R.id.blacklogo).setVisibility(View.VISIBLE);
				String logoUrl = SessionManager.getInstance(CountersActivity.this).settingsLoader.branding.logoUrl;

				if (SessionManager.getInstance(CountersActivity.this).settingsLoader.branding.showLogo) {
					if (SessionManager.getInstance(CountersActivity.this).settingsLoader.branding.blackLogo) {
						((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
					} else {
						((Button) findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
					}
				} else if (!SessionManager.getInstance(CountersActivity.this).settingsLoader.branding.showLogo && logoUrl != null && logoUrl.length() > 0) {
					// Only a finished load with a non-null bitmap changes the button; start,
					// failure and cancel leave the current background as it is.
					ImageLoadingListener imageListener = new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								((Button) findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					};
					ImageLoaderUtils.loadImageWithListener(this, logoUrl, imageListener);
				} else {
					((Button) findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
					((Button) findViewById(R.id.blacklogo)).setText("Eat/Shop");
					((Button) findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(CountersActivity.this).settingsLoader.branding.textColor);
				}
			} else {
				findViewById(R.id.blacklogo).setVisibility(View.GONE);
			}

			// With the selector on, the list matching orderType is used only when it is non-empty.
			// Because of the forcing above, the adapter stays null only when there are no counters
			// at all, for example when no vendor was ACTIVE.
			CounterAdapter adapter = null;
			if (SessionManager.getInstance(CountersActivity.this).instance.showVendorTypeSelector) {
				if (orderType == null) {
					orderType = "DELIVERY";
				}

				if (getDeliveryCounters().size() > 0 && orderType.equalsIgnoreCase("DELIVERY")) {
					adapter = new CounterAdapter(this, getDeliveryCounters());
				} else if (getPickupCounters().size() > 0 && orderType.equalsIgnoreCase("PICKUP")) {
					adapter = new CounterAdapter(this, getPickupCounters());
				}
			} else {
				// Without the selector, every held counter is listed in load order, without the
				// selected-counter swap.
				adapter = new CounterAdapter(this, counters);
			}

			// A null adapter means nothing can be ordered, so the screen closes with the
			// mobile-ordering-closed message.
			if (adapter != null) {
				counterList.setAdapter(adapter);

				adapter.notifyDataSetChanged();
			} else {
				finish();
				Toast.makeText(getApplicationContext(), getString(R.string.mobile_ordering_close), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Keeps lane 0 or 2 counters in load order, then swaps the counter whose counterId matches
	 * selectedCounter into slot 0. Example: [A, B, C] with C selected becomes [C, B, A]; this is a
	 * swap, not a move, so A ends up last. Expects counters to be non-null.
	 */
	final List<Counter> getDeliveryCounters() {
		List<Counter> counterTemp = new ArrayList<>();

		for (int i = 0; i < counters.size(); i++) {
			if (counters.get(i).fastPassLane == 0 || counters.get(i).fastPassLane == 2) {
				counterTemp.add(counters.get(i));
			}
		}

        if(selectedCounter != null) {
            int selectedPosition = -1;
            for (int i = 0; i < counterTemp.size(); i++) {
                if (counterTemp.get(i).counterId == selectedCounter.counterId) {
                    selectedPosition = i;
                    break;
                }
            }


            // move selectedCounter to top of the list
            if (selectedPosition > 0) {
                Collections.swap(counterTemp, 0, selectedPosition);
            }
        }

		return counterTemp;
	}

	/**
	 * Pickup counterpart: keeps lanes other than 0 and 2, with the same swap of the selected
	 * counter to the top.
	 */
	final List<Counter> getPickupCounters() {
		List<Counter> counterTemp = new ArrayList<>();

		for (int i = 0; i < counters.size(); i++) {
			if (counters.get(i).fastPassLane != 0 && counters.get(i).fastPassLane != 2) {
				counterTemp.add(counters.get(i));
			}
		}

        if(selectedCounter != null) {
            int selectedPosition = -1;
            for (int i = 0; i < counterTemp.size(); i++) {
                if (counterTemp.get(i).counterId == selectedCounter.counterId) {
                    selectedPosition = i;
                    break;
                }
            }


            // move selectedCounter to top of the list
            if (selectedPosition > 0) {
                Collections.swap(counterTemp, 0, selectedPosition);
            }
        }

		return counterTemp;
	}

	/**
	 * Passes 0 as the layout resource because getView inflates row_counter itself. The inflater
	 * comes from the enclosing activity rather than the context argument.
	 */
	final class CounterAdapter extends ArrayAdapter<Counter> {
		private LayoutInflater inflater;

		public CounterAdapter(final Context context, final List<Counter> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Caches a row's subviews in the row's tag so recycled rows skip the findViewById lookups.
		 */
		private final class ViewHolder {
			public TextView name;
			public TextView deliveryType;
			public RelativeLayout overlayImage;
			public TextView waitTime;
            public TextView itemAvailableLabel;
            public View featuredVendorDivider;
			public ImageView counterImage;

			public ViewHolder(final View view) {
				name = (TextView) view.findViewById(R.id.name);
				counterImage = (ImageView) view.findViewById(R.id.img_counter);
				deliveryType = (TextView) view.findViewById(R.id.delivery_type);
				overlayImage = (RelativeLayout) view.findViewById(R.id.overlay_image);
				waitTime = (TextView) view.findViewById(R.id.wait_time);
                itemAvailableLabel = (TextView) view.findViewById(R.id.item_available_label);
                featuredVendorDivider = view.findViewById(R.id.featured_vendor_divider);
			}

		}

		/**
		 * Reuses convertView when given. The list theme colours are reapplied on every bind, so
		 * recycled rows pick up the current settings.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_counter, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setTextColor(SessionManager.getInstance(CountersActivity.this).settingsLoader.listTheme.titleColor);
			holder.deliveryType.setTextColor(SessionManager.getInstance(CountersActivity.this).settingsLoader.listTheme.subtitleColor);
			holder.waitTime.setTextColor(SessionManager.getInstance(CountersActivity.this).settingsLoader.listTheme.subtitleColor);

			final Counter counter = getItem(position);

			if (counter != null) {
				holder.name.setText(counter.name);

                // The featured divider and label are set in both directions because rows are
                // recycled. When there is no selectedCounter, neither is touched and the layout's
                // own visibility stays.
                if(selectedCounter != null) {
                    if (counter.counterId == selectedCounter.counterId) {
                        holder.featuredVendorDivider.setVisibility(View.VISIBLE);
                        holder.itemAvailableLabel.setVisibility(View.VISIBLE);
                    } else { // hide two views, to avoid reusing
                        holder.featuredVendorDivider.setVisibility(View.GONE);
                        holder.itemAvailableLabel.setVisibility(View.GONE);
                    }
                }
				String imageUrl;

				// A counter without its own image falls back to the venue image, with event_stub
				// shown as the placeholder.
				if (TextUtils.isEmpty(counter.imageUrl)) {
					imageUrl = venue.imageUrl;
				} else {
					imageUrl = counter.imageUrl;
				}
				ImageLoaderUtils.displayImage(CountersActivity.this, imageUrl, holder.counterImage, R.drawable.event_stub);

				// The subtitle follows the same lane rule as the tab split, so a row's label
				// always matches the tab that lists it.
				if (counter.fastPassLane != 0 && counter.fastPassLane != 2) {
					holder.deliveryType.setText(getString(R.string.pickup));
				} else {
					holder.deliveryType.setText(getString(R.string.in_seat_delivery));
				}

				// INVISIBLE rather than GONE keeps the wait-time space reserved, so rows with and
				// without a wait time keep the same layout.
				String waitTime = counter.formatWaitTime(CountersActivity.this);
				if (waitTime != null && waitTime.length() > 0) {
					holder.waitTime.setVisibility(View.VISIBLE);
					holder.waitTime.setText("Wait time: " + waitTime);
				} else {
					holder.waitTime.setVisibility(View.INVISIBLE);
				}

			}

			return convertView;
		}
	}
}
