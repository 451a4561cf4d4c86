package com.vallalor.grpc.clientbuilder;

import com.google.protobuf.Message;

import java.lang.reflect.Method;

/**
 * Resolves the converter once, at construction, so a missing or mistyped converter fails when the
 * proxy is built.
 */
abstract class AbstractRequestGeneratorFromConverterFunction implements IRequestGenerator
{
	/** Reference to method that will be used to generate the Proto message */
	protected Method				m_converterMethod;

	/**
	 * Build from a converter function reference.
	 * @param clazz Class to search for.
	 * @param m Method whose parameter types the converter function takes.
	 * @param methodAnnotation method annotation.
	 * @param requestClass Request class
	 * @param requestName Request name
	 */
	AbstractRequestGeneratorFromConverterFunction(Class clazz, Method m, GrpcRemotableMethod methodAnnotation, Class requestClass, String requestName)
	{
		try
		{
			// Lookup needs a public method whose parameter types exactly match the interface
			// method's. Subclasses decide which name is used.
			m_converterMethod = clazz.getMethod(getConverterFunctionName(m, methodAnnotation), m.getParameterTypes());
		}
		catch(Exception e)
		{
			throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + 
					"', but failed to find converter method '" + getConverterFunctionName(m, methodAnnotation) + 
					"' for the request method '" + requestName + "'.", e);
		}
			
		// The converter may return requestClass or any subtype of it.
		if(!requestClass.isAssignableFrom(m_converterMethod.getReturnType()))
		{
			throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() +  
											"', but converter method '" + getConverterFunctionName(m, methodAnnotation) +
											"' doesn't return a protobuf Message object");
		}
	}

	/**
	 * The converter is invoked with a null target, so it must be static. An instance method would
	 * fail with NullPointerException.
	 */
	abstract String getConverterFunctionName(Method m, GrpcRemotableMethod methodAnnotation);

	//
	// IRequestGenerator methods
	//
	
	@Override
	public Message generate(Object... args) throws Exception
	{
		// Invoke the static function
		return (Message)m_converterMethod.invoke(null, args);
	}
}
