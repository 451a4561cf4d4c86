/*
 * Holds one process-wide config source, set through a synchronized setter and read without
 * locking, with DefaultValueSource.INSTANCE returned while none has been set.
 */
package com.vallalor.loom.common;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.source.DefaultValueSource;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigSource {

  private static final Logger logger = LoggerFactory.getLogger(FeatureFlags.class);
  /**
   * Volatile so a source set on one thread is seen by getConfigSource on other threads.
   */
  private static volatile IConfigSource configSource;

  public static synchronized void setConfigSource(IConfigSource configSource) {
    logger.info("Setting config source {} in FeatureFlags", configSource.getName());
    ConfigSource.configSource = configSource;
  }

  public static IConfigSource getConfigSource() {
    return Objects.requireNonNullElse(configSource, DefaultValueSource.INSTANCE);
  }
}
