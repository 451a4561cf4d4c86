/*
 * Groups converters for the server's data: XML to JSON text, JSON readers that rebuild vectors,
 * hashtables and descriptors, delimited-string helpers, and pseudo-HTML translation in both
 * directions. Every JSON reader starts from parse(). The list readers then go through items() and
 * find() to reach the named element, while the map readers walk the top-level members and turn
 * each member name into an Integer through key(). The collection readers return an empty result
 * for null input, but malformed JSON or unexpected member types raise exceptions.
 */
package com.zenrano.xcommon.utils;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CSnmpResultBinding;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;

/**
 * Conversions between the forms data travels in. The server's JSON answers are its XML answers
 * converted element for element (an element's attributes and children become the members of one
 * object; an element met several times becomes an array, once an object): xmlToJson makes them,
 * the json* readers take them apart, looking a named element up at any depth.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CConversionUtils {

	// ---- XML / JSON ----

	public static String xmlToJson(String xml) {
		// Null or blank input gives an empty object; keepStrings=true keeps values such as 007 or
		// true as strings instead of numbers or booleans.
		if (xml == null || xml.trim().isEmpty()) return "{}";
		return XML.toJSONObject(xml, true).toString();
	}

	public static String xmlToJson(Node node) {
		if (node == null) return "{}";
		try {
			// The node is serialised without an XML declaration and passed to the text overload;
			// any transform error yields an empty object.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return xmlToJson(writer.toString());
		} catch (Exception e) {
			return "{}";
		}
	}

	/** As xmlToJson(String), with the conversion options given (e.g. AppContext.getJsonConversionOptions()). */
	public static String xmlToJson(String xml, org.json.XMLParserConfiguration options) {
		if (xml == null || xml.trim().isEmpty()) return "{}";
		// Whether values stay strings here depends on the options passed, unlike the keepStrings
		// overload above.
		return XML.toJSONObject(xml, options).toString();
	}

	public static String xmlToJson(Node node, org.json.XMLParserConfiguration options) {
		if (node == null) return "{}";
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return xmlToJson(writer.toString(), options);
		} catch (Exception e) {
			return "{}";
		}
	}

	/** An array as is, an object as a one-item array, anything else as an empty array. */
	public static JSONArray jsonConvertToArrayIfNeeded(Object object) {
		if (object instanceof JSONArray) return (JSONArray) object;
		JSONArray array = new JSONArray();
		// Scalars and null give an empty array, not a one-item array.
		if (object instanceof JSONObject) array.put(object);
		return array;
	}

	/** The items found under the first member named {@code name}, at any depth. */
	private static JSONArray find(Object json, String name) {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			// A member of this object wins over deeper ones; searching {"id":5} for id finds it
			// but returns an empty array because the value is a scalar, and that still ends the
			// search.
			if (object.has(name)) return jsonConvertToArrayIfNeeded(object.get(name));
			// When several nested members match, which one is found first depends on the object's
			// key order.
			for (String key : object.keySet()) {
				JSONArray found = find(object.get(key), name);
				if (found != null) return found;
			}
		} else if (json instanceof JSONArray) {
			for (Object item : (JSONArray) json) {
				JSONArray found = find(item, name);
				if (found != null) return found;
			}
		}
		// Null means not found, so the loops above keep searching; an empty array means the name
		// was found but holds no objects.
		return null;
	}

	private static Object parse(String json) {
		if (json == null) return new JSONObject();
		String text = json.trim();
		// Text starting with [ or { is parsed fully, and malformed text throws JSONException;
		// anything else, such as plain words, becomes an empty object.
		if (text.startsWith("[")) return new JSONArray(text);
		if (text.startsWith("{")) return new JSONObject(text);
		return new JSONObject();
	}

	private static JSONArray items(String json, String name) {
		Object parsed = parse(json);
		// A null name reads the whole document: an array as is, an object wrapped in a one-item
		// array.
		if (name == null) return parsed instanceof JSONArray ? (JSONArray) parsed : jsonConvertToArrayIfNeeded(parsed);
		JSONArray found = find(parsed, name);
		return found != null ? found : new JSONArray();
	}

	/** The ids of the elements named {@code name}. */
	public static Vector jsonIdListToIntegerVector(String json, String name) {
		Vector ids = new Vector();
		// Items may be objects with an id, numbers or digit strings: [3, "4", {"id":5}, {"x":1}]
		// gives 3, 4, 5 and skips the last.
		for (Object item : items(json, name)) {
			if (item instanceof JSONObject) {
				if (((JSONObject) item).has("id")) ids.add(((JSONObject) item).getInt("id"));
			} else if (item instanceof Number) ids.add(((Number) item).intValue());
			else if (item != null && item.toString().matches("-?\\d+")) ids.add(Integer.valueOf(item.toString()));
		}
		return ids;
	}

	/** A JSON array of ids, or of objects holding an id. */
	public static Vector jsonIdListToIntegerVector(String json) {
		return jsonIdListToIntegerVector(json, null);
	}

	/** The {@code attribute} values of the elements named {@code name}. */
	public static Vector jsonListToStringVector(String json, String name, String attribute) {
		Vector values = new Vector();
		// Non-object items and objects lacking the attribute are skipped; numeric values come back
		// as text, so 7 becomes "7".
		for (Object item : items(json, name))
			if (item instanceof JSONObject && ((JSONObject) item).has(attribute)) values.add(((JSONObject) item).get(attribute).toString());
		return values;
	}

	/** The id and name of each element named "object". */
	public static Vector jsonObjectsToIdAndNameVector(String json) {
		Vector vector = new Vector();
		// Missing ids become 0 and missing names empty strings, through optInt and optString.
		for (Object item : items(json, "object"))
			if (item instanceof JSONObject) vector.add(new CIdAndNameDescriptor(((JSONObject) item).optInt("id"), ((JSONObject) item).optString("name")));
		return vector;
	}

	/** The {@code index}-th value of a JSON array, or of an object's "items" array, as text. */
	public static String getJsonformItemValue(String json, int index) {
		JSONArray array = items(json, "items");
		// Falls back to the document itself when it is an array with no items member; an object
		// without items gives an empty array and so null.
		if (array.isEmpty() && parse(json) instanceof JSONArray) array = (JSONArray) parse(json);
		// Out-of-range or negative indexes and JSON null entries give null; other values come back
		// as their text.
		return index < array.length() && !array.isNull(index) ? array.get(index).toString() : null;
	}

	private static Integer key(String key) {
		// Member names must be integer text, with surrounding spaces allowed; any other name
		// throws NumberFormatException out of the map readers.
		return Integer.valueOf(key.trim());
	}

	/** {"12": [{"id":1,"name":"a"}, ...], ...} to id -> Vector of CIdAndNameDescriptor. */
	public static Hashtable jsonHashtableToIntegerCIdAndNameHashtable(String json) {
		Hashtable table = new Hashtable();
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return table;
		JSONObject object = (JSONObject) parsed;
		for (String k : object.keySet()) {
			Vector vector = new Vector();
			// Each item must be an object or the cast throws ClassCastException; a single object
			// in place of an array is taken as one item.
			for (Object item : jsonConvertToArrayIfNeeded(object.get(k)))
				vector.add(new CIdAndNameDescriptor(((JSONObject) item).optInt("id"), ((JSONObject) item).optString("name")));
			table.put(key(k), vector);
		}
		return table;
	}

	/** {"12": [{"name":"n","value":"v"}, ...], ...} to id -> Vector of name = value entries (the agent reads a Vector an id). */
	public static Hashtable jsonHashtableToIntegerCNameAndValueHashtable(String json) {
		Hashtable table = new Hashtable();
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return table;
		JSONObject object = (JSONObject) parsed;
		for (String k : object.keySet()) {
			Vector values = new Vector();
			// Entries are SimpleImmutableEntry pairs, so setValue on them throws
			// UnsupportedOperationException; a missing name or value becomes an empty string.
			for (Object item : jsonConvertToArrayIfNeeded(object.get(k)))
				values.add(new java.util.AbstractMap.SimpleImmutableEntry<>(((JSONObject) item).optString("name"), ((JSONObject) item).optString("value")));
			table.put(key(k), values);
		}
		return table;
	}

	/** {"testId": [{"id":..,"name":..,"values":[..]}, ...]} to testId -> Vector of CTestAttribute. */
	public static HashMap jsonToHashmapTestAttributes(String json) {
		HashMap map = new HashMap();
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return map;
		JSONObject object = (JSONObject) parsed;
		for (String k : object.keySet()) {
			Vector attributes = new Vector();
			for (Object item : jsonConvertToArrayIfNeeded(object.get(k))) {
				JSONObject a = (JSONObject) item;
				Vector<String> values = new Vector<String>();
				// values may be an array, each item turned into text, or a single value giving a
				// one-item list, so "x" gives [x]; a missing member gives an empty list.
				for (Object v : jsonConvertToArrayIfNeeded(a.opt("values") instanceof JSONArray ? a.get("values") : null)) values.add(v.toString());
				if (a.opt("values") != null && !(a.opt("values") instanceof JSONArray)) values.add(a.get("values").toString());
				attributes.add(new CTestAttribute(a.optInt("id"), a.optString("name"), values));
			}
			map.put(key(k), attributes);
		}
		return map;
	}

	/** {"testcaseId": [{"type":..,"name":..,"value":..}, ...]} to testcaseId -> Vector of CTestcaseParam. */
	public static HashMap jsonToHashmapTestcaseParams(String json) {
		HashMap map = new HashMap();
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return map;
		JSONObject object = (JSONObject) parsed;
		for (String k : object.keySet()) {
			Vector params = new Vector();
			for (Object item : jsonConvertToArrayIfNeeded(object.get(k))) {
				JSONObject p = (JSONObject) item;
				// A missing type is 0, and the raw value text goes to
				// CTestcaseParam.stringValueToObjectValue with that type.
				short type = (short) p.optInt("type", 0);
				params.add(new CTestcaseParam(type, p.optString("name"), CTestcaseParam.stringValueToObjectValue(type, p.optString("value"))));
			}
			map.put(key(k), params);
		}
		return map;
	}

	/** {"12": [3, 4], ...} to id -> CIdArrayDescriptor. */
	public static HashMap jsonToHashmapIdIdArray(String json) {
		HashMap map = new HashMap();
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return map;
		JSONObject object = (JSONObject) parsed;
		for (String k : object.keySet()) {
			ArrayList ids = new ArrayList();
			Object value = object.get(k);
			// Array elements are each parsed as an Integer; {"12":[3,4],"13":"7","14":"x"} maps 12
			// to [3, 4], 13 to [7] and 14 to an empty list.
			for (Object id : jsonConvertToArrayIfNeeded(value instanceof JSONArray ? value : null)) ids.add(Integer.valueOf(id.toString()));
			if (!(value instanceof JSONArray) && value.toString().trim().matches("-?\\d+")) ids.add(Integer.valueOf(value.toString().trim()));
			map.put(key(k), new CIdArrayDescriptor(ids));
		}
		return map;
	}

	/** {"12": 3, ...} to id -> CIdDescriptor. */
	public static HashMap jsonToHashmapIdId(String json) {
		HashMap map = new HashMap();
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return map;
		JSONObject object = (JSONObject) parsed;
		// A member value that getInt cannot read as a number throws JSONException.
		for (String k : object.keySet()) map.put(key(k), new CIdDescriptor(object.getInt(k)));
		return map;
	}

	/** {"success":..,"failure":..,"indefinite":..,"notExecuted":..,"notExecutable":..,"info":..,"max":..}. */
	public static CResultsStats jsonToResultsStats(String json) {
		Object parsed = parse(json);
		if (!(parsed instanceof JSONObject)) return new CResultsStats();
		JSONObject o = (JSONObject) parsed;
		// Absent counts read as 0 while max defaults to 1; non-object input gets the no-argument
		// CResultsStats instead.
		return new CResultsStats(o.optInt("success"), o.optInt("failure"), o.optInt("indefinite"), o.optInt("notExecuted"), o.optInt("notExecutable"), o.optInt("info"), o.optInt("max", 1));
	}

	/** [{"variable":..,"instance":..,"value":..}, ...]. */
	public static String jsonToSnmpResultBinding(List bindings) {
		JSONArray array = new JSONArray();
		// Each element must be a CSnmpResultBinding; the result is JSON text such as
		// [{"variable":"cpu","instance":"0","value":12}].
		for (Object o : bindings) {
			CSnmpResultBinding b = (CSnmpResultBinding) o;
			array.put(new JSONObject().put("variable", b.variable).put("instance", b.instance).put("value", b.value));
		}
		return array.toString();
	}

	// ---- XML ----

	/** The {@code attribute} of each "object" element of the XML, as integers. */
	public static Vector xmlObjectsToIntegerVector(Node xml, String attribute) {
		Vector vector = new Vector();
		if (xml == null) return vector;
		// In XPath a path starting with // is evaluated from the document root, so object elements
		// outside this node's subtree count too; each attribute value must be integer text.
		org.w3c.dom.NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xml, "//object/@" + attribute);
		for (int i = 0; i < list.getLength(); i++) vector.add(Integer.valueOf(list.item(i).getNodeValue()));
		return vector;
	}

	// ---- strings and vectors ----

	public static Vector<String> delimitedStringToStringVector(String text, String delimiter) {
		return delimitedStringToStringVector(text, delimiter, false);
	}

	public static Vector<String> delimitedStringToStringVector(String text, String delimiter, boolean trim) {
		Vector<String> vector = new Vector<String>();
		// Null or empty text gives an empty vector rather than one empty string.
		if (text == null || text.isEmpty()) return vector;
		// Pattern.quote makes the delimiter literal, so | or . split as written, and limit -1
		// keeps trailing empty parts: "a,,b," gives a, "", b, "".
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter), -1)) vector.add(trim ? part.trim() : part);
		return vector;
	}

	public static String vectorToDelimitedString(Vector vector) {
		return vectorToDelimitedString(vector, ",");
	}

	public static String vectorToDelimitedString(Vector vector, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = vector.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) sb.append(delimiter);
		}
		return sb.toString();
	}

	public static Vector vectorStringToVectorInt(Vector strings) {
		Vector ints = new Vector();
		// Each element is trimmed before parsing; non-numeric text throws NumberFormatException.
		for (Object s : strings) ints.add(Integer.valueOf(s.toString().trim()));
		return ints;
	}

	/** 0.4567 with 2 decimals gives "45.67". */
	public static String roundPercentageToString(double ratio, int decimals) {
		// NaN and infinite ratios give "0" whatever the decimals.
		if (Double.isNaN(ratio) || Double.isInfinite(ratio)) return "0";
		// BigDecimal of the exact double, rounded half up: 0.125 gives 12.5 with 1 decimal and 13
		// with 0.
		return new BigDecimal(ratio * 100.0).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static String byteArrayToByteArrayString(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static String byteArrayToString(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	// ---- pseudo HTML ("[b]bold[/b]", "[br]") ----

	private static final String TAGS = "b|i|u|s|br|p|ul|ol|li|table|tr|td|th|pre|code|h1|h2|h3";

	public static String pseudoHtmlToHtml(String text, boolean newLinesToBreaks, boolean escapeHtml, boolean keepLinks) {
		if (text == null) return "";
		// & is replaced first so that the entities added after it are not escaped twice; escaping
		// runs before tag conversion, so only pseudo tags become real tags.
		String html = escapeHtml ? text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") : text;
		// Only the listed lowercase names convert: [b] gives <b>, [/td] gives </td> and [br] gives
		// <br/>, while [B] or [span] stay as text.
		html = html.replaceAll("\\[(/?)(" + TAGS + ")\\]", "<$1$2>").replace("<br>", "<br/>");
		// [url=target]text[/url] becomes a link; the lazy match keeps two links on one line apart
		// and never crosses a line break, and targets beginning with javascript: or vbscript:, in
		// any case and after spaces, are left unconverted.
		if (keepLinks) html = html.replaceAll("\\[url=(?!\\s*(?i:javascript|vbscript):)([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");
		// CRLF is folded to LF first, so each Windows line ending gives one break and no stray
		// carriage return.
		if (newLinesToBreaks) html = html.replace("\r\n", "\n").replace("\n", "<br/>");
		return html;
	}

	/**
	 * As above; {@code images} turns "[img]url[/img]" into an image and {@code seed}, when given,
	 * is appended to the image URLs so that mail readers fetch them again.
	 */
	public static String pseudoHtmlToHtml(String text, boolean newLinesToBreaks, boolean escapeHtml, boolean keepLinks, boolean images, String seed) {
		String html = pseudoHtmlToHtml(text, newLinesToBreaks, escapeHtml, keepLinks);
		// Runs after the base conversion, so image URLs are already escaped when escapeHtml is
		// set; $ is removed from the seed because replaceAll treats it as a group reference, and a
		// seed of 17 gives src="url?v=17".
		if (images) html = html.replaceAll("\\[img\\](?!\\s*(?i:javascript|vbscript):)(.*?)\\[/img\\]", "<img src=\"$1" + (seed != null && !seed.isEmpty() ? "?v=" + seed.replace("$", "") : "") + "\"/>");
		return html;
	}

	/** HTML to the pseudo HTML the application stores. */
	public static String htmlToPseudoHtml(String html) {
		if (html == null) return "";
		// Three passes in this order: br variants become [br], listed tags lose their attributes
		// so <p class="x"> gives [p], and any other tag is stripped while its inner text stays;
		// entities are left as they are.
		return html.replaceAll("(?i)<br\\s*/?>", "[br]").replaceAll("(?i)<(/?)(" + TAGS + ")(\\s[^>]*)?>", "[$1$2]").replaceAll("<[^>]+>", "");
	}
}
