package com.garmevel.sdk.internal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.GarmevelTone;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.InvalidIterationsException;
import com.garmevel.sdk.exceptions.InvalidToneException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;
import com.garmevel.sdk.internal.models.SessionResponse;
import com.garmevel.sdk.internal.models.UserIdResponse;
import com.garmevel.sdk.service.GarmevelAudioTaskService;

import java.io.IOException;
import java.util.UUID;

import retrofit2.Response;

/**
 * Holds the SDK's configuration and status as one lazily created shared instance. configure stores
 * the API key, leaves the unconfigured state, derives the analytics and device identifiers,
 * initialises ApiClient, creates the detection and broadcast logs and starts a session; a 403 on
 * that session deconfigures everything. Listening and broadcasting are requested by sending
 * intents to GarmevelAudioTaskService. The service reports back with a status broadcast that
 * serviceStatusReceiver turns into an SDK status, and every status change is re-announced as a
 * local broadcast. The methods that send intents need configure to have run first, because they
 * use the stored application.
 */
public class SdkCore {
    protected static SdkCore instance;

    /**
     * Sent locally by deconfigure so the host app can react to a rejected key.
     */
    protected static String apiKeyInvalidAction = "com.garmevel.sdk.ACTION_API_KEY_INVALID";
    protected static String sharedPreferencesName = "com.garmevel.sdk.sharedPreferences";
    protected String analyticsId;

    private String apiKey;
    /**
     * Leaves UNCONFIGURED only in configure and returns to it only through deconfigure.
     */
    private GarmevelManager.GARMEVEL_STATUS status = GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED;
    private Application application;
    private DetectionsLog detectionsLog;
    private BroadcastLog broadcastLog;
    private Boolean persistentListening = false;
    /**
     * The preferences entry where setUserId stores the user ID that configure passes to ApiClient.
     */
    private static String analyticsIdentifierKey = sharedPreferencesName + ".userAnalyticsIdentifier";

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }

        return instance;
    }

    /**
     * Announces every call, even when the status does not change. It uses the stored application,
     * so it only works after configure has set it.
     */
    private void setStatus(GarmevelManager.GARMEVEL_STATUS status)
    {
        GarmevelManager.GARMEVEL_STATUS previousStatus = this.status;
        this.status = status;

        Intent intent = new Intent("ACTION_GARMEVEL_STATUS_CHANGED");
        intent.putExtra("EXTRA_GARMEVEL_STATUS", status);
        intent.putExtra("EXTRA_GARMEVEL_PREVIOUS_STATUS", previousStatus);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    BroadcastReceiver serviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean listening = intent.getBooleanExtra("EXTRA_SERVICE_STATUS_LISTENING", false);
            boolean broadcasting = intent.getBooleanExtra("EXTRA_SERVICE_STATUS_BROADCASTING", false);

            // Service reports are ignored while unconfigured, so they cannot undo a deconfigure.
            // Listening wins over broadcasting when both flags are true.
            if (getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                if (listening) {
                    setStatus(GarmevelManager.GARMEVEL_STATUS.LISTENING);
                }
                else if (broadcasting) {
                    setStatus(GarmevelManager.GARMEVEL_STATUS.PLAYING);
                }
                else {
                    setStatus(GarmevelManager.GARMEVEL_STATUS.INACTIVE);
                }
            }
        }
    };

    /**
     * The status is set first, so any status reports the stop requests produce are then ignored by
     * serviceStatusReceiver.
     */
    private void deconfigure(String reason) {
        android.util.Log.e("Garmevel SDK", reason + " The Garmevel SDK has been deconfigured and all listening and playback has been stopped");
        setStatus(GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED);
        stopListening();
        stopBroadcasting();
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(apiKeyInvalidAction));
    }

    /**
     * Probes the microphone by opening it at 44100 Hz, mono, 16-bit and reading one minimum-size
     * buffer. It returns false if a read fails, returns no samples, or any step throws.
     */
    private boolean canRecordAudio() {
        int sampleRate = 44100;
        AudioRecord audioRecorder = null;

        boolean accessGranted = true;
        try {
            int minSize=AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize);
            audioRecorder.startRecording();

            short[] buffer = new short[minSize];
            int audioStatus = audioRecorder.read(buffer, 0, minSize);
            //A failed read or one that returns no samples means the microphone can't be used
            if (audioStatus == AudioRecord.ERROR_INVALID_OPERATION || audioStatus == 0)
            {
                accessGranted = false;
            }
        }
        catch (Exception e) {
            accessGranted = false;
        }
        finally {
            // Release has its own try because audioRecorder is still null if the constructor
            // threw, and that exception is swallowed here.
            try {
                audioRecorder.release();
            }
            catch (Exception e) {}
        }
        return accessGranted;
    }

    /**
     * Validates configuration, tone type and iteration count in that order, logs the broadcast,
     * then asks the service to play the tone.
     */
    public void broadcast(GarmevelTone tone, long iterations) throws InvalidConfigurationException, InvalidToneException, InvalidIterationsException {
        if (getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED || apiKey == null) {
            throw new InvalidConfigurationException();
        }

        // ID tones can only be heard, so broadcasting one is rejected.
        if (GarmevelIDTone.class.isInstance(tone)) {
            throw new InvalidToneException();
        }

        // Accepts -1 or any positive count. For example, -1 and 5 pass, while 0 and -2 throw.
        if ((iterations < -1) || (iterations == 0)){
            throw new InvalidIterationsException();
        }

        //Save this event to the broadcast log for later upload
        if (GarmevelTextTone.class.isInstance(tone)) {
            // The log stores iterations cast to int, so a count above the int range wraps in the
            // log while the service receives the full long.
            broadcastLog.addTextToneLog((GarmevelTextTone) tone, (int) iterations, analyticsId);
        }
        else if (GarmevelDataTone.class.isInstance(tone)) {
            broadcastLog.addDataToneLog((GarmevelDataTone) tone, (int) iterations, analyticsId);
        }

        //Start service
        Intent serviceIntent = new Intent(application, com.garmevel.sdk.service.GarmevelAudioTaskService.class);
        serviceIntent.setAction("garmevel_START_BROADCASTING");
        serviceIntent.putExtra("garmevel_BROADCASTED_TONE", tone);
        serviceIntent.putExtra("garmevel_BROADCASTED_TONE_ITER", iterations);
        // The same value is attached to every service intent sent from this class.
        serviceIntent.putExtra("EXTRA_SDK_SECRET_ID", 44100);
        application.startService(serviceIntent);
    }

    /**
     * Has no configuration check, but it still needs the application set by configure to start the
     * service.
     */
    public void setPersistentListening(Boolean persistentListening)
    {
        this.persistentListening = persistentListening;

        //Start service
        Intent serviceIntent = new Intent(application, GarmevelAudioTaskService.class);
        serviceIntent.setAction("garmevel_SET_PERSISTENT_LISTENING_STATE");
        serviceIntent.putExtra("extra_PERSISTENT_LISTENING_STATE", this.persistentListening);
        serviceIntent.putExtra("EXTRA_SDK_SECRET_ID", 44100);
        application.startService(serviceIntent);
    }

    /**
     * Configure the Garmevel SDK with the API Key provided.
     * @param apiKey        The API key.
     * @param application   The Android application instance.
     */
    public void configure(final String apiKey, final Application application) {
        this.application = application;

        // A null key, or the same key again, only updates the application. Only a new key reruns
        // setup. For example, calling configure("A") twice performs setup once.
        if (apiKey != null && apiKey.equals(this.apiKey) == false) {
            //Save the API key for subsequent uses
            this.apiKey = apiKey;

            // An already-configured SDK keeps its current status, such as LISTENING, when the key
            // changes.
            if (status == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                setStatus(GarmevelManager.GARMEVEL_STATUS.INACTIVE);
            }

            analyticsId = InstallIdStore.getInstance(application).getInstallUuid();

            // Stays empty if the ANDROID_ID lookup or the hashing throws. nameUUIDFromBytes is
            // name-based, so the same ANDROID_ID always gives the same deviceId.
            String deviceId = "";
            try {
                deviceId = UUID.nameUUIDFromBytes(android.provider.Settings.Secure.getString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).getBytes()).toString();
            } catch (Exception e) {}

            LocalBroadcastManager.getInstance(application).registerReceiver(serviceStatusReceiver, new IntentFilter("ACTION_SERVICE_STATUS_CHANGED"));

            // The user ID saved by setUserId, or an empty string if none has been saved.
            String userId = application.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString(analyticsIdentifierKey, "");
            ApiClient.getInstance().init(apiKey, application.getPackageName(), getSdkVersion(), analyticsId, deviceId, userId);

            // The logs are created once. A later key change keeps the logs and the analyticsId
            // they were given when first built.
            if (detectionsLog == null) {
                detectionsLog = new DetectionsLog(application, analyticsId);
            }

            if (broadcastLog == null) {
                broadcastLog = new BroadcastLog(application, analyticsId);
            }


            SessionManager.getInstance(application).startSession(new ResultCallback<SessionResponse>() {
                @Override
                public void onResult(boolean succeeded, Throwable throwable, Response<SessionResponse> response) {
                    // Network IOExceptions are ignored. Only a non-IO failure with HTTP status 403
                    // deconfigures the SDK.
                    if (!succeeded && !IOException.class.isInstance(throwable)) {
                        if (response.code() == 403) {
                            String reason = "Garmevel SDK SDK initialization failed. You may have tried to configure the Garmevel SDK with an invalid API Key, or your account trial may have expired. The Garmevel SDK has been deconfigured and all listening and playback has been stopped.";
                            deconfigure(reason);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns a null user ID into an empty string, stores it for later configure calls, then
     * registers it with the API, ignoring the result.
     */
    public void setUserId(String userId, Context context) {
        if (userId == null) {
            userId = "";
        }

        SharedPreferences prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(analyticsIdentifierKey, userId);
        editor.apply();

        ApiClient.getInstance().registerUser(userId, new ResultCallback<UserIdResponse>() {
            @Override
            public void onResult(boolean succeeded, Throwable throwable, Response<UserIdResponse> response) {

            }
        });
    }

    protected Application getApplication() {
        return this.application;
    }

    /**
     * Begin listening for tones.
     */
    public void startListening() throws RecordingPermissionMissingException, InvalidConfigurationException, RecordingUnavailableException {
        // Both a configured status and a stored key are required before anything else runs.
        if (getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED || apiKey == null) {
            throw new InvalidConfigurationException();
        }

        // Registers the user again on each start, passing null, and ignores the result.
        ApiClient.getInstance().registerUser((String) null, new ResultCallback<UserIdResponse>() {
            @Override
            public void onResult(boolean succeeded, Throwable throwable, Response<UserIdResponse> response) {

            }
        });

        //Make sure we have permission to record audio
        int status = ContextCompat.checkSelfPermission(application, android.Manifest.permission.RECORD_AUDIO);
        // The permission is checked before the microphone probe, so a missing permission is
        // reported as its own exception.
        if (status == PackageManager.PERMISSION_DENIED) {
            throw new RecordingPermissionMissingException();
        }
        else {
            // Even with permission granted, the service is started only if the live probe
            // succeeds.
            boolean canRecord = canRecordAudio();
            if (canRecord) {
                //Start service
                Intent serviceIntent = new Intent(application, com.garmevel.sdk.service.GarmevelAudioTaskService.class);
                serviceIntent.setAction("garmevel_START_LISTENING");
                serviceIntent.putExtra("EXTRA_SDK_SECRET_ID", 44100);
                application.startService(serviceIntent);
            }
            else {
                throw new RecordingUnavailableException();
            }
        }
    }

    /**
     * Sends the request without a status check. It needs the application from configure, and
     * deconfigure relies on it.
     */
    public void stopListening() {
        //Ask the service to stop listening
        Intent serviceIntent = new Intent(application, com.garmevel.sdk.service.GarmevelAudioTaskService.class);
        serviceIntent.setAction("garmevel_STOP_LISTENING");
        serviceIntent.putExtra("EXTRA_SDK_SECRET_ID", 44100);
        application.startService(serviceIntent);
    }

    public void stopBroadcasting() {
        //Ask the service to stop broadcasting
        Intent serviceIntent = new Intent(application, com.garmevel.sdk.service.GarmevelAudioTaskService.class);
        serviceIntent.setAction("garmevel_STOP_BROADCASTING");
        serviceIntent.putExtra("EXTRA_SDK_SECRET_ID", 44100);
        application.startService(serviceIntent);
    }

    public GarmevelManager.GARMEVEL_STATUS getStatus() {
        return status;
    }

    public Boolean getPersistentListening() {
        return persistentListening;
    }

    /**
     * A fixed version string that configure passes to ApiClient.init.
     */
    public String getSdkVersion() {
        return "5.0.0.3";
    }
}
