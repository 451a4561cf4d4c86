/*
 * Passes the last countable day from EarningMonth to earningRollupComponent for a rollup across
 * all vendors, logging that cutoff at start and end.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.service.component.earning.EarningRollupComponent;
import com.cyralor.onerx.service.util.EarningMonth;

import java.time.LocalDate;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Runs daily at 04:00 and rolls up earnings for all vendors through the
 * last countable day.
 */
@Component(EarningDailyRollupJob.BEAN_NAME)
public class EarningDailyRollupJob {
    private static final Logger log = LogManager.getLogger(EarningDailyRollupJob.class);
    public static final String BEAN_NAME = "earningDailyRollupJob";

    @Resource(name = "earningRollupComponent")
    private EarningRollupComponent earningRollupComponent;

    @Scheduled(cron = "0 0 4 * * *")
    public void runScheduledJob() {
        // Read once so both log lines report the same cutoff that is passed to the rollup.
        final LocalDate through = EarningMonth.lastCountableDay();
        log.info("Earning daily job start. (through={}), {}", through, System.currentTimeMillis());
        // Nothing is caught, so a failed rollup skips the end log and the exception reaches the
        // scheduler.
        earningRollupComponent.rollUpAllVendors(through);
        log.info("Earning daily job end. (through={}), {}", through, System.currentTimeMillis());
    }
}
