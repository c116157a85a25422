package com.belrelia.sdk.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;

/**
 * The signed-in AXS account: name and email from the user's preferences.
 */
public class AccountInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("account info page");
        setContentView(R.layout.activity_account_info);
        UserPreference user = UserPreference.getInstance();
        ((TextView) findViewById(R.id.account_name)).setText(user.getFirstName() + " " + user.getLastName());
        ((TextView) findViewById(R.id.account_email)).setText(user.getEmail());
    }
}
