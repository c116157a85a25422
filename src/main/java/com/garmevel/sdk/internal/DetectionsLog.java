/*
 * Logs heard tones as analytics events and sends them to the API through the storage and retry
 * behaviour of PersistentEventLog. The constructor subscribes to local broadcasts for ID tone
 * disappearance and for heard data and text tones. Each broadcast is turned into its matching
 * event type and passed to addEvent, which saves the event and flushes. ID tones are logged only
 * when they disappear, because only then are their duration and start known. flush follows the
 * same keep-or-drop rule as the broadcast log but uses sendEvents.
 */
package com.garmevel.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.IntLogEventDataToneHeard;
import com.garmevel.sdk.internal.models.IntLogEventIDToneHeard;
import com.garmevel.sdk.internal.models.IntLogEventTextToneHeard;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.Response;

public class DetectionsLog extends PersistentEventLog {

    /**
     * Gives this log its own entry in the shared preferences file, separate from the broadcast
     * log.
     */
    private static String detectionsPrefsKey = SdkCore.sharedPreferencesName + ".detectionsLog";

    DetectionsLog(Context context, String analyticsId) {
        super(context, analyticsId, detectionsPrefsKey);

        //Listen for tone detections and append them to the detections log
        IntentFilter intentFilter = new IntentFilter("ACTION_ID_TONE_DID_DISAPPEAR");
        intentFilter.addAction("ACTION_DATA_TONE_HEARD");
        intentFilter.addAction("ACTION_TEXT_TONE_HEARD");

        LocalBroadcastManager.getInstance(context).registerReceiver(detectionReceiver, intentFilter);
    }

    private BroadcastReceiver detectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_ID_TONE_DID_DISAPPEAR")) {
                GarmevelIDTone tone = intent.getParcelableExtra("EXTRA_ID_TONE_HEARD");
                // Defaults to -1 when the duration extra is missing, which the check below treats
                // as "do not log".
                long timeEclipsed = intent.getLongExtra("EXTRA_ID_TONE_DISAPPEARED_DURATION", -1);

                // Only a positive duration is logged. The start time is computed back from now,
                // since Joda's minus(long) subtracts milliseconds. For example, a duration of 3000
                // gives a start three seconds before the event is created.
                if (timeEclipsed > 0) {
                    if (tone != null && timeEclipsed > 0) {
                        IntLogEventIDToneHeard event = new IntLogEventIDToneHeard(tone.getToneId(), tone.getStartingIteration(), tone.getLastIteration(), timeEclipsed, DateTime.now().minus(timeEclipsed), analyticsId);
                        addEvent(event);
                    }
                }
            }
            else if (intent.getAction().equals("ACTION_TEXT_TONE_HEARD")) {
                GarmevelTextTone tone = intent.getParcelableExtra("EXTRA_TEXT_TONE_HEARD");
                IntLogEventTextToneHeard event = new IntLogEventTextToneHeard(tone.getText(), DateTime.now(), analyticsId);
                addEvent(event);
            }
            else if (intent.getAction().equals("ACTION_DATA_TONE_HEARD")) {
                GarmevelDataTone tone = intent.getParcelableExtra("EXTRA_DATA_TONE_HEARD");
                IntLogEventDataToneHeard event = new IntLogEventDataToneHeard(tone.getData(), DateTime.now(), analyticsId);
                addEvent(event);
            }
        }
    };

    @Override
    public void flush() {
        // Holds the live list rather than a copy, and that same list is later passed to
        // removeEvents.
        final List<IntLogEvent> events = this.events;
        if (events.size() > 0) {
            ApiClient.getInstance().sendEvents(events, new ResultCallback<Void>() {
                @Override
                public void onResult(boolean succeeded, Throwable throwable, Response<Void> response) {
                    if (succeeded) {
                        removeEvents(events);
                    }
                    else {
                        // A network IOException keeps the events for a later flush. Any other
                        // failure discards them.
                        boolean isTransientFailure = IOException.class.isInstance(throwable);

                        if (isTransientFailure == false) {
                            removeEvents(events);
                        }
                    }
                }
            });
        }
    }
}
