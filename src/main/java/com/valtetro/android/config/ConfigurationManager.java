package com.valtetro.android.config;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.valtetro.android.AppUtils;
import com.valtetro.android.Prefs;
import com.valtetro.android.SessionManager;
import com.valtetro.android.rest.ApiClient;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.map.module.SimpleDeserializers;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ConfigurationManager class handling the downloading and initializing of
 * {@link SettingsConfig} and {@link StylesConfig}
 *
 */
public final class ConfigurationManager {

    /**
     * Interface definition for a callback to be invoked when {@link SettingsConfig}
     * and {@link StylesConfig} have been retrieved
     */
    public interface ConfigurationListener {

        /**
         * Called when {@link SettingsConfig} and {@link StylesConfig} have been
         * successfully retrieved
         * @param settingsConfig Settings values
         * @param stylesConfig Styling values
         */
        void onSuccess(final SettingsConfig settingsConfig,
                       final StylesConfig stylesConfig);

        /**
         * Called when there has been an error during the configuration loading process
         */
        void onFailure();
    }

    /**
     * Instance of this class
     */
    private static ConfigurationManager instance;

    /**
     * Settings Configuration values
     */
    public SettingsConfig settings;

    /**
     * Styling Configuration values
     */
    public StylesConfig styles;

    /**
     * API token used when requesting the settings and styles
     * configuration values
     */
    public String apiToken;

    /**
     * Flag indicating what type of an api server should be used - a production one
     * or a testing one
     */
    public boolean useStagingServer;

    /**
     * Application context
     */
    public Context context;

    /**
     * Flag indicating whether the configuration download process
     * is currently in progress or not
     */
    public boolean loadingInProgress = false;

    /**
     * Creates ConfigurationManager instance
     * @param context Application context
     */
    private ConfigurationManager(final Context context) {
        // Set application context
        this.context = context;
    }

    /**
     * Returns {@link #instance} of this class, creates one if there is none
     * @param context Application context
     * @return {@link #instance} of this class
     */
    public static ConfigurationManager getInstance(final Context context) {
        // Set application context and create ConfigurationManager instance
        if (instance == null) {
            // The first caller's context is kept for the life of the process; later contexts are
            // ignored.
            instance = new ConfigurationManager(context);
        }

        return instance;
    }

    /**
     * Loads downloaded SDK configuration on a background thread
     * @param json SDK configuration json string
     * @param listener Callback listener used to notify current class owner
     */
    public void loadConfiguration(final String json, final ConfigurationListener listener) {
        // Parsing runs off the main thread; onPostExecute delivers the result back on it, so
        // listeners may touch UI.
        new AsyncTask() {

            private SettingsConfig parsedSettings;
            private StylesConfig parsedStyles;

            @Override
            protected Object doInBackground(Object[] params) {
                // Both parses also write into SessionManager from the background thread, before
                // the listener is called.
                parsedSettings = parseSettings(json);
                parsedStyles = parseStyles(json);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    // Success needs both sections; if only one parses, the other is still stored
                    // in SessionManager but the listener reports failure.
                    if (parsedSettings == null || parsedStyles == null) {
                        listener.onFailure();
                    } else {
                        listener.onSuccess(parsedSettings, parsedStyles);
                    }
                }
            }
        }.execute();
    }

    /**
     * Parses settings configuration object from the given json
     * string
     * @param json Configuration json string
     * @return Parsed settings configuration object
     */
    SettingsConfig parseSettings(final String json) {
        final ObjectMapper om = new ObjectMapper();
        // Unknown keys are ignored so new server fields do not break older clients.
        om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        StdDeserializerProvider sdp = new StdDeserializerProvider();
        SimpleDeserializers sds = new SimpleDeserializers();
        // Registers the lenient boolean parser for boxed Boolean values; primitive fields rely on
        // their own annotations.
        sds.addDeserializer(Boolean.class, (org.codehaus.jackson.map.JsonDeserializer) new BooleanDeserializer());
        sdp.withAdditionalDeserializers(sds);

        om.setDeserializerProvider(sdp);

        JsonNode settingsNode = null;

        try {
            final JsonNode node = om.readTree(json);
            // A missing "settings" key or unreadable JSON gives null here and the method returns
            // null.
            settingsNode = node.get("settings");
        } catch (IOException e) {
            e.printStackTrace();
        }

        SettingsConfig settingsConfig = null;

        if (settingsNode != null) {
            try {
                settingsConfig = om.readValue(settingsNode, SettingsConfig.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (settingsConfig != null) {
                // Update settings values that are given manually
                settingsConfig.setApiToken(apiToken);
                // The manager's token and server flag win over any parsed values, so these must be
                // set before parsing is called.
                settingsConfig.setUseStagingServer(useStagingServer);

                // Set the parsed settings config object to be the SessionManager instance one
                SessionManager.getInstance(context).instance = settingsConfig;
            }
        }

        return settingsConfig;
    }

    /**
     * Parses styles configuration object from the given json
     * string
     * @param json Configuration json string
     * @return Parsed styles configuration object
     */
    StylesConfig parseStyles(final String json) {
        final ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        StdDeserializerProvider sdp = new StdDeserializerProvider();
        SimpleDeserializers sds = new SimpleDeserializers();
        sds.addDeserializer(Boolean.class, (org.codehaus.jackson.map.JsonDeserializer) new BooleanDeserializer());
        sdp.withAdditionalDeserializers(sds);

        om.setDeserializerProvider(sdp);

        JsonNode stylesNode = null;

        try {
            final JsonNode node = om.readTree(json);
            // A missing "styles" key or unreadable JSON gives null and the method returns null.
            stylesNode = node.get("styles");
        } catch (IOException e) {
            e.printStackTrace();
        }

        StylesConfig stylesConfig = null;

        if (stylesNode != null) {
            try {
                stylesConfig = om.readValue(stylesNode, StylesConfig.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (stylesConfig != null) {
                // Set the parsed styles config object to be the SessionManager instance one
                SessionManager.getInstance(context).settingsLoader = stylesConfig;
            }
        }

        return stylesConfig;
    }

    /**
     * Makes a request to the server to download settings
     * and styles configuration values
     */
    public void fetchConfiguration() {
        // Only one download at a time; calls made while one is running are dropped without a
        // callback.
        if (!loadingInProgress) {

            // Set loading to be in progress
            loadingInProgress = true;

            // Request version 1 of the configuration
            ApiClient.getConfigApi(context).getConfiguration("1", apiToken, new ResponseCallback() {

                @Override
                public void success(Response response) {
                    // The raw body is saved before parsing, so an unparseable response still
                    // replaces the stored copy.
                    final String responseBody = AppUtils.readResponseBody(response);

                    // Save the configuration json in shared preferences for later usage
                    Prefs.saveString(context, "sdk_configuration_json", responseBody);

                    // Set loading in progress to false
                    loadingInProgress = false;

                    // Parse the json on another thread
                    loadConfiguration(responseBody, new ConfigurationListener() {
                        @Override
                        public void onSuccess(SettingsConfig settingsConfig, StylesConfig stylesConfig) {
                            // Keep the freshly parsed configuration objects until they are
                            // restored into the SessionManager
                            ConfigurationManager.this.settings = settingsConfig;
                            // Held here until the next restoreConfiguration moves them into
                            // SessionManager.
                            ConfigurationManager.this.styles = stylesConfig;

                            // Create broadcast message
                            final Intent intent = new Intent("configuration_manager_finish_download");
                            intent.putExtra("success", true);
                            // Every outcome sends "configuration_manager_finish_download" with a
                            // "success" extra, so receivers need only that one action.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                        @Override
                        public void onFailure() {
                            // Create broadcast message
                            final Intent intent = new Intent("configuration_manager_finish_download");
                            intent.putExtra("success", false);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // Create broadcast message
                    final Intent intent = new Intent("configuration_manager_finish_download");
                    intent.putExtra("success", false);
                    // Here the broadcast goes out before the flag is cleared, so a receiver that
                    // fetches again at once is ignored.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    // Set loading in progress to false
                    loadingInProgress = false;
                }
            });
        }
    }

    /**
     * Restores current instances SDK Configuration values into the {@link SessionManager}
     * and requests fresh values when both configuration objects are present
     * @return Flag indicating whether the restore process was successful or not
     */
    public boolean restoreConfiguration() {

        // Values from the last download are moved into the SessionManager
        // instance which will be at disposal for everyone
        if (getInstance(context).settings != null) {
            // Moved rather than copied: the pending value is cleared so it is applied only once.
            SessionManager.getInstance(context).instance = getInstance(context).settings;
            getInstance(context).settings = null;
        }

        if (getInstance(context).styles != null) {
            SessionManager.getInstance(context).settingsLoader = getInstance(context).styles;
            getInstance(context).styles = null;
        }

        // Flag for indicating whether the restore of the configuration objects was successful or not
        final boolean restoreSuccessful = SessionManager.getInstance(context).instance != null &&
                SessionManager.getInstance(context).settingsLoader != null;

        // A new fetch is started only when both objects are present; otherwise nothing is
        // refreshed.
        if (restoreSuccessful) {
            fetchConfiguration();
        }

        return restoreSuccessful;
    }
}
