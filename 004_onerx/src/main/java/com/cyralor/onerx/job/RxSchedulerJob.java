/*
 * Every five minutes, at second 0 of minutes 2, 7, 12 and so on up to 57, asks
 * prescriptionComponent to execute the prescriptions scheduled in a window that ends at the run
 * time.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.service.component.PrescriptionComponent;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component(RxSchedulerJob.BEAN_NAME)
public class RxSchedulerJob {
    private static final Logger log = LogManager.getLogger(RxSchedulerJob.class);
    public static final String BEAN_NAME = "rxSchedulerJob";
    /**
     * Overlap in minutes added to the look-back window.
     */
    private static long HYSTERSIS = 1L;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    @Scheduled(cron = "0 2-59/5 * * * *")
    public void executeRxSchedulerJob() {
        log.info("RxSchedulerJob Start Time {}", Instant.now());
        long now = System.currentTimeMillis();
        // Look back one run interval plus an overlap minute
        long windowStart = now - TimeUnit.MINUTES.toMillis(5 + HYSTERSIS);
        // The window spans six minutes: a run at 10:07:00 covers 10:01:00 to 10:07:00, so the
        // minute from 10:01 to 10:02 was also in the window of the 10:02 run.
        long windowEnd = now;
        try {
            prescriptionComponent.executeScheduledPrescriptions(windowStart, windowEnd);
        } catch (Exception e) {
            log.error("executeRxSchedulerJob error", e);
        }
        log.info("RxSchedulerJob End Time {}", Instant.now());
    }
}
