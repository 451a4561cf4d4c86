package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.JobRunEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every recordTarget call adds 1 to targets_total whatever done and failed are. The size check
 * counts the separator as one character. For example, with error_message 990 long, a 10-long line
 * and maxBytes 1000, 990 + 10 + 1 = 1001 > 1000, so the line is dropped.
 */
@Repository(JobRunRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface JobRunRepository extends PagingAndSortingRepository<JobRunEntity, Long> {

    String BEAN_NAME = "jobRunRepository";

    // Run history for one job across a business-day range, newest first.
    List<JobRunEntity> findByJobNameAndBusinessDayBetweenOrderByStartedOnDesc(String jobName,
                                                                              String businessDayFrom, String businessDayTo);

    // Atomically increments the run's target counters and appends one status line to error_message
    // in a single UPDATE. An empty line leaves error_message unchanged; a line that would push it
    // past maxBytes is dropped whole, never written partially.
    @Modifying
    @Query(value = "update job_run set targets_total = targets_total + 1, targets_done = targets_done + :done, "
            + "targets_failed = targets_failed + :failed, units_written = units_written + :units, "
            + "error_message = case when :line = '' then error_message "
            + "when length(:line) > :maxBytes then error_message "
            + "when error_message is null then :line "
            + "when length(error_message) + length(:line) + 1 > :maxBytes then error_message "
            + "else concat(error_message, :newline, :line) end "
            + "where id = :id", nativeQuery = true)
    int recordTarget(@Param("id") Long id, @Param("done") int done, @Param("failed") int failed,
                     @Param("units") int units, @Param("line") String line, @Param("newline") String newline,
                     @Param("maxBytes") int maxBytes);

    // Whether a run of this job with the given status started after the given cutoff (epoch millis).
    boolean existsByJobNameAndStatusAndStartedOnGreaterThan(String jobName, String status, Long startedOn);

    // Runs whose [scopeFrom, scopeTo] window covers the requested range, newest first.
    List<JobRunEntity> findByJobNameAndScopeFromLessThanEqualAndScopeToGreaterThanEqualOrderByStartedOnDesc(
            String jobName, String scopeFrom, String scopeTo);
}
