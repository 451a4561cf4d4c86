/*
 * Reads the documents attached to an assessment, either all of them in id order or only those of
 * one document type.
 */
package com.cyralor.onerx.service.fitness.repository;

import com.cyralor.onerx.service.fitness.entity.FitnessDocumentEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(FitnessDocumentRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface FitnessDocumentRepository extends CrudRepository<FitnessDocumentEntity, Long> {
    String BEAN_NAME = "fitnessDocumentRepository";

    List<FitnessDocumentEntity> findByAssessmentIdOrderByIdAsc(String assessmentId);

    /**
     * Both values must match exactly, and the list is empty when the assessment has no document of
     * that type.
     */
    List<FitnessDocumentEntity> findByAssessmentIdAndDocType(String assessmentId, String docType);
}
