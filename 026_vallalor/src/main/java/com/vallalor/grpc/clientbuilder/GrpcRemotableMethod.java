package com.vallalor.grpc.clientbuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for the methods of our EasyFramework remotable interface.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GrpcRemotableMethod
{
    /** Optional name of the request defined in the gRPC schema.
     * Default is the name of the method.
     */
    String requestName() default "";

    /** Class of protocol buffers parameters. */
    @Deprecated
    Class<?> requestMessageClass() default void.class;

    /** Name of the converters to map parameters from one type to another.
     *  If empty, protocol buffer message is expected as the method's parameter. 
     */
    String requestConverterFunctionName() default "";

    /** Class of protocol buffers response. */
    @Deprecated
    Class<?> responseClass() default void.class;

    /** Name of the converters to map return value from protocol buffer to another type.
     *  If empty, method's class is expected to be protocol buffers message. 
     */
    String responseConverterFunctionName() default "";
}
