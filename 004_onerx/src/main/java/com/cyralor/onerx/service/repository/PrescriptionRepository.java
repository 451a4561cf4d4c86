/*
 * Spring Data repository for prescriptions keyed by a String id. It mixes finders derived from
 * property names with native SQL over prescription_master_details for the newest valid
 * prescription, patient-doctor paging, a joined consultation summary and stepping through the
 * draft/hold queue.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Setting rollbackFor to Exception makes checked exceptions roll back the transaction too, not
 * only runtime ones.
 */
@Repository(PrescriptionRepository.BEAN_NAME)
@Transactional(rollbackFor = { Exception.class })
public interface PrescriptionRepository extends PagingAndSortingRepository<PrescriptionEntity, String>, JpaSpecificationExecutor<PrescriptionEntity> {

  public static final String BEAN_NAME = "prescriptionRepository";

  // Both id and patientId must match, so an id that belongs to another patient gives an empty
  // Optional.
  public Optional<PrescriptionEntity> findByIdAndPatientId(String id, String patientId);

  public Iterable<PrescriptionEntity> findAllByPatientIdAndAppointmentId(String patientId, String appointmentId);

  // Only rows with is_valid=true count, and "order by create_time_millis desc limit 1" keeps the
  // newest one for the patient-doctor pair; no match gives an empty Optional.
  @Query(nativeQuery = true, value = "select prescription.* from prescription_master_details prescription where prescription.patient_id = ?1"
      + " and prescription.doctor_id = ?2 and is_valid=true order by create_time_millis desc limit 1", countQuery = "select count(*) from prescription_master_details "
          + "prescription where prescription.patient_id = ?1 and prescription.doctor_id = ?2 and is_valid=true"
          + " order by create_time_millis desc limit 1")
  public Optional<PrescriptionEntity> getLastActivePrescriptionForPatient(String patientId, String doctorId);

  // Same newest-valid rule as the lookup above, but keyed by appointment instead of doctor.
  @Query(nativeQuery = true, value = "select prescription.* from prescription_master_details prescription where prescription.patient_id = ?1"
      + " and prescription.appointment_id = ?2 and is_valid=true order by create_time_millis desc limit 1", countQuery = "select count(*) from prescription_master_details "
          + "prescription where prescription.patient_id = ?1 and prescription.appointment_id = ?2 and is_valid=true"
          + " order by create_time_millis desc limit 1")
  public Optional<PrescriptionEntity> getLastActivePrescriptionForPatientAppointment(String patientId,
      String appointmentId);

  // Unlike the two lookups above, there is no is_valid filter, so invalid prescriptions are paged
  // too; the count query uses the same WHERE clause so the totals match the rows.
  @Query(nativeQuery = true, value = "select pd.* from prescription_master_details pd"
      + " where pd.patient_id = ?1 and pd.doctor_id = ?2 ", countQuery = "select COUNT(*) from prescription_master_details"
          + " pd where pd.patient_id = ?1 and pd.doctor_id = ?2 ")
  public Page<PrescriptionEntity> fetchPaginatedGroupedPrescriptionByPatientId(String patientId, String doctorId, OffsetBasedPageRequest pageRequest);

  // If more than one row matches, Spring Data throws instead of picking one.
  public Optional<PrescriptionEntity> getPrescriptionByVendorIdAndVendorPrescriptionRefrenceId(String vendorId,
      String vendorPrescriptionRefrenceId);

  /** Narrow single-column read of {@code pharmacy_id} only; avoids hydrating the full entity. */
  @Query("select p.pharmacyId from PrescriptionEntity p where p.id = :id")
  public Optional<String> findPharmacyIdById(@Param("id") String id);

  // Each row is [doctor name, patient name, medicine name]. The medicine left join gives one row
  // per medicine, or a single row with a null medicine when there are none. The doctor is joined
  // on the doctorId argument, not on pd.doctor_id. An unknown prescriptionId gives an empty list.
  @Query(nativeQuery = true, value = "select concat_ws(' ', d.first_name, d.last_name), concat_ws(' ', p.first_name, p.last_name), "
      + "pmd.medicine_name from prescription_master_details pd "
      + "left join doctors d on d.id = ?2 "
      + "left join patients p on p.id = pd.patient_id "
      + "left join prescription_medicine_details pmd on pmd.prescription_id = pd.id "
      + "where pd.id = ?1")
  public List<Object[]> getConsultationContext(String prescriptionId, String doctorId);

  // Status is matched case-insensitively through upper(), and the oldest draft or held
  // prescription comes first; returns null when none match.
  @Query(nativeQuery = true, value = "select prescription.id from prescription_master_details prescription where prescription.vendor_id = ?1"
      + " and prescription.doctor_id = ?2 and upper(prescription.status) in ('DRAFT', 'HOLD')" + " ORDER BY prescription.create_time_millis ASC limit 1")
  public String getNextDraftOrHoldPrescriptionId(String vendorId, String doctorId);

  // Finds the next prescription strictly newer than currentPrescriptionId, so one with the same
  // create_time_millis is skipped. An unknown current id makes the subquery NULL, no row qualifies
  // and the result is null.
  @Query(nativeQuery = true, value = "select prescription.id from prescription_master_details prescription where prescription.vendor_id = ?1"
      + " and prescription.doctor_id = ?2 and upper(prescription.status) in ('DRAFT', 'HOLD')"
      + " and prescription.create_time_millis > (select create_time_millis from prescription_master_details where id = ?3)"
      + " ORDER BY prescription.create_time_millis ASC limit 1")
  public String getNextDraftOrHoldPrescriptionIdAfterCurrentPrx(String vendorId, String doctorId, String currentPrescriptionId);

  // Same lookup as getPrescriptionByVendorIdAndVendorPrescriptionRefrenceId, with the two
  // arguments in the opposite order.
  public Optional<PrescriptionEntity> findByVendorPrescriptionRefrenceIdAndVendorId(String vendorPrescriptionRefrenceId,
      String vendorId);

}
