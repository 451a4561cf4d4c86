/*
 * Removes link rows from table_sut_req, table_req_spec and table_req_test whose requirement_id no
 * longer appears in table_req_int, and does so only when the first requirement-selection setting
 * equals "Integrated". apply() hands the work to checkRequirementLinks(). For each link table in
 * turn, that method runs a SELECT for orphan ids, puts them into the #list# placeholder of the
 * matching DELETE, and executes it. A negative engine result stops the run at once, and apply()
 * turns it into -1. setThread ignores its argument.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;
import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

public class CPatch_AutoCorrectLinks implements AcmeMarker, SpecificationTreeCache
{
	/**
	 * Finds each distinct requirement id used in table_sut_req but absent from table_req_int; the
	 * rows it returns become the #list# of the DELETE that follows.
	 */
	public final static String _GET_USELESS_SUT_REQUIREMENT_LINKS =
		"SELECT DISTINCT requirement_id" +
		" FROM table_sut_req" +
		" WHERE requirement_id NOT IN" +
		" (" +
		"   SELECT DISTINCT requirement_id" +
		"   FROM table_req_int" +
		" )";
	/**
	 * #list# is replaced by the delimited string that CConversionUtils builds from the SELECT
	 * result, so only the orphan ids are deleted.
	 */
	public final static String _DELETE_USELESS_SUT_REQUIREMENT_LINKS =
		"DELETE FROM table_sut_req WHERE requirement_id IN (#list#)";
	public final static String _GET_USELESS_REQUIREMENT_SPEC_LINKS =
		"SELECT DISTINCT requirement_id" +
		" FROM table_req_spec" +
		" WHERE requirement_id NOT IN" +
		" (" +
		"   SELECT DISTINCT requirement_id" +
		"   FROM table_req_int" +
		" )";
	public final static String _DELETE_USELESS_REQUIREMENT_SPEC_LINKS =
		"DELETE FROM table_req_spec WHERE requirement_id IN (#list#)";
	public final static String _GET_USELESS_REQUIREMENT_TEST_LINKS =
		"SELECT DISTINCT requirement_id" +
		" FROM table_req_test" +
		" WHERE requirement_id NOT IN" +
		" (" +
		"   SELECT DISTINCT requirement_id" +
		"   FROM table_req_int" +
		" )";
	public final static String _DELETE_USELESS_REQUIREMENT_TEST_LINKS =
		"DELETE FROM table_req_test WHERE requirement_id IN (#list#)";

	public CPatch_AutoCorrectLinks()
	{
	}

	public void setThread(CThread _aThread)
	{
	}

	@Override
	public int apply()
	{
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "applying CPatch_AutoCorrectLinks...");
		// Only element 0 is compared; any other value skips every check and returns 0.
		if (AppContext.testSettings.requirementSelection[0].equals("Integrated"))
		{
			int interr = checkRequirementLinks();
			// Only the sign is used here, so a successful run returns 0 whatever the delete counts
			// were.
			if (interr < 0)
			{
				return -1;
			}
		}
		
		return 0;
	}

	// removes the links to requirements that are no longer present in table_req_int
	public int checkRequirementLinks()
	{
		// Each executed DELETE overwrites this value rather than adding to it. If the sut-req
		// delete returns 3, the req-spec delete returns 2 and no orphan test links exist, the
		// method returns 2.
		int nbdeletedlinks = 0;
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "checking requirement links...");
		String sql = null;
		
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "checking sut-reqs...");		
		Vector selectresult = DataAccess.getEngine().query((short) 10, _GET_USELESS_SUT_REQUIREMENT_LINKS);
		// An empty result skips the DELETE, which would otherwise get an empty IN list.
		if (selectresult.size() > 0)
		{
			CTraceUtils.trace((short) 2, AppContext.logSource, true, "[sql query eng ]  ", "deleting requirements " + selectresult + "...");
			// replaceFirst takes its first argument as a regular expression; "#list#" holds no
			// special characters, so it matches literally.
			sql = _DELETE_USELESS_SUT_REQUIREMENT_LINKS.replaceFirst("#list#", CConversionUtils.vectorToDelimitedString(selectresult));
			int interr = DataAccess.getEngine().execute((short) 4, sql, null);
			nbdeletedlinks = interr;
			// Returning here leaves the later link tables unchecked in this run.
			if (interr < 0)
			{
				return nbdeletedlinks;
			}			
		}

		// Same select-then-delete step for requirement-to-specification links.
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "checking req-specs...");
		selectresult = DataAccess.getEngine().query((short) 10, _GET_USELESS_REQUIREMENT_SPEC_LINKS);
		if (selectresult.size() > 0)
		{
			CTraceUtils.trace((short) 2, AppContext.logSource, true, "[sql query eng ]  ", "deleting requirements " + selectresult + "...");
			sql = _DELETE_USELESS_REQUIREMENT_SPEC_LINKS.replaceFirst("#list#", CConversionUtils.vectorToDelimitedString(selectresult));
			int interr = DataAccess.getEngine().execute((short) 4, sql, null);
			nbdeletedlinks = interr;
			if (interr < 0)
			{
				return nbdeletedlinks;
			}			
		}

		// Same step again for requirement-to-test links, the last table checked.
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[sql query eng ]  ", "checking req-tests...");
		selectresult = DataAccess.getEngine().query((short) 10, _GET_USELESS_REQUIREMENT_TEST_LINKS);
		if (selectresult.size() > 0)
		{
			CTraceUtils.trace((short) 2, AppContext.logSource, true, "[sql query eng ]  ", "deleting requirements " + selectresult + "...");
			sql = _DELETE_USELESS_REQUIREMENT_TEST_LINKS.replaceFirst("#list#", CConversionUtils.vectorToDelimitedString(selectresult));
			int interr = DataAccess.getEngine().execute((short) 4, sql, null);
			nbdeletedlinks = interr;
			if (interr < 0)
			{
				return nbdeletedlinks;
			}			
		}

		return nbdeletedlinks;
	}

}
