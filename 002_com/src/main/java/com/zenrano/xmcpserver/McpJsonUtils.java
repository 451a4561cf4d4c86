package com.zenrano.xmcpserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Shared MCP (Model Context Protocol) result wrapping, JSON-schema building
 * and JSON payload helpers.
 * </p>
 */
public class McpJsonUtils {
	
	/**
	 * <p>
	 * Wraps a plain text payload in the MCP
	 * {@code content}({@code type}/{@code text})/{@code isError} envelope.
	 * </p>
	 * 
	 * @param text_a Text to wrap
	 * @return MCP tool result envelope
	 */
	public static JSONObject textResult(String text_a) {
		JSONObject item_l = new JSONObject();
		item_l.put("type", "text");
		item_l.put("text", text_a);
		
		JSONObject result_l = new JSONObject();
		result_l.put("content", new JSONArray().put(item_l));
		result_l.put("isError", false);
		return result_l;
	}
	
	/**
	 * <p>
	 * Builds an MCP error result ({@code isError}=true).
	 * </p>
	 * 
	 * @param message_a Error message
	 * @return MCP error envelope
	 */
	public static JSONObject errorResult(String message_a) {
		JSONObject item_l = new JSONObject();
		item_l.put("type", "text");
		item_l.put("text", message_a);
		
		JSONObject result_l = new JSONObject();
		result_l.put("content", new JSONArray().put(item_l));
		result_l.put("isError", true);
		return result_l;
	}
	
	/**
	 * <p>
	 * Wraps a raw JSON API result into an MCP envelope: a JSON array is a
	 * success when it parses, a JSON object is an error when it carries a
	 * non-{@code "success"} {@code result} field, and anything that doesn't
	 * parse is an error.
	 * </p>
	 * 
	 * @param resultStr_a Raw result string from an underlying API call
	 * @return MCP tool result or error envelope
	 */
	public static JSONObject toolResult(String resultStr_a) {
		// A null or blank string fails the object parse below, so it comes back as an error
		// result.
		String trimmed_l = resultStr_a == null ? "" : resultStr_a.trim();
		if(trimmed_l.startsWith("[")) {
			//	Array result: only safe to treat as success when it parses.
			try {
				// Parsed only to validate it. The untrimmed original string is what gets wrapped,
				// not a re-serialised form.
				new JSONArray(trimmed_l);
				return textResult(resultStr_a);
			}
			catch(Exception ignore_l) {
				return errorResult(resultStr_a);
			}
		}
		
		//	Must parse as an object; only an explicit, non-success
		//	{@code "result"} field is treated as an error.
		try {
			JSONObject obj_l = new JSONObject(trimmed_l);
			// Case-sensitive, so "Success" counts as an error. A non-string value such as a number
			// or boolean is turned into text by optString and also counts as an error.
			if(obj_l.has("result")
			&& !"success".equals(obj_l.optString("result", "")))
				return errorResult(resultStr_a);
		}
		catch(Exception ignore_l) {
			return errorResult(resultStr_a);
		}
		// Reached for any parseable object with no "result" field, or whose "result" is exactly
		// "success". The text goes out verbatim.
		return textResult(resultStr_a);
	}
	
	/**
	 * <p>
	 * Extracts an optional string argument; absent/null -> {@code null}.
	 * </p>
	 * 
	 * @param args_a Tool arguments object
	 * @param key_a Argument name
	 * @return Argument value, or null when absent
	 */
	public static String getString(JSONObject args_a, String key_a) {
		// A JSON null is treated the same as an absent key. For a non-string value, optString
		// returns its text form, so a JSON number 42 comes back as "42".
		return args_a.has(key_a) && !args_a.isNull(key_a) ? args_a.optString(key_a, null) : null;
	}
	
	/**
	 * <p>
	 * Extracts an optional boolean argument, defaulting to the given value
	 * when absent. Always returned as a string.
	 * </p>
	 * 
	 * @param args_a Tool arguments object
	 * @param key_a Argument name
	 * @param default_a Default value
	 * @return Boolean value as a string
	 */
	public static String getBoolean(JSONObject args_a, String key_a, boolean default_a) {
		// optBoolean accepts true/false and the strings "true"/"false" in any case. Any other
		// value gives default_a. The result is always "true" or "false".
		return String.valueOf(args_a.has(key_a) && !args_a.isNull(key_a) ? args_a.optBoolean(key_a, default_a) : default_a);
	}
	
	/**
	 * <p>
	 * Extracts an optional integer argument.
	 * </p>
	 * 
	 * @param args_a Tool arguments object
	 * @param key_a Argument name
	 * @param default_a Default value, applied when the argument is absent or unparseable
	 * @return Integer value
	 */
	public static int getInt(JSONObject args_a, String key_a, int default_a) {
		String value_l = getString(args_a, key_a);
		if(value_l != null && !value_l.isEmpty()) {
			try {
				// Goes through getString, so both a JSON number 20 and the string " 20 " give 20.
				// Values like "2.5", "abc" or anything beyond the int range throw here and fall
				// back to default_a.
				return Integer.parseInt(value_l.trim());
			}
			catch(NumberFormatException ignore_l) {
				//	Falls through to the default.
			}
		}
		return default_a;
	}
	
	/**
	 * <p>
	 * Convenience string property schema for a JSON-schema input schema.
	 * </p>
	 * 
	 * @param description_a Property description
	 * @return JSON-schema property object
	 */
	public static JSONObject stringSchema(String description_a) {
		JSONObject prop_l = new JSONObject();
		prop_l.put("type", "string");
		prop_l.put("description", description_a);
		return prop_l;
	}
	
	/**
	 * <p>
	 * Convenience boolean property schema for a JSON-schema input schema.
	 * </p>
	 * 
	 * @param description_a Property description
	 * @return JSON-schema property object
	 */
	public static JSONObject booleanSchema(String description_a) {
		JSONObject prop_l = new JSONObject();
		prop_l.put("type", "boolean");
		prop_l.put("description", description_a);
		return prop_l;
	}
	
	/**
	 * <p>
	 * Convenience array property schema for a JSON-schema input schema.
	 * </p>
	 * 
	 * @param description_a Property description
	 * @param items_a JSON-schema item schema
	 * @return JSON-schema property object
	 */
	public static JSONObject arraySchema(String description_a, JSONObject items_a) {
		JSONObject prop_l = new JSONObject();
		prop_l.put("type", "array");
		prop_l.put("description", description_a);
		prop_l.put("items", items_a);
		return prop_l;
	}
	
	/**
	 * <p>
	 * Builds a JSON-schema object-type input schema from a prepared
	 * {@code properties} object and required-property names.
	 * </p>
	 * 
	 * @param properties_a Properties object
	 * @param required_a Required property names (may be null/empty)
	 * @return JSON-schema object
	 */
	public static JSONObject objectSchema(JSONObject properties_a, String[] required_a) {
		JSONObject schema_l = new JSONObject();
		schema_l.put("type", "object");
		schema_l.put("properties", properties_a);
		// A null or empty array leaves out the "required" key entirely instead of writing an empty
		// array.
		if(required_a != null && required_a.length > 0) {
			JSONArray required_l = new JSONArray();
			for(String name_l : required_a)
				required_l.put(name_l);
			schema_l.put("required", required_l);
		}
		return schema_l;
	}
	
	/**
	 * <p>
	 * Builds one MCP tool entry: its name, description and object-type
	 * {@code inputSchema}.
	 * </p>
	 * 
	 * @param name_a Tool name
	 * @param description_a Tool description
	 * @param properties_a {@code properties} object
	 * @param required_a Required property names (may be null/empty)
	 * @return Tool entry
	 */
	public static JSONObject toolDefinition(
		String name_a,
		String description_a,
		JSONObject properties_a,
		String[] required_a)
	{
		// Builds the same schema as objectSchema. A change to the schema shape must be made in
		// both places.
		JSONObject schema_l = new JSONObject();
		schema_l.put("type", "object");
		schema_l.put("properties", properties_a);
		if(required_a != null && required_a.length > 0) {
			JSONArray required_l = new JSONArray();
			for(String name_l : required_a)
				required_l.put(name_l);
			schema_l.put("required", required_l);
		}
		
		JSONObject tool_l = new JSONObject();
		tool_l.put("name", name_a);
		tool_l.put("description", description_a);
		tool_l.put("inputSchema", schema_l);
		return tool_l;
	}
	
	/**
	 * <p>
	 * Wraps a request so that the given body, UTF-8 encoded, is what is read
	 * from it. Delegates the actual mechanism to {@link CachedBodyRequest}.
	 * </p>
	 *
	 * @param request_a MCP tool request
	 * @param body_a Body to expose
	 * @return Wrapping request with the given body as its input
	 */
	public static HttpServletRequest wrapRequestBody(HttpServletRequest request_a, String body_a) {
		// body_a must be non-null, because getBytes on null throws NullPointerException.
		byte[] bytes_l = body_a.getBytes(StandardCharsets.UTF_8);
		return new CachedBodyRequest(
			request_a,
			bytes_l);
	}
	
	/**
	 * <p>
	 * Serializes bug ids as {@code {"list":{"object":[{"id":...},...]}}}.
	 * </p>
	 * 
	 * @param bugIds_a Bug ids
	 * @return Serialized payload
	 */
	public static String bugIdsToJson(Vector<Integer> bugIds_a) {
		JSONArray array_l = new JSONArray();
		// Each Integer is unboxed, so a null element throws NullPointerException. An empty vector
		// gives {"list":{"object":[]}}.
		for(int id_l : bugIds_a) {
			JSONObject bug_l = new JSONObject();
			bug_l.put("id", id_l);
			array_l.put(bug_l);
		}
		
		JSONObject inner_l = new JSONObject();
		inner_l.put("object", array_l);
		JSONObject payload_l = new JSONObject();
		payload_l.put("list", inner_l);
		return payload_l.toString();
	}
	
	/**
	 * <p>
	 * Serializes bug ids grouped by connector as
	 * {@code {"connector":[{"index":...,"list":{"object":[{"id":...},...]}},...]}}.
	 * </p>
	 * 
	 * @param bugIdsByAlias_a Bug ids grouped by bug-tracking connector index
	 * @return Serialized payload
	 */
	public static String connectorsToJson(Map<Integer, Vector<Integer>> bugIdsByAlias_a) {
		JSONArray connectorArray_l = new JSONArray();
		// Output order follows the map's iteration order. For example, {0:[5,7]} gives
		// {"connector":[{"index":0,"list":{"object":[{"id":5},{"id":7}]}}]}.
		for(Map.Entry<Integer, Vector<Integer>> entry_l : bugIdsByAlias_a.entrySet()) {
			JSONArray bugArray_l = new JSONArray();
			for(int id_l : entry_l.getValue()) {
				JSONObject bug_l = new JSONObject();
				bug_l.put("id", id_l);
				bugArray_l.put(bug_l);
			}
			
			JSONObject inner_l = new JSONObject();
			inner_l.put("object", bugArray_l);
			JSONObject connector_l = new JSONObject();
			connector_l.put("index", entry_l.getKey().intValue());
			connector_l.put("list", inner_l);
			connectorArray_l.put(connector_l);
		}
		
		JSONObject payload_l = new JSONObject();
		payload_l.put("connector", connectorArray_l);
		return payload_l.toString();
	}
	
	/**
	 * <p>
	 * Parses a comma-separated string of numeric ids (e.g. {@code "1,2,3"})
	 * into a {@link Vector}; blank entries are skipped, a non-numeric entry
	 * throws a {@link NumberFormatException}.
	 * </p>
	 * 
	 * @param csv_a Comma-separated ids string (may be null/empty)
	 * @return Parsed ids
	 */
	public static Vector<Integer> parseIdList(String csv_a) {
		Vector<Integer> ids_l = new Vector<Integer>();
		if(csv_a == null)
			return ids_l;
		
		// split drops trailing empty strings, and blank middle entries are skipped, so " 1, ,3,"
		// gives [1,3]. Duplicates are kept in order. An empty string gives an empty vector.
		for(String part_l : csv_a.split(",")) {
			String trimmed_l = part_l.trim();
			if(!trimmed_l.isEmpty())
				ids_l.add(Integer.valueOf(trimmed_l));
		}
		return ids_l;
	}
}
