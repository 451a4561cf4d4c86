/*
 * Turns rows of the channel, page and content tables into JSON strings, form nodes or wrapped XML
 * lists, and writes those tables from string arguments. Each read runs a parameterized query
 * through inherited helpers and reads each row as a Vector indexed in SELECT column order. Writes
 * turn public flags into 0 or 1 with flag. Deletes remove the dependent table_page_content rows
 * before pages, and pages before channels, so no placement is left pointing at a removed row.
 */
package acme;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;

/**
 * The SQL engine of the channels (table_channel, one team's = usergroup's), their pages
 * (table_page, ordered by page_index) and the contents a team places on pages (table_content,
 * table_page_content: position and size). Details come back as forms (item 0 the id, 1 the name, 2
 * the description, 3/10 the public flag), lists as XML or JSON. DataAccess hands it out as the
 * select/insert/update/delete/order accessors.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChannelSqlEngine extends SqlEngine {

	// Parses the string and returns the document's first child, so every caller passes a single
	// root element.
	private static Node node(String xml) {
		return CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
	}

	// Builds one self-closing formItem with the id and the named attribute; a null value becomes
	// an empty string before escapeXml, e.g. item(10, "value", null) still yields a formItem with
	// id 10.
	private static String item(int id, String key, Object value) {
		return "<formItem id=\"" + id + "\" " + key + "=\"" + escapeXml(value == null ? "" : String.valueOf(value)) + "\"/>";
	}

	// ---- reads ----

	/** The channels of the session's teams, each with its pages. */
	public String getChannelTree(HttpSession session) {
		// The team ids are read from the session and expanded into the IN list by idList.
		Vector teams = (Vector) session.getAttribute("team_ids");
		JSONArray channels = new JSONArray();
		// Selects channels of the session's teams plus every public channel, sorted by name.
		for (Object row : rows("SELECT channel_id, channel_name, is_public FROM table_channel WHERE usergroup_id IN (" + idList(teams) + ") OR is_public = 1"
				+ " ORDER BY channel_name")) {
			Vector channel = (Vector) row;
			JSONArray pages = new JSONArray();
			// Runs one page query per channel, ordered by page_index, so each channel's pages come
			// back in display order.
			for (Object page : rows("SELECT page_id, page_name, page_index FROM table_page WHERE channel_id = ? ORDER BY page_index", channel.get(0))) {
				pages.put(new JSONObject().put("id", ((Vector) page).get(0)).put("name", ((Vector) page).get(1)).put("index", ((Vector) page).get(2)));
			}
			// The row indexes 0, 1 and 2 follow the SELECT order: id, name, is_public.
			channels.put(new JSONObject().put("id", channel.get(0)).put("name", channel.get(1)).put("public", channel.get(2)).put("pages", pages));
		}
		return new JSONObject().put("channels", channels).toString();
	}

	/** The terms of the localization. */
	public Node getLocalizationNode(CLocalization localization) {
		// The language goes into an attribute, so it is escaped like the term keys and values.
		StringBuilder xml = new StringBuilder("<localization language=\"" + escapeXml(localization.getLanguage()) + "\">");
		for (Map.Entry<Object, Object> term : localization.getTerms().entrySet()) {
			// String.valueOf turns a null key or value into the text "null" rather than failing.
			xml.append("<term key=\"").append(escapeXml(String.valueOf(term.getKey()))).append("\" value=\"").append(escapeXml(String.valueOf(term.getValue()))).append("\"/>");
		}
		return node(xml.append("</localization>").toString());
	}

	public Node getChannelInfoNode(String channelId, CLocalization localization) {
		// The page count comes from a correlated subquery, so a channel without pages reports 0.
		// The result is wrapped in <channels> with "channel" as the row tag.
		return node(xml("<channels>", "</channels>", "channel", "SELECT c.channel_id AS id, c.channel_name AS name, c.channel_description AS description,"
				+ " c.is_public AS isPublic, c.usergroup_id AS teamId, (SELECT COUNT(*) FROM table_page p WHERE p.channel_id = c.channel_id) AS pages"
				+ " FROM table_channel c WHERE c.channel_id = ?", channelId));
	}

	public Node getChannelListNode(CLocalization localization) {
		return node(xml("<channels>", "</channels>", "channel", "SELECT channel_id AS id, channel_name AS name, is_public AS isPublic, usergroup_id AS teamId"
				+ " FROM table_channel ORDER BY channel_name"));
	}

	public String getTeamChannels(String teamId, CLocalization localization) {
		// Builds the same wrapped XML as the other lists, then converts it to a JSON string.
		return com.zenrano.xcommon.utils.CConversionUtils.xmlToJson(xml("<channels>", "</channels>", "channel",
				"SELECT channel_id AS id, channel_name AS name, is_public AS isPublic FROM table_channel WHERE usergroup_id = ? ORDER BY channel_name", teamId));
	}

	/** The channel as a form: 0 id, 1 name, 2 description (content), 10 public flag; null when there is none. */
	public Node getChannelDataNode(String channelId, CLocalization localization) {
		Vector rows = rows("SELECT channel_id, channel_name, channel_description, is_public FROM table_channel WHERE channel_id = ?", channelId);
		if (rows.isEmpty()) return null;
		Vector row = (Vector) rows.get(0);
		// The description goes into a "content" attribute, not "value", and the public flag
		// (column 3) goes to item 10, so form readers must look up ids 0, 1, 2 and 10.
		return node("<form>" + item(0, "value", row.get(0)) + item(1, "value", row.get(1)) + item(2, "content", row.get(2)) + item(10, "value", row.get(3)) + "</form>");
	}

	/** The page as a form: 0 id, 1 name, 2 description, 3 public flag, 4 index, 5 channel; null when there is none. */
	public Node getPageDataNode(String pageId, CLocalization localization) {
		Vector rows = rows("SELECT page_id, page_name, page_description, is_public, page_index, channel_id FROM table_page WHERE page_id = ?", pageId);
		if (rows.isEmpty()) return null;
		Vector row = (Vector) rows.get(0);
		// All six columns map to items 0 to 5 in SELECT order.
		return node("<form>" + item(0, "value", row.get(0)) + item(1, "value", row.get(1)) + item(2, "value", row.get(2)) + item(3, "value", row.get(3))
				+ item(4, "value", row.get(4)) + item(5, "value", row.get(5)) + "</form>");
	}

	/** The page and its contents where they stand, as JSON. */
	public String getPageView(String pageId, CLocalization localization) {
		Vector rows = rows("SELECT page_id, page_name, page_description, channel_id FROM table_page WHERE page_id = ?", pageId);
		// Unlike getPageDataNode, a missing page gives a failure JSON object, not null.
		if (rows.isEmpty()) return new JSONObject().put("result", "failure").put("message", "Page " + pageId + " not found").toString();
		Vector page = (Vector) rows.get(0);
		JSONArray contents = new JSONArray();
		// Orders contents by y, then x: top to bottom, then left to right within a row.
		for (Object row : rows("SELECT c.content_id, c.content_name, c.content_type, c.content_value, pc.x, pc.y, pc.w, pc.h FROM table_page_content pc, table_content c"
				+ " WHERE c.content_id = pc.content_id AND pc.page_id = ? ORDER BY pc.y, pc.x", pageId)) {
			Vector content = (Vector) row;
			// org.json drops a key whose value is null, so a null configuration is replaced by an
			// empty string to keep the key present.
			contents.put(new JSONObject().put("contentId", content.get(0)).put("name", content.get(1)).put("type", content.get(2))
					.put("configuration", content.get(3) == null ? "" : content.get(3)).put("x", content.get(4)).put("y", content.get(5)).put("w", content.get(6)).put("h", content.get(7)));
		}
		// The description is defaulted for the same reason, so the key always appears.
		return new JSONObject().put("id", page.get(0)).put("name", page.get(1)).put("description", page.get(2) == null ? "" : page.get(2))
				.put("channelId", page.get(3)).put("contents", contents).toString();
	}

	public Node getPageElementsNode(String pageId) {
		// This is the same join as getPageView without content_value, returned as XML elements.
		return node(xml("<elements>", "</elements>", "element", "SELECT c.content_id AS contentId, c.content_name AS name, c.content_type AS type, pc.x, pc.y, pc.w, pc.h"
				+ " FROM table_page_content pc, table_content c WHERE c.content_id = pc.content_id AND pc.page_id = ? ORDER BY pc.y, pc.x", pageId));
	}

	/** The channel's pages in their order. */
	public Node getChannelLayoutNode(String channelId, CLocalization localization) {
		// The channel id is escaped because it is spliced into the root element's attribute.
		return node(xml("<layout channelId=\"" + escapeXml(channelId) + "\">", "</layout>", "page", "SELECT page_id AS id, page_name AS name, page_index AS pageIndex,"
				+ " is_public AS isPublic FROM table_page WHERE channel_id = ? ORDER BY page_index", channelId));
	}

	/** The rows of the table whose column is value and whose second column is value2. */
	public int countItemsWithValue(String table, String column, String value, String column2, String value2) {
		// The table and column names are spliced into the text and the values are bound. A count
		// that isn't numeric makes parseInt throw NumberFormatException.
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ? AND " + column2 + " = ?", value, value2));
	}

	/** The rows of the table whose column is value, other than the row whose id column is id. */
	public int countOtherItemsWithValue(String table, String column, String value, String idColumn, String id) {
		// Counts matches while excluding the row with the given id, e.g. name "News" and id 7
		// counts every other row named "News".
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ? AND " + idColumn + " <> ?", value, id));
	}

	// ---- writes ----

	private static int flag(String value) {
		// Only "true" in any case, or "1", gives 1; null, "yes" or "0" give 0.
		return "true".equalsIgnoreCase(value) || "1".equals(value) ? 1 : 0;
	}

	public int insertChannel(String teamId, String name, String description, String isPublic) {
		return insertRow("INSERT INTO table_channel (usergroup_id, channel_name, channel_description, is_public) VALUES (?, ?, ?, ?)", teamId, name, description, flag(isPublic));
	}

	public int updateChannel(String channelId, String name, String description, String isPublic) {
		return update("UPDATE table_channel SET channel_name = ?, channel_description = ?, is_public = ? WHERE channel_id = ?", name, description, flag(isPublic), channelId);
	}

	public int insertPage(String channelId, String name, String description, String index, String isPublic) {
		// The index is bound as given; updatePageIndexes changes it later.
		return insertRow("INSERT INTO table_page (channel_id, page_name, page_description, page_index, is_public) VALUES (?, ?, ?, ?, ?)",
				channelId, name, description, index, flag(isPublic));
	}

	public int updatePage(String pageId, String name, String description, String isPublic) {
		// Name, description and flag only: the index and channel stay as they are.
		return update("UPDATE table_page SET page_name = ?, page_description = ?, is_public = ? WHERE page_id = ?", name, description, flag(isPublic), pageId);
	}

	public int insertContent(String teamId, String name, String type, String value) {
		return insertRow("INSERT INTO table_content (usergroup_id, content_name, content_type, content_value) VALUES (?, ?, ?, ?)", teamId, name, type, value);
	}

	/** Replaces the page's layout by the contents at the given positions and sizes. */
	public int insertPageContents(String pageId, Vector contentIds, Vector xs, Vector ys, Vector ws, Vector hs) {
		// Clears the page first so it ends up holding exactly the given contents.
		int result = update("DELETE FROM table_page_content WHERE page_id = ?", pageId);
		// The loop stops at the first negative result. xs, ys, ws and hs must each be at least as
		// long as contentIds.
		for (int i = 0; i < contentIds.size() && result >= 0; i++) {
			result = update("INSERT INTO table_page_content (page_id, content_id, x, y, w, h) VALUES (?, ?, ?, ?, ?, ?)",
					pageId, contentIds.get(i), xs.get(i), ys.get(i), ws.get(i), hs.get(i));
		}
		// On success this returns the number of contents placed (3 ids give 3, none gives 0). A
		// failed delete skips the loop and returns its negative result.
		return result < 0 ? result : contentIds.size();
	}

	/** Gives each page (id -&gt; its new index) of the channel its index. */
	public int updatePageIndexes(Hashtable order, String channelId) {
		// An empty order returns 0.
		int result = 0;
		for (Object pageId : order.keySet()) {
			// The channel_id condition limits each update to pages of that channel; a page of
			// another channel matches no row.
			result = update("UPDATE table_page SET page_index = ? WHERE page_id = ? AND channel_id = ?", order.get(pageId), pageId, channelId);
			// Stops at the first failure. The value returned is the last update's result, not a
			// total, and Hashtable key order is unspecified.
			if (result < 0) break;
		}
		return result;
	}

	public int deleteChannels(Vector channelIds) {
		String ids = idList(channelIds);
		// Placements go first, then pages, then channels. Only the channel delete's count is
		// returned.
		update("DELETE FROM table_page_content WHERE page_id IN (SELECT page_id FROM table_page WHERE channel_id IN (" + ids + "))");
		update("DELETE FROM table_page WHERE channel_id IN (" + ids + ")");
		return update("DELETE FROM table_channel WHERE channel_id IN (" + ids + ")");
	}

	public int deletePages(Vector pageIds) {
		// Placements are deleted before the pages; the page delete's count is returned.
		update("DELETE FROM table_page_content WHERE page_id IN (" + idList(pageIds) + ")");
		return update("DELETE FROM table_page WHERE page_id IN (" + idList(pageIds) + ")");
	}

	public int deletePage(String pageId) {
		// List.of throws NullPointerException for a null id.
		return deletePages(new Vector(java.util.List.of(pageId)));
	}

	public int deleteContents(String teamId, Vector contentIds) {
		// Only contents of the given team are matched, in both statements; their placements are
		// deleted first.
		update("DELETE FROM table_page_content WHERE content_id IN (SELECT content_id FROM table_content WHERE usergroup_id = ? AND content_id IN (" + idList(contentIds) + "))", teamId);
		return update("DELETE FROM table_content WHERE usergroup_id = ? AND content_id IN (" + idList(contentIds) + ")", teamId);
	}

	public int insertHistory(String nodeType, String nodeId, String date, String userId, String action, String text) {
		// Passes straight to the inherited history writer.
		return addHistoryEntry(nodeType, nodeId, date, userId, action, text);
	}

	public int insertHistories(String nodeType, Vector nodeIds, Vector texts, String date, String userId, String action) {
		return addHistoryEntries(nodeType, nodeIds, texts, date, userId, action);
	}
}
