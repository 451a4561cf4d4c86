/*
 * Builds a response parser for interface methods with no named converter, locating one by the
 * convention from<MethodName>Response. isApplicable only checks that some public method with that
 * name exists. The constructor then requires that method to take exactly the gRPC response type
 * and to return a type assignable to the interface method's return type. The
 * getResponseConverterFunctionName override derives the name from the stored method on each call.
 */
package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

/**
 *
 * Parses a response for the case where a converter function name is not specified in the method attribute.
 * checks for matching converter in the marked interface.
 * conversion functions should follow the convention: from<MethodName>Response
 *
 */
class ResponseParserFromMatchingConverterFunction extends AbstractResponseParserFromConverterFunction {
    private final Method m_method;
    /**
     * Matches on name alone, ignoring parameters and return type, so a same-named method with the
     * wrong signature passes here and fails later in the constructor; any exception yields false.
     */
    static boolean isApplicable(Class clazz, Method m){
        try {
            String converterFunctionName = getConverterFunctionName(m);
            for (Method method : clazz.getMethods()) {
                if(converterFunctionName.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Upper-cases only the first character, so method getUser gives fromGetUserResponse.
     */
    private static String getConverterFunctionName(Method m) {
        return "from" + m.getName().substring(0, 1).toUpperCase() + m.getName().substring(1) + "Response";
    }

    ResponseParserFromMatchingConverterFunction(Class clazz, Method m, Class requestClassReturnType, Class grpcReturnType, String requestName) {
        super(clazz, requestName);
        // Stored before the lookup because getResponseConverterFunctionName derives the converter
        // name from this method.
        this.m_method = m;
        try
        {
            // Requires a public method with exactly one parameter declared as grpcReturnType; a
            // converter taking a supertype is not found.
            Method converterMethod = clazz.getMethod(getResponseConverterFunctionName(), grpcReturnType);
            if(1 != converterMethod.getParameterCount()) {
                throw new IllegalStateException(
                        "ProxyClient was used with class '" + clazz.getName() + "', and expected exact one argument, "
                                + "however, number of method parameters received: '" + converterMethod.getParameterCount() + "'.");
            }
            // The converter may return the interface method's return type or any subtype of it.
            if(!requestClassReturnType.isAssignableFrom(converterMethod.getReturnType())) {
                throw new IllegalStateException(
                        "ProxyClient was used with class '" + clazz.getName() + "', but converter method '"
                                + getResponseConverterFunctionName() + "' doesn't return a correctly typed object. The request method is: '" + requestName + "'. "
                                + "Expected type: '" + requestClassReturnType + " but actual type from converter method: " + converterMethod.getReturnType());
            }
        } catch (Exception e) {
            // Wraps every failure above, including the signature checks, keeping the original
            // exception as the cause.
            throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "', but failed to find converter method '" + getResponseConverterFunctionName() + "' " +
                    "with parameter type '" + grpcReturnType.getTypeName() + "' for the request method '" + requestName + "'.", e);
        }
    }

    @Override
    String getResponseConverterFunctionName() {
        return getConverterFunctionName(m_method);
    }
}
