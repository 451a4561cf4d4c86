package com.vallalor.grpc.clientbuilder;

import jakarta.annotation.Nullable;

final public class ProxyClientHelpers {
    private ProxyClientHelpers() {
    }

    /**
     * Returns the class's GrpcRemotableService annotation, or throws IllegalStateException when it
     * is absent, so callers can read its members without a null check.
     */
    static GrpcRemotableService getRequiredGrpcServiceAnnotation(Class<?> clazz) {
        GrpcRemotableService serviceAnnotation = clazz.getAnnotation(GrpcRemotableService.class);
        if (null == serviceAnnotation)
            throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "' that was not annotated");

        return serviceAnnotation;
    }

    /** Find service name in service annotation, throw if not found **/
    static String getServiceNameFromGrpcServiceAnnotation(Class<?> clazz) {
        return getRequiredGrpcServiceAnnotation(clazz).serviceName();
    }

    /** Get service name default or from parameters if applicable **/
    public static String getServiceName(ProxyClient.Parameters<?> parameters) {
        // User-supplied service name takes precedence, always
        if(null != parameters.getServiceName() && !parameters.getServiceName().isEmpty())
            return parameters.getServiceName();

        // Reached when the supplied name is null or empty, so an empty string counts as not
        // supplied. Unlike the port name, this throws if the interface lacks the annotation.
        return getServiceNameFromGrpcServiceAnnotation(parameters.getClientInterfaceClass());
    }

    /**
     * Get port name default or from parameters if applicable
     *  
     * May return null if no port name is supplied and the annotation has none
     **/
    @Nullable
    public static String getPortName(ProxyClient.Parameters<?> parameters) {
        // User-supplied port name takes precedence, always
        if(null != parameters.getPortName() && !parameters.getPortName().isEmpty())
            return parameters.getPortName();

        // No user-supplied port name, so fall back on the GrpcRemotableService annotation
        Class<?> clazz = parameters.getClientInterfaceClass();
        // A missing interface class or annotation is not an error here. The method falls through
        // to null.
        if(null != clazz && null != clazz.getAnnotation(GrpcRemotableService.class)) {
            String portName = clazz.getAnnotation(GrpcRemotableService.class).portName();
            if(null != portName && !portName.isEmpty())
                return portName;
        }

        return null;
    }
}
