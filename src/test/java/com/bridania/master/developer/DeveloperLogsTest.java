package com.bridania.master.developer;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.proximity.ProximityTestSupport;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Proximity rule logs: rows RecordedRule.save() stores in RecordedRuleObject, listed and filtered by the logs screen. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperLogsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
    }

    private static RecordedRule record(long ruleId, String name, String typeLabel, long timestamp) {
        RecordedRule rule = new RecordedRule();
        rule.ruleId = ruleId;
        rule.ruleName = name;
        rule.ruleType = RecordedRule.RuleType.fromLabel(typeLabel);
        rule.timestamp = timestamp;
        rule.save();
        return rule;
    }

    /** The rule name and type shown in row {@code position}, as the adapter binds them. */
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        RuleLogAdapter.RuleLogViewHolder row = (RuleLogAdapter.RuleLogViewHolder) holder;
        return row.ruleNameView.getText() + "/" + row.ruleTypeView.getText();
    }

    @Test
    public void logsScreenListsRecordedRulesNewestFirstAndFiltersByType() throws Exception {
        record(5, "Gate", "Beacon", 1490000000L);
        record(6, "Stage", "Geofence", 1490000100L);
        record(7, "Bar", "beacon", 1490000200L);

        // The developer view's presence page opens the logs.
        DeveloperViewActivity host = Robolectric.buildActivity(DeveloperViewActivity.class).setup().get();
        host.findViewById(R.id.presence_details_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.presence_details_beacon_logs_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.logs_recycler_view);
        ProximityTestSupport.await(() -> list.getAdapter().getItemCount() == 3); // the logs load in the background

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", ((TextView) host.findViewById(R.id.developer_view_log_count_value_text_view)).getText().toString());
        assertEquals("Bar/beacon", row(list, 0));
        assertEquals("Gate/beacon", row(list, 2));

        host.findViewById(R.id.logs_toolbar_filter_button_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeveloperViewLogsFilterDialogFragment dialog = (DeveloperViewLogsFilterDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(DeveloperViewLogsFilterDialogFragment.class.getSimpleName());
        ((RadioButton) dialog.getView().findViewById(R.id.rule_type_radio_button)).performClick();
        ((RadioButton) dialog.getView().findViewById(R.id.beacon_type_radio_button)).setChecked(true);
        dialog.getView().findViewById(R.id.filter_logs_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bar/beacon", row(list, 0));
        assertEquals("Gate/beacon", row(list, 1));
    }

    @Test
    public void savingAgainUpdatesTheRowAndQueriesMatchIdAndTimeRange() {
        RecordedRule first = record(11, "Entrance", "Garmevel", 1490000000L);
        record(12, "Exit", "Geofence", 1490000500L);
        first.ruleName = "Main entrance";
        first.save();

        List<RecordedRule> byIds = RecordedRuleQueries.getRulesByIds(new long[]{11, 12});
        assertEquals(2, byIds.size());
        assertEquals("Exit", byIds.get(0).ruleName);
        assertEquals("Main entrance", byIds.get(1).ruleName);
        assertEquals(RecordedRule.RuleType.garmevel, byIds.get(1).ruleType);

        List<RecordedRule> inRange = new com.raizlabs.android.dbflow.d.a.o().a(RecordedRule.class)
                .a(RecordedRuleColumns.timestampColumn.c(1490000400L))
                .a(RecordedRuleColumns.timestampColumn.d(1490000600L))
                .b();
        assertEquals(1, inRange.size());
        assertEquals(12, inRange.get(0).ruleId);
    }
}
