/*
 * Compiles add-column nodes, and duplicate-column nodes too, into a materialized calculated field.
 * It extends CalculatedColumnCompiler and supplies only the field builder. The compiled
 * expression, once coerced out of an unknown literal type, sets the data type, and the output type
 * environment supplies the field id. An input field with the same name passes on its semantic
 * role.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.AddColumn;
import com.vallalor.loom.doc.fileformat.v2019_2_3.DuplicateColumn;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

@Immutable
public class AddColumnCompiler extends CalculatedColumnCompiler {
  /**
   * The counter is static, so every instance and every build in the process share it, and nothing
   * here resets it.
   */
  private static int nextCalculatedFieldOrdinal = 1; // Loom original ordinals are based on 1.

  public AddColumnCompiler(ExpressionCompiler fedExprCompiler) {
    super(fedExprCompiler);
  }

  /**
   * For both the "Duplicate column" and "Calculated Field" nodes, we can reuse this "AddColumn"
   * node as the underlying one which does the work.
   */
  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    // Both node types map to the same factory, which builds a compiler for the given arguments.
    return ImmutableMap.of(
        AddColumn.class, AddColumnCompiler::create,
        DuplicateColumn.class, AddColumnCompiler::create);
  }

  public static AddColumnCompiler create(
      Node node,
      ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider,
      DisplayProps displayProps,
      Optional<Authentication> authentication) {
    // Each call gets its own AddColumnCompiler bound to the given fedExprCompiler.
    return new AddColumnCompiler(fedExprCompiler);
  }

  @Override
  protected CalculatedFieldBuilder getCalculatedFieldBuilder(
      LogicalModel logicalModelInput,
      TypeEnvironment outputTypeEnv,
      InternalStructure internalResults) {
    // The coerced expression, not the original one, is stored in the field and also gives its
    // type.
    CompiledExpression compiledLogicalExpression =
        coerceUnknownLiteralExpressionType(internalResults.compiledLogicalExpression);
    TypeRestrictions typeRestrictions = compiledLogicalExpression.getType();
    // The data type string comes from the basic type that the restrictions coerce to.
    String dataType = typeRestrictions.coerceToBasicType().loomTypeStr;
    // The column is expected to be in the output environment already, and the field id of its type
    // becomes the field's id.
    FieldType fieldType = outputTypeEnv.getType(internalResults.columnName);
    // Each builder takes the next ordinal, so three fields built in turn get 1, 2 and 3 in call
    // order. The input entity's fields serve as lookup fields.
    CalculatedFieldBuilder builder =
        CalculatedField.builder()
            .setCompiledExpression(compiledLogicalExpression)
            .setExpression(internalResults.expression)
            .setDatatype(dataType)
            .setFieldId(fieldType.fieldId)
            .setName(internalResults.columnName)
            .setNodeId(internalResults.nodeId)
            .setOriginalOrdinal(getNextCalculatedFieldOrdinal())
            .setErrorField(internalResults.errorField)
            .setContainsNulls(true)
            .setCalculationType(CalculationType.materialize)
            .setLookupFields(logicalModelInput.getEntity().getFields());
    // The field keeps the semantic role of an input field with the same name; when there is no
    // such field, no role is set.
    if (logicalModelInput.getEntity().getFields().get(internalResults.columnName) != null) {
      builder.setSemanticRole(
          logicalModelInput.getEntity().getFields().get(internalResults.columnName)
              .getSemanticRole());
    }
    return builder;
  }

  /**
   * Returns the current value and then increments it, so the first call yields 1 and the next call
   * yields 2.
   */
  private static int getNextCalculatedFieldOrdinal() {
    return nextCalculatedFieldOrdinal++;
  }
}
