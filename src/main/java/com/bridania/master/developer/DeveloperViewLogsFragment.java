/*
 * Lists every recorded rule in a RecyclerView and keeps a count label in step with the adapter.
 * onCreateView builds a RuleLogAdapter with an empty list and starts loadRules, which fetches the
 * rules in an AsyncTask and hands them to the adapter on completion. The filter button opens
 * DeveloperViewLogsFilterDialogFragment with this fragment as its target, and that dialog replaces
 * the adapter's rules through the package-visible ruleLogAdapter field. While the fragment is
 * resumed, a PresenceClient listener reloads the full list whenever a rule is added.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.proximity.presence.PresenceClient;
import com.bridania.master.util.AppUtils;
import com.raizlabs.android.dbflow.d.a.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the recorded rule logs
 *
 */
public class DeveloperViewLogsFragment extends BaseFragment {

    private RecyclerView logsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Package-private so the filter dialog can reach it through getTargetFragment and swap its
     * rules.
     */
    RuleLogAdapter ruleLogAdapter;
    private TextView logCountValueText;
    private Toolbar toolbar;
    String logTag = DeveloperViewLogsFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.developer_view_logs_fragment, container, false);

        logsRecyclerView = (RecyclerView) rootView.findViewById(R.id.logs_recycler_view);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        logsRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        List<RecordedRule> rules = new ArrayList<>();

        ruleLogAdapter = new RuleLogAdapter(getActivity().getApplicationContext(), rules, new RuleLogAdapter.LogCountListener() {
            @Override
            public void onCountChanged(int size) {
                // Both null checks matter: the label exists only after onViewCreated, and any call
                // made before the adapter field is assigned is skipped.
                if (logCountValueText != null && ruleLogAdapter != null) {
                    logCountValueText.setText(String.valueOf(size));
                }
            }
        });

        logsRecyclerView.setAdapter(ruleLogAdapter);

        // Started before onViewCreated binds logCountValueText, which is why onPostExecute checks
        // the label for null.
        loadRules();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logCountValueText = (TextView) view.findViewById(R.id.developer_view_log_count_value_text_view);

        toolbar = (Toolbar) view.findViewById(R.id.developer_view_logs_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The back arrow is tinted with the nav bar text color before it becomes the toolbar's up
        // indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);

        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setClickListeners(R.id.logs_toolbar_filter_button_container);

        // Registered here for the first display, and again in onResume because onPause clears it.
        registerProximityListener();
    }


    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.logs_toolbar_filter_button_container) {

            DialogFragment logsFilterDialogFragment = new DeveloperViewLogsFilterDialogFragment();
            // The dialog's onCreate relies on this target to find ruleLogAdapter; request code 0
            // is not read anywhere here.
            logsFilterDialogFragment.setTargetFragment(this, 0);

            logsFilterDialogFragment.show(getFragmentManager(), DeveloperViewLogsFilterDialogFragment.class.getSimpleName());

        } else {
            super.onClick(view);
        }
    }

    private void loadRules() {

        // This is a raw AsyncTask: doInBackground returns the list, and onPostExecute receives it
        // as Object and casts it back.
        AsyncTask getData = new AsyncTask() {
            @Override
            protected List<RecordedRule> doInBackground(Object[] params) {
                List<RecordedRule> rules = new o()
                        .a(RecordedRule.class)
                        .a(RecordedRuleColumns.idColumn)
                        .b();
                return rules;
            }

            @Override
            protected void onPostExecute(Object o) {
                List<RecordedRule> ruleList = (List<RecordedRule>)o;
                super.onPostExecute(ruleList);

                // An empty result leaves the adapter and label unchanged. Otherwise the label is
                // written directly from getItemCount as well.
                if (ruleList.size() > 0){
                    ruleLogAdapter.setRules(ruleList);
                    ruleLogAdapter.notifyDataSetChanged();
                    if (logCountValueText != null) {
                        logCountValueText.setText(ruleLogAdapter.getItemCount() + "");
                    }
                }
            }
        };

        AppUtils.executeAsyncTask(getData, new Object[0]);
    }

    private void registerProximityListener() {
        PresenceClient.setListener(new PresenceClient.RuleListener() {
            @Override
            public void onRuleAdded() {
                // Each added rule reloads the full list, which replaces any filtered set the
                // dialog put in the adapter.
                loadRules();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        registerProximityListener();
    }

    @Override
    public void onPause() {
        // Cleared before the fragment leaves the foreground, so added rules trigger no new reloads
        // while it is paused.
        PresenceClient.setListener(null);
        super.onPause();
    }
}
