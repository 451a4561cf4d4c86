/*
 * Builds the backend logical models for join analysis. Before the join, the "Left" and "Right"
 * models each get a row-count field, made by inner-joining the side's entity with a group-by
 * aggregate of itself. After the join, a single frontend-compiled join-type field is materialized
 * on the output entity. The compiled expressions come from JoinAnalysisFrontendHelpers, so that
 * frontend compile has to run before these methods are called.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.Aggregation;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.GroupByAggregation;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;

public class JoinAnalysisBackendHelpers {
  public static LogicalModelNamespace addInputAnalysisColumns(
      LogicalModelNamespace logicalModelNamespace,
      String leftTableAnalysisFieldName,
      CompiledExpression leftAnalysisFieldCompiledExpression,
      String rightTableAnalysisFieldName,
      CompiledExpression rightAnalysisFieldCompiledExpression,
      TypeEnvironment outputTypeEnvironment,
      String nodeId
  ) {
    // The namespace must hold "Left" and "Right" entries. The returned namespace is built from
    // exactly these two keys, so any other entry in the input is not carried over.
    LogicalModel newLeftModel = logicalModelNamespace.get("Left");
    newLeftModel =
        addIdentifierField(
            leftTableAnalysisFieldName,
            newLeftModel,
            leftAnalysisFieldCompiledExpression,
            outputTypeEnvironment,
            nodeId);

    LogicalModel newRightModel = logicalModelNamespace.get("Right");
    newRightModel =
        addIdentifierField(
            rightTableAnalysisFieldName,
            newRightModel,
            rightAnalysisFieldCompiledExpression,
            outputTypeEnvironment,
            nodeId);

    return new LogicalModelNamespace(
        ImmutableMap.of(
            "Left", newLeftModel,
            "Right", newRightModel));
  }

  /**
   * Adds the join-type field, with its expression text and compiled form, to the post-join entity.
   * The entity is renamed "TempHackEntity" along the way, and the result is a new LogicalModel.
   */
  public static LogicalModel addOutputAnalysisColumns(
      LogicalModel logicalModel,
      String nodeId,
      JoinAnalysisFrontendHelpers.CompiledGeneratedField joinTypeOutputField
  ) {
    LogicalModel addedJoinTypeField =
        addField(joinTypeOutputField.columnName, "TempHackEntity", logicalModel,
            joinTypeOutputField.exprStr, joinTypeOutputField.compiledExpr);

    return addedJoinTypeField;
  }

  /**
   * Builds a non-null, materialized Int field whose expression is "SUM(1)" and whose lookup fields
   * are the entity's own fields. It wraps that field as a tempOperation system field and makes it
   * the only field of a GroupByAggregation, whose second list is empty. The aggregate entity is
   * then inner-joined back onto the original entity, and the joined entity becomes the returned
   * model.
   */
  private static LogicalModel addIdentifierField(
      String name,
      LogicalModel joinPredecessorLogicalModel,
      CompiledExpression rowCountExpr,
      TypeEnvironment outputTypeEnvironment,
      String nodeId
  ) {
    // Joins the entity with an aggregate of itself that carries the row count field.
    LogicalField rowCountField =
        CalculatedField.builder()
            .setContainsNulls(false)
            .setCalculationType(CalculationType.materialize)
            .setCompiledExpression(rowCountExpr)
            .setDatatype(BasicType.Int.loomTypeStr)
            .setExpression("SUM(1)")
            .setLookupFields(joinPredecessorLogicalModel.getEntity().getFields())
            .setName(name)
            .setFieldId(name)
            .build();

    SystemField rowCountSystemField = new SystemField(SystemUse.tempOperation, rowCountField, "Temp Pre-Join Field", null);
    Aggregation aggregation = new GroupByAggregation(ImmutableList.of(rowCountSystemField), ImmutableList.of());

    Entity aggEntity = CalculatedEntity.createAgg(joinPredecessorLogicalModel.getEntity(), aggregation, nodeId);

    // The relationship carries a single default-constructed Condition rather than named key
    // fields, unlike the named conditions built in JoinConditionsBackendCompilerHelpers.
    Relationship relationship = new Relationship(aggEntity, ImmutableList.of(new Relationship.Condition()));
    Join join = Join.builder().setJoinType(JoinType.InnerJoin).setRelationship(relationship).build();

    JoinedEntityBuilder builder = JoinedEntity.builder(joinPredecessorLogicalModel.getEntity());
    builder.addJoin(join, "todo", outputTypeEnvironment, ImmutableMap.of(), true);
    builder.addAssociatedNodeId(nodeId);
    JoinedEntity joinedEntity = builder.build();

    return new LogicalModel(joinedEntity);
  }

  /**
   * Turns the entity into a calculated-entity builder, renames it to entityName, and adds a
   * materialized Int field that is marked non-null. The field is added as a tempOperation system
   * field, and a new model is returned.
   */
  private static LogicalModel addField(
      String name,
      String entityName,
      LogicalModel logicalModel,
      String expression,
      CompiledExpression compiledExpression
  ) {
    Entity entity = logicalModel.getEntity();
    CalculatedEntityBuilder entityBuilder = CalculatedEntity.assureCalculatedBuilder(entity).setName(entityName);

    LogicalField logicalField =
        CalculatedField.builder()
            .setContainsNulls(false)
            .setCalculationType(CalculationType.materialize)
            .setCompiledExpression(compiledExpression)
            .setDatatype(BasicType.Int.loomTypeStr)
            .setExpression(expression)
            .setLookupFields(entity.getFields())
            .setName(name)
            .setFieldId(name)
            .build();

    SystemField logicalSystemField =
        new SystemField(SystemUse.tempOperation, logicalField, "Temp Join Field", null);

    entityBuilder.addField(name, logicalSystemField);

    return new LogicalModel(entityBuilder.build());
  }
}
