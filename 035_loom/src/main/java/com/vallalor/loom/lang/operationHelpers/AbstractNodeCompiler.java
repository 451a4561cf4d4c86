/*
 * Shared base for node compilers. It stores whether a node is open and its input and output port
 * names, and derives type environments and type providers from the open flag. Open compilers copy
 * the input environment's types, missing names and assumed fields into a new environment linked to
 * the input, and pair it with an OpenOperationTypeProvider. Closed ones build a closed environment
 * from the input and use a ClosedOperationTypeProvider. The hashing and retry hooks default to
 * doing nothing and to no retry.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.operations.NodeCompiler;

import java.security.MessageDigest;
import java.util.List;

/**
 * Common functionality for {@link NodeCompiler} implementations.
 *
 */
public abstract class AbstractNodeCompiler<T> implements NodeCompiler<T> {
    /** Name to use for open and closed nodes */
    public static final ImmutableList<String> DEFAULT_NAME_LIST = ImmutableList.of("Default");

    /**
     * Drives the open-or-closed choice in both copyTypeEnvironment and createTypeProvider, so the
     * environment and provider always match.
     */
    final boolean isOpen;
    protected final ImmutableList<String> inputNodeNames;
    protected final ImmutableList<String> outputNodeNames;

    /** Uses the default input and output names */
    public AbstractNodeCompiler(boolean isOpen) {
        this.isOpen = isOpen;
        // Input and output share the same single "Default" name list.
        inputNodeNames = DEFAULT_NAME_LIST;
        outputNodeNames = DEFAULT_NAME_LIST;
    }

    public AbstractNodeCompiler(boolean isOpen, ImmutableList<String> inputNodeNames, ImmutableList<String> outputNodeNames) {
        this.isOpen = isOpen;
        this.inputNodeNames = inputNodeNames;
        this.outputNodeNames = outputNodeNames;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public List<String> getOutputNames() {
        return outputNodeNames;
    }

    @Override
    public List<String> getInputNames() {
        return inputNodeNames;
    }

    protected TypeEnvironment copyTypeEnvironment(TypeEnvironment inputTypeEnv) {
        if(isOpen) {
            // The copy keeps the input's own open flag rather than forcing true, and the input
            // environment is passed as its last argument.
            return new TypeEnvironment(inputTypeEnv.isOpen(), inputTypeEnv.getTypes(),
                inputTypeEnv.getNotPresent(),
                inputTypeEnv.getAssumedFields(), inputTypeEnv);
        } else {
            // The closed path always builds a closed environment from the input, even when the
            // input itself was open.
            return new TypeEnvironment(false, inputTypeEnv);
        }
    }

    protected EnvironmentTypeProvider createTypeProvider(
        TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, OutputEndpoint outputEndpoint
    ) {
        if(isOpen) {
            // The open provider receives both environments, while the closed one receives only the
            // input environment.
            return new OpenOperationTypeProvider(outputEndpoint, inputTypeEnv, outputTypeEnv);
        } else {
            return new ClosedOperationTypeProvider(outputEndpoint, inputTypeEnv);
        }
    }

    @Override
    public void updateHash(
        MessageDigest messageDigest, Node node, List<RunToSpecifier> runToSpecifiers
    ) {
        // by default, do nothing
    }

    @Override
    public boolean allowRetryFailedExecution(Node node) {
        return false; // default
    }
}
