/*
 * Stores and reads the line items of one assessment, keyed by assessment id, through Spring Data
 * queries derived from the method names.
 */
package com.cyralor.onerx.service.fitness.repository;

import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentItemEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(FitnessAssessmentItemRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface FitnessAssessmentItemRepository
        extends CrudRepository<FitnessAssessmentItemEntity, Long> {
    /**
     * The annotation above uses this same constant as the bean name, so code that looks the bean
     * up by name can share it.
     */
    String BEAN_NAME = "fitnessAssessmentItemRepository";

    /**
     * Sorting by id gives a repeatable order for the same stored rows.
     */
    List<FitnessAssessmentItemEntity> findByAssessmentIdOrderByIdAsc(String assessmentId);

    /**
     * Spring Data's derived delete loads the matching rows and removes each one, which needs the
     * transaction that the interface-level annotation supplies.
     */
    void deleteByAssessmentId(String assessmentId);
}
