/*
 * Base activity for the account pages, handling three menu items itself and passing any other item
 * to its superclass. Terms and privacy open WebViewActivity with a fixed page address and a
 * localized title. Sign-out tracks a page view and then checks connectivity. If the device is
 * online, it asks UserManager to log out; on success it clears the user data and starts
 * LoginActivity in a new task that replaces the back stack.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.events.flashseats.OnLogoutListener;
import com.belrelia.sdk.core.managers.ConnectionManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.LogoutResponse;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity for the Flash Seats pages. It handles the menu options for terms and
 * conditions (t&c), privacy policy, and logout.
 */
public class FlashSeatsActivity extends BaseActivity
{
    /**
     * Extra keys for the web view intent, the same strings CreateAccountActivity uses for
     * WebViewActivity.
     */
    private static final String KEY_URL = "URL";
    private static final String KEY_TITLE = "TITLE";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Always returns true so the menu is shown, without changing its items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_terms_and_conditions) {
            showWebView("https://terms.example/mobile-terms.html", getResources().getString(R.string.title_menu_item_t_and_c));

        } else if (itemId == R.id.menu_privacy_policy) {
            showWebView("https://policies.example/privacy?ss=0", getResources().getString(R.string.title_menu_item_privacy_policy));

        } else if (itemId == R.id.menu_sign_out) {
            // Tracked before the connectivity check, so offline sign-out attempts are counted too.
            Map<String, String> trackData = new HashMap<String, String>();
            trackData.put("events", "event162"); //page view
            AnalyticsManager.getInstance().trackPageView("top navigation bar", trackData);
            logoutUser();

        } else {
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks the three items as handled, so the superclass is not called for
        // them.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    private void showWebView(String url, String title) {
        // Starts from the instance reported by BaseActivity.getCurrentInstance, not from this
        // object.
        Intent mIntent = new Intent(FlashSeatsActivity.getCurrentInstance(), WebViewActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mIntent.putExtra(KEY_URL, url);
        mIntent.putExtra(KEY_TITLE, title);
        FlashSeatsActivity.getCurrentInstance().startActivity(mIntent);
    }

    /**
     * Log the user out, so they can log in with a different account.
     */
    private void logoutUser()
    {
        // Offline, no logout request is made and the user stays signed in.
        if(!ConnectionManager.getInstance().isConnected()) {
            handleOfflineScenario();
            return;
        }

        UserManager.getInstance().logout(new OnLogoutListener() {
            @Override
            public void onLogoutSuccess(LogoutResponse response)
            {
                // Local user data is cleared only after the server confirms the logout.
                UserManager.getInstance().clearUserData();
                Intent intent = new Intent(BaseActivity.getCurrentInstance(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops the current back stack, so Back from login cannot
                // return to signed-in pages.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onLogoutFailure(LogoutResponse response)
            {
                // A failed logout gets the same handling as being offline.
                handleOfflineScenario();
            }
        });
    }

}
