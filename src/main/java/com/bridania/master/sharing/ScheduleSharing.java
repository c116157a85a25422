package com.bridania.master.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.facebook.sharing.ScheduleShare;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.AppContext;
import com.facebook.AccessToken;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the user's schedule with Facebook friends and reads theirs, through Parse objects of
 * class "Schedule" (userId = Facebook id, eventIds). Friends' schedules are kept in the app
 * database table ScheduleShares.
 * <p>
 * The feature is offered when the festival turns it on (AP_SCHEDULE_SHARING_ENABLED), stays enabled
 * until the user turns it off in the settings, and the user's own schedule is published while
 * sharing is on.
 */
public final class ScheduleSharing {

    private static final String TAG = ScheduleSharing.class.getSimpleName();
    static final String PREFS = "SharingPrefs";
    private static final String KEY_ENABLED = "schedule_sharing_enabled";
    private static final String KEY_SHARING = "schedule_sharing";

    private static ScheduleSharing instance;
    /** Set when the user's schedule or sharing choice changed and is not yet published. */
    static volatile boolean dirty = true;
    /** True while a lineup screen is in the foreground. */
    static volatile boolean registered;

    private ScheduleSharing() {
    }

    public static ScheduleSharing getInstance() {
        if (instance == null) {
            instance = new ScheduleSharing();
        }
        return instance;
    }

    /** Starts the sharing backend when the feature is enabled. */
    public static void init() {
        if (isEnabled()) {
            startParse(AppContext.context);
        }
    }

    public static ScheduleSharing load() {
        init();
        return getInstance();
    }

    public static boolean isAvailable() {
        return AppContext.context.getResources().getBoolean(R.bool.AP_SCHEDULE_SHARING_ENABLED);
    }

    public static boolean isEnabled() {
        return isAvailable() && prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).commit();
        init();
        invalidate();
    }

    public static boolean isSharing() {
        return isEnabled() && prefs().getBoolean(KEY_SHARING, false);
    }

    public static void setSharing(boolean sharing) {
        prefs().edit().putBoolean(KEY_SHARING, sharing).commit();
        invalidate();
    }

    /** Publishes the user's schedule (or withdraws it when not sharing) in the background. */
    public static void persist() {
        if (!isEnabled()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                publish();
            }
        }).start();
    }

    public static void invalidate() {
        dirty = true;
    }

    /** Publishes pending changes while a lineup screen is showing; otherwise they wait for register(). */
    public static void refresh() {
        if (dirty && registered) {
            persist();
        }
    }

    public static void register() {
        registered = true;
        refresh();
    }

    public static void unregister() {
        registered = false;
    }

    /**
     * Publishes pending changes, then downloads the friends' schedules into ScheduleShares.
     * Returns the event ids of the user's own schedule.
     */
    public static List<Long> loadSchedules() {
        if (!isEnabled()) {
            return new ArrayList<>();
        }
        init();
        if (dirty) {
            publish();
        }
        buildSchedules(FacebookShareRepository.fetchFriends());
        return ScheduledEvent.getScheduledEventIds(DatabaseManager.getUserDatabase());
    }

    /**
     * The shared schedules of the given friends, read from Parse and stored in ScheduleShares; the
     * stored ones when Parse cannot be reached.
     */
    public static List<Schedule> buildSchedules(List<FacebookFriend> friends) {
        List<Schedule> schedules = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (FacebookFriend friend : friends) {
            ids.add(friend.id);
        }
        try {
            init();
            List<ParseObject> found = ParseQuery.getQuery("Schedule").whereContainedIn("userId", ids).find();
            List<ScheduleShare> shares = new ArrayList<>();
            for (ParseObject object : found) {
                String userId = object.getString("userId");
                List<Long> eventIds = toLongs(object.getList("eventIds"));
                schedules.add(new Schedule(userId, eventIds));
                ScheduleShare share = new ScheduleShare();
                share.shareId = userId;
                share.eventIds = eventIds;
                share.timestamp = System.currentTimeMillis();
                for (FacebookFriend friend : friends) {
                    if (friend.id.equals(userId)) {
                        share.name = friend.name;
                        share.cover = friend.cover;
                    }
                }
                shares.add(share);
            }
            FacebookShareRepository.saveShares(new ScheduleShare(), shares);
        } catch (Exception e) {
            Log.e(TAG, "Error loading friends' schedules", e);
            for (ScheduleShare share : FacebookShareRepository.loadSchedules()) {
                if (ids.contains(share.shareId)) {
                    schedules.add(new Schedule(share.shareId, share.eventIds));
                }
            }
        }
        return schedules;
    }

    /** The friend's stored schedule, or null when the friend shares none. */
    public static Schedule getFriendSharing(String friendId) {
        for (ScheduleShare share : FacebookShareRepository.loadSchedules()) {
            if (share.shareId.equals(friendId)) {
                return new Schedule(share.shareId, share.eventIds);
            }
        }
        return null;
    }

    /** Those of the schedules that hold the event. */
    public static List<Schedule> getSchedulesForEvent(long eventId, List<Schedule> schedules) {
        List<Schedule> result = new ArrayList<>();
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                if (schedule.eventIds.contains(eventId)) {
                    result.add(schedule);
                }
            }
        }
        return result;
    }

    static synchronized void publish() {
        String userId = currentUserId();
        if (userId == null) {
            return;
        }
        try {
            startParse(AppContext.context);
            dirty = false;
            ParseObject schedule = ParseQuery.getQuery("Schedule").whereEqualTo("userId", userId).getFirst();
            if (isSharing()) {
                schedule.put("eventIds", ScheduledEvent.getScheduledEventIds(DatabaseManager.getUserDatabase()));
                schedule.save();
            } else {
                schedule.delete();
            }
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND && isSharing()) {
                try {
                    ParseObject schedule = new ParseObject("Schedule");
                    schedule.put("userId", userId);
                    schedule.put("eventIds", ScheduledEvent.getScheduledEventIds(DatabaseManager.getUserDatabase()));
                    schedule.save();
                } catch (ParseException e2) {
                    dirty = true;
                    Log.e(TAG, "Error publishing the schedule", e2);
                }
            } else if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                dirty = true;
                Log.e(TAG, "Error publishing the schedule", e);
            }
        }
    }

    /** The signed-in user's Facebook id, or null when logged out. */
    static String currentUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getUserId() : null;
    }

    static List<Long> toLongs(List<Object> values) {
        List<Long> longs = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                longs.add(((Number) value).longValue());
            }
        }
        return longs;
    }

    static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts Parse on the server the settings name, unless it was already started in this process. */
    public static void startParse(Context context) {
        try {
            Parse.initialize(new Parse.Configuration.Builder(context)
                    .applicationId(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_PARSE_APPLICATION_ID))
                    .clientKey(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_PARSE_CLIENT_KEY))
                    .server(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_PARSE_SERVER_URL))
                    .build());
        } catch (IllegalStateException alreadyStarted) {
            // Parse keeps the first configuration for the life of the process.
        }
    }
}
