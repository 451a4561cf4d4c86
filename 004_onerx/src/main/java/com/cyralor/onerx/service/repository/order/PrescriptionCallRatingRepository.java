/*
 * Spring Data repository for call ratings on prescriptions. It offers per-prescription lookup and
 * an aggregate rating summary for one doctor, read from the audit history. Transactions roll back
 * on any exception.
 */
package com.cyralor.onerx.service.repository.order;

import com.cyralor.onerx.service.entity.order.PrescriptionCallRatingEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PrescriptionCallRatingRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PrescriptionCallRatingRepository extends JpaRepository<PrescriptionCallRatingEntity, Long> {
    String BEAN_NAME = "prescriptionCallRatingRepository";
    /**
     * Newest ratings first, ordered by descending generated id.
     */
    List<PrescriptionCallRatingEntity> findAllByPrescriptionIdOrderByIdDesc(String prescriptionId);

    /**
     * The CTE joins ratings to audit history by prescription id and keeps the given doctor's rows.
     * It groups by rating id, so a rating seen through several audit rows counts once. Returns a
     * single row of count and average: ratings 4 and 5 give [2, 4.5]. With no ratings the result
     * is [0, -1], because the null average falls back to -1.
     */
    @Query(nativeQuery = true, value = "with rating as (select pcr.id, pcr.total_points from prescription_call_rating pcr " +
            "inner join prescription_master_audit_history pmah on pmah.prescription_id = pcr.prescription_id " +
            "where pmah.doctor_id= :doctorId group by pcr.id ) " +
            "select COALESCE(count(*),0), COALESCE(avg(total_points), -1) as avg_points from rating")
    List<Object[]> fetchDoctorPrescriptionAuditSummary(@Param("doctorId") final String doctorId);
}
