/*
 * Compiles a one-in one-out node whose rows come from a plugin script. feCompile validates the
 * node, asks the subclass's PluginExecutor for an output schema, converts that schema with
 * PluginNodeUtils, rewrites the output type environment and keeps the result in an
 * InternalStructure. On any validation or plugin failure, feCompile records an error and returns a
 * structure holding the input types and no executor. beCompile reads that structure: without an
 * executor it passes the logical model through, otherwise it wraps the input entity in an external
 * entity that carries the executor and the renumbered output fields. updateHash mixes the
 * executor's external state hash into the node hash.
 */
package com.vallalor.loom.plugin.compilers;

import com.google.common.collect.Sets;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.exceptions.frontend.CannotLoadExecutionClass;
import com.vallalor.loom.exceptions.frontend.CannotSetupExecutionClass;
import com.vallalor.loom.exceptions.frontend.MissingExecutionClassName;
import com.vallalor.loom.exceptions.frontend.NodePropertyWrapper;
import com.vallalor.loom.exceptions.frontend.SpatialTypeFieldNotSupportedInScripts;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.DataTypeCastUtils;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operations.CompilerUtilities;
import com.vallalor.loom.plugin.PluginExecutionException;
import com.vallalor.loom.plugin.PluginExecutor;
import com.vallalor.loom.plugin.execution.PluginEntityBuilder;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.Schema;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This is the base class for all execution plugin nodes. */
public abstract class PluginNodeCompiler<T extends TransformNode>
        extends OneInOneOutNodeCompiler<PluginNodeCompiler.InternalStructure> {
    private static final Logger logger = LoggerFactory.getLogger(PluginNodeCompiler.class);

    /**
     * Result of feCompile handed to beCompile; nodeId is the plugin node's id and becomes the
     * owner of every output field that beCompile creates.
     */
    protected static class InternalStructure {
        final List<FieldType> outputSchema;
        final String nodeId;
        final PluginExecutor pluginExecutor;

        /**
         * @param outputSchema output schema of the node, or the input schema as a fallback when the
         *     output schema could not be calculated.
         * @param pluginExecutor Would be null when FE compile fails to create the plugin
         */
        InternalStructure(
                List<FieldType> outputSchema,
                PluginExecutor pluginExecutor,
                String nodeId) {
            this.outputSchema = outputSchema;
            this.pluginExecutor = pluginExecutor;
            this.nodeId = nodeId;
        }

        /**
         * False after any fallback compile, which makes beCompile return its input model
         * unchanged.
         */
        boolean canExecute() {
            return pluginExecutor != null;
        }
    }

    public PluginNodeCompiler() {
        super(true);
    }

    /**
     * Every name already in the output environment is removed and reported as changed, even if the
     * same name comes back in outputFields; the new fields are then added in list order.
     */
    private void updateOutputs(
            List<FieldType> outputFields,
            TypeEnvironment outputTypeEnvironment,
            NodeChangeInfo nodeChangeInfo) {
        // Replace every existing output field with the new output fields
        Map<String, FieldType> fields = outputTypeEnvironment.getTypes();
        // Iterating over a copy keeps the loop independent of any change that
        // removeTypeAndMarkNotPresent makes to the map getTypes returned.
        Set<String> keySet = new HashSet<String>(fields.keySet());
        for (String fieldName : keySet) {
            outputTypeEnvironment.removeTypeAndMarkNotPresent(fieldName);
            nodeChangeInfo.addChangedColumn(fieldName);
        }

        for (FieldType newField : outputFields) {
            outputTypeEnvironment.addNewType(newField);
        }
    }

    /** validates node and returns list of errors if any. */
    protected List<NodePropertyError> validate(T node, TypeEnvironment typeEnvironment) {
        List<NodePropertyError> errors = new ArrayList<>();

        if (getExecutor(node) == null) {
            errors.add(
                    NodePropertyWrapper.wrap(
                            EXTERNAL_SERVICE_NAME_PROPERTY,
                            new MissingExecutionClassName(
                                    new ServerStatusInfo(
                                            new TableauErrorCode(-156634820),
                                            TableauErrorSource.Content,
                                            TableauStatusCode.INVALID_ARGUMENT))));
        }

        // Each spatial input field adds its own error naming that field, so two spatial fields
        // give two errors.
        for (Map.Entry<String, FieldType> entry : typeEnvironment.getTypes().entrySet()) {
            FieldType originalFieldType = entry.getValue();
            if (CompilerUtilities.isSpatialField(originalFieldType)) {
                SpatialTypeFieldNotSupportedInScripts error =
                        new SpatialTypeFieldNotSupportedInScripts(
                                new TableauErrorCode(213218786),
                                EXTERNAL_SERVICE_NAME_PROPERTY,
                                entry.getKey());
                errors.add(error);
            }
        }

        return errors;
    }

    private static final String EXTERNAL_SERVICE_NAME_PROPERTY = "/externalServiceType";

    /**
     * The output equals the input: every input type is copied into the schema and the executor is
     * left null.
     */
    private InternalStructure feNoopCompile(T node, TypeEnvironment inputTypes) {
        List<FieldType> outputSchema = new ArrayList<>();
        outputSchema.addAll(inputTypes.getTypes().values());
        return new InternalStructure(outputSchema, null, node.getId());
    }

    /**
     * Get execution plugin used for performing FE operations like fetching output schema.
     *
     * <p>Some node compilers may use one script for both FE and BE operations, in which case this
     * should delegate to that.
     */
    protected abstract PluginExecutor getExecutor(T node);

    /** Get plugin name for node, used for error reporting. */
    protected abstract String getPluginName(T node);

    @Override
    protected InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node,
            Path docPath)
            throws LoomException {
        // The cast is unchecked, so a node of another type fails only inside the subclass's
        // methods, and the generic catch below reports that failure as a setup error.
        T pluginNode = (T) node;

        try {
            List<NodePropertyError> validationErrors = validate(pluginNode, inputTypeEnv);
            errors.addAll(validationErrors);
            if (!validationErrors.isEmpty()) {
                return feNoopCompile(pluginNode, inputTypeEnv);
            }
            Set<Column> inputSchema = Schema.fromTypeEnvironment(inputTypeEnv);
            PluginExecutor pluginExecutor = getExecutor(pluginNode);
            // Reached only if getExecutor returns null here after returning non-null during
            // validate; the error is put on the node root "/" and names the plugin.
            if (pluginExecutor == null) {
                NodeProperty property = new NodeProperty(node.getId(), "/");
                errors.add(
                        NodePropertyWrapper.wrap(
                                property,
                                new CannotLoadExecutionClass(
                                        new ServerStatusInfo(
                                                new TableauErrorCode(-1456383302),
                                                TableauErrorSource.Configuration,
                                                TableauStatusCode.FAILED_PRECONDITION),
                                        getPluginName(pluginNode))));
                return feNoopCompile(pluginNode, inputTypeEnv);
            }

            // A script failure thrown here as a PluginExecutionException is caught below and
            // reported on the property it names.
            Set<Column> outputSchema = pluginExecutor.getOutputSchema(inputSchema);

            // A null output schema falls back to the input schema
            List<FieldType> outputFields;
            // A null schema and an empty schema both end up as the input fields: null is handled
            // here, and toOutputSchema returns the input fields for an empty list.
            if (outputSchema == null) {
                outputFields = new ArrayList<>(inputTypeEnv.getTypes().values());
            } else {
                // The set is copied to a list, so column order follows the set's iteration order.
                outputFields =
                        PluginNodeUtils.toOutputSchema(
                                inputTypeEnv.getTypes(), new ArrayList<>(outputSchema), pluginNode.getId());
            }

            // The output environment is updated only on this success path; every fallback return
            // leaves it as it was.
            updateOutputs(outputFields, outputTypeEnv, nodeChangeInfo);
            return new InternalStructure(outputFields, pluginExecutor, pluginNode.getId());
        } catch (PluginExecutionException e) {
            // This catch must come before the generic one because PluginExecutionException is also
            // an Exception; the error goes on the node property carried by the exception and keeps
            // its localized message.
            NodeProperty property = new NodeProperty(node.getId(), e.property);
            errors.add(
                    NodePropertyWrapper.wrap(
                            property,
                            new PluginUserException(
                                    new ServerStatusInfo(
                                            new TableauErrorCode(417315998),
                                            TableauErrorSource.Content,
                                            TableauStatusCode.UNKNOWN),
                                    e)));
            return feNoopCompile(pluginNode, inputTypeEnv);
        } catch (Exception e) {
            // Any other failure is reported on the node root "/" with only the exception's message
            // text, which may be null.
            NodeProperty property = new NodeProperty(node.getId(), "/");
            errors.add(
                    NodePropertyWrapper.wrap(
                            property,
                            new CannotSetupExecutionClass(
                                    new ServerStatusInfo(
                                            new TableauErrorCode(1949413491),
                                            TableauErrorSource.NeedsClassification,
                                            TableauStatusCode.ABORTED),
                                    e.getMessage())));
            return feNoopCompile(pluginNode, inputTypeEnv);
        }
    }

    @Override
    protected boolean refine(
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            InternalStructure nodeInfo,
            List<NodePropertyError> errors)
            throws LoomException {
        // Returns false without looking at its arguments or adding errors.
        return false;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(
            FlowNodeProperties flowNodeProperties,
            String nodeId,
            InternalStructure nodeCompilerInfo) {
        // Drops the keys listed in SimpleConnectionMetadataProvider.keysTypes from this node's
        // properties.
        return flowNodeProperties.removeProperties(nodeId, SimpleConnectionMetadataProvider.keysTypes);
    }

    /**
     * Builds a copy of the input entity that keeps every field that is not a SystemField, and adds
     * the plugin node to its associated node ids.
     */
    private Entity stripSystemFieldsFromEntity(Entity inputEntity, String associatedNodeId) {
        CalculatedEntityBuilder builder = new CalculatedEntityBuilder(inputEntity);

        // The input to the plugin keeps no system fields
        Map<String, LogicalField> fieldsToRetain =
                inputEntity.getFields().entrySet().stream()
                        .filter(entry -> !(entry.getValue() instanceof SystemField))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Collectors.toMap above throws NullPointerException if any field value is null.
        builder.setFields(fieldsToRetain);
        builder.addAssociatedNodeId(associatedNodeId);
        return builder.build();
    }

    @Override
    protected LogicalModel beCompile(
            LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults)
            throws LoomException {
        // No executor means feCompile fell back, so the input model is returned as is and no
        // external entity is built.
        if (!internalResults.canExecute()) {
            return logicalModelInput;
        }
        Map<String, LogicalField> originalFields = logicalModelInput.getEntity().getFields();

        // Output names must be unique, because Collectors.toMap throws IllegalStateException on a
        // duplicate name.
        Map<String, FieldType> outputSchema =
                internalResults.outputSchema.stream()
                        .collect(Collectors.toMap(f -> f.name, f -> f));
        // These are the names the script adds. The view iterates in the order of the output map's
        // key set, which Collectors.toMap does not order, so the ordinals of new fields need not
        // follow the script's column order.
        Set<String> newFields = Sets.difference(outputSchema.keySet(), originalFields.keySet());

        Map<String, LogicalField> outputFields = new HashMap<>();
        // Ordinals are dense and start at zero. Example: inputs a(0), b(1) and c(2) with output
        // {b, x, a} give x=0, then a=1 and b=2, and c is dropped.
        int currentOrdinal = 0;

        // First add the new fields
        for (String fieldName : newFields) {
            FieldType field = outputSchema.get(fieldName);
            LogicalField outputField = createOutputField(field, internalResults.nodeId, currentOrdinal);
            outputFields.put(outputField.getName(), outputField);
            currentOrdinal++;
        }

        // Then add the original input fields which are still in the output schema
        List<LogicalField> sortedInputs = originalFields.values().stream()
                .sorted(Comparator.comparingInt(LogicalField::getOriginalOrdinal))
                .collect(Collectors.toList());
        // Inputs are walked in original ordinal order, so kept fields keep their relative order.
        // Each kept field is rebuilt from its output type, so a type the script changes replaces
        // the input field's type.
        for (LogicalField originalField : sortedInputs) {
            if (outputSchema.containsKey(originalField.getName())) {
                FieldType field = outputSchema.get(originalField.getName());
                LogicalField outputField = createOutputField(field, internalResults.nodeId, currentOrdinal);
                outputFields.put(outputField.getName(), outputField);
                currentOrdinal++;
            }
        }

        // The external entity starts from the input entity minus its system fields and carries the
        // executor and the renumbered output fields.
        Entity inputEntity = stripSystemFieldsFromEntity(logicalModelInput.getEntity(), internalResults.nodeId);
        PluginEntityBuilder pluginEntityBuilder = new PluginEntityBuilder(inputEntity);

        pluginEntityBuilder
                .setPluginExecutor(internalResults.pluginExecutor)
                .setOutputSchema(outputFields)
                .addAssociatedNodeId(internalResults.nodeId);

        ExternalEntity entity = pluginEntityBuilder.build();
        return new LogicalModel(entity);
    }

    /**
     * Creates a LogicalField for external calculated fields
     *
     * @param field field from the outputSchema (type information)
     * @param nodeId nodeId for the associated script
     * @param ordinal Ordinal to give to the field
     */
    private LogicalField createOutputField(FieldType field, String nodeId, int ordinal) {
        // The datatype string is derived only from the field's type restrictions.
        String outputDataType = DataTypeCastUtils.getLoomTypeString(field.typeRestrictions);

        // Every output field is marked as possibly containing nulls, and the plugin node is set as
        // both its original and its current node, whatever node the field came from before.
        OpaqueFieldBuilder builder =
                OpaqueField.builder()
                        .setContainsNulls(true)
                        .setDatatype(outputDataType)
                        .setFieldId(field.fieldId)
                        .setName(field.name)
                        .setOriginalNodeId(nodeId)
                        .setOriginalOrdinal(ordinal)
                        .setNodeId(nodeId)
                        .setCollation(field.collation)
                        .setSemanticRole(field.semanticRole);
        return builder.build();
    }

    @Override
    public void updateHash(
            MessageDigest messageDigest, Node node, List<RunToSpecifier> runToSpecifiers) {
        // A null node or a null digest skips hashing silently.
        if (node != null && messageDigest != null) {
            // Failures are only logged, including a cast error for a node of another type, so the
            // digest then lacks the plugin's external state.
            try {
                T actualNode = (T) node;
                PluginExecutor executor = getExecutor(actualNode);
                if (executor != null) {
                    byte[] additionalHash = executor.computeExternalStateHash();
                    // A null hash, which is the PluginExecutor default, adds nothing to the
                    // digest.
                    if (additionalHash != null) {
                        messageDigest.update(additionalHash);
                    }
                }
            } catch (Exception e) {
                logger.error("Error when computing node hash", e);
            }
        }
    }

    @Override
    public boolean allowRetryFailedExecution(Node node) {
        // Returns true for any node without inspecting it.
        return true;
    }
}
