/*
 * Matches transaction resource usages whose CPU usage reaches a CPU limit read from the repository
 * configuration.
 */
package com.elverel.db.resourcegovernance;

import com.elverel.db.resourcegovernance.tx.TransactionResourceUsage;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

/**
 * Filter for resource usage based on the configured CPU threshold
 */
public class PgsqlCPUUsageFilter implements IResourceUsageFilter
{
  private final IRepositoryConfigurationUtils m_configUtils;

  public PgsqlCPUUsageFilter(IRepositoryConfigurationUtils utils)
  {
    m_configUtils = utils;
  }

  @Override
  public boolean test(TransactionResourceUsage transactionResourceUsage)
  {
    // The limit is fetched on every call, so configuration changes apply at once; a usage exactly
    // equal to the limit passes, since the test is >=.
    return transactionResourceUsage.getCpuUsage() >= m_configUtils.getPgsqlResourceUsageTxCPULimit();
  }
}
