/*
 * Shows a newsletter signup form and sends it to the server. A ViewFlipper holds the form on page
 * 0 and the page shown after signup on page 1. onResume picks the page from the account flag
 * isInfoDialogShown. TextValidator watches the five text fields and keeps the submit button
 * enabled only while none of them is empty. On submit, the email must match its confirmation. The
 * JSON is then built on the UI thread and POSTed by SignupTask in the background. A success sets
 * the flag and flips to page 1, and the resubmit button clears the flag and returns to the form.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment is responsible for presenting a signup form to the user
 * and POSTing the signup result to a newsletter end-point
 */
public class NewsLetterFragment extends BaseFragment {

    public static final String TAG = NewsLetterFragment.class.getSimpleName();

    private ViewFlipper flipper;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText emailConfirmField;
    private EditText zipField;

    private CheckBox liveStockCheck;
    private CheckBox generalShowCheck;
    private CheckBox ticketCheck;

    private Button submitButton;

    /**
     * The text fields below are copied from the form on each submit, and buildSignupJson reads
     * them from here rather than from the views.
     */
    private String email = null;
    private String emailConfirm = null;
    private String firstName = null;
    private String lastName = null;
    private String zipCode = null;
    /**
     * Neither is assigned anywhere, so they stay null when they reach buildSignupJson.
     */
    private String birthDate = null;
    private String cellPhone = null;
    /**
     * These topic names are sent in the Subscriptions array, one for each checked box.
     */
    private String liveStockTopic = "LiveStockNews";
    private String generalShowTopic = "GeneralShowNews";
    private String ticketTopic = "TicketNews";

    /**
     * Shown while SignupTask runs, and dismissed by either SignupCallback method.
     */
    ProgressDialog progressDialog;

    public NewsLetterFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_registeration_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flipper = (ViewFlipper) view.findViewById(R.id.newsletter_view_flipper);
        firstNameField = (EditText) view.findViewById(R.id.newsletter_first_name);
        lastNameField = (EditText) view.findViewById(R.id.newsletter_last_name);
        emailField = (EditText) view.findViewById(R.id.newsletter_email);
        emailConfirmField = (EditText) view.findViewById(R.id.newsletter_email_confirm);
        zipField = (EditText) view.findViewById(R.id.newsletter_zip);
        liveStockCheck = (CheckBox) view.findViewById(R.id.newsletter_check_a);
        generalShowCheck = (CheckBox) view.findViewById(R.id.newsletter_check_b);
        ticketCheck = (CheckBox) view.findViewById(R.id.newsletter_check_c);
        submitButton = (Button) view.findViewById(R.id.newsletter_submit_btn);

        // Created again for each new view, since it is bound to the current activity.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Processing request...");

        // The listener is static and is set before any field is tracked, because
        // TextValidator.updateState calls it without a null check. The button's state changes only
        // after the first text or focus event.
        TextValidator.setListener(new TextValidator.ValidationListener() {
            @Override
            public void onEmptyCountChanged(int emptyCount) {
                // Enabled only when every tracked field has text; for example, five fields with
                // one blank one give a count of 1, so the button is disabled.
                submitButton.setEnabled(emptyCount == 0);
            }
        });

        // Each call adds a validator to a static list, which is emptied when the view is
        // destroyed.
        TextValidator.track(firstNameField);
        TextValidator.track(lastNameField);
        TextValidator.track(emailField);
        TextValidator.track(emailConfirmField);
        TextValidator.track(zipField);

        setClickListeners(new int[]{R.id.newsletter_submit_btn, R.id.newsletter_resubmit_btn});
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the watchers are removed while the views still exist. Clearing the
        // static list and listener lets the next onViewCreated start again from an empty list.
        TextValidator.untrackAll();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag acts as the signed-up marker: false shows the form on page 0, and true shows
        // page 1.
        if (!PrefsRegistry.getAccountPrefs().isInfoDialogShown()) {
            showPage(0);
        } else {
            showPage(1);
        }
    }

    public final void showPage(final int page) {
        flipper.setDisplayedChild(page);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int viewId = v.getId();

        if (viewId == R.id.newsletter_submit_btn) {
            // All field values are copied into the fields first, because buildSignupJson reads
            // them from there.
            firstName = firstNameField.getText().toString();
            lastName = lastNameField.getText().toString();
            email = emailField.getText().toString();
            emailConfirm = emailConfirmField.getText().toString();
            zipCode = zipField.getText().toString();

            boolean attemptSubmit = true;

            if (!email.equals(emailConfirm)) {
                AppUtils.showPushDialog(getActivity(), getActivity().getResources().getString(R.string.newsletter_error_title), getActivity().getResources().getString(R.string.newsletter_error_email));
                attemptSubmit = false;
            }

            if (attemptSubmit) {
                InputMethodManager inputManager = null;
                // Any exception while hiding the keyboard is ignored, for example when
                // getCurrentFocus returns null, so the submit still goes ahead.
                try {
                    inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ignored) {
                }
                progressDialog.show();
                // The JSON is built here on the UI thread and passed as the task's only parameter;
                // if buildSignupJson returns null, the task returns no status and the failure path
                // runs.
                AppUtils.executeAsyncTask(new SignupTask(getActivity(), new SignupCallback() {
                    @Override
                    public void onSignupSuccess() {
                        progressDialog.dismiss();
                        // Saving the flag makes onResume show page 1 next time instead of the
                        // form.
                        PrefsRegistry.getAccountPrefs().setInfoDialogShown(true);
                        showPage(1);
                    }

                    @Override
                    public void onSignupFailure() {
                        progressDialog.dismiss();
                    }
                }), new JSONObject[]{buildSignupJson()});
            }
        } else if (viewId == R.id.newsletter_resubmit_btn) {
            // Clearing the flag sends both this screen and later resumes back to the form.
            PrefsRegistry.getAccountPrefs().setInfoDialogShown(false);
            showPage(0);
        }
    }

    /**
     * Returns null if any put throws a JSONException, so callers get either a complete object or
     * nothing.
     */
    private JSONObject buildSignupJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("FirstName", firstName);
            json.put("LastName", lastName);
            json.put("Email", email);
            json.put("ZipCode", zipCode);
            // With org.json, put with a null value removes the key, so BirthDate and
            // CellPhoneNumber are left out while these fields are null.
            json.put("BirthDate", birthDate);
            json.put("CellPhoneNumber", cellPhone);
            // Both opt-in values are fixed strings rather than booleans.
            json.put("OptinSms", "false");
            json.put("OptinEmail", "true");

            ArrayList<String> subscriptions = new ArrayList<String>();
            if (liveStockCheck.isChecked()) {
                subscriptions.add(liveStockTopic);
            }
            if (generalShowCheck.isChecked()) {
                subscriptions.add(generalShowTopic);
            }
            if (ticketCheck.isChecked()) {
                subscriptions.add(ticketTopic);
            }
            // Topics are added in the order live stock, general show, ticket, and the array is
            // empty when no box is checked.
            json.put("Subscriptions", new JSONArray(subscriptions));

            json.put("AppId", PrefsRegistry.getAccountPrefs().index);
            json.put("Udid", PrefsRegistry.getConfig().getUdid());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    interface SignupCallback {
        void onSignupSuccess();

        void onSignupFailure();
    }

    /**
     * Static, so it holds only the context and callback it is given, and no reference to the
     * fragment itself.
     */
    private static final class SignupTask extends AsyncTask<JSONObject, Void, Integer> {

        /**
         * Computed once when the class is first initialized, so a later change to the server URL
         * does not reach this constant.
         */
        private static final String SIGNUP_URL = PrefsRegistry.getConfig().getServerUrl() + "/api/Newsletter.svc/signup";

        private Context context;

        private SignupCallback callback;

        private String serverMessage;

        public SignupTask(Context context, SignupCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(JSONObject... personIDs) {

            // Stays null if the JSON is null or any caught exception occurs, and onPostExecute
            // treats null as a failure.
            Integer responseStatus = null;

            HttpClient httpClient = new DefaultHttpClient(AppUtils.getHttpParams());
            InputStream httpContent;
            HttpPost post = new HttpPost(SIGNUP_URL);

            StringBuilder result = new StringBuilder();

            HttpResponse response;
            JSONObject jsonObject = personIDs[0];
            if (jsonObject != null) {
                try {
                    StringEntity stringEntity = new StringEntity(jsonObject.toString());
                    post.setEntity(stringEntity);

                    // The body is JSON text, but it is sent with a text/plain content type.
                    post.addHeader("Content-Type", "text/plain");

                    response = httpClient.execute(post);

                    httpContent = response.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(httpContent);
                    BufferedReader bin = new BufferedReader(inputStreamReader);

                    String inputLine;
                    // Lines are joined without separators, which is enough for the JSON parse
                    // below.
                    while ((inputLine = bin.readLine()) != null) {
                        result.append(inputLine);
                    }

                    JSONObject resultJSON = new JSONObject(result.toString());
                    // The status is stored only after the body parses as JSON, so a response that
                    // is not JSON returns null even if its status is 200. optString gives an empty
                    // string when the key is missing, so serverMessage is non-null whenever a
                    // status is returned.
                    serverMessage = resultJSON.optString("ResponseMessage");
                    responseStatus = response.getStatusLine().getStatusCode();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return responseStatus;
        }

        @Override
        protected void onPostExecute(Integer signupResult) {
            // Null, 200, and 400 with a message are handled specifically; any other status is
            // reported as a generic failure.
            if (signupResult == null) {
                // The callback runs before each dialog, so the progress dialog is gone before the
                // error appears.
                callback.onSignupFailure();
                AppUtils.showPushDialog(context, context.getResources().getString(R.string.newsletter_error_title), context.getResources().getString(R.string.newsletter_error_message));
            } else if (signupResult == 200) {
                callback.onSignupSuccess();
            } else if (signupResult == 400 && serverMessage != null) {
                callback.onSignupFailure();
                AppUtils.showPushDialog(context, context.getResources().getString(R.string.newsletter_error_title), serverMessage);
            } else {
                callback.onSignupFailure();
                AppUtils.showPushDialog(context, context.getResources().getString(R.string.newsletter_error_title), context.getResources().getString(R.string.newsletter_error_message));
            }
        }
    }

    /**
     * Marks one EditText empty or filled, and recomputes the empty count across every tracked
     * field. The static list and listener are shared by all instances, so only one form can be
     * tracked at a time.
     */
    private static final class TextValidator implements TextWatcher, View.OnFocusChangeListener {

        private static List<TextValidator> instances = new ArrayList<TextValidator>();

        private static ValidationListener validationListener;

        private EditText field;

        private boolean empty;

        /**
         * The first time the field gains focus, no check runs, so it is not marked red just for
         * being focused while blank; every later focus change, including losing focus, runs a
         * check.
         */
        private boolean ignoreFirstFocus = true;

        private TextValidator(EditText field) {
            this.field = field;
            // The initial state counts toward the total, but the background does not change until
            // the first update.
            this.empty = TextUtils.isEmpty(this.field.getText());

            this.field.addTextChangedListener(this);
            // This replaces any focus listener the field already had, and untrackAll sets it back
            // to null.
            this.field.setOnFocusChangeListener(this);
        }

        public static void track(EditText field) {
            instances.add(new TextValidator(field));
        }

        public static void setListener(ValidationListener listener) {
            validationListener = listener;
        }

        private static void untrackAll() {
            for (TextValidator validator : instances) {
                validator.field.removeTextChangedListener(validator);
                validator.field.setOnFocusChangeListener(null);
            }
            instances.clear();
            validationListener = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && ignoreFirstFocus) {
                ignoreFirstFocus = false;
            } else {
                updateState();
            }
        }

        private void updateState() {
            // The background shows the error style while the field is blank and the normal style
            // once it has text.
            if (TextUtils.isEmpty(field.getText())) {
                empty = true;
                field.setBackgroundResource(R.drawable.edittext_error_background);
            } else {
                empty = false;
                field.setBackgroundResource(R.drawable.edittext_background);
            }

            // The count is rebuilt from every tracked instance each time, instead of being kept as
            // a running total.
            int emptyCount = 0;
            for (TextValidator activeTextValidator : instances) {
                if (activeTextValidator.empty) {
                    emptyCount++;
                }
            }

            // setListener must have been called since the last untrackAll, because untrackAll sets
            // this to null.
            validationListener.onEmptyCountChanged(emptyCount);
        }

        public static interface ValidationListener {
            public void onEmptyCountChanged(int emptyCount);
        }
    }
}
