/*
 * Compiles the document in Debug mode with a single run-to target built from the node path and
 * default display props. It then releases the prepared cache work and keeps only the compiler
 * errors filed under that exact path. Each error becomes a sanitized NodeError in the given
 * locale, and the list is returned as the result. A LoomException from the compile is turned into
 * the system error instead, and the result is null. Spring creates the bean only when
 * EnableRestApiCondition matches.
 */
package com.vallalor.loom.rest.impl;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.CompilationResults;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.runto.RunToNode;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.LoomSystemError;
import com.vallalor.loom.rest.api.NodeError;
import com.vallalor.loom.rest.api.nodeValidation.NodeValidationResponse;
import com.vallalor.loom.rest.api.nodeValidation.NodeValidationResult;
import com.vallalor.loom.rest.services.NodeValidatorService;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * Validates one node of a flow document by compiling the flow up to it; the errors the compiler
 * reports for that node come back, and a compile that fails as a whole comes back as the fatal
 * error.
 */
@Service
@Conditional(EnableRestApiCondition.class)
public class LocalNodeValidatorService implements NodeValidatorService {

    /**
     * Injected once and shared by all calls; there is no per-request state.
     */
    private final LoomCompiler loomCompiler;
    private final CachingMaterializationManager materializationManager;
    private final ErrorSanitizer errorSanitizer;

    @Autowired
    public LocalNodeValidatorService(LoomCompiler loomCompiler, CachingMaterializationManager materializationManager,
                                     ErrorSanitizer errorSanitizer) {
        this.loomCompiler = loomCompiler;
        this.materializationManager = materializationManager;
        this.errorSanitizer = errorSanitizer;
    }

    @Override
    public NodeValidationResponse validateNode(NodePath nodePath, LoomDoc loomDoc, Path docSavePath, Locale locale,
                                               FlowEditSession flowEditSession) {
        // A null locale falls back to the JVM default, as in the whole-document validator.
        Locale errorLocale = locale != null ? locale : Locale.getDefault();
        try {
            // The run-to target is the node path's full string form, not just the node id.
            CompilationResults compiled = loomCompiler.compileDocForNode(CompilationMode.Debug, loomDoc, docSavePath,
                    ImmutableList.of(new RunToNode(nodePath.toString())), null, materializationManager, new DisplayProps(),
                    Optional.empty(), false, flowEditSession);
            // Nothing runs the plan: the cache entries it prepared are given back.
            compiled.releaseCacheOperation();
            // Errors the compiler reports for other nodes on the way are ignored; only the entry
            // for this exact path is read.
            List<NodeError> errors = new ArrayList<>();
            for (LangUserException error : compiled.nodeErrors.get(nodePath)) {
                // The node id is taken from the requested path, and every error is attached to the
                // node as a whole.
                errors.add(new NodeError(errorSanitizer.sanitize(error.getMessage(errorLocale), errorLocale),
                        error.getMessageId(), null, nodePath.getNodeId(), NodeError.ROOT_PROPERTY));
            }
            // The second argument is the system error, which is null on success.
            return new NodeValidationResponse(new NodeValidationResult(errors, Map.of(), null, null), null);
        } catch (LoomException e) {
            // On failure the result is null and only the sanitized message and its id are
            // returned.
            return new NodeValidationResponse(null, new LoomSystemError(
                    errorSanitizer.sanitize(e.getMessage(errorLocale), errorLocale), e.getMessageId(), null));
        }
    }
}
