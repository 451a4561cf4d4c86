/*
 * Reads CPU stats for a set of PostgreSQL backend pids in one query and turns each result row into
 * a PgsqlResourceStatSample. Per-process utime and stime come from pg_proctab(), joined to
 * pg_stat_activity by pid, and the machine-wide tick total comes from pg_cputime(); only backends
 * whose state is active are returned. Each call takes a connection from the supplier and closes it
 * before returning.
 */
package com.elverel.db.resourcegovernance.sample.impl;

import com.elverel.db.resourcegovernance.sample.IPgsqlResourceStatSampler;
import com.elverel.db.resourcegovernance.sample.PgsqlResourceStatSample;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgsqlResourceStatSampler implements IPgsqlResourceStatSampler {

    private static final Logger s_logger = LoggerFactory.getLogger(PgsqlResourceStatSampler.class);

    /**
     * pg_cputime() yields a single row, so the comma cross join attaches the same system tick
     * total to every backend row. system_ticks adds user, nice, system and idle ticks, so it
     * counts all elapsed CPU time rather than busy time alone.
     */
    public static final String STAT_SAMPLE_QUERY =
        "SELECT" +
        " a.pid," +
        " a.datname," +
        " a.usename," +
        " a.application_name," +
        " a.xact_start," +
        " a.query," +
        " a.query_start," +
        " p.utime," +
        " p.stime," +
        " t.user + t.nice + t.system + t.idle as system_ticks" +
        " FROM pg_stat_activity a JOIN pg_proctab() p ON a.pid = p.pid, pg_cputime() t" +
        " WHERE a.pid = ANY(?)" +
        " AND a.state = 'active'";

    /**
     * sampleResourceStats closes every connection it gets, so the supplier must hand out a
     * connection the caller is allowed to close.
     */
    private final Supplier<Connection> m_connectionSupplier;

    public PgsqlResourceStatSampler(Supplier<Connection> connectionSupplier) {
        m_connectionSupplier = connectionSupplier;
    }

    @Override
    public List<PgsqlResourceStatSample> sampleResourceStats(Set<Integer> pids) throws SQLException {
        List<PgsqlResourceStatSample> samples = new ArrayList<>();
        try (Connection connection = m_connectionSupplier.get();
             PreparedStatement pstmt = connection.prepareStatement(STAT_SAMPLE_QUERY)) {
            // The single ? in the query takes the pids as an SQL integer array. An empty set
            // matches no row and yields an empty list.
            Array pidArray = connection.createArrayOf("integer", pids.toArray());
            pstmt.setArray(1, pidArray);
            // The result set is not closed here; closing the statement at the end of the try block
            // closes it too.
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                String usename = resultSet.getString("usename");
                if (usename == null || usename.length() < 1) {
                    usename = "<none>";
                }
                String applicationname = resultSet.getString("application_name");
                if (applicationname == null || applicationname.length() < 1) {
                    applicationname = "<none>";
                }

                PgsqlResourceStatSample stats = new PgsqlResourceStatSample(resultSet.getInt("pid"),
                                                                            resultSet.getString("datname"),
                                                                            usename,
                                                                            applicationname,
                                                                            resultSet.getTimestamp("xact_start"),
                                                                            resultSet.getString("query"),
                                                                            resultSet.getTimestamp("query_start"),
                                                                            resultSet.getLong("utime"),
                                                                            resultSet.getLong("stime"),
                                                                            resultSet.getLong("system_ticks"));
                samples.add(stats);
            }
        }
        if (s_logger.isTraceEnabled()) {
            s_logger.trace("Fetched {} samples", samples.size());
        }
        // If the query throws, the SQLException leaves the method and any samples gathered so far
        // are dropped.
        return samples;
    }
}
