package acme;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import com.zenrano.xcommon.utils.CCalendarUtils;

/** Copies specifications: a version's custom field values to a new version, a whole specification (one of its versions) into a folder. */
public class SpecificationCopier {

	/** Gives the new version (data row) the custom field values of the old one; the values copied. */
	public static int linkSpecificationVersion(short nodeType, String oldDataId, String newDataId) {
		return DataAccess.getEngine().update("INSERT INTO table_spec_cf (data_id, cf_id, cf_type, cf_value) SELECT ?, cf_id, cf_type, cf_value FROM table_spec_cf WHERE data_id = ?",
				newDataId, oldDataId);
	}

	/**
	 * Copies the specification's version (its revision, or the current one when empty) into the folder
	 * as a new specification of one version, custom fields included; the new specification's id.
	 */
	@SuppressWarnings("rawtypes")
	public static int copySpecification(HttpSession session, short nodeType, int specificationId, String version, short folderType, int folderId,
			boolean withFields, boolean withHistory) {
		SpecificationSqlEngine specifications = DataAccess.getSpecificationWriter();
		String condition = version == null || version.trim().isEmpty() ? " AND d.data_id IN (SELECT data_id FROM table_spec_data_tag WHERE tag_id = 10)" : " AND d.revision = ?";
		Vector rows = specifications.rows("SELECT s.specification_name, d.data_id FROM table_spec s, table_spec_data d WHERE d.specification_id = s.specification_id"
				+ " AND s.specification_id = " + specificationId + condition, condition.contains("?") ? new Object[] { version.trim() } : new Object[0]);
		if (rows.isEmpty()) return -1;
		Vector source = (Vector) rows.get(0);
		int copyId = specifications.renameSpecification("" + folderId, (String) source.get(0));
		if (copyId <= 0) return copyId;
		int dataId = specifications.insertRow("INSERT INTO table_spec_data (specification_id, status, specification_description, coverage_criteria, type_id, smart_s,"
				+ " smart_m, smart_a, smart_r, smart_t, smart_score, invest_i, invest_n, invest_v, invest_e, invest_s, invest_t, invest_score, revision, coverage, priority)"
				+ " SELECT ?, status, specification_description, coverage_criteria, type_id, smart_s, smart_m, smart_a, smart_r, smart_t, smart_score, invest_i, invest_n,"
				+ " invest_v, invest_e, invest_s, invest_t, invest_score, 1, coverage, priority FROM table_spec_data WHERE data_id = ?", copyId, source.get(1));
		if (dataId <= 0 || specifications.associateTimetag("" + dataId, SpecificationSqlEngine.CURRENT) < 0) return -1;
		if (withFields) linkSpecificationVersion(nodeType, (String) source.get(1), "" + dataId);
		if (withHistory && session != null) {
			specifications.insertChangeLog("5", "" + copyId, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), session.getAttribute("user_id") + "", "1",
					NodeTypeNames.getNodeLabel((short) 5, specificationId) + " -> " + NodeTypeNames.getNodeLabel((short) 5, copyId));
		}
		return copyId;
	}
}
