package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.AppointmentEntity;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA repository interface for managing {@link AppointmentEntity} persistence operations.
 *
 * <p>Extends Spring Data JPA's {@link JpaRepository} and {@link JpaSpecificationExecutor}
 * to provide standard CRUD functionality along with dynamic query support.</p>
 *
 * <p>Bean name for dependency injection: <code>appointmentRepository</code></p>
 */
@Repository(AppointmentRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface AppointmentRepository extends JpaRepository<AppointmentEntity, String>, JpaSpecificationExecutor<AppointmentEntity> {

    /** Spring bean name for this repository. */
    String BEAN_NAME = "appointmentRepository";

    /**
     * Find an appointment by ID and patient ID.
     *
     * @param id the appointment UUID
     * @param patientId the patient's UUID
     * @return Optional containing the appointment if found and belongs to patient
     */
    Optional<AppointmentEntity> findByIdAndPatientId(String id, String patientId);

    /**
     * Find all appointments sharing a family appointment ID.
     *
     * @param familyAppointmentId the shared family appointment UUID
     * @return Optional containing the list of linked appointments, or empty
     */
    Optional<List<AppointmentEntity>> findAllByFamilyAppointmentId(String familyAppointmentId);

    /**
     * Find all appointments linked to the given vendor appointment ID.
     *
     * @param vendorAppointmentId the appointment ID from the external vendor system
     * @return Optional containing the list of linked appointments, or empty
     */
    Optional<List<AppointmentEntity>> findAllByVendorAppointmentId(String vendorAppointmentId);

    /**
     * Find all active appointments for a vendor order placed by a specific vendor.
     *
     * @param vendorOrderId the vendor's external order identifier
     * @param vendorId      the placing vendor's UUID
     * @return list of matching active appointments, never null
     */
    List<AppointmentEntity> findAllByVendorOrderIdAndVendorIdAndIsActiveTrue(String vendorOrderId, String vendorId);

    /**
     * Check if any active appointments overlap with a given time range,
     * excluding specified appointment IDs.
     *
     * @param doctorId       the doctor's UUID
     * @param newStartTime   the start time of the potential new appointment
     * @param newEndTime     the end time of the potential new appointment
     * @param excludedIds    collection of appointment IDs to exclude from conflict check
     * @return true if an overlapping active appointment exists (excluding specified IDs)
     */
    @Query("SELECT COUNT(a) > 0 FROM appointments a " +
           "WHERE a.doctorId = :doctorId " +
           "AND a.isActive = true " +
           "AND a.id NOT IN :excludedIds " +
           "AND a.appointmentStart < :newEndTime " +
           "AND a.appointmentEnd > :newStartTime")
    boolean existsOverlappingAppointmentExcluding(@Param("doctorId") String doctorId,
                                                   @Param("newStartTime") LocalDateTime newStartTime,
                                                   @Param("newEndTime") LocalDateTime newEndTime,
                                                   @Param("excludedIds") Collection<String> excludedIds);

    /**
     * Check if any active appointments overlap with a given time range.
     *
     * <p>An appointment overlaps if it starts before the new one ends AND
     * ends after the new one starts.</p>
     *
     * @param doctorId       the doctor's UUID
     * @param newStartTime   the start time of the potential new appointment
     * @param newEndTime     the end time of the potential new appointment
     * @return true if an overlapping active appointment exists
     */
    @Query("SELECT COUNT(a) > 0 FROM appointments a " +
           "WHERE a.doctorId = :doctorId " +
           "AND a.isActive = true " +
           "AND a.appointmentStart < :newEndTime " +
           "AND a.appointmentEnd > :newStartTime")
    boolean existsOverlappingAppointment(@Param("doctorId") String doctorId,
                                         @Param("newStartTime") LocalDateTime newStartTime,
                                         @Param("newEndTime") LocalDateTime newEndTime);

    /**
     * Find all active appointments for a doctor within a time window.
     *
     * @param doctorId    the doctor's UUID
     * @param start       the start of the time window
     * @param end         the end of the time window
     * @return list of overlapping active appointments
     */
    @Query("SELECT a FROM appointments a " +
           "WHERE a.doctorId = :doctorId " +
           "AND a.isActive = true " +
           "AND a.appointmentStart < :end " +
           "AND a.appointmentEnd > :start")
    List<AppointmentEntity> findActiveAppointmentsInWindow(@Param("doctorId") String doctorId,
                                                            @Param("start") LocalDateTime start,
                                                            @Param("end") LocalDateTime end);

    /**
     * Find all active appointments for multiple doctors within a time window.
     *
     * @param doctorIds the candidate doctor UUIDs
     * @param start the start of the time window
     * @param end the end of the time window
     * @return list of overlapping active appointments across the provided doctors
     */
    @Query("SELECT a FROM appointments a " +
           "WHERE a.doctorId IN :doctorIds " +
           "AND a.isActive = true " +
           "AND a.appointmentStart < :end " +
           "AND a.appointmentEnd > :start")
    List<AppointmentEntity> findActiveAppointmentsInWindowForDoctors(@Param("doctorIds") Collection<String> doctorIds,
                                                                     @Param("start") LocalDateTime start,
                                                                     @Param("end") LocalDateTime end);

    /**
     * Find all active appointments whose appointmentStart falls within the given time range.
     *
     * @param from lower bound of appointmentStart (inclusive)
     * @param to   upper bound of appointmentStart (inclusive)
     * @return list of active appointments whose start time falls in the window
     */
    List<AppointmentEntity> findAllByAppointmentStartBetweenAndIsActiveTrue(
            LocalDateTime from, LocalDateTime to);
}
