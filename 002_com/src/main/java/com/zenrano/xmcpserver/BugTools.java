/*
 * Exposes the bug tracker to MCP clients: registerToolDefinitions appends eleven tool descriptions
 * with JSON-schema inputs to a shared array, and dispatchTool routes a call by tool name to one
 * private handler. Where a tool has a required argument, its handler reads it with McpJsonUtils
 * and returns an error envelope for a missing or empty value before BugApi is called. Each handler
 * passes the raw string BugApi returns through McpJsonUtils.toolResult. That call marks the result
 * as an error when it doesn't parse, or when it is an object whose result field isn't "success".
 * Ten handlers pass IDs and flags straight to a BugApi get method; createBug alone builds a form
 * body and forwards it inside a wrapped copy of the incoming request.
 */
package com.zenrano.xmcpserver;

import com.zenrano.xapiserver.BugApi;
import com.zenrano.xcommon.CLocalization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * MCP tool definitions and dispatch for bugs/defects: read-only queries over
 * the bug tree and its links, plus one write tool creating a bug on the
 * integrated bug tracker, each a thin wrapper around {@link BugApi}.
 * </p>
 */
public class BugTools {
	
	/**
	 * <p>
	 * Registers the MCP tool definitions for this dispatcher, appended to
	 * the shared tools array by the caller.
	 * </p>
	 * 
	 * @param tools_a Shared tools array
	 */
	public static void registerToolDefinitions(JSONArray tools_a) {
		// Every property is declared as a JSON-schema string or boolean, and numeric IDs and lists
		// are strings too, so handlers parse or forward them as text; neither tree argument is
		// required, hence the null required list.
		JSONObject props_l = new JSONObject();
		props_l.put("treeFilter", McpJsonUtils.stringSchema("Optional tree-node filter string restricting the returned bugs tree."));
		props_l.put("onlyIntegrated", McpJsonUtils.booleanSchema("Only include bugs from the integrated (internal) bug tracker, excluding external bug-tracking connectors (Jira, Mantis, ...). Default false."));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bugs_tree",
			"Get the tree of bugs/defects, scoped by the caller's own visibility rights.",
			props_l,
			null));
		
		// frozen is read back with McpJsonUtils.getBoolean, which yields the text "true" or
		// "false" and falls back to false for a missing, null or non-boolean value.
		JSONObject props2_l = new JSONObject();
		props2_l.put("bugId", McpJsonUtils.stringSchema("Numeric bug/defect ID."));
		props2_l.put("frozen", McpJsonUtils.booleanSchema("Return the frozen (historical, timetag-pinned) revision instead of the latest one. Default false."));
		props2_l.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based bug-tracking-connector index (integrated tracker plus any configured external ones such as Jira or Mantis). Defaults to the first configured connector when omitted."));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_details",
			"Fetch a bug/defect's full details by numeric bug ID.",
			props2_l,
			new String[]{"bugId"}));
		
		// props3_l is put by reference into four definitions (assigned-to, found-in, fixed-in and
		// changes), so adding a property here changes all four schemas at once; those handlers
		// read only bugId.
		JSONObject props3_l = new JSONObject();
		props3_l.put("bugId", McpJsonUtils.stringSchema("Numeric bug/defect ID."));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_assigned_to",
			"Get the user(s) a bug is assigned to (integrated tracker only).",
			props3_l,
			new String[]{"bugId"}));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_found_in",
			"Get the version(s) a bug was found in (integrated tracker only).",
			props3_l,
			new String[]{"bugId"}));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_fixed_in",
			"Get the version(s) a bug was fixed in (integrated tracker only).",
			props3_l,
			new String[]{"bugId"}));
		
		// props4_l is likewise shared by the linked-requirements, linked-specifications and
		// linked-sessions tools, whose handlers all forward connectorIndex as given, or null when
		// it is omitted.
		JSONObject props4_l = new JSONObject();
		props4_l.put("bugId", McpJsonUtils.stringSchema("Numeric bug/defect ID."));
		props4_l.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based bug-tracking-connector index (integrated tracker plus any configured external ones such as Jira or Mantis). Defaults to the first configured connector when omitted."));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_linked_requirements",
			"Get the requirements linked to a bug.",
			props4_l,
			new String[]{"bugId"}));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_linked_specifications",
			"Get the specifications linked to a bug.",
			props4_l,
			new String[]{"bugId"}));
		
		// The linked-tests tool differs in taking bugIds, a comma-separated string that its
		// handler checks only for presence and passes to BugApi without splitting it.
		JSONObject props5_l = new JSONObject();
		props5_l.put("bugIds", McpJsonUtils.stringSchema("Comma-separated list of numeric bug/defect IDs."));
		props5_l.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based bug-tracking-connector index (integrated tracker plus any configured external ones such as Jira or Mantis). Defaults to the first configured connector when omitted."));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_linked_tests",
			"Get the tests linked to one or more bugs.",
			props5_l,
			new String[]{"bugIds"}));
		
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_linked_sessions",
			"Get the campaign execution sessions linked to a bug.",
			props4_l,
			new String[]{"bugId"}));
		
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_get_bug_changes",
			"Get the change/audit history log for a bug.",
			props3_l,
			new String[]{"bugId"}));
		
		// Only parentFolderId and name are required; status, severity and priority are declared as
		// strings and converted with getInt, whose defaults in createBug are 10, 20 and 20.
		JSONObject props6_l = new JSONObject();
		props6_l.put("parentFolderId", McpJsonUtils.stringSchema("Numeric ID of the parent folder to create the bug under."));
		props6_l.put("name", McpJsonUtils.stringSchema("Bug/defect title."));
		props6_l.put("description", McpJsonUtils.stringSchema("Optional bug description (HTML allowed)."));
		props6_l.put("stepToReproduce", McpJsonUtils.stringSchema("Optional steps-to-reproduce text (HTML allowed)."));
		props6_l.put("reproducibility", McpJsonUtils.stringSchema("Optional reproducibility: \"always\", \"random\", or \"once\". Default \"always\"."));
		props6_l.put("platform", McpJsonUtils.stringSchema("Optional platform name matching one of this server's configured platform names. Unmatched or omitted values fall back to \"Unknown\"."));
		props6_l.put("os", McpJsonUtils.stringSchema("Optional OS name matching one of this server's configured OS names. Unmatched or omitted values fall back to \"Unknown\"."));
		props6_l.put("status", McpJsonUtils.stringSchema("Optional numeric status: 10=New, 20=Assigned, 30=Acknowledged, 40=Resolved, 50=Closed. Default 10."));
		props6_l.put("severity", McpJsonUtils.stringSchema("Optional numeric severity: 10=Blocking, 20=Major, 30=Minor, 40=Cosmetic, 50=Enhancement. Default 20."));
		props6_l.put("priority", McpJsonUtils.stringSchema("Optional numeric priority: 10=High, 20=Normal, 30=Low. Default 20."));
		props6_l.put("assignedToIds", McpJsonUtils.stringSchema("Optional comma-separated list of numeric user IDs to assign the bug to. Defaults to the calling (session) user."));
		props6_l.put("foundInIds", McpJsonUtils.stringSchema("Optional comma-separated list of numeric SUT IDs the bug was found in."));
		props6_l.put("followerIds", McpJsonUtils.stringSchema("Optional comma-separated list of numeric user IDs to CC as followers."));
		tools_a.put(McpJsonUtils.toolDefinition(
			"zenrano_create_bug",
			"Create a new bug/defect on the integrated (internal) bug tracker.",
			props6_l,
			new String[]{"parentFolderId", "name"}));
	}
	
	/**
	 * <p>
	 * Dispatches an MCP tool call to the corresponding API call; returns
	 * {@code null} when the tool name isn't handled by this dispatcher.
	 * </p>
	 * 
	 * @param session_a HTTP session
	 * @param request_a MCP tool request
	 * @param toolName_a Tool name
	 * @param args_a Tool arguments
	 * @return MCP tool result object, or null when the tool isn't handled here
	 */
	public static JSONObject dispatchTool(
		HttpSession session_a,
		HttpServletRequest request_a,
		String toolName_a,
		JSONObject args_a)
	{
		// Tool names are matched exactly and case-sensitively, one comparison after another, so a
		// new tool needs both a definition above and a branch here; only createBug also receives
		// the servlet request.
		if("zenrano_get_bugs_tree".equals(toolName_a))
			return getBugsTree(session_a, args_a);
		if("zenrano_get_bug_details".equals(toolName_a))
			return getBugDetails(session_a, args_a);
		if("zenrano_get_bug_assigned_to".equals(toolName_a))
			return getBugAssignedTo(session_a, args_a);
		if("zenrano_get_bug_found_in".equals(toolName_a))
			return getBugFoundIn(session_a, args_a);
		if("zenrano_get_bug_fixed_in".equals(toolName_a))
			return getBugFixedIn(session_a, args_a);
		if("zenrano_get_bug_linked_requirements".equals(toolName_a))
			return getBugLinkedRequirements(session_a, args_a);
		if("zenrano_get_bug_linked_specifications".equals(toolName_a))
			return getBugLinkedSpecifications(session_a, args_a);
		if("zenrano_get_bug_linked_tests".equals(toolName_a))
			return getBugLinkedTests(session_a, args_a);
		if("zenrano_get_bug_linked_sessions".equals(toolName_a))
			return getBugLinkedSessions(session_a, args_a);
		if("zenrano_get_bug_changes".equals(toolName_a))
			return getBugChanges(session_a, args_a);
		if("zenrano_create_bug".equals(toolName_a))
			return createBug(session_a, request_a, args_a);
		// A null return, unlike an error envelope, tells the caller that no tool here owns the
		// name.
		return null;
	}
	
	private static JSONObject getBugsTree(HttpSession session_a, JSONObject args_a) {
		// Both arguments are optional: a missing treeFilter goes through as null and
		// onlyIntegrated as the string "false"; the two trailing nulls fill BugApi parameters this
		// tool doesn't expose.
		return McpJsonUtils.toolResult(BugApi.getBugsTree(session_a, McpJsonUtils.getString(args_a, "treeFilter"), McpJsonUtils.getBoolean(args_a, "onlyIntegrated", false), null, null));
	}
	
	private static JSONObject getBugDetails(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		// An absent, JSON-null or empty bugId ends the call with an error envelope, while a
		// whitespace-only value passes and reaches BugApi; the same check opens every handler
		// below.
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		String frozen_l = McpJsonUtils.getBoolean(args_a, "frozen", false);
		// connectorIndex is forwarded as raw text, or null when it is omitted, and frozen as
		// "true" or "false".
		return McpJsonUtils.toolResult(BugApi.getBugDetails(session_a, McpJsonUtils.getString(args_a, "connectorIndex"), bugId_l, frozen_l));
	}
	
	private static JSONObject getBugAssignedTo(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		// The assigned-to, found-in, fixed-in and changes lookups take no connector index, only
		// the bug ID.
		return McpJsonUtils.toolResult(BugApi.getBugAssignedTo(session_a, bugId_l));
	}
	
	private static JSONObject getBugFoundIn(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		return McpJsonUtils.toolResult(BugApi.getBugFoundIn(session_a, bugId_l));
	}
	
	private static JSONObject getBugFixedIn(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		return McpJsonUtils.toolResult(BugApi.getBugFixedIn(session_a, bugId_l));
	}
	
	private static JSONObject getBugLinkedRequirements(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		return McpJsonUtils.toolResult(BugApi.getBugLinkedRequirements(session_a, McpJsonUtils.getString(args_a, "connectorIndex"), bugId_l));
	}
	
	private static JSONObject getBugLinkedSpecifications(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		return McpJsonUtils.toolResult(BugApi.getBugLinkedSpecifications(session_a, McpJsonUtils.getString(args_a, "connectorIndex"), bugId_l));
	}
	
	private static JSONObject getBugLinkedTests(HttpSession session_a, JSONObject args_a) {
		String bugIds_l = McpJsonUtils.getString(args_a, "bugIds");
		if(bugIds_l == null || bugIds_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugIds");
		
		// The IDs go through exactly as typed, so "4, 7" stays one string; this handler does not
		// split or validate the individual IDs.
		return McpJsonUtils.toolResult(BugApi.getBugLinkedTests(session_a, McpJsonUtils.getString(args_a, "connectorIndex"), bugIds_l));
	}
	
	private static JSONObject getBugLinkedSessions(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		return McpJsonUtils.toolResult(BugApi.getBugLinkedSessions(session_a, McpJsonUtils.getString(args_a, "connectorIndex"), bugId_l));
	}
	
	private static JSONObject getBugChanges(HttpSession session_a, JSONObject args_a) {
		String bugId_l = McpJsonUtils.getString(args_a, "bugId");
		if(bugId_l == null || bugId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: bugId");
		
		return McpJsonUtils.toolResult(BugApi.getBugChanges(session_a, bugId_l));
	}
	
	private static JSONObject createBug(HttpSession session_a, HttpServletRequest request_a, JSONObject args_a) {
		String parentFolderId_l = McpJsonUtils.getString(args_a, "parentFolderId");
		if(parentFolderId_l == null || parentFolderId_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: parentFolderId");
		
		String name_l = McpJsonUtils.getString(args_a, "name");
		if(name_l == null || name_l.isEmpty())
			return McpJsonUtils.errorResult("Missing required argument: name");
		
		// getInt trims and parses the text form of each value and uses the default when it is
		// missing, empty or not an integer: "30" or 30 gives 30, while "high" gives 20 for
		// priority. No range check is made here.
		int status_l = McpJsonUtils.getInt(args_a, "status", 10);
		int severity_l = McpJsonUtils.getInt(args_a, "severity", 20);
		int priority_l = McpJsonUtils.getInt(args_a, "priority", 20);
		
		//	Map the reproducibility argument to its localized term.
		CLocalization localization_l = (CLocalization)(session_a.getAttribute("localization"));
		String reproducibility_l = McpJsonUtils.getString(args_a, "reproducibility");
		// Matching is case-insensitive, and anything other than random or once, including a
		// missing value, keeps Always; for example "ONCE" gives the key
		// btd.integrated.reproducibility.Once.
		String reproducibilityKey_l = "Always";
		if("random".equalsIgnoreCase(reproducibility_l))
			reproducibilityKey_l = "Random";
		else if("once".equalsIgnoreCase(reproducibility_l))
			reproducibilityKey_l = "Once";
		// localization_l comes from the session attribute "localization", so this step relies on
		// the session already holding a CLocalization; the body carries the translated term, not
		// the raw argument.
		String reproducibilityTerm_l = localization_l.getTerm("btd.integrated.reproducibility." + reproducibilityKey_l);
		
		// The body is assembled from numbered fields: name, description and steps go in through
		// addText even when null, platform and os only through addTextIfPresent, and the three
		// numeric codes come last.
		String body_l = new FormBuilder()
			.addText(1, name_l)
			.addText(2, McpJsonUtils.getString(args_a, "description"))
			.addText(6, McpJsonUtils.getString(args_a, "stepToReproduce"))
			.addText(7, reproducibilityTerm_l)
			.addTextIfPresent(8, McpJsonUtils.getString(args_a, "platform"))
			.addTextIfPresent(9, McpJsonUtils.getString(args_a, "os"))
			.addNumber(3, status_l)
			.addNumber(4, severity_l)
			.addNumber(5, priority_l)
			.build();
		
		// The three ID lists stay raw comma-separated strings, null when omitted, and are passed
		// beside the body rather than inside it.
		String assignedToIds_l = McpJsonUtils.getString(args_a, "assignedToIds");
		String foundInIds_l = McpJsonUtils.getString(args_a, "foundInIds");
		String followerIds_l = McpJsonUtils.getString(args_a, "followerIds");
		// wrapRequestBody encodes the built body as UTF-8 bytes and wraps the original request
		// around it, so BugApi.createBug reads this form body rather than whatever the incoming
		// request carried.
		return McpJsonUtils.toolResult(BugApi.createBug(session_a, McpJsonUtils.wrapRequestBody(request_a, body_l), parentFolderId_l, assignedToIds_l, foundInIds_l, followerIds_l));
	}
}
