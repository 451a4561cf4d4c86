/*
 * Builds a JSON report for one requirement or one bug by assembling an XML document from data
 * manager fragments and converting it with CConversionUtils.xmlToJson. Each method first validates
 * its id and, on failure, returns the validation text instead of a report. It then chooses a
 * connector index, builds a where clause from the session, and appends section fragments in a
 * fixed order under a single data root.
 */
package com.zenrano.xapiserver;

import acme.AppConstants;
import acme.ConnectorConstants;
import acme.DatabaseFactory;
import acme.ReportConstants;
import acme.ServerConstants;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;

import javax.servlet.http.HttpSession;

public class ReportJsonApi
  implements ConnectorConstants, ReportConstants, ServerConstants, IConstants, IConstantsStyle, IConstantsThread
{
  public static String requirementReportJson(HttpSession session, String network, String requirementId)
  {
    // validateIntParam returns null for an acceptable id; any other value is returned unchanged,
    // so the caller gets either that text or report JSON.
    String error = ApiResponseHelper.validateIntParam("requirementId", requirementId);
    if (error != null) {
      return error;
    }
    // use the first connector of type 10, or the first one if none matches
    int databaseIndex = 0;
    for (int loop = 0; loop < AppConstants.requirementConnectors.nbConnectors; ++loop) {
      if (AppConstants.requirementConnectorTypes[loop] == 10) {
        databaseIndex = loop;
        break;
      }
    }

    // Built from the session and passed only to requirementDefectsXml; the other sections are
    // queried without it.
    String whereServer = BugApi.buildWhereClause(session, "", "false", "smart", null);

    StringBuffer xmlBuffer = new StringBuffer();
    xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xmlBuffer.append("<data>");

    // The network argument is inserted unmodified as the text of the local element, so it becomes
    // a field of the JSON beside the sections.
    xmlBuffer.append("<local>" + network + "</local>");

    // Each call receives the opening and closing tags for its section; the chained appends fix the
    // order as suts, coverage_tests, tests, then defects, all against the same databaseIndex.
    xmlBuffer.append(DatabaseFactory.getDataManager().requirementSutsXml(session, databaseIndex, requirementId, "<suts>", "</suts>")).append(DatabaseFactory.getDataManager().requirementCoverageTestsXml(session, databaseIndex, requirementId, "<coverage_tests>", "</coverage_tests>")).append(DatabaseFactory.getDataManager().requirementTestsXml(session, databaseIndex, requirementId, "<tests>", "</tests>")).append(DatabaseFactory.getDataManager().requirementDefectsXml(session, databaseIndex, requirementId, whereServer, "<defects>", "</defects>"));

    xmlBuffer.append("</data>");

    return CConversionUtils.xmlToJson(xmlBuffer.toString());
  }

  public static String bugReportJson(HttpSession session, String network, String bugId)
  {
    String error = ApiResponseHelper.validateIntParam("bugId", bugId);
    if (error != null) {
      return error;
    }
    // use the first connector of type 10, or the first one if none matches
    int databaseIndex = 0;
    for (int loop = 0; loop < AppConstants.bugConnectors.nbConnectors; ++loop) {
      if (AppConstants.bugConnectorTypes[loop] == 10) {
        databaseIndex = loop;
        break;
      }
    }

    // Here the clause comes from BugFilterBuilder and is passed only to the requirements section.
    String whereServer = BugFilterBuilder.buildWhereClause(session, "", "false", "smart", null);

    StringBuffer xmlBuffer = new StringBuffer();
    xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xmlBuffer.append("<data>");

    xmlBuffer.append("<local>" + network + "</local>");

    // Seven sections are appended in this order, all from the chosen connector:
    // tests_sessions_campaigns_suts, suts, tests, sessions, campaigns, exploratory_sessions and
    // requirements.
    xmlBuffer.append(DatabaseFactory.getDataManager().bugTestsSessionsCampaignsSutsXml(session, databaseIndex, bugId, "<tests_sessions_campaigns_suts>", "</tests_sessions_campaigns_suts>")).append(DatabaseFactory.getDataManager().bugSutsXml(session, databaseIndex, bugId, "<suts>", "</suts>")).append(DatabaseFactory.getDataManager().bugTestsXml(session, databaseIndex, bugId, "<tests>", "</tests>")).append(DatabaseFactory.getDataManager().bugSessionsXml(session, databaseIndex, bugId, "<sessions>", "</sessions>")).append(DatabaseFactory.getDataManager().bugCampaignsXml(session, databaseIndex, bugId, "<campaigns>", "</campaigns>")).append(DatabaseFactory.getDataManager().bugExploratorySessionsXml(session, databaseIndex, bugId, "<exploratory_sessions>", "</exploratory_sessions>")).append(DatabaseFactory.getDataManager().bugRequirementsXml(session, databaseIndex, bugId, whereServer, "<requirements>", "</requirements>"));

    xmlBuffer.append("</data>");

    return CConversionUtils.xmlToJson(xmlBuffer.toString());
  }
}
