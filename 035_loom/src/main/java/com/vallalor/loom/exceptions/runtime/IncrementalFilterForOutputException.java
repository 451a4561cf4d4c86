/*
 * Exception that passes an output node name and an input node name, in that order, as parameters
 * to the base exception; the second constructor also chains an underlying cause.
 */
package com.vallalor.loom.exceptions.runtime;

import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class IncrementalFilterForOutputException extends LangSystemException
{

	public IncrementalFilterForOutputException(@Nonnull ServerStatusInfo serverStatusInfo, String outputNodeName, String inputNodeName)
	{
		super(serverStatusInfo, outputNodeName, inputNodeName);
	}

	public IncrementalFilterForOutputException(@Nonnull ServerStatusInfo serverStatusInfo, Exception cause, String outputNodeName, String inputNodeName)
	{
		super(serverStatusInfo, cause, outputNodeName, inputNodeName);
	}

}
