/*
 * Shows a contest registration form, checks it when continue is pressed, posts the entries as JSON
 * through ContestSignUpService, and then reports completion to the parent fragment through
 * SignUpCallback. onCreateView builds the gender spinner, whose listener keeps the gender field
 * current. onViewCreated takes the callback from getParentFragment and binds the inputs, so the
 * fragment is meant to be hosted as a child of a fragment that implements SignUpCallback. The skip
 * button is shown only when the host activity is a BaseOnboardingActivity; otherwise the continue
 * button gets weighted layout params.
 */
package com.bridania.master.contest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestSignUpFragment extends BaseFragment {

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText zipInput;
    private Spinner genderSpinner;
    private EditText ageInput;
    private CheckBox emailOptInBox;
    private CheckBox attendingBox;

    /**
     * Being static final, this is read from the account prefs once, when the class is initialised.
     * Later changes to the account index do not reach the JSON built below.
     */
    private static final int appId = PrefsRegistry.getAccountPrefs().index;
    /**
     * Holds the text of the spinner item last selected. It is set only by the listener in
     * onCreateView, so it stays null until that listener fires.
     */
    public String gender;

    public interface SignUpCallback {
        void onSuccess();
    }

    /**
     * Assigned only by onAttachFragment, and both the success path and the under-age dialog call
     * through it.
     */
    SignUpCallback callback;

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The cast fails with a ClassCastException naming the fragment when the parent does not
        // implement SignUpCallback.
        try {
            callback = (SignUpCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement Callback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contest_sign_up_fragment, container, false);

        Spinner spinner = (Spinner)view.findViewById(R.id.registration_gender);
        // Spinner entries come from R.array.gender_array. The first-item placeholder checked in
        // onClick must match that array's text.
        ArrayAdapter<CharSequence> adapter =  ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                gender = (String) parent.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called by hand with the parent fragment, because the callback comes from the parent and
        // not from a child being attached.
        onAttachFragment(getParentFragment());

        this.firstNameInput = (EditText)view.findViewById(R.id.registration_first_name);
        this.lastNameInput = (EditText)view.findViewById(R.id.registration_last_name);
        this.emailInput = (EditText)view.findViewById(R.id.registration_email);
        this.zipInput = (EditText)view.findViewById(R.id.registration_zip);
        this.genderSpinner = (Spinner)view.findViewById(R.id.registration_gender);
        this.ageInput = (EditText)view.findViewById(R.id.registration_age);
        this.emailOptInBox = (CheckBox)view.findViewById(R.id.registration_email_signup);
        this.attendingBox = (CheckBox)view.findViewById(R.id.registration_attending);

        // These params, with weight 2 and 10 px margins, are applied only when the skip button is
        // hidden.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = (float)2;
        params.setMargins(10, 10, 10, 10);

        FestButton skipButton = (FestButton)view.findViewById(R.id.registration_skip_btn);
        FestButton continueButton = (FestButton)view.findViewById(R.id.registration_continue_btn);
        setClickListeners(new int[]{R.id.registration_continue_btn});

        if(getActivity() instanceof BaseOnboardingActivity) {
            skipButton.setVisibility(View.VISIBLE);
            setClickListeners(new int[]{R.id.registration_skip_btn});
            //if not in onboarding, skip button should be hidden
        } else {
            skipButton.setVisibility(View.GONE);
            continueButton.setLayoutParams(params);
        }

        // The terms text is registered like the buttons. onClick below handles each of these three
        // ids and passes any other id to the base class.
        setClickListeners(new int[]{R.id.contest_terms_text});
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.registration_continue_btn) {
            String firstName = firstNameInput.getText().toString();
            String lastname = lastNameInput.getText().toString();
            String email = emailInput.getText().toString();
            String zip = zipInput.getText().toString();
            String gender = this.gender;
            String ageString = ageInput.getText().toString();
            boolean emailOpt = emailOptInBox.isChecked();
            boolean attending = attendingBox.isChecked();
            // A blank age field leaves age at 0, so both a blank field and a typed 0 hit the
            // blank-age error. Non-numeric text makes Integer.parseInt throw, and this method does
            // not catch it.
            int age = 0;

            if(!ageString.equals("")) {
                age = Integer.parseInt(ageString);
            }

            boolean isSuccess = true;
            hideKeyboard();

            // Checks run in order and stop at the first failure, so only one dialog shows per
            // press. A missing first name is reported before a bad email.
            if(TextUtils.isEmpty(firstName)) {
                showErrorDialog(R.string.registration_name_error);
                isSuccess = false;
            } else if (TextUtils.isEmpty(lastname)) {
                showErrorDialog(R.string.registration_name_error);
                isSuccess = false;
            } else if (!AppUtils.isValidEmail(email)) {
                showErrorDialog(R.string.registration_email_error);
                isSuccess = false;
            } else if (gender.equals("Select")) {
                showErrorDialog(R.string.registration_gender_error);
                isSuccess = false;
            } else if (age == 0) {
                showErrorDialog(R.string.registration_age_blank_error);
                isSuccess = false;
            } else if (age < PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_CONTEST_AGE_REQUIREMENT)) {

                AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
                builder.setMessage(R.string.registration_age_error);
                builder.setPositiveButton (R.string.general_ok, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onSuccess();
                    }
                });
                builder.show();

                isSuccess = false;
            }

            if(isSuccess) {
                // The age goes into the JSON as the typed string, not the parsed int.
                JSONObject finalJson = buildSignUpJson(firstName, lastname, email, zip, gender, ageString, emailOpt, attending);

                // On success the parent is notified. On failure a toast shows the message, and the
                // form stays open for another try.
                ContestSignUpService.send(getActivity(), finalJson, new ContestSignUpService.ResponseCallback2() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(String error) {
                        // Volley errors can carry no message, so a fixed text stands in to give
                        // the toast something to show.
                        if(error == null) {
                            error = "Unknown error";
                        }

                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }

                });
            }
        } else if (v.getId() == R.id.registration_skip_btn) {
            onClickSkip();
        } else if (v.getId() == R.id.contest_terms_text) {
            // Opens the account's contest terms URL in whatever app handles ACTION_VIEW for it.
            String url = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_CONTEST_TERMS_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Skipping only dismisses the keyboard. It neither sends data nor calls the callback.
     */
    private void onClickSkip() {
        hideKeyboard();
    }

    /**
     * The dialog only shows the message. Its OK button just closes it and leaves the form as it
     * was.
     */
    private void showErrorDialog(int stringRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(stringRes)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * The attending checkbox is sent under the key checkboxTwo. If a put throws JSONException, the
     * exception is logged and the object is returned with only the keys added before the failure.
     */
    private static JSONObject buildSignUpJson(String firstName, String lastName, String email, String zip, String gender, String age, boolean emailOptIn, boolean attending) {
        JSONObject json = new JSONObject();

        try {
            json.put("FirstName", firstName);
            json.put("LastName", lastName);
            json.put("email", email);
            json.put("zip", zip);
            json.put("gender", gender);
            json.put("age", age);
            json.put("emailOptIn", emailOptIn);
            json.put("checkboxTwo", attending);
            json.put("AppId", appId);
            json.put("deviceid", PrefsRegistry.getConfig().getUdid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Does nothing when no view has focus, for example before the user has tapped a field.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
