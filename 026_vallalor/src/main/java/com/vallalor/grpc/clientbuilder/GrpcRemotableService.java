package com.vallalor.grpc.clientbuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a concrete implementation of the builder class
 * used to create the custom builder stub.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface GrpcRemotableService
{
    /**
     * Name of the service cluster to call, used for service resolution and
     * channel caching
     */
    String serviceName();
    
    /**
     * Optional name of the port to call
     */
    String portName() default "";
	
    /**
     * The grpc service class generated from the grpc schema for this interface
     */
    Class<?> grpcServiceClass();
}
