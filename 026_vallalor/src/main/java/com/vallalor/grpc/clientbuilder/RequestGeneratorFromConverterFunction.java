package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

/**
 * Generates a request for the case where a converter function name is specified in the method attribute.
 * Invokes converter function name from the marked interface.
 *
 */
class RequestGeneratorFromConverterFunction extends AbstractRequestGeneratorFromConverterFunction {
    /**
     * Applies only when the annotation names a converter. An empty name means none was given.
     */
    static boolean isApplicable(GrpcRemotableMethod methodAnnotation){
        return !methodAnnotation.requestConverterFunctionName().isEmpty();
    }

    RequestGeneratorFromConverterFunction(Class clazz, Method m, GrpcRemotableMethod methodAnnotation, Class requestClass, String requestName) {
        super(clazz, m, methodAnnotation, requestClass, requestName);
    }

    @Override
    String getConverterFunctionName(Method m, GrpcRemotableMethod methodAnnotation) {
        // The annotation value is used exactly as written, with no naming convention applied.
        return methodAnnotation.requestConverterFunctionName();
    }
}
