/*
 * Sets the logging context's service name around the listener callbacks of each incoming call. The
 * incoming call is started first, and its listener is then wrapped so that each callback runs with
 * the configured name under the serviceName MDC key. The prior MDC contents are restored
 * afterward. ServiceNameHelper reads this key and prefixes the value with "m-".
 */
package com.vallalor.grpc.interceptors.logging;

import com.google.common.annotations.VisibleForTesting;

import io.grpc.ForwardingServerCallListener;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;

import java.util.Map;

import org.slf4j.MDC;

/**
 * Interceptor to add ServerName for incoming requests to their logging context.
 */
public class ServerNameInterceptor implements ServerInterceptor {

    /**
     * Shared with ServiceNameHelper, which prefers this MDC entry over the service_dir system
     * property.
     */
    public static final String MDC_SERVICE_NAME_KEY = "serviceName";
    private final String m_serviceName;

    public ServerNameInterceptor(final String serviceName) {
        m_serviceName = serviceName;
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(final ServerCall<ReqT, RespT> call, final Metadata requestHeaders,
                                                                 final ServerCallHandler<ReqT, RespT> next) {
        // To get any actual content logged, must be wrapped
        ServerCall.Listener<ReqT> listener = next.startCall(call, requestHeaders);
        // next.startCall above runs without the service name applied; only the callbacks below see
        // it.
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<>(listener) {
            @Override
            public void onMessage(final ReqT message) {
                Map<String, String> previousContextMap = applyServiceNameToLoggingContext();
                // The finally block restores the context even when the delegate throws, so the
                // name does not remain on the thread for later, unrelated work.
                try {
                    super.onMessage(message);
                } finally {
                    resetLoggingContext(previousContextMap);
                }
            }

            @Override
            public void onHalfClose() {
                Map<String, String> previousContextMap = applyServiceNameToLoggingContext();
                try {
                    super.onHalfClose();
                } finally {
                    resetLoggingContext(previousContextMap);
                }
            }

            @Override
            public void onCancel() {
                Map<String, String> previousContextMap = applyServiceNameToLoggingContext();
                try {
                    super.onCancel();
                } finally {
                    resetLoggingContext(previousContextMap);
                }
            }

            @Override
            public void onComplete() {
                Map<String, String> previousContextMap = applyServiceNameToLoggingContext();
                try {
                    super.onComplete();
                } finally {
                    resetLoggingContext(previousContextMap);
                }
            }

            @Override
            public void onReady() {
                Map<String, String> previousContextMap = applyServiceNameToLoggingContext();
                try {
                    super.onReady();
                } finally {
                    resetLoggingContext(previousContextMap);
                }
            }
        };
    }

    @VisibleForTesting
    Map<String, String> applyServiceNameToLoggingContext() {
        // The copy is taken before the put so that a reset brings back the exact prior map,
        // including the serviceName key being absent if it was absent before.
        Map<String, String> previousContextMap = MDC.getCopyOfContextMap();
        MDC.put(MDC_SERVICE_NAME_KEY, m_serviceName);

        return previousContextMap;
    }

    @VisibleForTesting
    void resetLoggingContext(Map<String, String> previousContextMap) {
        // A null copy means there was no prior context map, so clearing is the way to drop the
        // serviceName entry added here.
        if (null != previousContextMap) {
            MDC.setContextMap(previousContextMap);
        } else {
            MDC.clear();
        }
    }
}
