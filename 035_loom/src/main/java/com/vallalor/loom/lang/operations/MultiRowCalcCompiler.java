/*
 * Builds compilers for MultiRowCalc document nodes and registers them with the operation registry.
 * Front-end compilation reuses the inherited doFeCompile path, passing a fixed true flag and the
 * node's own id.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2023_3_1.MultiRowCalc;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Compiler for `MultiRowCalc' node.
 */
@Immutable
public class MultiRowCalcCompiler extends AddColumnCompiler {
  private static int nextCalculatedFieldOrdinal = 1;

  public MultiRowCalcCompiler(ExpressionCompiler fedExprCompiler) {
    super(fedExprCompiler);
  }

  /**
   * factory() is called once while register() builds the map, so the registry holds a method
   * reference bound to that single factory object; each call through it still creates a fresh
   * compiler.
   */
  @NodeRegistration
  public static Map<Class, CreationFunction> register() {

    // MultiRowCalc nodes are created through factory() here.
    return ImmutableMap.of(MultiRowCalc.class, factory()::createNodeCompiler);
  }

  public static NodeCompilerFactory factory() {
    // The lambda uses only the expression compiler argument and ignores the node, connection
    // metadata, display properties and authentication.
    return (node, compiler, connectionMetadataProvider, displayProps, authentication) -> {
      return new MultiRowCalcCompiler(compiler);
    };
  }

  @Override
  protected CalculatedColumnCompiler.InternalStructure feCompile(
    ParameterScope parameterScope,
    TypeEnvironment inputTypeEnv,
    TypeEnvironment outputTypeEnv,
    NodeChangeInfo nodeChangeInfo,
    List <NodePropertyError> errors,
    Node theNode, Path docPath) throws LoomException {
    // docPath is not forwarded, and the node's id is passed next to the node itself.
    return doFeCompile(parameterScope, inputTypeEnv, outputTypeEnv, nodeChangeInfo, errors, theNode, true, theNode.getId());
  }
}
