package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.api.utils.ColumnNameUtils;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.INPUT_TEMPLATE;
import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.LEFT_NAMESPACE;
import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.RIGHT_NAMESPACE;

/**
 * The types of a join: its Left and Right inputs, and its output (every left field, then every right field, a right
 * field whose name a left field has under a new unique name).
 */
public final class JoinTypeEnvironmentHelpers {

  private JoinTypeEnvironmentHelpers() {
  }

  private static OutputEndpoint endpoint(String nodeId) {
    return OutputEndpoint.of(nodeId, "Default");
  }

  /** The join's output environment, following both inputs. */
  public static TypeEnvironment createJoinOutputTypeEnvironment(TypeNamespace inputNamespace) {
    ImmutableList.Builder<TypeEnvironment> previous = ImmutableList.builder();
    for (String namespace : List.of(LEFT_NAMESPACE, RIGHT_NAMESPACE)) {
      TypeEnvironment input = inputNamespace.typeEnvironments.get(namespace);
      if (input != null) {
        previous.add(input);
      }
    }
    return new TypeEnvironment(true, previous.build());
  }

  /**
   * Both inputs must be connected; the generated field names a join adds must not be taken by an input field.
   */
  public static void validateInputs(Node node, TypeNamespace inputNamespace, List<NodePropertyError> errors,
                                    Set<String> generatedFieldNames) {
    for (String namespace : List.of(LEFT_NAMESPACE, RIGHT_NAMESPACE)) {
      TypeEnvironment input = inputNamespace.typeEnvironments.get(namespace);
      if (input == null) {
        errors.add(new RequiredPropertyMissing(new TableauErrorCode(-1745270817),
            String.format(INPUT_TEMPLATE, namespace), node.getId()));
        continue;
      }
      for (String generated : generatedFieldNames) {
        if (input.getType(generated) != null) {
          errors.add(new RequiredPropertyMissing(new TableauErrorCode(-1745270818),
              String.format(INPUT_TEMPLATE, namespace), node.getId()));
        }
      }
    }
  }

  /** The name of a generated field, resolved from the node's property; a missing one is a missing property. */
  public static String getFeIdentifierFieldName(StringParameter identifier, ParameterScope parameterScope,
                                                String nodeId, String propertyPath) throws LoomException {
    String name = identifier == null ? null : identifier.getValue(parameterScope);
    if (name == null || name.isEmpty()) {
      throw new RequiredPropertyMissing(new TableauErrorCode(-1745270819), propertyPath, nodeId);
    }
    return name;
  }

  private static TypeEnvironment input(TypeNamespace inputNamespace, String namespace) {
    TypeEnvironment input = inputNamespace.typeEnvironments.get(namespace);
    return input != null ? input : new TypeEnvironment(false, (TypeEnvironment) null);
  }

  /** The type provider of the join's Left input; its fields leave the join under their own names. */
  public static EnvironmentTypeProvider getLeftInputTypeProvider(String nodeId, TypeNamespace inputNamespace,
                                                                 TypeEnvironment outputTypeEnvironment) {
    return new OpenOperationTypeProvider(endpoint(nodeId), input(inputNamespace, LEFT_NAMESPACE),
        outputTypeEnvironment);
  }

  /** The type provider of the join's Right input, with the renames of the right fields a left field's name takes. */
  public static JoinOperationTypeProvider getRightInputTypeProvider(String nodeId, TypeNamespace inputNamespace,
                                                                    TypeEnvironment outputTypeEnvironment) {
    TypeEnvironment left = input(inputNamespace, LEFT_NAMESPACE);
    TypeEnvironment right = input(inputNamespace, RIGHT_NAMESPACE);
    Set<String> usedNames = new HashSet<>(left.getTypes().keySet());
    usedNames.addAll(right.getTypes().keySet());
    Map<String, String> renames = new LinkedHashMap<>();
    for (String rightName : right.getTypes().keySet()) {
      if (left.getType(rightName) != null) {
        String newName = ColumnNameUtils.uniquifyColumnName(rightName, usedNames);
        usedNames.add(newName);
        renames.put(rightName, newName);
      }
    }
    return new JoinOperationTypeProvider(endpoint(nodeId), right, outputTypeEnvironment, renames);
  }

  /** Puts the left fields, then the (renamed) right fields, in the join's output environment. */
  public static void mergeOutputEnv(String nodeId, TypeNamespace inputNamespace, TypeEnvironment outputTypeEnvironment,
                                    Map<String, String> rightRenames) {
    OutputEndpoint endpoint = endpoint(nodeId);
    for (FieldType field : input(inputNamespace, LEFT_NAMESPACE).getTypes().values()) {
      if (outputTypeEnvironment.getType(field.name) == null) {
        outputTypeEnvironment.addNewType(field);
      }
    }
    for (FieldType field : input(inputNamespace, RIGHT_NAMESPACE).getTypes().values()) {
      String newName = rightRenames.get(field.name);
      if (newName == null) {
        if (outputTypeEnvironment.getType(field.name) == null) {
          outputTypeEnvironment.addNewType(field);
        }
      } else {
        outputTypeEnvironment.addNewType(field.toBuilderWithLineage()
            .setName(newName)
            .setFieldId(FieldIdUtils.generateFieldIdForSuperNodeWithName(field.fieldId, nodeId, field.name))
            .setEndpointIntroduced(endpoint)
            .build());
      }
    }
  }

  /**
   * The two sides of each condition compare values of one type: each side is refined to the other's type.
   */
  public static boolean refineTypesUsedInJoinConditions(List<CompiledJoinCondition> conditions)
      throws LoomException {
    boolean refined = false;
    if (conditions == null) {
      return false;
    }
    for (CompiledJoinCondition condition : conditions) {
      if (condition.compiledLeftExpression == null || condition.compiledRightExpression == null) {
        continue;
      }
      refined |= condition.compiledLeftExpression.refine(condition.compiledRightExpression.getType());
      refined |= condition.compiledRightExpression.refine(condition.compiledLeftExpression.getType());
    }
    return refined;
  }
}
