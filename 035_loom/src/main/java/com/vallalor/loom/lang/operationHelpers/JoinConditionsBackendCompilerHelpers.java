/*
 * Builds the joined entity for a join node from the "Left" and "Right" models and a list of
 * compiled conditions. A condition side that is a plain identifier is used directly by field name.
 * Any other expression becomes an inline temporary calculated field, with a random name, on that
 * side's entity. Each condition then pairs the two field names. The left entity is the base and
 * the right entity is the join target. After the join, the temporary fields and HWM fields are
 * stripped, and an empty join is limited to zero rows.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JoinConditionsBackendCompilerHelpers {
  public static Entity createJoinedEntity(
      String nodeId,
      JoinType joinType,
      List<CompiledJoinCondition> joinConditions,
      LogicalModelNamespace logicalModelNamespace,
      TypeEnvironment outputTypes,
      boolean shouldAddPreJoinNameTag,
      boolean isEmptyJoin,
      ImmutableMap<String, String> renamesFromFeCompile
  ) {
    Entity originalLeftModel = logicalModelNamespace.get("Left").getEntity();
    Entity originalRightModel = logicalModelNamespace.get("Right").getEntity();

    List<Relationship.Condition> conditions = new ArrayList<>();

    List<CalculatedField> fieldsToAddToLeft = new ArrayList<>();
    List<CalculatedField> fieldsToAddToRight = new ArrayList<>();
    // Each compiled condition yields exactly one Relationship.Condition, in list order. An empty
    // list produces a relationship with no conditions.
    for (CompiledJoinCondition compiledJoinCondition : joinConditions) {
      String leftFieldName =
          calcFieldName(
              nodeId, originalLeftModel, compiledJoinCondition.leftExpression, compiledJoinCondition.compiledLeftExpression, fieldsToAddToLeft);
      String rightFieldName =
          calcFieldName(
              nodeId, originalRightModel, compiledJoinCondition.rightExpression, compiledJoinCondition.compiledRightExpression, fieldsToAddToRight);
      Relationship.Condition condition = new Relationship.Condition(
          leftFieldName, rightFieldName, compiledJoinCondition.conditionType);
      conditions.add(condition);
    }

    Entity newLeftModel = addTempFields(originalLeftModel, fieldsToAddToLeft);
    Entity newRightModel = addTempFields(originalRightModel, fieldsToAddToRight);

    Relationship relationship = new Relationship(newRightModel, ImmutableList.copyOf(conditions));
    Join join = new Join(relationship, joinType);

    JoinedEntity joinedEntity =
        JoinedEntity.builder(newLeftModel)
            .addJoin(join, nodeId, outputTypes, renamesFromFeCompile, shouldAddPreJoinNameTag)
            .addAssociatedNodeId(nodeId)
            .build();

    // The temporary fields exist only to give the join its keys, so they are removed from the
    // output once the join has been built.
    Entity returnEntity = removeTempFields(joinedEntity, fieldsToAddToLeft, fieldsToAddToRight);

    // The entity keeps its fields and join, but a row limit of 0 makes it produce no rows.
    if (isEmptyJoin) {
      // limit the result to zero rows
      returnEntity = returnEntity.toBuilder().setRowLimit(0L).build();
    }

    return returnEntity;
  }

  /**
   * For an identifier, the existing field name is returned and nothing is added. Otherwise a fresh
   * name "LeftJoinField-" plus a random UUID is generated, on either side. The datatype is taken
   * from the expression type coerced to a basic type. The new inline, nullable field is appended
   * to fieldsToAdd for addTempFields.
   */
  private static String calcFieldName(
      String nodeId, Entity entity, String expressionString, CompiledExpression expression, List<CalculatedField> fieldsToAdd) {
    String fieldName;
    if (expression instanceof CompiledIdentifierExpression) {
      CompiledIdentifierExpression identifierExpression = (CompiledIdentifierExpression) expression;
      fieldName = LogicalField.expressionToName(identifierExpression.getIdentifier());
    } else {
      fieldName = "LeftJoinField-" + UUID.randomUUID().toString();
      String dataType = expression.getType().coerceToBasicType().loomTypeStr;

      CalculatedField newField = CalculatedField.builder()
          .setNodeId(nodeId)
          .setCalculationType(CalculationType.inline)
          .setCompiledExpression(expression)
          .setExpression(expressionString)
          .setLookupFields(entity.getFields())
          .setDatatype(dataType)
          .setContainsNulls(true)
          .setName(fieldName)
          .setFieldId(fieldName)
          .build();
      fieldsToAdd.add(newField);
    }

    return fieldName;
  }

  private static Entity addTempFields(Entity entity, List<CalculatedField> fieldsToAdd) {
    // With no temporary fields, the entity is returned unchanged rather than being converted to a
    // calculated entity.
    if (fieldsToAdd.isEmpty()) {
      return entity;
    }

    CalculatedEntityBuilder builder = CalculatedEntity.assureCalculatedBuilder(entity);
    for (CalculatedField field : fieldsToAdd) {
      builder.addField(field.getName(), field);
    }

    return builder.build();
  }

  /**
   * Both branches strip HWM fields. When temporary fields were added, a calculated builder over
   * the joined entity removes each of them by name.
   */
  private static Entity removeTempFields(JoinedEntity entity, List<CalculatedField> addedFieldsLeft, List<CalculatedField> addedFieldsRight) {
    if (addedFieldsLeft.isEmpty() && addedFieldsRight.isEmpty()) {
      return SystemUseUtils.stripHwmFields(entity);
    }

    // drop the temporary join fields from the joined entity
    CalculatedEntityBuilder builder = CalculatedEntity.builder(entity);
    SystemUseUtils.stripHwmFields(entity, builder);

    for (CalculatedField calculatedField : addedFieldsLeft) {
      builder.removeField(calculatedField.getName());
    }
    for (CalculatedField calculatedField : addedFieldsRight) {
      builder.removeField(calculatedField.getName());
    }
    return builder.build();
  }
}
