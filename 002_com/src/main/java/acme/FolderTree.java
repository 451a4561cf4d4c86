package acme;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;

/**
 * The SQL engine of the folders (table_folder, tree_type = the type of the tree's nodes: 5
 * specifications, 6 tests, 10 documents, ...) and of the documents they hold (table_folder_attach:
 * name, content, status 0 inactive / 1 active / 2 operation submitted, lock, freeze status).
 * DataAccess hands it out as the tree, folder, node, document, update and delete managers.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FolderTree extends SqlEngine {

	static final String DOCUMENT_COLUMNS = "attachment_id AS id, attachment_name AS name, folder_id AS folderId, attachment_size AS size,"
			+ " status, locked, locked_by AS lockedBy, freeze_status AS freezeStatus, modification_date AS modificationDate";

	/** The rows of a SELECT as JSON objects named by the columns' labels. */
	JSONArray json(String sql, Object... params) {
		JSONArray array = new JSONArray();
		String xml = xml("<rows>", "</rows>", "row", sql, params);
		Node rows = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
		for (Node row = rows.getFirstChild(); row != null; row = row.getNextSibling()) {
			JSONObject object = new JSONObject();
			for (int i = 0; i < row.getAttributes().getLength(); i++) {
				object.put(row.getAttributes().item(i).getNodeName(), row.getAttributes().item(i).getNodeValue());
			}
			array.put(object);
		}
		return array;
	}

	// ---- folders ----

	public String getFolderName(String folderId) {
		return value("SELECT folder_name FROM table_folder WHERE folder_id = ?", folderId);
	}

	/** The nodes (specifications) the folder holds, as &lt;object&gt;s. */
	public String getFolderSchemaXml(String folderId) {
		return DataAccess.getSpecificationReader().getFolderObjectsXml(folderId);
	}

	public String getFolderContentXml(String folderId) {
		return getFolderSchemaXml(folderId);
	}

	/** The folder at the path of folder names ("a/b/c" or "a\\b\\c", from a top-level folder); -1 if none. */
	public static int findFolderId(String path, int treeType) {
		int folderId = AppContext.rootFolderId;
		for (String name : path.split("[/\\\\]")) {
			if (name.isEmpty()) continue;
			String id = DataAccess.getEngine().value("SELECT folder_id FROM table_folder WHERE folder_id_2 = ? AND folder_name = ? ORDER BY folder_id LIMIT 1", folderId, name);
			if (id == null) return -1;
			folderId = Integer.parseInt(id);
		}
		return folderId == AppContext.rootFolderId ? -1 : folderId;
	}

	/** The folders of a tree (by the tree's node type) and the folders holding its nodes. */
	JSONArray folders(short treeType, String nodeTable) {
		return json("SELECT folder_id AS id, folder_name AS name, folder_id_2 AS parentId FROM table_folder WHERE tree_type = ?"
				+ " OR folder_id IN (SELECT folder_id FROM " + nodeTable + ") ORDER BY folder_name", treeType);
	}

	// ---- documents ----

	/** The document tree: the folders and the documents whose name contains the filter. */
	public String getDocumentTree(HttpSession session, String filter) {
		JSONObject tree = new JSONObject();
		tree.put("folders", folders((short) 10, "table_folder_attach"));
		tree.put("documents", json("SELECT " + DOCUMENT_COLUMNS + " FROM table_folder_attach WHERE folder_id <> ? AND attachment_name LIKE ? ORDER BY attachment_name",
				AppContext.trashFolderId, "%" + (filter == null ? "" : filter) + "%"));
		return tree.toString();
	}

	/** The number of documents (the types' nodes; documents are type 30) changed after the date. */
	public String countModifiedSince(Vector types, String date) {
		if (!types.contains("30")) return "0";
		return value("SELECT COUNT(*) FROM table_folder_attach WHERE modification_date > ?", date);
	}

	/** The document as a form: item 1 its name, 2 its lock flag, 3 the lock holder (objectId = user id, value = name), 4 its folder, 5 its status. */
	public String getDocumentForm(String documentId, boolean frozen, boolean withContent, CLocalization localization) {
		Vector rows = rows("SELECT d.attachment_name, d.locked, d.locked_by, COALESCE(u.user_name, ''), d.folder_id, d.status"
				+ " FROM table_folder_attach d LEFT JOIN table_user u ON u.user_id = d.locked_by WHERE d.attachment_id = ?", documentId);
		if (rows.isEmpty()) return "<form/>";
		Vector row = (Vector) rows.get(0);
		return "<form><formItem id=\"1\" value=\"" + escapeXml((String) row.get(0)) + "\"/><formItem id=\"2\" value=\"" + row.get(1) + "\"/>"
				+ "<formItem id=\"3\" objectId=\"" + row.get(2) + "\" value=\"" + escapeXml((String) row.get(3)) + "\"/>"
				+ "<formItem id=\"4\" value=\"" + row.get(4) + "\"/><formItem id=\"5\" value=\"" + row.get(5) + "\"/></form>";
	}

	public String getParentFolderId(String documentId) {
		return value("SELECT folder_id FROM table_folder_attach WHERE attachment_id = ?", documentId);
	}

	public String getFreezeStatus(String documentId) {
		return value("SELECT freeze_status FROM table_folder_attach WHERE attachment_id = ?", documentId);
	}

	/** The document's row as a node (&lt;document .../&gt;), null when there is none; frozen = only a frozen document. */
	public Node getDocumentNode(String documentId, boolean frozen, CLocalization localization) {
		String xml = xml("<documents>", "</documents>", "document", "SELECT " + DOCUMENT_COLUMNS + " FROM table_folder_attach WHERE attachment_id = ?"
				+ (frozen ? " AND freeze_status > 0" : ""), documentId);
		return CXmlDocumentFactory.createXMLDoc(xml).getFirstChild().getFirstChild();
	}

	public String getDocumentDetails(String documentId) {
		return xml("", "", "document", "SELECT " + DOCUMENT_COLUMNS + " FROM table_folder_attach WHERE attachment_id = ?", documentId);
	}

	/** Where a node lies: its name, its folder and the folder's name, its last change. */
	public String getObjectInfo(String type, String documentId, CLocalization localization) {
		return xml("", "", "info", "SELECT d.attachment_id AS id, " + type + " AS type, d.attachment_name AS name, d.folder_id AS folderId,"
				+ " f.folder_name AS folderName, d.modification_date AS modificationDate FROM table_folder_attach d"
				+ " LEFT JOIN table_folder f ON f.folder_id = d.folder_id WHERE d.attachment_id = ?", documentId);
	}

	public int renameDocument(String documentId, String name) {
		return update("UPDATE table_folder_attach SET attachment_name = ?, modification_date = NOW() WHERE attachment_id = ?", name, documentId);
	}

	public int moveToFolder(String documentId, String folderId) {
		return update("UPDATE table_folder_attach SET folder_id = ?, modification_date = NOW() WHERE attachment_id = ?", folderId, documentId);
	}

	/** Sets the status of the row whose id column (of the table) is id. */
	public int updateField(String table, String idColumn, String id, String status) {
		return update("UPDATE " + table + " SET status = ? WHERE " + idColumn + " = ?", status, id);
	}

	public int purgeDocuments(Vector documentIds) {
		return update("DELETE FROM table_folder_attach WHERE attachment_id IN (" + idList(documentIds) + ")");
	}

	// ---- import of nodes from a spreadsheet ----

	/**
	 * Imports the rows of the spreadsheet's first sheet (after its header row: a name, a
	 * description) as nodes of the node type (5 specifications, 4 requirements, 6 tests) in the
	 * folder. A name already in the folder is updated with a new version (import mode 1), skipped
	 * (2) or imported under a new name (3). Answers the import report
	 * (ApiResponseHelper.importReportResponseWithTargetType).
	 */
	public String importFile(java.io.File file, String userName, int folderId, short treeType, short nodeType, short importMode,
			com.zenrano.xapiserver.ProgressCallback progress, String options, Vector params, CLocalization localization) throws Exception {
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(file).getSheet(0);
		String userId = value("SELECT user_id FROM table_user WHERE user_name = ?", userName);
		int inserted = 0, insertFailed = 0, updated = 0, updateFailed = 0;
		for (int row = 1; row < sheet.getRows(); row++) {
			String name = sheet.getCell(0, row).getContents().trim();
			String description = sheet.getColumns() > 1 ? sheet.getCell(1, row).getContents() : "";
			if (name.isEmpty()) continue;
			String existing = existing(nodeType, folderId, name);
			if (existing != null && importMode == 2) continue;
			if (existing != null && importMode == 1) {
				if (newVersion(nodeType, existing, description) > 0) updated++;
				else updateFailed++;
			} else {
				for (int n = 2; existing != null; n++) existing = existing(nodeType, folderId, name = sheet.getCell(0, row).getContents().trim() + " (" + n + ")");
				if (create(nodeType, folderId, name, description, userId) > 0) inserted++;
				else insertFailed++;
			}
			progress.setProgress(1 + (98 * row) / sheet.getRows());
		}
		return com.zenrano.xapiserver.ApiResponseHelper.importReportResponseWithTargetType(inserted, insertFailed, updated, updateFailed, treeType);
	}

	static final String[][] NODES = { { "5", "table_spec", "specification" }, { "4", "table_req_int", "requirement" }, { "6", "table_test", "test" } };

	static String[] node(short nodeType) {
		for (String[] node : NODES) if (node[0].equals("" + nodeType)) return node;
		throw new IllegalArgumentException("nodes of type " + nodeType + " can't be imported");
	}

	String existing(short nodeType, int folderId, String name) {
		String[] node = node(nodeType);
		return value("SELECT " + node[2] + "_id FROM " + node[1] + " WHERE folder_id = ? AND " + node[2] + "_name = ?", folderId, name);
	}

	int create(short nodeType, int folderId, String name, String description, String userId) {
		if (nodeType == 6) return DataAccess.getTestAccess().generateTest((short) 0, "0", name, description, folderId, userId);
		if (nodeType == 5) {
			SpecificationSqlEngine specifications = DataAccess.getSpecificationWriter();
			int id = specifications.renameSpecification("" + folderId, name);
			return id <= 0 ? id : newVersion(nodeType, "" + id, description) > 0 ? id : -1;
		}
		int id = insertRow("INSERT INTO table_req_int (folder_id, requirement_name) VALUES (?, ?)", folderId, name);
		return id <= 0 ? id : newVersion(nodeType, "" + id, description) > 0 ? id : -1;
	}

	/** A new current version of the node holding the description. */
	int newVersion(short nodeType, String id, String description) {
		if (nodeType == 5) {
			SpecificationSqlEngine specifications = DataAccess.getSpecificationWriter();
			int dataId = specifications.insertSpecificationVersion(id, "2", description, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
					"" + (Integer.parseInt(specifications.getVersionNumber(id)) + 1), "0");
			return dataId <= 0 ? dataId : specifications.associateLatest(id, "" + dataId);
		}
		if (nodeType == 4) {
			int revision = Integer.parseInt(value("SELECT COALESCE(MAX(revision), 0) + 1 FROM table_req_int_data WHERE requirement_id = ?", id));
			int dataId = insertRow("INSERT INTO table_req_int_data (requirement_id, revision, requirement_description) VALUES (?, ?, ?)", id, revision, description);
			if (dataId <= 0) return dataId;
			update("DELETE FROM table_req_int_data_tag WHERE tag_id = 10 AND data_id IN (SELECT data_id FROM table_req_int_data WHERE requirement_id = ?)", id);
			return update("INSERT INTO table_req_int_data_tag (data_id, tag_id) VALUES (?, 10)", dataId);
		}
		TestSqlEngine tests = DataAccess.getTestAccess();
		int revision = Integer.parseInt(value("SELECT COALESCE(MAX(revision), 0) + 1 FROM table_test_data WHERE test_id = ?", id));
		int dataId = tests.createTestContent(id, "", "0", "0", "1", "", description, "", "", "0", "0", "", "" + revision);
		if (dataId <= 0) return dataId;
		update("DELETE FROM table_test_data_tag WHERE tag_id = 10 AND data_id IN (SELECT data_id FROM table_test_data WHERE test_id = ?)", id);
		return tests.assignTestContentTimetag("" + dataId, "10");
	}

	// ---- nodes of the trees ----

	public String getNodeName(String folderId) {
		return getFolderName(folderId);
	}

	/** The folder and its ancestors up to the top-level one (the root folder left out), as &lt;object&gt;s (the folder first). */
	public String getAncestorsXml(String folderId) {
		StringBuilder xml = new StringBuilder("<objects>");
		for (String id = folderId; id != null && !id.equals("0") && !id.equals("" + AppContext.rootFolderId);) {
			Vector rows = rows("SELECT folder_id, folder_name, folder_id_2 FROM table_folder WHERE folder_id = ?", id);
			if (rows.isEmpty()) break;
			Vector row = (Vector) rows.get(0);
			xml.append("<object id=\"").append(row.get(0)).append("\" name=\"").append(escapeXml((String) row.get(1))).append("\"/>");
			id = (String) row.get(2);
		}
		return xml.append("</objects>").toString();
	}

	/** The folder's name as &lt;object id="name"/&gt;. */
	public String getFolderXml(String folderId) {
		String name = getFolderName(folderId);
		return "<object id=\"" + escapeXml(name == null ? "" : name) + "\"/>";
	}

	public String getFolderTreeXml(String folderId) {
		return getAncestorsXml(folderId);
	}

	/** The folder's project: the name of its root folder, as &lt;object id="name"/&gt;. */
	public String getFolderProjectXml(String folderId) {
		org.w3c.dom.NodeList ancestors = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(getAncestorsXml(folderId)), "//object");
		String name = ancestors.getLength() == 0 ? "" : ((org.w3c.dom.Element) ancestors.item(ancestors.getLength() - 1)).getAttribute("name");
		return "<object id=\"" + escapeXml(name) + "\"/>";
	}

	/** The custom fields the nodes carry (the values a generation may fill), as &lt;object&gt;s. */
	public String getPropertyValuesXml(String folderId) {
		return DataAccess.getKernel().getUserFieldsXml(folderId);
	}
}
