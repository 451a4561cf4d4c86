/*
 * Compiles a node that writes a .tde extract, for both the v1 and the future WriteToTde node
 * formats. The front-end pass, feCompile, only records a WriteToTdeIsDeprecating error and returns
 * an InternalStructure whose fields are all null; the invalid-path handler does the same.
 * beCompile builds a materialized entity on top of the inherited logical model and attaches a data
 * engine physical model only when the structure holds both output files. The nested
 * InternalStructure carries the output files, modelling output, node name and a per-instance
 * connection id from the front-end pass to beCompile, and exposes them through IncrementalControl.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.connection.DataEngineConnection;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.future.modelling.ModellingOutput;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.WriteToTde;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.exceptions.frontend.OutputNodeInvalidPath;
import com.vallalor.loom.exceptions.frontend.WriteToTdeIsDeprecating;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.IncrementalControl;
import com.vallalor.loom.lang.operationHelpers.OneInZeroOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.lang.validation.LocalFileOutputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * A compiler for a WriteToTde node. This node is being deprecated and we'll start throwing errors at the FE.
 */
public class WriteToTdeCompiler extends OneInZeroOutNodeCompiler<WriteToTdeCompiler.InternalStructure>
        implements LocalFileOutputValidator<WriteToTdeCompiler.InternalStructure> {
    /**
     * Results handed from feCompile to beCompile. Any field may be null, and isValid tells whether
     * both output files are present.
     */
    public static class InternalStructure implements IncrementalControl {
        final File tdeOutput;
        final File tdsOutput;
        final ModellingOutput modellingOutput;
        /**
         * Set from a fresh random UUID in the constructor, so two structures built from the same
         * arguments still report different connection ids.
         */
        final String nativeApiConnectionId;
        final String nodeName;

        public InternalStructure(File tdeOutput, File tdsOutput, ModellingOutput modellingOutput, String nodeName) {
            this.tdeOutput = tdeOutput;
            this.tdsOutput = tdsOutput;
            this.modellingOutput = modellingOutput;
            this.nativeApiConnectionId = UUID.randomUUID().toString();
            this.nodeName = nodeName;
        }

        /**
         * Checks only the two files, so modellingOutput and nodeName may still be null when this
         * returns true.
         */
        public boolean isValid() {
            return tdeOutput != null && tdsOutput != null;
        }

        public File getTdeOutput() {
            return tdeOutput;
        }

        public File getTdsOutput() {
            return tdsOutput;
        }

        public ModellingOutput getModellingOutput() {
            return modellingOutput;
        }

        @Override
        public Connection getConnection() {
            // With no extract file there is nothing to connect to, so null is returned before
            // DataEngineConnection is called.
            if (tdeOutput == null) {
                return null;
            }
            // Passes null as the tds path, so this connection reflects only the extract file even
            // when tdsOutput is set.
            return DataEngineConnection.getConnectionForTdeFile(tdeOutput.getAbsolutePath(),
                    null).getConnection();
        }

        @Override
        public String getTableName() {
            // the table name is given in the following format:
            //  [<schema-name>].[<table-name>]
            // With a TDE, the table name is always set to extract
            return "[Extract].[Extract]";
        }

        @Override
        public String getConnectionId() {
            return this.nativeApiConnectionId;
        }

        @Override
        public String getOutputNodeName() {
            return nodeName;
        }
    }

    /**
     * Create is the only operation offered, which matches the operation type that beCompile passes
     * to createEntityForModelling.
     */
    private static final List<OutputOperationType> SUPPORTED_OUTPUT_OPERATIONS =
            ImmutableList.of(OutputOperationType.outputOperationTypeCreate);

    public WriteToTdeCompiler(final DisplayProps displayProps) {
        super(true, displayProps, true);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Both the v1 and the future WriteToTde node classes map to the same factory, so either
        // document format compiles through this class.
        return ImmutableMap.of(WriteToTde.class, WriteToTdeCompiler::create,
                com.vallalor.loom.doc.fileformat.future.WriteToTde.class,
                WriteToTdeCompiler::create);
    }

    /**
     * Ignores the node, expression compiler, metadata provider and authentication. Only
     * displayProps reaches the new compiler.
     */
    public static WriteToTdeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
            Optional<Authentication> authentication) {

        return new WriteToTdeCompiler(displayProps);
    }

    @Override
    public boolean overwritesExistingFile(InternalStructure internalResults) {
        // Always false, so this node never reports that it would overwrite an existing file.
        return false;
    }

    @Override
    public String getFileOutputIdentifier(InternalStructure internalResults) {
        // Returns null instead of a path, so this node gives no output path to compare with other
        // nodes' outputs.
        return null;
    }

    @Override
    protected InternalStructure feCompile(final ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv, Map<String, FieldType> requiredFields, Node node, Path docPath,
            RunType runType, Map<String, NodeProperty> nodeProperties,
            List<NodePropertyError> errors, FlowEditSession flowEditSession)
            throws LoomException {
        // The error is tied to the /tdeOutput property path. Compilation carries on with an
        // all-null structure instead of throwing.
        errors.add(new WriteToTdeIsDeprecating(new TableauErrorCode(2094765058), "/tdeOutput"));
        // With every field null, isValid is false, so beCompile builds the entity with no physical
        // model and no modelling output.
        return new InternalStructure(null, null, null, null);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            List<NodePropertyError> errors) throws LoomException {
        // does not affect output type envt
        return false;
    }

    @Override
    protected LogicalModel beCompile(final LogicalModel logicalModelInput, final TypeEnvironment outputTypeEnv, final InternalStructure internalResults)
            throws LoomException {
        // The inherited beCompile runs first. Its result supplies the entity that is materialized
        // below, so skipping it would drop the input's logical model.
        final LogicalModel fullLogicalModelInput = super.beCompile(logicalModelInput, outputTypeEnv, internalResults);

        Entity curEntity = fullLogicalModelInput.getEntity();
        PhysicalModel physicalModel = null;
        ModellingOutput modellingOutput = null;
        // Example: with both files set and modellingOutput null, tdsPath stays null and only the
        // .tde path reaches getConnectionForTdeFile. With modellingOutput set, the .tds absolute
        // path is passed as well. isValid ensures tdsOutput is non-null before getAbsolutePath is
        // called on it.
        if (internalResults.isValid()) {
            modellingOutput = internalResults.modellingOutput;
            final String tdsPath = modellingOutput != null ?
                    internalResults.tdsOutput.getAbsolutePath() : null;

            physicalModel = DataEngineConnection.getConnectionForTdeFile(internalResults.tdeOutput.getAbsolutePath(),
                    tdsPath);
        }

        // When isValid was false, physicalModel and modellingOutput both reach this call as null.
        MaterializedEntity entity = MaterializedEntity.createEntityForModelling(curEntity, physicalModel,
                modellingOutput, OutputOperationType.outputOperationTypeCreate);
        return new LogicalModel(entity);
    }

    @Override
    protected InternalStructure makeErrorResultsForInvalidPath(final List<NodePropertyError> errors) {
        // Like feCompile, this records an error against /tdeOutput and returns an all-null
        // structure rather than throwing.
        errors.add(new OutputNodeInvalidPath(new TableauErrorCode(-461976926), "/tdeOutput"));
        return new InternalStructure(null, null, null, null);
    }

    /**
     * Converts either node format to the future WriteToTde. A future node is returned as it is,
     * and a v1 node is copied into a new future node with only tdeOutput and tdsOutput carried
     * over. Any other node type yields null.
     */
    private com.vallalor.loom.doc.fileformat.future.WriteToTde convertToWriteToTdeNode(final Node node) {
        WriteToTde v1WriteToTdeNode = null;
        com.vallalor.loom.doc.fileformat.future.WriteToTde futureWriteToTdeNode = null;
        if (node instanceof WriteToTde) {
            v1WriteToTdeNode = (WriteToTde) node;
        } else if (node instanceof com.vallalor.loom.doc.fileformat.future.WriteToTde) {
            futureWriteToTdeNode = (com.vallalor.loom.doc.fileformat.future.WriteToTde) node;
        }
        if (v1WriteToTdeNode != null) {
            futureWriteToTdeNode = new com.vallalor.loom.doc.fileformat.future.WriteToTde();
            futureWriteToTdeNode.setTdeOutput(v1WriteToTdeNode.getTdeOutput());
            futureWriteToTdeNode.setTdsOutput(v1WriteToTdeNode.getTdsOutput());
        }
        return futureWriteToTdeNode;
    }

    @Override
    protected List<OutputOperationType> getSupportedOutputOperationTypes() {
        // Returns the shared immutable list, so callers cannot add operation types to it.
        return SUPPORTED_OUTPUT_OPERATIONS;
    }
}
