/*
 * Compiles nodes that rewrite an existing column with an expression. It reuses the
 * calculated-column compiler's front end and overrides only how the calculated field is built. The
 * new field keeps the existing column's field id, ordinal and semantic role, while its datatype
 * comes from the compiled expression. A column missing from either the input entity or the output
 * type environment yields no builder.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Compiles nodes that rewrite an existing column with an expression (quick calcs, find and
 * replace, ...). Unlike adding a column, the column keeps its field id, position and semantic role;
 * a column that is not in the input is left alone.
 */
@Immutable
public class ModifyColumnCompiler extends CalculatedColumnCompiler {
    public ModifyColumnCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    /**
     * Maps the ModifyColumn document class to create, so nodes of that class are compiled here.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(ModifyColumn.class, ModifyColumnCompiler::create);
    }

    /**
     * Only the expression compiler is used; the node, metadata provider, display props and
     * authentication are ignored.
     */
    public static ModifyColumnCompiler create(
            Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new ModifyColumnCompiler(fedExprCompiler);
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node,
            Path docPath) throws LoomException {
        // Delegates to the shared front end with false and null for its two trailing arguments.
        return doFeCompile(parameterScope, inputTypeEnv, outputTypeEnv, nodeChangeInfo, errors, node, false, null);
    }

    @Override
    protected CalculatedFieldBuilder getCalculatedFieldBuilder(
            LogicalModel logicalModelInput,
            TypeEnvironment outputTypeEnv,
            InternalStructure internalResults) {
        // Looks the column up in the input entity, for its ordinal and semantic role, and in the
        // output types, for its field id.
        LogicalField existing = logicalModelInput.getEntity().getFields().get(internalResults.columnName);
        FieldType fieldType = outputTypeEnv.getType(internalResults.columnName);
        // If either lookup misses, the method returns null and no field builder is produced for
        // the column.
        if (existing == null || fieldType == null) {
            return null;
        }
        // Literals of unknown type are coerced first, so that the expression has a concrete type
        // to turn into a datatype.
        CompiledExpression compiledLogicalExpression =
                coerceUnknownLiteralExpressionType(internalResults.compiledLogicalExpression);
        // The datatype is taken from the expression's type, not from the column's old type, so a
        // rewrite can change the column's type.
        String dataType = compiledLogicalExpression.getType().coerceToBasicType().loomTypeStr;
        return CalculatedField.builder()
                .setCompiledExpression(compiledLogicalExpression)
                .setExpression(internalResults.expression)
                .setDatatype(dataType)
                .setFieldId(fieldType.fieldId)
                .setName(internalResults.columnName)
                .setNodeId(internalResults.nodeId)
                .setOriginalOrdinal(existing.getOriginalOrdinal())
                .setErrorField(internalResults.errorField)
                .setContainsNulls(true)
                .setCalculationType(CalculationType.materialize)
                .setLookupFields(logicalModelInput.getEntity().getFields())
                .setSemanticRole(existing.getSemanticRole());
    }
}
