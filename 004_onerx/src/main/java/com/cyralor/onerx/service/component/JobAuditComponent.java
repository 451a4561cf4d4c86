package com.cyralor.onerx.service.component;

import com.cyralor.onerx.model.job.JobDayRow;
import com.cyralor.onerx.service.constant.JobRunStatus;
import com.cyralor.onerx.service.entity.JobRunEntity;
import com.cyralor.onerx.service.repository.JobRunRepository;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * <b>JobAuditComponent</b> records job runs and their per-target results in the
 * {@code job_run} table. Failures while recording are logged and never affect
 * the job itself.
 */
@Component("jobAuditComponent")
public class JobAuditComponent {

    private static final Logger log = LogManager.getLogger(JobAuditComponent.class);

    public static final String BEAN_NAME = "jobAuditComponent";

    public static final String TRIGGER_SCHEDULED = "SCHEDULED";
    public static final String TRIGGER_MANUAL = "MANUAL";

    private static final int ERROR_LENGTH = 2_000;
    private static final int ERROR_TOTAL_BYTES = 60_000;
    private static final int HOST_LENGTH = 128;

    /**
     * Resolved once, when the bean is constructed. It is null if the host name cannot be read.
     */
    private final String host = hostName();

    @Resource(name = "jobRunRepository")
    private JobRunRepository jobRunRepository;

    /**
     * Returns the new run id, or null if the row could not be saved. Every recording method
     * accepts that null and does nothing with it, so callers can pass the id through unchecked.
     */
    public Long begin(final String jobName, final String businessDay, final String triggerType,
                      final String requestedBy, final String scopeFrom, final String scopeTo,
                      final String scopeVendorId) {
        try {
            JobRunEntity run = jobRunRepository.save(JobRunEntity.builder()
                    .jobName(jobName).businessDay(businessDay)
                    .scopeFrom(scopeFrom).scopeTo(scopeTo).scopeVendorId(scopeVendorId)
                    .triggerType(triggerType).status(JobRunStatus.IN_PROGRESS.name())
                    .requestedBy(requestedBy).startedOn(System.currentTimeMillis())
                    .targetsTotal(0).targetsDone(0).targetsFailed(0).unitsWritten(0)
                    .host(host).build());
            return run.getId();
        } catch (final Exception e) {
            // recording the run is overhead; losing it must not lose the run
            log.error("Could not open a job_run row for {}; the job itself is unaffected.", jobName, e);
            return null;
        }
    }

    /** Records one write target and folds its result into the run, in one statement. */
    public void target(final Long runId, final String targetKey, final int unitsWritten,
                       final Exception failure) {
        if (runId == null) {
            return;
        }
        try {
            // A success adds one to done, and a failure adds one to failed. Only failures
            // contribute error text; ERROR_TOTAL_BYTES caps the accumulated text.
            jobRunRepository.recordTarget(runId, failure == null ? 1 : 0, failure == null ? 0 : 1,
                    unitsWritten, failure == null ? "" : targetKey + "  "
                            + describe(failure), "\n", ERROR_TOTAL_BYTES);
        } catch (final Exception e) {
            log.error("Could not record job target {} on run {}.", targetKey, runId, e);
        }
    }

    /** Records a target as done without running it, with the reason it was skipped. */
    public void skipped(final Long runId, final String targetKey, final String reason) {
        if (runId == null) {
            return;
        }
        try {
            // A skipped target counts as done, not failed. So a run whose targets were all skipped
            // still finishes COMPLETED.
            jobRunRepository.recordTarget(runId, 1, 0, 0, targetKey + "  " + reason, "\n", ERROR_TOTAL_BYTES);
        } catch (final Exception e) {
            log.error("Could not record skipped job target {} on run {}.", targetKey, runId, e);
        }
    }

    /**
     * Whether {@code jobName} has an IN_PROGRESS run that started after {@code sinceMillis}.
     */
    public boolean isOpenSince(final String jobName, final long sinceMillis) {
        // Repository errors here are not caught; unlike the recording methods, they reach the
        // caller.
        return jobRunRepository.existsByJobNameAndStatusAndStartedOnGreaterThan(
                jobName, JobRunStatus.IN_PROGRESS.name(), sinceMillis);
    }

    /**
     * The runs of {@code jobName} whose <em>scope</em> overlaps {@code [from, to]},
     * newest first, one row per run carrying that run's own status.
     */
    public List<JobDayRow> runsOverlapping(final String jobName, final LocalDate from, final LocalDate to) {
        List<JobDayRow> rows = new ArrayList<>();
        // This is the interval overlap test: scopeFrom <= to and scopeTo >= from. Comparing the
        // dates as strings is correct only because ISO yyyy-MM-dd text sorts in date order.
        for (JobRunEntity run : jobRunRepository.findByJobNameAndScopeFromLessThanEqualAndScopeToGreaterThanEqualOrderByStartedOnDesc(
                jobName, to.toString(), from.toString())) {
            JobDayRow row = rowOf(run);
            row.setStatus(run.getStatus());
            row.setRuns(1);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Appends {@code line} to the error text; once the total would exceed
     * {@link #ERROR_TOTAL_BYTES} the new line is dropped.
     */
    private String appended(final String soFar, final String line) {
        if (StringUtils.isBlank(soFar)) {
            return line;
        }
        // The + 1 is the joining newline. For example, 59,990 bytes so far plus a 10-byte line
        // gives 60,001 bytes, which is over 60,000, so the line is dropped. Blank text takes the
        // first line without this check.
        if (utf8Length(soFar) + utf8Length(line) + 1 > ERROR_TOTAL_BYTES) {
            return soFar;
        }
        return soFar + "\n" + line;
    }

    /** The job finished: derive COMPLETED / PARTIAL / FAILED from what was tallied. */
    public void finish(final Long runId) {
        close(runId, null);
    }

    /** The job threw before it could finish. */
    public void failed(final Long runId, final Exception failure) {
        close(runId, failure);
    }

    /**
     * Status comes from the tallies on the stored row. A row that has disappeared is left alone,
     * without logging.
     */
    private void close(final Long runId, final Exception cause) {
        if (runId == null) {
            return;
        }
        try {
            Optional<JobRunEntity> found = jobRunRepository.findById(runId);
            if (!found.isPresent()) {
                return;
            }
            JobRunEntity run = found.get();
            run.setFinishedOn(System.currentTimeMillis());
            run.setStatus(statusOf(run, cause));
            if (cause != null) {
                run.setErrorMessage(appended(run.getErrorMessage(), describe(cause)));
            }
            jobRunRepository.save(run);
        } catch (final Exception e) {
            log.error("Could not close job run {}.", runId, e);
        }
    }

    /**
     * One {@link JobDayRow} per day of {@code [from, to]}, newest first. A day's runs
     * fold to a single status, the fields of its furthest run, and {@code runs}
     * carrying how many attempts it took. A day with no attempt is synthesized as
     * {@code NOT_RUN}.
     */
    public List<JobDayRow> history(final String jobName, final LocalDate from, final LocalDate to) {
        Map<String, List<JobRunEntity>> byDay = runsByDay(jobName, from.toString(), to.toString());
        List<JobDayRow> days = new ArrayList<>();
        // Walks from to back to from, so the list is newest first. If from is after to, the list
        // is empty.
        for (LocalDate day = to; !day.isBefore(from); day = day.minusDays(1)) {
            String key = day.toString();
            // Keys come from LocalDate.toString(), so only business days stored as yyyy-MM-dd are
            // matched.
            List<JobRunEntity> runs = byDay.get(key);
            days.add(runs == null ? notRun(key) : dayOf(key, runs));
        }
        return days;
    }

    private Map<String, List<JobRunEntity>> runsByDay(final String jobName, final String from, final String to) {
        return jobRunRepository.findByJobNameAndBusinessDayBetweenOrderByStartedOnDesc(
                        jobName, from, to).stream()
                .collect(Collectors.groupingBy(JobRunEntity::getBusinessDay,
                        LinkedHashMap::new, Collectors.toList()));
    }

    private JobDayRow notRun(final String businessDay) {
        return JobDayRow.builder().businessDay(businessDay)
                .status(JobRunStatus.NOT_RUN.name()).runs(0).build();
    }

    private JobDayRow dayOf(final String businessDay, final List<JobRunEntity> runs) {
        JobDayRow row = rowOf(furthest(runs));
        row.setBusinessDay(businessDay);
        row.setStatus(dayStatus(runs));
        row.setRuns(runs.size());
        return row;
    }

    /** Copies a run's fields into a row; status and run count are set by the caller. */
    private JobDayRow rowOf(final JobRunEntity best) {
        return JobDayRow.builder()
                .runId(best.getId()).businessDay(best.getBusinessDay())
                .scopeFrom(best.getScopeFrom()).scopeTo(best.getScopeTo())
                .scopeVendorId(best.getScopeVendorId())
                .requestedBy(best.getRequestedBy())
                .startedOn(best.getStartedOn()).finishedOn(best.getFinishedOn())
                .targetsTotal(best.getTargetsTotal()).targetsDone(best.getTargetsDone())
                .targetsFailed(best.getTargetsFailed()).unitsWritten(best.getUnitsWritten())
                .errorMessage(best.getErrorMessage()).host(best.getHost())
                .build();
    }

    /** The run that best represents a day that had several attempts. */
    private JobRunEntity furthest(final List<JobRunEntity> runs) {
        // Ties keep the earlier element. Because runs are ordered by startedOn descending, that is
        // the newest run. The list is never empty, since groupingBy creates no empty groups.
        return runs.stream()
                .max(Comparator.comparingInt(JobRunEntity::getTargetsDone))
                .orElse(runs.get(0));
    }

    /**
     * Precedence: any COMPLETED wins, then IN_PROGRESS, then PARTIAL, otherwise FAILED. For
     * example, FAILED followed by a PARTIAL retry gives PARTIAL.
     */
    private String dayStatus(final List<JobRunEntity> runs) {
        boolean anyInProgress = false;
        boolean anyPartial = false;
        for (JobRunEntity run : runs) {
            if (JobRunStatus.COMPLETED.name().equals(run.getStatus())) {
                return JobRunStatus.COMPLETED.name();
            }
            anyInProgress = anyInProgress || JobRunStatus.IN_PROGRESS.name().equals(run.getStatus());
            anyPartial = anyPartial || JobRunStatus.PARTIAL.name().equals(run.getStatus());
        }
        if (anyInProgress) {
            return JobRunStatus.IN_PROGRESS.name();
        }
        return anyPartial ? JobRunStatus.PARTIAL.name() : JobRunStatus.FAILED.name();
    }

    /**
     * A thrown cause always means FAILED. Zero failed targets means COMPLETED, even when no
     * targets were recorded. Failures with nothing done mean FAILED, and a mix of done and failed
     * means PARTIAL.
     */
    private String statusOf(final JobRunEntity run, final Exception cause) {
        if (cause != null) {
            return JobRunStatus.FAILED.name();
        }
        if (run.getTargetsFailed() == 0) {
            return JobRunStatus.COMPLETED.name();
        }
        return run.getTargetsDone() == 0 ? JobRunStatus.FAILED.name() : JobRunStatus.PARTIAL.name();
    }

    private int utf8Length(final String value) {
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    private String describe(final Exception cause) {
        // The 2,000 limit counts characters, including the "..." added when text is cut. A null
        // message appears as "null".
        return StringUtils.abbreviate(cause.getClass().getSimpleName() + ": " + cause.getMessage(), ERROR_LENGTH);
    }

    private String hostName() {
        try {
            return StringUtils.abbreviate(InetAddress.getLocalHost().getHostName(), HOST_LENGTH);
        } catch (final Exception e) {
            return null; // a missing host name must never stop a job from opening
        }
    }
}
