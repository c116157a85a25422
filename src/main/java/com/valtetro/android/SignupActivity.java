/*
 * Builds a themed sign-up screen and submits new accounts through SessionManager.signUp. The input
 * fields, the button and the root view are colored from the session's settingsLoader. A logo
 * source is then chosen, and the name, email and password are checked on submit before any request
 * is made. The progress dialog is kept in a field so that the signUp callbacks can close it. On
 * success the returned user is stored in preferences, a local login broadcast is sent, and the
 * activity finishes with RESULT_OK. Validation failures and server errors are both shown through
 * AppUtils.showErrorDialog.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.User;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SignupActivity extends BaseActivity {

    /**
     * Null until the first submit that passes validation; both signUp callbacks check it for null
     * and for isShowing before dismissing.
     */
    Dialog progressDialog;
    private boolean checkout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.signup);
        // Falls back to false when the launching intent has no "checkout" extra.
        checkout = getIntent().getBooleanExtra("checkout", false);
        ((EditText)findViewById(R.id.edit_name)).setTextColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.inputStyle.textColor);
        ((EditText) findViewById(R.id.edit_email)).setTextColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.inputStyle.textColor);
        ((EditText) findViewById(R.id.edit_password)).setTextColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.inputStyle.textColor);
        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_signup),this);
        ((Button) findViewById(R.id.btn_signup)).setTextColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.buttonTextColor);
        ((EditText) findViewById(R.id.edit_email)).setBackgroundColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.inputStyle.backgroundColor);
        ((EditText) findViewById(R.id.edit_password)).setBackgroundColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.inputStyle.backgroundColor);
        ((EditText) findViewById(R.id.edit_name)).setBackgroundColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.inputStyle.backgroundColor);
        // Installing the toolbar must come before the getSupportActionBar calls so that they
        // configure this toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.btn_back_action_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.rootBackgroundColor);
        // Back only closes this screen and sets no result, so a caller waiting for a result does
        // not get RESULT_OK.
        findViewById(R.id.btn_back_action_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ((Button) findViewById(R.id.blacklogo)).setVisibility(View.VISIBLE);

        // Picks one of three logo sources in order: the built-in drawable (dark or light by
        // theme.darkLogo), then a remote image when the URL is non-null and non-empty, and
        // otherwise plain text in the theme's logo text color. For example, useBuiltInLogo false
        // with an empty URL ends in the text branch.
        String url =SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.logoUrl;
        if(SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.useBuiltInLogo){
            if(SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.darkLogo)
                ((Button)findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
            else
                ((Button)findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
        }else if(!SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.useBuiltInLogo && url !=null && url.length() >0){

            // The failure and cancel callbacks are empty, so a failed or cancelled load leaves the logo
            // button as it was, with no text fallback.
            ImageLoaderUtils.loadImageWithListener(SignupActivity.this, url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                // The loaded bitmap becomes the button background, wrapped with this activity's
                // resources so it is scaled for the screen density.
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ((Button)findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            ((Button)findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
            ((Button)findViewById(R.id.blacklogo)).setText("Eat/Shop");
            ((Button) findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(SignupActivity.this).settingsLoader.theme.logoTextColor);
        }
        applyActionBarTheme();

        final EditText passwdField = (EditText) findViewById(R.id.edit_password);

        // Resets the font first and then masks input with a PasswordTransformationMethod, so the
        // characters stay hidden while the font matches the other fields.
        passwdField.setTypeface(Typeface.DEFAULT);
        passwdField.setTransformationMethod(new PasswordTransformationMethod());


        // Clear the field when the input starts with a space
        ((EditText) findViewById(R.id.edit_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Wipes the whole field rather than trimming it; pasting " bob" leaves it empty.
                // The setText("") call fires this watcher again with empty text, and the length
                // check lets that pass without recursing.
                String input = s.toString();
                if (input.length() > 0) {
                    if (input.startsWith(" ")) {
                        ((EditText) findViewById(R.id.edit_name)).setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) findViewById(R.id.edit_email)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a leading space triggers the clear; spaces inside or after the address are
                // left for the server to judge.
                String input = s.toString();
                if (input.length() > 0) {
                    if (input.startsWith(" ")) {
                        ((EditText) findViewById(R.id.edit_email)).setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText nameField = (EditText) findViewById(R.id.edit_name);
                EditText emailField = (EditText) findViewById(R.id.edit_email);
                EditText passwordField = (EditText) findViewById(R.id.edit_password);

                String name = nameField.getText().toString();
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Only the first failing check is reported, in the order name, email, empty
                // password, short password. For example, a filled name and email with the password
                // "abc123" (6 characters) reach the fourth branch.
                if (name == null || name.length() == 0) {
                    AppUtils.showErrorDialog(getString(R.string.msg_fields_not_empty), SignupActivity.this);
                } else if (email == null || email.length() == 0) {
                    AppUtils.showErrorDialog(getString(R.string.email_not_empty), SignupActivity.this);
                } else if (password == null || password.length() == 0) {
                    AppUtils.showErrorDialog(getString(R.string.valid_password), SignupActivity.this);
                } else if (password.length() < 8) {
                    // The minimum length 8 is passed into the short_pswd format string, so the
                    // message and the check use the same number.
                    AppUtils.showErrorDialog(String.format(getString(R.string.short_pswd), 8), SignupActivity.this);

                } else {
                    // The dialog is shown before the request starts and is kept in the field so
                    // that whichever callback answers can close it.
                    progressDialog = LoadingDialog.show(SignupActivity.this, getString(R.string.please_wait));
                    SessionManager.signUp(email, password, name, SignupActivity.this, new User.UserCallback() {
                        @Override
                        public void onUserLoaded(User user) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The user is saved before the broadcast, so receivers of the login
                            // action can already read it from preferences.
                            user.saveToPreferences(SignupActivity.this);
                            Intent intent = new Intent("com.appetizeapp.android.login");
                            // LocalBroadcastManager delivers only to receivers registered inside
                            // this app process.
                            LocalBroadcastManager.getInstance(SignupActivity.this).sendBroadcast(intent);
                            // Tells a caller that used startActivityForResult that the account was
                            // created and the user is logged in.
                            setResult(RESULT_OK);
                            finish();


                        }

                        @Override
                        public void onError(String s) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The server's message is shown unchanged, and the fields keep their
                            // contents so the user can edit and resubmit.
                            AppUtils.showErrorDialog(s, SignupActivity.this);
                        }
                    });
                }
            }
        });


        // Shows or hides the separate logo image from the session's loginScreenLogoVisible flag,
        // independent of the logo button chosen above.
        if(SessionManager.getInstance(this).instance.loginScreenLogoVisible){
            ((ImageView) findViewById(R.id.logo)).setVisibility(View.VISIBLE);
        }else
            ((ImageView) findViewById(R.id.logo)).setVisibility(View.GONE);


    }
}
