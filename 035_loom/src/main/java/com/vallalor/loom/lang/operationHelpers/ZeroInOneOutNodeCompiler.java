/*
 * Fits nodes that take no input and produce one output into the two-phase node compiler flow.
 * frontendCompile unpacks the context, makes a new output type environment with no parent, and
 * lets the subclass's feCompile fill it and return node-specific results. backendCompile later
 * takes those results and the default output types from the FrontendResults, and passes them with
 * a new logical model to the subclass's beCompile. Both phases check that nothing comes in: the
 * front end with an assert and the back end with a precondition.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operations.FrontendCompileContext;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for implementing nodes with no input and a single output. Subclasses implement
 * feCompile and beCompile.
 */
public abstract class ZeroInOneOutNodeCompiler<T> extends AbstractNodeCompiler<T> {
  public ZeroInOneOutNodeCompiler(boolean isOpen) {
    super(isOpen, ImmutableList.of(), DEFAULT_NAME_LIST);
  }

  @Override
  public FrontendResults<T> frontendCompile(
      FrontendCompileContext frontendCompileContext, FlowEditSession flowEditSession)
      throws LoomException {
    TypeNamespace inputNamespace = frontendCompileContext.getInputNamespace();
    Node node = frontendCompileContext.getNode();
    Path docPath = frontendCompileContext.getDocPath();
    List<NodePropertyError> errors = frontendCompileContext.getErrors();
    List<RunToSpecifier> runToSpecifiers = frontendCompileContext.getRunToSpecifiers();
    Map<String, NodeProperty> nodeProperties =
        frontendCompileContext.getNodeProperties().getNodePropertiesForNodeId(node.getId());
    // This check runs only when assertions are enabled, and it expects the incoming namespace to
    // hold no type environments.
    assert inputNamespace.typeEnvironments.size() == 0;
    // The null parent means the output types start empty instead of inheriting from an input;
    // isOpen comes from the constructor.
    TypeEnvironment outputTypeEnvironment = new TypeEnvironment(isOpen, (TypeEnvironment) null);
    // The incoming parameter scope is kept, so parameters still resolve for later nodes.
    TypeNamespace outputNamespace =
        new TypeNamespace(inputNamespace.parameterScope, outputTypeEnvironment);
    // feCompile gets this map to fill, but this method never reads it again or returns it.
    Map<String, FieldType> requiredFieldsMap = new HashMap<>();
    T internalResults =
        feCompile(
            inputNamespace.parameterScope,
            outputTypeEnvironment,
            requiredFieldsMap,
            node,
            nodeProperties,
            docPath,
            errors,
            runToSpecifiers,
            flowEditSession);
    // outputNamespace wraps the same environment that feCompile just filled, so whatever feCompile
    // adds becomes the node's output types.
    return new FrontendResults<>(
        outputNamespace, internalResults, null, null, frontendCompileContext.getNodeProperties());
  }

  protected abstract T feCompile(
      ParameterScope parameterScope,
      TypeEnvironment outputTypeEnvironment,
      Map<String, FieldType> requiredFieldsMap,
      Node node,
      Map<String, NodeProperty> nodeProperties,
      Path docPath,
      List<NodePropertyError> errors,
      List<RunToSpecifier> runToSpecifiers,
      FlowEditSession flowEditSession)
      throws LoomException;

  @Override
  public boolean refineTypes(FrontendResults<T> frontendResults, List<NodePropertyError> errors) {
    // There are no upstream types to refine, so this always returns false.
    return false;
  }

  @Override
  public LogicalModelNamespace backendCompile(
      LogicalModelNamespace logicalModelNamespace,
      FrontendResults<T> frontendResults,
      FlowEditSession flowEditSession)
      throws LoomException {
    // Unlike the front-end assert, this check always runs and throws IllegalArgumentException when
    // any input model is passed.
    Preconditions.checkArgument(logicalModelNamespace.size() == 0, "Node can not have any input.");
    T internal = frontendResults.nodeInfo;
    TypeEnvironment outputTypeEnv = frontendResults.outputTypes.getDefault();
    // The subclass builds on a new LogicalModel made with a null argument, and the model it
    // returns becomes the single output.
    LogicalModel logicalModel = beCompile(new LogicalModel(null), outputTypeEnv, internal, flowEditSession);
    return new LogicalModelNamespace(logicalModel);
  }

  protected abstract LogicalModel beCompile(
      LogicalModel logicalModel,
      TypeEnvironment outputTypeEnv,
      T internalResults,
      FlowEditSession flowEditSession)
      throws LoomException;
}
