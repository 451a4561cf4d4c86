/*
 * On the cron in status.events.cron, or 02:30 daily when it is unset, triggers one sweep of
 * prescriptionStatusEventPublisher, but only on nodes where status.events.enabled is true.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.service.component.lake.PrescriptionStatusEventPublisher;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component(PrescriptionStatusSweepJob.BEAN_NAME)
public class PrescriptionStatusSweepJob {

    private static final Logger log = LogManager.getLogger(PrescriptionStatusSweepJob.class);
    public static final String BEAN_NAME = "prescriptionStatusSweepJob";

    @Resource(name = "prescriptionStatusEventPublisher")
    private PrescriptionStatusEventPublisher publisher;

    /**
     * Defaults to false, so a node without the property skips every run.
     */
    @Value("${status.events.enabled:false}")
    private boolean enabled;

    @Scheduled(cron = "${status.events.cron:0 30 2 * * *}")
    public void run() {
        // The schedule fires either way; the flag is checked on each run, so a disabled node only
        // logs at debug level and returns.
        if (!enabled) {
            log.debug("Prescription status sweep disabled on this node");
            return;
        }
        long started = System.currentTimeMillis();
        try {
            publisher.sweep();
        } catch (Exception e) {
            // A failed sweep is only logged; the next scheduled run retries it.
            log.error("Prescription status sweep failed; watermark unchanged, retried next run", e);
        }
        // Elapsed time is logged whether the sweep succeeded or failed.
        log.info("Prescription status sweep finished in {} ms", System.currentTimeMillis() - started);
    }
}
