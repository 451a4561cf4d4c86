/*
 * Compiles a single Excel input node by resolving the absolute path of its source file and then
 * handing off to the relational load compiler. For cloud file connections, the path comes from the
 * connection's attributes. With the enableDataConnections flag on, those attributes come from
 * cloning the connection; otherwise the connection is established and its cached connect result is
 * read. For local files, the path comes from the combined connection attributes. The path is
 * written into the node's resolved attributes before the base class compiles, and the directory
 * attribute is removed from the result.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.utils.ConnectionUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class LoadExcelCompiler extends LoadRelationalCompiler {

    /**
     * This is the same provider passed to the base constructor. It is used here to merge
     * attributes and to clone or establish cloud connections.
     */
    private ConnectionMetadataProvider metadataProvider;

    public LoadExcelCompiler(ConnectionMetadataProvider metadataProvider) {
        super(metadataProvider);
        this.metadataProvider = metadataProvider;
    }

    public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                      ConnectionMetadataProvider connectionMetadataProvider,
                                      DisplayProps displayProps,
                                      Optional<Authentication> authentication) {
        return new InputNodeCompiler(fedExprCompiler,
                                     new LoadExcelCompiler(connectionMetadataProvider));
    }

    @Override
    public LoadRelationalCompiler.InternalStructure feCompile(ParameterScope parameterScope,
                                                              TypeEnvironment outputTypeEnvironment, Map<String, FieldType> requiredFields,
                                                              Node node, Path docPath,
                                                              List<NodePropertyError> errors,
                                                              FlowEditSession flowEditSession) throws LoomException {
        // Assumes the node is a LoadExcel; any other Node type throws ClassCastException.
        var loadExcel = (LoadExcel) node;
        String sourceFileAbsolutePath;

        // Cloud connections: the absolute path has to be fetched from the connection.
        Map<String, String> completeConnectionAttributes = this.metadataProvider.combineAndPreferAttributesFromConnection(
                (InputNode) loadExcel, parameterScope);

        // The branch is chosen from the merged attributes, which prefer connection values over
        // node values.
        if (ConnectionUtils.isCloudFileConnection(completeConnectionAttributes)) {
            Map<String, String> connectionAttributes;

            // DataConnections Path. Use clone connection.
            if (FeatureFlags.isFeatureFlagEnabled("enableDataConnections")) {
                // cloneConnection returns the connect result directly, so its attributes are read
                // from the returned model.
                ConnectToServerResultPresModel results = this.metadataProvider.cloneConnection(
                        loadExcel.getConnectionId(), flowEditSession, parameterScope);
                connectionAttributes = results.connectionAttributes;
            } else { // Otherwise establish the connection.
                // The result of establishing is read back from getConnectResults by connection id,
                // so this call has to run before that lookup.
                this.metadataProvider.establishConnection(loadExcel.getConnectionId(), flowEditSession,
                                                          parameterScope);
                connectionAttributes = this.metadataProvider.getConnectResults()
                        .get(loadExcel.getConnectionId()).connectionAttributes;
            }
            // There is no default in this branch, unlike the local branch, so a missing filename
            // key leaves the path null.
            sourceFileAbsolutePath = connectionAttributes.get("filename");

        } else {
            // Local connections: take the filename from the connection attributes, defaulting to "".
            sourceFileAbsolutePath = completeConnectionAttributes.getOrDefault("filename", "");
        }

        // Set absolute file path in the resolved attributes map
        Map<String, String> resolvedAttributesFromNode = loadExcel.getConnectionAttributes(parameterScope);
        // The put happens before the base class compile below, which is given the same node.
        resolvedAttributesFromNode.put("filename",
                                       sourceFileAbsolutePath);

        // Compile the structure from the base class.
        LoadRelationalCompiler.InternalStructure internalStructure = super.feCompile(parameterScope, outputTypeEnvironment,
                                                                                     requiredFields, node, docPath,
                                                                                     errors, flowEditSession);

        // Now, remove the directory attribute since the filename is absolute.
        internalStructure.connectionAttributes.remove("directory");

        return internalStructure;
    }

    @Override
    public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypes,
                                  LoadRelationalCompiler.InternalStructure internalStructure,
                                  FlowEditSession flowEditSession) throws LoomException {
        // Delegates unchanged to LoadRelationalCompiler.beCompile.
        return super.beCompile(logicalModelInput, outputTypes, internalStructure,
                               flowEditSession);
    }
}
