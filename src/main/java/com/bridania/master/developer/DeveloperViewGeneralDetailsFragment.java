/*
 * Shows diagnostic values about the app, device and user in a list of text views, and lets the
 * user email them through a send button. onViewCreated reads each value once from the preference
 * stores and user agent info into string fields, fills the text views and sets up a toolbar with a
 * tinted back arrow. onClick builds the email body from those same fields, so it relies on
 * onViewCreated having run and sends exactly what was displayed. The email intent is steered to a
 * Gmail activity when one is installed, and any failure to launch ends in a toast.
 */
package com.bridania.master.developer;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.GcmPrefs;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.UserPrefs;
import com.bridania.master.util.UserAgentInfo;

import java.util.List;
import java.util.Locale;

/**
 * Fragment view for viewing developer details.
 */
public class DeveloperViewGeneralDetailsFragment extends BaseFragment {

    /**
     * Filled once in onViewCreated and reused by onClick, so the email matches the values on
     * screen.
     */
    private String appId, appVersion, coreVersion, userId, deviceId, gcmToken, gaKey, kruxKey, kruxName, userOauth, baseUrl;
    private TextView appIdText, appVersionText, coreVersionText, userIdText, deviceIdText, gcmTokenText, gaKeyText, kruxKeyText, kruxNameText, userOauthText, baseUrlText;
    private Toolbar toolbar;

    String tag = DeveloperViewGeneralDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.developer_view_general_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences appPref = PrefsRegistry.getAccountPrefs();
        GlobalPrefs globalPref = PrefsRegistry.getConfig();
        UserPrefs userPref = PrefsRegistry.getAppPrefs();
        GcmPrefs loginPref = PrefsRegistry.getLoginPrefs();
        UserAgentInfo agentInfo = UserAgentInfo.collect();

        // The value shown as the app id is the account prefs' index field converted to a string.
        appId = String.valueOf(appPref.index);
        appVersion = agentInfo.versionName;
        // The core version is a fixed literal, not read from the build or from any preference.
        coreVersion = "3.2.2";
        // The field labelled user id holds the app prefs' upload time, converted to a string.
        userId = String.valueOf(userPref.getUploadTime());
        deviceId = globalPref.getUdid();
        gcmToken = loginPref.getRegistrationId();
        gaKey = globalPref.getGaTrackingId();
        kruxKey = appPref.getKruxConfigId();
        kruxName = appPref.getKruxFestivalName();
        // The OAuth value comes from the static loadUploadKey, not from the userPref instance.
        userOauth = UserPrefs.loadUploadKey();
        // The value shown as the base URL is the account prefs' alpha option.
        baseUrl = appPref.getAlphaOption();

        appIdText = (TextView)view.findViewById(R.id.details_app_id_value_textview);
        appVersionText = (TextView)view.findViewById(R.id.app_version_value_textview);
        coreVersionText = (TextView)view.findViewById(R.id.core_version_value_textview);
        deviceIdText = (TextView)view.findViewById(R.id.device_id_value_textview);
        userIdText = (TextView)view.findViewById(R.id.user_id_value_textview);
        gcmTokenText = (TextView)view.findViewById(R.id.gcm_token_value_textview);
        gaKeyText = (TextView)view.findViewById(R.id.ga_key_value_textview);
        kruxKeyText = (TextView)view.findViewById(R.id.krux_key_value_textview);
        kruxNameText = (TextView)view.findViewById(R.id.krux_name_value_textview);
        userOauthText = (TextView)view.findViewById(R.id.user_oauth_value_textview);
        baseUrlText = (TextView)view.findViewById(R.id.base_url_value_textview);

        appIdText.setText(appId);
        appVersionText.setText(appVersion);
        coreVersionText.setText(coreVersion);
        deviceIdText.setText(deviceId);
        userIdText.setText(userId+"");
        gcmTokenText.setText(gcmToken);
        gaKeyText.setText(gaKey);
        kruxKeyText.setText(kruxKey);
        kruxNameText.setText(kruxName);
        userOauthText.setText(userOauth);
        baseUrlText.setText(baseUrl);

        // Hooks the send button up so its taps arrive at onClick below.
        setClickListeners(new int[]{R.id.general_details_send_button});

        // Set the toolbar
        toolbar = (Toolbar) view.findViewById(R.id.developer_view_general_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Tints the back arrow with the nav bar text colour; SRC_ATOP keeps the arrow's shape and
        // replaces only its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are passed to the base fragment's handler.
        if (v.getId() == R.id.general_details_send_button) {
            // The body begins with two blank lines and a dashed separator, leaving room for the
            // user to type above the diagnostic block.
            String email_body = "\n" + "\n" + "--------------------" + "\n";
            email_body += " ";
            // Each line is a localized label followed directly by its value, so labels need their
            // own trailing separator text.
            email_body += getResources().getString(R.string.developer_view_app_id_title) + appId + "\n";
            email_body += getResources().getString(R.string.developer_view_app_version_number_title) + appVersion + "\n";
            email_body += getResources().getString(R.string.developer_view_core_version_number_title) + coreVersion + "\n";
            email_body += getResources().getString(R.string.developer_view_device_id_title) + deviceId + "\n";
            email_body += getResources().getString(R.string.developer_view_user_id_title) + userId + "\n";
            email_body += getResources().getString(R.string.developer_view_gcm_token_title) + gcmToken + "\n";
            email_body += getResources().getString(R.string.developer_view_ga_key_title) + gaKey + "\n";
            email_body += getResources().getString(R.string.developer_view_krux_key_title) + kruxKey + "\n";
            email_body += getResources().getString(R.string.developer_view_krux_name_title) + kruxName + "\n";
            email_body += getResources().getString(R.string.developer_view_user_oauth_title) + userOauth + "\n";
            email_body += getResources().getString(R.string.developer_view_base_url_title) + baseUrl;

            try {
                String emailSubject = getString(R.string.developer_view_email_subject_start);
                String appName = getString(R.string.homescreen_android_app);

                // The recipient comes from the feedback-email config, and the subject is the
                // subject prefix, the festival name, a space and the app name.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PrefsRegistry.getConfig().getResString(R.string.GP_FEEDBACK_EMAIL)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject + PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME) + " " + appName);
                emailIntent.putExtra(Intent.EXTRA_TEXT, email_body);
                emailIntent.setType("plain/text");
                // Lists every installed activity that can take this send intent, for the Gmail
                // check below.
                List<ResolveInfo> yourEmailAppList = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);

                ResolveInfo gmailAppInfo = null;
                for (ResolveInfo resolveInfo : yourEmailAppList) {
                    // An activity counts as Gmail if its package ends in ".gm" or its name
                    // contains "gmail"; lowercasing in Locale.US avoids locale-specific case rules
                    // such as the Turkish dotless i, and the last match in the list wins.
                    if (resolveInfo.activityInfo.packageName.endsWith(".gm") || resolveInfo.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                        gmailAppInfo = resolveInfo;
                    }
                }

                // With no Gmail match the intent stays implicit and the system picks or offers a
                // handler.
                if (gmailAppInfo != null) {
                    emailIntent.setClassName(gmailAppInfo.activityInfo.packageName, gmailAppInfo.activityInfo.name);
                }
                startActivity(emailIntent);

            } catch (Exception e) {
                // Any exception while building or starting the intent, such as no activity being
                // able to handle it, ends in a long toast saying no app was found.
                String not_found = getString(R.string.toast_app_not_found);
                Toast.makeText(getActivity(), not_found, Toast.LENGTH_LONG).show();

            }
        } else {
            super.onClick(v);
        }
    }
}
