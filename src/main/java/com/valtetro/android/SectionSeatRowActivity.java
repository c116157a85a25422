/*
 * Lets the user pick a section, row and seat for one venue level on three linked wheels, then
 * saves the choice and opens the counters screen. On resume, if the section adapter's a() is zero,
 * one request fetches the level's sections, each holding its rows and seats. A successful reply
 * fills the section wheel and calls showRows, which loads the rows and then calls showSeats for
 * the first row. Each wheel's change listener records its index and reloads the wheels after it.
 * The confirm button reads the three indexes to build a SeatInfo. In checkout mode the counters
 * screen is started for a result, and onActivityResult passes that result on to this screen's
 * caller.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.adapters.RowAdapter;
import com.valtetro.android.adapters.RowComparator;
import com.valtetro.android.adapters.SeatAdapter;
import com.valtetro.android.adapters.SeatComparator;
import com.valtetro.android.adapters.SectionAdapter;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.RowNew;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.SeatNew;
import com.valtetro.android.data.SectionNew;
import com.valtetro.android.data.SectionSeatRowParent;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.client.Response;
import wheel.picker.widget.OnWheelChangedListener;
import wheel.picker.widget.OnWheelScrollListener;
import wheel.picker.widget.WheelView;

public class SectionSeatRowActivity extends BaseActivity {

	/**
	 * Read from the "stadium", "level" and "counter" intent extras; the counter is only forwarded
	 * in checkout mode.
	 */
	Venue venue;
	Level level;
	Counter counter;
	private WheelView sectionWheel;
	private WheelView rowWheel;
	private WheelView seatWheel;
	SectionAdapter sectionAdapter;
	RowAdapter rowAdapter;
	SeatAdapter seatAdapter;
	/**
	 * Wheel positions written by the change listeners; showRows and showSeats set rowIndex and
	 * seatIndex back to 0.
	 */
	int sectionIndex;
	int rowIndex;
	int seatIndex;

	private Dialog progressDialog;
	/**
	 * Set while a section request is in flight so requestSeatRows sends no second one; both
	 * callbacks clear it, so a retry can send again.
	 */
	private boolean requestPending;

	/**
	 * When true, the counters screen is started for a result and the counter is forwarded to it.
	 */
	boolean checkout = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_row_seat);

		venue = getIntent().getParcelableExtra("stadium");

		level = getIntent().getParcelableExtra("level");

		checkout = getIntent().getBooleanExtra("checkout", false);

		counter = getIntent().getParcelableExtra("counter");


		// With no venue extra, the header stays as laid out.
		if (venue != null) {

			if (venue.imageUrl != null) {
				ImageLoaderUtils.displayImage(this, venue.imageUrl, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
			} else {
				ImageLoaderUtils.displayImage(this, null, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
			}
			((TextView) findViewById(R.id.stadium_name)).setText(venue.name);

			// The event name and date rows show only when there is event detail, and the date view
			// shows the event title.
			if (venue.getEventDetail() != null) {
				findViewById(R.id.event_name).setVisibility(View.VISIBLE);
				findViewById(R.id.date).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.event_name)).setText(venue.getEventDetail());

				((TextView) findViewById(R.id.date)).setText(venue.getEventTitle());

			} else {
				findViewById(R.id.event_name).setVisibility(View.GONE);
				findViewById(R.id.date).setVisibility(View.GONE);
			}
		}


		findViewById(R.id.btn_confirm_seat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeatInfo seatInfo = null;

				if (seatAdapter.a() > 0) {
					// Each index is the wheel's last reported position; choosing a section or a row
					// reloads the wheels after it and sets their indexes back to 0, the first item.
					SectionNew sectionNew = sectionAdapter.sections.get(sectionIndex);
					RowNew rowNew = rowAdapter.rows.get(rowIndex);
					SeatNew seatNew = seatAdapter.seats.get(seatIndex);

					new StringBuilder().append(seatNew.seatId).append("/").append(level.name).append("/").append(sectionNew.sectionName).append("/")
							.append(rowNew.rowName).append("/").append(seatNew.seatName);

					// SeatInfo holds both the display names and the level, section, row and seat
					// objects with their ids; venueId is filled in just after.
					seatInfo = new SeatInfo(seatNew.seatId, level.name, sectionNew.sectionName, rowNew.rowName, seatNew.seatName, level, sectionNew, rowNew, seatNew, level.id, sectionNew.sectionId, rowNew.rowId);

				}

				// Nothing to confirm until the seats have been loaded
				if (seatInfo == null) {
					return;
				}

				seatInfo.venueId = venue.id;

				// The seat is saved before either navigation path runs.
				AppUtils.saveSeat(SectionSeatRowActivity.this, seatInfo);

				// Both branches open the counters screen with the venue and seat; checkout also
				// sends the counter and flag and uses request code 0, which onActivityResult
				// checks.
				if (!checkout) {

					Intent intent = new Intent(SectionSeatRowActivity.this, CountersActivity.class);
					intent.putExtra("stadium", venue);
					intent.putExtra("seat_info", seatInfo);

					startActivity(intent);
				} else {
					Intent intent = new Intent(SectionSeatRowActivity.this, CountersActivity.class);
					intent.putExtra("stadium", venue);
					intent.putExtra("seat_info", seatInfo);
					intent.putExtra("counter", counter);
					intent.putExtra("checkout", checkout);

					startActivityForResult(intent, 0);
				}

			}
		});


		sectionWheel = (WheelView) findViewById(R.id.sections);
		sectionWheel.setVisibleItems(5);

		sectionAdapter = new SectionAdapter(this, sectionWheel);
		sectionAdapter.b(R.layout.wheel_text);
		AppUtils.applyTextStyle(this, sectionAdapter);

		sectionWheel.setViewAdapter(sectionAdapter);
		// Scroll events need no handling here
		sectionWheel.addScrollingListener(new OnWheelScrollListener() {
		});

		// Keeps the index for the confirm button and loads the chosen section's rows and seats.
		sectionWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(int newValue) {
				sectionIndex = newValue;
				// Choosing a section resets the row and seat wheels through showRows, so a seat
				// from the old section cannot stay selected.
				showRows(sectionAdapter.sections.get(newValue));
			}
		});


		rowWheel = (WheelView) findViewById(R.id.rows);
		rowWheel.setVisibleItems(5);

		rowAdapter = new RowAdapter(this, rowWheel);
		rowAdapter.b(R.layout.wheel_text);
		AppUtils.applyTextStyle(this, rowAdapter);

		rowWheel.setViewAdapter(rowAdapter);
		// Scroll events need no handling here
		rowWheel.addScrollingListener(new OnWheelScrollListener() {
		});

		rowWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(int newValue) {
				rowIndex = newValue;
				// Choosing a row reloads only the seat wheel and resets seatIndex.
				showSeats(rowAdapter.rows.get(newValue));
			}
		});


		seatWheel = (WheelView) findViewById(R.id.seats);
		seatWheel.setVisibleItems(5);

		seatAdapter = new SeatAdapter(this, seatWheel);
		seatAdapter.b(R.layout.wheel_text);
		AppUtils.applyTextStyle(this, seatAdapter);

		seatWheel.setViewAdapter(seatAdapter);
		seatWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(int newValue) {
				// Only the index is kept; the confirm button reads it when pressed.
				seatIndex = newValue;
			}
		});


		((RelativeLayout) findViewById(R.id.rootSection)).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.mainColors.backgroundColor);

		((TextView) findViewById(R.id.date)).setTextColor(SessionManager.getInstance(this).settingsLoader.seatColors.textColor);
		((TextView) findViewById(R.id.event_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.seatColors.textColor);
		((TextView) findViewById(R.id.stadium_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.seatColors.textColor);

		((TextView) findViewById(R.id.section_title)).setTextColor(SessionManager.getInstance(this).settingsLoader.seatColors.sectionTitleColor);
		((TextView) findViewById(R.id.row_title)).setTextColor(SessionManager.getInstance(this).settingsLoader.seatColors.rowTitleColor);
		((TextView) findViewById(R.id.seat_title)).setTextColor(SessionManager.getInstance(this).settingsLoader.seatColors.seatTitleColor);
		// The button, text and wheel colors all come from the session's loaded settings.
		AppUtils.setViewThemeBackground(((Button)findViewById(R.id.btn_confirm_seat)), this);
		((Button)findViewById(R.id.btn_confirm_seat)).setTextColor(SessionManager.getInstance(this).settingsLoader.mainColors.buttonTextColor);
		sectionWheel.setBackgroundColor(SessionManager.getInstance(this).settingsLoader.seatColors.wheelBackgroundColor);
		rowWheel.setBackgroundColor(SessionManager.getInstance(this).settingsLoader.seatColors.wheelBackgroundColor);
		seatWheel.setBackgroundColor(SessionManager.getInstance(this).settingsLoader.seatColors.wheelBackgroundColor);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The toolbar is set up again on each resume; the menu and login buttons are hidden and
		// the back button just finishes.
		setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().isShowing();


		findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
		findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
		findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));
		findViewById(R.id.btn_back_action_bar2).setVisibility(View.VISIBLE);

		findViewById(R.id.btn_back_action_bar2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		applyActionBarTheme();


		// When sectionAdapter.a() is not zero, coming back to this screen does not fetch again.
		if (sectionAdapter.a() == 0) {
			requestSeatRows();
		}
	}

	/**
	 * Shows a loading dialog, then asks the venue API for one venue id and level id, sending the
	 * session's API token.
	 */
	private void requestSeatRows() {
		if (!requestPending) {
			progressDialog = LoadingDialog.show(this, getString(R.string.please_wait));
			requestPending = true;


			ApiClient.getVenueApi(this).getSectionSeatRow(String.valueOf(venue.id), String.valueOf(level.id), SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<SectionSeatRowParent>() {
				@Override
				public void success(SectionSeatRowParent sectionSeatRowParent, Response response) {
					// Cleared first so a later request, or a retry, is not blocked.
					requestPending = false;

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					((TextView) findViewById(R.id.section_title)).setText(sectionSeatRowParent.sectionTitle);
					((TextView) findViewById(R.id.seat_title)).setText(sectionSeatRowParent.seatTitle);
					((TextView) findViewById(R.id.row_title)).setText(sectionSeatRowParent.rowTitle);

					ArrayList<SectionNew> sectionNews = sectionSeatRowParent.sections;


					if (SessionManager.getInstance(SectionSeatRowActivity.this).instance.appetizeLogEnabled) {
						if (sectionNews != null && sectionNews.size() > 0) {
							new StringBuilder("Parsed ").append(sectionNews.size()).append(" Sections");
						}
					}

					// A null or empty section list shows a toast and closes the screen, since
					// there is nothing to pick.
					if (sectionNews != null && !sectionNews.isEmpty()) {
						sectionAdapter.sections = sectionNews;
						sectionAdapter.b();

						if (sectionAdapter.a() > 0) {
							// The wheels start on the first section, its first row and that row's
							// seats.
							showRows(sectionNews.get(0));
						}
					} else {
						Toast.makeText(SectionSeatRowActivity.this, "There are no seats available for this level. ", Toast.LENGTH_LONG).show();
						finish();
					}
				}

				@Override
				public void onApiError(final String errorMessage) {
					requestPending = false;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}


					boolean isDebugMode = SessionManager.getInstance(SectionSeatRowActivity.this).instance.appetizeLogEnabled;

					// On an API error, a valid cache for this venue is restored and the screen
					// closes; otherwise a retry dialog offers to call requestSeatRows again or to
					// close.
					if (SessionManager.getInstance(SectionSeatRowActivity.this).isCacheValid(SectionSeatRowActivity.this.venue.id)) {
						SessionManager.getInstance(SectionSeatRowActivity.this).restoreStoredData(SectionSeatRowActivity.this);
						SectionSeatRowActivity.this.finish();
					} else {
						AppUtils.showRetryDialog(errorMessage, SectionSeatRowActivity.this, new AppUtils.ConfirmCallback() {
									@Override
									public void onPositive() {
										// requestPending was already cleared above, so this call
										// passes the guard and sends a new request.
										SectionSeatRowActivity.this.requestSeatRows();
									}

									@Override
									public void onNegative() {
										SectionSeatRowActivity.this.finish();
									}
								}
						);
					}


				}
			});
		}
	}

	/**
	 * Loads the section's rows into the row wheel and the first row's seats into the seat wheel,
	 * both back at their first item; the rows and seats lists are sorted in place before use.
	 */
	void showRows(SectionNew section) {
		rowIndex = 0;
		// The sort reorders section.rows in place, so the section's own list and the adapter share
		// the same sorted list.
		Collections.sort(section.rows, new RowComparator(rowAdapter));
		rowAdapter.rows = section.rows;
		rowAdapter.b();
		if (rowAdapter.a() > 0) {
			// showSeats runs only when rowAdapter.a() is above zero.
			showSeats(section.rows.get(0));
		}
	}

	/**
	 * Sorts the row's seats in place, hands that same list to the seat adapter and moves the seat
	 * index to the first seat.
	 */
	void showSeats(RowNew row) {
		seatIndex = 0;
		Collections.sort(row.seats, new SeatComparator(seatAdapter));
		seatAdapter.seats = row.seats;
		seatAdapter.b();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 0, the one used for checkout, is handled.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null) {

				SeatInfo seatInfo = data.getParcelableExtra("seat_info");
				Counter counter= data.getParcelableExtra("counter");

				// The seat_info and counter extras are put back on the returned intent, which is
				// then passed on to this screen's caller.
				data.putExtra("seat_info", seatInfo);
				data.putExtra("counter", counter);

				setResult(RESULT_OK, data);
				finish();
			} else {
				// Any other result, including an OK with no data, cancels and closes this screen
				// as well.
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

}
