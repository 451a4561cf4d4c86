package com.zenrano.xapiserver;

import acme.ApiEndpoint;
import acme.AcmeMarker;
import acme.AppContext;
import acme.ApiService;
import acme.DataAccess;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;

import javax.servlet.http.HttpSession;

/**
 * Static entry points that assemble XML about one requirement or one defect and return it
 * converted to JSON. The order of the appends fixes the order of the elements inside <data>.
 */
public class RequirementBugJsonService implements ApiEndpoint, AcmeMarker, ApiService,
		IConstants, IConstantsStyle, IConstantsThread {


	/**
	 * Returns the items related to a given requirement.<br><br> 
	 * 
	 * Builds XML containing:<br>
	 *   {@code <local>}<br>
	 *   {@code <suts>}<br>
	 *   {@code <coverage_tests>}<br>
	 *   {@code <tests>}<br>
	 *   {@code <defects>}<br> 
	 * 
	 * @param session HttpSession
	 * @param local value copied into the {@code <local>} element
	 * @param requirementId ID of the requirement of interest
	 * 
	 * @return XML data as text, converted into JSON, or the error returned by the parameter check
	 */
	public static String getRequirementJson(HttpSession session, String local, String requirementId) {

		// Check if parameter is valid:
		String error = ApiResponseHelper.validateIntParam("requirementId", requirementId);
		// A non-null result is already the error response, so it is returned as-is and no data is
		// loaded.
		if (error != null) {
			return error;
		}
		
		// Find the index of the connector of type 10 (first one by default):
		int connectorIndex = 0;
		// Uses the first connector whose type is 10. If there is none, index 0 is used. The types
		// array must have at least nbConnectors entries.
		for (int i = 0; i < AppContext.requirementConnectorSettings.nbConnectors; i++) {
	    	if (AppContext.requirementConnectorTypes[i] == 10)	{
	    		connectorIndex = i;
	    		break;
	    	}
		}

		// This filter clause only affects the <defects> section. The other sections are loaded
		// without it.
		String whereClause = BugApi.buildWhereClause(session, 
									  "",
									  "false",
									  "smart",
									  null);
		
		StringBuffer xml = new StringBuffer();
		
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<data>");
		// String.valueOf turns a null local into the text "null". Escaping keeps markup characters
		// in it from breaking the document.
		xml.append("<local>" + escapeXmlText(String.valueOf(local)) + "</local>");
		// Each kernel call gets its own opening and closing tags, so each call returns a complete
		// element.
		xml.append(DataAccess.getKernel().getRequirementSuts(session,
													connectorIndex,
													requirementId,
													"<suts>",
													"</suts>"));
		xml.append(DataAccess.getKernel().getRequirementCoverageTests(session,
													connectorIndex,
													requirementId,
													"<coverage_tests>",
													"</coverage_tests>"));
		xml.append(DataAccess.getKernel().getRequirementTests(session,
													connectorIndex,
													requirementId,
													"<tests>",
													"</tests>"));										
		xml.append(DataAccess.getKernel().getRequirementDefects(session,
													connectorIndex,
													requirementId,
													whereClause,
													"<defects>",
													"</defects>"));
		xml.append("</data>");

		// Conversion happens only after </data> is appended, because the XML must be complete to
		// convert.
		return CConversionUtils.xmlToJson(xml.toString());
	}

	
	/**
	 * Returns the items related to a given defect.<br><br> 
	 * 
	 * Builds XML containing:<br>
	 *   {@code <local>}<br>
	 *   {@code <tests_sessions_campaigns_suts>}<br>
	 *   {@code <suts>}<br>
	 *   {@code <tests>}<br>
	 *   {@code <sessions>}<br>
	 *   {@code <campaigns>}<br>
	 *   {@code <exploratory_sessions>}<br>
	 *   {@code <requirements>}
	 * 
	 * @param session HttpSession
	 * @param local value copied into the {@code <local>} element
	 * @param bugId ID of the defect of interest
	 * 
	 * @return XML data as text, converted into JSON, or the error returned by the parameter check
	 */
	public static String getBugJson(HttpSession session,
									String local,
									String bugId) {

		// Check if parameter is valid:
		String error = ApiResponseHelper.validateIntParam("bugId", bugId);
		if (error != null) {
			return error;
		}
		
		// Find the index of the connector of type 10 (first one by default):
		int connectorIndex = 0;
		for (int i = 0; i < AppContext.bugConnectorSettings.nbConnectors; i++) {
	    	// Same selection as for requirements, but over the bug connectors. If no connector has
	    	// type 10, index 0 is used.
	    	if (AppContext.bugConnectorTypes[i] == 10) {
	    		connectorIndex = i;
	    		break;
	    	}
		}
		
		// This clause only affects the <requirements> section.
		String whereClause = BugFilterBuilder.buildWhereClause(session, 
											 					"",
											 					"false",
											 					"smart",
											 					null);

		StringBuffer xml = new StringBuffer();

		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<data>");
		xml.append("<local>" + escapeXmlText(String.valueOf(local)) + "</local>");
		xml.append(DataAccess.getKernel().getBugTestsSessionsCampaignsSuts(session,
													connectorIndex,
													bugId,
													"<tests_sessions_campaigns_suts>",
													"</tests_sessions_campaigns_suts>"));
		xml.append(DataAccess.getKernel().getBugSuts(session,
													connectorIndex,
													bugId,
													"<suts>",
													"</suts>"));
		xml.append(DataAccess.getKernel().getBugTests(session,
													connectorIndex,
													bugId,
													"<tests>",
													"</tests>"));
		xml.append(DataAccess.getKernel().getBugSessions(session,
													connectorIndex,
													bugId,
													"<sessions>",
													"</sessions>"));
		xml.append(DataAccess.getKernel().getBugCampaigns(session,
													connectorIndex,
													bugId,
													"<campaigns>",
													"</campaigns>"));
		xml.append(DataAccess.getKernel().getBugExploratorySessions(session,
													connectorIndex,
													bugId,
													"<exploratory_sessions>",
													"</exploratory_sessions>"));
		xml.append(DataAccess.getKernel().getBugRequirements(session,
													connectorIndex,
													bugId,
													whereClause,
													"<requirements>",
													"</requirements>"));			
		xml.append("</data>");

		return CConversionUtils.xmlToJson(xml.toString());
	}

	/**
	 * Replaces the five XML special characters with entities and copies everything else unchanged.
	 * For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null argument throws, but both
	 * callers pass String.valueOf output.
	 */
	private static String escapeXmlText(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
