/*
 * Compiles a keep-only-columns node. Frontend compilation resolves the parameterised column names,
 * reports any name missing from the input as an error, and strips every other input field from the
 * output type environment, recording kept and removed names. The resulting InternalStructure feeds
 * refineNodeProperties, which deletes removed names from primary-key and foreign-key properties,
 * and beCompile, which drops removed columns from the logical model. One shared instance serves
 * all nodes because per-node data lives only in InternalStructure.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerField;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerNode;
import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;
import com.vallalor.loom.doc.fileformat.v2019_2_2.KeepOnlyColumns;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelTransforms;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class KeepOnlyColumnsCompiler
  extends OneInOneOutNodeCompiler<KeepOnlyColumnsCompiler.InternalStructure> {
  /**
   * Returned by create for every node; the class keeps no per-node instance state, so sharing it
   * works.
   */
  static final KeepOnlyColumnsCompiler INSTANCE =
    new KeepOnlyColumnsCompiler();

  public KeepOnlyColumnsCompiler() {
    super(true);
  }

  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.of(
      KeepOnlyColumns.class,
      KeepOnlyColumnsCompiler::create
    );
  }

  /**
   * Ignores all of its arguments.
   */
  public static KeepOnlyColumnsCompiler create(Node node, ExpressionCompiler ec,
                                               ConnectionMetadataProvider connectionMetadataProvider,
                                               DisplayProps displayProps,
                                               Optional<Authentication> authentication) {
    return INSTANCE;
  }

  /**
   * Resolves each parameter within the given scope; duplicate names collapse into one entry, and
   * an empty list gives an empty set.
   */
  private Set<String> getKeepOnlyColumnSet(List<StringParameter> columnNames,
                                           ParameterScope parameterScope) throws LoomException {
    final Set<String> keepOnlyColumnSet = new HashSet<>();
    for (StringParameter param : columnNames) {
      keepOnlyColumnSet.add(param.getValue(parameterScope));
    }
    return keepOnlyColumnSet;
  }

  @Override
  protected InternalStructure feCompile(ParameterScope parameterScope,
                                        TypeEnvironment inputTypeEnv,
                                        TypeEnvironment outputTypeEnv,
                                        NodeChangeInfo nodeChangeInfo,
                                        List<NodePropertyError> errors,
                                        Node node, Path docPath)
    throws LoomException {
    KeepOnlyColumns keepOnlyColumnsNode = (KeepOnlyColumns) node;
    List<String> keptColumnNames = new ArrayList<>();
    List<String> removedColumnNames = new ArrayList<>();

    Map<String, FieldType> inputFieldMap = inputTypeEnv.getTypes();
    Set<String> keepOnlyColumnsSet = getKeepOnlyColumnSet(keepOnlyColumnsNode.getColumnNames(),
      parameterScope);
    // Every requested name absent from the input adds a NoFieldException on "/columnName" and
    // compilation continues. For example, input {a, b} with requested {a, c} reports c, keeps a
    // and removes b.
    for (String keptColumns : keepOnlyColumnsSet) {
      if (!inputFieldMap.containsKey(keptColumns)) {
        errors.add(new NoFieldException(new TableauErrorCode(951783051), keptColumns,
          "/columnName", node.getId()));
      }
    }
    // Walks input fields rather than requested names, so kept and removed lists follow the input
    // map's key order and contain only real input fields.
    for (String fieldName : inputFieldMap.keySet()) {
      if (keepOnlyColumnsSet.contains(fieldName)) {
        keptColumnNames.add(fieldName);
      } else {
        // The removed field is dropped from the output environment and also recorded as a changed
        // column in nodeChangeInfo.
        outputTypeEnv.removeTypeAndMarkNotPresent(fieldName);
        nodeChangeInfo.addChangedColumn(fieldName);
        removedColumnNames.add(fieldName);
      }
    }

    return new InternalStructure(keptColumnNames,
      removedColumnNames,
      keepOnlyColumnsNode.getId());
  }

  @Override
  protected boolean refine(TypeEnvironment inputTypeEnv,
                           TypeEnvironment outputTypeEnv,
                           InternalStructure internal,
                           List<NodePropertyError> errors)
    throws LoomException {
    // No type refinement is done; the environment edits made in feCompile stand as they are.
    return false;
  }

  @Override
  protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties,
                                                    String nodeId,
                                                    InternalStructure nodeInfo) {
    // Null when this node has no recorded properties, in which case the properties are returned
    // untouched.
    final Map<String, NodeProperty> properties =
      flowNodeProperties.getNodeProperties().get(nodeId);
    if (properties != null) {
      // Each key property that is present is cast to its concrete type and has the removed names
      // deleted in place; the same flowNodeProperties object is returned.
      Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.primaryKeyType))
        .ifPresent(e -> ((PrimaryKey) e).removeFieldNames(nodeInfo.removedColumnNames));
      Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.foreignKeyPerFieldType))
        .ifPresent(e -> ((ForeignKeyPerField) e).removeFieldNames(nodeInfo.removedColumnNames));
      Optional.ofNullable(properties.get(SimpleConnectionMetadataProvider.foreignKeyPerNodeType))
        .ifPresent(e -> ((ForeignKeyPerNode) e).removeFieldNames(nodeInfo.removedColumnNames));
    }
    return flowNodeProperties;
  }

  @Override
  protected LogicalModel
  beCompile(LogicalModel logicalModelInput,
            TypeEnvironment outputTypeEnv,
            InternalStructure internalResults)
    throws LoomException {
    // With nothing kept, the input logical model is returned unchanged rather than having columns
    // removed. For example, input {a, b} with only c requested keeps nothing, so the model keeps a
    // and b even though feCompile removed them from the output type environment.
    boolean allColumnsMissing = internalResults.keptColumnNames.size() == 0;
    if (allColumnsMissing) {
      return logicalModelInput;
    } else {
      return LogicalModelTransforms.removeColumns(logicalModelInput,
        internalResults.removedColumnNames,
        internalResults.nodeId);
    }
  }

  /**
   * Carries frontend results to refineNodeProperties and beCompile; the fields are set once in the
   * constructor.
   */
  static class InternalStructure {

    final List<String> keptColumnNames;
    final List<String> removedColumnNames;
    final String nodeId;

    public InternalStructure(List<String> keptColumnNames, List<String> removedColumnNames,
                             String nodeId) {
      this.keptColumnNames = keptColumnNames;
      this.removedColumnNames = removedColumnNames;
      this.nodeId = nodeId;
    }
  }
}
