/*
 * A singleton that builds a SemanticsDetectionImpl for each detection or labelling call and passes
 * field concept listing and field matching on to the local semantics service. When it is built, it
 * asks that service for every field concept with an unfiltered request and keeps their URIs.
 * detect uses those URIs as the candidate set, while label narrows the candidates to the one
 * requested concept id. Each listing or matching call builds a request with null for the parts it
 * does not set and returns the list field of the response. SemanticsDetectionImpl calls back into
 * INSTANCE to list concepts, so detection depends on this singleton being initialised.
 */
package com.vallalor.semantics.detection;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.matchService.FieldMatch;
import com.vallalor.semantics.api.contract.matchService.FieldMatchIncludes;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.service.ISemanticsService;
import com.vallalor.semantics.service.LocalSemanticsService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class LocalSemanticsDetectionService implements SemanticsDetectionService {

    /**
     * Created eagerly during class initialisation, so the constructor's concept query runs once,
     * on first use of this class.
     */
    public static final LocalSemanticsDetectionService INSTANCE = new LocalSemanticsDetectionService();
    /**
     * URIs are read once in the constructor and not refreshed afterwards; detect hands this set to
     * every detection as its candidate set.
     */
    private final Set<String> ALL_POSSIBLE_ROLES;
    private ISemanticsService semanticsService;

    private LocalSemanticsDetectionService() {
        semanticsService = LocalSemanticsService.INSTANCE;
        ListFieldConceptsRequest listFieldConceptsRequest = new ListFieldConceptsRequest(null, null, null);
        // Collecting into a set drops any duplicate URIs.
        ALL_POSSIBLE_ROLES = semanticsService.listFieldConcepts(listFieldConceptsRequest).fieldConcepts.stream().map(f -> f.uri).collect(Collectors.toSet());
    }

    public Map<FieldConcept, Double> detect(
            Field field) {
        // A fresh detection object is made per call, so no state carries over between calls.
        SemanticsDetection semanticsDetection = new SemanticsDetectionImpl(field, ALL_POSSIBLE_ROLES);
        return semanticsDetection.detect();
    }

    public Map<Object, Boolean> label(
            Field field, String fieldConceptId) {
        // The candidate set holds only the requested id, which label in SemanticsDetectionImpl
        // reads as its single element.
        SemanticsDetection semanticsDetection = new SemanticsDetectionImpl(field, ImmutableSet.of(fieldConceptId));
        return semanticsDetection.label();
    }

    public FieldConcept getFieldConcept(String fieldConceptId) {
        // The id is passed as a one-element list in the fourth filter argument; ImmutableList.of
        // throws NullPointerException for a null id.
        FieldConceptFilter fieldConceptFilter = new FieldConceptFilter(null, null,
                null, ImmutableList.of(fieldConceptId), null);
        ListFieldConceptsRequest listFieldConceptsRequest = new ListFieldConceptsRequest(fieldConceptFilter, null, null);
        List<FieldConcept> returnedFieldConcepts = semanticsService.listFieldConcepts(
                listFieldConceptsRequest).fieldConcepts;
        // Null is returned both when nothing matches and when more than one concept comes back, so
        // callers cannot tell these cases apart.
        if (returnedFieldConcepts.size() == 1) {
            return returnedFieldConcepts.get(0);
        }
        return null;
    }

    public List<FieldConcept> listFieldConcepts() {
        ListFieldConceptsRequest listFieldConceptsRequest = new ListFieldConceptsRequest(null, null, null);
        return semanticsService.listFieldConcepts(listFieldConceptsRequest).fieldConcepts;
    }

    /**
     * A null filter builds the same request as the no-argument overload;
     * SemanticsDetectionImpl.label calls it that way to get every concept.
     */
    public List<FieldConcept> listFieldConcepts(FieldConceptFilter fieldConceptFilter) {
        ListFieldConceptsRequest listFieldConceptsRequest = new ListFieldConceptsRequest(fieldConceptFilter, null, null);
        return semanticsService.listFieldConcepts(listFieldConceptsRequest).fieldConcepts;
    }

    public List<FieldMatch> matchField(Field field,
            FieldConceptFilter fieldConceptFilter,
            FieldMatchIncludes fieldMatchIncludes) {
        // The response's fieldMatches list is returned as it comes from the service.
        MatchFieldRequest matchFieldRequest = new MatchFieldRequest(field, fieldConceptFilter, fieldMatchIncludes, null);
        return semanticsService.matchField(matchFieldRequest).fieldMatches;
    }
}
