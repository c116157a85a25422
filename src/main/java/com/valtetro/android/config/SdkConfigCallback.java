package com.valtetro.android.config;

import com.valtetro.android.SessionManager;

/**
 * Listener storing the loaded configuration objects in the {@link SessionManager}
 *
 */
public final class SdkConfigCallback implements ConfigurationManager.ConfigurationListener {

    /**
     * Instance of the {@link ConfigurationManager}
     */
    final ConfigurationManager manager;

    /**
     * Creates this class instance
     * @param manager Instance of the {@link ConfigurationManager}
     */
    public SdkConfigCallback(final ConfigurationManager manager) {
        // Only manager.context is read, to reach SessionManager.
        this.manager = manager;
    }

    @Override
    public void onSuccess(final SettingsConfig settingsConfig, final StylesConfig stylesConfig) {
        // Both values go straight into SessionManager without a null check.
        SessionManager.getInstance(manager.context).instance = settingsConfig;
        SessionManager.getInstance(manager.context).settingsLoader = stylesConfig;
    }

    /**
     * Failure leaves whatever configuration SessionManager already holds.
     */
    @Override
    public void onFailure() {
    }
}
