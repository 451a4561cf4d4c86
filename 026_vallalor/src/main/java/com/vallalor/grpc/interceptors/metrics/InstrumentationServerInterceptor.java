/*
 * Times each served call from interceptCall to close and writes one JSON event per call to the
 * "odp.metrics.grpc.server" logger. The call is wrapped so that its close gathers service, method,
 * duration, status code, pod name, error source and trace id. logEvent then adds the event type
 * and a timestamp and serializes the map with Jackson. The event is written before close is
 * forwarded, and only when that logger has info enabled.
 */
package com.vallalor.grpc.interceptors.metrics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.grpc.interceptors.logging.ServiceNameHelper;
import com.vallalor.grpc.status.StatusAttributeKey;

import io.grpc.ForwardingServerCall;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Server side of InstrumentationClientInterceptor: measures each served call and reports its
 * duration and outcome status code as an ODP metrics event when the call closes.
 */
public class InstrumentationServerInterceptor implements ServerInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentationServerInterceptor.class);
    private static final Logger METRICS = LoggerFactory.getLogger("odp.metrics.grpc.server");
    private static final String NR_EVENT_SERVER_CONNECTIONS = "grpcServerConnections";
    private static final long NANOS_PER_MICROS = 1000L;

    private final ObjectMapper m_mapper = new ObjectMapper();

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        // nanoTime is monotonic, so the duration is not affected by wall-clock changes.
        final long startTime = System.nanoTime();
        final String methodName = call.getMethodDescriptor().getFullMethodName();
        return next.startCall(new ForwardingServerCall.SimpleForwardingServerCall<ReqT, RespT>(call) {
            @Override
            public void close(Status status, Metadata trailers) {
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("service", ServiceNameHelper.getServiceNameFromMDCOrEnv());
                eventAttributes.put("microserviceMethod", methodName);
                // Integer division truncates: 2,500,900 ns elapsed gives 2500 microseconds.
                eventAttributes.put("durationMicroSecs", (System.nanoTime() - startTime) / NANOS_PER_MICROS);
                eventAttributes.put("statusCode", status.getCode());
                // Null when POD_NAME is unset; HashMap accepts it and Jackson writes it as JSON
                // null.
                eventAttributes.put("pod_name", System.getenv("POD_NAME"));
                String errorSource = trailers == null ? null : trailers.get(StatusAttributeKey.ERROR_SOURCE);
                // Missing trailers or a missing error-source header both become an empty string.
                eventAttributes.put("errorSource", errorSource == null ? "" : errorSource);
                // Read from the MDC of the thread that calls close.
                eventAttributes.put("traceId", MDC.get("requestId"));
                logEvent(eventAttributes);
                // Forwarded after logging, so the event is recorded whatever happens in close
                // itself.
                super.close(status, trailers);
            }
        }, headers);
    }

    private void logEvent(Map<String, Object> eventAttributes) {
        try {
            // Checking first avoids copying and serializing the map when the metrics logger is
            // off.
            if (METRICS.isInfoEnabled()) {
                // A copy, so the two extra keys do not change the map built in close.
                Map<String, Object> odpAttrs = new HashMap<>(eventAttributes);
                odpAttrs.put("eventType", NR_EVENT_SERVER_CONNECTIONS);
                odpAttrs.put("timestamp", Instant.now().toEpochMilli());
                METRICS.info(m_mapper.writeValueAsString(odpAttrs));
            }
        } catch (JsonProcessingException e) {
            // A serialization failure only drops this event; the exception goes no further, so the
            // call still closes.
            LOGGER.warn("Unable to convert metrics event (" + NR_EVENT_SERVER_CONNECTIONS + ") to JSON");
        }
    }
}
