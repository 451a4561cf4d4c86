package acme;

/**
 * The conditions that join a node with its revision carrying a time tag (10 = the current
 * revisions), for the markers #condition_current_revision_reqint# (integrated requirements:
 * table_req_int, table_req_int_data, table_req_int_data_tag) and #condition_current_revision_spec#
 * (specifications: table_spec, table_spec_data, table_spec_data_tag) of the queries that list them.
 */
public class ReqIntSqlHelper {

	static String condition(String table, String idColumn, String timetag) {
		return " AND " + table + "." + idColumn + "=" + table + "_data." + idColumn + " AND " + table + "_data.data_id=" + table + "_data_tag.data_id"
				+ " AND " + table + "_data_tag.tag_id=" + Integer.parseInt(timetag);
	}

	public static String getCurrentRevisionCondition(String timetag) {
		return condition("table_req_int", "requirement_id", timetag);
	}

	public static String currentRevisionCondition(String timetag) { return getCurrentRevisionCondition(timetag); }
	public static String currentRevisionReqIntCondition(String timetag) { return getCurrentRevisionCondition(timetag); }
	public static String getCurrentReqIntRevisionCondition(String timetag) { return getCurrentRevisionCondition(timetag); }

	public static String getCurrentSpecRevisionCondition(String timetag) {
		return condition("table_spec", "specification_id", timetag);
	}

	public static String currentRevisionSpecCondition(String timetag) { return getCurrentSpecRevisionCondition(timetag); }
}
