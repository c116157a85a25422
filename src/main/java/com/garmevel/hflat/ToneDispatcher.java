/*
 * Turns callbacks from the modem into local broadcasts. ID tone beacons are tracked as one current
 * tone with its start time: it appears when first heard, and disappears when its timeout runs out,
 * when a beacon with a different id arrives, or when the SDK status changes away from listening.
 * Data and text payloads are broadcast as they arrive, with or without a parsed tone object. A
 * private handler thread runs the timeout, so expiry can happen off the caller's thread; both
 * tone-state methods are synchronized to share that state safely.
 */
package com.garmevel.hflat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.exceptions.InvalidTonePayloadException;

import org.joda.time.DateTime;

public class ToneDispatcher {

    /**
     * Source of the LocalBroadcastManager used for registering the receiver and for every
     * broadcast.
     */
    Application application;

    /**
     * Time without hearing the current ID tone after which it is treated as gone.
     */
    long timeoutMillis = 7000;

    /**
     * Handler used to schedule the ID tone timeout.
     */
    Handler handler;

    /**
     * Thread whose looper backs the timeout handler.
     */
    HandlerThread handlerThread;
    /**
     * Set and cleared together with idToneStartTime; both are null whenever no ID tone is current.
     */
    GarmevelIDTone currentIdTone;
    DateTime idToneStartTime;

    protected ToneDispatcher( Application application ){

        this.application = application;
        // Initialize handler thread
        this.handlerThread = new HandlerThread("activeIDToneTimeoutHandlerThread");
        // Start the thread so its looper is available to the handler
        this.handlerThread.start();
        // The handler posts to the handler thread's looper, so timeout runnables run on that
        // thread, not on the caller's thread.
        this.handler = new Handler(this.handlerThread.getLooper());

        LocalBroadcastManager.getInstance(application)
                .registerReceiver(statusReceiver, new IntentFilter("ACTION_GARMEVEL_STATUS_CHANGED"));

    }

    /**
     * Field initializers run before the constructor body, so this receiver is already set when the
     * constructor registers it.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Object previousStatus = intent.getSerializableExtra("EXTRA_GARMEVEL_PREVIOUS_STATUS");
            // Fires only when the status has just left LISTENING while a tone is current. The
            // pending timeout is cancelled first, then the tone is expired at once.
            if (previousStatus == GarmevelManager.GARMEVEL_STATUS.LISTENING && currentIdTone != null) {
                handler.removeCallbacksAndMessages(null);
                expireIdTone();
            }

        }

    };

    private void scheduleIdToneTimeout(){

        // Drops any pending timeout so only one is ever queued. For example, beacons at 0 s and 5
        // s move the expiry to 12 s.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                expireIdTone();
            }
        }, timeoutMillis);

    }

    private void broadcast( Intent intent ){

        LocalBroadcastManager.getInstance(application.getApplicationContext())
                .sendBroadcast(intent);

    }

    /**
     * Clears the current tone before broadcasting, so a new beacon heard during the broadcast
     * starts a fresh appearance. Does nothing when no tone is current.
     */
    private synchronized void expireIdTone(){

        // Both the timeout runnable and the status receiver can call this after the tone is
        // already cleared, so this guard keeps them from broadcasting twice.
        if (currentIdTone == null) {
            return;
        }

        GarmevelIDTone oldTone = currentIdTone;
        DateTime startTime = idToneStartTime;

        currentIdTone = null;
        idToneStartTime = null;

        Intent baseIntent = new Intent("ACTION_ID_TONE_DID_DISAPPEAR");
        baseIntent.putExtra("EXTRA_ID_TONE_HEARD", oldTone);
        // The elapsed time is now minus the start, in milliseconds. For example, a start at 1000
        // and now at 8500 gives 7500.
        baseIntent.putExtra("EXTRA_ID_TONE_DISAPPEARED_DURATION",
                new DateTime().minus(startTime.getMillis()).getMillis());
        broadcast(baseIntent);

    }

    protected synchronized void onIdToneHeard(long error, int iteration) {

        String TAG = this.getClass().getSimpleName();
        long id = error;

        String message = "Beacon Heard. Tone Id " + id + " iteration: " + iteration;

        if (currentIdTone == null) {// We have not received a beacon yet.

            // The iteration is passed twice. Later beacons with the same id update the tone
            // through setLastIteration.
            currentIdTone = new GarmevelIDTone(id, iteration, iteration);
            idToneStartTime = new DateTime();

            Intent appeared = new Intent("ACTION_ID_TONE_DID_APPEAR");
            appeared.putExtra("EXTRA_ID_TONE_HEARD", currentIdTone);
            broadcast(appeared);

        } else if (currentIdTone.getToneId() == id) { // Continuing from same beacon

            currentIdTone.setLastIteration(iteration);


        } else { // Beacon found from a different beacon

            // The old tone gets its disappear broadcast before the new one appears. Both happen
            // under this method's lock, so a timeout cannot interleave.
            Intent disappear = new Intent("ACTION_ID_TONE_DID_DISAPPEAR");
            disappear.putExtra("EXTRA_ID_TONE_HEARD", currentIdTone);
            disappear.putExtra("EXTRA_ID_TONE_DISAPPEARED_DURATION", new DateTime().minus(idToneStartTime.getMillis()).getMillis());
            broadcast(disappear);

            currentIdTone = new GarmevelIDTone(id, iteration, iteration);
            idToneStartTime = new DateTime();
            Intent appeared = new Intent("ACTION_ID_TONE_DID_APPEAR");
            appeared.putExtra("EXTRA_ID_TONE_HEARD", currentIdTone);
            broadcast(appeared);

        }

        // Runs in all three branches, so every beacon restarts the timeout.
        scheduleIdToneTimeout();

        // Sent for every beacon, after any appear broadcast from above.
        Intent iteration2 = new Intent("ACTION_ID_TONE_HEARD_ITERATION");
        iteration2.putExtra("EXTRA_ID_TONE_HEARD", currentIdTone);
        broadcast(iteration2);

    }

    protected void onDataToneHeard(byte[] payload) {
        if (payload != null) {

            String TAG = this.getClass().getSimpleName();

            String message = "Data Tone Heard: " + new String(payload);

            Intent dataToneHeard = new Intent("ACTION_DATA_TONE_HEARD");

            try {
                // If parsing throws, only this extra is skipped. The intent is still broadcast
                // with the raw payload.
                dataToneHeard.putExtra("EXTRA_DATA_TONE_HEARD",
                        new GarmevelDataTone(payload));
            } catch (InvalidTonePayloadException e) {
                Log.e("Garmevel SDK", "Invalid packet received.");
            }
            dataToneHeard.putExtra("EXTRA_DATA_TONE_HEARD_PAYLOAD", payload);
            broadcast(dataToneHeard);

        }
    }

    protected void onTextToneHeard(byte[] payload) {

        // Decodes the bytes with the platform default charset.
        String payloadString = new String(payload);

        String TAG = this.getClass().getSimpleName();

        Intent textToneHeard = new Intent("ACTION_TEXT_TONE_HEARD");

        try {
            textToneHeard.putExtra("EXTRA_TEXT_TONE_HEARD", new GarmevelTextTone(payloadString));
        } catch (InvalidTonePayloadException e) {
            Log.e("Garmevel SDK", "Invalid packet received.");
        }
        textToneHeard.putExtra("EXTRA_TEXT_TONE_HEARD_PAYLOAD", payloadString);
        broadcast(textToneHeard);

    }

}
