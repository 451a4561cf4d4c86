/*
 * Each operation takes one request object from the contract packages and returns one response
 * object. The requests shown carry the caller's auth info alongside their payload, and the field
 * and value concept filters narrow the list, count and match operations.
 */
package com.vallalor.semantics.api.service;

import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;

/** The semantics (data roles) service: field concepts, their value concepts and matching of fields and values. */
public interface ISemanticsService {
  /**
   * Returns the field concepts that match the request's FieldConceptFilter, with responseSize as
   * the cap.
   */
  ListFieldConceptsResponse listFieldConcepts(ListFieldConceptsRequest listFieldConceptsRequest);

  /**
   * The response carries the inserted field concept.
   */
  InsertFieldConceptResponse insertFieldConcept(InsertFieldConceptRequest insertFieldConceptRequest);

  /**
   * The response carries the updated field concept.
   */
  UpdateFieldConceptResponse updateFieldConcept(UpdateFieldConceptRequest updateFieldConceptRequest);

  /**
   * Returns a DeleteResponse whose found flag tells whether the field concept existed.
   */
  DeleteResponse deleteFieldConcept(DeleteFieldConceptRequest deleteFieldConceptRequest);

  /**
   * Returns the value concepts that match the request's ValueConceptFilter, with responseSize as
   * the cap.
   */
  ListValueConceptsResponse listValueConcepts(ListValueConceptsRequest listValueConceptsRequest);

  /**
   * Counts value concepts under the same kind of filter and returns the count as a long.
   */
  CountValueConceptsResponse countValueConcepts(CountValueConceptsRequest countValueConceptsRequest);

  /**
   * Scores the given field against candidate field concepts and returns a list of FieldMatch
   * entries.
   */
  MatchFieldResponse matchField(MatchFieldRequest matchFieldRequest);

  /**
   * Matches frequency-weighted distinct values against one field concept and returns their average
   * weight along with the matches.
   */
  MatchValuesResponse matchValues(MatchValuesRequest matchValuesRequest);
}
