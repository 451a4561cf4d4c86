package acme;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * The requirement trees of an outside tracker, under a folder, in the shape of the integrated
 * requirements' maps (SqlEngine.executeQuery): the folders (kind 1003), the requirements of each
 * folder (1003) and the requirements' properties (1008). No outside tracker's engine is part of this
 * build: the connectors only check the connection (RequirementConnector).
 */
public interface RequirementEngine {

	@SuppressWarnings("rawtypes")
	HashMap getFolderTree(HttpSession session, int folderId);

	@SuppressWarnings("rawtypes")
	HashMap getChildrenTree(HttpSession session, int folderId);

	@SuppressWarnings("rawtypes")
	HashMap getRequirementTree(HttpSession session, int folderId);

	/** The same maps under the names another set of callers uses. */
	@SuppressWarnings("rawtypes")
	default HashMap getFolderMap(HttpSession session, int folderId) { return getFolderTree(session, folderId); }
	@SuppressWarnings("rawtypes")
	default HashMap getRequirementMap(HttpSession session, int folderId) { return getChildrenTree(session, folderId); }
	@SuppressWarnings("rawtypes")
	default HashMap getRequirementDataMap(HttpSession session, int folderId) { return getRequirementTree(session, folderId); }
	@SuppressWarnings("rawtypes")
	default HashMap getRequirementsByFolder(HttpSession session, int folderId) { return getChildrenTree(session, folderId); }
	@SuppressWarnings("rawtypes")
	default HashMap getRequirementDetails(HttpSession session, int folderId) { return getRequirementTree(session, folderId); }
}
