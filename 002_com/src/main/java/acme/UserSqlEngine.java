package acme;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenrano.xcommon.CLocalization;

/**
 * The SQL engine of a user's dashboard and messages. The dashboard's lists run the endpoints' SQL
 * with its markers filled: #user_id# and #current_timetag_id# (tag 10, the current revisions) as
 * parameters, #condition_current_revision_defint# as the join of a bug with its current revision,
 * #sort_clause# as its order; each list is appended as a JSON array. Messages are the entries of
 * table_comment (author, date, text, the node they comment: type 0 = a direct message); a user's
 * unread ones are their rows in table_comment_notif. DataAccess hands it out as the dashboard and
 * notification DAOs, DatabaseFactory as the list and user databases.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UserSqlEngine extends SqlEngine {

	/** The time tag of the current revisions. */
	public static final String CURRENT_TIMETAG_ID = "10";

	static final String CURRENT_REVISION_DEFINT = " AND table_def_int_data.defect_id=table_def_int.defect_id"
			+ " AND table_def_int_data.data_id=table_def_int_data_tag.data_id AND table_def_int_data_tag.tag_id=" + CURRENT_TIMETAG_ID;

	/** Runs the SQL with its markers filled and appends its rows as a JSON array of objects with the given member names. */
	void appendList(String userId, StringBuffer buffer, String sql, String... names) {
		Vector params = new Vector();
		StringBuilder filled = new StringBuilder();
		java.util.regex.Matcher marker = java.util.regex.Pattern.compile("#(user_id|current_timetag_id)#").matcher(sql
				.replace("#condition_current_revision_defint#", CURRENT_REVISION_DEFINT).replace("#sort_clause#", " ORDER BY 5, 4, 1"));
		while (marker.find()) {
			params.add("user_id".equals(marker.group(1)) ? userId : CURRENT_TIMETAG_ID);
			marker.appendReplacement(filled, "?");
		}
		marker.appendTail(filled);
		JSONArray array = new JSONArray();
		for (Object row : rows(filled.toString(), params.toArray())) {
			JSONObject object = new JSONObject();
			for (int c = 0; c < names.length && c < ((Vector) row).size(); c++) object.put(names[c], ((Vector) row).get(c) == null ? "" : ((Vector) row).get(c));
			array.put(object);
		}
		buffer.append(array);
	}

	public void appendContextualMessages(String userId, StringBuffer buffer, String sql) {
		JSONArray messages = new JSONArray();
		StringBuffer rows = new StringBuffer();
		appendList(userId, rows, sql, "type", "id", "name", "entryId");
		for (Object item : new JSONArray(rows.toString())) {
			JSONObject message = (JSONObject) item;
			message.put("name", NodeTypeNames.getNodeLabel(Short.parseShort(message.getString("type")), message.getString("id")));
			messages.put(message);
		}
		buffer.append(messages);
	}

	public void appendTests(String userId, StringBuffer buffer, String sql) {
		appendList(userId, buffer, sql, "id", "name", "status", "priority", "completed", "total");
	}

	public void appendBugs(String userId, StringBuffer buffer, String sql) {
		appendList(userId, buffer, sql, "id", "name", "status", "severity", "priority", "completion", "total");
	}

	/** The sessions the user is the operator of that haven't stopped. */
	public void appendSessionsToExecute(String userId, StringBuffer buffer) {
		appendList(userId, buffer, "SELECT session_id, session_name, campaign_id, sut_id, session_state FROM table_sess"
				+ " WHERE operator_id=#user_id# AND campaign_session_stopDate=0 ORDER BY session_id", "id", "name", "campaignId", "sutId", "state");
	}

	public void appendTestList(String userId, StringBuffer buffer, String sql) { appendTests(userId, buffer, sql); }
	public void appendBugList(String userId, StringBuffer buffer, String sql) { appendBugs(userId, buffer, sql); }

	// ---- messages ----

	static final String MESSAGE = "SELECT c.entry_id AS entryId, c.type, c.id, c.author_id AS authorId, COALESCE(u.user_name, '') AS authorName,"
			+ " c.comment_date AS date, c.comment_text AS text FROM table_comment_notif n, table_comment c LEFT JOIN table_user u ON u.user_id = c.author_id"
			+ " WHERE c.entry_id = n.entry_id AND n.user_id = ?";

	private String messages(String userId, String condition) {
		JSONArray array = new JSONArray();
		for (Object row : rows(MESSAGE + condition + " ORDER BY c.entry_id", userId)) {
			Vector values = (Vector) row;
			array.put(new JSONObject().put("entryId", values.get(0)).put("type", values.get(1)).put("id", values.get(2)).put("authorId", values.get(3))
					.put("authorName", values.get(4)).put("date", values.get(5)).put("text", values.get(6) == null ? "" : values.get(6)));
		}
		return array.toString();
	}

	public String getDirectMessages(String userId, CLocalization localization) {
		return messages(userId, " AND n.type = 0");
	}

	public String getContextualMessages(String userId, CLocalization localization) {
		return messages(userId, " AND n.type != 0");
	}

	public String getMessageList(String userId, CLocalization localization) {
		return messages(userId, "");
	}

	/** The user's unread messages as XML (&lt;messages&gt;&lt;message .../&gt;...). */
	public String getNotificationsAsXml(String userId, CLocalization localization) {
		return xml("<messages>", "</messages>", "message", MESSAGE + " ORDER BY c.entry_id", userId);
	}

	public String getMessagesXml(String userId, CLocalization localization) {
		return getNotificationsAsXml(userId, localization);
	}

	private int count(String userId, String condition) {
		String count = value("SELECT COUNT(*) FROM table_comment_notif WHERE user_id = ?" + condition, userId);
		return count == null ? -1 : Integer.parseInt(count);
	}

	public int countDirectMessagesNotRead(String userId) { return count(userId, " AND type = 0"); }
	public int countContextualMessagesNotRead(String userId) { return count(userId, " AND type != 0"); }
	public int countMessagesNotRead(String userId) { return count(userId, ""); }
	public int getDirectMessageCount(String userId) { return countDirectMessagesNotRead(userId); }
	public int getContextualMessageCount(String userId) { return countContextualMessagesNotRead(userId); }
	public int getUnreadMessageCount(String userId) { return countMessagesNotRead(userId); }

	// ---- the new features a user was told of (table_user.notified_version) ----

	public String getLatestNotifiedVersion(String userId) {
		String version = value("SELECT notified_version FROM table_user WHERE user_id = ?", userId);
		return version == null ? "" : version;
	}

	public String getNewFeaturesNotifiedVersion(String userId) { return getLatestNotifiedVersion(userId); }

	public int setNotifiedVersion(String userId, String version) {
		return update("UPDATE table_user SET notified_version = ? WHERE user_id = ?", version, userId);
	}

	public int setNewFeaturesNotified(String userId, String version) { return setNotifiedVersion(userId, version); }
}
