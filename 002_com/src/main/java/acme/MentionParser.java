package acme;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

/** Start-up and parsing helpers shared by the server and its clients. */
public class MentionParser {

	/** A client that can't create its database can't go on: it reports and ends. */
	public static void handleFailure() {
		CTraceUtils.trace((short) 1, AppContext.logSource, true, "[thread utils  ]  ", "the database couldn't be created: exiting");
		System.err.println("The database couldn't be created.");
		System.exit(1);
	}

	/** Whether initialize has run (the agent's start-up calls it once). */
	private static boolean initialized;

	public static void initialize() {
		initialized = true;
	}

	/** Clears the tables the server's answers fill, before a (re)start of the agent. */
	public static void prepareRuntime() {
		AppContext.primaryTimeTags = new Hashtable<>();
		AppContext.secondaryTimeTags = new Hashtable<>();
	}

	public static void startRuntime() {
		if (!initialized) initialize();
	}

	/** A result code as text (success, failure, ...). */
	public static String resultToText(short result) {
		return CUtils.resultToString(result);
	}

	/** The time tags (id -&gt; name) of the XML &lt;timeTags&gt;&lt;timeTag id name secondary/&gt;...: those not secondary. */
	public static Hashtable<String, String> loadPrimaryTimeTags(String timeTagsXml) {
		return loadTimeTags(timeTagsXml, false);
	}

	/** The secondary time tags (secondary="true"). */
	public static Hashtable<String, String> loadSecondaryTimeTags(String timeTagsXml) {
		return loadTimeTags(timeTagsXml, true);
	}

	private static Hashtable<String, String> loadTimeTags(String timeTagsXml, boolean secondary) {
		Hashtable<String, String> tags = new Hashtable<>();
		if (timeTagsXml == null || timeTagsXml.isEmpty()) return tags;
		NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(timeTagsXml), "//timeTag");
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Element tag = (Element) nodes.item(i);
			if (Boolean.parseBoolean(tag.getAttribute("secondary")) == secondary) tags.put(tag.getAttribute("id"), tag.getAttribute("name"));
		}
		return tags;
	}

	/** Fills AppContext's test type tables from {"testType":[{"id","name","alias","color","index"}]}. */
	public static void loadTestTypeTables(String json) {
		if (json == null) return;
		JSONArray types = new JSONObject(json).optJSONArray("testType");
		for (int i = 0; types != null && i < types.length(); i++) {
			JSONObject type = types.getJSONObject(i);
			String id = type.optString("id");
			AppContext.testTypeIdNameHashtable.put(id, type.optString("name"));
			AppContext.testTypeAliasHashtable.put(id, type.optString("alias"));
			AppContext.testTypeColorHashtable.put(id, type.optString("color"));
			AppContext.testTypeIndexHashtable.put(id, type.optInt("index", i));
		}
	}

	/** The defects of each test for one tracker: {"test":[{"id", "bug":[{"id",...}]}]} as test id -&gt; Vector of bug ids. */
	public static Hashtable parseDefectsHashtable(int connectorIndex, String json) {
		Hashtable<String, Vector<String>> defects = new Hashtable<>();
		JSONArray tests = new JSONObject(json).optJSONArray("test");
		for (int i = 0; tests != null && i < tests.length(); i++) {
			JSONObject test = tests.getJSONObject(i);
			Vector<String> bugs = new Vector<>();
			JSONArray list = test.optJSONArray("bug");
			for (int j = 0; list != null && j < list.length(); j++) bugs.add(list.getJSONObject(j).optString("id"));
			defects.put(test.optString("id"), bugs);
		}
		return defects;
	}

	/** The id attributes of the nodes, as Integers. */
	public static Vector<Integer> getIds(NodeList nodes) {
		Vector<Integer> ids = new Vector<>();
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) ids.add(Integer.valueOf(((Element) nodes.item(i)).getAttribute("id")));
		return ids;
	}

	// ---- the changes of an update, written to the node's history ----

	/** The names whose value differs between the old and the new fields (a name only in the new ones counts). */
	public static Vector diffFields(Hashtable oldFields, Hashtable newFields) {
		Vector changed = new Vector();
		for (Object name : newFields.keySet()) {
			if (!String.valueOf(newFields.get(name)).equals(String.valueOf(oldFields.get(name)))) changed.add(name);
		}
		return changed;
	}

	/** One history entry (action 2, "name: old -&gt; new") for each changed field; the entries written, -1 when one fails. */
	public static int insertChanges(Hashtable oldFields, Hashtable newFields, Calendar date, String nodeType, String nodeId, String userId, CLocalization localization) {
		int written = 0;
		for (Object name : diffFields(oldFields, newFields)) {
			Object old = oldFields.get(name);
			if (DataAccess.getEngine().addHistoryEntry(nodeType, nodeId, CCalendarUtils.calendarToString(date), userId, "2",
					name + ": " + (old == null ? "" : old) + " -> " + newFields.get(name)) < 0) return -1;
			written++;
		}
		return written;
	}

	public static int saveFieldChanges(Hashtable oldFields, Hashtable newFields, Calendar date, String nodeType, String nodeId, String userId, CLocalization localization) {
		return insertChanges(oldFields, newFields, date, nodeType, nodeId, userId, localization);
	}

	public static int saveCustomFieldChanges(Hashtable oldFields, Hashtable newFields, Calendar date, String nodeType, String nodeId, String userId) {
		return insertChanges(oldFields, newFields, date, nodeType, nodeId, userId, null);
	}

	/** The user names mentioned ("@name" at a word start) in a text. */
	public static Vector<String> parseMentions(String text) {
		Vector<String> names = new Vector<>();
		java.util.regex.Matcher mention = java.util.regex.Pattern.compile("(?<![\\w@])@([\\w.-]+)").matcher(text == null ? "" : text);
		while (mention.find()) {
			if (!names.contains(mention.group(1))) names.add(mention.group(1));
		}
		return names;
	}

	/** null when every user the entity's text mentions exists, else the API's bad request naming the first unknown one. */
	public static String validateMentions(String entity, String version, boolean notify) {
		for (String name : parseMentions(entity)) {
			if (DataAccess.getEngine().value("SELECT user_id FROM table_user WHERE user_name = ?", name) == null) {
				return com.zenrano.xapiserver.ApiResponseHelper.badRequestResponse("unknown user @" + name);
			}
		}
		return null;
	}

	/** The ids of the &lt;object&gt; nodes, as Integers. */
	public static Vector parseObjectNodes(NodeList nodes) {
		return getIds(nodes);
	}

	public static Vector toObjectVector(NodeList nodes) {
		return getIds(nodes);
	}

	public static Vector parseObjects(NodeList nodes) {
		return getIds(nodes);
	}

	public static Vector parseIds(NodeList nodes) {
		return getIds(nodes);
	}

	/** The ids of the &lt;object&gt; nodes (the folder's property values). */
	public static Vector toPropertyValues(NodeList nodes) {
		return getIds(nodes);
	}
}
