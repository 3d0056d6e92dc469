/*
 * Static timeout settings with fixed defaults of 5000 for the default timeout and 30000 for
 * sessions.
 */
package com.evriza.capptain;

import java.util.Vector;

public final class TimeoutConfig {

  private static int defaultTimeout = 5000;
  private static int sessionTimeout = 30000;
  private static Vector listeners = new Vector();

  private TimeoutConfig() {
  }

  /**
   * A non-positive value is reset to 5000 before it is returned.
   */
  public static int getDefaultTimeout() {
    if (defaultTimeout <= 0) {
      defaultTimeout = 5000;
    }
    return defaultTimeout;
  }

  public static void setDefaultTimeout(int defaultTimeout) {
    if (defaultTimeout <= 0) {
      throw new IllegalArgumentException();
    }
    TimeoutConfig.defaultTimeout = defaultTimeout;
  }


  /**
   * Returns -1 after disableSessionTimeout; this class has no setter that restores a positive
   * value.
   */
  public static int getSessionTimeout() {
    return sessionTimeout;
  }

  /**
   * Disables session timeouts by setting the session timeout to -1.
   */
  public static void disableSessionTimeout() {
    sessionTimeout = -1;
  }
}
