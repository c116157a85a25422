package com.garmevel.sdk.internal;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelSmartListeningManager;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;
import com.garmevel.sdk.internal.models.ApplicationResponse;
import com.garmevel.sdk.internal.models.RulesResponse;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

import retrofit2.Response;

/**
 * Drives listening from server rules: alarms at each rule's start and end, an hourly refresh, and
 * an optional inactivity timeout while listening.
 */
public class SmartListeningScheduler {
    protected static SmartListeningScheduler instance;
    PendingIntent refreshIntent;
    private ArrayList<Rule> rules;
    private ArrayList<PendingIntent> pendingAlarms;
    private AlarmManager alarmManager;
    private Application application;
    /**
     * The action strings get a package and process suffix in the constructor; they must not be
     * read before the instance exists.
     */
    private static String ruleFiredAction = "com.garmevel.sdk.ACTION_RULE_FIRED_INT";
    protected static String ruleUpdateAction = "com.garmevel.sdk.ACTION_RULE_UPDATE_INT";
    private static String extraStartRule = "EXTRA_SMART_LISTENING_START_RULE";
    private static String extraStopRule = "EXTRA_SMART_LISTENING_STOP_RULE";
    private PendingIntent timeoutIntent;
    private Duration timeout;
    private boolean enabled;
    private boolean smartListeningEnabled;
    /**
     * Stays DISABLED until the application config is fetched; becomes OFFLINE only when that fetch
     * fails with no rules cached.
     */
    private GarmevelSmartListeningManager.PORTAL_STATUS portalStatus = GarmevelSmartListeningManager.PORTAL_STATUS.DISABLED;

    private BroadcastReceiver ruleFiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A start alarm starts listening only if a rule covers the current instant and the SDK
            // is not already listening; a stop alarm stops only when no rule covers now.
            if (SdkCore.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                if (isActive()) {
                    if (intent.hasExtra(extraStartRule)) {
                        if ((getActiveRules(DateTime.now(DateTimeZone.UTC)).size() > 0) && (SdkCore.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.LISTENING)) {
                            try {
                                SdkCore.getInstance().startListening();
                            } catch (RecordingPermissionMissingException e) {
                                Log.e("Audio SDK", "Smart listening attempted to listen, but had no permission");
                            } catch (InvalidConfigurationException e) {
                                Log.e("Audio SDK", "Smart Listening rule attempted to fire, but api key is invalid.");
                            } catch (RecordingUnavailableException e) {
                                Log.e("Audio SDK", "Smart Listening attempted to listen, but mic couldn't be grabbed.");
                            }
                        }
                    } else if (intent.hasExtra(extraStopRule)) {
                        if (!shouldListen()) {
                            SdkCore.getInstance().stopListening();
                        }
                    }
                }
            }
        }
    };
    /**
     * Reacts to an invalid API key: turning enabled off cancels alarms and stops listening through
     * rescheduleAlarms if that changes the active state.
     */
    private BroadcastReceiver ruleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasActive = isActive();
            enabled = false;
            if (isActive() != wasActive) {
                rescheduleAlarms();
            }
        }
    };
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SdkCore.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                refreshRules();
                refreshApplication();
            }
        }
    };
    /**
     * Every heard tone pushes the timeout back by the full duration, so the timeout measures
     * inactivity rather than total listening time.
     */
    private BroadcastReceiver toneHeardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isEnabled() && timeout != null && timeoutIntent != null) {
                timeoutIntent.cancel();
                alarmManager.cancel(timeoutIntent);
                scheduleTimeout(timeout);
            }
        }
    };
    /**
     * Starts the timeout on entering LISTENING when none is pending, and drops it when leaving
     * LISTENING.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isEnabled() && timeout != null && timeoutIntent == null && intent.getSerializableExtra("EXTRA_GARMEVEL_STATUS") == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                scheduleTimeout(timeout);
            } else if (isEnabled() && timeout != null && timeoutIntent != null && intent.getSerializableExtra("EXTRA_GARMEVEL_PREVIOUS_STATUS") == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                timeoutIntent.cancel();
                alarmManager.cancel(timeoutIntent);
                timeoutIntent = null;
            }
        }
    };
    private String timeoutAction = "com.garmevel.sdk.ACTION_TIMEOUT_TRIGGERED_INT";
    private BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isEnabled() && (timeoutIntent != null)) {
                if (SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                    SdkCore.getInstance().stopListening();
                }
            }
        }
    };

    /**
     * Registration order matters: the receivers must exist before the initial broadcast at the
     * end, which triggers the first rule and application fetch.
     */
    protected SmartListeningScheduler(Application application) {
        this.application = application;
        rules = new ArrayList<>();
        pendingAlarms = new ArrayList<>();
        alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Suffix the actions with package and process name so they stay unique per app process
        ruleUpdateAction += application.getApplicationContext().getPackageName() + application.getApplicationContext().getApplicationInfo().processName;
        ruleFiredAction += application.getApplicationContext().getPackageName() + application.getApplicationContext().getApplicationInfo().processName;
        timeoutAction += application.getApplicationContext().getPackageName() + application.getApplicationContext().getApplicationInfo().processName;
        registerInternalReceiver(refreshReceiver, new IntentFilter(ruleUpdateAction));
        registerInternalReceiver(ruleFiredReceiver, new IntentFilter(ruleFiredAction));
        registerInternalReceiver(timeoutReceiver, new IntentFilter(timeoutAction));
        IntentFilter toneHeardFilter = new IntentFilter("ACTION_ID_TONE_HEARD_ITERATION");
        toneHeardFilter.addAction("ACTION_DATA_TONE_HEARD");
        toneHeardFilter.addAction("ACTION_TEXT_TONE_HEARD");
        LocalBroadcastManager.getInstance(application).registerReceiver(toneHeardReceiver, toneHeardFilter);
        LocalBroadcastManager.getInstance(application).registerReceiver(ruleUpdateReceiver, new IntentFilter(SdkCore.apiKeyInvalidAction));
        LocalBroadcastManager.getInstance(application).registerReceiver(statusReceiver, new IntentFilter("ACTION_GARMEVEL_STATUS_CHANGED"));
        Intent intent = new Intent(ruleUpdateAction);
        // The app uid is the request code, so scheduleTimeout's PendingIntent for a different
        // action stays distinct from this one.
        refreshIntent = PendingIntent.getBroadcast(application, application.getApplicationInfo().uid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first refresh comes one hour from now and then roughly hourly, on top of the
        // immediate broadcast below.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, new DateTime().plusHours(1).getMillis(), AlarmManager.INTERVAL_HOUR, refreshIntent);
        application.sendBroadcast(intent);
    }

    public static SmartListeningScheduler getInstance(Application application) {
        if (instance == null) {
            instance = new SmartListeningScheduler(application);
        }
        return instance;
    }

    private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Android 33 and above need an explicit export flag for runtime receivers; these receivers
        // accept only the app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }

    /**
     * Only "datetime" rules get a type and times; others are added with a null type and null start
     * and end. Those are skipped by getActiveRules, but rescheduleAlarms reads rule.end for every
     * rule.
     */
    private ArrayList<SmartListeningScheduler.Rule> parseRules(RulesResponse.Data.Rules[] responseRules) {
        ArrayList<SmartListeningScheduler.Rule> ret = new ArrayList<>();
        for (RulesResponse.Data.Rules responseRule : responseRules) {
            SmartListeningScheduler.Rule newRule = new SmartListeningScheduler.Rule();
            newRule.ruleId = responseRule.id;
            newRule.name = responseRule.name;
            if (responseRule.type.equals("datetime")) {
                newRule.type = Rule.RuleType.DateTime;
                newRule.timeZone = responseRule.timeZone;
                newRule.start = DateTime.parse(responseRule.start);
                newRule.end = DateTime.parse(responseRule.end);
            }
            ret.add(newRule);
        }
        return ret;
    }

    /**
     * Uses RTC without wakeup, so a timeout during device sleep is delivered only when the device
     * wakes.
     */
    private void scheduleTimeout(Duration t) {
        Intent intent = new Intent(timeoutAction);
        timeoutIntent = PendingIntent.getBroadcast(application, application.getApplicationInfo().uid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, DateTime.now(DateTimeZone.UTC).plus(t).getMillis(), timeoutIntent);
    }

    private boolean hasActiveRule(DateTime dt) {
        ArrayList<Rule> activeRules = getActiveRules(dt);
        return activeRules.size() > 0;
    }

    /**
     * True when testBase is nearer to now than endBase, in signed time. For example, with now at
     * 10:00, 11:00 against 12:00 gives 1h shorter than 2h, so true.
     */
    private boolean isDurationShorter(DateTime testBase, DateTime endBase) {
        Duration duration = new Duration(DateTime.now(DateTimeZone.UTC).toInstant(), testBase.toInstant());
        Duration testDuration = new Duration(DateTime.now(DateTimeZone.UTC).toInstant(), endBase.toInstant());
        return duration.isShorterThan(testDuration);
    }

    private ArrayList<SmartListeningScheduler.Rule> getActiveRules(DateTime dateTime) {
        ArrayList<Rule> ret = new ArrayList<>();
        for (Rule rule : rules) {
            if (rule.type == Rule.RuleType.DateTime) {
                // Bounds are exclusive: at exactly start or end the rule is not active.
                if (dateTime.isAfter(rule.start) && dateTime.isBefore(rule.end)) {
                    ret.add(rule);
                }
            }
        }
        return ret;
    }

    private void notifyOffline() {
        Intent intent = new Intent("ACTION_SMART_LISTENING_OFFLINE");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Cancels every previously scheduled rule alarm, then schedules start and end alarms for rules
     * not yet ended, then brings listening in line with the rules right now.
     */
    private void rescheduleAlarms() {
        for (PendingIntent intent : pendingAlarms) {
            intent.cancel();
            alarmManager.cancel(intent);
        }
        pendingAlarms.clear();

        if (isActive()) {
            for (Rule rule : rules) {
                if (rule.end.isAfter(DateTime.now(DateTimeZone.UTC))) {
                    Intent intent = new Intent(ruleFiredAction);
                    intent.putExtra(extraStartRule, rule.ruleId);
                    // The request code is the hash of the start time string, so two rules with
                    // identical start times share one PendingIntent and the later extras replace
                    // the earlier ones.
                    PendingIntent start = PendingIntent.getBroadcast(application, rule.start.toString().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    intent = new Intent(ruleFiredAction);
                    intent.putExtra(extraStopRule, rule.ruleId);
                    PendingIntent end = PendingIntent.getBroadcast(application, rule.end.toString().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // From API 19 plain set() may be deferred; setExact keeps rule boundaries on
                    // time.
                    if (Build.VERSION.SDK_INT >= 19) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, rule.start.getMillis(), start);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, rule.end.getMillis(), end);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, rule.start.getMillis(), start);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, rule.end.getMillis(), end);
                    }
                    pendingAlarms.add(start);
                    pendingAlarms.add(end);
                }
            }
        }

        // Starts only from INACTIVE, so other states such as UNCONFIGURED are left alone.
        if (shouldListen() && SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.INACTIVE) {
            try {
                SdkCore.getInstance().startListening();
            } catch (RecordingPermissionMissingException e) {
                Log.e("Audio SDK", "Smart listening attempted to listen, but had no permission");
            } catch (InvalidConfigurationException e) {
                Log.e("Audio SDK", "Smart Listening rule attempted to fire, but api key is invalid.");
            } catch (RecordingUnavailableException e) {
                Log.e("Audio SDK", "Smart Listening attempted to listen, but mic couldn't be grabbed.");
            }
        } else if (!shouldListen() && SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
            SdkCore.getInstance().stopListening();
        }
    }

    private boolean isActive() {
        return isEnabled() && isSmartListeningEnabled();
    }

    private boolean isSmartListeningEnabled() {
        return smartListeningEnabled;
    }

    protected void refreshRules() {
        ApiClient.getInstance().getRules(new ResultCallback<RulesResponse>() {
            @Override
            public void onResult(boolean success, Throwable t, Response<RulesResponse> response) {
                if (success) {
                    // Replaced only on success; on failure the previous rules remain in force.
                    rules.clear();
                    rules = parseRules(response.body().data.rules);
                    if (isActive()) {
                        rescheduleAlarms();
                    }
                }
            }
        });
    }

    /**
     * A value of zero or less clears the timeout. The value is ignored entirely unless enabled, so
     * call setEnabled first.
     */
    public void setTimeout(long milliseconds) throws InvalidConfigurationException {
        if (SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        if (isEnabled()) {
            if (milliseconds > 0) {
                // Cancelling the PendingIntent also voids any alarm already set with it.
                if (timeoutIntent != null) {
                    timeoutIntent.cancel();
                }
                timeout = new Duration(milliseconds);

                if (SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                    scheduleTimeout(timeout);
                }
            } else {
                if (timeoutIntent != null) {
                    timeoutIntent.cancel();
                    alarmManager.cancel(timeoutIntent);
                    timeoutIntent = null;
                }
                timeout = null;
            }
        }
    }

    /**
     * Alarms are rescheduled only when the combined enabled and portal state actually flips.
     */
    public void setEnabled(boolean isEnabled) throws InvalidConfigurationException {
        if (SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        boolean wasActive = isActive();
        if (enabled != isEnabled) {
            enabled = isEnabled;
            if (isActive() != wasActive) {
                rescheduleAlarms();
            }
        }
    }

    protected void refreshApplication() {
        ApiClient.getInstance().getApplication(new ResultCallback<ApplicationResponse>() {
            @Override
            public void onResult(boolean success, Throwable t, Response<ApplicationResponse> response) {
                if (success) {
                    // Takes the setting from the first app entry only; an empty apps array throws
                    // here.
                    smartListeningEnabled = response.body().data.apps[0].smartListeningEnabled;
                    portalStatus = smartListeningEnabled ? GarmevelSmartListeningManager.PORTAL_STATUS.ENABLED : GarmevelSmartListeningManager.PORTAL_STATUS.DISABLED;
                    if (isActive()) {
                        rescheduleAlarms();
                    }

                    // Enabled locally but not in the portal: drop the rule alarms and listen continuously
                    if (isEnabled() && !isSmartListeningEnabled() && SdkCore.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                        for (PendingIntent intent : pendingAlarms) {
                            intent.cancel();
                            alarmManager.cancel(intent);
                        }
                        pendingAlarms.clear();
                        if (SdkCore.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                            try {
                                SdkCore.getInstance().startListening();
                            } catch (RecordingPermissionMissingException e) {
                                Log.e("Audio SDK", "Smart listening attempted to listen, but had no permission");
                            } catch (InvalidConfigurationException e) {
                                Log.e("Audio SDK", "Smart Listening rule attempted to fire, but api key is invalid.");
                            } catch (RecordingUnavailableException e) {
                                Log.e("Audio SDK", "Smart Listening attempted to listen, but mic couldn't be grabbed.");
                            }
                        }
                    }
                } else {
                    // A failed fetch is reported as offline only when there are no cached rules to
                    // fall back on.
                    if (rules.size() == 0) {
                        notifyOffline();
                        portalStatus = GarmevelSmartListeningManager.PORTAL_STATUS.OFFLINE;
                    }
                }
            }
        });
    }

    public boolean shouldListen() {
        return isActive() && hasActiveRule(DateTime.now(DateTimeZone.UTC));
    }

    /**
     * The start of the nearest rule that starts in the future; null when there is none.
     */
    public Date getNextRuleDate() {
        DateTime minDate = null;

        for (Rule r : rules) {
            // if it starts in the future, and it is the first such rule or starts sooner than the
            // current candidate
            if (r.start.isAfterNow() && (minDate == null || isDurationShorter(r.start, minDate))) {
                minDate = r.start;
            }
        }
        // The instant is shifted to the device zone and then made into a Date from its local
        // fields.
        return minDate != null ? minDate.toDateTime(DateTimeZone.getDefault()).toLocalDateTime().toDate() : null;
    }

    public GarmevelSmartListeningManager.PORTAL_STATUS getPortalStatus() {
        return portalStatus;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private static class Rule {
        public enum RuleType {
            DateTime
        }

        public RuleType type;
        public String ruleId;
        public String name;

        public DateTime start;
        public DateTime end;
        public String timeZone;
    }
}
