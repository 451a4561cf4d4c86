/*
 * Exception built from a server status plus an output name and an input name, which go to the base
 * exception in that order without any cause.
 */
package com.vallalor.loom.exceptions.runtime;

import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class IncrementalFilterIsNullForOutputException extends LangSystemException
{

	public IncrementalFilterIsNullForOutputException(@Nonnull ServerStatusInfo serverStatusInfo, String outputName, String inputName)
	{
		super(serverStatusInfo, outputName, inputName);
	}

}
