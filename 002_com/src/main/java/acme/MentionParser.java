package acme;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.zenrano.xcommon.CXmlDocumentFactory;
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
}
