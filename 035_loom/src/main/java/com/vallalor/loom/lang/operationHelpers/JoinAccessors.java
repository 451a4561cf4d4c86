/*
 * Reads join settings from join nodes, returning Optionals and recording property errors in the
 * list the caller supplies. Conditions from a plain join and from a join analysis go through one
 * shared null check. The join type is resolved within the given parameter scope.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoin;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoinCondition;
import com.vallalor.loom.doc.fileformat.v2021_2_1.SimpleJoinAnalysis;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;
import java.util.Optional;

public class JoinAccessors {

  /**
   * The result is always present, because Optional.of rejects null, and nothing is ever added to
   * errors here.
   */
  public static Optional<JoinType> getJoinType(
      SimpleJoin simpleJoin, ParameterScope parameterScope, List<NodePropertyError> errors) {
    final String joinTypeStr = simpleJoin.getJoinType().getValue(parameterScope);
    return Optional.of(JoinType.fromString(joinTypeStr));
  }

  public static Optional<List<SimpleJoinCondition>> getJoinConditionsFromAnalysis(
      SimpleJoinAnalysis simpleJoinAnalysis, List<NodePropertyError> errors) {
    return getJoinConditionsFromParameter(
        simpleJoinAnalysis.getId(), simpleJoinAnalysis.getConditions(), errors);
  }

  public static Optional<List<SimpleJoinCondition>> getJoinConditions(
      SimpleJoin simpleJoin, List<NodePropertyError> errors) {
    return getJoinConditionsFromParameter(simpleJoin.getId(), simpleJoin.getConditions(), errors);
  }

  private static Optional<List<SimpleJoinCondition>> getJoinConditionsFromParameter(
      String nodeId, List<SimpleJoinCondition> conditions, List<NodePropertyError> errors) {
    // A null list is the only case treated as a failure. The error points at the node's
    // /conditions path, and an empty list still counts as present.
    if (conditions == null) {
      errors.add(
          new RequiredPropertyMissing(new TableauErrorCode(-879893342), "/conditions", nodeId));
      return Optional.empty();
    }

    return Optional.of(conditions);
  }
}
