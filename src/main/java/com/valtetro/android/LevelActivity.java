/*
 * Shows the venue's header details and a wheel of levels fetched from the venue API, then hands
 * the chosen level on to SectionSeatRowActivity. onCreate reads the venue, counter and checkout
 * flag from the launching intent, fills the header and connects the wheel to an empty
 * LevelWheelAdapter. onResume loads levels once, while that adapter still reports zero items.
 * loadLevels then replaces the adapter with one holding the fetched list, and the wheel listener
 * keeps selectedIndex in step so the confirm button can read the chosen Level. In checkout mode
 * the next screen is started for a result, and onActivityResult passes that result back up and
 * closes.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.LevelParent;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.util.ArrayList;

import retrofit.client.Response;
import wheel.picker.widget.OnWheelChangedListener;
import wheel.picker.widget.WheelView;

/**
 * Lets the user pick a level of the venue from a wheel.
 */
public class LevelActivity extends BaseActivity {

    /**
     * Venue passed in under the "stadium" extra; when it is null the header stays unfilled and
     * onResume never fetches levels.
     */
    Venue venue;
    Dialog progressDialog;
    Counter counter;
    /**
     * Set from the "checkout" extra; it decides whether the seat screen is started for a result,
     * and it is forwarded to that screen.
     */
    boolean checkout = false;
    LevelWheelAdapter levelAdapter;
    WheelView wheel;
    /**
     * Wheel position last reported by wheelListener; it starts at 0 and is used as an index into
     * levelAdapter.levels when the level is confirmed.
     */
    int selectedIndex;

    /**
     * Records each new wheel position so the confirm handler can look up the chosen level without
     * querying the wheel.
     */
    private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

      @Override
      public final void onChanged(int index) {
        selectedIndex = index;
      }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_screen);

        venue = getIntent().getParcelableExtra("stadium");
        counter = getIntent().getParcelableExtra("counter");
        checkout = getIntent().getBooleanExtra("checkout", false);
        // Placeholder adapter with no list, so its item count is 0 until loadLevels swaps in a
        // filled one; onResume relies on that zero to trigger the first load.
        levelAdapter = new LevelWheelAdapter(this);

        if (venue != null) {
            if (venue.imageUrl != null) {
                ImageLoaderUtils.displayImage(this,
                        venue.imageUrl, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
            } else {
                ImageLoaderUtils.displayImage(this,
                        null, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
            }
            ((TextView) findViewById(R.id.stadium_name)).setText(venue.name);
            // The event name and date rows appear only when the venue carries event detail;
            // otherwise they are set to GONE so they take no space.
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

        wheel = (WheelView) findViewById(R.id.wheel);
        // Six wheel rows are visible at a time.
        wheel.setVisibleItems(6);
        // The listener is attached once here; later adapter swaps in loadLevels keep the same
        // wheel, so the listener stays in place.
        wheel.addChangingListener(wheelListener);
        wheel.setViewAdapter(levelAdapter);

        findViewById(R.id.btn_confirm_level).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads from whichever adapter is current, which is the fetched list once
                // loadLevels has succeeded, at the position the wheel last reported.
                Level level = levelAdapter.levels.get(selectedIndex);
                // The chosen level's name and id are also stored in Prefs under "level" and
                // "level_id" before moving on.
                Prefs.save(LevelActivity.this, "level", level.name);
                Prefs.save(LevelActivity.this, "level_id", level.id);
                Intent intent = new Intent(LevelActivity.this, SectionSeatRowActivity.class);
                intent.putExtra("stadium", venue);
                intent.putExtra("level", level);
                intent.putExtra("counter", counter);
                intent.putExtra("checkout", checkout);

                // Outside checkout the seat screen is simply started; in checkout it is started
                // with request code 0 so onActivityResult can relay its outcome.
                if (!checkout)
                    startActivity(intent);
                else {
                    startActivityForResult(intent, 0);
                }
            }
        });

        ((RelativeLayout)findViewById(R.id.rootLevel)).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.theme.backgroundColor);
        ((TextView)findViewById(R.id.date)).setTextColor(SessionManager.getInstance(this).settingsLoader.eventTheme.textColor);
        ((TextView)findViewById(R.id.event_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.eventTheme.textColor);
        ((TextView)findViewById(R.id.stadium_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.eventTheme.textColor);
        ((TextView)findViewById(R.id.level_title)).setTextColor(SessionManager.getInstance(this).settingsLoader.eventTheme.titleColor);
        // Colours come from the session's settings loader: the general theme for the root
        // background and the button, the event theme for the texts and the wheel.
        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_confirm_level),this);
        ((Button)findViewById(R.id.btn_confirm_level)).setTextColor(SessionManager.getInstance(this).settingsLoader.theme.buttonTextColor);
        wheel.setBackgroundColor(SessionManager.getInstance(this).settingsLoader.eventTheme.wheelBackgroundColor);
        
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The toolbar is configured in onResume, so it is reapplied each time the screen returns
        // to the foreground; only the second back button is shown, and it finishes the activity.
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
 
        findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.btn_back_action_bar2).setVisibility(View.VISIBLE); 
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        findViewById(R.id.btn_back_action_bar2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyActionBarTheme();

        // Levels load only when a venue exists and the adapter has no items, so coming back from
        // the seat screen after a successful load does not refetch: a count of 0 on first resume
        // calls loadLevels, and a count of 5 later does not.
        if (venue != null && levelAdapter.a() == 0) {
            loadLevels();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, used in checkout mode, is handled.
        if (requestCode == 0) {
            // A positive result with data sends that same intent, carrying "seat_info" and
            // "counter", to this activity's caller and closes; any other result reports
            // RESULT_CANCELED and closes, so the checkout chain unwinds screen by screen.
            if (resultCode == RESULT_OK && data != null) {
                SeatInfo seatInfo = data.getParcelableExtra("seat_info");
                Counter resultCounter = data.getParcelableExtra("counter");
                data.putExtra("seat_info", seatInfo);
                data.putExtra("counter", resultCounter);
                setResult(RESULT_OK, data);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Shows a loading dialog, then requests the levels for venue.id with the session's API token;
     * both callbacks dismiss the dialog before acting. It reads venue.id, so callers reach it only
     * when venue is non-null.
     */
    final void loadLevels() {
        progressDialog = LoadingDialog.show(this, getString(R.string.please_wait));
        ApiClient.getVenueApi(this).getLevels(String.valueOf(venue.id), SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<LevelParent>() {
            @Override
            public void success(LevelParent levels, Response response) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                ((TextView)findViewById(R.id.level_title)).setText(levels.levelTitle);

                ArrayList<Level> list = levels.levels;

                // A null or empty list shows a blocking error and finishes when OK is pressed, so
                // this path never installs an empty adapter.
                if (list == null || list.isEmpty()) {
                    AppUtils.showBlockingErrorDialog("There are no levels for this venue!", 
                    	LevelActivity.this,
                    	new AppUtils.OkCallback() {

  						@Override
  						public void onOk() {
  							finish();							
  						}
  					});
                    return;
                }

                // A new adapter bound to the wheel replaces the placeholder; once it is set on the
                // wheel the levels appear, and later onResume calls see a non-zero count.
                levelAdapter = new LevelWheelAdapter(LevelActivity.this, wheel, list);
                levelAdapter.b(R.layout.wheel_text);
    			AppUtils.applyTextStyle(LevelActivity.this, levelAdapter);
                wheel.setViewAdapter(levelAdapter);
            }

            @Override
            public void onApiError(String errorMessage) {

            	if(progressDialog != null && progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
                // If the session holds valid cached data for this venue, it restores that data and
                // closes instead of offering a retry; otherwise the user can retry, which runs
                // loadLevels again with a new dialog, or cancel, which finishes.
                if(SessionManager.getInstance(LevelActivity.this).isCacheValid(venue.id)){
                    SessionManager.getInstance(LevelActivity.this).restoreStoredData(LevelActivity.this);
                    finish();
                }
                else{
                	AppUtils.showRetryDialog(errorMessage, LevelActivity.this,
                		new AppUtils.ConfirmCallback() {
  						
  						@Override
  						public void onPositive() {
  							loadLevels();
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

    /**
     * Wheel adapter over a list of Level objects that shows each level's name; the one-argument
     * constructor leaves levels null, so that adapter reports no items.
     */
    public static final class LevelWheelAdapter extends c.a.a.a.b_2 {
        ArrayList<Level> levels;
        public LevelWheelAdapter(Context context) {
            super(context);
        }

        public LevelWheelAdapter(Context context, WheelView wheel, ArrayList<Level> levels) {
            super(context, wheel);
            this.levels = levels;
        }

        @Override
        protected final CharSequence a(int index) {
            return levels != null && levels.size() > 0 ? levels.get(index).name : "";
        }

        @Override
        public final int a() {
            return levels != null && levels.size() > 0 ? levels.size() : 0;
        }

    }
}
