/*
 * Collects an email and password, logs in through SessionManager and returns RESULT_OK to its
 * caller on success. onCreate applies the session's theme colours, picks the logo (a bundled
 * image, an image loaded from the theme's logo URL, or a text label) and connects the login,
 * register and forgot-password buttons. A successful login saves the user to preferences and sends
 * a local broadcast before closing. A successful sign-up started from the register button also
 * closes this screen with RESULT_OK. The venue id comes from the "venue_id" extra and falls back
 * to the session's settings id when missing or empty.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.User;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Login activity
 */
public class LoginActivity extends BaseActivity {

    /**
     * Loading dialog shown during a login request and dismissed by either login callback.
     */
    Dialog progressDialog;
    /**
     * Venue id for the login request; if empty when login is pressed it is replaced by the
     * session's settings id, and that value is kept for later attempts.
     */
    String venueId;
    private boolean checkout = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        checkout = getIntent().getBooleanExtra("checkout", false);
        venueId = getIntent().getStringExtra("venue_id");
        
        ((EditText)findViewById(R.id.edit_email)).setTextColor(SessionManager.getInstance(this).settingsLoader.formTheme.fieldTextColor);
        ((EditText)findViewById(R.id.edit_password)).setTextColor(SessionManager.getInstance(this).settingsLoader.formTheme.fieldTextColor);
        
        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_login),this);
        ((Button)findViewById(R.id.btn_login)).setTextColor(SessionManager.getInstance(this).settingsLoader.theme.buttonTextColor);
        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_register),this);
        ((Button)findViewById(R.id.btn_register)).setTextColor(SessionManager.getInstance(this).settingsLoader.theme.buttonTextColor);
        ((EditText)findViewById(R.id.edit_email)).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.formTheme.fieldBackgroundColor);
        ((EditText)findViewById(R.id.edit_password)).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.formTheme.fieldBackgroundColor);

        
        
        // The toolbar title is hidden and the login button is removed; the back button is shown
        // and finishes the activity.
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.theme.mainBackgroundColor);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.btn_back_action_bar).setVisibility(View.VISIBLE); 
        findViewById(R.id.btn_back_action_bar).setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button)findViewById(R.id.blacklogo)).setVisibility(View.VISIBLE);
        String logoUrl = SessionManager.getInstance(LoginActivity.this).settingsLoader.theme.logoUrl;
        
        // With customLogo set, a bundled dark or light image is chosen by darkLogo. Without it, a
        // non-empty logoUrl is loaded in the background. Otherwise the button becomes transparent
        // and shows a text label in the theme's logo text colour.
        if (SessionManager.getInstance(LoginActivity.this).settingsLoader.theme.customLogo){
          if (SessionManager.getInstance(LoginActivity.this).settingsLoader.theme.darkLogo){
            ((Button)findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_black_small);
          } else {
            ((Button)findViewById(R.id.blacklogo)).setBackgroundResource(R.drawable.appetize_logo_white_small);
          }
        } else if (!SessionManager.getInstance(LoginActivity.this).settingsLoader.theme.customLogo && logoUrl != null && logoUrl.length()>0){
          // The failure and cancel callbacks are empty, so a failed or cancelled load leaves the
          // logo button as it was.
          ImageLoaderUtils.loadImageWithListener(LoginActivity.this, logoUrl, new ImageLoadingListener() {  
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                  
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    
                }
                // Runs when the image has loaded and replaces the logo button's background with
                // the loaded bitmap.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ((Button)findViewById(R.id.blacklogo)).setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
        } else {
          ((Button)findViewById(R.id.blacklogo)).setBackgroundResource(android.R.color.transparent);
          ((Button)findViewById(R.id.blacklogo)).setText("Eat/Shop");
          ((Button)findViewById(R.id.blacklogo)).setTextColor(SessionManager.getInstance(LoginActivity.this).settingsLoader.theme.logoTextColor);
        }
        
        applyActionBarTheme();
        // The password field gets the default typeface and a password transformation, so typed
        // characters are masked.
        EditText editText = (EditText) findViewById(R.id.edit_password);
        editText.setTypeface(Typeface.DEFAULT);
        editText.setTransformationMethod(new PasswordTransformationMethod());
        Button loginButton = (Button)findViewById(R.id.btn_login);
        // The session's custom login text is used when it is non-empty; otherwise the bundled
        // login string is used.
        String loginText = SessionManager.getInstance(LoginActivity.this).instance.loginButtonText;
        if ( loginText != null && loginText.length() > 0 ){
          loginButton.setText(SessionManager.getInstance(LoginActivity.this).instance.loginButtonText);
        } else {
          loginButton.setText(R.string.login);
        }
        
        // Input is checked before any network call: an empty email shows the valid_email alert, an
        // empty password shows the valid_password alert, and only when both are non-empty does
        // login start.
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText emailEditText = (EditText)findViewById(R.id.edit_email);
                EditText passwordEditText = (EditText)findViewById(R.id.edit_password);

                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                
                if(email != null && email.length() > 0) {
                  if(password.length() > 0) {
                    progressDialog =  LoadingDialog.show(LoginActivity.this, getString(R.string.please_wait));
                    // Fallback when no venue id was passed: with no extra and a settingsId of 42,
                    // venueId becomes "42".
                    if(venueId == null || venueId.length() == 0)
                      venueId = String.valueOf(SessionManager.getInstance(LoginActivity.this).instance.settingsId);

                    SessionManager.logIn(venueId,email,password,LoginActivity.this, new User.UserCallback() {
                      @Override
                      public void onUserLoaded(final User user) {

                        if(progressDialog != null && progressDialog.isShowing()){
                          progressDialog.dismiss();
                        }

                        // On success the user is stored in preferences, then a local login
                        // broadcast tells registered receivers in this app, and the activity
                        // closes with RESULT_OK.
                        user.saveToPreferences(LoginActivity.this);

                        Intent loginIntent = new Intent("com.appetizeapp.android.login");
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(loginIntent);

                        setResult(RESULT_OK);
                        finish();

                      }

                      @Override
                      public void onError(String error) {

                        if(progressDialog != null && progressDialog.isShowing()){
                          progressDialog.dismiss();
                        }

                        // On failure the login's error text is shown in a dialog and the form
                        // stays open for another try.
                        AppUtils.showErrorDialog(error, LoginActivity.this);
                      }
                    });
                  } else {
                    DialogUtils.showErrorAlert(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.valid_password)); 
                  }
                } else {
                  DialogUtils.showErrorAlert(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.valid_email));  
                }
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupIntent = new Intent(LoginActivity.this, SignupActivity.class);
                // Sign-up is started with request code 3432, the code onActivityResult checks for.
                startActivityForResult(signupIntent, 3432);

            }
        });
        
        
        findViewById(R.id.btn_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password-reset page in an external viewer; the session's staging flag
                // switches to the staging host instead of the production one.
                boolean usingStaging = SessionManager.getInstance(LoginActivity.this).instance.useStagingServer;
                String url = "https://connect.vendor.example/login/reset_password";
                if(usingStaging){
                    url = "https://connect.stg.vendor.example/login/reset_password";
                }
                
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
             // Start the activity
                startActivity(sendIntent);
                
                
            }
        });
        
        // The logo image view is shown or collapsed according to the session's
        // loginScreenLogoVisible flag.
        if(SessionManager.getInstance(this).instance.loginScreenLogoVisible){
          ((ImageView)findViewById(R.id.logo)).setVisibility(View.VISIBLE);
        }
        else{
          ((ImageView)findViewById(R.id.logo)).setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-up (code 3432 with RESULT_OK) closes this screen, passing
        // RESULT_OK on just as a successful login would; a cancelled sign-up leaves the login form
        // open.
        if (requestCode == 3432 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
