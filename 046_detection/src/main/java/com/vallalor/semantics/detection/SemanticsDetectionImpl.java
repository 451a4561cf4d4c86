/*
 * Scores which field concepts a field's name and sample values fit, and labels each sample value
 * against one given concept. detect drops concepts excluded for the field's data type and matches
 * the field name against concept name regexps. It then scores the sample values by pattern and by
 * value domain and keeps scores of at least 0.6. Name matches that also pass the value check win;
 * otherwise the value scores are returned. Numeric fields are scored only against concepts their
 * name matched. label uses pattern matching when the concept has value patterns and domain
 * matching otherwise.
 */
package com.vallalor.semantics.detection;

import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;
import com.vallalor.semantics.detection.detectors.ColumnNameBasedDetector;
import com.vallalor.semantics.detection.detectors.ValueDomainBasedDetector;
import com.vallalor.semantics.detection.detectors.ValuePatternBasedDetector;
import com.vallalor.semantics.detection.utils.ValueUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SemanticsDetectionImpl implements  SemanticsDetection
{
    /**
     * Value scores below this are dropped: 0.6 passes, 0.59 does not.
     */
    private static final double DETECTION_THRESHOLD = 0.6;
    /**
     * Used with matches(), so the whole string must be one or more ASCII digits: "0042" passes,
     * "-3" and "1.5" do not.
     */
    private static final Pattern INTEGER_STRING = Pattern.compile("\\d+");

    private Field field;
    private FieldConceptFilter fieldConceptFilter;
    /**
     * Concept URIs that detection and labelling may consider; the name and value pattern maps
     * below keep only concepts in this set.
     */
    private Set<String> possibleTypes;

    public SemanticsDetectionImpl(
            Field field,
            Set<String> possibleTypes) {
        this.field = field;
        this.possibleTypes = possibleTypes;
    }

    @Override
    public Map<FieldConcept, Double> detect() {
        boolean treatAsNumericData = treatAsNumeric(field);
        List<FieldConcept> fieldConcepts =
                LocalSemanticsDetectionService.INSTANCE.listFieldConcepts();
        fieldConcepts = getSupportedFieldConceptsForField(fieldConcepts);

        Map<String, Double> fieldNameBasedDetectionResult = detectFromFieldName(fieldConcepts);
        // For numeric data a name match is required; without one, detect returns null rather than
        // an empty map, so callers must check for null.
        if(fieldNameBasedDetectionResult.isEmpty() && treatAsNumericData)
            return null;
        // Numeric data limits the value pattern check to concepts whose name matched; other data
        // keeps the full filtered list.
        fieldConcepts = treatAsNumericData ?
                fieldConcepts.stream()
                        .filter(fc->fieldNameBasedDetectionResult.containsKey(fc.uri))
                        .collect(Collectors.toList())
                : fieldConcepts;
        // Pattern and domain scores are merged first, then the threshold is applied to the merged
        // map.
        Map<String, Double> valueBasedDetectionResult =
                detectFromSampleValues(fieldConcepts)
                        .entrySet()
                        .stream()
                        .filter(detection -> detection.getValue() >= DETECTION_THRESHOLD)
                        .collect(Collectors.toMap(
                                d -> d.getKey(),
                                d -> d.getValue()));
        // retainAll on the key-set view removes entries from the name map itself, keeping name
        // scores only for concepts that passed the value check. Example: name {A:0.9, B:0.7} and
        // value {B:0.8, C:0.65} give {B:0.7}; if no keys overlap, {B:0.8, C:0.65} is returned.
        fieldNameBasedDetectionResult.keySet().retainAll(valueBasedDetectionResult.keySet());
        Map<String, Double> detectionResult =
                fieldNameBasedDetectionResult.size() > 0 ?
                        fieldNameBasedDetectionResult : valueBasedDetectionResult;
        // URI keys are turned back into concept objects taken from the list filtered above.
        return convertDetectionResult(detectionResult, fieldConcepts);
    }

    @Override
    public Map<Object, Boolean> label() {
        // The assert runs only with assertions enabled; the caller must supply exactly one
        // candidate, as LocalSemanticsDetectionService.label does.
        assert (possibleTypes.size() == 1);
        String fieldConceptId = possibleTypes.stream().collect(Collectors.toList()).get(0);
        // Every sample starts as false. Samples that convert to the same value share one entry.
        Map<Object, Boolean> labellingResult =
                field.sampleValues
                        .stream()
                        .collect(Collectors.toMap(
                                sv->ValueUtils.getValueFromSemanticsValue(sv.getValue(),field.dataType),
                                vc->false,
                                (a, b) -> a));
        // A null filter lists every concept; generateValuePatterns then keeps only the single
        // candidate.
        List<FieldConcept> fieldConcepts =
                LocalSemanticsDetectionService.INSTANCE.listFieldConcepts(null);
        Map<String, List<Pattern>> valuePatterns = generateValuePatterns(fieldConcepts);
        // Patterns were filtered to the single candidate, so a non-empty map always holds its key,
        // and the get cannot return null here.
        if((valuePatterns.isEmpty())
                || (valuePatterns.get(fieldConceptId).size() <= 0)) {
            ValueDomainBasedDetector valueDomainBasedDetector = new
                    ValueDomainBasedDetector();
            // Both detectors receive the all-false map and return the labelling that replaces it.
            labellingResult =
                    valueDomainBasedDetector.label(field, fieldConceptId, labellingResult);;
        }
        else {
            ValuePatternBasedDetector valuePatternBasedDetector =
                    new ValuePatternBasedDetector(valuePatterns);
            labellingResult =
                    valuePatternBasedDetector.label(field, fieldConceptId, labellingResult);
        }
        return labellingResult;
    }

    private Map<String, Double> detectFromSampleValues(List<FieldConcept> fieldConcepts) {
            // Only candidate concepts with value characteristics get patterns.
            Map<String, List<Pattern>> valuePatterns = generateValuePatterns(fieldConcepts);
            ValuePatternBasedDetector valuePatternBasedDetector =
                    new ValuePatternBasedDetector(valuePatterns);
            Map<String, Double> valueBasedDetectionResult =
                    valuePatternBasedDetector.detect(field);
            ValueDomainBasedDetector valueDomainBasedDetector = new ValueDomainBasedDetector();
            // putAll lets a domain score overwrite a pattern score for the same URI; the domain
            // detector is given no concept list.
            valueBasedDetectionResult.putAll(valueDomainBasedDetector.detect(field));
            return valueBasedDetectionResult;
    }

    private Map<String, Double> detectFromFieldName(List<FieldConcept> fieldConcepts) {
        // Only candidates with at least one name regexp get an entry; toMap throws
        // IllegalStateException if two concepts share a URI.
        Map<String, List<String>> columnNamePatterns =
                fieldConcepts
                        .stream()
                        .filter(fc->possibleTypes.contains(fc.uri) && fc.nameCharacteristics.pattern.regexps.size() > 0)
                        .collect(Collectors.toMap(
                                fc->fc.uri,
                                fc->fc.nameCharacteristics.pattern.regexps.stream().collect(Collectors.toList())
                        ));
        ColumnNameBasedDetector columnNameBasedDetector = new ColumnNameBasedDetector(columnNamePatterns);
        return columnNameBasedDetector.detect(field);
    }

    /**
     * Each value regexp is compiled case-insensitively; concepts without value characteristics are
     * left out, and a repeated URI makes toMap throw IllegalStateException.
     */
    private Map<String, List<Pattern>> generateValuePatterns(List<FieldConcept> fieldConcepts) {
        return fieldConcepts
                .stream()
                .filter(fc -> possibleTypes.contains(fc.uri) && fc.valuesCharacteristics != null)
                .collect(Collectors.toMap(
                        fc -> fc.uri,
                        fc -> fc.valuesCharacteristics.pattern.regexps
                                .stream()
                                .map(p -> Pattern.compile(p, Pattern.CASE_INSENSITIVE))
                                .collect(Collectors.toList())
                ));
    }

    private Map<FieldConcept, Double> convertDetectionResult(
            Map<String, Double> detectionResult,
            List<FieldConcept> fieldConcepts) {
        // Each URI key maps to the first concept in the list whose uri equals it, found by a
        // linear search per entry.
        return detectionResult
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        e -> fieldConcepts.stream().filter(fc->e.getKey().equals(fc.uri)).findFirst().get(),
                        e -> e.getValue()));
    }

    private List<FieldConcept> getSupportedFieldConceptsForField(List<FieldConcept> fieldConcepts)
    {
        // Data types absent from the table get an empty exclusion list, so every concept passes
        // the filter.
        List<String> nonSupportedDataRolesForSuggestions =
                NonSupportedDataRolesForSuggestions.NON_SUPPORTED_DATAROLES_FOR_SUGGESTIONS.containsKey(field.dataType) ?
                        NonSupportedDataRolesForSuggestions.NON_SUPPORTED_DATAROLES_FOR_SUGGESTIONS.get(field.dataType) :
                        Arrays.asList();

        fieldConcepts =
                fieldConcepts
                        .stream()
                        .filter(fc -> !nonSupportedDataRolesForSuggestions.contains(fc.uri))
                        .collect(Collectors.toList());
        return fieldConcepts;
    }

    /**
     * INT and FLOAT are numeric, and so is STRING when every non-null string sample is all digits:
     * ["12", "007"] is numeric, ["12", "a1"] is not. Because reduce starts from true, a string
     * field with no non-null samples also counts as numeric. Any other type is not numeric.
     */
    static boolean treatAsNumeric( Field field)
    {
        if ( field.dataType == DataType.INT || field.dataType == DataType.FLOAT)
            return true;
        if ( field.dataType == DataType.STRING)
        {
            // Once the accumulator reaches false it stays false for the remaining samples.
            return field.sampleValues.stream()
                                     .filter( dv -> dv.getValue() != null)
                                     .map( dv -> dv.getValue().getStringValue())
                                     .filter( Objects::nonNull)
                                     .reduce( true,
                                             ( a, b) -> a && INTEGER_STRING.matcher( b).matches(),
                                             ( a, b) -> a && b);
        }

        return false;
    }
}
