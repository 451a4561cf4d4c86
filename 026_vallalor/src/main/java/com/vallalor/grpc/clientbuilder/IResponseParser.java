/*
 * Converts one received response object into another value through parse.
 */
package com.vallalor.grpc.clientbuilder;

interface IResponseParser
{
	//
	// Interface methods
	//

	Object parse(Object proto) throws Exception;
}
