package com.elverel.service.repository.util;

import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.RepositoryProxyType;

/**
 * Where the repository (PostgreSQL) is and how to reach it, read from the app config.
 */
public interface IRepositoryConfigurationUtils {
  RepositoryFlavor getFlavor();

  boolean isHosted();

  String getPgsqlHost();

  int getPgsqlPort();

  boolean isSslEnabled();

  String getSslMode();

  int getJdbcLoginTimeout();

  boolean isUsingIAM();

  RepositoryProxyType getProxyType();

  String getProxyHost();

  int getProxyPort();

  boolean isUsingAssumeRole();

  String getAssumeRoleArn();

  /**
   * Whether transactions' resource usage is tracked for the service: the setting and the feature
   * flag (scoped to the service) must both be on.
   */
  boolean isResourceGovernanceEnabled(String serviceIdentifier);

  long getPgsqlResourceUsageSampleDelay();

  long getPgsqlResourceUsageNotifierTimeout();

  /**
   * The CPU usage (share of one CPU, 1.0 = 100%) from which a transaction is reported.
   */
  double getPgsqlResourceUsageTxCPULimit();
}
