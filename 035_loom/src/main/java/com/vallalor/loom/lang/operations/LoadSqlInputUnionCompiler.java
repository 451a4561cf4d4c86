/*
 * Compiles a union of SQL inputs by running the relational compilers once per input node. The two
 * hooks pass their result through a plain Object. Whatever doUnionInputFeCompile returns is
 * expected back in doUnionInputBeCompile, which casts it to
 * LoadRelationalCompiler.InternalStructure. Both hooks must therefore keep producing and consuming
 * that type.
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

/**
 * A node compiler for the LoadSqlInputUnion node which allows to load
 * prep flows that consist solely of unioning SQL inputs by combining the schemas and contents of those inputs.
 */
public class LoadSqlInputUnionCompiler extends LoadInputUnionCompiler {

  /**
   * The provider is handed to LoadInputUnionCompiler; each input is compiled with the provider
   * passed into the hooks instead.
   */
  public LoadSqlInputUnionCompiler(ConnectionMetadataProvider metadataProvider) {
    super(metadataProvider);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new InputNodeCompiler(fedExprCompiler, new LoadSqlInputUnionCompiler(connectionMetadataProvider));
  }

  @Override
  protected Object doUnionInputFeCompile(ParameterScope parameterScope,
                                         InputNode inputNode,
                                         ConnectionMetadataProvider inputNodeMetadataProvider,
                                         ExpressionCompiler expressionCompiler,
                                         Path docPath, List<NodePropertyError> errors,
                                         FlowEditSession flowEditSession) throws LoomException {
    // A fresh LoadRelationalCompiler is built per input from that input's own metadata provider,
    // so LoadSqlCompiler's empty query or table check is not applied on this path.
    LoadRelationalCompiler sqlCompiler = new LoadRelationalCompiler(inputNodeMetadataProvider);
    // Each input gets its own parentless type environment and an empty required-fields map, so one
    // input's compilation does not depend on the union's outputs or on other inputs.
    TypeEnvironment outputTypeEnvi = new TypeEnvironment(false, (TypeEnvironment) null);
    Map<String, FieldType> inputNodeRequiredFields = new HashMap<>();
    return sqlCompiler.feCompile(parameterScope, outputTypeEnvi,
        inputNodeRequiredFields,
        inputNode, docPath, errors, flowEditSession);
  }

  @Override
  protected LogicalModel doUnionInputBeCompile(ConnectionMetadataProvider metadataProvider,
                                               Object internalStructure,
                                               LogicalModel emptyLogicalModel,
                                               ExpressionCompiler expressionCompiler, FlowEditSession flowEditSession) throws LoomException {
    // LoadSqlCompiler's beCompile only delegates to LoadRelationalCompiler, so this runs the same
    // back end as the front-end compiler above.
    LoadSqlCompiler sqlCompiler = new LoadSqlCompiler(metadataProvider);
    LoadRelationalCompiler.InternalStructure sqlInternalStructure = (LoadRelationalCompiler.InternalStructure) internalStructure;
    // Output types are rebuilt from the fields declared during the front-end pass, because the
    // hook receives no type environment.
    TypeEnvironment outputTypeEvn = buildTypeEnvironment(sqlInternalStructure.declaredFields);
    return sqlCompiler.beCompile(emptyLogicalModel, outputTypeEvn, sqlInternalStructure, flowEditSession);
  }

  @Override
  public SourceInfo getSourceInfo(String nodeId) {
    // Marks the node's field types as coming from the database.
    return new DataSourceInfoImpl(nodeId, "Types from the database");
  }
}
