package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Constructor;

/**
 *
 * Parses a response for the case where the responseClass is specified on the interface method.
 * Invokes the constructor of destination objects with the protobuf generated response object. The destination objects in this approach would be wrapper objects with
 * internal members initialized using the protobuf generated class.
 *
 */
class ResponseParserFromConstructor implements IResponseParser{
    private final Class m_responseClass;

    static boolean isApplicable(GrpcRemotableMethod methodAnnotation){
        // void.class is the annotation's marker for no responseClass.
        return void.class != methodAnnotation.responseClass();
    }

    ResponseParserFromConstructor(GrpcRemotableMethod methodAnnotation) {
        m_responseClass = methodAnnotation.responseClass();
    }

    @Override
    public Object parse(Object response) throws Exception {
        Constructor ctor;
        try {
            // Looked up on every call. getConstructor needs a parameter type exactly equal to the
            // response's runtime class, so a constructor taking a supertype is not found.
            ctor = m_responseClass.getConstructor(response.getClass());
        } catch (NoSuchMethodException nsme) {
            throw new IllegalStateException(
                    "ProxyClient failed to find a suitable constructor on the response class '" + m_responseClass.getName() + "'", nsme);
        }

        // An exception thrown inside the constructor surfaces as InvocationTargetException.
        return ctor.newInstance(response);
    }
}
