/*
 * apply() runs one DELETE on table_exec, logs the engine's result, and returns it unchanged; a
 * negative value means failure. setThread ignores its argument.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;
import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_DeleteDeprecatedResults implements AcmeMarker, SpecificationTreeCache
{
	/**
	 * tmp1 lists every execution recorded in a session of a campaign. tmp2 lists those whose case
	 * belongs to a test linked to that campaign in table_test_camp. The LEFT JOIN with the NULL
	 * check keeps the tmp1 rows that have no tmp2 match, for example an execution whose test is no
	 * longer in its campaign, and those executions are deleted.
	 */
	public final static String DELETE_ALL_DEPRECATED_RESULTS =
		"DELETE FROM table_exec WHERE testcase_exec_id IN" +
		" (" +
		"    SELECT tmp1.testcase_exec_id" +
		"    FROM (" +
		"      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result" +
		"      FROM table_test_camp, table_sess, table_exec" +
		"      WHERE table_test_camp.campaign_id = table_sess.campaign_id" +
		"      AND table_sess.campaign_session_id = table_exec.campaign_session_id" +
		"    ) tmp1 LEFT JOIN (" +
		"      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result" +
		"      FROM table_test_camp, table_sess, table_case, table_exec" +
		"      WHERE table_test_camp.campaign_id = table_sess.campaign_id" +
		"      AND table_sess.campaign_session_id = table_exec.campaign_session_id" +
		"      AND table_test_camp.test_id = table_case.test_id" +
		"      AND table_case.case_id = table_exec.case_id" +
		"    ) tmp2" +
		"    ON tmp1.testcase_exec_id = tmp2.testcase_exec_id" +
		"    WHERE tmp2.testcase_exec_result IS NULL" +
		" )"; 

	public CPatch_DeleteDeprecatedResults()
	{
	}

	public void setThread(CThread _aThread)
	{
	}

	@Override
	public int apply()
	{
		int i = 0;

		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "deleting the deprecated results...");
		String sql = DELETE_ALL_DEPRECATED_RESULTS;
		int interr = DataAccess.getEngine().execute((short) 4, sql, null);
		// The result is logged before its sign is checked, so a failure code also appears in this
		// message.
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", interr + " results deleted");
		if (interr < 0)
		{
			i = interr;
			return i;
		}
			
		return interr;
	}
}
