/*
 * Shows linked accounts as rows built from "name,email" strings, with one extra footer row added
 * while the user is logged in. getItemCount and getItemViewType place that footer at the index
 * just past the list, and onCreateViewHolder builds the footer layout only if the login check
 * still holds at that moment. Tapping a row opens account details for a logged-in user. Otherwise
 * the tap starts sign-in and registers a callback that rewrites the shared list to a single
 * account row and redraws it.
 */
package com.belrelia.sdk.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.AccountInfoActivity;
import com.belrelia.sdk.ui.activities.SignInActivity;
import com.belrelia.sdk.ui.interfaces.LinkedAccountHandler;

import java.util.ArrayList;

/**
 * Adapter which represents the list of linked accounts
 */
public class LinkedAccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry is expected as "name,email". The list is the caller's own instance, and the
     * sign-in callback clears and refills it in place.
     */
    private final ArrayList<String> values;
    private final Context context;
    private static final String IS_SETTINGS_FLOW = "isSettingsFlow";
    /**
     * Account rows keep the adapter's default view type 0, so 1 marks only the footer.
     */
    private static final int FOOTER_VIEW = 1;

    public LinkedAccountsAdapter(Context context, ArrayList<String> values) {
        this.values = values;
        this.context = context;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView accountName;
        protected TextView accountEmail;

        public CustomViewHolder(View view) {
            super(view);
            // 0xFFFFFFFF is opaque white, applied to every account row.
            view.setBackgroundColor(0xFFFFFFFF);
            view.setOnClickListener(this);
            accountName = (TextView) view.findViewById(R.id.account_name);
            accountEmail = (TextView) view.findViewById(R.id.account_email);
        }

        @Override
        public void onClick(View view) {
            // Login state is read when the row is tapped, not when it was bound.
            if (UserPreference.getInstance().isUserLoggedIn()) {
                AnalyticsManager.getInstance().trackAction("linked accounts page", "tapped", "account_info");
                Intent intent = new Intent(context, AccountInfoActivity.class);
                context.startActivity(intent);

            } else {
                Intent intent = new Intent(context, SignInActivity.class);
                intent.putExtra(IS_SETTINGS_FLOW, true);
                // The handler is stored on SignInActivity before the activity starts, so it is
                // already in place when sign-in calls refreshListData.
                SignInActivity.setLinkedAccountHandler(new LinkedAccountHandler() {
                    @Override
                    public void refreshListData() {
                        // Replaces all rows with one entry: the localized title, a comma, then the
                        // signed-in email, which onBindViewHolder splits back into name and email.
                        values.clear();
                        values.add(context.getResources().getString(R.string.title_row_my_accounts)
                                + "," + UserPreference.getInstance().getEmail());
                        // Shows this holder's email at once; the notifyDataSetChanged rebind then
                        // sets email visibility for every row from the login state.
                        accountEmail.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                });
                context.startActivity(intent);
            }
        }
    }

    /**
     * Holder for the footer row shown after the accounts when the user is logged in.
     */
    public class CustomFooterViewHolder extends RecyclerView.ViewHolder {
        public CustomFooterViewHolder(View view) {
            super(view);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The footer type alone is not enough: when logged out, a footer position still gets a
        // normal account row.
        if (viewType == FOOTER_VIEW && UserPreference.getInstance().isUserLoggedIn()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.linked_account_footer, parent, false);
            viewHolder = new CustomFooterViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_row, parent, false);
            viewHolder = new CustomViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomViewHolder) {
            CustomViewHolder viewHolder = (CustomViewHolder) holder;
            String data = values.get(position);

            // split drops trailing empty parts, so "Home," yields an empty email and text without
            // a comma fills only the name. "A,b,c" shows name A and email b.
            String[] account = data.split(",");
            viewHolder.accountName.setText(account.length > 0 ? account[0] : "");
            viewHolder.accountEmail.setText(account.length > 1 ? account[1] : "");

            if (!UserPreference.getInstance().isUserLoggedIn()) {
                viewHolder.accountEmail.setVisibility(View.GONE);
            } else {
                viewHolder.accountEmail.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int size = values != null ? values.size() : 0;
        // Example: two accounts while logged in gives 3 rows, the last being the footer; logged
        // out gives 2.
        return UserPreference.getInstance().isUserLoggedIn() ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 entries, position 2 is the footer, and positions 0 and 1 get the default type 0.
        return (position == values.size()) ? FOOTER_VIEW : super.getItemViewType(position);
    }
}
