/*
 * Lets a user set a new password from a reset link. When the activity is opened with a VIEW
 * intent, the auth query parameter of its URI is kept as authToken. The save button checks the two
 * entered passwords locally; if they pass, it sends both, with authToken and the session API
 * token, to the user API. The outcome is reported in a dialog, and the screen stays open until the
 * back button finishes it.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.StatusResult;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import retrofit.client.Response;

public class ForgotPasswordActivity extends BaseActivity {
    Dialog progressDialog;
    /**
     * Null when the activity was not opened by a VIEW intent or the URI has no auth parameter; it
     * is then passed to setNewPassword as null.
     */
    String authToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_password);
        Intent intent = getIntent();

        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                authToken = uri.getQueryParameter("auth");
            }
        }

        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((EditText) findViewById(R.id.edit_new_password)).getText().toString();
                String confirmPassword = ((EditText) findViewById(R.id.edit_repeat_password)).getText().toString();

                // Length is checked before matching, so a 7-character password fails here even
                // when both fields agree. The value 8 is both the limit and the number inserted
                // into the message.
                if (password.length() < 8) {
                    Toast.makeText(ForgotPasswordActivity.this, String.format(getResources().getString(R.string.msg_new_password), 8), Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_password_not_matching), Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = LoadingDialog.show(ForgotPasswordActivity.this, getString(R.string.please_wait));
                    // A new dialog is shown for each request, and each callback dismisses the one
                    // that is current when it runs.
                    ApiClient.getUserApi(ForgotPasswordActivity.this).setNewPassword(password, confirmPassword, authToken, SessionManager.getInstance(ForgotPasswordActivity.this).instance.apiToken, new ErrorMessageCallback<StatusResult>() {
                        @Override
                        public void success(StatusResult result, Response response) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // A null body shows a generic Failed! error, and a result with
                            // succeeded false shows its value field as the error text.
                            if (result != null) {
                                if (result.succeeded) {
                                    // The activity does not finish itself after a successful
                                    // change; only the message dialog is shown.
                                    AppUtils.showMessageDialog(ForgotPasswordActivity.this, getString(R.string.password_changed));
                                } else {
                                    AppUtils.showErrorDialog(result.value, ForgotPasswordActivity.this);
                                }
                            } else {
                                AppUtils.showErrorDialog("Failed!", ForgotPasswordActivity.this);
                            }
                        }

                        @Override
                        public void onApiError(String message) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AppUtils.showErrorDialog(message, ForgotPasswordActivity.this);
                        }
                    });
                }
            }
        });
    }
}
