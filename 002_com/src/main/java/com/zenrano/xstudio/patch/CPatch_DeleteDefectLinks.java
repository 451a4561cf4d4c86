/*
 * apply() empties table_test_exec_def with a DELETE that has no WHERE clause and returns the
 * engine's result. A negative value means failure, and both branches return the same value.
 * setThread ignores its argument.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;
import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_DeleteDefectLinks implements AcmeMarker, SpecificationTreeCache
{
	public final static String _DELETE_DEFECT_RELATIONSHIPS =
		"DELETE FROM table_test_exec_def"; 

	public CPatch_DeleteDefectLinks()
	{
	}

	public void setThread(CThread _aThread)
	{
	}

	@Override
	public int apply()
	{
		int i = 0;

		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "deleting the defects relationships...");
		String sql = _DELETE_DEFECT_RELATIONSHIPS;
		int interr = DataAccess.getEngine().execute((short) 4, sql, null);
		if (interr < 0)
		{
			i = interr;
			return i;
		}
			
		return interr;
	}
}
