/*
 * Exception naming an output node and an input node, which go in that order to the base exception
 * as its parameters.
 */
package com.vallalor.loom.exceptions.runtime;

import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class IncrementalFilterOutputDoesNotExistException extends LangSystemException
{

	public IncrementalFilterOutputDoesNotExistException(@Nonnull ServerStatusInfo serverStatusInfo, String outputNodeName, String inputNodeName)
	{
		super(serverStatusInfo, outputNodeName, inputNodeName);
	}

	/**
	 * Same as above, but the underlying exception is also chained as the cause, placed ahead of
	 * the two names.
	 */
	public IncrementalFilterOutputDoesNotExistException(@Nonnull ServerStatusInfo serverStatusInfo, Exception cause, String outputNodeName, String inputNodeName)
	{
		super(serverStatusInfo, cause, outputNodeName, inputNodeName);
	}

}
