/*
 * Stores and updates call audit rows for prescriptions and turns them back into CallAudit models.
 * Billing details are a CallBillDetail object on the model but a JSON string on the entity,
 * converted both ways with the injected ObjectMapper. Updates find the row by id or by call UUID,
 * then share one routine that overwrites the call outcome, stamps the update time and fills the
 * caller's model with stored identifiers. Reads are scoped by vendor, except that the ROOT vendor
 * id reads across vendors.
 */
package com.cyralor.onerx.service.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.call.CallBillDetail;
import com.cyralor.onerx.service.entity.CallAuditEntity;
import com.cyralor.onerx.service.repository.CallAuditRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(CallAuditComponent.BEAN_NAME)
public class CallAuditComponent extends UserContext {

	private static final Logger log = LogManager.getLogger(CallAuditComponent.class);

	public static final String BEAN_NAME = "callAuditComponent";

	@Resource(name = "callAuditRepository")
	private CallAuditRepository callAuditRepository;

	@Resource(name = "prescriptionRepository")
	private PrescriptionRepository prescriptionRepository;

	@Resource(name = "webhookComponent")
	private WebhookComponent webhookComponent;

	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * Copies matching properties onto a new entity. Any failure is logged and swallowed, so
	 * callers get no signal that the audit was not saved.
	 */
	public void createCallAuditrecord(CallAudit newCallAudit) {
		try {
			CallAuditEntity entity = new CallAuditEntity();
			BeanUtils.copyProperties(newCallAudit, entity);
			callAuditRepository.save(entity);
		} catch (Exception e) {
			log.error("Error while saving call audit details.", e);
		}

	}

	/**
	 * Looks the row up by primary key; a missing row becomes ResourceNotFoundException inside
	 * updateCallRecord.
	 */
	public String updateCallAuditRecord(CallAudit updateCallAudit) throws ResourceNotFoundException {

		CallAuditEntity callAuditEntity = callAuditRepository.findById(updateCallAudit.getId()).orElse(null);
		
		return updateCallRecord(updateCallAudit, callAuditEntity);
	}

	public List<CallAudit> getAllByRxIdAndVendorId(final String prescriptionId, final String vendorId, final boolean hideAudioUrl)
			throws UserInputException {

		if (StringUtils.isEmpty(prescriptionId)) {
			throw new UserInputException("Prescription id is empty or null");
		}

		List<CallAuditEntity> list = null;
		// The literal ROOT vendor id skips the vendor filter and returns every vendor's audits for
		// the prescription, oldest first.
		if ("ROOT".equals(vendorId)) {
			list = callAuditRepository.findAllByPrescriptionIdOrderByInitTimeMillisAsc(prescriptionId);
		} else {
			list = callAuditRepository.findAllByPrescriptionIdAndVendorIdOrderByInitTimeMillisAsc(prescriptionId,
					vendorId);
		}
		// An empty result is an error, not an empty list.
		if (CollectionUtils.isEmpty(list)) {
			throw new ResourceNotFoundException("No call audit found for prescriptionId " + prescriptionId);
		}
		CallAudit ca;
		List<CallAudit> data = new ArrayList<>();
		for (CallAuditEntity entity : list) {
			ca = new CallAudit();
			// billingDetails is excluded because the entity holds a JSON string while the model
			// holds a CallBillDetail, so it is parsed separately below.
			BeanUtils.copyProperties(entity, ca, new String[] { "billingDetails" });
			if (hideAudioUrl) {
				ca.setAudioFileUrl(null);
			}
			if (StringUtils.isNotBlank(entity.getBillingDetails())) {
				try {
					final CallBillDetail cbc = objectMapper.readValue(entity.getBillingDetails(), CallBillDetail.class);
					ca.setBillingDetails(cbc);
				} catch (Exception e) {
					log.error("Error while parsing billing details");
				}
			}
			data.add(ca);
		}
		return data;		
	}

   /**
    * Delegates without a blank check, unlike the dialled-from lookup below.
    */
   public String getLatestCallerIdbyPrescriptionId(String prescriptionId) {
      return callAuditRepository.getLatestCallerIdbyPrescriptionId(prescriptionId);
   }

   /**
    * The number the latest call for the prescription was dialled from, or
    * null for a blank prescription id.
    */
   public String getLatestDialledFromByPrescriptionId(String prescriptionId) {
      if (StringUtils.isBlank(prescriptionId)) {
         return null;
      }
      return callAuditRepository.getLatestDialledFromByPrescriptionId(prescriptionId);
   }

	public CallAudit getCallAuditUrlAndCallingPartner(String audioId, String prescriptionId)
			throws ResourceNotFoundException, ForbiddenAccessException {

		CallAuditEntity entity = callAuditRepository.findById(audioId).orElse(null);
		if (entity == null) {
			throw new ResourceNotFoundException("Call details not found");
		}

		// A row belonging to another prescription gets the same not-found error as a missing row,
		// so the response does not show that the id exists.
		if (!StringUtils.equals(entity.getPrescriptionId(), prescriptionId)) {
			throw new ResourceNotFoundException("Call details not found");
		}

		// Authorization is checked against the stored row's vendor only after both existence
		// checks pass.
		checkAuthorizationContext(audioId, entity.getVendorId());

		return CallAudit.builder().audioFileUrl(entity.getAudioFileUrl()).callingPartner(entity.getCallingPartner())
				.initTimeMillis(entity.getInitTimeMillis()).id(entity.getId()).doctorId(entity.getDoctorId())
				.prescriptionId(entity.getPrescriptionId()).pharmacyOrderId(entity.getPharmacyOrderId())
				.vendorId(entity.getVendorId())
				.build();
	}
	
	public String updateCallAuditRecordByCallUuid(CallAudit updateCallAudit) throws ResourceNotFoundException {

		// The incoming id field is matched against the call UUID, not the primary key.
		CallAuditEntity callAuditEntity = callAuditRepository.findByCallUuid(updateCallAudit.getId()).orElse(null);
		
		return updateCallRecord(updateCallAudit, callAuditEntity);
	}
	
	private String updateCallRecord(CallAudit updateCallAudit, CallAuditEntity callAuditEntity) throws ResourceNotFoundException {

		if (callAuditEntity == null) {
			log.info("No call audit record found for rxId {}", updateCallAudit.getPrescriptionId());
			throw new ResourceNotFoundException("No call audit found for prescriptionId " + updateCallAudit.getPrescriptionId());
		}
		// Copies initTimeMillis from the stored row back onto the caller's object, so the caller
		// sees when the record began.
		updateCallAudit.setInitTimeMillis(callAuditEntity.getInitTimeMillis());
		if(updateCallAudit.getBillingDetails() != null) {
			try {
				// If serialization fails, the stored billing JSON stays as it was and the update
				// continues.
				callAuditEntity.setBillingDetails(objectMapper.writeValueAsString(updateCallAudit.getBillingDetails()));
			} catch (Exception e) {
				log.error("Error while parsing billing details", e);
			}
		}
		callAuditEntity.setAudioFileUrl(updateCallAudit.getAudioFileUrl());
		callAuditEntity.setCallEndTime(updateCallAudit.getCallEndTime());
		callAuditEntity.setCallStartTime(updateCallAudit.getCallStartTime());
		// A blank caller id in the update keeps the stored one. The other fields are overwritten
		// even with null.
		if (StringUtils.isNotBlank(updateCallAudit.getCallerId())) {
			callAuditEntity.setCallerId(updateCallAudit.getCallerId());
		}
		callAuditEntity.setDisconnectedBy(updateCallAudit.getDisconnectedBy());
		callAuditEntity.setDuration(updateCallAudit.getDuration());
		callAuditEntity.setFailureReason(updateCallAudit.getFailureReason());
		callAuditEntity.setSource(updateCallAudit.getSource());
		callAuditEntity.setStatus(updateCallAudit.getStatus());
		// Stamping the update time makes this the latest row for CallAttemptComponent, which picks
		// the audit with the highest updateTimeMillis.
		callAuditEntity.setUpdateTimeMillis(System.currentTimeMillis());
		callAuditEntity.setCallingPartner(updateCallAudit.getCallingPartner());
		callAuditEntity.setWebhookPayload(updateCallAudit.getWebhookPayload());
		callAuditRepository.save(callAuditEntity);
		
		// After saving, the caller's model gets the identifiers from the stored row. The stored
		// prescription id is returned, not the one the caller sent.
		updateCallAudit.setDoctorId(callAuditEntity.getDoctorId());
		updateCallAudit.setPharmacyOrderId(callAuditEntity.getPharmacyOrderId());
		updateCallAudit.setPrescriptionId(callAuditEntity.getPrescriptionId());
	
		return callAuditEntity.getPrescriptionId();
	
	}
}
