/*
 * Shows an email form that asks UserManager to send a password reset, then replaces the form with
 * a confirmation panel when the reset succeeds. The submit button and the keyboard's Done action
 * both lead to doForgotPassword, which validates the email, checks connectivity and then calls
 * resetPassword with a callback listener. The four view fields are looked up once in onCreate and
 * are later read or toggled by that listener, so setContentView has to run before any of them is
 * used.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.events.flashseats.OnForgotPasswordListener;
import com.belrelia.sdk.core.managers.ConnectionManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.BaseActivity;
import com.belrelia.sdk.ui.utilities.FormValidator;

public class ForgotPasswordActivity extends BaseActivity
{
  private LinearLayout formContainer;
  private LinearLayout confirmationContainer;
  private EditText txtEmailAddress;
  private TextView txtError;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_flash_seats_forgot_password);

    formContainer = (LinearLayout) findViewById(R.id.formContainer);
    confirmationContainer = (LinearLayout) findViewById(R.id.confirmationContainer);
    txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
    txtError = (TextView) findViewById(R.id.txtError);

    Button btnSubmit = (Button) findViewById(R.id.btnSubmit);

    // findViewById returns null when the inflated layout has no view with this id, and the check
    // skips the listener in that case.
    if (btnSubmit != null)
    {
      btnSubmit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          doForgotPassword();
        }
      });
    }

    Button btnBack = (Button) findViewById(R.id.btnBack);

    if (btnBack != null)
    {
      btnBack.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // No flags are set and this activity is not finished, so a new LoginActivity is pushed
          // on top of this screen.
          Intent loginActivity = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
          startActivity(loginActivity);
        }
      });
    }

    // The listener returns true only for IME_ACTION_DONE, which marks that action as consumed;
    // every other action returns false and gets default handling.
    txtEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
          doForgotPassword();
          handled = true;
        }

        return(handled);
      }
    });

    prepareForTracking();
  }

  /**
   * The email field shows an inline error and the method returns false when FormValidator rejects
   * the current text.
   */
  private boolean validateLoginForm(){

    boolean isValidate = true;
    String email = txtEmailAddress.getText().toString();

    if (!FormValidator.isValidEmail(email)){
      txtEmailAddress.setError("Please enter a valid email");
      isValidate = false;
    }

    return isValidate;
  }

  private void doForgotPassword() {

    // Invalid input stops here, and the field error set during validation is the only feedback.
    if(validateLoginForm()){

      // Any earlier network message is hidden before connectivity is checked again, so an old
      // message does not stay on screen once the device is back online.
      txtError.setVisibility(View.GONE);

      if(!ConnectionManager.getInstance().isConnected())
      {
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(R.string.no_network_message);
      }
      else
      {
        // The outcome arrives only through this listener and not as a return value, so all view
        // changes after the request happen inside its callbacks.
        UserManager.getInstance().resetPassword(txtEmailAddress.getText().toString(), new OnForgotPasswordListener()
        {
          @Override
          public void onForgotPasswordSuccess(Object result)
          {
            // On success the keyboard is hidden first, and then the form panel is swapped for the
            // confirmation panel.
            hideSoftKeyboard();
            formContainer.setVisibility(View.GONE);
            confirmationContainer.setVisibility(View.VISIBLE);
          }

          @Override
          public void onForgotPasswordFailure(Exception error)
          {
            // A failure only shows a toast and ignores the exception's details, and the form stays
            // visible so the user can submit again.
            Toast.makeText(ForgotPasswordActivity.this, "Unable to reset password at this moment", Toast.LENGTH_LONG).show();
          }
        });
      }
    }
  }

  public void hideSoftKeyboard()
  {
    // getCurrentFocus returns null when no view in the window has focus, and then there is no
    // window token to close the keyboard from.
    if (getCurrentFocus() != null)
    {
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * The page name and page type are stored through the BaseActivity setters for later analytics
   * calls.
   */
  private void prepareForTracking(){

    setTrackPageName("fs forgot password");
    setTrackPageType("fs sign in");
  }
}
