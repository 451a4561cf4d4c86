/*
 * Exposes requirement operations as MCP tools. addToolDefinitions appends fifteen tool descriptors
 * with their argument schemas, and callTool routes a tool name to a handler. Each handler checks
 * its required arguments, forwards them to BugFilterBuilder, and wraps the string it gets back in
 * a tool result. A missing required argument returns an error result before any call is made. Read
 * tools need only the session; the create and link tools also take the MCP request, because they
 * build a JSON body here and pass it along with that request. The names registered in
 * addToolDefinitions must stay identical to the names matched in callTool.
 */
package com.zenrano.xmcpserver;

import acme.ConnectorRegistry;

import com.zenrano.xapiserver.BugFilterBuilder;
import com.zenrano.xcommon.CLocalization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequirementTools {

	/**
	 * Appends to the caller's array instead of returning a new one. Apart from the two
	 * booleanSchema flags, every property is declared through stringSchema, numeric IDs and codes
	 * included. The handlers read them back with getString, or with getInt for status and
	 * priority.
	 */
	public static void addToolDefinitions(JSONArray tools) {
		JSONObject treeSchema = new JSONObject();
		treeSchema.put("treeFilter", McpJsonUtils.stringSchema("Optional tree-node filter string restricting the returned requirements tree."));
		treeSchema.put("onlyIntegrated", McpJsonUtils.booleanSchema("Only include requirements from the integrated (internal) connector, excluding external requirement connectors (Jira, VersionOne, ...). Default false."));
		// The last argument lists the names the handler treats as required. This tool passes null
		// because getRequirementsTree checks none.
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirements_tree", "Get the tree of requirements, scoped by the caller's own visibility rights.", treeSchema, null));

		JSONObject detailsSchema = new JSONObject();
		detailsSchema.put("requirementId", McpJsonUtils.stringSchema("Numeric requirement ID."));
		detailsSchema.put("frozen", McpJsonUtils.booleanSchema("Return the frozen (historical, timetag-pinned) revision instead of the latest one. Default false."));
		detailsSchema.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based requirement-connector index (internal connector plus any configured external trackers such as Jira). Defaults to the first configured connector when omitted."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_details", "Fetch a requirement's full details by numeric requirement ID.", detailsSchema, new String[] {"requirementId"}));

		// idsSchema is passed to all four linked-requirements, SUTs, specifications and tests
		// definitions below. Each of their handlers reads requirementIds and connectorIndex.
		JSONObject idsSchema = new JSONObject();
		idsSchema.put("requirementIds", McpJsonUtils.stringSchema("Comma-separated list of numeric requirement IDs."));
		idsSchema.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based requirement-connector index (internal connector plus any configured external trackers such as Jira). Defaults to the first configured connector when omitted."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_linked_requirements", "Get the requirements linked to one or more requirements.", idsSchema, new String[] {"requirementIds"}));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_linked_suts", "Get the SUTs (Systems Under Test) linked to one or more requirements.", idsSchema, new String[] {"requirementIds"}));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_linked_specifications", "Get the specifications linked to one or more requirements.", idsSchema, new String[] {"requirementIds"}));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_linked_tests", "Get the tests linked to one or more requirements.", idsSchema, new String[] {"requirementIds"}));

		// idSchema takes a single requirementId and serves the linked-bugs tool and the three
		// results tools.
		JSONObject idSchema = new JSONObject();
		idSchema.put("requirementId", McpJsonUtils.stringSchema("Numeric requirement ID."));
		idSchema.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based requirement-connector index (internal connector plus any configured external trackers such as Jira). Defaults to the first configured connector when omitted."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_linked_bugs", "Get the bugs/defects linked to a requirement.", idSchema, new String[] {"requirementId"}));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_results_tests", "Get the test-level results grid for a requirement.", idSchema, new String[] {"requirementId"}));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_results_testcases", "Get the testcase-level results grid for a requirement.", idSchema, new String[] {"requirementId"}));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_results_steps", "Get the step-level results for a requirement. Note: the underlying ZenraNo REST endpoint this mirrors currently returns the same testcase-level results as zenrano_get_requirement_results_testcases rather than true step-level data (a pre-existing server-side behavior, not specific to this MCP tool).", idSchema, new String[] {"requirementId"}));

		// changesSchema has no connectorIndex, matching getRequirementChanges, which forwards no
		// connector.
		JSONObject changesSchema = new JSONObject();
		changesSchema.put("requirementId", McpJsonUtils.stringSchema("Numeric requirement ID."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_get_requirement_changes", "Get the change/audit history log for a requirement.", changesSchema, new String[] {"requirementId"}));

		JSONObject createSchema = new JSONObject();
		createSchema.put("parentFolderId", McpJsonUtils.stringSchema("Numeric ID of the parent folder to create the requirement under."));
		createSchema.put("name", McpJsonUtils.stringSchema("Requirement name."));
		createSchema.put("description", McpJsonUtils.stringSchema("Optional requirement description (HTML allowed)."));
		// status and priority are declared as strings, but createRequirement reads them with
		// getInt. It falls back to 10 and 20 when they are absent, the defaults these descriptions
		// give.
		createSchema.put("status", McpJsonUtils.stringSchema("Optional numeric status: 10=New, 20=Acknowledged, 30=Approved. Default 10."));
		createSchema.put("priority", McpJsonUtils.stringSchema("Optional numeric priority: 10=High, 20=Normal, 30=Low. Default 20."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_create_requirement", "Create a new (functional-type) requirement. Risk/SMART/INVEST scoring and non-functional requirement subtypes are not exposed by this tool - create those through the web UI.", createSchema, new String[] {"parentFolderId", "name"}));

		JSONObject sutsSchema = new JSONObject();
		sutsSchema.put("requirementId", McpJsonUtils.stringSchema("Numeric requirement ID."));
		// The three link schemas describe an empty ID list as valid. Their handlers reject only a
		// null list, so an empty string reaches BugFilterBuilder.
		sutsSchema.put("sutIds", McpJsonUtils.stringSchema("Comma-separated list of numeric SUT IDs to link the requirement to (may be empty to unlink all)."));
		sutsSchema.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based requirement-connector index (internal connector plus any configured external trackers such as Jira). Defaults to the first configured connector when omitted."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_link_requirement_to_suts", "Set the SUTs linked to a requirement. This replaces the full set of linked IDs for that connector/relation - any previously linked ID not included here is unlinked.", sutsSchema, new String[] {"requirementId", "sutIds"}));

		JSONObject specsSchema = new JSONObject();
		specsSchema.put("requirementId", McpJsonUtils.stringSchema("Numeric requirement ID."));
		specsSchema.put("specificationIds", McpJsonUtils.stringSchema("Comma-separated list of numeric specification IDs to link the requirement to (may be empty to unlink all)."));
		specsSchema.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based requirement-connector index (internal connector plus any configured external trackers such as Jira). Defaults to the first configured connector when omitted."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_link_requirement_to_specifications", "Set the specifications linked to a requirement. This replaces the full set of linked IDs for that connector/relation - any previously linked ID not included here is unlinked.", specsSchema, new String[] {"requirementId", "specificationIds"}));

		JSONObject testsSchema = new JSONObject();
		testsSchema.put("requirementId", McpJsonUtils.stringSchema("Numeric requirement ID."));
		testsSchema.put("testIds", McpJsonUtils.stringSchema("Comma-separated list of numeric test IDs to link the requirement to (may be empty to unlink all)."));
		testsSchema.put("connectorIndex", McpJsonUtils.stringSchema("Optional zero-based requirement-connector index (internal connector plus any configured external trackers such as Jira). Defaults to the first configured connector when omitted."));
		tools.put(McpJsonUtils.toolDefinition("zenrano_link_requirement_to_tests", "Set the tests linked to a requirement. This replaces the full set of linked IDs for that connector/relation - any previously linked ID not included here is unlinked.", testsSchema, new String[] {"requirementId", "testIds"}));
	}

	/**
	 * Compares the name with equals against the same fifteen names registered in
	 * addToolDefinitions. Only the create and three link handlers receive mcpRequest. An unknown
	 * name returns null rather than an error result, so null means the name is not one of these
	 * tools.
	 */
	public static JSONObject callTool(HttpSession session, HttpServletRequest mcpRequest, String name, JSONObject args) {
		if ("zenrano_get_requirements_tree".equals(name)) {
			return getRequirementsTree(session, args);
		} else if ("zenrano_get_requirement_details".equals(name)) {
			return getRequirementDetails(session, args);
		} else if ("zenrano_get_requirement_linked_requirements".equals(name)) {
			return getRequirementLinkedRequirements(session, args);
		} else if ("zenrano_get_requirement_linked_suts".equals(name)) {
			return getRequirementLinkedSuts(session, args);
		} else if ("zenrano_get_requirement_linked_specifications".equals(name)) {
			return getRequirementLinkedSpecifications(session, args);
		} else if ("zenrano_get_requirement_linked_tests".equals(name)) {
			return getRequirementLinkedTests(session, args);
		} else if ("zenrano_get_requirement_linked_bugs".equals(name)) {
			return getRequirementLinkedBugs(session, args);
		} else if ("zenrano_get_requirement_results_tests".equals(name)) {
			return getRequirementResultsTests(session, args);
		} else if ("zenrano_get_requirement_results_testcases".equals(name)) {
			return getRequirementResultsTestcases(session, args);
		} else if ("zenrano_get_requirement_results_steps".equals(name)) {
			return getRequirementResultsSteps(session, args);
		} else if ("zenrano_get_requirement_changes".equals(name)) {
			return getRequirementChanges(session, args);
		} else if ("zenrano_create_requirement".equals(name)) {
			return createRequirement(session, mcpRequest, args);
		} else if ("zenrano_link_requirement_to_suts".equals(name)) {
			return linkRequirementToSuts(session, mcpRequest, args);
		} else if ("zenrano_link_requirement_to_specifications".equals(name)) {
			return linkRequirementToSpecifications(session, mcpRequest, args);
		} else if ("zenrano_link_requirement_to_tests".equals(name)) {
			return linkRequirementToTests(session, mcpRequest, args);
		}
		return null;
	}

	/**
	 * Neither argument is required. A missing treeFilter is forwarded as null, and onlyIntegrated
	 * is obtained as a string with false as its fallback.
	 */
	private static JSONObject getRequirementsTree(HttpSession session, JSONObject args) {
		String treeFilter = McpJsonUtils.getString(args, "treeFilter");
		String onlyIntegrated = McpJsonUtils.getBoolean(args, "onlyIntegrated", false);
		String result = BugFilterBuilder.getRequirementsTree(session, treeFilter, onlyIntegrated, null, null);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * requirementId must be non-null and non-empty. It is not checked for being numeric here; it
	 * is forwarded as given. frozen falls back to false, and an omitted connectorIndex is
	 * forwarded as null.
	 */
	private static JSONObject getRequirementDetails(HttpSession session, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String frozen = McpJsonUtils.getBoolean(args, "frozen", false);
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getRequirementDetails(session, connectorIndex, requirementId, frozen);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * requirementIds stays the raw comma-separated string, for example "12,15". It is not split
	 * here but passed whole to getLinkedRequirements.
	 */
	private static JSONObject getRequirementLinkedRequirements(HttpSession session, JSONObject args) {
		String requirementIds = McpJsonUtils.getString(args, "requirementIds");
		if ((requirementIds == null) || requirementIds.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementIds");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getLinkedRequirements(session, connectorIndex, requirementIds);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Same checks as the linked-requirements handler; only the BugFilterBuilder call differs.
	 */
	private static JSONObject getRequirementLinkedSuts(HttpSession session, JSONObject args) {
		String requirementIds = McpJsonUtils.getString(args, "requirementIds");
		if ((requirementIds == null) || requirementIds.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementIds");
		}
		// connectorIndex is optional, so null is forwarded when the caller omits it.
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getLinkedSuts(session, connectorIndex, requirementIds);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Same checks as the linked-requirements handler, ending in getLinkedSpecifications.
	 */
	private static JSONObject getRequirementLinkedSpecifications(HttpSession session, JSONObject args) {
		String requirementIds = McpJsonUtils.getString(args, "requirementIds");
		if ((requirementIds == null) || requirementIds.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementIds");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getLinkedSpecifications(session, connectorIndex, requirementIds);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Same checks as the linked-requirements handler, ending in getLinkedTests.
	 */
	private static JSONObject getRequirementLinkedTests(HttpSession session, JSONObject args) {
		String requirementIds = McpJsonUtils.getString(args, "requirementIds");
		if ((requirementIds == null) || requirementIds.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementIds");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getLinkedTests(session, connectorIndex, requirementIds);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Takes a single requirementId rather than a list, unlike the other linked lookups.
	 */
	private static JSONObject getRequirementLinkedBugs(HttpSession session, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getLinkedBugs(session, connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Test-level results, with the same validation as the other single-ID handlers.
	 */
	private static JSONObject getRequirementResultsTests(HttpSession session, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getResultsForTests(session, connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * getRequirementResultsSteps repeats this exact call. If one changes, the two tools no longer
	 * return the same data that the steps tool's description promises.
	 */
	private static JSONObject getRequirementResultsTestcases(HttpSession session, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String result = BugFilterBuilder.getResultsForTestcases(session, connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Returns exactly what zenrano_get_requirement_results_testcases returns, because both make the
	 * same call.
	 */
	private static JSONObject getRequirementResultsSteps(HttpSession session, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		// Uses the testcase-level results call, as stated in the tool description.
		String result = BugFilterBuilder.getResultsForTestcases(session, connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Only requirementId is read; no connector index is taken or forwarded.
	 */
	private static JSONObject getRequirementChanges(HttpSession session, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String result = BugFilterBuilder.getChanges(session, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * Checks the two required arguments, then builds a form JSON body. That body goes to
	 * BugFilterBuilder.createRequirement, with the parent folder ID passed as a separate argument.
	 */
	private static JSONObject createRequirement(HttpSession session, HttpServletRequest httpRequest, JSONObject args) {
		String parentFolderId = McpJsonUtils.getString(args, "parentFolderId");
		if ((parentFolderId == null) || parentFolderId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: parentFolderId");
		}
		String name = McpJsonUtils.getString(args, "name");
		if ((name == null) || name.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: name");
		}
		// description may be null; addText then stores an empty string, so the form always carries
		// field 3.
		String description = McpJsonUtils.getString(args, "description");
		// An absent status or priority falls back to 10 or 20. Any other integer passes through
		// unchecked.
		int status = McpJsonUtils.getInt(args, "status", 10);
		int priority = McpJsonUtils.getInt(args, "priority", 20);

		// getAttribute yields null if the session holds no "localization" attribute. Whatever it
		// holds goes to getLocalizedValue with the fixed code 1, and the returned string becomes
		// form field 6.
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		String descriptionLanguage = ConnectorRegistry.getLocalizedValue((short) 1, localization);

		// Items are appended in the order 2, 3, 6, 5, 4, 8. For name "Login" with nothing else
		// given, the body starts
		// {"form":{"formItem":[{"id":2,"value":"Login","content":"Login"},{"id":3,"value":"","content":""}.
		// It goes on through field 6, then {"id":5,"value":10,...}, {"id":4,"value":20,...}, and
		// ends with field 8.
		FormBuilder form = new FormBuilder();
		form.addText(2, name);
		form.addText(3, description);
		form.addText(6, descriptionLanguage);
		form.addNumber(5, status);
		form.addNumber(4, priority);
		// Field 8 always carries value 0 and the same parameters string, whatever the arguments
		// are.
		form.addNumberWithParameters(8, 0, "0;0;0;0");

		// The form JSON is not passed as a plain argument. It is combined with the MCP request
		// through wrapRequestBody before it reaches createRequirement.
		String result = BugFilterBuilder.createRequirement(session, McpJsonUtils.wrapRequestBody(httpRequest, form.build()), parentFolderId);
		return McpJsonUtils.toolResult(result);
	}

	/**
	 * The tool description says the list sent replaces the full linked set. This handler only
	 * forwards the list; the replacing happens in BugFilterBuilder.linkSuts.
	 */
	private static JSONObject linkRequirementToSuts(HttpSession session, HttpServletRequest httpRequest, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String sutIds = McpJsonUtils.getString(args, "sutIds");
		// Unlike requirementId, an empty sutIds passes this check. That is how the empty list the
		// schema offers for unlinking everything gets through.
		if (sutIds == null) {
			return McpJsonUtils.errorResult("Missing required argument: sutIds");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		// parseIdList splits the comma-separated string, and bugIdsToJson turns the result into
		// the request body. The same two helpers build the body for specifications and tests.
		String body = McpJsonUtils.bugIdsToJson(McpJsonUtils.parseIdList(sutIds));
		String result = BugFilterBuilder.linkSuts(session, McpJsonUtils.wrapRequestBody(httpRequest, body), connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	private static JSONObject linkRequirementToSpecifications(HttpSession session, HttpServletRequest httpRequest, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String specificationIds = McpJsonUtils.getString(args, "specificationIds");
		// Null-only check, as for sutIds: an empty string is accepted and forwarded.
		if (specificationIds == null) {
			return McpJsonUtils.errorResult("Missing required argument: specificationIds");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String body = McpJsonUtils.bugIdsToJson(McpJsonUtils.parseIdList(specificationIds));
		String result = BugFilterBuilder.linkSpecifications(session, McpJsonUtils.wrapRequestBody(httpRequest, body), connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}

	private static JSONObject linkRequirementToTests(HttpSession session, HttpServletRequest httpRequest, JSONObject args) {
		String requirementId = McpJsonUtils.getString(args, "requirementId");
		if ((requirementId == null) || requirementId.isEmpty()) {
			return McpJsonUtils.errorResult("Missing required argument: requirementId");
		}
		String testIds = McpJsonUtils.getString(args, "testIds");
		// Null-only check, as for sutIds: an empty string is accepted and forwarded.
		if (testIds == null) {
			return McpJsonUtils.errorResult("Missing required argument: testIds");
		}
		String connectorIndex = McpJsonUtils.getString(args, "connectorIndex");
		String body = McpJsonUtils.bugIdsToJson(McpJsonUtils.parseIdList(testIds));
		String result = BugFilterBuilder.linkTests(session, McpJsonUtils.wrapRequestBody(httpRequest, body), connectorIndex, requirementId);
		return McpJsonUtils.toolResult(result);
	}
}
