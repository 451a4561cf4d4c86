/*
 * Serves POST /api/nodeValidation, which validates one node inside a document the client sends.
 * The handler resolves the document's path with GetDocumentPathStrategy from the app context and
 * the request's file path. It then sanitizes the request's LoomDoc and parses the node path with
 * NodePath.from. Finally it hands these, with the request locale and the current FlowEditSession,
 * to NodeValidatorService and returns that service's response unchanged.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.rest.api.getDocumentPath.GetDocumentPathStrategy;
import com.vallalor.loom.rest.api.nodeValidation.NodeValidationRequest;
import com.vallalor.loom.rest.api.nodeValidation.NodeValidationResponse;
import com.vallalor.loom.rest.services.NodeValidatorService;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * An endpoint for validating a node.
 */
@Tag(name = "nodeValidation", description = "Node Validation API")
@RequestMapping("/api/nodeValidation")
@RestController("NodeValidationResource")
@Conditional({EnableRestApiCondition.class})
public class NodeValidationResource {
    // All three collaborators are injected once through the constructor and shared by every
    // request.
    private final NodeValidatorService nodeValidatorService;
    private final PrepAppContext appContext;
    private final GetDocumentPathStrategy getDocumentPathStrategy;

    @Autowired
    public NodeValidationResource(@Nonnull NodeValidatorService nodeValidatorService,
                                  @Nonnull PrepAppContext appContext,
                                  @Nonnull GetDocumentPathStrategy getDocumentPathStrategy) {
        this.nodeValidatorService = nodeValidatorService;
        this.appContext = appContext;
        this.getDocumentPathStrategy = getDocumentPathStrategy;
    }

    /**
     * Validates a node.
     */
    @Timed
    @Operation(summary = "validateNode", operationId = "validateNode")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented("validateNode")
    public NodeValidationResponse validateNode(
            @Parameter(description = "nodeValidationRequest") @RequestBody NodeValidationRequest nodeValidationRequest,
            HttpServletRequest request)
            throws LoomException {
        // Path resolution comes first, so if the strategy throws LoomException the document is
        // never sanitized or validated.
        Path documentPath = getDocumentPathStrategy.getDocumentPath(appContext, nodeValidationRequest.getFilePath());
        LoomDoc loomDoc = nodeValidationRequest.getLoomDoc();
        // The sanitize result is not captured, so validation depends on it acting on loomDoc
        // itself, the same object passed to the validator.
        MaestroDocumentSanitizer.sanitize(loomDoc);
        NodePath nodePath = NodePath.from(nodeValidationRequest.getNodePath());
        // The request's locale and the session are the only parts of the HTTP context that reach
        // the validator.
        return nodeValidatorService.validateNode(nodePath, loomDoc, documentPath, request.getLocale(),
            appContext.getFlowEditSession());
    }
}
