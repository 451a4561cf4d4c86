/*
 * Daily at 03:00, recomputes doctor performance analytics for the day before, one vendor at a
 * time, for every vendor id returned by vendorRepository.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.service.component.analytics.DoctorAnalyticsComponent;
import com.cyralor.onerx.service.repository.VendorRepository;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component(DoctorPerformanceAnalyticsJob.BEAN_NAME)
public class DoctorPerformanceAnalyticsJob {
    private static final Logger log = LogManager.getLogger(DoctorPerformanceAnalyticsJob.class);
    public static final String BEAN_NAME = "doctorPerformanceAnalyticsJob";

    @Resource(name = "doctorAnalyticsComponent")
    DoctorAnalyticsComponent doctorAnalyticsComponent;

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    @Scheduled(cron = "0 0 3 * * *")
    public void runScheduledJob() throws SystemException {
        log.info("DoctorPerformanceAnalyticsJob Job Start Time {}", System.currentTimeMillis());
        // Computed once before the loop so every vendor is processed for the same date, one day
        // before the run.
        final Date prevDate = DateTimeUtility.addDaysToDate(new Date(), -1);
        List<String> vendors = vendorRepository.findAllIds();
        // Nothing is caught here, so an exception for one vendor stops the remaining vendors and
        // reaches the scheduler.
        for (String vendor : vendors) {
            doctorAnalyticsComponent.updateDoctorPerformanceAnalytics(vendor, prevDate);
        }
        log.info("DoctorPerformanceAnalyticsJob Job End Time {}", System.currentTimeMillis());
    }
}
