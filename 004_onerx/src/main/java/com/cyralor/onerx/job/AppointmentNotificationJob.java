/*
 * Every 15 minutes, at second 30 of minutes 0, 15, 30 and 45 in Asia/Kolkata, asks
 * appointmentComponent to send notifications for the 15-minute window that starts at the next
 * quarter-hour boundary.
 */
package com.cyralor.onerx.job;

import com.cyralor.onerx.service.component.AppointmentComponent;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component(AppointmentNotificationJob.BEAN_NAME)
public class AppointmentNotificationJob {
    private static final Logger log = LogManager.getLogger(AppointmentNotificationJob.class);
    public static final String BEAN_NAME = "appointmentNotificationJob";

    @Resource(name = "appointmentComponent")
    private AppointmentComponent appointmentComponent;


    @Scheduled(cron = "30 0/15 * * * *", zone = "Asia/Kolkata")
    public void executeAppointmentNotificationJob() {
        log.info("AppointmentNotificationJob Start Time {}", Instant.now());
        long now = System.currentTimeMillis();
        long intervalMillis = TimeUnit.MINUTES.toMillis(15);
        // Notify for the 15-minute slot that follows the current one
        long baseTime = (now / intervalMillis) * intervalMillis;
        long windowStart = baseTime + intervalMillis;
        long windowEnd = windowStart + intervalMillis;
        try {
            appointmentComponent.sendAppointmentNotification(windowStart, windowEnd);
        } catch (Exception e) {
            log.error("executeAppointmentNotificationJob error", e);
        }
        log.info("executeAppointmentNotificationJob End Time {}", Instant.now());
    }

}
