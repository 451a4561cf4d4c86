package com.elverel.db.resourcegovernance.query;

import com.elverel.db.resourcegovernance.sample.PgsqlResourceStatSample;

/**
 * Represents the resource usage as calculated by pings to the database for query statistics.  Usages
 * are calculated based on information from the first and most recent samples for the query.
 * <p>
 * This class is thread-safe, though its sample objects should be treated as immutable.
 * </p>
 */
public class QueryResourceUsage
{
  private final PgsqlResourceStatSample m_firstSample;
  private final PgsqlResourceStatSample m_newestSample;

  public QueryResourceUsage(final PgsqlResourceStatSample first, final PgsqlResourceStatSample newest)
  {
    // Only transaction and start timestamp are compared, not query text. A null sample or
    // identifier throws NullPointerException.
    if (!first.getQueryIdentifier().equals(newest.getQueryIdentifier()))
      throw new DifferentQueryException("Cannot calculate tx resource usage using samples from different queries", first.getQueryIdentifier(), newest.getQueryIdentifier());

    m_firstSample = first;
    m_newestSample = newest;
  }

  public QueryIdentifier getQueryIdentifier()
  {
    return m_firstSample.getQueryIdentifier();
  }

  /**
   * Returns the CPU usage between the first and the newest sample.
   */
  public float getCpuUsage()
  {
    // The order matters: the newest sample computes its usage relative to the first, not the
    // reverse.
    return m_newestSample.getCPUUsage(m_firstSample);
  }
}
