/*
 * Runs one-time setup of the static LoomCompiler with hyper functions, using the FlowEditSession
 * the caller passes while the compiler is still uninitialized.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.LoomCompiler;

import org.springframework.stereotype.Component;

/**
 * Class responsible for initializing application components after first served
 * http-request.
 */
@Component
public class PostFirstRequestInitializer
{
    public void initializeIfNeeded(FlowEditSession flowEditSession)
    {
        initializeLoomCompilerIfNeeded(flowEditSession);
    }

    private static void initializeLoomCompilerIfNeeded(FlowEditSession flowEditSession)
    {
        // When the compiler already reports itself initialized, the passed session is not used.
        if (!LoomCompiler.isInitialized())
        {
            LoomCompiler.initializeExpressionCompilerWithHyperFunctions(flowEditSession);
        }
    }
}
