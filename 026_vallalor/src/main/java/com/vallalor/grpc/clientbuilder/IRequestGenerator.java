/*
 * Builds a request object from the arguments of one call.
 */
package com.vallalor.grpc.clientbuilder;

interface IRequestGenerator
{
	//
	// Interface methods
	//
	Object generate(Object... messageParameters) throws Exception;
}
