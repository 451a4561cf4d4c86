package com.vallalor.loom.common;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Detects the system timezone independently of the JVM's user.timezone setting. */
@SuppressWarnings("WeakerAccess")
public abstract class SystemTimeZone {
  private static Logger s_logger = LoggerFactory.getLogger(SystemTimeZone.class);

  /**
   * Detected once, when the class loads. Callers get clones, so they cannot change the shared
   * instance.
   */
  private static final TimeZone SYSTEM_TIME_ZONE = detectSystemTimeZone();

  /** Get a clone of the system time zone. */
  public static TimeZone getSystemTimeZone() {
    return (TimeZone) SYSTEM_TIME_ZONE.clone();
  }

  /** Detects the actual system timezone. */
  private static synchronized TimeZone detectSystemTimeZone() {
    // setProperty returns the previous value, which is put back below.
    String userTz = System.setProperty("user.timezone", ""); // Temporarily clear user.timezone exposing the actual system timezone
    // Clearing the cached default makes getDefault read user.timezone again. While it is empty,
    // the JVM falls back to the operating system's zone.
    TimeZone.setDefault(null);
    TimeZone timeZone = TimeZone.getDefault();
    s_logger.info("Detected System TimeZone: " + timeZone.getID());

    // Now restore the JVM settings
    if (userTz == null) {
      System.clearProperty("user.timezone");
    } else {
      System.setProperty("user.timezone", userTz);
    }
    TimeZone.setDefault(null);
    TimeZone.getDefault();
    s_logger.info("JVM TimeZone: " + TimeZone.getDefault().getID());

    return timeZone;
  }
}
