/*
 * Serves the dashboard and messaging part of the server API as JSON text. Every method is static
 * and takes the HTTP session, from which it reads the connected user's id and, in some methods,
 * the localization object. Most methods hand that id, and sometimes a SQL template, to a database
 * object obtained from DatabaseFactory, which appends or returns the JSON; the feature chart and
 * the release notes are built from literals instead. getDashboards stitches the single-widget
 * pieces into one document by calling getNewFeatures, getDirectMessages and the same list-append
 * calls the standalone getters use. Each call builds its own local buffer, so calls share no state
 * beyond the session attributes, while the notified check and the marking method must agree on one
 * hard-coded version label.
 */
package com.zenrano.xapiserver;

import acme.AppConstants;
import acme.DatabaseFactory;
import acme.IApiConstants;
import acme.IDatabaseConstants;
import acme.IServerConstants;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.servlet.http.HttpSession;

/**
 * API: Dashboard.
 */
public class DashboardHelper implements IServerConstants, IApiConstants, IDatabaseConstants, IConstants, IConstantsStyle, IConstantsThread {

	/**
	 * Returns all the dashboard widgets of the connected user as a single JSON document :
	 * new features, unread direct and contextual messages, tests to author and to automate,
	 * sessions to execute, bugs to fix and bugs to close.
	 */
	public static String getDashboards(HttpSession p_HttpSession) {
		// Builds the user id as text from the session attribute: an attribute holding the Integer
		// 42 becomes "42", and String.valueOf turns a missing attribute into the four-character
		// text null rather than throwing. The same derivation is repeated in most methods below,
		// so any change to how the id is read has to be made in each of them, not only here.
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		CLocalization l_CurrentLocalization = (CLocalization) p_HttpSession.getAttribute("localization");
		// Every section is written into this one buffer in a fixed order. The database append
		// calls below write straight into it, so their output lands exactly between the section
		// header appended before each call and the closing brace appended after it.
		StringBuffer l_StringBuffer = new StringBuffer();
		// Opens the outer object and its dashboards array; the matching "]}" is appended last,
		// after the final section. The result has the shape
		// {"dashboards":[{"type":...,"content":...},...]} with eight sections, in the order they
		// are appended below.
		l_StringBuffer.append("{\"dashboards\": [");

		// Each section is an object whose type is a fixed English label and whose content is raw
		// JSON produced by a helper, inserted without quoting or checking, so each helper has to
		// emit exactly one complete JSON value. Every section except the last ends with "}," to
		// keep the array comma-separated. When sections are added, removed or reordered, the comma
		// after whichever section ends up last must be dropped.
		l_StringBuffer.append("{\"type\":\"New features\",\"content\":");
		// getNewFeatures returns a bare JSON array built from literals, so this section's content
		// is that array verbatim. Calling the public method rather than copying its literals keeps
		// this section and the standalone endpoint identical.
		l_StringBuffer.append(getNewFeatures(p_HttpSession));
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Direct messages I have not read yet\",\"content\":");
		// Unlike the list sections, direct messages come back as a returned string from the user
		// database and are appended whole. getDirectMessages reads the session attributes again
		// itself instead of reusing the id computed above, so both always see the same session
		// values.
		l_StringBuffer.append(getDirectMessages(p_HttpSession));
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Contextual Messages I have not read yet\",\"content\":");
		// appendContextualMessages writes into the shared buffer rather than returning text. The
		// query takes distinct type, id, a constant third column and entry_id from
		// table_comment_notif for rows whose type is not 0, ordered by type and then entry_id, so
		// repeated rows collapse into one and rows come grouped by type. The user appears as the
		// #user_id# token, which this method never replaces; the identical text is used in
		// getContextualMessages, so both must change together.
		DatabaseFactory.getListDatabase().appendContextualMessages(l_CurrentUserId, l_StringBuffer,
			"SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id");
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Tests I must author\",\"content\":");
		// Tests to author: each row carries the test id, name, status, priority and two correlated
		// counts over table_case for that test. completed counts testcases with
		// testcase_auth_completed=1 and total counts all of them, so a test with 4 testcases of
		// which 3 are authored yields completed 3 and total 4. Only tests whose data row is tagged
		// with #current_timetag_id# and whose author_id matches #user_id# are listed; both tokens
		// stay in the text handed to appendTestList.
		DatabaseFactory.getListDatabase().appendTestList(l_CurrentUserId, l_StringBuffer,
			"SELECT t1.test_id, test_name, status, test_priority,    ( \t  SELECT COUNT(*) \t  FROM table_case  \t  WHERE table_case.test_id=t1.test_id \t  AND testcase_auth_completed=1 \t ) AS completed, \t ( \t  SELECT COUNT(*) \t  FROM table_case \t  WHERE table_case.test_id=t1.test_id \t ) AS total FROM table_test t1, table_test_data, table_test_data_tag WHERE t1.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id# AND t1.author_id=#user_id#");
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Tests I must automate\",\"content\":");
		// Same shape as the authoring query with two changes: completed now counts
		// testcase_dev_completed=1, and the filter is on developer_id instead of author_id. A test
		// with 5 testcases of which 2 are flagged this way yields completed 2 and total 5. Both
		// queries go to appendTestList, so keeping their six selected columns in the same order
		// keeps the two lists built from like rows.
		DatabaseFactory.getListDatabase().appendTestList(l_CurrentUserId, l_StringBuffer,
			"SELECT t1.test_id, test_name, status, test_priority,      ( \t  SELECT COUNT(*) \t  FROM table_case  \t  WHERE table_case.test_id=t1.test_id \t  AND testcase_dev_completed=1 \t ) AS completed, \t ( \t  SELECT COUNT(*) \t  FROM table_case \t  WHERE table_case.test_id=t1.test_id \t ) AS total FROM table_test t1, table_test_data, table_test_data_tag WHERE t1.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id# AND t1.developer_id=#user_id#");
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Sessions I must execute\",\"content\":");
		// No query is passed here: appendSessionsToExecute takes only the user id and the buffer,
		// so which sessions are listed is decided inside that database method.
		// getSessionsToExecute below makes the same call, so this section and that endpoint return
		// the same content.
		DatabaseFactory.getListDatabase().appendSessionsToExecute(l_CurrentUserId, l_StringBuffer);
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Bugs I must fix\",\"content\":");
		// Assigned bugs: defects joined to table_def_int_assigned_to whose assigned_to matches
		// #user_id#, leaving out status values 50 and 40. The seven selected columns end with a
		// constant '100'. The text also carries #condition_current_revision_defint# and
		// #sort_clause# tokens, which appendBugList receives unchanged with the rest of the query.
		DatabaseFactory.getListDatabase().appendBugList(l_CurrentUserId, l_StringBuffer,
			"SELECT table_def_int.defect_id, defect_name, status, severity, priority, completion_percentage, '100' FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_assigned_to WHERE table_def_int.defect_id=table_def_int_assigned_to.defect_id #condition_current_revision_defint# AND status!=50 AND status!=40 AND assigned_to=#user_id# #sort_clause#");
		l_StringBuffer.append("},");

		l_StringBuffer.append("{\"type\":\"Bugs I must close\",\"content\":");
		// Bugs to close: defects whose reporter matches #user_id# and whose status is exactly 40,
		// one of the two values the assigned-bugs query leaves out. A bug with status 40 can
		// therefore appear here for its reporter but never in the previous section. The column
		// list matches the previous query, including the constant '100', so both sections give
		// appendBugList rows of the same shape.
		DatabaseFactory.getListDatabase().appendBugList(l_CurrentUserId, l_StringBuffer,
			"SELECT table_def_int.defect_id, defect_name, status, severity, priority, completion_percentage, '100' FROM table_def_int, table_def_int_data, table_def_int_data_tag WHERE reporter=#user_id# #condition_current_revision_defint# AND status=40 #sort_clause#");
		// The final section closes with "}" and no comma, because a comma right before the "]"
		// appended next would make the JSON array invalid.
		l_StringBuffer.append("}");

		l_StringBuffer.append("]}");
		// Nothing here catches a failure from the database calls. An exception from any section
		// propagates out of this method before toString is reached, so no half-built dashboard is
		// ever returned.
		return l_StringBuffer.toString();
	}

	/**
	 * Returns the number of new features per version as a JSON array (label, data, color).
	 */
	public static String getNewFeatures(HttpSession p_HttpSession) {
		CLocalization l_CurrentLocalization = (CLocalization) p_HttpSession.getAttribute("localization");
		StringBuffer l_StringBuffer = new StringBuffer();
		// No entry depends on the user, the language or the database, so every caller receives the
		// same nine entries in the same order.
		l_StringBuffer.append("[");

		// Each entry holds a version label, a fixed integer as data and a hex colour string. The
		// colours start at #ff7f00, then run from #ef0000 down to #7f0000, the first pair of hex
		// digits dropping by 0x10 per entry. Every literal, this one included, ends with a comma
		// that the deleteCharAt below removes once.
		l_StringBuffer.append("{\"label\":\"15\",\"data\":35, \"color\":\"#ff7f00\"},");
		l_StringBuffer.append("{\"label\":\"15sp1\",\"data\":25, \"color\":\"#ef0000\"},");
		l_StringBuffer.append("{\"label\":\"15sp2\",\"data\":59, \"color\":\"#df0000\"},");
		l_StringBuffer.append("{\"label\":\"15sp3\",\"data\":70, \"color\":\"#cf0000\"},");
		l_StringBuffer.append("{\"label\":\"15sp4\",\"data\":22, \"color\":\"#bf0000\"},");
		l_StringBuffer.append("{\"label\":\"15sp5\",\"data\":55, \"color\":\"#af0000\"},");
		l_StringBuffer.append("{\"label\":\"15sp6\",\"data\":71, \"color\":\"#9f0000\"},");
		l_StringBuffer.append("{\"label\":\"15sp7\",\"data\":2, \"color\":\"#8f0000\"},");
		// The last entry keeps its trailing comma like the others. Because every line ends the
		// same way, entries can be added, removed or reordered by editing one line each, and the
		// single cleanup after the list still holds.
		l_StringBuffer.append("{\"label\":\"15sp8\",\"data\":20, \"color\":\"#7f0000\"},");

		// Relies on at least one entry having been appended. With none, the character removed
		// would be the opening '[' itself, and the method would return just "]".
		l_StringBuffer.deleteCharAt(l_StringBuffer.length() - 1); // remove the last ','
		// Closes the array, so the output is a bare JSON array such as
		// [{"label":"15",...},...,{"label":"15sp8",...}], not an object wrapping one.
		l_StringBuffer.append("]");
		return l_StringBuffer.toString();
	}

	/**
	 * Returns the release notes as JSON, only for the supported languages (empty otherwise).
	 */
	public static String getReleaseNotes(HttpSession p_HttpSession) {
		CLocalization l_CurrentLocalization = (CLocalization) p_HttpSession.getAttribute("localization");
		// The language comes from the session's CLocalization and decides whether anything is
		// returned at all. It is compared with exact, case-sensitive equals, so a value such as EN
		// or en-US matches none of the codes below.
		String l_Language = l_CurrentLocalization.getLanguage();
		// The buffer starts empty and stays empty for an unsupported language, since every append
		// in this method sits inside the if below.
		StringBuffer l_StringBuffer = new StringBuffer();

		// Nine language codes are accepted. The notes are English literals whatever the code, so
		// this check only decides whether the document is returned, not its text: fr yields the
		// full document, while ja yields an empty string. Supporting another language means adding
		// another equals term here.
		if(l_Language.equals("en") || l_Language.equals("fr") || l_Language.equals("es") || l_Language.equals("it")
			|| l_Language.equals("de") || l_Language.equals("pl") || l_Language.equals("zh") 
			|| l_Language.equals("nl") || l_Language.equals("ko")
		   )
		{
		// Opens the wrapper {"objects":{"object":[ with three openers. They are closed in reverse
		// order after the list, by "]", "}" and "}", so any change to this wrapper must be
		// mirrored in those closing appends.
		l_StringBuffer.append("{\"objects\":");
		l_StringBuffer.append("{\"object\": [");

		// Each note is one object with version, domain, type and content; version and content are
		// strings, while domain and type are bare numbers written as given. Entries are emitted in
		// exactly the order written, starting with the 15sp8 entries, and each literal ends with a
		// comma that is removed once after the last one. A double quote inside content has to be
		// written as \\\" in the Java source so that the JSON string stays closed.
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"The downloaded XAgent did not include the custom launchers available on the server\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"When using Samba for attachment storage, XAgent crashes with a NoClassDefFoundError\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[R_1797] Minor cosmetic UX improvements\"},");
		// Single quotes, the > sign and square brackets inside content are legal in a JSON string
		// and need no escaping, so entries like this one pass through exactly as written.
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[R_1798] Similarity > Gherkin step: 'Create button' not working\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[R_1799] Gherkin Scenario Outline: support for accented parameters\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4300] Settings and Administration tools: inconsistent hover effects and Return button styling\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4344] Reusable Test Case conversion: missing required-field validation and treeView toolbar actions not working after refresh\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4337] Global search > Search by ID fails when the input contains leading or trailing spaces\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4345] Coverage: reusable test cases are displayed in the Tests treeView\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4339] Timetag deletion: does not comply with the standard UI model (layout, action buttons without helper text or icons)\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4340] Timetag selector: double separator displayed in the dropdown when no timetag exists\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4341] Time travel module: filter lost when editing\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4341] Time travel module: hover actions cause the layout to shift\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4341] Time travel module: list disappears when clicking Cancel\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4338] Timetag creation: mandatory-field error messages do not follow the application's standard form validation model\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4347] Filter UI is displayed incorrectly\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4348] Test > Campaigns: Sort dropdown menu is displayed incorrectly when the treeView is collapsed\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4358] Token: selected date is displayed one day earlier in the table\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4355] Campaign > Selected tests are not displayed in the Details tab after creation\"},");
		l_StringBuffer.append("{\"version\":\"15sp8\", \"domain\":2, \"type\":2, \"content\":\"[D_4359] Bug > Folder > Report tab: incorrect positioning of the Report tab\"},");
		// The version label changes here. Nothing in this method filters or groups by version; the
		// label is simply one field on each entry, and every version goes out in the same single
		// array.
		l_StringBuffer.append("{\"version\":\"15sp7\", \"domain\":2, \"type\":2, \"content\":\"[D_4342] Regression: Testcase > Procedure: Line breaks are not preserved in steps\"},");
		l_StringBuffer.append("{\"version\":\"15sp7\", \"domain\":2, \"type\":2, \"content\":\"Regression: Run session: Gherkin tests cannot be executed (empty procedure)\"},");
		// The type value changes from 2 to 1 here while version and domain stay the same. The
		// numbers are written out as they stand, and this class attaches no handling to them.
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"[D_4145] [R_1685] [vic] [rel] Ability to reference a reusable testcase as a step of another testcase\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"[D_4332] [Feature] [R_1754] [03] [blac] Time travel\"},");
		// Entries whose content begins with "- " are separate array elements like any other. Only
		// their position ties them to the entry before them, so reordering lines separates them
		// from the line they follow.
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Ability to create/set/rename/delete a timetag\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Ability to travel back in time to a specific timetag\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"[R_1781] Swagger/OpenAPI documentation:\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Better categorization of the methods\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Ability for a method to belong to several categories\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Categories listed alphabetically\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Ability to download the OpenAPI 3.1 specification JSON file (to import it into Postman or generate a client in the language of your choice)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Separator before the category list\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"[D_4334] [R_1711] Move all reusable testcases from the Assets tree to the Tests tree (schema update + patch)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- The migration recreates the old tree structure in the Tests tree under a new 'Reusable testcases/steps' folder\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- All tests referencing the old reusable testcases keep working and do not need any change\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- The Assets tree is moved to Settings\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"[D_4333] [R_1686] [vic] Conversion of a testcase into a reusable testcase, including dynamic replacement (a new testcase referencing the newly created reusable testcase is automatically inserted)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"Similarity matrix:\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- Performance improvements: up to 80 items, all of them are displayed, as before; above 80 items, the engine keeps the 80 most similar ones and computes the exact matrix on those 80 only\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- On Gherkin steps: the matrix is no longer displayed when there are too many steps\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- On Gherkin steps: Given, When and Then are fetched separately to handle less data\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"Export the content of a user profile to CSV\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"Export the list of team members to CSV (the file is named after the team)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"XResultsPublisher can now create a new session on the fly\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"Security: XML files are now read with a secure SAX parser (XXE protection)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"Simplify/refactor the toast notification styles\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"When copying a session including the original results, the bugs are now also kept in the new session\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"Ability to show at SUT level many graphics for bugs that have been: found on this SUT, fixed on this SUT or associated manually to this SUT:\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- status breakout, severity breakout, priority breakout\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- severity per status, priority per status\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":1, \"content\":\"- status per assignees, severity per assignees, priority per assignees\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4326] [R_1784] Layout issue with the similarity matrix in the dashboard\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4325] [R_1783] Layout issue with the new CSS on the similarity matrix\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4321] [R_1782] The Submit button does nothing\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4076] [R_1633] 'This action will consume some credits' message: include more information about the number of credits left\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4323] Invalid steps or text are saved after deselecting and reselecting a Gherkin item\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4328] My Account: unable to update the user profile picture\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4322] User photo changes are not saved after refreshing the tree view\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4324] An 'Oops' error occurs when disconnecting after adding a statement in the Gherkin editor\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_4327] Session > Overloading > Params: setting parameters is tedious\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Various localization issues with reusable testcases\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"A renamed item may not be displayed correctly in the tree until a refresh\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"On startup, XAgent and the other tools now delete only the temporary folders created by Testmaker; other applications' folders in %TEMP% are left untouched\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Custom field changes on a testcase were logged as changes on a test\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Custom field values may be lost when updating a testcase\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Custom field values may be lost when creating a reusable testcase\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Custom field values may be lost when updating the details or procedure of a reusable testcase\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Copying an object did not copy its user, team or date custom fields\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Added a timeout to the REST Connection Manager used by the agent to avoid waiting indefinitely\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Better cookie handling in the REST Connection Manager\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Timeouts added on every outbound network call in the 13 connectors and on SMTP, LDAP, XML-RPC and JDBC connections\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Common addCookie()/storeCookie() methods + cookie sent early, in the first call\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"getExploratorySession_Details() did not use the timetag stored in the session\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Some custom fields may be returned in their LATEST version even when a different timetag is selected\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Missing tooltip on the Workspace widget\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Added WASM MIME type support in web.xml\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Import from Excel or XML: when importing into a company or a category, the rights of the new folders are now inherited from the company or category (not from the current user's current team)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Importing campaigns from Excel: confusion between company and category\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"When a session dies (timeout, Tomcat restart or server-side invalidation), XAgent may not recover by itself and needs a restart\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"XAgent now automatically reconnects on a 401 error (a single retry, to avoid loops)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"CReportDebugger required an obsolete 'codebase' attribute (removed from all the XSLT files)\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"The 'Search by ID' widget is now hidden when the 'Tools' or 'Settings' view is selected\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"On all launchers, multiple spaces in the command line generated could trigger a misleading command if executed on Windows\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"ANY launchers: additional protection against multiple spaces in command line\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Maven launcher: support of SureFire/FailSafe output\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Cache issue when time-travelling. Now, when travelling, the cache is completly disabled\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"When time-travelling, some of the forms were still not read-only\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"Remove the timetag bar in the login page\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":2, \"type\":2, \"content\":\"When switching workspace, we should revert to LATEST by default\"},");
		// The domain value changes from 2 to 3 here. Like type, it is emitted unchanged and
		// nothing in this class branches on it.
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":3, \"type\":1, \"content\":\"2 new methods:\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":3, \"type\":1, \"content\":\"- convertTestcaseToReusableTestcase()\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":3, \"type\":1, \"content\":\"- getOrCreateSession()\"},");
		// A third domain value, 100, appears here. Entries with every domain value are mixed in
		// the same array, so anything that needs only one domain has to filter on the field
		// itself.
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":100, \"type\":1, \"content\":\"Extended the internal Playwright test suite:\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":100, \"type\":1, \"content\":\"- Move/Delete/Create on all items\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":100, \"type\":1, \"content\":\"- Reusable testcases\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":100, \"type\":1, \"content\":\"- Traceability\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":100, \"type\":1, \"content\":\"- Custom fields\"},");
		l_StringBuffer.append("{\"version\":\"15sp6\", \"domain\":100, \"type\":1, \"content\":\"- Flow\"},");
		// These 15sp5 entries follow the 15sp6 block, but further on a few 15sp4 entries sit
		// between 15sp5 entries. The array keeps the written order exactly, because nothing here
		// sorts it by version.
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Similarity matrix on Gherkin steps\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"AI test generation: now also works on third-party requirements (Jira, GitLab, VersionOne and Redmine)\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Gherkin test generation: now retrieves the most relevant Gherkin steps from the database, based on the requirement/specification description, before building the Gherkin syntax\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Mantis connector performance improvements:\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"- remove the '&filter_string=' part, which is no longer supported\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"- add a filter on the REST API output to fetch only what is strictly necessary\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"- better cache management for project fetching\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"- better management of sub-projects\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Client configuration override: if an xstudio_client.conf file exists on the server (in webapps/testmaker), its content is dynamically injected into xstudio.conf in the preconfigured downloaded clients\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Improvements to the Swagger/OpenAPI documentation\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Ergonomics improvements when setting parameter values at testcase or session/testcase level\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"AI-generated tests: their names are now prefixed with 'AI-'\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":1, \"content\":\"Change the labeling of the IA scoring features (the 'quality' field)\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"[doc] Support of landscape mode in PDF and Word reports\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"[ceg] Schedule > Overload: items are now sorted by activated/enabled status by default (like testcases)\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"[cri] When creating an item (bug, requirement, etc.), only enabled assignees can now be selected\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"[etn] Bug creation from a run session: the last connector used is now remembered\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"[etn] When running/updating/arming a session, a check is now performed first to ensure a SUT is assigned\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4301] Similarity matrix/table: the 'create content' button was missing from the channels\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4302] Similarity: all items showed the same message and percentage, even when they had no data\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4282] Custom field > creation modal: clicking near the Type input unexpectedly opened a list\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4305] Test > Gherkin: the form was not submitted after disabling Gherkin with validation errors\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4284] Campaign > Test input: the test name was displayed as undefined after applying an empty filter\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4252] SUT > Coverage: other linked requirements displayed 'undefined' as their name\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4299] Page creation: the modal conflicted with other creation modals when closing the helper\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4303] Help icon display issue\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4298] Details tab: the date picker opened automatically and stayed fixed after scrolling\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_4309] The 'Create Schedule', 'Create User' and 'Create Team' button icons had incorrect colors\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_3600] Session: the SUT version was not displayed after a treeview refresh or navigation\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Forbid the double-quote character in Gherkin literals\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"All connectors: add protection against a project list that is not yet populated (race condition)\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"AI buttons are now hidden on on-premise instances\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"AI credits were checked even when using a proprietary LLM gateway or proxy\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Mantis connector: changesOccurredSince_API() was not working properly\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Generating Gherkin tests that include data tables with special characters could corrupt the Gherkin format itself\"},");
		// The Java text \\\\ becomes two backslash characters in the output, which a JSON parser
		// reads back as one backslash. Writing only \\ in the source would put a lone backslash
		// right before the comma, and JSON does not allow that escape, so the whole document would
		// fail to parse.
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Gherkin steps catalog: fix an escaping problem when text literals include double quotes, [, ], {, }, \\\\, and optionally (, ), / characters (existing items are patched)\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Localization: use the term 'Gherkin step' consistently (instead of 'statements' or 'keywords')\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"No long-task status report was produced after generating Gherkin tests\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"With two Scenario Outlines in one feature, some rows could be discarded\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Running a session manually with a SUT in the recycle bin is no longer allowed\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Arming a session for automated execution with a SUT in the recycle bin is no longer allowed\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Creating a session, schedule or exploratory session with a SUT in the recycle bin is no longer allowed\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"Updating a session, schedule or exploratory session with a SUT in the recycle bin is no longer allowed\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"When creating a session, schedule or exploratory session, the SUT id was not validated as an integer\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"A schedule or exploratory session no longer starts if its SUT has been deleted\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"When a SUT is deleted:\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"- Every armed campaign session on that SUT that is waiting for an agent is set back to INITIALIZED\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"- Sessions already running or paused on an agent are left alone and will finish\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"UpdateSessionState() when the SUT is in the recycle bin:\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"- Switching to ARMED is still refused\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"- INITIALIZED or TERMINATED \u2192 RUNNING (running in the browser) is still refused\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":2, \"type\":2, \"content\":\"- ARMED \u2192 RUNNING and PAUSED \u2192 RUNNING are never refused: they come from an agent that has already picked up the session and ignores the response, so the database now reflects what the agent is actually doing\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"4 new methods:\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"- getStatementSimilarityMatrix(statementType)\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"- getStatementFactorizationSuggestions()\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"- factorizeStatement()\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"- getStatementsByIds()\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"2 modified methods:\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"- downloadWordReport() can now take an optional 'landscape' parameter\"},");
		l_StringBuffer.append("{\"version\":\"15sp5\", \"domain\":3, \"type\":1, \"content\":\"- downloadPdfReport() can now take an optional 'landscape' parameter\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"Improve the download area\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"Per-user token management\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"Generate Gherkin tests (based as much as possible on the step definitions existing in the catalog)\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"OpenAPI/Swagger documentation of the REST API directly integrated in Testmaker\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"When creating or updating a campaign, the tests are now sorted by path+name\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"Add a schedules-number column in the campaigns tree\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"AI features: more error diagnostics displayed when AI is reporting problems\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"More traces concerning the params in the launchers\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"Add nano and nc to Testmaker tomcat and XAgent docker images to facilitate the administration tasks\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":1, \"content\":\"Refactored certificates management module\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Admin > Purge: cleaner error message\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"AI proxy does not work if the AI gateway is accessible through HTTPS\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Heal attachment: 'dry run' parameter was actually ignored\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Issue with overloading of parameters with scheduled session\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Potential problem with schedule at execution in some very specific cases\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Integer params wrongly populated at run time\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Execute a test directly without going through a campaign/session generates an error server side\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"Customization files not properly installed in docker\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"[D_4296] SSO buttons are displayed twice after restart\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"[D_4307] Test > Root Folder: filter column overlaps Gherkin steps table header\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":2, \"type\":2, \"content\":\"[D_4286] Similarities: presentation issues\"},");
		l_StringBuffer.append("{\"version\":\"15sp4\", \"domain\":100, \"type\":1, \"content\":\"New Testmaker app for Jira Data Center 11+\"},");
		// Content may carry HTML tags such as <b>. They are written into the JSON string
		// unescaped, so whatever displays the content receives the markup as part of the text.
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"<b>Similarity matrix/heatmap</b> graphs for:\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Integrated requirements\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Specifications\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Tests\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Testcases / reusable testcases\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Bugs\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"Include the step to reproduce (bugs) and testcase procedure (testcases) in the similarity indexation\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"Ability to create and select <b>tree filters</b> in 3 different scopes:\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Public\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- For a specific team\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- For a specific user\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"Support of tree filtering on custom fields with types:\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- User(s)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Team(s)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Date\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"Client side dynamic refresh of the models when the user changes the AI protocol\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"Ability to configure a proxy to connect to a third-party AI gateway\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"<b>SSO Self-provisioning</b> - new configuration settings:\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Self-registration enabled\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Destination user folder Id\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- User position\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- User language\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- User location\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Role (profile + team)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Username format (email prefix or email)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"- Enable new accounts immediately (or require admin validation)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"Lynqa launcher: increase polling delay (2s to 5s) to limit the request rate\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"[R_1756] [pin] improve the Gherkin submission\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"[D_4271] Bearer tokens management\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"[D_4291] Export audit-log as CSV\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":1, \"content\":\"[R_1737] Vertical auto-scaling of the line graphs when filtering some of the lines\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"Cyber: vulnerability correction (based on 2026-08-31 report)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"Lynqa launcher: ignore the error code 429 (TOO_MANY_REQUESTS)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"Tools: Download XAgent etc. improper error handling\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_4286] 'Similarities' Tabs: CSS and data issues\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_4235] [R_1732] [etn] When modifying a team, rights are not always properly saved after refresh\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_4281] User > Details: problem updating the user image in some cases\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_4287] Custom field: the icons of the new types (User, User Group, Date) don't match the colour of the existing custom-field icons\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_4290] Settings > Notification: the separator titles are less prominent than their content\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_4295] Custom Field: Date Picker Should Match the Application's Standard Calendar\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"24 new methods:\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getAvailableModelList()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getBearerTokens()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getBearerTokenForm()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- createBearerToken()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- revokeBearerToken(bearerTokenId)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getFolderSimilarityMatrix(folderId, nodeType)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getCategorySimilarityMatrix(categoryId, nodeType)\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getRequirementTypeForm()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- createRequirementType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateRequirementType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- deleteRequirementType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getTestTypeForm()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- createTestType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateTestType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- deleteTestType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getAbsenceTypes()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getAbsenceTypeForm()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- createAbsenceType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateAbsenceType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- deleteAbsenceType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- getAssetTypeForm()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- createAssetType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateAssetType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- deleteAssetType()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- checkSimilarRequirements()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- checkSimilarSpecifications()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- checkSimilarTests()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- checkSimilarTestcases()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- checkSimilarBugs()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- aiGenerateGherkinTests()\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"4 methods updated:\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateCampaignTests() takes test ids as a json array in the body of the request\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateCampaignTestsOrder() takes test ids as a json array in the body of the request\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateTestParents() takes parent test ids as a json array in the body of the request\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateTestChilds() takes child test ids as a json array in the body of the request\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":100, \"type\":1, \"content\":\"Extend our internal REST API (REST Assured) test suites\"},");
		l_StringBuffer.append("{\"version\":\"15sp3\", \"domain\":100, \"type\":1, \"content\":\"Migrate our internal TestNG test suites to raw JUnit\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"<b>MCP Server</b> allowing AI services to get and update information from your own Testmaker database:\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Bearer token authentication\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Https / JSON-RPC support\"},");
		// A content string can be of any length; this one holds a long comma-separated list. Those
		// commas sit inside the JSON string, so they do not affect the separators between entries
		// or the trailing-comma removal below, which only looks at the last character in the
		// buffer.
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Tools: getDatabaseSchema, getServerLog, getInfo, getUsersTree, getSutsTree, getRequirementsTree, getSpecificationsTree, getTestsTree, getCampaignsTree, getBugsTree, getUserDetails, getUserProfile, getUserTeams, getUserActionRights, getUserAccessRights, getTeamDetails, getTeamUsers, getTeamAccessRights, getSutDetails, getSutLinkedRequirements, getSutLinkedSpecifications, getSutLinkedTests, getSutDefectsFoundInManually, getSutDefectsFoundInThroughTests, getSutDefectsFixedIn, getSutResultsTests, getSutResultsTestcases, getSutResultsSteps, getSutChanges, getRequirementDetails, getRequirementLinkedRequirements, getRequirementLinkedSuts, getRequirementLinkedSpecifications, getRequirementLinkedTests, getRequirementLinkedBugs, getRequirementResultsTests, getRequirementResultsTestcases, getRequirementResultsSteps, getRequirementChanges, getSpecificationDetails, getSpecificationLinkedSpecifications, getSpecificationLinkedSuts, getSpecificationLinkedRequirements, getSpecificationLinkedTests, getSpecificationLinkedBugs, getSpecificationResultsTests, getSpecificationResultsTestcases, getSpecificationResultsSteps, getSpecificationChanges, getTestDetails, getTestLinkedSuts, getTestLinkedRequirements, getTestLinkedSpecifications, getTestResultsTestcases, getTestResultsSteps, getTestChanges, getTestcaseDetails, getTestcaseProcedure, getTestcaseResultsSteps, getCampaignDetails, getCampaignResultsTests, getCampaignResultsTestcases, getCampaignResultsSteps, getCampaignSessions, getCampaignTests, getSessionDetails, getSessionBugs, getSessionSut, getSessionResultsTests, getSessionResultsTestcases, getSessionResultsSteps, getBugDetails, getBugAssignedTo, getBugFoundIn, getBugFixedIn, getBugLinkedRequirements, getBugLinkedSpecifications, getBugLinkedTests, getBugLinkedSessions, getBugChanges, createUser, createSut, createRequirement, createSpecification, createTest, createTestcase, createCampaign, createBug, updateTestcaseProcedure, linkSutToRequirements, linkRequirementToSuts, linkRequirementToSpecifications, linkRequirementToTests, linkSpecificationToRequirements, linkSpecificationToTests, linkTestToRequirements, linkTestToSpecifications\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Resources: logs/catalina.out, config/xstudio.conf, config/bugtracking.conf, config/requirement.conf\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"<b>Similarity finder</b> for:\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Integrated requirements\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Specifications\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Tests\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Testcases / reusable testcases\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Bugs\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"Private AI service: dynamically fetches the available models in the configuration screen\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"OpenID Connect Connector: token exchange now dynamically selects:\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- client_secret_post when a provider advertises support for it but not client_secret_basic (e.g. LinkedIn)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- client_secret_basic in other default cases (e.g. Google, Keycloak...)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"Improved independence from the xcommon package\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"Increased the maximum length of most 'name' fields to 384 characters\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"Pre-configured clients included in the Docker image\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"Ability to specify how sessions belonging to a campaign are executed:\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- In parallel (each test type runs in its own thread/launcher)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Sequentially (following the exact test order, regardless of type)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"New settings parameters defining default values when creating new items:\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Integrated requirements (status + priority + type)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Specifications (status + priority)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Tests (status + priority + type + Gherkin enabled)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Testcases (ready for manual execution + ready for automated execution)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- Bugs (status + severity + priority)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"Added support for <b>CSV report</b> generation, including the following new reports:\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- testplanCSV_Tests_and_testcases.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- testplanCSV_Testcase_procedure_only.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- reportCSV_Testcase_results.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- requirementCSV_Simple.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- specificationCSV_Simple.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- sutCSV_Simple.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- taskCSV_Simple.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- exploratorysessionCSV_Simple.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"- defectCSV_Simple.xslt\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"[R_1760] [bla] 'User' and 'Team' custom fields\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"[R_1735] [cri] Detailed settings to precisely control email notifications (Bugs and Tests)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"[R_1752] [scl] Confirmation when linking more than 200 items (to avoid potential mistakes)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"[R_1748] [sun] Create/edit campaign: added the tree filter to the related tests tree\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":1, \"content\":\"[D_4276] Visually differentiate the settings/tools sections from the main UI\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_4043] Email field does not accept valid email addresses due to client-side length limit\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_4275] Duplicate API requests after updating input fields\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[R_1747] Run-session: unable to link an existing bug to a testcase\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_3765] Updated edit document modal title to match the edit action\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_4257] Session: filter returns unrelated exploratory and scheduled sessions when searching by name\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2496] Users: Submit & Cancel pop-ups do not close automatically\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2750] Tooltip: incorrect signature icon\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2405] User image does not automatically refresh properly in the tree after an update\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2513] Test execution interface: unable to assign a color to a test containing no testcases\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_4265] Requirement > Tree filter is no longer functional\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_4266] Lynqa launcher was sending non-valued testcase procedures (without their parameter values)\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"Corrected an SQL injection vulnerability in the 'sql_select' and 'sql_compare' launchers\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"Configuration files are saved unsorted when updated through the UI\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"Downloading pre-configured clients was not working properly when deployed elsewhere than in /testmaker/xstudio.web\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"Related trees (right-hand side) + kanban-board were not working properly when deployed elsewhere than in /testmaker/xstudio.web\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"Mantis: in some very specific cases, an infinite loop could occur\"},");
		l_StringBuffer.append("{\"version\":\"15sp2\", \"domain\":2, \"type\":2, \"content\":\"License files were not parsed when authenticating with a bearer token\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"SSO support for:\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- OpenID Connect (allowing to connect directly to an OIDC IdP or a broker supporting SAML2, OpenID Connect or LDAP)\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- Google\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- LinkedIn\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"AI features (scoring, test generation) improvements:\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- Ability to choose one of the ~25 available models (incl. some from OpenAI, Anthropic, Mistral etc.). Only those that accept input and output text (not Pegasus for instance)\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- Better error management and reporting in case of AI generation failure\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"XAgent, XContinuousIntegration, XReportDebugger and XResults publisher are included as signed portable package in the Testmaker server deliverable\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- They can now be downloaded directly from the 'Tools > Download area' page of the Testmaker application and they will come 100% preconfigured\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"- Just download, unzip and run on any computer. No more configuration or java installation required on the client machine\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":1, \"content\":\"Remove a lot of deprecated settings and preferences inherited from former versions of Testmaker\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"AI feature may not work in certain configurations\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"In the login page, when the user select another language, the SSO login buttons dissapear\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"Memory leak when using AI features\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4250] AI actions incorrectly display 'Insufficient AI credits' until AI usage information is checked on the 'information' page\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_3875] Cannot create/copy/merge sessions beyond a schedule\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4249] Test treeview > Category node tooltip: extra ghost field displayed\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_3501] Create campaign from contextual menu > freeze: oops message\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_3765] Document: Update edit document modal title to match the edit action\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4256] Test tree Filter > testcase plain text search: incorrect encoding of some values\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4254] Test tree filter > testcase Automated Execution search: does not work\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4251] Testcase > Freeze/unfreeze: triggers an oops error message\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4258] Test tree filter: translation issues\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_4257] Campaign tree filter > session search returns unrelated exploratory and scheduled sessions when searching by name\"},");
		l_StringBuffer.append("{\"version\":\"15sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_3210] Multiple deletion of exploratory sessions is not available\"},");
		// The oldest block uses the label "15" with no suffix, the same text as the first label in
		// getNewFeatures.
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Migration from Java 8 to <b>Java 17</b> (<b>NEW PREREQUISITE for on-premise install!</b>)\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Migration from Tomcat 8 to <b>Tomcat 9</b> (<b>NEW PREREQUISITE for on-premise install!</b>)\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Size optimization of the packages\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Standardization of the REST API entry points\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Tests Tree Filter: support filtering on:\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"- test cases and reusable test cases plaintext (name, description, procedure)\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"- test cases ready for manual execution tag\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"- test cases ready for automated execution tag\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Campaigns Tree Filter: support filtering on:\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"- session plaintext (different criteria than the one for campaigns/schedules/exploratory sessions) (name, introduction, conclusion, context)\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"GitLab CI/CD launcher: support for the keyword #test_ids#. When included in the 'additional argument' configuration parameter it is automatically populated and sent to GitLab\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Mass deletion of exploratory sessions\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":1, \"content\":\"Do not use CDN/Internet to fetch some libraries/CSS as some on-premise instances run in protected/disconnected labs\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"GitLab now considers // in URLs as invalid and returns an error 308\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"Update requirement with some specific combinations of downgrade policies may display an error\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"Recycle bin not recognized after an update\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"'Heal Coverage' shows an error in the header of the popup even in case of success\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3765] Document: Update edit document modal title to match the edit action\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3710] Test case > Test case creation modal > params: bad display of the table\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3581] Campaigns > move/copy modal: the open campaign button is unnecessary and should be removed\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3605] Session: Execute manually then click on 'manage with kanban' does not work on the first click\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3875] Schedule > cannot create/copy/merge session for sessions under schedule\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_4040] User profile > Edit and Delete buttons become disabled after changing profile\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3725] Test case creation > Param's sub-tabs: selection is not visible in dark mode\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_2809] Exploratory session > Notes: scrolling issue\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3778] The attachment buttons are not clearly visible in dark mode, especially the lock button\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_2495] Some tables' borders are not rounded on the right side\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3643] Bug/Req: 'Delete' option is incorrectly enabled in multi-selection + oops error message\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3416] Dark Theme: sometimes, the menu separator appears bolder\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3419] Document: Copy Folder option should not appear in the context menu\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":2, \"type\":2, \"content\":\"[D_3501] Create campaign from contextual menu > freeze triggers an oops message\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":100, \"type\":1, \"content\":\"Migration of all the tools (XAgent, XContinuousIntegration etc.) to native Windows and Linux applications (no more Java required on the computer)\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":100, \"type\":1, \"content\":\"Tools for Windows are signed with a new certificate and timestamped\"},");
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":100, \"type\":1, \"content\":\"Deprecation of all JNLP access to the tools (XAgent, XContinuousIntegration etc.)\"},");
		// The last entry keeps its trailing comma like all the others. The deleteCharAt that
		// follows removes exactly this character, so any entry later appended after this one has
		// to end with a comma too.
		l_StringBuffer.append("{\"version\":\"15\", \"domain\":100, \"type\":2, \"content\":\"XResultsPublisher does not pass X-Request-ID header when calling the REST API\"},");

		// Removes the trailing comma left by the final entry. If every entry were deleted, it
		// would instead remove the '[' of the wrapper, and the closers below would produce
		// unbalanced JSON.
		l_StringBuffer.deleteCharAt(l_StringBuffer.length() - 1); // remove the last ','
		// Closes in reverse order of opening: this "]" ends the array of notes, the first "}" ends
		// the inner object holding it, and the second "}" ends the outer objects wrapper.
		l_StringBuffer.append("]");
		l_StringBuffer.append("}");
		l_StringBuffer.append("}");
		}
		
		// Reached for every language. Supported languages get the full document, and the others
		// get the untouched buffer as an empty string rather than an empty JSON object or array.
		return l_StringBuffer.toString();
	}

	/**
	 * Tells whether the connected user has already been notified of the new features of the current version.
	 */
	public static String getNewFeaturesNotified(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// Reads the version label stored for the user as plain text. It is compared, not parsed,
		// so a stored label counts only when its text matches.
		String l_NewFeaturesNotifiedValue = DatabaseFactory.getUserDatabase().getNewFeaturesNotifiedVersion(l_CurrentUserId);
		// The match is case-insensitive, so a stored 15SP8 also counts, while any other label,
		// such as 15sp7, gives false. This literal must equal the label markNewFeaturesNotified
		// passes to the database; if the two differ, a user marked by that method is still
		// compared against another label here. The boolean is wrapped by ApiHelper.booleanResult
		// under the field name notified.
		return ApiHelper.booleanResult(l_NewFeaturesNotifiedValue.equalsIgnoreCase("15sp8"), "notified");
	}

	/**
	 * Marks the new features of the current version as notified for the connected user.
	 */
	public static String markNewFeaturesNotified(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// The current label is a hard-coded literal. It must match the literal compared in
		// getNewFeaturesNotified, so a new release label means changing both of them together.
		String l_CurrentInterfaceVersion = "15sp8";

		// The update database reports the outcome as an int code, not as an exception, and the
		// code alone decides the response below.
		int l_ResultCode = DatabaseFactory.getUserUpdateDatabase().setNewFeaturesNotified(l_CurrentUserId, l_CurrentInterfaceVersion);
		// Only negative codes count as failure. Zero and any positive value fall through to the
		// success response, while a negative code is passed on to the error result together with a
		// fixed message.
		if(l_ResultCode < 0) {
			return ApiHelper.resultWithMessage(l_ResultCode, "Couldn't set the new features as notified");
		} else {
			return ApiHelper.successResponse();
		}
	}

	/**
	 * Returns the contextual messages of the connected user.
	 */
	public static String getContextualMessages(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// The buffer starts empty and only appendContextualMessages fills it, so whatever that
		// method writes, even nothing, is the entire response.
		StringBuffer l_StringBuffer = new StringBuffer();

		// Uses the same query text as the contextual-message section of getDashboards, so this
		// endpoint and that section list the same rows. The #user_id# token is left in place, with
		// the session id passed alongside it.
		DatabaseFactory.getListDatabase().appendContextualMessages(l_CurrentUserId, l_StringBuffer,
			"SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id");
		return l_StringBuffer.toString();
	}

	/**
	 * Returns the messages of the connected user converted from XML to JSON.
	 */
	public static String getMessagesJson(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// Unlike the other getters here, the user database returns XML, built with the session's
		// localization. The conversion to JSON is done in this method, not in the database layer.
		String l_MessagesXML = DatabaseFactory.getUserDatabase().getMessagesXml(l_CurrentUserId, (CLocalization) p_HttpSession.getAttribute("localization"));
		// CConversionUtils.xmlToJson turns the whole XML string into JSON text in one step. The
		// response is whatever that conversion produces from the XML above, and no JSON is
		// assembled here.
		return CConversionUtils.xmlToJson(l_MessagesXML);
	}

	/**
	 * Returns the direct messages of the connected user.
	 */
	public static String getDirectMessages(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// The returned string passes through untouched, both here and when getDashboards inserts
		// it as a section's content, so it has to be a complete JSON value for the dashboard to
		// stay valid. The localization from the session is handed over as it is.
		return DatabaseFactory.getUserDatabase().getDirectMessages(l_CurrentUserId, (CLocalization) p_HttpSession.getAttribute("localization"));
	}

	/**
	 * Returns the message list of the connected user.
	 */
	public static String getMessageList(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// Same pattern as getDirectMessages with a different database call: the id and
		// localization come from the session, and the result is returned without change.
		return DatabaseFactory.getUserDatabase().getMessageList(l_CurrentUserId, (CLocalization) p_HttpSession.getAttribute("localization"));
	}

	/**
	 * Returns the number of contextual messages the connected user has not read yet.
	 */
	public static String getContextualMessageCount(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// The count from the user database is wrapped by ApiHelper.resultWithIdField under the
		// field name numberOfContextualMessagesNotReadYet. The id always comes from the session
		// here, with no integer check, unlike getNumberOfMessagesNotReadYet.
		return ApiHelper.resultWithIdField(DatabaseFactory.getUserDatabase().getContextualMessageCount(l_CurrentUserId), "numberOfContextualMessagesNotReadYet");
	}

	/**
	 * Returns the number of direct messages the connected user has not read yet.
	 */
	public static String getDirectMessageCount(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// Mirrors getContextualMessageCount, using the direct-message count and the field name
		// numberOfDirectMessagesNotReadYet.
		return ApiHelper.resultWithIdField(DatabaseFactory.getUserDatabase().getDirectMessageCount(l_CurrentUserId), "numberOfDirectMessagesNotReadYet");
	}

	/**
	 * Returns the number of messages not read yet by the given user (the connected user if null).
	 */
	public static String getNumberOfMessagesNotReadYet(HttpSession p_HttpSession, String p_UserId) {
		// A null argument falls back to the session user. Any non-null value is used exactly as
		// given and must then pass the integer check below before the database is queried.
		if(p_UserId == null) {
			p_UserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		}
		// Traces the id before it is checked, so values that are then rejected are also handed to
		// the trace call. The level and context are passed straight through to CTraceUtils.
		CTraceUtils.trace((short) 3, AppConstants.TRACE_CONTEXT, true, "{COMMON        }  ", "userId = " + p_UserId);
		
		// Verify userId integer
		String l_ErrorResponse = ApiHelper.checkInteger("userId", p_UserId);
		if(l_ErrorResponse != null) {
			return l_ErrorResponse;
		}

		// The unread count is fetched for the checked id, which need not be the connected user's,
		// and is wrapped under the field name getNumberOfMessagesNotReadYet.
		return ApiHelper.resultWithIdField(DatabaseFactory.getUserDatabase().getUnreadMessageCount(p_UserId), "getNumberOfMessagesNotReadYet");
	}

	/**
	 * Returns the list of tests matching the given query for the connected user.
	 */
	public static String getTestListByQuery(HttpSession p_HttpSession, String p_Query) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		// A fresh buffer per call, filled only by appendTestList, so its content is the whole
		// response.
		StringBuffer l_StringBuffer = new StringBuffer();

		// Makes the same appendTestList call as the two test sections of getDashboards, with the
		// caller's query in place of their fixed text. Any #...# tokens in that query are handed
		// over alongside the session user id, just as those queries' tokens are.
		DatabaseFactory.getListDatabase().appendTestList(l_CurrentUserId, l_StringBuffer, p_Query);
		return l_StringBuffer.toString();
	}

	/**
	 * Returns the sessions the connected user must execute.
	 */
	public static String getSessionsToExecute(HttpSession p_HttpSession) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		StringBuffer l_StringBuffer = new StringBuffer();

		// Same call as the sessions section of getDashboards, writing into a fresh buffer, so this
		// returns that section's content on its own.
		DatabaseFactory.getListDatabase().appendSessionsToExecute(l_CurrentUserId, l_StringBuffer);
		return l_StringBuffer.toString();
	}

	/**
	 * Returns the list of bugs matching the given query for the connected user.
	 */
	public static String getBugListByQuery(HttpSession p_HttpSession, String p_Query) {
		String l_CurrentUserId = "" + String.valueOf(p_HttpSession.getAttribute("user_id"));
		StringBuffer l_StringBuffer = new StringBuffer();

		// Same pattern as getTestListByQuery for bugs: the caller's query takes the place of the
		// two fixed bug queries and goes to appendBugList with the session user id.
		DatabaseFactory.getListDatabase().appendBugList(l_CurrentUserId, l_StringBuffer, p_Query);
		return l_StringBuffer.toString();
	}
}
