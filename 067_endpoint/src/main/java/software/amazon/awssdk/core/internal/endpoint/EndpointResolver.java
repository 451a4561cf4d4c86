/*
 * A single-method contract that turns a request and its execution attributes into an Endpoint, so
 * a lambda can implement it.
 */
package software.amazon.awssdk.core.internal.endpoint;

import software.amazon.awssdk.annotations.SdkInternalApi;
import software.amazon.awssdk.core.SdkRequest;
import software.amazon.awssdk.core.interceptor.ExecutionAttributes;
import software.amazon.awssdk.endpoints.Endpoint;

/**
 * Interface for determining the endpoint for an operation.
 */
@SdkInternalApi
@FunctionalInterface
public interface EndpointResolver {
    /**
     * Both arguments are passed, so the chosen endpoint can depend on per-call attributes as well
     * as on request fields.
     */
    Endpoint resolve(SdkRequest request, ExecutionAttributes attributes);
}
