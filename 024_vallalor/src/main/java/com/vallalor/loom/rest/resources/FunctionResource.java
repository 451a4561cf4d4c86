/*
 * Serves one stateless GET at /api/functions that wraps the result of the static
 * LoomCompiler.getFederationFunctions() call in a FunctionResponse. The class has no fields, and
 * it is registered only when EnableRestApiCondition matches.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.collect.ListMultimap;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.rest.api.functions.FunctionResponse;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Resource for looking up information about a function.
 *
 */
@Tag(name = "functions", description = "Functions API")
@RequestMapping("/api/functions")
@RestController
@Conditional(EnableRestApiCondition.class)
public class FunctionResource {
    /**
     * Get supported function information.
     *
     * @return Returns list of functions supported
     **/
    @Timed
    @Operation(summary = "getFunctions", operationId = "getFunctions")
    @RequestMapping(method = RequestMethod.GET)
    @Instrumented("getFunctions")
    public FunctionResponse getFunctions() {
        // The raw ListMultimap cast turns off generic type checking for this argument, so the
        // compiler's result can be passed to setResults, whose returned FunctionResponse is sent
        // back directly.
        return new FunctionResponse().setResults((ListMultimap) LoomCompiler.getFederationFunctions());
    }
}
