/*
 * Contract for compiling an input node in stages, where T is the compiler's own internal result.
 * feCompile produces a T, and later calls receive that same T back: refineTypes through
 * FrontendResults<T>, then beCompile, applyCollationCasts and
 * shouldReconcileRootToBinaryCollation.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.frontend.FrontendResults;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public interface InputNodeCompilerInterface<T> {
  /**
   * Property problems go into the supplied errors list; a LoomException is thrown instead where
   * compilation cannot proceed.
   */
  T feCompile(ParameterScope parameterScope, TypeEnvironment outputTypeEnvironment,
              Map<String, FieldType> requiredFields, Node node,
              Path docPath,
              List<NodePropertyError> errors, FlowEditSession flowEditSession)
    throws LoomException;

  boolean refineTypes(FrontendResults<T> results, List<NodePropertyError> errors);

  /**
   * Takes the T made by feCompile together with the incoming logical model and returns the logical
   * model for this node.
   */
  LogicalModel beCompile(LogicalModel logicalModelInput,
                         TypeEnvironment typeEnvironment,
                         T internalResult,
                         FlowEditSession flowEditSession
  ) throws LoomException;

  /**
   * Receives the same T, so the casts can depend on what frontend compilation recorded.
   */
  Entity applyCollationCasts(Entity entity, T internal);

  /**
   * Looked up by field name alone, with no T argument.
   */
  SourceInfo getSourceInfo(String fieldName);

  boolean shouldReconcileRootToBinaryCollation(T internal);
}
