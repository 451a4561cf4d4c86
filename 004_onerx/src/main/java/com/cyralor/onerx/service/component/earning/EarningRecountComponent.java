package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.RecountRequest;
import com.cyralor.onerx.model.job.JobDayRow;
import com.cyralor.onerx.service.component.JobAuditComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.constant.JobRunStatus;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.earning.DoctorMonthlyPayoutRepository;
import com.cyralor.onerx.service.util.EarningMonth;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Recounts doctor earnings for a day or a month, on demand.
 *
 * <ul>
 *   <li>Only finished days can be recounted.</li>
 *   <li>A vendor month that already has a payout is skipped and left as it is.</li>
 *   <li>One run at a time: a second request while one is running is refused.</li>
 * </ul>
 */
@Component(EarningRecountComponent.BEAN_NAME)
public class EarningRecountComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(EarningRecountComponent.class);

    public static final String BEAN_NAME = "earningRecountComponent";

    /**
     * The job name recount runs are recorded under in the audit.
     */
    public static final String JOB_NAME = "EARNING_RECOUNT";

    /**
     * The reason recorded for a vendor month that is skipped because it already has a payout.
     */
    static final String PAID_REASON = "Paid, so left as it is. Undo the payment to count it again.";

    @Resource(name = "earningRollupComponent")
    private EarningRollupComponent earningRollupComponent;

    @Resource(name = EarningMonthStore.BEAN_NAME)
    private EarningMonthStore earningMonthStore;

    @Resource(name = "jobAuditComponent")
    private JobAuditComponent jobAuditComponent;

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    @Resource(name = "doctorMonthlyPayoutRepository")
    private DoctorMonthlyPayoutRepository doctorMonthlyPayoutRepository;

    /**
     * One daemon worker thread and no queue: work handed over while a recount is running is rejected.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new SynchronousQueue<>(), work -> {
        var thread = new Thread(work, "earning-recount");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The run this service is working on; null between runs. Lets the shutdown hook mark it failed in the audit.
     */
    private volatile Long runningRunId;

    /**
     * Volatile so the worker sees the flag. It still stops the loop when code inside a vendor's
     * count has cleared the interrupt flag.
     */
    private volatile boolean stopping;

    /**
     * How long the shutdown hook waits for the running recount to stop before marking it failed.
     */
    private static final long SHUTDOWN_WAIT_SECONDS = 10L;

    private static final String STOPPED_REASON = "Stopped by an application shutdown.";

    @PreDestroy
    public void shutdown() {
        // Set before shutdownNow so the worker sees it even if the interrupt is swallowed.
        stopping = true;
        // This interrupts the worker, but the loop checks only between vendors. The vendor being
        // counted runs on unless its own code reacts to the interrupt.
        executor.shutdownNow();
        try {
            // A worker that ends in time has already recorded its own outcome, finished or failed,
            // so nothing more is written.
            if (executor.awaitTermination(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS))
                return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Read once so the null check and the failed call refer to the same run.
        var runId = runningRunId;
        if (runId != null)
            jobAuditComponent.failed(runId, new IllegalStateException(STOPPED_REASON));
    }

    /**
     * Validates the request, records the run and hands the work to the worker.
     *
     * <p>Validation happens here, on the request thread, so a mistake - a bad day or month, an unfinished day, a vendor that does
     * not exist - is refused with a message a person can act on before anything is audited or queued.</p>
     */
    public JobDayRow start(final RecountRequest request) throws UserInputException, ForbiddenAccessException {
        if (!earningMonthStore.isEnabled())
            throw new UserInputException("The stored month is switched off (earning.s3.enabled=false), so there is nothing to count into.");
        if (request == null)
            throw new UserInputException("Pick a day or a month to count again.");

        // Any day after this one is refused as unfinished.
        var yesterday = EarningMonth.lastCountableDay();
        var days = daysOf(request, yesterday);
        var first = days[0];
        var last = days[1];

        // A blank vendor means every vendor.
        var vendorId = StringUtils.trimToNull(request.getVendorId());
        if (vendorId != null && !vendorRepository.existsById(vendorId))
            throw new UserInputException("No such vendor: " + vendorId);

        // Only a recount opened within the last three hours counts as still running.
        if (jobAuditComponent.isOpenSince(JOB_NAME, (System.currentTimeMillis() - 10800000L)))
            throw new UserInputException("A recount is already running. Wait for it to finish, then try again.");

        // The run is recorded under its last day.
        var vendorIds = vendorId == null ? vendorRepository.findAllIds() : Collections.singletonList(vendorId);
        var requestedBy = getUserId();
        var runId = jobAuditComponent.begin(JOB_NAME, last.toString(), "MANUAL", requestedBy,
                first.toString(), last.toString(), vendorId);

        try {
            executor.execute(() -> recount(runId, vendorIds, first, last));
        } catch (RejectedExecutionException e) {
            // The worker is busy with another run; close this run so it is not left open.
            jobAuditComponent.failed(runId, e);
            throw new UserInputException("A recount is already running on this server. Wait for it to finish, then try again.");
        }
        log.info("Recount started. (runId={}, from={}, to={}, vendorId={}, by={})", runId, first, last, vendorId, requestedBy);

        // Built locally rather than read back from the audit; startedOn is the time of this
        // response.
        return JobDayRow.builder().runId(runId).businessDay(last.toString()).scopeFrom(first.toString()).scopeTo(last.toString())
                .scopeVendorId(vendorId).requestedBy(requestedBy).status(JobRunStatus.IN_PROGRESS.name())
                .startedOn(System.currentTimeMillis()).runs(1).build();
    }

    /**
     * Turns the request into the inclusive day range to recount, refusing a request that names both a day and a month, or neither.
     *
     * <p>A month that has no finished day yet is refused too, as there is nothing in it to count.</p>
     */
    private LocalDate[] daysOf(final RecountRequest request, final LocalDate yesterday) throws UserInputException {
        var day = StringUtils.trimToNull(request.getDay());
        var month = StringUtils.trimToNull(request.getYearMonthKey());

        // True when both are given or both are missing.
        if ((day == null) == (month == null))
            throw new UserInputException("Pick either one day or one month to count again.");

        if (day != null) {
            LocalDate parsed;
            try {
                parsed = LocalDate.parse(day);
            } catch (DateTimeParseException e) {
                throw new UserInputException("The day must be yyyy-MM-dd, not " + day);
            }
            // Refuses today and any later day.
            if (parsed.isAfter(yesterday))
                throw new UserInputException("Only finished days can be counted: today is still changing.");
            return new LocalDate[]{parsed, parsed};
        }

        var parsed = EarningMonth.parse(month);
        if (parsed.atDay(1).isAfter(yesterday))
            throw new UserInputException(EarningMonth.keyOf(parsed) + " has no finished day to count yet.");
        return new LocalDate[]{parsed.atDay(1), EarningMonth.noLaterThanTheEndOf(parsed, yesterday)};
    }

    /**
     * Recounts every vendor in order, recording each one; a failure on one vendor never stops the rest. Paid vendor months are
     * skipped.
     */
    private void recount(final Long runId, final List<String> vendorIds, final LocalDate first, final LocalDate last) {
        var startedAt = System.currentTimeMillis();
        // The payout check and every target key use the month of the first day only.
        var monthKey = EarningMonth.keyOf(YearMonth.from(first));
        // Cleared in finally, so shutdown marks a run failed only while it is in progress.
        runningRunId = runId;
        try {
            for (var vendorId : vendorIds) {
                // Checked before each vendor, so a shutdown ends the run between vendors and the
                // remaining vendors are not counted.
                if (stopping || Thread.currentThread().isInterrupted()) {
                    log.warn("Recount stopped by shutdown. (runId={})", runId);
                    jobAuditComponent.failed(runId, new IllegalStateException(STOPPED_REASON));
                    return;
                }

                // Example: vendor "42" gives "42|<yyyy-MM>".
                var targetKey = vendorId + "|" + monthKey;
                // Paid months are recorded as skipped and not counted.
                if (doctorMonthlyPayoutRepository.existsByVendorIdAndYearMonthKey(vendorId, monthKey)) {
                    jobAuditComponent.skipped(runId, targetKey, PAID_REASON);
                    continue;
                }
                try {
                    // On success the count is recorded with no error. On failure, 0 and the
                    // exception are recorded and the loop goes on to the next vendor.
                    jobAuditComponent.target(runId, targetKey, earningRollupComponent.countDays(vendorId, first, last), null);
                } catch (Exception e) {
                    log.error("Recount failed for vendor {} month {}", vendorId, monthKey, e);
                    jobAuditComponent.target(runId, targetKey, 0, e);
                }
            }
            // Reached after every vendor, even when some of them failed.
            jobAuditComponent.finish(runId);
            log.info("Recount done. (runId={}, from={}, to={}, vendors={}, millis={})", runId, first, last, vendorIds.size(),
                    (System.currentTimeMillis() - startedAt));
        } catch (Exception e) {
            log.error("Recount stopped before it finished. (runId={})", runId, e);
            jobAuditComponent.failed(runId, e);
        } finally {
            runningRunId = null;
        }
    }
}
