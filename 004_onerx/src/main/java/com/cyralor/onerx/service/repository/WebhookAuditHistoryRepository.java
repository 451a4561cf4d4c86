/*
 * Spring Data repository for webhook audit rows with Long ids. It finds and counts deliveries by
 * order, prescription, event and status, runs native checks on the stored JSON payload, reads
 * payloads by id and deletes rows older than a cutoff. Each call runs in a transaction rolled back
 * on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.WebhookAuditHistoryEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = WebhookAuditHistoryRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface WebhookAuditHistoryRepository extends
		PagingAndSortingRepository<WebhookAuditHistoryEntity, Long>, JpaSpecificationExecutor<WebhookAuditHistoryEntity> {
		
	public static final String BEAN_NAME = "webhookAuditHistoryEntity";

	public List<WebhookAuditHistoryEntity> findByPharmacyOrderIdAndEventNameAndStatus(final String pharmacyOrderId,
			final String eventName, final String status);

	long countByPrescriptionIdAndEventName(final String prescriptionId, final String eventName);

	/**
	 * The CASE yields the text 'true' or 'false', converted to Boolean; it is true once any
	 * RX_UPLOAD row with status Success exists for this vendor and prescription.
	 */
	@Query(nativeQuery = true, value = "select CASE WHEN EXISTS (select 1 from webhook_audit_history where vendor_id = ?1 and prescription_id = ?2 and event_name = 'RX_UPLOAD' and status = 'Success') THEN 'true' ELSE 'false' END")
	public Boolean isFileUploadSuccess(final String vendorId, final String prescriptionId);

	/**
	 * Reads prescriptionPages from the payload of one POST row whose payload status is APPROVED;
	 * with no order by, any matching row may be used, and no match returns null.
	 */
	@Query(nativeQuery = true, value = "select JSON_EXTRACT(payload, '$.prescriptionPages') as pageCount from webhook_audit_history where vendor_id = ?1 and pharmacy_order_id = ?2 and http_method = 'POST' and JSON_EXTRACT(payload, '$.status') ='APPROVED' limit 1")
	public Integer getPrescriptionPageCount(final String vendorId, final String pharmacyOrderId);
	
	@Modifying
    @Query(nativeQuery = true, value = "delete from webhook_audit_history where triggered_time_millis < ?1")
    void deleteWebhookAuditHistoryOlderThan(final long triggeredTimeMillis);

    /**
     * Returns the raw payload text, or null when no row has that id.
     */
    @Query(nativeQuery = true, value = "SELECT payload FROM webhook_audit_history WHERE id = :id")
    String findPayloadById(@Param("id") long id);

    /**
     * Also requires the vendor to match, so an id owned by another vendor yields null.
     */
    @Query(nativeQuery = true, value = "SELECT payload FROM webhook_audit_history WHERE id = :id AND vendor_id = :vendorId")
    String findPayloadByIdAndVendorId(@Param("id") long id, @Param("vendorId") String vendorId);
}
