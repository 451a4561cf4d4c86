/*
 * Compiles a union of statistical files, treating each generated input as a single relational
 * load. The base union compiler calls doUnionInputFeCompile once per input and later passes that
 * result back into doUnionInputBeCompile. Each call creates its own LoadRelationalCompiler on the
 * metadata provider it is given, so no state is shared between inputs. The node's own beCompile
 * goes through the base class's fastBeCompile.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.DataSourceInfoImpl;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A union of statistical files (SAS, SPSS, R); each file is read as a table of its own connection. */
public class LoadStatInputUnionCompiler extends LoadFileInputUnionCompiler {

  public LoadStatInputUnionCompiler(ConnectionMetadataProvider metadataProvider) {
    super(metadataProvider);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new InputNodeCompiler(fedExprCompiler, new LoadStatInputUnionCompiler(connectionMetadataProvider));
  }

  @Override
  protected Object doUnionInputFeCompile(ParameterScope parameterScope, InputNode inputNode,
      ConnectionMetadataProvider inputNodeMetadataProvider, ExpressionCompiler expressionCompiler, Path docPath,
      List<NodePropertyError> errors, FlowEditSession flowEditSession) throws LoomException {
    // A new compiler for each input, bound to that input's own metadata provider.
    LoadRelationalCompiler compiler = new LoadRelationalCompiler(inputNodeMetadataProvider);
    Map<String, FieldType> inputNodeRequiredFields = new HashMap<>();
    // Each input is compiled against an empty map of required fields and a new type environment
    // with no parent. The types it registers are therefore not added to any shared environment;
    // they stay only in the returned structure's declaredFields.
    return compiler.feCompile(parameterScope, new TypeEnvironment(false, (TypeEnvironment) null),
        inputNodeRequiredFields, inputNode, docPath, errors, flowEditSession);
  }

  @Override
  protected LogicalModel doUnionInputBeCompile(ConnectionMetadataProvider metadataProvider, Object internalStructure,
      LogicalModel emptyLogicalModel, ExpressionCompiler expressionCompiler, FlowEditSession flowEditSession)
      throws LoomException {
    // Expects the object returned by doUnionInputFeCompile; any other type fails with a
    // ClassCastException.
    LoadRelationalCompiler.InternalStructure structure = (LoadRelationalCompiler.InternalStructure) internalStructure;
    // Rebuilds a type environment from the input's declared fields, so that beCompile's lookup by
    // name finds each field's own type.
    return new LoadRelationalCompiler(metadataProvider).beCompile(emptyLogicalModel,
        buildTypeEnvironment(structure.declaredFields), structure, flowEditSession);
  }

  @Override
  public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypes,
      LoadInputUnionCompiler.InternalStructure internalStructure, FlowEditSession flowEditSession)
      throws LoomException {
    return fastBeCompile(logicalModelInput, outputTypes, internalStructure, flowEditSession);
  }

  @Override
  public SourceInfo getSourceInfo(String nodeId) {
    // Every field reports the same origin: types read from the file.
    return new DataSourceInfoImpl(nodeId, "Types from the file");
  }
}
