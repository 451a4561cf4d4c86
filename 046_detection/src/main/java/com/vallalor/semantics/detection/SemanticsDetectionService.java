package com.vallalor.semantics.detection;

import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;

import java.util.Map;

/**
 * label's fieldConcept is a concept URI. The local implementation's detect returns null for
 * numeric fields without a name match.
 */
public interface SemanticsDetectionService {
    /**
     * Detects the {@link FieldConcept} of data with provided {@link Field}
     *
     * @return match score between 0 - 1 for every detected FieldConcept
     */
    public Map<FieldConcept, Double> detect(Field field);

    /**
     * Labels the data with provided {@link Field} corresponding to {@link FieldConcept}
     *
     * @return labeling for every value
     */
    public Map<Object, Boolean> label(Field field, String fieldConcept);

}
