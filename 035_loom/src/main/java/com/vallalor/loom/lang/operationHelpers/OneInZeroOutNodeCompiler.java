package com.vallalor.loom.lang.operationHelpers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.exceptions.frontend.OutputNodeInvalidFileType;
import com.vallalor.loom.exceptions.frontend.UnsupportedOutputOperationType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.runto.RunToNode;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.api.utils.FieldOrderUtils;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operations.FrontendCompileContext;
import com.vallalor.loom.lang.operations.UnionCompilerUtils;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base compiler for nodes with one input and no outputs, such as output nodes.
 * @param <T> the node-specific compile results
 */
public abstract class OneInZeroOutNodeCompiler<T> extends AbstractNodeCompiler<T> {
    /**
     * Supplies the field order used by beCompile when field ordering is enabled; must be non-null
     * in that case.
     */
    protected DisplayProps displayProps;
    protected boolean fieldOrderingEnabled;
    private static Logger s_logger = LoggerFactory.getLogger(OneInZeroOutNodeCompiler.class);
    public OneInZeroOutNodeCompiler(boolean isOpen, DisplayProps displayProps, boolean fieldOrderingEnabledFlag) {
        // One default-named input and no outputs.
        super(isOpen, DEFAULT_NAME_LIST, ImmutableList.of());
        this.displayProps = displayProps;
        this.fieldOrderingEnabled = fieldOrderingEnabledFlag;
    }

    @Override
    public FrontendResults<T> frontendCompile(
            FrontendCompileContext frontendCompileContext,
            FlowEditSession flowEditSession)
            throws LoomException {

        TypeNamespace inputNamespace = frontendCompileContext.getInputNamespace();
        Node node = frontendCompileContext.getNode();
        Path docPath = frontendCompileContext.getDocPath();
        List<NodePropertyError> errors = frontendCompileContext.getErrors();
        Map<String, NodeProperty> nodeProperties = frontendCompileContext.getNodeProperties().getNodePropertiesForNodeId(node.getId());
        // Resolved once per compile; defaults to FULL when no run-to specifier names this node.
        RunType runType = getOutputNodeRunType(node.getId(), frontendCompileContext.getRunToSpecifiers());

        // Only enforced when assertions are enabled; backendCompile checks the input count
        // unconditionally.
        assert inputNamespace.typeEnvironments.size() == 1;

        TypeEnvironment inputTypeEnv = inputNamespace.getDefault();

        // The output starts as a copy of the input types.
        TypeEnvironment outputTypeEnv = copyTypeEnvironment(inputTypeEnv);

        // Handed to the subclass to fill; this class does not read it afterwards.
        Map<String, FieldType> requiredFieldsMap = new HashMap<>();
        TypeNamespace outputNamespace = new TypeNamespace(inputNamespace.parameterScope, outputTypeEnv);
        T internalResults;
        // Only LoomIOException is caught, so other LoomExceptions propagate. Errors the subclass
        // already added stay in the list, and the fallback results are built against the same
        // list.
        try {
            internalResults =
                    feCompile(inputNamespace.parameterScope, inputTypeEnv, outputTypeEnv, requiredFieldsMap, node, docPath, runType, nodeProperties, errors, frontendCompileContext.getFlowEditSession());
        } catch (LoomIOException e) {
            // Fall back to error results for an invalid output path.
            s_logger.error("Error creating output node internal structure", e);
            internalResults = makeErrorResultsForInvalidPath(errors);
        }

        // The compile context is kept in the results because backendCompile reads the node id from
        // it.
        return new FrontendResults<>(outputNamespace, internalResults, inputNamespace, null,
                frontendCompileContext.getNodeProperties(), frontendCompileContext);
    }

    @Override
    public boolean refineTypes(FrontendResults<T> frontendResults, List<NodePropertyError> errors) throws LoomException {
        TypeEnvironment inputTypeEnv = frontendResults.inputTypes.getDefault();
        // There is no output environment for a zero-output node, so refine always receives null
        // for it.
        return refine(inputTypeEnv, null, errors);
    }

    @Override
    public LogicalModelNamespace backendCompile(
            LogicalModelNamespace logicalModelNamespace,
            FrontendResults<T> frontendResults,
            FlowEditSession session)
            throws LoomException {

        Preconditions.checkArgument(logicalModelNamespace.size() == 1, "Node must have 1 input.");

        T internal = frontendResults.nodeInfo;
        TypeEnvironment outputTypeEnv = frontendResults.outputTypes.getDefault();
        LogicalModel logicalModelIn = logicalModelNamespace.getDefault();

        LogicalModel logicalModelOut = beCompile(logicalModelIn, outputTypeEnv, internal);
        // Applied after beCompile so the federation option is attached to the final model, using
        // this node's properties looked up by its id.
        logicalModelOut = FederationStrategyHandler.withFederationStrategyOption(logicalModelOut,
            frontendResults.nodeProperties.getNodePropertiesForNodeId(frontendResults.context.getNode().getId()));
        return new LogicalModelNamespace(logicalModelOut);
    }

    protected abstract T feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
                                   Map<String, FieldType> requiredFieldsMap, Node node, Path doc_path, RunType runType,
                                   Map<String, NodeProperty> nodeProperties, List<NodePropertyError> fieldErrors,
                                   FlowEditSession flowEditSession) throws LoomException;

    protected abstract boolean refine(TypeEnvironment inputTypeEnv,
                                      TypeEnvironment outputTypeEnv,
                                      List<NodePropertyError> errors) throws LoomException;

    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outTypeEnvs, T nodeSpecificOutputs)
            throws LoomException {

        // Reorder the entity's fields by the display field order when field ordering is enabled.
        Entity curEntity = logicalModelInput.getEntity();
        // A model without an entity is passed through unchanged, and the ordering is skipped.
        if (fieldOrderingEnabled && null != curEntity) {
            curEntity = FieldOrderUtils.orderEntityFields(curEntity, this.displayProps.getFieldOrder());
        }

        return new LogicalModel(curEntity);
    }

    /**
     * Updates the fields of the logical model's entity to reflect the types in the output TypeEnvironment.
     * @param inputEntity The logical model's entity
     * @param typeEnvironment The output type environment for this layer.
     * @param requiresLowercaseFieldNames Checks if we need case insensitive field names or not.
     * @param ignoreMissingDatabaseFields Whether to skip adding null fields for types missing from the entity.
     * @return A new, updated entity
     * @throws ConflictingExpressionType
     */
    protected static Entity updateEntityFieldsToOutputTypeEnvironment(Entity inputEntity, TypeEnvironment typeEnvironment,
                                                               boolean requiresLowercaseFieldNames,
                                                               boolean ignoreMissingDatabaseFields)
            throws ConflictingExpressionType {
        // creates a result entity based on input entity which will be updated.
        CalculatedEntityBuilder calculatedEntityBuilder = new CalculatedEntityBuilder(inputEntity);

        // map of field names to field refs in the entity.
        // Get the flow fields from the entity.
        Map<String, LogicalField> inputEntityFields = inputEntity.getFields();
        // Get the database fields from the type environment.
        Map<String, FieldType> inputTypeEnvironmentFields = typeEnvironment.getTypes();

        // Also opens the passed-in type environment, mutating the caller's object. After the
        // copies below, lookups ignore case, so a flow field "Sales" matches a type named "sales".
        // The flow fields then come out in case-insensitive alphabetical order, not their original
        // order. If two keys differ only in case, they collapse to one entry that keeps the first
        // key and the last value.
        if (requiresLowercaseFieldNames) {
            typeEnvironment.setOpen(true);
            // Create a new TreeMap and copy logical fields using case-insensitive ordering
            Map<String, LogicalField> caseInsensitiveLogicalFieldMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            caseInsensitiveLogicalFieldMap.putAll(inputEntityFields);
            inputEntityFields =  caseInsensitiveLogicalFieldMap;
            Map<String, FieldType> caseInsensitiveFieldTypeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            caseInsensitiveFieldTypeMap.putAll(inputTypeEnvironmentFields);
            inputTypeEnvironmentFields = caseInsensitiveFieldTypeMap;
        }

        // clear out the fields list, since we'll add what this node outputs.
        calculatedEntityBuilder.setFields(new LinkedHashMap<String, LogicalField>());

        // first add all the fields from the flow, so they maintain the same order.
        for (Map.Entry<String, LogicalField> entityField : inputEntityFields.entrySet()) {
            // Insertion into the LinkedHashMap fixes the output order: flow fields first, then any
            // null fields added below.
            calculatedEntityBuilder.addField(entityField.getKey(), entityField.getValue());
        }

        if (!ignoreMissingDatabaseFields) {
            // a database field with no matching flow field gets a null field in its place.
            for (Map.Entry<String, FieldType> dbEntry : inputTypeEnvironmentFields.entrySet()) {
                // Missing entries return null; a null field is then added under the type's own
                // name.
                LogicalField entityField = inputEntityFields.getOrDefault(dbEntry.getKey(), null);
                if (entityField == null) {
                    entityField = createNullField(dbEntry.getValue());
                    calculatedEntityBuilder.addField(entityField.getName(), entityField);
                }
            }
        }

        // remove flow fields that are not in the type environment.
        for (Map.Entry<String, LogicalField> flowEntry : inputEntityFields.entrySet()) {
            if (inputTypeEnvironmentFields.containsKey(flowEntry.getKey())) {
                continue;
            }
            calculatedEntityBuilder.removeField(flowEntry.getKey());
        }


        return calculatedEntityBuilder.build();
    }

    /**
     * creates a new calculated field with a %null% expression. That will have the given type.
     * @param field: the field type to use.
     * @return the newly built field.
     */
    static LogicalField createNullField(FieldType field) throws ConflictingExpressionType {
        // The null literal carries the type's restrictions and collation, so the placeholder field
        // keeps the type the output expects.
        CompiledExpression literal = UnionCompilerUtils.buildNullLiteralExpressionFromMaestroType(field.typeRestrictions, field.collation);
        // A materialized "%null%" calculation that keeps the field id and is attributed to the
        // node that introduced the type.
        return new CalculatedField(
            field.name,
            field.typeRestrictions.coerceToBasicType().loomTypeStr,
            field.collation,
            true, null, field.endpointIntroduced.nodeId, field.fieldId,
            literal, "%null%", null, CalculationType.materialize, field.endpointIntroduced.nodeId,
            -1, false, null, ImmutableMap.of(), false);
    }

    /**
     * Util method to create a common error
     */
    protected void addErrorIfUnsupportedOutputOperation(OutputOperationType requestedOperation, List<NodePropertyError> errors) {
        // Records the error against "/outputOperation" instead of throwing, so compilation
        // continues and reports every problem.
        if (!getSupportedOutputOperationTypes().contains(requestedOperation)) {
            errors.add(new UnsupportedOutputOperationType(
                new TableauErrorCode(70430447),
                "/outputOperation", requestedOperation));
        }
    }

    /**
     * Helper to determine if the output node writes to a file, if it is a valid file type.
     */
    protected void addErrorIfInvalidFileOutputType(String filePath, List<NodePropertyError> errors) {
        // Extensions are compared without the dot and case-sensitively, so "out.CSV" gives "CSV"
        // and is rejected. A path with no extension gives "" and is also rejected.
        Set<String> validOutputFileExtensions = Set.of("csv", "xlsx", "hyper", "tds", "json");
        String extension = FilenameUtils.getExtension(filePath);

        if(!validOutputFileExtensions.contains(extension)) {
            errors.add(new OutputNodeInvalidFileType(
                    new TableauErrorCode(-1821254479),
                    "/invalidOutputFileType"));
        }
    }

    /**
     * Each subclass must define which output types it supports.
     * @return The list of supported output operations.
     */
    protected abstract List<OutputOperationType> getSupportedOutputOperationTypes();

    /**
     * Called only when feCompile throws LoomIOException; must return usable results so
     * frontendCompile can still complete.
     */
    protected abstract T makeErrorResultsForInvalidPath(List<NodePropertyError> errors);

    /**
     * Returns the RunType of the first RunToNode specifier whose node id ends with the given node id,
     * or FULL if there is no such specifier or it has no RunType.
     */
    protected static RunType getOutputNodeRunType(String nodeId, List<RunToSpecifier> specifiers) {
        // By default do a full run.
        if (specifiers == null || specifiers.isEmpty()) {
            return RunType.FULL;
        }

        // Matched by suffix, so a specifier id of "flow/abc" selects node "abc". The first match
        // in list order wins, and specifiers that are not RunToNode are ignored.
        Optional<RunToSpecifier> specifierForNode =
            specifiers.stream()
                .filter(specifier -> specifier instanceof RunToNode &&
                    ((RunToNode) specifier).getNodeId().endsWith(nodeId))
                .findFirst();

        // A matching specifier with a null run type also falls back to FULL.
        if (specifierForNode.isPresent() && specifierForNode.get().getRunType() != null) {
            return specifierForNode.get().getRunType();
        } else {
            return RunType.FULL;
        }
    }
}
