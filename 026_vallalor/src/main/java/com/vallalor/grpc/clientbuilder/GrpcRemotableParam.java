package com.vallalor.grpc.clientbuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for parameters of EasyFramework remotable methods.
 * <ul>
 * <li>Annotated parameter reflect the ServiceId request parameter</li>
 * <li>unannotated parameter will reflect the proto parameter of the request</li>
 * </ul>
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface GrpcRemotableParam
{
	/** Name of the parameter defined in the proto schema. */
	String value();
}
