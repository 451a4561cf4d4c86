/*
 * Both methods build a one-key JSONObject and return its text: the folder export puts the result
 * of SpecGenerationService.folder, given the three maps, the folder id, the descriptor and the
 * label "requirements", under "folder"; the requirement export wraps the result of
 * BugFilterBuilder.getRequirementDetails under "requirement".
 */
package acme;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

/** Exports integrated requirements as JSON: a folder tree (as SpecGenerationService does for specifications) or one requirement's current revision. */
@SuppressWarnings("rawtypes")
public class RequirementProcessor {

	public static String exportFolder(HttpSession session, HashMap folders, HashMap requirementsByFolder, HashMap requirements, int folderId,
			CNameAndIdArrayDescriptor folder, CLocalization localization, String userId, short treeType) {
		return new JSONObject().put("folder", SpecGenerationService.folder(folders, requirementsByFolder, requirements, folderId, folder, "requirements")).toString();
	}

	public static String exportRequirement(HttpSession session, int requirementId, CLocalization localization, String userId, short treeType) {
		// The requirement id is passed as its decimal text, made by joining it to the empty
		// string, e.g. 42 becomes "42".
		return new JSONObject().put("requirement", new JSONObject(com.zenrano.xapiserver.BugFilterBuilder.getRequirementDetails(session, "0", "" + requirementId, "false")))
				.toString();
	}
}
