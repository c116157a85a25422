package com.garmevel.sdk;

import android.app.Application;

import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.internal.SmartListeningScheduler;

import java.util.Date;

/**
 * Similar to a classical Manager, its purpose is to make properties related to Smart
 * Listening accessible to enable/disable rules, set the timeout, ask for the
 * next rule window and so forth.
 */
public class GarmevelSmartListeningManager {

  /**
   * Action broadcast when smart listening is not available.
   */
  public static final String ACTION_SMART_LISTENING_OFFLINE = "ACTION_SMART_LISTENING_OFFLINE";

  private Application application;

  /**
   * Keeps only the application from garmevelManager. Each call fetches the SmartListeningScheduler
   * for that application.
   */
  public GarmevelSmartListeningManager(GarmevelManager garmevelManager) {
    this.application = garmevelManager.getApplication();
  }

  public enum PORTAL_STATUS {
    /**
     * Smart Listening is enabled.
     */
    ENABLED,
    /**
     * Smart Listening has been disabled by the portal.
     */
    DISABLED,
    /**
     * The portal status is not available.
     */
    OFFLINE
  }

  /**
   * OFFLINE means the portal status could not be obtained, as opposed to being disabled by the
   * portal.
   */
  public PORTAL_STATUS getPortalStatus() {
    return SmartListeningScheduler.getInstance(application).getPortalStatus();
  }

  public void setEnabledOnSdk(boolean enabled) throws InvalidConfigurationException {
    SmartListeningScheduler.getInstance(application).setEnabled(enabled);
  }

  public boolean isEnabledOnSdk() {
    return SmartListeningScheduler.getInstance(application).isEnabled();
  }

  /**
   * Reports whether a rule says to listen now. This is separate from isEnabledOnSdk, which
   * reflects the local switch.
   */
  public boolean isSmartListeningRuleActive() {
    return SmartListeningScheduler.getInstance(application).shouldListen();
  }

  /**
   * Returns the scheduler's next rule date. What it returns when no rule is upcoming is decided by
   * the scheduler.
   */
  public Date nextRuleStart() {
    return SmartListeningScheduler.getInstance(application).getNextRuleDate();
  }

  /**
   * The timeout is passed straight through to the scheduler, which can throw
   * InvalidConfigurationException.
   */
  public void setToneTimeout(long toneTimeout) throws InvalidConfigurationException {
    SmartListeningScheduler.getInstance(application).setTimeout(toneTimeout);
  }
}
