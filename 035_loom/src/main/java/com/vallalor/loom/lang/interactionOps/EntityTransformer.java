/*
 * Applies a single interaction operation to a logical entity and returns a new entity: a filter,
 * an added column, a column selection, a sort, a group-by aggregation, a union, or a type cast of
 * one column. Most operations compile user expressions against the input entity's current fields,
 * through EntityTransformHelpers or a direct compiler call. The results become calculated fields
 * or filter and sort objects tagged with the output endpoint's node id, which then extend a
 * CalculatedEntity builder seeded from the input. addUnion and canApplyTypeCast use no compiler.
 * The class holds no fields, so nothing carries over between calls.
 */
package com.vallalor.loom.lang.interactionOps;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.AqlCollationUtils;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.logicalmodel.Aggregation;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityHelpers;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.GroupByAggregation;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MappedField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.api.logicalmodel.SortOrder;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.utils.DataTypeCastUtils;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Transforms a logical entity to a calculated entity, where each filter, aggregations, etc. is
 * individually materialized.
 *
 */
public class EntityTransformer {
  /**
   * Compiles the filter in a Scalar context over the original's fields and adds it as one more
   * UserFilter on a calculated entity built from the original. For an InteractionAndFilter the
   * stored expression text stays null and only the compiled form is kept. Compilation errors
   * propagate before any entity is built.
   */
  public static CalculatedEntity addFilter(
      OutputEndpoint outputEndpoint,
      Entity original,
      InteractionFilter interactionFilter,
      ExpressionCompiler fedExprCompiler)
      throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType,
          ExpressionError {
    ExpressionContext expressionContext =
        EntityTransformHelpers.createContext(outputEndpoint, original, ExpressionType.Scalar);

    // Only an expression filter carries its expression text
    String expression = null;
    if (interactionFilter instanceof InteractionExpressionFilter) {
      expression = ((InteractionExpressionFilter) interactionFilter).expression;
    }

    CompiledExpression compiledFilterExpression =
        interactionFilter.calcExpression(fedExprCompiler, expressionContext);
    UserFilter newFilter =
        new UserFilter(
            outputEndpoint.nodeId, compiledFilterExpression, expression, original.getFields());

    // The result gets a fixed entity name whatever the original was called.
    CalculatedEntity retVal =
        CalculatedEntity.builder(original).addFilter(newFilter).setName("TempHackEntity").build();
    return retVal;
  }

  /**
   * Compiles one expression into a calculated column and adds it to the original. The single-entry
   * maps make buildFieldInfos and createFields each return exactly one element, so get(0) below is
   * that column. If columnName already exists, createFields gives the new field that field's
   * original ordinal and node id.
   */
  public static Entity addColumn(
      OutputEndpoint outputEndpoint,
      Entity original,
      String columnName,
      String expression,
      ExpressionCompiler fedExprCompiler,
      SemanticRole semanticRole)
      throws ConflictingParameterTypes, ConflictingExpressionType, ExpressionError {
    List<FieldInfo> fields =
        EntityTransformHelpers.buildFieldInfos(
            outputEndpoint,
            original,
            fedExprCompiler,
            ImmutableMap.of(columnName, expression),
            semanticRole == null ? null : ImmutableMap.of(columnName, semanticRole));
    List<LogicalField> fieldList =
        EntityTransformHelpers.createFields(original, outputEndpoint.nodeId, fields);
    LogicalField field = fieldList.get(0);
    CalculatedEntityBuilder builder = CalculatedEntityHelpers.toCalculatedEntityBuilder(original);
    return builder.addField(columnName, field).build();
  }

  public static Entity selectColumns(
      OutputEndpoint outputEndpoint,
      Entity original,
      List<String> columnNames,
      ExpressionCompiler fedExprCompiler)
      throws ConflictingParameterTypes, ConflictingExpressionType, ExpressionError {
    // Asserts run only with assertions enabled; otherwise an empty list leads to an empty field
    // map passed to setFields.
    assert (columnNames.size() != 0);

    ImmutableMap<String, LogicalField> fields = original.getFields();

    // Create the map from field name to its expression
    Map<String, String> fieldExpressionMap = new HashMap<>();
    // Each selected field becomes an identity expression that names the field itself, so the value
    // is kept but rebuilt as a calculated field. A name listed twice collapses into one map entry.
    // With assertions disabled, an unknown name makes field null and getName throws
    // NullPointerException.
    for (String fieldName : columnNames) {
      LogicalField field = fields.get(fieldName);
      assert (field != null);
      String filedName = field.getName();
      String fieldNameExpression = LogicalField.nameToExpression(filedName);
      fieldExpressionMap.put(filedName, fieldNameExpression);
    }

    // Create the field info for the new fields as per the map.
    // The new fields keep the originalOrdinal and originalNodeId of their original field
    List<FieldInfo> fieldsInfo =
        EntityTransformHelpers.buildFieldInfos(
            outputEndpoint, original, fedExprCompiler, fieldExpressionMap, null);

    List<LogicalField> fieldList =
        EntityTransformHelpers.createFields(original, outputEndpoint.nodeId, fieldsInfo);

    // convert to map to pass to the CalculatedEntityBuilder.setFields
    Map<String, LogicalField> newFields = new HashMap<>();
    // Only the selected names go into this map, which is then handed to setFields.
    for (LogicalField field : fieldList) {
      newFields.put(field.getName(), field);
    }

    // entity with the new fields
    CalculatedEntity retEntity =
        CalculatedEntity.assureCalculatedBuilder(original).setFields(newFields).build();
    return retEntity;
  }

  /**
   * Starts a calculated entity from the original with a fixed name and delegates to the builder
   * overload.
   */
  public static Entity addSort(
      OutputEndpoint outputEndpoint,
      Entity original,
      List<InteractionSort> interactionSorts,
      ExpressionCompiler fedExprCompiler)
      throws ConflictingExpressionType, ConflictingParameterTypes, ExpressionError {
    // The entity name is hardcoded.
    CalculatedEntityBuilder retVal =
        CalculatedEntity.builder(original).setName("TempHackEntity");
    return addSort(outputEndpoint, retVal, interactionSorts, fedExprCompiler).build();
  }

  /**
   * Compiles each sort in a Scalar context over the builder's current fields, which
   * assureFieldsImmutable supplies as an ImmutableMap. The resulting list, in the given order, is
   * set as the builder's sort order. A compile failure throws before setSortOrder is reached.
   */
  public static CalculatedEntityBuilder addSort(
      OutputEndpoint outputEndpoint,
      CalculatedEntityBuilder builder,
      List<InteractionSort> interactionSorts,
      ExpressionCompiler fedExprCompiler)
      throws ConflictingExpressionType, ConflictingParameterTypes, ExpressionError {
    ImmutableMap<String, LogicalField> initialFields = builder.assureFieldsImmutable();
    ExpressionContext expressionContext =
        EntityTransformHelpers.createContext(
            outputEndpoint, initialFields.values(), ExpressionType.Scalar);

    List<SortOrder> sortOrder = new ArrayList<>();
    for (InteractionSort interactionSort : interactionSorts) {
      CompiledExpression compiledFilterExpression =
          interactionSort.calcExpression(fedExprCompiler, expressionContext);
      String sortExpression;
      // A sort on a plain column keeps that column's identifier as its key. Any other expression,
      // such as the sum of two columns, gets a random UUID as its name, so the key differs on
      // every call.
      if (compiledFilterExpression instanceof CompiledIdentifierExpression) {
        sortExpression = ((CompiledIdentifierExpression) compiledFilterExpression).getIdentifier();
      } else {
        String fieldName = UUID.randomUUID().toString();
        sortExpression = LogicalField.nameToExpression(fieldName);
      }
      sortOrder.add(new SortOrder(sortExpression, compiledFilterExpression, interactionSort.ascending));
    }
    return builder.setSortOrder(sortOrder);
  }

  /**
   * Turns already-compiled measure and dimension infos into calculated fields at nodeId and wraps
   * them in a GroupByAggregation, measures first, which createAgg applies on top of the entity.
   * Fields whose names match input fields keep those fields' ordinals and node ids.
   */
  public static Entity addAggregation(
      Entity entity, String nodeId, List<FieldInfo> dimensionFieldInfo,
      List<FieldInfo> measureFieldInfo) {
    ImmutableList<LogicalField> measures = EntityTransformHelpers
        .createFields(entity, nodeId, measureFieldInfo);
    ImmutableList<LogicalField> dimensions = EntityTransformHelpers
        .createFields(entity, nodeId, dimensionFieldInfo);

    Aggregation aggregation = new GroupByAggregation(
        measures,
        dimensions
    );
    return CalculatedEntity.createAgg(entity, aggregation, nodeId);
  }

  /**
   * Handles both Aggregating/Grouping
   *
   * @param outputEndpoint Output endpoint used for building the FieldInfo
   * @param entity entity to be aggregated.
   * @param fedExprCompiler Compiler used for building the expressions (measures/dimensions)
   * @param dimensionExpressionMap Map of dimension name to dimension expression.
   * @param measureExpressionMap Map of measure name to measure expression.
   * @return The new entity.
   */
  public static Entity addAggregation(
      OutputEndpoint outputEndpoint,
      Entity entity,
      ExpressionCompiler fedExprCompiler,
      Map<String, String> dimensionExpressionMap,
      Map<String, String> measureExpressionMap
  ) throws ConflictingParameterTypes, ConflictingExpressionType, ExpressionError {
    // Measures and dimensions are compiled separately but both against the pre-aggregation fields,
    // so a measure cannot refer to a dimension's new name. A failing measure throws before any
    // dimension is compiled.
    List<FieldInfo> measures = EntityTransformHelpers.buildFieldInfos(
        outputEndpoint, entity, fedExprCompiler, measureExpressionMap, null);
    List<FieldInfo> dimensions = EntityTransformHelpers.buildFieldInfos(
        outputEndpoint, entity, fedExprCompiler, dimensionExpressionMap, null);
    // Arguments follow the overload's dimensions-then-measures order.
    return addAggregation(entity, outputEndpoint.nodeId, dimensions, measures);
  }

  /**
   * Builds a union named InteractionUnion over the entities in argument order, with output fields
   * copied from the first entity only. With no arguments, entities[0] throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Entity addUnion(OutputEndpoint outputEndpoint, Entity... entities)
      throws ConflictingParameterTypes, ConflictingExpressionType {
    UnionEntityBuilder entityBuilder = UnionEntity.builder("InteractionUnion");
    for (Entity entity : entities) {
      entityBuilder.addEntity(entity);
    }

    // Add the output fields of the first entity.
    for (Map.Entry<String, LogicalField> fieldEntry : entities[0].getFields().entrySet()) {
      entityBuilder.addOutputField(fieldEntry.getValue());
    }

    return entityBuilder.build();
  }
  /**
   * Calculated, physical and opaque fields can take a cast, and a mapped field answers for the
   * field it maps to; null and any other kind cannot. Example: a MappedField over another
   * MappedField over a PhysicalField returns true after two recursive calls.
   */
  public static boolean canApplyTypeCast(LogicalField field) {
    if (field == null) {
      return false;
    }
    if (field instanceof CalculatedField) {
      return true;
    }
    if (field instanceof PhysicalField) {
      return true;
    }
    if (field instanceof OpaqueField) {
      return true;
    }
    if (field instanceof MappedField) {
      return canApplyTypeCast(((MappedField)field).getActualField());
    }
    return false;
  }

  /// For the column specified by <see cref="columnName"/> in the <see cref="original"/> entity, a
  /// calculated entity is created with a field of the same name of type <see cref="newType"/>.
  /// The value of the field is the column's value cast to <see cref="newType"/>, plus a binary
  /// collation cast if <see cref="newType"/> is string. If the column can't be cast, the original
  /// entity is returned.
  public static Entity addTypeCastToColumn(
      OutputEndpoint outputEndpoint, Entity original, String columnName, String newType, ExpressionCompiler fedExprCompiler) throws ExpressionError {
    // A missing column gives null here, which canApplyTypeCast rejects, so the original entity
    // comes back unchanged.
    LogicalField baseField = original.getFields().get(columnName);
    if (!canApplyTypeCast(baseField))
    {
      return original;
    }
    // The cast text is built from the column name and the target type, then compiled over the
    // original's fields in an Any context.
    String castExpression = DataTypeCastUtils.getCastExpression(columnName, newType);
    ExpressionContext expressionContext =
    EntityTransformHelpers.createContext(outputEndpoint, original, ExpressionType.Any);
    CompiledExpression compiledExpression = fedExprCompiler.compileExpression(castExpression, expressionContext);
    // The collation cast is added to the compiled form only; the expression text stored below
    // stays the plain cast.
    if (newType.equals("string"))
    {
      compiledExpression = AqlCollationUtils.wrapExpressionInCollationCast(compiledExpression, "binary");
    }

    // Keep the original ordinal and node id of the base field
    int originalOrdinal = baseField.getOriginalOrdinal();
    String originalNodeId = baseField.getOriginalNodeId();
    // The field reuses columnName, so the cast version is added under the same name as the column
    // it reads. Its datatype is set from newType directly, not from the compiled type.
    CalculatedField newField = CalculatedField.builder()
        .setNodeId(outputEndpoint.nodeId)
        .setCalculationType(CalculationType.materialize)
        .setCompiledExpression(compiledExpression)
        .setExpression(castExpression)
        .setLookupFields(original.getFields())
        .setDatatype(newType)
        .setName(columnName)
        .setContainsNulls(true)
        .setOriginalOrdinal(originalOrdinal)
        .setOriginalNodeId(originalNodeId)
        .build();
    CalculatedEntityBuilder builder = CalculatedEntityHelpers.toCalculatedEntityBuilder(original);
    return builder.addField(columnName, newField).build();
  }
}
