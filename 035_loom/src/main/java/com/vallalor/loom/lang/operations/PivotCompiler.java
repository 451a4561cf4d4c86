/*
 * Compiles a Pivot node in two stages. The front end reads the aggregate, pivot and grouping
 * column names and reports any that the input lacks. It adds the grouping columns and one new
 * column per named pivot value to the output types, and stores a ValuesToColumnsExpression in
 * InternalStructure. The back end turns that expression into a PivotEntity over the input entity.
 * When the aggregate or pivot column is missing, no expression is stored and the back end returns
 * its input unchanged.
 */
package com.vallalor.loom.lang.operations;

import com.elverel.server.status.reporting.TableauErrorCode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2018_3_3.Pivot;
import com.vallalor.loom.doc.fileformat.v2018_3_3.PivotFieldValuePair;
import com.vallalor.loom.exceptions.frontend.MissingFieldInPivot;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.ValuesToColumnsExpression;
import com.vallalor.loom.lang.api.logicalmodel.ValuesToColumnsFieldValuePair;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Compiles a Pivot node (rows to columns): the rows are grouped by the grouping columns (all the other input columns
 * but generated ones, such as the source row number, when the node names none), and each new column holds the default aggregation of the aggregate column over the
 * rows whose pivot column has the new column's name as its value. The backend wraps the input in a PivotEntity.
 */
public class PivotCompiler extends OneInOneOutNodeCompiler<PivotCompiler.InternalStructure> {

  /**
   * Compiles the generated aggregation text, such as SUM over the aggregate column, against the
   * input types to find the new columns' type and collation.
   */
  private final ExpressionCompiler fedExprCompiler;

  /**
   * Carries the front-end result to beCompile, where nodeId becomes the pivot entity's associated
   * node and the owner of each new field.
   */
  static class InternalStructure {
    final String nodeId;
    /** Null when the node has errors; the backend then passes its input on. */
    final ValuesToColumnsExpression expression;

    InternalStructure(String nodeId, ValuesToColumnsExpression expression) {
      this.nodeId = nodeId;
      this.expression = expression;
    }
  }

  public PivotCompiler(ExpressionCompiler fedExprCompiler) {
    super(false);
    this.fedExprCompiler = fedExprCompiler;
  }

  /**
   * Lets the operation registry build a PivotCompiler for each Pivot node through create.
   */
  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.of(Pivot.class, PivotCompiler::create);
  }

  /**
   * Uses only the expression compiler; the node, metadata provider, display properties and
   * authentication are not needed here.
   */
  public static PivotCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                     ConnectionMetadataProvider connectionMetadataProvider,
                                     DisplayProps displayProps, Optional<Authentication> authentication) {
    return new PivotCompiler(fedExprCompiler);
  }

  /**
   * An absent parameter gives null, which requiredColumn then reports as a missing field.
   */
  private static String value(StringParameter parameter, ParameterScope parameterScope) {
    return parameter == null ? null : parameter.getValue(parameterScope);
  }

  /** The named input column's type, or null after reporting it missing. */
  private static FieldType requiredColumn(String name, TypeEnvironment inputTypeEnv, String missingFieldType,
                                          String property, List<NodePropertyError> errors) {
    // A null name skips the lookup and counts as missing, so an unset property and an unknown
    // column produce the same error.
    FieldType type = name == null ? null : inputTypeEnv.getType(name);
    if (type == null) {
      errors.add(new MissingFieldInPivot(new TableauErrorCode(-1592743165), missingFieldType, property));
    }
    return type;
  }

  @Override
  protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                        TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                        List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
    Pivot pivot = (Pivot) node;
    OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
    String aggregateColumn = value(pivot.getAggregateColumnName(), parameterScope);
    String pivotColumn = value(pivot.getPivotColumnName(), parameterScope);
    // Both columns are checked before any early return, so when both are missing the node gets two
    // errors, one at each property path.
    FieldType aggregateType = requiredColumn(aggregateColumn, inputTypeEnv, "aggregate", "/aggregateColumnName", errors);
    FieldType pivotType = requiredColumn(pivotColumn, inputTypeEnv, "pivot", "/pivotColumnName", errors);

    List<String> groupbys = new ArrayList<>();
    // Explicit grouping columns are checked one by one, and an error names the index, for example
    // "/pivotGroupingColumns/2". A missing column is reported and left out, and the rest still
    // group.
    if (pivot.getPivotGroupingColumns() != null && !pivot.getPivotGroupingColumns().isEmpty()) {
      for (int i = 0; i < pivot.getPivotGroupingColumns().size(); i++) {
        String column = value(pivot.getPivotGroupingColumns().get(i), parameterScope);
        if (requiredColumn(column, inputTypeEnv, "grouping", "/pivotGroupingColumns/" + i, errors) != null) {
          groupbys.add(column);
        }
      }
    } else {
      // With no explicit grouping, every non-generated input column other than the aggregate and
      // pivot columns groups the rows. If either name is null, equals(null) is false, so no column
      // is excluded for it.
      for (FieldType column : inputTypeEnv.getTypes().values()) {
        if (!column.isGenerated && !column.name.equals(aggregateColumn) && !column.name.equals(pivotColumn)) {
          groupbys.add(column.name);
        }
      }
    }
    // The grouping columns reach the output even when the node has errors, so later nodes still
    // see them. Each name was found in the input types, so getType is not null here.
    for (String column : groupbys) {
      outputTypeEnv.addNewType(inputTypeEnv.getType(column).toBuilderWithLineage().setEndpointIntroduced(endpoint).build());
    }
    // Without an aggregate or pivot column no expression can be built, and the null expression
    // makes beCompile pass its input through.
    if (aggregateType == null || pivotType == null) {
      return new InternalStructure(node.getId(), null);
    }

    // the new columns have the type of the aggregation
    String aggregation = pivot.getDefaultAggregation() == null ? "SUM" : pivot.getDefaultAggregation();
    CompiledExpression aggregate = fedExprCompiler.compileExpression(
        aggregation + "(" + LogicalField.nameToExpression(aggregateColumn) + ")",
        new NodeProperty(node.getId(), "/defaultAggregation"),
        createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint), ExpressionType.Agg, errors);
    // Each new column records the pivot column's basic type, since its name is compared against
    // values of the pivot column.
    String pivotDatatype = pivotType.typeRestrictions.coerceToBasicType().loomTypeStr;
    ImmutableList.Builder<ValuesToColumnsFieldValuePair> newColumns = ImmutableList.builder();
    if (pivot.getNewPivotColumns() != null) {
      for (PivotFieldValuePair newPivotColumn : pivot.getNewPivotColumns()) {
        String column = value(newPivotColumn.getNewColumnName(), parameterScope);
        // The column name serves both as the output field and as the pivot value it collects.
        newColumns.add(new ValuesToColumnsFieldValuePair(pivotDatatype, column, column));
        // A new column takes the aggregate's type and collation, gets a field id built from the
        // node id and its name, and lists the aggregate column as its lineage.
        outputTypeEnv.addNewType(new FieldType(column, aggregate.getCollation(), aggregate.getType(), null, endpoint,
            FieldIdUtils.generateFieldId(node.getId(), column), Collections.singletonList(aggregateType), false));
        nodeChangeInfo.addChangedColumn(column);
      }
    }
    return new InternalStructure(node.getId(), new ValuesToColumnsExpression(aggregation, aggregateColumn,
        pivotColumn, newColumns.build(), ImmutableList.copyOf(groupbys)));
  }

  @Override
  protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
                           List<NodePropertyError> errors) {
    return false;
  }

  @Override
  protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId,
                                                    InternalStructure nodeInfo) {
    // Removes the properties listed in SimpleConnectionMetadataProvider.keysTypes from this node's
    // flow properties.
    return flowNodeProperties.removeProperties(nodeId, SimpleConnectionMetadataProvider.keysTypes);
  }

  /** The grouping fields pass through; each new column is a field of the pivot. */
  @Override
  protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                   InternalStructure internal) {
    // A null expression means feCompile found errors, so the input model is passed on unchanged.
    if (internal.expression == null) {
      return logicalModelInput;
    }
    Entity input = logicalModelInput.getEntity();
    PivotEntityBuilder builder = PivotEntity.builder("Pivot", input)
        .setExpression(internal.expression);
    // Grouping fields are the input entity's own logical fields, looked up by name.
    for (String groupby : internal.expression.getGroupbys()) {
      builder.addOutputField(input.getFields().get(groupby));
    }
    for (ValuesToColumnsFieldValuePair column : internal.expression.getNewColumns()) {
      // The type set in feCompile supplies each new field's basic type, collation, field id and
      // semantic role.
      FieldType type = outputTypeEnv.getType(column.getField());
      builder.addOutputField(new OpaqueField(column.getField(), type.typeRestrictions.coerceToBasicType().loomTypeStr,
          type.collation, true, internal.nodeId, type.fieldId, internal.nodeId, 0, ImmutableMap.of(),
          type.semanticRole));
    }
    builder.addAssociatedNodeId(internal.nodeId);
    return new LogicalModel(builder.build());
  }
}
