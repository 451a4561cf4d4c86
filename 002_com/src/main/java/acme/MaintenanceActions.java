/*
 * Static maintenance routines: storing history and SUT-stats XML rows through DataAccess, a
 * periodic cleanup that then launches a StatsCollectorThread, and database upgrades by SQL script
 * or by per-version Patch class. The two store methods build or fetch an XML payload and look up
 * an existing row key. They update the row when that key is non-empty and insert a new row
 * otherwise. startStatsThread changes shared AppContext maps and CServer's token list, then hands
 * category, project and SUT data to a background thread. executeSqlScript and applyPatch report
 * problems through traces and return status codes rather than throwing.
 */
package acme;

import com.zenrano.xapiserver.CServer;
import com.zenrano.xapiserver.LongTask;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.Patch;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MaintenanceActions implements AcmeMarker, IConstants, IConstantsThread {
/**
 * affectedIds must be non-empty, with an Integer first element that serves as the project id for
 * the key lookup and for storage. Connector type 1 builds its query from the whole list on the
 * default engine. The other listed types pass only that project id to the connector's own engine.
 */
public static void updateDefectHistory(int connectorId, short defectHistoryType, ArrayList affectedIds, String countValues) {
	int projectId = ((Integer)(affectedIds.get(0))).intValue();
	CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[actions       ]  ", "updating defect history type " + defectHistoryType + " for connector " + connectorId + " folder " + projectId + " from folder(s) " + affectedIds + "...");
	String xml = null;
	switch (AppContext.connectorTypes[connectorId]) {
	case 1:
		xml = DataAccess.getDefaultEngine().buildHistoryQuery(connectorId, defectHistoryType, affectedIds);
		break;
	case 5:
	case 7:
	case 8:
	case 10:
	case 12:
	case 13:
	case 14:
	case 15:
	case 16:
		xml = DataAccess.getEngine(connectorId).buildHistoryQuery(connectorId, defectHistoryType, projectId);
		break;
	default:
		break;
	}
	// Any connector type not listed in the switch leaves xml null, so nothing is written for it.
	if (xml == null)
		return;
	// The row is looked up by connector, type, project and countValues. An empty key means no row
	// exists yet, so a new one is inserted instead of updated.
	String historyId = DataAccess.getDefaultEngine().fetchHistoryKey(connectorId, defectHistoryType, projectId, countValues);
	if (historyId.length() > 0)
		DataAccess.getUpdater().updateHistory(connectorId, defectHistoryType, projectId, historyId, countValues, xml);
	else
		DataAccess.getWriter().insertHistory(connectorId, defectHistoryType, projectId, countValues, xml);
}


/**
 * Uses the same update-or-insert pattern as updateDefectHistory, but the XML comes from the
 * session-aware stats query. There is no null check, so whatever fetchSutStats returns is stored.
 */
public static void updateSutStats(HttpSession session, short historyType, int affectedId, String countValues) {
	CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[actions       ]  ", "updating SUT stats for item " + affectedId + "...");
	String xml = null;
	xml = DataAccess.getDefaultEngine().fetchSutStats (session, historyType, affectedId);
	String sutStatsId = DataAccess.getDefaultEngine().fetchSutStatsKey(historyType, affectedId, countValues);
	if (sutStatsId.length() > 0)
		DataAccess.getUpdater().updateSutStats(historyType, affectedId, sutStatsId, countValues, xml);
	else
		DataAccess.getWriter().insertSutStats(historyType, affectedId, countValues, xml);
}


	/**
	 * The cleanup runs on the caller's thread, and only the stats collection runs in the started
	 * thread. The method returns right after start() without waiting for the collector.
	 */
	public static void startStatsThread() {
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "- cleaning expired tasks/requests...");
		Iterator tasksI = AppContext.taskMap.entrySet().iterator();
		while (tasksI.hasNext()) {
			Map.Entry taskEntry = (Map.Entry) tasksI.next();
			LongTask tmpTask = (LongTask) taskEntry.getValue();
			// tasks older than 12 hours are expired
			if (tmpTask.getCreationTime() < CCalendarUtils.getCurrentTimeMillis() - (1000L * 60 * 60 * 12)) {
				String taskId = (String) taskEntry.getKey();
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "removing expired task " + taskId + "...");
				// Removing through the iterator avoids a ConcurrentModificationException on
				// taskMap. Every request mapped to the same task id is then dropped from
				// requestTaskMap, so no request is left pointing at a removed task.
				tasksI.remove();
				if (taskId != null) {
					Iterator taskRequestMapI = AppContext.requestTaskMap.entrySet().iterator();
					while (taskRequestMapI.hasNext()) {
						Map.Entry requestMapEntry = (Map.Entry) taskRequestMapI.next();
						if (((String) requestMapEntry.getValue()).equals(taskId)) {
							String requestId = (String) requestMapEntry.getKey();
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "removing expired request " + requestId + "...");
							taskRequestMapI.remove();
						}
					}
				}
			}
		}
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "- cleaning expired token for forgotten password...");
		// Every forgotten-password token is dropped on each run, whatever its age.
		CServer.forgottenPasswordTokens.removeAllElements();
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "- preparation for categorie's stats...");
		Document catDoc = CXmlDocumentFactory.createXMLDoc(DataAccess.getDefaultEngine().getCategoryXml());
		NodeList catList = CXmlDocumentFactory.getNodeObjListFromXPath(catDoc.getFirstChild(), "category");
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "- preparation for defect's stats (XStudio.web)...");
		HashMap projectStatesMap = new HashMap();
		HashMap projectIdsMap = new HashMap();
		// Adds one entry per connector index from 0 to nbConnectors-1, keyed by the Integer index.
		// Connector types not listed get an empty list.
		for (int i = 0; i < AppContext.connectorSettings.nbConnectors; i++) {
			ArrayList al = new ArrayList();
			switch (AppContext.connectorTypes[i]) {
			case 1:
				// For type 1, the list stored under key 7 of the registry's project id lists is
				// used, and 7 is appended to it.
				al = (ArrayList) DataAccess.getEngineRegistry().getProjectIdLists().get(7);
				al.add(7);
				break;
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				try {
					Document projDoc = CXmlDocumentFactory.createXMLDoc(DataAccess.getEngine(i).getProjectsXml());
					NodeList projList = CXmlDocumentFactory.getNodeObjListFromXPath(projDoc.getFirstChild(), "//project");
					for (int j = 0; j < projList.getLength(); j++) {
						al.add(Integer.parseInt(projList.item(j).getAttributes().getNamedItem("id").getNodeValue()));
					}
				} catch (Exception e) {
					// If the projects XML cannot be read or an id fails to parse, the error is
					// printed and this connector's loop stops. Any ids added before the failure
					// stay in the list.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			projectIdsMap.put(i, al);
		}
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "- preparation for sut's stats...");
		Vector sutIdsVector = CConversionUtils.xmlObjectsToIntegerVector(DataAccess.getDefaultEngine().getSutXml(), "id");
		
		StatsCollectorThread scT = new StatsCollectorThread(null, catList, projectIdsMap, sutIdsVector);
		scT.start();
	
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread stats  ]  ", "- returning from CActions's thread starts...");
	}
	
	/**
	 * Execute a list of SQL statements.
	 * Errors are traced. The rest of the statements are executed.
	 * @param sqlStatements the SQL statements
	 * @return 1 if succeeded, -1 if failed
	 */
	public static int executeSqlScript(String [] sqlStatements, int fromVersion) {
		Connection connection = null;
		Statement statement = null;
		// status stays 0 unless a failure sets it to -1. The final return maps anything else to 1,
		// so an empty script returns 1.
		int status = 0;
		Vector statementsVector = new Vector();
		try {
			connection = AppContext.dbPool.getConnection(); 
			statement = connection.createStatement();
			CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[sql query eng ]  ", "DO NOT INTERRUPT THIS TASK !!!");
			String sqlStatement = null;
			StringBuffer triggerStringBuffer = null;
			boolean isTrigger = false;
			/* Consolidate the statements in triggers (so that the ";" are skipped) */
			for (int i = 0; i < sqlStatements.length; i++) {
				sqlStatement = sqlStatements[i];
				sqlStatement = sqlStatement.trim();
				if (!sqlStatement.startsWith("--")) {
					if (sqlStatement.startsWith("PROMPT")) {
						sqlStatement = sqlStatement.substring(sqlStatement.indexOf("...") + 3);
					} else if (sqlStatement.startsWith("CREATE OR REPLACE TRIGGER")) {
						isTrigger = true;
						triggerStringBuffer = new StringBuffer(); 
						triggerStringBuffer.append(sqlStatement + ";");
						continue;
					} else if (isTrigger && !sqlStatement.startsWith("/")) {
						triggerStringBuffer.append(sqlStatement + ";");
						continue;
					} else if (isTrigger && sqlStatement.startsWith("/")) {
						isTrigger = false;
						// The slash is stripped from the array element, and i-- makes the loop
						// revisit that element with isTrigger now false. Text after the slash then
						// becomes its own statement: "/ DROP TABLE t" gives "DROP TABLE t". A bare
						// "/" leaves an empty string, which is not queued.
						sqlStatement = sqlStatements[i] = sqlStatement.substring(1);
						sqlStatement = triggerStringBuffer.toString();
						i--;
					}
					if (sqlStatement.length() > 0)
						statementsVector.add(sqlStatement.trim());
				}
			}
			/* Now do the updates */
			for (int i = 0; i < statementsVector.size(); i++) {
				sqlStatement = (String) statementsVector.get(i);
				CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[sql query eng ]  ", "> update: ");
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[sql query eng ]  ", sqlStatement);
				try {
					statement.executeUpdate(sqlStatement);
				} catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[sql query eng ]  ", "  update SQL exception: " + e.toString());
					// SQL errors are tolerated when upgrading from these versions
					if (fromVersion != 42 && fromVersion != 43 && fromVersion != 63 && fromVersion != 75) {
						status = -1;
						e.printStackTrace();
					}
					// skip it, continue
				} catch (Exception e) {
					CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[sql query eng ]  ", "  update Exception: " + e.toString());
					status = -1;
					e.printStackTrace();
					// skip it, continue
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
			status = -1;
			e.printStackTrace();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[thread utils  ]  ", "sql connection lost");
			status = -1;
			e.printStackTrace();
		} finally {
			// Always make sure statements are closed
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}			
		}
		// The connection goes back to the pool after the finally block, whatever the outcome.
		AppContext.dbPool.freeConnection(connection);
		return (status != -1 ? 1 : -1);
	}
	
	/**
	 * Apply a patch of a specific version
	 * @param fromVersion the patch to apply is for the upgrade from this specific version to the following version
	 * @return the patch result (0=success; -1=failure), 0 if no patch could be applied
	 */
	public static int applyPatch(int fromVersion) {
		// The patch class name is built from the version. For example, fromVersion 42 loads
		// "com.zenrano.xstudio.patch.CPatch_42_43". When no patch is applied, the result stays 0,
		// the same as success.
		int result = 0;
		Patch p = null;
		try {				
			p = (Patch) Class.forName("com.zenrano.xstudio.patch.CPatch_" + fromVersion + "_" + (fromVersion + 1)).newInstance();
			// Only the three reflection exceptions below are caught. Anything else thrown while
			// loading or applying, including a class that is not a Patch, reaches the caller.
			result = p.apply();
		} catch (ClassNotFoundException e) {
			// There is no patch associated with this version: skip it
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread utils  ]  ", "no patch needed to update from " + fromVersion + " to " + (fromVersion + 1));
		} catch (IllegalAccessException e) {
			// Cannot access the patch class 
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread utils  ]  ", "couldn't access patch from " + fromVersion + " to " + (fromVersion + 1));
		} catch (InstantiationException e) {
			// Cannot instantiate the patch class 
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread utils  ]  ", "couldn't instanciate patch from " + fromVersion + " to " + (fromVersion + 1));
		}
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "[thread utils  ]  ", "result (0=success; -1=failure): " + result );
		return result;
	}
}
