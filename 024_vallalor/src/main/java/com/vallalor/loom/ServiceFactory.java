/*
 * Builds the REST-layer services through static factory methods, each of which creates a new
 * Local* or concrete implementation from its arguments and returns it, mostly typed as its service
 * interface. The class keeps no state, so every call yields a fresh instance. Some factories take
 * the output of others, which fixes the order a caller must follow: the StatusService feeds
 * createFlowExecutorService, and that executor plus a TelemetryService feed
 * createFlowOperationService.
 */
package com.vallalor.loom;

import com.vallalor.loom.cache.MaterializationCache;
import com.vallalor.loom.common.connections.KeyPairAuthResolver;
import com.vallalor.loom.dataserver.DataServerAdapter;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.impl.FlowAttachmentStatusService;
import com.vallalor.loom.rest.impl.LicensingContext;
import com.vallalor.loom.rest.impl.LocalConnectionService;
import com.vallalor.loom.rest.impl.LocalFlowExecutorService;
import com.vallalor.loom.rest.impl.LocalFlowOperationService;
import com.vallalor.loom.rest.impl.LocalMruFlowService;
import com.vallalor.loom.rest.impl.LocalStatusService;
import com.vallalor.loom.rest.impl.LocalTelemetryService;
import com.vallalor.loom.rest.impl.OAuthService;
import com.vallalor.loom.rest.runtime.StatusMap;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.services.FlowExecutorService;
import com.vallalor.loom.rest.services.FlowOperationService;
import com.vallalor.loom.rest.services.MruFlowService;
import com.vallalor.loom.rest.services.StatusService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import javax.annotation.Nonnull;

/**
 * A factory class for constructing various service objects in Loom.
 */
public class ServiceFactory {

    public static ConnectionService createConnectionService(
            @Nonnull RelativePathResolverFactory relativePathResolverFactory,
            @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory,
            ErrorSanitizer errorSanitizer,
            KeyPairAuthResolver keyPairAuthResolver){

        return new LocalConnectionService(relativePathResolverFactory, encryptionKeyRetrieverFactory, errorSanitizer,
                keyPairAuthResolver);
    }

    /**
     * Needs a StatusService built beforehand, normally by createStatusService below; the executor
     * receives that instance rather than creating its own.
     */
    public static FlowExecutorService createFlowExecutorService(
            LoomEngine loomEngine,
            StatusService statusService,
            SamplingLimits samplingLimits,
            ErrorSanitizer errorSanitizer
    ) {
        return new LocalFlowExecutorService(loomEngine, statusService, samplingLimits, errorSanitizer);
    }

    /**
     * Takes the same five arguments as createFlowAttachmentStatusService but returns
     * LocalStatusService behind the StatusService interface.
     */
    public static StatusService createStatusService(
        long rowLimit,
        boolean logFlowOperationTimings,
        StatusMap statusMap,
        ErrorSanitizer errorSanitizer,
        MaterializationCache materializationCache
    ) {
        return new LocalStatusService(rowLimit, logFlowOperationTimings, statusMap, errorSanitizer, materializationCache);
    }

    /**
     * Same inputs as createStatusService, but it builds a FlowAttachmentStatusService and returns
     * the concrete class instead of an interface.
     */
    public static FlowAttachmentStatusService createFlowAttachmentStatusService(
            long rowLimit,
            boolean logFlowOperationTimings,
            StatusMap statusMap,
            ErrorSanitizer errorSanitizer,
            MaterializationCache materializationCache
    ) {
        return new FlowAttachmentStatusService(rowLimit, logFlowOperationTimings, statusMap, errorSanitizer, materializationCache);
    }

    /**
     * Takes no arguments, so each call returns an independent, unconfigured instance.
     */
    public static MruFlowService createMruFlowService(){
        return new LocalMruFlowService();
    }

    public static OAuthService createOAuthService(){
        return new OAuthService();
    }

    /**
     * The last step in the chain: it needs an executor from createFlowExecutorService and a
     * TelemetryService from createTelemetryService. The final boolean is passed through untouched
     * and controls whether running a flow requires an authenticated user.
     */
    public static FlowOperationService createFlowOperationService(
            LoomCompiler compiler,
            FlowExecutorService flowExecutorService,
            TelemetryService telemetryService,
            DataServerAdapter dataServerAdapter,
            VizportalAdaptorFactory vizportalAdaptorFactory,
            ErrorSanitizer errorSanitizer,
            @Nonnull RelativePathResolverFactory relativePathResolverFactory,
            @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory,
            boolean requireAuthenticatedUserForFlowRunUser
    ){
        return new LocalFlowOperationService(compiler, flowExecutorService, telemetryService, dataServerAdapter,
            vizportalAdaptorFactory, errorSanitizer, relativePathResolverFactory, encryptionKeyRetrieverFactory, requireAuthenticatedUserForFlowRunUser);
    }

    /**
     * The LicensingContext is the only input and goes straight to the telemetry implementation.
     */
    public static TelemetryService createTelemetryService (LicensingContext licensingContext) {
        return new LocalTelemetryService(licensingContext);
    }
}
