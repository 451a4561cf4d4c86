/*
 * Handles doctors who let an order notification lapse, and lists the order offers still open to a
 * doctor. An expired notification, or a batch of doctors reported as not responding, marks each
 * active doctor away through DoctorComponent, and the single-doctor path also removes that doctor
 * from the assignment pool. Pending offers are outstanding notifications whose creation time plus
 * the vendor's notification timeout is still in the future.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.model.doctor.DoctorNotRespondingRequest;
import com.cyralor.onerx.model.doctor.PendingOrderOffer;
import com.cyralor.onerx.service.entity.NotificationEntity;
import com.cyralor.onerx.service.repository.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("orderNotificationTimeoutComponent")
public class OrderNotificationTimeoutComponent {
    private static final Logger log = LogManager.getLogger(OrderNotificationTimeoutComponent.class);

    public static final String BEAN_NAME = "orderNotificationTimeoutComponent";

    /**
     * A five-minute window, 300000 ms, subtracted from now to give the first argument of the
     * outstanding-notification query.
     */
    private static final long PENDING_OFFER_LOOKBACK_MILLIS = 5 * 60 * 1000L;

    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    @Resource(name = "assignmentComponent")
    private AssignmentComponent assignmentComponent;

    @Resource(name = "notificationRepository")
    private NotificationRepository notificationRepository;

    /**
     * Returns false when the doctor is not active or marking away does not succeed. A pool removal
     * failure is only logged, and the method still returns true because the doctor is already
     * marked away.
     */
    public boolean handleExpiredNotification(final String doctorId, final String prescriptionId) {
        final String doctorVendorId = doctorComponent.getActiveDoctorVendorId(doctorId);
        if (doctorVendorId == null) {
            log.info("Doctor {} is not active; nothing to expire for rx {}.", doctorId, prescriptionId);
            return false;
        }
        if (!doctorComponent.markAwayForMissedNotification(doctorId, doctorVendorId, prescriptionId)) {
            return false;
        }
        try {
            assignmentComponent.removeDoctorFromPool(doctorId, doctorVendorId);
        } catch (Exception e) {
            log.error("Error while removing doctor {} from the pool.", doctorId, e);
        }
        return true;
    }

    /**
     * Returns the doctors that ended up away. That includes doctors whose marking did not go
     * through but whose away status was already applied. Blank ids and inactive doctors are
     * skipped, and an exception for one doctor is logged without stopping the rest. A null request
     * or empty id list gives an empty list.
     */
    public List<String> markDoctorsAwayForMissedNotification(final DoctorNotRespondingRequest request) {
        final List<String> markedAway = new ArrayList<>();
        if (request == null || CollectionUtils.isEmpty(request.getDoctorIds())) {
            return markedAway;
        }
        for (String doctorId : request.getDoctorIds()) {
            if (StringUtils.isBlank(doctorId)) {
                continue;
            }
            try {
                final String doctorVendorId = doctorComponent.getActiveDoctorVendorId(doctorId);
                if (doctorVendorId == null) {
                    continue;
                }
                if (doctorComponent.markAwayForMissedNotification(doctorId, doctorVendorId,
                        request.getPrescriptionId())) {
                    markedAway.add(doctorId);
                } else if (doctorComponent.isAwaySystemApplied(doctorId)) {
                    markedAway.add(doctorId);
                }
            } catch (Exception e) {
                log.error("Error while marking doctor {} away for rx {}.", doctorId, request.getPrescriptionId(), e);
            }
        }
        return markedAway;
    }

    public List<PendingOrderOffer> getPendingOffers(final String doctorId) {
        // Now is read once, so the query bound and every expiry check compare against the same
        // instant.
        final long now = System.currentTimeMillis();
        final List<PendingOrderOffer> offers = new ArrayList<>();
        if (StringUtils.isBlank(doctorId)) {
            return offers;
        }
        final List<NotificationEntity> outstanding = notificationRepository.findOutstandingNotificationsForDoctor(
                now - PENDING_OFFER_LOOKBACK_MILLIS, doctorId);
        if (CollectionUtils.isEmpty(outstanding)) {
            return offers;
        }
        for (NotificationEntity notification : outstanding) {
            // The timeout is looked up per notification vendor. Notifications with no timeout or
            // no creation time are left out.
            final Long timeout = prescriptionComponent.getOrderNotificationTimeoutMillis(notification.getVendorId());
            if (timeout == null || notification.getCreateTimeMillis() == null) {
                continue;
            }
            // For example, a notification created at T with a 120000 ms timeout expires at
            // T+120000. At now = T+130000 it is skipped, and expiry exactly at now is skipped as
            // well.
            final long expiryTimeMillis = notification.getCreateTimeMillis() + timeout;
            if (expiryTimeMillis <= now) {
                continue;
            }
            offers.add(PendingOrderOffer.builder()
                    .prescriptionId(notification.getPrescriptionId())
                    .orderId(notification.getVendorPrescriptionRefrenceId())
                    .patientName(notification.getPatientName())
                    .vendorId(notification.getVendorId())
                    .expiryTimeMillis(expiryTimeMillis)
                    .build());
        }
        return offers;
    }

}
