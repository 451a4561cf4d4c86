/*
 * Builds the JSON text of API responses by string concatenation and validates request parameters,
 * where each check returns null when the value is acceptable or a finished "bad-request" or
 * "forbidden" response to send back. A second group parses JSON bodies with org.json, mostly a
 * "form" object whose "formItem" array holds items keyed by an "id", to pull out single fields,
 * whole name/value tables, or items placed after tab marker items. Every method is static and the
 * class has no fields, so nothing is shared between calls except the rights checks, which read two
 * Vector attributes from the HTTP session. A negative int result becomes "failure" and zero or
 * more becomes "success". Most parsing helpers catch exceptions and return null, -1, false or an
 * empty table instead of throwing.
 */
package com.zenrano.xapiserver;

import acme.ChangeLogFormatter;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
	
	/**
	 * Code 1 goes through resultWithMessage, producing {"result":"success","message":"success"}.
	 */
	public static String successResponse() {
		return resultWithMessage(1, "success");
	}
	
	public static String successResponse(String message) {
		return resultWithMessage(1, message);
	}

	/**
	 * Code -1 takes the failure branch of resultWithMessage, so the output also carries
	 * "error":-1.
	 */
	public static String errorResponse() {
		return resultWithMessage(-1, "error");
	}
	
	public static String errorResponse(String message) {
		return resultWithMessage(-1, message);
	}
	
	/**
	 * The message is inserted verbatim between quotes, so callers must pass text that needs no
	 * JSON escaping; the same holds for the other builders that take a raw message.
	 */
	public static String badRequest(String message) {
		return "{\"result\":\"bad-request\",\"message\":\""+message+"\"}";
	}
	
	/**
	 * Fixed text, so it needs no escaping.
	 */
	public static String forbidden() {
		return "{\"result\":\"forbidden\",\"message\":\"The operation was forbidden!\"}";
	}
	
	public static String forbidden(String message) {
		return "{\"result\":\"forbidden\",\"message\":\""+message+"\"}";
	}
	
	/**
	 * Uses the distinct result "no-content", which isSuccess treats as not successful and
	 * isFailure as not a failure.
	 */
	public static String noContent(String message) {
		return "{\"result\":\"no-content\",\"message\":\""+message+"\"}";
	}
	
	public static String crash() {
		return "{\"result\":\"crash\",\"message\":\"crash\"}";
	}
	
	public static String crash(String message) {
		return "{\"result\":\"crash\",\"message\":\""+message+"\"}";
	}
	
	/**
	 * A repeated request is reported as no-content rather than failure, with the ID appended to
	 * the message.
	 */
	public static String duplicateRequest(String requestId) {
		return noContent("Ignored duplicate request with ID: "+requestId);
	}
	
	/**
	 * The object has only "longTaskId" and no "result" key, which is what hasLongTaskId and
	 * hasResult tell apart.
	 */
	public static String longTaskResponse(String longTaskId) {
		return "{\"longTaskId\":\""+longTaskId+"\"}";
	}
	
	/**
	 * The JSONObject constructor sits outside the try, so a body that is not JSON throws; only a
	 * missing or unreadable key is caught, leaving value null and the result false.
	 */
	public static boolean hasLongTaskId(String jsonBody) {
		JSONObject json = new JSONObject(jsonBody);
		String value = null;
		try {value = json.getString("longTaskId");} catch (JSONException e) {}
		return value != null;
	}
	
	/**
	 * Returns null rather than throwing when the key is absent, but still throws on a body that is
	 * not JSON.
	 */
	public static String getLongTaskId(String jsonBody) {		
		JSONObject json = new JSONObject(jsonBody);
		String value = null;
		try {
			value = json.getString("longTaskId");
		} catch (JSONException e) {
			return null;
		}
		return value;
	}
	
	/**
	 * Same pattern as hasLongTaskId, applied to the "result" key.
	 */
	public static boolean hasResult(String jsonBody) {
		JSONObject json = new JSONObject(jsonBody);
		String value = null;
		try {value = json.getString("result");} catch (JSONException e) {}
		return value != null;
	}
	
	/**
	 * Unlike the has* helpers, this throws when the body has no "result" key. Only the exact text
	 * "success" counts, so "bad-request", "forbidden" and "crash" all read as not successful.
	 */
	public static boolean isSuccess(String xqbBody) {
		return new JSONObject(xqbBody).getString("result").equals("success");
	}

	/**
	 * True for every result other than "success", including "no-content" and "crash"; throws in
	 * the same cases as isSuccess.
	 */
	public static boolean isNotSuccess(String xqbBody) {
		return !isSuccess(xqbBody);
	}
	
	/**
	 * Only the exact text "failure" matches, so "bad-request" or "crash" bodies return false here
	 * and also false from isSuccess.
	 */
	public static boolean isFailure(String xqbBody) {
		return new JSONObject(xqbBody).getString("result").equals("failure");
	}

	
	/**
	 * The constructor is inside the try, so text that is not JSON returns false. getJSONObject
	 * throws when "form" is missing or not an object, which also ends in false.
	 */
	public static boolean hasForm(String body) {
		JSONObject json;
		try {
			json = new JSONObject(body);
			if (json == null || json.getJSONObject("form") == null) return false;
		} catch (JSONException e) {return false;}
		return true;
	}


	/**
	 * On success the returned number itself is not written out. Example: -3 gives
	 * {"result":"failure","message":"Operation failed!","error":-3}, and 5 gives a success with an
	 * empty message.
	 */
	public static String resultResponse(int returned) {
		if (returned < 0) return resultWithMessage(returned, "Operation failed!");
		return resultWithMessage(returned, "");
	}

	/**
	 * Zero counts as success. The message passes through CTextUtils.escapeJsonValue before it is
	 * quoted; the numeric code appears only in the failure form, as "error".
	 */
	public static String resultWithMessage(int returned, String message) {
		if (returned < 0) return "{\"result\":\"failure\",\"message\":\""+CTextUtils.escapeJsonValue(message)+"\",\"error\":"+returned+"}";
		return "{\"result\":\"success\",\"message\":\""+CTextUtils.escapeJsonValue(message)+"\"}";
	}
	
	/**
	 * Same split as resultWithMessage. Title and content are also escaped, and on failure the
	 * error code sits between message and title.
	 */
	public static String resultWithTitleContent(int returned, String message, String title, String content) {
		if (returned < 0) return "{\"result\":\"failure\",\"message\":\""+CTextUtils.escapeJsonValue(message)+"\",\"error\":"+returned+",\"title\":\""+CTextUtils.escapeJsonValue(title)+"\",\"content\":\""+CTextUtils.escapeJsonValue(content)+"\"}";
		return "{\"result\":\"success\",\"message\":\""+CTextUtils.escapeJsonValue(message)+"\",\"title\":\""+CTextUtils.escapeJsonValue(title)+"\",\"content\":\""+CTextUtils.escapeJsonValue(content)+"\"}";
	}

	/**
	 * The number is written unquoted under the key idName, and idName is not escaped. A failure
	 * has no "error" key; the code is only inside the message text, for example "returned=-2".
	 */
	public static String resultWithIdField(int returned, String idName) {
		if (returned < 0) return "{\"result\":\"failure\",\"message\":\"returned="+returned+"\"}";
		return "{\"result\":\"success\",\""+idName+"\":"+returned+"}";
	}

	/**
	 * The value is concatenated unquoted, so the caller must pass JSON text. Example: (7, "id",
	 * "\"x\"", "content") gives {"result":"success","id":7,"content":"x"}.
	 */
	public static String resultWithFieldAndValue(int returned, String fieldName, String value, String valueName) {
		if (returned < 0) return "{\"result\":\"failure\",\"message\":\"returned="+returned+"\"}";
		return "{\"result\":\"success\",\""+fieldName+"\":"+returned+",\""+valueName+"\":"+value+"}";
	}
	
	/**
	 * Same success/failure split as resultWithIdField, for a short.
	 */
	public static String shortResult(short returned, String name) {
		if (returned < 0) return "{\"result\":\"failure\",\"message\":\"returned="+returned+"\"}";
		return "{\"result\":\"success\",\""+name+"\":"+returned+"}";
	}

	/**
	 * Same split for a long; the 0l literal keeps the comparison in long arithmetic.
	 */
	public static String longResult(long returned, String name) {
		if (returned < 0l) return "{\"result\":\"failure\",\"message\":\"returned="+returned+"\"}";
		return "{\"result\":\"success\",\""+name+"\":"+returned+"}";
	}

	/**
	 * No failure branch: the value is escaped and quoted, while the key name is inserted as given.
	 */
	public static String stringResult(String value, String name) {
		return "{\"result\":\"success\",\""+name+"\":\""+CTextUtils.escapeJsonValue(value)+"\"}";
	}
	
	/**
	 * String concatenation writes the JSON literals true or false unquoted.
	 */
	public static String booleanResult(boolean value, String name) {
		return "{\"result\":\"success\",\""+name+"\":"+value+"}";
	}

	/**
	 * Negative ids take the failure form of resultWithIdField.
	 */
	public static String idResult(int id)  {
		return resultWithIdField(id, "id");
	}

	/**
	 * The content goes through resultWithFieldAndValue unquoted, so it must already be valid JSON
	 * text.
	 */
	public static String contentResult(int returned, String content)  {
		return resultWithFieldAndValue(returned, "id", content, "content");
	}

	/**
	 * A null vector gives a failure, but an empty one gives "ids":[]. Each element is cast to
	 * Integer, so any other element type throws ClassCastException. Example: [3,5] gives
	 * {"result":"success","ids":[3,5]}.
	 */
	public static String idsResult(Vector ids) {
		if (ids == null) return "{\"result\":\"failure\",\"message\":\"null id\"}";

		StringBuffer buff = new StringBuffer();
		buff.append("{\"result\":\"success\",\"ids\":[");
		if (ids.size() > 0) for (int i=0; i<ids.size(); i++)  {
			buff.append(((Integer)ids.get(i)).intValue());
			// A comma follows every element except the last, so there is never a trailing comma.
			if (i != (ids.size()-1)) buff.append(",");
		}
		buff.append("]}");

		return buff.toString();

	}
	
	/**
	 * Bare JSON array without the result envelope; null becomes "[]", the same output as an empty
	 * vector.
	 */
	public static String idArray(Vector ids) {
		if (ids == null) return "[]";

		StringBuffer buff = new StringBuffer();
		buff.append("[");
		if (ids.size() > 0) for (int i=0; i<ids.size(); i++)  {
			buff.append(""+((Integer)ids.get(i)).intValue());
			if (i != (ids.size()-1)) buff.append(",");
		}
		buff.append("]");

		return buff.toString();
	}

	/**
	 * Each element is cast to String, escaped and quoted. Example: [a, b"c] gives ["a","b\"c"],
	 * assuming escapeJsonValue escapes the quote.
	 */
	public static String stringArray(Vector values) {
		if (values == null) return "[]";

		StringBuffer buff = new StringBuffer();
		buff.append("[");
		if (values.size() > 0) for (int i=0; i<values.size(); i++)  {
			buff.append("\""+CTextUtils.escapeJsonValue((String)values.get(i))+"\"");
			if (i != (values.size()-1)) buff.append(",");
		}
		buff.append("]");

		return buff.toString();
	}

	/**
	 * A treeType of -1 means no "targetTreeType" key, because the full overload writes it only
	 * when treeType is above zero.
	 */
	public static String importSummary(int imported, int notImported, int updated, int updateFailed) {
		return importSummary(imported, notImported, updated, updateFailed, null, null, (short) -1);
	}

	public static String importSummary(int imported, int notImported, int updated, int updateFailed, short treeType) {
		return importSummary(imported, notImported, updated, updateFailed, null, null, treeType);
	}

	public static String importSummary(int imported, int notImported, int updated, int updateFailed, Vector filesNotImported, Vector filesImportedWithErrors) {
		return importSummary(imported, notImported, updated, updateFailed, filesNotImported, filesImportedWithErrors, (short) -1);
	}

	/**
	 * Each optional fragment ends with a comma so it can sit directly before the fixed counters.
	 * The file vectors are written through Vector.toString inside quotes, so they arrive as one
	 * string such as "[a.xml, b.xml]" rather than as a JSON array. All four counters are quoted as
	 * strings.
	 */
	public static String importSummary(int imported, int notImported, int updated, int updateFailed, Vector filesNotImported, Vector filesImportedWithErrors, short treeType) {
		String filesOut = "";
		if (filesNotImported != null && filesNotImported.size() > 0) {
			filesOut = "\"filesNotImported\":\""+filesNotImported+"\",";
		}

		String filesErrorOut = "";
		if (filesImportedWithErrors != null && filesImportedWithErrors.size() > 0) {
			filesErrorOut = "\"filesImportedWithErrors\":\""+filesImportedWithErrors+"\",";
		}
		
		String treeOut = "";
		// Zero is treated like the -1 default and leaves the key out.
		if (treeType > 0) treeOut = "\"targetTreeType\":\""+treeType+"\",";

		// Failure if anything failed to insert or update. Example: (5, 0, 2, 1) is reported as
		// "failure" because updateFailed is 1, even though 7 operations succeeded.
		return (notImported <= 0 && updateFailed <= 0)
			? "{\"result\":\"success\","+filesOut+filesErrorOut+treeOut+"\"nbInsertSuccess\":\""+imported+"\",\"nbInsertFailure\":\""+notImported+"\",\"nbUpdateSuccess\":\""+updated+"\",\"nbUpdateFailure\":\""+updateFailed+"\"}"
			: "{\"result\":\"failure\","+filesOut+filesErrorOut+treeOut+"\"nbInsertSuccess\":\""+imported+"\",\"nbInsertFailure\":\""+notImported+"\",\"nbUpdateSuccess\":\""+updated+"\",\"nbUpdateFailure\":\""+updateFailed+"\"}";
	}

	/**
	 * Renders the given list of error messages as a JSON property
	 * {@code ,"errors":["msg1","msg2"]} (leading comma included), or an empty
	 * string if there are no errors. Appended to the scoreSummary,
	 * generationSummary and testGenerationSummary formats.
	 */
	private static String errorsJson(Vector errors) {
		if (errors == null || errors.isEmpty()) return "";
		JSONArray arr = new JSONArray();
		// JSONArray.toString quotes and escapes each message. Elements are taken as String, so a
		// vector holding other types throws ClassCastException.
		for (String e : (Vector<String>) errors) arr.put(e);
		return ",\"errors\":" + arr.toString();
	}

	/**
	 * Passing null errors makes errorsJson return "", so no "errors" key appears.
	 */
	public static String scoreSummary(int excellent, int good, int acceptable, int poor, int notScored, Vector notScoredIds) {
		return scoreSummary(excellent, good, acceptable, poor, notScored, notScoredIds, null);
	}

	public static String scoreSummary(int excellent, int good, int acceptable, int poor, int notScored, Vector notScoredIds, Vector errors) {
		// notScoredIds is written through Vector.toString, for example [4, 9], which is a valid
		// JSON array for numbers; a null vector is written as the JSON literal null. The errors
		// fragment brings its own leading comma, so it must stay last.
		return "{\"result\":\"success\", \"nbExcellent\":"+excellent+",\"nbGood\":"+good+",\"nbAcceptable\":"+acceptable+",\"nbPoor\":"+poor+",\"nbNotScored\":"+notScored+",\"notScored\":"+notScoredIds+errorsJson(errors)+"}";
	}

	/**
	 * Delegates with null errors, so the output has no "errors" key.
	 */
	public static String generationSummary(int nbGenerated, int nbNotGenerated, Vector notGeneratedFromIds, int destFolderId) {
		return generationSummary(nbGenerated, nbNotGenerated, notGeneratedFromIds, destFolderId, null);
	}

	public static String generationSummary(int nbGenerated, int nbNotGenerated, Vector notGeneratedFromIds, int destFolderId, Vector errors) {
		// Same layout as scoreSummary: a Vector.toString list followed by the optional errors
		// fragment.
		return "{\"result\":\"success\", \"destFolderId\":"+destFolderId+",\"nbGenerated\":"+nbGenerated+",\"nbNotGenerated\":"+nbNotGenerated+",\"notGeneratedFrom\":"+ notGeneratedFromIds + errorsJson(errors)+"}";
	}

	/**
	 * Delegates with null errors.
	 */
	public static String testGenerationSummary(int nbTestGenerated, int nbTestcaseGenerated, int nbTestNotGenerated, int nbTestcaseNotGenerated, Vector notGeneratedFromIds, int destFolderId) {
		return testGenerationSummary(nbTestGenerated, nbTestcaseGenerated, nbTestNotGenerated, nbTestcaseNotGenerated, notGeneratedFromIds, destFolderId, null);
	}

	public static String testGenerationSummary(int nbTestGenerated, int nbTestcaseGenerated, int nbTestNotGenerated, int nbTestcaseNotGenerated, Vector notGeneratedFromIds, int destFolderId, Vector errors) {
		// Always reports success, even when nbTestNotGenerated or nbTestcaseNotGenerated is above
		// zero; callers read the counters to see partial results.
		return "{\"result\":\"success\", \"destFolderId\":"+destFolderId+",\"nbTestGenerated\":"+nbTestGenerated+",\"nbTestcaseGenerated\":"+nbTestcaseGenerated+",\"nbTestNotGenerated\":"+nbTestNotGenerated+",\"nbTestcaseNotGenerated\":"+nbTestcaseNotGenerated+",\"notGeneratedFrom\":"+ notGeneratedFromIds + errorsJson(errors)+"}";
	}

	/**
	 * The type is written as a number; title and content are escaped.
	 */
	public static String typedTitleContent(short type, String title, String content) {
		return "{\"result\":\"success\",\"type\":"+type+",\"title\":\""+CTextUtils.escapeJsonValue(title)+"\",\"content\":\""+CTextUtils.escapeJsonValue(content)+"\"}";
	}

	/**
	 * Adds an escaped "searchableId" string to the typedTitleContent layout.
	 */
	public static String typedSearchable(short type, String title, String content, String searchable) {
		return "{\"result\":\"success\",\"type\":"+type+",\"title\":\""+CTextUtils.escapeJsonValue(title)+"\",\"content\":\""+CTextUtils.escapeJsonValue(content)+"\",\"searchableId\":\""+CTextUtils.escapeJsonValue(searchable)+"\"}";
	}

	/**
	 * Gives "-" instead of throwing when there is no session.
	 */
	public static String sessionId(HttpSession session) {
		return session != null ? session.getId() : "-";
	}
	
	/**
	 * The validation convention: null means the value is accepted, otherwise the returned text is
	 * the response to send. The parsed number is discarded. Example: "40000" is outside the short
	 * range of -32768..32767 and is rejected.
	 */
	public static String checkShort(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		try {
			Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" must be a short");
		}
		return null;
	}

	/**
	 * Same convention as checkShort, over the int range.
	 */
	public static String checkInteger(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" must be an integer");
		}
		return null;
	}
	
	/**
	 * Same convention over the long range.
	 */
	public static String checkLong(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		try {
			Long.parseLong(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" must be a long");
		}
		return null;
	}

	/**
	 * Only null is rejected; an empty string passes.
	 */
	public static String checkNotNull(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		return null;
	}
	
	/**
	 * String.length counts UTF-16 chars. A value whose length equals maxLength is accepted; only
	 * longer values fail.
	 */
	public static String checkMaxLength(String name, String value, int maxLength) {
		if (value == null) return badRequest(name+" must be not-null!");
		if (value.length() > maxLength) return badRequest(name+" length must be <" + maxLength + "!");
		return null;
	}
	
	/**
	 * Boolean.parseBoolean never throws, so the explicit case-insensitive comparison raises
	 * NumberFormatException to reuse the catch branch. "TRUE" passes; "yes" or "1" are rejected.
	 */
	public static String checkBoolean(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		try {
			Boolean.parseBoolean(value);
			if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			return badRequest(name+" must be a boolean ('true' or 'false')");
		}
		return null;
	}

	/**
	 * The length test runs first, so "2020-1-31" fails on length before any parsing. Otherwise
	 * CCalendarUtils.stringToCalendar returning null marks the value as unparseable.
	 */
	public static String checkDate(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		if (value.length() != 10) return badRequest(name+" length must be 10 (input must be of the form '2020-12-31')!");
		if (CCalendarUtils.stringToCalendar(value) == null) {
			return badRequest(name+" is provided in an incorrect format. It should be similar to '2020-12-31'");
		}
		return null;
	}

	/**
	 * Returns null in every case, so any value, null included, is accepted.
	 */
	public static String checkOptional(String name, String value) {
		// optional parameter: accepted as is when present
		if (value == null) return null;
		return null;
	}
	
	/**
	 * Only 19 or 23 characters reach the parser; any other length is rejected with the length
	 * message.
	 */
	public static String checkDateTime(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		if (value.length() != 19 && value.length() != 23) return badRequest(name+" length must be "
				+ "19 or 23 (input must be of the form '2020-12-31 23:59:59' or '2020-12-31 23:59:59:001')!");
		if (CCalendarUtils.stringToCalendar(value) == null) {
			return badRequest(name+" is provided in an incorrect format. It should be similar to '23:59:59'");
		}
		return null;
	}
	
	/**
	 * A null value is accepted, unlike most checks here. Otherwise only 1, 2 or 3 pass; "0" parses
	 * as a short but is rejected by the range test.
	 */
	public static String checkDuplicatePolicy(String name, String value) {
		if (value == null) return null;
		short p = 0;
		try {
			p = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" must be a short");
		}
		if (p != 3 && p != 1 && p != 2)
			return badRequest(name+" must be one of 1=UPDATE, 2=SKIP or 3=RENAME");	
		return null;
	}
	
	/**
	 * The session must be non-null and hold both attributes, otherwise this throws
	 * NullPointerException. contains autoboxes the int to Integer, so the vectors must hold
	 * Integer values. A 0 in the modules list passes any action.
	 */
	public static boolean hasRight(HttpSession session, int action) {
		Vector r_mod = (Vector)session.getAttribute("user_rights_modules");
		Vector r_action = (Vector)session.getAttribute("user_rights_actions");

		return r_mod.contains(action) || r_action.contains(action) || r_mod.contains(0); // 0 grants all modules
	}
	
	/**
	 * Returns null when allowed, matching the convention of the check* methods.
	 */
	public static String checkRight(HttpSession session, int action) {
		if (hasRight(session, action)) return null;
		return forbidden("Action " + action + " not authorized for this user");
	}
	
	/**
	 * Both actions must be allowed. A single message names both even when only one of them is
	 * missing.
	 */
	public static String checkRights(HttpSession session, int action1, int action2) {
		if (hasRight(session, action1) && hasRight(session, action2)) return null;
		return forbidden("Actions " + action1 + " AND " + action2 + " not authorized for this user");
	}

	
	/**
	 * Exact, case-sensitive match against eight names; each call also logs the value to standard
	 * error.
	 */
	public static String checkCustomFieldType(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		System.err.println("- - - - custom field: " + value);
		 if (value.equals("boolean") || value.equals("integer") || value.equals("string")
		|| value.equals("string_choice") || value.equals("html")
		|| value.equals("user") || value.equals("usergroup")
		|| value.equals("date")) return null;
		 else return badRequest(name+" must be a valid type ('boolean', 'integer', 'string', 'string_choice', 'html', 'user', 'usergroup' or 'date')");
	}
	
	/**
	 * Short.parseShort(null) throws NumberFormatException, so a null value is rejected too.
	 * Validity comes from ChangeLogFormatter.getNodeTypeName: a number is rejected when that name
	 * equals "unknown", compared without case.
	 */
	public static String checkNodeType(String name, String value) {
		int  type = -1;
		try {
			type = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" is not a valid node type!");
		}

		if (ChangeLogFormatter.getNodeTypeName((short)type).equalsIgnoreCase("unknown")) 
			return badRequest(name+" is not a valid node type!");
		else
			return null;
	}
	
	/**
	 * Only 1, 2 or 3 pass.
	 */
	public static String checkStatementType(String name, String value) {
		int  type = -1;
		try {
			type = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" is not a valid statement type!");
		}

		if (type >= 1 && type <= 3) 
			return null;
		else
			return badRequest(name+" is not a valid statement type!");
	}
	
	/**
	 * Any short from 0 to 99 inclusive passes; negative numbers and 100 are rejected.
	 */
	public static String checkTreeType(String name, String value) {
		int  type = -1;
		try {
			type = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" is not a valid tree type!");
		}

		if (type >= 0 && type <= 99) return null;
		else return badRequest(name+" is not a valid tree type!");
	}
	
	/**
	 * Only "boolean", "string" or "integer", case-sensitive; each call also logs the value to
	 * standard error.
	 */
	public static String checkAttributeType(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		System.err.println("- - - - attribute type: " + value);
		 if (value.equals("boolean") || value.equals("string") || value.equals("integer")) return null;
		 else return badRequest(name+" must be a valid type ('boolean', 'integer' or 'string')");
	}
	
	/**
	 * Same three accepted names and logging as checkAttributeType.
	 */
	public static String checkParameterType(String name, String value) {
		if (value == null) return badRequest(name+" must be not-null!");
		System.err.println("- - - - parameter type: " + value);
		 if (value.equals("boolean") || value.equals("string") || value.equals("integer")) return null;
		 else return badRequest(name+" must be a valid type ('boolean', 'integer' or 'string')");
	}
	
	/**
	 * Accepted codes are 1 to 10, 20 to 25, 30 and 40. Example: 11 and 26 parse as shorts but fall
	 * outside the list and are rejected.
	 */
	public static String checkImportType(String name, String value) {
		int  type = -1;
		try {
			type = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" is not a valid import type!");
		}

		if (type == 1
		|| type == 2 
		|| type == 3
		|| type == 4
		|| type == 5
		|| type == 6
		|| type == 7
		|| type == 8
		|| type == 9
		|| type == 10
		|| type == 20
		|| type == 21
		|| type == 22
		|| type == 23
		|| type == 24
		|| type == 25
		|| type == 30
		|| type == 40) {
			return null;
		} else return badRequest(name+" is not a valid import type!");
		
	}
	/**
	 * Accepts 0, 1 or 2.
	 */
	public static String checkPickType(String name, String value) {
		int  type = -1;
		try {
			type = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" is not a valid import type!");
		}

		if (type == 0
		|| type == 2
		|| type == 1) {
			return null;
		} else return badRequest(name+" is not a valid pick type!");
		
	}
	
	/**
	 * Accepts 1 or 2.
	 */
	public static String checkImportFormat(String name, String value) {
		int  format = -1;
		try {
			format = Short.parseShort(value);
		} catch (NumberFormatException e) {
			return badRequest(name+" is not a valid import format!");
		}

		if (format == 1
		|| format == 2) {
			return null;
		} else return badRequest(name+" is not a valid import format!");
		
	}
	
	/**
	 * Passes false for empty, so an empty list is rejected.
	 */
	public static String checkIntegerList(String name, Vector v) {
		return checkIntegerList(name, v, false);
	}
	
	/**
	 * With empty set to true, an empty list passes. Elements are taken as String, so a vector of
	 * Integer objects throws ClassCastException. The loop returns at the first element that is not
	 * an int.
	 */
	public static String checkIntegerList(String name, Vector v, boolean empty) {
		if (v == null) return badRequest(name+" must be not-null!");
		if (v.size() == 0 && empty == false) return badRequest(name+" list not formatted correctly!");
		for (String s : (Vector<String>)v) {
			try {
				Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return badRequest(name+" must contain only integers");
			}
		}
		return null;
	}
	
	/**
	 * Rejects an empty list.
	 */
	public static String checkNonEmptyList(String name, Vector v) {
		return checkNonEmptyList(name, v, false);
	}
	
	/**
	 * Only presence and size are checked; the elements themselves are not examined.
	 */
	public static String checkNonEmptyList(String name, Vector v, boolean empty) {
		if (v == null) return badRequest(name+" must be not-null!");
		if (v.size() == 0 && empty == false) return badRequest(name+" list not formatted correctly!");
		return null;
	}
	
	public static String checkStringListMaxLength(String name, Vector v, int maxLength) {
		return checkStringListMaxLength(name, v, maxLength, false);
	}
	
	/**
	 * Rejects at the first element longer than maxLength; an element of exactly maxLength passes.
	 */
	public static String checkStringListMaxLength(String name, Vector v, int maxLength, boolean empty) {
		if (v == null) return badRequest(name+" must be not-null!");
		if (v.size() == 0 && empty == false) return badRequest(name+" list not formatted correctly!");
		for (String s : (Vector<String>)v) {
			if (s.length() > maxLength) return badRequest(name+" length must be <" + maxLength + "!");
		}
		return null;
	}
	
	/**
	 * An empty list is always rejected here, since there is no empty flag. On the first bad
	 * element the single-value check runs a second time to get its message, so that value is
	 * logged twice.
	 */
	public static String checkCustomFieldTypes(String name, Vector v) {
		if (v == null) return badRequest(name+" must be not-null!");
		if (v.size() == 0) return badRequest(name+" list not formatted correctly!");
		for (String s : (Vector<String>)v) {
			if (checkCustomFieldType(name, s) != null) return checkCustomFieldType(name, s);
		}
		return null;
	}
	
	/**
	 * Same structure as checkCustomFieldTypes, with the three attribute types.
	 */
	public static String checkAttributeTypes(String name, Vector v) {
		if (v == null) return badRequest(name+" must be not-null!");
		if (v.size() == 0) return badRequest(name+" list not formatted correctly!");
		for (String s : (Vector<String>)v) {
			if (checkAttributeType(name, s) != null) return checkAttributeType(name, s);
		}
		return null;
	}
	
	/**
	 * Same structure again, with the three parameter types.
	 */
	public static String checkParameterTypes(String name, Vector v) {
		if (v == null) return badRequest(name+" must be not-null!");
		if (v.size() == 0) return badRequest(name+" list not formatted correctly!");
		for (String s : (Vector<String>)v) {
			if (checkParameterType(name, s) != null) return checkParameterType(name, s);
		}
		return null;
	}
	
	/**
	 * The ids are checked before the types, so when both are wrong the ids error is reported. The
	 * size comparison runs last, so both vectors are known to be non-null by then.
	 */
	public static String checkIdsAndTypes(String name, Vector ids, Vector types) {
		String result;
		if ((result = checkIntegerList(name, ids)) != null) return result;
		if ((result = checkIntegerList(name, types)) != null) return result;
		if (types.size() != ids.size()) return badRequest(name+" list not formatted correctly (number of ids and types are different)!");
		return null;
	}
	
	/**
	 * Names need only be a non-empty list of any content, with the same count as the ids.
	 */
	public static String checkIdsAndNames(String name, Vector ids, Vector names) {
		String result;
		if ((result = checkIntegerList(name, ids)) != null) return result;
		if ((result = checkNonEmptyList(name, names)) != null) return result;
		if (ids.size() != names.size()) return badRequest(name+" list not formatted correctly (number of ids and names are different)!");
		return null;
	}
	
	/**
	 * Like checkIdsAndNames, but each name is also limited to maxLength.
	 */
	public static String checkIdsAndNamesMaxLength(String name, Vector ids, Vector names, int maxLength) {
		String result;
		if ((result = checkIntegerList(name, ids)) != null) return result;
		if ((result = checkStringListMaxLength(name, names, maxLength)) != null) return result;
		if (ids.size() != names.size()) return badRequest(name+" list not formatted correctly (number of ids and names are different)!");
		return null;
	}

	/**
	 * The ids come first, then each type against the eight custom field names, then the counts
	 * must match.
	 */
	public static String checkIdsAndCustomFieldTypes(String name, Vector ids, Vector types) {
		String result;
		if ((result = checkIntegerList(name, ids)) != null) return result;
		if ((result = checkCustomFieldTypes(name, types)) != null) return result;
		if (ids.size() != types.size()) return badRequest(name+" list not formatted correctly (number of ids and names are different)!");
		return null;
	}
	
	/**
	 * Same order with the three attribute types.
	 */
	public static String checkIdsAndAttributeTypes(String name, Vector ids, Vector types) {
		String result;
		if ((result = checkIntegerList(name, ids)) != null) return result;
		if ((result = checkAttributeTypes(name, types)) != null) return result;
		if (ids.size() != types.size()) return badRequest(name+" list not formatted correctly (number of ids and names are different)!");
		return null;
	}
	
	/**
	 * Same order with the three parameter types.
	 */
	public static String checkIdsAndParameterTypes(String name, Vector ids, Vector types) {
		String result;
		if ((result = checkIntegerList(name, ids)) != null) return result;
		if ((result = checkParameterTypes(name, types)) != null) return result;
		if (ids.size() != types.size()) return badRequest(name+" list not formatted correctly (number of ids and names are different)!");
		return null;
	}

	/**
	 * ret starts as an errorResponse JSON, so a read failure returns that failure text instead of
	 * null; callers must check the content, not test for null. The bytes are collected in 1 KB
	 * chunks and decoded once, after the loop, so a UTF-8 character split across two chunks still
	 * decodes correctly.
	 */
	public static String readBody(HttpServletRequest hreq) {
		String ret = errorResponse("Couldn't get the body of the request");
		ByteArrayOutputStream r = null;
		InputStream is = null;
		try {
			r = new ByteArrayOutputStream();
			is = hreq.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				// One "*" goes to standard output per chunk read, which shows progress on large
				// bodies.
				System.out.print("*");
				r.write(buffer, 0, count);
			}
			r.flush();
			ret = r.toString("UTF-8"); 
			r.close();            
			is.close();
		} catch (Exception e) {
			System.err.println("Exception getting body content!");
		    e.printStackTrace();
		} finally {
			// is is closed here only when r was created. Closing a ByteArrayOutputStream again has
			// no effect, so the repeat after a normal read does no harm.
			if (r != null) {
				try {
					r.close();
					if (is != null) is.close();
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
		return ret;
		
	}
	
	/**
	 * Reads the array under "object", the same key countListItems uses.
	 */
	public static JSONArray getObjectList(String response) {
		return getListArray(response, "object");
	}
	
	/**
	 * Expects a shape such as {"list":{"object":[...]}}. An empty array returns null, just like a
	 * missing key or text that is not JSON, so callers cannot tell these cases apart. getJSONArray
	 * throws when the key holds a single object, which also ends in null.
	 */
	public static JSONArray getListArray(String response, String type) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject list = json.getJSONObject("list");
				if (list != null) {
					JSONArray items = list.getJSONArray(type);
					if (items != null) {
						if (items.length() == 0) {System.err.println("Empty List"); return null;}
						return items;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("null");
		return null;
	}
	
	/**
	 * Returns 0 for a missing list, an empty list and unparseable text alike.
	 */
	public static int countListItems(String response) {
		JSONArray objects = ApiHelper.getListArray(response, "object");
		if (objects == null) return 0;
		return objects.length();
	}
	
	/**
	 * An absent or empty list gives an empty vector. getJSONObject and getInt are not wrapped in a
	 * try here, so an item without an integer "id" throws JSONException to the caller.
	 */
	public static Vector getListIds(String response) {
		Vector v =  new Vector();
		JSONArray items = getObjectList(response);
		if (items == null) return v;
		JSONObject item;
		int itemId;
		for (int i = 0; i < items.length(); i++) {
			item = items.getJSONObject(i);
			itemId = item.getInt("id");
			v.add(itemId);
		}
		return v;
	}
	
	/**
	 * Reads the "value" field of the item with the given id.
	 */
	public static int getFormIntValue(String response, int itemId) {
		return getFormIntField(response, itemId, "value");
	}
	
	/**
	 * Returns -1 when nothing matches, so a stored -1 cannot be told apart from "not found". If
	 * the matching item lacks the field, the inner catch only logs and the loop goes on to any
	 * later item with the same id.
	 */
	public static int getFormIntField(String response, int itemId, String name) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								id = item.getInt("id");
								if (id == itemId) return item.getInt(name);
							} catch (Exception e) {
								System.err.print("Error: No id on formItem!");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reads "value" as text through getFormStringField, which also accepts a single formItem
	 * object.
	 */
	public static String getFormStringValue(String response, int itemId) {
		return getFormStringField(response, itemId, "value");
	}

	/**
	 * Reads "content" as text, with the same single-object tolerance.
	 */
	public static String getFormStringContent(String response, int itemId) {
		return getFormStringField(response, itemId, "content");
	}
	
	/**
	 * Accepts formItem either as an array or as a single object. Because the result comes from
	 * getJsonString, a matching item without the field gives "" and null means no matching item.
	 */
	public static String getFormStringField(String response, int itemId, String name) {
		try {
			JSONObject json = new JSONObject(response);
			
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = null;
					int id;
					// Failure is swallowed so that items stays null and the single-object branch
					// below is tried instead.
					try {items = form.getJSONArray("formItem");} catch (Exception e) {}
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								id = item.getInt("id");
								if (id == itemId) return getJsonString(item, name);
							} catch (Exception e) {}
						}
					} else {
						// a single formItem is given as an object instead of an array
						JSONObject item = form.getJSONObject("formItem");
						try {
							id = item.getInt("id");
							if (id == itemId) return getJsonString(item, name);
						} catch (Exception e) {}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Find a tabbed form item by tab name and return one of its fields.
	 * @param response the form JSON
	 * @param tabName name of the tab
	 * @param itemId the formItem id to find in the tab
	 * @param name the attribute name
	 * @return String corresponding to the searched attribute, null if no such tab or item
	 */
	public static String getTabItemValue(String response, String tabName, int itemId, String name) {
		// The scan is linear over the flat item list. Tab markers are items whose type is "tab" or
		// "subtab"; items after the named marker belong to it until the next marker.
		int i = 0;
		boolean tabFound = false;
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						for (i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								if (tabFound == false) { // looking for the tab
									// Matching also accepts a subtab marker whose name equals
									// tabName.
									String type = item.getString("type");
									if (type != null && (type.equals("tab") || type.equals("subtab"))) {
										String tabname = item.getString("name");
										if (tabname != null && tabname.equals(tabName)) tabFound = true;
									}
								} else { // looking for the item
									// Type is read before id, so an item without "type" throws, is
									// logged, and is skipped in this phase as well.
									String type = item.getString("type");
									if (type != null && (type.equals("tab") || type.equals("subtab"))) {
										System.err.println("end of tab/subtab \"" + tabName + "\" reached! item " + itemId + " NOT FOUND!");
										// Breaking here leaves the method to return null, so an
										// item that sits under a later tab is never matched.
										break;
									}
									// The id is compared as text, with itemId rendered as a
									// decimal string.
									if (item.getString("id").equals("" + itemId)) return getJsonString(item, name);
								}
							} catch (Exception e) {System.err.println("no id on formItem: " + e.getMessage());}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Find an item in a connected subsubtab and return one of its fields.
	 * @param response the form JSON
	 * @param tabName name of the tab
	 * @param subtabName name of the subtab
	 * @param connectorIndex connectorIndex of the subsubtab
	 * @param itemId the formItem id to find in the subsubtab
	 * @param name the attribute name
	 * @return String corresponding to the searched attribute, null if no such subsubtab or item
	 */
	public static String getSubtabItemValue(String response, String tabName, String subtabName, int connectorIndex, int itemId, String name) {
		// Four phases run in order: find the tab by name, then the subtab by name, then the
		// subsubtab by connectorIndex, then the item. Each flag moves the scan to the next phase.
		int i = 0;
		boolean tabFound = false;
		boolean subtabFound = false;
		boolean subsubtabFound = false;
		try {
			JSONObject json = new JSONObject(response);
			
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						for (i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								if (tabFound == false) { 
									// looking for the tab
									String type = item.getString("type");
									if (type != null && (type.equals("tab"))) {
										String tabname = item.getString("name");
										if (tabname != null && tabname.equals(tabName)) tabFound = true;
									}
								} else if (tabFound && subtabFound == false) {
									// looking for the subtab
									String type = item.getString("type");
									// In this phase no marker stops the search, so a subtab with
									// the given name that sits under a later tab also matches.
									if (type != null && (type.equals("subtab"))) {
										String stabname = item.getString("name");
										if (stabname != null && stabname.equals(subtabName)) subtabFound = true;
									}
								} else if (tabFound && subtabFound && subsubtabFound == false) {
									// looking for the subsubtab
									String type = item.getString("type");
									if (type != null && (type.equals("subsubtab"))) {
										// connectorIndex is read as a string and compared
										// case-insensitively with the decimal text of the
										// argument.
										if (item.getString("connectorIndex").equalsIgnoreCase("" + connectorIndex)) {
											subsubtabFound = true;
										}
									} else if (type != null && (type.equals("tab") || type.equals("subtab"))) {
										System.err.println("end of tab/subtab/subsubtab \"" + tabName + "\" reached!");
										break;
									}
									
								} else if (tabFound && subtabFound && subsubtabFound) {
									// looking for the item
									String type = item.getString("type");
									// Any tab-level marker, including the next subsubtab, ends the
									// item's section.
									if (type != null && (type.equals("tab") || type.equals("subtab") || type.equals("subsubtab"))) {
										System.err.println("end of tab/subtab/subsubtab \"" + tabName + "\" reached! item " + itemId + " NOT FOUND!");
										break;
									}
									if (item.getString("id").equals("" + itemId)) return getJsonString(item, name);
								}
							} catch (Exception e) {System.err.println("no id on formItem: " + e.getMessage());}
						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}



	
	/**
	 * 	Return one field of a named subtab.
	 *  ONLY WORKS FOR ITEMS THAT HAVE A UNIQUE NAME WITHIN THE FORM!
	 * @param response the form JSON
	 * @param tabName name of the tab
	 * @param subtabName name of the subtab
	 * @param name name of the field to return
	 * @return String with the value of the attribute of the named subtab, null if there is no such subtab
	 */
	public static String getSubtabNamedField(String response, String tabName, String subtabName, String name) {
		// Stops at the first subtab with the given name after the named tab and returns that
		// subtab item's own field. It uses getString directly, without the int and boolean
		// fallback of getJsonString.
		int i = 0;
		boolean tabFound = false;
		boolean subtabFound = false;
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						for (i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								if (tabFound == false) { // looking for the tab
									String type = item.getString("type");
									if (type != null && type.equals("tab")) {
										String tabname = item.getString("name");
										if (tabname != null && tabname.equals(tabName)) tabFound = true;
									}
								} else if (tabFound && subtabFound == false) { // looking for the subtab
									String type = item.getString("type");
									if (type != null && type.equals("subtab")) {
										String subtabname = item.getString("name");
										if (subtabname != null && subtabname.equals(subtabName)) {
											subtabFound = true;
											// A subtab without the field throws; the exception is
											// logged and the scan continues with later items.
											return item.getString(name);
										}
									}
								}
							} catch (Exception e) {System.err.println("- - - - - - - no id on formItem: " + e.getMessage());}
						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads "value" through getFormBooleanField.
	 */
	public static boolean hasFormBooleanValue(String response, int itemId) {
		return getFormBooleanField(response, itemId, "value");
	}
	
	/**
	 * A numeric field is true only when it equals 1; otherwise getBoolean is tried. If both fail,
	 * the inner catch skips the item. False is also returned when nothing matches, so "false" and
	 * "absent" look the same.
	 */
	public static boolean getFormBooleanField(String response, int itemId, String name) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								id = item.getInt("id");
								if (id == itemId) {
									try {
										int val = item.getInt(name);
										return val == 1;
									} catch (Exception e) {
										return item.getBoolean(name);
									}
								}
							} catch (Exception e) {}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads "content" through getFormField.
	 */
	public static String getFormContent(String response, int itemId) {
		return getFormField(response, itemId, "content");
	}
	
	/**
	 * Requires formItem to be an array, unlike getFormStringField. A matching item without the
	 * field yields ""; no match yields null and logs "null".
	 */
	public static String getFormField(String response, int itemId, String name) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								id = item.getInt("id");
								if (id == itemId) return getJsonString(item, name);
							} catch (Exception e) {}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("null");
		return null;
	}
	
	/**
	 * Reads "value" through getFormField2, which follows the same lookup steps as getFormField.
	 */
	public static String getFormValue(String response, int itemId) {
		return getFormField2(response, itemId, "value");
	}
	
	/**
	 * Same steps as getFormField: first item whose id matches, field read through getJsonString,
	 * null when none matches.
	 */
	public static String getFormField2(String response, int itemId, String name) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								id = item.getInt("id");
								if (id == itemId) return getJsonString(item, name);
							} catch (Exception e) {}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("null");
		return null;
	}
	
	/**
	 * Returns the "parameters" field of the matching item as text, or "" if that item has none.
	 */
	public static String getParameters(String response, int itemId) {
		
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							try {
								id = item.getInt("id");
								if (id == itemId) return getJsonString(item, "parameters");
							} catch (Exception e) {}
						}
					}
				} else return null;
			} else return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Top-level field as text. A missing field gives "", while text that is not JSON gives null.
	 */
	public static String getJsonField(String response, String fieldName) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) return getJsonString(json, fieldName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("null");
		return null;
	}
	
	/**
	 * Returns -1 for a missing field, a field that is not an int, or text that is not JSON.
	 */
	public static int getJsonInt(String response, String fieldName) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
					return json.getInt(fieldName);					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("null");
		return -1;
	}
	
	/**
	 * 1 means true and any other int false; a non-numeric field falls back to getBoolean, and any
	 * failure ends in false.
	 */
	public static boolean getJsonBoolean(String response, String fieldName) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				try {
					int val = json.getInt(fieldName);
					return val == 1;
				} catch (Exception e) {
					return json.getBoolean(fieldName);
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("null");
		return false;
	}
	
	/**
	 * Only items with id below 1000 are collected, keyed by name. A later item with the same name
	 * replaces the earlier one. The whole method returns null, not a partial table, when a numeric
	 * or boolean value cannot be read. An item without an integer id throws out to the outer
	 * catch, which returns whatever was gathered so far.
	 */
	public static Hashtable getFormValuesTable(String response) {
		Hashtable ht =  new Hashtable();
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) {}
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);
							id = item.getInt("id");
							System.out.print(id + ",");
							if (id < 1000) {
								String name = getJsonString(item, "name");
								String type = getJsonString(item, "type");
								// getJsonString gives "" for a missing name, so the key falls back
								// to "item" plus the id. Example: id 3 with no name becomes
								// "item3".
								if (name.equals("")) name = "item" + id;
								// A missing type is treated as string, so the value comes from the
								// "value" field.
								if (type.equals("")) {type = "string";
								}
								String value = "";
								// These types must hold an int "value"; one that cannot be read as
								// an int aborts the whole table with null.
								if (type.equals("integer") || type.equals("risk") || type.equals("slider") || type.equals("slider_status_generic") || type.equals("slider_string")) {
									try {
										value = "" + item.getInt("value");
									} catch (Exception e) {
										return null;
									}
								} else if (type.equals("boolean")) {
									try {
										value = "" +  item.getInt("value"); // 1 or 0
									} catch (Exception e) {
										try {
											value = item.getBoolean("value") ? "1" : "0";
										} catch (Exception e1) {
											try {
												String val = item.getString("value"); // true or false, TRUE or FALSE whatever
												value = val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1") ? "1" : "0";
											} catch (Exception e2) {
												return null;
											}
										}
									}
								} else if (type.equals("html") || type.equals("sql_query")) {
									// html and sql_query items keep their text in "content", not
									// in "value".
									try {
										value = getJsonString(item, "content");
									} catch (Exception e) {
										value = "";
									}
								} else {
									try {
										value = getJsonString(item, "value");
									} catch (Exception e) {
										return null;
									}
								}
								if (value != null) ht.put(name, value);
							}
						}
						System.err.println();
					}
				} else return ht;
			} else return ht;
		} catch (Exception e) {
			System.err.println("Exception: getFormNameValueHashtable: " + response);
		}
		return ht;
	}
	
	/**
	 * Counterpart of getFormValuesTable for items with id 1000 or above, keyed by name. Booleans
	 * are read only with getInt, so they must be numeric. An item without an id is skipped by the
	 * per-item catch, while an unreadable integer or boolean value returns null for the whole
	 * table.
	 */
	public static Hashtable getFormContentsTable(String response) {
		Hashtable ht =  new Hashtable();
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);;
							try {
								id = item.getInt("id");
								if (id >= 1000) {
									String name = getJsonString(item, "name");
									String type = getJsonString(item, "type");
									String value = "";
									if (type.equals("integer") || type.equals("boolean")) {
										try {
											value = "" + item.getInt("value");
										} catch (Exception e) {
											return null;
										}
									} else if (type.equals("html")){
										try {
											value = getJsonString(item, "content");
										} catch (Exception e) {
											value = "";
										}
									} else {
										try {
											value = getJsonString(item, "value");
										} catch (Exception e) {
											return null;
										}
									}
									if (value != null) ht.put(name, value);
								}
							} catch (Exception e) {
								System.err.print("- - - - - - - attribute not found on formItem");
							}
						}
						System.err.println();
					}
				} else return ht;
			} else return ht;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ht;
	}
	
	/**
	 * Returns values of id 1000 or above whose type equals filterType, keyed by the Integer
	 * sourceId. A null filterType skips every item and gives an empty table. An item missing
	 * "sourceId" throws inside the per-item try and is skipped.
	 */
	public static Hashtable getCustomFieldValues(String response, String filterType) {
		Hashtable ht =  new Hashtable();
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				JSONObject form = json.getJSONObject("form");
				if (form != null) {
					JSONArray items = form.getJSONArray("formItem");
					if (items != null) {
						if (items.length() == 0) System.err.println("Empty Form");
						int id;
						for (int i = 0;  i < items.length(); i++) {
							JSONObject item = (JSONObject)items.get(i);;
							try {
								id = item.getInt("id");
								if (filterType == null || id < 1000) continue;
								String type = getJsonString(item, "type");
								// optString with a null default avoids an exception when the key
								// is absent; equals(null) then simply gives false.
								String treeType = item.optString("customFieldTreeType", null);
								boolean treeSingleSelect = false;
								// A custom_tree item also matches when its tree type equals
								// filterType, so tree fields can be collected under a plain type
								// name.
								if (type.equals("custom_tree") && filterType.equals(treeType)) {
									treeSingleSelect = true;
								}
								if (type.equals(filterType) || treeSingleSelect) {
									int sourceId = item.getInt("sourceId");
									String value = "";
									// The checks on the item's type come before the filterType
									// checks, so a matched custom_tree item falls through to the
									// user, team or default branches.
									if (type.equals("integer") || type.equals("boolean") || type.equals("slider")) {
										try {
											value = "" + item.getInt("value");
										} catch (Exception e) {
											System.out.println("- - - - - - ->>> " + type + " formItem " + id + " throws exception");
											return null;
										}
									} else if (type.equals("html")){
										try {
											value = getJsonString(item, "content");
										} catch (Exception e) {
											System.out.println("- - - - - - ->>> html formItem " + id + " with null value --> replaced with empty string");
											value = "";
										}
									} else if (filterType.equals("user")) {
										try { // strip the "US_" prefix from user values
											// replaceAll removes every "US_" in the value, not
											// only a leading one. Example: "US_42" becomes "42".
											value = getJsonString(item, "value").replaceAll("US_", "");
										} catch (Exception e) {
											System.out.println("- - - - - - ->>> html formItem " + id + " with null value --> replaced with empty string");
											value = "";
										}
									} else if (filterType.equals("team") || filterType.equals("usergroup")) {
										try { // strip the "UG_" prefix from team/usergroup values
											// Likewise removes every "UG_", so "UG_7" becomes "7".
											value = getJsonString(item, "value").replaceAll("UG_", "");
										} catch (Exception e) {
											System.out.println("- - - - - - ->>> html formItem " + id + " with null value --> replaced with empty string");
											value = "";
										}
									} else {
										try {
											value = getJsonString(item, "value");
										} catch (Exception e) {
											System.out.println("- - - - - - ->>> string formItem " + id + " with null value");
											return null;
										}
									}
									// Integer keys come from autoboxing sourceId, which is what
									// sameIntKeyTable expects.
									if (value != null) ht.put(sourceId, value);
								}								
							} catch (Exception e) {
								System.err.print("- - - - - - - attribute not found on formItem");
							}
						}
						System.err.println();
					}
				} else return ht;
			} else return ht;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ht;
	}
	
	/**
	 * Tries the field as a string, then as an int, then as a boolean, and converts the first that
	 * works to text. A missing field gives "" rather than null, which is why callers above compare
	 * with "".
	 */
	public static String getJsonString(JSONObject json, String name) {
		String value = "";
		try {
			value = json.getString(name);
		} catch (Exception e) {
			try {
				value = ""+json.getInt(name);
			} catch (Exception e1) {
				try {
					value = ""+json.getBoolean(name);
				} catch (Exception e2) {}
			}
		}
		return value;
	}
	
	/**
	 * Sizes must match and every key of form1 must map to an equal value in form2. A key absent
	 * from form2 gives null, so equals returns false. Keys and values are cast to String, so a
	 * table with other types throws ClassCastException.
	 */
	public static boolean sameStringTable(Hashtable form1, Hashtable form2) {
		if (form1.size() != form2.size()) return false;
		for (Map.Entry entry : (Set<Map.Entry>) form1.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (!value.equals((String)form2.get(key))) return false;
		}
		return true;
	}
	
	/**
	 * Same comparison for tables keyed by Integer, as built by getCustomFieldValues. The (int)
	 * cast unboxes the key, and get boxes it again for the lookup in form2.
	 */
	public static boolean sameIntKeyTable(Hashtable form1, Hashtable form2) {
		if (form1.size() != form2.size()) return false;
		for (Map.Entry entry : (Set<Map.Entry>) form1.entrySet()) {
			int key = (int) entry.getKey();
			String value = (String) entry.getValue();
			if (!value.equals((String)form2.get(key))) return false;
		}
		return true;
	}

	
}
