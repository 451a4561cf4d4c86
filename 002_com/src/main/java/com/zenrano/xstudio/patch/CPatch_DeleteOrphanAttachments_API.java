package com.zenrano.xstudio.patch;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import acme.DataAccess;
import acme.NodeTypeNames;

import com.zenrano.xcommon.utils.CCalendarUtils;

/**
 * The orphan-attachment patch for one file, as the API runs it (DeleteOrphanAttachmentsTask): the
 * folder attachments of that name that no description embeds ("[img]&lt;id&gt;_&lt;name&gt;[/img]" in
 * the descriptions of specifications, requirements, bugs, tests and testcases) are deleted; answers
 * what was deleted and kept.
 */
public class CPatch_DeleteOrphanAttachments_API extends CPatch_DeleteOrphanAttachments {

	static final String[] DESCRIPTIONS = { "SELECT specification_description FROM table_spec_data", "SELECT requirement_description FROM table_req_int_data",
			"SELECT description FROM table_def_int_data", "SELECT test_description FROM table_test_data", "SELECT case_description FROM table_case" };

	private final HttpSession session;
	private final String fileName;

	public CPatch_DeleteOrphanAttachments_API(HttpSession session, String fileName) {
		this.session = session;
		this.fileName = fileName;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String run() {
		Vector referenced = new Vector();
		for (String sql : DESCRIPTIONS) {
			for (Object row : DataAccess.getEngine().rows(sql)) getEmbeddedImagesReferencedIds((String) ((Vector) row).get(0), 0, referenced);
		}
		Vector deleted = new Vector(), kept = new Vector();
		for (Object row : DataAccess.getEngine().rows("SELECT attachment_id FROM table_folder_attach WHERE attachment_name = ?", fileName)) {
			Integer id = Integer.valueOf((String) ((Vector) row).get(0));
			if (referenced.contains(id) || DataAccess.getEngine().update("DELETE FROM table_folder_attach WHERE attachment_id = ?", id) <= 0) {
				kept.add(id);
				continue;
			}
			deleted.add(id);
			DataAccess.getEngine().addHistoryEntry("30", "" + id, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()),
					session == null ? "0" : "" + session.getAttribute("user_id"), "110", NodeTypeNames.getNodeLabel((short) 30, id) + " " + fileName);
		}
		return new org.json.JSONObject().put("deleted", deleted).put("kept", kept).toString();
	}
}
