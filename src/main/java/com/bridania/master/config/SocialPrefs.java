/*
 * Stores per-app social settings through the inherited typed accessors: Instagram and Twitter
 * URLs, a Twitter handle, a Facebook page id and several numbered string and boolean preferences.
 * It also wraps a few Twitter and Facebook SDK calls. Missing values fall back to an empty string,
 * to null for SP_PREF_016, or to a resource default for SP_PREF_010, SP_PREF_018 and SP_PREF_020.
 * The static Twitter helpers read from PrefsRegistry.getConfig, so the registry must be
 * initialised before they run, and Facebook login state comes from the SDK's current access token
 * rather than from stored prefs.
 */
package com.bridania.master.config;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;
import com.facebook.AccessToken;
import com.twitter.sdk.android.Twitter;

public class SocialPrefs extends IndexedPrefs {

    /**
     * Package-private, so only code in this package can construct it; PrefsRegistry.getSocialPrefs
     * caches one instance per app id.
     */
    SocialPrefs(Context c, int index) {
        super(c, SocialPrefs.class.getSimpleName(), index);
    }

    public final String getInstagramNewsUrl() {
        return getString("SP_SOCIAL_INSTAGRAM_NEWS_URL", "");
    }

    public final void setInstagramNewsUrl(String url) {
        putString("SP_SOCIAL_INSTAGRAM_NEWS_URL", url);
    }

    public final String getInstagramSocialUrl() {
        return getString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", "");
    }

    public final void setInstagramSocialUrl(String url) {
        putString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", url);
    }

    public final void setPref008(String pref008) {
        putString("SP_PREF_008", pref008);
    }

    public final void setTwitterHandle(String twitterHandle) {
        // A leading "#" is dropped before saving but an "@" is kept, e.g. "#name" is stored as
        // "name" and "@name" is stored unchanged.
        twitterHandle = stripHash(twitterHandle);
        putString("SP_PREF_004", twitterHandle);
    }

    public final String getTwitterHandle() {
        return getString("SP_PREF_004", "");
    }

    /**
     * Returns a boxed Boolean; until SP_PREF_020 is written, the default comes from the
     * SP_SOCIAL_TWITTER_SHOW_AT_NAME resource.
     */
    public final Boolean getTwitterShowAtName() {
        return getBoolean(
                "SP_PREF_020",
                getResBoolean(R.bool.SP_SOCIAL_TWITTER_SHOW_AT_NAME));
    }

    public final void setPref003(String pref003) {
        putString("SP_PREF_003", pref003);
    }

    public final String getPref003() {
        return getString("SP_PREF_003", "");
    }

    public final String getTwitterNewsUrl() {
        return getString("SP_SOCIAL_TWITTER_NEWS_URL", "");
    }

    public final void setTwitterNewsUrl(String url) {
        putString("SP_SOCIAL_TWITTER_NEWS_URL", url);
    }

    public final String getTwitterSocialUrl() {
        return getString("SP_SOCIAL_TWITTER_SOCIAL_URL", "");
    }

    public final void setTwitterSocialUrl(String url) {
        putString("SP_SOCIAL_TWITTER_SOCIAL_URL", url);
    }

    public static String getTwitterConsumerKey() {
        return PrefsRegistry.getConfig().getResString(R.string.SP_KEYS_TWITTER_CONSUMER_KEY);
    }

    public static String getTwitterConsumerSecret() {
        return PrefsRegistry.getConfig().getResString(R.string.SP_KEYS_TWITTER_CONSUMER_SECRET);
    }

    public static boolean hasTwitterSdk() {
        // Reports the config's Twitter login flag, not whether the SDK has been set up.
        return PrefsRegistry.getConfig().isTwitterLoggedIn();
    }

    public static void initTwitterSdk() {
        Twitter.e();
    }

    /** Signs out of Twitter. */
    public final void clearTwitterSession() {
        Twitter.getSessionManager().clearActiveSession();
    }

    public static boolean isFacebookLoggedIn() {
        // True whenever the SDK holds any current token; only its presence is checked.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /** The Facebook SDK's current access token, or null when logged out. */
    public final String getFacebookToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getToken() : null;
    }

    public final void setFacebookPageId(String pageId) {
        putString("SP_PREF_007", pageId);
    }

    public final String getFacebookPageId() {
        return getString("SP_PREF_007", "");
    }

    public final String getFacebookAppId() {
        // This getString overload formats the facebook_app_id string with "" as its argument, so a
        // string without format specifiers comes back unchanged.
        return context.getResources().getString(com.bridania.master.R.string.facebook_app_id, "");
    }

    public final void setPref016(String pref016) {
        putString("SP_PREF_016", pref016);
    }

    public final String getPref016() {
        // Unlike the other string getters, the default here is null, so callers must handle a
        // missing value.
        return getString("SP_PREF_016", null);
    }

    public final void setPref013(String pref013) {
        putString("SP_PREF_013", pref013);
    }

    public final void setPref014(String pref014) {
        putString("SP_PREF_014", pref014);
    }

    public final void setPref011(String pref011) {
        putString("SP_PREF_011", pref011);
    }

    public final void setPref012(String pref012) {
        putString("SP_PREF_012", pref012);
    }

    public final void setPref010(String pref010) {
        putString("SP_PREF_010", pref010);
    }

    public final String getPref010() {
        return getString("SP_PREF_010", getResString(R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE));
    }

    public final void setPref006(String pref006) {
        putString("SP_PREF_006", pref006);
    }

    public final void setPref019(String pref019) {
        putString("SP_PREF_019", pref019);
    }

    public final void setPref009(String pref009) {
        pref009 = stripHash(pref009);
        putString("SP_PREF_009", pref009);
    }

    /** The festival hashtag without its "#". */
    public final String getPref009() {
        return getString("SP_PREF_009", "");
    }

    public final void setPref005(String pref005) {
        putString("SP_PREF_005", pref005);
    }

    public final void setPref018(boolean pref018) {
        putBoolean("SP_PREF_018", pref018);
    }

    public final boolean getPref018() {
        // Falls back to the SP_GROUP_ME_ENABLED resource until a value is stored.
        return getBoolean("SP_PREF_018", getResBoolean(R.bool.SP_GROUP_ME_ENABLED));
    }

    private static String stripHash(String socialAccount) {
        // Null and empty strings pass through unchanged, and only one leading "#" is removed, so
        // "##tag" becomes "#tag".
        if (TextUtils.isEmpty(socialAccount) || !socialAccount.startsWith("#")) {
            return socialAccount;
        } else {
            return socialAccount.substring(1);
        }
    }

}
