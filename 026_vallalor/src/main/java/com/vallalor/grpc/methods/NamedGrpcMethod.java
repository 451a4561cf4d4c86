package com.vallalor.grpc.methods;

import com.google.common.base.CaseFormat;

import io.grpc.MethodDescriptor;

import jakarta.inject.Provider;

/**
 * A wrapper for a gRPC method name, used to provide its name to the
 * caller of the method, e.g. for error handling.
 *
 */
public class NamedGrpcMethod {
    private final String m_serviceName;
    /**
     * Read on every name lookup, so the name can become known after construction.
     */
    private final Provider<String> m_fullMethodNameProvider;

    /**
     * Wraps the method name.
     * @param serviceName The name of the service which this method belongs too
     * @param fullMethodNameProvider Method to return full grpc gRPC/Protobuf method name for error handling.
     *                               Returns null if the method is missing.
     */
    public NamedGrpcMethod(String serviceName, Provider<String> fullMethodNameProvider) {
        m_serviceName = serviceName;
        m_fullMethodNameProvider = fullMethodNameProvider;
    }

    public NamedGrpcMethod(NamedGrpcMethod other) {
        // The method reference dispatches to the other's getFullMethodName at lookup time.
        // Overrides in other are honoured, and a name resolved later is still seen.
        this(other.getServiceName(), other::getFullMethodName);
    }

    public String getServiceName() {
        return m_serviceName;
    }

    /**
     * Returns the method name associated with the method
     * @return The method name without any added prefixes. Returns null if the method is missing.
     */
    public String getMethodName() {
        return extractMethodName(m_fullMethodNameProvider.get());
    }

    /**
     * Returns the method name associated with the method in camelCase. Useful for logging and error handling because
     * this method name tends to match the generated code's method name for the gRPC method.
     * @return The method name with lowercase first-letter
     */
    public String getJavaMethodName() {
        String methodName = getMethodName();
        if (null == methodName) {
            return null;
        }

        // For example, "GetUser" becomes "getUser".
        return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, methodName);
    }

    /**
     * Returns the fully qualified gRPC/Protobuf method name.
     * @return The fully qualified name. Returns null if the method is missing.
     */
    public String getFullMethodName() {
        return m_fullMethodNameProvider.get();
    }

    /**
     * Returns the method name associated with a full method name.
     * @param fullMethodName The full grpc gRPC/Protobuf fully-qualified method name of the method.
     *                       Should start with "$SERVICE_NAME/".
     * @return The method name without any added prefixes. Returns null if the method name is missing.
     */
    public static String extractMethodName(String fullMethodName) {
        // For example, "pkg.Svc/GetUser" gives service "pkg.Svc" (7 characters). The name starts
        // at index 8, giving "GetUser". A name with no service part, such as "/GetUser", gives
        // null.
        if (null == fullMethodName) {
            return null;
        }
        String serviceName = MethodDescriptor.extractFullServiceName(fullMethodName);
        if (null == serviceName || serviceName.isEmpty()) {
            return null;
        }

        int methodNameBeginIndex = serviceName.length() + 1;
        return fullMethodName.substring(methodNameBeginIndex);
    }
}
