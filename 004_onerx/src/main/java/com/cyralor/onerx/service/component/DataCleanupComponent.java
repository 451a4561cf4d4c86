/*
 * Deletes aged rows from three stores. Notifications and webhook audit history use retentionDays
 * (default 7), while connectivity requests use connectorRetentionDays (default 30). Each public
 * method is @Async, so when async execution is enabled the caller gets no result or exception
 * back. Failures are only logged.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.service.repository.NotificationRepository;
import com.cyralor.onerx.service.repository.ReportSqlRepository;
import com.cyralor.onerx.service.repository.WebhookAuditHistoryRepository;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = DataCleanupComponent.BEAN_NAME)
public class DataCleanupComponent {

    private static final Logger log = LogManager.getLogger(DataCleanupComponent.class);

    public static final String BEAN_NAME = "dataCleanupComponent";

    /**
     * Bound from configuration as an int; used by both notification and webhook audit cleanup.
     */
    @Value("${onerx.data.cleanup.retention.days:7}")
    private int retentionDays;

    @Value("${onerx.data.cleanup.connector.retention.days:30}")
    private int connectorRetentionDays;

    @Resource(name = "notificationRepository")
    private NotificationRepository notificationRepository;

    @Resource(name = "webhookAuditHistoryEntity")
    private WebhookAuditHistoryRepository webhookAuditHistoryRepository;

    @Resource(name = "reportSqlRepository")
    private ReportSqlRepository reportSqlRepository;

    @Async
    @Transactional
    public void cleanupNotifications() {

        // The cutoff is taken before the try in epoch millis; with 7 days it is now minus
        // 604,800,000 ms, and it is handed to the repository delete.
        final long cutoffTimeMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(retentionDays);
        try {

            log.info("Deleting notifications older than {} days, cutoff time: {}", retentionDays, cutoffTimeMillis);

            notificationRepository.deleteNotificationsOlderThan(cutoffTimeMillis);

            log.info("Notifications cleanup completed");

        } catch (Exception ex) {
            log.error("Error cleaning up notifications: ", ex);
        }

    }

    @Async
    @Transactional
    public void cleanupWebhookAuditHistory() {

        // This uses the same retentionDays as notifications, not connectorRetentionDays.
        final long cutoffTimeMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(retentionDays);
        try {

            log.info("Deleting webhook audit history older than {} days, cutoff time: {}", retentionDays, cutoffTimeMillis);

            webhookAuditHistoryRepository.deleteWebhookAuditHistoryOlderThan(cutoffTimeMillis);

            log.info("Webhook audit history cleanup completed");

        } catch (Exception ex) {
            log.error("Error cleaning up webhook audit history: ", ex);
        }

    }

    @Async
    public void cleanupAmazonConnectRequestHistory() {
        try {

            log.info("Deleting connectivity requests older than {} days", connectorRetentionDays);

            int totalDeleted = reportSqlRepository.deleteConnectivityRequestsOlderThan(connectorRetentionDays);

            log.info("Connectivity requests cleanup completed, deleted {} rows", totalDeleted);

        } catch (Exception ex) {
            log.error("Error cleaning up connectivity requests: ", ex);
        }
    }

}
