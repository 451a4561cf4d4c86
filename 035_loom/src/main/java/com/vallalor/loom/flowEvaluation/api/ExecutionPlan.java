package com.vallalor.loom.flowEvaluation.api;

import java.util.Set;

/**
 * The units to evaluate for a flow run: a root whose next units start the plan, and the units whose
 * results are reported.
 */
public interface ExecutionPlan
{
    ExecutionUnit getExecutionRoot();

    Set<ExecutionUnit> getResultUnits();
}
