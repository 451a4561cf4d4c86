/*
 * Daily at 04:00, runs the order reconcile in orderAnalyticsComponent for the day before the run.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.service.component.analytics.OrderAnalyticsComponent;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component(OrderAnalyticsJob.BEAN_NAME)
public class OrderAnalyticsJob {
    private static final Logger log = LogManager.getLogger(OrderAnalyticsJob.class);
    public static final String BEAN_NAME = "orderAnalyticsJob";

    @Resource(name = "orderAnalyticsComponent")
    private OrderAnalyticsComponent orderAnalyticsComponent;

    @Scheduled(cron = "0 0 4 * * *")
    public void orderReconcileJob() {
        log.info("Order Reconcile Job Start Time {}", System.currentTimeMillis());

        final Date prevDate = DateTimeUtility.addDaysToDate(new Date(), -1);
        // The first and third arguments are passed as null; nothing is caught, so a failure skips
        // the end log.
        orderAnalyticsComponent.runOrderReconcile(null, prevDate, null);

        log.info("Order Reconcile Job End Time {}", System.currentTimeMillis());
    }
}
