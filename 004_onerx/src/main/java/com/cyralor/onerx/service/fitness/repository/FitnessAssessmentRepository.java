/*
 * Looks up fitness assessments by consultation, certificate number, chemist, employee mobile or
 * original assessment, and adds JPQL queries for approved records and per-chemist outcome counts.
 * Paging, sorting and Specification filters come from the two parent interfaces. Each time window
 * is half-open, with from inclusive and to exclusive, so the windows [0, 1000) and [1000, 2000)
 * count a record approved at 1000 only once, in the second. Rows whose approval time is null fail
 * both comparisons and drop out of every windowed query.
 */
package com.cyralor.onerx.service.fitness.repository;

import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * rollbackFor = Exception.class makes each repository call roll back on checked exceptions as well
 * as unchecked ones.
 */
@Repository(FitnessAssessmentRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface FitnessAssessmentRepository
        extends PagingAndSortingRepository<FitnessAssessmentEntity, String>,
                JpaSpecificationExecutor<FitnessAssessmentEntity> {
    String BEAN_NAME = "fitnessAssessmentRepository";

    /**
     * Because the return type is Optional, Spring Data throws when more than one assessment shares
     * this consultation id; it does not pick one of them.
     */
    Optional<FitnessAssessmentEntity> findByConsultationId(String consultationId);

    /**
     * The same single-match rule holds here: a duplicated certificate number raises an error and
     * neither row is returned.
     */
    Optional<FitnessAssessmentEntity> findByCertificateNo(String certificateNo);

    /**
     * Results come newest created first, and an unknown chemist yields an empty list.
     */
    List<FitnessAssessmentEntity> findByChemistIdOrderByCreateTimeMillisDesc(String chemistId);

    List<FitnessAssessmentEntity> findByEmployeeMobileOrderByCreateTimeMillisDesc(String employeeMobile);

    /**
     * Returns every assessment whose originalAssessmentId refers back to the given id.
     */
    List<FitnessAssessmentEntity> findByOriginalAssessmentId(String originalAssessmentId);

    /**
     * Batch form of findByConsultationId that resolves many ids in one query. The result has no
     * set order and holds no entry for ids that match nothing.
     */
    List<FitnessAssessmentEntity> findByConsultationIdIn(List<String> consultationIds);

    /**
     * Approved assessments for a chemist within a millisecond window,
     * newest approval first.
     */
    @Query("select a from FitnessAssessmentEntity a " +
            "where a.chemistId = :chemistId " +
            "and a.status = 'APPROVED' " +
            "and a.approvedTimeMillis >= :fromMs " +
            "and a.approvedTimeMillis < :toMs " +
            "order by a.approvedTimeMillis desc")
    List<FitnessAssessmentEntity> findApprovedBetween(@Param("chemistId") String chemistId,
                                                       @Param("fromMs") long fromMs,
                                                       @Param("toMs") long toMs);

    /**
     * Platform-wide assessment volume grouped per chemist + outcome,
     * bounded to the given approval-time window. Returns rows shaped
     * {@code [chemistId, outcome, count]}.
     */
    @Query("select a.chemistId, a.outcome, count(a) " +
           "from FitnessAssessmentEntity a " +
           "where a.approvedTimeMillis >= :fromMs and a.approvedTimeMillis < :toMs " +
           "group by a.chemistId, a.outcome")
    List<Object[]> volumeByChemistAndOutcome(@Param("fromMs") long fromMs,
                                              @Param("toMs") long toMs);

    /**
     * Same as {@link #volumeByChemistAndOutcome} but restricted to a
     * chemist id list.
     */
    @Query("select a.chemistId, a.outcome, count(a) " +
           "from FitnessAssessmentEntity a " +
           "where a.chemistId in :chemistIds " +
           "and a.approvedTimeMillis >= :fromMs and a.approvedTimeMillis < :toMs " +
           "group by a.chemistId, a.outcome")
    List<Object[]> volumeForChemists(@Param("chemistIds") List<String> chemistIds,
                                      @Param("fromMs") long fromMs,
                                      @Param("toMs") long toMs);
}
