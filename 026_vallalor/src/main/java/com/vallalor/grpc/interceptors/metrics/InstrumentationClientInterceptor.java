package com.vallalor.grpc.interceptors.metrics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.grpc.interceptors.logging.ServiceNameHelper;
import com.vallalor.grpc.status.StatusAttributeKey;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * Injects instrumentation into the middle of a gRPC call from a client to a server. It measures and reports the
 * duration and the outcome status code of the call.
 */
@Component
public class InstrumentationClientInterceptor implements ClientInterceptor {

    /**
     * Logger for the interceptor
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentationClientInterceptor.class);

    /**
     * ODP metrics logger
     */
    private static final Logger METRICS = LoggerFactory.getLogger("odp.metrics.grpc.client");

    /**
     * Event type reported for client connections
     */
    private static final String NR_EVENT_CLIENT_CONNECTIONS = "grpcClientConnections";

    /**
     * Constant for nanos per micro
     */
    private static final long NANOS_PER_MICROS = 1000L;

    /**
     * Mapper for JSON
     */
    private final ObjectMapper m_mapper = new ObjectMapper();

    /**
     * The name of this service; when null it is looked up from the MDC or the environment
     */
    private String m_serviceName;

    /**
     * Constructor with an injected service name
     * @param serviceName Name of this service
     */
    public InstrumentationClientInterceptor(String serviceName) {
        m_serviceName = serviceName;
    }

    /**
     * No-arg constructor that uses on a MDC identifier or the SERVICE_NAME environment variable to retrieve the service
     * name for this microservice.
     */
    public InstrumentationClientInterceptor() {
        m_serviceName = null;
    }

    /**
     * Intercepts a call on the client side and times it.
     * @param method the method to call
     * @param callOptions the options for this outbound call
     * @param next the {@link Channel} with which to create this call
     * @param <ReqT>    the type of the request proto
     * @param <RespT>   the type of the response proto
     * @return the {@link ClientCall} for that method.
     */
    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
            MethodDescriptor<ReqT, RespT> method,
            CallOptions callOptions,
            Channel next) {
        // The service and method names are resolved once, when the call is created on the caller's
        // thread, so MDC lookups see the caller's context rather than the thread that later
        // delivers onClose.
        String callingServiceName = getCallingServiceName();
        String methodName = extractMethodName(method);

        return instrumentedInterceptCall(callingServiceName, methodName, method, callOptions, next);
    }

    /**
     * Wraps the call so that its duration and outcome are logged when it closes
     * @param callingServiceName name of the calling service
     * @param methodName name of the method being called
     * @param method the underlying method to call
     * @param callOptions the options for this outbound call
     * @param next the {@link Channel} with which to create this call
     * @param <ReqT>    the type of the request proto
     * @param <RespT>   the type of the response proto
     * @return the {@link ClientCall} for that method.
     */
    private <ReqT, RespT> ClientCall<ReqT, RespT> instrumentedInterceptCall(
            String callingServiceName,
            String methodName,
            MethodDescriptor<ReqT, RespT> method,
            CallOptions callOptions,
            Channel next) {

        final String traceId = MDC.get("requestId");
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(ClientCall.Listener<RespT> responseListener, Metadata requestHeaders) {
                ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT> interceptorListener =
                        new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                            // The clock starts when start() builds this listener, not when newCall
                            // ran, so the duration covers start() up to onClose.
                            final long m_startTime = System.nanoTime();

                            @Override
                            public void onClose(Status status, Metadata trailers) {
                                // System.nanoTime is monotonic, so wall-clock changes do not skew
                                // the duration; e.g. 2,500,000 ns elapsed gives 2500 µs, and
                                // integer division reports any call under 1 µs as 0.
                                long durationInMicroSecs = (System.nanoTime() - m_startTime) / NANOS_PER_MICROS;
                                // This is the wall-clock time at close, in epoch milliseconds,
                                // separate from the monotonic duration above.
                                long timestamp = Instant.now().toEpochMilli();

                                Map<String, Object> eventAttributes = new HashMap<>();
                                eventAttributes.put("callingService", callingServiceName);
                                eventAttributes.put("microserviceMethod", methodName);
                                eventAttributes.put("durationMicroSecs", durationInMicroSecs);
                                eventAttributes.put("statusCode", status.getCode());
                                // POD_NAME may be unset, in which case the attribute is null
                                // rather than absent.
                                eventAttributes.put("pod_name", System.getenv("POD_NAME"));
                                eventAttributes.put("errorSource", getErrorSourceFromMetaData(trailers));
                                // The requestId was read from the MDC on the caller's thread when
                                // the call was created.
                                eventAttributes.put("traceId", traceId);
                                eventAttributes.put("authority", next.authority());

                                // The event is logged before the application listener runs, so it
                                // is recorded even if that listener throws.
                                logEvent(NR_EVENT_CLIENT_CONNECTIONS, timestamp, eventAttributes);

                                // Forwarding is required; without it the application's listener
                                // never learns the call ended.
                                super.onClose(status, trailers);
                            }
                        };
                // The caller's listener is replaced by the timing wrapper, which forwards every
                // callback to it.
                super.start(interceptorListener, requestHeaders);
            }
        };
    }

    /**
     * Logs the given ODP metrics event as a JSON document
     *
     * @param eventType        The event type
     * @param timestamp        The timestamp of the event
     * @param eventAttributes  The actual event data (e.g. the actual data about the event)
     */
    private void logEvent(String eventType, long timestamp, Map<String, Object> eventAttributes) {
        try {
            // Building and serializing the map is skipped entirely when the metrics logger is not
            // at info level.
            if (METRICS.isInfoEnabled()) {
                // A copy keeps the caller's map unchanged; eventType and timestamp overwrite any
                // attributes with the same keys.
                Map<String, Object> odpAttrs = new HashMap<>(eventAttributes);
                odpAttrs.put("eventType", eventType);
                odpAttrs.put("timestamp", timestamp);
                String event = m_mapper.writeValueAsString(odpAttrs);
                METRICS.info(event);
            }
        } catch (JsonProcessingException e) {
            // A serialization failure only drops this event with a warning; the gRPC call itself
            // is unaffected.
            LOGGER.warn("Unable to convert metrics event (" + eventType + ") to JSON");
        }
    }

    /**
     * Extracts the method name from the passed MethodDescriptor
     * @param method the method descriptor
     * @param <ReqT> the request type
     * @param <RespT> the response type
     * @return the "service.method" as a String
     */
    @VisibleForTesting
    <ReqT, RespT> String extractMethodName(MethodDescriptor<ReqT, RespT> method) {
        String fullMethodName = method.getFullMethodName();
        // Example: "com.example.FooService/GetBar" splits on "." to "FooService/GetBar", then on
        // "/" to "FooService.GetBar". A name without "/" leaves parts with one element, and
        // parts[1] throws.
        String[] path = fullMethodName.split("\\.");
        String[] parts = path[path.length - 1].split("/");
        return new StringJoiner(".").add(parts[0]).add(parts[1]).toString();
    }

    /**
     * Returns the name of the source service by checking the MDC and the SERVICE_NAME environment variable
     * or the injected m_serviceName field.
     * @return the name of the source service name for this gRPC client
     */
    @VisibleForTesting
    String getCallingServiceName() {
        // An injected name always wins; with the no-arg constructor the lookup is repeated for
        // every call.
        if (null != m_serviceName) {
            return m_serviceName;
        }

        return ServiceNameHelper.getServiceNameFromMDCOrEnv();
    }

    /**
     * Gets the error source from the trailers and handles null
     * @param trailers the trailers from a response
     * @return the error source from the trailers
     */
    private String getErrorSourceFromMetaData(Metadata trailers) {
        // Null trailers and a missing key both yield the empty string, never null.
        if (null != trailers && trailers.containsKey(StatusAttributeKey.ERROR_SOURCE)) {
            return trailers.get(StatusAttributeKey.ERROR_SOURCE);
        } else {
            return "";
        }
    }
}
