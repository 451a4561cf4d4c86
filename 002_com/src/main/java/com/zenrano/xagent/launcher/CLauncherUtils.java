package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.IConstantsResults;
import java.util.Iterator;

/** Rules shared by the agent and the launchers. */
public class CLauncherUtils implements IConstantsResults {

	/**
	 * The result of a test from the results of its testcases: a failure wins, then an indefinite result,
	 * then a not executed testcase; not executable testcases count only when they are significant
	 * (or when all testcases are not executable); else success. No testcase: not executed.
	 */
	public static short testcasesResultsToTestResult(Iterator testcaseResults, boolean notExecutableSignificant) {
		boolean failure = false, indefinite = false, notExecuted = false, notExecutable = false, other = false, any = false;
		while (testcaseResults.hasNext()) {
			short result = ((Number) testcaseResults.next()).shortValue();
			any = true;
			if (result == FAILURE) failure = true;
			else if (result == INDEFINITE) indefinite = true;
			else if (result == NOT_EXECUTED) notExecuted = true;
			else if (result == NOT_EXECUTABLE) notExecutable = true;
			else other = true;
		}
		if (!any) return NOT_EXECUTED;
		if (failure) return FAILURE;
		if (indefinite) return INDEFINITE;
		if (notExecuted) return NOT_EXECUTED;
		if (notExecutable && (notExecutableSignificant || !other)) return NOT_EXECUTABLE;
		return SUCCESS;
	}
}
