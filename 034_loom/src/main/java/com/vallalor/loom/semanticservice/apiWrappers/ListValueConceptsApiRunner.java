package com.vallalor.loom.semanticservice.apiWrappers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.semantics.api.contract.name.Name;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * ApiRunner of ListValueConceptsApi
 *
 */
public class ListValueConceptsApiRunner extends
    SemanticServiceApiRunnerImpl<ListValueConceptsRequest, ListValueConceptsResponse,
        Map<Object, Set<Object>>> {

  // only try to extract english labels for a vc
  private static final Set<String> PRIMARY_LOCALES = ImmutableSet.of("en_US", "None", "");

  private final SemanticRole role;
  private final Long responseSize;
  private final boolean isSampling;

  /**
   * Create an ApiRunner using ListValueConceptsApi
   * @param role The role of which we want to get the value concepts, must have an id
   * @param responseSize Number of value concepts we want to get in the response
   * @param isSampling if we want sampling(randomize result) or not
   * @param semanticService An instance of a Maestro SemanticService
   */
  @SuppressWarnings("WeakerAccess")
  public ListValueConceptsApiRunner(SemanticRole role, Long responseSize,
      boolean isSampling, IMaestroSemanticService semanticService) {
    super(semanticService);
    // The id becomes the only field concept URI in the filter, so a runner without one is rejected
    // here.
    Preconditions.checkArgument(role != null && role.getId() != null);
    this.role = role;
    this.responseSize = responseSize;
    this.isSampling = isSampling;
  }


  /**
   * Create an ApiRunner using ListValueConceptsApi with default responseSize and sampling
   * @param role The role of which we want to get the value concepts, must have an id
   * @param semanticService An instance of a Maestro SemanticService
   */
  @SuppressWarnings("WeakerAccess")
  public ListValueConceptsApiRunner(SemanticRole role,
      IMaestroSemanticService semanticService) {
    // A null size and no sampling are passed straight into the request.
    this(role, null, false, semanticService);
  }


  /**
   * Restricts value concepts to the single field concept whose URI is the role's id.
   */
  private ValueConceptFilter createValueConceptFilter() {
    List<String> fieldConceptUris = new ArrayList<>();
    fieldConceptUris.add(role.getId());
    return new ValueConceptFilter(fieldConceptUris, null, null, null);
  }

  @Override
  public ListValueConceptsRequest createRequest() {
    ValueConceptFilter valueConceptFilter = createValueConceptFilter();
    return new ListValueConceptsRequest(valueConceptFilter, responseSize, isSampling,
        semanticService.getAuthInfo());
  }

  @Override
  public Map<Object, Set<Object>> processResponse(ListValueConceptsResponse response) {
    // Null or empty results return null, not an empty map, so callers must handle null.
    if (response.valueConcepts == null || response.valueConcepts.size() == 0) {
      return null;
    }
    Map<Object, Set<Object>> domainsWithSynonyms = new HashMap<>();
    response.valueConcepts.stream().forEach(vc -> {
      // Get primary vc is the first name with en domain, if there is no such a name, we pick up the
      // value as primary vc. All the names(includes value) are considered as synonyms.
      // In rare case there are multiple names with primary and locale info, e.g. two names with "en", only first one remains.
      Name primaryConcept = vc.names.stream().filter(p -> p.isPrimary && PRIMARY_LOCALES.contains(p.locale))
          .findFirst().orElse(null);
      // Only names flagged primary with a locale in PRIMARY_LOCALES qualify as the key.
      Object primaryKey = primaryConcept == null ? null : primaryConcept.name;

      // Falls back to the concept's value. If that is null as well, the key stays null, and
      // HashMap groups all such concepts under one null key.
      if (primaryKey == null && vc.value != null) {
        primaryKey = DataRoleUtils.getValueFromSemanticsValue(vc.value);
      }

      // Synonyms take every name regardless of locale or primary flag.
      Set<Object> synonyms = vc.names.stream().map(p -> p.name).collect(Collectors.toSet());
      // Merge with the synonyms already collected for the same primary key.
      if (domainsWithSynonyms.containsKey(primaryKey)) {
        // Example: concept 1 with names {A, B} and concept 2 with names {A, C}, both keyed by A,
        // end up as A -> {A, B, C}.
        synonyms.addAll(domainsWithSynonyms.get(primaryKey));
      }

      // Add itself to the synonyms, sometimes it's already there, the set will take care of dedupe.
      synonyms.add(primaryKey);

      // Overwrites the earlier set with the merged one.
      domainsWithSynonyms.put(primaryKey, synonyms);
    });
    return domainsWithSynonyms;
  }
}
