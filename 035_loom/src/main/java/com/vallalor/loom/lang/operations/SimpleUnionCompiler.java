/*
 * Compiles a SimpleUnion node, which stacks the rows of several inputs. The input namespaces come
 * from the node's field mappings, in order. feCompile renames each input's fields and merges
 * same-named fields across inputs into one output type. It also adds the input-name column and
 * records, per input, which input field fills each output field. beCompile uses that record to
 * make a conformed entity for each input and adds them all to one UnionEntity. The output field
 * list is built from the first input.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.NamespaceFieldMappings;
import com.vallalor.loom.doc.fileformat.v1.SimpleUnion;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntityBuilder;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.types.FieldTypeProvider;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.vallalor.loom.lang.operationHelpers.ManyInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Compiles a SimpleUnion node: the rows of all its inputs, over the union of their fields. An input's fields are
 * renamed by its field mappings (input field name to output field name); a field an input lacks is null in its rows,
 * and the table-name field tells each row's input.
 */
public class SimpleUnionCompiler extends ManyInOneOutNodeCompiler<SimpleUnionCompiler.InternalStructure> {

  /**
   * The record feCompile gives beCompile; both maps keep insertion order, and that order sets the
   * order of the output columns.
   */
  static class InternalStructure {
    final String nodeId;
    /** Per input namespace: output field name to input field name. */
    final Map<String, Map<String, String>> inputFieldsByOutputField;
    /**
     * Output field name to the merged output type, including the input-name column.
     */
    final Map<String, FieldType> outputFields;

    InternalStructure(String nodeId, Map<String, Map<String, String>> inputFieldsByOutputField,
                      Map<String, FieldType> outputFields) {
      this.nodeId = nodeId;
      this.inputFieldsByOutputField = inputFieldsByOutputField;
      this.outputFields = outputFields;
    }
  }

  /**
   * The input list is fixed when the compiler is built, from the node's namespace mappings.
   */
  public SimpleUnionCompiler(SimpleUnion simpleUnion) {
    super(true, getInputNodeList(simpleUnion));
  }

  /**
   * The union's input namespaces, in the order of its field mappings.
   */
  public static ImmutableList<String> getInputNodeList(SimpleUnion simpleUnion) {
    ImmutableList.Builder<String> names = ImmutableList.builder();
    if (simpleUnion.getNamespaceFieldMappings() != null) {
      for (NamespaceFieldMappings mappings : simpleUnion.getNamespaceFieldMappings()) {
        // Names are read with an empty parameter scope here, while feCompile reads them with the
        // input namespace's scope.
        names.add(mappings.namespaceName.getValue(ParameterScope.EMPTY));
      }
    }
    return names.build();
  }

  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.of(SimpleUnion.class, SimpleUnionCompiler::create);
  }

  public static SimpleUnionCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                           ConnectionMetadataProvider connectionMetadataProvider,
                                           DisplayProps displayProps, Optional<Authentication> authentication) {
    return new SimpleUnionCompiler((SimpleUnion) node);
  }

  @Override
  protected TypeEnvironment createOutputTypeEnvs(Node node, TypeNamespace inputNamespace) {
    // The output environment is built over every input's type environment.
    return new TypeEnvironment(isOpen(), ImmutableList.copyOf(inputNamespace.typeEnvironments.values()));
  }

  @Override
  protected InternalStructure feCompile(TypeNamespace inputNamespace, TypeEnvironment outputTypeEnvs,
                                        Map<String, FieldType> requiredFieldsMap, Node node, Path docPath,
                                        List<NodePropertyError> fieldErrors) throws LoomException {
    SimpleUnion simpleUnion = (SimpleUnion) node;
    // Input namespace to its rename map; an input with null mappings gets an empty map, so all its
    // names pass through.
    Map<String, Map<String, String>> renames = new HashMap<>();
    if (simpleUnion.getNamespaceFieldMappings() != null) {
      for (NamespaceFieldMappings mappings : simpleUnion.getNamespaceFieldMappings()) {
        renames.put(mappings.namespaceName.getValue(inputNamespace.parameterScope),
            mappings.fieldMappings == null ? new HashMap<>() : mappings.fieldMappings);
      }
    }
    OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
    Map<String, FieldType> outputFields = new LinkedHashMap<>();
    Map<String, Map<String, String>> inputFieldsByOutputField = new LinkedHashMap<>();
    Map<String, SemanticRole> semanticRoles = new HashMap<>();
    // Inputs are visited in getInputNames order, so the first input to have a field decides where
    // that field sits in the output.
    for (String inputName : getInputNames()) {
      TypeEnvironment inputTypes = inputNamespace.get(inputName);
      Map<String, String> inputRenames = renames.getOrDefault(inputName, new HashMap<>());
      Map<String, String> inputFields = new LinkedHashMap<>();
      if (inputTypes != null) {
        for (FieldType inputField : inputTypes.getTypes().values()) {
          // For example, the mapping {Cust: Customer} renames Cust to Customer, and an unmapped
          // field Region stays Region.
          String outputName = inputRenames.getOrDefault(inputField.name, inputField.name);
          // Two input fields that rename to one output name leave only the later one, since put
          // replaces the earlier entry.
          inputFields.put(outputName, inputField.name);
          // These helpers run before this field is put into outputFields, so they see only the
          // entries from earlier inputs under the same output name.
          String fieldId = UnionCompilerUtils.generateUnionFieldId(inputName, inputField, outputFields, node.getId(),
              inputField.name, outputName);
          SemanticRole semanticRole = UnionCompilerUtils.generateUnionSemanticRole(inputField, semanticRoles, outputName);
          List<FieldType> lineage = UnionCompilerUtils.generateUnionPreviousFields(inputField, outputFields, outputName);
          // A field in several inputs takes the type all of them fit in.
          FieldType outputField = UnionCompilerUtils.reconcileFieldType(outputFields,
              inputField.toBuilder().setName(outputName).setEndpointIntroduced(endpoint).build());
          // The reconciled type keeps the field id, semantic role and lineage computed above.
          outputFields.put(outputName, outputField.toBuilder().setFieldId(fieldId).setSemanticRole(semanticRole)
              .setFieldLineage(lineage).build());
          // Kept so that a later input with the same output name can take this role into account.
          semanticRoles.put(outputName, semanticRole);
        }
      }
      // An input missing from the namespace still gets an entry, holding an empty field map.
      inputFieldsByOutputField.put(inputName, inputFields);
    }
    // The input-name column goes in after all data fields and before the output types are filled,
    // so it becomes part of the output environment.
    UnionCompilerUtils.insertInputNameColumn(outputFields, endpoint);
    for (FieldType fieldType : outputFields.values()) {
      outputTypeEnvs.addNewType(fieldType);
    }
    return new InternalStructure(node.getId(), inputFieldsByOutputField, outputFields);
  }

  @Override
  protected boolean refine(TypeNamespace inputNamespace, TypeEnvironment outputTypeEnvs,
                           InternalStructure internalResults, List<NodePropertyError> errors) {
    return false;
  }

  @Override
  protected LogicalModel beCompile(LogicalModelNamespace logicalModelNamespace, TypeEnvironment outputTypes,
                                   InternalStructure internal) {
    UnionEntityBuilder unionBuilder = UnionEntity.builder(internal.nodeId);
    // Shared by all inputs so that buildInputEntity can keep the table names it gives them apart.
    Set<String> reservedTableNames = new HashSet<>();
    // putIfAbsent keeps the first input's logical field for each output name, which is used as the
    // ordering reference for the inputs after it.
    Map<String, LogicalField> fieldsForOrdering = new LinkedHashMap<>();
    OutputEndpoint endpoint = OutputEndpoint.of(internal.nodeId, "Default");
    for (Map.Entry<String, Map<String, String>> input : internal.inputFieldsByOutputField.entrySet()) {
      LogicalModel inputModel = logicalModelNamespace.logicalModels.get(input.getKey());
      Entity inputEntity = inputModel.getEntity();
      // Each input has its own closed environment, which holds the output types under the input
      // field names. The identifier below therefore resolves an input name, such as Cust, to the
      // merged output type.
      TypeEnvironment inputTypes = new TypeEnvironment(false, (TypeEnvironment) null);
      Map<String, UnionCompilerUtils.UnionInputColumn> columns = new LinkedHashMap<>();
      for (Map.Entry<String, String> field : input.getValue().entrySet()) {
        LogicalField inputField = inputEntity.getFields().get(field.getValue());
        FieldType outputType = internal.outputFields.get(field.getKey());
        // Fields that are absent from the input entity or from the merged outputs are skipped, and
        // the field is left to buildInputEntity.
        if (inputField == null || outputType == null) {
          continue;
        }
        inputTypes.addNewType(outputType.toBuilderWithLineage().setName(field.getValue()).build());
        // For input field Cust, the identifier text is "[Cust]" and its collation comes from the
        // input's logical field.
        CompiledExpression identifier = new CompiledIdentifierExpression(ImmutableSet.of(field.getValue()),
            ImmutableSet.of(), new FieldTypeProvider(new ClosedOperationTypeProvider(endpoint, inputTypes),
            field.getValue()), inputField.getCollation(), "[" + field.getValue() + "]");
        columns.put(field.getKey(), new UnionCompilerUtils.UnionInputColumn("[" + field.getValue() + "]",
            identifier));
        fieldsForOrdering.putIfAbsent(field.getKey(), inputField);
      }
      Entity conformed;
      try {
        conformed = UnionCompilerUtils.buildInputEntity(inputModel, input.getKey(), columns,
            internal.outputFields, fieldsForOrdering, reservedTableNames, internal.nodeId);
      } catch (LoomException e) {
        throw new IllegalStateException(e);
      }
      // The union's output fields are built once, from the first conformed entity, in outputFields
      // order; later entities are expected to match it.
      if (unionBuilder.getInputEntities().isEmpty()) {
        for (FieldType outputField : internal.outputFields.values()) {
          unionBuilder.addOutputField(UnionCompilerUtils.buildUnionOutputField(
              conformed.getFields().get(outputField.name), outputField, internal.nodeId));
        }
      }
      unionBuilder.addEntity(conformed);
    }
    unionBuilder.addAssociatedNodeId(internal.nodeId);
    return new LogicalModel(unionBuilder.build());
  }
}
