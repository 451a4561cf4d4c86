package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.exceptions.frontend.PublishNodeNoDataRoleName;
import com.vallalor.loom.exceptions.frontend.PublishNodeNoProjectName;
import com.vallalor.loom.exceptions.frontend.PublishNodeNotSignedIn;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.GroupByAggregation;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.publishmodel.PublishExtractModel;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInZeroOutNodeCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.elverel.server.status.reporting.TableauErrorCode;
import org.apache.commons.lang3.StringUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Compiles a PublishDataRole output node: the distinct values of one column are written to an extract and published
 * to the server as the data source of the named data role, in the named project.
 */
public class PublishDataRoleCompiler extends OneInZeroOutNodeCompiler<PublishDataRoleCompiler.InternalStructure> {

  /**
   * Returned by getSupportedOutputOperationTypes; this output only supports the create operation.
   */
  private static final List<OutputOperationType> SUPPORTED_OUTPUT_OPERATIONS =
      ImmutableList.of(OutputOperationType.outputOperationTypeCreate);

  /**
   * Gives the editor's server sign-in when the run has no authentication of its own; it may be
   * null.
   */
  private final VizportalAdaptor vizportalAdaptor;
  private final Optional<Authentication> authentication;

  /**
   * The data role an output publishes; no extract files when the node has errors.
   */
  static class InternalStructure {
    final String nodeId;
    final String projectName;
    final String dataRoleName;
    final String description;
    final String columnName;
    /**
     * Null when feCompile reported errors; beCompile then builds nothing to publish.
     */
    final PublishNodeCompilerInputs publishInputs;

    InternalStructure(String nodeId, String projectName, String dataRoleName, String description, String columnName,
                      PublishNodeCompilerInputs publishInputs) {
      this.nodeId = nodeId;
      this.projectName = projectName;
      this.dataRoleName = dataRoleName;
      this.description = description;
      this.columnName = columnName;
      this.publishInputs = publishInputs;
    }
  }

  public PublishDataRoleCompiler(DisplayProps displayProps, ExpressionCompiler fedExprCompiler,
                                 VizportalAdaptor vizportalAdaptor, Optional<Authentication> authentication) {
    super(true, displayProps, false);
    this.vizportalAdaptor = vizportalAdaptor;
    this.authentication = authentication;
  }

  private static String value(StringParameter parameter, ParameterScope parameterScope) {
    return parameter == null ? null : parameter.getValue(parameterScope);
  }

  @Override
  protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                        TypeEnvironment outputTypeEnv, Map<String, FieldType> requiredFields,
                                        Node node, Path docPath, RunType runType,
                                        Map<String, NodeProperty> nodeProperties, List<NodePropertyError> errors,
                                        FlowEditSession flowEditSession) throws LoomException {
    PublishDataRole publishDataRole = (PublishDataRole) node;
    String projectName = value(publishDataRole.getProjectName(), parameterScope);
    String dataRoleName = value(publishDataRole.getDataRoleName(), parameterScope);
    String columnName = value(publishDataRole.getColumnName(), parameterScope);
    // Recording the count first means that only errors added by this node decide whether publish
    // inputs are built; earlier entries in the shared list don't block it.
    int errorCount = errors.size();
    if (StringUtils.isEmpty(dataRoleName)) {
      errors.add(new PublishNodeNoDataRoleName(new TableauErrorCode(-1586433251), "/dataRoleName"));
    }
    if (StringUtils.isEmpty(projectName)) {
      errors.add(new PublishNodeNoProjectName(new TableauErrorCode(-1586433252), "/projectName"));
    }
    // The column must be named and must also exist in the input types.
    if (StringUtils.isEmpty(columnName) || inputTypeEnv.getType(columnName) == null) {
      errors.add(new NoFieldException(new TableauErrorCode(-1586433253), columnName, "/columnName", node.getId()));
    }
    // Publishing needs a signed-in server: the run's own sign-in or the editor's.
    if (!authentication.isPresent() && (vizportalAdaptor == null || !vizportalAdaptor.hasServerAuthInfo())) {
      errors.add(new PublishNodeNotSignedIn(new TableauErrorCode(-1586433254), "/serverUrl"));
    }
    // Publish inputs are made only when every check passed. They are named after the data role,
    // and without an edit session the session id is null.
    PublishNodeCompilerInputs publishInputs = errors.size() > errorCount ? null
        : PublishNodeCompilerInputs.fromHyperExtract(dataRoleName,
            flowEditSession != null ? flowEditSession.getSessionId() : null);
    // The description is optional and may be null here.
    return new InternalStructure(node.getId(), projectName, dataRoleName,
        value(publishDataRole.getDataRoleDescription(), parameterScope), columnName, publishInputs);
  }

  @Override
  protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
                           List<NodePropertyError> errors) {
    return false;
  }

  @Override
  protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                   InternalStructure internal) throws LoomException {
    // The superclass's back-end result supplies the entity the column is read from.
    Entity input = super.beCompile(logicalModelInput, outputTypeEnv, internal).getEntity();
    LogicalField column = input.getFields().get(internal.columnName);
    // The column is also checked here because the entity's fields can differ from the type
    // environment that feCompile checked.
    if (internal.publishInputs == null || column == null) {
      return new LogicalModel(input);
    }
    // The data role's values: the column's distinct values.
    Entity values = CalculatedEntity.createAgg(input,
        new GroupByAggregation(ImmutableList.of(), ImmutableList.of(column)), internal.nodeId);
    // The extract and data source paths are made absolute so that the publish step doesn't depend
    // on the working directory.
    PublishExtractModel publishModel = new PublishExtractModel(null, internal.projectName, internal.dataRoleName,
        internal.description, internal.publishInputs.getExtractFilePath().toAbsolutePath().toString(),
        internal.publishInputs.getTdsPath().toAbsolutePath().toString(),
        ImmutableMap.of(), true, false);
    return new LogicalModel(MaterializedEntity.createEntityToPublish(values,
        internal.publishInputs.getPhysicalModel(), publishModel));
  }

  @Override
  protected InternalStructure makeErrorResultsForInvalidPath(List<NodePropertyError> errors) {
    // Every field is null, including publishInputs, so no extract is set up for a node on an
    // invalid path.
    return new InternalStructure(null, null, null, null, null, null);
  }

  @Override
  protected List<OutputOperationType> getSupportedOutputOperationTypes() {
    return SUPPORTED_OUTPUT_OPERATIONS;
  }
}
