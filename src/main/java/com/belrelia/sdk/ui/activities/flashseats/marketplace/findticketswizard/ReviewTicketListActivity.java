/*
 * Lists every ticket of the listing stored in FindTicketOptions, read-only, under a title and an
 * optional HTML alert message passed as intent extras by ReviewSeatsActivity. onCreate builds the
 * UI first, because that step reads the message, and then chooses the analytics page from whether
 * a message exists and tracks it at once. The action bar and, on Lollipop or later, the status bar
 * are tinted with one color. A close menu item ends the screen.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.TicketListFragment;
import com.belrelia.sdk.ui.listeners.OnTicketListCheckedListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import java.util.Map;

/**
 * Row check callbacks come from the ticket list, but selection is turned off in setUpUI and no
 * action is taken on them.
 */
public class ReviewTicketListActivity extends FlashSeatsActivity implements OnTicketListCheckedListener {

    private String message;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_ticket_list);

        setUpUI();

        // Prepare for tracking
        prepareForTracking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_ticket_filter, menu);
        return true;
    }

    /**
     * Only the close item is handled here; any other item falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandeld = false;

        int id = item.getItemId();
        if (id == R.id.filter_ticket_options_close) {
            finish();
            isHandeld = true;
        }

        if(isHandeld==false){
            // If we got here, the user's action was not recognized.
            // Invoke the superclass to handle it.
            isHandeld = super.onOptionsItemSelected(item);
        }
        return isHandeld;
    }

    @Override
    public void onTicketRowChecked(int position) {
    }

    /**
     * Assumes FindTicketOptions already holds a listing, as ReviewSeatsActivity stores one before
     * opening this screen. A null message hides the alert row completely rather than showing it
     * empty.
     */
    private void setUpUI(){
        // Ticket List
        FragmentManager fm = getSupportFragmentManager();
        TicketListFragment ticketListFragment = (TicketListFragment)fm.findFragmentById(R.id.ticket_list_fragment);
        if(ticketListFragment!=null){
            OfferList offerList = FindTicketOptions.getInstance().getSelectedOfferList();

            ticketListFragment.setCanShowHorizontalLayout(false);
            ticketListFragment.setTickets(offerList.getTicketModels());
            ticketListFragment.setTicketSelectionEnabled(false);
        }

        // Title - Message
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        message = getIntent().getStringExtra("reviewTicketListMessage");
        LinearLayout alertMessage = (LinearLayout) findViewById(R.id.alertMessage);

        if(txtMessage!=null && alertMessage!=null){
            if(message!=null){
                txtMessage.setText(Html.fromHtml(message));
                alertMessage.setVisibility(View.VISIBLE);
            }
            else{
                alertMessage.setVisibility(View.GONE);
            }
        }

        // ActionBar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = getIntent().getStringExtra("reviewTicketListTiel");
            if(title!=null){
                actionBar.setTitle(title);
            }

            actionBar.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColor(getResources(), R.color.axsSdkQuinaryColor)));
        }

        // Status bar color requires Lollipop or higher
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP ){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorUtils.getColor(getResources(), R.color.axsSdkQuinaryColor));
        }
    }

    /* Analytics */
    private void prepareForTracking(){
        // A non-empty message means fewer tickets were requested than the listing holds, which is
        // tracked as "fs review seats all" with event155. Otherwise the page counts as "fs view
        // tickets". The page view is sent here by hand, so on-load tracking is turned off.
        setTrackingOnLoadEnabled(false);

        if(message!=null && message.length()>0){
            setTrackPageName("fs review seats all");
            setTrackPageType("fs purchase flow");
            // CONTEXT DATA - PAGE LOAD
            Map<String, Object> contextData = getTrackContextDataOnLoad();
            contextData.put("events",String.valueOf("event155"));
        }
        else{
            setTrackPageName("fs view tickets");
            setTrackPageType("fs my events");
        }

        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForPageLoad(getTrackPageName(), getTrackPageType()));
        // Track data
        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), getTrackContextDataOnLoad());
    }
}
