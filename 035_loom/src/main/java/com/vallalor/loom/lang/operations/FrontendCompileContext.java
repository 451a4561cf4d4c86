/*
 * Bundles a node, its input type namespace, document path, error and run-to lists, node properties
 * and an optional edit session, so frontend compile methods can share one argument. All fields are
 * set only by the constructors and exposed through getters.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.TypeNamespace;

import java.nio.file.Path;
import java.util.List;

/**
 * This class holds some of the basics needed by the many frontend compile methods.
 */
public class FrontendCompileContext {
    /**
     * Fields are private with no setters, so after construction they change only through the
     * objects they refer to.
     */
    private TypeNamespace inputNamespace;
    private Node node;
    private Path docPath;
    /**
     * Getters return the same list the creator passed in, so errors added through getErrors reach
     * that caller's list.
     */
    private List<NodePropertyError> errors;
    private List<RunToSpecifier> runToSpecifiers;
    private FlowNodeProperties nodeProperties;
    private FlowEditSession flowEditSession;

    public FrontendCompileContext(final TypeNamespace inputNamespace,
                                  final Node node,
                                  final FlowNodeProperties nodeProperties,
                                  final Path docPath,
                                  final List<NodePropertyError> errors,
                                  final List<RunToSpecifier> runToSpecifiers,
                                  final FlowEditSession flowEditSession) {
        this.inputNamespace = inputNamespace;
        this.node = node;
        this.nodeProperties = nodeProperties;
        this.docPath = docPath;
        this.errors = errors;
        this.runToSpecifiers = runToSpecifiers;
        this.flowEditSession = flowEditSession;
    }

    /**
     * Shorter form that supplies a new empty FlowNodeProperties and leaves the edit session null.
     */
    public FrontendCompileContext(final TypeNamespace inputNamespace,
                                  final Node node,
                                  final Path docPath,
                                  final List<NodePropertyError> errors,
                                  final List<RunToSpecifier> runToSpecifiers) {
        this(inputNamespace,
                node,
                new FlowNodeProperties(),
                docPath,
                errors,
                runToSpecifiers,
                null);
    }

    public TypeNamespace getInputNamespace() {
        return inputNamespace;
    }

    public Node getNode() {
        return node;
    }

    public FlowNodeProperties getNodeProperties() {
        return nodeProperties;
    }

    public Path getDocPath() {
        return docPath;
    }

    public List<NodePropertyError> getErrors() {
        return errors;
    }

    public List<RunToSpecifier> getRunToSpecifiers() {
        return runToSpecifiers;
    }

    /**
     * Returns null when the shorter constructor was used, so callers must handle a missing
     * session.
     */
    public FlowEditSession getFlowEditSession() {
        return flowEditSession;
    }
}
