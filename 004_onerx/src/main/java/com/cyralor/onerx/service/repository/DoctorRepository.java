/*
 * Spring Data repository for DoctorEntity keyed by a String id, transactional with rollback on any
 * Exception. It combines derived finders by vendor, email, phone and onboarding id with native SQL
 * for active-doctor lists, availability against a leave window and a bulk language update. JPQL
 * projections return ids or single columns instead of whole entities. The paged availability query
 * and its count use the same vendor and leave filter, so the count equals the total number of rows
 * those pages cover.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorRepository extends PagingAndSortingRepository<DoctorEntity, String>, JpaSpecificationExecutor<DoctorEntity> {
    String BEAN_NAME = "doctorRepository";

    /**
     * Empty when no doctor has this remote id for the vendor; more than one match throws instead
     * of returning one of them.
     */
    Optional<DoctorEntity> findByRemoteDoctorIdAndVendorId(String remoteDoctorId, String vendorId);

    /**
     * Every doctor row linked to one onboarding doctor; an empty list when there are none.
     */
    List<DoctorEntity> findAllByOnboardDoctorId(String onboardDoctorId);

    // Sets supported_languages on every doctor row of one onboarding doctor in a single statement.
    @Modifying
    @Query(value = "UPDATE doctors SET supported_languages = :codes WHERE onboard_doctor_id = :onboardDoctorId", nativeQuery = true)
    int updateSupportedLanguagesByOnboardDoctorId(@Param("onboardDoctorId") String onboardDoctorId, @Param("codes") String codes);

    /**
     * A row matches when its email equals email or its phone equals phone. If several doctors
     * match, Spring Data throws rather than choosing; findAllByEmailOrPhone returns all of them.
     */
    Optional<DoctorEntity> findByEmailOrPhone(String email, String phone);

    Optional<List<DoctorEntity>> findAllByEmailOrPhone(String email, String phone);

    Optional<List<DoctorEntity>> findAllByEmail(String email);

    List<DoctorEntity> findAllByVendorId(String vendorId);

    /**
     * The positional ? binds vendorId. Only doctors with status true and block_order false are
     * returned, with no paging.
     */
    @Query(nativeQuery = true, value = "select * from doctors where vendor_id = ? and status = true and block_order = false ")
    List<DoctorEntity> findAllActiveDoctorsByVendorId(String vendorId);

    /**
     * A doctor is excluded only when leave_from and leave_to are both set and searchDate lies
     * between them, inclusive; a null bound keeps the doctor. Ordering by id keeps pages stable:
     * limit 20 with offset 40 returns rows 41 to 60.
     */
    @Query(value = "SELECT * FROM doctors d  WHERE d.vendor_id = :vendorId and not (   " + " :searchDate BETWEEN d.leave_from and d.leave_to " + " AND d.leave_from IS NOT NULL   " + " AND d.leave_to IS NOT NULL) order by d.id limit :limit offset :offset", nativeQuery = true)
    List<DoctorEntity> findAllAvailableDoctorOnDate(
            @Param("searchDate") Date searchDate,
            @Param("vendorId") String vendorId,
            @Param("limit") Integer limit,
            @Param("offset") Integer offset
    );

    /**
     * Same condition as findAllAvailableDoctorOnDate, but without ordering or paging.
     */
    @Query(value = "SELECT count(*) FROM doctors d WHERE d.vendor_id = :vendorId and NOT (   " + " :searchDate BETWEEN d.leave_from and d.leave_to  " + "   AND d.leave_from IS NOT NULL   " + " AND d.leave_to IS NOT NULL)", nativeQuery = true)
    Long countAllAvailableDoctorOnDate(
            @Param("searchDate") Date searchDate,
            @Param("vendorId") String vendorId
    );

    // Page of doctor ids only, without loading the entities.
    @Query("SELECT d.id FROM DoctorEntity d")
    Page<String> findAllIds(Pageable pageable);

    // Returns (doctor id, raw bank_details) pairs, selecting only that column, for doctors that have bank details.
    @Query(value = "select d.id, d.bank_details from doctors d where d.id in (:doctorIds) and d.bank_details is not null", nativeQuery = true)
    List<Object[]> findBankDetailsByDoctorIds(@Param("doctorIds") Collection<String> doctorIds);

    // Distinct non-null vendor ids owning the given doctors, in one query.
    @Query("select distinct d.vendorId from DoctorEntity d where d.id in :doctorIds and d.vendorId is not null")
    List<String> findVendorIdsByDoctorIds(@Param("doctorIds") Collection<String> doctorIds);

    // Doctor ids sharing one onboarding id, and the reverse lookup of a doctor's onboarding id.
    @Query("select d.id from DoctorEntity d where d.onboardDoctorId = :onboardingId")
    List<String> findDoctorIdsByOnboardingId(@Param("onboardingId") String onboardingId);

    /**
     * Empty when no doctor has that id; a doctor with no onboarding id yields a single null
     * element.
     */
    @Query("select d.onboardDoctorId from DoctorEntity d where d.id = :doctorId")
    List<String> findOnboardingIdByDoctorId(@Param("doctorId") String doctorId);
}
