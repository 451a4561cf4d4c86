/*
 * Wraps doctorAnalyticsComponent.reconcileDoctorStatistics between start and end log lines. The
 * method has no @Scheduled annotation, so when it runs is decided by whatever calls it; an
 * exception from the reconcile skips the end log.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.service.component.analytics.DoctorAnalyticsComponent;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component(DoctorStatisticsReconcileJob.BEAN_NAME)
public class DoctorStatisticsReconcileJob {
    private static final Logger log = LogManager.getLogger(DoctorStatisticsReconcileJob.class);
    public static final String BEAN_NAME = "doctorStatisticsReconcileJob";

    @Resource(name = "doctorAnalyticsComponent")
    private DoctorAnalyticsComponent doctorAnalyticsComponent;

    public void startDoctorStatisticsReconcileJob() {
        log.info("Doctor Statistics Reconcile Job Start Time {}", System.currentTimeMillis());
        doctorAnalyticsComponent.reconcileDoctorStatistics();
        log.info("Doctor Statistics Reconcile Job End Time {}", System.currentTimeMillis());
    }
}
