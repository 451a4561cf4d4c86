/*
 * Builds the pieces that entity transformations share: compiled field descriptions, calculated
 * fields, expression contexts and the sort order an entity inherits. buildFieldInfos compiles
 * name-to-expression pairs against an entity's current fields, using an ExpressionContext from
 * createContext. createFields then turns the resulting FieldInfo list into calculated fields tied
 * to one node id. createContext relies on createTypeProviderFromFields and
 * createTypeEnvironmentFromFields to expose the existing fields' names, types and collations to
 * the compiler. findOrder walks the chain of underlying entities to recover a sort order.
 */
package com.vallalor.loom.lang.interactionOps;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedPhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.SortOrder;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helper methods for transforming entities. Has the shared, common logic for creating LogicalFields
 * and building the loom FileFormat objects.
 *
 */
public class EntityTransformHelpers {

  /**
   * Property name paired with the output endpoint's node id in the NodeProperty of every context
   * that createContext builds.
   */
  public static final String INTERACTION_OP_FALSE_PROP = "#InteractionFilter";

  /**
   * Returns one calculated field per FieldInfo, in list order, each materialized at nodeId and
   * evaluated over the entity's fields; an empty list gives an empty result. The data type string
   * comes from the compiled expression's type coerced to a basic type, and every field is marked
   * as possibly containing nulls.
   */
  public static ImmutableList<LogicalField> createFields(
      Entity entity, String nodeId, List<FieldInfo> fieldInfos) {
    ImmutableList.Builder<LogicalField> retVal = ImmutableList.builder();
    for (FieldInfo fieldInfo : fieldInfos) {
      CompiledExpression expression = fieldInfo.compiledExpression;
      String dataType = expression.getType().coerceToBasicType().loomTypeStr;
      // Keep the original ordinal and node id of the existing field with the same name
      LogicalField logicalField = entity.getFields().get(fieldInfo.fieldName);

      // In case of derived logicalFields
      if (logicalField == null) {
        // Reached only when no field has the new name. originalFieldName is set only through
        // FieldInfo's five-argument constructor and is null otherwise.
        logicalField = entity.getFields().get(fieldInfo.originalFieldName);
      }

      // With no match under either name, the ordinal and node id fall back to the UNDEFINED
      // constants; a brand-new column named after no existing field gets UNDEFINED_ORDINAL.
      int originalOrdinal =
          logicalField != null ? logicalField.getOriginalOrdinal() : LogicalField.UNDEFINED_ORDINAL;
      String originalNodeId =
          logicalField != null ? logicalField.getOriginalNodeId() : LogicalField.UNDEFINED_NODEID;
      String fieldId = fieldInfo.fieldType.fieldId;
      CalculatedField calculatedField =
          CalculatedField.builder()
              .setNodeId(nodeId)
              .setCalculationType(CalculationType.materialize)
              .setCompiledExpression(fieldInfo.compiledExpression)
              .setExpression(fieldInfo.expression)
              .setFieldId(fieldId)
              .setLookupFields(entity.getFields())
              .setDatatype(dataType)
              .setName(fieldInfo.fieldName)
              .setSemanticRole(fieldInfo.fieldType.semanticRole)
              .setContainsNulls(true)
              .setOriginalOrdinal(originalOrdinal)
              .setOriginalNodeId(originalNodeId)
              .setErrorField(fieldInfo.fieldType.getHasError())
              .build();
      retVal.add(calculatedField);
    }
    return retVal.build();
  }

  /**
   * Compiles every entry of nameToExpressionMap against the original entity's fields, in the map's
   * iteration order, and pairs each with a FieldType for the output endpoint. The context is built
   * once from the original, so an expression can refer only to existing fields, not to another
   * field named in the same map. A compile failure throws, and no partial list is returned.
   * nameToSemanticRoleMap may be null or may lack a name; the field then keeps whatever role the
   * FieldType constructor gives it.
   */
  public static List<FieldInfo> buildFieldInfos(
      OutputEndpoint outputEndpoint,
      Entity original,
      ExpressionCompiler fedExprCompiler,
      Map<String, String> nameToExpressionMap,
      Map<String, SemanticRole> nameToSemanticRoleMap)
      throws ConflictingExpressionType, ConflictingParameterTypes, ExpressionError {
    // Built with ExpressionType.Any, whereas addFilter and addSort ask for ExpressionType.Scalar.
    ExpressionContext expressionContext =
        createContext(outputEndpoint, original, ExpressionType.Any);
    int index = 0;

    ImmutableList.Builder<FieldInfo> retVal = ImmutableList.builder();
    for (Map.Entry<String, String> entry : nameToExpressionMap.entrySet()) {
      String fieldName = entry.getKey();
      String fieldExpression = entry.getValue();
      CompiledExpression logicalExp =
          fedExprCompiler.compileExpression(fieldExpression, expressionContext);
      SemanticRole semanticRole =
          nameToSemanticRoleMap == null ? null : nameToSemanticRoleMap.get(fieldName);
      // The type is taken from the compiled expression, so the new field's type follows what the
      // expression evaluates to.
      FieldType fieldType = new FieldType(fieldName, logicalExp.getType(), null, outputEndpoint);
      if (semanticRole != null) {
        fieldType = fieldType.toBuilder().setSemanticRole(semanticRole).build();
      }

      FieldInfo fieldInfo = new FieldInfo(fieldName, fieldType, fieldExpression, logicalExp);
      retVal.add(fieldInfo);
      index++;
    }
    return retVal.build();
  }

  /**
   * Overload that makes all of the entity's current fields the compiler's environment.
   */
  protected static ExpressionContext createContext(
      OutputEndpoint outputEndpoint, Entity original, ExpressionType expressionType) {
    return createContext(outputEndpoint, original.getFields().values(), expressionType);
  }

  /**
   * Each call makes a fresh, empty error list and a fresh type provider, so contexts built for
   * different transformations share no state.
   */
  protected static ExpressionContext createContext(
      OutputEndpoint outputEndpoint,
      Collection<LogicalField> fields,
      ExpressionType expressionType) {
    NodeProperty nodeProperty = new NodeProperty(outputEndpoint.nodeId, INTERACTION_OP_FALSE_PROP);
    EnvironmentTypeProvider typeProvider =
        createTypeProviderFromFields(fields, outputEndpoint);
    List<NodePropertyError> errors = new ArrayList<>();

    ExpressionContext expressionContext =
        new ExpressionContext(nodeProperty, typeProvider, expressionType, errors);
    return expressionContext;
  }

  protected static EnvironmentTypeProvider createTypeProviderFromFields(
      Collection<LogicalField> fields,
      OutputEndpoint outputEndpoint) {
    TypeEnvironment typeEnvironment = createTypeEnvironmentFromFields(fields, outputEndpoint);
    return new ClosedOperationTypeProvider(outputEndpoint, typeEnvironment);
  }

  /**
   * Create TypeEnvironment from fields
   */
  @VisibleForTesting
  public static TypeEnvironment createTypeEnvironmentFromFields(
      Collection<LogicalField> fields,
      OutputEndpoint outputEndpoint) {
    TypeEnvironment typeEnvironment =  new TypeEnvironment(false);
    // Each field contributes one FieldType carrying its name, collation, field id and type
    // restrictions parsed from its loom type string; the source info records the endpoint's node
    // id.
    for (LogicalField field : fields) {
      SourceInfo sourceInfo = new InteractionOpSourceInfo(outputEndpoint.nodeId);
      TypeRestrictions typeRestrictions =
          TypeRestrictions.fromLoomType(field.getDatatype(), sourceInfo);
      FieldType fieldType =
          new FieldType(
              field.getName(),
              field.getCollation(),
              typeRestrictions,
              null,
              outputEndpoint,
              field.getFieldId());
      typeEnvironment.addNewType(fieldType);
    }
    return typeEnvironment;
  }

  /**
   * Follows calculation and materialization links back to the nearest calculated entity that
   * carries a sort order. Example: a MaterializedPhysicalEntity wraps a MaterializedEntity whose
   * previous entity is a CalculatedEntity with a sort order; that order is returned after three
   * steps. A calculated entity with an aggregation, or any other entity type, ends the search with
   * null.
   */
  public static List<SortOrder> findOrder(Entity entity) {
    if (entity instanceof CalculatedEntity) {
      CalculatedEntity calculatedEntity = (CalculatedEntity) entity;
      if (calculatedEntity.getSortOrder() != null) {
        // This will have the sort order because it was previously materialized
        return calculatedEntity.getSortOrder();
      } else if (calculatedEntity.getAggregation() != null) {
        // Already grouped, can't rearrange columns
        return null;
      } else {
        // Neither sorted nor aggregated, so any order lies further down the chain.
        return findOrder(calculatedEntity.getUnderlyingEntity());
      }
    } else if (entity instanceof MaterializedEntity) {
      MaterializedEntity materializedEntity = (MaterializedEntity) entity;
      return findOrder(materializedEntity.getPrevious());
    } else if (entity instanceof MaterializedPhysicalEntity) {
      MaterializedPhysicalEntity materializedPhysicalEntity = (MaterializedPhysicalEntity) entity;
      return findOrder(materializedPhysicalEntity.getEntityThatGotMaterialized());
    } else {
      return null;
    }
  }
}
