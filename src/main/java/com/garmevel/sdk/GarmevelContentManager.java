package com.garmevel.sdk;

import android.app.Application;

import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.internal.ContentManager;

public class GarmevelContentManager {

    /**
     * Action dispatched when portal content has been activated.
     */
    public static final String ACTION_PORTAL_CONTENT_ACTIVATED = "ACTION_PORTAL_CONTENT_ACTIVATED";

    /**
     * Action dispatched when portal content has been fetched.
     */
    public static final String ACTION_PORTAL_CONTENT_FETCHED = "ACTION_PORTAL_CONTENT_FETCHED";

    /**
     * Action dispatched when portal content failed to be fetched.
     */
    public static final String ACTION_PORTAL_CONTENT_FETCH_FAILURE = "ACTION_PORTAL_CONTENT_FETCH_FAILURE";

    public static final String EXTRA_PORTAL_CONTENT_TONE_ID = "EXTRA_PORTAL_CONTENT_TONE_ID";

    public static final String EXTRA_PORTAL_CONTENT_OBJECT = "EXTRA_PORTAL_CONTENT_OBJECT";
    private Application application;

    /**
     * Only the application is kept from garmevelManager. Every call below goes through
     * ContentManager.getInstance for that application.
     */
    public GarmevelContentManager(GarmevelManager garmevelManager) {
        this.application = garmevelManager.getApplication();
    }

    /**
     * Each call looks up the ContentManager for the stored application, so this works only after a
     * GarmevelManager has been configured.
     */
    public void fetchContentForId(long primaryId) throws InvalidConfigurationException {
        ContentManager.getInstance(application).fetchContent(primaryId);
    }

    public boolean isEnabled() {
        return ContentManager.getInstance(application).isReceiving();
    }

    /**
     * May throw InvalidConfigurationException. isEnabled reports the state through
     * ContentManager.isReceiving.
     */
    public void setEnabled(boolean enabled) throws InvalidConfigurationException {
        ContentManager.getInstance(application).setReceiving(enabled);
    }
}
