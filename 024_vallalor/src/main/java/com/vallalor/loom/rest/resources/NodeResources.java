/*
 * Serves POST /api/nodes/load, which takes a node with its connection attributes and returns it
 * freshly loaded as a serialized one-node document. The public load(NodeRequestParams) does the
 * work, and the HTTP handler only serializes its result. Along the way load sanitizes the
 * attributes and the node and emits an input-node telemetry event. It rewrites the attributes
 * through DocumentRelativePathRewriter for the current session and adds the SQL Proxy host, user
 * and local flow file path. It then loads the node through NodeLoaders and relativizes the loaded
 * node's own attributes again.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.connections.SqlProxyConnectionHelper;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.telemetry.LoomEmitter;
import com.vallalor.loom.common.telemetry.LtApprovedString;
import com.vallalor.loom.common.telemetry.LtEventPayloadEntry;
import com.vallalor.loom.common.telemetry.LtEventType;
import com.vallalor.loom.dataserver.DataServerAdapter;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetriever;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolver;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.files.DocumentRelativePathRewriter;
import com.vallalor.loom.nodeLoaders.NodeLoaders;
import com.vallalor.loom.rest.api.nodeRequest.NodeRequestParams;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * An endpoint for interacting with nodes.
 */
@Tag(name = "nodes", description = "Nodes API")
@RequestMapping("/api/nodes")
@RestController
@Conditional({ EnableRestApiCondition.class })
public class NodeResources {
    // Supplies the FlowEditSession that load uses for telemetry, the per-session factories, the
    // user id and node loading.
    private final PrepAppContext appContext;
    // Decides whether SQL Proxy connections are redirected to the data server, and provides that
    // server's URL.
    private final DataServerAdapter dataServerAdapter;

    // Creates a fresh RelativePathResolver for the session on every load call; it is used both
    // before and after the node is loaded.
    @Nonnull
    private final RelativePathResolverFactory relativePathResolverFactory;

    // Creates a per-session EncryptionKeyRetriever, which is needed only when rewriting input node
    // connection attributes before loading.
    @Nonnull
    private final EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory;

    // The property has an empty default, so a missing setting still injects a non-null value and
    // the floweditor comparison simply fails.
    @Value("${process_type:}")
    private String processType;

    @Autowired
    public NodeResources(PrepAppContext appContext,
                         DataServerAdapter dataServerAdapter,
                         @Nonnull RelativePathResolverFactory relativePathResolverFactory,
                         @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory) {
        this.appContext = appContext;
        this.dataServerAdapter = dataServerAdapter;
        this.relativePathResolverFactory = relativePathResolverFactory;
        this.encryptionKeyRetrieverFactory = encryptionKeyRetrieverFactory;
    }

    // connAttrs aliases the argument, so every change made here also lands in the caller's map.
    // load later passes that same map on to maybeRewriteAbsolutePathsInReturnedNode.
    private Map<String, String> getConnectionAttributesForNode(Map<String, String> attrsFromRequest,
                                                               String userId,
                                                               Optional<String> localFlowFilePathAttrValue) {
        Map<String, String> connAttrs = attrsFromRequest;

        // SQL Proxy connections get the data server host and the user set dynamically.
        if (dataServerAdapter.shouldOverrideDataServerFromFlow()) {
            URL url = dataServerAdapter.getDataServerUrl();
            SqlProxyConnectionHelper.updateHostForSqlProxyConnection(connAttrs, url);
            SqlProxyConnectionHelper.attachUserForSqlProxyConnection(connAttrs, userId);
        }

        // Put the local flow file path back into the connection attributes unless running in the flow editor.
        if (localFlowFilePathAttrValue.isPresent() && ! processType.equalsIgnoreCase("floweditor")) {
            connAttrs.put(LoomFileUtils.LOCAL_FLOW_FILE_PATH_ATTR, localFlowFilePathAttrValue.get());
        }

        return connAttrs;
    }

    // Only InputNode instances are rewritten; any other node is left as is. A non-null
    // baseConnectionId from the request overrides the node's own id, so base c1 with node id c2
    // rewrites under c1.
    private void rewriteRelativePaths(Node node,
                                      Map<String, String> resolvedConnectionAttributes,
                                      String baseConnectionId,
                                      RelativePathResolver relativePathResolver,
                                      EncryptionKeyRetriever encryptionKeyRetriever) {
        if (node instanceof InputNode) {
            String connectionId = baseConnectionId != null
                    ? baseConnectionId
                    : ((InputNode) node).getConnectionId();

            DocumentRelativePathRewriter.rewriteConnectionAttributes(connectionId,
                    resolvedConnectionAttributes,
                    relativePathResolver,
                    encryptionKeyRetriever);
        }
    }

    // Runs after loading, on the attribute map the loaded input node returns for the given scope.
    // If that map has no class key but the request's attributes do, the class is copied in before
    // relativizing. A class already present on the node is never overwritten.
    private void maybeRewriteAbsolutePathsInReturnedNode(Node node,
                                                         RelativePathResolver relativePathResolver,
                                                         Map<String, String> connectionAttributes,
                                                         ParameterScope parameterScope) {
        if (node instanceof InputNode) {
            InputNode<?> inputNode = (InputNode<?>) node;
            Map<String, String> attributes = inputNode.getConnectionAttributes(parameterScope);
            if (!attributes.containsKey("class") && connectionAttributes.containsKey("class")) {
                attributes.put("class", connectionAttributes.get("class"));
            }
            DocumentRelativePathRewriter.relativizeConnectionAttributes(
                    inputNode.getConnectionId(),
                    attributes,
                    relativePathResolver);
        }
    }

    // Sends a single dataSourceClass payload entry. A map without a class key still produces an
    // event, using the getOrDefault fallback.
    private void emitTelemetryInputNodeAdded(Map<String, String> resolvedConnectionAttributes) {
        LtApprovedString inputClass = LtApprovedString.GetInputConnectionClassName(resolvedConnectionAttributes.getOrDefault("class", ""));
        List<LtEventPayloadEntry> payload = new ArrayList<>();

        payload.add(new LtEventPayloadEntry("dataSourceClass", inputClass));
        LoomEmitter.getInstance().emit(LtEventType.InputNodeAdded, payload, appContext.getFlowEditSession());
    }

    /**
     * Loads a node and returns it with its node properties as a serialized document.
     */
    @Timed
    @Operation(summary = "load", operationId = "load")
    @ApiResponses(
            @ApiResponse(
                    responseCode = "200",
                    description = "successful operation",
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(
                                    implementation = com.vallalor.loom.doc.fileformat.LoomDoc.class))))
    @RequestMapping(
            value = "/load",
            method = RequestMethod.POST,
            produces = "application/json; charset=UTF-8")
    @Instrumented("load")
    public String load(@Parameter(description = "node") @RequestBody NodeRequestParams params,
                                       HttpServletRequest request)
            throws LoomException, IOException {
        // Delegates to load(NodeRequestParams) and serializes the resulting LoomDoc into the JSON
        // string returned as the response body.
        LoomDoc ret = load(params);
        return LoomLoader.writeDocToString(ret, false, null);
    }

    // Guava checkNotNull throws NullPointerException for a missing request, node, scope or scoped
    // connection attributes. All four checks run before any telemetry or session work.
    public LoomDoc load(NodeRequestParams params) throws LoomException {
        Preconditions.checkNotNull(params);
        Preconditions.checkNotNull(params.getNode());
        Preconditions.checkNotNull(params.getParameterScope());
        Preconditions.checkNotNull(params.getConnectionAttrs(params.getParameterScope()));

        // From here on only the sanitized map is read and written; the raw attributes from params
        // are not consulted again.
        Map<String, String> resolvedConnectionAttributes = MaestroDocumentSanitizer.sanitize(params.getConnectionAttrs(params.getParameterScope()));

        // Telemetry fires before any rewriting or loading, so an event is emitted even if the load
        // later throws.
        emitTelemetryInputNodeAdded(resolvedConnectionAttributes);

        // Sanitize the node
        MaestroDocumentSanitizer.sanitize(params.getNode(), params.getParameterScope());

        // A single session object feeds both factories, the user id and NodeLoaders, so every step
        // acts for the same editing session.
        FlowEditSession session = appContext.getFlowEditSession();

        RelativePathResolver relativePathResolver = relativePathResolverFactory.create(session);
        EncryptionKeyRetriever encryptionKeyRetriever =
                encryptionKeyRetrieverFactory.create(session);

        String userId = String.valueOf(session.getUserId());

        // The rewrite runs before getConnectionAttributesForNode, so the rewriter never sees the
        // data server host, user or local flow file path added next.
        rewriteRelativePaths(params.getNode(),
                resolvedConnectionAttributes,
                params.getBaseConnectionId(),
                relativePathResolver,
                encryptionKeyRetriever);

        // A null local flow file path becomes an empty Optional, and then no path attribute is
        // added.
        Map<String, String> connAttrsForNode = getConnectionAttributesForNode(resolvedConnectionAttributes,
                userId,
                Optional.ofNullable(params.getLocalFlowFilePath()));

        // NodeLoaders returns the loaded node paired with its NodeProperty map, and both go into
        // the returned document.
        Pair<Node, Map<String, NodeProperty>> nodeAndNodeProperties =
                NodeLoaders.loadWithKeys(params.getNode(), params.getParameterScope(), session, connAttrsForNode);

        Node node = nodeAndNodeProperties.getLeft();
        Map<String, NodeProperty> nodeKeys = nodeAndNodeProperties.getRight();

        // resolvedConnectionAttributes is by now the same map that getConnectionAttributesForNode
        // extended, so its class value is the one used for the fallback.
        maybeRewriteAbsolutePathsInReturnedNode(
                node,
                relativePathResolver,
                resolvedConnectionAttributes,
                params.getParameterScope());

        // The document holds exactly one node and one property map, both keyed by the loaded
        // node's id, and is stamped as format version 1.9.
        LoomDoc ret = new LoomDoc();
        ret.setMajorVersion(1)
                .setMinorVersion(9)
                .setNodeProperties(ImmutableMap.of(node.getId(), nodeKeys))
                .setNodes(ImmutableMap.of(node.getId(), node));

        // When SQL Proxy overriding is on, the attributes of each connection in the returned
        // document that is a SQL Proxy connection are passed to the helper for stripping. Other
        // connections are skipped.
        if (dataServerAdapter.shouldOverrideDataServerFromFlow()) {
            for (String connectionId : ret.getConnections().keySet()) {
                DataConnection connection = ret.getConnections().get(connectionId);
                Map<String, String> connectionAttrsFromLoomDoc =
                        connection.getConnectionAttributes(ret.getParameters());

                if (!SqlProxyConnectionHelper.isSqlProxyConnection(connectionAttrsFromLoomDoc)) {
                    continue;
                }

                // Remove info that's only meaningful in the actual data server.
                SqlProxyConnectionHelper.removeInternalInfoForSqlProxyConnection(connectionAttrsFromLoomDoc);
            }
        }

        return ret;
    }
}
