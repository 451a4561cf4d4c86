/*
 * Exposes one POST endpoint at /api/inputUnion/matches. It takes a node with its parameter scope,
 * sanitizes the node and its connection attributes, and asks the loader registered for the node's
 * class to compute matches. The resulting node is returned serialized as a string. A static flag
 * shared by every instance can switch the endpoint to pass-through, where the incoming node is
 * written back unchanged. The null checks run before the flag is read, so incomplete requests fail
 * in either mode.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.nodeLoaders.LoadInputUnionDefaultLoader;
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

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "inputUnion", description = "Input Union API")
@RequestMapping("/api/inputUnion")
@RestController
@Conditional(EnableRestApiCondition.class)
public class InputUnionResource {
    private final PrepAppContext appContext;
    /**
     * Static, so disable() or enable() on any path changes behaviour for every instance in the
     * process at once.
     */
    private static boolean enabled = true;

    public static void disable() {
        enabled = false;
    }

    @VisibleForTesting
    protected static void enable() {
        enabled = true;
    }

    @Autowired
    public InputUnionResource(PrepAppContext appContext) {
        this.appContext = appContext;
    }

    @Timed
    @Operation(summary = "getMatches", operationId = "getMatches")
    @ApiResponses(value = {@ApiResponse(responseCode = "200", description = "successful operation",
            content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = Node.class)))})
    @RequestMapping(value = "/matches", method = RequestMethod.POST, produces = "application/json; charset=UTF-8")
    @Instrumented(value = "matches.getMatches")
    public String getInputUnionMatches(@Parameter(description = "node") @RequestBody NodeRequestParams params) throws LoomException {
        // Each check throws NullPointerException on a null. The node, the scope, and the
        // connection attributes looked up for that scope must all be present before any work is
        // done.
        Preconditions.checkNotNull(params);
        Preconditions.checkNotNull(params.getNode());
        Preconditions.checkNotNull(params.getParameterScope());
        Preconditions.checkNotNull(params.getConnectionAttrs(params.getParameterScope()));

        // In pass-through mode nothing is sanitized or loaded; the request's node is serialized as
        // it arrived.
        if (!enabled) {
            return LoomLoader.writeNodeAsString(params.getNode());
        }

        // The return value is discarded, so the cast and loader below work on the node as it
        // stands after this call.
        MaestroDocumentSanitizer.sanitize(params.getNode(), params.getParameterScope());
        // The cast assumes the request carried a LoadInputUnion; any other node type throws
        // ClassCastException here.
        LoadInputUnion inputUnionNode = (LoadInputUnion)params.getNode();
        // The attributes are looked up again, and only the sanitized map returned here is passed
        // to the loader.
        HashMap<String, String> connectionAttrs =
                MaestroDocumentSanitizer.sanitize(params.getConnectionAttrs(params.getParameterScope()));
        // The loader is chosen by the node's runtime class. The cast fails with ClassCastException
        // if the registered loader is not a LoadInputUnionDefaultLoader.
        LoadInputUnionDefaultLoader loader = (LoadInputUnionDefaultLoader) NodeLoaders.getLoader(inputUnionNode.getClass());
        Node node = loader.getMatches(inputUnionNode, params.getParameterScope(), connectionAttrs, appContext.getFlowEditSession());
        return LoomLoader.writeNodeAsString(node);
    }
}
