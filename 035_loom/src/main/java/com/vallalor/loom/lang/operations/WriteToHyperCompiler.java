/*
 * Compiles both the v1 and the future WriteToHyper node formats into one InternalStructure.
 * feCompile resolves the hyper and tds file parameters against the parameter scope, the document
 * path and the session's allowed temp directories. It also records errors for an unsupported
 * operation type or an invalid file type, and only the future format supplies modelling output.
 * beCompile wraps the input model's entity in a MaterializedEntity; that entity points at the
 * extract table in the hyper file, or has no physical model when the hyper file is null. The
 * canonical path and existence checks serve the local file output validation.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.connection.HyperConnection;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.future.modelling.ModellingOutput;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.exceptions.frontend.OutputNodeInvalidPath;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.IncrementalControl;
import com.vallalor.loom.lang.operationHelpers.OneInZeroOutNodeCompiler;
import com.vallalor.loom.lang.operationHelpers.OutputRefreshUtils;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.lang.validation.LocalFileOutputValidator;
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
 * Compiles a WriteToHyper output node: the flow's output written to a .hyper extract, with its .tds data source
 * beside it when the node names one.
 */
public class WriteToHyperCompiler extends OneInZeroOutNodeCompiler<WriteToHyperCompiler.InternalStructure>
    implements LocalFileOutputValidator<WriteToHyperCompiler.InternalStructure> {

  /** The table a flow writes its extract into. */
  static final String HYPER_EXTRACT_TABLE_NAME = "Extract";

  /**
   * The only operation type this node supports, returned by getSupportedOutputOperationTypes.
   */
  private static final List<OutputOperationType> SUPPORTED_OUTPUT_OPERATIONS =
      ImmutableList.of(OutputOperationType.outputOperationTypeCreate);

  /**
   * The files of the output; a null hyper file marks an output whose path could not be used.
   */
  public static class InternalStructure implements IncrementalControl {
    /**
     * This is null when the parameter is absent or resolves to null, and in the structure from
     * makeErrorResultsForInvalidPath.
     */
    final File hyperOutputFile;
    /**
     * This is optional and may be null even when the hyper file is set; beCompile then passes a
     * null tds path.
     */
    final File tdsOutput;
    /**
     * Set only for the future node format, so it stays null for v1 nodes and for error results.
     */
    final ModellingOutput modellingOutput;
    final String nativeApiConnectionId;
    final String nodeName;

    public InternalStructure(File hyperOutputFile, File tdsOutput, ModellingOutput modellingOutput,
                             String nodeName) {
      this.hyperOutputFile = hyperOutputFile;
      this.tdsOutput = tdsOutput;
      this.modellingOutput = modellingOutput;
      // A new random id is made on each construction, so every compile of the node gets a
      // different connection id.
      this.nativeApiConnectionId = UUID.randomUUID().toString();
      this.nodeName = nodeName;
    }

    /** The extract file is known; the data source file is optional. */
    public boolean isValid() {
      return hyperOutputFile != null;
    }

    public File getHyperOutputFile() {
      return hyperOutputFile;
    }

    public File getTdsOutput() {
      return tdsOutput;
    }

    public ModellingOutput getModellingOutput() {
      return modellingOutput;
    }

    @Override
    public Connection getConnection() {
      // Without a hyper file there is no connection; this matches isValid being false.
      if (hyperOutputFile == null) {
        return null;
      }
      // A new connection is built on each call, with no tds path. The flag matches the one
      // beCompile passes.
      return HyperConnection.getConnectionForHyper(HYPER_EXTRACT_TABLE_NAME, null,
          hyperOutputFile.getAbsolutePath(), true).getConnection();
    }

    @Override
    public String getTableName() {
      // This is a literal, not built from HYPER_EXTRACT_TABLE_NAME, although both parts spell that
      // same name, so the two must be changed together.
      return "[Extract].[Extract]";
    }

    @Override
    public String getConnectionId() {
      return nativeApiConnectionId;
    }

    @Override
    public String getOutputNodeName() {
      return nodeName;
    }
  }

  public WriteToHyperCompiler(DisplayProps displayProps) {
    super(true, displayProps, true);
  }

  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    // Both format classes share create, so feCompile has to tell the two apart.
    return ImmutableMap.of(com.vallalor.loom.doc.fileformat.v1.WriteToHyper.class, WriteToHyperCompiler::create,
        com.vallalor.loom.doc.fileformat.future.WriteToHyper.class, WriteToHyperCompiler::create);
  }

  public static WriteToHyperCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                            ConnectionMetadataProvider connectionMetadataProvider,
                                            DisplayProps displayProps, Optional<Authentication> authentication) {
    // Of the arguments, only displayProps is used.
    return new WriteToHyperCompiler(displayProps);
  }

  @Override
  public boolean overwritesExistingFile(InternalStructure internalResults) {
    // The check is false when there is no hyper file. Otherwise it asks the file system when
    // called, not at compile time.
    return internalResults.hyperOutputFile != null && internalResults.hyperOutputFile.exists();
  }

  @Override
  public String getFileOutputIdentifier(InternalStructure internalResults) throws LoomIOException {
    // An invalid output has no identifier.
    if (internalResults.hyperOutputFile == null) {
      return null;
    }
    try {
      // The canonical path resolves . and .. segments and symbolic links, so different spellings
      // of the same file give the same identifier.
      return internalResults.hyperOutputFile.getCanonicalPath();
    } catch (IOException e) {
      // The IOException becomes a LoomIOException, with the file's name as the argument of the
      // message key.
      throw new LoomIOException(
          new ServerStatusInfo(new TableauErrorCode(-1147515124), TableauErrorSource.Configuration,
              TableauStatusCode.ABORTED),
          "LoomIOErrorAccessingFileMsg", new Object[] {internalResults.hyperOutputFile.getName()});
    }
  }

  private static File toFile(FileParameter parameter, ParameterScope parameterScope, Path docPath,
                             Set<String> allowedDirs) {
    // A missing parameter or a null resolved value gives a null file, which makes the structure
    // invalid instead of raising an error.
    if (parameter == null || parameter.getValue(parameterScope) == null) {
      return null;
    }
    // Resolution against the document path and the allowed directories is left to LoomFileUtils.
    return LoomFileUtils.outputPathToFile(parameter.getValue(parameterScope).getPath(), docPath, allowedDirs);
  }

  @Override
  protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                        TypeEnvironment outputTypeEnv, Map<String, FieldType> requiredFields,
                                        Node node, Path docPath, RunType runType,
                                        Map<String, NodeProperty> nodeProperties, List<NodePropertyError> errors,
                                        FlowEditSession flowEditSession) throws LoomException {
    // The operation type comes from the node properties for this run type.
    OutputOperationType outputOperationType =
        OutputRefreshUtils.getOutputOperationTypeFromProperties(nodeProperties, runType, false);
    // The error is appended and compilation continues, so file resolution below still runs.
    addErrorIfUnsupportedOutputOperation(outputOperationType, errors);
    // Without an edit session, no temp output directories are allowed.
    Set<String> allowedDirs = flowEditSession != null ? flowEditSession.getAllowedFlowOutputTempDirs()
        : Collections.emptySet();
    FileParameter hyperOutput;
    FileParameter tdsOutput;
    ModellingOutput modellingOutput = null;
    // The future format is tested first, and any other node is cast to the v1 class.
    if (node instanceof com.vallalor.loom.doc.fileformat.future.WriteToHyper) {
      com.vallalor.loom.doc.fileformat.future.WriteToHyper writeToHyper =
          (com.vallalor.loom.doc.fileformat.future.WriteToHyper) node;
      hyperOutput = writeToHyper.getHyperOutputFile();
      tdsOutput = writeToHyper.getTdsOutput();
      modellingOutput = writeToHyper.getModellingOutputInformation();
    } else {
      com.vallalor.loom.doc.fileformat.v1.WriteToHyper writeToHyper =
          (com.vallalor.loom.doc.fileformat.v1.WriteToHyper) node;
      hyperOutput = writeToHyper.getHyperOutputFile();
      tdsOutput = writeToHyper.getTdsOutput();
    }
    // Both files are resolved the same way, and each may come out null independently.
    InternalStructure internalStructure = new InternalStructure(
        toFile(hyperOutput, parameterScope, docPath, allowedDirs),
        toFile(tdsOutput, parameterScope, docPath, allowedDirs), modellingOutput, node.getName());
    // The file type is checked only when a hyper file was resolved.
    if (internalStructure.hyperOutputFile != null) {
      addErrorIfInvalidFileOutputType(internalStructure.hyperOutputFile.getAbsolutePath(), errors);
    }
    return internalStructure;
  }

  @Override
  protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
                           List<NodePropertyError> errors) {
    // Returns false without reading the types or adding errors.
    return false;
  }

  @Override
  protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                   InternalStructure internalResults) throws LoomException {
    // The full input model comes from the parent class before it is wrapped.
    LogicalModel fullLogicalModelInput = super.beCompile(logicalModelInput, outputTypeEnv, internalResults);
    Entity curEntity = fullLogicalModelInput.getEntity();
    PhysicalModel physicalModel = null;
    ModellingOutput modellingOutput = null;
    // An invalid output leaves both physicalModel and modellingOutput null, yet a
    // MaterializedEntity is still built.
    if (internalResults.isValid()) {
      modellingOutput = internalResults.modellingOutput;
      // A missing tds file is passed on as a null path.
      physicalModel = HyperConnection.getConnectionForHyper(HYPER_EXTRACT_TABLE_NAME,
          internalResults.tdsOutput != null ? internalResults.tdsOutput.getAbsolutePath() : null,
          internalResults.hyperOutputFile.getAbsolutePath(), true);
    }
    // The operation is always create, matching SUPPORTED_OUTPUT_OPERATIONS.
    MaterializedEntity entity = MaterializedEntity.createEntityForModelling(curEntity, physicalModel,
        modellingOutput, OutputOperationType.outputOperationTypeCreate);
    return new LogicalModel(entity);
  }

  @Override
  protected InternalStructure makeErrorResultsForInvalidPath(List<NodePropertyError> errors) {
    // The error points at the /hyperOutputFile property.
    errors.add(new OutputNodeInvalidPath(new TableauErrorCode(-461976926), "/hyperOutputFile"));
    // With every field null, isValid is false, getConnection returns null and
    // getFileOutputIdentifier returns null.
    return new InternalStructure(null, null, null, null);
  }

  @Override
  protected List<OutputOperationType> getSupportedOutputOperationTypes() {
    return SUPPORTED_OUTPUT_OPERATIONS;
  }
}
