/*
 * Records outgoing text and data tone broadcasts as log events and uploads them to the API, with
 * storage and reloading handled by PersistentEventLog under this log's own preferences key. Each
 * add method stamps an event with the current time and passes it to addEvent, which saves the
 * event and then calls flush.
 */
package com.garmevel.sdk.internal;

import android.content.Context;

import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.IntLogEventDataToneBroadcast;
import com.garmevel.sdk.internal.models.IntLogEventTextToneBroadcast;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.Response;

public class BroadcastLog extends PersistentEventLog {

    /**
     * Derived from the shared preferences name, so this log keeps its own entry in the same
     * preferences file as the detections log.
     */
    private static String broadcastPrefsKey = SdkCore.sharedPreferencesName + ".broadcastLog";

    BroadcastLog(Context context, String analyticsId) {
        super(context, analyticsId, broadcastPrefsKey);
    }

    public void addDataToneLog(GarmevelDataTone dataTone, int iterations, String analyticsId) {
        IntLogEventDataToneBroadcast event = new IntLogEventDataToneBroadcast(dataTone.getData(), iterations, DateTime.now(), analyticsId);
        addEvent(event);
    }

    public void addTextToneLog(GarmevelTextTone textTone, int iterations, String analyticsId) {
        IntLogEventTextToneBroadcast event = new IntLogEventTextToneBroadcast(textTone.getText(), iterations, DateTime.now(), analyticsId);
        addEvent(event);
    }

    @Override
    public void flush() {
        // This is the live list, not a copy, so the same list is uploaded and later passed to
        // removeEvents.
        final List<IntLogEvent> events = this.events;

        if (events.size() > 0) {
            ApiClient.getInstance().uploadEvents(events, new ResultCallback<Void>() {
                @Override
                public void onResult(boolean succeeded, Throwable throwable, Response<Void> response) {
                    if (succeeded) {
                        removeEvents(events);
                    }
                    else {
                        // An IOException counts as a network problem, so the events stay stored
                        // and are resent on the next flush. Any other failure, such as a server
                        // rejection, drops them as if they had been sent.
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
