package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowOperations.FlowOperationResponse;
import com.vallalor.loom.rest.api.flowOperations.FlowsMetadataResponse;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class acts as a facade for loom operations on a flow
 */
public interface FlowOperationService {
    /**
     * Start a request on a workflow
     * If the incomingFlowRequest already has an ID, that is used to track it.
     * Otherwise a new ID is generated
     */
    FlowOperationResponse startRequest(
            FlowRequestMsg request,
            Locale userLocale,
            boolean isAsyncCompile,
            AuthenticationInfo authenticationInfo,
            FlowEditSession flowEditSession,
            URL referer
    ) throws LoomException, ExecutionException, InterruptedException;

    /**
     * Start a compilation on a workflow
     */
    @Nullable
    FlowOperationResponse compileFlow(
            @Nonnull FlowRequestMsg flowRequestMsg,
            @Nullable Locale requestLocale,
            @Nullable AuthenticationInfo defaultAuthenticationInfo,
            @Nullable FlowEditSession flowEditSession
    ) throws LoomException, ExecutionException, InterruptedException;

    /**
     * Get the overrides and blocked steps for a flow based upon the supplied parameters
     */
    FlowsMetadataResponse getFlows(
            String inputFlowId,
            LoomDoc loomDoc,
            CompilationMode compilationMode,
            HttpServletRequest httpRequest,
            AuthenticationInfo authenticationInfo,
            FlowEditSession flowEditSession
    ) throws LoomException;

    /**
     * Get the status of a workflow
     */
    FlowState getStatus(
            UUID flowID,
            Long minTimeUntilNextCheck,
            Boolean includeDetails,
            Boolean wait,
            Locale locale,
            FlowEditSession flowEditSession
    ) throws LoomException;

    /**
     * Cancels the requested Flow
     */
    boolean cancel(UUID flowID) throws LoomException;

    /**
     * used by clients to merge a RunToSpecifiers to ParameterScope data structure.
     * RunToSpecifiers overrides any existing configured specified in ParameterScope.
     *
     * @param runToSpecifiers contains a slightly different format for configured overrides
     * @param parameterScope  the current parameter scope
     * @return parameter scope with overrides from parameterOverrides added.
     */
    ParameterScope mergeParameterOverridesFromRunToSpecifiersOntoParameterScope(
            List<RunToSpecifier> runToSpecifiers,
            ParameterScope parameterScope
    ) throws LoomException;

    /**
     * used by clients to merge a collection of param=value to ParameterScope data structure.
     * parameterOverrides overrides any existing configured specified in ParameterScope.
     *
     * @param parameterOverrides contains a list of [param, value] pairs to override parameterScope
     * @param parameterScope     the current parameter scope
     * @return parameter scope with overrides from parameterOverrides added.
     */
    ParameterScope mergeParameterOverridesOntoParameterScope(
            Map<String, String> parameterOverrides,
            ParameterScope parameterScope
    ) throws LoomException;

    /**
     * This function is used to set a loom system timestamp parameter value,
     * we first check if parameterScope is null, if yes we use "new ParameterScope()".
     * Call mergeParameterOverridesOntoParameterScope() with a subtype of Parameter.DataType.DATETIME to insure type safety.
     * 1. use the format to format instant into a string value, this provides necessary precision to avoid 'double' conversion
     * and preserves 'microsecond' precision for datetime format.
     * 2. returns the parameter scope provided as an argument with the system timestamp override as the projected date-time.
     * example format: "M/d/yyyy h:mm:ss a"
     *
     * @param parameterScope the current parameter scope, when null use new ParameterScope()
     * @return parameter scope with overrides for system timestamp variable
     */
    ParameterScope createParameterOverrideForSystemTimestampParameter(
            ParameterScope parameterScope
    ) throws LoomException;
}
