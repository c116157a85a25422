/*
 * Shows one entry row that leads either to sign-in or to the user's events, plus a logout button.
 * Which one appears depends on whether the ticketing SDK holds a current access token. The SDK is
 * configured once the activity exists, and views are looked up when the layout is created. The
 * token is checked again on each resume and each click, because sign-in happens in a separate
 * activity.
 */
package com.bridania.master.axs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.Environment;
import com.belrelia.sdk.core.managers.AXSLoginManager;
import com.belrelia.sdk.core.models.AccessToken;
import com.belrelia.sdk.ui.activities.MyEventsActivity;
import com.belrelia.sdk.ui.activities.SignInActivity;

public class AxsLoginFragment extends BaseFragment {

    private RelativeLayout loginContainer;
    FestTextView loginText;
    FestButton logoutButton;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppPreferences appPrefs = PrefsRegistry.getAccountPrefs();

        // Initializing Environment
        Environment environment = Environment.valueOf("PRODUCTION");

        Settings.getInstance().setApiEnvironment(environment);
        // The partner id, client id and secret come from the account preferences and are paired
        // with the application.
        Settings.getInstance().setClientProperties(
                appPrefs.getAxsPartnerId(),
                appPrefs.getAxsClientId(),
                appPrefs.getAxsClientSecret(),
                getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.axs_verify_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set only while attached to an activity.
        if (getActivity() != null) {
            setTitle(getString(R.string.axs_tickets));
        }

        loginContainer = (RelativeLayout) view.findViewById(R.id.login);
        loginText = (FestTextView) view.findViewById(R.id.login_text);
        logoutButton = (FestButton) view.findViewById(R.id.logout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume so the labels reflect a sign-in or logout made in another
        // activity.
        if (AccessToken.getCurrentAccessToken() == null) {
            loginText.setText(getString(R.string.axs_login));
            logoutButton.setVisibility(View.GONE);
        } else {
            loginText.setText(getString(R.string.axs_view_my_events));
            logoutButton.setVisibility(View.VISIBLE);
        }

        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the token at click time rather than relying on the label shown.
                if (AccessToken.getCurrentAccessToken() == null) {
                    Intent i = new Intent(getActivity(), SignInActivity.class);
                    // With NO_HISTORY the sign-in activity is dropped from the back stack once the
                    // user leaves it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), MyEventsActivity.class);
                    startActivity(i);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and button are reset at once instead of waiting for the next resume.
                AXSLoginManager.getInstance().logout();

                loginText.setText(getString(R.string.axs_login));
                logoutButton.setVisibility(View.GONE);
            }
        });
    }
}
