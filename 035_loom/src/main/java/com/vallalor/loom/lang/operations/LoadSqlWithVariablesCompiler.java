/*
 * Compiles a LoadSqlWithVariables node by handing every step to a wrapped LoadSqlCompiler. The
 * node therefore gets the same front-end structure, logical model, source info and collation
 * behaviour as a plain LoadSql node. It also implements the outputtable-file-type validator, and
 * that check is likewise passed straight to the wrapped compiler. No method adds logic of its own,
 * so any change in LoadSqlCompiler applies here unchanged.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.validation.OutputtableFileTypeInputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Compiles a LoadSqlWithVariables node: a LoadSql node that also carries its connection's variables. The variables
 * are no part of the node's relation or fields, so the node compiles as the LoadSql node it extends.
 */
public class LoadSqlWithVariablesCompiler
    implements InputNodeCompilerInterface<LoadRelationalCompiler.InternalStructure>,
    OutputtableFileTypeInputValidator<LoadRelationalCompiler.InternalStructure> {

  /**
   * Receives every call this class gets; it is set once in the constructor.
   */
  private final LoadSqlCompiler loadSqlCompiler;

  public LoadSqlWithVariablesCompiler(LoadSqlCompiler loadSqlCompiler) {
    this.loadSqlCompiler = loadSqlCompiler;
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new InputNodeCompiler(fedExprCompiler,
        new LoadSqlWithVariablesCompiler(new LoadSqlCompiler(connectionMetadataProvider)));
  }

  @Override
  public LoadRelationalCompiler.InternalStructure feCompile(ParameterScope parameterScope,
      TypeEnvironment outputTypeEnvironment, Map<String, FieldType> requiredFields, Node node, Path docPath,
      List<NodePropertyError> errors, FlowEditSession flowEditSession) throws LoomException {
    // The node and its required fields are passed unchanged, so the wrapped compiler reads this
    // node as if it were a LoadSql node.
    return loadSqlCompiler.feCompile(parameterScope, outputTypeEnvironment, requiredFields, node, docPath, errors,
        flowEditSession);
  }

  @Override
  public boolean refineTypes(FrontendResults<LoadRelationalCompiler.InternalStructure> results,
                             List<NodePropertyError> errors) {
    // Returns whatever the wrapped compiler reports about refining types.
    return loadSqlCompiler.refineTypes(results, errors);
  }

  @Override
  public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment typeEnvironment,
      LoadRelationalCompiler.InternalStructure internalResult, FlowEditSession flowEditSession)
      throws LoomException {
    // The logical model comes entirely from the wrapped compiler, built from the structure its own
    // feCompile produced.
    return loadSqlCompiler.beCompile(logicalModelInput, typeEnvironment, internalResult, flowEditSession);
  }

  @Override
  public Entity applyCollationCasts(Entity entity, LoadRelationalCompiler.InternalStructure internal) {
    return loadSqlCompiler.applyCollationCasts(entity, internal);
  }

  @Override
  public SourceInfo getSourceInfo(String fieldName) {
    return loadSqlCompiler.getSourceInfo(fieldName);
  }

  @Override
  public boolean shouldReconcileRootToBinaryCollation(LoadRelationalCompiler.InternalStructure internal) {
    return loadSqlCompiler.shouldReconcileRootToBinaryCollation(internal);
  }

  @Override
  public List<File> collectLocalFileInputsOfOutputtableTypes(LoadRelationalCompiler.InternalStructure internal)
      throws InvalidPrepParameterException {
    // The list of local files to validate comes from the wrapped compiler; its exception passes
    // through unchanged.
    return loadSqlCompiler.collectLocalFileInputsOfOutputtableTypes(internal);
  }
}
