/*
 * Compiles a node that names a list of input columns into one FieldInfo per column, resolved
 * against the input types. feCompile walks the column names in order. For each one it builds a
 * name-as-expression description and hands it to computeFieldInfo. computeFieldInfo compiles that
 * expression and derives a new field type from the input column's type, tied to this node's
 * endpoint. refine, refineNodeProperties and beCompile return false or their inputs unchanged, so
 * the collected FieldInfos reach callers only through InternalStructure's getters.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.FieldExpressionInfo;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2021_2_1.GetFullDomainAnalysis;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.interactionOps.FieldInfo;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

@Immutable
public class GetFullDomainAnalysisCompiler extends OneInOneOutNodeCompiler<GetFullDomainAnalysisCompiler.InternalStructure> {
    /**
     * Property path reported when the node lists no column names.
     */
    private static final String COLUMN_NAME_PROP_PATH = "/columnName";
    /**
     * Property path for expression errors; computeFieldInfo formats it only with index 0, so
     * errors from every column point at "/groupByFields/0".
     */
    private static final String GROUP_BY_FIELD_PROPERTY_TEMPLATE = "/groupByFields/%d";

    private final ExpressionCompiler fedExprCompiler;

    /**
     * Frontend result: the per-column FieldInfos in column order, plus the endpoint they were
     * typed against.
     */
    public static class InternalStructure {
        final List<FieldInfo> fieldInfos;
        final OutputEndpoint endpoint;

        public InternalStructure(List<FieldInfo> fieldInfos, OutputEndpoint endpoint) {
            this.fieldInfos = fieldInfos;
            this.endpoint = endpoint;
        }

        public List<FieldInfo> getFieldInfos() {
            return fieldInfos;
        }

        public OutputEndpoint getEndpoint() {
            return endpoint;
        }
    }

    public GetFullDomainAnalysisCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Registers create for GetFullDomainAnalysis, so the registry builds this compiler for those
     * nodes.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(GetFullDomainAnalysis.class, GetFullDomainAnalysisCompiler::create);
    }

    /**
     * Only the expression compiler is used; the other arguments are ignored.
     */
    public static GetFullDomainAnalysisCompiler create(Node node,
                                                       ExpressionCompiler fedExprCompiler,
                                                       ConnectionMetadataProvider connectionMetadataProvider,
                                                       DisplayProps displayProps,
                                                       Optional<Authentication> authentication) {
        return new GetFullDomainAnalysisCompiler(fedExprCompiler);
    }

    /**
     * Example: for column "Region", fieldName and originalColumnName resolve to "Region" and the
     * expression to its expression form; the returned FieldInfo is named "Region" with a type
     * built from the input's "Region" type.
     */
    private FieldInfo computeFieldInfo(FieldExpressionInfo fieldExpressionInfo,
                                       ParameterScope parameterScope,
                                       String nodeId,
                                       EnvironmentTypeProvider provider,
                                       OutputEndpoint endpoint,
                                       List<NodePropertyError> errors,
                                       TypeEnvironment inputTypeEnv) throws LangUserException {
        String fieldName = fieldExpressionInfo.columnName.getValue(parameterScope);
        String fieldExpression = fieldExpressionInfo.expression.getValue(parameterScope);
        String originalColumnName = fieldExpressionInfo.originalFieldName.getValue(parameterScope);

        NodeProperty nodeProperty = new NodeProperty(nodeId, String.format(GROUP_BY_FIELD_PROPERTY_TEMPLATE, 0));
        // Expression errors are gathered in a local list and then appended to the shared errors
        // list.
        List<NodePropertyError> expressionErrors = new ArrayList<>();
        // Compiled as a scalar expression against the provider, with the fixed node property above
        // as its location.
        CompiledExpression logicalExp = fedExprCompiler.compileExpression(fieldExpression, nodeProperty, provider, ExpressionType.Scalar, expressionErrors);
        errors.addAll(expressionErrors);

        // The new type takes collation, type restrictions, field id and the generated flag from
        // the input column, adds this node's endpoint, and passes the input type both directly and
        // as the only element of a one-item list.
        FieldType inputType = inputTypeEnv.getType(originalColumnName);
        FieldType fieldType = new FieldType(fieldName,
                originalColumnName,
                inputType.collation,
                inputType.typeRestrictions,
                inputType,
                endpoint,
                inputType.fieldId,
                Collections.singletonList(inputType),
                inputType.isGenerated);

        return new FieldInfo(fieldName, fieldType, fieldExpression, logicalExp, originalColumnName);
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope,
                                          TypeEnvironment inputTypeEnv,
                                          TypeEnvironment outputTypeEnv,
                                          NodeChangeInfo nodeChangeInfo,
                                          List<NodePropertyError> errors,
                                          Node node,
                                          Path docPath) throws LoomException {
        // The cast relies on register routing only GetFullDomainAnalysis nodes here.
        GetFullDomainAnalysis getFullDomainAnalysis = (GetFullDomainAnalysis) node;

        LinkedList<FieldInfo> fieldInfos = new LinkedList<>();

        OutputEndpoint endpoint = OutputEndpoint.of(getFullDomainAnalysis.getId(), "Default");

        List<StringParameter> columnNames = getFullDomainAnalysis.getColumnNames();

        // A null or empty column list records one missing-property error, and the node returns an
        // empty field list rather than failing.
        if (columnNames == null || columnNames.isEmpty()) {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(2141710340), COLUMN_NAME_PROP_PATH, node.getId()));
        } else {
            for (StringParameter columnName : columnNames) {
                String columnNameValue = columnName.getValue(parameterScope);

                // Wraps the column parameter, passed twice, together with a new parameter holding
                // the resolved column name converted by LogicalField.nameToExpression.
                FieldExpressionInfo fieldExpressionInfo = new FieldExpressionInfo(columnName, new StringParameter(LogicalField.nameToExpression(columnNameValue)), columnName);
                // A new type provider is built for each column, and addLast keeps the FieldInfos
                // in the same order as the columns.
                fieldInfos.addLast(computeFieldInfo(fieldExpressionInfo,
                        parameterScope,
                        getFullDomainAnalysis.getId(),
                        createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint),
                        endpoint,
                        errors,
                        inputTypeEnv));
            }
        }

        return new InternalStructure(fieldInfos, endpoint);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo, List<NodePropertyError> errors) throws LoomException {
        // Reports false without changing anything.
        return false;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModel, TypeEnvironment outputTypeEnv, InternalStructure internalResults) throws LoomException {
        // Returns the incoming logical model unchanged, so this node adds nothing to the backend
        // model.
        return logicalModel;
    }
}
