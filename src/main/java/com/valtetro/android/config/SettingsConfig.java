/*
 * Holds the values Jackson maps from the "settings" object of the configuration JSON in
 * ConfigurationManager.parseSettings, which ignores keys with no matching field and leaves absent
 * ones at their Java defaults (false, null, 0). Every boolean field goes through
 * BooleanDeserializer, so any value it rejects fails the whole parse and parseSettings returns
 * null. After mapping, parseSettings overwrites apiToken and useStagingServer with the manager's
 * own values and stores the object in SessionManager.
 */
package com.valtetro.android.config;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Class holding all of the settings configuration values
 *
 */
public class SettingsConfig {

    /**
     * Lists the JSON keys of the settings block; settingsId and directEventDetail are not listed,
     * so keep the list and the fields below in step when adding settings.
     */
    static String[] fieldNames = new String[]
            {"apiToken", "venueIdentifier", "useStagingServer",
                    "beaconPaymentAtCounterEnabled", "shouldUseAppetizeLoginOnCheckout",
                    "itemsOfflineModeEnabled", "itemsImagesOfflinePreDownloadEnabled",
                    "shouldShowEmailButtonOnConfirmationScreen", "shouldShowUsernameOnCheckoutButton",
                    "shouldShowLogoutButtonAtCheckout", "appetizeLogEnabled",
                    "sponsorTermsOfServiceFooterTextForBundlesOffer", "sponsorTermsOfServiceUrlStringForBundlesOffer",
                    "sourceJSONParameter", "alcoholPerOrderLimitReachedDialogText",
                    "alcoholPerEventLimitReachedDialogText", "alcoholLimitReachedDialogText",
                    "showChaseBanners", "shouldPreselectDefaultTip",
                    "shouldAmexCardReduceFee", "shouldShowConfirmationScreenHeader",
                    "loginButtonText", "showVendorTypeSelector", "circularRevolvingImage",
                    "loginScreenLogoVisible"};

    /**
     * Read as a plain JSON number with Jackson's default handling; no custom deserializer applies
     * here.
     */
    public long settingsId;

    /**
     * Whatever the JSON gives here is replaced by setApiToken right after a successful parse, so
     * the manager's token is what remains.
     */
    public String apiToken;

    public String venueIdentifier;

    /**
     * Also overwritten after a successful parse, by setUseStagingServer with the manager's own
     * flag.
     */
    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean useStagingServer;

    /**
     * BooleanDeserializer maps JSON true, any non-zero integer such as 5, and the trimmed strings
     * "true", "y" or "1" to true; null, 0, "", "false", "n" and "0" give false, while a string
     * like "yes" throws, which parseSettings catches as an IOException and turns into a null
     * result.
     */
    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean beaconPaymentAtCounterEnabled;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldUseAppetizeLoginOnCheckout;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean itemsOfflineModeEnabled;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean itemsImagesOfflinePreDownloadEnabled;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldShowEmailButtonOnConfirmationScreen;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldShowUsernameOnCheckoutButton;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldShowLogoutButtonAtCheckout;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean appetizeLogEnabled;

    /**
     * Plain strings: an absent key or a JSON null leaves the field null.
     */
    public String sponsorTermsOfServiceFooterTextForBundlesOffer;

    public String sponsorTermsOfServiceUrlStringForBundlesOffer;

    public String sourceJSONParameter;

    public String alcoholPerOrderLimitReachedDialogText;

    public String alcoholPerEventLimitReachedDialogText;

    public String alcoholLimitReachedDialogText;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean showChaseBanners;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldPreselectDefaultTip;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldAmexCardReduceFee;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean shouldShowConfirmationScreenHeader;

    /**
     * Label of the login button; empty or absent keeps the default label.
     */
    public String loginButtonText;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean showVendorTypeSelector;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean circularRevolvingImage;

    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean loginScreenLogoVisible;

    /**
     * Opens the event or venue detail screen straight from the lists.
     */
    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean directEventDetail;

    /**
     * Called by parseSettings after readValue; being final, subclasses cannot change how the token
     * is applied.
     */
    public final void setApiToken(final String apiToken) {
        this.apiToken = apiToken;
    }

    public final void setUseStagingServer(final boolean useStagingServer) {
        this.useStagingServer = useStagingServer;
    }
}
