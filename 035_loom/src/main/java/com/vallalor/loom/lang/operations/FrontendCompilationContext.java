package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.types.TypeEnvironment;

/**
 * Context needed for compilation of frontend attributes used in creating a type environment for output
 */
class FrontendCompilationContext {
    /**
     * Fields are final references to the objects the caller passed. The type environments and
     * scope are not copied.
     */
    public final TypeEnvironment inputTypeEnv;
    public final TypeEnvironment outputTypeEnv;
    public final ParameterScope parameterScope;
    public final String nodeId;

    public FrontendCompilationContext(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, ParameterScope parameterScope, String nodeId) {
        this.inputTypeEnv = inputTypeEnv;
        this.outputTypeEnv = outputTypeEnv;
        this.parameterScope = parameterScope;
        this.nodeId = nodeId;
    }
}
