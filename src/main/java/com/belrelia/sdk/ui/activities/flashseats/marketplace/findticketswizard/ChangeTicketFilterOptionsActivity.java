/*
 * Lets the user edit ticket filters on a working copy of the shared ticket-options instance, shown
 * through an expandable list whose adapter receives this activity. The copy is given a new section
 * list of per-section clones, so it does not hold the shared instance's list. Apply writes the
 * copy's quantity, price and sections to the shared instance and finishes. The close menu item
 * finishes without writing, which drops the edits. Only one of the list's three groups stays open
 * at a time.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Section;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.adapters.ChangeTicketFilterOptionsAdapter;
import com.belrelia.sdk.ui.utilities.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/*
* ChangeTicketFilterOptionsActivity
*
* controlls all operation related to change filter option
*
* */

public class ChangeTicketFilterOptionsActivity extends FlashSeatsActivity {

    private ChangeTicketFilterOptionsAdapter ticketFilterOptionsAdapter;
    private ExpandableListView ticketFilterOptionsView;
    /**
     * Package-visible working copy; getTicketOptions returns the same object.
     */
    FindTicketOptions ticketOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fs_activity_change_ticket_filter_options);

        ticketOptions = (FindTicketOptions) FindTicketOptions.getInstance().clone();

        List<Section> originalSections = FindTicketOptions.getInstance().getSections();
        List<Section> sections = new ArrayList<>();

        // Sections are cloned one by one in the shared instance's order, so the copy's list lines
        // up with the original.
        for (Section section : originalSections) {
            sections.add(section.clone());
        }

        ticketOptions.setSections(sections);

        setUpUI();
        setUpListView();
        setTrackPageName("fs filter: all");
        setTrackPageType("fs purchase flow");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_ticket_filter, menu);
        return true;
    }

    /**
     * The close item finishes without copying anything back, so the list screen keeps its current
     * filters; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.filter_ticket_options_close) {
            // Close current activity back to available tickets activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpUI() {

        Button applyFilterButton = (Button) findViewById(R.id.btnApplyFilter);
        if (applyFilterButton != null) {
            applyFilterButton.setOnClickListener(btnApplyFilterOnClickListener);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColor(getResources(), R.color.axsSdkQuinaryColor)));
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_filter);
        }

        // setStatusBarColor exists only from API level 21, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Status bar must not be translucent for its color to be applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Window draws the system bar backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ColorUtils.getColor(getResources(), R.color.axsSdkQuinaryColor));
        }

    }

    private void setUpListView() {

        ticketFilterOptionsView = (ExpandableListView) findViewById(R.id.filterOptionsList);
        ticketFilterOptionsAdapter = new ChangeTicketFilterOptionsAdapter(this);
        ticketFilterOptionsView.setAdapter(ticketFilterOptionsAdapter);

        // Expand the first group; expanding any group collapses the others.
        selectGroup(0, true);

        ticketFilterOptionsView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                selectGroup(groupPosition, false);
            }
        });

    }

    // Copies the edited options back to the shared instance and closes the screen.
    final View.OnClickListener btnApplyFilterOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Only these three values are copied back; everything else on the copy is discarded
            // when the screen finishes.
            FindTicketOptions.getInstance().setSelectedQuantity(ticketOptions.getSelectedQuantity());

            FindTicketOptions.getInstance().setSelectedPrice(ticketOptions.getSelectedPrice());

            FindTicketOptions.getInstance().setSections(ticketOptions.getSections());

            // Finishing returns to the list screen, whose onResume rebuilds from the values just
            // written.
            finish();

        }
    };

    // Utility methods

    public FindTicketOptions getTicketOptions() {
        return ticketOptions;
    }


    /**
     * Walks group indices 0 to 2 and collapses every group except groupPosition. With
     * isFromListener true it also expands groupPosition; the expand callback passes false because
     * that group is already opening. For example, expanding group 2 collapses groups 0 and 1.
     */
    private void selectGroup(int groupPosition, boolean isFromListener) {

        for (int i = 0; i < 3; i++) {

            if (i == groupPosition) {
                if (isFromListener == true)
                    ticketFilterOptionsView.expandGroup(i);
            } else
                ticketFilterOptionsView.collapseGroup(i);

        }
    }
}
