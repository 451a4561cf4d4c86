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
}
