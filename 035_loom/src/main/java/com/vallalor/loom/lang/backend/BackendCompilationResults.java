/*
 * Holds the two plans from one backend compilation: the plan to run and the plan as first
 * constructed. BackendCompiler passes the same object for both unless it compiled in Debug mode,
 * where the first is the optimizer's output.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;

public class BackendCompilationResults
{
    private ExecutionPlan executionPlan;
	private ExecutionPlan unoptimizedExecutionPlan;

	public BackendCompilationResults(ExecutionPlan executionPlan, 
	                                 ExecutionPlan unoptimizedExecutionPlan)
    {
        this.executionPlan = executionPlan;
		this.unoptimizedExecutionPlan = unoptimizedExecutionPlan;
    }
    
	public ExecutionPlan getExecutionPlan()
    {
        return executionPlan;
    }
    
    public ExecutionPlan getUnoptimizedExecutionPlan()
    {
        return unoptimizedExecutionPlan;
    }
     
}
