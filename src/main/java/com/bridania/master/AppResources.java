package com.bridania.master;

/**
 * The resources the code reads under these names, each the id aapt gives it in R. StyleRes holds the
 * styleables and StyleableRes the styles. Written by tools/gen_app_resources.py.
 */
public final class AppResources {

    public static final class Array2 {
        public static final int krux_events = R.array.krux_events;
        public static final int krux_screens = R.array.krux_screens;
        public static final int tab_activity_file_names = R.array.tab_activity_file_names;
    }

    public static final class AttrRes {
        public static final int actionBarTextColor = R.attr.actionBarTextColor;
        public static final int caseType = R.attr.caseType;
        public static final int typeface = R.attr.typeface;
    }

    public static final class BoolRes {
        public static final int AP_BEACON_FRAMEWORK_ENABLED = R.bool.AP_BEACON_FRAMEWORK_ENABLED;
        public static final int AP_DISCOVER_SPLASH_IMG_ENABLED = R.bool.AP_DISCOVER_SPLASH_IMG_ENABLED;
        public static final int AP_GARMEVEL_FRAMEWORK_ENABLED = R.bool.AP_GARMEVEL_FRAMEWORK_ENABLED;
        public static final int AP_GARMEVEL_FRAMEWORK_USES_PRESENCE = R.bool.AP_GARMEVEL_FRAMEWORK_USES_PRESENCE;
        public static final int AP_GEOFENCE_FRAMEWORK_ENABLED = R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED;
        public static final int AP_GEOFENCE_TEST_MODE = R.bool.AP_GEOFENCE_TEST_MODE;
        public static final int AP_GRID_VIEW_ENABLED = R.bool.AP_GRID_VIEW_ENABLED;
        public static final int AP_INCLUDE_NOTIFICATIONS = R.bool.AP_INCLUDE_NOTIFICATIONS;
        public static final int AP_INCLUDE_OFFICIAL_NEWS = R.bool.AP_INCLUDE_OFFICIAL_NEWS;
        public static final int AP_LOCALIZED_PACKAGE = R.bool.AP_LOCALIZED_PACKAGE;
        public static final int AP_MY_MENU_ENABLED = R.bool.AP_MY_MENU_ENABLED;
        public static final int AP_MY_MENU_SHOW_DOLLAR_SIGN = R.bool.AP_MY_MENU_SHOW_DOLLAR_SIGN;
        public static final int AP_NEWSLETTER_ENABLED = R.bool.AP_NEWSLETTER_ENABLED;
        public static final int AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR = R.bool.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR;
        public static final int AP_PROXIMITY_FRAMEWORK_ENABLED = R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED;
        public static final int AP_RADIO_HISTORY_ENABLED = R.bool.AP_RADIO_HISTORY_ENABLED;
        public static final int AP_RADIO_HISTORY_PLAY_SEARCH = R.bool.AP_RADIO_HISTORY_PLAY_SEARCH;
        public static final int AP_REMOVE_MY_SCHEDULE = R.bool.AP_REMOVE_MY_SCHEDULE;
        public static final int AP_SHOW_MASS_RELEVANCE_IN_SOCIAL = R.bool.AP_SHOW_MASS_RELEVANCE_IN_SOCIAL;
        public static final int AP_SHOW_SELECTED_DAY_EVENTS = R.bool.AP_SHOW_SELECTED_DAY_EVENTS;
        public static final int AP_SHOW_SPONSOR_ACTIONBAR_MENU = R.bool.AP_SHOW_SPONSOR_ACTIONBAR_MENU;
        public static final int AP_SHOW_TWITTER_IN_SOCIAL = R.bool.AP_SHOW_TWITTER_IN_SOCIAL;
        public static final int AP_SOCIAL_ACTIONBAR_IMAGE_ENABLED = R.bool.AP_SOCIAL_ACTIONBAR_IMAGE_ENABLED;
        public static final int AP_SOCIAL_LIST_HEADER_ENABLED = R.bool.AP_SOCIAL_LIST_HEADER_ENABLED;
        public static final int AP_SORT_FEATURED_POIS_ALPHABETICALLY = R.bool.AP_SORT_FEATURED_POIS_ALPHABETICALLY;
        public static final int AP_SORT_STAGES_ALPHABETICALLY = R.bool.AP_SORT_STAGES_ALPHABETICALLY;
        public static final int AP_USE_LOCAL_SEED = R.bool.AP_USE_LOCAL_SEED;
        public static final int GP_ACTION_BAR_LOGO_ENABLED = R.bool.GP_ACTION_BAR_LOGO_ENABLED;
        public static final int GP_APP_RATING_ENABLED = R.bool.GP_APP_RATING_ENABLED;
        public static final int GP_DEFAULT_SHOW_CELSIUS = R.bool.GP_DEFAULT_SHOW_CELSIUS;
        public static final int GP_ENABLE_V3_USER_ACCOUNT = R.bool.GP_ENABLE_V3_USER_ACCOUNT;
        public static final int GP_ENCRYPTED_SHARED_PREF = R.bool.GP_ENCRYPTED_SHARED_PREF;
        public static final int GP_EVENTS_TICKETS_REMAINING = R.bool.GP_EVENTS_TICKETS_REMAINING;
        public static final int GP_IS_DEBUG_BUILD = R.bool.GP_IS_DEBUG_BUILD;
        public static final int GP_ONBOARDING_COMPLETE = R.bool.GP_ONBOARDING_COMPLETE;
        public static final int GP_ONBOARDING_ENABLED = R.bool.GP_ONBOARDING_ENABLED;
        public static final int GP_PROFILE_ACTIONBAR_FADE_ENABLED = R.bool.GP_PROFILE_ACTIONBAR_FADE_ENABLED;
        public static final int GP_SPLASH_BASIC_MAP_UPDATE = R.bool.GP_SPLASH_BASIC_MAP_UPDATE;
        public static final int GP_SPLASH_SPINNER_ENABLED = R.bool.GP_SPLASH_SPINNER_ENABLED;
        public static final int GP_V3_DISCOVER_ENABLED = R.bool.GP_V3_DISCOVER_ENABLED;
        public static final int MP_HYBRID_MAP_ENABLED = R.bool.MP_HYBRID_MAP_ENABLED;
        public static final int MP_PINS_ENABLED_BY_DEFAULT = R.bool.MP_PINS_ENABLED_BY_DEFAULT;
        public static final int SP_GROUP_ME_ENABLED = R.bool.SP_GROUP_ME_ENABLED;
        public static final int SP_SOCIAL_TWITTER_SHOW_AT_NAME = R.bool.SP_SOCIAL_TWITTER_SHOW_AT_NAME;
    }

    public static final class Color2 {
        public static final int fest_toggle_selected_color = R.color.fest_toggle_selected_color;
        public static final int lineup_list_item_scheduled = R.color.lineup_list_item_scheduled;
        public static final int main_fest_color = R.color.main_fest_color;
        public static final int main_selected_color = R.color.main_selected_color;
        public static final int nav_bar_background_color = R.color.nav_bar_background_color;
        public static final int nav_bar_text_color = R.color.nav_bar_text_color;
        public static final int spinner_arrow = R.color.spinner_arrow;
    }

    public static final class DrawableRes {
        public static final int drawer_shadow = R.drawable.drawer_shadow;
        public static final int festival_logo = R.drawable.festival_logo;
        public static final int ic_action_arrow_back = R.drawable.ic_action_arrow_back;
        public static final int nav_sponsor_logo = R.drawable.nav_sponsor_logo;
        public static final int toggle_btn_off = R.drawable.toggle_btn_off;
        public static final int toggle_btn_on = R.drawable.toggle_btn_on;
    }

    public static final class IdRes {
        public static final int app_list_logo = R.id.app_list_logo;
        public static final int checkBox = R.id.checkBox;
        public static final int container = R.id.container;
        public static final int content_frame = R.id.content_frame;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int festival_logo = R.id.festival_logo;
        public static final int image = R.id.image;
        public static final int main_menu_city_name_txt = R.id.main_menu_city_name_txt;
        public static final int main_menu_date = R.id.main_menu_date;
        public static final int menu_container = R.id.menu_container;
        public static final int pager = R.id.pager;
        public static final int progress_bar = R.id.progress_bar;
        public static final int sponsor_menu_item = R.id.sponsor_menu_item;
        public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
        public static final int tabs = R.id.tabs;
        public static final int text = R.id.text;
        public static final int text1 = R.id.text1;
        public static final int text2 = R.id.text2;
        public static final int title = R.id.title;
    }

    public static final class IntegerRes {
        public static final int AP_DISCOVER_POI_CATEGORY_ID = R.integer.AP_DISCOVER_POI_CATEGORY_ID;
        public static final int AP_LINEUP_SORT_LINEUP = R.integer.AP_LINEUP_SORT_LINEUP;
        public static final int AP_LINEUP_SORT_MY_SCHEDULE = R.integer.AP_LINEUP_SORT_MY_SCHEDULE;
        public static final int AP_LINEUP_SORT_PARTNERS = R.integer.AP_LINEUP_SORT_PARTNERS;
        public static final int AP_LINEUP_SORT_STAGES = R.integer.AP_LINEUP_SORT_STAGES;
        public static final int AP_LINEUP_SORT_TIMES = R.integer.AP_LINEUP_SORT_TIMES;
        public static final int AP_LINEUP_SORT_TYPES = R.integer.AP_LINEUP_SORT_TYPES;
        public static final int AP_LINEUP_SORT_WHATS_HOT = R.integer.AP_LINEUP_SORT_WHATS_HOT;
        public static final int AP_TYPE_ID_ONSITE_FEED = R.integer.AP_TYPE_ID_ONSITE_FEED;
        public static final int GP_APP_DEVICE_TYPE_ID = R.integer.GP_APP_DEVICE_TYPE_ID;
        public static final int GP_APP_ID = R.integer.GP_APP_ID;
        public static final int GP_APP_MODE = R.integer.GP_APP_MODE;
        public static final int GP_APP_RATING_DAYS_UNTIL_PROMPT = R.integer.GP_APP_RATING_DAYS_UNTIL_PROMPT;
        public static final int GP_APP_RATING_EVENTS_UNTIL_PROMPT = R.integer.GP_APP_RATING_EVENTS_UNTIL_PROMPT;
        public static final int GP_APP_RATING_USES_UNTIL_PROMPT = R.integer.GP_APP_RATING_USES_UNTIL_PROMPT;
        public static final int GP_LAUNCH_MODE = R.integer.GP_LAUNCH_MODE;
        public static final int GP_LINEUP_SYNC_MODE = R.integer.GP_LINEUP_SYNC_MODE;
        public static final int GP_MENU_MODE = R.integer.GP_MENU_MODE;
        public static final int GP_RADIO_CLIENT_MODE = R.integer.GP_RADIO_CLIENT_MODE;
        public static final int GP_RADIO_DECODER_MODE = R.integer.GP_RADIO_DECODER_MODE;
        public static final int GP_RADIO_PARSE_MODE = R.integer.GP_RADIO_PARSE_MODE;
        public static final int GP_SERVER_MODE = R.integer.GP_SERVER_MODE;
        public static final int GP_STORE_DISPLAY_MODE = R.integer.GP_STORE_DISPLAY_MODE;
    }

    public static final class Layout2 {
        public static final int app_list_view = R.layout.app_list_view;
        public static final int base_activity2 = R.layout.base_activity2;
        public static final int fest_menu_layout = R.layout.fest_menu_layout;
        public static final int spinner_checked_dropdown_item = R.layout.spinner_checked_dropdown_item;
        public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
        public static final int spinner_item = R.layout.spinner_item;
        public static final int swipe_activity = R.layout.swipe_activity;
    }

    public static final class MenuRes {
        public static final int sponsor_menu = R.menu.sponsor_menu;
    }

    public static final class StringRes {
        public static final int AP_CAMERA_FEST_EMAIL = R.string.AP_CAMERA_FEST_EMAIL;
        public static final int AP_DISCOVER_DEFAULT_IMG = R.string.AP_DISCOVER_DEFAULT_IMG;
        public static final int AP_FEST_TIMEZONE = R.string.AP_FEST_TIMEZONE;
        public static final int AP_GARMEVEL_API_DEFAULT_KEY = R.string.AP_GARMEVEL_API_DEFAULT_KEY;
        public static final int AP_RADIO_BANNER_URL = R.string.AP_RADIO_BANNER_URL;
        public static final int AP_RADIO_STREAM_URL = R.string.AP_RADIO_STREAM_URL;
        public static final int AP_SOCIAL_TITLE_FAQ = R.string.AP_SOCIAL_TITLE_FAQ;
        public static final int AP_URL_RETAIL_STORE = R.string.AP_URL_RETAIL_STORE;
        public static final int AP_URL_TICKET = R.string.AP_URL_TICKET;
        public static final int AP_WEATHER_TIMEZONE = R.string.AP_WEATHER_TIMEZONE;
        public static final int GP_APP_ID_LIST = R.string.GP_APP_ID_LIST;
        public static final int GP_APP_RATING_MESSAGE = R.string.GP_APP_RATING_MESSAGE;
        public static final int GP_DB_NAME_PREFIX_APP = R.string.GP_DB_NAME_PREFIX_APP;
        public static final int GP_DB_NAME_PREFIX_GLOBAL = R.string.GP_DB_NAME_PREFIX_GLOBAL;
        public static final int GP_DB_NAME_PREFIX_PROX = R.string.GP_DB_NAME_PREFIX_PROX;
        public static final int GP_FESTIVAL_NAME = R.string.GP_FESTIVAL_NAME;
        public static final int GP_PROMOTER_GOOGLE_ANALYTICS_KEY = R.string.GP_PROMOTER_GOOGLE_ANALYTICS_KEY;
        public static final int GP_PUSH_NOTIFICATION_PREFFIX = R.string.GP_PUSH_NOTIFICATION_PREFFIX;
        public static final int GP_SERVER_PROD = R.string.GP_SERVER_PROD;
        public static final int GP_SERVER_STAGE = R.string.GP_SERVER_STAGE;
        public static final int SP_FACEBOOK_SHARE_APP_NAMESPACE = R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE;
        public static final int SP_KEYS_TWITTER_CONSUMER_KEY = R.string.SP_KEYS_TWITTER_CONSUMER_KEY;
        public static final int SP_KEYS_TWITTER_CONSUMER_SECRET = R.string.SP_KEYS_TWITTER_CONSUMER_SECRET;
        public static final int analytics_action_click = R.string.analytics_action_click;
        public static final int analytics_category_artist_schedule = R.string.analytics_category_artist_schedule;
        public static final int analytics_category_home_screen_logo = R.string.analytics_category_home_screen_logo;
        public static final int analytics_category_sponsor = R.string.analytics_category_sponsor;
        public static final int analytics_label_click = R.string.analytics_label_click;
        public static final int analytics_screen_artist_detail = R.string.analytics_screen_artist_detail;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int facebook_app_id = R.string.facebook_app_id;
        public static final int ga_trackingId = R.string.ga_trackingId;
        public static final int general_cancel = R.string.general_cancel;
        public static final int general_ok = R.string.general_ok;
        public static final int krux_label_action = R.string.krux_label_action;
        public static final int krux_label_artist = R.string.krux_label_artist;
        public static final int krux_label_festival_name = R.string.krux_label_festival_name;
        public static final int krux_label_schedule = R.string.krux_label_schedule;
        public static final int krux_label_sponsor = R.string.krux_label_sponsor;
        public static final int krux_page_artist_detail = R.string.krux_page_artist_detail;
        public static final int krux_page_sponsor = R.string.krux_page_sponsor;
        public static final int launch_artist_detail_activity = R.string.launch_artist_detail_activity;
        public static final int launch_contest_signup_fragment = R.string.launch_contest_signup_fragment;
        public static final int launch_discover_activity = R.string.launch_discover_activity;
        public static final int launch_discover_activity_v3 = R.string.launch_discover_activity_v3;
        public static final int launch_fest_layout_menu = R.string.launch_fest_layout_menu;
        public static final int launch_filter_activity = R.string.launch_filter_activity;
        public static final int launch_friends_schedule_sharing_fragment = R.string.launch_friends_schedule_sharing_fragment;
        public static final int launch_landing_activity = R.string.launch_landing_activity;
        public static final int launch_lineup_tab_activity = R.string.launch_lineup_tab_activity;
        public static final int launch_map_tab_activity = R.string.launch_map_tab_activity;
        public static final int launch_news_fragment = R.string.launch_news_fragment;
        public static final int launch_official_news_fragment = R.string.launch_official_news_fragment;
        public static final int launch_onboarding_activity = R.string.launch_onboarding_activity;
        public static final int launch_poi_detail_activity = R.string.launch_poi_detail_activity;
        public static final int launch_push_tag_selection_activity = R.string.launch_push_tag_selection_activity;
        public static final int launch_slpash_app_activity = R.string.launch_slpash_app_activity;
        public static final int launch_stage_activity = R.string.launch_stage_activity;
        public static final int launch_trivia_fragment = R.string.launch_trivia_fragment;
        public static final int map_title = R.string.map_title;
        public static final int map_tutorial_your_friend = R.string.map_tutorial_your_friend;
        public static final int mode_multiply = R.string.mode_multiply;
        public static final int mode_src_atop = R.string.mode_src_atop;
        public static final int permissions_enable_location_permission = R.string.permissions_enable_location_permission;
        public static final int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
        public static final int radio_unavailable = R.string.radio_unavailable;
        public static final int settings_enable = R.string.settings_enable;
        public static final int tickets_title = R.string.tickets_title;
        public static final int toast_nointernet = R.string.toast_nointernet;
        public static final int view_removed = R.string.view_removed;
    }

    public static final class StyleRes {
        public static final int[] DiscoverTabStrip = R.styleable.DiscoverTabStrip;
        public static final int DiscoverTabStrip_typeface = R.styleable.DiscoverTabStrip_typeface;
        public static final int DiscoverTabStrip_typeface_selected = R.styleable.DiscoverTabStrip_typeface_selected;
        public static final int[] FestTextView = R.styleable.FestTextView;
        public static final int FestTextView_allCaps = R.styleable.FestTextView_allCaps;
        public static final int FestTextView_applyColorToBackground = R.styleable.FestTextView_applyColorToBackground;
        public static final int FestTextView_applyColorToImage = R.styleable.FestTextView_applyColorToImage;
        public static final int FestTextView_applyColorToText = R.styleable.FestTextView_applyColorToText;
        public static final int FestTextView_tintColor = R.styleable.FestTextView_tintColor;
        public static final int FestTextView_typeface = R.styleable.FestTextView_typeface;
        public static final int[] FestView = R.styleable.FestView;
        public static final int FestView_applyColorToBackground = R.styleable.FestView_applyColorToBackground;
        public static final int FestView_applyColorToImage = R.styleable.FestView_applyColorToImage;
        public static final int FestView_applyColorToText = R.styleable.FestView_applyColorToText;
        public static final int FestView_image = R.styleable.FestView_image;
        public static final int FestView_isEnabled = R.styleable.FestView_isEnabled;
        public static final int FestView_isSelector = R.styleable.FestView_isSelector;
        public static final int FestView_selectedColor = R.styleable.FestView_selectedColor;
        public static final int FestView_selectedImage = R.styleable.FestView_selectedImage;
        public static final int FestView_svg = R.styleable.FestView_svg;
        public static final int FestView_tintColor = R.styleable.FestView_tintColor;
        public static final int FestView_tintMode = R.styleable.FestView_tintMode;
        public static final int FestView_title = R.styleable.FestView_title;
        public static final int FestView_typeface = R.styleable.FestView_typeface;
    }

    public static final class StyleableRes {
        public static final int FestAlertDialogTheme = R.style.FestAlertDialogTheme;
        public static final int Theme_Dialog_Backgroundless = R.style.Theme_Dialog_Backgroundless;
        public static final int actionBarTitleTextStyle = R.style.actionBarTitleTextStyle;
    }

    private AppResources() { }
}
