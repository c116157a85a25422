package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.proximity.manager.beacon.BeaconScanner;
import com.bridania.master.proximity.manager.geofence.GeofenceClient;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.manager.geofence.GeofenceRegion;
import com.bridania.master.proximity.manager.geofence.GeofenceTransitions;
import com.bridania.master.proximity.model.DbEntity;
import com.bridania.master.proximity.model.Group;
import com.bridania.master.proximity.model.Reaction;
import com.bridania.master.proximity.model.ReactionsGroup;
import com.bridania.master.proximity.model.Rule;
import com.bridania.master.proximity.model.TimeWindow;
import com.bridania.master.proximity.presence.PresenceClient;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;

public class ProximityManager implements ProximityListener {

    final static String TAG = ProximityManager.class.getSimpleName();

    private boolean enabled = false;
    private static GoogleApiClient googleApiClient;
    private static Context context;
    private static ProximityManager instance;

    private BeaconScanner beaconManager;
    private GeofenceManager geofenceManager;

    private long lastReactionMillis;
    private ArrayList<Reaction> triggeredReactions;

    private ProximityManager(Context appContext) {
        context = appContext;

        beaconManager = new BeaconScanner(context, this);
        geofenceManager = new GeofenceManager(context);

        if (PermissionUtils.hasLocationPermission(appContext)) {
            connectGoogleApi(appContext);
        }
    }

    public static ProximityManager getInstance() {
        return instance;
    }

    private static String getString(int resId) {
        return context.getApplicationContext().getResources().getString(resId);
    }

    @Override
    public final void onProximityEvent(final String ruleId, final boolean entry, final int rssi) {
        ArrayList<Rule> triggeredRules = new ArrayList<Rule>();
        ArrayList<Group> triggeredGroups = new ArrayList<Group>();
        ArrayList<Group> groupsToSave = new ArrayList<Group>();
        triggeredReactions = new ArrayList<Reaction>();

        Rule rule = Rule.findById(Long.valueOf(ruleId));

        if (rule != null) {
            final String rule_type = rule.type.toString();
            final String rule_name = rule.name;

            // The RSSI is set before the interval check but only reaches the database if a later
            // DbEntity.save(rule) runs, so events rejected by the interval do not persist it.
            rule.rssi = rssi; // save rssi to rule table before we check interval

            // Only geo rules honour their mode: an entry-only fence ignores exit events and an
            // exit-only fence ignores entries. Beacon and garmevel rules fire on either direction.
            if (rule.type == Rule.RuleType.geo && ((rule.mode == Rule.RuleMode.entry && !entry) || (rule.mode == Rule.RuleMode.exit && entry))) {
                //rule event failed and we do no want to trigger/report
                String.format("Rule Mode(%s) does not match entry(%s)", rule.mode.name(), String.valueOf(entry));

            } else {
                // Check interval for current rule, if that interval has not passed, do not fire.
                long currentTime = System.currentTimeMillis();

                // A rule fires at most once per loiterIntervalMillis. With a timestamp of 0 the
                // first event passes as long as the interval is shorter than the current epoch
                // time. For example, with a 60000 ms interval, an event 30 s after the last fire
                // is dropped.
                if (currentTime - rule.timestamp < rule.loiterIntervalMillis) {
                    //interval did not pass, we will not trigger/report
                    String.format("Rule(%s) interval has not passed since last fire so we will NOT trigger/report the rule", rule.name);
                } else {
                    // passed checks for trigger/report, set new timestamp and add to triggeredRules list

                    rule.timestamp = currentTime;

                    // The rule is persisted only when its proximity type is switched on: beacon or
                    // geo need location proximity, garmevel needs the garmevel preference. It is still
                    // reported below either way.
                    if ((PrefsRegistry.getConfig().isOnSiteNotificationsEnabled() && (rule_type.contains("beacon") || rule_type.contains("geo")))
                            || (PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled() && rule_type.contains("garmevel"))) {
                        DbEntity.save(rule);
                    }

                    // From here on triggeredRules holds at least this rule, so the get(0) calls in
                    // the reporting block cannot go out of range.
                    triggeredRules.add(rule);
                    AnalyticsTracker.trackEventWithLabel(context.getApplicationContext(),
                            getString(R.string.analytics_category_proximity),
                            getString(R.string.analytics_action_proximity_rule),
                            String.valueOf(rule.name));

                    // A rule can belong to several groups, and each group keeps its own progress,
                    // so one event may advance several groups at once.
                    List<Group> groups = Group.findByRuleId(rule.ruleId);

                    for (Group group : groups) {
                        /**
                        * OR --> finish (set finishTime == startTime)
                        *  --> fire (1st rule match = time interval start )
                        */
                        if (group.mode == Group.GroupMode.or) {
                            // An OR group completes on any single member, so its window starts and
                            // finishes at the same instant and its reactions fire immediately.
                            group.lastReactionTime = System.currentTimeMillis();
                            group.startTime = System.currentTimeMillis();
                            group.finishTime = System.currentTimeMillis();
                            groupsToSave.add(group);
                            triggeredGroups.add(group);
                            //fire reactions for this group
                            triggerReactions(group.id, rule_type);
                        } else if (group.mode == Group.GroupMode.and) {
                            /**
                             * AND --> finish (time interval from start to finish, no order of rules)
                             * --> fire (1st rule match starts tme interval)
                             */

                            if ((currentTime - group.lastReactionTime) >= group.interval && group.lastReactionTime != 0) {
                                //first rule match for a new timeInterval
                                /*
                                 * clear our firedRules list as we give you a new time interval
                                 * and also add the current RuleId to the new list of firedRules
                                 */
                                group.lastReactionTime = System.currentTimeMillis();
                                // The window has expired after at least one earlier match, so this
                                // rule starts a fresh window on its own. This path does not add
                                // the group to groupsToSave, so applyLocation does not store a
                                // start location or save the group here.
                                group.firedRuleIds.clear();
                                group.firedRuleIds.add(rule.ruleId);
                            } else if (group.firedRuleIds.size() == 0) {
                                //first rule match for a new timeInterval
                                group.firedRuleIds.add(rule.ruleId);
                                // This is the first match of a new window. Only here is startTime
                                // set and the group queued for saving with the start location.
                                group.lastReactionTime = System.currentTimeMillis();
                                group.startTime = System.currentTimeMillis();
                                groupsToSave.add(group);

                            } else if (!group.firedRuleIds.contains(rule.ruleId)){
                                // This inner test is always false, because the enclosing branch
                                // already excludes rules in firedRuleIds. A repeated rule within
                                // the window therefore changes nothing.
                                if (group.firedRuleIds.contains(rule.ruleId)) {
                                    //rule already in firedList at a time within interval
                                } else {
                                    //rule did not match within timeInterval
                                    group.firedRuleIds.add(rule.ruleId);
                                    // The group completes once every member has fired, in any
                                    // order. For example, with ruleIds of size 3, the third
                                    // distinct rule triggers the reactions.
                                    if (group.firedRuleIds.size() != group.ruleIds.size()) {
                                        //just add the current rule
                                        group.lastReactionTime = System.currentTimeMillis();

                                    } else {
                                        //we matched all rules for an AND rule
                                        /*
                                         * reset fired rules to allow triggering again for next timeInterval
                                         * set our timeInterval finish time for all rules which occurred within this timeInterval
                                         * add to triggeredGroups for reaction and reporting
                                         * fire off reaction with proximityType and groupId resource
                                         */
                                        group.firedRuleIds.clear();
                                        // The list is cleared before the reactions fire, so the
                                        // next match starts a new window. finishTime marks when
                                        // this window completed.
                                        group.lastReactionTime = System.currentTimeMillis();
                                        group.finishTime = System.currentTimeMillis();
                                        triggeredGroups.add(group);
                                        triggerReactions(group.id, rule_type);
                                    }
                                }
                            }
                            //save rule so you can tell users that they already triggered this rule(with settings count X)
                            if ((PrefsRegistry.getConfig().isOnSiteNotificationsEnabled() && (rule_type.contains("beacon") || rule_type.contains("geo")))
                                    || (PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled() && rule_type.contains("garmevel"))) {
                                // This saves the rule a second time per AND group, under the same
                                // type gate as above.
                                DbEntity.save(rule);
                            }
                        } else if (group.mode == Group.GroupMode.sequence) {
                            /**
                             * Sequence --> finish (time interval from start to finish, Exact order of rules)
                             * --> fire (1st rule matches starts time interval, following rules if not first are must follow in order)
                             */
                            if ((currentTime - group.lastReactionTime) >= group.interval && group.lastReactionTime != 0) {
                                //first rule match for new time interval
                                /*
                                 * clear our firedRules list as we give you a new time interval
                                 * and also add the current RuleId to the new list of firedRules
                                 */
                                group.lastReactionTime = System.currentTimeMillis();
                                // Same expiry restart as the AND branch, but for a sequence group.
                                group.firedRuleIds.clear();
                                group.firedRuleIds.add(rule.ruleId);
                            } else if (group.firedRuleIds.size() == 0) {
                                //we start our new rule match for a new timeInterval set by user
                                group.firedRuleIds.add(rule.ruleId);
                                group.lastReactionTime = System.currentTimeMillis();
                                group.startTime = System.currentTimeMillis();
                                groupsToSave.add(group);

                            } else if (!group.firedRuleIds.contains(rule.ruleId)){
                                // This test is always false here, so only matchesLastRule decides
                                // whether the rule counts.
                                if (group.firedRuleIds.contains(rule.ruleId)) {
                                    //rule already in firedList at a time within interval
                                } else if (group.matchesLastRule(rule.ruleId)) {
                                    //rule did not match within timeInterval
                                    group.firedRuleIds.add(rule.ruleId);
                                    // Out-of-order rules are ignored, neither resetting nor
                                    // advancing the sequence. The group completes when the full
                                    // ordered list has fired.
                                    if (group.firedRuleIds.size() != group.ruleIds.size()) {
                                        //just add the current rule
                                        group.lastReactionTime = System.currentTimeMillis();

                                    } else {
                                        //we matched all rules for an sequence rule
                                        /*
                                         * reset fired rules to allow triggering again for next timeInterval
                                         * set our timeInterval finish time for all rules which occurred within this timeInterval
                                         * add to triggeredGroups for reaction and reporting
                                         * fire off reaction with proximityType and groupId resource
                                         */
                                        group.firedRuleIds.clear();
                                        group.lastReactionTime = System.currentTimeMillis();
                                        group.finishTime = System.currentTimeMillis();
                                        triggeredGroups.add(group);
                                        triggerReactions(group.id, rule_type);
                                    }
                                } else {
                                    //nothing to change, does not meet requirements
                                }
                            }
                            //save rule so you can tell users that they already triggered this rule(with settings count X)
                            if ((PrefsRegistry.getConfig().isOnSiteNotificationsEnabled() && (rule_type.contains("beacon") || rule_type.contains("geo")))
                                    || (PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled() && rule_type.contains("garmevel"))) {
                                DbEntity.save(rule);
                            }
                        }
                    }

                    //get our location of user if supported for GPS reporting
                    Location location = null;
                    // triggeredReactions is replaced at the start of every event and filled by
                    // triggerReactions. This local keeps the list for this event before the
                    // asynchronous post runs.
                    final ArrayList<Reaction> postedReactions = triggeredReactions;
                    if (googleApiClient != null) {
                        if (googleApiClient.isConnected()) {
                            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            // The last known location is cached in the config, and the same value
                            // is attached to the saved groups and to the posted logs. It stays
                            // null when no fix is available.
                            if (location != null) {
                                double lati = location.getLatitude();
                                double longi = location.getLongitude();

                                PrefsRegistry.getConfig().setSavedLatitude(lati);
                                PrefsRegistry.getConfig().setSavedLongitude(longi);
                            }
                        } else {
                            googleApiClient.connect();
                        }
                    } else {
                        Log.e(TAG, "mGoogleApiClient is null");
                        // Without a client the location is null for this event; a client is
                        // created for later events.
                        this.connectGoogleApi(context.getApplicationContext());
                    }

                    // Only groups that just opened a window get a start location.
                    if (groupsToSave.size() > 0) {
                        applyLocation(groupsToSave, location);
                    }

                    // This is always true in this branch, because the current rule was added to
                    // triggeredRules.
                    if (triggeredRules.size() > 0 || postedReactions.size() > 0 || triggeredGroups.size() > 0) {
                        // Execute
                        String name = triggeredRules.get(0).name;

                        // Have postLogs handle location.
                        PresenceClient.postLogs(triggeredRules.get(0).type.toString(),
                                name, triggeredRules, postedReactions, triggeredGroups, location,
                                new PresenceClient.ConfigCallback() {
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        Log.e(TAG, "Posted Proximity logs");
                                    }

                                    @Override
                                    public void onFailure(String response, JSONObject error) {
                                        Log.e(TAG, "Error Posting Proximity logs. statusCode=" + -1);
                                        Log.e(TAG, "Error response body: " + response);
                                        // The error JSON is dereferenced directly, so a null error
                                        // object would throw here.
                                        Log.e(TAG, "Error response JSON: " + error.toString());
                                    }
                                });
                    }
                }
            }
        }
    }

    private void triggerReactions(long groupId, String rule_type) {
        // Reactions run only when their rule type is switched on. Beacon and geo types need
        // location proximity, garmevel needs the garmevel preference, and any other type passes.
        if ((!rule_type.contains("beacon") && !rule_type.contains("geo") || PrefsRegistry.getConfig().isOnSiteNotificationsEnabled())
                && (!rule_type.contains("garmevel") || PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled())) {
            // Retrieve proximity reactions from DB for this groupId
            List<Reaction> reactions = Reaction.findByGroupId(groupId);
            Reaction reaction;

            for (int i = 0; i < reactions.size(); i++) {
                reaction = reactions.get(i);
                if ((!rule_type.contains("beacon") && !rule_type.contains("geo") || PrefsRegistry.getConfig().isOnSiteNotificationsEnabled())
                        && (!rule_type.contains("garmevel") || PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled())) {
                    //clean up with enforcing interval for all rules in groups if needed
                    if ((System.currentTimeMillis() - lastReactionMillis) < 500) {
                        lastReactionMillis = System.currentTimeMillis();
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    long currentTime = System.currentTimeMillis();

                    // Message content equal to the literal text "null" is skipped, as is any mode
                    // other than message or msglive.
                    if (reaction.mode == Reaction.ReactionMode.message && reaction.content.equals("null")) {
                        continue;
                    } else if ((reaction.mode == Reaction.ReactionMode.message) || (reaction.mode == Reaction.ReactionMode.msglive)) {
                        // Check timestamp against intervalMillis for each reaction
                        if ((currentTime - reaction.timestamp) >= reaction.interval) {
                            // ok
                        } else {
                            //interval did not pass, we will not trigger/report
                            continue;
                        }
                    } else {
                        String.format("We have an invalid reaction type(%s) this reaction: %s", reaction.mode.name(), reaction.name);
                        continue;
                    }

                    /*
                         * Check the Reaction for a timeWindow
                         * Only trigger and report if we are in a valid timeWindow
                         * Otherwise can ignore... also check to make sure user is under
                         * our max displays otherwise, no trigger for reaction
                         */

                    boolean onTrigger = false;
                    // Every active window that still has room has its shownCount raised and saved,
                    // so one reaction can use up a display in several windows at once.
                    for (TimeWindow timeWindow : TimeWindow.findActive(reaction.id, currentTime)) {
                        if (timeWindow.shownCount < timeWindow.maxDisplays) {
                            // timeWindow is valid, maxDisplays check is ok
                            onTrigger = true;
                            timeWindow.shownCount++;
                            DbEntity.save(timeWindow);
                        } else {
                            String.format("We have reached our max triggers for this timeWindow: %s", String.valueOf(timeWindow.timeWindowId));
                        }
                    }

                    if (!onTrigger) {
                        //No active timeWindow or reached max shownCount
                        String.format("We did not find a currently valid TimeWindow for this reaction: %s", reaction.name);
                        continue;
                    } else {
                        // look for Reaction parentId
                        // only if reactions.parentId > 0
                        // parentId = reaction.reactionsGroupId

                        onTrigger = false;

                        // A reactionsGroupId of 0 means no parent group, and a missing parent also
                        // lets the reaction through.
                        if (reaction.reactionsGroupId != 0) {
                            ReactionsGroup group = ReactionsGroup.findById(reaction.reactionsGroupId);
                            if (group != null) {
                                //reaction belongs to a parent
                                int totalCount = group.firedCount;
                                //Check for maxDisplays = 0
                                if (group.maxDisplays == 0) {
                                    //this will allow reactions to be collapsing off reaction group
                                    continue;
                                }
                                //Check for unlimited, always add
                                else if (group.maxDisplays == -1) {
                                    group.firedCount++;
                                    group.intervalStart = currentTime;
                                    onTrigger = true;

                                    //We are under our maxDisplay count and our total count for this group to be added to
                                } else if (totalCount < group.maxDisplays) {
                                    group.firedCount++;
                                    group.intervalStart = currentTime;
                                    onTrigger = true;
                                } else {
                                    // The group interval is in seconds: 60 means the count resets
                                    // 60000 ms after intervalStart. On reset firedCount becomes 1
                                    // for this fire and intervalStart becomes the current time.
                                    long startTime = group.intervalStart;
                                    //check if we passed interval for our group
                                    // Finite interval
                                    if ((group.interval != -1 && (currentTime - startTime) >= (group.interval * 1000))
                                            || (totalCount >= group.maxDisplays)) {
                                        //max was reached, but we are out of interval we can reset
                                        if (group.interval != -1 && (currentTime - startTime) >= (group.interval * 1000)) {
                                            group.intervalStart = currentTime;
                                            group.firedCount = 1;
                                            onTrigger = true;
                                        } else {
                                            //already max reported, can't add to the group
                                        }
                                    } else {
                                        //max is not reached, we can add
                                        group.firedCount = totalCount + 1;
                                        group.intervalStart = currentTime;
                                        onTrigger = true;
                                    }
                                }
                                // The group is saved whether or not the reaction passed.
                                DbEntity.save(group);
                            } else {
                                // reaction group not found, trigger.
                                onTrigger = true;
                            }
                        } else {
                            // not part of a ReactionGroup, trigger.
                            onTrigger = true;
                        }

                        if(!onTrigger){
                            //parent Reaction exclusive that child is in did not allow reaction to pass
                            continue;
                        }
                    }

                    // The cooldown stamp is set only once every gate has passed, so blocked
                    // reactions keep their old timestamp.
                    reaction.timestamp = currentTime;
                    DbEntity.save(reaction);
                    AnalyticsTracker.trackEventWithLabel(context.getApplicationContext(),
                            getString(R.string.analytics_category_proximity),
                            getString(R.string.analytics_action_proximity_action),
                            String.valueOf(reaction.content));

                    if (reaction.mode == Reaction.ReactionMode.message) {
                        //for news
                        String.format("Building message for reaction: %s", String.valueOf(reaction.id));

                        // The id is server time plus the reaction id. The cast to int keeps only
                        // the low 32 bits, and that value serves as the news id, the PendingIntent
                        // request code and the notification id.
                        long newsId = TimeUtils.getServerTime() + reaction.id;
                        News news = new News((int) newsId,
                                reaction.content,
                                reaction.richContent,
                                TimeUtils.getServerTime(),
                                TimeUtils.getServerTime(),
                                PrefsRegistry.getAccountPrefs().index);
                        // The news row is upserted on NewsId before the notification is shown, so
                        // the detail screen can open it.
                        ModelCore.getInstance().upsert(DatabaseManager.getActiveAppDatabase(),
                                "News",
                                "NewsId",
                                news.fillContentValues(new ContentValues()));

                        // Notification
                        showNotification((int) newsId, reaction.content, rule_type);

                        // Reactions are added to the reported list only after they actually fired.
                        triggeredReactions.add(reaction);
                    } else if (reaction.mode == Reaction.ReactionMode.msglive) {
                        // call api to get msg and also check if needs to check path for livemsg

                        triggeredReactions.add(reaction);

                        // This repeats the type gate from the method entry.
                        if ((!rule_type.contains("beacon") && !rule_type.contains("geo") || PrefsRegistry.getConfig().isOnSiteNotificationsEnabled())
                                && (!rule_type.contains("garmevel") || PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled())) {
                            AppUtils.executeAsyncTask(
                                    new PresenceClient.LiveMessageTask(
                                            new PresenceClient.LiveMessageTask.LiveMessageCallback() {
                                                @Override
                                                public void onFailure() {
                                                    Log.e(TAG, "Error Retrieving LiveMsg");
                                                }

                                                @Override
                                                public void onSuccess(Reaction liveMsg) {
                                                    Log.e(TAG, "Successfully Retrieved LiveMsg");

                                                    // A live message is shown only when present and its
                                                    // content is not the literal text "null"; otherwise
                                                    // nothing is stored.
                                                    if (liveMsg != null && !liveMsg.content.equals("null")) {
                                                        long newsId = TimeUtils.getServerTime() + liveMsg.id;
                                                        // This path passes the full long id to News, while
                                                        // the message path casts it to int first.
                                                        News news = new News(newsId,
                                                                liveMsg.content,
                                                                liveMsg.richContent,
                                                                TimeUtils.getServerTime(),
                                                                TimeUtils.getServerTime(),
                                                                PrefsRegistry.getAccountPrefs().index);
                                                        ModelCore.getInstance().upsert(DatabaseManager.getActiveAppDatabase(),
                                                                "News",
                                                                "NewsId",
                                                                news.fillContentValues(new ContentValues()));

                                                        // Notification
                                                        showNotification(newsId, liveMsg.content, rule_type);
                                                    } else {
                                                        String errTag = TAG;
                                                    }
                                                }
                                            }), reaction);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method reads the static context, so it requires init to have run.
     */
    static void showNotification(long newsId, String content, String rule_type) {
        if ((!rule_type.contains("beacon") && !rule_type.contains("geo")
                || PrefsRegistry.getConfig().isOnSiteNotificationsEnabled())
                && (!rule_type.contains("garmevel")
                || PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled())) {
            Context appContext = context.getApplicationContext();
            NotificationManager mNotifyMgr = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            String title = AppConfiguration.TABLE
                    .loadById(PrefsRegistry.getConfig().getAppId()).displayName;

            Intent intent = new Intent(appContext, NewsDetailActivity.class);
            intent.putExtra("OpenNewsItemById", newsId);
            intent.putExtra("showTitle", false);
            intent.putExtra("from_notification", true);
            // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so a
            // reused id opens the newest news item.
            PendingIntent pIntent = PendingIntent.getActivity(appContext,
                    (int) newsId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext);
            String text = Html.fromHtml(content)
                    .toString();
            notificationBuilder.setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(title).setContentText(text)
                    .setContentIntent(pIntent);

            android.app.Notification notification = notificationBuilder.build();
            // Sound and vibration defaults are OR-ed onto the builder's defaults, and the
            // notification clears when tapped.
            notification.defaults |= android.app.Notification.DEFAULT_SOUND;
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

            // Posting with the same id replaces an existing notification instead of stacking a new
            // one.
            mNotifyMgr.notify((int) newsId, notification);
        }
    }

    /**
     * The first call creates the singleton and fixes the static context. Later calls reuse it but
     * still fetch configurations again.
     */
    public static void init(Context context) {

        if (instance == null) {
            instance = new ProximityManager(context);
        }

        // This is always true after the block above.
        if (instance != null) {
            if (PrefsRegistry.getAccountPrefs()
                    .getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {

                ProximityManager.context.getApplicationContext();
                PresenceClient.fetchConfigurations(
                        new PresenceClient.ConfigCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                Log.e(TAG, "Retrieved Proximity JSON");
                                //Save Proximity rules and other JSON configs to database on a AsyncTask
                                new JsonSaveTask(json, new JsonSaveTask.CompletionListener() {
                                    @Override
                                    public final void onComplete() {
                                        /**
                                         * at this point we can now run our clients (beacons and geofences)
                                         * to get/refresh/etc our proximity triggers and get started
                                         * after we load our new regions/fences to monitor for.
                                         */

                                        new ProximityManager.RuleRefreshTask().execute();
                                    }
                                }).execute();
                            }

                            @Override
                            public void onFailure(String response, JSONObject error) {
                                // On failure, including a 304 response, rules are refreshed from
                                // what is already stored in the database.
                                Log.e(TAG, "Error Retrieving Proximity JSON or response was a 304");
                                // Refresh Queue from db
                                new ProximityManager.RuleRefreshTask().execute();
                            }
                    });
            }
        }
    }

    public static boolean isProximityEnabled() {
        return PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED);
    }

    public static void refreshRules() {
        new RuleRefreshTask().execute();
    }

    static final class JsonSaveTask extends AsyncTask<Void, Void, Boolean> {

        public interface CompletionListener {
            void onComplete();
        }

        CompletionListener listener;
        JSONObject json;

        public JsonSaveTask(JSONObject json, CompletionListener listener) {
            this.json = json;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ProximityConfigParser.parseConfigurations(this.json);
            // The parsed JSON is dropped so the task does not hold it after parsing.
            this.json = null;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // This runs on the UI thread after parsing, so RuleRefreshTask starts only once the
            // new rules are stored.
            this.listener.onComplete();
        }
    }

    static final class RuleRefreshTask extends AsyncTask<Void, Void, Boolean> {

        private RuleRefreshTask() {
        }

        @Override
        protected Boolean doInBackground(Void... p1) {
            return ProximityManager.RuleRefreshTask.runSync();
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }

        /**
         * Without location permission nothing is registered and the task returns false.
         * getInstance must not be null here.
         */
        private static Boolean runSync() {

            if (PermissionUtils.hasLocationPermission(AppContext.context)) {

                // The refresh is skipped if a geofence request is still in flight.
                if (ProximityManager.getInstance().geofenceManager.isEnabled() && ProximityManager.getInstance().geofenceManager.started
                        && ProximityManager.getInstance().geofenceManager.client.inProgress) {
                    return false;
                }

                // All current beacon regions are unregistered before reloading, so rules deleted
                // from the database stop being monitored.
                if (ProximityManager.getInstance().beaconManager.isEnabled() && ProximityManager.getInstance().beaconManager.isBound()) {
                    // unregister all beacon regions
                    BeaconScanner scanner = ProximityManager.getInstance().beaconManager;
                    if (scanner.isBound()) {
                        try {
                            for (Region region : scanner.regions) {
                                scanner.beaconManager.stopMonitoringBeaconsInRegion(region);
                                scanner.beaconManager.stopRangingBeaconsInRegion(region);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e(BeaconScanner.tag, "Error unregistering all regions");
                        }
                    }
                    scanner.regions = new ArrayList<>();
                }

                if (ProximityManager.getInstance().geofenceManager.isEnabled() && ProximityManager.getInstance().geofenceManager.started) {
                    // remove all registered geofences
                    GeofenceManager manager = ProximityManager.getInstance().geofenceManager;
                    GeofenceClient client = manager.client;
                    PendingIntent pendingIntent = manager.requester.getPendingIntent();
                    client.requestType = GeofenceTransitions.RequestType.REMOVE_INTENT;
                    client.pendingIntent = pendingIntent;
                    client.getApiClient().connect();
                    manager.geofences = new ArrayList<>();
                }

                // Only rules returned by loadAllValid are registered.
                List<Rule> rules = Rule.loadAllValid();

                for (final Rule rule : rules) {

                    if (rule.type == Rule.RuleType.beacon) {
                        // Beacon major and minor are 16-bit fields, so values above 65535 are
                        // logged and the rule is skipped. A malformed uuid makes UUID.fromString
                        // throw.
                        if ((rule.major > 65535) || (rule.minor > 65535)) {
                            String errTag = ProximityManager.TAG;
                            Log.e(errTag, "Major/Minor value is greater than 65535 for Rule " + rule.ruleId);
                        } else {
                            BeaconScanner scanner = ProximityManager.getInstance().beaconManager;
                            Region region = new Region(String.valueOf(rule.ruleId),
                                    Identifier.fromUuid(UUID.fromString(rule.uuid)),
                                    Identifier.fromInt(rule.major),
                                    Identifier.fromInt(rule.minor));
                            // Duplicates are filtered by Region equality, and regions are
                            // monitored now only if the scanner is bound.
                            if (!scanner.regions.contains(region)) {
                                scanner.regions.add(region);
                                if (scanner.isBound()) {
                                    try {
                                        scanner.startMonitoring(region);
                                    } catch (RemoteException e) {
                                        Log.e(BeaconScanner.tag, "Error registering region");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else if (rule.type == Rule.RuleType.geo) {
                        GeofenceManager geofence = ProximityManager.getInstance().geofenceManager;
                        GeofenceRegion fence = new GeofenceRegion(rule.ruleId, (long) rule.radius,
                                "", rule.latitude, rule.longitude);
                        // Duplicates are filtered by GeofenceRegion equality. Fences are
                        // registered together after the loop.
                        if (!geofence.geofences.contains(fence)) {
                            geofence.geofences.add(fence);
                        }
                    }

                }

                // Both branches register the same list; the else branch also marks the manager as
                // started, so later refreshes take the remove path above.
                if (ProximityManager.getInstance().geofenceManager.started) {
                    GeofenceManager geofence = ProximityManager.getInstance().geofenceManager;
                    geofence.requester.registerGeofences(geofence.geofences);
                } else {
                    GeofenceManager geofence = ProximityManager.getInstance().geofenceManager;
                    geofence.started = true;
                    geofence.requester.registerGeofences(geofence.geofences);
                }

                // A bound scanner starts monitoring directly; otherwise init is expected to bind
                // it.
                boolean onEnable = ProximityManager.getInstance().beaconManager.isBound();
                if (onEnable) {
                    ProximityManager.getInstance().beaconManager.startMonitoring();
                } else {
                    ProximityManager.getInstance().beaconManager.init();
                }

                return true;
            }

            return false;
        }
    }

    private static void applyLocation(
    	ArrayList<Group> triggeredGroups, Location location) {
        // Every group is saved even when the location is null; it simply keeps its old start
        // coordinates.
        for (Group group : triggeredGroups) {
        	if (location != null) {
        		group.startGeoLat = location.getLatitude();
            	group.startGeoLon = location.getLongitude();
            	group.startGeoAcc = location.getAccuracy();
        	}
        	
        	DbEntity.save(group);
        }
    }

    private void connectGoogleApi(Context c) {
    	// A single client is shared statically across instances. It is only built from the
    	// constructor when location permission exists, or later from onProximityEvent.
    	if (googleApiClient == null) {
	        googleApiClient = new GoogleApiClient.Builder(c)
	                .addApi(LocationServices.API)
	                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
	                    @Override
	                    public final void onConnected(Bundle connectionHint) {
	                        try {
	                            // On connection the last known location is cached into the config.
	                            // Any exception here is logged and ignored.
	                            if (LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null) {
	                                double lati = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLatitude();
	                                double longi = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLongitude();
	
	                                PrefsRegistry.getConfig().setSavedLatitude(lati);
	                                PrefsRegistry.getConfig().setSavedLongitude(longi);
	                            }
	                        } catch (Exception e) {
	                            Log.e(TAG, "Failed to get last location.", e);
	                        }
	                    }

	                    @Override public final void onConnectionSuspended(int i) {
	                    }
	                })
	                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
	                    @Override public final void onConnectionFailed(ConnectionResult result) { }
	                })
	                .build();
    	} else {
    		googleApiClient.isConnected();
    	}
    	
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }
}
