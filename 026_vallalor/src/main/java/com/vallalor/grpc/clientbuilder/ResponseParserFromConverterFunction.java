/*
 * Builds a response parser for when the method annotation names a response converter function
 * explicitly. The constructor resolves that public method on the interface once. It checks that
 * the method accepts the gRPC response type and returns something assignable to the interface
 * method's return type. It then exposes the configured name through the
 * getResponseConverterFunctionName override.
 */
package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

/**
 *
 * Parses a response for the case where a response converter function name is specified in the method attribute.
 * Invokes response converter function name from the marked interface.
 *
 */
class ResponseParserFromConverterFunction extends AbstractResponseParserFromConverterFunction {
    private final GrpcRemotableMethod m_methodAnnotation;
    static boolean isApplicable(GrpcRemotableMethod methodAnnotation){
        return !methodAnnotation.responseConverterFunctionName().isEmpty();
    }

    ResponseParserFromConverterFunction(Class clazz, Class requestClassReturnType, GrpcRemotableMethod methodAnnotation, Class grpcReturnType, String requestName) {
        super(clazz, requestName);
        // Must be assigned before the lookup below, because getResponseConverterFunctionName reads
        // this field to get the name.
        this.m_methodAnnotation = methodAnnotation;
        try
        {
            // getMethod matches the name plus exactly one parameter of type grpcReturnType, so a
            // converter whose parameter is declared as a supertype raises NoSuchMethodException.
            Method converterMethod = clazz.getMethod(getResponseConverterFunctionName(), grpcReturnType);
            if(1 != converterMethod.getParameterCount()) {
                throw new IllegalStateException(
                        "ProxyClient was used with class '" + clazz.getName() + "', and expected exact one argument, "
                                + "however, number of method parameters received: '" + converterMethod.getParameterCount() + "'.");
            }
            // The converter's return type must be the interface method's return type or a subtype;
            // for example, a converter returning ArrayList satisfies a List return.
            if(!requestClassReturnType.isAssignableFrom(converterMethod.getReturnType())) {
                throw new IllegalStateException(
                        "ProxyClient was used with class '" + clazz.getName() + "', but converter method '"
                                + getResponseConverterFunctionName() + "' doesn't return a correctly typed object. The request method is: '" + requestName + "'. "
                                + "Expected type: '" + requestClassReturnType + " but actual type from converter method: " + converterMethod.getReturnType());
            }
        } catch (Exception e) {
            // Every failure in the try block, including the two explicit checks above, is rethrown
            // here with the original exception as the cause.
            throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "', but failed to find converter method '" + getResponseConverterFunctionName() + "' " +
                    "with parameter type '" + grpcReturnType.getTypeName() + "' for the request method '" + requestName + "'.", e);
        }
    }

    @Override
    String getResponseConverterFunctionName() {
        return m_methodAnnotation.responseConverterFunctionName();
    }
}
