package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

/**
 * Generates a request for the case where a converter function name is not specified in the method attribute.
 * checks for matching converter in the marked interface.
 * conversion functions should follow the convention: to<MethodName>Request
 *
 */
class RequestGeneratorFromMatchingConverterFunction extends AbstractRequestGeneratorFromConverterFunction {
    /**
     * Any failure counts as not applicable rather than an error. The converter must take exactly
     * m's parameter types and return something assignable to requestClass.
     */
    static boolean isApplicable(Class clazz, Method m, Class requestClass){
        try {
            Method converter = clazz.getMethod(getConverterFunctionName(m), m.getParameterTypes());
            return requestClass.isAssignableFrom(converter.getReturnType());
        } catch (Exception e){
            return false;
        }
    }

    private static String getConverterFunctionName(Method m) {
        // Example: a method named "getUser" maps to "toGetUserRequest".
        return "to" + m.getName().substring(0, 1).toUpperCase() + m.getName().substring(1) + "Request";
    }

    RequestGeneratorFromMatchingConverterFunction(Class clazz, Method m, Class requestClass, String requestName) {
        // A null annotation is passed because the converter name comes from the convention.
        super(clazz, m, null, requestClass, requestName);
    }

    @Override
    String getConverterFunctionName(Method m, GrpcRemotableMethod methodAnnotation) {
        return getConverterFunctionName(m);
    }
}
