/*
 * Contract for fetching one CPU stat sample per active PostgreSQL backend among the given process
 * IDs.
 */
package com.elverel.db.resourcegovernance.sample;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface IPgsqlResourceStatSampler {
    List<PgsqlResourceStatSample> sampleResourceStats(Set<Integer> pids) throws SQLException;
}
