/*
 * Exception raised for an execution unit: the unit's output endpoint goes to the base exception as
 * its parameter, and the unit itself stays reachable through a public field.
 */
package com.vallalor.loom.exceptions.runtime;

import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CannotEvaluateNonMaterialEntity extends LangSystemException
{
	public final ExecutionUnit executionUnit;

	public CannotEvaluateNonMaterialEntity(@Nonnull ServerStatusInfo serverStatusInfo, ExecutionUnit executionUnit)
	{
		super(serverStatusInfo, executionUnit.getOutputEndpoint());
		this.executionUnit = executionUnit;
	}
}
