package com.vallalor.grpc.interceptors.logging;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.grpc.context.v1.ClientInfoV1Context;
import com.vallalor.microservices.common.v1.RequestTrace;
import com.vallalor.microservices.common.v1.ResponseTrace;

import io.grpc.Context;
import io.grpc.ForwardingServerCall;
import io.grpc.ForwardingServerCallListener;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import jakarta.inject.Inject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * Server interceptor that reads the caller's request trace header, puts the trace ids into the MDC
 * for logging, logs receipt and completion, and returns a ResponseTrace in the response headers,
 * or in the trailers when the call closes with a non-OK status or without having sent headers.
 */
@Component
public class RequestTraceServerInterceptor implements ServerInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestTraceServerInterceptor.class);

    public static final String MDC_GLOBAL_REQUEST_ID_KEY = "requestId";
    public static final String MDC_LOCAL_REQUEST_ID_KEY = "localRequestId";
    public static final String MDC_JOB_ID_KEY = "jobId";

    private final IRequestTraceIdGenerator m_traceIdGenerator;

    @Inject
    public RequestTraceServerInterceptor(final IRequestTraceIdGenerator traceIdGenerator) {
        m_traceIdGenerator = traceIdGenerator;
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(final ServerCall<ReqT, RespT> call, final Metadata requestHeaders,
                                                                 final ServerCallHandler<ReqT, RespT> next) {
        // Save in MDC some of the request trace information to make them available for logging.
        Map<String, String> originalContextMap = MDC.getCopyOfContextMap();
        String methodName = formatMethodName(call.getMethodDescriptor().getFullMethodName());

        RequestTraceData traceData = handleRequest(requestHeaders, methodName);

        // To get any outbound content logged, must be wrapped
        final ServerCall.Listener<ReqT> listener;
        try {
            listener = next.startCall(
                new ForwardingServerCall.SimpleForwardingServerCall<ReqT, RespT>(call) {
                    // Set when the wrapper is built, before startCall runs the handler, so
                    // durations include handler start-up.
                    final long m_startTime = System.nanoTime();
                    // Set once headers are sent, so an OK close knows whether the trace still needs sending.
                    boolean m_headersSent;

                    @Override
                    public void sendHeaders(Metadata responseHeaders) {
                        // Integer division truncates: 2,500,999 ns gives 2500 micros.
                        final long duration = (System.nanoTime() - m_startTime) / NANOS_PER_MICROS;
                        Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                        m_headersSent = true;

                        // Must run before super.sendHeaders, because it adds the response trace to
                        // headers that are sent by that call.
                        handleResponse(traceData, responseHeaders, methodName, duration);

                        try {
                            super.sendHeaders(responseHeaders);
                        }
                        finally {
                            resetMDC(previousContextMap);
                        }
                    }

                    @Override
                    public void close(final Status status, final Metadata trailers) {
                        final long duration = (System.nanoTime() - m_startTime) / NANOS_PER_MICROS;

                        Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                        // Runs before super.close, because it may add the response trace to the
                        // trailers that close sends.
                        if (status.isOk() && !m_headersSent) {
                            handleResponse(traceData, trailers, methodName, duration);
                        }
                        handleClose(traceData, status, trailers, methodName, duration);

                        try {
                            super.close(status, trailers);
                        }
                        finally {
                            resetMDC(previousContextMap);
                        }
                    }
                },
                requestHeaders);
        }
        finally {
            resetMDC(originalContextMap);
        }

        // To get any actual content logged, must be wrapped
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<>(listener) {
            @Override
            public void onMessage(final ReqT message) {
                Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                try {
                    super.onMessage(message);
                }
                finally {
                    resetMDC(previousContextMap);
                }
            }

            @Override
            public void onHalfClose() {
                Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                try {
                    super.onHalfClose();
                }
                finally {
                    resetMDC(previousContextMap);
                }
            }

            @Override
            public void onCancel() {
                Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                try {
                    super.onCancel();
                }
                finally {
                    resetMDC(previousContextMap);
                }
            }

            @Override
            public void onComplete() {
                Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                try {
                    super.onComplete();
                }
                finally {
                    resetMDC(previousContextMap);
                }
            }

            @Override
            public void onReady() {
                Map<String, String> previousContextMap = applyTraceToMDC(traceData);
                try {
                    super.onReady();
                }
                finally {
                    resetMDC(previousContextMap);
                }
            }
        };
    }

    /**
     * Parses the trace, which also replaces the trace keys in the MDC, and logs one line for the
     * incoming call.
     */
    @VisibleForTesting
    RequestTraceData handleRequest(final Metadata requestHeaders,
                    String methodName) {
        // Check if a request trace was sent by the caller and if it has content.
        final RequestTraceData traceData = readAndAssignTrace(requestHeaders.get(RequestTraceClientInterceptor.REQUEST_HEADER));

        // Log the call.
        StringBuilder messageBuilder = new StringBuilder("Received ").append(methodName).append(" request from ").append(traceData.m_clientName);
        String parentTraceId = traceData.m_parentTraceId;
        messageBuilder.append(" with ").append("parent id ").append(parentTraceId);

        // Log gateway ID
        String gatewayId = requestHeaders.get(Metadata.Key.of("x-request-id", Metadata.ASCII_STRING_MARSHALLER));
        messageBuilder.append(" via gateway ").append(gatewayId);

        LOGGER.info(messageBuilder.toString());
        return traceData;
    }

    private static final long NANOS_PER_MICROS = 1000;

    @VisibleForTesting
    void handleResponse(final RequestTraceData traceData,
                        final Metadata responseHeaders, String methodName, final long duration) {
        // Log the call.
        String messageBuilder = "Completed " +
                methodName +
                " request from " +
                traceData.m_clientName +
                " with " +
                "parent id " +
                traceData.m_parentTraceId +
                " in " +
                duration +
                " micros";

        LOGGER.info(messageBuilder);

        // Add the response trace to the response headers, which will be sent to the caller.
        final ResponseTrace responseTrace = buildResponseTrace(traceData);
        // Metadata.put adds a value rather than replacing one, so a handler that already set this
        // key leaves two values.
        responseHeaders.put(RequestTraceClientInterceptor.RESPONSE_HEADER, responseTrace.toByteArray());
    }

    @VisibleForTesting
    void handleClose(final RequestTraceData traceData, final Status status,
                    final Metadata trailers, String methodName, final long duration) {
        final Status.Code code = status.getCode();
        // OK closes are neither logged here nor given a trailer trace; on success the trace
        // is added by handleResponse, to the headers or, if none were sent, to the trailers.
        if (code == Status.OK.getCode()) {
            return;
        }

        // Log the call.
        String messageBuilder = "Closing " +
                methodName +
                " request from " +
                traceData.m_clientName +
                " with " +
                "parent id " +
                traceData.m_parentTraceId +
                " with Status " +
                code +
                ": " +
                status.getDescription() +
                " in " +
                duration +
                " micros";

        LOGGER.info(messageBuilder);

        // Add the response trace to the trailers, which will be sent to the caller.
        final ResponseTrace responseTrace = buildResponseTrace(traceData);
        trailers.put(RequestTraceClientInterceptor.RESPONSE_HEADER, responseTrace.toByteArray());
    }

    /**
     * Read serialized request trace information sent by the client from the request header and apply it to the mdc.
     * Generate an additional localized request ID for the intermediate service to use in logging.  The localized request
     * ID can be used to appropriately group log messages local to this service while not weighting/polluting the distributed
     * global tracer.
     * @param serializedRequestTrace the serialized request trace from the request header, or null if none was sent
     */
    @VisibleForTesting
    RequestTraceData readAndAssignTrace(final byte[] serializedRequestTrace) {
        // The MDC is per thread, so ids left behind by an earlier call on this thread are removed
        // first.
        MDC.remove(MDC_GLOBAL_REQUEST_ID_KEY);
        MDC.remove(MDC_JOB_ID_KEY);
        MDC.remove(MDC_LOCAL_REQUEST_ID_KEY);
        // A new local id is always generated and put into the MDC, even when the caller sent a
        // global id.
        final String localId = assignLocalRequestTraceId();
        String globalTraceId = "";
        String parentTraceId = "";
        String clientName = "";

        // Get the clientName from the authenticated client info in the current context
        if (null != ClientInfoV1Context.CLIENT_INFO_KEY.get(Context.current())) {
            String authenticatedIdentity = ClientInfoV1Context.CLIENT_INFO_KEY.get(Context.current()).getCallingServiceName();
            clientName = authenticatedIdentity;
        }

        if (null != serializedRequestTrace) {
            try {
                RequestTrace trace = RequestTrace.parseFrom(serializedRequestTrace);
                globalTraceId = trace.getTraceId();
                parentTraceId = trace.getParentId();
                if (null == clientName || clientName.isEmpty()) {
                    clientName = trace.getClientName();
                }
            }
            catch (final InvalidProtocolBufferException ipbe) {
                LOGGER.info("Request received with invalid request trace header.", ipbe);
            }
        }

        // Generated protobuf getters return "" for unset fields, so an empty id means the caller
        // sent no usable trace.
        if (null == globalTraceId || globalTraceId.isEmpty()) {
            LOGGER.info("No request trace information was received.  Generating new global request id.");
            globalTraceId = m_traceIdGenerator.generateId();
        }

        // Placeholders keep log lines and the response trace from carrying empty values.
        if (null == parentTraceId || parentTraceId.isEmpty()) {
            parentTraceId = "unspecifiedParent";
        }
        if (null == clientName || clientName.isEmpty()) {
            clientName = "unknownCaller";
        }

        final RequestTraceData traceData = new RequestTraceData(localId, globalTraceId, parentTraceId, clientName);
        // Ensure request data is available to both use in log statements and in request trace propagation
        applyTraceToMDC(traceData);

        return traceData;
    }

    private String assignLocalRequestTraceId() {
        final String localId = m_traceIdGenerator.generateId();
        MDC.put(MDC_LOCAL_REQUEST_ID_KEY, localId);
        return localId;
    }

    /**
     * Apply request data for this request to the MDC
     * @param traceData trace data for this request that will be used to populate the MDC
     * @return previous context map that should be restored after the request is complete
     */
    private Map<String, String> applyTraceToMDC(RequestTraceData traceData) {
        Map<String, String> previousContextMap = MDC.getCopyOfContextMap();
        MDC.put(MDC_GLOBAL_REQUEST_ID_KEY, traceData.m_globalTraceId);
        MDC.put(MDC_LOCAL_REQUEST_ID_KEY, traceData.m_localTraceId);
        // The job id always equals the global trace id.
        MDC.put(MDC_JOB_ID_KEY, traceData.m_globalTraceId);

        return previousContextMap;
    }

    /**
     * Reset MDC to previous values cached before we overrode them
     * @param previousContextMap the context map to restore; if null, the MDC is cleared
     */
    private void resetMDC(Map<String, String> previousContextMap) {
        // A null copy means the MDC held nothing, so clearing it restores that state.
        if (null != previousContextMap) {
            MDC.setContextMap(previousContextMap);
        }
        else {
            MDC.clear();
        }
    }

    /**
     * Construct a response trace from the request trace data associated with a request and response.
     * @param traceData the request trace data to be used to populate the response trace data.
     */
    @VisibleForTesting
    ResponseTrace buildResponseTrace(final RequestTraceData traceData) {
        final ResponseTrace.Builder responseTraceBuilder = ResponseTrace.newBuilder();
        // The response id is this service's local id; the global and parent ids are echoed back to
        // the caller.
        responseTraceBuilder.setResponseId(traceData.m_localTraceId);
        responseTraceBuilder.setTraceId(traceData.m_globalTraceId);
        responseTraceBuilder.setParentId(traceData.m_parentTraceId);

        return responseTraceBuilder.build();
    }

    @VisibleForTesting
    String formatMethodName(String fullMethodName) {
        // A null method name is replaced so log lines still name an operation.
        if (null != fullMethodName) {
            return fullMethodName;
        }
        return "UNIDENTIFIED_OPERATION";
    }
}
