package com.vallalor.loom.lang.api.model.configuration;

public class SamplingLimits {
  /**
   * 1048576 is 2^20 rows.
   */
  private static final long DEFAULT_SAMPLING_MAX_ROW_LIMIT = 1048576;
  /**
   * 393216 is 384 × 1024 rows. This value is fixed whatever maximum is passed to the constructor.
   */
  private static final long DEFAULT_AUTO_SAMPLING_ROW_LIMIT = 393216;

  private long samplingMaxRowLimit;
  public SamplingLimits(long samplingMaxRowLimit) {
    this.samplingMaxRowLimit = samplingMaxRowLimit;
  }

  /**
   * Provides the max number of rows read while sampling a given tableset.
   */
  public long getSamplingMaxRowLimit() {
    return this.samplingMaxRowLimit;
  }

  /**
   * Provides the default number of rows that is read by default while sampling a tableset.
   */
  public long getDefaultAutoSamplingRowLimit() {
    return DEFAULT_AUTO_SAMPLING_ROW_LIMIT;
  }

  /**
   * Provides default SamplingLimits defined by Loom.
   */
  public static SamplingLimits getDefault() {
    return new SamplingLimits(DEFAULT_SAMPLING_MAX_ROW_LIMIT);
  }
}
