/*
 * Builds the JSON strings that serve a user's dashboard, release notes and message notifications;
 * most methods take the user id from the session attribute user_id, and several also take the
 * session localization. getDashboard is the composite call. It opens one array of typed sections
 * and fills two of them from getVersionChartData and getDirectMessages. The dashboard DAO writes
 * the remaining sections straight into the same StringBuffer, using SQL templates held in this
 * class. getVersionChartData and getReleaseNotes emit hand-written JSON literals. The
 * LATEST_VERSION_TO_BE_NOTIFIED constant links the release feed to the per-user notified flag that
 * isNewFeaturesNotified reads and markNewFeaturesNotified writes. The other methods each fetch one
 * list or count from a DAO, and counts and flags are wrapped through ApiResponseHelper; the class
 * keeps no mutable fields.
 */
package com.zenrano.xapiserver;

import acme.AcmeMarker;
import acme.ApiEndpoint;
import acme.ApiService;
import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.servlet.http.HttpSession;

/**
 * Service métier : tableau de bord — notifications et messages.
 */
public class DashboardService implements ApiEndpoint, AcmeMarker, ApiService, IConstants, IConstantsStyle, IConstantsThread
{
  // **********************************************************************
  // * Constants
  public static final String	LATEST_VERSION_TO_BE_NOTIFIED = "15sp8";

  /**
	 * Gets the dashboards to display
	 * 
	 * @param session
	 * The session
	 * 
	 * @return The dashboard data
	 */
	public static	String getDashboard(HttpSession session)
	{
		// Get the user id
		
		String				userId = ""+session.getAttribute("user_id");
		
    // Get the session localization
    CLocalization		localization = (CLocalization)session.getAttribute("localization");

		// One buffer is shared by all eight sections, and the DAO append methods below write into
		// it in place rather than returning strings. So the order of the append calls here is
		// exactly the order of the elements in the output array. The result is valid JSON only if
		// each embedded call writes a complete JSON value; if one wrote nothing, "content": would
		// be followed directly by the closing brace.
		StringBuffer		sBuffer = new StringBuffer();
		

    // Start building the structure in JSON format
    sBuffer.append("{\"dashboards\": [");
    
    // **********************************************************************
    // * Versions chart
    sBuffer.append("{\"type\":\"New features\",\"content\":");
    // getVersionChartData returns a finished JSON array, from its opening to its closing bracket,
    // so it can stand as the content value with no extra wrapping. Its result is the first element
    // of the dashboards array.
    sBuffer.append(getVersionChartData(session));
    // Each section object except the last closes with a brace and a comma so the next section
    // follows as another array element. The final section closes with a bare brace, which keeps
    // the array free of a trailing comma. Appending a new section after it means giving the
    // current last section a comma and leaving the new one without.
    sBuffer.append("},");

    
    // **********************************************************************
    // * Direct messages I have not read yet
    sBuffer.append("{\"type\":\"Direct messages I have not read yet\",\"content\":");
    // The string from getDirectMessages is inserted unescaped between "content": and the closing
    // brace, so whatever the notification DAO returns must already be a JSON value for the whole
    // document to parse.
    sBuffer.append(getDirectMessages(session));
    sBuffer.append("},");
    
    
    // **********************************************************************
    // * Contextual Messages I have not read yet
    sBuffer.append("{\"type\":\"Contextual Messages I have not read yet\",\"content\":");
    // The query text holds the token #user_id# instead of the id, and userId is passed beside it.
    // type!=0 leaves out rows of type 0, DISTINCT drops repeated rows, and ORDER BY type, entry_id
    // groups rows by type and then orders them by entry. getContextualMessageNotifications passes
    // the same text to the same method, so both outputs stay identical only while the two strings
    // are kept in step.
    DataAccess.getDashboardDao().appendContextualMessages(userId, sBuffer, "SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id");
    // Section separator; the comma lets the next section object follow in the same array.
    sBuffer.append("},");
    
    
    // **********************************************************************
    // * Tests I must author
    sBuffer.append("{\"type\":\"Tests I must author\",\"content\":");
    // Selects the tests whose author_id is the current user and which are linked to the timetag
    // given by #current_timetag_id#, through table_test_data and table_test_data_tag. The two
    // correlated subqueries count, per test, the cases with testcase_auth_completed=1 and all
    // cases. For example, a test with 5 cases of which 3 are marked complete gives completed 3 and
    // total 5. A test with no cases gives 0 and 0, so a ratio built from these two columns has to
    // allow for a zero total.
    DataAccess.getDashboardDao().appendTests(userId, sBuffer,
"SELECT t1.test_id, test_name, status, test_priority,    ( " +
"\t  SELECT COUNT(*) " +
"\t  FROM table_case  " +
"\t  WHERE table_case.test_id=t1.test_id " +
"\t  AND testcase_auth_completed=1 " +
"\t ) AS completed, " +
"\t ( " +
"\t  SELECT COUNT(*) " +
"\t  FROM table_case " +
"\t  WHERE table_case.test_id=t1.test_id " +
"\t ) AS total " +
"FROM table_test t1, table_test_data, table_test_data_tag " +
"WHERE t1.test_id=table_test_data.test_id " +
"AND table_test_data.data_id=table_test_data_tag.data_id " +
"AND table_test_data_tag.tag_id=#current_timetag_id# " +
"AND t1.author_id=#user_id#");
    // Closes the authoring section; the comma follows the rule described for the first section.
    sBuffer.append("},");
    
    
    // **********************************************************************
    // * Tests I must automate
    sBuffer.append("{\"type\":\"Tests I must automate\",\"content\":");
    // Same six columns in the same order as the authoring query, because both go through
    // appendTests. Only two points differ: the completed count reads testcase_dev_completed
    // instead of testcase_auth_completed, and the test is matched on developer_id instead of
    // author_id. A test with 8 cases, 2 of them flagged testcase_dev_completed=1, gives completed
    // 2 and total 8.
    DataAccess.getDashboardDao().appendTests(userId, sBuffer,
"SELECT t1.test_id, test_name, status, test_priority,      ( " +
"\t  SELECT COUNT(*) " +
"\t  FROM table_case  " +
"\t  WHERE table_case.test_id=t1.test_id " +
"\t  AND testcase_dev_completed=1 " +
"\t ) AS completed, " +
"\t ( " +
"\t  SELECT COUNT(*) " +
"\t  FROM table_case " +
"\t  WHERE table_case.test_id=t1.test_id " +
"\t ) AS total " +
"FROM table_test t1, table_test_data, table_test_data_tag " +
"WHERE t1.test_id=table_test_data.test_id " +
"AND table_test_data.data_id=table_test_data_tag.data_id " +
"AND table_test_data_tag.tag_id=#current_timetag_id# " +
"AND t1.developer_id=#user_id#");
    // Closes the automation section before the sessions section starts.
    sBuffer.append("},");
    
    
    // **********************************************************************
    // * Sessions I must execute
    sBuffer.append("{\"type\":\"Sessions I must execute\",\"content\":");
    // No query text is passed for this section; appendSessionsToExecute receives only the user id
    // and the buffer, so its selection is decided entirely inside that DAO method.
    DataAccess.getDashboardDao().appendSessionsToExecute(userId, sBuffer);
    // Separator after the sessions section, keeping it a non-final element of the array.
    sBuffer.append("},");

    
    // **********************************************************************
    // * Bugs I must fix
    sBuffer.append("{\"type\":\"Bugs I must fix\",\"content\":");
    // Bugs assigned to the user through table_def_int_assigned_to, leaving out status 50 and
    // status 40. The status 40 rows are exactly what the next section selects for the reporter, so
    // a bug in status 40 moves off its assignee's list and onto its reporter's. The constant '100'
    // fills a seventh column after completion_percentage. The space that opens " AND assigned_to"
    // is required: the previous literal ends with "status!=40", and without the space the text
    // would read status!=40AND.
    DataAccess.getDashboardDao().appendBugs(userId, sBuffer,
"SELECT table_def_int.defect_id, defect_name, status, severity, priority, completion_percentage, '100' " +
"FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_assigned_to " + 
"WHERE table_def_int.defect_id=table_def_int_assigned_to.defect_id #condition_current_revision_defint# " +
"AND status!=50 AND status!=40" +
" AND assigned_to=#user_id# #sort_clause#");

    // Separator after the bugs-to-fix section; one more section follows.
    sBuffer.append("},");
    
    
    // **********************************************************************
    // * Bugs I must close
    sBuffer.append("{\"type\":\"Bugs I must close\",\"content\":");
    // Bugs reported by the current user that are in status 40, using the same seven-column list as
    // the previous query so both go through appendBugs. As in the previous template, the leading
    // space of " #sort_clause#" keeps that token apart from "status=40". Without it the two would
    // join into a single word in the SQL text.
    DataAccess.getDashboardDao().appendBugs(userId, sBuffer,
"SELECT table_def_int.defect_id, defect_name, status, severity, priority, completion_percentage, '100' " +
"FROM table_def_int, table_def_int_data, table_def_int_data_tag " +
"WHERE reporter=#user_id# #condition_current_revision_defint# " +
"AND status=40" +
" #sort_clause#");
    // Last section of the array: closed with a bare brace and no comma, so the closing "]}" can
    // follow directly.
    sBuffer.append("}");
    
    
    // Stop building the structure in JSON format
    sBuffer.append("]}");

    
		// Return the result
		return (sBuffer.toString());
	}


	/**
	 * Get the version chart data
	 * 
	 * @param session
	 * The session
	 * 
	 * @return The version chart data
	 */
	public static	String getVersionChartData(HttpSession session)
	{
    // Get the session localization
    CLocalization		localization = (CLocalization)session.getAttribute("localization");

		// Collects the array of chart slices. Each slice is an object with a label, a numeric data
		// value and a hexadecimal colour string.
		StringBuffer		sBuffer = new StringBuffer();
		
  	// Start building the structure in JSON format
    sBuffer.append("[");
    
    // Chart data
    
    sBuffer.append("{\"label\":\"15\",\"data\":35, \"color\":\"#ff7f00\"},");
    // Labels run in release order 15, 15sp1, up to 15sp8, using the same version strings as the
    // version fields in getReleaseNotes.
    sBuffer.append("{\"label\":\"15sp1\",\"data\":25, \"color\":\"#ef0000\"},");
    // From 15sp1 onward each colour lowers the red channel by 0x10, from #ef0000 here to #7f0000
    // for 15sp8, while the first slice uses #ff7f00. A new slice that continues the pattern would
    // take #6f0000.
    sBuffer.append("{\"label\":\"15sp2\",\"data\":59, \"color\":\"#df0000\"},");
    sBuffer.append("{\"label\":\"15sp3\",\"data\":70, \"color\":\"#cf0000\"},");
    sBuffer.append("{\"label\":\"15sp4\",\"data\":22, \"color\":\"#bf0000\"},");
    sBuffer.append("{\"label\":\"15sp5\",\"data\":55, \"color\":\"#af0000\"},");
    // The nine data values total 359. Nothing here scales or normalises them, so any share or
    // percentage is left to whatever draws the chart.
    sBuffer.append("{\"label\":\"15sp6\",\"data\":71, \"color\":\"#9f0000\"},");
    sBuffer.append("{\"label\":\"15sp7\",\"data\":2, \"color\":\"#8f0000\"},");
    // The last label equals LATEST_VERSION_TO_BE_NOTIFIED. When a release is added, keeping this
    // slice list, that constant and the release notes on the same version keeps the chart ending
    // on the version the notification flag refers to.
    sBuffer.append("{\"label\":\"15sp8\",\"data\":20, \"color\":\"#7f0000\"},");
    
    
    // Every slice line ends with a comma, so deleting the last character removes the one after the
    // 15sp8 slice before the array is closed. This depends on the last append ending with a comma.
    // With no slices at all, the same call would delete the opening bracket instead.
    sBuffer.deleteCharAt(sBuffer.length()-1);

		// Stop building the structure in JSON
    sBuffer.append("]");
		
  	// The result is a nine-element array, from the 15 slice to the 15sp8 slice.
  	return (sBuffer.toString());
	}
  

  /**
   * Get release notes
   * 
   * @param session
   * The session
   * 
   * @return The string
   */
  public static String getReleaseNotes(HttpSession session)
  {
    // Get the session localization
    CLocalization localization = (CLocalization)session.getAttribute("localization");
    // The language code taken from the session localization decides whether any notes are
    // produced. HttpSession.getAttribute returns null when nothing is bound under "localization",
    // and calling getLanguage on that null throws NullPointerException, so this method needs a
    // localization in the session.
    String localeLanguage = localization.getLanguage();

    // Stays empty unless the language check passes, so for any other language the caller receives
    // an empty string rather than a JSON object.
    StringBuffer sb = new StringBuffer();

    // Nine codes are accepted: en, fr, es, it, de, pl, zh, nl and ko. String.equals is
    // case-sensitive, so "EN", or any value other than these nine exact strings, falls through to
    // the empty result. Every accepted language gets the same English note text; the language acts
    // only as a gate here.
    if( localeLanguage.equals("en") || localeLanguage.equals("fr") || localeLanguage.equals("es") || localeLanguage.equals("it") ||
        localeLanguage.equals("de") || localeLanguage.equals("pl") || localeLanguage.equals("zh") || localeLanguage.equals("nl") ||
        localeLanguage.equals("ko") )
    {
      // The output shape is {"objects":{"object":[ ... ]}}, an object holding an object that holds
      // the array of notes. The three closing appends at the end must match these two openings
      // plus the array bracket.
      sb.append("{\"objects\":");
      // Opens the notes array. Every note appended after this ends with a comma, and the single
      // deleteCharAt after the last note removes the final one.
      sb.append("{\"object\": [");
      
      // ************************
      // * 15sp8
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"The downloaded XAgent did not include the custom launchers available on the server\"},");
      // Content is a plain JSON string. Characters such as parentheses, colons and hyphens need no
      // escaping, and none is applied; each note's text reaches the output exactly as written in
      // the Java literal.
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"When using Samba for attachment storage, XAgent crashes with a NoClassDefFoundError\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[R_1797] Minor cosmetic UX improvements\"},");
      // Quoted words inside content use single quotes. A double quote written as \" in Java source
      // would still appear as a bare quote in the output and end the JSON string early, so a
      // literal double quote would need \\\" in source to become \" in the JSON.
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[R_1798] Similarity > Gherkin step: 'Create button' not working\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[R_1799] Gherkin Scenario Outline: support for accented parameters\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4300] Settings and Administration tools: inconsistent hover effects and Return button styling\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4344] Reusable Test Case conversion: missing required-field validation and treeView toolbar actions not working after refresh\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4337] Global search > Search by ID fails when the input contains leading or trailing spaces\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4345] Coverage: reusable test cases are displayed in the Tests treeView\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4339] Timetag deletion: does not comply with the standard UI model (layout, action buttons without helper text or icons)\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4340] Timetag selector: double separator displayed in the dropdown when no timetag exists\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4341] Time travel module: filter lost when editing\"},");
      // Several notes in a release may share the same bracketed prefix; each is still its own
      // array element, and the prefix is just leading text inside content.
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4341] Time travel module: hover actions cause the layout to shift\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4341] Time travel module: list disappears when clicking Cancel\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4338] Timetag creation: mandatory-field error messages do not follow the application's standard form validation model\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4347] Filter UI is displayed incorrectly\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4348] Test > Campaigns: Sort dropdown menu is displayed incorrectly when the treeView is collapsed\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4358] Token: selected date is displayed one day earlier in the table\"},");
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4355] Campaign > Selected tests are not displayed in the Details tab after creation\"},");
      // Last note of the 15sp8 release. All twenty notes of this release use domain 2 and type 2.
      sb.append("{\"version\":\"15sp8\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4359] Bug > Folder > Report tab: incorrect positioning of the Report tab\"},");
      
      
      // ************************
      // * 15sp7
      sb.append("{\"version\":\"15sp7\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4342] Regression: Testcase > Procedure: Line breaks are not preserved in steps\"},");
      sb.append("{\"version\":\"15sp7\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Regression: Run session: Gherkin tests cannot be executed (empty procedure)\"},");
      
      
      // ************************
      // * 15sp6
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4145] [R_1685] [vic] [rel] Ability to reference a reusable testcase as a step of another testcase\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4332] [Feature] [R_1754] [03] [blac] Time travel\"},");
      // Content starting with "- " sits under the note before it, here the one ending in Time
      // travel. Since each note is a separate array element, that grouping exists only through the
      // order of the appends, and inserting a note between them would split the group.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Ability to create/set/rename/delete a timetag\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Ability to travel back in time to a specific timetag\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1781] Swagger/OpenAPI documentation:\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Better categorization of the methods\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Ability for a method to belong to several categories\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Categories listed alphabetically\"},");
      // Parentheses and a slash inside content are passed through unchanged; in JSON a forward
      // slash may appear unescaped inside a string.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Ability to download the OpenAPI 3.1 specification JSON file (to import it into Postman or generate a client in the language of your choice)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Separator before the category list\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4334] [R_1711] Move all reusable testcases from the Assets tree to the Tests tree (schema update + patch)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- The migration recreates the old tree structure in the Tests tree under a new 'Reusable testcases/steps' folder\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- All tests referencing the old reusable testcases keep working and do not need any change\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- The Assets tree is moved to Settings\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4333] [R_1686] [vic] Conversion of a testcase into a reusable testcase, including dynamic replacement (a new testcase referencing the newly created reusable testcase is automatically inserted)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Similarity matrix:\"},");
      // Numbers inside content are just text in the string and have no bearing on the numeric
      // domain and type fields of the same note.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Performance improvements: up to 80 items, all of them are displayed, as before; above 80 items, the engine keeps the 80 most similar ones and computes the exact matrix on those 80 only\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- On Gherkin steps: the matrix is no longer displayed when there are too many steps\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- On Gherkin steps: Given, When and Then are fetched separately to handle less data\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Export the content of a user profile to CSV\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Export the list of team members to CSV (the file is named after the team)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"XResultsPublisher can now create a new session on the fly\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Security: XML files are now read with a secure SAX parser (XXE protection)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Simplify/refactor the toast notification styles\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"When copying a session including the original results, the bugs are now also kept in the new session\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Ability to show at SUT level many graphics for bugs that have been: found on this SUT, fixed on this SUT or associated manually to this SUT:\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- status breakout, severity breakout, priority breakout\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- severity per status, priority per status\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- status per assignees, severity per assignees, priority per assignees\"},");
      // First domain 2 type 2 note of release 15sp6; the type 1 notes of this release end on the
      // line just above.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4326] [R_1784] Layout issue with the similarity matrix in the dashboard\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4325] [R_1783] Layout issue with the new CSS on the similarity matrix\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4321] [R_1782] The Submit button does nothing\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4076] [R_1633] 'This action will consume some credits' message: include more information about the number of credits left\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4323] Invalid steps or text are saved after deselecting and reselecting a Gherkin item\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4328] My Account: unable to update the user profile picture\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4322] User photo changes are not saved after refreshing the tree view\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4324] An 'Oops' error occurs when disconnecting after adding a statement in the Gherkin editor\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4327] Session > Overloading > Params: setting parameters is tedious\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Various localization issues with reusable testcases\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"A renamed item may not be displayed correctly in the tree until a refresh\"},");
      // The percent signs around TEMP carry no meaning here, because the string goes through plain
      // append with no format call, so they are written to the output as they are.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"On startup, XAgent and the other tools now delete only the temporary folders created by Northwind; other applications' folders in %TEMP% are left untouched\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Custom field changes on a testcase were logged as changes on a test\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Custom field values may be lost when updating a testcase\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Custom field values may be lost when creating a reusable testcase\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Custom field values may be lost when updating the details or procedure of a reusable testcase\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Copying an object did not copy its user, team or date custom fields\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Added a timeout to the REST Connection Manager used by the agent to avoid waiting indefinitely\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Better cookie handling in the REST Connection Manager\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Timeouts added on every outbound network call in the 13 connectors and on SMTP, LDAP, XML-RPC and JDBC connections\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Common addCookie()/storeCookie() methods + cookie sent early, in the first call\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"getExploratorySession_Details() did not use the timetag stored in the session\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Some custom fields may be returned in their LATEST version even when a different timetag is selected\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Missing tooltip on the Workspace widget\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Added WASM MIME type support in web.xml\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Import from Excel or XML: when importing into a company or a category, the rights of the new folders are now inherited from the company or category (not from the current user's current team)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Importing campaigns from Excel: confusion between company and category\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"When a session dies (timeout, Tomcat restart or server-side invalidation), XAgent may not recover by itself and needs a restart\"},");
      // Parentheses and commas within content do not affect the JSON structure, since they lie
      // inside the quoted string value.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"XAgent now automatically reconnects on a 401 error (a single retry, to avoid loops)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"CReportDebugger required an obsolete 'codebase' attribute (removed from all the XSLT files)\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"The 'Search by ID' widget is now hidden when the 'Tools' or 'Settings' view is selected\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"On all launchers, multiple spaces in the command line generated could trigger a misleading command if executed on Windows\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"ANY launchers: additional protection against multiple spaces in command line\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Maven launcher: support of SureFire/FailSafe output\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Cache issue when time-travelling. Now, when travelling, the cache is completly disabled\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"When time-travelling, some of the forms were still not read-only\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Remove the timetag bar in the login page\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"When switching workspace, we should revert to LATEST by default\"},");
      // Domain 3 notes start here. They follow the pattern of a heading that states a count, then
      // one "- " note per item. The heading says 2 and two "- " notes follow, but the count is
      // typed by hand and nothing checks it.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"2 new methods:\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- convertTestcaseToReusableTestcase()\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getOrCreateSession()\"},");
      // Domain 100 notes close release 15sp6. They are all type 1, and like the other groups they
      // keep the heading-then-dash arrangement through append order alone.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"Extended the internal Playwright test suite:\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"- Move/Delete/Create on all items\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"- Reusable testcases\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"- Traceability\"},");
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"- Custom fields\"},");
      // Last note of release 15sp6. Its trailing comma is needed because the 15sp5 notes follow in
      // the same array.
      sb.append("{\"version\":\"15sp6\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"- Flow\"},");
      
      
      // ************************
      // * 15sp5
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Similarity matrix on Gherkin steps\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"AI test generation: now also works on third-party requirements (Jira, GitLab, VersionOne and Redmine)\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Gherkin test generation: now retrieves the most relevant Gherkin steps from the database, based on the requirement/specification description, before building the Gherkin syntax\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Mantis connector performance improvements:\"},");
      // The ampersand and equals sign inside the quoted fragment need no escaping in JSON and are
      // written out unchanged.
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- remove the '&filter_string=' part, which is no longer supported\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- add a filter on the REST API output to fetch only what is strictly necessary\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- better cache management for project fetching\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- better management of sub-projects\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Client configuration override: if an xstudio_client.conf file exists on the server (in webapps/northwind), its content is dynamically injected into xstudio.conf in the preconfigured downloaded clients\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Improvements to the Swagger/OpenAPI documentation\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Ergonomics improvements when setting parameter values at testcase or session/testcase level\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"AI-generated tests: their names are now prefixed with 'AI-'\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Change the labeling of the IA scoring features (the 'quality' field)\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[doc] Support of landscape mode in PDF and Word reports\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[ceg] Schedule > Overload: items are now sorted by activated/enabled status by default (like testcases)\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[cri] When creating an item (bug, requirement, etc.), only enabled assignees can now be selected\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[etn] Bug creation from a run session: the last connector used is now remembered\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[etn] When running/updating/arming a session, a check is now performed first to ensure a SUT is assigned\"},");
      // First domain 2 type 2 note of release 15sp5. Type 2 notes of the releases usually follow
      // their type 1 notes in the same release.
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4301] Similarity matrix/table: the 'create content' button was missing from the channels\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4302] Similarity: all items showed the same message and percentage, even when they had no data\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4282] Custom field > creation modal: clicking near the Type input unexpectedly opened a list\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4305] Test > Gherkin: the form was not submitted after disabling Gherkin with validation errors\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4284] Campaign > Test input: the test name was displayed as undefined after applying an empty filter\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4252] SUT > Coverage: other linked requirements displayed 'undefined' as their name\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4299] Page creation: the modal conflicted with other creation modals when closing the helper\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4303] Help icon display issue\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4298] Details tab: the date picker opened automatically and stayed fixed after scrolling\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4309] The 'Create Schedule', 'Create User' and 'Create Team' button icons had incorrect colors\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3600] Session: the SUT version was not displayed after a treeview refresh or navigation\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Forbid the double-quote character in Gherkin literals\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"All connectors: add protection against a project list that is not yet populated (race condition)\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"AI buttons are now hidden on on-premise instances\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"AI credits were checked even when using a proprietary LLM gateway or proxy\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Mantis connector: changesOccurredSince_API() was not working properly\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Generating Gherkin tests that include data tables with special characters could corrupt the Gherkin format itself\"},");
      // The Java literal \\\\ puts two backslashes into the output, which a JSON parser reads as
      // one backslash. Writing \\ in source would put a single backslash before the following
      // comma, giving the invalid JSON escape \, and making the whole document fail to parse.
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Gherkin steps catalog: fix an escaping problem when text literals include double quotes, [, ], {, }, \\\\, and optionally (, ), / characters (existing items are patched)\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Localization: use the term 'Gherkin step' consistently (instead of 'statements' or 'keywords')\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"No long-task status report was produced after generating Gherkin tests\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"With two Scenario Outlines in one feature, some rows could be discarded\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Running a session manually with a SUT in the recycle bin is no longer allowed\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Arming a session for automated execution with a SUT in the recycle bin is no longer allowed\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Creating a session, schedule or exploratory session with a SUT in the recycle bin is no longer allowed\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Updating a session, schedule or exploratory session with a SUT in the recycle bin is no longer allowed\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"When creating a session, schedule or exploratory session, the SUT id was not validated as an integer\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"A schedule or exploratory session no longer starts if its SUT has been deleted\"},");
      // A heading ending in a colon, followed by "- " notes in the same domain and type; the two
      // dash notes below belong to it only through their position.
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"When a SUT is deleted:\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"- Every armed campaign session on that SUT that is waiting for an agent is set back to INITIALIZED\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"- Sessions already running or paused on an agent are left alone and will finish\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"UpdateSessionState() when the SUT is in the recycle bin:\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"- Switching to ARMED is still refused\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"- INITIALIZED or TERMINATED \u2192 RUNNING (running in the browser) is still refused\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"- ARMED \u2192 RUNNING and PAUSED \u2192 RUNNING are never refused: they come from an agent that has already picked up the session and ignores the response, so the database now reflects what the agent is actually doing\"},");
      // The domain 3 heading states 4 and four "- " notes follow. The next heading states 2 and is
      // followed by two, so each count matches the dash notes under it.
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"4 new methods:\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getStatementSimilarityMatrix(statementType)\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getStatementFactorizationSuggestions()\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- factorizeStatement()\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getStatementsByIds()\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"2 modified methods:\"},");
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- downloadWordReport() can now take an optional 'landscape' parameter\"},");
      // Last note of release 15sp5; the optional parameter names are quoted with single quotes to
      // stay within the JSON string.
      sb.append("{\"version\":\"15sp5\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- downloadPdfReport() can now take an optional 'landscape' parameter\"},");
      
      // ************************
      // * 15sp4
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Improve the download area\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Per-user token management\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Generate Gherkin tests (based as much as possible on the step definitions existing in the catalog)\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"OpenAPI/Swagger documentation of the REST API directly integrated in Northwind\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"When creating or updating a campaign, the tests are now sorted by path+name\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Add a schedules-number column in the campaigns tree\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"AI features: more error diagnostics displayed when AI is reporting problems\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"More traces concerning the params in the launchers\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Add nano and nc to Northwind tomcat and XAgent docker images to facilitate the administration tasks\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Refactored certificates management module\"},");
      // First domain 2 type 2 note of release 15sp4.
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Admin > Purge: cleaner error message\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"AI proxy does not work if the AI gateway is accessible through HTTPS\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Heal attachment: 'dry run' parameter was actually ignored\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Issue with overloading of parameters with scheduled session\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Potential problem with schedule at execution in some very specific cases\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Integer params wrongly populated at run time\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Execute a test directly without going through a campaign/session generates an error server side\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Customization files not properly installed in docker\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4296] SSO buttons are displayed twice after restart\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4307] Test > Root Folder: filter column overlaps Gherkin steps table header\"},");
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4286] Similarities: presentation issues\"},");
      // Only note of release 15sp4 in domain 100, and the last note of that release.
      sb.append("{\"version\":\"15sp4\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"New Northwind app for Jira Data Center 11+\"},");
      
      
      // ************************
      // * 15sp3
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"<b>Similarity matrix/heatmap</b> graphs for:\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Integrated requirements\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Specifications\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Tests\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Testcases / reusable testcases\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Bugs\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Include the step to reproduce (bugs) and testcase procedure (testcases) in the similarity indexation\"},");
      // Heading note whose "- " notes below list three items; the count 3 in the text matches the
      // three dash notes that follow.
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Ability to create and select <b>tree filters</b> in 3 different scopes:\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Public\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- For a specific team\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- For a specific user\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Support of tree filtering on custom fields with types:\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- User(s)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Team(s)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Date\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Client side dynamic refresh of the models when the user changes the AI protocol\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Ability to configure a proxy to connect to a third-party AI gateway\"},");
      // Markup and a dash-list heading combined in one note; the list items follow as separate
      // elements.
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"<b>SSO Self-provisioning</b> - new configuration settings:\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Self-registration enabled\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Destination user folder Id\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- User position\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- User language\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- User location\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Role (profile + team)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Username format (email prefix or email)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Enable new accounts immediately (or require admin validation)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Lynqa launcher: increase polling delay (2s to 5s) to limit the request rate\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1756] [pin] improve the Gherkin submission\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4271] Bearer tokens management\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4291] Export audit-log as CSV\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1737] Vertical auto-scaling of the line graphs when filtering some of the lines\"},");
      // First domain 2 type 2 note of release 15sp3.
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Cyber: vulnerability correction (based on 2026-08-31 report)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Lynqa launcher: ignore the error code 429 (TOO_MANY_REQUESTS)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Tools: Download XAgent etc. improper error handling\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4286] 'Similarities' Tabs: CSS and data issues\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4235] [R_1732] [etn] When modifying a team, rights are not always properly saved after refresh\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4281] User > Details: problem updating the user image in some cases\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4287] Custom field: the icons of the new types (User, User Group, Date) don't match the colour of the existing custom-field icons\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4290] Settings > Notification: the separator titles are less prominent than their content\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4295] Custom Field: Date Picker Should Match the Application's Standard Calendar\"},");
      // Domain 3 notes of release 15sp3 start here, all type 1, laid out as headings followed by
      // "- " notes naming API methods.
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"24 new methods:\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getAvailableModelList()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getBearerTokens()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getBearerTokenForm()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- createBearerToken()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- revokeBearerToken(bearerTokenId)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getFolderSimilarityMatrix(folderId, nodeType)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getCategorySimilarityMatrix(categoryId, nodeType)\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getRequirementTypeForm()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- createRequirementType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateRequirementType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- deleteRequirementType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getTestTypeForm()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- createTestType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateTestType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- deleteTestType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getAbsenceTypes()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getAbsenceTypeForm()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- createAbsenceType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateAbsenceType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- deleteAbsenceType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- getAssetTypeForm()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- createAssetType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateAssetType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- deleteAssetType()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- checkSimilarRequirements()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- checkSimilarSpecifications()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- checkSimilarTests()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- checkSimilarTestcases()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- checkSimilarBugs()\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- aiGenerateGherkinTests()\"},");
      // This heading says 4 and four "- " notes follow; each of them describes a method taking ids
      // as a JSON array in the request body.
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"4 methods updated:\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateCampaignTests() takes test ids as a json array in the body of the request\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateCampaignTestsOrder() takes test ids as a json array in the body of the request\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateTestParents() takes parent test ids as a json array in the body of the request\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":3, "+"\"type\":1, "+"\"content\":\"- updateTestChilds() takes child test ids as a json array in the body of the request\"},");
      // The last two notes of release 15sp3 are domain 100, type 1.
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"Extend our internal REST API (REST Assured) test suites\"},");
      sb.append("{\"version\":\"15sp3\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"Migrate our internal TestNG test suites to raw JUnit\"},");
      
      
      // ************************
      // * 15sp2
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"<b>MCP Server</b> allowing AI services to get and update information from your own Northwind database:\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Bearer token authentication\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Https / JSON-RPC support\"},");
      // A single note can be long. This one is one content string holding a comma-separated list,
      // and those commas sit inside the quotes, so they do not create extra array elements or
      // keys.
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Tools: getDatabaseSchema, getServerLog, getInfo, getUsersTree, getSutsTree, getRequirementsTree, getSpecificationsTree, getTestsTree, getCampaignsTree, getBugsTree, getUserDetails, getUserProfile, getUserTeams, getUserActionRights, getUserAccessRights, getTeamDetails, getTeamUsers, getTeamAccessRights, getSutDetails, getSutLinkedRequirements, getSutLinkedSpecifications, getSutLinkedTests, getSutDefectsFoundInManually, getSutDefectsFoundInThroughTests, getSutDefectsFixedIn, getSutResultsTests, getSutResultsTestcases, getSutResultsSteps, getSutChanges, getRequirementDetails, getRequirementLinkedRequirements, getRequirementLinkedSuts, getRequirementLinkedSpecifications, getRequirementLinkedTests, getRequirementLinkedBugs, getRequirementResultsTests, getRequirementResultsTestcases, getRequirementResultsSteps, getRequirementChanges, getSpecificationDetails, getSpecificationLinkedSpecifications, getSpecificationLinkedSuts, getSpecificationLinkedRequirements, getSpecificationLinkedTests, getSpecificationLinkedBugs, getSpecificationResultsTests, getSpecificationResultsTestcases, getSpecificationResultsSteps, getSpecificationChanges, getTestDetails, getTestLinkedSuts, getTestLinkedRequirements, getTestLinkedSpecifications, getTestResultsTestcases, getTestResultsSteps, getTestChanges, getTestcaseDetails, getTestcaseProcedure, getTestcaseResultsSteps, getCampaignDetails, getCampaignResultsTests, getCampaignResultsTestcases, getCampaignResultsSteps, getCampaignSessions, getCampaignTests, getSessionDetails, getSessionBugs, getSessionSut, getSessionResultsTests, getSessionResultsTestcases, getSessionResultsSteps, getBugDetails, getBugAssignedTo, getBugFoundIn, getBugFixedIn, getBugLinkedRequirements, getBugLinkedSpecifications, getBugLinkedTests, getBugLinkedSessions, getBugChanges, createUser, createSut, createRequirement, createSpecification, createTest, createTestcase, createCampaign, createBug, updateTestcaseProcedure, linkSutToRequirements, linkRequirementToSuts, linkRequirementToSpecifications, linkRequirementToTests, linkSpecificationToRequirements, linkSpecificationToTests, linkTestToRequirements, linkTestToSpecifications\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Resources: logs/catalina.out, config/xstudio.conf, config/bugtracking.conf, config/requirement.conf\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"<b>Similarity finder</b> for:\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Integrated requirements\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Specifications\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Tests\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Testcases / reusable testcases\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Bugs\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Private AI service: dynamically fetches the available models in the configuration screen\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"OpenID Connect Connector: token exchange now dynamically selects:\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- client_secret_post when a provider advertises support for it but not client_secret_basic (e.g. LinkedIn)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- client_secret_basic in other default cases (e.g. Google, Keycloak...)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Improved independence from the xcommon package\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Increased the maximum length of most 'name' fields to 384 characters\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Pre-configured clients included in the Docker image\"},");
      // Heading with two "- " notes beneath it; the parenthesised remarks in them are text only.
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Ability to specify how sessions belonging to a campaign are executed:\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- In parallel (each test type runs in its own thread/launcher)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Sequentially (following the exact test order, regardless of type)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"New settings parameters defining default values when creating new items:\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Integrated requirements (status + priority + type)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Specifications (status + priority)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Tests (status + priority + type + Gherkin enabled)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Testcases (ready for manual execution + ready for automated execution)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Bugs (status + severity + priority)\"},");
      // Heading followed by nine "- " notes listing file names, each with its own append; dots and
      // underscores in content need no escaping.
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Added support for <b>CSV report</b> generation, including the following new reports:\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- testplanCSV_Tests_and_testcases.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- testplanCSV_Testcase_procedure_only.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- reportCSV_Testcase_results.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- requirementCSV_Simple.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- specificationCSV_Simple.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- sutCSV_Simple.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- taskCSV_Simple.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- exploratorysessionCSV_Simple.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- defectCSV_Simple.xslt\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1760] [bla] 'User' and 'Team' custom fields\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1735] [cri] Detailed settings to precisely control email notifications (Bugs and Tests)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1752] [scl] Confirmation when linking more than 200 items (to avoid potential mistakes)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[R_1748] [sun] Create/edit campaign: added the tree filter to the related tests tree\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"[D_4276] Visually differentiate the settings/tools sections from the main UI\"},");
      // First domain 2 type 2 note of release 15sp2.
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4043] Email field does not accept valid email addresses due to client-side length limit\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4275] Duplicate API requests after updating input fields\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[R_1747] Run-session: unable to link an existing bug to a testcase\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3765] Updated edit document modal title to match the edit action\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4257] Session: filter returns unrelated exploratory and scheduled sessions when searching by name\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_2496] Users: Submit & Cancel pop-ups do not close automatically\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_2750] Tooltip: incorrect signature icon\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_2405] User image does not automatically refresh properly in the tree after an update\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_2513] Test execution interface: unable to assign a color to a test containing no testcases\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4265] Requirement > Tree filter is no longer functional\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4266] Lynqa launcher was sending non-valued testcase procedures (without their parameter values)\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Corrected an SQL injection vulnerability in the 'sql_select' and 'sql_compare' launchers\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Configuration files are saved unsorted when updated through the UI\"},");
      // Forward slashes inside content are allowed unescaped in a JSON string, so the path text is
      // written as is.
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Downloading pre-configured clients was not working properly when deployed elsewhere than in /northwind/xstudio.web\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Related trees (right-hand side) + kanban-board were not working properly when deployed elsewhere than in /northwind/xstudio.web\"},");
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Mantis: in some very specific cases, an infinite loop could occur\"},");
      // Last note of release 15sp2. Its comma stays because release 15sp1 follows in the same
      // array.
      sb.append("{\"version\":\"15sp2\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"License files were not parsed when authenticating with a bearer token\"},");
      
      
      // ************************
      // * 15sp1
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"SSO support for:\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- OpenID Connect (allowing to connect directly to an OIDC IdP or a broker supporting SAML2, OpenID Connect or LDAP)\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Google\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- LinkedIn\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"AI features (scoring, test generation) improvements:\"},");
      // The tilde and parentheses are plain text inside the string and need no JSON escaping.
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Ability to choose one of the ~25 available models (incl. some from OpenAI, Anthropic, Mistral etc.). Only those that accept input and output text (not Pegasus for instance)\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Better error management and reporting in case of AI generation failure\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"XAgent, XContinuousIntegration, XReportDebugger and XResults publisher are included as signed portable package in the Northwind server deliverable\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- They can now be downloaded directly from the 'Tools > Download area' page of the Northwind application and they will come 100% preconfigured\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- Just download, unzip and run on any computer. No more configuration or java installation required on the client machine\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Remove a lot of deprecated settings and preferences inherited from former versions of Northwind\"},");
      // First domain 2 type 2 note of release 15sp1.
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"AI feature may not work in certain configurations\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"In the login page, when the user select another language, the SSO login buttons dissapear\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Memory leak when using AI features\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4250] AI actions incorrectly display 'Insufficient AI credits' until AI usage information is checked on the 'information' page\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3875] Cannot create/copy/merge sessions beyond a schedule\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4249] Test treeview > Category node tooltip: extra ghost field displayed\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3501] Create campaign from contextual menu > freeze: oops message\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3765] Document: Update edit document modal title to match the edit action\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4256] Test tree Filter > testcase plain text search: incorrect encoding of some values\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4254] Test tree filter > testcase Automated Execution search: does not work\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4251] Testcase > Freeze/unfreeze: triggers an oops error message\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4258] Test tree filter: translation issues\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4257] Campaign tree filter > session search returns unrelated exploratory and scheduled sessions when searching by name\"},");
      sb.append("{\"version\":\"15sp1\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3210] Multiple deletion of exploratory sessions is not available\"},");
      
      
      // ************************
      // * 15
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Migration from Java 8 to <b>Java 17</b> (<b>NEW PREREQUISITE for on-premise install!</b>)\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Migration from Tomcat 8 to <b>Tomcat 9</b> (<b>NEW PREREQUISITE for on-premise install!</b>)\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Size optimization of the packages\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Standardization of the REST API entry points\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Tests Tree Filter: support filtering on:\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- test cases and reusable test cases plaintext (name, description, procedure)\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- test cases ready for manual execution tag\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- test cases ready for automated execution tag\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Campaigns Tree Filter: support filtering on:\"},");
      // Nested parentheses inside content are passed through unchanged.
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"- session plaintext (different criteria than the one for campaigns/schedules/exploratory sessions) (name, introduction, conclusion, context)\"},");
      // The #test_ids# inside this text is plain content here, not a token replaced by this
      // method.
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"GitLab CI/CD launcher: support for the keyword #test_ids#. When included in the 'additional argument' configuration parameter it is automatically populated and sent to GitLab\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Mass deletion of exploratory sessions\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":1, "+"\"content\":\"Do not use CDN/Internet to fetch some libraries/CSS as some on-premise instances run in protected/disconnected labs\"},");
      // Inside a Java string literal the two slashes are ordinary characters, not the start of a
      // comment, and they appear in the JSON unchanged.
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"GitLab now considers // in URLs as invalid and returns an error 308\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Update requirement with some specific combinations of downgrade policies may display an error\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"Recycle bin not recognized after an update\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"'Heal Coverage' shows an error in the header of the popup even in case of success\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3765] Document: Update edit document modal title to match the edit action\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3710] Test case > Test case creation modal > params: bad display of the table\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3581] Campaigns > move/copy modal: the open campaign button is unnecessary and should be removed\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3605] Session: Execute manually then click on 'manage with kanban' does not work on the first click\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3875] Schedule > cannot create/copy/merge session for sessions under schedule\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_4040] User profile > Edit and Delete buttons become disabled after changing profile\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3725] Test case creation > Param's sub-tabs: selection is not visible in dark mode\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_2809] Exploratory session > Notes: scrolling issue\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3778] The attachment buttons are not clearly visible in dark mode, especially the lock button\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_2495] Some tables' borders are not rounded on the right side\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3643] Bug/Req: 'Delete' option is incorrectly enabled in multi-selection + oops error message\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3416] Dark Theme: sometimes, the menu separator appears bolder\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3419] Document: Copy Folder option should not appear in the context menu\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":2, "+"\"type\":2, "+"\"content\":\"[D_3501] Create campaign from contextual menu > freeze triggers an oops message\"},");
      // Domain 100 notes of release 15: three of type 1 here, followed by one of type 2 on the
      // last line.
      sb.append("{\"version\":\"15\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"Migration of all the tools (XAgent, XContinuousIntegration etc.) to native Windows and Linux applications (no more Java required on the computer)\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"Tools for Windows are signed with a new certificate and timestamped\"},");
      sb.append("{\"version\":\"15\", "+"\"domain\":100, "+"\"type\":1, "+"\"content\":\"Deprecation of all JNLP access to the tools (XAgent, XContinuousIntegration etc.)\"},");
      // Final note of the whole list, and the only domain 100 note with type 2. Its trailing comma
      // is the one removed next.
      sb.append("{\"version\":\"15\", "+"\"domain\":100, "+"\"type\":2, "+"\"content\":\"XResultsPublisher does not pass X-Request-ID header when calling the REST API\"},");

      
      // Removes the comma after the last note of release 15 so the array does not end with a
      // comma. As in getVersionChartData, this depends on the previous append ending with a comma.
      sb.deleteCharAt(sb.length()-1);
      // Closes the notes array opened after "object":.
      sb.append("]");
      // Closes the object that holds the "object" key.
      sb.append("}");
      // Closes the outermost object that holds the "objects" key, balancing the two opening braces
      // appended at the start.
      sb.append("}");
    }

    // Return the result
    return sb.toString();
  }




  /**
   * Reports whether the user has already seen the current release notes. The stored version string
   * is compared with LATEST_VERSION_TO_BE_NOTIFIED ignoring case, so a stored "15SP8" counts as
   * notified, while "15sp7" or any other value gives false. Raising the constant makes every
   * stored older value compare unequal, and those users read as not notified until
   * markNewFeaturesNotified runs for them.
   */
  public static String isNewFeaturesNotified(HttpSession session)
  {
    // The attribute is turned into a String by concatenation with an empty string. If nothing is
    // bound under user_id, getAttribute returns null and the id becomes the four-letter text
    // "null" rather than a Java null. The same conversion is used by each method here that reads
    // user_id.
    String userId = ""+session.getAttribute("user_id");

    // The new features are marked as notified only if the DB value corresponds the latest published value.
    // If the DB value corresponds to an older version number, then we return false.
    return ApiResponseHelper.booleanResultResponse(DataAccess.getNotificationDao().getLatestNotifiedVersion(userId).equalsIgnoreCase(LATEST_VERSION_TO_BE_NOTIFIED), "notified");
  }

  /**
   * Stores LATEST_VERSION_TO_BE_NOTIFIED as the user's notified version, which is exactly what
   * isNewFeaturesNotified compares against. Because both methods use the same constant, a
   * successful call here makes the next check return true.
   */
  public static String markNewFeaturesNotified(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");

    // The writer returns an int. Only values below zero are treated as failure, so 0 and any
    // positive value both lead to the success response.
    int result = DataAccess.getNotificationWriter().setNotifiedVersion(userId, LATEST_VERSION_TO_BE_NOTIFIED);
    if (result < 0)
    {
      // The negative code is passed to resultResponse together with the message, so the response
      // carries the writer's own code rather than a fixed one.
      return ApiResponseHelper.resultResponse(result, "Couldn't set the new features as notified");
    }

    // Reached for any result of 0 or more.
    return ApiResponseHelper.successResponse();
  }

  /**
   * Returns only the contextual-messages content that getDashboard embeds in its section, without
   * the surrounding type/content object.
   */
  public static String getContextualMessageNotifications(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");

    // Starts empty; whatever appendContextualMessages writes into it is returned unchanged, so the
    // output is exactly that method's text.
    StringBuffer sb = new StringBuffer();

    // Same query text as the dashboard section, including the type!=0 filter and the ordering by
    // type and entry_id.
    DataAccess.getDashboardDao().appendContextualMessages(userId, sb, "SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id");

    return sb.toString();
  }

  /**
   * The notification DAO returns the user's notifications as an XML string built with the given
   * localization. CConversionUtils.xmlToJson then turns that text into the JSON that is returned.
   */
  public static String getNotificationsAsJson(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");
    // The localization is passed to the DAO, so the XML it builds depends on the session's
    // localization as well as the user id.
    CLocalization localization = (CLocalization)session.getAttribute("localization");

    // Despite its name this is a String holding XML, not a buffer; it is only used as the input of
    // the conversion below.
    String sb = DataAccess.getNotificationDao().getNotificationsAsXml(userId, localization);
    return CConversionUtils.xmlToJson(sb);
  }

  /**
   * Provides the Direct messages section of getDashboard and can also be called on its own. The
   * user id and session localization are both handed to the notification DAO, and its result is
   * returned as is.
   */
  public static String getDirectMessages(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");
    CLocalization localization = (CLocalization)session.getAttribute("localization");

   return DataAccess.getNotificationDao().getDirectMessages(userId, localization);

  }

  /**
   * Reads contextual messages through the notification DAO with the localization.
   * getContextualMessageNotifications and the dashboard section instead go through the dashboard
   * DAO with their own query, so these are two separate paths to contextual messages.
   */
  public static String getContextualMessages(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");
    CLocalization localization = (CLocalization)session.getAttribute("localization");

    return DataAccess.getNotificationDao().getContextualMessages(userId, localization);
  }

  /**
   * Counts the user's unread contextual messages and wraps the int under the key
   * numberOfContextualMessagesNotReadYet through idResultResponse.
   */
  public static String getContextualMessageCount(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");
    int count = DataAccess.getNotificationDao().countContextualMessagesNotRead(userId);
    return ApiResponseHelper.idResultResponse(count, "numberOfContextualMessagesNotReadYet");
  }

  /**
   * Same pattern as getContextualMessageCount but for direct messages, with the key
   * numberOfDirectMessagesNotReadYet.
   */
  public static String getDirectMessageCount(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");
    int count = DataAccess.getNotificationDao().countDirectMessagesNotRead(userId);

    return ApiResponseHelper.idResultResponse(count, "numberOfDirectMessagesNotReadYet");
  }

  /**
   * Counts all unread messages, either for an explicit user id or for the session's user. The
   * order of steps matters: the id is resolved, traced, then checked with validateIntParam before
   * any DAO call, so a value that fails the check returns the validation response and never
   * reaches countMessagesNotRead. An empty string is not null, so it skips the session fallback
   * and goes straight to validation.
   */
  public static String getMessageCount(HttpSession session, String userId)
  {
    if (userId == null) {
      // Only a null argument falls back to the session; with no user_id bound there, the value
      // validated is the text "null".
      userId = ""+session.getAttribute("user_id");
    }
    // Traces the resolved id at level 3 before validation, so values that are then rejected still
    // appear in the trace.
    CTraceUtils.trace((short) 3, AppContext.traceSettings, true, "{COMMON        }  ", "userId = " + userId);

    // A non-null return is a complete response to send back as is; null means the parameter passed
    // the check and the count can proceed.
    String response = ApiResponseHelper.validateIntParam("userId", userId);
    if (response != null) {
      return response;
    }


    // Receives the validated id string unchanged.
    int count = DataAccess.getNotificationDao().countMessagesNotRead(userId);

    // The count is wrapped under the key getNumberOfMessagesNotReadYet, which differs in form from
    // the keys used by the two other count methods.
    return ApiResponseHelper.idResultResponse(count, "getNumberOfMessagesNotReadYet");
  }

  /**
   * data_id goes to appendTests in the argument where getDashboard passes full SQL text, with the
   * session user id beside it, and the buffer's content is returned as built.
   */
  public static String getContextualMessagesFor(HttpSession session, String data_id)
  {
    String userId = ""+session.getAttribute("user_id");
    StringBuffer sb = new StringBuffer();
    DataAccess.getDashboardDao().appendTests(userId, sb, data_id);

    return sb.toString();
  }

  public static String getSessionsToExecute(HttpSession session)
  {
    String userId = ""+session.getAttribute("user_id");
    // Starts empty, so the result is exactly what appendSessionsToExecute writes for this user.
    StringBuffer sb = new StringBuffer();

    DataAccess.getDashboardDao().appendSessionsToExecute(userId, sb);

    return sb.toString();
  }

  /**
   * assigned_to goes to appendBugs in the argument that getDashboard fills with its bug query
   * text, alongside the session user id.
   */
  public static String getBugsByFilter(HttpSession session, String assigned_to)
  {
    String userId = ""+session.getAttribute("user_id");
    StringBuffer sb = new StringBuffer();
    
    DataAccess.getDashboardDao().appendBugs(userId, sb, assigned_to);

    // Returns the buffer as written by appendBugs, without the section wrapper that getDashboard
    // adds around the same kind of content.
    return sb.toString();
  }
	
}
