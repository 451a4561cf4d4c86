/*
 * Compiles a WriteToCsv flow node, which writes its one input to a local CSV file and has no
 * downstream outputs. Front-end compilation (feCompile) checks the requested output operation and
 * adds warnings for spatial columns. It then resolves the configured path against the document
 * path and the allowed temporary directories, and stores the resulting File in an
 * InternalStructure. Back-end compilation (beCompile) reads that structure to attach a CSV
 * physical model, orders the entity's fields by the display properties, and wraps the result as a
 * create-only write. A null file marks an unresolved path, and overwritesExistingFile,
 * getFileOutputIdentifier, feCompile and beCompile check isValid before using it.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.connection.CsvConnection;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.WriteToCsv;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.exceptions.frontend.OutputNodeInvalidPath;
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
import com.vallalor.loom.lang.api.utils.FieldOrderUtils;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.IncrementalControl;
import com.vallalor.loom.lang.operationHelpers.OneInZeroOutNodeCompiler;
import com.vallalor.loom.lang.operationHelpers.OutputRefreshUtils;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.lang.validation.LocalFileOutputValidator;
import com.vallalor.loom.nodeLoaders.DefaultLoaderUtils;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a write to file output node.
 */
public class WriteToCsvCompiler extends OneInZeroOutNodeCompiler<WriteToCsvCompiler.InternalStructure>
        implements LocalFileOutputValidator<WriteToCsvCompiler.InternalStructure> {

    /**
     * Returned by getSupportedOutputOperationTypes; only create is listed, and beCompile also
     * always builds the write entity with the create operation.
     */
    private static final List<OutputOperationType> SUPPORTED_OUTPUT_OPERATIONS =
            ImmutableList.of(OutputOperationType.outputOperationTypeCreate);

    /**
     * Represents internal structure that this node needs internally.
     */
    public static class InternalStructure implements IncrementalControl {
        /**
         * Null when the configured path could not be resolved, as in
         * makeErrorResultsForInvalidPath; isValid depends on this field alone.
         */
        final File csvOutputFile;
        final String nativeApiConnectionId;
        final String nodeName;

        public InternalStructure(File csvOutputFile, String nodeName) {
            this.csvOutputFile = csvOutputFile;
            // A new random UUID is generated for each instance, so two compilations of the same
            // node report different connection ids.
            this.nativeApiConnectionId = UUID.randomUUID().toString();
            this.nodeName = nodeName;
        }

        /**
         * True once a file was resolved, whether or not it exists on disk; overwritesExistingFile
         * checks existence separately.
         */
        public boolean isValid() {
            return csvOutputFile != null;
        }

        @Override
        public Connection getConnection() {
            // Expects a valid structure: the file is passed on without a null check, and the
            // connection is rebuilt on every call.
            return CsvConnection.getNativeApiConnection(this.csvOutputFile);
        }

        /**
         * Returns the table name derived from the CSV output file.
         */
        @Override
        public String getTableName() {
            return DefaultLoaderUtils.findTableName(this.csvOutputFile);
        }

        @Override
        public String getConnectionId() {
            return this.nativeApiConnectionId;
        }

        @Override
        public String getOutputNodeName() {
            return this.nodeName;
        }
    }

    public WriteToCsvCompiler(DisplayProps displayProps) {
        super(true, displayProps, true);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Maps the WriteToCsv document node class to create, so the registry builds this compiler
        // only for such nodes.
        return ImmutableMap.of(WriteToCsv.class, (CreationFunction) WriteToCsvCompiler::create);
    }

    public static WriteToCsvCompiler create(Node node, ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
            Optional<Authentication> authentication) {
        // Only the display properties are kept; the node, expression compiler, metadata provider
        // and authentication are ignored.
        return new WriteToCsvCompiler(displayProps);
    }

    @Override
    public boolean overwritesExistingFile(InternalStructure internalResults) {
        // False both for an unresolved path and for a resolved path with no file on disk yet.
        return internalResults.isValid() && internalResults.csvOutputFile.exists();
    }

    @Override
    public String getFileOutputIdentifier(InternalStructure internalResults) throws LoomIOException {
        // An unresolved path yields null rather than an exception.
        if (!internalResults.isValid()) {
            return null;
        }
        try {
            // Canonical form resolves relative segments, so out/./a.csv and out/a.csv give the
            // same identifier.
            return internalResults.csvOutputFile.getCanonicalPath();
        } catch (IOException e) {
            // A failure to canonicalize is reported as an aborted configuration error whose
            // message names only the file's last path segment.
            throw new LoomIOException(
                    new ServerStatusInfo(new TableauErrorCode(-1147515124), TableauErrorSource.Configuration,
                            TableauStatusCode.ABORTED),
                    "LoomIOErrorAccessingFileMsg", new Object[] { internalResults.csvOutputFile.getName() });
        }
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv, Map<String, FieldType> requiredFields, Node node, Path docPath,
            RunType runType, Map<String, NodeProperty> nodeProperties, List<NodePropertyError> errors,
            FlowEditSession flowEditSession) throws LoomException {
        // The cast relies on register, which maps this compiler only to WriteToCsv nodes.
        final WriteToCsv writeToCsv = (WriteToCsv) node;
        OutputOperationType outputOperationType =
                OutputRefreshUtils.getOutputOperationTypeFromProperties(nodeProperties, runType, false);
        // Problems are appended to the shared errors list instead of being thrown, so compilation
        // continues and still returns a structure.
        addErrorIfUnsupportedOutputOperation(outputOperationType, errors);

        WriteToDatabaseCompilerUtils.addWarningsForSpatialColumns(outputTypeEnv, errors);

        // Without an edit session no temporary output directories are allowed, so the path is
        // resolved against an empty set.
        Set<String> allowedFlowOutputTempDirs = (flowEditSession != null)
                ? flowEditSession.getAllowedFlowOutputTempDirs()
                : Collections.emptySet();
        // The path value is taken after evaluation in parameterScope, then resolved by
        // LoomFileUtils against docPath and the allowed directories; a null result makes the
        // structure invalid.
        InternalStructure internalStructure = new InternalStructure(LoomFileUtils.outputPathToFile(
                writeToCsv.getCsvOutputFile().getValue(parameterScope).getPath(), docPath, allowedFlowOutputTempDirs),
                node.getName());

        // The file type check needs a resolved file, so it is skipped when the path did not
        // resolve.
        if (internalStructure.isValid()) {
            addErrorIfInvalidFileOutputType(internalStructure.csvOutputFile.getAbsolutePath(), errors);
        }

        return internalStructure;
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            List<NodePropertyError> errors) throws LoomException {
        // no persisted refinements
        return false;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
            InternalStructure internalResults) throws LoomException {
        // The superclass result is computed first, and its entity is the one that gets written.
        logicalModelInput = super.beCompile(logicalModelInput, outputTypeEnv, internalResults);
        Entity curEntity = logicalModelInput.getEntity();
        PhysicalModel physicalModel = null;
        // With an unresolved path the physical model stays null and is passed as null to
        // createEntityForWrite.
        if (internalResults.isValid()) {
            physicalModel =
                    CsvConnection.getConnectionForCsvFileOutput(internalResults.csvOutputFile.getAbsolutePath());
        }

        // Columns are reordered by the display field order, so the materialized entity follows
        // that order.
        Entity entityWithDeterminedFieldOrder =
                FieldOrderUtils.orderEntityFields(curEntity, this.displayProps.getFieldOrder());
        MaterializedEntity entity = MaterializedEntity.createEntityForWrite(entityWithDeterminedFieldOrder,
                physicalModel, OutputOperationType.outputOperationTypeCreate);
        return new LogicalModel(entity);
    }

    @Override
    protected WriteToCsvCompiler.InternalStructure makeErrorResultsForInvalidPath(List<NodePropertyError> errors) {
        // Records an invalid-path error against the csvOutputFile property, then returns a
        // structure with no file and no name, which isValid reports as invalid.
        errors.add(
                new OutputNodeInvalidPath(new TableauErrorCode(1073469476), "/csvOutputFile"));
        return new InternalStructure(null, null);
    }

    @Override
    protected List<OutputOperationType> getSupportedOutputOperationTypes() {
        return SUPPORTED_OUTPUT_OPERATIONS;
    }
}
