/*
 * Cancels an order's prescription on request. It checks that the request carries a primary
 * reference id, resolves the vendor from the API key, loads the prescription by vendor id and that
 * reference id, and marks it Canceled with the given reason. It returns COMPLETED if the
 * prescription was already Canceled and ACKNOWLEDGED after a new cancellation, so a repeated
 * request changes nothing. The status is saved before notifications are expired and any assigned
 * doctor is released, and failures in those two cleanup steps are logged without undoing the
 * cancellation.
 */
package com.cyralor.onerx.service.component.custom;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.custom.amazon.OrderCancelRequest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.AssignmentComponent;
import com.cyralor.onerx.service.component.NotificationComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.repository.PrescriptionRepository;

import java.util.Optional;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.utils.StringUtils;

@Component(AmazonOrderServiceComponent.BEAN_NAME)
public class AmazonOrderServiceComponent {

	private static final Logger log = LogManager.getLogger(AmazonOrderServiceComponent.class);

	private static final String COMPLETED = "COMPLETED";

	private static final String ACKNOWLEDGED = "ACKNOWLEDGED";

	public static final String BEAN_NAME = "amazonOrderServiceComponent";

	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	@Resource(name = "prescriptionRepository")
	private PrescriptionRepository prescriptionRepository;

	@Resource(name = "notificationComponent")
	private NotificationComponent notificatonComponent;

	@Resource(name = "assignmentComponent")
	private AssignmentComponent assignmentComponent;

	public String cancelOrder(final String onrxApiKey, final OrderCancelRequest orderCancelRequest)
			throws UserInputException, ForbiddenAccessException {
		// A null request, null message identifiers or a blank primary reference id all reject the
		// request; the tracking id is optional and only logged.
		if (orderCancelRequest == null || orderCancelRequest.getMessageIdentifiers() == null
				|| StringUtils.isBlank(orderCancelRequest.getMessageIdentifiers().getPrimaryReferenceId())) {
			throw new UserInputException("Primary reference id is missing is the request.");
		}
		String trackingId = orderCancelRequest.getMessageIdentifiers().getTrackingId();
		String orderId = orderCancelRequest.getMessageIdentifiers().getPrimaryReferenceId();
		log.info("Order cancellation request received for amazon. Order Id = {}, tracking Id = {} ", orderId,
				trackingId);
		VendorDetails vendorDetails = null;
		try {
			vendorDetails = onerxCacheManager.getVendorByApiKey(onrxApiKey);
		} catch (ResourceNotFoundException e) {
			// An unknown API key is reported as forbidden rather than as not found.
			throw new ForbiddenAccessException("Unathorized token.");
		}
		// The lookup is keyed by the caller's vendor id, so an order reference that belongs to
		// another vendor is reported as not found.
		Optional<PrescriptionEntity> prescriptionEntityOpt = prescriptionRepository
				.getPrescriptionByVendorIdAndVendorPrescriptionRefrenceId(vendorDetails.getId(), orderId);
		PrescriptionEntity prxEntity = prescriptionEntityOpt.orElseThrow(() -> new UserInputException("Order not found"));
		// Status matching is exact and case-sensitive. The status cannot be null inside this
		// branch, so toLowerCase() is reached only for Approved or Rejected, giving "already
		// approved" or "already rejected".
		if (StringUtils.equals("Approved", prxEntity.getStatus())||StringUtils.equals("Rejected", prxEntity.getStatus())) {
			throw new UserInputException("The prescription for order code " + orderId + " has already been "
					+ prxEntity.getStatus().toLowerCase() + " and cannot be cancelled");
		} else if (StringUtils.equals("Canceled", prxEntity.getStatus())) {
			log.info("Order cancellation request for amazon already processced. Order Id = {}, tracking Id = {} ",
					orderId, trackingId);
			return COMPLETED;
		}
		prxEntity.setUpdatedTimeMillis(System.currentTimeMillis());
		prxEntity.setStatus("Canceled");
		prxEntity.setHoldOrRejectionReason(orderCancelRequest.getCancellationReason());
		prescriptionRepository.save(prxEntity);
		try {
			// Notifications are expired under the id that assignmentComponent returns for the
			// prescription's vendor, while the doctor release below uses the stored vendor id as
			// is.
			String vendorId = assignmentComponent
					.getVendorIdOrMasterVendorId(prxEntity.getVendorId());
			notificatonComponent.expireNotificationByPrescriptionId(prxEntity.getId(), vendorId);
		} catch (Exception e) {
			log.error("Error while clearing notification for {}", prxEntity.getId());
		}
		// A doctor is released only when one is assigned, that is, when the doctor id is not
		// blank.
		if (StringUtils.isNotBlank(prxEntity.getDoctorId())) {
			try {
				log.info("release doctor from rxId {} orderId {} vendor id {}", prxEntity.getId(),
						prxEntity.getVendorPrescriptionRefrenceId(), prxEntity.getVendorId());
				assignmentComponent.releaseDoctor(prxEntity.getDoctorId(), prxEntity.getVendorId(), prxEntity.getId(),
						prxEntity.getVendorPrescriptionRefrenceId());
			} catch (Exception e) {
				log.error("Error while release doctor from  rxId {}", prxEntity.getId());
			}
		}
		return ACKNOWLEDGED;
	}
}
