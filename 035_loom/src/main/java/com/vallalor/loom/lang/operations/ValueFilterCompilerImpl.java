package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;

import java.util.List;

/**
 * One way of compiling a value filter: as a calc expression over the filtered fields, or as a join to a temp table of
 * the filter values.
 */
public abstract class ValueFilterCompilerImpl {
  protected final ExpressionCompiler fedExprCompiler;

  public ValueFilterCompilerImpl(ExpressionCompiler fedExprCompiler) {
    this.fedExprCompiler = fedExprCompiler;
  }

  /**
   * The front-end result of the filter node; the filtered fields are re-introduced at the node's endpoint.
   */
  public abstract ValueFilterCompiler.InternalStructure createInternalStructure(
      ValueFilter valueFilter, ParameterScope parameterScope, EnvironmentTypeProvider typeProvider,
      TypeEnvironment inputTypes, TypeEnvironment outputTypes, List<NodePropertyError> errors, Node node)
      throws LoomException;

  /**
   * The filtered model built over parent, or null when the filter is applied as the node's compiled expression.
   */
  public abstract LogicalModel beCompile(Entity parent, FilterCompiler.InternalStructure internalStructure)
      throws LoomException;
}
