package com.vallalor.semantics.detection;

import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;

import java.util.Map;

/**
 * Implementations carry their field and candidate concepts themselves, so neither method takes
 * arguments.
 */
public interface SemanticsDetection {
    /**
     * Detects the {@link FieldConcept} of data with provided {@link Field}
     *
     * @return match score between 0 - 1 for every detected FieldConcept
     */
    public Map<FieldConcept, Double> detect();

    /**
     * Labels the data with provided {@link Field} corresponding to {@link FieldConcept}
     *
     * @return labeling for every value
     */
    public Map<Object, Boolean> label();
}
