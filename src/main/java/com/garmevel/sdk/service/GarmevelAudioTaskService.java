package com.garmevel.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garmevel.sdk.GarmevelTone;

/**
 * The Audio task service internally manages {@link AudioListener} and {@link ToneBroadcaster} by
 * reading the actions and triggering the relevant task based on the {@link Intent} passed.
 *
 */

public class GarmevelAudioTaskService extends Service {
    /**
     * Created lazily on the first valid start command and reused for later commands while the
     * service lives.
     */
    AudioListener listener;
    ToneBroadcaster broadcaster;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent, which the system sends when it restarts a sticky service, or a force-stop
     * extra stops the service instead of handling a command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // check if intent passed by system is valid and has no force stop extra

        if (intent != null && !intent.hasExtra("force-stop-service")) {

            // Instantiate the internal modules of this service

            if (broadcaster == null)
                broadcaster = new ToneBroadcaster(getApplication());

            // Both modules need the Application context, so they outlive any single command.
            if (listener == null)
                listener = new AudioListener(getApplication());

            // Check the intent action to triger the relevant task

            if (intent.hasExtra("EXTRA_SDK_SECRET_ID")
                    // Only intents carrying the SDK secret id are handled
                    && intent.getIntExtra("EXTRA_SDK_SECRET_ID", 0) == 44100) {
                // getAction() must be non-null once the id check passes, or the comparison throws.
                if (intent.getAction().equals("garmevel_START_LISTENING")) {
                    // Handle start listening action
                    if (!listener.isListening()) {
                        // Is broadcasting, so stop broadcasting
                        if (broadcaster.isBroadcasting()) {
                            // Listening and broadcasting are mutually exclusive, so the broadcast
                            // ends before the microphone starts.
                            broadcaster.stopBroadcast();
                        }
                        listener.startListening();
                    }
                } else if (intent.getAction()
                        .equals("garmevel_STOP_LISTENING")) {
                    // Handle stop listening action
                    if (listener.isListening()) {
                        listener.stopListening();
                    }
                } else if (intent.getAction().equals("garmevel_START_BROADCASTING")) {
                    // Handle start broadcasting action
                    if (!broadcaster.isBroadcasting()) {
                        // Stop listening
                        if (listener.isListening()) {
                            // Stop listening first so the device does not pick up its own tone.
                            listener.stopListening();
                        }
                        // Find tone to broadcast and start broadcasting
                        GarmevelTone tone = intent.getParcelableExtra("garmevel_BROADCASTED_TONE");
                        // Defaults to 1 iteration when the extra is absent; -1 means broadcast
                        // until stopped.
                        long broadcastIterations = intent.getLongExtra("garmevel_BROADCASTED_TONE_ITER", 1);
                        broadcaster.startBroadcast(tone, broadcastIterations);
                    }

                } else if (intent.getAction().equals("garmevel_STOP_BROADCASTING")) {
                    // Handle stop broadcasting action
                    if (broadcaster.isBroadcasting()) {
                        broadcaster.stopBroadcast();
                    }
                } else if (intent.getAction().equals("garmevel_record_START")) {
                    // Handle start saving to file action
                    String filePath = intent.getStringExtra("extra_garmevel_recording_file");
                    // Recording state is independent of whether the listener is running.
                    listener.startSavingToFile(filePath);
                } else if (intent.getAction().equals("garmevel_record_STOP")) {
                    // Handle stop saving to file action
                    listener.stopSavingToFile();
                } else if (intent.getAction()
                        .equals("garmevel_SET_PERSISTENT_LISTENING_STATE")) {
                    Boolean extraPersistentListeningState = intent.getBooleanExtra(
                            "extra_PERSISTENT_LISTENING_STATE", false);
                    // Defaults to false when the extra is missing.
                    listener.setScreenLockListening(extraPersistentListeningState);
                }
            }
            // Sticky, so the system restarts the service with a null intent after killing it,
            // which the check above turns into a stop.
            return START_STICKY;
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    /**
     * Ends any active listening or broadcast so audio and the wake lock are released with the
     * service.
     */
    @Override
    public void onDestroy() {
        if (listener != null) {
            if (listener.isListening()) {
                listener.stopListening();
            }
        }
        if (broadcaster != null) {
            if (broadcaster.isBroadcasting()) {
                broadcaster.stopBroadcast();
            }
        }
    }
}
