package com.garmevel.sdk;

import android.app.Application;
import android.content.Context;

import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.InvalidIterationsException;
import com.garmevel.sdk.exceptions.InvalidToneException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;
import com.garmevel.sdk.internal.SdkCore;

/**
 * General manager responsible for handling the SDK state. All other managers will have this as a dependency.
 */
public class GarmevelManager {

  //////
  /// Actions
  /////
  public static final String ACTION_GARMEVEL_STATUS_CHANGED = "ACTION_GARMEVEL_STATUS_CHANGED";
  public static final String ACTION_ID_TONE_DID_APPEAR = "ACTION_ID_TONE_DID_APPEAR";
  public static final String ACTION_ID_TONE_HEARD_ITERATION = "ACTION_ID_TONE_HEARD_ITERATION";
  public static final String ACTION_ID_TONE_DID_DISAPPEAR = "ACTION_ID_TONE_DID_DISAPPEAR";
  public static final String ACTION_DATA_TONE_HEARD = "ACTION_DATA_TONE_HEARD";
  public static final String ACTION_TEXT_TONE_HEARD = "ACTION_TEXT_TONE_HEARD";

  //////
  /// Extras
  /////
  public static final String EXTRA_GARMEVEL_STATUS = "EXTRA_GARMEVEL_STATUS";
  public static final String EXTRA_GARMEVEL_PREVIOUS_STATUS = "EXTRA_GARMEVEL_PREVIOUS_STATUS";
  public static final String EXTRA_ID_TONE_HEARD = "EXTRA_ID_TONE_HEARD";
  public static final String EXTRA_ID_TONE_DISAPPEARED_DURATION = "EXTRA_ID_TONE_DISAPPEARED_DURATION";
  public static final String EXTRA_DATA_TONE_HEARD = "EXTRA_DATA_TONE_HEARD";
  public static final String EXTRA_DATA_TONE_HEARD_PAYLOAD = "EXTRA_DATA_TONE_HEARD_PAYLOAD";
  public static final String EXTRA_TEXT_TONE_HEARD = "EXTRA_TEXT_TONE_HEARD";
  public static final String EXTRA_TEXT_TONE_HEARD_PAYLOAD = "EXTRA_TEXT_TONE_HEARD_PAYLOAD";

  private Application application;

  /**
   * Private so that instances come only from getConfiguredInstance. Construction configures
   * SdkCore immediately.
   */
  private GarmevelManager(String apiKey, Application application) {
    this.application = application;
    SdkCore.getInstance().configure(apiKey, application);
  }

  private static GarmevelManager selfInstance = null;

  /**
   * This is a process-wide singleton. Later calls keep the first application but still reconfigure
   * SdkCore with the new key and application. The check is not synchronized, so concurrent first
   * calls could each construct an instance.
   */
  public static GarmevelManager getConfiguredInstance(String apiKey, Application application) {

    if (selfInstance == null) {

      selfInstance = new GarmevelManager(apiKey, application);
    } else {

      SdkCore.getInstance().configure(apiKey, application);
    }

    return selfInstance;
  }

  /**
   * Protected so that the other managers in this package can reach the application that this first
   * instance captured.
   */
  protected Application getApplication() {
    return application;
  }

  /**
   * Status and the other state are held by the SdkCore singleton, not by this object.
   */
  public GARMEVEL_STATUS getCurrentStatus() {
    return SdkCore.getInstance().getStatus();
  }

  public String getVersion() {
    return SdkCore.getInstance().getSdkVersion();
  }

  /**
   * Stops listening for transmissions.
   */
  public void stopListening() {
    SdkCore.getInstance().stopListening();
  }

  public void setUserAnalyticsIdentifier(String uid, Context context) {
    SdkCore.getInstance().setUserId(uid, context);
  }

  public Boolean isPersistentListeningEnabled() {
    return SdkCore.getInstance().getPersistentListening();
  }

  public void setPersistentListeningEnabled(Boolean persist) {
    SdkCore.getInstance().setPersistentListening(persist);
  }

  // region Broadcasting API
  /**
   * Broadcast a tone for nearby receivers to capture for a set amount of time.
   *
   * @param tone       Garmevel Tone to broadcast
   * @param timeSpan   Time interval to broadcast the tone.
   * @throws InvalidConfigurationException
   * @throws InvalidToneException
   * @throws InvalidIterationsException
   */
  public void startBroadcastingTone(GarmevelTone tone, long timeSpan) throws InvalidConfigurationException, InvalidToneException, InvalidIterationsException {

    // Validation of the tone and the time span is left to SdkCore, which reports problems through
    // the declared exceptions.
    SdkCore.getInstance().broadcast(tone, timeSpan);
  }

  /**
   * Stops current broadcast, if there is one.
   */
  public void stopBroadcastingTone() {

    SdkCore.getInstance().stopBroadcasting();
  }
  // endregion

  // region Listening API
  /**
   * Starts listening for any broadcasted Tones.
   *
   * @throws RecordingPermissionMissingException
   * @throws InvalidConfigurationException
   * @throws RecordingUnavailableException
   */
  public void startListening() throws RecordingPermissionMissingException, InvalidConfigurationException, RecordingUnavailableException {

    // Throws if the recording permission is missing, if SdkCore is not configured, or if recording
    // cannot start.
    SdkCore.getInstance().startListening();
  }
  // endregion

  // region Statuses
  public enum GARMEVEL_STATUS {
    UNCONFIGURED,
    INACTIVE,
    LISTENING,
    PLAYING
  }
  // endregion
}
