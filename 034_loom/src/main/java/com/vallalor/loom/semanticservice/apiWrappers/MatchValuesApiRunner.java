/*
 * Asks the semantic service which values in a list match one data role, and returns a map from
 * each value to a boolean. createRequest sends each distinct value once, converted with the given
 * data type. processResponse converts the matched values back with the same type and adds false
 * for any input value the service did not return.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import com.vallalor.semantics.api.contract.value.SemanticsValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * ApiRunner only for Data Roles, the corresponding data type is needed.
 *
 */
public class MatchValuesApiRunner extends
    SemanticServiceApiRunnerImpl<MatchValuesRequest, MatchValuesResponse, Map<Object, Boolean>>{

  private final SemanticRole role;
  private final List<Object> values;
  private final DataType dataType;

  public MatchValuesApiRunner(SemanticRole role, List<Object> values, DataType dataType,
      IMaestroSemanticService semanticService) {
    super(semanticService);
    this.role = role;
    this.values = values;
    this.dataType = dataType;
  }

  /**
   * Duplicates collapse in the HashSet before conversion, so values [a, b, a] send two
   * DistinctValues, each with a count of 1.
   */
  @Override public MatchValuesRequest createRequest() {
    List<DistinctValue> distinctValues = new ArrayList<>();
    Set<Object> valuesSet = new HashSet<>(values);
    for (Object value : valuesSet) {
      final SemanticsValue semanticsValue = DataRoleUtils.createSemanticsValue(value, dataType);
      DistinctValue distinctValue = new DistinctValue(semanticsValue, 1L);
      distinctValues.add(distinctValue);
    }
    // we are not enabling sampling now, so the counts is the input of the values.
    MatchValuesResponseIncludes matchValuesResponseIncludes = new MatchValuesResponseIncludes(true, null);
    return new MatchValuesRequest(distinctValues, this.role.getId(),
        matchValuesResponseIncludes, semanticService.getAuthInfo());
  }

  /**
   * A null response throws. A value maps to true only when its weight is exactly 1.0.
   * Collectors.toMap throws IllegalStateException if two matches convert to the same key.
   */
  @Override public Map<Object, Boolean> processResponse(MatchValuesResponse response) {
    if (response == null) {
      throw new RuntimeException("labelling failed");
    }
    Map<Object, Boolean> ret = response.matches.stream()
        .collect(Collectors.toMap(
            (ValueMatch match) -> DataRoleUtils.getValueFromSemanticsValue(match.getValue(), this.dataType),
            match -> match.weight == 1d
        ));
    // Keys are compared with equals, so an input value counts as returned only if the
    // converted-back value is an equal object. For example, values [a, b] with a single match a at
    // weight 1.0 give {a=true, b=false}.
    for (Object value: values) {
      if (! ret.containsKey(value)) {
        ret.put(value, false);
      }
    }
    return ret;
  }
}
