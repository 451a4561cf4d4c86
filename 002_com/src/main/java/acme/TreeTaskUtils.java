/*
 * Reads folder and node maps, passes them to SpecGenerationService.folder or
 * FolderSpecificationGenerator.generateInFolder, and wraps what comes back. Exports become an
 * object holding a name and a folder, serialized by output. Generations become an id and content
 * API response. The test-tree methods fetch their own three maps with the same folder and test
 * queries. The requirement-tree methods work on maps the caller has already built.
 */
package acme;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

/**
 * Exports trees as JSON under an output name: the integrated requirements' tree (from the maps of
 * SqlEngine.executeQuery) or the tests' tree under a folder (their current versions: name,
 * description, status, priority). The output type 1 gives XML, any other JSON.
 */
@SuppressWarnings("rawtypes")
public class TreeTaskUtils {

	static String output(String name, JSONObject tree, short type) {
		// A null name becomes an empty string, so the export always carries a name member, with
		// the tree under folder.
		JSONObject export = new JSONObject().put("name", name == null ? "" : name).put("folder", tree);
		// Type 1 converts the JSON through org.json.XML with a root element named export. For
		// example, a name of a becomes <export><name>a</name>...</export>.
		return type == 1 ? org.json.XML.toString(export, "export") : export.toString();
	}

	public static String exportRequirementTree(HttpSession session, HashMap folders, HashMap requirementsByFolder, HashMap requirements, int folderId,
			CNameAndIdArrayDescriptor folder, CLocalization localization, String outputName, short outputType) {
		return output(outputName, SpecGenerationService.folder(folders, requirementsByFolder, requirements, folderId, folder, "requirements"), outputType);
	}

	public static String exportTestTree(HttpSession session, int folderId, CLocalization localization, String outputName, short outputType) {
		SqlEngine engine = DataAccess.getEngine();
		// The self-join pairs each folder with its child folders, those whose folder_id_2 is its
		// id, with children sorted by name. The LEFT JOIN keeps folders that have no children,
		// with a null child id.
		HashMap folders = engine.executeQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2"
				+ " ORDER BY A.folder_id, B.folder_name");
		HashMap testsByFolder = engine.executeQuery((short) 1003, "SELECT f.folder_id, f.folder_name, t.test_id FROM table_test t, table_folder f WHERE t.folder_id = f.folder_id"
				+ " ORDER BY f.folder_id, t.test_name");
		// Only tests with a data row tagged 10, the current version, appear in this map. A test
		// without such a row is left out of the export.
		HashMap tests = engine.executeQuery((short) 1008, "SELECT t.test_id, t.test_name, d.test_description, d.status, d.test_priority FROM table_test t, table_test_data d,"
				+ " table_test_data_tag g WHERE d.test_id = t.test_id AND g.data_id = d.data_id AND g.tag_id = 10");
		// The root descriptor is looked up in the folders map by the boxed folderId. It is handed
		// to SpecGenerationService.folder together with the member name tests.
		return output(outputName, SpecGenerationService.folder(folders, testsByFolder, tests, folderId, (CNameAndIdArrayDescriptor) folders.get(folderId), "tests"), outputType);
	}

	// ---- tests generated from a requirement tree or a test tree ----

	/** Tests from the requirements of the folder and its sub-folders (the maps), into the destination folder; the ids and names generated. */
	public static String generateTestsFromRequirementTree(HttpSession session, short sourceType, HashMap folders, HashMap requirementsByFolder, HashMap requirements,
			int folderId, CNameAndIdArrayDescriptor folder, int destinationFolderId, java.util.Vector ancestors, String outputName, String outputDescription,
			boolean createRootFolder, boolean withDetails, CLocalization localization, String userId, short engine) {
		StringBuffer generation = new StringBuffer();
		// Generation writes into destinationFolderId itself, with no root folder made on this
		// path, and appends its entries to the shared buffer.
		FolderSpecificationGenerator.generateInFolder(sourceType, folders, requirementsByFolder, requirements, folderId, folder, destinationFolderId, "1", ancestors,
				null, null, null, true, withDetails, localization, userId, generation);
		// replaceFirst(",$", "") drops one trailing comma so the bracketed buffer forms a JSON
		// array. For example, {a},{b}, becomes [{a},{b}].
		return com.zenrano.xapiserver.ApiResponseHelper.idContentResponse(destinationFolderId, "[" + generation.toString().replaceFirst(",$", "") + "]");
	}

	/** Copies of the tests of the folder and its sub-folders (current versions), into a like folder under the destination (or into it without createRootFolder). */
	public static String generateTestsFromTestTree(HttpSession session, short sourceType, int folderId, int destinationFolderId, java.util.Vector ancestors, String outputName,
			String outputDescription, boolean createRootFolder, boolean withDetails, CLocalization localization, String userId, short engine) {
		SqlEngine sql = DataAccess.getEngine();
		HashMap folders = sql.executeQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2"
				+ " ORDER BY A.folder_id, B.folder_name");
		HashMap testsByFolder = sql.executeQuery((short) 1003, "SELECT f.folder_id, f.folder_name, t.test_id FROM table_test t, table_folder f WHERE t.folder_id = f.folder_id"
				+ " ORDER BY f.folder_id, t.test_name");
		// Unlike the export query, this one reads only the name and description of each test's
		// current version.
		HashMap tests = sql.executeQuery((short) 1008, "SELECT t.test_id, t.test_name, d.test_description FROM table_test t, table_test_data d, table_test_data_tag g"
				+ " WHERE d.test_id = t.test_id AND g.data_id = d.data_id AND g.tag_id = 10");
		CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folderId);
		// With createRootFolder set and a source folder found in the map, a folder of the same
		// name is made under the destination and receives the copies. Otherwise the copies go
		// straight into destinationFolderId.
		int target = createRootFolder && folder != null
				? FolderSpecificationGenerator.createRootFolder(destinationFolderId, folder.name, ancestors, "1", userId, true) : destinationFolderId;
		// A non-positive result from createRootFolder, or a non-positive destination id when no
		// root folder is made, returns an error response before anything is generated.
		if (target <= 0) return com.zenrano.xapiserver.ApiResponseHelper.errorResponseWithMessage("Coudn't create root folder!");
		StringBuffer generation = new StringBuffer();
		// Node type 6 is passed here instead of sourceType, so the nodes are handled as tests
		// whatever type the caller gave.
		FolderSpecificationGenerator.generateInFolder((short) 6, folders, testsByFolder, tests, folderId, folder, target, "1", ancestors, null, null, null, true, withDetails,
				localization, userId, generation);
		// The response id is the folder that actually received the copies, which is the new root
		// folder when one was created.
		return com.zenrano.xapiserver.ApiResponseHelper.idContentResponse(target, "[" + generation.toString().replaceFirst(",$", "") + "]");
	}
}
