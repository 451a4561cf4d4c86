package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * A node compiler for the LoadSql Proxy node which loads physical entities from Proxy (DataServer) SQL Server
 * for the purpose of linting/analysis only.
 */
public class LoadSqlProxyAnalysisCompiler extends LoadSqlProxyCompiler {

  /**
   * Analysis-only variant; authentication is passed through unchanged to the proxy compiler.
   */
  public LoadSqlProxyAnalysisCompiler(ConnectionMetadataProvider metadataProvider,
                                         Optional<Authentication> authentication) {
    super(metadataProvider, authentication);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                    ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
                                    Optional<Authentication> authentication) {

    return new InputNodeAnalysisCompiler(fedExprCompiler,
        new LoadSqlProxyAnalysisCompiler(connectionMetadataProvider, authentication));
  }
}
