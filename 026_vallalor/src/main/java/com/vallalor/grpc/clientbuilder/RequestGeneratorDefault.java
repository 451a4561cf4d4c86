package com.vallalor.grpc.clientbuilder;

import com.google.protobuf.Message;

import io.grpc.stub.StreamObserver;

import java.lang.reflect.Method;

/**
 * Generates a request for the case where there's exactly one parameter, which is either a protobuf message or a stream observer
 *
 */
class RequestGeneratorDefault implements IRequestGenerator {
    /**
     * Checks the signature when the generator is built, so a bad interface method fails then
     * rather than on its first call. methodAnnotation is not read.
     */
    RequestGeneratorDefault(Class clazz, Method m, GrpcRemotableMethod methodAnnotation, String requestName) {
        if(1 != m.getParameterCount())
            throw new IllegalStateException(
                "ProxyClient was used with class '" + clazz.getName() + "', and expected exact one argument, "
                + "however, number of method parameters received: '" + m.getParameterCount() + "'.");

        // Ensure the type represented by the parameter is either a Message or StreamObserver (<Message>)
        if(!Message.class.isAssignableFrom(m.getParameterTypes()[0]) && !StreamObserver.class.isAssignableFrom(m.getParameterTypes()[0]))
            throw new IllegalStateException(
                "ProxyClient was used with class '" + clazz.getName() + "', and the type represented by the parameter cannot be " +
                "converted to the type represented by Class object for request method '" + requestName + "'.");
    }

    @Override
    public Object generate(Object... args) {
        // The constructor guarantees one parameter, so the single argument is already the request
        // and is passed through unchanged.
        return args[0];
    }
}
