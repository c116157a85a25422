/*
 * Signs a user in and then opens a destination activity: MyEventsActivity by default, or the
 * Intent passed under the "loginRedirectType" extra. If UserManager already reports a logged-in
 * user, onCreate goes straight to the destination and never inflates the layout; otherwise it
 * wires the login, create-account and forgot-password controls. doLogin validates both fields,
 * checks connectivity and calls UserManager.login; error code -177 brings up a dialog that can
 * retry with unlinking, and any other failure shows the first server message inline.
 * redirectActivityIntent is the shared state: it is set in onCreate, passed on to account
 * creation, and started by gotoRedirectActivity, which also finishes this activity.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.events.flashseats.OnLoginListener;
import com.belrelia.sdk.core.managers.ConnectionManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.LoginResponse;
import com.belrelia.sdk.core.models.flashseats.User;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity
{
  /**
   * The activity started after a successful login, or right away when a user is already signed in;
   * it is also forwarded to CreateAccountActivity under the same extra key.
   */
  private Intent redirectActivityIntent;

  private EditText txtEmailAddress;
  private EditText txtPassword;
  private TextView txtErrorMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // This runs before the redirect check below, so the purchase-flow branch can overwrite the
    // page type set here.
    prepareForTracking();

    //Default redirect onto the 'My Events' activity
    redirectActivityIntent = new Intent(this, MyEventsActivity.class);

    // getParcelableExtra returns null when the caller supplied no such extra, which keeps the
    // MyEventsActivity default.
    Intent loginRedirectIntent = (Intent) getIntent().getParcelableExtra("loginRedirectType");

    if (loginRedirectIntent != null)
    {
      //Save the intent that needs to be redirected to once login is successful
      redirectActivityIntent = loginRedirectIntent;


      // The check compares the fully qualified class name as a plain string, so the purchase-flow
      // tracking applies only when the component name matches this text exactly.
      if (redirectActivityIntent.getComponent().getClassName().equals("com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.PurchaseTicketsActivity"))
      {
        setTrackPageType("fs purchase flow");
        // The event is put directly into the map returned by getTrackContextDataOnLoad, and no
        // setter is called afterwards.
        Map<String,String> trackContextData = getTrackContextDataOnLoad();
        trackContextData.put("events","event149");
      }
    }

    //If the user is already logged in
    if (UserManager.getInstance().isUserLoggedIn())
    {
      // The content view is never set on this path, so the view fields stay null and none of the
      // listeners below are attached.
      gotoRedirectActivity();
    }
    else
    {
      setContentView(R.layout.activity_flash_seats_login);

      TextView createAccountLink = (TextView) findViewById(R.id.txtCreateAccount);

      if (createAccountLink != null)
      {
        createAccountLink.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent createAccountActivity = new Intent(LoginActivity.this, CreateAccountActivity.class);
            // The current redirect intent is passed along with the extra, and
            // FLAG_ACTIVITY_NO_HISTORY keeps the account-creation screen off the back stack once
            // the user leaves it.
            createAccountActivity.putExtra("loginRedirectType", redirectActivityIntent);
            createAccountActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(createAccountActivity);
          }
        });
      }

      TextView forgotPasswordLink = (TextView) findViewById(R.id.txtForgotPassword);

      if (forgotPasswordLink != null)
      {
        forgotPasswordLink.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent forgotPasswordActivity = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(forgotPasswordActivity);
          }
        });
      }

      txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
      txtPassword = (EditText) findViewById(R.id.txtPassword);
      txtErrorMessage = (TextView) findViewById(R.id.txtErrorMessage);
      Button btnLogin = (Button) findViewById(R.id.btnLogin);

      if (btnLogin != null)
      {
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            doLogin(false);
          }
        });

        // The form is validated each time the login button gains or loses focus, which shows field
        // errors before a submit; the focus flag b is ignored.
        btnLogin.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(View view, boolean b)
          {
            validateLoginForm();
          }
        });
      }

      // The Done key on the password field submits the same way as the login button, with
      // unlinking off.
      txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
          boolean handled = false;

          if (actionId == EditorInfo.IME_ACTION_DONE)
          {
            doLogin(false);
            handled = true;
          }

          return(handled);
        }
      });
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * UnlinkAccount is passed to UserManager.login unchanged: it is false for normal submits and
   * true only from the positive button of the -177 dialog.
   */
  private void doLogin(boolean UnlinkAccount)
  {
    if(validateLoginForm())
    {
      // The old error text is cleared and the label hidden before each new attempt.
      txtErrorMessage.setText("");
      txtErrorMessage.setVisibility(View.GONE);

      if(!ConnectionManager.getInstance().isConnected())
      {
        txtErrorMessage.setVisibility(View.VISIBLE);
        txtErrorMessage.setText(R.string.no_network_message);
      }
      else
      {
        // The progress bar is shown through the base class, and each login callback below hides it
        // again.
        showProgressBarWithOutUserInteraction(R.id.progress_bar);
        UserManager.getInstance().login(txtEmailAddress.getText().toString(), txtPassword.getText().toString(), UnlinkAccount, new OnLoginListener()
        {
          @Override
          public void onLoginSuccess(User user)
          {
            // Tracking runs before gotoRedirectActivity, because that call finishes this activity.
            performPostLoginTracking();

            hideProgressBarWithInteraction(R.id.progress_bar);

            gotoRedirectActivity();
          }

          @Override
          public void onLoginFailure(LoginResponse loginResponse)
          {
            hideProgressBarWithInteraction(R.id.progress_bar);

            // Error code -177 is shown as a non-cancelable dialog instead of inline text, using
            // the first server message as its body.
            if(loginResponse.errorCode==-177)
            {
              // The dialog is skipped while the activity is finishing, because showing a dialog on
              // a finishing activity's window can throw.
              if (!isFinishing())
              {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LoginActivity.this);
                dlgAlert.setTitle("");
                dlgAlert.setCancelable(false);
                dlgAlert.setMessage(loginResponse.errorMessages[0]);
                dlgAlert.setPositiveButton(getResources().getString(R.string.title_unlink_account_button),
                    new DialogInterface.OnClickListener()
                    {
                      public void onClick(DialogInterface dialog, int which)
                      {
                        // The retry reads the email and password fields again, with UnlinkAccount
                        // set to true this time.
                        doLogin(true);
                      }
                    });
                dlgAlert.setNegativeButton(getResources().getString(R.string.button_title_cancel),
                    new DialogInterface.OnClickListener()
                    {
                      public void onClick(DialogInterface dialog, int which)
                      {
                      }
                    }).show();
              }
            }
            else
            {
              String errorMessage = loginResponse.errorMessages[0];
              // The message is parsed as HTML, so markup in the server text is rendered rather
              // than shown literally.
              txtErrorMessage.setText(Html.fromHtml(errorMessage));

              txtErrorMessage.setVisibility(View.VISIBLE);
            }
          }
        });
      }
    }
  }

  /**
   * Both fields are checked separately, so each invalid field gets its own error even when the
   * email has already failed; the password check can only change the result to false.
   */
  private boolean validateLoginForm()
  {
    boolean isValidate = false;
    String email = txtEmailAddress.getText().toString();

    if(!isValidEmail(email))
    {
      txtEmailAddress.setError("Please enter a valid email");
    }
    else
    {
      isValidate = true;
    }

    if(!isValidPassword(txtPassword.getText().toString()))
    {
      txtPassword.setError("Please enter your password");
      isValidate = false;
    }

    return isValidate;
  }

  private boolean isValidEmail(String email)
  {
    String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    Pattern pattern = Pattern.compile(EMAIL_REGEX);
    return pattern.matcher(email).matches();
  }

  private boolean isValidPassword(String password){

    // The password must be longer than six characters: "abcdef" (6) fails and "abcdefg" (7)
    // passes.
    return password != null && password.length() > 6;
  }

  private void gotoRedirectActivity()
  {
    // Finishing after starting the destination takes the login screen off the back stack, so Back
    // from the destination does not come back here.
    startActivity(redirectActivityIntent);
    finish();
  }

  private void prepareForTracking()
  {
    setTrackPageName("fs sign in");
    setTrackPageType("fs sign in");
  }

  private void performPostLoginTracking(){

    Map<String, String> extraData = new HashMap<String, String>();
    // The page view is sent under the page name set by prepareForTracking, with event56 added as
    // extra data.
    extraData.put("events","event56");
    AnalyticsManager.getInstance().trackPageView(getTrackPageName(), extraData);
  }
}
