package com.belrelia.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrelia.sdk.core.database.provider.AXSContentProvider;
import com.belrelia.sdk.core.enums.Environment;

/**
 * SDK configuration: the host application's context, the API environment and the client
 * properties the host app registers. Hosts per environment are the string resources
 * belrelia_api_host_*.
 */
public class Settings {

    private static final String SHARED_PREFERENCES_NAME = "com.belrelia.sdk.core.settings";
    private static final String SDK_INSTALLED_KEY = "sdk_installed";
    /** Suffix of the content provider authority, after the host app's package name. */
    public static final String PROVIDER_AUTHORITY_SUFFIX = ".axssdkprovider";

    private static Settings instance;

    private Context context;
    private Environment apiEnvironment = Environment.PRODUCTION;
    private String partnerId;
    private String clientId;
    private String clientSecret;
    private String providerAuthority;

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Environment getApiEnvironment() {
        return apiEnvironment;
    }

    public void setApiEnvironment(Environment apiEnvironment) {
        this.apiEnvironment = apiEnvironment;
    }

    public void setClientProperties(String partnerId, String clientId, String clientSecret, Application application) {
        this.partnerId = partnerId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.context = application;
        String authority = application.getPackageName() + PROVIDER_AUTHORITY_SUFFIX;
        if (!authority.equals(providerAuthority)) {
            providerAuthority = authority;
            AXSContentProvider.setProviderAuthority(authority);
        }
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /** The client id without its "_random" suffix, as the AXS APIs name the client. */
    public String getShortClientId() {
        if (clientId == null) return null;
        int separator = clientId.indexOf('_');
        return separator < 0 ? clientId : clientId.substring(0, separator);
    }

    /** Base URL of the SDK's servers in the given environment. */
    public String getApiHost(Environment environment) {
        int id;
        switch (environment) {
            case DEVELOPMENT: id = R.string.belrelia_api_host_development; break;
            case QA: id = R.string.belrelia_api_host_qa; break;
            case STAGING: id = R.string.belrelia_api_host_staging; break;
            default: id = R.string.belrelia_api_host_production; break;
        }
        return context.getString(id);
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getSDKInstalledStatus() {
        return getSharedPreferences().getBoolean(SDK_INSTALLED_KEY, false);
    }

    public void saveSDKInstalled() {
        getSharedPreferences().edit().putBoolean(SDK_INSTALLED_KEY, true).apply();
    }

    public boolean getEnableFlashSeatsMarketPlace() {
        return context.getResources().getBoolean(R.bool.belrelia_enable_flashseats_marketplace);
    }
}
