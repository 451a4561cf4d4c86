package acme;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

/**
 * Exports specifications as JSON: a folder with its specifications (current versions: name,
 * description, status, priority) and its sub-folders, from the maps of SqlEngine.executeQuery
 * (kind 1003: folder -&gt; children, folder -&gt; specifications; kind 1008: specification -&gt;
 * properties); or one specification's current version. The format "xml" gives the export as XML
 * (the JSON converted), any other as JSON.
 */
@SuppressWarnings("rawtypes")
public class SpecGenerationService {

	/** A folder of the tree with its nodes (under the member items: their name, description, status and priority) and its sub-folders. */
	static JSONObject folder(HashMap folders, HashMap specificationsByFolder, HashMap specifications, int folderId, CNameAndIdArrayDescriptor folder, String items) {
		JSONObject json = new JSONObject().put("id", folderId).put("name", folder == null ? "" : folder.name);
		JSONArray nodes = new JSONArray();
		CNameAndIdArrayDescriptor inFolder = (CNameAndIdArrayDescriptor) specificationsByFolder.get(Integer.valueOf(folderId));
		for (Object id : inFolder == null ? new Vector() : inFolder.idArray) {
			Vector properties = (Vector) specifications.get(id);
			if (properties == null) continue;
			nodes.put(new JSONObject().put("id", id).put("name", properties.get(0)).put("description", properties.get(1) == null ? "" : properties.get(1))
					.put("status", properties.get(2)).put("priority", properties.get(3)));
		}
		JSONArray children = new JSONArray();
		for (Object childId : folder == null ? new Vector() : folder.idArray) {
			children.put(folder(folders, specificationsByFolder, specifications, (Integer) childId, (CNameAndIdArrayDescriptor) folders.get(childId), items));
		}
		return json.put(items, nodes).put("folders", children);
	}

	static String format(JSONObject export, String format) {
		return "xml".equalsIgnoreCase(format) ? org.json.XML.toString(export, "export") : export.toString();
	}

	public static String exportTree(HttpSession session, HashMap folders, HashMap specificationsByFolder, HashMap specifications, int folderId,
			CNameAndIdArrayDescriptor folder, CLocalization localization, String format) {
		return format(new JSONObject().put("folder", folder(folders, specificationsByFolder, specifications, folderId, folder, "specifications")), format);
	}

	public static String exportItem(HttpSession session, int specificationId, CLocalization localization, String format) {
		return format(new JSONObject().put("specification", new JSONObject(DataAccess.getSpecificationReader().getSpecificationDetailsXml("" + specificationId, localization))
				.opt("specification")), format);
	}

	// ---- tests generated from specifications (type 5) or requirements (4) ----

	static String generated(int folderId, StringBuffer generation) {
		return com.zenrano.xapiserver.ApiResponseHelper.idContentResponse(folderId, "[" + generation.toString().replaceFirst(",$", "") + "]");
	}

	/** Tests from the nodes of the source folder and its sub-folders (the maps), into the destination folder. */
	public static String generateFromTree(HttpSession session, short sourceType, HashMap folders, HashMap nodesByFolder, HashMap nodes, int folderId,
			CNameAndIdArrayDescriptor folder, int destinationFolderId, String projectName, Vector propertyValues, String option1, String option2, String option3,
			boolean withFolders, boolean withDetails, CLocalization localization, String userId, short engine) {
		StringBuffer generation = new StringBuffer();
		FolderSpecificationGenerator.generateInFolder(sourceType, folders, nodesByFolder, nodes, folderId, folder, destinationFolderId, "1", propertyValues, option1, option2,
				option3, withFolders, withDetails, localization, userId, generation);
		return generated(destinationFolderId, generation);
	}

	/** The test of one specification (mode 5) or requirement (4), into the folder. */
	public static String generateFromRevision(HttpSession session, short mode, int nodeId, int folderId, String projectName, Vector propertyValues, String option1,
			String option2, String option3, boolean withFolders, boolean withDetails, CLocalization localization, String userId, short engine) {
		StringBuffer generation = new StringBuffer();
		FolderSpecificationGenerator.generateInPlace(mode, folderId, nodeId, option1, option2, option3, withFolders, withDetails, localization, userId, generation);
		return generated(folderId, generation);
	}
}
