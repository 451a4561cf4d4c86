/*
 * Daily at 04:00 in the scheduler's default time zone, runs three cleanups on dataCleanupComponent
 * in a fixed order.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.service.component.DataCleanupComponent;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component(DataCleanupJob.BEAN_NAME)
public class DataCleanupJob {

    private static final Logger log = LogManager.getLogger(DataCleanupJob.class);
    public static final String BEAN_NAME = "dataCleanupJob";

    @Resource(name = "dataCleanupComponent")
    private DataCleanupComponent dataCleanupComponent;

    @Scheduled(cron = "0 0 4 * * *")
    public void cleanupHistoricalData() {
        log.info("Data Cleanup Job Start Time {}", System.currentTimeMillis());

        // Nothing is caught, so a failure in one cleanup skips the cleanups after it and the end
        // log until the next day's run.
        dataCleanupComponent.cleanupNotifications();
        dataCleanupComponent.cleanupWebhookAuditHistory();
        dataCleanupComponent.cleanupAmazonConnectRequestHistory();

        log.info("Data Cleanup Job End Time {}", System.currentTimeMillis());
    }
}
