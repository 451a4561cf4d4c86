package com.vallalor.loom.lang.operations;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.backend.LogicalModelAqlCompiler;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.types.FieldTypeProvider;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.nodeLoaders.NodeLoaders;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.utils.FieldUtils;
import com.vallalor.loom.utils.TableNameUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Compiles an input union node: each generated input is compiled as an input node of its own, and the node's output is
 * the union of those inputs over the union's fields (a field an input lacks is null for its rows; the table-name field
 * carries the input's table name).
 */
public abstract class LoadInputUnionCompiler
    implements InputNodeCompilerInterface<LoadInputUnionCompiler.InternalStructure> {

  protected final ConnectionMetadataProvider metadataProvider;
  /** Compiles the inputs' expressions (date casts); handed in by the {@link InputNodeCompiler} wrapping this one. */
  protected ExpressionCompiler expressionCompiler;

  public LoadInputUnionCompiler(ConnectionMetadataProvider metadataProvider) {
    this.metadataProvider = metadataProvider;
  }

  void setExpressionCompiler(ExpressionCompiler expressionCompiler) {
    this.expressionCompiler = expressionCompiler;
  }

  /**
   * Front-end results of a union: the union node, the compiled inputs by name, and the union's fields.
   */
  public static class InternalStructure {
    final String nodeId;
    final LoadInputUnion inputUnion;
    final Path docPath;
    final Map<String, ConnectionMetadataProvider> nameSpaceInputNodeProviderMap = new LinkedHashMap<>();
    final Map<String, Object> inputStructures = new LinkedHashMap<>();
    /** The file each input reads, for the union's file path field. */
    final Map<String, String> inputPaths = new LinkedHashMap<>();
    final Map<String, FieldType> outputFields = new LinkedHashMap<>();

    public InternalStructure(String nodeId, LoadInputUnion inputUnion, Path docPath) {
      this.nodeId = nodeId;
      this.inputUnion = inputUnion;
      this.docPath = docPath;
    }
  }

  protected abstract Object doUnionInputFeCompile(ParameterScope parameterScope, InputNode inputNode,
                                                  ConnectionMetadataProvider inputNodeMetadataProvider,
                                                  ExpressionCompiler expressionCompiler, Path docPath,
                                                  List<NodePropertyError> errors, FlowEditSession flowEditSession)
      throws LoomException;

  protected abstract LogicalModel doUnionInputBeCompile(ConnectionMetadataProvider metadataProvider,
                                                        Object internalStructure, LogicalModel emptyLogicalModel,
                                                        ExpressionCompiler expressionCompiler,
                                                        FlowEditSession flowEditSession) throws LoomException;

  /**
   * How many of the generated inputs are unioned; all of them unless an analysis variant caps it.
   */
  public int getNumOfInputsToUnion(InternalStructure internalStructure) {
    return internalStructure.inputUnion.getGeneratedInputs().size();
  }

  /**
   * Whether the reader of the union's files is closed once the union is loaded.
   */
  public boolean shouldCloseReaderProtocol() {
    return false;
  }

  /**
   * The connection attributes an input of the union is compiled with.
   */
  protected Map<String, String> updateConnectionAttributesForUnionInput(InputUnionInput unionInput,
                                                                        InternalStructure internalStructure)
      throws LoomException {
    return unionInput.inputNode.getConnectionAttributes(ParameterScope.EMPTY);
  }

  /**
   * Loads the union again from its source (the files matching its pattern now) through the node's loader.
   */
  protected LoadInputUnion reloadInputUnion(LoadInputUnion inputUnion, ParameterScope parameterScope, Path docPath,
                                            Map<String, String> connectionAttributes,
                                            FlowEditSession flowEditSession, boolean forceReload)
      throws LoomException {
    Map<String, String> attributes = new HashMap<>(connectionAttributes);
    if (docPath != null) {
      attributes.put(LoomFileUtils.LOCAL_FLOW_FILE_PATH_ATTR, docPath.toString());
    }
    return (LoadInputUnion) NodeLoaders.getLoader(inputUnion.getClass())
        .refresh(inputUnion, parameterScope, flowEditSession, attributes);
  }

  protected TypeEnvironment buildTypeEnvironment(List<FieldType> fields) {
    TypeEnvironment typeEnvironment = new TypeEnvironment(false, (TypeEnvironment) null);
    for (FieldType fieldType : fields) {
      typeEnvironment.addNewType(fieldType);
    }
    return typeEnvironment;
  }

  /**
   * The input's namespace: the first of its name, its id and its position that no earlier input of the union has (the
   * loaders name every input of a file union after the union, and give every input of an Excel union its id).
   */
  private static String inputName(InputUnionInput unionInput, int index, List<String> earlierNames) {
    return Stream.of(unionInput.inputNode.getName(), unionInput.inputNode.getId(), "Input" + index)
        .filter(name -> name != null && !earlierNames.contains(name)).findFirst().orElse("Input" + index);
  }

  /**
   * The provider an input of the union is compiled with: the union's, but the input's own attributes (its file) are
   * preferred over those of the connection it shares with the union and its other inputs.
   */
  @SuppressWarnings("unchecked")
  private ConnectionMetadataProvider inputMetadataProvider(Map<String, String> inputAttributes) {
    return (ConnectionMetadataProvider) Proxy.newProxyInstance(ConnectionMetadataProvider.class.getClassLoader(),
        new Class<?>[] {ConnectionMetadataProvider.class}, (proxy, method, args) -> {
          Object result;
          try {
            result = method.invoke(metadataProvider, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
          if (!method.getName().equals("combineAndPreferAttributesFromConnection")) {
            return result;
          }
          Map<String, String> combined = new HashMap<>((Map<String, String>) result);
          combined.putAll(inputAttributes);
          return combined;
        });
  }

  @Override
  @SuppressWarnings("unchecked")
  public InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment outputTypeEnvironment,
                                     Map<String, FieldType> requiredFields, Node node, Path docPath,
                                     List<NodePropertyError> errors, FlowEditSession flowEditSession)
      throws LoomException {
    LoadInputUnion inputUnion = (LoadInputUnion) node;
    InternalStructure internal = new InternalStructure(node.getId(), inputUnion, docPath);
    List<InputUnionInput> generatedInputs = inputUnion.getGeneratedInputs();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < generatedInputs.size(); i++) {
      names.add(inputName(generatedInputs.get(i), i, names));
      internal.nameSpaceInputNodeProviderMap.put(names.get(i), metadataProvider);
    }
    int inputCount = Math.min(getNumOfInputsToUnion(internal), generatedInputs.size());
    for (int i = 0; i < inputCount; i++) {
      InputUnionInput unionInput = generatedInputs.get(i);
      Map<String, String> attributes = updateConnectionAttributesForUnionInput(unionInput, internal);
      unionInput.inputNode.setConnectionAttributes(attributes);
      if (attributes.get("filename") != null) {
        internal.inputPaths.put(names.get(i), attributes.get("filename"));
      }
      ConnectionMetadataProvider inputProvider = inputMetadataProvider(attributes);
      internal.nameSpaceInputNodeProviderMap.put(names.get(i), inputProvider);
      internal.inputStructures.put(names.get(i), doUnionInputFeCompile(parameterScope,
          unionInput.inputNode, inputProvider, expressionCompiler, docPath, errors, flowEditSession));
    }

    // The union's fields were set when the union was loaded; the table-name field names each row's input.
    List<FieldParameter> fields = inputUnion.getFields();
    if (fields != null) {
      OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
      // Each union field's id, semantic role and lineage follow the inputs' fields of that name.
      Map<String, FieldType> inputFields = new LinkedHashMap<>();
      Map<String, SemanticRole> semanticRoles = new HashMap<>();
      for (int i = 0; i < inputCount; i++) {
        InputNode<?> inputNode = generatedInputs.get(i).inputNode;
        for (FieldParameter fieldParameter : inputNode.getFields() == null ? List.<FieldParameter>of()
            : inputNode.getFields()) {
          FieldType inputField = FieldUtils.convertFieldParameterToFieldType(fieldParameter, inputNode.getId(),
              parameterScope);
          String fieldId = UnionCompilerUtils.generateUnionFieldId(names.get(i), inputField,
              inputFields, node.getId(), inputField.name, inputField.name);
          SemanticRole semanticRole = UnionCompilerUtils.generateUnionSemanticRole(inputField, semanticRoles,
              inputField.name);
          List<FieldType> lineage = UnionCompilerUtils.generateUnionPreviousFields(inputField, inputFields,
              inputField.name);
          inputFields.put(inputField.name, inputField.toBuilder().setFieldId(fieldId).setSemanticRole(semanticRole)
              .setFieldLineage(lineage).build());
          semanticRoles.put(inputField.name, semanticRole);
        }
      }
      for (FieldParameter fieldParameter : fields) {
        FieldType fieldType = FieldUtils.convertFieldParameterToFieldType(fieldParameter, node.getId(),
            parameterScope);
        if (TableNameUtils.generateTableNameFieldName(new HashSet<>()).equals(fieldType.name)) {
          fieldType = new TableNameUtils.TableNameFieldType(fieldType.name, endpoint);
        } else if (inputFields.containsKey(fieldType.name)) {
          FieldType inputField = inputFields.get(fieldType.name);
          fieldType = fieldType.toBuilder().setFieldId(inputField.fieldId).setSemanticRole(inputField.semanticRole)
              .setFieldLineage(inputField.fieldLineage).build();
        }
        internal.outputFields.put(fieldType.name, fieldType);
        outputTypeEnvironment.addNewType(fieldType);
      }
    }
    return internal;
  }

  @Override
  public boolean refineTypes(FrontendResults<InternalStructure> results, List<NodePropertyError> errors) {
    return false;
  }

  /**
   * Unions the inputs' entities, each conformed to the union's fields.
   */
  @Override
  public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment typeEnvironment,
                                InternalStructure internal, FlowEditSession flowEditSession) throws LoomException {
    return unionBeCompile(internal, flowEditSession);
  }

  private LogicalModel unionBeCompile(InternalStructure internal, FlowEditSession flowEditSession)
      throws LoomException {
    UnionEntityBuilder unionBuilder = UnionEntity.builder(internal.nodeId);
    Set<String> reservedTableNames = new HashSet<>();
    Map<String, LogicalField> fieldsForOrdering = new LinkedHashMap<>();
    for (Map.Entry<String, Object> input : internal.inputStructures.entrySet()) {
      ConnectionMetadataProvider provider = internal.nameSpaceInputNodeProviderMap.getOrDefault(input.getKey(),
          metadataProvider);
      LogicalModel inputModel = doUnionInputBeCompile(provider, input.getValue(), new LogicalModel(null),
          expressionCompiler, flowEditSession);
      Entity inputEntity = inputModel.getEntity();
      Map<String, UnionCompilerUtils.UnionInputColumn> columns = new LinkedHashMap<>();
      OutputEndpoint endpoint = OutputEndpoint.of(internal.nodeId, "Default");
      TypeEnvironment inputTypes = new TypeEnvironment(false, (TypeEnvironment) null);
      for (LogicalField field : inputEntity.getFields().values()) {
        FieldType outputType = internal.outputFields.get(field.getName());
        if (outputType != null) {
          inputTypes.addNewType(outputType);
        }
      }
      ClosedOperationTypeProvider typeProvider = new ClosedOperationTypeProvider(endpoint, inputTypes);
      for (LogicalField field : inputEntity.getFields().values()) {
        FieldType outputType = internal.outputFields.get(field.getName());
        if (outputType == null || outputType instanceof TableNameUtils.TableNameFieldType) {
          continue;
        }
        CompiledExpression identifier = new CompiledIdentifierExpression(ImmutableSet.of(field.getName()),
            ImmutableSet.of(), new FieldTypeProvider(typeProvider, field.getName()), field.getCollation(),
            "[" + field.getName() + "]");
        columns.put(field.getName(), new UnionCompilerUtils.UnionInputColumn("[" + field.getName() + "]",
            identifier));
        fieldsForOrdering.putIfAbsent(field.getName(), field);
      }
      // The file path field holds the file the row was read from.
      String pathField = internal.inputUnion instanceof LoadFileInputUnion
          ? ((LoadFileInputUnion<?>) internal.inputUnion).getPathNameField() : null;
      String path = internal.inputPaths.get(input.getKey());
      if (pathField != null && path != null && internal.outputFields.containsKey(pathField)) {
        columns.put(pathField, new UnionCompilerUtils.UnionInputColumn(LogicalModelAqlCompiler.encodeString(path),
            UnionCompilerUtils.buildLiteralExpressionWithBinaryCollation(path, DataTypeEncodingsEnum.STRING)));
      }
      Entity conformed = UnionCompilerUtils.buildInputEntity(inputModel, input.getKey(), columns,
          internal.outputFields, fieldsForOrdering, reservedTableNames, internal.nodeId);
      if (unionBuilder.getInputEntities().isEmpty()) {
        // Every input carries the union's fields: the first one's are the output fields.
        for (FieldType fieldType : internal.outputFields.values()) {
          unionBuilder.addOutputField(UnionCompilerUtils.buildUnionOutputField(
              conformed.getFields().get(fieldType.name), fieldType, internal.nodeId));
        }
      }
      unionBuilder.addEntity(conformed);
    }
    unionBuilder.setName(internal.nodeId);
    unionBuilder.addAssociatedNodeId(internal.nodeId);
    return new LogicalModel(unionBuilder.build());
  }

  /**
   * The union of file inputs: the same union, built over the inputs read one file each.
   */
  protected LogicalModel fastBeCompile(LogicalModel logicalModelInput, TypeEnvironment typeEnvironment,
                                       InternalStructure internal, FlowEditSession flowEditSession)
      throws LoomException {
    return unionBeCompile(internal, flowEditSession);
  }

  @Override
  public Entity applyCollationCasts(Entity entity, InternalStructure internal) {
    return entity;
  }

  @Override
  public boolean shouldReconcileRootToBinaryCollation(InternalStructure internal) {
    return false;
  }
}
