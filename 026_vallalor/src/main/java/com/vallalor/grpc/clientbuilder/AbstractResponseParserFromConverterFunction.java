/*
 * Converts a response by reflectively finding a public method on the stored class, whose name the
 * subclass supplies, and invoking it as a static method. The method is looked up again on every
 * parse call.
 */
package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

abstract class AbstractResponseParserFromConverterFunction implements IResponseParser
{
	private final Class m_clazz;
	private final String m_requestName;

	/**
	 * True only when the annotation names a response converter, since the default value is empty.
	 */
	static boolean isApplicable(GrpcRemotableMethod methodAnnotation)
	{
		return !methodAnnotation.responseConverterFunctionName().isEmpty();
	}

	AbstractResponseParserFromConverterFunction(Class clazz, String requestName)
	{
		m_clazz = clazz;

		m_requestName = requestName;
	}

	abstract String getResponseConverterFunctionName();

	//
	// IResponseParser methods
	//
	
	@Override
	public Object parse(Object response) throws Exception
	{
		String responseConverterFunctionName = getResponseConverterFunctionName();

		Method converterMethod;
		try
		{
			// Class.getMethod matches parameter types exactly, so the converter must declare the
			// response's runtime class as its one parameter; a null response fails here.
			converterMethod = m_clazz.getMethod(responseConverterFunctionName, response.getClass());
		}
		catch(Exception e)
		{
			throw new IllegalStateException("ProxyClient was used with class '" + m_clazz.getName() + 
					"', but failed to find converter method '" + responseConverterFunctionName + 
					"' for the request method '" + m_requestName + "'.", e);
		}

		// Invoke the function to actually convert the response.
		return converterMethod.invoke(null, response);
	}
}
