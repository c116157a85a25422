/*
 * Feeds a list of RecordedRule items to a RecyclerView, one row per rule showing its id, name,
 * type and time. Each holder looks up its four text views once in its constructor and reuses them
 * on every bind. setRules swaps the whole list, asks the view to redraw and then reports the new
 * size to the LogCountListener. The constructor does not report a count.
 */
package com.bridania.master.developer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RuleLogAdapter extends RecyclerView.Adapter {

    private List<RecordedRule> rules;
    private Context context;
    private LogCountListener countListener;

    public RuleLogAdapter(Context context, List<RecordedRule> rules, LogCountListener listener) {
        this.rules = rules;
        this.context = context;
        this.countListener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                          final int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.developer_view_log_list_item, parent, false);
        return new RuleLogViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                       final int position) {
        RuleLogViewHolder vh = (RuleLogViewHolder) holder;
        RecordedRule rule = rules.get(position);

        // Concatenating with an empty string turns the long into text, so setText(int) does not
        // take it as a resource id. The type shows its constant name, such as geo.
        vh.ruleIdView.setText(rule.ruleId + "");
        vh.ruleNameView.setText(rule.ruleName);
        vh.ruleTypeView.setText(rule.ruleType.toString());

        DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        // Multiplying by 1000 treats the stored value as epoch seconds, so 1,500,000,000 becomes
        // 1,500,000,000,000 ms before it is formatted with a short date and medium time in the
        // default locale.
        String dateStamp = timeFormat.format(new Date((rule.timestamp * 1000))); //timestamps in epoch are seconds, java times are in ms
        vh.ruleTimeView.setText(dateStamp);
    }

    @Override
    public final int getItemCount() {
        return rules.size();
    }

    public final void setRules(final List<RecordedRule> rules) {
        this.rules = rules;
        this.notifyDataSetChanged();
        // Runs after notifyDataSetChanged, so the listener gets the size of the new list. The
        // listener must not be null here.
        countListener.onCountChanged(getItemCount());
    }

    public static final class RuleLogViewHolder extends RecyclerView.ViewHolder {

        public TextView ruleIdView;
        public TextView ruleNameView;
        public TextView ruleTypeView;
        public TextView ruleTimeView;

        public RuleLogViewHolder(final View view) {
            super(view);
            ruleIdView = (TextView) view.findViewById(R.id.developer_view_logs_ruleId_value);
            ruleNameView = (TextView) view.findViewById(R.id.developer_view_logs_ruleName_value);
            ruleTypeView = (TextView) view.findViewById(R.id.developer_view_logs_ruleType_value);
            ruleTimeView = (TextView) view.findViewById(R.id.developer_view_logs_ruleTime_value);
        }
    }

    public interface LogCountListener {
        void onCountChanged(int count);
    }
}
