package com.vallalor.grpc.interceptors.logging;

import com.vallalor.microservices.common.v1.RequestTrace;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import org.slf4j.MDC;

/**
 * Sends a RequestTrace with every call: the global trace id of the request being served (from the
 * MDC, or a new one), this service's local id as the parent, and this service's name.
 */
public class RequestTraceClientInterceptor implements ClientInterceptor {
    public static final Metadata.Key<byte[]> REQUEST_HEADER = Metadata.Key.of("request-trace-bin", Metadata.BINARY_BYTE_MARSHALLER);
    public static final Metadata.Key<byte[]> RESPONSE_HEADER = Metadata.Key.of("response-trace-bin", Metadata.BINARY_BYTE_MARSHALLER);

    private final IRequestTraceIdGenerator m_traceIdGenerator;

    public RequestTraceClientInterceptor(IRequestTraceIdGenerator traceIdGenerator) {
        m_traceIdGenerator = traceIdGenerator;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        // Built on the caller's thread, where the MDC of the request being served is set.
        final RequestTrace trace = buildRequestTrace();
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                headers.put(REQUEST_HEADER, trace.toByteArray());
                super.start(responseListener, headers);
            }
        };
    }

    RequestTrace buildRequestTrace() {
        String traceId = MDC.get(RequestTraceServerInterceptor.MDC_GLOBAL_REQUEST_ID_KEY);
        if (traceId == null || traceId.isEmpty()) {
            traceId = m_traceIdGenerator.generateId();
        }
        RequestTrace.Builder builder = RequestTrace.newBuilder()
                .setTraceId(traceId)
                .setClientName(ServiceNameHelper.getServiceNameFromMDCOrEnv());
        String parentId = MDC.get(RequestTraceServerInterceptor.MDC_LOCAL_REQUEST_ID_KEY);
        if (parentId != null) {
            builder.setParentId(parentId);
        }
        return builder.build();
    }
}
