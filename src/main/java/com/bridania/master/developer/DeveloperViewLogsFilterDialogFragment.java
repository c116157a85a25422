/*
 * Lets the user narrow the rule log list shown by DeveloperViewLogsFragment by rule ID, rule name,
 * rule type or a time window, and writes the result straight into that fragment's RuleLogAdapter.
 * onCreate takes the adapter from the target fragment, onViewCreated binds the widgets and click
 * listeners, and onClick runs the branch for whichever top-level radio button is checked. The time
 * branch relies on parseStartTime and parseEndTime, which return epoch milliseconds or a negative
 * code from -1 to -7 naming the first input rule broken, and each code is mapped to its own toast.
 * Whenever a search runs, it replaces the adapter's rules and closes the dialog, even when it
 * finds nothing.
 */
package com.bridania.master.developer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.AppUtils;
import com.raizlabs.android.dbflow.d.a.o;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialog for filtering the recorded rule logs
 *
 */
public class DeveloperViewLogsFilterDialogFragment extends BaseDialogFragment {

    /**
     * Four top-level choices (ID, name, time, type) pick which filter runs; clicking one of them
     * makes onClick clear the other three.
     */
    private RadioButton ruleIdRadioButton;
    private RadioButton ruleTypeRadioButton;
    /**
     * These three sub-choices are read only when ruleTypeRadioButton is checked, and onClick tests
     * them in the order beacon, garmevel, geofence.
     */
    private RadioButton beaconTypeRadioButton;
    private RadioButton garmevelTypeRadioButton;
    private RadioButton geofenceTypeRadioButton;
    private RadioButton ruleNameRadioButton;
    private RadioButton ruleTimeRadioButton;
    /**
     * The hour, minute and date fields feed parseStartTime and parseEndTime; a typed date is
     * expected as MM/dd/yyyy, exactly ten characters.
     */
    private EditText ruleIdEditText;
    private EditText ruleNameEditText;
    private EditText ruleStartHourEditText;
    private EditText ruleStartMinuteEditText;
    private EditText ruleStartDateEditText;
    private EditText ruleEndHourEditText;
    private EditText ruleEndMinuteEditText;
    private EditText ruleEndDateEditText;
    public String logTag = DeveloperViewLogsFilterDialogFragment.class.getSimpleName();
    /**
     * This is the same adapter instance the logs fragment displays, so setRules here changes that
     * list directly. It stays null if the target's field was null, and then the filter button does
     * nothing.
     */
    private RuleLogAdapter ruleLogAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must be a DeveloperViewLogsFragment set through setTargetFragment.
        // Any other type throws ClassCastException, and a missing target throws
        // NullPointerException. The reference is read only once, here.
        ruleLogAdapter = ((DeveloperViewLogsFragment)getTargetFragment()).ruleLogAdapter; //todo: check what target is on orientation change
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.developer_view_logs_filter_dialog_fragment, container, false);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets its content view, so it is applied to
        // the freshly created dialog before the inflated layout is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);    // remove title bar

        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Define UI elements
        ruleIdRadioButton = (RadioButton) view.findViewById(R.id.rule_id_radio_button);
        ruleNameRadioButton = (RadioButton) view.findViewById(R.id.rule_name_radio_button);
        ruleTimeRadioButton = (RadioButton) view.findViewById(R.id.rule_time_radio_button);
        ruleTypeRadioButton = (RadioButton) view.findViewById(R.id.rule_type_radio_button);
        beaconTypeRadioButton = (RadioButton) view.findViewById(R.id.beacon_type_radio_button);
        garmevelTypeRadioButton = (RadioButton) view.findViewById(R.id.garmevel_type_radio_button);
        geofenceTypeRadioButton = (RadioButton) view.findViewById(R.id.geofence_type_radio_button);

        ruleIdEditText = (EditText) view.findViewById(R.id.rule_id_edit_text);
        ruleNameEditText = (EditText) view.findViewById(R.id.rule_name_edit_text);
        ruleStartHourEditText = (EditText) view.findViewById(R.id.rule_start_hour_edit_text);
        ruleStartMinuteEditText = (EditText) view.findViewById(R.id.rule_start_minute_edit_text);
        ruleStartDateEditText = (EditText) view.findViewById(R.id.rule_start_date_edit_text);
        ruleEndHourEditText = (EditText) view.findViewById(R.id.rule_end_hour_edit_text);
        ruleEndMinuteEditText = (EditText) view.findViewById(R.id.rule_end_minute_edit_text);
        ruleEndDateEditText = (EditText) view.findViewById(R.id.rule_end_date_edit_text);

        //Add OnClick listeners
        setClickListeners(R.id.filter_logs_btn);
        // Listeners go only to the filter button, the four top-level radio buttons and the
        // container; the three type sub-buttons never pass through onClick.
        setClickListeners(R.id.rule_id_radio_button);
        setClickListeners(R.id.rule_name_radio_button);
        setClickListeners(R.id.rule_time_radio_button);
        setClickListeners(R.id.rule_type_radio_button);
        // Tapping the background container hides the soft keyboard that the text fields open.
        setClickListeners(R.id.logs_filter_dialog_fragment_container);

    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.filter_logs_btn) {
            // Starts empty so that every searching branch has a list to hand to the adapter.
            List<RecordedRule> rules = new ArrayList<>();

            // Without an adapter the filter button does nothing: there is no search, no toast, and
            // the dialog stays open.
            if (ruleLogAdapter != null){

                if (ruleIdRadioButton.isChecked()){

                    if (ruleIdEditText.getText() != null){

                        // The ID text must parse as a single int. '12' reaches parseLongArray, but
                        // '12,13' or an empty field fails, shows the integer toast and leaves the
                        // dialog open.
                        if (isInteger(ruleIdEditText.getText().toString())){

                            String idString = ruleIdEditText.getText().toString();
                            // parseLongArray receives the same text that passed isInteger, and its
                            // array is the only input to getRulesByIds.
                            long[] ruleIds = AppUtils.parseLongArray(idString);
                            rules = RecordedRuleQueries.getRulesByIds(ruleIds);

                            if (rules.size() > 0){

                                ruleLogAdapter.setRules(rules);
                                dismiss();

                            } else {

                                // An empty result still replaces the adapter's rules, so the log
                                // list is cleared instead of keeping the previous set. The dialog
                                // closes after the toast.
                                ruleLogAdapter.setRules(rules);
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.no_logs_found,
                                        Toast.LENGTH_SHORT).show();

                                dismiss();

                            }

                        } else {

                            // A non-integer ID keeps the dialog open so the text can be corrected.
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.use_integers_toast,
                                    Toast.LENGTH_SHORT).show();

                        }

                    }

                } else if (ruleNameRadioButton.isChecked()){

                    if (ruleNameEditText.getText() != null){

                        // The name is used exactly as typed, with no trimming or empty check, and
                        // is passed to nameColumn in the chain whose result replaces the adapter's
                        // rules.
                        String ruleName = ruleNameEditText.getText().toString();

                        rules = new o()
                                .a(RecordedRule.class)
                                .a(RecordedRuleColumns.nameColumn.a(ruleName))
                                .a(RecordedRuleColumns.idColumn)
                                .b();

                        if (rules.size() > 0){

                            ruleLogAdapter.setRules(rules);
                            dismiss();

                        } else {

                            ruleLogAdapter.setRules(rules);
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.no_logs_found,
                                    Toast.LENGTH_SHORT).show();

                            dismiss();

                        }

                    }

                } else if (ruleTypeRadioButton.isChecked()){

                    // If the type choice is checked but none of its three sub-choices are, only
                    // the no-filter toast appears and the dialog stays open.
                    if (beaconTypeRadioButton.isChecked() ||
                            garmevelTypeRadioButton.isChecked() ||
                            geofenceTypeRadioButton.isChecked()){

                        // When more than one sub-choice is checked, the first one in beacon,
                        // garmevel, geo order wins.
                        if (beaconTypeRadioButton.isChecked()){

                            rules = RecordedRuleQueries.getRulesByType(RecordedRule.RuleType.beacon);

                            if (rules.size() > 0){

                                ruleLogAdapter.setRules(rules);
                                dismiss();

                            } else {

                                ruleLogAdapter.setRules(rules);
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.no_logs_found,
                                        Toast.LENGTH_SHORT).show();

                                dismiss();

                            }

                        } else if(garmevelTypeRadioButton.isChecked()){

                            rules = RecordedRuleQueries.getRulesByType(RecordedRule.RuleType.garmevel);

                            if (rules.size() > 0){

                                ruleLogAdapter.setRules(rules);
                                dismiss();

                            } else {

                                ruleLogAdapter.setRules(rules);
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.no_logs_found,
                                        Toast.LENGTH_SHORT).show();

                                dismiss();

                            }

                        } else {

                            rules = RecordedRuleQueries.getRulesByType(RecordedRule.RuleType.geo);
                            if (rules.size() > 0){

                                ruleLogAdapter.setRules(rules);
                                dismiss();

                            } else {

                                ruleLogAdapter.setRules(rules);
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.no_logs_found,
                                        Toast.LENGTH_SHORT).show();

                                dismiss();

                            }

                        }

                    } else {

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.no_filter_item_checked,
                                Toast.LENGTH_SHORT).show();

                    }

                } else if (ruleTimeRadioButton.isChecked()) {


                    // Both bounds are parsed before either one is checked, so each holds its own
                    // millisecond value or error code.
                    long startTimeLong = parseStartTime();
                    long endTimeLong = parseEndTime();

                    // One toast is shown, picked by testing the codes in order from -1 to -7
                    // across both bounds, not by which bound failed. For example, a start giving
                    // -3 and an end giving -1 shows the integer toast.
                    if (startTimeLong == -1 || endTimeLong == -1){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_integers_toast,
                                Toast.LENGTH_SHORT).show();

                    } else if (startTimeLong == -2 || endTimeLong == -2){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_24_hour_toast,
                                Toast.LENGTH_SHORT).show();

                    } else if (startTimeLong == -3 || endTimeLong == -3){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_60_minutes_toast,
                                Toast.LENGTH_SHORT).show();

                    } else if (startTimeLong == -4 || endTimeLong == -4){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_date_format_toast,
                                Toast.LENGTH_SHORT).show();

                    } else if (startTimeLong == -5 || endTimeLong == -5){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_12_months_toast,
                                Toast.LENGTH_SHORT).show();

                    } else if (startTimeLong == -6|| endTimeLong == -6){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_31_days_toast,
                                Toast.LENGTH_SHORT).show();

                    } else if (startTimeLong == -7 || endTimeLong == -7){

                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.use_relevant_year_toast,
                                Toast.LENGTH_SHORT).show();

                    } else {

                        // Both bounds are reduced from milliseconds to whole seconds by integer
                        // division before they reach timestampColumn. For example, 1489590000999
                        // becomes 1489590000.
                        long startTimestamp = startTimeLong / 1000;
                        long endTimestamp = endTimeLong / 1000;

                        // Start seconds go through timestampColumn.c and end seconds through
                        // timestampColumn.d. The resulting list replaces the adapter's rules, as
                        // in the other branches.
                        rules = new o()
                                .a(RecordedRule.class)
                                .a(RecordedRuleColumns.timestampColumn.c(startTimestamp))
                                .a(RecordedRuleColumns.timestampColumn.d(endTimestamp))
                                .a(RecordedRuleColumns.idColumn)
                                .b();

                        if (rules.size() > 0){

                            ruleLogAdapter.setRules(rules);
                            dismiss();

                        } else {

                            ruleLogAdapter.setRules(rules);
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.no_logs_found,
                                    Toast.LENGTH_SHORT).show();

                            dismiss();

                        }

                    }

                } else {

                    // This branch is reached when no top-level choice is checked, and the dialog
                    // stays open.
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.no_filter_item_checked,
                            Toast.LENGTH_SHORT).show();

                }
            }

        } else if (id == R.id.rule_id_radio_button) {

            // Each top-level radio button clears the other three itself, so after a click only the
            // clicked one remains checked.
            ruleNameRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);

        } else if (id == R.id.rule_name_radio_button) {

            ruleIdRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);

        } else if (id == R.id.rule_time_radio_button) {

            ruleNameRadioButton.setChecked(false);
            ruleIdRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);

        } else if (id == R.id.rule_type_radio_button) {

            ruleNameRadioButton.setChecked(false);
            ruleIdRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);

        } else if (id == R.id.logs_filter_dialog_fragment_container) {

             // The tapped view's window token identifies the dialog window to
             // hideSoftInputFromWindow; flag 0 adds no extra hide conditions.
             InputMethodManager imm = (InputMethodManager)getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } else {
            // Any other id falls through to BaseDialogFragment's handling.
            super.onClick(view);
        }

    }

    /**
     * Parse data from start hour, start minute, and start date and return a timestamp
     */
    private long parseStartTime(){

        // Each broken rule returns its code at once, so later fields are not examined. The codes
        // are: -1 non-integer text, -2 hour outside 0-23, -3 minute outside 0-59, -4 date not ten
        // characters or unparsable, -5 month outside 1-12, -6 day outside 1-31, -7 year outside
        // 2016-2099.
        long timestamp = -1;
        // The pattern matches the string built below (hour, minute, then the MM/dd/yyyy date,
        // joined by hyphens) and is parsed in the default locale and time zone.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());

        String startHour = ruleStartHourEditText.getText().toString();
        String startMinute = ruleStartMinuteEditText.getText().toString();
        String startDate = ruleStartDateEditText.getText().toString();

        // An empty hour means the start of the day, 00.
        if (startHour.matches("")){

            startHour = "00";

        } else {

            if (isInteger(startHour)){

                // A single digit is zero-padded to fit HH, so '7' becomes '07'. One digit can't be
                // out of range, so only longer text is range-checked, and '-1' gives -2.
                if (startHour.length() == 1){

                    startHour = "0" + startHour;

                } else if(Integer.valueOf(startHour) < 0 || Integer.valueOf(startHour) > 23) {

                    return -2;

                }

            } else {

                return -1;

            }

        }

        // An empty minute means 00, so a blank hour and minute start at midnight.
        if (startMinute.matches("")){

            startMinute = "00";

        } else {

            if (isInteger(startMinute)){

                if (startMinute.length() == 1){

                    startMinute = "0" + startMinute;

                } else if(Integer.valueOf(startMinute) < 0 || Integer.valueOf(startMinute) > 59) {

                    return -3;

                }

            } else {

                return -1;

            }

        }

        // With no date, TimeUtils.getFestivalDate() supplies the day, formatted as MM/dd/yyyy so
        // it fits the pattern.
        if (startDate.matches("")){

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            startDate = dateFormat.format(TimeUtils.getFestivalDate());

        } else {

            // A typed date such as '03/15/2017' must be exactly ten characters; anything else
            // returns -4. Month, day and year are read from positions 0-1, 3-4 and 6-9. The
            // characters between them are not checked here, but they must be '/' for the parse
            // below to succeed.
            if (startDate.length() == 10) {

                if (isInteger(startDate.substring(0,2))
                        && isInteger(startDate.substring(3, 5))
                        && isInteger(startDate.substring(6, 10))) {

                    String month = startDate.substring(0,2);
                    String day = startDate.substring(3, 5);
                    String year = startDate.substring(6, 10);

                    // Day 31 is accepted for every month here. The ranges are checked in the order
                    // month, day, year, so '13/40/1999' yields -5.
                    if(Integer.valueOf(month) > 0 && Integer.valueOf(month) <= 12) {

                        if (Integer.valueOf(day) > 0 && Integer.valueOf(day) <= 31) {

                            if (Integer.valueOf(year) < 2016 || Integer.valueOf(year) > 2099){

                                return -7;

                            }

                        } else {

                            return -6;

                        }

                    } else {

                        return -5;

                    }

                } else {
                    return -1;
                }

            } else {

                return -4;

            }

        }

        // Example: hour '7', an empty minute and '03/15/2017' give '07-00-03/15/2017'.
        String fullDataTimeString = startHour + "-" + startMinute + "-" + startDate;


        // Any parse failure, such as a wrong separator in the date, is reported as -4, the same
        // code as a wrong date length.
        try {
            Date date = timestampFormat.parse(fullDataTimeString);
            timestamp = date.getTime();
        } catch (Exception e){
            return -4;
        }


        return timestamp;

    }

    /**
     * Parse data from end hour, end minute, and end date and return a timestamp
     */
    private long parseEndTime(){

        // Uses the same checks and error codes as parseStartTime; only the defaults differ, so
        // blank fields fall at the end of the day instead of its start.
        long timestamp = -1;
        SimpleDateFormat timestampFormat = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());

        String endHour = ruleEndHourEditText.getText().toString();
        // the raw hour input decides the default minute below
        String endHourInput = endHour;
        String endMinute = ruleEndMinuteEditText.getText().toString();
        String endDate = ruleEndDateEditText.getText().toString();

        // An empty hour defaults to 23, the last hour of the day.
        if (endHour.matches("")){

            endHour = "23";

        } else {

            if (isInteger(endHour)){

                if (endHour.length() == 1){

                    endHour = "0" + endHour;

                } else if(Integer.valueOf(endHour) < 0 || Integer.valueOf(endHour) > 23) {

                    return -2;

                }

            } else {

                return -1;

            }

        }

        // A blank hour and blank minute give 23:59. A typed hour with a blank minute gives the
        // start of that hour, so '18' and '' give 18:00, not 18:59.
        if (endMinute.matches("")){

            if (endHourInput.matches("")){

                endMinute = "59";

            } else {

                endMinute = "00";

            }

        } else {

            if (isInteger(endMinute)){

                if (endMinute.length() == 1){

                    endMinute = "0" + endMinute;

                } else  if(Integer.valueOf(endMinute) < 0 || Integer.valueOf(endMinute) > 59) {

                    return -3;

                }

            } else {

                return -1;

            }

        }

        // A blank end date also falls on the festival date, so leaving both dates blank gives a
        // window within that one day.
        if (endDate.matches("")){

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            endDate = dateFormat.format(TimeUtils.getFestivalDate());

        } else {

            if (endDate.length() == 10) {

                if (isInteger(endDate.substring(0,2))
                        && isInteger(endDate.substring(3, 5))
                        && isInteger(endDate.substring(6, 10))){

                    String month = endDate.substring(0,2);
                    String day = endDate.substring(3, 5);
                    String year = endDate.substring(6, 10);

                    if(Integer.valueOf(month) > 0 && Integer.valueOf(month) <= 12) {

                        if (Integer.valueOf(day) > 0 && Integer.valueOf(day) <= 31) {

                            if (Integer.valueOf(year) < 2016 || Integer.valueOf(year) > 2099){

                                return -7;

                            }

                        } else {

                            return -6;

                        }

                    } else {

                        return -5;

                    }

                } else {
                    return -1;
                }

            } else {

                return -4;

            }

        }

        // Example: an empty hour and minute with '03/15/2017' give '23-59-03/15/2017'.
        String fullDataTimeString = endHour + "-" + endMinute + "-" + endDate;


        try {
            Date date = timestampFormat.parse(fullDataTimeString);
            timestamp = date.getTime();
        } catch (Exception e){
            return -4;
        }


        return timestamp;

    }

    /**
     * Accepts any text Integer.parseInt takes, including a leading sign such as '-5' or '+5'.
     * Empty text, values beyond the int range and null all give false.
     */
    private static boolean isInteger(String string) {
        boolean result;

        try {
            Integer.parseInt(string);
            result = true;

        } catch (NumberFormatException | NullPointerException ex1) {
            result = false;
        }

        return result;
    }
}
