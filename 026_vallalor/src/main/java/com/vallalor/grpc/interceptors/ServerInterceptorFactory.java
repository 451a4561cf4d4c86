package com.vallalor.grpc.interceptors;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ClientInfoV1Context;
import com.vallalor.grpc.interceptors.authentication.AppendIdentifyingHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.authentication.AuthenticationServerInterceptor;
import com.vallalor.grpc.interceptors.authentication.HealthCheckRequestHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.authentication.SecurityHelper;
import com.vallalor.grpc.interceptors.authentication.ValidateClientRequestHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.context.IContextProvider;
import com.vallalor.grpc.interceptors.context.ReadContextHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.logging.ActorV1ServerInterceptor;
import com.vallalor.grpc.interceptors.logging.EnvironmentTraceIdGenerator;
import com.vallalor.grpc.interceptors.logging.IRequestTraceIdGenerator;
import com.vallalor.grpc.interceptors.logging.RequestTraceServerInterceptor;
import com.vallalor.grpc.interceptors.metrics.InstrumentationServerInterceptor;

import io.grpc.ServerInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.PropertyResolver;

/**
 * Factory class to produce ServerInterceptors that can be
 * assigned to a service.
 * Note that these interceptors should be applied outside of any specific service interceptors.
 * Resulting order :
 * 1. InstrumentationServerInterceptor              // grpc
 * 2. AppendIdentifyingHeadersServerInterceptor     // authn
 * 3. ValidateClientRequestHeadersServerInterceptor // authn
 * 4. ReadContextHeadersServerInterceptor           // context
 * 5. HealthCheckRequestHeadersServerInterceptor    // authn
 * 6. RequestTraceServerInterceptor                 // logging
 * 7. ActorV1ServerInterceptor                      // context
 * 8. AuthenticationServerInterceptor               // authn
 */
public abstract class ServerInterceptorFactory {

    /**
     * Creates a default list of interceptors.
     * @param propertyResolver determines various environment settings
     * @return the list with default server interceptors for use across service
     */
    public static List<ServerInterceptor> createDefaultServerInterceptors(PropertyResolver propertyResolver) {
        // A new trace id generator and SecurityHelper are created on every call.
        return createDefaultServerInterceptors(new EnvironmentTraceIdGenerator(),
                                               new SecurityHelper(propertyResolver));
    }

    /**
     * Creates a default list of interceptors.
     *
     * @param requestTraceIdGenerator to generate the request trace ID
     * @param securityHelper to use for various security/authn purposes
     * @return the list with default server interceptors for use across service
     */
    public static List<ServerInterceptor> createDefaultServerInterceptors(IRequestTraceIdGenerator requestTraceIdGenerator,
                                                                          SecurityHelper securityHelper) {
        // The server reads both actor and client-info context headers.
        List<IContextProvider> headerContexts = Arrays.asList(new ActorV1Context(),
                                                              new ClientInfoV1Context());
        // This listing order is not final. orderServerInterceptors moves RequestTrace, ActorV1 and
        // Authentication to the end, giving the order in the class comment: Instrumentation,
        // AppendIdentifying, ValidateClient, ReadContext, HealthCheck, RequestTrace, ActorV1,
        // Authentication.
        List<ServerInterceptor> interceptors = Arrays.asList(
            new RequestTraceServerInterceptor(requestTraceIdGenerator),
            new ActorV1ServerInterceptor(),
            new InstrumentationServerInterceptor(),
            new AppendIdentifyingHeadersServerInterceptor(securityHelper),
            new ValidateClientRequestHeadersServerInterceptor(securityHelper),
            new ReadContextHeadersServerInterceptor(headerContexts),
            new AuthenticationServerInterceptor(),
            new HealthCheckRequestHeadersServerInterceptor(securityHelper)
        );
        return orderServerInterceptors(interceptors);
    }

    /**
     * Move some interceptors to the end for proper chaining
     * @param serverInterceptors the server interceptors to order properly
     * @return the ordered list
     */
    public static List<ServerInterceptor> orderServerInterceptors(List<ServerInterceptor> serverInterceptors) {
        // A new list is built, and the input list is left unmodified.
        List<ServerInterceptor> gRPCOrderedInterceptors = new ArrayList<>();
        ServerInterceptor requestTraceServerInterceptor = null;
        ServerInterceptor actorV1ServerInterceptor = null;
        ServerInterceptor authenticationServerInterceptor = null;

        // Matching is by exact class, so subclasses stay in their given position. If the same
        // class appears twice, only the last instance is kept.
        for (ServerInterceptor interceptor : serverInterceptors) {
            // RequestTrace, ActorV1 and Authentication interceptors are appended after all others
            if (interceptor.getClass() == RequestTraceServerInterceptor.class) {
                requestTraceServerInterceptor = interceptor;
            } else if (interceptor.getClass() == ActorV1ServerInterceptor.class) {
                actorV1ServerInterceptor = interceptor;
            } else if (interceptor.getClass() == AuthenticationServerInterceptor.class) {
                authenticationServerInterceptor = interceptor;
            } else {
                // Other interceptors keep their given order
                gRPCOrderedInterceptors.add(interceptor);
            }
        }
        // Absent interceptors are skipped, so partial or custom lists are accepted. The appended
        // order is always RequestTrace, ActorV1, Authentication.
        if (requestTraceServerInterceptor != null) {
            gRPCOrderedInterceptors.add(requestTraceServerInterceptor);
        }
        if (actorV1ServerInterceptor != null) {
            gRPCOrderedInterceptors.add(actorV1ServerInterceptor);
        }
        if (authenticationServerInterceptor != null) {
            gRPCOrderedInterceptors.add(authenticationServerInterceptor);
        }

        return gRPCOrderedInterceptors;
    }
}
