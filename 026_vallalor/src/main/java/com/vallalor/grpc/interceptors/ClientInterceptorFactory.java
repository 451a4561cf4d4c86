package com.vallalor.grpc.interceptors;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.interceptors.authentication.AppendIdentifyingHeadersClientInterceptor;
import com.vallalor.grpc.interceptors.authentication.AuthenticationClientInterceptor;
import com.vallalor.grpc.interceptors.authentication.SecurityHelper;
import com.vallalor.grpc.interceptors.authentication.ValidateServerResponseHeadersClientInterceptor;
import com.vallalor.grpc.interceptors.context.AppendContextHeadersClientInterceptor;
import com.vallalor.grpc.interceptors.context.IContextProvider;
import com.vallalor.grpc.interceptors.logging.EnvironmentTraceIdGenerator;
import com.vallalor.grpc.interceptors.logging.IRequestTraceIdGenerator;
import com.vallalor.grpc.interceptors.logging.RequestTraceClientInterceptor;
import com.vallalor.grpc.interceptors.metrics.InstrumentationClientInterceptor;

import io.grpc.ClientInterceptor;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.PropertyResolver;

/**
 * Factory class to produce ClientInterceptors that can be
 * assigned to all created gRPC channels.
 * Note that these interceptors should be applied outside of any specific service interceptors.
 * Order should be :
 * 1. InstrumentationClientInterceptor               // grpc
 * 2. AppendIdentifyingHeadersClientInterceptor      // authn
 * 3. ValidateServerResponseHeadersClientInterceptor // authn
 * 4. AppendContextHeadersClientInterceptor          // context
 * 5. RequestTraceClientInterceptor                  // logging
 * 6. AuthenticationClientInterceptor                // authn
 *
 */
public abstract class ClientInterceptorFactory {

    /**
     * Creates a default list of interceptors for a client.
     * @param serviceName The name associated with this grpc service.
     * @param propertyResolver determines various environment settings
     * @return the list with default client interceptors for use across clients
     */
    public static List<ClientInterceptor> createDefaultClientInterceptors(String serviceName,
                                                                          PropertyResolver propertyResolver) {
        // A new trace id generator and SecurityHelper are created on every call.
        return createDefaultClientInterceptors(serviceName,
                                               new EnvironmentTraceIdGenerator(),
                                               new SecurityHelper(propertyResolver));
    }

    /**
     * Creates a default list of interceptors for a client.
     *
     * @param serviceName The name associated with this grpc service.
     * @param requestTraceIdGenerator generates and extracts trace ids from the spring context.
     * @param securityHelper to use
     * @return the list with default client interceptors for use across clients
     */
    public static List<ClientInterceptor> createDefaultClientInterceptors(String serviceName,
                                                                          IRequestTraceIdGenerator requestTraceIdGenerator,
                                                                          SecurityHelper securityHelper) {
        // Only the actor context is given to the context-header interceptor. The server side
        // additionally reads client info.
        List<IContextProvider> contextProviders = Arrays.asList(new ActorV1Context());
        // The list order must match the order in the class comment. Arrays.asList returns a
        // fixed-size list, so add and remove throw UnsupportedOperationException.
        return Arrays.asList(
            new InstrumentationClientInterceptor(serviceName),
            new AppendIdentifyingHeadersClientInterceptor(securityHelper),
            new ValidateServerResponseHeadersClientInterceptor(securityHelper),
            new AppendContextHeadersClientInterceptor(contextProviders),
            new RequestTraceClientInterceptor(requestTraceIdGenerator),
            new AuthenticationClientInterceptor()
        );
    }

    /**
     * Creates a default list of interceptors for a client without a service name.
     * @param propertyResolver determines various environment settings
     * @return the list with default client interceptors for use across clients
     */
    public static List<ClientInterceptor> createDefaultClientInterceptors(PropertyResolver propertyResolver) {
        // The null service name is passed through to InstrumentationClientInterceptor.
        return createDefaultClientInterceptors(null, propertyResolver);
    }

    /**
     * Creates a default list of interceptors without a service name.
     * @see #createDefaultClientInterceptors(String, IRequestTraceIdGenerator, SecurityHelper) for details
     */
    public static List<ClientInterceptor> createDefaultClientInterceptors(IRequestTraceIdGenerator requestTraceIdGenerator,
                                                                          SecurityHelper securityHelper) {
        // The null service name is passed through to InstrumentationClientInterceptor.
        return createDefaultClientInterceptors(null, requestTraceIdGenerator, securityHelper);
    }
}
