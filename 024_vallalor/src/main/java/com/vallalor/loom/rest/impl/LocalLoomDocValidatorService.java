/*
 * Relative file paths are rewritten first, then the whole document is compiled in Debug mode, the
 * prepared cache work is released, and the per-node compiler errors are reshaped into sanitized
 * NodeError arrays keyed by node id. The same locale is used to word every message and to sanitize
 * it. The success result and the system error are mutually exclusive in the response: one is
 * always null. A LoomException thrown by the rewrite or by the compile skips all of the error
 * mapping and becomes the system error.
 */
package com.vallalor.loom.rest.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.CompilationResults;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.files.DocumentRelativePathRewriter;
import com.vallalor.loom.rest.api.ErrorInfo;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.NodeError;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationResponse;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationResult;
import com.vallalor.loom.rest.api.LoomSystemError;
import com.vallalor.loom.rest.services.LoomDocValidatorService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Validates a whole flow document by compiling every node of it: the node errors the compiler
 * reports come back per node, and a compile that fails as a whole comes back as the fatal error.
 * The document's relative file paths are resolved first, as for a flow run.
 */
@Service
public class LocalLoomDocValidatorService implements LoomDocValidatorService {

    /**
     * Every collaborator is injected once through the constructor; the service keeps no per-call
     * state, so one instance can serve concurrent requests.
     */
    private final LoomCompiler loomCompiler;
    private final CachingMaterializationManager materializationManager;
    private final ErrorSanitizer errorSanitizer;
    private final RelativePathResolverFactory relativePathResolverFactory;
    private final EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory;

    @Autowired
    public LocalLoomDocValidatorService(LoomCompiler loomCompiler, CachingMaterializationManager materializationManager,
                                        ErrorSanitizer errorSanitizer, RelativePathResolverFactory relativePathResolverFactory,
                                        EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory) {
        this.loomCompiler = loomCompiler;
        this.materializationManager = materializationManager;
        this.errorSanitizer = errorSanitizer;
        this.relativePathResolverFactory = relativePathResolverFactory;
        this.encryptionKeyRetrieverFactory = encryptionKeyRetrieverFactory;
    }

    @Override
    public LoomDocValidationResponse validateLoomDoc(LoomDoc loomDoc, Path savePath, Locale locale, DisplayProps displayProps,
                                                     boolean isPublished, List<String> warnings,
                                                     AuthenticationInfo authInfo, FlowEditSession flowEditSession) {
        // A null locale falls back to the JVM default, so message lookup and sanitizing always get
        // a concrete locale.
        Locale errorLocale = locale != null ? locale : Locale.getDefault();
        try {
            // Both helpers are built from the edit session, so path resolution and key lookup are
            // tied to that session; this has to run before the compile so the compiler sees the
            // rewritten paths.
            DocumentRelativePathRewriter.rewrite(loomDoc, relativePathResolverFactory.create(flowEditSession),
                    encryptionKeyRetrieverFactory.create(flowEditSession));
            CompilationResults compiled = loomCompiler.compileDocForNode(CompilationMode.Debug, loomDoc, savePath, null, null,
                    materializationManager, displayProps, Optional.empty(), false, flowEditSession);
            // Nothing runs the plan: the cache entries it prepared are given back.
            compiled.releaseCacheOperation();
            // Keys must be unique: ImmutableMap.build() rejects a node id that has been put twice.
            ImmutableMap.Builder<String, NodeError[]> nodeErrors = ImmutableMap.builder();
            // Errors come grouped per NodePath, so a node with no errors has no entry and is left
            // out of the map.
            for (Map.Entry<NodePath, Collection<LangUserException>> entry : compiled.nodeErrors.asMap().entrySet()) {
                String nodeId = entry.getKey().getNodeId();
                List<NodeError> errors = new ArrayList<>();
                for (LangUserException error : entry.getValue()) {
                    // Every error is attached to the node as a whole (ROOT_PROPERTY) rather than
                    // to one of its properties; its message is localized and then sanitized.
                    errors.add(new NodeError(errorSanitizer.sanitize(error.getMessage(errorLocale), errorLocale),
                            error.getMessageId(), null, nodeId, NodeError.ROOT_PROPERTY));
                }
                // The array keeps the order in which the compiler's collection yields the errors.
                nodeErrors.put(nodeId, errors.toArray(new NodeError[0]));
            }
            // Only the per-node part is filled in; the other two parts are empty.
            ErrorInfo errorInfo = new ErrorInfo(ImmutableList.of(), nodeErrors.build(), ImmutableMap.of());
            // The second argument is the system error, which is null on success.
            return new LoomDocValidationResponse(new LoomDocValidationResult(Map.of(), errorInfo, null, null), null);
        } catch (LoomException e) {
            // On failure the result is null and only the sanitized message and its id are
            // returned.
            return new LoomDocValidationResponse(null, new LoomSystemError(
                    errorSanitizer.sanitize(e.getMessage(errorLocale), errorLocale), e.getMessageId(), null));
        }
    }
}
