/*
 * Builds the account sign-up form. It checks every field locally and then checks connectivity
 * before calling UserManager.createAccount. After the account is created, it logs in with the same
 * email and password and starts the redirect intent. The redirect target defaults to
 * MyEventsActivity, but an Intent passed in the extra "loginRedirectType" replaces it, and it is
 * handed back to LoginActivity whenever the user switches to sign-in. The notes text gets two
 * clickable spans that open WebViewActivity on the terms and privacy pages. The page name for
 * analytics is set on create, and a completion event is tracked once login succeeds.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.events.flashseats.OnCreateAccountListener;
import com.belrelia.sdk.core.events.flashseats.OnLoginListener;
import com.belrelia.sdk.core.managers.ConnectionManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.LoginResponse;
import com.belrelia.sdk.core.models.flashseats.User;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccountActivity extends BaseActivity
{
    private EditText txtEmailAddress;
    private EditText txtPassword;
    private EditText txtRePassword;
    private EditText txtFirstName;
    private EditText txtLastName;
    private EditText txtPhoneNumber;
    private TextView txtErrorMessage;
    private TextView txtNotes;
    /**
     * Where to go after a successful create and login; it is also forwarded to LoginActivity so
     * that signing in there lands in the same place.
     */
    private Intent redirectActivityIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_create_account);

        redirectActivityIntent = new Intent(this, MyEventsActivity.class);

        // The extra holds a whole Intent, read as a Parcelable.
        Intent passedRedirectIntent = getIntent().getParcelableExtra("loginRedirectType");

        if (passedRedirectIntent != null) {
            redirectActivityIntent = passedRedirectIntent;

            // When the redirect target's class name ends with "PurchaseTicketsActivity", an
            // "events" entry is added to the data tracked on page load.
            if(redirectActivityIntent.getComponent().getClassName().endsWith("PurchaseTicketsActivity")) {
                getTrackContextDataOnLoad().put("events","event150");
            }
        }

        ProgressBar progressBar = new ProgressBar(this,null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 24));

        txtNotes = (TextView) findViewById(R.id.txtNotes);
        txtNotes.setMovementMethod(LinkMovementMethod.getInstance());
        txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtRePassword = (EditText) findViewById(R.id.txtRePassword);
        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        txtErrorMessage = (TextView) findViewById(R.id.txtErrorMessage);
        Button btnCreateAccount = (Button) findViewById(R.id.btnCreateAccount);
        TextView btnSignin = (TextView) findViewById(R.id.btn_signin) ;
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCreate();
            }
        });

        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginActivity();
            }
        });

        // Initiate doCreate() when the keyboard done button is pressed on the last field
        txtPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false for other actions lets the default editor handling run.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doCreate();
                    handled = true;
                }
                return handled;
            }
        });
        setUpNotesActions();
        prepareForTracking();

        // Sets the focus order so that moving down from the first name goes to the last name.
        txtFirstName.setNextFocusDownId(R.id.txtLastName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts as true so the home item counts as handled here; only other items are passed to
        // the superclass.
        boolean processed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow opens the login page instead of the parent screen.
                showLoginActivity();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the login page is opened with the current
        // redirect.
        super.onBackPressed();
        showLoginActivity();
    }

    /**
     * Attempts to create an account and then logs in with it.
     */
    private void doCreate() {
        // The validator checks every field before it returns, so all field errors show at once.
        if (validateCreateAccountForm() == false) {
            return;
        }
        // Hides any error left from an earlier attempt.
        txtErrorMessage.setVisibility(View.GONE);

        // Check if network is available
        if (!ConnectionManager.getInstance().isConnected()) {
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(R.string.no_network_message);
            return;
        }

        // Blocks repeated taps while the request is pending; every callback path below re-enables
        // input.
        disableUserInteraction();

        // Field values are passed exactly as typed, without trimming.
        UserManager.getInstance().createAccount(
                txtEmailAddress.getText().toString(),
                txtPassword.getText().toString(),
                txtFirstName.getText().toString(),
                txtLastName.getText().toString(),
                txtPhoneNumber.getText().toString(),
                new OnCreateAccountListener() {
                    @Override
                    public void onAccountCreationSuccess(User user) {
                        // A second request that signs in with the credentials just used to create
                        // the account.
                        UserManager.getInstance().login(
                                txtEmailAddress.getText().toString(),
                                txtPassword.getText().toString(),
                                true,
                                new OnLoginListener() {
                                    @Override
                                    public void onLoginSuccess(User user) {
                                            // Tracking happens before the redirect starts.
                                            performPostCreateAccountTracking();
                                            enableUserInteraction();
                                            gotoRedirectActivity();
                                    }

                                    @Override
                                    public void onLoginFailure(LoginResponse response) {
                                            // Only re-enables input and shows no message; the
                                            // account stays created.
                                            enableUserInteraction();
                                    }
                                });

                    }

                    @Override
                    public void onAccountCreationFailure(LoginResponse response) {
                            enableUserInteraction();
                            // Shows only the first server error, so the response needs at least
                            // one entry; Html.fromHtml renders any markup in it.
                            String message = response.errorMessages[0];
                            txtErrorMessage.setVisibility(View.VISIBLE);
                            txtErrorMessage.setText(Html.fromHtml(message));
                    }
                }
        );
    }

    private void setUpNotesActions() {
        String notesText = txtNotes.getText().toString();
        // Spans are set on a copy of the text, which replaces the view's text at the end.
        SpannableString spannableString = new SpannableString(notesText);

        ClickableSpan tAndCSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent mIntent = new Intent(CreateAccountActivity.this, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                mIntent.putExtra("URL", "https://terms.example/mobile-terms.html");
                mIntent.putExtra("TITLE", getResources().getString(R.string.title_menu_item_t_and_c));
                CreateAccountActivity.this.startActivity(mIntent);
            }
        };
        ClickableSpan pPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent mIntent = new Intent(CreateAccountActivity.this, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                mIntent.putExtra("URL", "https://policies.example/privacy?ss=0");
                mIntent.putExtra("TITLE", getResources().getString(R.string.title_menu_item_privacy_policy));
                CreateAccountActivity.this.startActivity(mIntent);
            }
        };

        String referenceText = getResources().getString(R.string.account_terms_and_conditions_title);

        // The notes text must contain this title; indexOf would return -1, and setSpan throws on a
        // negative start.
        int startTerms = notesText.indexOf(referenceText);
        int endTerms = startTerms + referenceText.length();
        spannableString.setSpan(tAndCSpan, startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the linked titles with the RGB value (17, 82, 140).
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(17, 82, 140));
        spannableString.setSpan(foregroundColorSpan,startTerms, endTerms, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        referenceText = getResources().getString(R.string.privacy_policy_title);
        int startPrivacy = notesText.indexOf(referenceText);
        int endPrivacy = startPrivacy + referenceText.length();
        spannableString.setSpan(pPolicySpan, startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, startPrivacy, endPrivacy, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        txtNotes.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans.
        txtNotes.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * Each failing field gets its own error text, and valid stays false once any check fails.
     */
    private boolean validateCreateAccountForm() {
        boolean valid = true;

        String email = txtEmailAddress.getText().toString();
        if (!isValidEmail(email)) {
            txtEmailAddress.setError("Email is required");
            valid = false;
        }

        String password = txtPassword.getText().toString();
        String rePassword = txtRePassword.getText().toString();

        if (!isValidPassword(password)) {
            txtPassword.setError("Invalid password");
            valid = false;
        }

        if (!isValidPassword(rePassword)) {
            txtRePassword.setError("Invalid password");
            valid = false;
        }

        // A mismatch replaces any "Invalid password" error already set on the repeat field, since
        // setError keeps only the latest text.
        if (!password.equals(rePassword)) {
            txtRePassword.setError("Passwords do not match");
            valid = false;
        }

        // Validate the remaining userInfo form fields
        if (!isValidFormField(txtFirstName.getText().toString())) {
            txtFirstName.setError("Invalid first name");
            valid = false;
        }
        if (!isValidFormField(txtLastName.getText().toString())) {
            txtLastName.setError("Invalid last name");
            valid = false;
        }

        if (!isValidPhone(txtPhoneNumber.getText().toString())) {
            txtPhoneNumber.setError("Phone number can only contain numbers");
            valid = false;
        }

        return valid;
    }

    private boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.compile(emailPattern).matcher(email).matches();
    }

    private boolean isValidPassword(String password) {
        // Needs at least 7 characters: "abcdef" (6) fails and "abcdefg" passes.
        return (password != null && password.length() > 6);
    }

    private boolean isValidPhone(String userPhone)
    {
        Matcher matcher = Pattern.compile("[0-9]+").matcher(userPhone);
        // Digits only, at least 10 of them: "5551234567" passes, while "555-123-4567" and
        // "555123456" fail.
        return (userPhone != null && userPhone.length() > 9 && matcher.matches());
    }

    private boolean isValidFormField(String arg)
    {
        return (arg != null && arg.length() > 0);
    }

    /*
    * Redirect User to the designated Activity
    * */
    private void gotoRedirectActivity(){
        startActivity(redirectActivityIntent);
    }

    private void showLoginActivity(){
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // Passes the redirect along so LoginActivity can send the user to the same target.
        intent.putExtra("loginRedirectType", redirectActivityIntent);
        // NO_HISTORY keeps the login page off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    private void prepareForTracking() {
        // The name set here is the one performPostCreateAccountTracking reads back.
        setTrackPageName("fs sign up");
        setTrackPageType("fs sign up");
    }

    /**
     * Tracks the completed sign-up.
     */
    private void performPostCreateAccountTracking(){
        // A fresh map carries only the completion event, sent under the page name set in
        // prepareForTracking.
        Map<String, String> mTrackContextData = new HashMap<String, String>();
        mTrackContextData.put("events", "event21");

        // Track Event
        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), mTrackContextData);
    }
}
