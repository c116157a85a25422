/*
 * Shows a list with a single linked-account row: when logged in it holds the row title and the
 * stored email joined by a comma, and otherwise only the not-linked title. Swiping a row left
 * starts the one account action that fits the state. A logged-in user is asked to confirm
 * unlinking. A logged-out user is sent to sign-in with a handler that rewrites the row afterwards.
 * The values list is shared with the adapter: each change clears and refills it, then notifies the
 * adapter.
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

public class LinkedAccountsActivity extends BaseActivity {

    private static final String IS_SETTINGS_FLOW = "isSettingsFlow";
    private LinkedAccountsAdapter linkedAccountAdapter;
    private RecyclerView linkedAccountsList;
    /**
     * Backing list given to the adapter; it is changed in place and never replaced, so the adapter
     * keeps seeing updates.
     */
    private ArrayList<String> values;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Written by onSwiped and onChildDraw; the unlink dialog's cancel button uses it to redraw the
     * swiped row.
     */
    private int currentItemPosition = 0;
    /**
     * Adapter position for which a swipe triggers nothing and no red background is drawn.
     */
    private static final int SWIPE_TO_LEFT_POSITION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.getInstance().trackPageView("linked accounts page");

        setContentView(R.layout.activity_linked_accounts);
        setUpListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_linked_accounts, menu);
        return true;
    }

    private void setUpListView() {
        linkedAccountsList = (RecyclerView) findViewById(android.R.id.list);
        values = new ArrayList<String>();
        if(UserPreference.getInstance().isUserLoggedIn()) {
            values.add(getResources().getString(R.string.title_row_my_accounts)+","+UserPreference.getInstance().getEmail());
        } else {
            values.add(getResources().getString(R.string.title_row_linked_account));
        }

        linkedAccountsList.setLayoutManager(new LinearLayoutManager(this));
        linkedAccountAdapter = new LinkedAccountsAdapter(this, values);
        linkedAccountsList.setAdapter(linkedAccountAdapter);
        // Drag directions of 0 turn off moving rows; only left swipes are detected.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override


            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                currentItemPosition = viewHolder.getAdapterPosition();
                // Example: a swipe at position 0 unlinks when logged in and opens sign-in when
                // logged out, while a swipe at position 1 does neither.
                if(currentItemPosition!=SWIPE_TO_LEFT_POSITION) {
                if (UserPreference.getInstance().isUserLoggedIn()) {
                        unlinkAccount();
                }

                else {
                        Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                        intent.putExtra(IS_SETTINGS_FLOW, true);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not from this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The handler is stored statically on SignInActivity and set before
                        // sign-in starts. When called, it replaces the row with the logged-in
                        // title and email.
                        SignInActivity.setLinkedAccountHandler(new LinkedAccountHandler() {
                            @Override
                            public void refreshListData() {
                                values.clear();
                                values.add(getApplicationContext().getResources().getString(R.string.title_row_my_accounts)+","+UserPreference.getInstance().getEmail());
                                linkedAccountAdapter.notifyDataSetChanged();
                            }
                        });
                        getApplicationContext().startActivity(intent);

                }
                }
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                currentItemPosition = viewHolder.getAdapterPosition();
                // The red background is drawn only while logged in, during a swipe, and off the
                // excluded position; super.onChildDraw is called only in that branch.
                if (UserPreference.getInstance().isUserLoggedIn() && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && currentItemPosition!=SWIPE_TO_LEFT_POSITION) {
                    View itemView = viewHolder.itemView;
                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(android.R.color.holo_red_light));
                    Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_remove_circle_white_24dp);
                    // Integer division centres the icon vertically: a 144-pixel row with a
                    // 48-pixel icon gives 72 - 24 = 48.
                    float height = (itemView.getHeight() / 2) - (icon.getHeight() / 2);
                    float width = icon.getWidth();
                    // dX is negative on a left swipe, so the rectangle grows from the row's right
                    // edge as the row moves left.
                    c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                    // The icon's left edge sits its own width plus 96 pixels in from the row's
                    // right edge.
                    c.drawBitmap(icon, itemView.getRight() - width - 96, itemView.getTop() + height, null);
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(linkedAccountsList);
    }

    /**
     * The message is the alert text followed directly by the stored email.
     */
    public void unlinkAccount() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_unlink_account_alert))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.title_unlink_account_message)+UserPreference.getInstance().getEmail())
                .setPositiveButton(getResources().getString(R.string.title_unlink_account_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsManager.getInstance().trackAction("linked accounts page", "tapped", "unlink_account");
                        // The row is reset to the not-linked title before logout is called.
                        values.clear();
                        values.add(getResources().getString(R.string.title_row_linked_account));
                        linkedAccountAdapter.notifyDataSetChanged();
                        AXSLoginManager.getInstance().logout();
                    }
                }).setNegativeButton(getResources().getString(R.string.button_title_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    // Rebinding the swiped row puts it back in place after the user cancels.
                    linkedAccountAdapter.notifyItemChanged(currentItemPosition);

            }

        }).setIcon(R.drawable.ic_account_circle_black_24dp).show();
    }
}
