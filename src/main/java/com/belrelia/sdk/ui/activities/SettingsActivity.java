/*
 * Shows a one-row account list for settings and treats a left swipe on a row as the link or unlink
 * action. values holds a single entry: the my-accounts title and the user's email joined by a
 * comma when logged in, or the linked-account title otherwise. A swipe while logged in opens a
 * confirmation dialog that logs out and swaps the row back. A swipe while logged out starts
 * SignInActivity with the settings-flow extra and registers a static handler that SignInActivity
 * calls to switch the row to its logged-in form. onChildDraw paints a red background and a remove
 * icon under the swiped row, but only when logged in.
 */
package com.belrelia.sdk.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.managers.AXSLoginManager;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.adapters.LinkedAccountsAdapter;
import com.belrelia.sdk.ui.interfaces.LinkedAccountHandler;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {

    /**
     * Extra key that SignInActivity.handleFlow checks to choose the settings branch; both classes
     * must use the same string.
     */
    private static final String IS_SETTINGS_FLOW = "isSettingsFlow";

    /**
     * Adapter position whose swipes are ignored and never drawn; the single entry in values sits
     * at position 0 and is handled.
     */
    private static final int SWIPE_TO_LEFT_POSITION = 1;
    private RecyclerView linkedAccountsList;
    private LinkedAccountsAdapter linkedAccountAdapter;
    private ArrayList<String> values;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Position of the row last swiped or drawn; the dialog's cancel button rebinds this position.
     */
    private int currentItemPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("linked accounts page");
        setContentView(com.belrelia.sdk.ui.R.layout.activity_linked_accounts);

        setUpListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.belrelia.sdk.ui.R.menu.menu_linked_accounts, menu);

        return true;
    }

    /*
    Sets up the linked accounts list and its swipe handling
     */
    private void setUpListView() {

        linkedAccountsList = (RecyclerView) findViewById(android.R.id.list);
        values = new ArrayList();
        if (UserPreference.getInstance().isUserLoggedIn()) {
            // One string holds both the title and the email, split by a comma.
            values.add(getResources().getString(R.string.title_row_my_accounts) + "," + UserPreference.getInstance().getEmail());
        } else {
            values.add(getResources().getString(R.string.title_row_linked_account));
        }

        linkedAccountsList.setLayoutManager(new LinearLayoutManager(this));
        linkedAccountAdapter = new LinkedAccountsAdapter(this, values);

        linkedAccountsList.setAdapter(linkedAccountAdapter);
        ItemTouchHelper.SimpleCallback callback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        currentItemPosition = viewHolder.getAdapterPosition();
                        if (currentItemPosition != SWIPE_TO_LEFT_POSITION) {
                            if (UserPreference.getInstance().isUserLoggedIn()) {
                                unlinkAccount();
                            } else {
                                Intent signInIntent = new Intent(getApplicationContext(), SignInActivity.class);
                                signInIntent.putExtra(IS_SETTINGS_FLOW, true);
                                // Required because the activity is started from the application
                                // context, not from an activity.
                                signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // SignInActivity keeps this handler in a static field and calls it
                                // after sign-in; it rewrites values and refreshes this adapter.
                                SignInActivity.setLinkedAccountHandler(new LinkedAccountHandler() {
                                    @Override
                                    public void refreshListData() {
                                        values.clear();
                                        values.add(getApplicationContext().getResources().getString(R.string.title_row_my_accounts) + "," + UserPreference.getInstance().getEmail());
                                        linkedAccountAdapter.notifyDataSetChanged();
                                    }
                                });
                                getApplicationContext().startActivity(signInIntent);
                            }
                        }
                    }

                    //code to draw my account row background and remove image on swiping

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        currentItemPosition = viewHolder.getAdapterPosition();

                        if (UserPreference.getInstance().isUserLoggedIn()) {
                            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                                if (currentItemPosition != SWIPE_TO_LEFT_POSITION) {
                                    // Get RecyclerView item from the ViewHolder
                                    View itemView = viewHolder.itemView;

                                    Paint p = new Paint();
                                    p.setColor(getResources().getColor(android.R.color.holo_red_light));
                                    Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), com.belrelia.sdk.ui.R.drawable.ic_remove_circle_white_24dp);

                                    // Vertical offset that centres the icon in the row, in integer
                                    // pixels: a 150 px row and a 48 px icon give 75 - 24 = 51.
                                    float height = (itemView.getHeight() / 2) - (icon.getHeight() / 2);
                                    float width = icon.getWidth();

                                    // dX is negative on a left swipe, so this fills the uncovered
                                    // strip: right edge 1080 and dX -200 paint from 880 to 1080.
                                    c.drawRect((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom(), p);
                                    // The icon's right edge sits 96 px in from the row's right
                                    // edge.
                                    c.drawBitmap(icon, (float) itemView.getRight() - width - 96, (float) itemView.getTop() + height, null);
                                    // super.onChildDraw, which moves the row with the finger, is
                                    // reached only inside these three checks.
                                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                                }
                            }
                        }
                    }
                };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(linkedAccountsList);
    }

    /*
    Shows the unlink account dialog and unlinks the account on confirmation
     */
    public void unlinkAccount() {
        // With setCancelable(false), the dialog can only close through one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_unlink_account_alert))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.title_unlink_account_message) + UserPreference.getInstance().getEmail())
                .setPositiveButton(getResources().getString(R.string.title_unlink_account_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsManager.getInstance().trackAction("linked accounts page", "tapped", "unlink_account");
                        // The row switches to the logged-out title before logout runs.
                        values.clear();
                        values.add(getResources().getString(R.string.title_row_linked_account));
                        linkedAccountAdapter.notifyDataSetChanged();
                        AXSLoginManager.getInstance().logout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_title_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A swiped row stays swiped away; notifying the change rebinds it so it
                        // slides back into place.
                        linkedAccountAdapter.notifyItemChanged(currentItemPosition);
                    }
                })
                .setIcon(com.belrelia.sdk.ui.R.drawable.ic_account_circle_black_24dp).show();
    }
}
